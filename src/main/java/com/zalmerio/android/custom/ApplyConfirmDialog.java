/*
 * A dialog with two text lines and yes and no buttons; the same click handler serves both buttons.
 * The activity and extras given to the constructor are kept so that yes can start the quick-apply
 * screen from that activity.
 */
package com.zalmerio.android.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.MemberPageQuickApplyActivity;

/**
 * Asks before a quick apply. Yes opens MemberPageQuickApplyActivity with the given extras
 * ("position", "CurrentJobID"); no only closes the dialog.
 */
public class ApplyConfirmDialog extends Dialog implements View.OnClickListener {
	public Activity activity;
	public String primaryText;
	public String secondaryText;
	public Bundle extras;

	/**
	 * pt fills the first text line and st the second. b is the bundle copied into the quick-apply
	 * intent.
	 */
	public ApplyConfirmDialog(Activity act, String pt, String st, Bundle b) {
		super(act);
		primaryText=pt;
		secondaryText=st;
		activity=act;
		extras=b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		((TextView)findViewById(R.id.txt_dia)).setText(primaryText);
		((TextView)findViewById(R.id.txt_dia2)).setText(secondaryText);
		((Button)findViewById(R.id.btn_yes)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_no)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			Intent intent = new Intent(activity, MemberPageQuickApplyActivity.class);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
		// Both buttons close the dialog; only yes starts the quick-apply screen first.
		dismiss();
	}
}
