/*
 * Collects a user's registration details on one screen, checks them in a fixed order, and posts
 * them as JSON through a shared HTTP client, then passes the returned member id to a mobile
 * verification screen. Choice fields work in two ways. Some open an in-screen SelectItemDialog
 * over reference lists that loadReference fills through onReferenceLoaded, and the choice comes
 * back through onSelectionChanged. Others start a picker activity under request code 1002, whose
 * result onActivityResult resolves against app.recordListB, app.recordListC or app.alertList; when
 * such a list is still null, the click starts a load and the matching on...Loaded callback opens
 * the picker. Work experience entries come back from WorkExpActivity under codes 3001 (new) and
 * 3007 (edit) and are kept both in workExpArray and as clickable rows inside the blank layout.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Posting;
import app.model.Option;
import app.model.Tag;
import app.imageloader.EmailValidator;
import app.imageloader.SelectItemDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationQuickERActivity extends JobBaseActivity
{

    /**
     * When true, onEducationsLoaded restores the qualification from registrationData instead of
     * opening the picker; restoreQualification sets it back to false.
     */
    boolean pendingRefresh;
    EditText contactEdit;
    EditText emailEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    EditText firstNameEdit;
    EditText lastNameEdit;
    Button smsButton;
    Button workExpButton;
    /**
     * Each index is -1 while nothing is chosen. qualificationIndex is written from two sources:
     * educationList via onSelectionChanged tag 0, and app.recordListC via a tag 5 picker result.
     * industryIndex indexes app.recordListB and must not be -1 when the form is submitted.
     */
    int jobNatureIndex = -1;
    int qualificationIndex = -1;
    int experienceIndex = -1;
    int industryIndex = -1;
    /**
     * Index into app.alertList, set only by a tag 4 picker result.
     */
    int packageIndex = -1;
    TextView jobNatureText;
    TextView experienceText;
    TextView qualificationText;
    TextView privacyText;
    TextView industryText;
    TextView packageText;
    /**
     * Dialog sources filled by onReferenceLoaded: refType 1 gives job natures, 5 gives experiences
     * and 3 gives educations. Each stays null until its load succeeds, and the matching click
     * shows a downloading toast until then.
     */
    List<Tag> jobNatureList;
    List<Tag> experienceList;
    List<Tag> educationList;
    LinearLayout jobNatureLayout;
    LinearLayout experienceLayout;
    LinearLayout qualificationLayout;
    LinearLayout industryLayout;
    LinearLayout packageLayout;
    /**
     * Read only by restoreQualification and restoreIndustry, which match its category and job id
     * against list item names.
     */
    Posting registrationData;
    Button doneButton;
    /**
     * One JSON object per work experience entry. New entries are appended in arrival order, and an
     * edited entry replaces the element at its curpos.
     */
    JSONArray workExpArray = new JSONArray();
    /**
     * Reassigned to a new TextView for every returned entry, so it refers only to the most
     * recently built row; it is null until the first one.
     */
    TextView workExpText;
    LinearLayout blankLayout;
    String jobPosition;
    /**
     * Counts entries added with curpos -1. The new row's view id is workExpCount - 1, so the first
     * row gets id 0 and the second gets id 1, matching their positions in workExpArray and
     * blankLayout.
     */
    Integer workExpCount = 0;
    /**
     * When true, onIndustriesLoaded restores the industry from registrationData instead of opening
     * the picker.
     */
    Boolean industryPending = false;
    /**
     * When true, onPackagesLoaded only clears this flag and does not open the picker.
     */
    Boolean packagePending = false;


 /**
  * Starts the generic picker with the reference tag, a title and the current index, so the picker
  * can mark the existing choice. The tags used here are 5 (qualification), 2 (industry) and 4
  * (package). The result returns under request code 1002 with "reftag" and "index" extras and is
  * handled at the end of onActivityResult.
  */
 private void startPickerActivity(int tag,String t, int index)
    {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("reftag",tag);
        b.putString("title",t);
        b.putInt("index",index);
        intent.putExtras(b);
        intent.setClass(this, QingSelectItemActivity.class);
        startActivityForResult(intent,1002);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    public final static boolean isValidPhone(CharSequence target)
    {
        // Rejects null and any length outside 6 to 13 characters before the pattern runs. For
        // example, "12345" (5 characters) fails here, while an 8-digit number goes on to
        // Patterns.PHONE.
        if (target == null || target.length() < 6 || target.length() > 13)
        {
            return false;
        }
        else
        {
            return Patterns.PHONE.matcher(target).matches();
        }
    }
    /**
     * Linear search over app.recordListC for the first item whose name equals registrationData's
     * category. If nothing matches, qualificationIndex and the text keep their previous values.
     */
    private void restoreQualification()
    {
        pendingRefresh = false;

        for(int ii = 0; ii < app.recordListC.size(); ii++)
        {

            Option item = app.recordListC.get(ii);

            if(item.getName().equals(registrationData.getCategory()))
            {
                qualificationIndex = ii;
                qualificationText.setText(item.getName());
                break;
            }
        }

    }

    /**
     * Same search as restoreQualification, over app.recordListB against registrationData's job id.
     * The first exact name match sets industryIndex and the displayed name.
     */
    private void restoreIndustry()
    {
        industryPending = false;

        for(int ii = 0; ii < app.recordListB.size(); ii++)
        {

            Option item = app.recordListB.get(ii);

            if(item.getName().equals(registrationData.getJobId()))
            {
                industryIndex = ii;
                industryText.setText(item.getName());
                break;
            }
        }

    }
    /**
     * Looks up the form views once and attaches click handlers. The fields assigned here are read
     * later by submitRegistration and onSelectionChanged, so this must run after setContentView.
     */
    private void bindViews()
    {
        final Switch alertSwitch = (Switch) this.findViewById(R.id.reg_alert_switch);
        final Switch tipsSwitch = (Switch) this.findViewById(R.id.reg_tips_switch);
        final Switch courseSwitch = (Switch) this.findViewById(R.id.reg_course_switch);
        final Switch promoteExternalSwitch = (Switch) this.findViewById(R.id.reg_promoteexternal_switch);
        final Switch promoteInternalSwitch = (Switch) this.findViewById(R.id.reg_promoteinternal_switch);
        emailEdit = (EditText)this.findViewById(R.id.reg_email_edittext);
        passwordEdit = (EditText)this.findViewById(R.id.reg_password_edittext);
        confirmPasswordEdit = (EditText)this.findViewById(R.id.reg_confirmpassword_edittext);
        firstNameEdit = (EditText)this.findViewById(R.id.reg_firstname_edittext);
        lastNameEdit = (EditText)this.findViewById(R.id.reg_lastname_edittext);
        contactEdit = (EditText)this.findViewById(R.id.reg_contactno_edittext);
        jobNatureText  = (TextView)this.findViewById(R.id.reg_jobnature_selected_textview);
        experienceText  = (TextView)this.findViewById(R.id.reg_expericence_selected_textview);
        qualificationText  = (TextView)this.findViewById(R.id.reg_qualification_selected_textview);
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String firstname = firstNameEdit.getText().toString();
        String lastname = lastNameEdit.getText().toString();
        String contactno = contactEdit.getText().toString().trim();
        TextView tvlink3 = (TextView) findViewById(R.id.agree1_textview);
        // Opens the NewTiaokuan4Activity screen; no result is expected.
        tvlink3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                    public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(RegistrationQuickERActivity.this,NewTiaokuan4Activity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
                }
            });
        TextView tvlink = (TextView) findViewById(R.id.agree1_textview1);
        // Opens the NewTiaokuan3Activity screen; no result is expected.
        tvlink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(RegistrationQuickERActivity.this,NewTiaokuan3Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
            }
        });
        doneButton = (Button)this.findViewById(R.id.reg_done_button);
        // The done button is the only path to submitRegistration.
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                submitRegistration();
            }
        });

        privacyText = (TextView)findViewById(R.id.reg_privancy_textview);
        // Opens the privacy screen with showlogin false under request code 1000. onActivityResult
        // has no branch for 1000, so that result is ignored.
        privacyText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putBoolean("showlogin", false);
                Intent intent = new Intent();
                intent.putExtras(b);
                intent.setClass(RegistrationQuickERActivity.this, PrivancyActivity.class);
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        qualificationLayout = (LinearLayout)findViewById(R.id.reg_qualification_linearlayout);
        qualificationLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // While app.recordListC is null, the click only starts the load.
                // onEducationsLoaded then opens the picker unless pendingRefresh is set.
                if(app.recordListC == null)
                {
                    Log.d("WorkExpActivityIndustyD","1234567890");
                    loadEducations();
                }
                else
                {
                    startPickerActivity(5, "學歷",qualificationIndex);
                }
            }
        });
        qualificationText = (TextView)this.findViewById(R.id.reg_qualification_selected_textview);
        industryText = (TextView)this.findViewById(R.id.qs_jobindustry_selected_textview);
        industryLayout = (LinearLayout)findViewById(R.id.qs_jobindustry_linearlayout);
        industryLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Same lazy pattern for industries: loadIndustries, then onIndustriesLoaded opens
                // the tag 2 picker.
                if(app.recordListB == null)
                {
                    Log.d("WorkExpActivityIndustyD","1234567890");
                    loadIndustries();
                }
                else
                {
                    startPickerActivity(2,"選擇行業",industryIndex);
                }
            }
        });
        packageText = (TextView)this.findViewById(R.id.kuaiqing_package_id_selected_textview);
        packageLayout = (LinearLayout)findViewById(R.id.kuaiqing_package_id_linearlayout);
        packageLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Same lazy pattern for app.alertList, finished by onPackagesLoaded.
                if(app.alertList == null)
                {
                    loadPackages();
                }
                else
                {
                    startPickerActivity(4, "刊登時間",packageIndex);
                }
            }
        });
        experienceLayout = (LinearLayout)findViewById(R.id.reg_expericence_linearlayout);
        experienceLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // experienceList is filled by the refType 5 load in onCreate. The dialog's tag 1
                // routes the choice to the experience branch of onSelectionChanged.
                if(experienceList == null)
                {
                    Toast.makeText(RegistrationQuickERActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SelectItemDialog d = new SelectItemDialog();
                    d.createDialog(RegistrationQuickERActivity.this, RegistrationQuickERActivity.this, 0, 1, experienceList, R.style.CustomDialogNew, experienceIndex, null);
                }
            }
        });
        experienceText = (TextView)this.findViewById(R.id.reg_expericence_selected_textview);
        jobNatureLayout = (LinearLayout)findViewById(R.id.reg_jobnature_linearlayout);
        jobNatureLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // jobNatureList comes from the refType 1 load, and dialog tag 2 routes to the job
                // nature branch.
                if(jobNatureList == null)
                {
                    Toast.makeText(RegistrationQuickERActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SelectItemDialog d = new SelectItemDialog();
                    d.createDialog(RegistrationQuickERActivity.this, RegistrationQuickERActivity.this, 0, 2, jobNatureList, R.style.CustomDialogNew, jobNatureIndex, null);
                }
            }
        });
        jobNatureText = (TextView)this.findViewById(R.id.reg_jobnature_selected_textview);

        workExpButton = (Button)this.findViewById(R.id.work_exp_btn);
        // Each tap opens WorkExpActivity to add a new entry.
        workExpButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view) {
                openWorkExperience();

            }

        });
    }

    private void clearPackagePending()
    {
        packagePending = false;

    }

    /**
     * Reads every input and runs the checks in a fixed order: phone format, contact, first name,
     * last name, password, password match, email, address, WhatsApp number, industry, then both
     * agreement boxes. The first failing check shows an ExitDialog and nothing is sent. The
     * request is posted only when all checks pass.
     */
    private void submitRegistration()
    {
        final String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String firstname = firstNameEdit.getText().toString();
        String lastname = lastNameEdit.getText().toString();
        // Trimmed before validation and posting, so surrounding spaces never count toward the 6 to
        // 13 character limit.
        final String contactno = contactEdit.getText().toString().trim();
        EditText whatsappEdit = (EditText)findViewById(R.id.reg_whatsapp_edittext);
        // The posted WhatsApp number is trimmed, while the check further down reads the untrimmed
        // text again.
        String whatsappno = whatsappEdit.getText().toString().trim();
        EditText addressEdit = (EditText)findViewById(R.id.reg_address_edittext);
        String address = addressEdit.getText().toString();
        CheckBox agreecheckbox = (CheckBox) findViewById(R.id.agreerule);
        CheckBox agreecollectcheckbox = (CheckBox) findViewById(R.id.agreecollect);
        EditText businesscertEdit = (EditText)findViewById(R.id.reg_businesscert_edittext);
        String businesscertno = businesscertEdit.getText().toString();
        EditText companyEdit = (EditText)findViewById(R.id.reg_company_edittext);
        String comapanyname = companyEdit.getText().toString();
        if(!isValidPhone(contactno))
        {
            ExitDialog conFirmDialog = new ExitDialog(this, "電話格式不正確","");
            conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            conFirmDialog.show();
        }
        else if(contactno == null || contactno.length() == 0)
        {
            ExitDialog conFirmDialog = new ExitDialog(this, getResources().getString(R.string.prompt_entercontactno),"");
            conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            conFirmDialog.show();
        }
        else if(firstname == null || firstname.length() == 0)
        {
            ExitDialog conFirmDialog = new ExitDialog(this, getResources().getString(R.string.prompt_enterfirstname),"");
            conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            conFirmDialog.show();
        }
        else if(lastname == null || lastname.length() == 0)
        {
            ExitDialog conFirmDialog = new ExitDialog(this, getResources().getString(R.string.prompt_enterlastname),"");
            conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            conFirmDialog.show();
        }
        else
        {
            // Captured in a final local so the success callback can forward the password to the
            // verification screen.
            final String passwordcheck = password;
            Log.d("response_json","0");
            if(password == null || password.length() == 0)
            {
                ExitDialog conFirmDialog = new ExitDialog(this, "輸入密碼","");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else if(!password.equals(confirmPassword))
            {
                ExitDialog conFirmDialog = new ExitDialog(this, getResources().getString(R.string.prompt_passwordnotmatch),"");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else if(!EmailValidator.isValid(email) && !email.equals(""))
            {
                ExitDialog conFirmDialog = new ExitDialog(this, getResources().getString(R.string.prompt_invalidemail),"");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else if(address == null || address.length() == 0)
            {
                ExitDialog conFirmDialog = new ExitDialog(this, "請輸入聯絡地址","");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else if(!isValidPhone(whatsappEdit.getText().toString()) && !whatsappEdit.getText().toString().equals(""))
            {
                ExitDialog conFirmDialog = new ExitDialog(this, "Whatsapp號碼格式不正確","");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else if(industryIndex == -1)
            {
                ExitDialog conFirmDialog = new ExitDialog(this, "請選擇行業","");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else if(agreecheckbox.isChecked() == false || agreecollectcheckbox.isChecked() == false )
            {
                ExitDialog conFirmDialog = new ExitDialog(this, "請剔選同意條款方格","");
                conFirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                conFirmDialog.show();
            }
            else
            {

                Log.d("response_json","Qual_return");
                // The loading view is shown here. The success and failure callbacks hide it again.
                setLoadingVisibility(View.VISIBLE);
                // The timeout is set on the shared client from HttpClientHolder, so it also stays
                // in effect for later requests made through that client.
                AsyncHttpClient client = HttpClientHolder.getClient();
                client.setTimeout(40000);
                JSONObject getRegisterJSONObject = new JSONObject();
                // A JSONException is only logged, so the request would still go out with whatever
                // fields were added before the failure.
                try {
                    getRegisterJSONObject.put("surname", lastname);
                    getRegisterJSONObject.put("given_name", firstname);
                    getRegisterJSONObject.put("tel",contactno);
                    getRegisterJSONObject.put("email",email);
                    getRegisterJSONObject.put("password",password);
                    getRegisterJSONObject.put("tel_whatsapp",whatsappno);
                    getRegisterJSONObject.put("br",businesscertno);
                    // Sends the selected industry's value rather than its displayed name, looked
                    // up by industryIndex in app.recordListB.
                    getRegisterJSONObject.put("industry", app.recordListB.get(industryIndex).getValue());
                    getRegisterJSONObject.put("company",comapanyname);
                    getRegisterJSONObject.put("address",address);
                } catch (JSONException e) {
                    Log.d("response_json", "JsonError");
                    e.printStackTrace();
                }
                ByteArrayEntity getRegisterJSONObjectEntity = null;
                // UTF-8 is a charset every Java platform must support, so this catch does not fire
                // in practice and the entity is not left null.
                try {
                    getRegisterJSONObjectEntity = new ByteArrayEntity(getRegisterJSONObject.toString().getBytes("UTF-8"));
                    getRegisterJSONObjectEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("response_json","PassJson");
                client.post(this, "https://www.hiring.example/whistle/employer/register", getRegisterJSONObjectEntity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        setLoadingVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("response_json","1234234");
                            Log.d("response_json",String.valueOf(obj.getInt("Body")));
                            Log.d("response_json",String.valueOf(obj.getInt("Status")));
                            Bundle b = new Bundle();
                            Intent intent = new Intent();
                            b.putInt("member_id", obj.getInt("Body"));
                            b.putString("password", passwordcheck);
                            b.putString("email", email);
                            b.putString("new_mobile", contactno);
                            intent.putExtras(b);
                            intent.setClass(RegistrationQuickERActivity.this, VerifyMobileActivityER.class);
                            startActivityForResult(intent, 1201);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("response_json","Success");
                        Log.d("response_json",String.valueOf(response));



                    }
                    @Override
                    public void onFinish() {
                        Log.d("response_json","finish");
                    }
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(content);
                            ExitDialog alert = new ExitDialog(RegistrationQuickERActivity.this, obj.getString("Body"),"");
                            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            alert.show();
                            setLoadingVisibility(View.GONE);
                            Log.d("response_json","Fail");
                            Log.d("hlj", "download fail ref="+content);
                        } catch (Exception e) {
                            setLoadingVisibility(View.GONE);
                            Toast.makeText(RegistrationQuickERActivity.this, "註冊失敗,請檢查網絡", Toast.LENGTH_LONG).show();
                        }
                    }

                });
            }
        }
    }

    /**
     * Starts WorkExpActivity under request code 3001 with no extras. The returned entry is
     * appended in onActivityResult.
     */
    private void openWorkExperience()
    {

        emailEdit = (EditText)this.findViewById(R.id.reg_email_edittext);
        passwordEdit = (EditText)this.findViewById(R.id.reg_password_edittext);
        confirmPasswordEdit = (EditText)this.findViewById(R.id.reg_confirmpassword_edittext);
        firstNameEdit = (EditText)this.findViewById(R.id.reg_firstname_edittext);
        lastNameEdit = (EditText)this.findViewById(R.id.reg_lastname_edittext);
        contactEdit = (EditText)this.findViewById(R.id.reg_contactno_edittext);
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String firstname = firstNameEdit.getText().toString();
        String lastname = lastNameEdit.getText().toString();
        String contactno = contactEdit.getText().toString().trim();
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        String workExpTextTemp;
        // The try is needed because workExpText is null until the first work experience row has
        // been built, and reading it earlier would throw.
        try{

            workExpTextTemp = String.valueOf(workExpText.getText());
        }catch(Exception e){

        }
        Intent intent = new Intent();
        intent.setClass(this, WorkExpActivity.class);
        startActivityForResult(intent, 3001);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }
    /**
     * Handles choices from the in-screen dialogs. The tag is the number passed to createDialog: 2
     * for job nature, 1 for experience, 0 for qualification. An index of -1 clears both the text
     * and the stored index; any other index shows that list item's code.
     */
    @Override
    public void onSelectionChanged(int refType, int tag, int index, HashMap<Integer, String> selectedValues)
    {
        if(tag == 2)
        {
            if(index == -1)
            {
                jobNatureText.setText("");
                jobNatureIndex = -1;
            }
            else
            {
                jobNatureText.setText(jobNatureList.get(index).getCode());
                jobNatureIndex = index;
            }

        }
        else if(tag == 1)
        {
            if(index == -1)
            {
                experienceText.setText("");
                experienceIndex = -1;
            }
            else
            {
                experienceText.setText(experienceList.get(index).getCode());
                experienceIndex = index;
            }
        }
        else if(tag == 0)
        {
            if(index == -1)
            {
                qualificationText.setText("");
                qualificationIndex = -1;
            }
            else
            {
                // Reads educationList, so qualificationIndex here points into that list, not into
                // app.recordListC.
                qualificationText.setText(educationList.get(index).getCode());
                qualificationIndex = index;
            }
        }
    }
    @Override
    protected void onReferenceLoaded(int refType, List<Tag> tags)
    {

        // A null list is ignored, which keeps any list already loaded.
        if (tags == null)
            return;
        // The refType numbers match the loadReference calls in onCreate. refType 2 (industries) is
        // requested there but not stored by this method.
        if(refType == 1)
        {
            jobNatureList = tags;
        }
        else if(refType == 5)
        {
            experienceList = tags;
        }
        else if(refType == 3)
        {
            educationList = tags;
        }

    }

    @Override
    public void onEducationsLoaded(boolean success) {
        // On a failed load nothing opens, so the user has to tap the field again to retry.
        if(!success)return;

        // Opens the picker only when no restore is pending, so a load started by a restore does
        // not pop up a picker.
        if(pendingRefresh)
        {
            restoreQualification();
        }
        else
        {
            startPickerActivity(5,"選擇學歷",qualificationIndex);
        }
    }

    @Override
    public void onIndustriesLoaded(boolean success) {
        // Same flow for industries: restore if industryPending is set, otherwise open the tag 2
        // picker.
        if(!success)return;

        if(industryPending)
        {
            restoreIndustry();
        }
        else
        {
            startPickerActivity(2,"選擇行業",industryIndex);
        }
    }

    @Override
    public void onPackagesLoaded(boolean success) {
        // Same flow for packages: clear the pending flag, otherwise open the tag 4 picker.
        if(!success)return;

        if(packagePending)
        {
            clearPackagePending();
        }
        else
        {
            startPickerActivity(4,"選擇連續刊登次數",packageIndex);
        }
    }
    /**
     * Request code 1201 with RESULT_OK means the mobile number was verified. This
     * screen then closes with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1201) && (resultCode == RESULT_OK))
        {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
        }
        // Any exception while rebuilding work experience rows is swallowed, including a null data
        // Intent. The picker handling below then still runs.
        try
        {
            if(requestCode == 3001)
            {
                // curpos -1 marks a brand new entry. Only then does the row count grow, and the
                // count sets the new row's id.
                int curpos = data.getIntExtra("curpos",-1);
                if (resultCode == RESULT_OK)
                {
                    if(curpos == -1)
                    {
                        workExpCount++;
                    }
                    // The container that holds one row per work experience entry.
                    blankLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
                    // The returned indices overwrite the screen's own job nature and experience
                    // selections. The screen's industry selection is kept.
                    jobNatureIndex = data.getIntExtra("jobnature",-1);
                    int jobIndustryIndex = data.getIntExtra("jobindustry", -1);
                    experienceIndex = data.getIntExtra("jobexp", -1);
                    jobPosition = data.getStringExtra("jobposition");
                    final String jobindustrytext = data.getStringExtra("jobindustrytext");
                    final String jobnaturetext = data.getStringExtra("jobnaturetext");
                    final String jobexptext = data.getStringExtra("jobexptext");
                    // Defaults to 0 if the extra is missing, so the stored experience value is
                    // numeric either way.
                    final Integer jobexpval = data.getIntExtra("jobexpvalue", 0);
                    final String jobpositiontext = jobPosition;

                    // The entry keeps display text for industry and category, the numeric
                    // experience value and the position string.
                    JSONObject jWorkExpJSArray = new JSONObject();
                    try
                    {
                        jWorkExpJSArray.put("industry", jobindustrytext);
                        jWorkExpJSArray.put("category", jobnaturetext);
                        jWorkExpJSArray.put("experience", jobexpval);
                        jWorkExpJSArray.put("position", jobpositiontext);


                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Always appended at the end of workExpArray, whatever curpos was.
                    workExpArray.put(jWorkExpJSArray);
                    Log.d("mWorkExpJSArray",workExpArray.toString());
                    workExpText  = new TextView(this);
                    String workexpdesc = "";
                    // Each field ends with an escaped line break, and the last field with two.
                    workexpdesc += "行業 : " + jobindustrytext + "&lt;br&gt;";
                    workexpdesc += "工種 : " + jobnaturetext + "&lt;br&gt;";
                    workexpdesc += "年資 : " + jobexptext + "&lt;br&gt;";
                    workexpdesc += "職位 : " + jobpositiontext + "&lt;br&gt;&lt;br&gt;";
                    // the first pass turns the escaped tags into markup, the second renders the line breaks
                    workExpText.setText(Html.fromHtml(Html.fromHtml(workexpdesc).toString()));
                    // These rules are RelativeLayout-specific; the row is added to blankLayout
                    // after all other rows.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                    params.setMargins(0, 0, 0, 0);
                    final RelativeLayout rl3 = new RelativeLayout(this,null,R.style.list_item_middle);
                    rl3.setLayoutParams(params);
                    // For example, after the second new entry workExpCount is 2, so this row gets
                    // id 1. The click handler reads that id back as curpos, so an edit targets
                    // this entry.
                    rl3.setId(workExpCount - 1);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp3.setMargins(25, 25, 0, 0);
                    workExpText.setLayoutParams(lp3);
                    Drawable x = getResources().getDrawable(R.drawable.btn_edit);
                    // Puts the edit icon to the right of the text, 600 pixels away.
                    workExpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_edit, 0);
                    workExpText.setCompoundDrawablePadding(600);
                    rl3.addView(workExpText);

                    // Re-opens WorkExpActivity in "withpos" mode with this row's id as curpos. The
                    // edited entry returns under request code 3007.
                    rl3.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            Integer curpos = workExpCount;

                            Bundle b = new Bundle();
                            Intent intent = new Intent();
                            b.putInt("curpos",rl3.getId());
                            b.putString("mode", "withpos");
                            intent.putExtras(b);
                            intent.setClass(RegistrationQuickERActivity.this, WorkExpActivity.class);
                            startActivityForResult(intent, 3007);
                            overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
                        }
                    }   );

                    blankLayout.addView(rl3);
                }
            }
            else if(requestCode == 3007)
            {
                if (resultCode == RESULT_OK)
                {
                    int curpos = data.getIntExtra("curpos",-1);
                    blankLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
                    jobNatureIndex = data.getIntExtra("jobnature",-1);
                    int jobIndustryIndex = data.getIntExtra("jobindustry", -1);
                    experienceIndex = data.getIntExtra("jobexp", -1);
                    jobPosition = data.getStringExtra("jobposition");
                    final String jobindustrytext = data.getStringExtra("jobindustrytext");
                    final String jobnaturetext = data.getStringExtra("jobnaturetext");
                    final String jobexptext = data.getStringExtra("jobexptext");
                    final Integer jobexpval = data.getIntExtra("jobexpvalue", 0);
                    final String jobpositiontext = jobPosition;

                    JSONObject jWorkExpJSArray = new JSONObject();
                    try
                    {
                        jWorkExpJSArray.put("industry", jobindustrytext);
                        jWorkExpJSArray.put("category", jobnaturetext);
                        jWorkExpJSArray.put("experience", jobexpval);
                        jWorkExpJSArray.put("position", jobpositiontext);


                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Log.d("curpos",String.valueOf(curpos));
                    // For example, editing the second of three rows (curpos 1) removes the view
                    // with id 1, writes the entry at index 1 and reinserts the new row at child
                    // position 1, so the row order is kept.
                    RelativeLayout oldRow = (RelativeLayout) blankLayout.findViewById(curpos);

                    blankLayout.removeView(oldRow);
                    try {
                        // JSONArray.put(index, value) overwrites an existing element, pads with
                        // nulls past the end and throws on a negative index. That exception is
                        // only logged here.
                        workExpArray.put(curpos,jWorkExpJSArray);
                        Log.d("mWorkExpJSArray1",workExpArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("mWorkExpJSArray",workExpArray.toString());
                    workExpText  = new TextView(this);
                    String workexpdesc = "";
                    workexpdesc += "行業 : " + jobindustrytext + "&lt;br&gt;";
                    workexpdesc += "工種 : " + jobnaturetext + "&lt;br&gt;";
                    workexpdesc += "年資 : " + jobexptext + "&lt;br&gt;";
                    workexpdesc += "職位 : " + jobpositiontext + "&lt;br&gt;&lt;br&gt;";
                    workExpText.setText(Html.fromHtml(Html.fromHtml(workexpdesc).toString()));
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                    params.setMargins(0, 0, 0, 0);
                    final RelativeLayout rl3 = new RelativeLayout(this,null,R.style.list_item_middle);
                    rl3.setLayoutParams(params);
                    // Reuses the same id, so later edits of this row still find it and carry the
                    // same curpos.
                    rl3.setId(curpos);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp3.setMargins(25, 25, 0, 0);
                    workExpText.setLayoutParams(lp3);
                    Drawable x = getResources().getDrawable(R.drawable.btn_edit);
                    workExpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_edit, 0);
                    workExpText.setCompoundDrawablePadding(600);

                    rl3.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            Bundle b = new Bundle();
                            Intent intent = new Intent();
                            b.putInt("curpos",rl3.getId());
                            b.putString("mode", "withpos");
                            intent.putExtras(b);
                            intent.setClass(RegistrationQuickERActivity.this, WorkExpActivity.class);
                            startActivityForResult(intent, 3007);
                            overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
                        }
                    }   );
                    rl3.addView(workExpText);
                    // Inserted at curpos instead of appended, so the row stays where the old one
                    // was.
                    blankLayout.addView(rl3,curpos);
                }

            }
        }catch(Exception e){

        }
        // Result from startPickerActivity. The reftag decides which list the index refers to: 5 is
        // app.recordListC, 2 is app.recordListB and 4 is app.alertList.
        if(requestCode == 1002 && resultCode == RESULT_OK)
        {
            int tag = data.getIntExtra("reftag", -1);
            int index = data.getIntExtra("index", -1);
            if(tag == 5)
            {
                qualificationIndex = index;
                qualificationText.setText(app.recordListC.get(index).getName());
                int qualificationid = Integer.parseInt(app.recordListC.get(index).getValue());
            }
            else if(tag == 2)
            {
                industryIndex = index;
                industryText.setText(app.recordListB.get(index).getName());
                Log.d("WorkExpActivityIndustyS",app.recordListB.get(index).getName());
            }
            else if(tag == 4)
            {
                packageIndex = index;
                // Shows the package keyword and total, e.g. keyword "A" with total 300 shows "A -
                // HK$300".
                packageText.setText(app.alertList.get(index).getKeyword() + " - HK$" + app.alertList.get(index).getTotal() );
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content is added, so this call comes
        // before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_quick_er);
        // These base class fields are assigned before setupTitleBar is called.
        pageLabel = "Registration View";
        showLoginButton = false;
        title = "快請會員註冊";
        setupTitleBar(true);
        // Saved state is only logged and nothing is restored from it. Any exception while reading
        // it is caught and logged.
        if(savedInstanceState!=null){
            try
            {
                Log.d("mworkexpjobindustry",savedInstanceState.getString("jobindustry"));
            }
            catch(Exception e)
            {
                Log.d("mworkexpjobindustry","123");
            }
        }
        // bindViews runs before the loads start, so the dialog fields and lists are wired before
        // any onReferenceLoaded callback arrives. The four loads are asynchronous and may finish
        // in any order.
        bindViews();
        loadReference(5, "https://www.careers.example/api/api/refs/workexperiences");
        loadReference(1, "https://www.careers.example/api/api/refs/jobnatures");
        loadReference(3, "https://www.careers.example/api/api/refs/educations");
        loadReference(2, "https://www.careers.example/api/api/refs/industries");
        smsButton = (Button)this.findViewById(R.id.reg_sms_send_btn);
        // Sends a GET with a new client rather than the shared one. On success or failure it only
        // shows a toast; the response body is logged and not used.
        smsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AsyncHttpClient client = new AsyncHttpClient();
                String URL = "http://dummy.restapiexample.com/api/v1/employees";
                client.get(URL, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFinish()
                    {
                    }
                    @Override
                    public void onSuccess(String response)
                    {
                        Toast.makeText(RegistrationQuickERActivity.this, "SMS己經送出,請查收", Toast.LENGTH_LONG).show();
                        Log.d("Response Click", String.valueOf(response));


                    }
                    @Override
                    public void onStart()
                    {
                    }
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        error.printStackTrace();
                        Toast.makeText(RegistrationQuickERActivity.this, "SMS 不能送出,請檢查網絡", Toast.LENGTH_LONG).show();

                    }

                });

            }
        });
    }
}
