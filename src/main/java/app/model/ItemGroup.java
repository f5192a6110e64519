package app.model;

import java.util.ArrayList;

/**
 * Retrieve a list of query tags for use in the hot tags cloud. { tags: [ {
 * title: "Jobs in Kowloon Bay", items: [ { tag: "4764bc29", anchor: "全職
 * Office Staff" }, { },
 * 
 * 
 */
public class ItemGroup {
	/**
	 * Only setTitle stores it; ignoreTitle keeps nothing.
	 */
	private String title;

	public String getTitle() {
		return title;
	}

	private ArrayList<Option> items;

	public void ignoreTitle(String title) {
	}

	public void setItems(ArrayList<Option> items) {
		this.items = items;
	}

	public ArrayList<Option> getItems() {
		return items;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
