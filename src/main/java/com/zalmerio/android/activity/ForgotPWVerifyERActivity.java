/*
 * Employer version of the code-and-new-password step, without a resend button. The number arrives
 * as the "mobileno" extra from ForgotPWMobileERActivity and is stored in mobileNo during onCreate.
 * A tap on submit checks that the two password fields match, then posts tel, code and password as
 * JSON to the employer forget_verify endpoint. A JSON Status of 200 sets RESULT_OK with
 * "smsverify" = "success" and finishes, which lets the calling screen close as well. Failures show
 * the Body text of the error response in an ExitDialog.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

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

public class ForgotPWVerifyERActivity extends TitleBarActivity {

    /**
     * Replaced in onCreate by the "mobileno" extra; sent as "tel" with every submit.
     */
    String mobileNo = "";

    public ForgotPWVerifyERActivity() {
    }

    /**
     * Must run after setContentView, because the submit button and input fields are looked up in
     * the activity_forget_verify_er layout.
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
                // A mismatch puts an inline error on the confirm field and returns before any
                // request is built.
                if (!String.valueOf(newpw.getText()).equals(String.valueOf(confirmnewpw.getText()))) {
                    confirmnewpw.setError("兩次輸入的密碼不一致");
                    return;
                }

                final Context context = getApplicationContext();
                final AsyncHttpClient client = HttpClientHolder.getClient();
                client.setCookieStore(appContext.primaryStore);

                JSONObject holder = new JSONObject();
                try {
                    // Only the confirm field is checked (above); empty code or password fields are
                    // sent as they are.
                    holder.put("tel", mobileNo);
                    holder.put("code", confirmcode.getText());
                    holder.put("password", newpw.getText());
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

                // Same request shape as the employee verify screen, but sent to the employer path.
                client.post(context, "https://www.portal.example/whistle/employer/forget_verify",
                        entity, "application/json", new AsyncHttpResponseHandler() {

                            @Override
                            public void onFinish() {
                                // Called after success or failure, so the loading view is hidden
                                // either way.
                                showLoading(View.GONE);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject job = new JSONObject(s);
                                    // Success is the Status field in the JSON body; any value but
                                    // 200 leaves the screen as it is with no message.
                                    int sta = job.getInt("Status");

                                    if (sta == 200) {

                                        //success, report the verification result back
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // ForgotPWMobileERActivity looks for "success" under
                                        // "smsverify" in its onActivityResult for request 1401.
                                        bundle.putString("smsverify", "success");
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        // Finishing returns the result, and the caller then
                                        // finishes itself, ending the reset flow.
                                        ForgotPWVerifyERActivity.this.finish();
                                        overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);


                                    }

                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(Throwable arg0, String s) {
                                // A failure with no body shows nothing.
                                if (s == null) {
                                    return;
                                }

                                try {
                                    JSONObject errorJson = new JSONObject(s);
                                    Dialog dialog = new ExitDialog(ForgotPWVerifyERActivity.this, errorJson.getString("Body"), "");
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    dialog.show();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Extras are read right after super.onCreate, so mobileNo is set before setupListeners
        // wires the submit handler that sends it.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mobileNo = extras.getString("mobileno");
        Log.d("newmobileV", mobileNo);
        setContentView(R.layout.activity_forget_verify_er);
        showLogin = false;
        titleText = "驗證信息填寫";
        setupTitleBar(true);
        setupListeners();
    }
}
