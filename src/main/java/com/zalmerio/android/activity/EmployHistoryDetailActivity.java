/*
 * Edits or creates one employment record. It fills a form from the record, lets the user pick job
 * nature and job level from downloaded reference lists, and takes a period from a separate picker
 * screen. It then validates the fields and sends them as a GET query. The lists arrive through
 * onReferenceLoaded, dialog picks come back through onSelectionChanged keyed by tags 10 and 11,
 * and the period returns through shared fields on app that onResume reads. submitEmployment reads
 * jobNatureIndex and jobLevelIndex, and -1 in either means nothing is chosen. On a server result
 * of "0" the record and its list position are published on app and the screen closes.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.imageloader.SelectItemDialog;
import app.model.Identifier;
import app.model.Tag;
import app.model.EmploymentRecord;
import app.xml.LoginResponseHandler;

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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class EmployHistoryDetailActivity extends JobBaseActivity {

	// refereces
	List<Tag> jobNatures = null;				//工作性質
	/**
	 * Position in jobNatures of the chosen item, or -1 when none; set by population, dialog
	 * selection and clearing, and read by submitEmployment.
	 */
	int        jobNatureIndex = -1;
	List<Tag> jobLevels   = null;				//工作級別
	/**
	 * Same role as jobNatureIndex, but for jobLevels.
	 */
	int        jobLevelIndex  = -1; 			
	
	// entities
	EmploymentRecord workInfo = null;
	
	// controls
	EditText jobTitleEdit     = null;		//職位
	EditText companyEdit      = null;		//公司
	EditText roleEdit         = null;		//工作內容
	TextView jobNatureText    = null;		//工作性質
	LinearLayout jobNatureLayout = null;
	
	TextView     jobLevelText    = null;		//工作級別
	LinearLayout jobLevelLayout = null;
	
	TextView     periodText      = null;		//period
	LinearLayout periodLayout    = null;
    
    //buttons
	Button saveButton  = null;
	Button clearButton = null;
    
    boolean isAdd   = false;
    int     position= 0;
    /**
     * Set just before launching the period picker so onResume only reads the picker's results when
     * returning from that launch.
     */
    boolean fromPeriodPicker = false;
    String fromDate = null;
    String toDate   = null;
    String present  = null;		// true or false
    
    /**
     * Counts failed downloads of both reference lists together, not per list.
     */
    int retryCount = 0;
    
	/**
	 * Matches value against the tags' labels and, on the first match, shows that tag's code in
	 * textview and returns its index; e.g. a value equal to the second tag's label returns 1.
	 * Returns -1 without touching the view when any argument is null, value is empty or nothing
	 * matches, which includes a list that has not been loaded yet.
	 */
	private int showSelectedItem(TextView textview, List<Tag> list, String value)
    {
    	int index = -1;
    	
    	if(textview==null || list==null || value==null || value.length()==0)
    		return index;
    	
    	for(int i=0; i<list.size();i++){
    		Tag item = list.get(i);
			if(item.getLabel().equals(value)) {
				textview.setText(item.getCode());
				index = i;
				break;
			}
    	}
    	
    	return index;
    }
    
    /**
     * Unlike showSelectedItem, this separates an unloaded list (-2, after telling the user data is
     * still downloading) from a missing or unmatched target (-1).
     */
    private int indexOfValue(List<Tag> list, String targetValue)
    {
    	if(list==null) {
    		// the reference has not downloaded yet.
    		Toast.makeText(this, getResources().getString(R.string.downloading_data), 
    				Toast.LENGTH_SHORT).show();
    		return -2;
    	}
    	
    	if(targetValue==null)
    		return -1;
    	
    	for(int i=0; i<list.size(); i++) {
    		Tag item = list.get(i);
			if( item.getLabel().equals(targetValue) )
				return i;
    	}
    	
    	return -1;
    }
     
    private void initViews()
    {	
    	jobTitleEdit = (EditText) this.findViewById(R.id.hdetail_jobtitle_edittext);
    	companyEdit  = (EditText) this.findViewById(R.id.hdetail_companyname_edittext);
    	roleEdit     = (EditText) this.findViewById(R.id.hdetail_role_edittext);
		
		jobNatureLayout = (LinearLayout) this.findViewById(R.id.hdetail_jobnature_linearlayout);		
		jobNatureLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)  {
			
				// A -2 result means the list is absent, so no dialog opens. The stored index is
				// seeded from the record only when nothing is chosen yet, so an earlier pick in
				// this session wins.
				int index = indexOfValue(jobNatures, workInfo.getJobNature());
				if(index==-2)  return;
				if(jobNatureIndex==-1) jobNatureIndex = index;
				
				SelectItemDialog itemDialog = new SelectItemDialog();
				// Tag 10 is the value onSelectionChanged uses to route the chosen index back to
				// the job nature fields.
				itemDialog.createDialog(
						EmployHistoryDetailActivity.this, 
						EmployHistoryDetailActivity.this, 
						0, 
						10, 
						jobNatures, 
						R.style.CustomDialogNew, 
						jobNatureIndex,
						null);
			}
		});
		jobNatureText = (TextView) this.findViewById(R.id.hdetail_jobnature_selected_textview);
		periodText    = (TextView) this.findViewById(R.id.dhistory_period_selected_textview);
		
		periodLayout  = (LinearLayout) this.findViewById(R.id.dhistory_period_linearlayout);		
		periodLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)  
			{
				// Marks the trip so onResume knows the period fields on app come from this launch.
				fromPeriodPicker = true;
				
				// Nulls are sent as empty strings so the picker always receives all three keys.
				Bundle bundle = new Bundle();
				bundle.putString("from", fromDate==null? "" : fromDate);
				bundle.putString("to",   toDate==null? ""  : toDate);
				bundle.putString("present",   present==null?  ""  : present);
		
		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        intent.setClass(EmployHistoryDetailActivity.this, HistoryPeriodActivity.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
		        
			}
		});
		
		jobLevelLayout = (LinearLayout) this.findViewById(R.id.dhistory_level_linearlayout);		
		jobLevelLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)  {
				
				// Same flow as the job nature row, but with the level list and tag 11.
				int index = indexOfValue(jobLevels, workInfo.getJobLevel());
				if(index==-2)  return;
				if(jobLevelIndex==-1) jobLevelIndex = index;

				SelectItemDialog itemDialog = new SelectItemDialog();
				itemDialog.createDialog(
						EmployHistoryDetailActivity.this, 
						EmployHistoryDetailActivity.this, 
						0, 
						11, 
						jobLevels, 
						R.style.CustomDialogNew, 
						jobLevelIndex,
						null);
			}
		});
		jobLevelText = (TextView) this.findViewById(R.id.hdetail_joblevel_selected_textview);
         
		saveButton = (Button) this.findViewById(R.id.dhistory_save_button);
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { submitEmployment(); }
		});
		
		clearButton = (Button) this.findViewById(R.id.dhistory_clear_button);
		clearButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Only the visible period label is blanked; fromDate, toDate and present keep
				// their values and are still used by submitEmployment.
				jobTitleEdit.setText("");	
				jobNatureText.setText("");
				jobNatureIndex = -1;
				periodText.setText("");
				companyEdit.setText("");
				jobLevelText.setText("");
				jobLevelIndex  = -1;
				roleEdit.setText("");
			}
		});
	}

    /**
     * Validates the form in a fixed order (title, nature, start date, end date unless present,
     * company, level) and stops at the first gap with a prompt, before any request is made. Each
     * field that passes is written into workInfo as it goes, so an early return leaves the earlier
     * fields already updated on the record.
     */
    private void submitEmployment()
    {
    	String urlstring = "https://www.recruit-portal.example/api/api/users/update?type=work";
    	// The id is added only when editing an existing record that has one, so new records are
    	// sent without it.
    	if( isAdd==false && workInfo.getId()!=null )
    		urlstring += "&id=" + workInfo.getId();
    	
    	String tvalue = jobTitleEdit.getText().toString().trim();
    	if(tvalue==null || tvalue.length()==0) {
    		showMessage("", this.getResources().getString(R.string.prompt_enterjobtitle));
    		return;
    	}
   		workInfo.setTitle(tvalue);
    	// Free text and reference labels are URL-encoded; dates and the present flag are
    	// appended raw.
    	urlstring += "&title=" + URLEncoder.encode(tvalue);
		
    	// An index other than -1 only comes from a loaded list, so the get below has a list to
    	// read.
    	if(jobNatureIndex==-1){
    		showMessage("", this.getResources().getString(R.string.prompt_enterjobnature));
    		return;
    	}
    	Tag reference  = jobNatures.get(jobNatureIndex);
    	String jobNature = reference.getLabel();
    	workInfo.setJobNature(jobNature);
    	urlstring += "&jobnature=" + URLEncoder.encode(jobNature);
		
    	if(fromDate==null || fromDate.length()==0) {
    		showMessage("", this.getResources().getString(R.string.prompt_choosestartdate));
    		return;
    	}
    	else{
    	    String from = fromDate;
    		workInfo.setFrom(from);
    		urlstring += "&from=" + from;
    		if(present!=null && present.equals("true")) {
    			urlstring += "&present=true";
    		}
    		else {
    			// an end date is only required when "present" is unset or "false"
    			if( present!=null && !present.equals("false") ) { }
    			else if(toDate==null || toDate.length()==0) {
    				showMessage("", this.getResources().getString(R.string.prompt_chooseenddate));
    				return;
    			}
    			String to = toDate;
    			workInfo.setTo(to);
    			urlstring += "&to=" + to;
    		}
    	}
    	// present is stored as it stands, including null when neither the record nor the picker
    	// set it.
    	workInfo.setPresent(present);

    	tvalue = companyEdit.getText().toString().trim();
    	if(tvalue==null || tvalue.length()==0) {
    		showMessage("", this.getResources().getString(R.string.prompt_entercompanyname));
    		return;
    	}
   		workInfo.setCompany(tvalue);
    	urlstring += "&company=" + URLEncoder.encode(tvalue);

    	if(jobLevelIndex==-1){
    		showMessage("", this.getResources().getString(R.string.prompt_choosejoblevel));
    		return;
    	}
    	reference = jobLevels.get(jobLevelIndex);
    	String jobLevel = reference.getLabel();
    	workInfo.setJobLevel(jobLevel);
    	urlstring += "&joblevel=" + URLEncoder.encode(jobLevel);

    	tvalue = roleEdit.getText().toString().trim();
   		workInfo.setRole(tvalue);
   		// Role is optional: an empty role is still stored on the record but left out of the query.
   		if( workInfo.getRole()!=null && workInfo.getRole().length()>0 ) 
   			urlstring += "&role="  + URLEncoder.encode(workInfo.getRole());

    	setLoadingVisibility(View.VISIBLE);
		Log.d("recruit", "url="+urlstring);
		
		AsyncHttpClient httpclient = HttpClientHolder.getClient();	
		// The shared client gets app.primaryStore as its cookie store before each request, so the
		// call carries those cookies.
		httpclient.setCookieStore(app.primaryStore);
		httpclient.get(urlstring, new AsyncHttpResponseHandler() {
			// Failures show the generic update-failed message; the spinner is still hidden by onFinish() below when the request
			// ends.
			@Override public void onFailure(Throwable t, String strMsg) { showMessage("", EmployHistoryDetailActivity.this.getResources().getString(R.string.prompt_updateuserinfo_failed)); }
			
			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {
				
				Log.d("recruit", "response="+response);
				
				// Any parse exception is printed and leaves identifier null, which is then
				// reported the same way as a server failure.
				Identifier identifier = null;

				try {
			        SAXParserFactory spf = SAXParserFactory.newInstance();
			        SAXParser parser = spf.newSAXParser();
			        XMLReader reader = parser.getXMLReader();
			        LoginResponseHandler settingsHandler = new LoginResponseHandler();
			        reader.setContentHandler(settingsHandler);
			        InputSource source = new InputSource(new StringReader(response));
			        reader.parse(source);
			        identifier = settingsHandler.getIdentifier();					
				}
				catch (Exception e) { e.printStackTrace(); }
		    		
		    	if(identifier==null) {
					showMessage("", EmployHistoryDetailActivity.this.getResources().getString(R.string.prompt_updateuserinfo_failed));
		    		return;
		    	}
		    	
		    	final String result = identifier.getId();
				// A null id ends here quietly, with no dialog.
				if(result==null) return;
				
				AlertDialog alertDialog = new AlertDialog.Builder(EmployHistoryDetailActivity.this).create();  
		        alertDialog.setTitle("");
		        alertDialog.setMessage(identifier.getName());   
		        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定",  
		           new DialogInterface.OnClickListener() {  
		              @Override
		              public void onClick(DialogInterface dialog, int which) { 
		            	  // Only a result of "0" counts as saved. The record, whether it was new
		            	  // and its list position are handed back through app, and this screen
		            	  // closes. Any other result just dismisses the dialog and leaves the form
		            	  // open.
		            	  if(result.equals("0")){
		            		  app.workInfoUpdated  = true;
		            		  app.workInfoIsAdd  = isAdd;
		            		  app.workInfoPosition = position;
		            		  app.userProfile = workInfo;
		            		  EmployHistoryDetailActivity.this.finish();
		            		  overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
		            	  }
		              }  
		         });
		        alertDialog.show();
			}
    	});			
    }

    /**
     * Copies the record into the form and the period state. When present is "true", toDate is
     * cleared and a fixed label replaces the end date. When present is null and there is no start
     * date, the period label stays empty. The index lookups return -1 while the lists are still
     * null, and onReferenceLoaded repeats each lookup when its list is delivered.
     */
    private void populateFields()
    {
    	present = workInfo.getPresent();
    	fromDate= workInfo.getFrom();
    	toDate  = workInfo.getTo();
   	
    	jobTitleEdit.setText(workInfo.getTitle());
    	companyEdit.setText(workInfo.getCompany());
    	roleEdit.setText(workInfo.getRole());
    	
    	String endDate = null;
    	if(present!=null && present.equals("true")){
    		toDate = "";
    		endDate = "現在";
    	}
    	else if(present==null) {
    		if(fromDate==null)
    			endDate = null;
    		else 
    			endDate = toDate;
    		}
    	else {
    		endDate = toDate;
    	}
    	if(endDate!=null){
        	// Uses workInfo.getFrom(), which holds the same value as fromDate at this point.
        	String period = String.format("由 %s 至 %s", workInfo.getFrom(), endDate);
			periodText.setText(period);
    	} 		
		else
			periodText.setText("");
    		
    	jobNatureIndex  = showSelectedItem(jobNatureText, jobNatures,  workInfo.getJobNature());
    	jobLevelIndex   = showSelectedItem(jobLevelText,  jobLevels,   workInfo.getJobLevel());
    }
    
	/**
	 * Receives the dialog's choice: tag 10 updates job nature, tag 11 updates job level, and an
	 * index of -1 clears that selection. Other tags are ignored.
	 */
	@Override
	public void onSelectionChanged(int parentId, int tag, int indexSelected, HashMap<Integer, String> values){
		
		if(tag==10){
			if(indexSelected==-1) {
				jobNatureText.setText("");
				jobNatureIndex = -1;
			}
			else {
				jobNatureText.setText( jobNatures.get(indexSelected).getCode() );
				jobNatureIndex = indexSelected;
			}
		}
		else if(tag==11){
			if(indexSelected==-1){
				jobLevelText.setText("");
				jobLevelIndex = -1;
			}
			else {
				jobLevelText.setText( jobLevels.get(indexSelected).getCode() );
				jobLevelIndex = indexSelected;
			}			
		}
	}
	
	@Override
	protected void onReferenceLoaded(int refId, List<Tag> result)
	{
		// A null result counts as a failure, and the same reference is requested again. From the
		// fifth failure on nothing is retried, and the network message appears only on exactly the
		// fifth. For example, five nulls in a row show it once, and a sixth returns silently.
		if(result==null){
			retryCount ++;
			if(retryCount >= 5) {
				if(retryCount == 5)
				     showMessage("", "網絡故障");
				return;
			}

			Log.d("hkj", "jobsearch  re download ref="+refId);
			if(refId==1)
				loadReference(1, "https://www.recruit-portal.example/api/api/refs/jobnatures");	
			else if(refId==8)
				loadReference(8,  "https://www.recruit-portal.example/api/api/refs/joblevels");			
			return;
		}
		
		// refId 1 carries job natures and 8 carries job levels, matching the requests made in
		// onCreate.
		if(refId==1) {
			jobNatures = result;
			jobNatureIndex = showSelectedItem(jobNatureText, jobNatures, workInfo.getJobNature());
		}
		else if(refId==8) {
			jobLevels = result;
			jobLevelIndex   = showSelectedItem(jobLevelText,  jobLevels,   workInfo.getJobLevel());
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employhistorydetail);
        
        this.pageLabel  = "Employment History Detail View";
        this.title = getResources().getString(R.string.accountsetting_employmenthistory_name);
        this.setupTitleBar(false);
        
        // The launching intent must carry extras. "isadd" selects a fresh record; otherwise
        // "position" and the app's selected employment identify the record being edited.
        Bundle b = this.getIntent().getExtras();
        isAdd = b.getBoolean("isadd");
        if(isAdd) {
        	workInfo = new EmploymentRecord();
        }
        else {
        	position = b.getInt("position");
        	workInfo = app.getSelectedEmployment();
        }
        
        // Views must exist before populateFields writes to them and before the reference callbacks
        // display selections.
        initViews();

    	loadReference(1, "https://www.recruit-portal.example/api/api/refs/jobnatures");
    	loadReference(8,  "https://www.recruit-portal.example/api/api/refs/joblevels");
        
        populateFields();
    }
    
    @Override 
    public void onResume() {
    	super.onResume();
    	
    	// Any other resume leaves the form untouched.
    	if(!fromPeriodPicker)
    		return;
    	fromPeriodPicker = false;
    	// Without a confirmed period the previous dates stay in place.
    	if(app.periodSelected==false)
    		return;
       	
    	fromDate = app.periodFrom;
    	app.periodSelected    = false;
    	
    	if(app.periodPresent==null)
    		return;

    	// A "true" present flag shows the fixed label and empties toDate. Any other value takes
    	// app.periodTo as the end date and records present as "false".
    	String endDate = null;
    	if(app.periodPresent.equals("true")){
    		toDate = "";
    		present= "true";
    		endDate = "現在";
    	}
    	else {
    		endDate = app.periodTo;
    		toDate  = endDate;
    		present = "false";
    	}
    	
    	if(endDate!=null){
        	String period = String.format("由 %s 至 %s", fromDate, endDate);
			periodText.setText(period);
    	} 		
		else
			periodText.setText("");
        	
    	// Clears the handoff so a later picker trip cannot reuse these values.
    	app.periodFrom = app.periodTo = app.periodPresent = null;
    }
    
}
