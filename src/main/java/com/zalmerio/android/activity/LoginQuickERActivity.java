/*
 * Drives an employer login screen with three routes: phone number and password posted as JSON,
 * Facebook login, and Google sign-in through a GoogleApiClient. The Facebook and Google routes
 * both end in socialLogin, which sends the provider's access token to an external-login endpoint
 * and reads a session token from an XML reply. onCreate builds the Google client, onStart connects
 * it and onStop disconnects it. Connection failures are kept in connectionResult and resolved only
 * once signInRequested is set by a button tap. Results from child screens, Google resolution and
 * the Facebook SDK all come back through onActivityResult, which must forward to callbackManager
 * for the Facebook callback to fire.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Identifier;
import app.model.UserProfile;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements the Google client's connection, failure and server-auth-code callbacks itself, so the
 * builder in onCreate passes this activity for all three.
 */
public class LoginQuickERActivity extends TitleBarActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ServerAuthCodeCallbacks  {
	
	EditText emailField;
	EditText passwordField;
	CheckBox autoLoginCheckBox;
	TextView createAccountView;
	TextView forgotPasswordView;
	CallbackManager callbackManager;
	// start google login////////////////////////////
	private GoogleApiClient googleApiClient;
	/**
	 * Set when the user taps a Google control and cleared on connect or on a failed resolution; it
	 * decides whether onConnectionFailed resolves a failure on its own.
	 */
	private boolean signInRequested;
	/**
	 * True while a resolution screen is open, so failures reported meanwhile do not replace the
	 * stored connectionResult.
	 */
	private boolean isResolving;
	/**
	 * Last connection failure that has a resolution, stored by onConnectionFailed and consumed by
	 * resolveConnectionError.
	 */
	private com.google.android.gms.common.ConnectionResult connectionResult;
	/**
	 * Filled by loadProfileInformation and the token task in onConnected, then read by socialLogin
	 * for the Google profile.
	 */
	String personPhotoUrl="";
	String accountName="";
	String displayName="";
	boolean accessTokenReady;
	/**
	 * Access token sent to socialLogin after a Google connect; it stays null until a token fetch
	 * succeeds.
	 */
	String googleToken=null;
	// end google login////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_quick_er);
		analyticsLabel = "Login View";
		initViews();
		// start google login////////////////////////////
		String serverClientId = getString(R.string.server_client_id);
		// Registers this activity for connection and failure callbacks; the same server client id
		// is used again for the ID-token audience in onConnected.
		GoogleApiClient.Builder googleApiBuilder = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
		// Requesting a server auth code makes the client call onCheckServerAuthorization and
		// onUploadServerAuthCode below.
		googleApiBuilder.requestServerAuthCode(serverClientId,this);
		googleApiBuilder.addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(PlusConstants.ACTIVITY_TYPES).build())
				.addScope(Plus.SCOPE_PLUS_LOGIN);
		googleApiClient = googleApiBuilder.build();
		// end google login////////////////////////////
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// start google login////////////////////////////
		Log.d("hlj", "onStart mGoogleApiClient.connect()");
		// Because the client connects here, onConnected and with it a Google social login can run
		// without any tap when the account is already authorized; otherwise the failure is stored
		// for a later tap.
		googleApiClient.connect();
		// end google login////////////////////////////
	}

	@Override
	public void onStop() {
		super.onStop();
		// start google login////////////////////////////
		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		// end google login////////////////////////////
	}

	private void initViews() {
		emailField = (EditText) findViewById(R.id.login_email_edittext);
		passwordField = (EditText) findViewById(R.id.login_password_edittext);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.login_autologin_checkBox);
		// The checkbox keeps its layout default unless a stored session says auto-login is off;
		// with no stored session it is left unchanged.
		if (appContext.getTempSessionInfo() != null) {
			if (!appContext.getTempSessionInfo().isAutoLogin()) {
				autoLoginCheckBox.setChecked(false);
			}
		}
		autoLoginCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appContext.setAutoLogin(isChecked);
			}
		});
		createAccountView = (TextView) findViewById(R.id.login_createaccount_textview);
		createAccountView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginQuickERActivity.this, RegistrationQuickERActivity.class);
				// Request code 2000 is matched in onActivityResult, where a successful
				// registration closes this screen with RESULT_OK as well.
				startActivityForResult(intent, 2000);
				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
			}
		});
		forgotPasswordView = (TextView) findViewById(R.id.login_forgotpassword_textview);
		forgotPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginQuickERActivity.this,
						ForgotPWMobileERActivity.class);
				// Request code 1400 makes onActivityResult show a password-changed notice when the
				// child screen returns RESULT_OK.
				startActivityForResult(intent, 1400);				
			}
		});
		Button loginButton = (Button) findViewById(R.id.login_lgoin_button);
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login mode 0 marks the email route; both Google controls set mode 2.
				appContext.setLoginMode(0);
				loginWithEmail();
			}
		});
		
		// start fb login////////////////////////////
		callbackManager=CallbackManager.Factory.create();
		ImageView facebookLoginImageView = (ImageView) findViewById(R.id.facebook_login_imageview);
		facebookLoginImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the Facebook SDK login; its outcome reaches the callback registered below
				// only through onActivityResult and callbackManager.
				LoginManager.getInstance().logInWithReadPermissions(LoginQuickERActivity.this,
						Arrays.asList("public_profile", "email", "user_friends"));
			}
		});
		// Only success is acted on; cancel and error leave the screen as it is.
		LoginManager.getInstance().registerCallback(
				callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						// Get facebook data from login
						final String token=AccessToken.getCurrentAccessToken().getToken();
					    // Asks the Graph API for the user's id, name and link; the token passed on
					    // to socialLogin is the SDK's current access token read just above.
					    GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
					            new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(
											JSONObject object,
											GraphResponse response) {
										// A reply without name or id throws JSONException, which
										// is only printed, so no social login is sent.
										try {
											String username=object.getString("name");
											String id=object.getString("id");
						    				// The picture URL is built from the user id with a
						    				// fixed 400 by 400 size, so id 42 gives the picture
						    				// path for 42 with width=400 and height=400.
						    				String profilePicUrl=String.format("http://graph.facebook.com/%s/picture?width=400&height=400", id);
											Log.d("hlj","name="+username+"  picurl="+profilePicUrl);
											socialLogin(token,1,profilePicUrl,null,username,null);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}									
					            });
					    Bundle parameters = new Bundle();
					    parameters.putString("fields", "id,name,link");
					    request.setParameters(parameters);
					    request.executeAsync();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
					}
				});
		// end fb login////////////////////////////

		// start google login////////////////////////////
		SignInButton signInButton = (SignInButton) findViewById(R.id.googleplus_login_button);
		// Both Google controls behave the same way: they set login mode 2 and start sign-in.
		signInButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appContext.setLoginMode(2);
				signInWithGoogle();
			}
		});
		ImageView googleLoginImageView = (ImageView) findViewById(R.id.googleplus_login_imageview);
		googleLoginImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appContext.setLoginMode(2);
				signInWithGoogle();
			}
		});
		// start AD////////////////////////////
		PublisherAdView adView = (PublisherAdView)this.findViewById(R.id.employer_login_ad);
		// Loads a banner into the layout's ad view with a default request.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		// end AD////////////////////////////
	}
	
	/**
	 * Checks the fields, posts the phone number and password as a JSON body, and reports the
	 * outcome in dialogs; the loading indicator shown below is hidden in onFinish whatever the
	 * result.
	 */
	private void loginWithEmail() {
		String username=emailField.getText().toString().trim();
		// The field text is read twice: username is used for the empty check, and tel is the value
		// sent.
		String tel=emailField.getText().toString().trim();
		String password=passwordField.getText().toString().trim();
		ByteArrayEntity entity = null;
		
		// Input that is empty after trimming shows an ExitDialog prompt and returns before any
		// request is made.
		if (username == null || username.length() == 0) {
			final Dialog loadingDialog = new ExitDialog(this, "請輸入手提電話", "");
			loadingDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loadingDialog.show();
			return;
		}
		if (password == null || password.length() == 0) {
			final Dialog loadingDialog = new ExitDialog(this, "請輸入密碼", "");
			loadingDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loadingDialog.show();
			return;
		}
		showLoading(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		// Gives the shared client the app's cookie store, so the server session cookie carries
		// over to later requests.
		client.setCookieStore(appContext.primaryStore);
		String postURL = String.format("https://www.employer-login.example/whistle/employer/login",
				username, password);
		JSONObject jsonObj = new JSONObject();
		// A JSONException here is only logged, and the request still goes out with whatever fields
		// were put.
		try {
			jsonObj.put("tel", tel);
			jsonObj.put("password", password);
		} catch (JSONException e1) {
			Log.d("response_json","JsonError");
			e1.printStackTrace();
		}
		try {
			// The body is the JSON text encoded as UTF-8 and labelled with a JSON content type.
			entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	
		client.post(this, postURL, entity, "application/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					final SharedPreferences user = getSharedPreferences(
							"user", MODE_PRIVATE);
					// Only Status 200 counts as success; any other status, or a reply that is not
					// JSON or has no Status, shows the generic login-failed alert.
					if (jsonResult.getInt("Status") == 200) {
						// Marks the stored session profile logged in and saves it; the comparison
						// with the backup profile that follows only feeds debug logs.
						UserProfile userProfile = appContext.getTempSessionInfo();
						UserProfile userProfile2 = appContext.getBackupSessionInfo();
						userProfile.setLoggedIn(true);
						appContext.saveTempSessionInfo(userProfile, true);
						boolean userQ=userProfile.equals(userProfile2);
						Log.d("UserQ",String.valueOf(userQ));
						boolean in=userProfile.isLoggedIn();
						Log.d("UserQ user logined",String.valueOf(in));
						boolean in2=userProfile2.isLoggedIn();
						Log.d("UserQ user2 logined",String.valueOf(in2));
						// The Body field is the session token; it is set on the profile and also
						// kept in the private user preferences under tokenER.
						userProfile.setToken(jsonResult.getString("Body"));
						user.edit().putString("tokenER", jsonResult.getString("Body")).commit();
						globalApp.setErLoggedIn(true);
						// The success dialog uses the custom layout with its no button hidden, and
						// touching outside it does not dismiss it.
						final Dialog loadingDialog = new Dialog(
								LoginQuickERActivity.this);
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(
								R.layout.custom_dialog, null);
						
						loadingDialog.setContentView(R.layout.custom_dialog);
						
						
						
						final Window window = loadingDialog.getWindow();
						window.setBackgroundDrawable(new ColorDrawable(
								android.graphics.Color.TRANSPARENT));
						
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.show();

						TextView txt_dia = (TextView) loadingDialog
								.findViewById(R.id.txt_dia);
						TextView txt_dia2 = (TextView) loadingDialog
								.findViewById(R.id.txt_dia2);
						
						Button yesButton = (Button) loadingDialog
								.findViewById(R.id.btn_yes);
						Button noButton = (Button) loadingDialog
								.findViewById(R.id.btn_no);
						noButton.setVisibility(View.GONE);
						txt_dia.setText("登入成功");
						txt_dia2.setText("");
						yesButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Pressing yes hides the dialog and opens MainActivity with
								// recreate_position 2; this screen stays in the back stack.
								loadingDialog.hide();
								Bundle bundle = new Bundle();
								bundle.putInt("recreate_position", 2);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(LoginQuickERActivity.this,
										MainActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.tab_slide_left_in,
										R.anim.tab_slide_left_out);
							}
						});
						
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(LoginQuickERActivity.this).create();  
						alertDialog.setTitle("");  
						alertDialog.setMessage(getResources().getString(R.string.prompt_login_failed));  
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"確定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}        
						});
						alertDialog.show();
						
					}
				} catch (JSONException e) {
					AlertDialog alertDialog = new AlertDialog.Builder(LoginQuickERActivity.this).create();  
				    alertDialog.setTitle("");  
				    alertDialog.setMessage(getResources().getString(R.string.prompt_login_failed));  
				    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"確定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}        
				    });
				    alertDialog.show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				showLoading(View.GONE);
			}
			
			@Override
			public void onFailure(Throwable t, String content) {
				try {
					// Failure replies are read as a JSON object whose Body is the message shown; a
					// null body becomes an empty string, whose parse throws JSONException, so then
					// no dialog appears.
					JSONObject jsonResult = new JSONObject(content == null ? "" : content);
					final Dialog loadingDialog = new ExitDialog(
							LoginQuickERActivity.this,jsonResult.getString("Body"),"");
					loadingDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					loadingDialog.show();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	// start google login////////////////////////////
	private void resolveConnectionError() {
		// Starts the resolution stored by onConnectionFailed; with nothing stored yet it only
		// shows a toast, and a stored result without a resolution does nothing.
		if (connectionResult == null) {
			Toast.makeText(this, "mConnectionResult==null!", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (connectionResult.hasResolution()) {
			try {
				// isResolving is set before launch so later failures don't replace
				// connectionResult; request code 0 brings the outcome back to onActivityResult.
				isResolving = true;
				connectionResult.startResolutionForResult(this, 0);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, reconnecting produces a fresh result
				// through onConnectionFailed.
				isResolving = false;
				googleApiClient.connect();
			}
		}
	}
	// end google login////////////////////////////
	// start google login////////////////////////////
	private void signInWithGoogle() {
		if (googleApiClient.isConnecting()) {
			// We're already connecting, so abort.
			return;
		}
		// With the flag set, a failure that onConnectionFailed reports later is resolved at once,
		// even when none was stored at tap time.
		signInRequested = true;
		resolveConnectionError();
	}
	// end google login////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code is checked on its own, and the Facebook forward at the end runs for
		// every result.
		if (requestCode == 1400 && resultCode == Activity.RESULT_OK) {
			final Dialog loadingDialog = new ExitDialog(this, "成功更改密碼","");
			loadingDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loadingDialog.show();
		}	
		if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(R.anim.tab_slide_right_in,
					R.anim.tab_slide_right_out);
		}	
		// start google login////////////////////////////
		if (requestCode == 0) {
			// A cancelled or failed resolution drops the sign-in request, so the next connection
			// failure is not resolved again on its own.
			if (resultCode != RESULT_OK) {
				signInRequested = false;
			}
			isResolving = false;
			// Reconnecting after resolution leads either to onConnected or to another stored
			// failure.
			if (!googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
		}
		// end google login////////////////////////////
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// Request code 100 reads an authtoken extra but only logs whether it was present.
			String oneTimeToken = data.getExtras().getString("authtoken");
			Log.d("hlj","oneTimeToken received="+(oneTimeToken != null));
		}
		
		// start fb login////////////////////////////
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// end fb login////////////////////////////
	}
	
	/**
	 * Reads the signed-in person and account through the Plus APIs into displayName and
	 * personPhotoUrl for the later social login; any exception is printed and the fields keep
	 * their earlier values.
	 */
	private void loadProfileInformation() {
		try {
			Log.d("hlj","getProfileInformation");
			if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
				Log.d("hlj","1111getProfileInformation");
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(googleApiClient);
				displayName = currentPerson.getDisplayName();
				// The photo URL's last two characters are later replaced with 400, so a URL ending
				// sz=50 becomes one ending sz=400; a URL shorter than two characters throws and is
				// caught below.
				personPhotoUrl = currentPerson.getImage().getUrl();
				String personGooglePlusProfile = currentPerson.getUrl();
				String email = Plus.AccountApi.getAccountName(googleApiClient);// das ist die emailadresse
				Log.d("hlj",
						"token=dd Name: " + displayName + ", plusProfile: "
								+ personGooglePlusProfile + ", email: "
								+ email + ", Image: " + personPhotoUrl);
				// replace the trailing size value to request a larger photo
				personPhotoUrl = personPhotoUrl.substring(0,
						personPhotoUrl.length() - 2)
						+ 400;
				Log.d("hlj","personPhotoUrl="+personPhotoUrl);
			} else {
				Log.d("hlj","getProfileInformation===nullll");
				Toast.makeText(this, "Person information is null",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.d("hlj","getProfileInformation333=");
			e.printStackTrace();
		}
	}
	// start google login////////////////////////////
	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs on every successful connect, including the automatic one from onStart; clearing
		// signInRequested stops further automatic resolution.
		signInRequested = false;
		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();
		loadProfileInformation();
		// Tokens are fetched off the main thread because GoogleAuthUtil.getToken blocks;
		// onPostExecute then calls socialLogin on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String token = null;
				try {
					// The first token, for the server client id as audience, is an ID token that
					// is only logged; the second, for the profile and email scopes, is the access
					// token sent to socialLogin.
					final String scope2 = "audience:server:client_id:"+ getString(R.string.server_client_id);
					final String scope = "oauth2:"
							+ " https://www.googleapis.com/auth/userinfo.profile"
							+ " https://www.googleapis.com/auth/userinfo.email";
					final String id_token = GoogleAuthUtil.getToken(
							getApplicationContext(),
							Plus.AccountApi
									.getAccountName(googleApiClient), scope2);
					Log.d("hlj", "Google ID Token received: " + (id_token != null));
					token = GoogleAuthUtil.getToken(
							getApplicationContext(),
							Plus.AccountApi
									.getAccountName(googleApiClient), scope);
					Log.d("hlj", "Google Access Token received: " + (token != null));
					googleToken=token;
					accountName=Plus.AccountApi.getAccountName(googleApiClient);
					Log.d("hlj", "Account Name=" + Plus.AccountApi.getAccountName(googleApiClient));
					accessTokenReady = true;

				} catch (UserRecoverableAuthException e) {
					// A recoverable error opens the consent screen with request code 0, which
					// onActivityResult handles like a connection resolution; googleToken then
					// keeps its earlier value.
					Intent recover = e.getIntent();
					startActivityForResult(recover, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				}
				// The returned value is ignored, since onPostExecute reads googleToken,
				// personPhotoUrl and displayName from fields, so socialLogin runs after every task
				// with whatever googleToken holds.
				return null;
			}
			@Override
			protected void onPostExecute(final String result) {
				socialLogin(googleToken, 2, null,personPhotoUrl,null,displayName);
			}
		}.execute();
	}
	// end google login////////////////////////////
	private void socialLogin(final String accessToken,final int type,final String facebookPhotoUrl,final String googlePhotoUrl,final String facebookName, final String googleName) {
		// Type 1 selects the facebook social type and any other value selects googleplus; the
		// token is appended to the query string as it is.
		String loginUrl="";
		if(type==1){
			loginUrl="https://www.social-login.example/api/api/users/externallogin?social_type=facebook&access_token="+accessToken;
		}else{
			loginUrl="https://www.social-login.example/api/api/users/externallogin?social_type=googleplus&access_token="+accessToken;
		}
		Log.d("hlj", "loginactivity social login type="+type);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setCookieStore(appContext.primaryStore);
		// The reply is XML, which LoginResponseHandler turns into an Identifier whose description
		// holds the session token.
		client.get(loginUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.d("hlj", " loginactivity response="+response);
				LoginResponseHandler responseHandler = null;
				Identifier bean = null;
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser parser = spf.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// external entities are not resolved
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					responseHandler = new LoginResponseHandler();
					reader.setContentHandler(responseHandler);
					reader.parse(new InputSource(new StringReader(response)));
					// Get data
					bean = responseHandler.getIdentifier();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any parse error leaves bean null and shows the failure alert; a bean without a
				// description shows nothing at all.
				if (bean == null) {
					AlertDialog alertDialog = new AlertDialog.Builder(LoginQuickERActivity.this).create();  
				    alertDialog.setTitle("");  
				    alertDialog.setMessage(getResources().getString(R.string.prompt_login_failed));       
				    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				return;
		    			}        
		    	    });
				    alertDialog.show();
					return;
				}
				Log.d("hlj", bean == null ? "365 fb gp login bean==null"
						: "367 fb gp login bean.gettoken received=" + (bean.getDescription() != null));
				if (bean.getDescription() != null) {
					UserProfile userProfile = appContext.getTempSessionInfo();
					// Auto-login follows the checkbox, and photo and name are stored only for the
					// provider given by type; the Google account name comes from the accountName
					// field rather than a parameter.
					userProfile.setAutoLogin(autoLoginCheckBox.isChecked());
					userProfile.setLoggedIn(true);
					userProfile.setToken(bean.getDescription());
					userProfile.setLoginType(type);
					if(type==1){
						userProfile.setFacebookPhotoUrl(facebookPhotoUrl);
						userProfile.setFacebookName(facebookName);
					}else{
						userProfile.setGooglePhotoUrl(googlePhotoUrl);
						userProfile.setGoogleAccountName(accountName);
						userProfile.setGoogleDisplayName(googleName);
					}
					Log.d("hlj","0yguyguuygu");
					appContext.saveTempSessionInfo(userProfile, true);
					Log.d("hlj","1yguyguuygu");
					Log.d("hlj","2yguyguuygu");
					
					AlertDialog alertDialog = new AlertDialog.Builder(LoginQuickERActivity.this).create();  
				    alertDialog.setTitle("");  
				    alertDialog.setMessage(getResources().getString(R.string.prompt_login_successful));
				    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				// The employer session is marked logged in before RESULT_OK with
		    				// login=true is returned to the caller.
		    				globalApp.setErLoggedIn(true);
		    				Intent returnIntent = new Intent();
		    				returnIntent.putExtra("login", true);
		    				setResult(Activity.RESULT_OK,returnIntent);
							finish();
							overridePendingTransition(R.anim.tab_slide_right_in,
									R.anim.tab_slide_right_out);
		    			}        
		    	    });
				    alertDialog.show();
					
				}
			}
			
			@Override
			public void onFailure(Throwable t, String content) {
				// Transport failures are only logged, and no dialog is shown for them.
				Log.d("hlj","download fail ref="+content);
			}
			@Override
			public void onFinish() {
				showLoading(View.GONE);
			}
		});
	}
	// start google login////////////////////////////
	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
		// Without a resolution, the Play services error dialog is shown at once, even if no
		// sign-in was requested.
		if (!result.hasResolution()) {
			// Show a localized error dialog.
			GooglePlayServicesUtil
					.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}
		// While a resolution is open, new failures are ignored; otherwise the result is stored and
		// resolved right away only if the user has already tapped sign-in.
		if (!isResolving) {
			Log.d("hlj"," mConnectionResult = result");
			connectionResult = result;
			if (signInRequested) {
				resolveConnectionError();
			}
		}
	}
	// end google login////////////////////////////
	@Override
	public void onConnectionSuspended(int arg0) {
		// A suspended connection is simply reconnected.
		googleApiClient.connect();
	}

	
	@Override
	public boolean onUploadServerAuthCode(String idToken, String serverAuthCode) {
		Log.d("hlj","onUploadServerAuthCode idToken received="+(idToken != null));
		Log.d("hlj", "upload server auth code requested, faking success");
	    return true;
	}

	@Override
	public GoogleApiClient.ServerAuthCodeCallbacks.CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopes) {
		Log.d("hlj","onCheckServerAuthorization idToken received="+(idToken != null));
	    // Always reports that server authorization is required, for the Plus profile scope and the
	    // Drive app-data scope, whatever scopes are passed in.
	    Set<Scope> requestedScopes = new HashSet<Scope>();
	    requestedScopes.add(Plus.SCOPE_PLUS_PROFILE);
	    requestedScopes.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));
	    return GoogleApiClient.ServerAuthCodeCallbacks.CheckResult.newAuthRequiredResult(requestedScopes);
	}
}
