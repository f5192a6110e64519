/*
 * Pairs a name with a list of tag strings; setTags stores the list as given, and both fields are
 * null until they are set.
 */
package app.model;

import java.util.List;

/**
 * { name: [string], tags: [ string, string, ... ] }
 * 
 * 
 */
public class TagGroup {
	private String name;
	private List<String> tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getTags() {
		return tags;
	}
}
