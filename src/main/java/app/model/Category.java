/*
 * Groups Listing items under a name and a string id; setItems stores the list reference as given,
 * so getItems returns that same list, and it stays null until set.
 */
package app.model;

import java.util.List;

/**
 * {
		name: "ENGINEERING",
		id: "1.2",
		items: [
		        {
			        	region: "all",
			        	date: "2014-09-10",
			        	salary: "monthly",
			        	city: "eng",
			        	category: "1",
		}

  ]
 * 
 *
 */
public class Category {
	private String name;
	private String id;
	private List<Listing> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setItems(List<Listing> items) {
		this.items = items;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Listing> getItems() {
		return items;
	}

}
