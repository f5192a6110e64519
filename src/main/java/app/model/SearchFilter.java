package app.model;

import java.util.List;

/**
 * State information for a keyword search. { filters : { keyword : [string,
 * string?... ], category : [string, string?... ], tag : [string, string?... ],
 * daterange : [number], sort : [string, string?... ] } }
 * 
 * 
 */
public class SearchFilter {
	/**
	 * Only keyword, tags and categories are kept. The daterange and sort filters from the format
	 * above have no field.
	 */
	private String keyword;

	public List<String> getTags() {
		return tags;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	/**
	 * Both lists stay null until they are set.
	 */
	private List<String> tags;
	private List<String> categories;

	public String getKeyword() {
		return keyword;
	}

}
