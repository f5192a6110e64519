/*
 * Shows and edits account settings. On creation it binds the views, makes each settings row open
 * its own screen, and requests the general user profile from the server. The XML reply is parsed
 * into a UserProfile, which replaces the app's stored profile and fills the email text and the
 * disclose switch. The title-bar action sends the switch state back as a GET request. That reply
 * is parsed into an Identifier whose id and name drive a result dialog. Both requests use the
 * shared HTTP client with the cookies held in app.primaryStore.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.model.Identifier;
import app.model.UserProfile;
import app.xml.AccountInfoHandler;
import app.xml.LoginResponseHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AccountSettingActivity extends JobBaseActivity {

	/**
	 * Each row opens a sub-screen when tapped. They are assigned in bindViews.
	 */
	LinearLayout changePasswordLayout;
	LinearLayout personalInfoLayout;
	LinearLayout historyLayout;
	LinearLayout educationLayout;
	LinearLayout resumeLayout;
	LinearLayout coverLetterLayout;
	/**
	 * loadAccount fills these from the parsed profile. saveSettings sends the switch state.
	 */
	TextView emailView;
	Switch discloseSwitch;

	/**
	 * Fetches the general profile in the background. The loading indicator shown here is hidden in
	 * onFinish, which the client calls after either success or failure.
	 */
	private void loadAccount() {
		setLoadingVisibility(View.VISIBLE);
		String url = "https://www.careerboard.example/api/api/users/view?type=general";
		
		Log.d("portal", "AccountSetting  url=" + url);
		AsyncHttpClient client = HttpClientHolder.getClient();
		// The app's primary cookie store is set on the shared client before each request, so the
		// request carries the cookies held there.
		client.setCookieStore(app.primaryStore);
		// The timeout is 40000 milliseconds.
		client.setTimeout(40000);
	    client.get(url, new AsyncHttpResponseHandler() {

	    	@Override
	    	public void onFailure(Throwable t, String errorResponse) {
	    	}
	        
	        @Override
	        public void onSuccess(String result) {
	        	Log.d("portal", "download =" + result);
	        	try {
			        SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// The handler starts from the app's current profile. The profile it returns
					// replaces the stored one on the next lines.
					AccountInfoHandler handler = new AccountInfoHandler(app.getProfile());
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new StringReader(result)));
					final UserProfile profile = handler.getProfile();
					app.setProfile(profile);
					emailView.setText(profile.getEmail());
					// Only the exact string "true" checks the switch. Null, "false" or any other
					// value, such as "TRUE", leaves it unchecked.
					if(profile.getDisclose()!=null&&profile.getDisclose().equals("true")){
						discloseSwitch.setChecked(true);
					}
					else {
						discloseSwitch.setChecked(false);
					}
				}
				catch (Exception e) {
					// If parsing throws, the stored profile, email and switch stay as they were,
					// and onFinish still hides the indicator.
					e.printStackTrace();
				}
	        }
	
	        @Override
	        public void onFinish() {
	            setLoadingVisibility(View.GONE);
	        }
	    });
	}
	

	
	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout. It also
	 * creates the views that loadAccount's callback writes into.
	 */
	private void bindViews() {
		emailView = (TextView) findViewById(R.id.as_email_textview);
		discloseSwitch = (Switch) findViewById(R.id.as_disclose_switch);
		changePasswordLayout = (LinearLayout) findViewById(R.id.as_changepassword_linearlayout);
		// Every row opens its screen with the same left-slide transition. The transition is
		// applied right after startActivity so it replaces the default animation.
		changePasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this,ChangePasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		personalInfoLayout = (LinearLayout) findViewById(R.id.as_personalinfo_linearlayout);
		personalInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this,PersonalInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		historyLayout = (LinearLayout) findViewById(R.id.as_history_linearlayout);
		historyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this,EmployHistoryListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});	
		
		educationLayout = (LinearLayout) findViewById(R.id.as_education_linearlayout);
		educationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_CLEAR_TOP means that if an EducationActivity is already in the
				// task, the activities above it are closed and it is brought forward instead of
				// stacking a second copy.
				intent.setClass(AccountSettingActivity.this,EducationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		coverLetterLayout = (LinearLayout) findViewById(R.id.as_coverletter_linearlayout);
		coverLetterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this,CoverLetterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});	

		
		resumeLayout = (LinearLayout) findViewById(R.id.as_resume_linearlayout);
		resumeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this,ResumeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});	
		
		// The title bar's function text becomes this screen's save action.
		TextView funcView = (TextView)findViewById(R.id.titlebar_func_textview);
		funcView.setText("儲存");
		funcView.setVisibility(View.VISIBLE);
		funcView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				saveSettings();
			}
			
		});	
	}

	/**
	 * Sends only the disclose switch, as a query value. For example, a checked switch gives
	 * ...&disclosecv=true and an unchecked one gives ...&disclosecv=false.
	 */
	private void saveSettings(){
		String url = "https://www.careerboard.example/api/api/users/update?type=general&disclosecv=";
		if(discloseSwitch.isChecked()){
			url = url+"true";
		}
		else{
			url = url+"false";
		}		
		setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setCookieStore(app.primaryStore);
	    client.get(url, new AsyncHttpResponseHandler() {

	        
	        @Override
	        public void onSuccess(String result) {
	        	// Stays null if parsing throws, and the check below reports that as a failed
	        	// update.
	        	Identifier identifier = null;
	        	try {
			        SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					LoginResponseHandler loginHandler = new LoginResponseHandler();
					xr.setContentHandler(loginHandler);
					xr.parse(new InputSource(new StringReader(result)));
					identifier = loginHandler.getIdentifier();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	        	
				if (identifier == null) {
					showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
					return;
				}

				// If the reply parses but carries no id, neither a dialog nor a message is shown.
				if (identifier.getId() != null) {
					final String code = identifier.getId();
					AlertDialog dialog = new AlertDialog.Builder(AccountSettingActivity.this).create();
					dialog.setTitle("");
					// The dialog text is the name from the reply, so the wording for both outcomes
					// comes from the server.
					dialog.setMessage(identifier.getName());
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
						new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dlg, int which){
							// code "0" means the update succeeded
							if (code.equals("0")) {
								AccountSettingActivity.this.finish();
							}
							// The right-slide transition runs whether or not the activity
							// finished.
							overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						}
							
						}
					);
					
					dialog.show();
				}
	            
	        }
	        
	    	@Override
	    	public void onFailure(Throwable t, String errorResponse) {
	    		// Network or HTTP errors show the same failure prompt as an unparseable reply.
	    		showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
	    	}
	        
	        @Override
	        public void onFinish() {
	            setLoadingVisibility(View.GONE);
	        }
	    });
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android requires window features to be
		// requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsetting);
		pageLabel = "Account Setting View";
		title = "帳戶設定";
		setupTitleBar(false);
		// bindViews runs before loadAccount so the views exist before the response callback writes
		// to them.
		bindViews();	
		loadAccount();
	}
	


}
