package com.zalmerio.android.activity;

import android.content.DialogInterface;

/**
 * Applies the server's delete result only after the user dismisses the result dialog with the
 * positive button.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteJobCallback callback;
    final String id;

    ConfirmDeleteListener(DeleteJobCallback callback, String id) {
        this.callback = callback;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A result id of "0" means the job was removed on the server
        if (id.equals("0")) {
            // Removes the row by the position captured when the request was made, not by job
            // identity.
            callback.activity.jobs.remove(callback.position);
            callback.activity.adapter.setJobs(callback.activity.jobs);
            callback.activity.adapter.notifyDataSetChanged();
        }
    }

}
