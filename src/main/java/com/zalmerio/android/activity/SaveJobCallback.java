/*
 * Handles the reply to a save or unsave request started by JobBaseActivity.saveJob. The XML reply
 * is read into an Identifier. An unreadable reply shows the save-failed text, and one with an id
 * shows its name in a dialog whose OK button passes that id on to SaveJobDialogListener.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.view.View;

import app.model.Identifier;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.zalmerio.android.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class SaveJobCallback extends AsyncHttpResponseHandler {
    /**
     * Kept so the reply, which arrives later, can still reach the activity and the job id.
     */
    final JobBaseActivity activity;
    final String jobId;

    SaveJobCallback(JobBaseActivity activity, String jobId) {
        this.activity = activity;
        this.jobId = jobId;
    }

    public void onSuccess(final String ref) {
        Identifier identifier = null;
        try {
            LoginResponseHandler responseHandler = new LoginResponseHandler();
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlReader.setContentHandler(responseHandler);
            xmlReader.parse(new InputSource(new StringReader(ref)));
            identifier = responseHandler.getIdentifier();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (identifier == null) {
            this.activity.showMessage("", this.activity.getResources().getString(R.string.prompt_savejob_failed));
        } else if (identifier.getId() != null) {
            final String saveResult = identifier.getId();
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(identifier.getName());
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new SaveJobDialogListener(this, saveResult));
            alertDialog.show();
        }
    }

    /**
     * A network failure shows no message. onFinish still hides the loading indicator.
     */
    public void onFailure(Throwable throwable, String s) {
    }

    public void onFinish() {
        this.activity.setLoadingVisibility(View.GONE);
    }

}
