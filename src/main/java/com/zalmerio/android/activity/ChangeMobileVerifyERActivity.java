/*
 * Runs the second step of changing an employer's mobile number: the number arrives in the
 * launching Intent, and the user can ask for the SMS code to be resent or submit the code for
 * checking. Both buttons post a UTF-8 JSON body to the server, built from the stored number and
 * the "tokenER" value in the "user" preferences. A resend that succeeds locks its button for a
 * fixed delay. A verification that succeeds returns RESULT_OK with the number to the caller and
 * closes the screen. Any failure shows the server's "Body" text as a toast or a dialog.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ChangeMobileVerifyERActivity extends TitleBarActivity {
	
	/**
	 * Filled in onCreate from the "mobileno" extra; sent as "tel" in both requests and handed back
	 * as "newmobile" on success.
	 */
	String mobileNo = "";
	
	private void setupListeners() {

		
		//resend sms button
		final Button resendButton = (Button) findViewById(R.id.resend_button);
		resendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Context context= getApplicationContext();
				AsyncHttpClient client = HttpClientHolder.getClient();
				// Only the resend request sets the cookie store on the client before posting.
				client.setCookieStore(appContext.primaryStore);
				
				JSONObject json = new JSONObject();
				try {
					SharedPreferences user = getSharedPreferences("user",MODE_PRIVATE);
		 	        json.put("tel", mobileNo);
					// If no token was ever stored, getString falls back to "", so an empty token
					// is sent instead of the key being left out.
					json.put("token", String.valueOf(user.getString("tokenER","")));
					Log.d("token", String.valueOf(mobileNo));
					
				} catch (JSONException e) {
					Log.d("response_json", "JsonError");
					e.printStackTrace();
				}
				ByteArrayEntity entity = null;
				try {
					// UTF-8 is always supported, so the catch below does not run in practice and
					// the entity is set before the post.
					entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
					Header header = new BasicHeader(HTTP.CONTENT_TYPE, "application/json");
					entity.setContentType(header);
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				
				client.post(context, "https://www.staffing-portal.example/whistle/employer/tel", entity, "application/json", new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						try {
							// With no response body there is nothing to parse, so the failure
							// passes without any message.
							if (arg1 == null) {
								return;
							}
							JSONObject jsonObject = new JSONObject(arg1);
							// If "Body" is missing, getString throws and the catch below swallows
							// it, so no toast appears.
							Toast.makeText(ChangeMobileVerifyERActivity.this, jsonObject.getString("Body"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					
					@Override
					public void onSuccess(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// Only a Status of 200 locks the button. Any other status leaves it
							// enabled with no message, and a missing Status is swallowed by the
							// empty catch.
							int status = jsonObject.getInt("Status");
							if (status == 200) {
								// Disabling the button and greying it stops repeat SMS requests
								// until the delayed Runnable below restores the orange style.
								resendButton.setEnabled(false);
								resendButton.setBackgroundResource(R.drawable.rounded_input_lightgary);
								Toast.makeText(ChangeMobileVerifyERActivity.this, "SMS已經送出,請查收", Toast.LENGTH_LONG).show();
								// allow another resend after three minutes
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										resendButton.setEnabled(true);
										resendButton.setBackgroundResource(R.drawable.rounded_orange_input);
									}
								}, 180000);
							}
						} catch (JSONException e) {
						}
					}
					
					@Override
					public void onFinish() {
						// onFinish runs after either outcome, so the loading indicator is hidden
						// whether or not the request succeeded.
						showLoading(View.GONE);
					}
				});
			}
		});
		
		//submit button
		Button submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText editText = (EditText) findViewById(R.id.confirm_mobile);
				final String confirmMobile = String.valueOf(editText.getText());
				// An empty field takes the outer else and shows the format dialog. Otherwise the
				// same text goes through the second check.
				if (editText != null && editText.length() != 0) {
					if (confirmMobile != null && confirmMobile.length() != 0) {
						Context context = getApplicationContext();
						final AsyncHttpClient client = HttpClientHolder.getClient();
						// 40000 ms gives the verification request a 40-second timeout.
						client.setTimeout(40000);
						JSONObject json = new JSONObject();
						try {
							SharedPreferences user = getSharedPreferences("user",MODE_PRIVATE);
					 	    String token = user.getString("tokenER","");
					 	    json.put("tel", mobileNo);
							json.put("code", confirmMobile);
							json.put("token", token);
						} catch (JSONException e) {
							Log.d("response_json", "JsonError");
							e.printStackTrace();
						}
						ByteArrayEntity entity = null;
						try {
							entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
							Header header = new BasicHeader(HTTP.CONTENT_TYPE, "application/json");
							entity.setContentType(header);
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						Log.d("response_json", "PassJson");
						client.post(context, "https://www.staffing-portal.example/whistle/employer/tel_verify", entity, "application/json", new AsyncHttpResponseHandler() {
							
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								try {
			    					// A null body becomes "", which JSONObject rejects with a
			    					// JSONException, so no dialog is shown.
			    					JSONObject jsonObject = new JSONObject(arg1 == null ? "" : arg1);
			    					Dialog exitDialog = new ExitDialog(ChangeMobileVerifyERActivity.this,jsonObject.getString("Body"),"");
									exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									exitDialog.show();
			    				} catch (JSONException e) {
									e.printStackTrace();
			    				}		
							}
							
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								try {
									JSONObject jsonObject = new JSONObject(arg0);
									// A non-200 status keeps the user on this screen with the
									// server's message; optString yields "" when "Body" is absent.
									if (jsonObject.getInt("Status") != 200) {
										Dialog exitDialog = new ExitDialog(ChangeMobileVerifyERActivity.this, jsonObject.optString("Body"), "");
										exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
										exitDialog.show();
										return;
									}
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The caller reads "smsverify" = "success" and "newmobile"
									// from the result extras to learn which number was verified.
									bundle.putString("smsverify", "success");
									bundle.putString("newmobile", mobileNo);
									intent.putExtras(bundle);
									setResult(RESULT_OK, intent);
									finish();
									// Called right after finish() so the right-slide animations
									// replace the default exit transition.
									overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void onFinish() {
								Log.d("response_json", "finish");
								showLoading(View.GONE);
							}
						});
					}
					else {
						Dialog exitDialog = new ExitDialog(ChangeMobileVerifyERActivity.this,"驗證碼不正確","");
						exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						exitDialog.show();
					}
				}
				else {
					Dialog exitDialog = new ExitDialog(ChangeMobileVerifyERActivity.this,"手提電話格式不正確","");
					exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					exitDialog.show();
				}
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Android needs window features requested before any content is added, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemobile_verify);
		this.showLogin = false;
		this.titleText = "驗證手提電話號碼";
		setupTitleBar(true);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() is used directly, so the activity must be started with a "mobileno" extra.
		mobileNo = bundle.getString("mobileno");
		Log.d("newmobileV", mobileNo);
		// Runs after setContentView because setupListeners looks up the buttons with findViewById.
		setupListeners();		
	}
}
