/*
 * Holds app-wide state for activities: many public lists, counters and form flags, cached lists
 * behind getter/setter pairs, and three login profiles (main, backup, temp). Login fields persist
 * as strings in the private "SETTING" preferences through readSetting and writeSetting. The
 * save*SessionInfo methods write those fields, and initSessions reads them back into fresh
 * profiles. onCreate starts analytics, Facebook, push messaging and two cookie stores. The
 * profiles stay null until initSessions or a matching save method assigns them, and setAutoLogin
 * and setPassword dereference the main one.
 */
package com.zalmerio.android.global;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import app.model.Applicant;
import app.model.EmploymentRecord;
import app.model.Job;
import app.model.JobDetail;
import app.model.Listing;
import app.model.PostalAddress;
import app.model.Posting;
import app.model.Option;
import app.model.ResultPage;
import app.model.SearchState;
import app.model.Tag;
import app.model.TagGroup;
import app.model.ItemGroup;
import app.model.UserProfile;

import com.loopj.android.http.PersistentCookieStore;

import cn.jpush.android.api.JPushInterface;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalmerio.android.activity.MainActivity;

import session.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppBase extends Application
{
	public MainActivity mainActivity=null;
	private List<Listing> itemList = null;
	public List<Option> recordList;
	public ArrayList<Option> recordListA;
	public ArrayList<Option> recordListB;
	public ArrayList<Option> recordListC;
	public ArrayList<Option> recordListD;
	public List<SearchState> alertList;
	public ArrayList<Option> recordListE;
	public ArrayList<Option> recordListF;
	public List<Job> recordListG;
	public List<Job> recordListH;
	public List<TagGroup> primaryList;
	public List<TagGroup> secondaryList;
	public List<ItemGroup> itemGroups;
	public List<Job> jobList;
	public int count3, count4;
	public boolean periodSelected;
	public String periodFrom, periodTo, periodPresent;
	public boolean salaryChanged, salaryNegotiable;
	public String salaryAmount;
	public boolean educationUpdated, educationAdded, workInfoUpdated, workInfoIsAdd;
	public int educationPosition, workInfoPosition;
	public EmploymentRecord userProfile;
	private EmploymentRecord selectedEmployment;
	
	/**
	 * Main login profile; getSessionInfo returns it, and setAutoLogin and setPassword change it in
	 * place.
	 */
	private UserProfile sessionInfo=null;
	/**
	 * Built from the same stored keys as the main profile, so right after initSessions the two
	 * hold equal values in separate objects.
	 */
	private UserProfile backupSessionInfo=null;
	/**
	 * Chosen in initSessions: "hlj/cache" under external storage when it is mounted, else the
	 * app's internal cache directory.
	 */
	private File cacheDir=null;
	private ResultPage callback=null;
	private List<JobDetail> categories=null;
	private List<Tag> jobList1=null;
	private List<Tag> jobList2=null;
	private List<Tag> jobList3=null;
	private List<Tag> jobList4=null;
	private List<Tag> jobList5=null;
	private List<Tag> jobList6=null;
	private List<Tag> jobList7=null;	
	public List<Applicant> extraList;
	public List<SearchState> alertList2;
	public JSONObject jsonData;
	private UserProfile profile=null;
	/**
	 * In-memory map only; it is unrelated to the SETTING preferences that readSetting and
	 * writeSetting use.
	 */
	private HashMap<String, String> settings=null;
	public boolean isBack=false;
	public boolean isPause=false;
	private PostalAddress sessionCache=null;
	public PersistentCookieStore primaryStore;
    public PersistentCookieStore secondaryStore;
    public Posting helper;
    public boolean workLock=false;
    public boolean workInProgress;
    public String psid;
    public String lastKeyword;
    public String lastLocation;
    public String lastCategory;
    public String lastJobId;
    public String lastTitle;
    public int currentPage;
    public int totalCount;
    public int selectedTab;
    public int selectedIndex;
    public UserProfile pendingProfile;
    public PostalAddress lastAddress;
    /**
     * Static, so it is set once per process in onCreate and is null before that runs.
     */
    public static GoogleAnalytics analytics;
	public static Tracker tracker;

	public boolean loggedInLaunch;
    public boolean normalLaunch;
    public boolean firstLaunch;
    public boolean dataReady;

    static {
        Boolean.valueOf(false);
    }

    /**
     * Missing keys come back as "" rather than null. That is why initSessions' length check maps
     * an unset login mode to 0, and its "YES" test maps an unset auto-login flag to false.
     */
    public String readSetting(String key)
    {
    	SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
    	return settings.getString(key, "");
    }

    public List<Listing> getItemList() {
        return this.itemList;
    }

    /**
     * Stored as its decimal string, e.g. 2 becomes "2", and parsed back with Integer.parseInt in
     * initSessions.
     */
    public void setLoginMode(int x)
    {
    	this.writeSetting("loginmode",x+"");
    }


    public void setCallback(ResultPage x){
    	this.callback=x;
    }

    public void setSessionCache(PostalAddress myCache)
    {
    	this.sessionCache=myCache;
    }

    /**
     * Always replaces the main profile; credentials are persisted only when flag is true. With
     * auto-login on, the mode and the social fields are stored too. With it off, only "NO" is
     * written, so social fields saved earlier stay in preferences. The backup and temp variants
     * write the same keys, so whichever save call with flag true runs last decides the stored
     * values.
     */
    public void saveSessionInfo(UserProfile x,boolean flag){
    	this.sessionInfo=x;
    	if(flag){
    		this.writeSetting("email", x.getEmail());
    		this.writeSetting("password", x.getPassword());

			if(x.isAutoLogin())
			{
				this.writeSetting("isautologin","YES");
				this.setLoginMode(x.getLoginMode());
				this.writeSetting("fbphoto",x.getFbPhoto());
				this.writeSetting("googlephoto",x.getGooglePhoto());
				this.writeSetting("fbname",x.getFbName());
				this.writeSetting("gpname",x.getGpName());
				this.writeSetting("googleaccount",x.getGoogleAccount());

			}
			else{
				this.writeSetting("isautologin","NO");
			}
    	}
    }

    public void setProfile(UserProfile x){
    	this.profile=x;
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is dropped. A
     * save with auto-login on performs nine such commits in a row.
     */
    public void writeSetting(String key,String value)
    {
    	SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
    	settings.edit().putString(key, value).commit();
    	return;
    }
    public void setSettings(HashMap<String,String> x){
    	this.settings=x;
    }

    public void setItemList(List<Listing> x) {
        this.itemList = x;
    }


    /**
     * Needs the main profile to exist. The checked flag goes on the in-memory profile, while the
     * stored isautologin key is what initSessions later turns into the auto-login flag.
     */
    public void setAutoLogin(boolean flag)
    {
    	sessionInfo.setAutoLoginChecked(flag);
    	if(flag){
    		this.writeSetting("isautologin","YES");
    	}
    	else{
    		this.writeSetting("isautologin","NO");
    	}
    }
    public PostalAddress getSessionCache()
    {
    	return this.sessionCache;
    }

    public void setSelectedEmployment(EmploymentRecord x) {
        this.selectedEmployment = x;
    }

    public EmploymentRecord getSelectedEmployment() {
        return this.selectedEmployment;
    }

    /**
     * Persists the same keys as saveSessionInfo, but the passed profile becomes the backup
     * profile.
     */
    public void saveBackupSessionInfo(UserProfile x,boolean flag){
    	this.backupSessionInfo=x;
    	if(flag){
    		this.writeSetting("email", x.getEmail());
    		this.writeSetting("password", x.getPassword());
			if(x.isAutoLogin()){
				this.writeSetting("isautologin","YES");
				this.setLoginMode(x.getLoginMode());
				this.writeSetting("fbphoto",x.getFbPhoto());
				this.writeSetting("googlephoto",x.getGooglePhoto());
				this.writeSetting("fbname",x.getFbName());
				this.writeSetting("gpname",x.getGpName());
				this.writeSetting("googleaccount",x.getGoogleAccount());
			}
			else{
				this.writeSetting("isautologin","NO");
			}
    	}
    }

    /**
     * Needs the main profile. The backup and temp profiles keep their old password until
     * initSessions rebuilds them from the stored value.
     */
    public void setPassword(String pass){
    	sessionInfo.setPassword(pass);
    	this.writeSetting("password", pass);
    }

    public void setJobList6(List<Tag> x){
    	this.jobList6=x;
    }

    public List<Tag> getJobList6(){
    	return this.jobList6;
    }


    /**
     * Persists the same keys as saveSessionInfo, but the passed profile becomes the temp profile
     * declared at the end of the class.
     */
    public void saveTempSessionInfo(UserProfile x,boolean flag){
    	this.tempSessionInfo=x;
    	if(flag){
    		this.writeSetting("email", x.getEmail());
    		this.writeSetting("password", x.getPassword());
			if(x.isAutoLogin()){
				this.writeSetting("isautologin","YES");
				this.setLoginMode(x.getLoginMode());
				this.writeSetting("fbphoto",x.getFbPhoto());
				this.writeSetting("googlephoto",x.getGooglePhoto());
				this.writeSetting("fbname",x.getFbName());
				this.writeSetting("gpname",x.getGpName());
				this.writeSetting("googleaccount",x.getGoogleAccount());
			}
			else{
				this.writeSetting("isautologin","NO");
			}
    	}
    }

    public void setJobList3(List<Tag> x){
    	this.jobList3=x;
    }

    public List<Tag> getJobList3(){
    	return this.jobList3;
    }

    public void setCategories(List<JobDetail> x){
    	this.categories=x;
    }

    public ResultPage getCallback(){
    	return this.callback;
    }

    public void setJobList2(List<Tag> x){
    	this.jobList2=x;
    }

    public List<JobDetail> getCategories(){
    	return this.categories;
    }

    public void setJobList1(List<Tag> m1){
    	this.jobList1=m1;
    }

    public List<Tag> getJobList2(){
    	return this.jobList2;
    }

    public void setJobList5(List<Tag> x){
    	this.jobList5=x;
    }

    public List<Tag> getJobList1(){
    	return this.jobList1;
    }

    public void setJobList4(List<Tag> x){
    	this.jobList4=x;
    }

    public List<Tag> getJobList5(){
    	return this.jobList5;
    }

    public void setJobList7(List<Tag> x){
    	this.jobList7=x;
    }

    public List<Tag> getJobList4(){
    	return this.jobList4;
    }

    public HashMap<String,String> getSettings(){
    	return this.settings;
    }

    public List<Tag> getJobList7(){
    	return this.jobList7;
    }

    /**
     * Runs once per process before any activity starts, so helper, the static analytics objects
     * and both cookie stores are ready for every activity afterwards.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        helper=new Posting();
        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so queued hits are sent every 1800 s, i.e. every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");


        Analytics.init(this.getApplicationContext());
        Analytics.logEvent("ExampleApp");
        Analytics.logEventWithValue("ns_site", "jobmobile");
        Analytics.logEventWithValue("ns_vsite", "droid-exampleapp");

        // The Facebook SDK is initialised before activateApp, which logs an app-activation event
        // through it.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        // each launch starts with emptied stores
        primaryStore=new PersistentCookieStore(this);
        primaryStore.clear();
    	// A fresh store is built after clear(), so the field holds an instance loaded from the
    	// emptied storage.
    	primaryStore=new PersistentCookieStore(this);

        secondaryStore=new PersistentCookieStore(this);
        secondaryStore.clear();
    	secondaryStore=new PersistentCookieStore(this);


        // Push SDK debug logging is switched on before init.
        JPushInterface.setDebugMode(true);
		JPushInterface.init(AppBase.this);
    }

    /**
     * Builds the main, backup and temp profiles from the same stored keys, each with no user id
     * and autoLoginChecked false, then prepares the cache directory. Auto-login is true only for
     * the exact string "YES". A stored login mode of "3" becomes 3 and an empty one becomes 0. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException before the later
     * profiles are built.
     */
    public void initSessions()
    {
    	sessionInfo=new UserProfile();
    	sessionInfo.setUserId(null);
    	sessionInfo.setEmail(this.readSetting("email"));
    	sessionInfo.setPassword(this.readSetting("password"));

    	String alflag=this.readSetting("isautologin");

    	if(alflag!=null&&alflag.equals("YES")){
    		sessionInfo.setAutoLogin(true);
    	}
    	else{
    		sessionInfo.setAutoLogin(false);
    	}
    	String mode=this.readSetting("loginmode");
    	if(mode!=null&&mode.trim().length()>0){
    		sessionInfo.setLoginMode(Integer.parseInt(mode));
    	}
    	else{
    		sessionInfo.setLoginMode(0);
    	}

    	sessionInfo.setFbPhoto(this.readSetting("fbphoto"));
    	sessionInfo.setGooglePhoto(this.readSetting("googlephoto"));
    	sessionInfo.setFbName(this.readSetting("fbname"));
    	sessionInfo.setGpName(this.readSetting("gpname"));
    	sessionInfo.setGoogleAccount(this.readSetting("googleaccount"));
    	sessionInfo.setAutoLoginChecked(false);

    	backupSessionInfo=new UserProfile();
    	backupSessionInfo.setUserId(null);
    	backupSessionInfo.setEmail(this.readSetting("email"));
    	backupSessionInfo.setPassword(this.readSetting("password"));
    	String bualflag=this.readSetting("isautologin");
    	if(bualflag!=null&&bualflag.equals("YES")){
    		backupSessionInfo.setAutoLogin(true);
    	}
    	else{
    		backupSessionInfo.setAutoLogin(false);
    	}

    	String bmode=this.readSetting("loginmode");
    	if(bmode!=null&&bmode.trim().length()>0){
    		// Parses the value held in mode; it was read from the same key as bmode, so the number
    		// is the same.
    		backupSessionInfo.setLoginMode(Integer.parseInt(mode));
    	}
    	else{
    		backupSessionInfo.setLoginMode(0);
    	}

    	backupSessionInfo.setFbPhoto(this.readSetting("fbphoto"));
    	backupSessionInfo.setGooglePhoto(this.readSetting("googlephoto"));
    	backupSessionInfo.setFbName(this.readSetting("fbname"));
    	backupSessionInfo.setGpName(this.readSetting("gpname"));
    	backupSessionInfo.setGoogleAccount(this.readSetting("googleaccount"));
    	backupSessionInfo.setAutoLoginChecked(false);

    	tempSessionInfo=new UserProfile();
    	tempSessionInfo.setUserId(null);
    	tempSessionInfo.setEmail(this.readSetting("email"));
    	tempSessionInfo.setPassword(this.readSetting("password"));
    	String tualflag=this.readSetting("isautologin");
    	if(tualflag!=null&&tualflag.equals("YES")){
    		tempSessionInfo.setAutoLogin(true);
    	}
    	else{
    		tempSessionInfo.setAutoLogin(false);
    	}
    	String tmode=this.readSetting("loginmode");
    	if(tmode!=null&&tmode.trim().length()>0){
    		tempSessionInfo.setLoginMode(Integer.parseInt(mode));
    	}
    	else{
    		tempSessionInfo.setLoginMode(0);
    	}

    	tempSessionInfo.setFbPhoto(this.readSetting("fbphoto"));
    	tempSessionInfo.setGooglePhoto(this.readSetting("googlephoto"));
    	tempSessionInfo.setFbName(this.readSetting("fbname"));
    	tempSessionInfo.setGpName(this.readSetting("gpname"));
    	tempSessionInfo.setGoogleAccount(this.readSetting("googleaccount"));
    	tempSessionInfo.setAutoLoginChecked(false);


    	// When external storage is mounted, the cache goes to "hlj/cache" under its root;
    	// otherwise the internal cache directory is used.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		File sdcard=Environment.getExternalStorageDirectory();
    		cacheDir=new File(sdcard,"hlj/cache");
    	}
    	else{
    		cacheDir=this.getCacheDir();
    	}

    	if(cacheDir==null)return;
    	// mkdirs also creates any missing parent folders of "hlj/cache".
    	if(!cacheDir.exists()){
    		cacheDir.mkdirs();
    	}
    }

    /**
     * Null until initSessions or saveSessionInfo has run.
     */
    public UserProfile getSessionInfo()
    {
    	return this.sessionInfo;
    }    

    public UserProfile getBackupSessionInfo() {
        return this.backupSessionInfo;
    }

    public UserProfile getTempSessionInfo()
    {
    	return this.tempSessionInfo;
    }

    public UserProfile getProfile()
    {
    	return this.profile;
    }

	/**
	 * Declared after its first use; Java field order does not matter here because the field is
	 * only touched from methods.
	 */
	private UserProfile tempSessionInfo=null;

}
