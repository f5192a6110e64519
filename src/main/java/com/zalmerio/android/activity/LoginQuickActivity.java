/*
 * Signs a user in by mobile number and password, or by a Facebook or Google+ social token. The
 * password path posts JSON and reads a JSON status, while the social path sends the token in a GET
 * query and parses an XML reply with LoginResponseHandler. Success stores the returned token in
 * the backup session profile held by appContext, and the social path also records the provider's
 * name and photo URL. The Google client is built in onCreate, connected in onStart and
 * disconnected in onStop. Once connected, onConnected fetches an access token off the main thread
 * and hands it to loginWithSocialToken. All sub-activity results, including Facebook's, come back
 * through onActivityResult and are told apart by request code.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Identifier;
import app.model.UserProfile;
import app.xml.LoginResponseHandler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.GoogleApiClient.ServerAuthCodeCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.ServerAuthCodeCallbacks.CheckResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoginQuickActivity extends TitleBarActivity implements OnConnectionFailedListener,ConnectionCallbacks,ServerAuthCodeCallbacks {
	EditText mobileEditText;
	EditText passwordEditText;
	TextView createAccountView;
	TextView forgotPasswordView;
	CheckBox rememberCheckBox;
	
	/**
	 * Built once in onCreate and reused across onStart/onStop cycles, so connect and disconnect
	 * may run many times on the same instance.
	 */
	private GoogleApiClient googleApiClient;
	CallbackManager callbackManager;
	/**
	 * Last failure that has a resolution, kept so resolveConnectionFailure can start it later; it
	 * is only replaced while no resolution is running.
	 */
	private ConnectionResult connectionResult;
	/* Whether a stored connection failure should be resolved right away. */
	private boolean shouldResolveConnection; 

	/* True while a connection resolution activity is running. */
	private boolean resolvingConnection; 
	
	/**
	 * Filled by loadProfileInformation on the main thread and read later by the onPostExecute of
	 * the token task in onConnected.
	 */
	String photoUrl="";  
	String accountName="";  
	String displayName="";  
	
	/**
	 * Written inside doInBackground and read in onPostExecute; AsyncTask makes the background
	 * write visible to the main-thread callback.
	 */
	String accessToken=null;
	boolean googleTokenReady;


	/**
	 * Exchanges a provider token for an app token at the backend. On success it saves the session
	 * and offers a dialog whose button finishes with RESULT_OK and an extra "login"=true. Only the
	 * photo and name arguments for the chosen provider are used; the others may be null.
	 */
	private void loginWithSocialToken(final String socialToken, final int type, final String tempFacebookPhotoUrl, final String tempGooglePersonPhotoUrl,
			final String tempFacebookName,final String tempGooglePersonName){
		// type 1 is Facebook, any other value is Google+
		String url;
		if(type==1) {
			url = "https://www.sample-portal.example/api/api/users/externallogin?social_type=facebook&access_token="+ socialToken;
		} else
			url = "https://www.sample-portal.example/api/api/users/externallogin?social_type=googleplus&access_token="+ socialToken;

		Log.d("hlj","loginactivity social_type="+type);

		// The shared client is pointed at the app's primary cookie store so any session cookie the
		// server sets is kept with the other requests.
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setCookieStore(appContext.primaryStore);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				// Runs after success or failure, so the loading indicator is hidden in every
				// outcome.
				showLoading(View.GONE);
			}

			@Override
			public void onSuccess(String s){
				Log.d("hlj"," loginactivity response="+s);
				Identifier bean=null;
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// External general and parameter entities are switched off, so the parser does
					// not resolve entity references that point outside the reply.
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					LoginResponseHandler handler = new LoginResponseHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new StringReader(s)));
					bean = handler.getIdentifier();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if(bean==null) {
					AlertDialog m_alertDlg = new AlertDialog.Builder(LoginQuickActivity.this).create();
					m_alertDlg.setTitle("");
					m_alertDlg.setMessage(getResources().getString(R.string.prompt_login_failed));

					m_alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "確定",  new DialogInterface.OnClickListener()  {
						public void onClick(DialogInterface dialog, int which)   {

						}
					});
					m_alertDlg.show();
					return;
				}
				Log.d("hlj",bean==null?"365 fb gp login bean==null":"367 fb gp login bean.gettoken="+bean.getDescription());

				// A parsed reply with a null description shows no dialog at all and leaves the
				// session unchanged.
				if(bean.getDescription()!=null) {
					UserProfile user = appContext.getBackupSessionInfo();
					// Guarded against null, so the remember flag is stored as false when no
					// checkbox is bound.
					user.setRememberPassword(rememberCheckBox != null && rememberCheckBox.isChecked());
					user.setLoggedIn(true);

					user.setToken(bean.getDescription());

					user.setLoginType(type);
					if(type==1) {
						user.setFacebookPhotoUrl(tempFacebookPhotoUrl);
						user.setFacebookName(tempFacebookName);
					} else {
						user.setGooglePhotoUrl(tempGooglePersonPhotoUrl);
						// Uses the accountName field set in onConnected, not a parameter, so it
						// holds whatever the last Google token fetch stored.
						user.setGoogleAccountName(accountName);
						user.setGoogleName(tempGooglePersonName);
					}

					Log.d("hlj", "0yguyguuygu");
					// The profile is saved before the dialog appears, so the session is already
					// logged in even if the user never taps the button.
					appContext.saveBackupSessionInfo(user,true);
					Log.d("hlj", "1yguyguuygu");

					Log.d("hlj", "2yguyguuygu");

					AlertDialog m_alertDlg = new AlertDialog.Builder(LoginQuickActivity.this).create();
					m_alertDlg.setTitle("");
					m_alertDlg.setMessage(getResources().getString(R.string.prompt_login_successful));

					m_alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "確定",  new DialogInterface.OnClickListener()  {
						public void onClick(DialogInterface dialog, int which)   {
							// Global login state, the result and finishing happen only when the
							// user confirms, so the caller sees RESULT_OK after the tap.
							globalApp.setLoginState(true);

							Intent intent = new Intent();
							intent.putExtra("login", true);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.tab_slide_right_in,R.anim.tab_slide_right_out);
						}
					});
					m_alertDlg.show();

				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("hlj","download fail ref="+s);
			}
		});
	}

	/**
	 * Accepts exactly eight digits whose first digit is 5, 6, 8 or 9. For example "91234567"
	 * matches, while "71234567" (bad first digit) and "9123456" (seven digits) do not. The regex
	 * is compiled again on every call.
	 */
	public static boolean isValidMobileNumber(String number) {
		Pattern pattern;
		Matcher matcher;

		final String MOBILE_NUMBER_PATTERN = "^(5|6|8|9)\\d{7}$";

		pattern = Pattern.compile(MOBILE_NUMBER_PATTERN);
		matcher = pattern.matcher(number);

		return matcher.matches();

	}


	/**
	 * Must run after the client connects, since it reads the current person. Any exception,
	 * including a null image, is caught and only logged, so it leaves photoUrl and displayName as
	 * they were.
	 */
	private void loadProfileInformation() {
		try {
			Log.d("hlj","getProfileInformation");
			if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
				Log.d("hlj","1111getProfileInformation");
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
				displayName = currentPerson.getDisplayName();
				photoUrl = currentPerson.getImage().getUrl();

				String personGooglePlusProfile = currentPerson.getUrl();
				String personEmail = Plus.AccountApi.getAccountName(googleApiClient);

				Log.d("hlj","token=dd Name: " + displayName + ", plusProfile: "
						+ personGooglePlusProfile + ", email: " + personEmail
						+ ", Image: " + photoUrl);

				// Replace the trailing size value of the image URL to get a 400px picture
				String tempStr=photoUrl.substring(0,photoUrl.length()-2);
				photoUrl=tempStr+"400";

				Log.d("hlj","personPhotoUrl="+photoUrl);
			} else {
				Log.d("hlj","getProfileInformation===nullll");
				Toast.makeText(this, "Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.d("hlj","getProfileInformation333=");
			e.printStackTrace();
		}
	}

	/**
	 * Has to run after setContentView, because every findViewById here depends on the inflated
	 * layout. It also registers the Facebook callback that the forwarded activity results reach.
	 */
	private void initViews(){
		mobileEditText= (EditText) findViewById(R.id.login_mobile_edittext);
		passwordEditText= (EditText) findViewById(R.id.login_password_edittext);
		createAccountView= (TextView) findViewById(R.id.login_createaccount_textview);
		createAccountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(LoginQuickActivity.this, RegistrationQuickActivity.class);
				// Request code 2000; a RESULT_OK from registration makes this activity finish too,
				// handled in onActivityResult.
				startActivityForResult(intent, 2000);
				LoginQuickActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		forgotPasswordView= (TextView) findViewById(R.id.login_forgotpassword_textview);
		forgotPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(LoginQuickActivity.this, ForgotPWMobileActivity.class);
				// Request code 1400; a RESULT_OK from this screen shows a fixed notice in
				// onActivityResult.
				startActivityForResult(intent, 1400);
			}
		});
		Button login= (Button) findViewById(R.id.login_lgoin_button);
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading(View.VISIBLE);
				submitLogin();
			}
		});

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The token sent to the backend is read from the SDK's current access token, while
				// the Graph request below uses the one in loginResult.
				final String token = AccessToken.getCurrentAccessToken().getToken();
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback () {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							String facebookName = object.getString("name");
							// The picture URL is built from the user's id with a fixed 400x400
							// size, so no extra Graph call is needed for the photo.
							String pictureURL =  String.format("http://graph.facebook.com/%s/picture?width=400&height=400",
									object.getString("id"));
							Log.d("hlj","name="+facebookName+"  picurl="+pictureURL);
							// Type 1 selects the Facebook branch in loginWithSocialToken, so the
							// Google photo and name arguments are passed as null.
							loginWithSocialToken(token,1, pictureURL, null, facebookName, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				Bundle parameters = new Bundle();
				// Only id, name and link are requested; the callback reads name and id, and
				// getString throws if either is missing.
				parameters.putString("fields", "id,name,link");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {
			}

		});

	}

	/**
	 * Checks in order: non-empty number, number format, then non-empty password. The first failure
	 * shows a fixed message, hides the loading indicator and returns before any request. Both
	 * fields are trimmed, so a number typed with surrounding spaces still passes.
	 */
	private void submitLogin() {
		final String username = mobileEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();

		if (username==null||username.length()==0) {
			Dialog exitDialog = new ExitDialog(LoginQuickActivity.this, "請輸入手提電話",  "");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			exitDialog.show();
			showLoading(View.GONE);
			return;
		} else if(!isValidMobileNumber(username)) {
			Dialog exitDialog = new ExitDialog(LoginQuickActivity.this, "手提電話格式不正確",  "");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			exitDialog.show();
			showLoading(View.GONE);
			return;
		}
		if (password==null||password.length()==0) {
			Dialog exitDialog = new ExitDialog(LoginQuickActivity.this, "請輸入密碼",  "");
			exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			exitDialog.show();
			showLoading(View.GONE);
			return;
		}

		showLoading(View.VISIBLE);

		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setCookieStore(appContext.primaryStore);

		JSONObject json=new JSONObject();
		try {
			// The body is a JSON object with keys "tel" and "password", sent as UTF-8 with an
			// application/json content type.
			json.put("tel", username);
			json.put("password", password);
		} catch (JSONException e) {
			Log.d("response_json", "JsonError");
			e.printStackTrace();
		}

		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}



		client.post(LoginQuickActivity.this, "https://www.sample-board.example/whistle/employee/login", entity,"application/json",new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				showLoading(View.GONE);
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json=new JSONObject(result);
					SharedPreferences sharedPreferences=getSharedPreferences("user", MODE_PRIVATE);
					Dialog exitDialog;

					// A reply whose Status is 200 carries the token in Body. Any other status
					// shows the generic failure text, and a reply that is not JSON lands in the
					// catch with the same text.
					if(json.getInt("Status")==200) {

						UserProfile user = appContext.getBackupSessionInfo();

						user.setLoggedIn(true);

						user.setToken(json.getString("Body"));

						appContext.saveBackupSessionInfo(user,true);

						// The token is kept in two places: the backup session profile and the
						// private "user" preferences under "token".
						sharedPreferences.edit().putString("token", json.getString("Body")).commit();

						globalApp.setLoginState(true);

						exitDialog = new ConfirmExitDialog(LoginQuickActivity.this, "登入成功", "");
						exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

					}else{
						exitDialog = new ExitDialog(LoginQuickActivity.this,getResources().getString(R.string.prompt_login_failed), "");
						exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					}
					exitDialog.show();

				} catch (JSONException e) {
					Dialog exitDialog=new ExitDialog(LoginQuickActivity.this, getResources().getString(R.string.prompt_login_failed),"");
					exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					exitDialog.show();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				// With no body, a generic failure is shown. Otherwise the body's "Body" string
				// becomes the message, and a body that is not JSON shows nothing and is only
				// logged.
				if (errorResponse == null) {
					Dialog exitDialog=new ExitDialog(LoginQuickActivity.this, getResources().getString(R.string.prompt_login_failed),"");
					exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					exitDialog.show();
					return;
				}
				try {
					JSONObject json=new JSONObject(errorResponse);
					Dialog exitDialog=new ExitDialog(LoginQuickActivity.this, json.getString("Body"),"");
					exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					exitDialog.show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		});
	}

	/**
	 * Starts the Google resolution activity with request code 0; its result resumes the connection
	 * in onActivityResult. If the intent cannot be sent, it clears the resolving flag and
	 * reconnects straight away.
	 */
	private void resolveConnectionFailure() {
		if(connectionResult==null){
			Toast.makeText(this,"mConnectionResult==null!", Toast.LENGTH_LONG).show();
			return;
		}
		if (connectionResult.hasResolution()) {
			try {
				resolvingConnection = true;
				connectionResult.startResolutionForResult(this, 0);
			} catch (IntentSender.SendIntentException e) {
				resolvingConnection = false;
				googleApiClient.connect();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1400 forgot password, 2000 registration, 0 Google connection or
		// authorisation recovery, 100 a one-time token. None of these branches returns early.
		if(requestCode==1400) {
			if(resultCode==RESULT_OK) {
				Dialog exitDialog = new ExitDialog(LoginQuickActivity.this,  "成功更改密碼", "");
				exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				exitDialog.show();
			}

		}

		if(requestCode==2000) {
			if(resultCode==RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.tab_slide_right_in,R.anim.tab_slide_right_out);
			}

		}
		// Code 0 comes from both resolveConnectionFailure and a recoverable auth error in
		// onConnected. A cancelled result stops automatic resolution, and the client reconnects
		// unless a connect is already in progress.
		if (requestCode == 0) {
			if (resultCode != RESULT_OK) {
				shouldResolveConnection = false;
			}
			resolvingConnection = false;
			if (!googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
		}
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {  
				// Assumes data and its extras are non-null whenever the result is OK; the token is
				// only logged as present or absent.
				String oneTimeToken = data.getExtras().getString("authtoken");  
				Log.d("hlj", "oneTimeToken received="+(oneTimeToken != null));
			}
		} 

		// Every result, whatever its request code, is also passed to the Facebook callback
		// manager, which is how the Facebook login result reaches the callback set in initViews.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Ignores the given token and scopes and always answers that authorisation is needed for the
	 * Plus profile scope plus the Drive app-data scope.
	 */
	@Override
	public CheckResult onCheckServerAuthorization(String idToken,
			Set<Scope> scopeSet) {
		Log.d("hlj","onCheckServerAuthorization");
		Set<Scope> scopeRequested= new HashSet<Scope>();  
		scopeRequested.add(Plus.SCOPE_PLUS_PROFILE);  
		scopeRequested.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));  
		return CheckResult.newAuthRequiredResult(scopeRequested);  
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Clears the flag so a later connection failure is stored but not resolved on its own.
		shouldResolveConnection = false;

		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

		// Runs on the main thread before the background task, so photoUrl and displayName are
		// already set when onPostExecute uses them.
		loadProfileInformation();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {  
			@Override  
			protected String doInBackground(Void... params) {  
				try {  
					// The "oauth2:" prefix with space-separated scopes asks GoogleAuthUtil for an
					// OAuth access token for profile and email.
					String scopes = "oauth2: https://www.googleapis.com/auth/userinfo.profile";  
					scopes += " https://www.googleapis.com/auth/userinfo.email";
					// The "audience:server:client_id:" form asks for an ID token for the server's
					// client id.
					String audience="audience:server:client_id:" + getString(R.string.server_client_id); 

					GoogleAuthUtil.getToken(getApplicationContext(), Plus.AccountApi.getAccountName(googleApiClient), audience);
					Log.d("hlj", "Google ID Token received");

					String token = GoogleAuthUtil.getToken(getApplicationContext(), Plus.AccountApi.getAccountName(googleApiClient), scopes);  
					Log.d("hlj", "Google Access Token received");
					accessToken=token;					
					accountName=Plus.AccountApi.getAccountName(googleApiClient);
					Log.d("hlj", "Account Name="+Plus.AccountApi.getAccountName(googleApiClient));
					googleTokenReady=true;
				} catch (UserRecoverableAuthException e) {  
					// Starts the consent screen with request code 0; the handler for that code in
					// onActivityResult reconnects afterwards, which triggers onConnected and this
					// task again.
					startActivityForResult(e.getIntent(), 0);
					return null;
				} catch (IOException e) {  
					e.printStackTrace();  
				} catch (GoogleAuthException e) {  
					e.printStackTrace();  
				}  
				return null;  
			}

			@Override
			protected void onPostExecute(String result) {
				// Type 2 selects the Google+ branch, which uses the Google photo and name
				// arguments and the accountName field.
				loginWithSocialToken(accessToken,2,null,photoUrl,null,displayName);
			}; 
		};
		task.execute();

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Any suspension triggers an immediate reconnect attempt.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failure with no resolution shows the Play services error dialog with request code 0,
		// and nothing is stored.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}
		// While a resolution is running, new failures are ignored so the pending one is not
		// replaced or started twice.
		if (!resolvingConnection) {
			Log.d("hlj"," mConnectionResult = result");
			connectionResult = result;
			if (shouldResolveConnection) {
				resolveConnectionFailure();
			}
		}
	}

	@Override
	public boolean onUploadServerAuthCode(String idToken, String serverAuthCode) {
		Log.d("hlj","onUploadServerAuthCode");
		Log.d("hlj","upload server auth code requested, faking success");  
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_quick);
		// These fields are set before setupTitleBar, which presumably reads them when building the
		// title bar.
		analyticsLabel = "Login View";
		showLogin=false;
		titleText="快搵會員";
		setupTitleBar(true);
		initViews();

		// Prefills both fields only when a phone number is stored and the remember flag is set;
		// the password is taken from the same stored profile.
		if(appContext.getBackupSessionInfo().getPhoneNumber()!=null&&appContext.getBackupSessionInfo().isRememberPassword()) {
			mobileEditText.setText(appContext.getBackupSessionInfo().getPhoneNumber());
			passwordEditText.setText(appContext.getBackupSessionInfo().getPassword());
		}
		
		
		String serverClientId = getString(R.string.server_client_id);  

		GoogleApiClient.Builder builder= new GoogleApiClient.Builder(this)  
		.addConnectionCallbacks(this)  
		.addOnConnectionFailedListener(this);  
		// Asks Google Play services for a server auth code for the server client id, with this
		// activity answering onCheckServerAuthorization and onUploadServerAuthCode.
		builder.requestServerAuthCode(serverClientId, this);  
		builder.addApi(Plus.API,Plus.PlusOptions.builder().addActivityTypes(PlusConstants.ACTIVITY_TYPES).build())
		.addScope(Plus.SCOPE_PLUS_LOGIN);  
		// The client is built but not connected here; connecting is left to onStart so it pairs
		// with the disconnect in onStop.
		googleApiClient = builder.build(); 

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("hlj","onStart mGoogleApiClient.connect()");
		googleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnects only an established connection, so a connect still in progress is left
		// alone.
		if(googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}


}
