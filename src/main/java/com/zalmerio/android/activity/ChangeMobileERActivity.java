/*
 * Changes the mobile number on the employer side. It posts the entry as JSON to the employer tel
 * endpoint, with the token stored under "tokenER", after the same local format check. A Status of
 * 200 opens ChangeMobileVerifyERActivity with request code 1201. When that screen returns
 * RESULT_OK and reports success, "newmobile" is passed back to this screen's caller and the screen
 * finishes. A failed request with a JSON response shows its "Body" text in a dialog.
 */
package com.zalmerio.android.activity;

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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileERActivity extends TitleBarActivity {

	/**
	 * Matches 8 digits whose first is 5, 6, 8 or 9; for example "61234567" passes and "71234567"
	 * fails.
	 */
	public static boolean isValidPhone(String text){
		String expression = "^(5|6|8|9)\\d{7}$"; 
		Pattern pattern = Pattern.compile(expression);
		return pattern.matcher(text).matches();
	}

	private void setupSubmitButton() {

		Button sButton = (Button)findViewById(R.id.submit_button);
		sButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				TextView mobileText = (TextView)findViewById(R.id.change_mobile);


				Context intentContext = getApplicationContext();
				AsyncHttpClient client = HttpClientHolder.getClient();
				// The primary cookie store is attached to the client before the post, so the
				// session cookies go with it.
				client.setCookieStore(appContext.primaryStore);
				// Empty or invalid input shows an error dialog and sends nothing.
				if (mobileText.getText() == null || mobileText.getText().length() == 0 || !isValidPhone(String.valueOf(mobileText.getText()))) {
					Dialog dialog = new ExitDialog(ChangeMobileERActivity.this, "手提電話格式不正確", "");
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.show();

				} else {



					JSONObject jsonParams = new JSONObject();

					try {
						SharedPreferences sharedPref = ChangeMobileERActivity.this.getSharedPreferences("user",Context.MODE_PRIVATE);
						jsonParams.put("tel", mobileText.getText());
						// Reads the employer token from the "tokenER" key of the "user"
						// preferences, falling back to an empty string.
						jsonParams.put("token", String.valueOf(sharedPref.getString("tokenER", "")));
						Log.d("token", String.valueOf(mobileText.getText()));
					} catch (JSONException e2) {
						Log.d("response_json", "JsonError");
						e2.printStackTrace();
					}


					ByteArrayEntity stringEntity = null;
					try {
						// The JSON is sent as UTF-8 bytes labelled application/json.
						stringEntity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));

						stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));


					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}


					// Posted to the employer endpoint; the handler's callbacks run after onClick
					// returns.
					client.post(intentContext, "https://www.talentboard.example/whistle/employer/tel",
							stringEntity, "application/json", new AsyncHttpResponseHandler()
					{




						@Override
						public void onSuccess(String response) {
							try {
								final JSONObject json = new JSONObject(response);


								// Only Status 200 moves on to SMS verification; any other outcome,
								// including unparseable JSON, does nothing.
								if (json.getInt("Status") == 200) {

									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The entered number is passed to the verification screen
									// under "mobileno".
									bundle.putString("mobileno",String.valueOf(mobileText.getText()));
									intent.setClass(ChangeMobileERActivity.this, ChangeMobileVerifyERActivity.class);
									intent.putExtras(bundle);
									// 1201 is the request code of the SMS verification screen
									startActivityForResult(intent, 1201);


								}
							} catch (JSONException e) {


							}


						}




						@Override
						public void onFinish() {
							// Hides loading after either outcome.
							showLoading(View.GONE);

						}

						@Override
						public void onFailure(Throwable arg0, String response) {
							// A null response returns early without a dialog.
							if (response == null) {
								return;
							}

							try {
								final JSONObject json = new JSONObject(response);
								// Shows the response's "Body" field; if the text is not JSON or
								// lacks that field, the catch skips the dialog.
								Dialog dialog = new ExitDialog(ChangeMobileERActivity.this, json.getString("Body"), "");
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								dialog.show();
							} catch (JSONException e2) {
								e2.printStackTrace();


							}



						}


					});




				}


			}




		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// See which child activity is calling us back.
		switch (requestCode) {

		case 1201:
			// Non-OK results leave this screen open.
			if (resultCode != RESULT_OK)
				break;



			Bundle extras = data.getExtras();

			EditText changeEmail = (EditText) findViewById(R.id.change_mobile);



			String smsverify = extras.getString("smsverify");
			final String newmobile = extras.getString("newmobile");


			// Any "smsverify" value containing "success" is treated as verified.
			if (smsverify.contains("success") ) {



				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("newmobile",newmobile);
				intent.putExtras(bundle);
				// The new number goes back to this screen's caller under "newmobile".
				this.setResult(RESULT_OK, intent);
				this.finish();
				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);

			}


			break;

		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);        

		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.activity_change_mobile);
		showLogin = false;
		titleText = "更改手提電話號碼";
		setupTitleBar(true);
		// Called after setContentView, so the submit button can be found by id.
		setupSubmitButton();

	}

}
