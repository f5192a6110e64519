/*
 * Edits one education entry, either a new one or the one held in the app's session cache, and
 * sends it to the server as a GET request. onCreate fills the widgets and asks for two reference
 * lists: qualifications (type 3) and study fields (type 6). Those lists arrive through
 * onReferenceLoaded, which shows the saved choice for each. A pick from a list goes through
 * SelectItemDialog and comes back in onSelectionChanged, while the period is chosen in
 * EducationPeriodActivity and read back in onResume through fields shared on app. saveEducation
 * checks each value in turn and builds the query string; on a reply whose id is "0" it hands the
 * result to app and closes the screen.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.imageloader.SelectItemDialog;
import app.model.Identifier;
import app.model.PostalAddress;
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

public class EducationDetailActivity extends JobBaseActivity {
	/**
	 * Reuses PostalAddress fields: city holds the qualification label, state the study field
	 * label, country the start date, zip the end date, phone the institute name and street the
	 * server id of an existing entry.
	 */
	PostalAddress education;
	
	/**
	 * Index of the entry being edited; it is read from the intent only when editing, and after a
	 * successful save it is passed back through app.educationPosition.
	 */
	int position;
	boolean isAdd;
	
	//startdate	yyyy-mm-dd
	//enddate yyyy-mm-dd
	
	//types---------------------------------------------------------------------------------------
	List<Tag> qualifications;
	/**
	 * Both lists stay null until onReferenceLoaded receives them, and findItemIndex treats null as
	 * still downloading.
	 */
	List<Tag> specifications;
	
	//indices-------------------------------------------------------------------------------------
	int selectedQualification = -1;
	/**
	 * Positions in the lists above, with -1 meaning nothing is chosen; saveEducation will not send
	 * while either one is -1.
	 */
	int selectedSpecification = -1;
	
	//date picker---------------------------------------------------------------------------------
	boolean periodPickPending = false;
	
	//reference list load attempts
	int loadRetries = 0;
	
	//widgets
	
	//startdate and enddate
	LinearLayout periodLayout;
	TextView periodTextView;
	
	//qualification
	LinearLayout qualificationLayout;
	TextView qualificationTextView;
	
	//specification
	LinearLayout specificationLayout;
	TextView specificationTextView;
	
	//institute
	EditText instituteInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educationdetail);
        
        pageLabel = "Education Background Detail View";
        
        //set title
        title = getResources().getString(R.string.accountsetting_educationbackground_name);
        this.setupTitleBar(false);
        
        // The caller must supply the isadd extra; if the intent has no extras bundle, this line
        // throws.
        isAdd = this.getIntent().getExtras().getBoolean("isadd");
        
        //get session data
        if(!this.isAdd){
        	position = this.getIntent().getExtras().getInt("position");
        	// Editing starts from the entry held in the session cache, while adding starts from an
        	// empty one.
        	education = app.getSessionCache();
        }
        else {
        	education = new PostalAddress(); 
        }
        
        //initialize views
        this.initViews();
        
        //load qualification reference list
        loadReference(3, "https://www.portal.example/api/api/refs/educations");
        
        //load specification reference list
        loadReference(6, "https://www.portal.example/api/api/refs/studyfields");
        
        //populate views
        this.populateFields();
    }
	
	/**
	 * A null list means a load failed. loadRetries is shared by both lists, so five failures in
	 * total, of either type, stop the retries. The message appears only on the fifth failure, and
	 * later failures return quietly. Each failure before the fifth reloads the same type.
	 */
	@Override
	protected void onReferenceLoaded(int type, List<Tag> list){
		if(list == null){
			loadRetries++;
			//max retry 5 times!
			if(loadRetries >= 5){
				//alert user
				if(loadRetries == 5){
					this.showMessage("", "網絡故障");
				}
				return;
			}
			else {
				if(type == 6){
					loadReference(6, "https://www.portal.example/api/api/refs/studyfields");
				}
				else if(type == 3){
					loadReference(3, "https://www.portal.example/api/api/refs/educations");
				}
				return;
			}
		}
		// Once a list is present, the stored label is matched against it so the saved choice is
		// shown and its index is kept for saving.
		if(type == 3) {
			//qualification
			qualifications = list;
			selectedQualification = this.selectListItem(qualificationTextView, qualifications, education.getCity());
		}
		else if(type == 6) {
			//specification
			specifications = list;
			selectedSpecification = this.selectListItem(specificationTextView, specifications, education.getState());
		}
	}
	

	/**
	 * Finds the item whose label equals tag, shows that item's code in label and returns its
	 * index. It returns -1 and leaves label untouched when any input is null, tag is empty or
	 * nothing matches; with labels [A, B] and tag B it shows B's code and returns 1.
	 */
	private int selectListItem(TextView label, List<Tag> list, String tag){
		if(label == null || list == null || tag == null || tag.length() == 0) {
			return -1;
		}
		
		for(int i = 0; i < list.size(); i++){
			Tag item = list.get(i);
			if(item.getLabel().equals(tag)){
				label.setText(item.getCode());
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns -2 after a toast saying data is still downloading when the list has not arrived, -1
	 * for a null tag or no match, and otherwise the matching index. Unlike selectListItem, it
	 * changes no view.
	 */
	private int findItemIndex(List<Tag> list, String tag){
		if(list == null){
			Toast.makeText(this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT)
				 .show();
			return -2;
		}
		
		if(tag == null){
			return -1;
		}
			
		for(int i = 0; i < list.size(); i++){
			Tag item = list.get(i);
			if(item.getLabel().equals(tag)){
				return i;
			}
		}
		
		return -1;
	}
	
	private void initViews(){
		//institute
		instituteInput = (EditText)findViewById(R.id.edetail_institute_edittext);
		
		//qualification
		qualificationLayout = (LinearLayout)findViewById(R.id.edetail_qualification_linearlayout);
		qualificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//check if qualification list is empty
				int selectedIndex = findItemIndex(qualifications, education.getCity());
				// -2 means the list has not loaded, so no dialog opens.
				if(selectedIndex == -2){
					return;
				}
				
				// The stored label is used only when nothing is selected yet, so a choice already
				// made on this screen takes priority over the saved value.
				if(selectedQualification == -1) {
					selectedQualification = selectedIndex;
				}
				
				// The value 10 tags this dialog so onSelectionChanged can tell a qualification
				// result from a study field result, which uses 11.
				SelectItemDialog dialogView = new SelectItemDialog();
		        dialogView.createDialog(EducationDetailActivity.this,
		        						EducationDetailActivity.this,
		        						0,
		        						10,
		        						qualifications,
		        						R.style.CustomDialogNew,
		        						selectedQualification,
		        						null);
			}
		});
		
		qualificationTextView = (TextView)findViewById(R.id.edetail_qualification_selected_textview);
		
		//period
		periodTextView = (TextView)findViewById(R.id.edetail_period_selected_textview);
		
		periodLayout = (LinearLayout)findViewById(R.id.edetail_period_linearlayout);
		periodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before leaving so onResume knows the next resume follows a period pick and
				// should read the result from app.
				periodPickPending = true;
				Bundle b = new Bundle();
				
				// Passes the current dates, or empty strings when unset, for
				// EducationPeriodActivity to show.
				b.putString("from", (education.getCountry() == null)? "" : education.getCountry());
				b.putString("to", (education.getZip() != null)? education.getZip() : "");
				
				Intent intent = new Intent();
        		intent.putExtras(b);
        		intent.setClass(EducationDetailActivity.this, EducationPeriodActivity.class);
        		EducationDetailActivity.this.startActivity(intent);
        		EducationDetailActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		//specification
		specificationLayout = (LinearLayout)findViewById(R.id.edetail_specification_linearlayout);
		specificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//check if specification list is empty
				int selectedIndex = findItemIndex(specifications, education.getState());
				if(selectedIndex == -2){
					return;
				}
				
				if(selectedSpecification == -1) {
					selectedSpecification = selectedIndex;
				}
				
				SelectItemDialog dialogView = new SelectItemDialog();
		        dialogView.createDialog(EducationDetailActivity.this,
		        						EducationDetailActivity.this,
				           				0,
				           				11,
		        						specifications,
		        						R.style.CustomDialogNew,
		        						selectedSpecification,
		        						null);
			}
		});
		
		specificationTextView = (TextView)findViewById(R.id.edetail_specification_selected_textview);
		
		//save
		TextView saveTextView = (TextView)findViewById(R.id.titlebar_func_textview);
		saveTextView.setText("儲存");
		saveTextView.setVisibility(View.VISIBLE);
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEducation();
			}
		});
	}
	
	/**
	 * Builds the update URL step by step and stops with a message at the first missing value, in
	 * this order: start date, end date, qualification, study field, institute.
	 */
	private void saveEducation(){
		String url = "https://www.portal.example/api/api/users/update?type=education";
		// The id parameter is sent only when editing an entry that already has a server id.
		if(!this.isAdd && education.getStreet() != null){
			url += ("&id=" + education.getStreet());
		}
		
		//add validation for period
		if(education.getCountry() == null || education.getCountry().length() == 0){
			this.showMessage("", getResources().getString(R.string.prompt_choosestartdate));
			return;
		}
		
		String tdate = education.getCountry();
		// Only the first seven characters are sent, so 2015-09-01 becomes 2015-09; shorter values
		// are sent as they are.
		if(tdate != null && tdate.length() > 7) {
			tdate = tdate.substring(0, 7);
		}
		url += "&from=" + tdate;
		
		if(education.getZip() == null || education.getZip().length() == 0) {
			this.showMessage("", getResources().getString(R.string.prompt_chooseenddate));
			return;
		}
		
		tdate = education.getZip();
		if(tdate != null && tdate.length() > 7) {
			tdate = tdate.substring(0, 7);
		}
		url += "&to=" + tdate;
		
		//add validation for qualification
		if(selectedQualification == -1) {
			this.showMessage("", getResources().getString(R.string.prompt_choosequalification));
			return;
		}
		
		String qualification = qualifications.get(selectedQualification).getLabel();
		// The label is written into the model here, before the remaining checks, so it stays set
		// even when a later check stops the save.
		education.setCity(qualification);
		// The labels are URL-encoded in the request, like the institute.
		url += ("&qualification=" + URLEncoder.encode(qualification));
		
		//add validation for specification
		if(selectedSpecification == -1) {
			this.showMessage("", getResources().getString(R.string.prompt_choosespecifications));
			return;
		}
		
		String specification = specifications.get(selectedSpecification).getLabel();
		education.setState(specification);
		url += ("&studyfield=" + URLEncoder.encode(specification));
		
		//institute
		String institute = instituteInput.getText().toString().trim();
		if(institute == null || institute.length() == 0){
			this.showMessage("", getResources().getString(R.string.prompt_enterinstitutename));
			return;
		}
		
		education.setPhone(institute);
		url += ("&institute=" + URLEncoder.encode(institute));
		
		//show loading screen
		this.setLoadingVisibility(View.VISIBLE);
		
		Log.d("hlj", "education qualification detail url=" + url);
        // The shared client is given app.primaryStore as its cookie store, so the request carries
        // that store's cookies.
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setCookieStore(app.primaryStore);
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				Log.d("hlj", "response="+result);
				//request successed
				//establish xml
				Identifier r = null;
				// The reply is XML, read by LoginResponseHandler into an Identifier. Any parse
				// error leaves r null, which is then reported as a failed update.
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					//do not resolve external entities
					try {
						// If the parser rejects either feature, the exception is ignored and
						// parsing goes on.
						xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
					}
					LoginResponseHandler handler = new LoginResponseHandler();
					xmlReader.setContentHandler(handler);
					
					InputSource inputSource = new InputSource(new StringReader(result));
					xmlReader.parse(inputSource);
					
					r = handler.getIdentifier();
				} catch (Exception er) {
					er.printStackTrace();
				}
				
				if(r == null) {
					showMessage("", getResources().getString(R.string.prompt_updateeducationinformation_failed));
					return;
				}
					
				//get result identifier
				if(r.getId() != null){
					final String id = r.getId();
					//alert user
					AlertDialog dialog= new AlertDialog.Builder(EducationDetailActivity.this).create();
					dialog.setTitle("");
					dialog.setMessage(r.getName());
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the id "0" counts as success: the result is handed back through
							// app fields for the previous screen and the activity closes. Any
							// other id just closes the dialog.
							if(id.equals("0")) {
								//return to previous page
								app.educationUpdated = true;
								app.educationAdded = isAdd;
								app.educationPosition = position;
								app.lastAddress = education;
								finish();
								EducationDetailActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, 
																					   R.anim.tab_slide_right_out);
							}
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure, so the loading view shown before the
				// request is hidden again.
				setLoadingVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				showMessage("", getResources().getString(R.string.prompt_updateeducationinformation_failed));
			}
		});
	}
	
	/**
	 * If the lists are still null when this runs, selectListItem returns -1 and the choices are
	 * set later in onReferenceLoaded.
	 */
	private void populateFields(){
		instituteInput.setText(education.getPhone());
		
		String tdate = education.getZip();
		if(tdate != null){
			// The period text is shown only when an end date exists.
			periodTextView.setText(String.format("由 %s 至 %s", education.getCountry(), tdate));
		}
		else {
			periodTextView.setText(""); 
		}
		
		selectedQualification = selectListItem(qualificationTextView, qualifications, education.getCity());
		selectedSpecification = selectListItem(specificationTextView, specifications, education.getState());
	}
	
	@Override
	public void onSelectionChanged(int action, int selectedIndex, int dataset,
								   HashMap<Integer, String> map) {
		// selectedIndex tells which dialog answered (10 for qualification, 11 for study field) and
		// dataset is the chosen position; -1 clears both the choice and its text.
		if(selectedIndex == 10) {
			//qualification
			if(dataset == -1){
				qualificationTextView.setText("");
				selectedQualification = -1;
				return;
			}
			
			// The item's code is shown here, while saveEducation later sends the item's label.
			qualificationTextView.setText(qualifications.get(dataset).getCode());
			selectedQualification = dataset;
		}
		else if(selectedIndex == 11) {
			//specification
			if(dataset == -1){
				specificationTextView.setText("");
				selectedSpecification = -1;
				return;
			}
			
			specificationTextView.setText(specifications.get(dataset).getCode());
			selectedSpecification = dataset;
		}
	}
	
	@Override
	public void onResume()
	{
		// Acts only on the first resume after the period picker was opened, and only if that
		// picker saved. Both flags are reset so a later resume does not apply the period again.
		super.onResume();
		if(!periodPickPending){
			return;
		}
		
		periodPickPending = false;
		if(!app.periodSelected){
			return;
		}
		
		app.periodSelected = false;
		
		//set the period
		education.setCountry(app.periodFrom);
		String endDate = app.periodTo;
		education.setZip(endDate);
		
		if(endDate != null){
			periodTextView.setText(String.format("由 %s 至 %s", education.getCountry(), endDate));
		}
		else {
			periodTextView.setText(""); 
		}
		
		// The shared values are cleared after use so the next pick starts empty.
		app.periodTo = null;
		app.periodFrom = null;
	}
}
