/*
 * Employer counterpart of the mobile-number step in the password reset. It checks the number
 * against the same eight-digit pattern before posting it as JSON to the employer forget endpoint.
 * A JSON Status of 200 starts ForgotPWVerifyERActivity with the number under "mobileno" and
 * request code 1401. When that screen reports "smsverify" containing "success" with RESULT_OK,
 * onActivityResult sets RESULT_OK here and closes this screen too. A server error shows the Body
 * text of the failure response in an ExitDialog.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPWMobileERActivity extends TitleBarActivity {

    public ForgotPWMobileERActivity() {
    }
    /**
     * Relies on the activity_forget_mobile_er layout already being set, because both the submit
     * button and the change_mobile field are looked up in it.
     */
    private void setupSubmitListener(){
        Button checkProfileButton = (Button) findViewById(R.id.submit_button);
        checkProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText mobileT = (EditText)findViewById(R.id.change_mobile);
                // The post is only reached for a non-empty number that passes isValidMobile; every
                // other input ends with the format dialog.
                if(mobileT.getText() == null ||mobileT.getText().length()==0 ||!isValidMobile(String.valueOf(mobileT.getText()))){
                    final Dialog dialog = new ExitDialog(ForgotPWMobileERActivity.this,"手提電話格式不正確","");
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
                else {
                    final Context context = getApplicationContext();
                    final AsyncHttpClient client = HttpClientHolder.getClient();
                    // The cookie store held by appContext is set on the client before each post,
                    // so the request carries those cookies.
                    client.setCookieStore(appContext.primaryStore);


                    JSONObject holder = new JSONObject();

                    try {
                        holder.put("tel", mobileT.getText());
                    } catch (JSONException e) {
                        Log.d("response_json", "JsonError");
                        e.printStackTrace();
                    }

                    HttpEntity entity = null;
                    try {
                        // The body is the JSON object encoded as UTF-8 and labelled
                        // application/json.
                        entity = new ByteArrayEntity(holder.toString().getBytes("UTF-8"));
                        ((ByteArrayEntity) entity).setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }



                    // Same request as the employee screen except for the path, which targets the
                    // employer forget endpoint.
                    client.post(context, "https://www.portal.example/whistle/employer/forget",
                            entity, "application/json", new AsyncHttpResponseHandler() {

                                @Override
                                public void onFinish() {
                                    // onFinish follows both success and failure, so the loading
                                    // view is always hidden when the call ends.
                                    showLoading(View.GONE);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONObject job = new JSONObject(s);
                                        // Status is read from the JSON body. A value other than
                                        // 200, or a body that does not parse, lands nowhere
                                        // visible: no dialog and no navigation.
                                        int sta = job.getInt("Status");

                                        if(sta == 200) {

                                            //sucess goto smsvalidation Activity
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            // The field is read when the reply arrives, so the
                                            // verify screen gets the text current at that moment.
                                            bundle.putString("mobileno", String.valueOf(mobileT.getText()));
                                            intent.setClass(ForgotPWMobileERActivity.this, ForgotPWVerifyERActivity.class);
                                            intent.putExtras(bundle);
                                            // The reply from ForgotPWVerifyERActivity comes back
                                            // through onActivityResult under this same code, 1401.
                                            startActivityForResult(intent, 1401);


                                        }

                                    } catch (JSONException e) {
                                    }

                                }

                                @Override
                                public void onFailure(Throwable arg0, String s) {
                                    // A failure without a body returns with no dialog.
                                    if (s == null) return;

                                    try {
                                        JSONObject errorJson = new JSONObject(s);

                                        final Dialog dialog = new ExitDialog(ForgotPWMobileERActivity.this,errorJson.getString("Body"),"");
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        dialog.show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            });
                }
            }

        });

    }

    public static boolean isValidMobile(String phone) {
        // Requires all eight characters to be digits, with a first digit of 5, 6, 8 or 9. For
        // example, "61234567" matches, while "612345678" has nine digits and does not.
        String expression = "^(5|6|8|9)\\d{7}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    //handle the activities and its result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match; any other result leaves this screen
        // open.
        if (requestCode == 1401 && resultCode == RESULT_OK) {

            final Bundle bundle = data.getExtras();
            Log.d("ChangeMobileNumber","1234");

            final EditText mobileText = (EditText)findViewById(R.id.change_mobile);

            // "success" is the value ForgotPWVerifyERActivity stores under "smsverify" once the
            // server accepts the code.
            if(bundle.getString("smsverify").contains("success")) {
                this.setResult(RESULT_OK);
                this.finish();
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        }
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_mobile_er);
        showLogin = false;
        titleText = "忘記密碼";
        setupTitleBar(true);
        setupSubmitListener();
    }
}
