/*
 * Runs a profile-and-apply screen: it loads reference lists and the member's saved profile, lets
 * the user edit contact details, education and a list of work-experience rows, then saves the
 * profile and, after confirmation, applies for the job in currentJobId. Loading is a chain started
 * in initViews: ExperienceRefCallback fills app.recordListD, ProfileCallback builds rows and
 * fields, and EducationRefCallback resolves educationId to a name. Work experience is held twice,
 * as the careers JSONArray and as child views of blank_linear_layout whose ids equal their array
 * index, and onActivityResult keeps both in step. Child screens report back through request codes
 * 1002, 1200, 1300, 3001 and 3007.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * app, quickApp, pageLabel, title, showLoginButton, setupTitleBar, setLoadingVisibility,
 * loadReference and loadEducations are not declared here and so come from JobBaseActivity or its
 * ancestors. onSelectionChanged, onReferenceLoaded and onEducationsLoaded override hooks from a
 * supertype.
 */
public class MemberPageQuickApplyActivity extends JobBaseActivity {

    EditText emailEdit;
    TextView passwordText;
    EditText confirmPasswordEdit;
    EditText firstNameEdit;
    EditText lastNameEdit;
    TextView contactNoText;

    LinearLayout jobNatureLayout;

    LinearLayout experienceLayout;
    LinearLayout qualificationLayout;

    LinearLayout workExpContainer;

    TextView privacyText;
    Button doneButton;

    TextView jobNatureText;

    TextView experienceText;
    TextView qualificationText;
    TextView workExpText;

    Posting jobModel;
    String jobPosition;
    String selectedExpText;

    List<Tag> jobNatureList;
    List<Tag> experienceList;
    List<Tag> qualificationList;

    /* JSON List for work experience*/
    JSONArray careers = new JSONArray();

    Button workExpButton;

    /**
     * When true, a successful education load selects by the posting's category instead of opening
     * the picker.
     */
    boolean qualificationPending = false;

    /**
     * Filled from the CurrentJobID extra in onCreate and sent as job_id in the apply request.
     */
    Integer currentJobId = 0;
    // user input feilds
    int jobNatureIndex = -1;
    /**
     * Index into app.recordListC (or qualificationList), or -1 for none; -1 makes submitProfile
     * send education 0.
     */
    int qualificationIndex = -1;
    /**
     * Position in experienceList for the experience dialog; ProfileCallback and WorkExpActivity
     * results also overwrite it.
     */
    int experienceIndex = -1;
    /**
     * Ref value of the chosen education, sent as education. It comes from the profile or from the
     * picker result, or becomes 0 at submit when nothing is selected.
     */
    int educationId = -1;

    /**
     * Used to number new rows; the add handler resets it to careers.length() before counting the
     * new row.
     */
    int workExpCount = 0;

    Switch whatsappSwitch;
    Button smsSendButton;

    public MemberPageQuickApplyActivity() {
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Opens the shared picker with request code 1002; the result handler only acts when reftag is
     * 5 and then treats "index" as a position in app.recordListC.
     */
    private void openSelectActivity(int tag, String title, int selected) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("reftag", tag);
        bundle.putString("title", title);
        bundle.putInt("index", selected);

        intent.putExtras(bundle);
        intent.setClass(this, QingSelectItemActivity.class);

        startActivityForResult(intent, 1002);
        // Called right after startActivityForResult so the slide animation applies to this
        // transition.
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    /**
     * Accepts exactly eight digits whose first is 5, 6, 8 or 9: "91234567" matches, "71234567"
     * fails on the first digit, and "912345678" fails on length.
     */
    public static boolean isValidMobile(String phone) {
        String regExp = "^(5|6|8|9)\\d{7}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Requires app.recordListC and jobModel to be set. The first entry whose name equals the
     * posting's category wins; with no match, qualificationIndex and the text keep their old
     * values. The pending flag is cleared either way.
     */
    private void restoreQualification() {
        qualificationPending = false;
        for (int i = 0; i < app.recordListC.size(); i++) {
            Option item = app.recordListC.get(i);
            if (item.getName().equals(jobModel.getCategory())) {
                qualificationIndex = i;
                qualificationText.setText(item.getName());
                break;
            }
        }
    }

    /**
     * Must run after setContentView, since every view is looked up by id. It also starts the load
     * chain, so the profile rows depend on this call.
     */
    private void initViews() {
        whatsappSwitch = (Switch) findViewById(R.id.whatsapp_switch);
        Switch reg_alert_switch = (Switch) findViewById(R.id.reg_alert_switch);
        Switch reg_tips_switch = (Switch) findViewById(R.id.reg_tips_switch);
        Switch reg_course_switch = (Switch) findViewById(R.id.reg_course_switch);
        Switch reg_promoteexternal_switch = (Switch) findViewById(R.id.reg_promoteexternal_switch);
        Switch reg_promoteinternal_switch = (Switch) findViewById(R.id.reg_promoteinternal_switch);
        emailEdit = (EditText) findViewById(R.id.reg_email_edittext);
        passwordText = (TextView) findViewById(R.id.reg_password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.reg_confirmpassword_edittext);
        firstNameEdit = (EditText) findViewById(R.id.reg_firstname_edittext);
        lastNameEdit = (EditText) findViewById(R.id.reg_lastname_edittext);
        contactNoText = (TextView) findViewById(R.id.reg_contactno_edittext);
        jobNatureText = (TextView) findViewById(R.id.reg_jobnature_selected_textview);
        experienceText = (TextView) findViewById(R.id.reg_expericence_selected_textview);
        qualificationText = (TextView) findViewById(R.id.reg_qualification_selected_textview);

        emailEdit.getText().toString();
        passwordText.getText().toString();
        confirmPasswordEdit.getText().toString();
        firstNameEdit.getText().toString();
        lastNameEdit.getText().toString();
        contactNoText.getText().toString().trim();

        LinearLayout editMobile = (LinearLayout) findViewById(R.id.member_mobile);
        TextView editMobileText = (TextView) findViewById(R.id.reg_contactno_edittext);

        Drawable setting = ContextCompat.getDrawable(this, R.drawable.btn_edit);
        // Bounds are in pixels: an 80×80 icon shifted 410 px right and 20 px up from the left
        // drawable slot.
        setting.setBounds(410, -20, 490, 60);

        contactNoText.setCompoundDrawables(setting, null, null, null);

        // Mobile changes go through ChangeMobileActivity; request 1200 writes the new number back
        // and shows a confirmation.
        editMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(MemberPageQuickApplyActivity.this, ChangeMobileActivity.class);
                startActivityForResult(intent, 1200);
            }
        });

        // The same Drawable instance, with the bounds set above, is used on both fields.
        passwordText.setCompoundDrawables(setting, null, null, null);
        passwordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                TextView maskPassword= (TextView) findViewById(R.id.reg_password_edittext);
                // The current field text goes to PasswordChangeActivity as the password extra;
                // request 1300 only shows a confirmation.
                String password = String.valueOf(maskPassword.getText());


                intent.setClass(MemberPageQuickApplyActivity.this, PasswordChangeActivity.class);
                intent.putExtra("password", password);
                startActivityForResult(intent, 1300);

            }


        });

        /* API call for work Experience api */
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40 * 1000);
        client.setCookieStore(app.primaryStore);
        // This response is handled by ExperienceRefCallback, which then fetches the profile; the
        // profile rows need app.recordListD to map an experience value to its label.
        client.get("https://api.portal.example/whistle/refs/experiences", new ExperienceRefCallback(this));

        doneButton = (Button) findViewById(R.id.reg_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                submitProfile();


            }
        });

        privacyText = (TextView) findViewById(R.id.reg_privancy_textview);
        privacyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request 1000 has no branch in onActivityResult, so the privacy screen's result
                // is ignored.
                Bundle bundle = new Bundle();
                bundle.putBoolean("showlogin", false);

                Intent i = new Intent();
                i.putExtras(bundle);
                i.setClass(MemberPageQuickApplyActivity.this, PrivancyActivity.class);

                startActivityForResult(i, 1000);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        qualificationLayout = (LinearLayout) findViewById(R.id.reg_qualification_linearlayout);
        qualificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // recordListC is null before the first education load and again after
                // EducationRefCallback clears it, so in those states this tap reloads instead of
                // opening the picker.
                if (app.recordListC == null) {

                    Log.d("WorkExpActivityIndustyD", "1234567890");
                    loadEducations();
                } else {
                    // Tag 5 is the only tag the 1002 result handler acts on.
                    openSelectActivity(5, "學歷", qualificationIndex);
                }
            }
        });

        qualificationText = (TextView) findViewById(R.id.reg_qualification_selected_textview);

        experienceLayout = (LinearLayout) findViewById(R.id.reg_expericence_linearlayout);
        experienceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // experienceList stays null until onReferenceLoaded receives a non-null list of
                // type 5.
                if (experienceList == null) {
                    Toast.makeText(MemberPageQuickApplyActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                } else {
                    SelectItemDialog selectDialog = new SelectItemDialog();
                    // Selection type 1 routes the choice to the experience branch of
                    // onSelectionChanged.
                    selectDialog.createDialog(MemberPageQuickApplyActivity.this, MemberPageQuickApplyActivity.this, 0, 1, experienceList, R.style.CustomDialogNew, experienceIndex, null);
                }
            }
        });

        experienceText = (TextView) findViewById(R.id.reg_expericence_selected_textview);

        jobNatureLayout = (LinearLayout) findViewById(R.id.reg_jobnature_linearlayout);
        jobNatureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (jobNatureList == null) {
                    Toast.makeText(MemberPageQuickApplyActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                } else {
                    SelectItemDialog selectDialog = new SelectItemDialog();
                    // Selection type 2 routes the choice to the job-nature branch.
                    selectDialog.createDialog(MemberPageQuickApplyActivity.this, MemberPageQuickApplyActivity.this, 0, 2, jobNatureList, R.style.CustomDialogNew, jobNatureIndex, null);
                }
            }
        });
        jobNatureText = (TextView) findViewById(R.id.reg_jobnature_selected_textview);

        workExpButton = (Button) findViewById(R.id.work_exp_btn);
        workExpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorkExperience();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows one ExitDialog and stops: first name, last
     * name, mobile present, mobile format, then email only when non-empty, then at least one
     * work-experience row. Only when all of them pass is the profile posted. A successful post
     * then asks for confirmation before the separate apply request.
     */
    private void submitProfile() {

        String email = emailEdit.getText().toString();
        passwordText.getText().toString();
        confirmPasswordEdit.getText().toString();
        String firstname = firstNameEdit.getText().toString();
        String lastname = lastNameEdit.getText().toString();
        // The mobile number is trimmed, so " 91234567 " passes as "91234567".
        String mobile = contactNoText.getText().toString().trim();
        if (firstname == null || firstname.length() == 0) {
            Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, getResources().getString(R.string.prompt_enterfirstname), "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else if (lastname == null || lastname.length() == 0) {
            Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, getResources().getString(R.string.prompt_enterlastname), "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();

        } else if (mobile == null || mobile.length() == 0) {
            Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, getResources().getString(R.string.prompt_entermobile), "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else if (!(isValidMobile(mobile))) {
            Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, "手提號碼格式不正確", "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else if (email != null && email.length() != 0 && !(EmailValidator.isValid(email))) {
            Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, email + getResources().getString(R.string.prompt_invalidemail), "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else {

            Log.d("response_json","Qual");

            // With no education chosen, 0 is sent instead of the previous educationId.
            if (qualificationIndex == -1){
                educationId = 0;
            }
            Log.d("response_json","Qual_return");
            LinearLayout dynamicInflatedViewGroup = (LinearLayout) findViewById(R.id.blank_linear_layout);
            // Rows live in blank_linear_layout, so its child count is the number of
            // work-experience entries.
            if (dynamicInflatedViewGroup.getChildCount() < 1) {
                Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, "請填寫工作經驗", "");
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

            } else {


                AsyncHttpClient client = HttpClientHolder.getClient();
                client.setTimeout(40 * 1000);

                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                String token = preferences.getString("token", "");


                JSONObject profileJSObj = new JSONObject();
                try {

                    // The first-name field is sent as surname and the last-name field as
                    // given_name; ProfileCallback reads them back the same way.
                    profileJSObj.put("surname", firstname);
                    profileJSObj.put("given_name", lastname);
                    profileJSObj.put("tel", mobile);
                    profileJSObj.put("email", email);
                    profileJSObj.put("token", token);
                    profileJSObj.put("education", educationId);


                    Switch whatsappSwitch = (Switch) findViewById(R.id.whatsapp_switch);
                            whatsappSwitch.isChecked();
                    // The switch is looked up by id again; it is the same view stored in
                    // whatsappSwitch.
                    profileJSObj.put("allow_whatsapp",whatsappSwitch.isChecked());
                    profileJSObj.put("careers", careers);

                } catch (JSONException e) {
                    // A put failure only logs, so the object is sent with whatever keys were
                    // already added.
                    Log.d("response_json","JsonError");
                    e.printStackTrace();
                }

                ByteArrayEntity entity = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so the encoding catch
                    // does not run in practice and entity is not left null.
                    entity = new ByteArrayEntity(profileJSObj.toString().getBytes("UTF-8"));
                    entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                client.post(this, "https://api.portal.example/whistle/employee/profile", entity, "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        Log.d("response_json","finish");
                        // Hides the loading view whether the profile post succeeded or failed.
                        setLoadingVisibility(View.GONE);
                    }



                    @Override
                    public void onSuccess(String response) {

                        try {
                            // Parsing checks that the response is JSON; a non-JSON body throws
                            // before the dialog and only logs. The Status field is not examined
                            // here.
                            final JSONObject result = new JSONObject(response);
                            final Dialog confirmdialog = new Dialog(MemberPageQuickApplyActivity.this);
                            LayoutInflater factory = getLayoutInflater();
                            final View confirmdialogView = factory.inflate(R.layout.custom_dialog, null);
                            confirmdialog.setContentView(R.layout.custom_dialog);
                            confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The dialog can only be closed with its buttons.
                            confirmdialog.setCanceledOnTouchOutside(false);

                            confirmdialog.show();
                            TextView alertTextVeiw = (TextView) confirmdialog.findViewById(R.id.txt_dia);
                            TextView alertTextVeiw2 = (TextView) confirmdialog.findViewById(R.id.txt_dia2);
                            Button yesButton = (Button) confirmdialog.findViewById(R.id.btn_yes);
                            Button noButton = (Button) confirmdialog.findViewById(R.id.btn_no);
                            alertTextVeiw.setText("申請職位");
                            alertTextVeiw2.setText("確定申請此職位");



                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The apply request reuses the token read at submit time.
                                    confirmdialog.hide();
                                    AsyncHttpClient applyClient = HttpClientHolder.getClient();


                                    JSONObject applytJSObj = new JSONObject();
                                    try {

                                        applytJSObj.put("job_id", currentJobId);
                                        applytJSObj.put("token", token);

                                    } catch (JSONException e) {
                                        Log.d("response_json","JsonError");
                                        e.printStackTrace();
                                    }

                                    ByteArrayEntity entity = null;
                                    try {
                                        entity = new ByteArrayEntity(applytJSObj.toString().getBytes("UTF-8"));
                                        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    applyClient.post(MemberPageQuickApplyActivity.this, "https://api.portal.example/whistle/employee/apply", entity, "application/json", new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onFinish() {
                                            Log.d("ApplySuccess","finish");
                                        }


                                        @Override
                                        public void onSuccess(String response2) {

                                            Log.d("ApplySuccess","123");
                                            try {
                                                final JSONObject result2 = new JSONObject(response2);
                                                // Only Status 200 in the body shows the success
                                                // dialog; any other value shows nothing.
                                                if (result2.getInt("Status") == 200) {
                                                    Log.d("ApplySuccess","1234");
                                                    Dialog dialog = new ConfirmExitDialog(MemberPageQuickApplyActivity.this, "申請職位", "\u8cc7\u6599\u5df2\u7d93\u9001\u51fa\uff0c\u4f60\u53ef\u4ee5\u5728 \"\u5feb\u6435\u6c42\u8077\u7d00\u9304\" \u67e5\u8a62\u5df2\u7533\u8acb\u7684\u8077\u4f4d");
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialog.show();

                                                }
                                            } catch (JSONException e) {

                                            }

                                        }

                                        @Override
                                        public void onFailure(Throwable t, String response2) {
                                            super.onFailure(t, response2);
                                            // With no response body there is nothing to parse, so
                                            // there is no dialog and no logout.
                                            if (response2 == null) {
                                                return;
                                            }
                                            try {
                                                // Any JSON failure body, whatever it says, shows the
                                                // re-login dialog and logs the user out; a non-JSON
                                                // body shows nothing.
                                                final JSONObject result2 = new JSONObject(response2);
                                                Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, "請重新登入", "");
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.show();
                                                setLoadingVisibility(View.GONE);
                                                quickApp.logout();
                                                Log.d("response_json","Fail");
                                                Log.d("hlj", "download fail ref=" + response2);

                                            } catch (JSONException e) {

                                            }

                                        }
                                    });

                                }

                            });


                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    confirmdialog.hide();
                                }

                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response_json","Success");
                        Log.d("response_json", String.valueOf(response));
                    }

                    @Override
                    public void onFailure(Throwable t, String response) {
                        // A null body only logs the throwable's text.
                        if (response == null) {
                            Log.d("JsonError123", t.toString());
                            return;
                        }
                        try {
                            final JSONObject result = new JSONObject(response);
                            // The server's Body text is shown as the message; a body without it
                            // falls into the catch and only logs.
                            Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this, result.getString("Body"), "");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                        } catch (JSONException e) {
                            Log.d("JsonError123", t.toString());
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-reads the form views and starts WorkExpActivity for a new entry with request 3001, whose
     * handler appends to careers and adds a row.
     */
    private void openWorkExperience() {

        emailEdit = (EditText) findViewById(R.id.reg_email_edittext);
        passwordText = (TextView) findViewById(R.id.reg_password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.reg_confirmpassword_edittext);
        firstNameEdit = (EditText) findViewById(R.id.reg_firstname_edittext);
        lastNameEdit = (EditText) findViewById(R.id.reg_lastname_edittext);
        contactNoText = (TextView) findViewById(R.id.reg_contactno_edittext);

        emailEdit.getText().toString();
        passwordText.getText().toString();
        confirmPasswordEdit.getText().toString();
        firstNameEdit.getText().toString();
        lastNameEdit.getText().toString();
        contactNoText.getText().toString().trim();

        SharedPreferences preferences=this.getSharedPreferences("reg_user_record", MODE_PRIVATE);
        try{
            String workExpCurrentText = String.valueOf(workExpText.getText());
        }catch (Exception e ){

        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("curpos", -1);
        bundle.putString("mode", "withpos");
        intent.setClass(this, WorkExpActivity.class);

        startActivityForResult(intent, 3001);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    /**
     * Type 2 is job nature, 1 is experience and 0 is qualification, matching the numbers passed to
     * SelectItemDialog. Position -1 clears both the text and the index; otherwise the Tag's code
     * is shown and the position kept. The qualification branch indexes qualificationList, while
     * the 1002 picker indexes app.recordListC, yet both write qualificationIndex.
     */
    @Override
    public void onSelectionChanged(int tag, int type, int position, HashMap<Integer, String> paricipateList) {

        if (type == 2) {
            if (position == -1) {
                jobNatureText.setText("");
                jobNatureIndex = -1;
            } else {
                jobNatureText.setText(jobNatureList.get(position).getCode());
                jobNatureIndex = position;
            }
        } else if (type == 1) {
            if (position == -1) {
                experienceText.setText("");
                experienceIndex = -1;
            } else {
                experienceText.setText(experienceList.get(position).getCode());
                experienceIndex = position;
            }
        } else if (type == 0) {
            if (position == -1) {
                qualificationText.setText("");
                qualificationIndex = -1;
            } else {
                qualificationText.setText(qualificationList.get(position).getCode());
                qualificationIndex = position;
            }
        }
    }

    /**
     * Type codes match the loadReference calls in onCreate: 1 is job nature, 5 is experience and 3
     * is qualification. Other types are ignored, and a null list leaves the field unchanged.
     */
    @Override
    protected void onReferenceLoaded(int type, List<Tag> refList) {

        if (refList == null) {
            return;
        }
        if (type == 1) {
            jobNatureList = refList;

        } else if (type == 5) {
            experienceList = refList;
        } else if (type == 3) {
            qualificationList = refList;

        }
    }

    /**
     * false returns without action. On true, a pending restore selects by the posting's category;
     * otherwise the education picker opens with the current selection.
     */
    @Override
    public void onEducationsLoaded(boolean success) {
        if (success == false) {
            return;
        }

        if (qualificationPending) {
            restoreQualification();

        } else {
            openSelectActivity(5, "學歷", qualificationIndex);
        }
    }

    /**
     * The whole body is inside one catch-all, so any exception silently drops the rest. For
     * example, a null data, when a screen returns without an intent, throws at getExtras and no
     * branch runs. 1200 and 1300 are checked independently, while 3001, 3007 and 1002 form one
     * else-if chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            Bundle bundle = data.getExtras();


            if (requestCode == 1200){
                if (resultCode == RESULT_OK) {
                    String newMobile = bundle.getString("newmobile");
                    final TextView changeMobile = (TextView) findViewById(R.id.reg_contactno_edittext);
                    // Only the displayed number changes here; it is sent with the next profile
                    // save.
                    changeMobile.setText(newMobile);

                    Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this,"已成功更改手提電話號碼", "");
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
           if (requestCode == 1300){
                if (resultCode == RESULT_OK) {
                    Dialog dialog = new ExitDialog(MemberPageQuickApplyActivity.this,"已成功更改密碼", "");
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }

            if (requestCode == 3001) {
                // A delete result on request 3001 leaves careers and rows untouched.
                Boolean mDelete = data.getBooleanExtra("delete", false);
                final int curPos = (int) data.getIntExtra("curpos", -1);
                // Recounted from careers so that row numbering follows the array, whatever earlier
                // handlers left in workExpCount.
                workExpCount = careers.length();
                if (resultCode == RESULT_OK) {
                    if (mDelete == true) {
                    } else {
                        // With curpos -1, the count becomes the new entry's 1-based position. For
                        // example, 2 entries give 3, and the row id set below is 2, which is the
                        // index the put gives the new entry.
                        if (curPos == -1) {
                            workExpCount++;
                        }
                        Log.d("curposmWorkExpPaphPos", String.valueOf(workExpCount));
                        workExpContainer = (LinearLayout) this.findViewById(R.id.blank_linear_layout);
                        jobNatureIndex = data.getIntExtra("jobnature", -1);
                        data.getIntExtra("jobindustry", -1);
                        experienceIndex = data.getIntExtra("jobexp", -1);
                        jobPosition = data.getStringExtra("jobposition");
                        // Empty industry or nature text is stored and shown as the fixed fallback
                        // string; a missing extra throws, and the outer catch drops the whole
                        // result.
                        final String workIndustry = data.getStringExtra("jobindustrytext").equals("")?"其他":data.getStringExtra("jobindustrytext");
                        final String workJobNature = data.getStringExtra("jobnaturetext").equals("")?"其他":data.getStringExtra("jobnaturetext");
                        final String jobExpText = data.getStringExtra("jobexptext");
                        final Integer jobExpInt = data.getIntExtra("jobexpvalue", 0);
                        final String position = jobPosition;

                        JSONObject subJsonObj = new JSONObject();
                        try {
                            subJsonObj.put("industry", workIndustry);
                            subJsonObj.put("category", workJobNature);
                            subJsonObj.put("experience", jobExpInt);
                            subJsonObj.put("position", position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Appended last, matching the row added at the end of the container below;
                        // row id i and careers index i describe the same entry.
                        careers.put(subJsonObj);
                        Log.d("mWorkExpJSArray", careers.toString());

                        // workExpText is replaced each time, so it refers to the most recently
                        // built row's text view.
                        workExpText = new TextView(this);
                        String workExpString = "";
                        workExpString = workExpString + "行業 : " + workIndustry + "&lt;br&gt;";
                        workExpString = workExpString + "工種 : " + workJobNature + "&lt;br&gt;";
                        workExpString = workExpString + "年資 : " + jobExpText + "&lt;br&gt;";
                        workExpString = workExpString + "職位 : " + position + "&lt;br&gt;&lt;br&gt;";

                        workExpText.setTextColor(Color.parseColor("#808080"));
                        // The text is decoded twice: the first pass turns "&lt;br&gt;" into
                        // "<br>", and the second renders those as line breaks.
                        workExpText.setText(Html.fromHtml(Html.fromHtml(workExpString).toString()));

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                        layoutParams.setMargins(0, 0, 0, 0);
                        final RelativeLayout tempLayout = new RelativeLayout(this, null, R.style.list_item_middle);
                        tempLayout.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        textViewParams.setMargins(25, 25, 0, 0);
                        workExpText.setLayoutParams(textViewParams);

                        Drawable setting = getResources().getDrawable(R.drawable.btn_edit);
                        // A fixed width of 3000 px, combined with the icon bounds below, pushes
                        // the edit icon 810 px into the row from its left slot.
                        workExpText.setWidth(3000);
                        workExpText.setTextColor(Color.BLACK);
                        Drawable image = ContextCompat.getDrawable(this, R.drawable.btn_edit);
                        image.setBounds(810, 0, 890, 80);
                        workExpText.setCompoundDrawables(image, null, null, null);

                        tempLayout.setId((int) (workExpCount - 1));
                        // The handler reads the row's id at click time, so it sees renumbering
                        // after a delete; the other values are the ones captured when the row was
                        // built.
                        tempLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String mText = String.valueOf(workExpCount);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                bundle.putInt("curpos", (int) tempLayout.getId());
                                bundle.putString("jobindustry", workIndustry);
                                bundle.putString("jobnature", workJobNature);
                                bundle.putInt("jobexp", jobExpInt);
                                bundle.putString("jobexptext", jobExpText);
                                bundle.putString("jobposition", position);

                                bundle.putInt("curpos", (int) tempLayout.getId());

                                bundle.putString("mode", "withpos");
                                intent.putExtras(bundle);
                                intent.setClass(MemberPageQuickApplyActivity.this, WorkExpActivity.class);

                                // Request 3007 returns to the edit/delete branch with curpos set
                                // to this row's id.
                                startActivityForResult(intent, 3007);
                                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

                            }
                        });

                        tempLayout.addView(workExpText);
                        // Added at the end, so child position equals the row id as long as ids
                        // follow array order.
                        workExpContainer.addView(tempLayout);

                    }

                }
            } else if (requestCode == 3007) {

                if (resultCode == RESULT_OK) {

                    Boolean mDelete = data.getBooleanExtra("delete", false);
                    int mWorkPaphPos = data.getIntExtra("curpos", -1);

                    if (mDelete == true) {

                        Log.d("mWorkexp", careers.toString());

                        Log.d("mWorkexp", String.valueOf(mWorkPaphPos));
                        // Ids above the deleted one shift down by one so they keep matching
                        // careers after removal. For example, deleting id 1 from ids 0,1,2 makes
                        // the last row 1, while the deleted row keeps 1 until it is removed by
                        // position. This requires workExpContainer to have been set by an earlier
                        // add or profile load.
                        for (int a = 0; a < workExpContainer.getChildCount(); a++) {
                            int mWorkContainerChild = workExpContainer.getChildAt(a).getId();
                            if (mWorkContainerChild > mWorkPaphPos){
                                mWorkContainerChild--;
                                workExpContainer.getChildAt(a).setId(mWorkContainerChild);
                            }
                        }

                        // careers shifts later entries down in the same way, and workExpCount is
                        // recounted.
                        careers.remove(mWorkPaphPos);
                        workExpCount = careers.length();
                        workExpContainer = (LinearLayout) this.findViewById(R.id.blank_linear_layout);
                        // Removed by child position, which equals the old id because rows are kept
                        // in array order.
                        workExpContainer.removeViewAt(mWorkPaphPos);


                        Log.d("mWorkexp1", careers.toString());

                    } else {

                        workExpContainer = (LinearLayout) this.findViewById(R.id.blank_linear_layout);
                        jobNatureIndex = data.getIntExtra("jobnature", -1);
                        data.getIntExtra("jobindustry", -1);
                        experienceIndex = data.getIntExtra("jobexp", -1);
                        jobPosition = data.getStringExtra("jobposition");
                        // Unlike the add path, empty texts are stored as received, without the
                        // fallback.
                        final String workIndustry = data.getStringExtra("jobindustrytext");
                        final String workJobNature = data.getStringExtra("jobnaturetext");
                        final String jobExpText = data.getStringExtra("jobexptext");
                        final Integer jobExpInt = data.getIntExtra("jobexpvalue", 0);
                        final String position = jobPosition;

                        JSONObject subJsonObj = new JSONObject();
                        try {
                            subJsonObj.put("industry", workIndustry);
                            subJsonObj.put("category", workJobNature);
                            subJsonObj.put("experience", jobExpInt);
                            subJsonObj.put("position", position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("curpos" , String.valueOf(mWorkPaphPos));
                        // The edited row is found by id, removed, rebuilt and reinserted at the
                        // same position, so order and ids stay aligned.
                        RelativeLayout relativeLayout = (RelativeLayout) workExpContainer.findViewById(mWorkPaphPos);
                        workExpContainer.removeView(relativeLayout);

                        try {
                            // put with an index replaces the entry at that index.
                            careers.put(mWorkPaphPos, subJsonObj);
                            Log.d("mWorkExpJSArray1", careers.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("mWorkExpJSArray", careers.toString());

                        workExpText = new TextView(this);
                        String workExpString = "";
                        workExpString = workExpString + "行業 : " + workIndustry + "&lt;br&gt;";
                        workExpString = workExpString + "工種 : " + workJobNature + "&lt;br&gt;";
                        workExpString = workExpString + "年資 : " + jobExpText + "&lt;br&gt;";
                        workExpString = workExpString + "職位 : " + position + "&lt;br&gt;&lt;br&gt;";

                        workExpText.setTextColor(Color.parseColor("#808080"));
                        workExpText.setText(Html.fromHtml(Html.fromHtml(workExpString).toString()));

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                        layoutParams.setMargins(0, 0, 0, 0);
                        final RelativeLayout tempLayout = new RelativeLayout(this, null, R.style.list_item_middle);
                        tempLayout.setLayoutParams(layoutParams);
                        tempLayout.setId(mWorkPaphPos);

                        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        textViewParams.setMargins(25, 25, 0, 0);
                        workExpText.setLayoutParams(textViewParams);

                        workExpText.setWidth(3000);
                        workExpText.setTextColor(Color.BLACK);
                        Drawable setting = getResources().getDrawable(R.drawable.btn_edit);
                        Drawable image = ContextCompat.getDrawable(this, R.drawable.btn_edit);
                        image.setBounds(810, 0, 890, 80);
                        workExpText.setCompoundDrawables(image, null, null, null);

                        tempLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();

                                bundle.putInt("curpos", (int) tempLayout.getId());
                                bundle.putString("jobindustry", workIndustry);
                                bundle.putString("jobnature", workJobNature);
                                bundle.putInt("jobexp", jobExpInt);
                                bundle.putString("jobexptext", jobExpText);
                                bundle.putString("jobposition", position);
                                bundle.putString("mode", "withpos");
                                intent.putExtras(bundle);
                                intent.setClass(MemberPageQuickApplyActivity.this, WorkExpActivity.class);

                                startActivityForResult(intent, 3007);
                                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

                            }
                        });

                        tempLayout.addView(workExpText);
                        // Inserted at the child position it came from, keeping child order equal
                        // to careers order.
                        workExpContainer.addView(tempLayout, mWorkPaphPos);

                    }

                }

            } else if (requestCode == 1002) {
                if (resultCode == RESULT_OK) {
                    int tag = data.getIntExtra("reftag", -1);
                    int expIdx = data.getIntExtra("index", -1);

                    // Only the education picker's tag is handled. expIdx indexes app.recordListC,
                    // so a null list throws into the outer catch.
                    if (tag == 5) {
                        qualificationIndex = expIdx;
                        qualificationText.setText(app.recordListC.get(qualificationIndex).getName());
                        // A value that is not an integer throws after the index and text were
                        // already updated, leaving educationId unchanged.
                        educationId = Integer.parseInt(app.recordListC.get(qualificationIndex).getValue());
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // with no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title-bar request must precede setContentView below, since window features cannot be
        // requested once content is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_page_quick_apply);

        pageLabel = "Registration View";
        this.showLoginButton = false;
        title = getResources().getString(R.string.memberpage_title);
        setupTitleBar(true);

        // Saved state is only logged; nothing is restored from it.
        if (savedInstanceState != null) {
            String jobIndustry = savedInstanceState.getString("jobindustry");
            // A restored state without "jobindustry" logs the text "null".
            Log.d("mworkexpjobindustry", String.valueOf(jobIndustry));
        }

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; a missing CurrentJobID key gives 0.
        currentJobId = bundle.getInt("CurrentJobID");
        // Views must be bound before any callback writes into them.
        initViews();

        // The type codes passed here decide which list onReferenceLoaded fills.
        loadReference(5, "https://www.listing.example/api/api/refs/workexperiences");
        loadReference(1, "https://www.listing.example/api/api/refs/jobnatures");
        loadReference(3, "https://www.listing.example/api/api/refs/educations");

        Button cancelButton = (Button) findViewById(R.id.reg_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* SMS Send */
        smsSendButton = (Button) findViewById(R.id.reg_sms_send_btn);
        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a fresh client rather than the shared one. Any successful response shows
                // the sent toast and the body is only logged; a failure shows the network toast.
                new AsyncHttpClient().get("http://dummy.restapiexample.com/api/v1/employees", new AsyncHttpResponseHandler() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(MemberPageQuickApplyActivity.this, "SMS已經送出,請查收", Toast.LENGTH_LONG).show();
                        Log.d("Response Click", String.valueOf(response));
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, String response) {
                        t.printStackTrace();
                        Toast.makeText(MemberPageQuickApplyActivity.this, "SMS 不能送出,請檢查網絡", Toast.LENGTH_LONG).show();

                    }
                });
            }
        });

    }
}
