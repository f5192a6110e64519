package com.zalmerio.android.activity;

import android.content.DialogInterface;

/**
 * Removes the row locally when the dialog is confirmed, but only if the server returned id "0".
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener{
	final String id;
	final DeleteResponseCallback callback;
	
	ConfirmDeleteListener(DeleteResponseCallback callback, final String id){
		this.callback = callback;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(id.equals("0")){
			// Removes by the index saved when the delete began. If entries was reloaded in
			// between, a different row may be removed.
			callback.activity.entries.remove(callback.position);
			callback.activity.adapter.notifyDataSetChanged();
			callback.activity.updateListHeight();
		}
	}
	
}
