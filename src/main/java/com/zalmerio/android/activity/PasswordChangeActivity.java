/*
 * Changes an employee member's login password. Tapping submit shows a loading indicator and checks
 * that all three fields are filled and that the new and confirm entries match once trimmed. It
 * then posts JSON with the old password, the new password and the stored "token" through the
 * shared async client, using the app's cookie store. The indicator is hidden on local rejection or
 * in the HTTP onFinish callback. A 200 "Status" in the reply body shows a confirmation dialog. An
 * HTTP failure shows the server's "Body" text or a fixed error.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeActivity extends JobBaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must be called before any content is set, so it runs ahead of
    // super.onCreate and setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Set the current view's content to be the activity_password_change layout
    setContentView(R.layout.activity_password_change);

    showLoginButton = false;
    title = "更新快搵會員登入密碼";
    setupTitleBar(true);

    String passwordRawString = getIntent().getExtras().getString("password");

    // if submit button is clicked, check user credentials
    Button pwSubmitButton = (Button) findViewById(R.id.submit_button);

        pwSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

        // The spinner is hidden in the HTTP onFinish callback, or directly when the fields are
        // rejected locally.
        setLoadingVisibility(View.VISIBLE);

        // Retrieve old and new password
        EditText pw_new        = (EditText) findViewById(R.id.new_pw);     // EditText of new password
        EditText pw_old        = (EditText) findViewById(R.id.pw);         // EditText of old password
        EditText pw_conf_new = (EditText) findViewById(R.id.confirm_new_pw); // EditText of confirm new password

        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        String str_pw_new = String.valueOf(pw_new.getText());
        String str_pw_conf_new = String.valueOf(pw_conf_new.getText());
        try {
            // if all field not equal to null and password & confirm new password match
            if (str_pw_new.trim().equals(str_pw_conf_new.trim()) && pw_old != null && pw_old.length() != 0 && pw_new != null && pw_new.length() != 0 && pw_conf_new != null && pw_conf_new.length() != 0) {

               // POST change password to server
                    Context context = getApplicationContext();

                    // The client is shared, so its cookie store is set on every submit. That sends
                    // app.primaryStore's cookies with this request.
                    AsyncHttpClient client = HttpClientHolder.getClient();
                    client.setCookieStore(app.primaryStore);

                    JSONObject jsonParams = new JSONObject();

                    try {

                        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
                        if (str_pw_new == null || str_pw_new.length() == 0){

                            final Dialog dialog = new ExitDialog(PasswordChangeActivity.this, PasswordChangeActivity.this.getResources().getString(R.string.prompt_enterpassword) ,"");
                             dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                             dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                             dialog.show();
                             return;
                         }
                         else {
                             jsonParams.put("old_password", String.valueOf(pw_old.getText()));
                             jsonParams.put("new_password", str_pw_new);
                             // The token is the one saved under "token" in the "user" preferences.
                             // If none is stored, an empty string is sent.
                             jsonParams.put("token", prefs.getString("token",""));
                         }
                   } catch (JSONException e) {
                        Log.d("response_json", "JsonError");
                        e.printStackTrace();
                    }

                    ByteArrayEntity stringEntity = null;
                    String contentType = "application/json";
                    try {
                        // The JSON is sent as UTF-8 bytes, with the JSON content type set on the
                        // entity and passed to post.
                        stringEntity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
                        stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    client.post(context,"https://www.hiring-portal.example/whistle/employee/password", stringEntity,contentType, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            // onFinish runs after both success and failure, so the indicator set
                            // visible on tap is always cleared for a sent request.
                            setLoadingVisibility(View.GONE);
                        }
                        @Override
                        public void onSuccess(String content) {

                            JSONObject result;
                            try {
                                result = new JSONObject(content);
                                SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);

                                // Success is judged by the "Status" field in the body, not only by
                                // the HTTP outcome. Any other value, or unparsable JSON, shows no
                                // dialog.
                                if (result.getInt("Status") == 200) {

                                //show alert dialog
                                final Dialog dialog = new ConfirmExitDialog(PasswordChangeActivity.this, "已成功修改登入密碼" , "");
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                             }

                            }
                            catch (JSONException e) {
                    }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                 //show alert dialog
                   JSONObject result = null;
                        try {
                            result = new JSONObject(content == null ? "" : content);

                            final Dialog dialog = new ExitDialog(PasswordChangeActivity.this,result.getString("Body") ,"");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            final Dialog dialog = new ExitDialog(PasswordChangeActivity.this,"錯誤","");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                    });
            } else {
                // No request was started on this path, so no onFinish will come and the indicator
                // is hidden here.
                setLoadingVisibility(View.GONE);
                final Dialog dialog = new ExitDialog(PasswordChangeActivity.this, "密碼不正確或未填寫所有欄位", "");
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
                } catch (Exception e) {
                }
            }
        });
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
