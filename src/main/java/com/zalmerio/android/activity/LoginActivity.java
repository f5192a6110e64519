/*
 * Screen with three ways to log in, all of which end in send, which calls the users API through
 * the shared client with the primary cookie store. The e-mail form builds the login URL directly.
 * The Facebook callback and the Google client each first get an access token, and loginExternal
 * turns it into an externallogin URL. The Facebook result and the Google error resolution (request
 * 1001) both come back through onActivityResult. A successful reply fills the session profile with
 * the credentials and the login mode, then saves it.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.model.Identifier;
import app.model.UserProfile;
import app.xml.LoginResponseHandler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Portal login (request code 1000) by e-mail (mode 0), Facebook (1) or Google (2); the social
 * tokens go to users/externallogin. A reply whose identifier carries a description is a login:
 * the session is saved and the screen returns RESULT_OK. Registration is opened from here.
 */
public class LoginActivity extends JobBaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    EditText emailEdit;
    EditText passwordEdit;
    /**
     * Collects the Facebook SDK's activity results; onActivityResult must pass every result to it
     * for the registered callback to fire.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Built in onCreate but connected only when the Google button is tapped, so onConnected runs
     * only after that tap or after a resolved error.
     */
    GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showLoginButton = false;
        title = "登入";
        setupTitleBar(false);

        emailEdit = (EditText) findViewById(R.id.login_email_edittext);
        passwordEdit = (EditText) findViewById(R.id.login_password_edittext);

        ((Button) findViewById(R.id.login_done_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        ((Button) findViewById(R.id.login_register_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        // Only success goes on, as mode 1 with no Google account; a cancel or an error leaves the
        // screen as it is.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult result) {
                loginExternal(result.getAccessToken().getToken(), 1, null);
            }

            public void onCancel() {
            }

            public void onError(FacebookException error) {
            }
        });
        findViewById(R.id.facebook_login_imageview).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for the public profile and e-mail permissions; the result comes back
                // through onActivityResult to the callback above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
        findViewById(R.id.googleplus_login_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                googleApiClient.connect();
            }
        });
    }

    public void onConnected(Bundle hint) {
        // The account name is read here and later stored in the session as the Google account.
        final String account = Plus.AccountApi.getAccountName(googleApiClient);
        // GoogleAuthUtil.getToken blocks, so it runs off the main thread and its result returns to
        // the main thread in onPostExecute.
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                try {
                    return GoogleAuthUtil.getToken(LoginActivity.this, account, "oauth2:https://www.googleapis.com/auth/plus.login");
                } catch (Exception e) {
                    // Any failure gives a null token, and onPostExecute then ends the Google login
                    // without a message.
                    return null;
                }
            }

            protected void onPostExecute(String token) {
                if (token != null) loginExternal(token, 2, account);
            }
        }.execute();
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectionFailed(ConnectionResult result) {
        try {
            // Starts the user's fix for the error, for example choosing an account; the result
            // returns as request 1001.
            result.startResolutionForResult(this, 1001);
        } catch (Exception e) {
            showMessage("", getResources().getString(R.string.prompt_login_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the parent and to the Facebook manager. A successful 1001
        // reconnects the Google client, which leads to onConnected again.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) googleApiClient.connect();
    }

    private void loginExternal(String token, int mode, String googleAccount) {
        // Mode 1 gives social_type=facebook, and any other mode, in practice 2, gives googleplus.
        // E-mail and password are null for these logins.
        send("https://www.career-portal.example/api/api/users/externallogin?social_type=" + (mode == 1 ? "facebook" : "googleplus")
                + "&access_token=" + token, mode, null, null, googleAccount);
    }

    private void login() {
        // The e-mail is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String email = emailEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (email.length() == 0) {
            showMessage("", getResources().getString(R.string.prompt_enteremail));
            return;
        }
        if (password.length() == 0) {
            showMessage("", getResources().getString(R.string.prompt_enterpassword));
            return;
        }

        send(String.format("https://www.career-portal.example/api/api/users/login?email=%s&password=%s", Uri.encode(email), Uri.encode(password)),
                0, email, password, null);
    }

    private void send(String url, final int mode, final String email, final String password, final String googleAccount) {
        setLoadingVisibility(View.VISIBLE);
        AsyncHttpClient client = HttpClientHolder.getClient();
        // Allows up to 40000 ms before the request fails and onFailure shows the login failed
        // message.
        client.setTimeout(40000);
        // The session cookie from the reply goes into app.primaryStore, which the other screens'
        // requests reuse.
        client.setCookieStore(app.primaryStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Identifier identifier = null;
                try {
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    LoginResponseHandler handler = new LoginResponseHandler();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(new StringReader(response)));
                    identifier = handler.getIdentifier();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The description is the auth key; a reply without one counts as a failed login,
                // like an unparsable one.
                if (identifier == null || identifier.getDescription() == null) {
                    showMessage("", getResources().getString(R.string.prompt_login_failed));
                    return;
                }
                // For social logins the e-mail and password stored here are null, and the Google
                // account is set only in mode 2.
                UserProfile userProfile = app.getSessionInfo();
                userProfile.setEmail(email);
                userProfile.setPassword(password);
                userProfile.setLogined(true);
                userProfile.setAuthKey(identifier.getDescription());
                userProfile.setLoginMode(mode);
                userProfile.setGoogleAccount(googleAccount);
                userProfile.setAutoLogin(true);
                app.saveSessionInfo(userProfile, true);
                // RESULT_OK tells the caller that started this screen that a session now exists.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showMessage("", getResources().getString(R.string.prompt_login_failed));
            }
        });
    }
}
