/*
 * Holds the signed-in user's state as one mutable bean: app-side login settings plus the portal
 * account fields filled from the account reply. Many methods are aliases over one field, so a
 * write through any of them is seen by every reader of that field. For example,
 * setRememberPassword(false) makes isAutoLogin return false, and setLogined(true) makes isMember
 * return true. Some fields, such as userId, token, userRole and autoLoginChecked, can be written
 * here but have no getter in the class.
 */
package app.model;

/**
 * The signed-in user: login settings kept by the app (email, password, auto login, login mode,
 * social names and photos, token) and the portal account fields that AccountInfoHandler fills.
 * Some values are set and read under more than one name; those names are one-line aliases.
 */
public class UserProfile {
	private String userId;
	private String email;
	private String password;
	private boolean autoLogin;
	/**
	 * Written only by setAutoLoginChecked; no method here reads it back, and it is separate from
	 * autoLogin.
	 */
	private boolean autoLoginChecked;
	private int loginMode;
	private boolean loggedIn;
	/**
	 * Written through setToken or setAuthKey, which do the same thing; the class offers no getter
	 * for it.
	 */
	private String token;
	private String fbPhoto;
	private String fbName;
	private String googlePhoto;
	private String gpName;
	private String googleAccount;
	/**
	 * Kept as a string, not a number, so a caller that needs arithmetic must parse it.
	 */
	private String unreadCount;
	/**
	 * bindMobile is separate from tel: getPhoneNumber returns this field and getTel returns the
	 * portal tel field, so the two can differ.
	 */
	private String bindMobile;
	private int userRole;
	private String firstName;
	private String lastName;
	private String tel;
	private String address;
	private String birthdate;
	private String gender;
	private String qualification;
	private String studyField;
	private String workExperience;
	private String salary;
	private String disclose;
	private String jobAlert;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Alias of setEmail; both overwrite the same email field.
	 */
	public void bindEmail(String email) { this.email = email; }

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}
	/**
	 * Shares autoLogin with isAutoLogin, so remembering the password and logging in automatically
	 * cannot be set apart.
	 */
	public boolean isRememberPassword() { return autoLogin; }

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public void setRememberPassword(boolean autoLogin) { this.autoLogin = autoLogin; }

	public void setAutoLoginChecked(boolean autoLoginChecked) {
		this.autoLoginChecked = autoLoginChecked;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}
	public void setLoginType(int loginMode) { this.loginMode = loginMode; }

	public boolean isLoggedIn() {
		return loggedIn;
	}
	/**
	 * Both aliases read loggedIn, so a logged-in user is always reported as a member and the
	 * reverse.
	 */
	public boolean isLogined() { return loggedIn; }
	public boolean isMember() { return loggedIn; }

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	public void setLogined(boolean loggedIn) { this.loggedIn = loggedIn; }

	public void setToken(String token) {
		this.token = token;
	}
	public void setAuthKey(String token) { this.token = token; }

	public String getFbPhoto() {
		return fbPhoto;
	}

	public void setFbPhoto(String fbPhoto) {
		this.fbPhoto = fbPhoto;
	}
	public void setFacebookPhotoUrl(String fbPhoto) { this.fbPhoto = fbPhoto; }

	public String getFbName() {
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}
	public void setFacebookName(String fbName) { this.fbName = fbName; }

	public String getGooglePhoto() {
		return googlePhoto;
	}
	/**
	 * Alias of getGooglePhoto; setGooglePhoto and setGooglePhotoUrl both write the field these two
	 * getters return.
	 */
	public String getGpPhoto() { return googlePhoto; }

	public void setGooglePhoto(String googlePhoto) {
		this.googlePhoto = googlePhoto;
	}
	public void setGooglePhotoUrl(String googlePhoto) { this.googlePhoto = googlePhoto; }

	public String getGpName() {
		return gpName;
	}

	public void setGpName(String gpName) {
		this.gpName = gpName;
	}
	/**
	 * With setGpName, three setters write gpName, and the last call wins.
	 */
	public void setGoogleName(String gpName) { this.gpName = gpName; }
	public void setGoogleDisplayName(String gpName) { this.gpName = gpName; }

	public String getGoogleAccount() {
		return googleAccount;
	}

	public void setGoogleAccount(String googleAccount) {
		this.googleAccount = googleAccount;
	}
	public void setGoogleAccountName(String googleAccount) { this.googleAccount = googleAccount; }

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * Returns bindMobile, not tel; see the bindMobile field.
	 */
	public String getPhoneNumber() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getStudyField() {
		return studyField;
	}

	public void setStudyField(String studyField) {
		this.studyField = studyField;
	}

	public String getWorkExperience() {
		return workExperience;
	}

	public void setWorkExperience(String workExperience) {
		this.workExperience = workExperience;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	/**
	 * Holds the disclosecv text such as "true" as a string, so callers compare text rather than a
	 * boolean.
	 */
	public String getDisclose() {
		return disclose;
	}

	public void setDisclose(String disclose) {
		this.disclose = disclose;
	}

	public String getJobAlert() {
		return jobAlert;
	}

	public void setJobAlert(String jobAlert) {
		this.jobAlert = jobAlert;
	}
}
