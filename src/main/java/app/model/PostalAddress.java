package app.model;

/**
 * Holds the parts of a postal address (street, city, state, zip, country) plus a phone number as
 * plain strings. Each field is null until its setter is called, and its getter returns it
 * unchanged.
 */
public class PostalAddress {
	String street;
	String city;
	String state;
	String zip;
	String country;
	String phone;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
