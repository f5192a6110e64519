/*
 * Base screen that creates the WXAPI client with the "wxapp" id when the screen is created, and
 * shares the current job as plain text through a chooser. Subclasses fill in the empty hooks:
 * getCurrentJob supplies the job to share, resetShareIcon runs after every share attempt, and
 * toggleSaved receives each job id the parent reports.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;

import app.model.JobDetail;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BaseActivity extends JobBaseActivity {

    protected IWXAPI wxApi;

    public void onCreate(Bundle state) {
        super.onCreate(state);
        wxApi = WXAPIFactory.createWXAPI(this, "wxapp");
    }

    /**
     * A null type gives only the current milliseconds; "text" gives "text" followed by the same
     * digits.
     */
    protected String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    protected void initViews() {
    }

    protected JobDetail getCurrentJob() {
        return null;
    }

    protected void resetShareIcon() {
    }

    protected void toggleSaved(String jobId) {
    }

    @Override
    protected void onJobIdSet(String jobId) {
        toggleSaved(jobId);
    }

    protected void share() {
        JobDetail job = getCurrentJob();
        if (job != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, job.getWebsite());
            // The subject and the first text line are the job's getWebsite value. The next line is
            // the view URL, whose job parameter is getCompany.
            intent.putExtra(Intent.EXTRA_TEXT, job.getWebsite() + "\nhttps://www.recruit-portal.example/api/api/jobs/view?job=" + job.getCompany());
            startActivity(Intent.createChooser(intent, "分享職位"));
        }
        // This runs even when there is no job, so the icon is reset after any share attempt.
        resetShareIcon();
    }
}
