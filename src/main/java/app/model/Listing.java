/*
 * Holds six string fields of a listed item; Category holds lists of these. HotItemAdapter shows
 * getCity() as the row title and getRegion() as the second text, and uses getDate() as its image
 * key. Each field is null until set.
 */
package app.model;

public class Listing {
	private String city;
	private String category;
	private String salary;
	private String region;
	private String url;
	private String date;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
