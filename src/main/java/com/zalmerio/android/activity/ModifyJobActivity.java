/*
 * Lets an employer edit one existing job posting: onCreate takes the Job at the intent's "pos" in
 * quickApp.jobList, initViews copies its fields into the form, and each row either opens a picker
 * activity or first loads the lookup list it needs. Picker results return through
 * onActivityResult, keyed by request code, and update the labels plus the index and map fields
 * that the save code later reads. Saving checks the form and builds a JSON body, fetches the
 * employer profile and, if the subscription covers the posting date, posts the job at once;
 * otherwise it opens a package picker and, on that result, posts the job and then activates it.
 * Active jobs also get a deactivate button, and Disabled or Expired jobs get a delete button
 * behind a confirmation dialog.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Job;
import app.model.Posting;
import app.model.Option;
import app.model.TagGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits app, quickApp, title, showLoginButton, setupTitleBar, setLoadingVisibility, the load
 * methods and the on*Loaded callbacks from JobBaseActivity. The form state lives in the fields
 * below and is read by both save paths: the OK button handler and the package picker result.
 */
public class ModifyJobActivity extends JobBaseActivity {

	Bundle extras;
	/**
	 * jobId comes from the "jobID" extra and is the id the delete request sends; position indexes
	 * quickApp.jobList to find the Job being edited.
	 */
	int jobId, position;
	EditText addressEdit, titleEdit, contentEdit;
	/**
	 * startDateText and postingDateText are bound to the same view id, so the date loaded from the
	 * record is the value the save code checks and sends unless the calendar or the package picker
	 * overwrites that view.
	 */
	TextView locationText,hoursText,categoryText,salaryText,startDateText, employmentText, industryText, extraText, postingDateText;
	/**
	 * Holds the salary_type value sent to the server (Monthly, Daily or Hourly), set from the
	 * record in initViews and from the salary picker result; it stays null when neither sets it.
	 */
	String salaryType;
	Button deleteButton;
	/**
	 * The Job being edited; its district and location are sent unchanged when no region has been
	 * picked, and its id is used for deactivation and activation.
	 */
	Job jobRecord;
	LinearLayout salaryLayout,locationLayout,hoursLayout,categoryLayout, employmentLayout, dateLayout;
	/**
	 * Set to app.helper in initViews, so it is a Posting shared through app: the restore callbacks
	 * read it and both save paths write the edited values into it.
	 */
	Posting jobData;
	/**
	 * -1 means no entry of the matching list has been picked yet; this and the employment and
	 * industry indexes are passed to the item picker as its starting index.
	 */
	int categoryIndex = -1;
	/**
	 * locationIndex stays -1 until a region is picked or restored; only then do the save paths
	 * read app.primaryList at locationPage and locationIndex instead of the record's district and
	 * location.
	 */
	int employmentIndex = -1, industryIndex = -1, locationIndex = -1, locationPage = 0;
	/**
	 * mSalarySelectedIndex stays -1 until the salary picker returns; its values 0, 1 and 2 map to
	 * Hourly, Daily and Monthly in onActivityResult.
	 */
	int mSalarySelectedIndex = -1, mDurationIndex = -1;
	/**
	 * Chosen work hours keyed by position in app.recordList; the map is handed to the hours picker
	 * and replaced by the map it returns.
	 */
	HashMap<Integer, String>mHoursAnswer=new HashMap<Integer, String>();
	/**
	 * Chosen employment types keyed by position in app.recordListE, round-tripped through the
	 * employment picker the same way as the hours map.
	 */
	HashMap<Integer, String>mEmploymentsAnswer=new HashMap<Integer, String>();

	/**
	 * Each flag decides what the matching loaded callback does: when set, it restores the
	 * selection from jobData and clears itself; when clear, it opens the picker for that list.
	 */
	boolean mLocationPending = false, mCategoryPending = false, mIndustryPending = false, mHoursPending = false, mEmploymentPending = false, mDurationPending = false;
	/**
	 * Both -1 marks a negotiable salary; otherwise they are the amounts from the record or from
	 * the salary picker.
	 */
	int salaryFrom=0, salaryTo=0;
	/**
	 * Range positions passed to the salary picker and read back from it; both 0 in a result means
	 * the salary is negotiable.
	 */
	int mMinSalaryIndex = 0, mMaxSalaryIndex = 0;

	/**
	 * Plain holder for the coordinates geocodeAddress returns; each stays 0 when the lookup finds
	 * nothing.
	 */
	class GeoPoint {
		public double latitude = 0;
		public double longitude = 0;
	}

	/**
	 * Reads the extras and the Job before initViews, because initViews fills the form from
	 * jobRecord.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_job_activity);
		showLoginButton = false;
		title = "修改工作內容";
		setupTitleBar(true);
		extras = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so a missing "pos" edits the first job; a
		// position outside quickApp.jobList throws here.
		jobId = extras.getInt("jobID");
		position = extras.getInt("pos");
		jobRecord =  quickApp.jobList.get(position);
		// A JSONException from initViews is only printed, which can leave the form partly filled
		// and partly wired.
		try {
			initViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing on failure. With mCategoryPending set it finds the entry of app.recordListA
	 * whose name equals jobData's category and records its position so the picker later opens on
	 * it; with the flag clear it opens the category picker (tag 1) on the current index.
	 */
	@Override
	public void onCategoriesLoaded(boolean Success) {
		if (Success) {
			if (mCategoryPending) {
				mCategoryPending = false;
				for (int i = 0; i < app.recordListA.size(); i++) {
					Option item = app.recordListA.get(i);
					if (item.getName().equals(jobData.getCategory())) {
						categoryIndex = i;
						categoryText.setText(item.getName());
						break;
					}
				}
			} else {
				launchSelector(1, "選擇工種", categoryIndex);
			}
		}
	}

	/**
	 * Same pattern as onCategoriesLoaded for industries: a pending restore matches jobData's
	 * industry against app.recordListB, otherwise the industry picker opens with tag 2.
	 */
	@Override
	public void onIndustriesLoaded(boolean Success) {
		if (!Success) {
			return;
		}
		if(mIndustryPending) {
			mIndustryPending = false;
			for (int i = 0; i < app.recordListB.size(); i++) {
				Option item = app.recordListB.get(i);
				if (item.getName().equals(jobData.getIndustry())) {
					industryIndex = i;
					industryText.setText(item.getName());
					break;
				}
			}
		} else {
			launchSelector(2, "選擇行業", industryIndex);
		}
	}

	/**
	 * Same pattern for employment types over app.recordListE, matching each name with
	 * jobData.getCategory(); without a pending restore it opens the item picker with tag 7.
	 */
	@Override
	public void onEmploymentsLoaded(boolean Success) {
		if (!Success) {
			return;
		}
		if(mEmploymentPending){
			mEmploymentPending = false;
			for(int i=0;i<app.recordListE.size();i++){
				Option item = app.recordListE.get(i);
				if (item.getName().equals(jobData.getCategory())) {
					employmentIndex = i;
					employmentText.setText(item.getName());
					break;
				}
			}
		}else{
			launchSelector(7, "選擇受僱形式", employmentIndex);
		}
	}

	/**
	 * A pending restore rebuilds mHoursAnswer from jobData; otherwise the multi-select hours
	 * picker opens with the current map.
	 */
	@Override
	public void onHoursLoaded(boolean Success) {
		if (!Success) {
			return;
		}
		if(mHoursPending){
			restoreHoursSelection();
		}else{
			openHoursSelector();
		}

	}

	/**
	 * A pending restore only clears its flag and selects nothing; otherwise the package picker
	 * opens with tag 4, whose result is written into postingDateText.
	 */
	@Override
	public void onPackagesLoaded(boolean Success) {
		if (!Success) {
			return;
		}
		if(mDurationPending){
			resetDurationPending();
		}else{
			launchSelector(4, "選擇連續刊登次數", mDurationIndex);
		}
	}

	/**
	 * A pending restore looks for the group in app.primaryList named like jobData's district, then
	 * for jobData's location among that group's tags, setting locationPage and locationIndex to
	 * the matches.
	 */
	@Override
	public void onRegionsLoaded(boolean Success) {
		if (!Success) {
			return;
		}
		if(mLocationPending){
			mLocationPending = false;
			List<TagGroup> p = app.primaryList;
			for (int i = 0; i < p.size(); i++) {
				TagGroup tg = p.get(i);
				if (tg.getName().equals(jobData.getDistrict())) {
					// locationPage is set as soon as the district matches, even if no tag matches
					// below, in which case locationIndex keeps its earlier value.
					locationPage = i;
					List<String> ids = tg.getTags();
					for (int j = 0; j < ids.size(); j++) {
						if (ids.get(j).equals(jobData.getLocation())) {
							locationIndex = j;
							locationText.setText(jobData.getLocation());
							break;
						}
					}
					// Stops at the first group with the matching district name whether or not its
					// location was found.
					break;
				}
			}
		}else{
			openRegionSelector();
		}

	}

	// Rebuilds the hours selection map from the comma separated hours of the posting.
	private void restoreHoursSelection() {
		// The flag is cleared first, so the restore runs at most once per pending request.
		mHoursPending = false;
		// A null workHours leaves mHoursAnswer as it was.
		if (jobData.getWorkHours() != null) {
			mHoursAnswer = new HashMap<Integer, String>();
			// Each comma separated value is matched to its position in app.recordList without regard to
			// case; values with no match are dropped.
			for (String value : jobData.getWorkHours().split(",")) {
				// i tracks the position of item in app.recordList, because the for-each loop has
				// no index of its own.
				int i = 0;
				for (Option item : app.recordList) {
					Log.d("hlj", " value=" + value + "  mHoursArray[n]=" + item.getName());
					if (value.equalsIgnoreCase(item.getName())) {
						// Keys are positions in app.recordList, the same keys the hours selector result
						// uses.
						mHoursAnswer.put(i, value);
						break;
					}
					i++;
				}
			}
		}
	}

	/**
	 * Opens the region picker in mode 2 under request 1003; its result carries pageselect and
	 * selectindex, read in onActivityResult.
	 */
	private void openRegionSelector() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("showmode", 2);
		intent.putExtras(bundle);
		intent.setClass(this, QingSelectRegionActivity.class);
		startActivityForResult(intent, 1003);
		this.overridePendingTransition(R.anim.tab_slide_left_in,
				R.anim.tab_slide_left_out);
	}

	/**
	 * Hands the current employment map to the picker under "selecthashmap" with request 10051; the
	 * picker returns the whole new map under the same key.
	 */
	private void openEmploymentSelector() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selecthashmap",mEmploymentsAnswer);
		intent.putExtras(bundle);
		intent.setClass(this, NewSelectEmployMethodActivity.class);
		startActivityForResult(intent, 10051);
		this.overridePendingTransition(R.anim.tab_slide_left_in,
				R.anim.tab_slide_left_out);
	}

	/**
	 * Hands the current hours map to the hours picker with request 1005; the result replaces
	 * mHoursAnswer and rebuilds hoursText.
	 */
	private void openHoursSelector() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selecthashmap",mHoursAnswer);
		intent.putExtras(bundle);
		intent.setClass(ModifyJobActivity.this, NewSelectHoursActivity.class);
		startActivityForResult(intent, 1005);
		this.overridePendingTransition(R.anim.tab_slide_left_in,
				R.anim.tab_slide_left_out);
	}
	/**
	 * Only clears the flag; no package selection is restored from the posting.
	 */
	private void resetDurationPending() {
		mDurationPending = false;
	}

	/**
	 * Opens the shared list picker with request 1002. refTag travels to the picker and back,
	 * telling onActivityResult which list the returned index belongs to: 1 category, 2 industry, 4
	 * package, 7 employment, 8 extra.
	 */
	private void launchSelector(int refTag, String title, int index) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("reftag", refTag);
		bundle.putString("title", title);
		bundle.putInt("index", index);
		intent.putExtras(bundle);
		intent.setClass(this, QingSelectItemActivity.class);
		startActivityForResult(intent, 1002);
		this.overridePendingTransition(R.anim.tab_slide_left_in,
				R.anim.tab_slide_left_out);
	}

	// Looks up the coordinates of an address; 0 is used where nothing is found.
	public GeoPoint geocodeAddress(String address) {
		// Uses the device's default locale for the lookup.
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		double latitude = 0;
		double longitude = 0;
		try {
			// Asks for at most one match and takes the first result's coordinates.
			List<Address> addresses = geocoder.getFromLocationName(address, 1);
			if (addresses.size() > 0) {
				latitude = addresses.get(0).getLatitude();
				longitude = addresses.get(0).getLongitude();
			}
		} catch (Exception e) {
			Log.d("hlj", "e=" + e);
			e.printStackTrace();
			longitude = 0;
		}
		GeoPoint point = new GeoPoint();
		point.latitude = latitude;
		point.longitude = longitude;
		Log.d("hlj", " lat=" + latitude + "  lng=" + longitude + "   address=" + address);
		return point;
	}

	/**
	 * Runs once from onCreate: points jobData at app.helper, fills every field from jobRecord, and
	 * wires the row, delete and OK click handlers; the delete button's behaviour depends on the
	 * job's status.
	 */
	private void initViews() throws JSONException {

		jobData=app.helper;
		titleEdit = (EditText)findViewById(R.id.kuaiqing_title_edittext);
		titleEdit.setText(jobRecord.getTitle());

		contentEdit = (EditText)findViewById(R.id.kuaiqing_content_edittext);
		contentEdit.setText(jobRecord.getContent());

		addressEdit = (EditText)findViewById(R.id.kuaiqing_address_edittext);
		addressEdit.setText(jobRecord.getAddress());

		startDateText = (TextView)findViewById(R.id.kuaiqing_publish_selected_textview);
		// Only the part before the first space of the posting date's string form is shown, so a
		// value carrying a time part keeps just its date.
		String date=jobRecord.getPostingDate().toString();
		startDateText.setText(date.split(" ")[0]);

		employmentLayout = (LinearLayout)findViewById(R.id.reg_empm_linearlayout);
		employmentText = (TextView) findViewById(R.id.kuaiqing_employee_selected_textview);
		// When app.recordListE is still null the click only starts loadEmployments; otherwise the
		// employment picker opens directly with the current map.
		employmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (app.recordListE == null) {
					loadEmployments();
				} else {

					openEmploymentSelector();
				}
			}
		});

		categoryText = (TextView) findViewById(R.id.kuaiqing_category_selected_textview);
		categoryLayout = (LinearLayout) findViewById(R.id.kuaiqing_category_linearlayout);
		// Opens the category picker directly when app.recordListA is loaded; otherwise it only
		// calls loadCategories, and onCategoriesLoaded opens the picker when no restore is
		// pending.
		categoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.recordListA == null) {
					loadCategories();
				} else {
					launchSelector(1, "選擇工種", categoryIndex);
				}
			}
		});

		hoursText = (TextView) findViewById(R.id.kuaiqing_hours_selected_textview);
		hoursLayout = (LinearLayout) findViewById(R.id.kuaiqing_hours_linearlayout);
		// Same load-then-open pattern as the category row, keyed on app.recordList for hours.
		hoursLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.recordList == null) {
					loadHours();
				} else {
					openHoursSelector();
				}
			}
		});

		// Same view as startDateText; the save paths read the posting date from here.
		postingDateText = (TextView) findViewById(R.id.kuaiqing_publish_selected_textview);
		dateLayout = (LinearLayout) findViewById(R.id.kuaiqing_publish_selected_layout);
		// The calendar returns its choice under "date" for request 10071.
		dateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ModifyJobActivity.this,
						MainCalanderActivity.class);
				startActivityForResult(intent, 10071);
				overridePendingTransition(R.anim.tab_slide_right_in,
						R.anim.tab_slide_right_out);
			}
		});

		locationText = (TextView) findViewById(R.id.kuaiqing_location_selected_textview);
		locationLayout = (LinearLayout) findViewById(R.id.kuaiqing_location_linearlayout);
		// Same load-then-open pattern keyed on app.primaryList for regions.
		locationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.primaryList == null) {
					loadRegions();
				} else {
					openRegionSelector();
				}
			}
		});

		salaryText = (TextView) findViewById(R.id.kuaiqing_salary_selected_textview);
		salaryLayout = (LinearLayout) findViewById(R.id.kuaiqing_salary_linearlayout);
		// Passes the current type index and range positions so the salary picker opens on the
		// present choice; the result comes back under request 1004.
		salaryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("showmode", 2);
				bundle.putInt("selectindex", mSalarySelectedIndex);
				bundle.putInt("minindex", mMinSalaryIndex);
				bundle.putInt("maxindex", mMaxSalaryIndex);
				intent.putExtras(bundle);
				intent.setClass(ModifyJobActivity.this,NewSelectSalaryERActivity.class);
				startActivityForResult(intent, 1004);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});

		// Only the category name is shown; categoryIndex stays -1, so the picker opens without a
		// selection until a category is picked.
		categoryText.setText(jobRecord.getCategory());

		// The stored employment list's string form has its brackets and quotes stripped before
		// splitting on commas, e.g. ["Full time","Part time"] yields Full time and Part time, each
		// then added to employmentText.
		String employmentString=jobRecord.getEmployment().toString();
		String[] employmentNameList=employmentString.replace("[","").replace("]","").replace("\"","").split(",");

		for(int i=0;i<employmentNameList.length;i++){
			String stringold=employmentText.getText().toString();
			if(stringold!=""){
				employmentText.setText(stringold+","+employmentNameList[i]);
			}else{
				employmentText.setText(employmentNameList[i]);
			}
		}

		// Same stripping and splitting for the stored hours list, written into hoursText.
		String hoursString=jobRecord.getHours().toString();
		String[] hoursNameList=hoursString.replace("[","").replace("]","").replace("\"","").split(",");

		for(int i=0;i<hoursNameList.length;i++){
			String stringold=hoursText.getText().toString();
			if(stringold!=""){
				hoursText.setText(stringold+","+hoursNameList[i]);
			}else{
				hoursText.setText(hoursNameList[i]);
			}
		}
		locationText.setText(jobRecord.getLocation());
		// The salary label is a type prefix followed by either the negotiable text or the amount
		// text; e.g. Daily with 300 and 500 gives the daily prefix plus "   金額: $300-$500".
		String jobsalaryText="";
		 salaryFrom=jobRecord.getSalaryFrom();
		 salaryTo=jobRecord.getSalaryTo();
		// Any type other than the three matched leaves both the prefix empty and salaryType unset.
		if(jobRecord.getSalaryType().toString().equals("Monthly")){
			jobsalaryText="月薪";
			salaryType="Monthly";
		}else if(jobRecord.getSalaryType().toString().equals("Daily")){
			jobsalaryText="日薪";
			salaryType="Daily";
		}else if(jobRecord.getSalaryType().toString().equals("Hourly")){
			jobsalaryText="時薪";
			salaryType="Hourly";
		}

		// A record with both bounds -1 is shown as negotiable, appended after the type prefix.
		if(salaryFrom==-1&&salaryTo==-1){
			jobsalaryText=jobsalaryText+"薪金面議";
			salaryTo=-1;
			salaryFrom=-1;
		}else{
			jobsalaryText=jobsalaryText+"   金額: $"+salaryFrom+"-$"+salaryTo;
		}

		salaryText.setText(jobsalaryText);

		((CheckBox) findViewById(R.id.payby_checkBox)).setChecked(jobRecord.getPayBy().toString().equals("Cash") ? true : false);

		// Status is compared with exact strings; any status other than Active, Disabled or Expired
		// leaves the button without a click handler.
		String status = jobRecord.getStatus().toString();
		// Active jobs get a button that deactivates the posting; Disabled and Expired jobs get one
		// that deletes it after confirmation.
		if (status.equals("Active")) {
		// Active jobs get the button relabelled so that it pauses the posting instead of deleting
		// it.
		deleteButton = (Button) findViewById(R.id.kuaiqing_del_button);
		deleteButton.setText("暫停刊登");
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The employer token is read from the "user" preferences under tokenER; an empty
				// string is sent when none is stored.
				SharedPreferences prefs = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				String tokenER = prefs.getString("tokenER", "");
				JSONObject params = new JSONObject();
				try {
					params.put("token", tokenER);
					// The id comes from jobRecord here, whereas the delete request sends jobId
					// from the launching intent.
					params.put("job_id", jobRecord.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				StringEntity entity = null;
				try {
					entity = new StringEntity(params.toString(), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
                    entity.setContentEncoding("utf-8");
				// Posts the token and job id as a UTF-8 JSON body to the deactivate endpoint.
				HttpClientHolder.getClient().post(ModifyJobActivity.this, "https://www.hiring-portal.example/api/employer/deactivate", entity,
                        "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
						Log.d("ModifyJobActivity123", "Start Success");
                        if (response == null) {
							Log.d("ModifyJobActivity123", "Null");
                            return;
                        }
                        try {
                            JSONObject jsonobj = new JSONObject(response);
                            // Success needs a JSON body whose Status lies between 200 and 299;
                            // anything else is logged and the screen stays open.
                            int i = jsonobj.getInt("Status");
                            if (i < 200 || i > 299) {
								Log.d("ModifyJobActivity123", "<200||>299"+String.valueOf(i));
                                return;
                            }

                            // Restarts MainActivity with recreate_position 2 and CLEAR_TOP, then
                            // finishAffinity closes this task's stack so the job list is rebuilt.
                            Bundle bundle = new Bundle();
							bundle.putInt("recreate_position", 2);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(ModifyJobActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finishAffinity();
                            overridePendingTransition(R.anim.tab_slide_right_in,
                                    R.anim.tab_slide_right_out);
                        } catch (JSONException e) {
                            Log.d("hlj","jsonexception="+e);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFinish() {
                        Log.d("KuaiqingFinish", "Finish");
                    }

                    // Failures only log the Body object; an empty, missing or non-JSON body ends
                    // in the caught JSONException.
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
						try {
							JSONObject jsonobj = new JSONObject(arg1 == null ? "" : arg1);
							JSONObject jsonobj2 = jsonobj.getJSONObject("Body");
							Log.d("ModifyJobActivity123", jsonobj2.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                });

			}
		});
		} else if (status.equals("Disabled") || status.equals("Expired")) {
			// Disabled and Expired jobs keep the button's layout text and delete the posting after
			// a confirmation dialog.
			deleteButton = (Button) findViewById(R.id.kuaiqing_del_button);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog uses the custom_dialog layout with a transparent window
					// background and ignores taps outside it, so only the two buttons close it.
					final Dialog dialog = new Dialog(ModifyJobActivity.this);
					LayoutInflater li = getLayoutInflater();
					li.inflate(R.layout.custom_dialog, null);
					dialog.setContentView(R.layout.custom_dialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					final TextView txtDia = (TextView) dialog
							.findViewById(R.id.txt_dia);
					final TextView txtDia2 = (TextView) dialog
							.findViewById(R.id.txt_dia2);
					Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
					Button btnNo = (Button) dialog.findViewById(R.id.btn_no);

					txtDia.setText("刪除此職位");
					txtDia2.setText("確定刪除此刊登此職位?");

					// Confirming posts the token and jobId to the delete endpoint; the dialog
					// stays open until that request succeeds.
					btnYes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
							String tokenER = prefs.getString("tokenER", "");
							JSONObject params = new JSONObject();
							try {
								params.put("token", tokenER);
								// jobId is the "jobID" extra read in onCreate.
								params.put("job_id", jobId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							StringEntity entity = null;
							try {
								entity = new StringEntity(params.toString(), "utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							entity.setContentEncoding("utf-8");
							HttpClientHolder.getClient().post(ModifyJobActivity.this, "https://www.hiring-portal.example/api/employer/delete", entity, "application/json", new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String response) {
									if (response == null) {

										return;
									}
									try {
										JSONObject jsonobj = new JSONObject(response);
										final int i = jsonobj.getInt("Status");

										// Only a Status from 200 to 299 counts as deleted; other
										// values return with the dialog still shown.
										if (i < 200 || i > 299) {
											return;
										}

										// Hides the dialog, then restarts MainActivity at
										// recreate_position 2 like the deactivate path, but
										// finish() closes only this activity.
										dialog.hide();

										Bundle bundle = new Bundle();
										bundle.putInt("recreate_position", 2);
										Intent intent = new Intent();
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(ModifyJobActivity.this,MainActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);

									} catch (JSONException e) {
										Log.d("ModFail2","" + e);
									}

								}

								@Override
								public void onFinish() {
								}

								@Override
								public void onFailure(Throwable arg0, String arg1) {
									JSONObject jsonobj = null;
									try {
										jsonobj = new JSONObject(arg1 == null ? "" : arg1);
										jsonobj.getJSONObject("Body");
									} catch (JSONException e) {
										e.printStackTrace();
										Log.d("ModFail",""+e);
									}
								}
							});
						}
					});

					// Cancelling just hides the dialog without sending anything.
					btnNo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dialog.hide();
						}
					});
				}
			});
		}

		Button okButton = (Button) findViewById(R.id.kuaiqing_ok_button);
		// Saving checks the fields in a fixed order: title, content, category, location, hours,
		// employment, salary, then posting date; the first empty one shows an ExitDialog and
		// nothing is sent.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any exception escaping the handler is swallowed by the outer catch and the click
				// does nothing further.
				try {
				SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
				final String tokenER = prefs.getString("tokenER", "");
				// The profile is fetched with the token as a query parameter to learn the company
				// and the subscription period.
				String targetURL = "https://www.hiring-portal.example/api/employer/profile?token=" + tokenER;

				final JSONObject params = new JSONObject();

				// Any exception while building params, including a null salaryType, is caught
				// below and aborts the save silently.
				try {
					params.put("token", tokenER);

					// Trimming makes a title of only spaces count as empty.
					String showtitle = titleEdit.getText().toString().trim();
					if (showtitle == null || showtitle.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請輸入職位名稱", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}

					params.put("token", tokenER);
					params.put("title", showtitle);
					// jobData is updated as each field passes its check, so a later failing check
					// leaves earlier fields already written into the shared app.helper.
					jobData.setTitle(showtitle);
					String showcontent = contentEdit.getText().toString().trim();
					if (showcontent == null || showcontent.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請輸入工作內容", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}
					params.put("content", showcontent);
					jobData.setDescription(showcontent);

					String showcategory = categoryText.getText().toString().trim();
					if (showcategory == null || showcategory.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇工種", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}
					params.put("category", showcategory);
					jobData.setCategory(showcategory);

					String showlocation = locationText.getText().toString().trim();
					if (showlocation == null || showlocation.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇地區", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}
					// This district value is a placeholder; both branches of the location check
					// below overwrite it.
					params.put("district", locationText.getText());
					// Hours are only checked for emptiness here; they are parsed and sent further
					// down.
					String showhours = hoursText.getText().toString().trim();
					if (showhours == null || showhours.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇工作時段", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}

					String showEmployment = employmentText.getText().toString().trim();
					if (showEmployment == null || showEmployment.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇受僱形式", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}

					// The employment label is split on commas and each part becomes one array
					// element in order, e.g. "A,B" gives ["A","B"].
					String[] empnameList = showEmployment.split(",");

					JSONArray jArray = new JSONArray();
					for (int i = 0; i < empnameList.length; i++) {

						jArray.put(i, empnameList[i]);
					}
					params.put("employment", jArray);
					String showsalary = salaryText.getText().toString().trim();
					if (showsalary == null || showsalary.length() == 0) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇薪金", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}

					// A picked or restored region sends the group name as district and the label
					// as location; otherwise the record's own district and location are sent.
					if (locationIndex >= 0) {
						TagGroup tg = app.primaryList.get(locationPage);

						String a = tg.getName();
						String b = tg.getTags().get(locationIndex);
						params.put("district", a);
						params.put("location", locationText.getText());
						jobData.setDistrict(a);
						jobData.setLocation(b);
					}else{
						params.put("district", jobRecord.getDistrict());
						params.put("location",jobRecord.getLocation());
					}
					Log.d("mLocationSelectedIndex",String.valueOf(locationIndex));
					Log.d("mLocationSelectedPage",String.valueOf(locationPage));

					// The address is optional; when present it is geocoded and the coordinates, 0
					// if the lookup failed, are sent with it.
					String showaddress = addressEdit.getText().toString().trim();
					if (showaddress != null && showaddress.length() > 0) {
						params.put("address", showaddress);
						jobData.setAddress(showaddress);
						GeoPoint point=geocodeAddress(showaddress);
						params.put("address_lat", point.latitude);
						params.put("address_lng", point.longitude);
						jobData.setLatitude(point.latitude);
						jobData.setLongitude(point.longitude);
					}
					// Hours are re-read and stripped of brackets and quotes before splitting, the
					// same way initViews parses the stored list.
					showhours = hoursText.getText().toString().trim();
					if (showhours != null && showhours.length() > 0) {
						jobData.setWorkHours(showhours);
						String[] showhoursnameList = hoursText.getText().toString().trim()
								.replace("[", "").replace("]", "")
								.replace("\"", "").split(",");
						JSONArray jArray2 = new JSONArray();
						for (int i = 0; i < showhoursnameList.length; i++) {
							jArray2.put(showhoursnameList[i]);
						}
						Log.d("JSONP1",jArray2.toString());
						params.put("hours", jArray2);
					}
					Log.d("JSONP2","JSONP2");

					Log.d("hlj","755 mSalarySelectedIndex="+mSalarySelectedIndex+"  from="+salaryFrom+"  to="+salaryTo);
					// Only after the salary picker has returned are the salary fields also written
					// into jobData.
					if(mSalarySelectedIndex>=0) {
						Log.d("hlj","758 mSalarySelectedIndex="+mSalarySelectedIndex+"  from="+salaryFrom+"  to="+salaryTo);
						params.put("salary_type", salaryType);
						jobData.setSalaryType(salaryType);
						params.put("salary_from", salaryFrom);
						jobData.setMinSalary(salaryFrom);
						params.put("salary_to", salaryTo);
						jobData.setMaxSalary(salaryTo);
					}

					// The salary fields are sent whenever salaryType is non-empty, so values
					// loaded from the record go out even if the picker was never opened.
					if (!salaryType.toString().equals("") ) {
						params.put("salary_type", salaryType);
						params.put("salary_from", salaryFrom);
						params.put("salary_to", salaryTo);
					}

					// The posting date is checked last, after params already holds every other
					// field.
					if (postingDateText.getText().equals("")) {
						Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇刊登時間", "");
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						return;
					}

					params.put("posting_date", postingDateText.getText());
					// pay_by follows the checkbox: checked sends Cash, unchecked sends Bank.
					params.put("pay_by", (((CheckBox) findViewById(R.id.payby_checkBox)).isChecked() ? "Cash" : "Bank"));
					// This path fixes payment and package_id; the package picker path sends the
					// chosen package_id instead.
					params.put("payment", "Google");
					params.put("package_id", -1);

                } catch (Exception e1) {
                    return;
                }

				// The shared client is given app.primaryStore as its cookie store before the
				// profile request.
				AsyncHttpClient client = HttpClientHolder.getClient();
				client.setCookieStore(app.primaryStore);
				client.get(targetURL, new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						// onFinish hides the loading view whatever the outcome.
						setLoadingVisibility(View.GONE);

					}

					@Override
					public void onSuccess(String response) {
						String cli;
						try {
							JSONObject jobj = new JSONObject(response);
							Log.d("response_json",jobj.toString());
							int i = jobj.getInt("Status");
							// Unlike the job requests, which accept 200 to 299, the profile must
							// report exactly 200.
							if (i != 200) {
								return;
							} else {
								JSONObject body;
								// Body is a string holding JSON, so it is parsed a second time.
								body = new JSONObject(jobj.getString("Body"));
									cli = body.getString("company");

									// The profile's company name is copied into jobData before the
									// subscription check.
									jobData.setCompany(cli);
								// Both dates being non-empty is tested here and again inside
								// subscriptionCovers; if either test fails the package picker
								// opens.
								JSONObject subscribe = body.getJSONObject("subscription");
								Log.d("startdate-enddate1", String.valueOf((!subscribe.get("start_date").toString().equals("") &&
										!subscribe.get("end_date").toString().equals(""))));
								Log.d("startdate-enddate2", subscribe.get("start_date").toString() + subscribe.get("end_date").toString());
								try {
									if (!subscribe.get("start_date").toString().equals("") &&
											!subscribe.get("end_date").toString().equals("")) {
										Log.d("subscription", subscribe.toString());

										// A subscription covering the posting date lets the job be saved directly;
										// otherwise a package has to be chosen first.
										if (subscriptionCovers(subscribe, postingDateText.getText().toString())) {
											// A covering subscription lets the form's params be
											// posted straight to the jobs endpoint.
											StringEntity entity = null;
											try {
												entity = new StringEntity(params.toString(), "utf-8");
											} catch (UnsupportedEncodingException e1) {
												e1.printStackTrace();
											}
													entity.setContentEncoding("utf-8");

													HttpClientHolder.getClient().post(ModifyJobActivity.this, "https://www.hiring-portal.example/api/employer/jobs", entity,
															"application/json", new AsyncHttpResponseHandler() {

														@Override
														public void onSuccess(String response) {
															Log.d("ModifyJobActivity123", "Start Success");
															if (response == null) {
																Log.d("ModifyJobActivity123", "Null");
																return;
															}
															try {
																JSONObject jsonobj = new JSONObject(response);
																int i = jsonobj.getInt("Status");
																// Only a Status from 200 to 299 closes the screen;
																// anything else is logged and the form stays open.
																if (i < 200 || i > 299) {
																	Log.d("ModifyJobActivity123", "<200||>299"+String.valueOf(i));
																	return;
																}
																// The callers reload their job list when this screen
																// closes (request 1008, passed up as 1007).
																finish();

															} catch (JSONException e) {
																Log.d("hlj","jsonexception="+e);
																e.printStackTrace();
															}

														}

														@Override
														public void onFinish() {
															Log.d("KuaiqingFinish", "Finish");
														}

														@Override
														public void onFailure(Throwable arg0, String arg1) {

															try {
																JSONObject jsonobj = new JSONObject(arg1 == null ? "" : arg1);
																JSONObject jsonobj2 = jsonobj.getJSONObject("Body");
																Log.d("ModifyJobActivity123", jsonobj2.toString());
															} catch (JSONException e) {
																e.printStackTrace();
																Log.d("part4","pass");
															}
														}
													});
										} else {
											// Hands the whole params JSON to the package picker
											// under "parms"; its result returns as request 10072.
											Log.d("Not Logined","12333");
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("parms", params.toString());
											intent.putExtras(bundle);
											intent.setClass(ModifyJobActivity.this,SelectPackageActivityPostJob.class);
											startActivityForResult(intent, 10072);
											overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
										}
									} else {
										Log.d("Not Logined","12333");
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("parms", params.toString());
										intent.putExtras(bundle);
										intent.setClass(ModifyJobActivity.this,SelectPackageActivityPostJob.class);
										startActivityForResult(intent, 10072);
										overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
                                }
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable paramThrowable,String response) {
						// A failure with no response body is ignored and the loading view is left
						// to onFinish.
						if (response == null) {
							return;
						}
						try {
							JSONObject jsonobj = new JSONObject(response);
							Dialog dialog;
							// When Body equals the text checked here, the stored login is cleared
							// and a ConfirmExitDialog is shown; any other Body text is shown in an
							// ExitDialog.
							if (jsonobj.getString("Body").equals("重新登入")) {
								quickApp.clearLogin();
								final ConfirmExitDialog exitDialog = new ConfirmExitDialog(ModifyJobActivity.this,jsonobj.getString("Body"),"");
								dialog=exitDialog;
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								exitDialog.show();
							} else {
								dialog = new ExitDialog(ModifyJobActivity.this, jsonobj.getString("Body"), "");
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								dialog.show();
							}

							setLoadingVisibility(View.GONE);
							Log.d("response_json","Fail");
							Log.d("hlj","download fail ref="+response);
						} catch (JSONException e) {
							Log.d("Json Fail", String.valueOf(e));
						}

					}
				});
				}catch (Exception e1) {
					return;
				}
			}
		});
	}

	/**
	 * Whether the profile's subscription covers the posting date (yyyy-MM-dd): from start_date up to,
	 * not including, end_date; a subscription without both dates covers none. KuaiqingActivity checks
	 * a new job the same way.
	 */
	static boolean subscriptionCovers(JSONObject subscribe, String postingDate) throws JSONException {
		// Missing start or end text means no coverage without parsing anything.
		if (subscribe.get("start_date").toString().equals("") || subscribe.get("end_date").toString().equals("")) {
			return false;
		}
		String startdate = null;
		String enddate = null;
		try {
			// Only the text before the first space is parsed, so a timestamp is compared by its
			// date part alone.
			startdate = (subscribe.get("start_date").toString()).split(" ")[0];
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			enddate = (subscribe.get("end_date").toString()).split(" ")[0];
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Date startDate = null;
		Date endDate = null;
		Date currentTime = null;
		try {
			// Each parse uses a new SimpleDateFormat in the default locale and time zone; a parse
			// failure is printed and leaves that Date null.
			startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			endDate = new SimpleDateFormat("yyyy-MM-dd").parse(enddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			currentTime = new SimpleDateFormat("yyyy-MM-dd").parse(postingDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("currentTime", currentTime.toString());
		Log.d("currentTimestartDate", startDate.toString());
		Log.d("currentTimestartDate", startdate);

		Log.d("currentTimeendDate", endDate.toString());
		Log.d("currentTimeendDate", enddate);
		// after(startDate) or compareTo >= 0 together mean "not before start", so a posting date
		// equal to start_date is covered, while before(endDate) rejects one equal to end_date.
		return (currentTime.after(startDate) || (currentTime.compareTo(startDate) >= 0)) && currentTime.before(endDate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		String content = "";
		TextView textView = null;

		// The region picker returns a page into app.primaryList and an index into that page's items;
		// both default to 0 when missing.
		if (requestCode == 1003) {
			if (resultCode != RESULT_OK) return;
			// Both values default to 0 when missing, selecting the first item of the first group.
			locationPage = result.getIntExtra("pageselect", 0);
			locationIndex = result.getIntExtra("selectindex", 0);
			List<TagGroup> p = app.primaryList;
			TagGroup tg = p.get(locationPage);
			List<String> ids = tg.getTags();
			locationText.setText(ids.get(locationIndex));
			return;
		}else if(requestCode==10071){
			try {
				String dateString = result.getStringExtra("date");
				postingDateText.setText(dateString);
			}catch (Exception e){

			}
		}else if (requestCode == 1004) {
			if (resultCode != RESULT_OK) return;
			// Each value defaults to 0 when the picker leaves it out.
			mSalarySelectedIndex = result.getIntExtra("selectindex", 0);
			salaryFrom = result.getIntExtra("salaryfrom", 0);
			salaryTo = result.getIntExtra("salaryto",0);
			mMinSalaryIndex = result.getIntExtra("minindex", 0);
			mMaxSalaryIndex = result.getIntExtra("maxindex", 0);
			Log.d("hlj","mSalarySelectedIndex="+mSalarySelectedIndex+"  mSalaryFrom="+salaryFrom+"  mSalaryTo="+salaryTo+" mSalaryFromIndex="+mMinSalaryIndex+" mSalaryToIndex="+mMaxSalaryIndex);

			String jobsalaryText="";
			// Index 2 is Monthly, 1 Daily, 0 Hourly; any other index leaves salaryType as it was
			// and the prefix empty.
			if(mSalarySelectedIndex==2){
				salaryType="Monthly";
				jobsalaryText="月薪";
			}else if(mSalarySelectedIndex==1){
				salaryType="Daily";
				jobsalaryText="日薪";
			}else if(mSalarySelectedIndex==0){
				salaryType="Hourly";
				jobsalaryText="時薪";
			}

			// Both positions 0 means negotiable: the bounds become -1 and, unlike initViews, the
			// label is replaced rather than appended to the type prefix.
			if(mMinSalaryIndex==0 && mMaxSalaryIndex==0){
				jobsalaryText="薪金面議";
				salaryTo=-1;
				salaryFrom=-1;
			}else {
				// e.g. index 2 with 12000 and 15000 gives the monthly prefix followed by "   金額:
				// $12000-$15000".
				jobsalaryText = jobsalaryText + "   金額: $" + salaryFrom + "-$" + salaryTo;
			}

			salaryText.setText(jobsalaryText);
			return;


		}
		else if (requestCode == 1005) {
			if (resultCode != RESULT_OK) return;
			mHoursAnswer = (HashMap<Integer, String>) result.getSerializableExtra("selecthashmap");
			// A result without a map returns before hoursText is touched.
			if(mHoursAnswer==null) return;
			Option item = null;
			int count = 0;
			// Keys index into app.recordList and the label follows HashMap iteration order, not the
			// order in which items were picked.
			for ( Map.Entry<Integer, String> entry1 : mHoursAnswer.entrySet()) {
				int key=entry1.getKey();
				item = app.recordList.get(key);
				if (count == 0) {
					content = item.getName();
				} else {
					content += "," + item.getName();
				}
				count++;
			}
			// The label is the comma-joined list of names, e.g. keys 0 and 2 give the names at
			// those positions in app.recordList.
			hoursText.setText(content);
		}
		else if (requestCode == 10051) {
			if (resultCode != RESULT_OK) return;
			mEmploymentsAnswer  = (HashMap<Integer, String>) result.getSerializableExtra("selecthashmap");
			// A result without a map returns before employmentText is touched.
			if(mEmploymentsAnswer==null) return;
			Option item = null;
			int count = 0;

			// Keys index into app.recordListE; a key beyond that list's size would throw here.
			for ( Map.Entry<Integer, String> entry1 : mEmploymentsAnswer.entrySet()) {
				int key=entry1.getKey();
				item = app.recordListE.get(key);
				if (count == 0) {
					content = item.getName();
				} else {
					content += "," + item.getName();
				}
				count++;
			}
			// Same comma-joined label as the hours branch, built from app.recordListE names.
			employmentText.setText(content);
		}else if (requestCode == 1002) {
			if (resultCode != RESULT_OK) return;
			// The picker echoes back the tag it was launched with, choosing which list the index
			// refers to.
			int refTag = result.getIntExtra("reftag", -1);
			int index = result.getIntExtra("index", -1);
			if (refTag == 1) {
				categoryIndex = index;
				textView = categoryText;
				content = app.recordListA.get(index).getName();
			} else if (refTag == 2) {
				industryIndex = index;
				textView = industryText;
				Option item ;
				item = app.recordListB.get(index);
				content = item.getName();
			} else if (refTag == 4) {
				mDurationIndex = index;
				textView = postingDateText;
				content = app.alertList.get(index).getKeyword() + " - HK$" + app.alertList.get(index).getTotal();
			} else if (refTag == 8) {
				Option item;
				textView = extraText;
				item = app.recordListF.get(index);
				content = item.getName();
			}else if(refTag==7){
				employmentIndex = index;
				textView = employmentText;
				Option item ;
				item = app.recordListE.get(index);
				content = item.getName();
			}
			else {
				return;
			}
			textView.setText(content);
		}else if(requestCode==10072 && resultCode==RESULT_OK){

					SharedPreferences prefs = getSharedPreferences("user",
							Context.MODE_PRIVATE);
					String tokenER = prefs.getString("tokenER", "");
					JSONObject params = new JSONObject();
					try {
						params.put("token", tokenER);

						String showtitle = titleEdit.getText().toString().trim();
						if (showtitle == null || showtitle.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請輸入職位名稱", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}

						params.put("token", tokenER);
						params.put("title", showtitle);
						// package_id arrives as a string and is parsed to an int, e.g. "12"
						// becomes 12.
						String resultStrings = result.getExtras().getString("package_id");
						Log.d("package_id", String.valueOf(resultStrings));
						params.put("package_id", Integer.parseInt(resultStrings));
						jobData.setTitle(showtitle);
						String showcontent = contentEdit.getText().toString().trim();
						if (showcontent == null || showcontent.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請輸入工作內容", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}
						params.put("content", showcontent);
						jobData.setDescription(showcontent);

						String showcategory = categoryText.getText().toString().trim();
						if (showcategory == null || showcategory.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇工種", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}
						params.put("category", showcategory);
						jobData.setCategory(showcategory);

						String showlocation = locationText.getText().toString().trim();
						if (showlocation == null || showlocation.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇地區", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}
						params.put("district", locationText.getText());
						String showhours = hoursText.getText().toString().trim();
						if (showhours == null || showhours.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇工作時段", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}

						String showEmployment = employmentText.getText().toString().trim();
						if (showEmployment == null || showEmployment.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇受僱形式", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}

						String[] empnameList = showEmployment.split(",");

						JSONArray jArray = new JSONArray();
						for (int i = 0; i < empnameList.length; i++) {

							jArray.put(i, empnameList[i]);
						}
						params.put("employment", jArray);
						String showsalary = salaryText.getText().toString().trim();
						if (showsalary == null || showsalary.length() == 0) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇薪金", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}

						if (locationIndex >= 0) {
							TagGroup tg = app.primaryList.get(locationPage);

							String a = tg.getName();
							String b = tg.getTags().get(locationIndex);
							params.put("district", a);
							params.put("location", locationText.getText());
							jobData.setDistrict(a);
							jobData.setLocation(b);
						}else{
							params.put("district", jobRecord.getDistrict());
							params.put("location",jobRecord.getLocation());
						}
						Log.d("mLocationSelectedIndex",String.valueOf(locationIndex));
						Log.d("mLocationSelectedPage",String.valueOf(locationPage));

						String showaddress = addressEdit.getText().toString().trim();
						if (showaddress != null && showaddress.length() > 0) {
							params.put("address", showaddress);
							jobData.setAddress(showaddress);
							GeoPoint point=geocodeAddress(showaddress);
							params.put("address_lat", point.latitude);
							params.put("address_lng", point.longitude);
							jobData.setLatitude(point.latitude);
							jobData.setLongitude(point.longitude);
						}
						showhours = hoursText.getText().toString().trim();
						if (showhours != null && showhours.length() > 0) {
							jobData.setWorkHours(showhours);
							String[] showhoursnameList = hoursText.getText().toString().trim()
									.replace("[", "").replace("]", "")
									.replace("\"", "").split(",");
							JSONArray jArray2 = new JSONArray();
							for (int i = 0; i < showhoursnameList.length; i++) {
								jArray2.put(showhoursnameList[i]);
							}
							params.put("hours", jArray2);
						}

						Log.d("hlj","755 mSalarySelectedIndex="+mSalarySelectedIndex+"  from="+salaryFrom+"  to="+salaryTo);
						if(mSalarySelectedIndex>=0) {
							Log.d("hlj","758 mSalarySelectedIndex="+mSalarySelectedIndex+"  from="+salaryFrom+"  to="+salaryTo);
							params.put("salary_type", salaryType);
							jobData.setSalaryType(salaryType);
							params.put("salary_from", salaryFrom);
							jobData.setMinSalary(salaryFrom);
							params.put("salary_to", salaryTo);
							jobData.setMaxSalary(salaryTo);
						}

						// As in the OK path, a non-empty salaryType sends the record's or the
						// picker's salary even without a new pick.
						if (!salaryType.toString().equals("") ) {
							params.put("salary_type", salaryType);
							params.put("salary_from", salaryFrom);
							params.put("salary_to", salaryTo);
						}

						if (postingDateText.getText().equals("")) {
							Dialog dialog = new ExitDialog(ModifyJobActivity.this, "請選擇刊登時間", "");
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
							return;
						}

						params.put("posting_date", postingDateText.getText());
						params.put("pay_by", (((CheckBox) findViewById(R.id.payby_checkBox)).isChecked() ? "Cash" : "Bank"));
						// Here the entity is built inside the try, so an encoding failure is
						// caught by the UnsupportedEncodingException handler at the end.
						StringEntity entity = new StringEntity(params.toString(), "utf-8");
						entity.setContentEncoding("utf-8");

						// Posts the job first; the activation request below runs only after this
						// one reports a Status from 200 to 299.
						HttpClientHolder.getClient().post(ModifyJobActivity.this, "https://www.hiring-portal.example/api/employer/jobs", entity,
								"application/json", new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										Log.d("ModifyJobActivity123", "Start Success");
										if (response == null) {
											Log.d("ModifyJobActivity123", "Null");
											return;
										}
										try {
											JSONObject jsonobj = new JSONObject(response);
											int i = jsonobj.getInt("Status");
											if (i < 200 || i > 299) {
												Log.d("ModifyJobActivity123", "<200||>299"+String.valueOf(i));
												return;
											}
											SharedPreferences prefs = getSharedPreferences("user",
													Context.MODE_PRIVATE);
											String tokenER = prefs.getString("tokenER", "");
											JSONObject params = new JSONObject();
											try {
												params.put("token", tokenER);
												params.put("job_id", jobRecord.getId());
											} catch (JSONException e) {
												e.printStackTrace();
											}
											StringEntity entity = null;
											try {
												entity = new StringEntity(params.toString(), "utf-8");
											} catch (UnsupportedEncodingException e1) {
												e1.printStackTrace();
											}
											entity.setContentEncoding("utf-8");
											// Activates the job by posting the token and
											// jobRecord's id to the activate endpoint.
											HttpClientHolder.getClient().post(ModifyJobActivity.this, "https://www.hiring-portal.example/api/employer/activate", entity,
													"application/json", new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(String response) {
													Log.d("ModifyJobActivity123", "Start Success");
													if (response == null) {
														Log.d("ModifyJobActivity123", "Null");
														return;
													}
													try {
														JSONObject jsonobj = new JSONObject(response);
														int i = jsonobj.getInt("Status");
														if (i < 200 || i > 299) {
															Log.d("ModifyJobActivity123", "<200||>299"+String.valueOf(i));
															return;
														}
														// RESULT_OK is set before finishing so the caller
														// receives it for this screen.
														setResult(RESULT_OK);
														finish();
														overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);

													} catch (JSONException e) {
														Log.d("hlj","jsonexception="+e);
														e.printStackTrace();
													}

												}

												@Override
												public void onFinish() {
													Log.d("KuaiqingFinish", "Finish");
												}

												@Override
												public void onFailure(Throwable arg0, String arg1) {
													JSONObject jsonobj = null;
													try {
														jsonobj = new JSONObject(arg1 == null ? "" : arg1);
														JSONObject body = jsonobj.getJSONObject("Body");
														Log.d("ModifyJobActivity123", body.toString());
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});

										} catch (JSONException e) {
											Log.d("hlj","jsonexception="+e);
											e.printStackTrace();
										}

									}

									@Override
									public void onFinish() {
										Log.d("KuaiqingFinish", "Finish");
									}

									// Job post failures only log the Body object; the form stays
									// open for another try.
									@Override
									public void onFailure(Throwable arg0, String arg1) {

										try {
											JSONObject jsonobj = new JSONObject(arg1 == null ? "" : arg1);
											JSONObject jsonobj2 = jsonobj.getJSONObject("Body");
											Log.d("ModifyJobActivity123", jsonobj2.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

					} catch (JSONException e1) {
						// JSON and encoding errors while building the request are only printed,
						// and nothing is sent.
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

		}

	}
}
