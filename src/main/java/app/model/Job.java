/*
 * Holds one job posting as a mutable bean that JSON list parsing fills through the setters and
 * that several screens read. Many getters and setters are aliases over one field. Reading getFid,
 * getRefNo or getId, or getPayBy and its three siblings, always gives the same value, and a write
 * through any alias changes what all the others return. Two fields, hours and employment, accept
 * either a string or a JSONArray; the array form stores its JSON text, so readers see the same
 * string either way.
 */
package app.model;

import org.json.JSONArray;

/**
 * One quick-side job as the JSON job lists send it (id, title, company, posting_date, content,
 * salary_*, hours, employment, apply_*, pay_by, address_*, ...). Seeker and employer screens read
 * the same fields under several names; those names are kept as one-line aliases.
 */
public class Job {
	private int id;
	private String title;
	private String company;
	private String postingDate;
	private String content;
	private String category;
	private String industry;
	private String district;
	private String location;
	private String salaryType;
	/**
	 * -1 in salaryFrom means the salary is negotiable.
	 */
	private int salaryFrom;
	private int salaryTo;
	/**
	 * hours and employment keep the JSON array text, e.g. ["全職","兼職"]; readers strip [ ] and ".
	 */
	private String hours;
	private String employment;
	private String tel;
	private String applyEmail;
	private String applyWhatsapp;
	private String applyWechat;
	private String payBy;
	private boolean match;
	private String applyDate;
	private String address;
	/**
	 * Both coordinates stay 0.0 until their setters run, so a caller cannot tell an unset pair
	 * from a real 0,0 point.
	 */
	private double addressLat;
	private double addressLng;
	private int position;
	/**
	 * Count of new applications; it is read only through getApplyCount and written through
	 * setNewApply.
	 */
	private int newApply;
	private String status;
	/**
	 * No reply carries these three, so they keep their defaults.
	 */
	private boolean tips;
	private String analyticsDimension2;
	private String analyticsDimension3;

	public int getId() {
		return id;
	}
	/**
	 * Both aliases return the same id as getId, so one field serves as job id, fid and reference
	 * number.
	 */
	public int getFid() { return id; }
	public int getRefNo() { return id; }

	public void setId(int id) {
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
	public String getCompanyName() { return company; }

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPostingDate() {
		return postingDate;
	}
	public String getPostDate() { return postingDate; }

	public void setPostingDate(String postingDate) {
		this.postingDate = postingDate;
	}

	public String getContent() {
		return content;
	}
	public String getDescription() { return content; }

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSalaryType() {
		return salaryType;
	}

	public void setSalaryType(String salaryType) {
		this.salaryType = salaryType;
	}

	public int getSalaryFrom() {
		return salaryFrom;
	}
	public int getSalaryMin() { return salaryFrom; }

	public void setSalaryFrom(int salaryFrom) {
		this.salaryFrom = salaryFrom;
	}

	public int getSalaryTo() {
		return salaryTo;
	}
	public int getSalaryMax() { return salaryTo; }

	public void setSalaryTo(int salaryTo) {
		this.salaryTo = salaryTo;
	}

	public String getHours() {
		return hours;
	}
	public String getWorkingHours() { return hours; }

	public void setHours(String hours) {
		this.hours = hours;
	}
	/**
	 * Stores the array's JSON text, so ["全職","兼職"] is kept as that exact string with brackets and
	 * quotes; a null array throws NullPointerException here instead of storing null.
	 */
	public void setHours(JSONArray hours) { this.hours = hours.toString(); }

	public String getEmployment() {
		return employment;
	}
	public String getEmployments() { return employment; }
	public String getEmploymentTypes() { return employment; }
	public String getJobTypes() { return employment; }

	public void setEmployment(String employment) {
		this.employment = employment;
	}
	/**
	 * Like setHours(JSONArray), this keeps the JSON text, so getEmployment and its three aliases
	 * return the bracketed string.
	 */
	public void setEmployment(JSONArray employment) { this.employment = employment.toString(); }

	public String getTel() {
		return tel;
	}
	public String getPhone() { return tel; }

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getApplyEmail() {
		return applyEmail;
	}
	public String getEmail() { return applyEmail; }

	public void setApplyEmail(String applyEmail) {
		this.applyEmail = applyEmail;
	}

	public String getApplyWhatsapp() {
		return applyWhatsapp;
	}
	public String getWhatsAppNumber() { return applyWhatsapp; }

	public void setApplyWhatsapp(String applyWhatsapp) {
		this.applyWhatsapp = applyWhatsapp;
	}
	/**
	 * Writes applyWhatsapp, not tel, so the value comes back from getApplyWhatsapp and
	 * getWhatsAppNumber while getTel and getPhone are unchanged.
	 */
	public void setApplyPhone(String applyWhatsapp) { this.applyWhatsapp = applyWhatsapp; }

	public String getApplyWechat() {
		return applyWechat;
	}
	public String getWeChatId() { return applyWechat; }

	public void setApplyWechat(String applyWechat) {
		this.applyWechat = applyWechat;
	}

	public String getPayBy() {
		return payBy;
	}
	/**
	 * These three aliases of getPayBy return the same payBy string.
	 */
	public String getPaymentMethod() { return payBy; }
	public String getPaymentMethods() { return payBy; }
	public String getSalaryPayment() { return payBy; }

	public void setPayBy(String payBy) {
		this.payBy = payBy;
	}

	public boolean isMatch() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getAddressLat() {
		return addressLat;
	}

	public void setAddressLat(double addressLat) {
		this.addressLat = addressLat;
	}

	public double getAddressLng() {
		return addressLng;
	}

	public void setAddressLng(double addressLng) {
		this.addressLng = addressLng;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Returns newApply, the field written by setNewApply, under a different name.
	 */
	public int getApplyCount() {
		return newApply;
	}

	public void setNewApply(int newApply) {
		this.newApply = newApply;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The class has no setter for tips, so this returns false on every instance.
	 */
	public boolean hasTips() {
		return tips;
	}

	/**
	 * Both analytics getters return null on every instance, since neither field is ever assigned.
	 */
	public String getAnalyticsDimension2() {
		return analyticsDimension2;
	}

	public String getAnalyticsDimension3() {
		return analyticsDimension3;
	}
}
