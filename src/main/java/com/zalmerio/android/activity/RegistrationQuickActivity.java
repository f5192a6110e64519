/*
 * Collects a job-seeker's name, mobile number, password, optional email and one or more
 * work-experience entries, checks them in a fixed order and posts them as one JSON body to a
 * registration endpoint. Work-experience entries come back from WorkExpActivity through
 * onActivityResult. Each entry is appended to careersJson and shown as a clickable summary row
 * inside blank_linear_layout. A row's view id is kept equal to its index in careersJson, so edits
 * and deletes address both by the same position. Picker lists are requested in onCreate and arrive
 * through onReferenceLoaded, while the qualification choice returns from a separate activity under
 * request 1002. A successful registration opens VerifyMobileActivity with the new member id, and
 * this screen finishes with RESULT_OK once that activity reports success.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handlers and onActivityResult; the index fields
 * use -1 to mean nothing is selected.
 */
public class RegistrationQuickActivity extends JobBaseActivity {

    Button smsSendButton;

    Button doneButton;
    Button workExpButton;

    EditText emailEditText;
    EditText passwordEditText;
    EditText confirmPasswordEditText;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText contactNoEditText;

    LinearLayout workExpLayout;

    LinearLayout qualificationLayout;
    LinearLayout experienceLayout;
    LinearLayout jobNatureLayout;

    TextView jobNatureTextView;
    TextView experienceTextView;
    TextView qualificationTextView;
    TextView privacyTextView;
    TextView summaryTextView;

    /**
     * Filled by onReferenceLoaded for refTag 3 and read by the type 0 branch of
     * onSelectionChanged; null until then.
     */
    List<Tag> educationList;

    /**
     * Read by selectCurrentQualification, which matches its category name against the
     * qualification option names.
     */
    Posting userProfile;
    /**
     * Decides what onEducationsLoaded does: true applies the profile's current qualification,
     * false opens the qualification picker; selectCurrentQualification sets it back to false.
     */
    boolean qualificationPending = false;

    /**
     * Stays null until onReferenceLoaded delivers refTag 1; while it is null the job-nature row
     * only shows a toast.
     */
    List<Tag> jobNatureList;
    /**
     * Stays null until onReferenceLoaded delivers refTag 5; while it is null the experience row
     * only shows a toast.
     */
    List<Tag> experienceList;
    List<Tag> synList = new ArrayList<Tag>();

    /**
     * Position of the chosen entry in jobNatureList, or -1 for none; it is also overwritten from
     * the "jobnature" extra of each work-experience result.
     */
    int jobNatureIndex = -1;
    /**
     * Index into app.recordListC set by the 1002 result; while it is -1, submitRegistration sends
     * education level 0.
     */
    int qualificationIndex = -1;
    /**
     * Position in experienceList, or -1; also overwritten from the "jobexp" extra of each
     * work-experience result.
     */
    int experienceIndex = -1;
    /**
     * Sent as "education": set by parsing the chosen option's value in the 1002 result, forced to
     * 0 at submit when qualificationIndex is -1, and otherwise left at its initial -1.
     */
    int educationLevel = -1;
    String jobPosition;
    /**
     * Work-experience entries in display order; entry i belongs to the row in blank_linear_layout
     * whose view id is i, and the whole array is sent as "careers".
     */
    JSONArray careersJson = new JSONArray();
    /**
     * Counts added entries; a new row gets id workExpCount - 1 right after the increment, so the
     * first entry raises it from 0 to 1 and gets id 0. A delete resets it to careersJson.length().
     */
    Integer workExpCount = 0;

    /**
     * Opens QingSelectItemActivity with the reference tag, title and preselected index in the
     * extras under request code 1002, the code onActivityResult checks before reading back the
     * chosen reftag and index.
     */
    private void launchSelectActivity(int refTag, String title, int index) {
        Intent itSelect = new Intent();
        Bundle b = new Bundle();
        b.putInt("reftag", refTag);
        b.putString("title", title);
        b.putInt("index", index);
        itSelect.putExtras(b);
        itSelect.setClass(this, QingSelectItemActivity.class);
        startActivityForResult(itSelect, 1002);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    /**
     * Accepts exactly eight digits whose first digit is 5, 6, 8 or 9, with nothing before or
     * after: "91234567" passes, "41234567" fails on the first digit and "9123456" fails on length.
     */
    public static boolean isValidMobile(String phone) {
        boolean check;
        if (!Pattern.matches(
                "^(5|6|8|9)\\d{7}$", phone)) {
            check = false;
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Scans app.recordListC for the first option whose name equals the profile category; on a
     * match it records that position as qualificationIndex and shows the name, and with no match
     * both stay unchanged.
     */
    private void selectCurrentQualification() {
        qualificationPending = false;
        for (int i = 0; i < app.recordListC.size(); i++) {
            Option d = app.recordListC.get(i);
            if (d.getName().equals(this.userProfile.getCategory())) {
                qualificationIndex = i;
                qualificationTextView.setText(d.getName());
                break;
            }
        }
    }

    /**
     * Looks up the form views and attaches the click handlers; it has to run after setContentView,
     * because every lookup goes through findViewById on the inflated layout.
     */
    private void bindViews() {

        Switch regAlertSwitch = (Switch) findViewById(R.id.reg_alert_switch);
        Switch regTipsSwitch = (Switch) findViewById(R.id.reg_tips_switch);
        Switch regCourseSwitch = (Switch) findViewById(R.id.reg_course_switch);
        Switch regPromoteExternal = (Switch) findViewById(R.id.reg_promoteexternal_switch);
        Switch regPromotInternal = (Switch) findViewById(R.id.reg_promoteinternal_switch);

        emailEditText = (EditText) findViewById(R.id.reg_email_edittext);
        passwordEditText = (EditText) findViewById(R.id.reg_password_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.reg_confirmpassword_edittext);
        firstNameEditText = (EditText) findViewById(R.id.reg_firstname_edittext);
        lastNameEditText = (EditText) findViewById(R.id.reg_lastname_edittext);
        contactNoEditText = (EditText) findViewById(R.id.reg_contactno_edittext);
        jobNatureTextView = (TextView) findViewById(R.id.reg_jobnature_selected_textview);
        experienceTextView = (TextView) findViewById(R.id.reg_expericence_selected_textview);
        qualificationTextView = (TextView) findViewById(R.id.reg_qualification_selected_textview);


        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String contactNo = contactNoEditText.getText().toString().trim();

        doneButton = (Button) findViewById(R.id.reg_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegistrationQuickActivity.this.submitRegistration();
            }
        });

        privacyTextView = (TextView) findViewById(R.id.reg_privancy_textview);
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("showlogin", false);
                Intent it = new Intent();
                it.putExtras(b);
                it.setClass(RegistrationQuickActivity.this, PrivancyActivity.class);
                startActivityForResult(it, 1000);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        qualificationLayout = (LinearLayout) findViewById(R.id.reg_qualification_linearlayout);
        qualificationLayout.setOnClickListener(new View.OnClickListener() {

            // When app.recordListC is null the picker is not opened and loadEducations is called
            // instead; onEducationsLoaded is the override that opens the picker when loading
            // succeeds.
            public void onClick(View v) {
                if (app.recordListC == null) {
                    Log.d("WorkExpActivityIndustyD", "1234567890");
                    RegistrationQuickActivity.this.loadEducations();
                    return;
                }
                // Tag 5 with the current qualificationIndex; the choice comes back under request
                // 1002, where refTag 5 is handled.
                RegistrationQuickActivity.this.launchSelectActivity(5, "學歷", RegistrationQuickActivity.this.qualificationIndex);
            }


        });

        qualificationTextView = (TextView) findViewById(R.id.reg_qualification_selected_textview);

        experienceLayout = (LinearLayout) findViewById(R.id.reg_expericence_linearlayout);
        experienceLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Until onReferenceLoaded has stored experienceList, only a toast is shown, so the
                // dialog is never built on a null list.
                if (experienceList == null) {
                    Toast.makeText(RegistrationQuickActivity.this, getResources()
                            .getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    SelectItemDialog selectItemDialog = new SelectItemDialog();
                    selectItemDialog.createDialog(RegistrationQuickActivity.this, RegistrationQuickActivity.this, 0, 1, experienceList, R.style.CustomDialogNew, experienceIndex, null);
                }
            }


        });

        experienceTextView = (TextView) findViewById(R.id.reg_expericence_selected_textview);

        jobNatureLayout = (LinearLayout) findViewById(R.id.reg_jobnature_linearlayout);
        jobNatureLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same guard as the experience row: the dialog is built only once jobNatureList
                // has arrived through onReferenceLoaded.
                if (jobNatureList == null) {
                    Toast.makeText(RegistrationQuickActivity.this, getResources()
                            .getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    SelectItemDialog selectItemDialog;
                    selectItemDialog = new SelectItemDialog();
                    selectItemDialog.createDialog(RegistrationQuickActivity.this, RegistrationQuickActivity.this, 0, 2, jobNatureList, R.style.CustomDialogNew, jobNatureIndex, null);
                }

            }


        });

        jobNatureTextView = (TextView) findViewById(R.id.reg_jobnature_selected_textview);

        workExpButton = (Button) findViewById(R.id.work_exp_btn);
        workExpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens WorkExpActivity for a new entry; the result arrives under request 3001.
                RegistrationQuickActivity.this.openWorkExperience();
            }
        });
    }



    /**
     * Runs the checks in a fixed order (first name, last name, mobile present, mobile format,
     * password, confirmation, email format, at least one work-experience row) and stops at the
     * first failure with a dialog, so later checks are not reached. Only when all pass does it
     * build the JSON body and post it.
     */
    private void submitRegistration() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        // The mobile number is trimmed before both the presence and format checks, so " 91234567 "
        // is accepted and sent as "91234567"; the other fields are used exactly as typed.
        String contactNo = contactNoEditText.getText().toString().trim();


        if ((firstName == null) || (firstName.length() == 0)) {
            Dialog openAlertBox = new ExitDialog(this, getResources()
                    .getString(R.string.prompt_enterfirstname), "");
            // Each validation dialog gets a transparent, titleless window before show().
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }
        if ((lastName == null) || (lastName.length() == 0)) {
            Dialog openAlertBox = new ExitDialog(this, getResources()
                    .getString(R.string.prompt_enterlastname), "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }


        if ((contactNo == null) || (contactNo.length() == 0)) {
            Dialog openAlertBox = new ExitDialog(this, getResources()
                    .getString(R.string.prompt_entermobile), "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }
        // validate phone
        if (!isValidMobile(contactNo)) {
            Dialog openAlertBox = new ExitDialog(this, "手提號碼格式不正確", "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }


        if ((password == null) || (password.length() == 0)) {
            Dialog openAlertBox = new ExitDialog(this, getResources()
                    .getString(R.string.prompt_enterpassword), "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }

        // An empty confirmation fails here, because the password is known to be non-empty at this
        // point.
        if (!password.equals(confirmPassword)) {
            Dialog openAlertBox = new ExitDialog(this, getResources()
                    .getString(R.string.prompt_passwordnotmatch), "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }

        // Email is optional: an empty field skips validation and is sent as an empty string.
        if (email != null && email.length() != 0 && !EmailValidator.isValid(email)) {
            Dialog openAlertBox = new ExitDialog(RegistrationQuickActivity.this, "電郵格式不正確", "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }


        // No qualification chosen yet: send education level 0
        if (qualificationIndex == -1) {
            educationLevel = 0;
        }

        // The work-experience requirement is judged by the number of rows in blank_linear_layout,
        // not by careersJson, so rows and array have to stay in step.
        LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
        if (mainLinearLayout.getChildCount() < 1) {
            Dialog openAlertBox = new ExitDialog(RegistrationQuickActivity.this, "請填寫工作經驗", "");
            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            openAlertBox.show();
            return;
        }



        Log.d("response_json", "Qual_return");
        // The loading indicator is hidden again when the request succeeds or fails.
        setLoadingVisibility(View.VISIBLE);
        AsyncHttpClient client = HttpClientHolder.getClient();

        // 40000 ms, that is 40 seconds.
        client.setTimeout(40000);


        JSONObject bodyJson = new JSONObject();

        // A JSONException here is only logged, and the request still goes out with whichever keys
        // were put before it.
        try {

            bodyJson.put("surname", lastName);
            bodyJson.put("given_name", firstName);
            bodyJson.put("tel", contactNo);
            bodyJson.put("email", email);
            bodyJson.put("password", password);
            // 0 when no qualification index is set; otherwise the value parsed in the 1002 result,
            // or the initial -1 if that result never came.
            bodyJson.put("education", educationLevel);
            Switch whatsAppSwitch = (Switch) findViewById(R.id.whatsapp_switch);
            whatsAppSwitch.isChecked();
            bodyJson.put("allow_whatsapp", whatsAppSwitch.isChecked());
            // One object per row, each with industry, category, experience and position keys.
            bodyJson.put("careers", careersJson);
        } catch (JSONException e) {
            Log.d("response_json", "JsonError");
            e.printStackTrace();
        }

        ByteArrayEntity entity = null;

        try {

            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run and entity is normally non-null.
            entity = new ByteArrayEntity(bodyJson.toString().getBytes("UTF-8"));

            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        Log.d("response_json", "PassJson");
        // The password is masked before the request body is logged
        Log.d("response_json", bodyJson.toString().replace(JSONObject.quote(password), "\"***\""));





        client.post(RegistrationQuickActivity.this, "https://www.member-service.example/whistle/employee/register", entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        Log.d("response_json", "finish");
                    }

                    // "Status" is read before "Body", and "Body" is taken as the new member id. If
                    // either is missing or not an int, the JSONException is only printed and no
                    // navigation happens, though the loading indicator is already hidden.
                    // Otherwise the id, password, email and mobile go to VerifyMobileActivity
                    // under request 1201.
                    @Override
                    public void onSuccess(String body) {
                        super.onSuccess(body);
                        setLoadingVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(body);
                            Log.d("response_json", "1234234");
                            Log.d("response_json", String.valueOf(obj.getInt("Body")));
                            Log.d("response_json", String.valueOf(obj.getInt("Status")));
                            Bundle b = new Bundle();
                            Intent i = new Intent();
                            b.putInt("member_id", obj.getInt("Body"));
                            b.putString("password", password);
                            b.putString("email", email);
                            b.putString("new_mobile", contactNo);
                            i.putExtras(b);
                            i.setClass(RegistrationQuickActivity.this, VerifyMobileActivity.class);
                            startActivityForResult(i, 1201);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response_json", "Success");
                        Log.d("response_json", String.valueOf(body));


                    }

                    @Override
                    public void onFailure(Throwable err, String ref) {
                        super.onFailure(err, ref);
                        try {
                            // Only a JSON failure body with a "Body" message produces a dialog;
                            // any other failure body shows a general message.
                            JSONObject obj = new JSONObject(ref == null ? "" : ref);
                            Dialog openAlertBox = new ExitDialog(RegistrationQuickActivity.this, obj.getString("Body"), "");
                            openAlertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            openAlertBox.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            openAlertBox.show();
                            setLoadingVisibility(View.GONE);
                            Log.d("response_json", "Fail");
                            Log.d("hlj", "download fail ref=" + ref);
                        } catch (JSONException e) {
                            setLoadingVisibility(View.GONE);
                            Toast.makeText(RegistrationQuickActivity.this, "註冊失敗,請稍後再試", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }


    /**
     * Starts WorkExpActivity with no extras under request 3001, which onActivityResult treats as a
     * new entry when curpos comes back as -1.
     */
    private void openWorkExperience() {
        emailEditText = (EditText) findViewById(R.id.reg_email_edittext);
        passwordEditText = (EditText) findViewById(R.id.reg_password_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.reg_confirmpassword_edittext);
        firstNameEditText = (EditText) findViewById(R.id.reg_firstname_edittext);
        lastNameEditText = (EditText) findViewById(R.id.reg_lastname_edittext);
        contactNoEditText = (EditText) findViewById(R.id.reg_contactno_edittext);
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String contactNo = contactNoEditText.getText().toString().trim();

        SharedPreferences loc = getSharedPreferences("user", MODE_PRIVATE);

        String qualification = "";
        // summaryTextView is null until a row has been built; the catch then leaves qualification
        // as an empty string.
        try {
            qualification = String.valueOf(summaryTextView.getText());
        } catch (Exception e) {}


        Intent itSelect = new Intent();
        itSelect.setClass(this, WorkExpActivity.class);
        startActivityForResult(itSelect, 3001);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);


    }


    /**
     * type 2 is job nature, 1 is experience and 0 is qualification. Position -1 clears the text
     * and index; any other position shows the Tag code at that position in the matching list.
     * selectTag and extras are not read, and the type 0 branch changes only qualificationIndex and
     * its text, not educationLevel.
     */
    @Override
    public void onSelectionChanged(int selectTag, int type, int position, HashMap<Integer, String> extras) {
        if (type == 2) {
            if (position == -1) {
                jobNatureTextView.setText("");
                jobNatureIndex = -1;
            } else {
                jobNatureTextView.setText(jobNatureList.get(position).getCode());
                jobNatureIndex = position;
            }
        } else if (type == 1) {
            if (position == -1) {
                experienceTextView.setText("");
                experienceIndex = -1;
            } else {
                experienceTextView.setText(experienceList.get(position).getCode());
                experienceIndex = position;
            }

        } else if (type == 0) {
            if (position == -1) {
                qualificationTextView.setText("");
                qualificationIndex = -1;
            } else {
                qualificationTextView.setText(educationList.get(position).getCode());
                qualificationIndex = position;
            }
        }
    }


    /**
     * Stores each list by the tag passed to loadReference in onCreate: 1 for job natures, 5 for
     * work experiences (kept as experienceList) and 3 for educations. A null list or any other tag
     * is ignored, so the job-nature and experience rows keep showing the downloading toast.
     */
    @Override
    protected void onReferenceLoaded(int refTag, List<Tag> mt)
    {
        if (mt == null) return;
        if (refTag == 1) {
            jobNatureList = mt;
        } else if (refTag == 5) {
            experienceList = mt;
        } else if (refTag == 3) {
            educationList = mt;
        }
        return;
    }


    /**
     * Does nothing on failure. On success, a pending request applies the profile's category, and
     * otherwise the qualification picker opens with tag 5, as the qualification row's click does.
     */
    @Override
    public void onEducationsLoaded(boolean success) {
        if (!success) {
            return;
        }
        if (qualificationPending) {
            this.selectCurrentQualification();
        } else {
            this.launchSelectActivity(5, "選擇學歷", qualificationIndex);
        }
    }

    /**
     * Results are told apart by request code: 1201 from VerifyMobileActivity, 3001 for a new
     * work-experience entry, 3007 for an edited or deleted one, and 1002 from the qualification
     * picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful verification this screen also returns RESULT_OK and closes with the
        // right-slide animation.
        if (requestCode == 1201) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);

            }
        }


        // All 3001 and 3007 handling runs inside this try. Because data is read before resultCode
        // is checked, a null data Intent throws here, and the catch ends the branch without
        // touching any row.
        try {
            if (requestCode == 3001) {
                int pos = data.getIntExtra("curpos", -1);
                Boolean delete = data.getBooleanExtra("delete", false);

                if (resultCode == RESULT_OK) {

                    // A delete coming back on the add path leaves the rows and careersJson
                    // unchanged.
                    if (delete == true) {
                        return;
                    }

                    // curpos -1 marks a new entry, and only then does the count grow: with 2 rows
                    // it becomes 3 and the new row gets id 2.
                    if (pos == -1) {
                        workExpCount++;
                    }

                    workExpLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
                    jobNatureIndex = data.getIntExtra("jobnature", -1);
                    int jobIndustry = data.getIntExtra("jobindustry", -1);
                    experienceIndex = data.getIntExtra("jobexp", -1);
                    jobPosition = data.getStringExtra("jobposition");
                    // An empty industry or job-nature text is stored and shown as the fixed
                    // fallback label; the 3007 path uses the texts as returned.
                    String industry = data.getStringExtra("jobindustrytext").equals("") ? "其他" : data.getStringExtra("jobindustrytext");
                    String nature = data.getStringExtra("jobnaturetext").equals("") ? "其他" : data.getStringExtra("jobnaturetext");
                    String expText = data.getStringExtra("jobexptext");
                    Integer expValue = data.getIntExtra("jobexpvalue", 0);
                    String position = jobPosition;


                    JSONObject inputjs = new JSONObject();


                    try {
                        inputjs.put("industry", industry);
                        inputjs.put("category", nature);
                        inputjs.put("experience", expValue);
                        inputjs.put("position", position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Appending here, and adding the row at the end further down, keeps array
                    // index and row position equal.
                    careersJson.put(inputjs);
                    Log.d("mWorkExpJSArray", careersJson.toString());

                    // summaryTextView now points at this new row's text view, which
                    // openWorkExperience reads.
                    summaryTextView = new TextView(RegistrationQuickActivity.this);

                    String summ = "行業 : " + industry + "&lt;br&gt;";
                    summ += "工種 : " + nature + "&lt;br&gt;";
                    summ += "年資 : " + expText + "&lt;br&gt;";
                    summ += "職位 : " + position + "&lt;br&gt;&lt;br&gt;";
                    // The line breaks are escaped, so the summary is decoded twice
                    String temp = Html.fromHtml(summ).toString();
                    summaryTextView.setText(Html.fromHtml(temp));

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                    layoutParams.setMargins(0, 0, 0, 0);
                    final RelativeLayout itemLayout = new RelativeLayout(this, null, R.style.list_item_middle);
                    itemLayout.setLayoutParams(layoutParams);
                    // The row id equals this entry's index in careersJson, and the edit click
                    // sends it back as curpos.
                    itemLayout.setId(workExpCount - 1);

                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.setMargins(25, 25, 0, 0);
                    summaryTextView.setLayoutParams(layoutParams2);

                    summaryTextView.setWidth(3000);
                    summaryTextView.setTextColor(Color.BLACK);
                    Drawable d = getResources().getDrawable(R.drawable.btn_edit);

                    Drawable btnEdit = ContextCompat.getDrawable(this, R.drawable.btn_edit);
                    // Bounds are left 810, top 0, right 890, bottom 80, so the edit icon is drawn
                    // 80 pixels square and shifted 810 pixels to the right within the left
                    // compound drawable slot.
                    btnEdit.setBounds(810, 0, 890, 80);
                    summaryTextView.setCompoundDrawables(btnEdit, null, null, null);

                    itemLayout.addView(summaryTextView);


                    // The click reads the row's current id rather than the index it was built
                    // with, because deletes renumber later rows; the other extras are the values
                    // captured when this row was built.
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Integer pos = workExpCount;

                            Bundle b = new Bundle();
                            Intent itSelect = new Intent();
                            b.putInt("curpos", itemLayout.getId());
                            b.putString("jobindustry", industry);
                            b.putString("jobnature", nature);
                            b.putInt("jobexp", expValue);
                            b.putString("jobexptext", expText);
                            b.putString("jobposition", position);
                            b.putString("mode", "withpos");
                            itSelect.putExtras(b);

                            itSelect.setClass(RegistrationQuickActivity.this, WorkExpActivity.class);
                            startActivityForResult(itSelect, 3007);
                            overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

                        }
                    });


                    // The row goes at the end, matching the append to careersJson.
                    workExpLayout.addView(itemLayout);

                }
            } else if (requestCode == 3007) {
                if (resultCode == RESULT_OK) {



                    // A delete shifts every later row's id down by one, removes the array entry
                    // and the child at pos, and resets workExpCount. With ids 0, 1, 2 and pos 1,
                    // the ids become 0, 1, 1 before the second child is removed, leaving 0 and 1
                    // for the two remaining entries.
                    Boolean delete = data.getBooleanExtra("delete", false);
                    int pos = data.getIntExtra("curpos", -1);


                    if (delete == true) {
                        Log.d("mWorkexp", careersJson.toString());
                        Log.d("mWorkexp", String.valueOf(pos));
                        // The loop walks workExpLayout as set by an earlier 3001 result; the field
                        // is looked up again only before removeViewAt.
                        for (int i = 0; i < workExpLayout.getChildCount(); i++) {
                            int id = workExpLayout.getChildAt(i).getId();
                            if (id > pos) workExpLayout.getChildAt(i).setId(id - 1);
                        }
                        careersJson.remove(pos);
                        workExpCount = careersJson.length();
                        workExpLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
                        workExpLayout.removeViewAt(pos);
                        Log.d("mWorkexp1", careersJson.toString());
                        return;
                    }

                    // An edit removes the old row with id pos, replaces the array entry at pos and
                    // inserts a rebuilt row with id pos at child index pos, so order and numbering
                    // stay as they were.
                    workExpLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
                    jobNatureIndex = data.getIntExtra("jobnature", -1);
                    int jobIndustry = data.getIntExtra("jobindustry", -1);
                    experienceIndex = data.getIntExtra("jobexp", -1);
                    jobPosition = data.getStringExtra("jobposition");
                    String industry = data.getStringExtra("jobindustrytext");
                    String nature = data.getStringExtra("jobnaturetext");
                    String expText = data.getStringExtra("jobexptext");
                    Integer expValue = data.getIntExtra("jobexpvalue", 0);
                    String position = jobPosition;

                    JSONObject inputjs = new JSONObject();
                    try {
                        inputjs.put("industry", industry);
                        inputjs.put("category", nature);
                        inputjs.put("experience", expValue);
                        inputjs.put("position", position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("curpos",String.valueOf(pos));
                    RelativeLayout deleted =  (RelativeLayout) workExpLayout.findViewById(pos);
                    workExpLayout.removeView(deleted);

                    try {
                        // JSONArray.put(int, Object) overwrites the entry at pos rather than
                        // inserting a new one.
                        careersJson.put(pos, inputjs);
                        Log.d("mWorkExpJSArray1", careersJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("mWorkExpJSArray", careersJson.toString());

                    summaryTextView = new TextView(RegistrationQuickActivity.this);

                    String summ = "行業 : " + industry + "&lt;br&gt;";
                    summ += "工種 : " + nature + "&lt;br&gt;";
                    summ += "年資 : " + expText + "&lt;br&gt;";
                    summ += "職位 : " + position + "&lt;br&gt;&lt;br&gt;";
                    // The line breaks are escaped, so the summary is decoded twice
                    String temp = Html.fromHtml(summ).toString();
                    summaryTextView.setText(Html.fromHtml(temp));

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                    layoutParams.setMargins(0, 0, 0, 0);
                    final RelativeLayout itemLayout = new RelativeLayout(this, null, R.style.list_item_middle);
                    itemLayout.setLayoutParams(layoutParams);
                    itemLayout.setId(pos);

                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.setMargins(25, 25, 0, 0);
                    summaryTextView.setLayoutParams(layoutParams2);

                    summaryTextView.setWidth(3000);
                    summaryTextView.setTextColor(Color.BLACK);

                    Drawable d = getResources().getDrawable(R.drawable.btn_edit);

                    Drawable btnEdit = ContextCompat.getDrawable(this, R.drawable.btn_edit);
                    btnEdit.setBounds(810, 0, 890, 80);
                    summaryTextView.setCompoundDrawables(btnEdit, null, null, null);

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            Intent itSelect = new Intent();
                            b.putInt("curpos", itemLayout.getId());
                            b.putString("jobindustry", industry);
                            b.putString("jobnature", nature);
                            b.putInt("jobexp", expValue);
                            b.putString("jobexptext", expText);
                            b.putString("jobposition", position);
                            b.putString("mode", "withpos");
                            itSelect.putExtras(b);

                            itSelect.setClass(RegistrationQuickActivity.this, WorkExpActivity.class);
                            startActivityForResult(itSelect, 3007);
                            overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

                        }
                    });
                    itemLayout.addView(summaryTextView);



                    // Inserting at pos puts the rebuilt row back where the removed one was.
                    workExpLayout.addView(itemLayout, pos);
                }
            }
        } catch (Exception e) {

        }

        // A qualification pick stores the index, shows the option name and parses the option's
        // value as the education level that submitRegistration sends; other reftags are ignored.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            int refTag = data.getIntExtra("reftag", -1);
            int index = data.getIntExtra("index", -1);
            if (refTag == 5) {
                this.qualificationIndex = index;
                qualificationTextView.setText(app.recordListC.get(index).getName());
                this.educationLevel = Integer.parseInt(app.recordListC.get(index).getValue());
            }
        }
    }


    /**
     * requestWindowFeature runs before super.onCreate and setContentView, because window features
     * have to be requested before content is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_quick);
        this.pageLabel = "Registration View";
        this.showLoginButton = false;
        String pageTitle = "快搵會員註冊";
        super.title = pageTitle;
        setupTitleBar(true);

        // Only logs a saved "jobindustry" string, logging a fixed message instead if that throws;
        // nothing is restored from the bundle.
        if (savedInstanceState != null) {
            try {
                Log.d("mworkexpjobindustry", savedInstanceState.getString("jobindustry"));
            } catch (Exception eii) {
                Log.d("mworkexpjobindustry", "123");
            }
        }
        // Needs the layout set above, and runs before the reference lists are requested.
        bindViews();

        // Load the reference lists used by the selection dialogs
        this.loadReference(5, "https://www.reference-data.example/api/api/refs/workexperiences");
        this.loadReference(1, "https://www.reference-data.example/api/api/refs/jobnatures");
        this.loadReference(3, "https://www.reference-data.example/api/api/refs/educations");

        // Each tap sends a GET with a fresh client. On success the button is disabled and greyed
        // for 3 * 60 * 1000 = 180000 ms, three minutes, after which a Handler restores it. On
        // failure a toast appears only for a JSON error body with a "Body" message; anything else
        // is just printed.
        smsSendButton = (Button) findViewById(R.id.reg_sms_send_btn);
        smsSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AsyncHttpClient client = new AsyncHttpClient();
                client.get("http://dummy.restapiexample.com/api/v1/employees", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        smsSendButton.setEnabled(false);
                        smsSendButton.setBackgroundResource(R.drawable.rounded_input_lightgary);
                        Toast.makeText(RegistrationQuickActivity.this, "SMS已經送出,請查收", Toast.LENGTH_LONG).show();
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                smsSendButton.setEnabled(true);
                                smsSendButton.setBackgroundResource(R.drawable.rounded_orange_input);
                            }
                        }, 3 * 60 * 1000);

                        Log.d("Response Click", String.valueOf(response));

                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(Throwable err, String ref) {
                        try {
                            JSONObject obj = new JSONObject(ref == null ? "" : ref);
                            Toast.makeText(RegistrationQuickActivity.this, obj.getString("Body"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });




            }
        });


    }


}
