package app.model;

/**
 * Identifier describes a tag or a category and has the form: id: "148",
 * name:"ENGINEERING", description: "類別資料庫內的第一層的type,
 * 即是ENG,ACC,HR之類的" id: "3", name: "全職",
 * description:"不理是business,還是manufacive,只要是會chong full time,
 * 都會放合這層type"
 * 
 * 
 */
public class Identifier {
	/**
	 * Held as a string, as in "148" above, and never parsed as a number.
	 */
	private String id;
	private String name;
	/**
	 * Free text and possibly non-English, and it may be null.
	 */
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
