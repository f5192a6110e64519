/*
 * Handles the reply to a delete request from either the education list or the employment-history
 * list. Each constructor sets exactly one of the two activity fields, and host() returns whichever
 * is set. Hiding the loading indicator and showing messages therefore go to the screen that sent
 * the request. A successful reply is parsed into an Identifier and shown in a dialog, and the
 * dialog's OK listener depends on which activity started the request.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import app.model.Identifier;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.zalmerio.android.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class DeleteResponseCallback extends AsyncHttpResponseHandler {
	final EducationActivity activity;
	final EmployHistoryListActivity historyActivity;
	final int position;

	DeleteResponseCallback(EducationActivity activity, int position) {
		this.activity = activity;
		this.historyActivity = null;
		this.position = position;
	}

	DeleteResponseCallback(EmployHistoryListActivity activity, int position) {
		this.activity = null;
		this.historyActivity = activity;
		this.position = position;
	}

	/**
	 * Relies on exactly one of the two fields being non-null, which both constructors guarantee.
	 */
	private JobBaseActivity host() {
		return activity != null ? activity : historyActivity;
	}

	@Override
	public void onStart() {
		// The employment list hides the loading indicator as soon as the request starts.
		if (historyActivity != null) historyActivity.setLoadingVisibility(View.GONE);
	}

	@Override
	public void onFinish() {
		host().setLoadingVisibility(View.GONE);
	}

	@Override
	public void onSuccess(String t) {
		Log.d("hlj", "response=" + t);
		
		Identifier identifier = null;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();

			XMLReader reader = parser.getXMLReader();
			LoginResponseHandler cHandler = new LoginResponseHandler();
			reader.setContentHandler(cHandler);
			reader.parse(new InputSource(new StringReader(t)));
			identifier = cHandler.getIdentifier();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A parse failure leaves identifier null; the failed-delete message is read from string
		// resources.
		if(identifier == null){
			
			host().showMessage("", host().getResources().getString(R.string.prompt_deleteitem_failed));
			return;
		}
		
		if(identifier.getId() != null){
			final String code = identifier.getId();
			final AlertDialog dlg = new AlertDialog.Builder(host()).create();
			dlg.setTitle("");
			dlg.setMessage(identifier.getName());
			// The listener type follows the host: education deletions use DeleteConfirmListener
			// and employment deletions use ConfirmDeleteListener.
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, "確定", activity != null ? new DeleteConfirmListener(this, code) : new ConfirmDeleteListener(this, code));
			dlg.show();
		}
	}

	@Override
	public void onFailure(Throwable t, String content) {
		// Network failures are only logged; the list is left unchanged.
		Log.d("hlj", "download fail ref=" + content);
	}
}
