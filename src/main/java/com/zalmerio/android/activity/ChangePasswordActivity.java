/*
 * Lets the signed-in user change their password from the title bar's save action.
 * submitPasswordChange checks the typed old password against the session's stored password and
 * requires matching, non-empty new and confirmation values. It then sends both passwords as query
 * parameters of a GET request. The reply goes to PasswordUpdateCallback, which holds this activity
 * and the new password.
 */
package com.zalmerio.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpClient;

public class ChangePasswordActivity extends JobBaseActivity {

	EditText oldPassword;
	EditText newPassword;
	EditText confirmPassword;
	
	private void initViews() {
		oldPassword = (EditText) findViewById(R.id.cp_oldpassword_edittext);
		newPassword = (EditText) findViewById(R.id.cp_newpassword_edittext);
		confirmPassword = (EditText) findViewById(R.id.cp_confirmpassword_edittext);
		
		TextView otherButton = (TextView) findViewById(R.id.titlebar_func_textview);
		otherButton.setText("儲存");
		otherButton.setVisibility(View.VISIBLE);
		otherButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPasswordChange();
			}
		});
	}
	
	private void submitPasswordChange() {
		String currentPassword = oldPassword.getText().toString().trim();
		// The old password is trimmed before it is compared, so leading or trailing spaces typed
		// by the user do not cause a mismatch.
		if (currentPassword == null || !currentPassword.equals(app.getSessionInfo().getPassword()))	{
			showMessage("", getResources().getString(R.string.prompt_incorrectpassword));
			return;
		}
		
		String newPwd = newPassword.getText().toString().trim();
		String confirmPwd = confirmPassword.getText().toString().trim();
		
		if (newPwd == null || newPwd.length() == 0) {
			showMessage("", getResources().getString(R.string.prompt_enternewpassword));
			return;
		}
		
		if (confirmPwd == null || confirmPwd.length() == 0) {
			showMessage("", getResources().getString(R.string.prompt_reenternewpassword));
			return;
		}
		
		// Both values are trimmed before the comparison, so "abc " and "abc" count as equal.
		if (!newPwd.equals(confirmPwd)) {
			showMessage("", getResources().getString(R.string.prompt_passwordnotmatch));
			return;
		}
		
		setLoadingVisibility(View.VISIBLE);
		// Uri.encode percent-escapes reserved characters, so a password such as "a&b" is sent as
		// "a%26b" and cannot split into extra query parameters.
		String url = String.format("https://www.career-news.example/api/api/users/update?type=password&oldpassword=%s&newpassword=%s", Uri.encode(currentPassword), Uri.encode(newPwd));
    	AsyncHttpClient client = HttpClientHolder.getClient();
    	client.setTimeout(40000);
    	client.setCookieStore(app.primaryStore);
    	// The new password travels with the callback, so app state is updated only after the
    	// server has confirmed the change.
    	client.get(url, new PasswordUpdateCallback(this, newPwd));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		pageLabel = "Change Password View";
		title = "更改密碼";
		setupTitleBar(false);
		
		initViews();
	}
}
