/*
 * sendJob first fetches the employer profile with the form's token. Only a reply with Status 200
 * goes further. Its Body string is parsed again as JSON, and its subscription decides the path. If
 * the subscription covers the posting date, the job is posted at once with Google payment and
 * package -1. Otherwise the form is kept in unpaidJob until onActivityResult gets a bought package
 * id for request 10072.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new job (刊登工作): the empty form of KuaiqingActivityMain. As ModifyJobActivity re-posts a
 * job, the employer's profile is read first: a subscription that covers the posting date posts the
 * job with package -1, otherwise a package is bought on SelectPackageActivityPostJob (request
 * 10072) and the job is posted with its id.
 */
public class KuaiqingActivity extends KuaiqingActivityMain {
    /**
     * Both paths post to this address: the covered post in sendJob and the post after a purchase
     * in onActivityResult.
     */
    static final String NEW_JOB_URL = "https://www.hiring-portal.example/api/employer/jobs";

    /** The form waiting for its package to be bought. */
    JSONObject unpaidJob;

    @Override
    void sendJob(final JSONObject params) {
        String url = "https://www.hiring-portal.example/api/employer/profile?token=" + params.optString("token");
        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // Any other status ends the flow with no message, and nothing is posted.
                    if (reply.getInt("Status") != 200) return;
                    // Body arrives as a JSON string, not an object, so it is parsed a second time
                    // before reading subscription.
                    JSONObject subscribe = new JSONObject(reply.getString("Body")).getJSONObject("subscription");
                    if (ModifyJobActivity.subscriptionCovers(subscribe, params.getString("posting_date"))) {
                        params.put("payment", "Google");
                        params.put("package_id", -1);
                        postJob(params, NEW_JOB_URL);
                    } else {
                        // The same form object is kept so that onActivityResult can add package_id
                        // to it and post it.
                        unpaidJob = params;
                        startActivityForResult(new Intent(KuaiqingActivity.this, SelectPackageActivityPostJob.class), 10072);
                        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
                    }
                } catch (Exception e) {
                    Log.d("hlj", "profile=" + e);
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                // With no response body there is nothing to show, so the error is only logged.
                if (response == null) {
                    Log.d("hlj", "profile fail=" + error);
                    return;
                }
                try {
                    // As in ModifyJobActivity, a rejected session signs the employer out first.
                    String body = new JSONObject(response).getString("Body");
                    Dialog dialog;
                    if (body.equals("重新登入")) {
                        quickApp.clearLogin();
                        dialog = new ConfirmExitDialog(KuaiqingActivity.this, body, "");
                    } else {
                        dialog = new ExitDialog(KuaiqingActivity.this, body, "");
                    }
                    // The transparent window background lets the dialog's own layout show without
                    // the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } catch (JSONException e) {
                    Log.d("hlj", "profile fail=" + response);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the parent, so its own results keep working.
        if (requestCode != 10072) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled purchase leaves the job unposted; unpaidJob stays set until the next
        // sendJob.
        if (resultCode != RESULT_OK) return;
        try {
            // The id arrives as a string extra. For example, "12" becomes the integer 12; a
            // non-numeric value throws and is only logged.
            unpaidJob.put("package_id", Integer.parseInt(data.getStringExtra("package_id")));
            postJob(unpaidJob, NEW_JOB_URL);
        } catch (Exception e) {
            Log.d("hlj", "package=" + e);
        }
    }
}
