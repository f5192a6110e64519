/*
 * Holds a phone and an email; only setEmail changes the email, because ignoreEmail discards its
 * argument.
 */
package app.model;

public class Contact {
	String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void ignoreEmail(String email) {
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	String email;
}
