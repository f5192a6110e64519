/*
 * Edits one work-experience row made of an industry, a job nature, years of experience and a
 * position text. onCreate fills the fields from the launching intent's extras and starts the
 * reference loads. Tapping a row either triggers a load when its app list is still null or opens
 * QingSelectItemActivity with request code 1002, whose result updates the matching index and
 * label. Save returns the indices, labels, jobExpValue, position and curpos with delete false;
 * Delete returns only curpos with delete true.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Posting;
import app.model.Option;
import app.model.Tag;

import com.zalmerio.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkExpActivity extends JobBaseActivity {
    TextView industryTextView;
    TextView expTextView;
    TextView natureTextView;
    Posting profile;
    /**
     * The indices start at -1, meaning nothing picked in this session; each is passed to the
     * picker as the preselected item and written into the save result.
     */
    int industryIndex = -1;
    String jobIndustryName;
    String jobNatureName;
    String jobExpName;
    int expIndex = -1;
    String jobExpText;
    boolean natureloaded=false;
    boolean industryloaded=false;
    int jobExpValue;
    int natureIndex = -1;
    String jobPosition;
    LinearLayout jobIndustryLayout;
    LinearLayout jobNatureLayout, jobExpLayout;
    Button saveButton;
    List<Tag> industryOptions;
    List<Tag> natureOptions;
    List<Tag> expOptions;
    EditText positionEdit;
    HashMap<Integer,String> selectedMap = new HashMap<Integer,String>();
    boolean expLoaded=false;
    /**
     * Echoed back in both the save and the delete results.
     */
    int curPos = -1;



    /**
     * The reftag sent here comes back in the result and tells onActivityResult which list the
     * returned index belongs to: 1 nature, 2 industry, 6 experience.
     */
    private void startSelectActivity(int refTag, String title, int index) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("reftag", refTag);
        bundle.putString("title", title);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        intent.setClass(this, QingSelectItemActivity.class);
        startActivityForResult(intent, 1002);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

    }

    /**
     * Matches by name, not by position: the first entry of app.recordListA whose name equals
     * profile.getPostingDate() sets natureIndex and the label, and with no match both stay as they
     * were.
     */
    private void restoreNature() {
        natureloaded = false;

        for (int i=0;i<app.recordListA.size();i++) {
            Option ri = app.recordListA.get(i);
            if (ri.getName().equals(profile.getPostingDate())) {
                natureIndex = i;
                natureTextView.setText(ri.getName());
                break;
            }
        }



    }

    /**
     * Same name match as restoreNature, against app.recordListD and profile.getDescription().
     */
    private void restoreExp() {
        expLoaded=false;

        for (int i=0;i<app.recordListD.size();i++) {
            Option ri = app.recordListD.get(i);
            if (ri.getName().equals(profile.getDescription())) {
                expIndex = i;
                expTextView.setText(ri.getName());
                break;
            }
        }
    }

    /**
     * Same name match as restoreNature, against app.recordListB and profile.getJobId().
     */
    private void restoreIndustry() {
        industryloaded = false;

        for (int i = 0; i < app.recordListB.size(); i++) {
            Option ri = app.recordListB.get(i);
            if (ri.getName().equals(profile.getJobId())) {
                industryIndex = i;
                industryTextView.setText(ri.getName());
                break;
            }

        }
    }

    /**
     * Group 0 writes the industry row, 1 the nature row and 2 the experience row; item -1 clears
     * the label and resets the index to -1, otherwise the label takes the chosen option's code and
     * the index takes the item.
     */
    @Override
    public void onSelectionChanged(int page, int grp, int item, HashMap<Integer, String> selected) {
            Log.d("TagSign", String.valueOf(grp));

        if (grp == 1) {
            if(item==-1){
                natureTextView.setText("");
                natureIndex=-1;
            }else{
                natureTextView.setText(natureOptions.get(item).getCode());
                natureIndex=item;
            }
        }else if (grp == 2) {
            if(item==-1){
                expTextView.setText("");
                expIndex=-1;
            }else{
                expTextView.setText(expOptions.get(item).getCode());
                expIndex=item;
            }
        } else if(grp == 0){
            if(item==-1){
                industryTextView.setText("");
                industryIndex=-1;
            }else{
                industryTextView.setText(industryOptions.get(item).getCode());

                industryIndex=item;
            }

        }

    }

    /**
     * A null list is ignored, so options stored from an earlier load survive a failed one. Group 1
     * fills natureOptions, 2 industryOptions and 5 expOptions, the lists that onSelectionChanged
     * indexes into.
     */
    @Override
    protected void onReferenceLoaded(int grp, List<Tag> refitems) {

        if (refitems == null)
            return;

        if (grp == 1) {
            natureOptions = refitems;
        } else if (grp == 2) {
            industryOptions = refitems;
        } else if (grp == 5) {
            expOptions = refitems;
        }
    }

    /**
     * On success, with natureloaded false the nature picker opens at the current index; with it
     * true the label is restored from the profile instead.
     */
    @Override
    public void onCategoriesLoaded(boolean bOK) {
        if (!bOK)
            return;

        if (natureloaded) {
            restoreNature();
        } else {startSelectActivity(1, "選擇工種", natureIndex);}
    }


    /**
     * Same pattern as onCategoriesLoaded for the experience row, keyed on expLoaded.
     */
    @Override
    public void onExperiencesLoaded(boolean bOK) {
        if (!bOK)
            return;

        if (expLoaded) {
            restoreExp();
        } else {startSelectActivity(6, "選擇年資", expIndex);}
    }

    /**
     * Same pattern as onCategoriesLoaded for the industry row, keyed on industryloaded.
     */
    @Override
    public void onIndustriesLoaded(boolean bOK) {
        if (!bOK)
            return;

        if (industryloaded) {

            restoreIndustry();
        } else
            startSelectActivity(2, "選擇行業", industryIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned map's keys are indices into app.recordList and its values are not read;
        // HashMap iteration order is unspecified, so the joined names may not follow the order of
        // selection.
        if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                selectedMap = (HashMap<Integer, String>) data.getSerializableExtra("selecthashmap");
                if (selectedMap == null)
                    return;
                int n = 0;
                String optText="";
                // Join the names of all selected items with commas
                for (Map.Entry<Integer, String> entry : selectedMap.entrySet()) {
                    int key = entry.getKey();
                    Option ri = app.recordList.get(key);

                    if (n==0){
                        optText = ri.getName();
                    } else {
                        optText += "," + ri.getName();
                    }
                    n++;
                }
                natureTextView.setText(optText);
            }
        } else if (requestCode == 1002) {
            Log.d("WorkExpIndusty", String.valueOf(123456));
            if (resultCode == RESULT_OK) {
                // Both extras default to -1; a missing reftag matches no branch, so nothing
                // changes.
                int itemID = data.getIntExtra("reftag", -1);
                int index = data.getIntExtra("index", -1);

                // For reftag 1 and index 3, natureIndex becomes 3 and the label shows the name of
                // app.recordListA.get(3).
                if (itemID == 1) {
                    natureIndex = index;
                    natureTextView.setText(app.recordListA.get(index).getName());
                    Log.d("WorkExpActivityNatureS", app.recordListA.get(index).getName());

                } else if (itemID == 2) {
                    industryIndex = index;

                    industryTextView.setText(app.recordListB.get(index).getName());
                    Log.d("WorkExpActivityIndustyS", app.recordListB.get(index).getName());
                } else if(itemID==6){
                    expIndex=index;
                    // Only an experience pick updates jobExpValue, by parsing the option's value
                    // as an int; a non-numeric value throws NumberFormatException here.
                    int kk = Integer.parseInt(app.recordListD.get(index).getValue());
                    jobExpValue=kk;
                    expTextView.setText(app.recordListD.get(index).getName());
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            // Android requires window features to be requested before content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Clearing the cached experience list makes the first tap on the experience row call
            // loadExperiences instead of opening the picker.
            app.recordListD=null;

            setContentView(R.layout.activity_workexp);
            pageLabel = "Registration View";

            positionEdit = (EditText) findViewById(R.id.reg_position_edittext);
            positionEdit.clearFocus();

            showLoginButton = false;
            title = "過往工作經驗";
            setupTitleBar(true);
            Bundle bundle = this.getIntent().getExtras();
            // An exception here, such as a null extras bundle, is logged and leaves every extra
            // not yet read at its default while onCreate carries on.
            try {


                expTextView = (TextView) findViewById(R.id.qs_exp_selected_textview);
                curPos = bundle.getInt("curpos");
                jobIndustryName = bundle.getString("jobindustry");
                jobNatureName = bundle.getString("jobnature");
                jobExpValue = bundle.getInt("jobexp");
                jobExpText = bundle.getString("jobexptext");
                expTextView.setText(jobExpText);
                Log.d("jobexptext" , jobExpText);
                jobPosition = bundle.getString("jobposition");
                Log.d("curpospart1", String.valueOf(curPos));


            } catch (Exception e){
                Log.d("eeee", e.toString());
            }

            // The group numbers 1, 2 and 5 match the branches of onReferenceLoaded.
            loadReference(1, "https://www.careerhub.example/api/api/refs/jobnatures");
            loadReference(2, "https://www.careerhub.example/api/api/refs/industries");

            loadReference(5, "https://www.careerhub.example/api/api/refs/workexperiences");

            Log.d("curpos3", String.valueOf(curPos));

            jobNatureLayout = (LinearLayout) findViewById(R.id.qs_jobnature_linearlayout);
            jobNatureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the nature list is not cached, a tap only calls loadCategories and
                    // does not open the picker itself.
                    if (app.recordListA == null)
                        loadCategories();
                    else {

                        startSelectActivity(1, "選擇工種", natureIndex);
                    }

                }
            });

            jobIndustryLayout = (LinearLayout) findViewById(R.id.qs_jobindustry_linearlayout);
            jobIndustryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule for the industry row: with app.recordListB still null the tap only
                    // calls loadIndustries.
                    if (app.recordListB == null) {
                        Log.d("WorkExpActivityIndustyD", "1234567890");
                        loadIndustries();
                    } else {
                        startSelectActivity(2, "選擇行業", industryIndex);

                    }

                }
            });
            natureTextView = (TextView) findViewById(R.id.qs_jobnature_selected_textview);
            industryTextView = (TextView) findViewById(R.id.qs_jobindustry_selected_textview);
            expTextView = (TextView) findViewById(R.id.qs_exp_selected_textview);
            jobIndustryLayout = (LinearLayout) findViewById(R.id.qs_jobindustry_linearlayout);
            jobExpLayout = (LinearLayout) findViewById(R.id.qs_exp_linearlayout);
            jobExpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.recordListD == null) {
                        loadExperiences();
                    } else {
                        startSelectActivity(6, "選擇年資", expIndex);

                    }
                }
            });
            // The extras prefill the labels; a missing or empty value leaves the layout's own text
            // in place.
            if(jobIndustryName!=null){
                if(jobIndustryName.length()!=0){

                    industryTextView.setText(jobIndustryName);

                }
            }
            if(jobNatureName != null) {
                if(jobNatureName.length()!=0){
                    natureTextView.setText(jobNatureName);
                }
            }
            if(jobExpText!= null&&jobExpText.length()!=0) {
                expTextView.setText(jobExpText);

            }

            if(jobPosition!= null) {
                if(jobPosition.length()!=0){
                    positionEdit.setText(jobPosition);
                }

            }
            // Register button click listener
            saveButton = (Button) findViewById(R.id.save_btn);


            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionEdit = (EditText) findViewById(R.id.reg_position_edittext);
                    industryTextView = (TextView) findViewById(R.id.qs_jobindustry_selected_textview);
                    natureTextView = (TextView) findViewById(R.id.qs_jobnature_selected_textview);
                    expTextView = (TextView) findViewById(R.id.qs_exp_selected_textview);
                    // Only the experience label is required; the industry and nature rows may be
                    // left empty.
                    if ( expTextView.getText() != null &&expTextView.getText().toString().trim().length() > 0 ) {
                        Bundle bundle = new Bundle();



                        String jobIndustryNameString;

                        if (industryTextView.getText() == null || industryTextView.getText().toString().trim().length() == 0) {
                            if(jobIndustryName == null ||jobIndustryName.length()==0){
                                jobIndustryNameString = "17:其他";

                            }else{
                                jobIndustryNameString = String.valueOf(industryIndex + ":" + jobIndustryName);

                            }



                        } else {
                            jobIndustryNameString = String.valueOf(industryIndex + ":" + industryTextView.getText());

                        }
                        bundle.putString("jobindustry", jobIndustryNameString);




                        String jobNatureNameString;
                        if (natureTextView.getText() == null || natureTextView.getText().toString().trim().length() == 0) {
                            if(jobNatureName == null || jobNatureName.length()==0) {
                                jobNatureNameString = "19:其他";

                            } else{
                                jobNatureNameString = String.valueOf(natureIndex + ":" + jobNatureName);
                            }


                        } else {
                            jobNatureNameString = String.valueOf(natureIndex + ":" + natureTextView.getText());

                        }
                        bundle.putString("jobnature", jobNatureNameString);


                        if (expTextView.getText() == null || expTextView.getText().toString().trim().length() == 0) {
                            if(jobExpName != null && jobExpName.length()!=0){
                                bundle.putString("jobexp", String.valueOf(expIndex + ":" + jobExpName));

                            }


                        } else {

                            bundle.putString("jobexp", String.valueOf(expIndex + ":" + expTextView.getText()));


                        }
                        bundle.putString("jobposition",String.valueOf(positionEdit.getText()));


                        // Indices go out as strings under jobindustry and jobnature next to the
                        // visible labels; an index of -1 with a non-empty label means the label
                        // was prefilled from the extras and not picked here.
                        Intent mIntent = new Intent();

                        mIntent.putExtra("jobindustry",
                                String.valueOf(industryIndex));

                        mIntent.putExtra("jobnature",
                                String.valueOf(natureIndex));

                        // The row's own value unless an experience was picked in this session.
                        mIntent.putExtra("jobexpvalue", jobExpValue);


                        mIntent.putExtra("jobindustrytext",
                                String.valueOf(industryTextView.getText()));
                        mIntent.putExtra("jobnaturetext",
                                String.valueOf(natureTextView.getText()));
                        mIntent.putExtra("jobexptext",
                                String.valueOf(expTextView.getText()));

                        mIntent.putExtra("jobposition",
                                String.valueOf(positionEdit.getText()));
                        mIntent.putExtra("delete",false);
                        // curPos comes back as read from the extras: 0 if the key was absent, -1
                        // if there were no extras at all.
                        mIntent.putExtra("curpos", curPos);
                        Log.d("curpospart2", String.valueOf(curPos));



                        // setResult is called before finish so the result is delivered to the
                        // caller.
                        WorkExpActivity.this.setResult(RESULT_OK, mIntent);
                        WorkExpActivity.this.finish();


                        WorkExpActivity.this.overridePendingTransition(R.anim.tab_slide_right_in,
                                R.anim.tab_slide_right_out);

                    } else {
                        Toast.makeText(WorkExpActivity.this, "必須選擇所有*選項", Toast.LENGTH_LONG).show();
                    }
                }
            });

            Button deleteButton = (Button) findViewById(R.id.del_btn);

            // Register button click listener


            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only curpos and the delete flag are returned; no field values go back.
                    Intent mIntent = new Intent();

                    mIntent.putExtra("curpos",
                            curPos);
                    mIntent.putExtra("delete",true);


                    WorkExpActivity.this.setResult(RESULT_OK, mIntent);

                    WorkExpActivity.this.finish();

                    WorkExpActivity.this.overridePendingTransition(R.anim.tab_slide_right_in,
                            R.anim.tab_slide_right_out);

                }
            });


        } catch (Exception exc) {
            // Any exception during setup ends onCreate silently, leaving the later views and
            // listeners unset.
            return;
        }
    }

}
