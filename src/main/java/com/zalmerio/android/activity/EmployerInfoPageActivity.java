/*
 * Shows and edits an employer's profile: it fetches the profile with the stored token, fills the
 * form, and posts edited fields back as JSON. Reference lists (work experience, job nature,
 * education, industry) are requested at start-up and arrive through onReferenceLoaded or the
 * on*Loaded callbacks. The education, industry and package pickers and the work-experience editor
 * are separate activities whose replies are routed by request code in onActivityResult; experience
 * and job nature use an in-page SelectItemDialog whose choice arrives in onSelectionChanged.
 * Work-experience entries are kept twice: as JSON objects in mWorkExpJSArray and as tappable rows
 * under blankLayout, matched by the row's view id.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.imageloader.EmailValidator;
import app.imageloader.SelectItemDialog;
import app.model.Posting;
import app.model.Option;
import app.model.Tag;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import android.support.v4.content.ContextCompat;

/**
 * Depends on members inherited from JobBaseActivity: app and quickApp, pageLabel, title,
 * showLoginButton, setupTitleBar, setLoadingVisibility, loadReference and the loadIndustries and
 * loadEducations loaders.
 */
public class EmployerInfoPageActivity extends JobBaseActivity {
	
		 TextView privacyText;
		 LinearLayout qualificationLayout;
		 LinearLayout experienceLayout;
		 LinearLayout jobNatureLayout;
		 LinearLayout jobIndustryLayout;
		 LinearLayout packageLayout;
		 Button workExpButton;
		 Button smsButton;
		 TextView qualificationText;
		 TextView experienceText;
		 TextView jobNatureText;
		 TextView packageText;
		 TextView workExpText;
		 TextView jobIndustryText;
		 Button doneButton;
		 EditText emailEdit;
		 EditText passwordEdit;
		 EditText confirmPasswordEdit;
		 EditText firstNameEdit;
		 EditText lastNameEdit;
		 EditText contactNoEdit;
		 
		 /**
		  * Stay null until onReferenceLoaded stores a non-null list; the experience and job nature
		  * pickers check for null and show a downloading toast instead of opening.
		  */
		 List<Tag> educations;
		 List<Tag> experiences;
		 List<Tag> jobNatures;
		 Posting posting;
		 
		 /**
		  * When true, the next successful education load matches the posting's qualification by
		  * name instead of opening the picker.
		  */
		 boolean restoreQualificationFlag = false;
		 /**
		  * Selected positions in the matching reference lists; -1 means nothing chosen and is
		  * passed to the pickers as the current selection.
		  */
		 int qualificationIndex=-1;
		 int experienceIndex=-1;
		 int jobNatureIndex=-1;
		 int industryIndex=-1;
		 int packageIndex=-1;
		 /**
		  * Boxed flags are unboxed in if tests, so the constructor must set them before
		  * onIndustriesLoaded or onPackagesLoaded runs.
		  */
		 Boolean restoreIndustryFlag;
		 Boolean restorePackageFlag;
		 String jobPosition;
		 
		 /**
		  * One JSON object per work-experience row; the object's index equals the row's view id,
		  * which the edit branch of onActivityResult uses to replace it.
		  */
		 JSONArray mWorkExpJSArray = new JSONArray();
		 ArrayList<String> mWorkExpArray = new ArrayList<String>();
		 /**
		  * Container the work-experience rows are added to; looked up again each time a result
		  * arrives.
		  */
		 LinearLayout blankLayout;
		 /**
		  * Counts rows added as new entries and supplies the next row id as count minus one.
		  */
		 Integer mWorkExpCount; 

		 
		 
	/**
	 * Sets the boxed fields that have no initializer, so they are non-null before any callback
	 * unboxes them.
	 */
	public EmployerInfoPageActivity() {
		
		mWorkExpCount = 0;
		restoreIndustryFlag = false;
		restorePackageFlag = false;
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_employerinfopage);

		// These inherited fields are read by setupTitleBar, so they are assigned before it is
		// called.
		pageLabel = "Registration View";
		
		showLoginButton = false;
		title = "快請會員個人資料";
		setupTitleBar(true);
		
		
		// Only logs a saved industry value; any exception from reading or logging it is caught and
		// a fixed value is logged instead.
		try{
			if (savedInstanceState != null) {
							
				String savedIndustry = savedInstanceState.getString("jobindustry");
				Log.d("mworkexpjobindustry",savedIndustry);
						
				
				}
		}catch(Exception e){
			String fallback ="123";
			Log.d("mworkexpjobindustry",fallback);
		}
		
		// Must run before the listeners below because the handlers and the restore methods use the
		// views it looks up.
		initViews();
		
		// Reference tags here are 5 for work experience, 1 for job nature, 3 for education and 2
		// for industry; onReferenceLoaded stores only 5, 1 and 3, and the industry picker reads
		// app.recordListB instead.
		loadReference(5, "https://www.refdata.example/api/api/refs/workexperiences");
		loadReference(1, "https://www.refdata.example/api/api/refs/jobnatures");
		loadReference(3, "https://www.refdata.example/api/api/refs/educations");
		loadReference(2, "https://www.refdata.example/api/api/refs/industries");
		
		// Sends a GET with no parameters and shows the sent toast on any successful reply, or a
		// network error toast on failure.
		smsButton = (Button) this.findViewById(R.id.reg_sms_send_btn);
		smsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String url = "http://dummy.restapiexample.com/api/v1/employees";
				AsyncHttpClient client = new AsyncHttpClient();
				// Uses a new client per click rather than the shared HttpClientHolder client, so
				// the app's cookie store is not attached.
				client.get(url, new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						
					}

					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(String response) {
						Toast.makeText(EmployerInfoPageActivity.this, "SMS己經送出,請查收", Toast.LENGTH_LONG).show();
						Log.d("Response Click" ,String.valueOf(response));
					}

					@Override
					public void onFailure(Throwable error, String responseBody) {
						error.printStackTrace();
						Toast.makeText(EmployerInfoPageActivity.this, "SMS 不能送出,請檢查網絡", Toast.LENGTH_LONG).show();
					}
				});

			}
		});
		
		jobIndustryLayout = (LinearLayout) this.findViewById(R.id.qs_jobindustry_linearlayout);
		jobIndustryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no industry list loaded yet, the click starts the load and
				// onIndustriesLoaded opens the picker once it succeeds; otherwise the picker opens
				// at once.
				if (app.recordListB==null) {
					Log.d("WorkExpActivityIndustyD", "1234567890");
					loadIndustries();
				}
				else {
					startSelectActivity(2, "選擇行業", industryIndex);
				} 
				
			}
		});
		
		packageText = (TextView) this.findViewById(R.id.kuaiqing_package_id_selected_textview);
		packageLayout = (LinearLayout) this.findViewById(R.id.kuaiqing_package_id_linearlayout);
		packageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// REQ_CODE_SELECT_PACKAGE (2) travels only as the recreate_position extra; the
				// activity is started with REQ_CODE_SELECT_PACKAGE_RESULT.
				Bundle b = new Bundle();
				
				b.putInt("recreate_position", REQ_CODE_SELECT_PACKAGE);
				Intent intent = new Intent();
				intent.putExtras(b);
								
				intent.setClass(EmployerInfoPageActivity.this, SelectPackageActivityResult.class);
				startActivityForResult(intent,REQ_CODE_SELECT_PACKAGE_RESULT);
	  			overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
				
				
			}
		});
		
		
		
		
	}	

	/**
	 * Does nothing on a failed load; after a success it either restores the posting's industry or
	 * opens the industry picker with the current industryIndex.
	 */
	@Override
	public void onIndustriesLoaded(boolean success) {
		if (!success) {
			return;
		}
		if (restoreIndustryFlag) {
			restoreIndustry();
		}
		else {
			startSelectActivity(2, "選擇行業", industryIndex);
		}		
	}
	
	/**
	 * Same pattern as onIndustriesLoaded for packages, opening the picker with reference tag 4.
	 */
	@Override
	public void onPackagesLoaded(boolean success) {
		if (!success) {
			return;
		}
		if (restorePackageFlag) {
			restorePackage();
		}
		else {
			startSelectActivity(4, "選擇連續刊登次數", packageIndex);
		}		
	}
	/**
	 * Only clears the flag, so a restore pass leaves packageIndex and packageText unchanged.
	 */
	private void restorePackage()
	{
		restorePackageFlag = false;
	}
	/**
	 * Scans app.recordListB for the first option whose name equals the posting's industry and
	 * selects it; with no match the index and text stay as they were.
	 */
	private void restoreIndustry()
	{
		restoreIndustryFlag = false;
		for (int i = 0; i < app.recordListB.size(); i++) {
			Option item = app.recordListB.get(i);
			if (item.getName().equals(posting.getIndustry())) {
				industryIndex = i;
				jobIndustryText.setText(item.getName());
				break;
			}
		}
	}

	
	
	/**
	 * Same name match as restoreIndustry, over app.recordListC and the posting's qualification.
	 */
	private void restoreQualification()
	{
		restoreQualificationFlag = false;
		for (int i = 0; i < app.recordListC.size(); i++) {
			Option item = app.recordListC.get(i);
			if (item.getName().equals(posting.getQualification())) {
				qualificationIndex = i;
				qualificationText.setText(item.getName());
				break;
			}
		}
	}

	
	/**
	 * Looks up the form views, starts the profile fetch and wires every tap handler except the
	 * industry, package and SMS ones, which onCreate sets.
	 */
	private void initViews()
	{
		Switch subscribe1Switch = (Switch) this.findViewById(R.id.reg_alert_switch);
		Switch subscribe2Switch = (Switch) this.findViewById(R.id.reg_tips_switch);
		Switch subscribe3Switch = (Switch) this.findViewById(R.id.reg_course_switch);
		Switch subscribe4Switch = (Switch) this.findViewById(R.id.reg_promoteexternal_switch);
		Switch subscribe5Switch = (Switch) this.findViewById(R.id.reg_promoteinternal_switch);
		
		emailEdit = (EditText) this.findViewById(R.id.reg_email_edittext);
		passwordEdit = (EditText) this.findViewById(R.id.reg_password_edittext);
		confirmPasswordEdit = (EditText) this.findViewById(R.id.reg_confirmpassword_edittext);
		firstNameEdit = (EditText) this.findViewById(R.id.reg_firstname_edittext);
		lastNameEdit = (EditText) this.findViewById(R.id.reg_lastname_edittext);
		// mobileEdit, mobileChange and mobileText all resolve to the same R.id.mobile view.
		TextView mobileEdit = (TextView) this.findViewById(R.id.mobile);

		TextView mobileChange = (TextView) this.findViewById(R.id.mobile);
		
		jobNatureText = (TextView) this.findViewById(R.id.reg_jobnature_selected_textview);
		experienceText = (TextView) this.findViewById(R.id.reg_expericence_selected_textview);
		qualificationText = (TextView) this.findViewById(R.id.reg_qualification_selected_textview);
		jobIndustryText = (TextView) this.findViewById(R.id.qs_jobindustry_selected_textview);
		
		String emailRestore = emailEdit.getText().toString();
		String passwordRestore = passwordEdit.getText().toString();
		String confirmPasswordRestore = confirmPasswordEdit.getText().toString();
		String firstNameRestore = firstNameEdit.getText().toString();
		String lastNameRestore = lastNameEdit.getText().toString();
		
		firstNameEdit = (EditText) this.findViewById(R.id.reg_firstname_edittext);
		lastNameEdit = (EditText) this.findViewById(R.id.reg_lastname_edittext);
		emailEdit = (EditText) this.findViewById(R.id.reg_email_edittext);
		EditText companyEdit = (EditText) this.findViewById(R.id.reg_company_edittext);
		EditText address = (EditText) this.findViewById(R.id.reg_address_edittext);
		EditText whatsapp = (EditText) this.findViewById(R.id.reg_whatsapp_edittext);
		EditText BusinessCert = (EditText) this.findViewById(R.id.reg_businesscert_edittext);
		
		
		
		// The token is read from the private "user" preferences under tokenER; a missing key
		// yields an empty string, which is still appended to the query.
		SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
		
		getApplicationContext();
		String urlER = "https://www.employer-site.example/whistle/employer/profile";
		
		String token =share.getString("tokenER","");
		String urltoken = "https://www.employer-site.example/whistle/employer/profile?token="+token;

		Log.d("urltoken", urlER);

		// The shared client carries app.primaryStore as its cookie store, so cookies set elsewhere
		// in the app go with this request.
		AsyncHttpClient client = HttpClientHolder.getClient();
				client.setCookieStore(app.primaryStore);
				client.get(urltoken, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						// Runs after either outcome, so the loading indicator is hidden whether
						// the fetch succeeds or fails.
						setLoadingVisibility(View.GONE);
					}
					
					
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							
							Log.d("response_json",jsonObject.toString());
							// Status is read from the JSON body, not the HTTP code; 200 fills the
							// form, and any other value clears the login and shows the re-login
							// dialog.
							if ( jsonObject.getInt("Status") == 200){
								// Body is a string holding JSON, so it is parsed a second time.
								JSONObject jsonBody1 = new JSONObject(jsonObject.getString("Body"));
								
    							
								// surname goes into firstNameEdit and given_name into
								// lastNameEdit; saveProfile sends them back under the same keys,
								// so the mapping survives a save.
								firstNameEdit.setText(jsonBody1.getString("surname"));
						    	lastNameEdit.setText(jsonBody1.getString("given_name"));
						    	mobileChange.setText(jsonBody1.getString("tel"));
						    	jobIndustryText.setText(jsonBody1.getString("industry"));
						    	emailEdit.setText(jsonBody1.getString("email"));
						    	whatsapp.setText(jsonBody1.getString("tel_whatsapp"));
						    	BusinessCert.setText(jsonBody1.getString("br"));
						    	
						    	BusinessCert.setText(jsonBody1.getString("br"));
						    	
						    	companyEdit.setText(jsonBody1.getString("company"));
						    	address.setText(jsonBody1.getString("address"));
    							// A missing subscription or date key throws JSONException and ends
    							// in the re-login branch below, but the fields already filled
    							// above keep their values.
    							JSONObject jsonSubscription = jsonBody1.getJSONObject("subscription");
    							TextView dateRange = (TextView) EmployerInfoPageActivity.this.findViewById(R.id.kuaiqing_package_id_selected_textview);
    							Log.d("subscription",jsonSubscription.toString());
    							String startDate = jsonSubscription.get("start_date").toString();
    							// Keeps the text before the first space, so a value "X Y" becomes
    							// "X"; a value with no space is kept whole.
    							startDate = startDate.split(" ")[0];
    							String endDate =jsonSubscription.get("end_date").toString();
    							endDate = endDate.split(" ")[0];
    							// The range is shown only when both dates are non-empty; otherwise
    							// the package text is left as it was.
    							if( !startDate.equals("") && ! endDate.equals("")) {
    								dateRange.setText(startDate + " - "  + endDate);
    								
    							}
						}else if ( jsonObject.getInt("Status") == 403){
							quickApp.clearLogin();
							ConfirmExitDialog App_exitdlg = new ConfirmExitDialog(EmployerInfoPageActivity.this,
									"請重新登入", "");
							App_exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
							App_exitdlg.show();
						}else{
							quickApp.clearLogin();
							ConfirmExitDialog App_exitdlg = new ConfirmExitDialog(EmployerInfoPageActivity.this,
									"請重新登入", "");
							App_exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
							App_exitdlg.show();
							
						}
						
						} catch (JSONException e) {
							// Any malformed or incomplete reply is treated like a rejected
							// session: the login is cleared and the re-login dialog shown.
							quickApp.clearLogin();
							ConfirmExitDialog App_exitdlg = new ConfirmExitDialog(EmployerInfoPageActivity.this,
									"請重新登入", "");
							App_exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
							App_exitdlg.show();
						}
								

					}

					@Override
					public void onFailure(Throwable error, String responseBody) {
						JSONObject jsonObject2;
						
						try {
							// A null body becomes an empty string, which fails to parse; that
							// JSONException is swallowed, so no dialog appears and only onFinish
							// hides the loader.
							jsonObject2 = new JSONObject(responseBody == null ? "" : responseBody);
							// A Body equal to the re-login message also clears the login; any
							// other Body text is shown in a plain ExitDialog.
							if (jsonObject2.getString("Body").equals("重新登入")){
								quickApp.clearLogin();
								ConfirmExitDialog App_exitdlg = new ConfirmExitDialog(EmployerInfoPageActivity.this,
										jsonObject2.getString("Body"), "");
								App_exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
										android.graphics.Color.TRANSPARENT));
								App_exitdlg.show();
							}else {
							ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
									jsonObject2.getString("Body"), "");
							exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
							exitdlg.show();}
							
							setLoadingVisibility(View.GONE);
							String statuscode = "Fail";
							Log.d("response_json",statuscode);
						
							Log.d("hlj","download fail ref=" + responseBody);
						} catch (JSONException e) {
						}
					}
					});
				
		
		
		TextView mobileText = (TextView) this.findViewById(R.id.mobile);
		
		// The bounds give an 80 by 80 box at x 410 to 490 and y -20 to 60; the same Drawable
		// instance and bounds are reused for the password row below.
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.btn_edit);
		drawable.setBounds(410, -20, 490,60);	
		mobileEdit.setCompoundDrawables(drawable, null, null,null);
		
		mobileChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EmployerInfoPageActivity.this, ChangeMobileERActivity.class);
				startActivityForResult(intent,REQUEST_CODE_CHANGE_PHONE_NUMBER);
			}
		});
		
		
		TextView passwordChange = (TextView) this.findViewById(R.id.passwordchange);
		passwordChange.setCompoundDrawables(drawable, null, null, null);
		passwordChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the current text of the password field to the change screen under the
				// password extra.
				TextView passwordText = (TextView) EmployerInfoPageActivity.this.findViewById(R.id.reg_password_edittext);
				intent.setClass(EmployerInfoPageActivity.this, PasswordChangeERActivity.class);
				intent.putExtra("password", String.valueOf(passwordText.getText()));
				startActivityForResult(intent,Request_CODE_CHANGE_PASSWORD);
			}
		});
		
		
		doneButton = (Button) this.findViewById(R.id.reg_done_button);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveProfile();
			}
		});
		
		privacyText = (TextView) this.findViewById(R.id.reg_privancy_textview);
		privacyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				// showlogin false is passed so the privacy screen is opened without its login
				// option.
				b.putBoolean("showlogin", false);
				Intent intent = new Intent();
				intent.putExtras(b);

				intent.setClass(EmployerInfoPageActivity.this, PrivancyActivity.class);
				startActivityForResult(intent, REQ_CODE_PRIVANCY);
				
				overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
			}
		});
		
		qualificationLayout = (LinearLayout) this.findViewById(R.id.reg_qualification_linearlayout);
		qualificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the industry picker: with no education list the load starts and
				// onEducationsLoaded opens the picker, otherwise it opens at once with tag 5.
				if (app.recordListC==null) {
					Log.d("WorkExpActivityIndustyD", "1234567890");
					loadEducations();
				}
				else {
					startSelectActivity(5, "學歷", qualificationIndex);
				}
				
			}
		});
		qualificationText = (TextView) this.findViewById(R.id.reg_qualification_selected_textview);	

		
		experienceLayout = (LinearLayout) this.findViewById(R.id.reg_expericence_linearlayout);
		experienceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is filled by onReferenceLoaded for tag 5; until then only a toast is
				// shown.
				if (experiences==null) {
					Toast.makeText(EmployerInfoPageActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
					return;
				}

				SelectItemDialog dialog = new SelectItemDialog();
				// onSelectionChanged treats refTag 1 as work experience, matching the 1 passed
				// here, and the current experienceIndex marks the preselected row.
				dialog.createDialog(EmployerInfoPageActivity.this, EmployerInfoPageActivity.this, 0, 1, experiences,
						R.style.CustomDialogNew,experienceIndex,null);				
				
			}
		});
		experienceText = (TextView) this.findViewById(R.id.reg_expericence_selected_textview);
		
		jobNatureLayout = (LinearLayout) this.findViewById(R.id.reg_jobnature_linearlayout);
		jobNatureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jobNatures==null) {
					Toast.makeText(EmployerInfoPageActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
					return;
				}
				SelectItemDialog dialog = new SelectItemDialog();
				// refTag 2 here is the value onSelectionChanged routes to job natures.
				dialog.createDialog(EmployerInfoPageActivity.this, EmployerInfoPageActivity.this, 0, 2, jobNatures,
						R.style.CustomDialogNew,jobNatureIndex,null);
				
			}
		});
		jobNatureText = (TextView) this.findViewById(R.id.reg_jobnature_selected_textview);
		
		workExpButton = (Button) this.findViewById(R.id.work_exp_btn);
		workExpButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				openWorkExp();
			}
		});
		
		
    
	}

	
	/**
	 * Opens the shared list picker; reftag tells onActivityResult which list the returned index
	 * belongs to (2 industry, 4 package, 5 education), a numbering separate from the one
	 * loadReference uses.
	 */
	private void startSelectActivity( int refTag, String title, int index) {
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("reftag", refTag);
		bundle.putString("title", title);
		bundle.putInt("index", index);
		intent.putExtras(bundle);
		
		intent.setClass(this, QingSelectItemActivity.class);
		
		startActivityForResult(intent, REQUEST_CODE_SELECT_ITEM);
		
		overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
		
	}
	
	/**
	 * Same pattern as onIndustriesLoaded, restoring the qualification or opening the education
	 * picker.
	 */
	@Override
	public void onEducationsLoaded(boolean success) {
		if (!success) {
			return;
		}
		if (restoreQualificationFlag) {
			restoreQualification();
		}
		else {
			startSelectActivity(5, "選擇學歷", qualificationIndex);
		}		
	}


	/**
	 * Request codes used to tell results apart in onActivityResult.
	 */
	protected static final int REQ_CODE_PRIVANCY = 1000;
	protected static final int REQUEST_CODE_SELECT_ITEM = 1002;
	protected static final int REQUEST_CODE_WORK_EXP = 3001;
	protected static final int REQUEST_CODE_EDIT_WORK_EXP = 3007;
	/**
	 * Not a request code in the shown code; it is only placed in the package picker's extras.
	 */
	protected static final int REQ_CODE_SELECT_PACKAGE = 0x2;
	protected static final int REQ_CODE_SELECT_PACKAGE_RESULT = 1007;
	/**
	 * onActivityResult handles this code by finishing and relaunching the activity;
	 * REQ_CODE_SELECT_PACKAGE_RESULT has the same value, so a package picker result also reaches
	 * that branch.
	 */
	protected static final int REQUEST_CODE_FINISH = 1007;
	protected static final int REQUEST_CODE_CHANGE_PHONE_NUMBER = 1200;
	protected static final int Request_CODE_CHANGE_PASSWORD = 1300;
	
	/**
	 * Handles picks from the in-page SelectItemDialog: refTag 2 is job nature, 1 work experience,
	 * 0 education; index -1 clears the text and the stored index.
	 */
	@Override
	public void onSelectionChanged(int dialogMode, int refTag, int selectedIndex, HashMap<Integer, String> selectedIndexes) {
		if (refTag == 2) {
			if (selectedIndex==-1) {
				jobNatureText.setText("");
				jobNatureIndex = -1;
			}
			else {
				// Shows the tag's code rather than a name, using the list captured by
				// onReferenceLoaded.
				jobNatureText.setText(jobNatures.get(selectedIndex).getCode());
				jobNatureIndex = selectedIndex;
			}
		}
		else if (refTag == 1) {
			if (selectedIndex==-1) {
				experienceText.setText("");
				experienceIndex = -1;
			}
			else {
				experienceText.setText(experiences.get(selectedIndex).getCode());
				experienceIndex = selectedIndex;
			}
		}
		else if (refTag == 0) {
			if (selectedIndex==-1) {
				qualificationText.setText("");
				qualificationIndex = -1;
			}else {
				qualificationText.setText(educations.get(selectedIndex).getCode());
				qualificationIndex = selectedIndex;
				
			}
		}
	}

	/**
	 * Stores only tags 1, 5 and 3; a null list is ignored, so the matching picker keeps showing
	 * the downloading toast.
	 */
	@Override
	protected void onReferenceLoaded(int refTag, List<Tag> refs) {
		if (null==refs) return;
		if (refTag == 1) {
			jobNatures = refs;
		}
		else if (refTag == 5) {
			experiences = refs;
		}
		else if (refTag == 3) {
			educations = refs;
		}
	}

	/**
	 * Rejects null and lengths outside 6 to 13 before matching against Android's PHONE pattern;
	 * for example "12345" fails on length alone, while "98765432" goes on to the pattern.
	 */
	public static final boolean isValidPhone(CharSequence phone) {
	    if (phone == null || phone.length() < 6 || phone.length() > 13) {
	        return false;
	    } else {
	        return android.util.Patterns.PHONE.matcher(phone).matches();
	    }
	}
	
	/**
	 * Reads the form into locals and launches WorkExpActivity for a new entry; the reply comes
	 * back to onActivityResult under REQUEST_CODE_WORK_EXP.
	 */
	private void openWorkExp() {
		
		emailEdit = (EditText) this.findViewById(R.id.reg_email_edittext);
		passwordEdit = (EditText) this.findViewById(R.id.reg_password_edittext);
		confirmPasswordEdit = (EditText) this.findViewById(R.id.reg_confirmpassword_edittext);
		firstNameEdit = (EditText) this.findViewById(R.id.reg_firstname_edittext);
		lastNameEdit = (EditText) this.findViewById(R.id.reg_lastname_edittext);
		contactNoEdit = (EditText) this.findViewById(R.id.reg_contactno_edittext);

		String emailRestore = emailEdit.getText().toString();
		String passwordRestore = passwordEdit.getText().toString();
		String confirmPasswordRestore = confirmPasswordEdit.getText().toString();
		String firstNameRestore = firstNameEdit.getText().toString();
		String lastNameRestore = lastNameEdit.getText().toString();
		String mobileRestore = contactNoEdit.getText().toString().trim();
		
		
		SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
		
	
		String workExpRestore;
		
		
		// workExpText stays null until the first row is built, so reading it is wrapped and any
		// exception ignored.
		try {
			workExpRestore = String.valueOf(workExpText.getText());
		}catch(Exception e){
			
		}
		
		
		Intent intent = new Intent();
		intent.setClass(this, WorkExpActivity.class);
		
		startActivityForResult(intent, REQUEST_CODE_WORK_EXP);
		overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
		 
		
		
	}

	
	/**
	 * Validates the form in order and stops at the first blocking problem, then posts the fields
	 * as JSON; the reply is shown in a dialog.
	 */
	private void saveProfile() {
		 firstNameEdit = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_firstname_edittext);
		 lastNameEdit = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_lastname_edittext);
		 emailEdit = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_email_edittext);
		EditText companyEdit = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_company_edittext);
		EditText address = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_address_edittext);
		EditText whatsapp = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_whatsapp_edittext);
		EditText BusinessCert = (EditText) EmployerInfoPageActivity.this.findViewById(R.id.reg_businesscert_edittext);
		
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		String addressText = address.getText().toString();
		String emailAddress = emailEdit.getText().toString();
		String whatsappName = whatsapp.getText().toString();
		
		
		String businessCertName = BusinessCert.getText().toString();
		String companyText = companyEdit.getText().toString();

		Log.d("response_json","password");
		// First and last name must be non-empty; each failure shows its prompt and returns before
		// any request.
		if (firstName==null || firstName.length()==0) {
			ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
					getResources().getString(R.string.prompt_enterfirstname), "");
			exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			exitdlg.show();
			return;
		}
		else if (lastName==null || lastName.length()==0) {	
			ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
					getResources().getString(R.string.prompt_enterlastname), "");
			exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			exitdlg.show();
			return;
		}
		else if ( !EmailValidator.isValid(emailAddress) && ! emailAddress.equals("")) {
			ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
					getResources().getString(R.string.prompt_invalidemail), "");
			exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			exitdlg.show();
			return;
		}
		// A missing address only shows a prompt; the checks and the save go on.
		if (addressText==null || addressText.length()==0) {	
			ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
					"輸入聯絡地址", "");
			exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			exitdlg.show();
		}
		// An empty WhatsApp number is accepted; a non-empty one must pass isValidPhone, for
		// example a 5-character value always fails.
		if ( !isValidPhone(whatsappName) && ! whatsappName.equals("")) {
			ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
					"Whatsapp號碼格式不正確", "");
			exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			exitdlg.show();
			return;
		}
		
			Log.d("response_json","Qual");
			// An industry must be shown in jobIndustryText; otherwise only the choose-industry
			// dialog appears and nothing is sent.
			if (jobIndustryText != null &&   jobIndustryText.getText().length()!=0 ) {
				Log.d("response_json","Qual_return");
			
				setLoadingVisibility(View.VISIBLE);
				
				AsyncHttpClient client = HttpClientHolder.getClient();

				// 40000 ms timeout on the shared client, which also applies to later requests made
				// through it.
				client.setTimeout(40000);
				
				SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
				String token =share.getString("tokenER","");
				
				JSONObject json = new JSONObject();

		        // A JSONException here is only logged, so the request still goes out with whatever
		        // keys were put before it.
		        try {
		            
		            json.put("surname", firstName);
		            json.put("given_name", lastName);
		            json.put("email", emailAddress);
		            json.put("token", token);
		            json.put("industry", jobIndustryText.getText().toString());
		            json.put("tel_whatsapp",whatsappName);
		            json.put("company",companyText);
		            json.put("address",addressText);
		            json.put("br", businessCertName);

		        } catch (JSONException e) {
		        	Log.d("response_json","JsonError");
		            e.printStackTrace();
		        }
		        
		        ByteArrayEntity entity = null;
		        
		        try {
		        	
		            // The body is encoded as UTF-8 bytes; if that encoding fails, entity stays
		            // null and the post is made with it.
		            entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
		            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		        } catch (UnsupportedEncodingException e1) {
		            e1.printStackTrace();
		        }
		        // The request body is already built; keep the token out of the log.
		        json.remove("token");
		        Log.d("response_json",json.toString());
		    	String url = "https://www.employer-site.example/whistle/employer/profile";
		      client.post(EmployerInfoPageActivity.this, url, entity, "application/json",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFinish() {
								Log.d("response_json","finish");
								// Hides the loader shown before the request, whatever the outcome.
								setLoadingVisibility(View.GONE);
							}

							@Override
							public void onSuccess(String response) {
								// A reply with Status 200 shows the success dialog. Any other
								// status shows the Body message instead.
								try {

									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.getInt("Status") == 200) {
										
					                    ConfirmExitDialog App_exitdlg = new ConfirmExitDialog(EmployerInfoPageActivity.this,"成功修改個人資料", "");
										App_exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
										App_exitdlg.show();
									} else {
										ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this, jsonObject.getString("Body"), "");
										exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
												android.graphics.Color.TRANSPARENT));
										exitdlg.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.d("response_json","Success");
								Log.d("response_json", String.valueOf(response));

							}

							@Override
							public void onFailure( Throwable error, String responseBody) {
								try {
									// A null body is parsed as an empty string and fails, so the
									// catch logs the throwable instead of showing a dialog.
									JSONObject bodyJSON = new JSONObject(responseBody == null ? "" : responseBody);
									ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this, bodyJSON.getString("Body"), "");
									exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
											android.graphics.Color.TRANSPARENT));
									exitdlg.show();
									
								} 
								catch (JSONException e) {
									Log.d("JsonError123", error.toString());
									e.printStackTrace();
								}
								
							}
						});
				

			}else {
				ExitDialog exitdlg = new ExitDialog(EmployerInfoPageActivity.this,
						"選擇行業", "");
				exitdlg.getWindow().setBackgroundDrawable(new ColorDrawable(
						android.graphics.Color.TRANSPARENT));
				exitdlg.show();
				
			}
	}
	
	/**
	 * Dispatches results by request code; the work-experience branches sit inside one try and
	 * always return, so later checks run only for other codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Copies the newmobile extra into the mobile view when the change screen reports success.
		if (requestCode == REQUEST_CODE_CHANGE_PHONE_NUMBER && resultCode == RESULT_OK)
		{
			String newMobileNumber = data.getStringExtra("newmobile");
			TextView mobile = (TextView) this.findViewById(R.id.mobile);
			mobile.setText(newMobileNumber);
		}		
    	// Any exception in the two work-experience branches, such as a null data Intent, ends the
    	// method without further handling.
    	try {
    		if (requestCode == REQUEST_CODE_WORK_EXP) {
    			// curpos -1 marks a brand-new entry; only then is the row counter raised.
    			int currPos = data.getIntExtra("curpos",-1);
    		
    		
			if (resultCode == RESULT_OK) {
				
				if (currPos == -1) {
					mWorkExpCount = mWorkExpCount +1;
				}
				
    			blankLayout = (LinearLayout) this.findViewById(R.id.blank_linear_layout);
				// The returned indexes overwrite this page's selections, so the last edited entry
				// decides jobNatureIndex, industryIndex and experienceIndex.
				jobNatureIndex = data.getIntExtra("jobnature", -1);		
				industryIndex = data.getIntExtra("jobindustry", -1);
				experienceIndex = data.getIntExtra("jobexp", -1);
				jobPosition = data.getStringExtra("jobposition");
				String workIndustryName = data.getStringExtra("jobindustrytext");
				String workJobNature = data.getStringExtra("jobnaturetext");
				String workExperience = data.getStringExtra("jobexptext");
				// jobexpvalue defaults to 0 when absent and is stored as the numeric experience in
				// the JSON entry.
				Integer workExperienceValue = new Integer(data.getIntExtra("jobexpvalue",0)); 
				String workPosition = jobPosition;
				
				
				
				JSONObject json = new JSONObject();
				
		        try {
		            json.put("industry", workIndustryName);
		            json.put("category", workJobNature);
		            json.put("experience", workExperienceValue);
		            json.put("position", workPosition);

		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        // Each add result is appended, so the array index of the entry matches the row id
		        // set below for new entries.
		        mWorkExpJSArray.put(json);
		        Log.d("mWorkExpJSArray",mWorkExpJSArray.toString());
		        

					workExpText = new TextView(this);
					String s = "行業 : ";
					s += workIndustryName + "&lt;br&gt;";
					s += "工種 : ";
					s += workJobNature + "&lt;br&gt;";
					s += "年資 : ";
					s += workExperience + "&lt;br&gt;";
					s += "職位 : ";
					s += workPosition + "&lt;br&gt;&lt;br&gt;";
					
					// The text is built with entity-escaped br tags. The inner fromHtml turns them
					// into literal tags and the outer one turns those into line breaks. For
					// example, "&lt;br&gt;" becomes "<br>" and then a newline.
					Spanned marked_up = Html.fromHtml(Html.fromHtml(s).toString());

					workExpText.setText(marked_up);

					RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					rowParams.addRule(RelativeLayout.BELOW,R.id.blank_linear_layout);
					rowParams.setMargins(0, 0, 0, 0);
					
					// Each entry gets its own row layout placed below blank_linear_layout and
					// holding one text view.
					final RelativeLayout rowLayout = new RelativeLayout(this, null, R.style.list_item_middle);
					rowLayout.setLayoutParams(rowParams);
					
					// The id ties the row to its JSON index: the first new entry makes the counter
					// 1 and the id 0, the second makes it 2 and the id 1.
					rowLayout.setId(mWorkExpCount-1);

					// Work Experience Textview
					RelativeLayout.LayoutParams workExpParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					workExpParams.setMargins(25, 25, 0, 0);
					workExpText.setLayoutParams(workExpParams);
					
					
					
					
					
					// The edit icon's bounds are x 810 to 890 and y 0 to 80, placing it well to
					// the right of the text start.
					Drawable drawable = ContextCompat.getDrawable(this, R.drawable.btn_edit);
					drawable.setBounds(810, 0, 890,80);	
					workExpText.setCompoundDrawables(drawable, null, null, null);
					rowLayout.addView(workExpText);
					rowLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							Integer currentCount = mWorkExpCount;
							Bundle b = new Bundle();
							Intent intent = new Intent();
							// The row's id goes out as curpos so the edit result can find this row
							// and its JSON entry again.
							b.putInt("curpos", rowLayout.getId());
							
							b.putString("mode", "withpos");
							intent.putExtras(b);
							intent.setClass(EmployerInfoPageActivity.this, WorkExpActivity.class);
							startActivityForResult(intent,REQUEST_CODE_EDIT_WORK_EXP);
							overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
							
							
						}
					});

					blankLayout.addView(rowLayout);

			}
			return;

		}
    		// Replaces an existing entry: the old row is removed and a new one with the same id is
    		// built from the returned extras.
    		if (requestCode == REQUEST_CODE_EDIT_WORK_EXP) {
    			if (resultCode == RESULT_OK) {
    				int currPos = data.getIntExtra("curpos",-1);
    			blankLayout = (LinearLayout) this.findViewById(R.id.blank_linear_layout);
				jobNatureIndex = data.getIntExtra("jobnature", -1);		
				industryIndex = data.getIntExtra("jobindustry", -1);
				experienceIndex = data.getIntExtra("jobexp", -1);
				jobPosition = data.getStringExtra("jobposition");
				String workIndustryName = data.getStringExtra("jobindustrytext");
				String workJobNature = data.getStringExtra("jobnaturetext");
				String workExperience = data.getStringExtra("jobexptext");
				Integer workExperienceValue = new Integer(data.getIntExtra("jobexpvalue",0)); 
				String workPosition = jobPosition;
			

				
				JSONObject json = new JSONObject();
				
		        try {
		            json.put("industry", workIndustryName);
		            json.put("category", workJobNature);
		            json.put("experience", workExperienceValue);
		            json.put("position", workPosition);

		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		      
		        Log.d("curpos",String.valueOf(currPos));
		        
		        
		       // Finds the old row by the id it was given when created.
		       RelativeLayout delView =  (RelativeLayout) blankLayout.findViewById(currPos);
		       
		       blankLayout.removeView(delView);
		        try {
			        // put at an existing index overwrites that entry, so the array length stays
			        // the same.
			        mWorkExpJSArray.put( currPos,json );
			        Log.d("mWorkExpJSArray1",mWorkExpJSArray.toString());
				} catch (JSONException e) {
	            e.printStackTrace();
				}
		        Log.d("mWorkExpJSArray",mWorkExpJSArray.toString());

					workExpText = new TextView(this);
					String s = "行業 : ";
					s += workIndustryName + "&lt;br&gt;";
					s += "工種 : ";
					s += workJobNature + "&lt;br&gt;";
					s += "年資 : ";
					s += workExperience + "&lt;br&gt;";
					s += "職位 : ";
					s += workPosition + "&lt;br&gt;&lt;br&gt;";
					
					Spanned marked_up = Html.fromHtml(Html.fromHtml(s).toString());

					workExpText.setText(marked_up);

					RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					rowParams.addRule(RelativeLayout.BELOW,R.id.blank_linear_layout);
					rowParams.setMargins(0, 0, 0, 0);
					
					final RelativeLayout rowLayout = new RelativeLayout(this, null, R.style.list_item_middle);
					rowLayout.setLayoutParams(rowParams);
					
					// Reuses currPos so later edits of this row look up the same JSON index.
					rowLayout.setId(currPos);

					// Work Experience Textview
					RelativeLayout.LayoutParams workExpParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					workExpParams.setMargins(25, 25, 0, 0);
					workExpText.setLayoutParams(workExpParams);
					
					
					
					
					
					Drawable drawable = ContextCompat.getDrawable(this, R.drawable.btn_edit);
					drawable.setBounds(810, 0, 890,80);	
					workExpText.setCompoundDrawables(drawable, null, null, null);
					rowLayout.addView(workExpText);
					
				
					rowLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							Bundle b = new Bundle();
							Intent intent = new Intent();
							b.putInt("curpos", rowLayout.getId());
							
							b.putString("mode", "withpos");
							intent.putExtras(b);
							intent.setClass(EmployerInfoPageActivity.this, WorkExpActivity.class);
							startActivityForResult(intent,REQUEST_CODE_EDIT_WORK_EXP);
							overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
							
							
						}
					});

					// Inserts the new row at child index currPos of blankLayout.
					blankLayout.addView(rowLayout,currPos);

			}
			return;
		}
    	}catch(Exception e){
    		return;
    	}
		
		
		// refTag in the reply picks the list: 5 education from recordListC, 2 industry from
		// recordListB, 4 package from alertList.
		if (requestCode == REQUEST_CODE_SELECT_ITEM) {
			if (resultCode == RESULT_OK) {
				int index = data.getIntExtra("index",-1);
				int refTag = data.getIntExtra("reftag",-1);
				if (refTag == 5) {
					qualificationIndex = index;
					qualificationText.setText(app.recordListC.get(index).getName());
					Integer.parseInt(app.recordListC.get(index).getValue());
				}
				else if (refTag == 2) {
					industryIndex = index;
					jobIndustryText.setText(app.recordListB.get(index).getName());
					Log.d("WorkExpActivityIndustyS", app.recordListB.get(index).getName());
				}
				else if (refTag == 4) {
					packageIndex = index;
					// Package text is built as keyword, " - HK$", then total.
					packageText.setText(app.alertList.get(index).getKeyword() + " - HK$"+ app.alertList.get(index).getTotal());
				}
			}			
		}
		else if (requestCode == REQUEST_CODE_FINISH) {
			Log.d("Success!", "Result");
			finish();
			startActivity(getIntent());		
		}
		
		
	}
}
