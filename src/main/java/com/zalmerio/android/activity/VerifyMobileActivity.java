/*
 * Confirms a mobile number for an employee account with an SMS code, and lets the user ask for the
 * code to be sent again. onCreate takes new_mobile, member_id, email and password from the
 * launching intent, then setupButtons wires two buttons that each post a JSON body to the server.
 * A verify reply with Status 200 stores the returned token in the "user" preferences and marks the
 * backup session profile as logged in with that token, email and mobile. It then saves that
 * profile and ends the activity with RESULT_OK and the token in the result extras. A resend reply
 * with Status 200 greys out the resend button for a fixed delay.
 */
package com.zalmerio.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class VerifyMobileActivity extends TitleBarActivity {
	String newMobile = "", email = "", password = "";
	int memberId = -1;
	
	@SuppressLint("CommitPrefEdits")
	private void setupButtons() {
		Button submitButton = (Button) this.findViewById(R.id.submit_button);
		
		submitButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText codeEdit = (EditText) findViewById(R.id.confirm_mobile);		
				// String.valueOf on the Editable sends the code exactly as typed, so an empty
				// field posts an empty code.
				final String code = String.valueOf(codeEdit.getText());
				Context context = getApplicationContext();

				AsyncHttpClient httpClient = HttpClientHolder.getClient();
		        // 40000 ms, so the request can wait up to 40 s before it fails.
		        httpClient.setTimeout(40000);

				JSONObject js = new JSONObject();
				ByteArrayEntity entity = null;
				try {
					js.put("employee_id", memberId);
					js.put("code", code);
				} catch (JSONException e) {
					Log.d("response_json", "JsonError");
					e.printStackTrace();
				}
				try {
                    // UTF-8 is a charset every Java platform must support, so this catch does not
                    // run in practice.
                    entity = new ByteArrayEntity(js.toString().getBytes("UTF-8"));
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                } catch (UnsupportedEncodingException e) {
                	e.printStackTrace();
                }
                Log.d("response_json", "PassJson");
                
                // The response handler is created here on the UI thread, and its callbacks are
                // delivered there, so they can touch views directly.
                httpClient.post(context, "https://www.vacancy.example/whistle/employee/verify", entity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						JSONObject obj = null;
                

						try {
							obj = new JSONObject(response);
							
							Intent i = new Intent();
							Bundle bundle = new Bundle();

							// Body is read before Status is checked, so a reply without Body
							// throws JSONException into the catch below, and neither preferences
							// nor session change.
							String token = obj.getString("Body");
							bundle.putString("token", token);
							bundle.putString("smsverify", "success");
							// The token and employee_id are stored only when Status is 200.
							SharedPreferences sortPreferences = getSharedPreferences("user",
									MODE_PRIVATE);
							if (obj.getInt("Status") == 200) {
								// Each commit() writes synchronously before it returns, so both
								// values are stored before the session update below.
								sortPreferences.edit().putString("token", token).commit();
								sortPreferences.edit().putInt("employee_id", memberId).commit();
							}
							
							
							i.putExtras(bundle);
							if (obj.getInt("Status") == 200){
								
								// The backup profile is the one that is changed and saved; the
								// session profile only appears in the comparison logged below.
								UserProfile originalUser = appContext.getBackupSessionInfo();
								UserProfile sessionUser = appContext.getSessionInfo();
								
								originalUser.setLoggedIn(true);
								Log.d("UserQ", String.valueOf(originalUser.equals(sessionUser)));
								Log.d("UserQ user logined", String.valueOf(originalUser.isLoggedIn()));
								Log.d("UserQ user2 logined", String.valueOf(sessionUser.isLoggedIn()));
								
								originalUser.setToken(obj.getString("Body"));
								originalUser.bindEmail(email);
								originalUser.setBindMobile(newMobile);
								originalUser.setUserRole(0);
								
								appContext.saveSessionInfo(originalUser, true);
								appContext.mainActivity.showQuickBehindMenu(true);
								
								// setResult comes before finish so the caller receives RESULT_OK
								// together with the token and smsverify extras.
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
						// onFinish runs after either onSuccess or onFailure, so the loading view
						// is hidden in both cases.
						showLoading(View.GONE);
					}
					
					@Override
					public void onFailure(Throwable error, String response) {
						JSONObject obj;
						try {
							// A null response becomes "", which JSONObject rejects with
							// JSONException. A failure with no body, or with a non-JSON body,
							// therefore shows no dialog, and only onFinish hides the loader.
							obj = new JSONObject(response == null ? "" : response);
							Dialog dialog = new ExitDialog(VerifyMobileActivity.this,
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
		Button resendButton = (Button) this.findViewById(R.id.resend_button);
		// The final copy lets the anonymous callbacks below reach the button.
		final Button temp = resendButton;
		resendButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final Intent i = new Intent();
				final Bundle bundle = new Bundle();
				Context context = getApplicationContext();

				AsyncHttpClient httpClient = HttpClientHolder.getClient();
				// Only the resend request sets appContext.primaryStore as the cookie store before
				// posting.
				httpClient.setCookieStore(appContext.primaryStore);

				JSONObject js = new JSONObject();
				ByteArrayEntity entity = null;
				try {
					// Resend sends only the member id, with no code.
					js.put("employee_id", memberId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
                    entity = new ByteArrayEntity(js.toString().getBytes("UTF-8"));
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                } catch (UnsupportedEncodingException e) {
                	e.printStackTrace();
                }
	            httpClient.post(context, "https://www.vacancy.example/whistle/employee/verify_resend", entity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						showLoading(View.GONE);
					}
					
					@Override
					public void onSuccess(String response) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(response);
							
							if (obj.getInt("Status") == 200){
								// block resending for three minutes
								temp.setEnabled(false);
								temp.setBackgroundResource(R.drawable.rounded_input_lightgary);
								Toast.makeText(VerifyMobileActivity.this, "SMS已經送出,請查收", Toast.LENGTH_LONG)
								.show();
						        // The handler is created inside onSuccess on the UI thread, so the
						        // Runnable that re-enables the button and restores its orange
						        // background also runs there.
						        final Handler handler = new Handler(); 
						        final Runnable runnable = new Runnable() {    
						          @Override    
						          
						          public void run() { 
						        	  temp.setEnabled(true);
						        	  temp.setBackgroundResource(R.drawable.rounded_orange_input);
						          }    
						        };
						        // 180000 ms is 180 s.
						        handler.postDelayed(runnable, 180000);
								
								
							}
						} catch (JSONException e) {
						}
						
					}
					@Override
					public void onFailure(Throwable e, String response) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(response == null ? "" : response);
							
							// Shows the server's Body text as a toast; a missing Body or an
							// unparseable response only prints the stack trace.
							Toast.makeText(VerifyMobileActivity.this, obj.
									getString("Body"), Toast.LENGTH_LONG)
									.show();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}	
					}
					

				});
	            
				
			}
			
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_mobile);
		showLogin = false;
		titleText = "驗證手提電話號碼";
		setupTitleBar(true);
		
		Bundle extras = this.getIntent().getExtras();
		newMobile = extras.getString("new_mobile");
		// Bundle.getInt returns 0 when member_id is absent, which replaces the -1 default.
		memberId = extras.getInt("member_id");
		email = extras.getString("email");
		password = extras.getString("password");
		Log.d("newmobileV",newMobile);
		setupButtons();
	}
	
}
