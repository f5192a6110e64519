/*
 * Confirms a pending list deletion: when the stored id is "0", removes the entry at the callback's
 * position from either the employment-history list or the job list, then refreshes that list.
 */
package com.zalmerio.android.activity;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
	final String id;
	final DeleteResponseCallback callback;
	final DeleteJobCallback jobCallback;
	
	ConfirmDeleteListener(DeleteResponseCallback callback, final String id){
		this.callback = callback;
		this.jobCallback = null;
		this.id = id;
	}

	ConfirmDeleteListener(DeleteJobCallback callback, String id) {
		this.callback = null;
		this.jobCallback = callback;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other id changes nothing. The history branch also recalculates the list height, and
		// the job branch hands the shortened list back to its adapter.
		if(id.equals("0") && callback != null){
			callback.historyActivity.entries.remove(callback.position);
			callback.historyActivity.adapter.notifyDataSetChanged();
			callback.historyActivity.updateListHeight();
		} else if (id.equals("0")) {
			jobCallback.activity.jobs.remove(jobCallback.position);
			jobCallback.activity.adapter.setJobs(jobCallback.activity.jobs);
			jobCallback.activity.adapter.notifyDataSetChanged();
		}
	}
	
}
