package app.model;

/**
 * Retrieve a list of query tags for use in the hot tags cloud. { tags: [ { code:
 * "online", label: "Online Sales" }, { code: "ftofficestaff", label:
 * "全職 Office Staff" }, { code: "houseman", label: "護理" }, . . . ] }
 * 
 * 
 */
public class Tag {
	/**
	 * Query code, such as "online", sent when the tag is picked.
	 */
	private String code;
	/**
	 * Text shown in the tag cloud.
	 */
	private String label;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
