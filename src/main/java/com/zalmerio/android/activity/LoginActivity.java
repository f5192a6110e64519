package com.zalmerio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.model.Identifier;
import app.model.UserProfile;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Portal e-mail login (request code 1000). A reply whose identifier carries a description is a
 * login: the session is saved and the screen returns RESULT_OK. Registration is opened from here.
 */
public class LoginActivity extends JobBaseActivity {
    EditText emailEdit;
    EditText passwordEdit;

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
    }

    private void login() {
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

        setLoadingVisibility(View.VISIBLE);
        String url = String.format("https://www.career-portal.example/api/api/users/login?email=%s&password=%s", Uri.encode(email), Uri.encode(password));
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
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
                if (identifier == null || identifier.getDescription() == null) {
                    showMessage("", getResources().getString(R.string.prompt_login_failed));
                    return;
                }
                UserProfile userProfile = app.getSessionInfo();
                userProfile.setEmail(email);
                userProfile.setPassword(password);
                userProfile.setLogined(true);
                userProfile.setAuthKey(identifier.getDescription());
                userProfile.setLoginMode(0);
                userProfile.setAutoLogin(true);
                app.saveSessionInfo(userProfile, true);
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
