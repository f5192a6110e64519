/*
 * Shows one applicant's profile to an employer for a given job and lets the employer contact or
 * match that applicant. onCreate takes the applicant (by list position in the shared app object),
 * the job id and the title from the intent extras, then calls loadDetails and requests three
 * reference lists. loadDetails fills the profile fields, fetches an education list to turn the
 * applicant's reference value into a qualification name, builds one text block per work-experience
 * entry, and wires the contact and match buttons. onContactSelected maps a contact type to the
 * dialer, an e-mail chooser or a WhatsApp compose dialog. The match button opens a confirm dialog
 * whose yes action posts the match and, on success, finishes with RESULT_OK.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Applicant;
import app.model.Posting;
import app.model.Option;
import app.model.Tag;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.EmployerPopupWindow;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the applicant being viewed, the job it is viewed for, and the reference lists and
 * selection state used by the picker callbacks.
 */
public class EmployerDetailActivity extends JobBaseActivity {
	/**
	 * Request code passed with the item picker launched by startSelectItem; onActivityResult only
	 * forwards results to the superclass.
	 */
	private static final int SELECT_ITEM = 1002;

	/**
	 * Its qualification is compared with the names in app.recordListC by selectFilterEducation.
	 */
	Posting filter;
	List<Tag> jobNatures;
	List<Tag> workExperiences;
	List<Tag> educations;
	/**
	 * Read from the "jobID" extra and sent as job_id in the match request.
	 */
	int jobId;
	Applicant applicant;
	/**
	 * Gains one normalized object (industry, category, experience, position) per work-experience
	 * entry built in loadDetails.
	 */
	JSONArray workExpJson = new JSONArray();
	TextView emailText;
	LinearLayout workExpLayout;
	TextView workExpView;
	/**
	 * When true, a successful education load selects the filter's education instead of opening the
	 * picker; selectFilterEducation clears it.
	 */
	boolean pendingLoad = false;
	/**
	 * Index into an education list; -1 means nothing selected. Used by the picker callbacks and by
	 * the qualification lookup in loadDetails.
	 */
	int selectedIndex = -1;
	List<JSONObject> workExperiencesList = new ArrayList<JSONObject>();
	Map<String, JSONObject> workExperiencesMap = new HashMap<String, JSONObject>();


	@Override
	protected void onReferenceLoaded(int type, List<Tag> list) {
		// A null list is ignored, so a list loaded earlier stays in place.
		if (list == null) return;

		// These type codes are the ones passed to loadReference in onCreate: 5 for work
		// experiences, 1 for job natures, 3 for educations.
		if (type == 1) {
			jobNatures = list;
		} else if (type == 5) {
			workExperiences = list;
		} else if (type == 3) {
			educations = list;
		}
	}

	TextView jobNatureText;
	TextView workExpText;
	TextView educationText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		// The extras must carry "position" and app.extraList must hold an applicant at that index;
		// with no extras at all, getExtras returns null and this line throws.
		applicant = app.extraList.get(bundle.getInt("position"));
		jobId = bundle.getInt("jobID");
		final String jobTitle = bundle.getString("jobTitle");

		setContentView(R.layout.activity_employer_detail);

		pageLabel = "Registration View";

		showLoginButton = false;
		title = jobTitle;
		setupTitleBar(true);

		// A restored state may lack "jobindustry"; the log then shows null.
		if (savedInstanceState != null) {
			String job_ids = savedInstanceState.getString("jobindustry");
			Log.d("mworkexpjobindustry", String.valueOf(job_ids));

		}

		// Runs after setContentView because it looks up views by id.
		loadDetails();
		loadReference(5, "https://www.recruitsite.example/api/api/refs/workexperiences");
		loadReference(1, "https://www.recruitsite.example/api/api/refs/jobnatures");
		loadReference(3, "https://www.recruitsite.example/api/api/refs/educations");

		if (applicant.isWhatsappAllowed()==false) {

			Log.d("getAllow_whatsapp())",applicant.isWhatsappAllowed().toString());
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popupwindow_employer_detail, null, true);

			View whatsappLayout = popupView.findViewById(R.id.whatsapp_layout);
			whatsappLayout.setVisibility(View.GONE);}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startSelectItem(int tag, String title, int index) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("reftag", tag);
		bundle.putString("title", title);
		bundle.putInt("index", index);

		intent.putExtras(bundle);
		intent.setClass(EmployerDetailActivity.this, QingSelectItemActivity.class);
		EmployerDetailActivity.this.startActivityForResult(intent, SELECT_ITEM);
		EmployerDetailActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}

	@Override
	public void onSelectionChanged(int reftag, int refType, int index, HashMap<Integer, String> map) {
		// refType 0 is education, 1 work experience, 2 job nature; index -1 clears the field. Only
		// the education branch records selectedIndex. The matching list must already be loaded
		// before a real index arrives.
		if (refType == 0) {
			if (index == -1) {
				educationText.setText("");
				selectedIndex = -1;
			} else {
				educationText.setText(educations.get(index).getCode());
				selectedIndex = index;
			}
		} else if (refType == 1) {
			if (index == -1) {
				workExpText.setText("");
			} else {
				workExpText.setText(workExperiences.get(index).getCode());
			}
		} else if (refType == 2) {
			if (index == -1) {
				jobNatureText.setText("");
			} else {
				jobNatureText.setText(jobNatures.get(index).getCode());
			}
		}
	}

	@Override
	public void onEducationsLoaded(boolean success) {
		// A failed load changes nothing and opens no picker.
		if (!success) return;

		// With pendingLoad true the filter's education is applied; otherwise the picker opens with
		// reftag 5 and the current selectedIndex, which is -1 when nothing is chosen.
		if (pendingLoad) {
			selectFilterEducation();
		} else {
			startSelectItem(5, "學歷", selectedIndex);
		}
	}

	// Selects the education entry whose name matches the filter's education
	private void selectFilterEducation() {
		// Cleared first so the next successful load opens the picker instead.
		pendingLoad = false;
		// The first name match wins because of the break; with no match, selectedIndex and the
		// text stay as they were.
		for (int i = 0; i < app.recordListC.size(); i++) {
			Option ref = app.recordListC.get(i);
			if (ref.getName().equals(filter.getQualification())) {
				selectedIndex = i;
				educationText.setText(ref.getName());
				break;
			}
		}
	}

	private void sendWhatsApp(Applicant applicant, String msg) {
		// Records an analytics event labelled "id:email", with the mobile number in custom
		// dimension 1 and the channel in dimension 4, before any WhatsApp check.
		AppBase.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("View")
				.setAction("Apply")
				.setLabel(applicant.getId() + ":" + applicant.getEmail())
				.setCustomDimension(1, String.valueOf(applicant.getMobile()))
				.setCustomDimension(4, "WhatsApp")
				.build());

		Log.d("hlj", "1 index==" + 2 + "  whatsapp");
		PackageManager pm = getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when WhatsApp is not installed, which
			// lands in the toast branch below.
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			Log.d("hlj", "2 index==" + 2 + "  whatsapp=" + applicant.getMobile());

			String toNumber = String.valueOf(applicant.getMobile());

			Intent i = new Intent(Intent.ACTION_VIEW);
			Log.d("Send Whats App", String.valueOf(toNumber));
			// The message is URL-encoded as UTF-8 so spaces, line breaks and Chinese text survive
			// in the query; for example "a b" becomes "a+b". The mobile number follows the fixed
			// prefix.
			String url = "https://api.whatsapp.com/send?phone=852" + toNumber + "&text=" + URLEncoder.encode(msg, "UTF-8");

			// Restricting the intent to the WhatsApp package keeps the link from resolving to a
			// browser.
			i.setPackage("com.whatsapp");
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "WhatsApp 沒有安裝", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any other failure, such as no activity accepting the intent, is only logged.
			Log.d("hlj", "e=" + e);
			e.printStackTrace();
		}
	}


	/**
	 * The edit box starts empty; on confirm, whatever was typed is passed to sendWhatsApp, and the
	 * negative button just dismisses.
	 */
	public void showWhatsAppDialog(final Applicant applicant) {
		String content = String.format("你好! %s年%s月%s日於快捷招聘的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 XXXX XXXX 。謝謝! \n\n  XXX",
				"XXXX", "XX", "XX", applicant.getEmail());

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout textEntryView = (LinearLayout) inflater.inflate(R.layout.dialog_editwhatsappcontent, null);

		final EditText input = (EditText) textEntryView.findViewById(R.id.whatsapp_edittext);
		input.setText("");
		new AlertDialog.Builder(this).setTitle("").setMessage("編輯發送的內容：").setIcon(android.R.drawable.ic_dialog_info).setView(textEntryView).setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String content = input.getText().toString();
						sendWhatsApp(applicant, content);
					}
				}).setNegativeButton("關閉", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	// 0: phone call, 1: e-mail, 2: WhatsApp
	public void onContactSelected(int type) {
		Applicant applicant = this.applicant;
		// Any type other than 0, 1 or 2 does nothing.
		if (type == 0) {
			if (String.valueOf(applicant.getMobile()) != null) {
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + applicant.getMobile()));
				startActivity(intent);
			}
		} else if (type == 1) {
			String content = String.format("你好! %s年%s月%s日於快捷招聘的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 XXXX XXXX 。謝謝! \n\n  XXX",
					"XXXX", "XX", "XX", applicant.getEmail());
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TITLE, "申請職位空缺");
			intent.putExtra(Intent.EXTRA_SUBJECT, "申請職位空缺");
			// EXTRA_EMAIL expects an array of addresses; the applicant's e-mail is the only
			// recipient.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{applicant.getEmail()});
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.setType("text/email");
			try {
				startActivity(Intent.createChooser(intent, "發送電子郵件..."));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "請安裝電子郵件客戶端.", Toast.LENGTH_SHORT).show();
			}
		} else if (type == 2) {
			showWhatsAppDialog(applicant);
		}
	}

	private void loadDetails() {
		emailText = (TextView) findViewById(R.id.employee_email_text);
		emailText.setText(applicant.getEmail());

		TextView surnameText = (TextView) findViewById(R.id.employee_surname_text);
		surnameText.setText(applicant.getSurname());

		TextView lastNameText = (TextView) findViewById(R.id.employee_lastname_text);
		lastNameText.setText(applicant.getLastName());

		TextView mobilePhoneText = (TextView) findViewById(R.id.employee_mobile_text);
		mobilePhoneText.setText(String.valueOf(applicant.getMobile()));

		TextView mobileEmailText = (TextView) findViewById(R.id.employee_email_text);
		mobileEmailText.setText(applicant.getEmail());

		// Final so the response callback below can set the qualification name.
		final TextView qcText = (TextView) findViewById(R.id.employee_qc_text);
			AsyncHttpClient httpClient = HttpClientHolder.getClient();
			httpClient.setTimeout(40000);
			// The cookie store attaches app.primaryStore's cookies to the education request.
			httpClient.setCookieStore(app.primaryStore);

			httpClient.get("https://www.hiringboard.example/whistle/refs/educations", new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(String body) {
					try {
						JSONObject json = new JSONObject(body);
						// "Status" is read from the JSON body; any value outside 200–299 is
						// reported through onEducationsLoaded(false), which returns at once.
						int status = json.getInt("Status");
						Log.d("hlj", " status=" + status);

						if (status < 200 || status > 299) {
							Log.d("hlj", "download fail ref=" + body);
							onEducationsLoaded(false);
							return;
						}

						// The list is created on demand and each entry of "Body" is appended to
						// it.
						if (app.recordListC == null)
							app.recordListC = new ArrayList<Option>();


						JSONArray array = json.getJSONArray("Body");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = (JSONObject) array.opt(i);
							Option ref = new Option();
							ref.setValue(item.getString("value"));
							ref.setName(item.getString("name"));
							app.recordListC.add(ref);


							Log.d("Response_body", app.recordListC.toString());
						}
						// Reset before the lookup; the loop has no break, so if several values
						// match, the last one wins. Values are compared as strings, so an int 3
						// and the string "3" count as equal.
						selectedIndex = -1;

						// Find the applicant's qualification in the reference list
						for (int i = 0; i < app.recordListC.size(); i++) {

							if (String.valueOf(app.recordListC.get(i).getValue()).equals(String.valueOf(applicant.getRefValue()))) {
								selectedIndex = i;
								Log.d("Response_bodyindex", String.valueOf(selectedIndex));
							}
							Log.d("Response_body", String.valueOf(selectedIndex));
						}
						if (selectedIndex != -1) {
							qcText.setText(app.recordListC.get(selectedIndex).getName());
						}
						// The list is dropped after the lookup so the next response starts from an
						// empty list.
						app.recordListC = null;

					} catch (JSONException e) {
						// A malformed response leaves the qualification text unchanged.
						Log.d("hlj", "jsonexception=" + e);
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
				}
			});

			try {
				// Each entry must have industry, category, experience and position; a missing key
				// throws JSONException, which is caught outside the loop and stops the remaining
				// entries.
				JSONArray workExpArray = applicant.getWorkExperiences();
				if (workExpArray != null) {
					for (int i = 0; i < workExpArray.length(); i++) {
						workExpLayout = (LinearLayout) findViewById(R.id.blank_linear_layout);
						JSONObject workExpItem = workExpArray.getJSONObject(i);
						Integer mWorkExp = workExpItem.getInt("experience");
						String mWorkExIndustry = workExpItem.getString("industry");
						String mWorkExCategory = workExpItem.getString("category");
						Integer mWorkExExperience = workExpItem.getInt("experience");
						String mWorkExPosition = workExpItem.getString("position");
						JSONObject json = new JSONObject();
						try {
							json.put("industry", mWorkExIndustry);
							json.put("category", mWorkExCategory);
							json.put("experience", mWorkExExperience);
							json.put("position", mWorkExPosition);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						workExpJson.put(json);

						Log.d("mWorkExpJSArray", workExpJson.toString());


						workExpView = new TextView(this);

						String workExp = "";
						// The line breaks are written as escaped "&lt;br&gt;" text, which is why
						// the markup goes through Html.fromHtml twice below.
						workExp = workExp + "行業 : " + mWorkExIndustry + "&lt;br&gt;";
						workExp = workExp + "工種 : " + mWorkExCategory + "&lt;br&gt;";
						// When reference data is present and the value is not -1, the experience
						// value is used directly as a list index. Otherwise -1 is shown as the
						// fresh-graduate label, and any other value n is shown as "n年".
						if (app.recordListD != null && mWorkExExperience != -1) {
							// Example: experience 2 with recordListD loaded shows the name of list
							// entry 2; experience 3 with no list loaded shows "3年"; -1 always
							// shows the graduate label.
							workExp = workExp + "年資 : " + app.recordListD.get(mWorkExExperience).getName() + "&lt;br&gt;";
						} else {
							if (mWorkExExperience == -1) {
								workExp = workExp + "年資 : " + "應屆畢業生" + "&lt;br&gt;";
							} else {
								workExp = workExp + "年資 : " + mWorkExExperience + "年" + "&lt;br&gt;";
							}
						}

						workExp = workExp + "職位 : " + mWorkExPosition + "&lt;br&gt;&lt;br&gt;";
						// The markup is escaped, so it is decoded once before being rendered
						String industrySpanned = Html.fromHtml(workExp).toString();

						workExpView.setTextColor(Color.parseColor("#808080"));
						workExpView.setText(Html.fromHtml(industrySpanned));
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						param.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
						param.setMargins(0, 0, 0, 0);
						// Each entry gets its own RelativeLayout in the list_item_middle style,
						// holding the text and a divider line.
						RelativeLayout rl = new RelativeLayout(this, null, R.style.list_item_middle);
						rl.setLayoutParams(param);

						RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Margins here and below are raw pixels, not density-independent units, so
						// spacing varies with screen density.
						textParam.setMargins(25, 25, 0, 0);
						workExpView.setLayoutParams(textParam);
						workExpView.setWidth(3000);
						View view = new View(this);
						RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The divider is pushed 295 px down from the top of its entry and is at
						// least 2 px tall, so it sits below the text block.
						lineParam.setMargins(0, 295, 0, 0);
						view.setLayoutParams(lineParam);
						view.setMinimumHeight(2);
						view.setBackgroundColor(Color.parseColor("#9c9c9c"));
						rl.addView(workExpView);
						rl.addView(view);

						// Entries are added to blank_linear_layout in the order they appear in the
						// applicant's array.
						workExpLayout.addView(rl);
					}
				}
			} catch (JSONException e) {
				Log.d("hlj", "jsonexception=" + e);
				e.printStackTrace();
			}
		Button contact_btn = (Button) findViewById(R.id.employee_contact_button);
		contact_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup receives the full screen size in pixels from the display metrics read
				// below.
				app.getBackupSessionInfo();
				final Applicant applicant = EmployerDetailActivity.this.applicant;
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.popupwindow_employer_detail, null, true);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				int w = dm.widthPixels;
				int h = dm.heightPixels;
				EmployerPopupWindow set_popup = new EmployerPopupWindow(popupView, app, EmployerDetailActivity.this, w, h, true, applicant);

				// The WhatsApp row is hidden in this popup's own view before it is shown when the
				// applicant does not allow WhatsApp.
				if (applicant.isWhatsappAllowed()==false) {

					Log.d("getAllow_whatsapp())",applicant.isWhatsappAllowed().toString());
					View whatsappLayout = popupView.findViewById(R.id.whatsapp_layout);
					whatsappLayout.setVisibility(View.GONE);}

				// The popup is centred over the activity's main layout.
				set_popup.showAtLocation((View) findViewById(R.id.infobrowser_main_layout), Gravity.CENTER, 0, 0);
				set_popup.update();


			}
		});
		// One dialog is built here and reused: the match button shows it and the no button hides
		// it.
		final Dialog dialog = new Dialog(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside does not close it; only the two buttons act on it.
		dialog.setCanceledOnTouchOutside(false);
		TextView dia_text = (TextView) dialog.findViewById(R.id.txt_dia);
		TextView dia_text2 = (TextView) dialog.findViewById(R.id.txt_dia2);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		dia_text.setText("求職者申請合適");
		dia_text2.setText("確定此求職者合適?");
		btn_yes.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				AsyncHttpClient httpClient = HttpClientHolder.getClient();
				httpClient.setTimeout(40000);
				// The employer token comes from the "user" preferences and is an empty string if
				// none is stored.
				String userToken = getSharedPreferences("user", MODE_PRIVATE).getString("tokenER", "");
				String token = userToken.toString();
				// Create Entity
				JSONObject json = new JSONObject();

				try {
					// The request body is {"employee_id", "token", "job_id"}; if a put fails, the
					// remaining keys are skipped and the partial object is still sent.
					json.put("employee_id", applicant.getId());
					json.put("token", token);
					json.put("job_id", jobId);
				} catch (JSONException e) {
					Log.d("response_json", "JsonError");
					e.printStackTrace();
				}

				ByteArrayEntity input = null;
				try {
					// The body is sent as UTF-8 bytes with a JSON content type.
					input = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
					input.setContentType(new BasicHeader("Content-Type", "application/json"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				httpClient.post(EmployerDetailActivity.this, "https://www.hiringboard.example/whistle/employer/match", input, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {

						// RESULT_OK tells the caller the match was accepted; the activity then
						// closes with a slide-right transition.
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						try {
							// The error body must be JSON with a string "Body", which is shown in
							// an ExitDialog; a null body becomes "", fails to parse, and is only
							// logged.
							JSONObject json = new JSONObject(content == null ? "" : content);
							ExitDialog ed = new ExitDialog(EmployerDetailActivity.this, json.getString("Body"), "");
							ed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							ed.show();
						} catch (JSONException e) {
							Log.d("JsonError123", error.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						Log.d("response_json", "finish");
						// Runs after either outcome, so the loading indicator is hidden whether
						// the match succeeded or failed.
						setLoadingVisibility(View.GONE);
					}
				});

			}

		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// hide keeps the dialog instance so the next match tap can show it again.
				dialog.hide();
			}
		});
		Button match_button = (Button) findViewById(R.id.employee_match_button);
		match_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}
}
