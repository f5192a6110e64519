/*
 * Shows and edits the signed-in user's personal profile: name, phone, address, birthday, gender,
 * education, study field, work experience and expected salary. onCreate starts the profile
 * download and three reference-list downloads at the same time. Each completion tries to mark the
 * stored value in its list, but a selection only lands once both the profile (loaded) and that
 * list are present, so either arrival order works. Pickers report back through onSelectionChanged
 * and onDateSet, and salary returns from SalaryActivity through app fields read in onResume. The
 * title-bar button validates the form and sends it all as query parameters of one GET.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.imageloader.SelectItemDialog;
import app.imageloader.WheelDialogController;
import app.model.Identifier;
import app.model.Tag;
import app.model.UserProfile;
import app.xml.AccountInfoHandler;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PersonalInfoActivity extends JobBaseActivity {
	TextView birthdayText, genderText, educationText, fieldText, experienceText, salaryText;
	/**
	 * In each option list a Tag's code is the text shown on screen and its label is the value
	 * stored in the profile and sent to the server; the three downloaded lists stay null until
	 * their download succeeds.
	 */
	List<Tag> genderOptions, educationOptions, fieldOptions, experienceOptions;
	/**
	 * 0 when no salary is stored, 1 when it is negotiable (stored as "0"), 2 for an amount.
	 */
	int salaryType;
	/**
	 * Values sent on save; a null salary blocks saving, and "0" means negotiable.
	 */
	String birthdate, gender, salary;
	EditText firstNameEdit, lastNameEdit, telEdit, addressEdit;
	LinearLayout birthdayLayout, genderLayout, educationLayout, fieldLayout, experienceLayout, salaryLayout;
	/**
	 * Position of the chosen option in each list, or -1 for none; saving requires the education,
	 * field and experience indexes to be set.
	 */
	int genderIndex=-1, educationIndex=-1, fieldIndex=-1, experienceIndex=-1;
	/**
	 * loaded turns true once the profile download succeeds and gates all option matching;
	 * salaryPending marks that SalaryActivity was opened, so onResume reads its result.
	 */
	boolean loaded = false, salaryPending = false;
	/**
	 * Shared by the profile download and all reference downloads: after five failures in total the
	 * network error is shown once and no more retries start.
	 */
	int retryCount=0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo);
        pageLabel = "Personal Information View";

        title = getResources().getString(R.string.accountsetting_personalinfo_name);
		setupTitleBar(false);
		
		bindViews();
		loadPersonalInfo();
		// The first argument is the code onReferenceLoaded uses to tell the lists apart: 3
		// education, 6 study field, 5 work experience.
		loadReference(3, "https://www.jobportal.example/api/api/refs/educations");
		loadReference(6, "https://www.jobportal.example/api/api/refs/studyfields");
		loadReference(5, "https://www.jobportal.example/api/api/refs/workexperiences");
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Acts only when returning from SalaryActivity opened by the salary row, and only once per
		// visit.
		if(this.salaryPending) {
			this.salaryPending = false;
			AppBase app = this.app;
			// The app-wide flag is consumed here so a later resume does not reapply the same
			// result.
			if(!app.salaryChanged) return;
			else app.salaryChanged = false;
			
			// Negotiable is kept as the string "0", matching how loadPersonalInfo reads it back.
			if(app.salaryNegotiable) {
				salary = "0";
				this.salaryText.setText(this.getResources().getString(R.string.salary_negotiable_name));
			} else {
				salary = app.salaryAmount;
				this.salaryText.setText(salary);
			}
		}
	}
	
	private void bindViews() {
		
		this.firstNameEdit = (EditText)findViewById(R.id.pinfo_firstname_edittext);
		this.lastNameEdit = (EditText)findViewById(R.id.pinfo_lastname_edittext);
		this.telEdit = (EditText)findViewById(R.id.pinfo_tel_edittext);
		this.addressEdit = (EditText)findViewById(R.id.pinfo_address_edittext);
		
		this.birthdayText = (TextView)findViewById(R.id.pinfo_birthday_selected_textview);
		this.birthdayLayout = (LinearLayout)findViewById(R.id.pinfo_birthday_linearlayout);
		this.birthdayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBirthdayPicker();
			}
			
		});
		
		// Gender options are built locally, so unlike the downloaded lists this one is never null.
		this.genderOptions = new ArrayList<Tag>();
		Tag male = new Tag(); male.setCode("男性"); male.setLabel("M");
		genderOptions.add(male);
		Tag female = new Tag(); female.setCode("女性"); female.setLabel("F");
		genderOptions.add(female);
		this.genderLayout = (LinearLayout)findViewById(R.id.pinfo_gender_linearlayout);
		this.genderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// indexOfValue returns -2 (after a toast) while the profile or list is missing,
				// and -1 when the stored value matches no option.
				int index = indexOfValue(genderOptions, app.getSessionInfo().getGender());
				if(index==-2) return; // loading reference data or no internet connection
				// The stored profile value only seeds the selection while none is held; a pick the
				// user already made is kept.
				if(genderIndex==-1) genderIndex = index;
				// Tag 10 routes the result to the gender branch of onSelectionChanged; 11, 12 and
				// 13 below do the same for field, education and experience.
				new SelectItemDialog().createDialog(PersonalInfoActivity.this, PersonalInfoActivity.this, 0, 10, genderOptions, 
						R.style.CustomDialogNew, genderIndex, null);
			}
			
		});
		this.genderText = (TextView)findViewById(R.id.pinfo_gender_selected_textview);
		
		this.fieldLayout = (LinearLayout)findViewById(R.id.pinfo_field_linearlayout);
		this.fieldLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = indexOfValue(fieldOptions, app.getSessionInfo().getStudyField());
				if(index==-2) return; // loading reference data or no internet connection
				if(fieldIndex==-1) fieldIndex = index;
				new SelectItemDialog().createDialog(PersonalInfoActivity.this, PersonalInfoActivity.this, 0, 11, fieldOptions, 
						R.style.CustomDialogNew, fieldIndex, null);
			}
			
		});
		this.fieldText = (TextView)findViewById(R.id.pinfo_field_selected_textview);
		
		this.educationLayout = (LinearLayout)findViewById(R.id.pinfo_education_linearlayout);
		this.educationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = indexOfValue(educationOptions, app.getSessionInfo().getQualification());
				if(index==-2) return; // loading reference data or no internet connection
				if(educationIndex==-1) educationIndex = index;
				new SelectItemDialog().createDialog(PersonalInfoActivity.this, PersonalInfoActivity.this, 0, 12, educationOptions, 
						R.style.CustomDialogNew, educationIndex, null);
			}
			
		});
		this.educationText = (TextView)findViewById(R.id.pinfo_education_selected_textview);
		
		this.experienceLayout = (LinearLayout)findViewById(R.id.pinfo_expericence_linearlayout);
		this.experienceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = indexOfValue(experienceOptions, app.getSessionInfo().getWorkExperience());
				if(index==-2) return; // loading reference data or no internet connection
				if(experienceIndex==-1) experienceIndex = index;
				new SelectItemDialog().createDialog(PersonalInfoActivity.this, PersonalInfoActivity.this, 0, 13, experienceOptions, 
						R.style.CustomDialogNew, experienceIndex, null);
			}
			
		});
		this.experienceText = (TextView)findViewById(R.id.pinfo_expericence_selected_textview);
		
		this.salaryLayout = (LinearLayout)findViewById(R.id.pinfo_salary_linearlayout);
		this.salaryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before leaving so onResume knows to read the salary result from the app
				// fields.
				salaryPending = true;
				Bundle bundle = new Bundle();
				// The current display text is passed so SalaryActivity can start from it.
				bundle.putString("salary", salaryText.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(PersonalInfoActivity.this, SalaryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				
			}
			
		});
		this.salaryText = (TextView)findViewById(R.id.pinfo_salary_selected_textview);
		
		TextView actionButton = (TextView)findViewById(R.id.titlebar_func_textview);
		actionButton.setText("儲存");
		actionButton.setVisibility(TextView.VISIBLE);
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePersonalInfo();
			}
			
		});
	}
	
	private void savePersonalInfo() {
		String firstname, lastname, tel, address;
		String education, field, experience;
		firstname = this.firstNameEdit.getText().toString();
		lastname = this.lastNameEdit.getText().toString();
		tel = this.telEdit.getText().toString();
		address = this.addressEdit.getText().toString();
		
		// Checks run in order and stop at the first missing item: first name, last name,
		// education, field, experience, then salary. Birthday, gender, phone and address are
		// optional.
		if(firstname==null||firstname.length()==0) {
			showMessage("", getResources().getString(R.string.prompt_enterfirstname));
			return;
		}
		if(lastname==null||lastname.length()==0) {
			showMessage("", getResources().getString(R.string.prompt_enterlastname));
			return;
		}
		if(educationIndex==-1) {
			showMessage("", getResources().getString(R.string.prompt_chooseeducationlevel));
			return;
		}
		// The label, not the displayed code, is what the server receives.
		education = this.educationOptions.get(educationIndex).getLabel();
		if(fieldIndex==-1) {
			showMessage("", getResources().getString(R.string.prompt_choosefieldofstudy));
			return;
		}
		field = this.fieldOptions.get(fieldIndex).getLabel();
		if(experienceIndex==-1) {
			showMessage("", getResources().getString(R.string.prompt_chooseworkexperience));
			return;
		}
		experience = this.experienceOptions.get(experienceIndex).getLabel();
		
		// salary stays null until the profile supplies one or SalaryActivity returns; "0" counts
		// as set.
		if(this.salary==null) {
			showMessage("", getResources().getString(R.string.prompt_chooseexpectedsalary));
			return;
		}
		String updateUrl = "https://www.jobportal.example/api/api/users/update?type=personal&firstname=" + URLEncoder.encode(firstname);
		updateUrl += "&lastname=" + URLEncoder.encode(lastname);
		// Birthdate and gender are added only when non-blank, in the forms produced by onDateSet
		// and the gender labels.
		if(this.birthdate!=null&&birthdate.trim().length()>0) updateUrl += "&birthdate=" + this.birthdate;
		if(this.gender!=null&&this.gender.trim().length()>0) updateUrl += "&gender=" + this.gender;
		
		updateUrl += "&qualification=" + education;
		updateUrl += "&studyfield=" + field;
		updateUrl += "&totalworkingexp=" + experience;
		updateUrl += "&salary=" + URLEncoder.encode(this.salary);
		if(tel!=null&&tel.length()>0) updateUrl += "&tel=" + URLEncoder.encode(tel);
		if(address!=null&&address.length()>0) updateUrl += "&address=" + URLEncoder.encode(address);
		
		setLoadingVisibility(View.VISIBLE);
		
		AsyncHttpClient client = HttpClientHolder.getClient();
		// The shared client is given the app's cookie store before the request so the session
		// travels with it.
		client.setCookieStore(app.primaryStore);
		
		client.get(updateUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the loading indicator hides either way.
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String str) {
				Identifier result = null;
				try {
					SAXParserFactory f = SAXParserFactory.newInstance();
					SAXParser p = f.newSAXParser();
					XMLReader x = p.getXMLReader();
					// the response must not pull in external entities
					x.setFeature("http://xml.org/sax/features/external-general-entities", false);
					x.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					LoginResponseHandler handler = new LoginResponseHandler();
					x.setContentHandler(handler);
					x.parse(new InputSource(new StringReader(str)));
					result = handler.getIdentifier();
				}catch (Exception e) {
					e.printStackTrace();
				}
				// A parse error leaves result null and is reported as a failed update.
				if(result==null) {
					showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
				} else if(result.getId()!=null) {
					final String id = result.getId();
					AlertDialog dialog = new AlertDialog.Builder(PersonalInfoActivity.this).create();
					dialog.setTitle("");
					dialog.setMessage(result.getName());
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(id.equals("0")) {
								PersonalInfoActivity.this.finish();
								PersonalInfoActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
							}
						}
						
					});
					dialog.show();
				} else {
					showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
				}
			}

			@Override
			public void onFailure(Throwable e, String str) {
				showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
			}
			
		});
	}
	
	private void showBirthdayPicker() {

		WheelDialogController wheel = new WheelDialogController();
		// Starts the wheel from the shown date in yyyy-MM-dd form; an empty text splits into one
		// part and falls back to today.
		final String[] birthdayarray = birthdayText.getText().toString().split("-");
		Calendar c = Calendar.getInstance();
		if(birthdayarray!=null&&birthdayarray.length==3) { 
			int year, month, day;
			year = Integer.parseInt(birthdayarray[0]);
			month = Integer.parseInt(birthdayarray[1]);
			day = Integer.parseInt(birthdayarray[2])-1;

			// For "2000-05-15" day becomes 14 and, since day is above 0, month becomes 4, so the
			// calendar is set to year 2000, month index 4, day 14.
			if(day>0) month--;
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);

		}else {
			c = Calendar.getInstance();			
		}
		// The picked date comes back through onDateSet.
		wheel.show(this, this, c, R.style.CustomDialogNew, 100);
	}
	
	@Override
	public void onSelectionChanged(int what, int tag, int which, HashMap<Integer, String> descriptionList) {
		// which is the chosen position, or -1 when the selection was cleared; tag 10 is gender, 11
		// field, 12 education, and any other tag experience.
		if(tag==10) {
			if(which==-1) {
				this.genderText.setText("");
				genderIndex = -1;
				gender = null;
			} else {
				this.genderText.setText(this.genderOptions.get(which).getCode());
				genderIndex = which;
				// Only gender keeps its value string here; the other lists keep just the index,
				// and save reads the label from it.
				gender = this.genderOptions.get(which).getLabel();
			}
		
		} else if(tag==11) {
			if(which==-1) {
				this.fieldText.setText("");
				fieldIndex = -1;
			} else {
				this.fieldText.setText(this.fieldOptions.get(which).getCode());
				fieldIndex = which;
			}
		} else if(tag==12) {
			if(which==-1) {
				this.educationText.setText("");
				educationIndex = -1;
			} else {
				this.educationText.setText(this.educationOptions.get(which).getCode());
				educationIndex = which;
			}
		} else {
			if(which==-1) {
				this.experienceText.setText("");
				experienceIndex = -1;
			} else {
				this.experienceText.setText(this.experienceOptions.get(which).getCode());
				experienceIndex = which;
			}
		}
	}

	@Override
	protected void onReferenceLoaded(int ref, List<Tag> referenceList) {
		// A null list means the download failed. The same reference is retried until the shared
		// retryCount reaches 5; the network error shows only on exactly 5, and later failures stay
		// silent.
		if(referenceList==null) {
			this.retryCount++;
			if(this.retryCount>=5) {
				if(this.retryCount==5) showMessage("", "網絡故障");
			} else {
				Log.d("hkj", "pinfo  re download ref=" + ref);				
				if(ref==6) loadReference(6, "https://www.jobportal.example/api/api/refs/studyfields");
				else if(ref==3) loadReference(3, "https://www.jobportal.example/api/api/refs/educations");
				else if(ref==5) loadReference(5, "https://www.jobportal.example/api/api/refs/workexperiences");
			}
			return;
		}
		// Each list is matched against the stored profile value. setSelectedOption gives -1 until
		// the profile has loaded, in which case loadPersonalInfo applies the selection later.
		if(ref==6) {
			this.fieldOptions = referenceList;  // 6
			fieldIndex = setSelectedOption(fieldText, fieldOptions, app.getSessionInfo().getStudyField());
		} else if(ref==5) {
			this.experienceOptions = referenceList; // 5
			experienceIndex = setSelectedOption(experienceText, experienceOptions, app.getSessionInfo().getWorkExperience());
		} else if(ref==3) {
			this.educationOptions = referenceList; // 3
			educationIndex = setSelectedOption(educationText, educationOptions, app.getSessionInfo().getQualification());
		}
	}
	
	/**
	 * Returns -2 and shows a toast when the profile or the list is not there yet, so callers skip
	 * opening the dialog; otherwise returns the first option whose label equals value, or -1.
	 */
	private int indexOfValue(List<Tag> options, String value) {
		if(!this.loaded) {
			Toast.makeText(this, this.getResources().getString(R.string.downloading_userinfo), Toast.LENGTH_SHORT).show();
			return -2;
		}
		if(options !=null) {
			for(int i=0; i<options.size(); i++)
				if(options.get(i).getLabel().equals(value)) return i;
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
			return -2;
		}
		return -1;
	}
	
	/**
	 * Shows the code of the first option whose label equals label and returns its index, e.g.
	 * label "F" on the gender list returns 1. Returns -1 without touching the text when the view
	 * or list is missing, the profile has not loaded, the label is empty or nothing matches.
	 */
	private int setSelectedOption(TextView button, List<Tag> options, String label) {
		if(button==null || options==null) {
			return -1;
		}
		if(!this.loaded) {
			return -1;
		}
		if(label==null||label.length()==0) {
			return -1;
		}
			
		for(int i=0; i<options.size(); i++) {
			if(options.get(i).getLabel().equals(label)) {
				button.setText(options.get(i).getCode());
				return i;
			} 
		}
		return -1;
	}
	
	private void loadPersonalInfo() {
		setLoadingVisibility(View.VISIBLE);
		String fullUrl = "https://www.jobportal.example/api/api/users/view?type=personal";
	    Log.d("hlj","jobdetail url=" + fullUrl);
		AsyncHttpClient client = HttpClientHolder.getClient();
		// 40000 ms, that is 40 seconds.
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
				
		client.get(fullUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String str) {
				Log.d("hlj", "personal download =" + str);
				
				// Set before parsing so setSelectedOption below can match against lists already
				// downloaded; it stays true even if parsing then fails.
				loaded = true;
				try {
					SAXParserFactory f = SAXParserFactory.newInstance();
					SAXParser p = f.newSAXParser();
					XMLReader x = p.getXMLReader();
					// the response must not pull in external entities
					x.setFeature("http://xml.org/sax/features/external-general-entities", false);
					x.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// The handler starts from the current session profile, and the parsed result
					// is saved back into the session.
					AccountInfoHandler handler = new AccountInfoHandler(app.getSessionInfo());
					x.setContentHandler(handler);
					x.parse(new InputSource(new StringReader(str)));
					UserProfile result = handler.getProfile();
					app.saveSessionInfo(result, false);

					// Names and birthday come from the saved session, phone and address straight
					// from the parsed result.
					firstNameEdit.setText(app.getSessionInfo().getFirstName());
					lastNameEdit.setText(app.getSessionInfo().getLastName());
					telEdit.setText(result.getTel());
					addressEdit.setText(result.getAddress());
					
					birthdate = app.getSessionInfo().getBirthdate();
					birthdayText.setText(app.getSessionInfo().getBirthdate());
					
					// Lists that have not arrived are null here and give -1; onReferenceLoaded
					// selects them when they come.
					fieldIndex = setSelectedOption(fieldText, fieldOptions, app.getSessionInfo().getStudyField());
					experienceIndex = setSelectedOption(experienceText, experienceOptions, app.getSessionInfo().getWorkExperience());
					educationIndex = setSelectedOption(educationText, educationOptions, app.getSessionInfo().getQualification());
					
					gender = app.getSessionInfo().getGender();
					genderIndex = setSelectedOption(genderText, genderOptions, app.getSessionInfo().getGender());
					salary = app.getSessionInfo().getSalary();

					// A blank salary gives type 0 and empty text, "0" gives type 1 and the
					// negotiable label, and anything else gives type 2, shown as is.
					if(salary==null||salary.trim().length()==0) {
						salaryType = 0;
						salaryText.setText("");
					} else if(salary.equals("0")) {
						salaryType = 1;
						salaryText.setText(PersonalInfoActivity.this.getResources().getString(R.string.salary_negotiable_name));
					} else {
						salaryType = 2;
						salaryText.setText(salary);
					}

				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String str) {
				Log.d("hlj", "download fail ref=" + str);
				// Clearing loaded keeps the pickers closed until a retry succeeds. Retries call
				// this method again and share retryCount with the reference downloads.
				loaded = false;
				retryCount++;
				if(retryCount>=5) {
					if(retryCount==5) showMessage("", "網絡故障");
				} else {
					Log.d("hlj", "re download  personal information");
					loadPersonalInfo();
				}
			}
			
		});
	}
	
	@Override
	public void onDateSet(Calendar c, int type) {
		// Pads month and day to two digits: year 2000, month index 2, day 5 becomes "2000-03-05",
		// the form showBirthdayPicker parses.
		DecimalFormat formatter = new DecimalFormat("00");
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);  // 0, 1, 2...
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Calendar months start at 0, so 1 is added for the text form.
		month++;
		
		this.birthdate = year + "-" + formatter.format(month) + "-" + formatter.format(day);
		birthdayText.setText(year + "-" + formatter.format(month) + "-" + formatter.format(day));
		String birthdayStr = year + "-" + formatter.format(month) + "-" + formatter.format(day) + " " + formatter.format(hour) + ":" + formatter.format(minute);
		
	}

}
