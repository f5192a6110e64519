/*
 * Second step of the employee password reset. The user types the SMS code and a new password
 * twice, and these are sent together with the number carried in from the previous screen. Submit
 * posts tel, code and password as JSON to the employee forget_verify endpoint. A JSON Status of
 * 200 sets RESULT_OK with "smsverify" = "success" and finishes, which is the reply
 * ForgotPWMobileActivity waits for under request 1401. Resend posts the number again to the
 * employee forget endpoint and, on success, locks itself for three minutes. mobileNo is filled in
 * onCreate before setupListeners runs, and both click handlers read it.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPWVerifyActivity extends TitleBarActivity {

    /**
     * Number the code was sent to; onCreate replaces it with the "mobileno" extra, and both
     * buttons send it as "tel".
     */
    String mobileNo = "";

    public ForgotPWVerifyActivity() {
    }

    /**
     * Needs the layout from onCreate, because both buttons are looked up here and the input fields
     * on each click.
     */
    private void setupListeners() {

        Button checkProfileButton = (Button) findViewById(R.id.submit_button);
        checkProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText confirmcode = (EditText) findViewById(R.id.confirm_code);
                final EditText confirmnewpw = (EditText) findViewById(R.id.confirm_new_pw);
                final EditText newpw = (EditText) findViewById(R.id.new_pw);
                String pwd = String.valueOf(confirmcode.getText());

                final Context context = getApplicationContext();
                final AsyncHttpClient client = HttpClientHolder.getClient();
                client.setCookieStore(appContext.primaryStore);

                JSONObject holder = new JSONObject();
                try {
                    // newpw.length() is the length of the field's text, so an empty password is
                    // stopped here. The confirm field must match; the code is not checked before sending.
                    if(newpw == null || newpw.length() ==0 || !String.valueOf(newpw.getText()).equals(String.valueOf(confirmnewpw.getText()))){
                        // The prompt text comes from a string resource, and the return below means
                        // no request is sent until the check passes.
                        final Dialog dialog = new ExitDialog(ForgotPWVerifyActivity.this, getResources().getString(R.string.prompt_enterpassword),"");
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT) );
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                        return;
                    }
                    else {
                        // "tel" comes from the extra stored in onCreate, not from any input on
                        // this screen.
                        holder.put("tel", mobileNo);
                        holder.put("code", confirmcode.getText());
                        holder.put("password", newpw.getText());
                    }
                } catch (JSONException e) {
                    Log.d("response_json", "JsonError");
                    e.printStackTrace();
                }
                HttpEntity entity = null;
                try {
                    entity = new ByteArrayEntity(holder.toString().getBytes("UTF-8"));
                    ((ByteArrayEntity) entity).setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Same JSON-over-POST shape as the first step; only the path and the three fields
                // differ.
                client.post(context, "https://www.portal.example/whistle/employee/forget_verify",
                        entity, "application/json", new AsyncHttpResponseHandler() {

                            @Override
                            public void onFinish() {
                                showLoading(View.GONE);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject job = new JSONObject(s);
                                    // Only a Status of 200 inside the JSON body counts as success;
                                    // any other value leaves the user on this screen with no
                                    // message.
                                    int sta = job.getInt("Status");

                                    if (sta == 200) {

                                        //success, report the verification result back
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // This key and value are what the caller tests with
                                        // contains("success") under request code 1401.
                                        bundle.putString("smsverify", "success");
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        // Finishing hands the result to the caller, which then
                                        // finishes too, so the user leaves both reset screens at
                                        // once.
                                        ForgotPWVerifyActivity.this.finish();
                                        overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);


                                    }

                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(Throwable arg0, String s) {

                                try {
                                    // The null check sits inside the try, so a failure with no
                                    // body returns without a dialog.
                                    if (s == null) return;
                                    JSONObject errorJson = new JSONObject(s);
                                    // The dialog shows the Body text of the JSON error response.
                                    Dialog dialog = new ExitDialog(ForgotPWVerifyActivity.this, errorJson.getString("Body"), "");
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
            }


        });

        // Declared final so the response callback and the delayed Runnable below can both reach
        // it.
        final Button resendButton = (Button) findViewById(R.id.resend_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Context context = getApplicationContext();
                final AsyncHttpClient client = HttpClientHolder.getClient();
                client.setCookieStore(appContext.primaryStore);

                JSONObject holder = new JSONObject();
                try {
                    // Only the number is sent, the same body the first screen posts to request a
                    // code.
                    holder.put("tel", mobileNo);
                } catch (JSONException e) {
                    Log.d("response_json", "JsonError");
                    e.printStackTrace();
                }
                HttpEntity entity = null;
                try {
                    entity = new ByteArrayEntity(holder.toString().getBytes("UTF-8"));
                    ((ByteArrayEntity) entity).setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Resending reuses the employee forget endpoint rather than the verify one.
                client.post(context, "https://www.portal.example/whistle/employee/forget",
                        entity, "application/json", new AsyncHttpResponseHandler() {

                            @Override
                            public void onFinish() {
                                showLoading(View.GONE);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject job = new JSONObject(s);
                                    int sta = job.getInt("Status");

                                    if (sta == 200) {
                                        //sucess, toast to notify the SMS has been sent
                                        resendButton.setEnabled(false);
                                        // The button is disabled and given the grey background, so
                                        // no second resend can be fired during the wait.
                                        resendButton.setBackgroundResource(R.drawable.rounded_input_lightgary);
                                        Toast.makeText(ForgotPWVerifyActivity.this, "SMS已經送出,請查收", Toast.LENGTH_LONG).show();

                                        // The Handler binds to the looper of the thread running
                                        // this callback, and the Runnable re-enables the button
                                        // with its orange background after 3 * 60 * 1000 = 180000
                                        // ms, which is three minutes.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            public void run() {
                                                resendButton.setEnabled(true);
                                                resendButton.setBackgroundResource(R.drawable.rounded_orange_input);
                                            }
                                        }, 3 * 60 * 1000);

                                    }

                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(Throwable arg0, String s) {

                                try {
                                    if (s == null) return;
                                    JSONObject errorJson = new JSONObject(s);



                                    // Resend errors appear as a long Toast with the Body text,
                                    // unlike submit errors, which use a dialog.
                                    Toast.makeText(ForgotPWVerifyActivity.this, errorJson.getString("Body"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        });


            }
        });

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Extras are read first so that mobileNo holds the number before setupListeners attaches
        // the handlers that send it.
        mobileNo = extras.getString("mobileno");
        Log.d("newmobileV", mobileNo);
        setContentView(R.layout.activity_forget_verify);
        showLogin = false;
        titleText = "驗證信息填寫";
        setupTitleBar(true);
        setupListeners();
    }
}
