/*
 * Reacts to the OK tap on the save dialog. Only an id of exactly "0" makes the activity's
 * onJobIdSet run with the saved job's id, and any other id just closes the dialog.
 */
package com.zalmerio.android.activity;

import android.content.DialogInterface;

class SaveJobDialogListener implements DialogInterface.OnClickListener {
    final SaveJobCallback callback;
    final String code;

    SaveJobDialogListener(SaveJobCallback callback, String code) {
        this.callback = callback;
        this.code = code;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.code.equals("0")) {
            this.callback.activity.onJobIdSet(this.callback.jobId);
        }
    }
}
