/*
 * Screen with a single switch. When the screen is created, loadAlert fetches the general account
 * info, merges it into the app profile and turns the switch on for alert "D". The title-bar 儲存
 * button calls saveAlert, which sends D or N and shows the server's reply in a dialog. Both
 * requests use the shared HTTP client with the app's primary cookie store, and both show the
 * loading view until onFinish.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.model.Identifier;
import app.xml.AccountInfoHandler;
import app.xml.LoginResponseHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Job alerts (member menu): the daily job alerts chosen at registration (jobalert "D", off "N"),
 * read from the general account info and saved from the title-bar button, as
 * AccountSettingActivity shows and saves the CV disclosure.
 */
public class JobAlertActivity extends JobBaseActivity {
	/**
	 * Checked means daily alerts ("D") and unchecked means off ("N"); the screen reads and writes
	 * only this value.
	 */
	Switch alertSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobalert);
		showLoginButton = false;
		title = "職位空缺提示";
		setupTitleBar(false);
		alertSwitch = (Switch) findViewById(R.id.jobalert_switch);
		TextView funcView = (TextView) findViewById(R.id.titlebar_func_textview);
		// The title bar's function text doubles as the save button.
		funcView.setText("儲存");
		funcView.setVisibility(View.VISIBLE);
		funcView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAlert();
			}
		});
		loadAlert();
	}

	/** Failures are ignored, so the switch stays off, as the account settings keep their views. */
	private void loadAlert() {
		setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		// The request carries the cookies in app.primaryStore, so the server sees the current
		// login session.
		client.setCookieStore(app.primaryStore);
		client.get("https://www.careerboard.example/api/api/users/view?type=general", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
					// The handler starts from the current profile, so fields missing from the
					// reply keep their old values.
					AccountInfoHandler handler = new AccountInfoHandler(app.getProfile());
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new StringReader(result)));
					app.setProfile(handler.getProfile());
					// Only "D" checks the switch; "N", null or any other value leaves it
					// unchecked.
					alertSwitch.setChecked("D".equals(handler.getProfile().getJobAlert()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}
		});
	}

	private void saveAlert() {
		// For example, a checked switch sends jobalert=D and an unchecked one sends jobalert=N.
		String url = "https://www.careerboard.example/api/api/users/update?type=general&jobalert=" + (alertSwitch.isChecked() ? "D" : "N");
		setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setCookieStore(app.primaryStore);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				// This stays null when parsing throws, which is then reported like any other
				// failed update.
				Identifier identifier = null;
				try {
					XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
					LoginResponseHandler loginHandler = new LoginResponseHandler();
					xr.setContentHandler(loginHandler);
					xr.parse(new InputSource(new StringReader(result)));
					identifier = loginHandler.getIdentifier();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (identifier == null) {
					showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
					return;
				}
				if (identifier.getId() == null) {
					showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
					return;
				}
				// code "0" means the update succeeded, and the dialog's button closes the screen
				final String code = identifier.getId();
				AlertDialog dialog = new AlertDialog.Builder(JobAlertActivity.this).create();
				dialog.setTitle("");
				// The dialog shows the server's own message, which the handler stores as the
				// identifier's name.
				dialog.setMessage(identifier.getName());
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						// With any code other than "0", the button only closes the dialog and the
						// screen stays open for another try.
						if (code.equals("0")) finish();
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(Throwable t, String content) {
				showMessage("", getResources().getString(R.string.prompt_updateuserinfo_failed));
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure, so the loading view never stays visible.
				setLoadingVisibility(View.GONE);
			}
		});
	}
}
