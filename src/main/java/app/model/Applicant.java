package app.model;

import org.json.JSONArray;

/**
 * One applicant to an employer's job, as employer/applied sends it (employee_id, is_match, is_new,
 * surname, given_name, tel, allow_whatsapp, email, education, careers). The list and detail
 * screens read the fields under their own names.
 */
public class Applicant {
	private int employeeId;
	private boolean match;
	private boolean isNew;
	private String surname;
	private String givenName;
	private int tel;
	/**
	 * Boxed, so it is null until setAllowWhatsapp runs; unboxing isWhatsappAllowed() before that
	 * throws NullPointerException.
	 */
	private Boolean allowWhatsapp;
	private String email;
	/**
	 * The education ref value, matched against the values of the education list.
	 */
	private int education;
	/**
	 * The careers array, or null when the reply has none.
	 */
	private JSONArray careers;

	/**
	 * Returns employeeId, the employee_id of the reply.
	 */
	public int getId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	/**
	 * Returns match, the is_match flag.
	 */
	public boolean getStarred() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getSurname() {
		return surname;
	}
	/**
	 * Reads surname, the same as getSurname; getLastName reads givenName.
	 */
	public String getFirstName() { return surname; }

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getLastName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public int getMobile() {
		return tel;
	}

	public void setTel(int tel) {
		this.tel = tel;
	}

	public Boolean isWhatsappAllowed() {
		return allowWhatsapp;
	}

	public void setAllowWhatsapp(Boolean allowWhatsapp) {
		this.allowWhatsapp = allowWhatsapp;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns education; 0 until setEducation is called.
	 */
	public int getRefValue() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	/**
	 * Hands out the stored array itself; edits by the caller change this applicant.
	 */
	public JSONArray getWorkExperiences() {
		return careers;
	}

	public void setCareers(JSONArray careers) {
		this.careers = careers;
	}
}
