/*
 * Holds one employer's contact details and one position's text fields, plus an active flag. It
 * implements Serializable because ResultPage and Section, which are also Serializable, hold lists
 * of it, and a page can only be serialized if every JobDetail in its sections can be. Every String
 * field is null and active is false until the matching setter is called.
 */
package app.model;

import java.io.Serializable;

public class JobDetail implements Serializable {
	private String company;
	private String website;
	private String address;
	private String zipCode;
	private String phoneNumber;
	private String faxNumber;
	private String contactName;
	private String jobTitle;
	private String workHours;
	private String benefits;
	private String requirements;
	private String description;
	/**
	 * The default false is kept unless setActive is called; isActive reads it.
	 */
	private boolean active;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getRequirements() {
		return requirements;
	}

	public void setRequirements(String requirements) {
		this.requirements = requirements;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getWorkHours() {
		return workHours;
	}

	public void setWorkHours(String workHours) {
		this.workHours = workHours;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getBenefits() {
		return benefits;
	}

	public void setBenefits(String benefits) {
		this.benefits = benefits;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public boolean isActive() {
		return active;
	}

}
