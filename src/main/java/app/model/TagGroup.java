package app.model;

import java.util.ArrayList;

/**
 * { name: [string], tags: [ string, string, ... ] }
 * 
 * 
 */
public class TagGroup {
	/**
	 * Stays null until setName is called.
	 */
	private String name;
	/**
	 * Stays null until setTags is called.
	 */
	private ArrayList<String> tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public ArrayList<String> getTags() {
		return tags;
	}
}
