/*
 * Holds a job's eleven string fields, each null until set. ignoreDate and ignoreUrl discard their
 * argument, so date and url change only through setDate and setUrl.
 */
package app.model;

/**
 * One portal job's details, as JobHandler fills them.
 */
public class Vacancy {
	private String title;
	private String area;
	private String salary;
	private String location;
	private String url;
	private String region;
	private String company;
	private String category;
	private String contact;
	private String employment;
	private String date;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	/**
	 * Leaves date unchanged; only setDate assigns it.
	 */
	public void ignoreDate(String date) {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getEmployment() {
		return employment;
	}

	/**
	 * Leaves url unchanged; only setUrl assigns it.
	 */
	public void ignoreUrl(String url) {
	}

	public void setEmployment(String employment) {
		this.employment = employment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
