/*
 * Drives the employer's job-posting form. initViews binds the views, makes each row open a picker
 * activity or first load its option list, and fills the form from mJob when one is given. Each
 * on...Loaded callback then either restores a saved choice (when its flag is set) or opens the
 * picker the user tapped. onActivityResult writes each picker's answer into the index fields and
 * text views. submitJob reads those views and fields, checks them in a fixed order, copies several
 * values onto app.helper, and sends the JSON through postJob to the endpoint chosen by sendJob.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Edit screen for an existing job posting: fields are prefilled from mJob (the entry at "pos" in
 * app.jobList), each picker returns through onActivityResult, and submitJob sends the whole form
 * as JSON to the job endpoint built from jobID. Without "pos"/"jobID" the form starts empty:
 * KuaiqingActivity, which posts a new job.
 */
public class KuaiqingActivityMain extends JobBaseActivity {
    LinearLayout categoryLayout, locationLayout ,hoursLayout, salaryLayout,publishLayout,employeeLayout;
    TextView categoryText, locationText, industryText, salaryText, hoursText, employeeText,
            continuousText, publishTextView,postingDateText;
    /**
     * Starts null and is set only by initViews (for a Monthly, Daily or Hourly job) or by the
     * salary picker (indexes 0 to 2); submitJob calls toString on it, so it must be set by then.
     */
    String salaryType;
    EditText titleEdit, contentEdit, addressEdit;

    Posting job;
    List<Job> mJobList;
    /**
     * Null unless onCreate found "jobID" in the extras. The prefill in initViews and the region
     * fallback in submitJob both read from it.
     */
    Job mJob;
    int position;
    /**
     * Appended to the endpoint path in sendJob; it stays 0 when no extras were given.
     */
    int jobID;

    /**
     * A value of -1 means nothing is picked yet, and the picker receives that same value as its
     * start index. RegionPage indexes app.primaryList, and RegionSelectedIndex indexes that
     * group's tags. SalaryFrom and SalaryTo both -1 means the salary is negotiable.
     */
    int CategorySelectedIndex = -1,
            IndustrySelectedIndex = -1,
            RegionPage = 0,
            RegionSelectedIndex = -1,
            SalarySelectedIndex = -1,
            ContinuousPosting = -1,
            SalaryFrom = 0,
            SalaryTo = 0;

    /**
     * Keys are row positions in app.recordList and app.recordListE, and values are the item
     * names. The same maps are passed to the pickers so they can show the current choice.
     */
    HashMap<Integer, String> mHoursSelectHashMap = new HashMap();
    /**
     * Filled only by the employment picker's result; initViews shows the saved employment as text
     * but leaves this map empty.
     */
    HashMap<Integer, String> mEmploySelectHashMap = new HashMap();

    /**
     * When a flag is true, the matching load callback restores the choice from job instead of
     * opening a picker, and each restore method sets its flag back to false.
     */
    boolean mRegionFlag,mCategoryFlag,IndustryFlag,HoursFlag,employeeFlag,continuousF;

    /**
     * List positions returned by the salary picker and handed back to it as "minindex" and
     * "maxindex"; both 0 means negotiable, as handled for request 1004.
     */
    int mSalaryFromIndex = 0;
    int mSalaryToIndex = 0;

    /**
     * Opens the shared single-choice picker under request 1002. reftag names the list (1 category,
     * 2 industry, 4 continuous posting, 7 employment, 8 recordListF), and onActivityResult uses
     * the returned reftag to decide which field takes the returned index.
     */
    private void openItemSelect(int reftag, String title, int index) {
        Intent showChooseDialog = new Intent();
        Bundle mbundle = new Bundle();
        mbundle.putInt("reftag", reftag);
        mbundle.putString("title", title);
        mbundle.putInt("index", index);
        showChooseDialog.putExtras(mbundle);
        showChooseDialog.setClass(KuaiqingActivityMain.this, QingSelectItemActivity.class);
        startActivityForResult(showChooseDialog, 1002);
        KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    /**
     * Shows the first app.recordListE name that equals job.getPostingDate(). It sets no index, and
     * when nothing matches the text is left as it was.
     */
    private void restoreEmployeeSelection() {
        employeeFlag=false;
        for (int k = 0; k < app.recordListE.size(); k++) {
            Option refItem = app.recordListE.get(k);
            if (refItem.getName().equals(job.getPostingDate())) {
                employeeText.setText(refItem.getName());
                break;
            }
        }
    }

    /**
     * submitJob stores the category through job.setPostingDate, so this looks up that saved name
     * in app.recordListA and restores both the index and the text. If nothing matches,
     * CategorySelectedIndex keeps its old value.
     */
    private void restoreCategorySelection() {
        mCategoryFlag=false;
        for (int k = 0; k < app.recordListA.size(); k++) {
            Option refItem = app.recordListA.get(k);
            if (refItem.getName().equals(job.getPostingDate())) {
                CategorySelectedIndex = k;
                categoryText.setText(refItem.getName());
                break;
            }
        }
    }

    /**
     * Rebuilds the hours map from the comma-separated notes string. Each part is matched against
     * app.recordList ignoring case, and the position of the first match becomes its key. A part
     * with no match is dropped, and an empty notes value gives an empty map.
     */
    private void restoreHoursSelection() {
        HoursFlag=false;
        if(job.getNotes()!=null) {
            mHoursSelectHashMap=new HashMap<Integer,String>();
            String[] arrayOfString = job.getNotes().split(",");
            for (String value : arrayOfString) {
                // n is reset for each part and counts positions in app.recordList. Because of the
                // break, n is the position of the match. For example, notes "Morning,Night" with
                // recordList [Night, Morning] gives {1: "Morning", 0: "Night"}, and each value
                // keeps its case from notes.
                int n = 0;
                for (Option mHoursItem : app.recordList) {
                    Log.d("hlj", " value=" + value + "  mHoursArray[n]=" + mHoursItem.getName());
                    if (value.equalsIgnoreCase(mHoursItem.getName())) {
                        mHoursSelectHashMap.put(n, value);
                        break;
                    }
                    n++;
                }
            }
        }
    }

    /**
     * Restores the industry index and text from job.getIndustry(); when nothing matches, both keep
     * their old values.
     */
    private void restoreIndustrySelection() {
        IndustryFlag=false;
        for (int k = 0; k < app.recordListB.size(); k++) {
            Option refItem = app.recordListB.get(k);
            if (refItem.getName().equals(job.getIndustry())) {
                IndustrySelectedIndex = k;
                industryText.setText(refItem.getName());
                break;
            }
        }
    }
    /**
     * job (app.helper) receives the values written on submit, while mJob supplies the
     * values shown in the form; the two objects are not the same.
     */
    private void initViews() {
        job=app.helper;
        titleEdit = (EditText) findViewById(R.id.kuaiqing_title_edittext);
        contentEdit = (EditText) findViewById(R.id.kuaiqing_content_edittext);
        addressEdit = (EditText) findViewById(R.id.kuaiqing_address_edittext);
        publishTextView = (TextView) findViewById(R.id.kuaiqing_publish_selected_textview);

        employeeLayout = (LinearLayout) findViewById(R.id.reg_empm_linearlayout);
        employeeText = (TextView) findViewById(R.id.kuaiqing_employee_selected_textview);
        // If the option list has not been loaded, the tap starts the load, and onEmploymentsLoaded
        // opens the picker once the load succeeds. The category, hours and location rows below
        // follow the same pattern.
        employeeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.recordListE == null) {
                    loadEmployments();
                } else {
                    openEmploySelect();
                }
            }
        });
        categoryText = (TextView) findViewById(R.id.kuaiqing_category_selected_textview);
        categoryLayout = (LinearLayout) findViewById(R.id.kuaiqing_category_linearlayout);
        categoryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.recordListA == null) {
                    loadCategories();
                } else {
                    // CategorySelectedIndex is sent as the start index, so a -1 opens the picker
                    // with nothing selected.
                    openItemSelect(1,"選擇工種",CategorySelectedIndex);
                }
            }
        });
        hoursText = (TextView) findViewById(R.id.kuaiqing_hours_selected_textview);
        hoursLayout = (LinearLayout) findViewById(R.id.kuaiqing_hours_linearlayout);
        hoursLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.recordList == null) {
                    loadHours();
                } else {
                    openHoursSelect();
                }
            }
        });


        // Uses the same view id as publishTextView, so the date prefilled there is also what
        // submitJob reads and sends as posting_date.
        postingDateText = (TextView) findViewById(R.id.kuaiqing_publish_selected_textview);
        publishLayout = (LinearLayout) findViewById(R.id.kuaiqing_publish_selected_layout);
        publishLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent CalanderIntent = new Intent();
                CalanderIntent.setClass(KuaiqingActivityMain.this, MainCalanderActivity.class);
                // The calendar answers under request 10071 with a "date" extra.
                startActivityForResult(CalanderIntent,10071);
                KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_right_in,R.anim.tab_slide_right_out);
            }
        });
        locationText = (TextView) findViewById(R.id.kuaiqing_location_selected_textview);
        locationLayout = (LinearLayout) findViewById(R.id.kuaiqing_location_linearlayout);
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.primaryList == null) {
                    loadRegions();
                } else {
                    openRegionSelect();
                }
            }
        });
        salaryText = (TextView) findViewById(R.id.kuaiqing_salary_selected_textview);
        salaryLayout = (LinearLayout) findViewById(R.id.kuaiqing_salary_linearlayout);
        salaryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle mbundle = new Bundle();
                // The current salary type and both amount positions are passed back in, so the
                // picker reopens with the earlier choice; the answer arrives under request 1004.
                mbundle.putInt("showmode",2);
                mbundle.putInt("selectindex", SalarySelectedIndex);
                mbundle.putInt("minindex", mSalaryFromIndex);
                mbundle.putInt("maxindex", mSalaryToIndex);
                intent.putExtras(mbundle);
                intent.setClass(KuaiqingActivityMain.this, NewSelectSalaryERActivity.class);
                startActivityForResult(intent, 1004);
                KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        Button submitButton = (Button) findViewById(R.id.kuaiqing_ok_button);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitJob();
            }
        });

        // Without a job to edit (no "pos"/"jobID" extras) the form starts empty.
        if (mJob == null) return;
        titleEdit.setText(mJob.getTitle());
        contentEdit.setText(mJob.getContent());
        addressEdit.setText(mJob.getAddress());
        // Keeps only the text before the first space, so a date followed by a time shows just the
        // date.
        publishTextView.setText(mJob.getPostingDate().toString().split(" ")[0]);
        categoryText.setText(mJob.getCategory());

        // Turns the string form of a JSON array into plain values. For example, ["Full","Part"]
        // becomes Full,Part, which splits into two entries that the loop joins back into the text
        // view with commas.
        String[] employmentValues = mJob.getEmployment().toString().replace("[", "").replace("]", "").replace("\"","").split(",");
        for (int i = 0; i < employmentValues.length; i++) {
            String level = (String) employeeText.getText();
            String newValue = "";

            // An empty text view means this is the first value, so no comma is put before it.
            if (!level.equals("")) {
                newValue = level + "," + employmentValues[i];
            } else {
                newValue = employmentValues[i];
            }
            employeeText.setText(newValue);
        }

        // Same unwrapping as for employment. Only the text is filled here; mHoursSelectHashMap
        // stays empty, so the hours picker opens with nothing marked.
        String[] hoursValues = mJob.getHours().toString().replace("[", "").replace("]", "").replace("\"","").split(",");
        for (int i = 0; i < hoursValues.length; i++) {
            String level = (String) hoursText.getText();
            String newValue = "";

            if (!level.equals("")) {
                newValue = level + "," + hoursValues[i];
            } else {
                newValue = hoursValues[i];
            }
            hoursText.setText(newValue);

        }
        locationText.setText(mJob.getLocation());
        // SalarySelectedIndex stays -1 here, so submitJob skips its first salary block until the
        // picker is used. Its second block still sends salaryType together with these saved
        // amounts.
        SalaryFrom =mJob.getSalaryFrom();
        SalaryTo = mJob.getSalaryTo();
        String salaryTypeString = mJob.getSalaryType().toString();
        String salaryString = "";

        // Maps the stored type to its label. Any other value leaves salaryType null and the label
        // empty.
        if(salaryTypeString.equals("Monthly")){
            salaryType="Monthly";
            salaryString="月薪";
        }else if(salaryTypeString.equals("Daily")){
            salaryType="Daily";
            salaryString="日薪";
        }else if(salaryTypeString.equals("Hourly")){
            salaryType="Hourly";
            salaryString="時薪";
        }
        String salaryAmountString;
        // Both -1 is the stored form of a negotiable salary; the text then replaces the amount
        // range.
        if(SalaryFrom ==-1 && SalaryTo ==-1) {
            SalaryFrom=-1;
            SalaryTo=-1;
            salaryAmountString="薪金面議";
        } else {
            salaryAmountString="   金額: $" + SalaryFrom + "-$" + SalaryTo;
        }
        String salaryRangeString = salaryString+salaryAmountString;
        salaryText.setText(salaryRangeString);
        CheckBox payByCheckBox = (CheckBox) findViewById(R.id.payby_checkBox);
        // Checked means "Cash"; submitJob turns this back into "Cash" or "Bank".
        payByCheckBox.setChecked(mJob.getPayBy().toString().equals("Cash"));
    }

    // Latitude and longitude found for an address
    class Coordinates {
        public double latitude=0;
        public double longitude=0;
    }


    /**
     * Passes the current choice map so the picker can mark those entries; the updated map comes
     * back under request 10051.
     */
    private void openEmploySelect() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selecthashmap", mEmploySelectHashMap);
        Intent intent = new Intent ();
        intent.putExtras(mBundle);
        intent.setClass(KuaiqingActivityMain.this,NewSelectEmployMethodActivity.class);
        startActivityForResult(intent,10051);
        KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_left_in,
                R.anim.tab_slide_left_out);
    }
    private void openHoursSelect() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selecthashmap", mHoursSelectHashMap);
        Intent intent = new Intent ();
        intent.putExtras(mBundle);
        intent.setClass(KuaiqingActivityMain.this,NewSelectHoursActivity.class);
        startActivityForResult(intent,1005);
        KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
    }
    /**
     * The picker returns "pageselect" (group) and "selectindex" (tag) under request 1003.
     */
    private void openRegionSelect() {
        Intent intent = new Intent ();
        Bundle mbundle = new Bundle();
        mbundle.putInt("showmode",2);
        intent.putExtras(mbundle);
        intent.setClass(KuaiqingActivityMain.this,QingSelectRegionActivity.class);
        startActivityForResult(intent,1003);
        KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    /**
     * Called once the hours list load ends. false means the load failed, and nothing happens. The
     * other on...Loaded callbacks follow the same pattern.
     */
    @Override
    public void onHoursLoaded(boolean b) {
        if (!b) return;
        if(HoursFlag){
            restoreHoursSelection();
        }else {
            openHoursSelect();
        }
    }

    @Override
    public void onCategoriesLoaded(boolean b) {
        if (!b) return;
        if(mCategoryFlag){
            restoreCategorySelection();
        }else{
            openItemSelect(1,"選擇工種",CategorySelectedIndex);
        }
    }

    @Override
    public void onRegionsLoaded(boolean b) {
        if (!b) return;
        if(mRegionFlag){
            restoreRegionSelection();
        }else {
            openRegionSelect();
        }
    }

    @Override
    public void onEmploymentsLoaded(boolean b) {
        if (!b) return;
        if(employeeFlag){
            restoreEmployeeSelection();
        }else {
            openEmploySelect();
        }
    }

    /**
     * A set continuousF is only cleared. Otherwise the continuous-posting picker opens under
     * reftag 4, starting from ContinuousPosting.
     */
    @Override
    public void onPackagesLoaded(boolean b) {
        if (!b) return;
        if(continuousF){
            resetContinuousFlag();
        }else {
            openItemSelect(4,"選擇連續刊登次數",ContinuousPosting);
        }
    }

    @Override
    public void onIndustriesLoaded(boolean b) {
        if (!b) return;
        if(IndustryFlag){
            restoreIndustrySelection();
        }else {
            openItemSelect(2,"選擇行業",IndustrySelectedIndex);
        }
    }
    private void resetContinuousFlag() {
        continuousF=false;
        return;
    }
    /**
     * submitJob saves the group name through setDescription and the tag through setRequirements,
     * and this reads them back. The outer break stops at the first group with a matching name even
     * when no tag inside it matched; in that case RegionPage changes but RegionSelectedIndex does
     * not.
     */
    private void restoreRegionSelection() {
        mRegionFlag=false;
        for (int k = 0; k < app.primaryList.size(); k++) {
            TagGroup tagGroup = app.primaryList.get(k);
            if (tagGroup.getName().equals(job.getDescription())) {
                RegionPage = k;
                for (int j = 0; j < tagGroup.getTags().size(); j++) {
                    if(tagGroup.getTags().get(j).equals(job.getRequirements())){
                        RegionSelectedIndex = j;
                        locationText.setText(job.getRequirements());
                        break;
                    }
                }
                break;
            }
        }
    }
    /**
     * Checks, in order: title, content, category, location, hours, employment, salary and posting
     * date. The first empty one shows a dialog and returns without sending. Values already copied
     * onto app.helper stay there; for example, the title is set before the content is checked.
     */
    private void submitJob() {

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Falls back to an empty token when no employer token is stored.
        String tokenPrefs = preferences.getString("tokenER", "");

        JSONObject params = new JSONObject();

        try {
            params.put("token", tokenPrefs);

            String postingTitle = titleEdit.getText().toString().trim();
            if (postingTitle == null || postingTitle.length() == 0) {
                Dialog Tdialog = new ExitDialog(KuaiqingActivityMain.this, "請輸入職位名稱", "");
                Tdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Tdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Tdialog.show();
                return;
            }
            params.put("token", tokenPrefs);
            params.put("title", postingTitle);
            job.setTitle(postingTitle);

            String postingDetail = contentEdit.getText().toString().trim();
            if (postingDetail == null || postingDetail.length() == 0) {
                Dialog Cdialog = new ExitDialog(KuaiqingActivityMain.this, "請輸入工作內容", "");
                Cdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Cdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Cdialog.show();
                return;
            }
            params.put("content", postingDetail);
            // The content goes into app.helper through setCompany.
            job.setCompany(postingDetail);

            String postingCategory = categoryText.getText().toString().trim();

            if (postingCategory == null || postingCategory.length() == 0) {
                Dialog CatD = new ExitDialog(KuaiqingActivityMain.this, "請選擇工種", "");
                CatD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                CatD.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                CatD.show();
                return;
            }
            params.put("category", postingCategory);
            // Saved through setPostingDate; restoreCategorySelection reads it back from there.
            job.setPostingDate(postingCategory);

            String district = locationText.getText().toString().trim();

            if (district == null || district.length() == 0) {
                Dialog Ddialog = new ExitDialog(KuaiqingActivityMain.this, "請選擇地區", "");
                Ddialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Ddialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Ddialog.show();
                return;
            }

            // Only an early value: both branches of the region check below put "district" again
            // and replace it.
            params.put("district", locationText.getText());
            String postingHours = hoursText.getText().toString().trim();
            if (postingHours == null || postingHours.length() == 0) {
                Dialog Hdialog = new ExitDialog(KuaiqingActivityMain.this, "請選擇工作時段", "");
                Hdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Hdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Hdialog.show();
                return;
            }

            String postingEmployee = employeeText.getText().toString().trim();

            if (postingEmployee == null || postingEmployee.length() == 0) {
                Dialog EO = new ExitDialog(KuaiqingActivityMain.this, "請選擇受僱形式", "");
                EO.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                EO.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                EO.show();
                return;
            }

            // Splits the joined picker text into a JSON array; for example, "A,B" becomes
            // ["A","B"].
            String[] EmploymentArray = postingEmployee.split(",");
            JSONArray employ = new JSONArray();
            for (int i = 0; i < EmploymentArray.length; i++) {
                employ.put(i, EmploymentArray[i]);
            }
            params.put("employment", employ);

            String postingSalary = salaryText.getText().toString().trim();
            if (postingSalary == null || postingSalary.length() == 0) {
                Dialog Sdialog = new ExitDialog(KuaiqingActivityMain.this, "請選擇薪金", "");
                Sdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Sdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Sdialog.show();
                return;
            }

            // An index of 0 or more means a region was picked or restored while the form was open.
            // Otherwise the edited job's own district and location are sent again.
            if(RegionSelectedIndex>=0) {
                TagGroup tagGroup = app.primaryList.get(RegionPage);
                String postingRegion = tagGroup.getName();

                Log.d("mRegionArray",postingRegion);
                String postingRegionByName = tagGroup.getTags().get(RegionSelectedIndex);
                params.put("district", postingRegion);
                params.put("location", locationText.getText());
                job.setDescription(postingRegion);
                job.setRequirements(postingRegionByName);
            }else{
                params.put("district", mJob.getDistrict());
                params.put("location", mJob.getLocation());
            }

            String postingAddress = addressEdit.getText().toString().trim();
            // The address is optional. When present it is geocoded on the calling thread during
            // the click, and a failed lookup sends 0 for both coordinates.
            if(postingAddress != null && postingAddress.length() > 0) {
                params.put("address", postingAddress);
                job.setStatus(postingAddress);
                Coordinates coordinates =geocodeAddress(postingAddress);
                params.put("address_lat", coordinates.latitude);
                params.put("address_lng", coordinates.longitude);
                job.ignoreRating(coordinates.latitude);
                job.ignoreRatingAlt(coordinates.longitude);
            }

            // Hours were already checked as not empty. The brackets and quotes are stripped again,
            // and each comma-separated value becomes one element of the array.
            String postingNotes = hoursText.getText().toString().trim();
            if(postingNotes != null && postingNotes.length() > 0) {
                job.setNotes(postingNotes);
                String[] hoursValues = hoursText.getText().toString().trim().replace("[", "").replace("]", "").replace("\"", "").split(",");
                JSONArray notes = new JSONArray();
                for (int i = 0; i < hoursValues.length; i++) {
                    notes.put(hoursValues[i]);
                }
                Log.d("JSONP1",notes.toString());
                params.put("hours", notes);
            }

            Log.d("hlj", "755 mSalarySelectedIndex=" + SalarySelectedIndex + "  from=" + SalaryFrom + "  to=" + SalaryTo);
            // Only true after the salary picker has returned, and only then are the amounts also
            // copied onto app.helper.
            if(SalarySelectedIndex>=0){

                Log.d("hlj", "758 mSalarySelectedIndex=" + SalarySelectedIndex + "  from=" + SalaryFrom + "  to=" + SalaryTo);
                params.put("salary_type", salaryType);
                job.setBenefits(salaryType);
                params.put("salary_from", SalaryFrom);
                job.setMinSalary(SalaryFrom);
                params.put("salary_to", SalaryTo);
                job.setMaxSalary(SalaryTo);
            }

            // Puts the salary fields whenever a type is known, which covers a salary prefilled
            // from mJob. When the block above has already run, this writes the same keys with the
            // same values.
            if (!salaryType.toString().equals("")) {
                params.put("salary_type", salaryType);
                params.put("salary_from", SalaryFrom);
                params.put("salary_to", SalaryTo);
            }
            if(postingDateText.getText().equals("")) {
                Dialog ad=new ExitDialog(KuaiqingActivityMain.this,"請選擇刊登時間","");
                ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ad.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                ad.show();
                return;
            }
            params.put("posting_date",postingDateText.getText());
            CheckBox payByCheckBox = (CheckBox) findViewById(R.id.payby_checkBox);
            params.put("pay_by", payByCheckBox.isChecked() ? "Cash" : "Bank");

            // The token is left out of the logged copy
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.remove("token");
            Log.d("hlj","params="+loggedParams.toString());
            sendJob(params);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** The edited job goes to its own endpoint; KuaiqingActivity posts a new job instead. */
    void sendJob(JSONObject params) throws UnsupportedEncodingException {
        // The job id is the last path segment, so each edit goes to that job's own resource.
        String url = "https://api.hiring-portal.example/whistle/employer/jobs/" + String.valueOf(jobID);
        postJob(params, url);
    }

    void postJob(JSONObject params, String url) throws UnsupportedEncodingException {
        // The JSON is sent as a UTF-8 body, and postJob passes the "application/json" content type
        // along with it.
        StringEntity entity = new StringEntity(params.toString(), "utf-8");
        entity.setContentEncoding("utf-8");

        // onSuccess(String) handles the response body, and success is judged by the "Status"
        // field inside the JSON, not by the HTTP code.
        HttpClientHolder.getClient().post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                Log.d("KuaiqingFinish","Finish");
            }

            @Override
            public void onSuccess(String s) {
                Log.d("KuaiqingActivityMain123","Start Success");
                if (s == null) {
                    Log.d("KuaiqingActivityMain123","Null");
                    return ;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("Status");
                    if ( status >= 200 && status <= 299) {
                        Bundle mbundle = new Bundle();
                        mbundle.putInt("recreate_position",2);
                        Intent mnIntent = new Intent();
                        mnIntent.putExtras(mbundle);
                        mnIntent.setClass(KuaiqingActivityMain.this,MainActivity.class);
                        startActivity(mnIntent);
                        KuaiqingActivityMain.this.overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
                    } else {
                        Log.d("KuaiqingActivityMain123","<200||>299"+String.valueOf(status));
                    }
                } catch (JSONException e) {
                    Log.d("hlj","jsonexception="+e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                try {
                    JSONObject job = new JSONObject(s == null ? "" : s);
                    String fail  = job.getJSONObject("Body").toString();
                    Log.d("KuaiqingActivityMain123",fail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Asks the platform Geocoder for at most one match and uses the first one. An empty result or
     * any exception leaves both values at 0.
     */
    public Coordinates geocodeAddress(String Address){
        Geocoder coder = new Geocoder(this, Locale.getDefault());
        double lat = 0;
        double lng = 0;
        try {
            // 取得地址完整資訊

            List<Address> resultLocations= coder.getFromLocationName(Address, 1);
            if (resultLocations.size()>0) {
                lat = resultLocations.get(0).getLatitude();// 使用第一個地點resultLocations.get(0),建立經緯度變數
                lng = resultLocations.get(0).getLongitude();
            }
        } catch (Exception e) {
            Log.d("hlj","e="+e);
            e.printStackTrace();
        }
        Coordinates coordinates =new Coordinates();
        coordinates.latitude=lat;
        coordinates.longitude=lng;
        Log.d("hlj"," lat="+lat+"  lng="+lng+"   address="+Address);
        return coordinates;
    }
    /**
     * Cases that return update their own fields and views. Cases 10051 and 1005 instead join the
     * chosen names into ResultStr and break, so the shared tail writes it into ResultTextview.
     * strCount decides whether a comma goes before each name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String ResultStr = "";
        int strCount = 0;
        TextView ResultTextview = null;
        switch (requestCode){
            case 1002:
                if (resultCode == RESULT_OK) {
                    // reftag picks the list and index is a position in it; for example, tag 1 with
                    // index 3 makes the category the name at app.recordListA position 3.
                    int tag = data.getIntExtra("reftag",-1);
                    int index = data.getIntExtra("index",-1);
                    if(tag == 1) {
                        CategorySelectedIndex = index;
                        categoryText.setText(app.recordListA.get(index).getName());
                    } else if (tag == 2) {
                        IndustrySelectedIndex = index;
                        industryText.setText(app.recordListB.get(index).getName());
                    } else if (tag == 4) {
                        ContinuousPosting = index;
                        postingDateText.setText(app.alertList.get(index).getKeyword() + " - HK$" + app.alertList.get(index).getTotal());
                    } else if (tag == 8) {
                        continuousText.setText(app.recordListF.get(index).getName());
                    } else if(tag == 7) {
                        employeeText.setText(app.recordListE.get(index).getName());
                    }
                }
                return;
            case 1003:
                if (resultCode != RESULT_OK) return ;
                // The defaults of 0 select the first group and its first tag when an extra is
                // missing.
                RegionPage = data.getIntExtra("pageselect",0);
                RegionSelectedIndex = data.getIntExtra("selectindex",0);
                TagGroup tagGroup = app.primaryList.get(RegionPage);
                locationText.setText(tagGroup.getTags().get(RegionSelectedIndex));
                return ;
            case 10051:
                if (resultCode != RESULT_OK) return ;
                // Keys are positions in app.recordListE, so the joined order follows HashMap
                // iteration order, not the order the user picked.
                mEmploySelectHashMap = (HashMap<Integer, String>)data.getSerializableExtra("selecthashmap");
                if (mEmploySelectHashMap == null) {
                    return;
                }
                for (Map.Entry<Integer, String> item : mEmploySelectHashMap.entrySet()) {
                    int key = item.getKey();
                    String value = item.getValue();
                    // The shown name is taken from app.recordListE by key, not from the map's
                    // value.
                    Option mOccuItem = app.recordListE.get(key);
                    if (strCount == 0) {
                        ResultStr = mOccuItem.getName();
                    } else {
                        ResultStr += "," + mOccuItem.getName();
                    }

                    strCount++;
                }
                ResultTextview = employeeText;
                break;
            case 1004:
                if (resultCode != RESULT_OK) return ;
                // Index 2 means monthly, 1 daily and 0 hourly. Any other index leaves salaryType
                // as it was and the label empty.
                SalarySelectedIndex = data.getIntExtra("selectindex", 0);
                SalaryFrom = data.getIntExtra("salaryfrom", 0);
                SalaryTo = data.getIntExtra("salaryto", 0);
                mSalaryFromIndex = data.getIntExtra("minindex", 0);
                mSalaryToIndex = data.getIntExtra("maxindex", 0);

                Log.d("hlj", "mSalarySelectedIndex=" + SalarySelectedIndex + "  mSalaryFrom=" + SalaryFrom + "  mSalaryTo=" + SalaryTo + " mSalaryFromIndex=" + mSalaryFromIndex + " mSalaryToIndex=" + mSalaryToIndex);
                String salarySelected = "";
                String amount = "";
                if (SalarySelectedIndex == 2) {
                    salarySelected = "月薪";
                    salaryType="Monthly";
                } else if (SalarySelectedIndex == 1) {
                    salarySelected = "日薪";
                    salaryType="Daily";
                } else if (SalarySelectedIndex == 0) {
                    salarySelected = "時薪";
                    salaryType="Hourly";
                }
                // Both positions at 0 means negotiable: the amounts become -1 and the label is
                // replaced, so no type label is shown. For example, positions 2 and 5 with amounts
                // 100 and 200 give the type label plus "   金額: $100-$200".
                if(mSalaryFromIndex==0 && mSalaryToIndex==0) {
                    SalaryFrom=-1;
                    SalaryTo=-1;
                    salarySelected="薪金面議";
                } else {
                    amount = "   金額: $" + SalaryFrom + "-$" + SalaryTo;
                }
                salaryText.setText(salarySelected + amount);
                return ;
            case 1005:
                if (resultCode != RESULT_OK) return ;
                mHoursSelectHashMap = (HashMap<Integer, String>)data.getSerializableExtra("selecthashmap");
                if (mHoursSelectHashMap == null) {
                    return;
                }
                for (Map.Entry<Integer, String> item : mHoursSelectHashMap.entrySet()) {
                    int key = item.getKey();
                    String value = item.getValue();

                    // As for employment, names are looked up by key in app.recordList.
                    Option mHourItem = app.recordList.get(key);

                    if (strCount == 0) {
                        ResultStr = mHourItem.getName();
                    } else {
                        ResultStr += "," + mHourItem.getName();
                    }
                    strCount++;
                }
                ResultTextview = hoursText;
                break;
            case 10071:
                // The catch covers a missing result Intent (data null); the date text then stays
                // as it was.
                try {
                    String date = data.getStringExtra("date");
                    postingDateText.setText(date);
                } catch (Exception e) {
                }
                return;
            case 1007:
                return;
        }
        // Null for any request code with no case, so an unknown result changes nothing.
        if (ResultTextview != null) {
            ResultTextview.setText(ResultStr);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuaiqing_main);
        // These base-class fields are set before setupTitleBar, which builds the title bar.
        showLoginButton = false;
        title = "快請";
        setupTitleBar(true);
        Bundle mbundle = getIntent().getExtras();
        // The job to edit: "pos" indexes app.jobList. KuaiqingActivity starts without them.
        if (mbundle != null && mbundle.containsKey("jobID")) {
            // "pos" must be a valid index into app.jobList; otherwise the get below throws.
            position = mbundle.getInt("pos");
            jobID = mbundle.getInt("jobID");
            this.mJobList = app.jobList;
            this.mJob = mJobList.get(position);
        }
        initViews();
    }
}
