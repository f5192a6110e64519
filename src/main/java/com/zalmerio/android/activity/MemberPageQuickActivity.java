/*
 * Member profile editing screen. On start it requests three reference lists through loadReference
 * and begins a request chain (ProfileDataLoader, then ProfileResponseHandler, then
 * EducationRefHandler) that fills the form and rebuilds one summary row per past job.
 * Work-experience rows are added, edited and deleted through WorkExpActivity results. That
 * handling keeps each row's view id, its position in the container and its index in careers equal.
 * submitProfile checks the form in a fixed order and posts it as JSON, together with careers and
 * educationId.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import com.zalmerio.android.R;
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

public class MemberPageQuickActivity extends JobBaseActivity {
	/**
	 * Set from allow_whatsapp when the profile loads, and sent back under the same key on submit.
	 */
	Switch whatsappSwitch;
	TextView mobileText,passwordText,jobNatureText,experienceText,qualificationText;
	EditText emailEdit,confirmPasswordEdit,firstNameEdit,lastNameEdit;
	LinearLayout experienceLayout,jobNatureLayout,qualificationLayout,workExpContainer;
    /**
     * Filled by onReferenceLoaded. While a list is null, its row shows a downloading toast instead
     * of a dialog.
     */
    List<Tag> experienceList ,jobNatureList ,educationList;
    Button doneButton,smsButton,workExpButton;
	TextView privacyText,workExpSummaryText;
	/**
	 * Chooses the branch in onEducationsLoaded: true restores the saved qualification and false
	 * opens the selector. restoreQualification sets it back to false.
	 */
	boolean needsRefresh=false;
	/**
	 * Career objects sent as "careers" on submit. Entry i belongs to the row whose view id and
	 * position in the work-experience container are both i, and the 3001 and 3007 handlers rely on
	 * this.
	 */
	JSONArray careers = new JSONArray();
    /**
     * Read only by restoreQualification, which matches its category against option names.
     */
    Posting refs;

	/**
	 * Selection indexes, where -1 means nothing is chosen. The selectors and dialogs receive them
	 * as the current choice.
	 */
	int jobNatureIndex=-1;
	int qualificationIndex=-1;
	int experienceIndex=-1;
	/**
	 * Display name of the matched experience option, set by ProfileResponseHandler for each career
	 * row and shown in that row's summary.
	 */
	String selectedExperienceText;

	/**
	 * Education value taken from the profile or from the qualification selector. It is sent as 0
	 * when no qualification index is set.
	 */
	int educationId = -1;
	/**
	 * Recomputed from careers.length() in the 3001 handler, and the new row's id is this count
	 * minus one.
	 */
	int workExpCount =0;
	/**
	 * Position text from the latest WorkExpActivity result.
	 */
	String jobPosition;

	public MemberPageQuickActivity() {
		new ArrayList<>();
		new HashMap<>();
	}

	/**
	 * Opens QingSelectItemActivity with the list type, title and current index under request code
	 * 1002. The 1002 branch of onActivityResult reads reftag and index back from the result.
	 */
	private void openSelector(int type, String title, int curSelIndex) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putInt("reftag", type);
		extras.putString("title", title);
		extras.putInt("index", curSelIndex);
		intent.putExtras(extras);
		intent.setClass(this, QingSelectItemActivity.class);
		startActivityForResult(intent, 1002);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}
	public static boolean isHkMobileNumber(String mobiles) {
		// Hong Kong mobile numbers: 8 digits starting with 5, 6, 8 or 9
		Pattern pat = Pattern.compile ("^(5|6|8|9)\\d{7}$");
		// Example: "91234567" matches, while "41234567" (first digit not allowed) and "9123456"
		// (seven digits) do not. submitProfile trims the text before calling this.
		Matcher mat = pat.matcher(mobiles);
		return mat.matches();
	}

	/**
	 * Scans recordListC for the first option whose name equals the category of refs and shows it.
	 * With no match, the index and label stay as they were.
	 */
	private void restoreQualification() {
		needsRefresh=false;


		for (int i = 0; i < app.recordListC.size(); i++) {
			Option rs = app.recordListC.get(i);

			if (rs.getName().equals(refs.getCategory())) {
				qualificationIndex = i;
				qualificationText.setText(rs.getName());
				break;
			}
		}
	}

	/**
	 * Binds the form views and click handlers and starts the profile load chain. onCreate calls it
	 * after setContentView, because findViewById needs the layout.
	 */
	private void initViews() {
		whatsappSwitch = (Switch) findViewById(R.id.whatsapp_switch);
		Switch jobAlerts = (Switch) findViewById(R.id.reg_alert_switch);
		Switch careerTips = (Switch) findViewById(R.id.reg_tips_switch);
		Switch coureSuggest = (Switch) findViewById(R.id.reg_course_switch);
		Switch promotePersonal = (Switch) findViewById(R.id.reg_promoteexternal_switch);
		Switch promoteJobMarket = (Switch) findViewById(R.id.reg_promoteinternal_switch);

		emailEdit = (EditText) findViewById(R.id.reg_email_edittext);
		passwordText = (TextView) findViewById(R.id.reg_password_edittext);
		confirmPasswordEdit = (EditText) findViewById(R.id.reg_confirmpassword_edittext);
		firstNameEdit = (EditText) findViewById(R.id.reg_firstname_edittext);
		lastNameEdit = (EditText) findViewById(R.id.reg_lastname_edittext);
		mobileText = (TextView) findViewById(R.id.reg_contactno_edittext);

		jobNatureText=(TextView) findViewById(R.id.reg_jobnature_selected_textview);
		experienceText=(TextView) findViewById(R.id.reg_expericence_selected_textview);
		qualificationText=(TextView) findViewById(R.id.reg_qualification_selected_textview);


		String email = emailEdit.getText().toString();
		String password = passwordText.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		String mobile = mobileText.getText().toString().trim();
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.member_mobile);

		final TextView  mobile_textview = (TextView) findViewById(R.id.reg_contactno_edittext);
		// One drawable instance serves as the left icon of both the mobile and password views. Its
		// bounds make an 80 by 80 pixel box shifted 410 pixels right and 20 up.
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.btn_edit);


		drawable.setBounds(410, -20, 490, 60);


		mobileText.setCompoundDrawables(drawable, null, null, null);


		// Tapping the mobile number opens ChangeMobileActivity under request code 1200, and the
		// new number comes back in onActivityResult.
		mobile_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(MemberPageQuickActivity.this, com.zalmerio.android.activity.ChangeMobileActivity.class);
				startActivityForResult(mIntent,1200);

			}
		});


		passwordText.setCompoundDrawables(drawable, null, null, null);


		// Opens PasswordChangeActivity with the current password text under request code 1300. On
		// return, only a confirmation message is shown.
		passwordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				TextView  passwordTextview = (TextView) findViewById(R.id.reg_password_edittext);
				mIntent.setClass(MemberPageQuickActivity.this, com.zalmerio.android.activity.PasswordChangeActivity.class);
				mIntent.putExtra("password",String.valueOf(passwordTextview.getText()));
				startActivityForResult(mIntent,1300);

			}
		});


		// First step of the profile load chain. The experience list is fetched before the profile
		// so that ProfileResponseHandler can turn experience values into names. The 40000 ms
		// timeout and the app's cookie store are set on the client from HttpClientHolder.
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		final String url = "https://www.careerhub.example/whistle/refs/experiences";
		client.get(url, new ProfileDataLoader(this));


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
				Bundle bundle = new Bundle();
				bundle.putBoolean("showlogin", false);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(MemberPageQuickActivity.this, PrivancyActivity.class);
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});


		qualificationLayout=(LinearLayout) findViewById(R.id.reg_qualification_linearlayout);
		qualificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null recordListC means the education options are not loaded, so loadEducations
				// fetches them and onEducationsLoaded then opens the selector. Otherwise the
				// selector opens at once with type 5 and the current index.
				if (app.recordListC == null) {
					Log.d("WorkExpActivityIndustyD", "1234567890");
					loadEducations();
				} else
				{
					openSelector(5, "學歷", qualificationIndex);
				}
			}
		});

		qualificationText=(TextView) findViewById(R.id.reg_qualification_selected_textview);

		experienceLayout=(LinearLayout) findViewById(R.id.reg_expericence_linearlayout);
		experienceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 marks the experience dialog, and onSelectionChanged receives it back with
				// the chosen position.
				if (experienceList==null) {
					Toast.makeText(MemberPageQuickActivity.this, getResources().getString(R.string.downloading_data),
							Toast.LENGTH_SHORT).show();
				} else {
					SelectItemDialog dialog = new SelectItemDialog();
					dialog.createDialog(MemberPageQuickActivity.this, MemberPageQuickActivity.this, 0,
							1,
							experienceList,
							R.style.CustomDialogNew,
							experienceIndex,
							null);

				}

			}
		});

		experienceText=(TextView) findViewById(R.id.reg_expericence_selected_textview);

		jobNatureLayout=(LinearLayout) findViewById(R.id.reg_jobnature_linearlayout);
		jobNatureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Job nature uses type 2 in the same way, handled by the type 2 branch of
				// onSelectionChanged.
				if (jobNatureList== null) {
					Toast.makeText(MemberPageQuickActivity.this, getResources().getString(R.string.downloading_data),
							Toast.LENGTH_SHORT).show();
				} else {
					SelectItemDialog dialog = new SelectItemDialog();
					dialog.createDialog(MemberPageQuickActivity.this, MemberPageQuickActivity.this, 0,
							2,
							jobNatureList,
							R.style.CustomDialogNew,
							jobNatureIndex, null);
				}

			}
		});

		jobNatureText=(TextView) findViewById(R.id.reg_jobnature_selected_textview);

		workExpButton=(Button) findViewById(R.id.work_exp_btn);
		workExpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWorkExperience();
			}
		});

	}

	/**
	 * Checks, in order, the first name, the last name, a non-empty mobile, its Hong Kong format
	 * and, only if given, the email. It stops at the first failure with one dialog. It then
	 * requires at least one work-experience row and posts the profile as JSON.
	 */
	private void submitProfile() {

		String email = emailEdit.getText().toString();
		String password = passwordText.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		String mobile = mobileText.getText().toString().trim();


		if (firstName == null ||firstName.length() == 0) {
			Dialog exitDialog = new ExitDialog(this, getResources().getString(R.string.prompt_enterfirstname),"");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			exitDialog.show();
		} else if (lastName == null ||lastName.length() == 0) {
			Dialog exitDialog = new ExitDialog(this, getResources().getString(R.string.prompt_enterlastname),"");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			exitDialog.show();
		} else if (mobile == null || mobile.length() == 0) {
			Dialog exitDialog = new ExitDialog(this, getResources().getString(R.string.prompt_entermobile),"");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			exitDialog.show();
		}
        else if (!isHkMobileNumber(mobile))
       {
		Dialog exitDialog = new ExitDialog(this, "手提號碼格式不正確","");
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		exitDialog.show();
		   return;
       }


		else if (email != null && email.length() != 0 && !EmailValidator.isValid(email)) {
			Dialog exitDialog = new ExitDialog(this, email + getResources().getString(R.string.prompt_invalidemail),"");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			exitDialog.show();
		}
		else {
			Log.d("response_json", "Qual");
			// With no qualification chosen, the education is sent as 0 rather than the -1 default.
			if(qualificationIndex==-1)
			{
				educationId=0;
			}
			Log.d("response_json", "Qual_return");

			LinearLayout pTxtLayout;

			pTxtLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);

			// at least one work experience entry is required
			if(pTxtLayout.getChildCount() < 1)
			{
				Dialog exitDialog = new ExitDialog(this, "請填寫工作經驗","");
				exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				exitDialog.show();
				return;

			}
					AsyncHttpClient client = HttpClientHolder.getClient();
					client.setTimeout(40000);
					final String url = "https://www.careerhub.example/whistle/employee/profile";
					// The token is read from the "user" preferences, defaults to an empty string,
					// and travels in the JSON body.
					final String TokenCurrent = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
					final JSONObject jsonBody = new JSONObject();
					try {
						// surname takes the first name field and given_name the last name field.
						// This is the same mapping ProfileResponseHandler uses when filling them,
						// so the fields round-trip.
						jsonBody.put("surname", firstName);
						jsonBody.put("given_name", lastName);
						jsonBody.put("tel", mobile);
						jsonBody.put("email", email);
						jsonBody.put("token", TokenCurrent);
						jsonBody.put("education",educationId);

                        Switch whatsappcheck=(Switch) findViewById(R.id.whatsapp_switch);
                        Boolean whatsappid=whatsappcheck.isChecked();

						jsonBody.put("allow_whatsapp", whatsappcheck.isChecked());
						// careers holds one object per work-experience row, in row order.
						jsonBody.put("careers", careers);

					} catch (JSONException e) {
						Log.d("response_json", "JsonError");
						e.printStackTrace();
					}
					// UTF-8 is a charset every Java platform must support, so the encoding catch
					// below is not reached in practice.
					ByteArrayEntity entity = null;
					try {
						entity = new ByteArrayEntity(jsonBody.toString().getBytes("UTF-8"));
						entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					client.post(MemberPageQuickActivity.this,url, entity
							, "application/json"
							, new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							Log.d("response_json", "finish");
							// Runs after both success and failure, so the loading indicator is
							// hidden either way.
							setLoadingVisibility(View.GONE);
						}

						@Override
						public void onSuccess(String result) {

							try {
								JSONObject content = new JSONObject(result);
								// A Status of 200 shows the fixed success message, and any other
								// Status shows the server's Body text.
								Dialog exitDialog = new ExitDialog(MemberPageQuickActivity.this, content.getInt("Status") == 200 ? "成功修改個人資料" : content.getString("Body"),"");
								exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								exitDialog.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Log.d("response_json", "Success");
							Log.d("response_json", String.valueOf(result));
						}

						@Override
						public void onFailure(Throwable error, String content) {
							try {
								// A null body becomes an empty string, whose parse throws
								// JSONException, so only the log line in the catch runs.
								JSONObject content1 = new JSONObject(content == null ? "" : content);
								Dialog exitDialog = new ExitDialog(MemberPageQuickActivity.this, content1.getString("Body"),"");
								exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								exitDialog.show();
							} catch (JSONException e) {
								Log.d("JsonError123", error.toString());
								e.printStackTrace();
							}
						}
					});
					return;

		}

	}

	/**
	 * Starts WorkExpActivity under request code 3001 to add an entry. The 3001 branch of
	 * onActivityResult appends the returned data to careers and adds a row for it.
	 */
	private void openWorkExperience() {
		emailEdit = (EditText) findViewById(R.id.reg_email_edittext);
		passwordText = (TextView) findViewById(R.id.reg_password_edittext);
		confirmPasswordEdit = (EditText) findViewById(R.id.reg_confirmpassword_edittext);
		firstNameEdit = (EditText) findViewById(R.id.reg_firstname_edittext);
		lastNameEdit = (EditText) findViewById(R.id.reg_lastname_edittext);
		mobileText = (TextView) findViewById(R.id.reg_contactno_edittext);


		String email = emailEdit.getText().toString();
		String password = passwordText.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		String mobile = mobileText.getText().toString().trim();


		SharedPreferences pref2 = getSharedPreferences("reg_user_record", MODE_PRIVATE);


		Bundle bundle = null;

		try {
			String jobPosition = String.valueOf(workExpSummaryText.getText());

		}catch (Exception e)
		{

		}
		bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putInt("curpos", -1);
		bundle.putString("mode", "withpos");
		intent.setClass(MemberPageQuickActivity.this, com.zalmerio.android.activity.WorkExpActivity.class);
		startActivityForResult(intent,3001);



		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);


	}

	/**
	 * Applies a choice from SelectItemDialog: type 2 is job nature, 1 is experience and 0 is
	 * qualification. A code of -1 clears the label and index. Otherwise the label is the code of
	 * the Tag at that position in the matching list.
	 */
	@Override
	public void onSelectionChanged(int tag, int type, int code, HashMap<Integer, String> selectedItems) {
		if (type == 2) {
			if (code == -1) {
				jobNatureText.setText("");
				jobNatureIndex=-1;
			} else  {
				jobNatureText.setText(jobNatureList.get(code).getCode());
				jobNatureIndex = code;
			}
		} else if(type ==1){
			if(code==-1){
				experienceText.setText("");
				experienceIndex=-1;
			}else {
				experienceText.setText(experienceList.get(code).getCode());
				experienceIndex=code;
			}
		} else if (type ==0){
			if (code == -1) {
				qualificationText.setText("");
				qualificationIndex=-1;
			} else  {
				qualificationText.setText(educationList.get(code).getCode());
				qualificationIndex=code;
			}
		}
	}


	/**
	 * Stores each reference list under the tag given to loadReference in onCreate: 1 for job
	 * nature, 5 for experience and 3 for education. A null list is ignored, so the experience and
	 * job nature rows keep showing the downloading toast.
	 */
	@Override
	protected void onReferenceLoaded(int tag, List<Tag> tags) {
		if(tags==null)
			return;
		if(tag==1){
			jobNatureList= tags;
		} else if(tag==5) {

			experienceList = tags;
		}
		else if(tag==3) {

			educationList = tags;

		}



	}

	/**
	 * A failed load does nothing. Otherwise needsRefresh chooses between restoring the saved
	 * qualification and opening the selector.
	 */
	@Override
	public void onEducationsLoaded(boolean success) {
		if (!success) return ;
		if (needsRefresh) {
			restoreQualification();
		} else {
			openSelector(5, "學歷", qualificationIndex);
		}
	}

	/**
	 * Any exception in this method is caught and ignored below. This includes the
	 * NullPointerException from data.getExtras() when a screen returns without result data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Bundle extras = data.getExtras();

			// 1200: show the new mobile number returned by ChangeMobileActivity, then confirm with
			// a dialog.
			if (requestCode == 1200 && resultCode == RESULT_OK) {

				String mobile_update = extras.getString("newmobile");
				final TextView mobile_textview = (TextView) findViewById(R.id.reg_contactno_edittext);
				mobile_textview.setText(mobile_update);
				Dialog exitDialog = new ExitDialog(this, "已成功更改手提電話號碼","");
				exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				exitDialog.show();


			}

			// 1300: PasswordChangeActivity only reports success, and no field is updated here.
			if (requestCode == 1300 && resultCode == RESULT_OK) {


				Dialog exitDialog = new ExitDialog(this, "已成功更改密碼","");
				exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				exitDialog.show();


			}

			// 3001: a new work experience entry was added
			if(requestCode== 3001){
				// The delete flag and curpos are read before the result code is checked, and a
				// delete result adds nothing.
				Boolean btndelete = data.getBooleanExtra("delete", false);
				int curPos = data.getIntExtra("curpos", -1);
				// Worked example: with 2 careers, workExpCount becomes 2, then 3 for a curpos of
				// -1. The row id is 3 - 1 = 2, which is the index the new object gets when
				// appended to careers.
				workExpCount = careers.length();

				if (resultCode == RESULT_OK) {
					if (btndelete) {
						return ;
					}


					if (curPos == -1) {
						workExpCount++;
					}

					Log.d("curposmWorkExpPaphPos", String.valueOf(workExpCount));

					workExpContainer = (LinearLayout) findViewById(R.id.blank_linear_layout);
					jobNatureIndex = data.getIntExtra("jobnature", -1);
					int jobIndustryID = data.getIntExtra("jobindustry", -1);
					experienceIndex = data.getIntExtra("jobexp", -1);
					jobPosition = data.getStringExtra("jobposition");

					String jobindustry;
					String jobnature;
					// An empty industry or nature text is stored and shown as the fixed fallback
					// label instead.
					if((data.getStringExtra("jobindustrytext")).equals(""))
					{
						jobindustry="其他";
					}
					else
					{
						jobindustry= data.getStringExtra("jobindustrytext");
					}
					if((data.getStringExtra("jobnaturetext")).equals(""))
					{
						jobnature="其他";
					}
					else
					{
						jobnature= data.getStringExtra("jobnaturetext");
					}


					final String industry=jobindustry;
					final String category=jobnature;
					final String jobexptext=data.getStringExtra("jobexptext");

					// The numeric experience value defaults to 0, while jobexptext is only the
					// label shown in the row.
					final Integer experience = data.getIntExtra("jobexpvalue", 0);
					final String position = jobPosition;

					JSONObject mWorkExpObject = new JSONObject();
					try {

						mWorkExpObject.put("industry", industry);

						mWorkExpObject.put("category",category);

						mWorkExpObject.put("experience", experience);
						mWorkExpObject.put("position", position);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Appended last, so its index matches the id given to the row below and the
					// row's position at the end of the container.
					careers.put(mWorkExpObject);

					Log.d("mWorkExpJSArray", careers.toString());
					workExpSummaryText = new TextView(MemberPageQuickActivity.this);

					// The line breaks are escaped here and decoded by the inner Html.fromHtml; the
					// outer call then turns them into real breaks. Example: "&lt;br&gt;" becomes
					// "<br>", then a new line.
					String o1 = "行業 : " + industry + "&lt;br&gt;";
					String o = o1 + "工種 : " + category + "&lt;br&gt;";
					String p = o + "年資 : " + jobexptext + "&lt;br&gt;";

					String q = p + "職位 : " + position + "&lt;br&gt;&lt;br&gt;";


					workExpSummaryText.setTextColor(Color.parseColor("#808080"));
					workExpSummaryText.setText(Html.fromHtml(Html.fromHtml(q).toString()));

					RelativeLayout.LayoutParams llp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					llp6.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
					llp6.setMargins(0, 0, 0, 0);

					final RelativeLayout workExpRelativeLayout = new RelativeLayout(MemberPageQuickActivity.this, null, R.style.list_item_middle);
					workExpRelativeLayout.setLayoutParams(llp6);

					RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					llp2.setMargins(25, 25, 0, 0);

					workExpSummaryText.setLayoutParams(llp2);

					Drawable drawable = getResources().getDrawable(R.drawable.btn_edit);

					workExpSummaryText.setWidth(3000);
					workExpSummaryText.setTextColor(Color.BLACK);
					Drawable d = ContextCompat.getDrawable(this, R.drawable.btn_edit);
					// An 80 by 80 pixel edit icon offset 810 pixels across, the same bounds used
					// for the rows ProfileResponseHandler builds.
					d.setBounds(810, 0, 890, 80);


					workExpSummaryText.setCompoundDrawables(d, null, null, null);

					final int finalValue = workExpCount-1;
					workExpRelativeLayout.setId(finalValue);

					workExpRelativeLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Integer value = Integer.valueOf(workExpCount);
							Bundle bundle = new Bundle();
							Intent intent = new Intent();

							// curpos is read from the row id at click time, so it follows the
							// renumbering done after deletes. The edited result comes back under
							// 3007.
							bundle.putInt("curpos", workExpRelativeLayout.getId());
							bundle.putString("jobindustry", industry);
							bundle.putString("jobnature", category);
							bundle.putInt("jobexp", experience);
							bundle.putString("jobexptext", jobexptext);
							bundle.putString("jobposition", position);
							bundle.putInt("curpos", workExpRelativeLayout.getId());
							bundle.putString("mode", "withpos");


							intent.putExtras(bundle);
							intent.setClass(MemberPageQuickActivity.this,  WorkExpActivity.class);
							startActivityForResult(intent, 3007);
							overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);


						}

					});
					workExpRelativeLayout.addView(workExpSummaryText);

					// Appended at the end of the container, so the child position stays equal to
					// the row id.
					workExpContainer.addView(workExpRelativeLayout);
				}

			}
			// 3007: an existing work experience entry was edited or deleted
			if(requestCode== 3007){


				int curPos;
				boolean btndelete;
				if (resultCode == RESULT_OK) {
					// On delete, curpos names the row to remove, and it is the same value that was
					// sent from the row id.
					btndelete = data.getBooleanExtra("delete", false);
					curPos = data.getIntExtra("curpos", -1);
					if (btndelete) {
						Log.d("mWorkexp",careers.toString());
						Log.d("mWorkexp",String.valueOf(curPos));

						// shift the ids of the following entries down by one
						for (int  i=0;i < workExpContainer.getChildCount();i++)
						{
							int id = workExpContainer.getChildAt(i).getId();

							if(id > curPos){
								workExpContainer.getChildAt(i).setId(id-1);

							}
						}
						// This order keeps ids equal to positions. With ids 0, 1, 2 and curpos 1,
						// the third row becomes id 1 and careers drops index 1. removeViewAt(1)
						// then removes the deleted row, which is still at position 1, leaving ids
						// 0 and 1.
						careers.remove(curPos);
						workExpCount =  careers.length();
						workExpContainer = (LinearLayout) findViewById(R.id.blank_linear_layout);
						workExpContainer.removeViewAt(curPos);
						Log.d("mWorkexp1",careers.toString());
						return;

					}

				// Editing: the new data replaces the old entry in place rather than being
				// appended.
				workExpContainer = (LinearLayout) findViewById(R.id.blank_linear_layout);
					jobNatureIndex = data.getIntExtra("jobnature", -1);
					int jobIndustryID = data.getIntExtra("jobindustry", -1);
					experienceIndex = data.getIntExtra("jobexp", -1);
					jobPosition = data.getStringExtra("jobposition");


					final String industry = data.getStringExtra("jobindustrytext");
					final String category = data.getStringExtra("jobnaturetext");
					final String jobexptext=data.getStringExtra("jobexptext");

					final Integer experience = data.getIntExtra("jobexpvalue", 0);
					final String position = jobPosition;



					JSONObject mWorkExpObject = new JSONObject();
					try {

						mWorkExpObject.put("industry", industry);

						mWorkExpObject.put("category",category);

						mWorkExpObject.put("experience", experience);
						mWorkExpObject.put("position", position);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				Log.d("curpos", String.valueOf(curPos));
					// The old row is found by its id, which equals curPos, and removed. Its
					// replacement is inserted at the same position with the same id, so
					// careers[curPos] and the row stay paired.
					RelativeLayout myLayout = (RelativeLayout) workExpContainer.findViewById(curPos);
					workExpContainer.removeView(myLayout);



					try {

						// put with an index overwrites that entry, and a negative index throws
						// JSONException, which is only printed.
						careers.put(curPos,mWorkExpObject);
						Log.d("mWorkExpJSArray1",careers.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}


					Log.d("mWorkExpJSArray", careers.toString());
				workExpSummaryText = new TextView(MemberPageQuickActivity.this);

				String o1 = "行業 : " + industry + "&lt;br&gt;";
				String o = o1 + "工種 : " + category + "&lt;br&gt;";
				String p = o + "年資 : " + jobexptext + "&lt;br&gt;";

				String q = p + "職位 : " + position + "&lt;br&gt;&lt;br&gt;";


				workExpSummaryText.setTextColor(Color.parseColor("#808080"));
				workExpSummaryText.setText(Html.fromHtml(Html.fromHtml(q).toString()));

				RelativeLayout.LayoutParams llp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				llp6.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
				llp6.setMargins(0, 0, 0, 0);

				final RelativeLayout workExpRelativeLayout = new RelativeLayout(MemberPageQuickActivity.this, null, R.style.list_item_middle);
				workExpRelativeLayout.setLayoutParams(llp6);

				workExpRelativeLayout.setId(curPos);

				RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				llp2.setMargins(25, 25, 0, 0);

				workExpSummaryText.setLayoutParams(llp2);
				workExpSummaryText.setWidth(3000);
				workExpSummaryText.setTextColor(Color.BLACK);

				Drawable drawable = getResources().getDrawable(R.drawable.btn_edit);

				Drawable d = ContextCompat.getDrawable(this, R.drawable.btn_edit);
				d.setBounds(810, 0, 890, 80);


				workExpSummaryText.setCompoundDrawables(d, null, null, null);

				workExpRelativeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						Intent intent = new Intent();

						bundle.putInt("curpos", workExpRelativeLayout.getId());
						bundle.putString("jobindustry", industry);
						bundle.putString("jobnature", category);
						bundle.putInt("jobexp", experience);
						bundle.putString("jobexptext", jobexptext);
						bundle.putString("jobposition", position);

						bundle.putString("mode", "withpos");


						intent.putExtras(bundle);
						intent.setClass(MemberPageQuickActivity.this, WorkExpActivity.class);
						startActivityForResult(intent, 3007);
						overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);


					}

				});
				workExpRelativeLayout.addView(workExpSummaryText);
					workExpContainer.addView(workExpRelativeLayout,curPos);
				}
			}


			// 1002: the selector returns its type and the chosen index, and type 5 is the
			// qualification list. Its option value is parsed into educationId, so value "4" gives
			// 4. A non-numeric value throws NumberFormatException after the index and label are
			// already updated, and the outer catch ignores it.
			if (requestCode == 1002 && resultCode == RESULT_OK) {
				int type = data.getIntExtra("reftag", -1);
				int curSelIndex = data.getIntExtra("index", -1);

				if (type == 5) {
					qualificationIndex = curSelIndex;
					qualificationText.setText(app.recordListC.get(curSelIndex).getName());

					educationId=Integer.parseInt(app.recordListC.get(curSelIndex).getValue());

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * requestWindowFeature must run before the content view is set, which is why it comes first
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_page_quick);


		pageLabel = "Registration View";
		showLoginButton = false;
		title = getResources().getString(R.string.memberpage_title);
		setupTitleBar(true);

		// On restore, this logs a saved "jobindustry" value; a missing key is logged as "null".
		if (savedInstanceState != null) {
			String industry = savedInstanceState.getString("jobindustry");
			Log.d("mworkexpjobindustry",String.valueOf(industry));
		}

		 // initViews binds the views and starts the profile request chain before the three
		 // reference lists below are requested. Those lists arrive in onReferenceLoaded under tags
		 // 5, 1 and 3.
		 initViews();


		loadReference(5, "https://www.workboard.example/api/api/refs/workexperiences");
        loadReference(1, "https://www.workboard.example/api/api/refs/jobnatures");
      loadReference(3, "https://www.workboard.example/api/api/refs/educations");

		smsButton=(Button)  findViewById(R.id.reg_sms_send_btn);
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The SMS button uses a new client of its own rather than the one from
				// HttpClientHolder. It shows a toast on success or failure and logs the response
				// body.
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.get("http://dummy.restapiexample.com/api/v1/employees",  new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {

					}


					@Override
					public void onSuccess(String result) {
						Toast.makeText(MemberPageQuickActivity.this,"SMS已經送出,請查收", Toast.LENGTH_LONG).show();
						Log.d("Response Click", String.valueOf(result));
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable error, String content) {
						error.printStackTrace();
						Toast.makeText(MemberPageQuickActivity.this,"SMS 不能送出,請檢查網絡", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

}
