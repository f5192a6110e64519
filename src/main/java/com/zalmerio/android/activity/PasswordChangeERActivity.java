/*
 * Changes an employer member's login password using the same flow as the employee screen, with a
 * different endpoint and token key. The submit handler shows a loading indicator and requires all
 * three fields filled, with new and confirm matching after trimming. It posts old password, new
 * password and the "tokenER" preference as UTF-8 JSON with the app cookie store. onFinish hides
 * the indicator; a 200 "Status" shows a confirmation, and failures show the server's "Body" or a
 * fixed error text.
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

public class PasswordChangeERActivity extends JobBaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This must come before content is set, which is why it precedes super.onCreate and
    // setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Set the current view's content to be the activity_password_change layout
    setContentView(R.layout.activity_password_change);

    showLoginButton = false;
    title = "更新快請會員登入密碼";
    setupTitleBar(true);

    String passwordRawString = getIntent().getExtras().getString("password");

    // if submit button is clicked, check user credentials
    Button pwSubmitButton = (Button) findViewById(R.id.submit_button);

        pwSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

        // The spinner is hidden in the HTTP onFinish callback, or directly on the mismatch path.
        setLoadingVisibility(View.VISIBLE);

        // Retrieve old and new password
        EditText pw_new        = (EditText) findViewById(R.id.new_pw);
        EditText pw_old        = (EditText) findViewById(R.id.pw);
        EditText pw_conf_new = (EditText) findViewById(R.id.confirm_new_pw);

        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        String str_pw_new = String.valueOf(pw_new.getText());
        String str_pw_conf_new = String.valueOf(pw_conf_new.getText());
        try {
            // Trimmed values are compared, but emptiness is checked on raw lengths. A new password
            // of spaces matches an equally blank confirm and passes, as long as the field is not
            // empty.
            if (str_pw_new.trim().equals(str_pw_conf_new.trim()) && pw_old != null && pw_old.length() != 0 && pw_new != null && pw_new.length() != 0 && pw_conf_new != null && pw_conf_new.length() != 0) {
               // POST change password to server
                    Context context = getApplicationContext();

                    AsyncHttpClient client = HttpClientHolder.getClient();
                    // The shared client gets the app cookie store on each submit, so session
                    // cookies go with this request.
                    client.setCookieStore(app.primaryStore);

                    JSONObject jsonParams = new JSONObject();
                    try {

                        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
                        jsonParams.put("old_password", String.valueOf(pw_old.getText()));
                        jsonParams.put("new_password", str_pw_new);
                        // This screen reads the employer token saved under "tokenER", falling back
                        // to an empty string if none is stored.
                        jsonParams.put("token", prefs.getString("tokenER",""));

                    } catch (JSONException e) {
                        Log.d("response_json", "JsonError");
                        e.printStackTrace();
                    }

                    ByteArrayEntity stringEntity = null;
                    String contentType = "application/json";
                    try {
                        // The JSON is encoded as UTF-8 bytes and marked as JSON on both the entity
                        // and the post call.
                        stringEntity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
                        stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    client.post(context,"https://www.hiring-portal.example/whistle/employer/password", stringEntity,contentType, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            // onFinish follows both success and failure, so the indicator is
                            // always hidden once a request completes.
                            setLoadingVisibility(View.GONE);
                        }
                        @Override
                        public void onSuccess(String content) {

                            JSONObject result;
                            try {
                                result = new JSONObject(content);
                                SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);

                                // Only a body "Status" of 200 shows the confirmation. Other
                                // values, or unparsable content, show nothing.
                                if (result.getInt("Status") == 200) {

                                //show alert dialog
                                final Dialog dialog = new ConfirmExitDialog(PasswordChangeERActivity.this, "己成功修改登入密碼" , "");
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                             }
                            }
                            catch (JSONException e) {
                    }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                   JSONObject result = null;
                        try {
                            // A null body becomes an empty string, which fails to parse and leads
                            // to the fixed error dialog, as does a reply with no "Body".
                            result = new JSONObject(content == null ? "" : content);
                            final Dialog dialog = new ExitDialog(PasswordChangeERActivity.this,result.getString("Body") ,"");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            final Dialog dialog = new ExitDialog(PasswordChangeERActivity.this,"錯誤","");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                    });
            } else {
                // No request was sent, so the indicator is hidden directly instead of by onFinish.
                setLoadingVisibility(View.GONE);
                final Dialog dialog = new ExitDialog(PasswordChangeERActivity.this, "密碼不正確或未填寫所有欄位", "");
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
