/*
 * Handles the password-update reply by parsing its XML body into an Identifier with
 * LoginResponseHandler. When no Identifier results, a failure message is shown. Otherwise an alert
 * shows the identifier's name, and its confirm button is handled by PasswordDialogClickListener
 * using the returned id. The loading indicator is hidden once the request ends, whatever its
 * outcome.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.view.View;

import app.model.Identifier;
import app.xml.LoginResponseHandler;

import com.zalmerio.android.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.loopj.android.http.AsyncHttpResponseHandler;

class PasswordUpdateCallback extends AsyncHttpResponseHandler {		
	
	final ChangePasswordActivity activity;
	final String newPwd;
	PasswordUpdateCallback(ChangePasswordActivity activity, String np) {
		this.activity = activity;
		newPwd = np;
	}		
	
	public void onFinish() {
		activity.setLoadingVisibility(View.GONE);
	}
	
	@Override
	public void onFailure(Throwable arg0, String arg1) {
		activity.showMessage("", activity.getResources().getString(R.string.prompt_registration_failed));
	}

	@Override
	public void onSuccess(String response) {
		Identifier ident = null;
		
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        	SAXParser saxParser = saxParserFactory.newSAXParser();
        	XMLReader xmlReader = saxParser.getXMLReader();
        	try {
        		// Turning off both features stops the parser from fetching or inlining external
        		// entities that the response might reference.
        		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	} catch (SAXException e) {
        		// the parser does not offer these switches
        	}

            LoginResponseHandler handler = new LoginResponseHandler();
            xmlReader.setContentHandler(handler);                     
            xmlReader.parse(new InputSource(new StringReader(response)));
            ident = handler.getIdentifier();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ident == null) {
			activity.showMessage("", activity.getResources().getString(R.string.prompt_registration_failed));
			return;
		}
		
		String id = ident.getId();
		
		// A null id produces no dialog and no message, and the new password is never stored.
		if (ident.getId() != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle("");
			alertDialog.setMessage(ident.getName());
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new PasswordDialogClickListener(this, id));
			alertDialog.show();
		}
	}
}
