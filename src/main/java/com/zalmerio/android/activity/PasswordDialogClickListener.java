/*
 * Handles the button of the post-update alert: only when the server-returned id is "0" does it
 * store the new password in app state and close the password screen with a slide animation.
 */
package com.zalmerio.android.activity;

import android.content.DialogInterface;

import com.zalmerio.android.R;

class PasswordDialogClickListener implements
		DialogInterface.OnClickListener {
	
	final String id;
	final PasswordUpdateCallback callback;

	PasswordDialogClickListener(PasswordUpdateCallback cb, String id) {
		callback = cb;
		this.id = id;
	}
	public void onClick(DialogInterface dialog, int which) {
		if (id.equals("0")) {
			callback.activity.app.setPassword(callback.newPwd);
			callback.activity.finish();
			callback.activity.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
		}
	}
}
