/*
 * Extends AppBase and overrides most of its accessors so they read and write this class's own
 * private fields instead of the base ones. Preferences still go to the same SETTING file under the
 * same keys, so stored login data is shared. onCreate runs the base start-up first, then adds a
 * second tracker and two more cookie stores. initSessions here builds only the main and backup
 * profiles, so the temp profile comes only from the inherited saveTempSessionInfo. The login-state
 * helpers at the end flip profile flags and blank tokens in the "user" preferences.
 */
package com.zalmerio.android.global;

import android.content.SharedPreferences;
import android.os.Environment;

import app.model.JobDetail;
import app.model.Listing;
import app.model.PostalAddress;
import app.model.Posting;
import app.model.Option;
import app.model.ResultPage;
import app.model.Tag;
import app.model.UserProfile;

import com.loopj.android.http.PersistentCookieStore;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalmerio.android.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalAppQuick extends AppBase
{
	public MainActivity mainActivity2=null;
	/**
	 * getItemList and setItemList are overridden to use this list, so the base class's private
	 * item list stays null here.
	 */
	private List<Listing> itemList2 = null;
	public ArrayList<Option> itemBuffer;
	
	private UserProfile sessionInfo2=null;
	private UserProfile backupSessionInfo2=null;
	private File cacheDir2=null;
	private ResultPage callback2=null;
	private List<JobDetail> categories2=null;
	private List<Tag> jobList12=null;
	private List<Tag> jobList22=null;
	private List<Tag> jobList32=null;
	private List<Tag> jobList42=null;
	private List<Tag> jobList52=null;
	private List<Tag> jobList62=null;
	private List<Tag> jobList72=null;	
	private UserProfile profile2=null;
	private HashMap<String, String> settings2=null;
	
	private PostalAddress sessionCache2=null;
	/**
	 * Created in onCreate in addition to the two inherited stores that super.onCreate already
	 * built.
	 */
	public PersistentCookieStore primaryStore2;
    public PersistentCookieStore secondaryStore2;

	/**
	 * GoogleAnalytics.getInstance returns one shared instance, so analytics2 is the same object as
	 * the inherited analytics; only the tracker is new.
	 */
	public static GoogleAnalytics analytics2;
	public static Tracker tracker2;
    
    /**
     * Uses the same file and "" default as the base version, so values written by either class are
     * read by both.
     */
    @Override
    public String readSetting(String key)
    {
    	SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
    	return settings.getString(key, "");
    }
    
    @Override
    public List<Listing> getItemList() {
        return this.itemList2;
    }
    
    @Override
    public void setLoginMode(int x)
    {
    	this.writeSetting("loginmode",x+"");
    }
    

    @Override
    public void setCallback(ResultPage x){
    	this.callback2=x;	
    }
    
    @Override
    public void setSessionCache(PostalAddress myCache)
    {
    	this.sessionCache2=myCache;
    }
    
    /**
     * Stores the profile in sessionInfo2, which the overridden getSessionInfo returns; the
     * persisted keys match the base version.
     */
    @Override
    public void saveSessionInfo(UserProfile x,boolean flag){
    	this.sessionInfo2=x;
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
    
    @Override
    public void setProfile(UserProfile x){
    	this.profile2=x;
    }
    
    @Override
    public void writeSetting(String key,String value)
    {
    	SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
    	settings.edit().putString(key, value).commit();
    	return;
    }
    @Override
    public void setSettings(HashMap<String,String> x){
    	this.settings2=x;
    }

    @Override
    public void setItemList(List<Listing> x) {
        this.itemList2 = x;
    }

    
    /**
     * Needs sessionInfo2, set here by initSessions or saveSessionInfo; the base class's main
     * profile is not touched.
     */
    @Override
    public void setAutoLogin(boolean flag)
    {
    		sessionInfo2.setAutoLoginChecked(flag);
	    	if(flag){
	    		this.writeSetting("isautologin","YES");
	    	}
	    	else{
	    		this.writeSetting("isautologin","NO");
	    	}
    }
    @Override
    public PostalAddress getSessionCache()
    {
    	return this.sessionCache2;
    }

    @Override
    public void saveBackupSessionInfo(UserProfile x,boolean flag){
    	this.backupSessionInfo2=x;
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
     * Also needs sessionInfo2 to be set first.
     */
    @Override
    public void setPassword(String pass){
    	sessionInfo2.setPassword(pass);
    	this.writeSetting("password", pass);
    }

    @Override
    public void setJobList6(List<Tag> x){
    	this.jobList62=x;
    }

    @Override
    public List<Tag> getJobList6(){
    	return this.jobList62;
    }
    
    @Override
    public void setJobList3(List<Tag> x){
    	this.jobList32=x;
    }
    
    @Override
    public List<Tag> getJobList3(){
    	return this.jobList32; 	
    }
    
    @Override
    public void setCategories(List<JobDetail> x){
    	this.categories2=x;
    }
    
    @Override
    public ResultPage getCallback(){
    	return this.callback2;
    }
    
    @Override
    public void setJobList2(List<Tag> x){
    	this.jobList22=x;
    }
    
    @Override
    public List<JobDetail> getCategories(){
    	return this.categories2;
    }
    
    @Override
    public void setJobList1(List<Tag> m1){
    	this.jobList12=m1;
    }
    
    @Override
    public List<Tag> getJobList2(){
    	return this.jobList22;
    }
    
    @Override
    public void setJobList5(List<Tag> x){    	
    	this.jobList52=x;
    }
    
    @Override
    public List<Tag> getJobList1(){
    	return this.jobList12;
    }
    
    @Override
    public void setJobList4(List<Tag> x){ 	
    	this.jobList42=x;
    }
    
    
    @Override
    public List<Tag> getJobList5(){  	
    	return this.jobList52;
    }
    
    @Override
    public void setJobList7(List<Tag> x){   	
    	this.jobList72=x;
    }
    
    @Override
    public List<Tag> getJobList4(){
    	return this.jobList42;
    }
    
    @Override
    public HashMap<String,String> getSettings(){
    	return this.settings2;
    }
    
    @Override
    public List<Tag> getJobList7(){
    	return this.jobList72;
    }
    
    /**
     * super.onCreate() runs the full base start-up first (analytics, Facebook, push, two stores);
     * the lines after it only add to that.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        new Posting();
        analytics2 = GoogleAnalytics.getInstance(this);
        // Also 1800 seconds, i.e. 30 minutes, on the shared analytics instance.
        analytics2.setLocalDispatchPeriod(1800);

        tracker2 = analytics2.newTracker("UA-XXXXXXXX-X");

        // each launch starts with emptied stores
        primaryStore2=new PersistentCookieStore(this);
    	primaryStore2.clear();
    	primaryStore2=new PersistentCookieStore(this);

        secondaryStore2=new PersistentCookieStore(this);
        secondaryStore2.clear();
    	secondaryStore2=new PersistentCookieStore(this);
    }

    /**
     * Does not call super, so the temp profile and the base cache directory are never built here,
     * and getTempSessionInfo returns null until saveTempSessionInfo runs. The main and backup
     * profiles follow the same "YES" and login-mode rules as the base version.
     */
    @Override
    public void initSessions()
    {
    	sessionInfo2=new UserProfile();
    	sessionInfo2.setUserId(null);
    	sessionInfo2.setEmail(this.readSetting("email"));
    	sessionInfo2.setPassword(this.readSetting("password"));
    	String alflag=this.readSetting("isautologin");
    	
    	if(alflag!=null&&alflag.equals("YES")){
    		sessionInfo2.setAutoLogin(true);
    	}
    	else{ 
    		sessionInfo2.setAutoLogin(false);
    	}  	
    	String mode=this.readSetting("loginmode");
    	if(mode!=null&&mode.trim().length()>0){
    		sessionInfo2.setLoginMode(Integer.parseInt(mode));    		
    	}	
    	else{
    		sessionInfo2.setLoginMode(0);
    	}
    	
    	
    	
    	sessionInfo2.setFbPhoto(this.readSetting("fbphoto"));
		sessionInfo2.setGooglePhoto(this.readSetting("googlephoto"));  		
    	sessionInfo2.setFbName(this.readSetting("fbname"));
    	sessionInfo2.setGpName(this.readSetting("gpname"));
    	sessionInfo2.setGoogleAccount(this.readSetting("googleaccount"));
    	sessionInfo2.setAutoLoginChecked(false);
    	
    	backupSessionInfo2=new UserProfile();
    	backupSessionInfo2.setUserId(null);
    	backupSessionInfo2.setEmail(this.readSetting("email"));
    	backupSessionInfo2.setPassword(this.readSetting("password"));
    	String bualflag=this.readSetting("isautologin");
    	if(bualflag!=null&&bualflag.equals("YES")){
    		backupSessionInfo2.setAutoLogin(true);
    	}
    	else{ 
    		backupSessionInfo2.setAutoLogin(false);
    	}
    	
    	String bmode=this.readSetting("loginmode");
    	if(bmode!=null&&bmode.trim().length()>0){
    		// Reads mode, which came from the same key as bmode, so the value matches.
    		backupSessionInfo2.setLoginMode(Integer.parseInt(mode));
    	}	
    	else{
    		backupSessionInfo2.setLoginMode(0);
    	}
    	
    	backupSessionInfo2.setFbPhoto(this.readSetting("fbphoto"));
    	backupSessionInfo2.setGooglePhoto(this.readSetting("googlephoto"));
    	backupSessionInfo2.setFbName(this.readSetting("fbname"));
    	backupSessionInfo2.setGpName(this.readSetting("gpname"));
    	backupSessionInfo2.setGoogleAccount(this.readSetting("googleaccount"));
    	backupSessionInfo2.setAutoLoginChecked(false);
    	
    	

    	
    	// Uses the same "hlj/cache" path on mounted external storage, else the internal cache
    	// directory.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
    		File sdcard=Environment.getExternalStorageDirectory();
    		cacheDir2=new File(sdcard,"hlj/cache");
    	}	
    	else{
    		cacheDir2=this.getCacheDir();
    	}
    	
    	if(cacheDir2==null)return;
    	if(!cacheDir2.exists()){
    		cacheDir2.mkdirs();
    	}
    	
    }
    
    @Override
    public UserProfile getSessionInfo()
    {
    	return this.sessionInfo2;
    }
    
    
  
    @Override
    public UserProfile getBackupSessionInfo()
    {
    	return this.backupSessionInfo2;
    }
    
   
    @Override
    public UserProfile getProfile()
    {
    	return this.profile2;
    }

    /**
     * getBackupSessionInfo resolves to backupSessionInfo2, so initSessions or
     * saveBackupSessionInfo must have run first. mainActivity is the inherited field, not
     * mainActivity2, and the call is skipped while it is null.
     */
    public void setLoginState(boolean loggedIn) {
    	getBackupSessionInfo().setLoggedIn(loggedIn);
    	// the main screen shows the seeker's title bar and menu at once, not only after a tab change
    	if (mainActivity != null) mainActivity.showQuickBehindMenu(loggedIn);
    }

    /**
     * getTempSessionInfo is inherited, and only saveTempSessionInfo sets that profile, so it must
     * have run first.
     */
    public void setErLoggedIn(boolean loggedIn) {
    	getTempSessionInfo().setLoggedIn(loggedIn);
    }

    // the server asked the job seeker to sign in again
    public void logout() {
    	setLoginState(false);
    	// The flag and screen update happen before the token is blanked. The token lives in the
    	// separate "user" preferences, not in SETTING, and is overwritten rather than removed.
    	getSharedPreferences("user", MODE_PRIVATE).edit().putString("token", "").commit();
    }

    // the server asked the employer to sign in again
    public void clearLogin() {
    	setErLoggedIn(false);
    	// Same order as logout: the temp profile's flag is cleared first, then tokenER is
    	// overwritten in the "user" preferences.
    	getSharedPreferences("user", MODE_PRIVATE).edit().putString("tokenER", "").commit();
    }

}
