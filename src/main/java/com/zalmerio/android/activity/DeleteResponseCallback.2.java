package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.view.View;

import app.model.Identifier;
import app.xml.LoginResponseHandler;

import net.http.client.core.HttpCallback;

import com.zalmerio.android.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Handles the server reply to a delete request. If the reply carries an id, it shows the server's
 * message before the local row is removed.
 */
class DeleteResponseCallback extends HttpCallback{
	final int position;
	final EmployHistoryListActivity activity;
	DeleteResponseCallback(EmployHistoryListActivity activity, final int position){
		this.activity = activity;
		this.position = position;
	}
	@Override
	public void onStart() {
		// Like the list load, the loading indicator is hidden as soon as the request starts.
		activity.setLoadingVisibility(View.GONE);
	}
	
	@Override
	public void onSuccess(String responseBody) {
		Identifier result = null;
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			LoginResponseHandler myHandler = new LoginResponseHandler();
			xr.setContentHandler(myHandler);
			xr.parse(new InputSource(new StringReader(responseBody)));
			result = myHandler.getResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A reply that fails to parse, or yields no result, is reported as a failed delete.
		if(result ==null){
			activity.showMessage("", activity.getResources().getString(R.string.prompt_deleteitem_failed));
			return;
		}
		// A reply without an id shows nothing, and the row stays in the list.
		if(result.getId() !=null ){
			final String id = result.getId();
			AlertDialog dialog = new AlertDialog.Builder(activity).create();
			dialog.setTitle("");
			dialog.setMessage(result.getName());
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new ConfirmDeleteListener(this, id));
			dialog.show();
		}
		
	}
	
	@Override
	public void onFailure(Throwable arg0, String arg1) {
		
	}
}
