/*
 * Handles the server's reply to a delete-job request sent by SavedJobActivity. When the request
 * finishes it hides the activity's loading indicator. On success it parses the XML into an
 * Identifier with LoginResponseHandler, then shows either a failure message or a dialog whose
 * confirm button passes the returned id to ConfirmDeleteListener.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.view.View;

import app.model.Identifier;
import app.xml.LoginResponseHandler;

import com.zalmerio.android.R;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class DeleteJobCallback extends AsyncHttpResponseHandler {
    final SavedJobActivity activity;
    final int position;

    DeleteJobCallback(SavedJobActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFinish() {
        // GONE removes the indicator from the layout. The client calls onFinish after the success
        // or failure callback.
        activity.setLoadingVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String t) {
        Identifier iden = null;
        try {
            SAXParserFactory instance = SAXParserFactory.newInstance();
            XMLReader _reader = instance.newSAXParser().getXMLReader();
            LoginResponseHandler _handler = new LoginResponseHandler();
            _reader.setContentHandler(_handler);
            _reader.parse(new InputSource(new StringReader(t)));
            iden = _handler.getIdentifier();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (iden == null) {
            activity.showMessage("", activity.getResources().getString(R.string.prompt_deleteitem_failed));
            return;
        }

        // A response whose identifier has no id ends here with neither a message nor a dialog.
        if (iden.getId() == null) return;

        String result = iden.getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alert = builder.create();
        alert.setTitle("");
        // The dialog text comes from the response's name field, not from a local string.
        alert.setMessage(iden.getName());
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new ConfirmDeleteListener(this, result));
        alert.show();
    }

    @Override
    public void onFailure(Throwable t, String strMsg) {}

}
