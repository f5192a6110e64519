/*
 * Holds one work-history entry as plain string fields, each with a getter and setter;
 * EmploymentHistoryHandler creates one record per work element and fills it while parsing.
 */
package app.model;

/**
 * One employment history entry (users/view?type=works); every field is a string as received.
 */
public class EmploymentRecord {
	/**
	 * Taken from the work element's id attribute, so it is null when that attribute is absent.
	 */
	private String id;
	private String title;
	private String company;
	private String role;
	private String from;
	private String to;
	/**
	 * Kept as the text the reply sends, such as "false", not as a boolean, so callers must compare
	 * strings.
	 */
	private String present;
	private String jobNature;
	private String jobLevel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getPresent() {
		return present;
	}

	public void setPresent(String present) {
		this.present = present;
	}

	public String getJobNature() {
		return jobNature;
	}

	public void setJobNature(String jobNature) {
		this.jobNature = jobNature;
	}

	public String getJobLevel() {
		return jobLevel;
	}

	public void setJobLevel(String jobLevel) {
		this.jobLevel = jobLevel;
	}
}
