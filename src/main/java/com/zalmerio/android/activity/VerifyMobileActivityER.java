/*
 * Checks an SMS code for an employer account. onCreate takes the mobile, id, email and password
 * from the launching intent, and setupSubmitButton wires a button that posts the employer id and
 * the typed code as JSON. On Status 200 the token and employer id go into the "user" preferences,
 * and the temporary session profile is marked logged in with the token, email and mobile, then
 * saved. The employer menu is then shown and the activity returns RESULT_OK with the token. A
 * failure reply shows its Body text in an ExitDialog.
 */
package com.zalmerio.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.model.UserProfile;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobileActivityER extends TitleBarActivity {
	String newMobile = "", email = "", password = "";
	/**
	 * Filled from the member_id extra in onCreate; Bundle.getInt gives 0 if that extra is absent.
	 */
	int employerId = -1;
	
	
	@SuppressLint("CommitPrefEdits")
	private void setupSubmitButton() {
		Button submitButton = (Button) this.findViewById(R.id.submit_button);
		
		submitButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText codeEdit = (EditText) findViewById(R.id.confirm_mobile);		
				final String code = String.valueOf(codeEdit.getText());
				Context context = getApplicationContext();

				AsyncHttpClient httpClient = HttpClientHolder.getClient();
		        // 40000 ms, so the request may wait up to 40 s.
		        httpClient.setTimeout(40000);

				JSONObject js = new JSONObject();
				ByteArrayEntity entity = null;
				try {
					js.put("employer_id", employerId);
					js.put("code", code);
				} catch (JSONException e) {
					Log.d("response_json", "JsonError");
					e.printStackTrace();
				}
				try {
                    entity = new ByteArrayEntity(js.toString().getBytes("UTF-8"));
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                } catch (UnsupportedEncodingException e) {
                	e.printStackTrace();
                }
                Log.d("response_json", "PassJson");
                
                httpClient.post(context, "https://www.vacancy.example/whistle/employer/verify", entity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						JSONObject obj = null;
                

						try {
							obj = new JSONObject(response);
							
							Intent i = new Intent();
							Bundle bundle = new Bundle();

							// Body is read before Status, so a reply lacking Body jumps to the
							// catch with no preference or session change.
							String token = obj.getString("Body");
							bundle.putString("token", token);
							bundle.putString("smsverify", "success");
							SharedPreferences sortPreferences = getSharedPreferences("user",
									MODE_PRIVATE);
							// Stored under "tokenER" so it does not overwrite the employee
							// "token" in the same preferences file; like the employee screen,
							// only when Status is 200.
							if (obj.getInt("Status") == 200) {
								sortPreferences.edit().putString("tokenER", token).commit();
								sortPreferences.edit().putInt("employer_id", employerId).commit();
							}
							
							
							i.putExtras(bundle);
							if (obj.getInt("Status") == 200){
								
								// The temporary profile is the one updated and saved here.
								UserProfile originalUser = appContext.getTempSessionInfo();
								appContext.getSessionInfo();
								
								originalUser.setLoggedIn(true);
								
								originalUser.setToken(obj.getString("Body"));
								originalUser.bindEmail(email);
								originalUser.setBindMobile(newMobile);
								originalUser.setUserRole(0);
								
								
								appContext.saveTempSessionInfo(originalUser, true);
								appContext.mainActivity.showErBehindMenu(true);
								
								// setResult precedes finish so the caller gets RESULT_OK with the
								// token and smsverify extras.
								setResult(RESULT_OK, i);
								finish();
								overridePendingTransition(R.anim.tab_slide_right_in,
										R.anim.tab_slide_right_out);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						Log.d("response_json", "finish");
						// Runs after either outcome, so the loading view is hidden whether the
						// post succeeded or failed.
						showLoading(View.GONE);
					}

					@Override
					public void onFailure(Throwable error, String response) {
						JSONObject obj;
						try {
							// A null response becomes "", which JSONObject rejects, so a failure
							// without a JSON body shows no dialog.
							obj = new JSONObject(response == null ? "" : response);
							Dialog dialog = new ExitDialog(VerifyMobileActivityER.this,
			    					obj.getString("Body"), "");
			    		    dialog.getWindow().setBackgroundDrawable(
			    		            new ColorDrawable(android.graphics.Color.TRANSPARENT));
			    		    dialog.show();
			    		    showLoading(View.GONE);
							Log.d("response_json","Fail");
							Log.d("hlj", "download fail ref="+response);
						} catch (JSONException e) {
						}
					}
					
				});
				
				
			}
			
		});
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before any content view is set, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_mobile);
		showLogin = false;
		titleText = "驗證手提電話號碼";
		setupTitleBar(true);
		
		Bundle extras = this.getIntent().getExtras();
		newMobile = extras.getString("new_mobile");
		employerId = extras.getInt("member_id");
		email = extras.getString("email");
		password = extras.getString("password");
		Log.d("newmobileV",newMobile);
		setupSubmitButton();
	}
	
}
