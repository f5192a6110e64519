package app.model;

/**
 * Complete details for one job posting. { title: [string], company: [string],
 * location: [string], salary: [string], address: [string], deadline: [string],
 * url: [string], rating: [number], benefits: [string], imageURL: [string],
 * jobID: [string], description: [string], requirements: [string], workType:
 * [string], workhours: [string], notes: [string] summary: [string] status:
 * [string] updateDate: [string] minSalary: [number] maxSalary: [number]
 * viewCount: [number] rank: [number] category: [string] }
 * 
 * 
 */
public class Posting {
	/**
	 * Every String starts empty, not null, so callers can call methods on it without a null check.
	 */
	private String title = "";
	private String company = "";
	private String location = "";
	private String salary = "";
	private String address = "";
	private String deadline = "";
	private String email = "";
	private String postingDate = "";
	private String jobId = "";
	/**
	 * The minSalary and maxSalary fields default to 0 until they are set.
	 */
	private int minSalary;
	private int maxSalary;
	private String category = "";
	private String description ="";
	private String requirements="";
	private String workType="";
	private String workHours="";
	private String notes="";
	private String benefits="";
	private String summary="";
	private String status="";
	/**
	 * The fields updatedDate, imageUrl, summary, workType, email, jobId, industry, qualification
	 * and idd have getters but no setters, so they stay empty. The fields viewCount and rank behave the
	 * same way, except that setRank is there.
	 */
	private String updatedDate="";
	private String imageUrl="";
	private int viewCount;
	private int rank;
	private String district="";
	private String salaryType="";
	private double latitude;
	private double longitude;
	private String industry="";
	private String qualification="";
	private String idd="";

	public String getAddress() {
		return address;
	}

	/**
	 * Both rating methods ignore their argument, and no rating is stored.
	 */
	public void ignoreRating(double rating) {
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setPostingDate(String postingDate) {
		this.postingDate = postingDate;
	}

	public String getSalary() {
		return salary;
	}

	public void ignoreRatingAlt(double rating) {
	}

	public void setMinSalary(int minSalary) {
		this.minSalary = minSalary;
	}

	public void setLocation(String location) {
		this.location = location;
	}


	public String getEmail() {
		return email;
	}

	public void setMaxSalary(int maxSalary) {
		this.maxSalary = maxSalary;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPostingDate() {
		return postingDate;
	}

	public void setNotes(String notes) {
		this.notes=notes;
	}

	public String getLocation() {
		return location;
	}

	public void setRequirements(String requirements) {
		this.requirements=requirements;
		
	}

	public String getCompany() {
		return company;
	}

	public void setBenefits(String benefits) {
		this.benefits=benefits;
	}

	public String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title=title;
	}



	public String getCategory() {
		return category;
	}

	public void setStatus(String status) {
		this.status=status;
	}

	public String getWorkHours() {
		return workHours;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNotes() {
		return notes;
	}

	public String getWorkType() {
		return workType;
	}

	public String getJobId() {
		return jobId;
	}

	public String getRequirements() {
		return requirements;
	}

	public String getSummary() {
		return summary;
	}

	public int getRank() {
		return rank;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getBenefits() {
		return benefits;
	}

	public int getMinSalary() {
		return minSalary;
	}

	public int getMaxSalary() {
		return maxSalary;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public void setCategory(String category) {
		this.category=category;
	}

	public void setAddress(String address) {
		this.address=address;
	}

	public void setWorkHours(String workHours) {
		this.workHours=workHours;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district=district;
	}

	public void setSalaryType(String salaryType) {
		this.salaryType=salaryType;
	}

	public void setLatitude(double latitude) {
		this.latitude=latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude=longitude;
	}

	public String getIndustry() {
		return industry;
	}

	public String getQualification() {
		return qualification;
	}

	public String getIdd() {
		return idd;
	}
}
