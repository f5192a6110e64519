/*
 * Holds a contact person's first and last name, phone, mobile and email as plain strings; each
 * field is null until its setter is called and is returned unchanged by its getter.
 */
package app.model;

public class ContactPerson {
	String firstName;
	String lastName;
	String phone;
	String mobile;
	String email;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

}
