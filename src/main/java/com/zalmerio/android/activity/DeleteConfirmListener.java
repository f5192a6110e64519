/*
 * Handles OK on the delete-result dialog: only for a reply id of "0" it removes the education at
 * the callback's position, refreshes the adapter and resizes the list.
 */
package com.zalmerio.android.activity;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteResponseCallback callback;
	final String code;

	DeleteConfirmListener(DeleteResponseCallback callback, String code) {
		this.callback = callback;
		this.code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(code.equals("0")){
			
			callback.activity.educations.remove(callback.position);
			callback.activity.adapter.notifyDataSetChanged();
			
			callback.activity.adjustListHeight();
		}
	}
}
