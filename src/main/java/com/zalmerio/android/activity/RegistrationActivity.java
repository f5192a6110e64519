/*
 * Builds the sign-up screen, checks what the user typed and sends it as one GET request whose XML
 * reply decides the outcome. onCreate binds the views, then asks for three reference lists.
 * onReferenceLoaded stores each list as it arrives. The three pickers open a SelectItemDialog over
 * a stored list, and onSelectionChanged writes the chosen index back into the matching index
 * field. submitRegistration then reads those indexes to pick the tag labels it sends. On a reply
 * holding an id, a dialog shows the returned name and closes the activity when confirmed.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.imageloader.EmailValidator;
import app.imageloader.SelectItemDialog;
import app.model.Identifier;
import app.model.Tag;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RegistrationActivity extends JobBaseActivity {
	
	/**
	 * Each switch becomes one flag in the registration URL: jobalert, career, course,
	 * promote_external and promote_internal.
	 */
	Switch alertSwitch;
	Switch tipsSwitch;
	Switch courseSwitch;
	Switch promoteExternalSwitch;
	Switch promoteInternalSwitch;
	
	EditText emailEdit;
	EditText passwordEdit;
	EditText confirmPasswordEdit;
	EditText firstNameEdit;
	EditText lastNameEdit;
	EditText contactNoEdit;
	
	TextView qualificationText;
	TextView experienceText;
	TextView jobNatureText;
	
	Button doneButton;
	TextView privacyText;
	
	LinearLayout qualificationLayout;
	LinearLayout experienceLayout;
	LinearLayout jobNatureLayout;
	
	/**
	 * These stay null until onReferenceLoaded fills them, which the picker click handlers check
	 * before opening a dialog.
	 */
	List<Tag> qualificationOptions;
	List<Tag> jobNatureOptions;
	List<Tag> experienceOptions;
	
	/**
	 * -1 means nothing is chosen yet or the choice was cleared; submitRegistration refuses to send
	 * while any of the three is -1.
	 */
	int jobNatureIndex = -1; 
	int qualificationIndex = -1; 
	int experienceIndex = -1;
	
	/**
	 * Relies on findViewById, so it must run after setContentView has inflated the layout.
	 */
	private void initViews() {
		
		alertSwitch = (Switch) findViewById(R.id.reg_alert_switch);
		tipsSwitch = (Switch) findViewById(R.id.reg_tips_switch);
		courseSwitch = (Switch) findViewById(R.id.reg_course_switch);
		promoteExternalSwitch = (Switch) findViewById(R.id.reg_promoteexternal_switch);
		promoteInternalSwitch = (Switch) findViewById(R.id.reg_promoteinternal_switch);
		
		emailEdit = (EditText) findViewById(R.id.reg_email_edittext);
		passwordEdit = (EditText)findViewById(R.id.reg_password_edittext);
		confirmPasswordEdit = (EditText)findViewById(R.id.reg_confirmpassword_edittext);
		firstNameEdit = (EditText) findViewById(R.id.reg_firstname_edittext);
		lastNameEdit = (EditText) findViewById(R.id.reg_lastname_edittext);
		contactNoEdit = (EditText) findViewById(R.id.reg_contactno_edittext);
		
		doneButton = (Button) findViewById(R.id.reg_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegistration();
			}
		});
		
		privacyText = (TextView) findViewById(R.id.reg_privancy_textview);
		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("showlogin", false);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(RegistrationActivity.this, PrivancyActivity.class);
				// Opens the privacy page with showlogin set to false, under request code 1000.
				startActivityForResult(mIntent, 1000);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		qualificationLayout = (LinearLayout) findViewById(R.id.reg_qualification_linearlayout);
		qualificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is still null while its reference download is pending, so the user only
				// gets a toast.
				if (qualificationOptions == null ) {
					Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
				} else {
					SelectItemDialog d = new SelectItemDialog();
					// The current index is handed to the dialog along with the list;
					// onSelectionChanged treats the value 0 passed here as the qualification
					// picker.
					d.createDialog(RegistrationActivity.this, RegistrationActivity.this, 0, 0, qualificationOptions, R.style.CustomDialogNew, qualificationIndex, null);
				}
			}
		});
		qualificationText = (TextView) findViewById(R.id.reg_qualification_selected_textview);
		
		experienceLayout = (LinearLayout) findViewById(R.id.reg_expericence_linearlayout);
		experienceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (experienceOptions == null ) {
					Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
				} else {
					SelectItemDialog d = new SelectItemDialog();
					// The value 1 passed here is handled as the experience picker in
					// onSelectionChanged.
					d.createDialog(RegistrationActivity.this, RegistrationActivity.this, 0, 1, experienceOptions, R.style.CustomDialogNew, experienceIndex, null);
				}
			}
		});
		experienceText = (TextView) findViewById(R.id.reg_expericence_selected_textview);
		
		jobNatureLayout =(LinearLayout) findViewById(R.id.reg_jobnature_linearlayout);
		jobNatureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jobNatureOptions == null ) {
					Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
				} else {
					SelectItemDialog d = new SelectItemDialog();
					// The value 2 passed here is handled as the job nature picker in
					// onSelectionChanged.
					d.createDialog(RegistrationActivity.this, RegistrationActivity.this, 0, 2, jobNatureOptions, R.style.CustomDialogNew, jobNatureIndex, null);
				}
			}
		});
		jobNatureText = (TextView) findViewById(R.id.reg_jobnature_selected_textview);	
	}
	
	/**
	 * The checks run in a fixed order, and the first one that fails shows its prompt and stops, so
	 * nothing is sent. For example, with a filled email, a password "abc" and a confirmation
	 * "abd", only the mismatch prompt appears; the later checks on names and pickers are not
	 * reached.
	 */
	private void submitRegistration() {
		
		String email = emailEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		// Only the contact number is trimmed, so it must contain a non-space character; the other
		// fields pass with any non-empty text.
		String contactNo = contactNoEdit.getText().toString().trim();
		
		if (email == null || email.length() == 0 ) {
			showMessage("", getResources().getString(R.string.prompt_enteremail));
		} else if (!EmailValidator.isValid(email)) {
			showMessage("", email + getResources().getString(R.string.prompt_invalidemail));
		} else if (password == null || password.length() == 0 ) {
			showMessage("", getResources().getString(R.string.prompt_enternewpassword));
		} else if ( !password.equals(confirmPassword)) {
			showMessage("",getResources().getString(R.string.prompt_passwordnotmatch));
		} else if (firstName == null || firstName.length() == 0) {
			showMessage("",getResources().getString(R.string.prompt_enterfirstname));
		} else if (lastName == null || lastName.length() == 0 ) {
			showMessage("",getResources().getString(R.string.prompt_enterlastname));
		} else if (contactNo == null || contactNo.length() == 0) {
			showMessage("",getResources().getString(R.string.prompt_entercontactno));
		} else if (qualificationIndex == -1) {
			showMessage("",getResources().getString(R.string.prompt_choosequalification));
		} else if (experienceIndex == -1) {
			showMessage("",getResources().getString(R.string.prompt_chooseworkexperience));
		} else if (jobNatureIndex == -1) {
			showMessage("",getResources().getString(R.string.prompt_enterjobnature));
		} else {
			// The label of each chosen tag is what gets sent, while onSelectionChanged displays
			// its code instead; the indexes are known to be valid here because each was set from
			// the same list.
			String qualificationCode = qualificationOptions.get(qualificationIndex).getLabel();
			String experienceCode = experienceOptions.get(experienceIndex).getLabel();
			String jobNatureCode = jobNatureOptions.get(jobNatureIndex).getLabel();
			
			// The alert flag is sent as "D" when checked and "N" otherwise, unlike the other four,
			// which are sent as "true" or "false".
			String alert = (alertSwitch.isChecked()) ? "D" : "N";	
			String career = (tipsSwitch.isChecked()) ? "true" : "false"; 
			String course = (courseSwitch.isChecked()) ? "true" : "false";
			String external = (promoteExternalSwitch.isChecked()) ? "true" : "false";
			String internal = (promoteInternalSwitch.isChecked()) ? "true" : "false";
			
			// Hidden again in onFinish, which runs after either onSuccess or onFailure.
			setLoadingVisibility(View.VISIBLE);
			
			// Only the five typed fields go through URLEncoder; the tag labels and flags are
			// placed into the query as they are.
			String url = String.format("https://www.recruitportal.example/api/api/users/register?email=%s&password=%s&firstname=%s&lastname=%s&tel=%s&qualification=%s&totalworkingexp=%s&jobnature=%s&jobalert=%s&career=%s&course=%s&promote_external=%s&promote_internal=%s", 
					URLEncoder.encode(email), URLEncoder.encode(password),URLEncoder.encode(firstName), URLEncoder.encode(lastName), URLEncoder.encode(contactNo), qualificationCode, experienceCode, jobNatureCode, alert, career, course, external, internal );
			
			AsyncHttpClient client = HttpClientHolder.getClient();
			// Timeout is 40000 ms, i.e. 40 seconds, on the shared client from HttpClientHolder.
			client.setTimeout(40000);
			client.get(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFinish() {
					setLoadingVisibility(View.GONE);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					showMessage("", "Registration failed");
				}

				@Override
				public void onSuccess(String s) {
					// Stays null if any parsing step throws, which leads to the failure message
					// below.
					Identifier id = null;
		    		try {
		    			SAXParserFactory factory = SAXParserFactory.newInstance();
		    	        SAXParser saxParser = factory.newSAXParser();
		    	        XMLReader xr = saxParser.getXMLReader();
		    	        // External general and parameter entities are turned off, so the parser
		    	        // will not resolve entities that point outside the reply.
		    	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    	        LoginResponseHandler loginHandler = new LoginResponseHandler();
		    	        xr.setContentHandler(loginHandler);
		    	        xr.parse(new InputSource(new StringReader(s)));
		    	        id = loginHandler.getIdentifier();
		    	        
		    		}catch(Exception e) {
		    			e.printStackTrace();
		    		}
		    		if (id == null) {
		    	    	showMessage("", "Registration failed");
		    	    	return;
		    	    }
		    		// A non-null id counts as success; the returned name is shown as the dialog
		    		// message, and its single button closes this activity with a right slide.
		    		if (id.getId() != null) {
		    			AlertDialog ad=new AlertDialog.Builder(RegistrationActivity.this).create(); // this for activity
	    	            ad.setTitle("");
	    	            ad.setMessage(id.getName());
	    	            ad.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RegistrationActivity.this.finish();
			    				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
							}
	    	            });
	    	            
	    	            ad.show();  
		    		} else {
		    			showMessage("", "Registration failed");
		    		}
				}
			});
		}
	}

	/**
	 * referenceType picks the field: 0 qualification, 1 experience, 2 job nature. A selectedIndex
	 * of -1 clears both the shown text and the stored index. Any other index shows that tag's code
	 * and is kept for submitRegistration.
	 */
	@Override
	public void onSelectionChanged(int requestCode, int referenceType, int selectedIndex, HashMap<Integer, String> values) {
		

		if (referenceType == 2) {
			if (selectedIndex == -1) {
				jobNatureText.setText("");	
				jobNatureIndex = -1;
			} else {
				jobNatureText.setText(jobNatureOptions.get(selectedIndex).getCode());
				jobNatureIndex = selectedIndex;
			}
		} else if (referenceType == 1) {
			if (selectedIndex == -1) {
				experienceText.setText("");
				experienceIndex = -1;
			} else {
				experienceText.setText(experienceOptions.get(selectedIndex).getCode());
				experienceIndex = selectedIndex;
			}	
		} else if (referenceType == 0) {
			if (selectedIndex == -1) {
				qualificationText.setText("");
				qualificationIndex = -1;
			} else {
				qualificationText.setText(qualificationOptions.get(selectedIndex).getCode());
				qualificationIndex = selectedIndex;
			}		
		}
	}
	
	

	/**
	 * Uses a different numbering from onSelectionChanged: 1 is job nature, 5 experience and 3
	 * qualification, matching the loadReference calls in onCreate. A null list is ignored and any
	 * other type is dropped. A later load for the same type replaces the stored list.
	 */
	@Override
	protected void onReferenceLoaded(int referenceType, List<Tag> tags) {
		if (tags == null) {
			return;
		}
		if ( referenceType == 1) {
			jobNatureOptions = tags;
		} else if ( referenceType == 5) {
			experienceOptions = tags;	
		} else if ( referenceType == 3) {
			qualificationOptions = tags;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature has to happen before setContentView adds content to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		pageLabel = "Registration View";
		showLoginButton = false;
		title = getResources().getString(R.string.registration_name);
		setupTitleBar(false);
		
		initViews();

		// The three lists load independently, so the pickers can become available in any order.
		loadReference(5, "https://www.recruitportal.example/api/api/refs/workexperiences");
		loadReference(1, "https://www.recruitportal.example/api/api/refs/jobnatures");
		loadReference(3, "https://www.recruitportal.example/api/api/refs/educations");
	}
}
