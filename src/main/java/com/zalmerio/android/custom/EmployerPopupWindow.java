/*
 * Popup of ways to reach an applicant. Four rows share one click handler, which passes a contact
 * code to the host detail screen for three of them and then always dismisses.
 */
package com.zalmerio.android.custom;

import android.view.View;
import android.widget.PopupWindow;

import app.model.Applicant;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.EmployerDetailActivity;
import com.zalmerio.android.global.AppBase;

/**
 * Ways to contact an applicant (layout popupwindow_employer_detail). A row hands its choice to
 * EmployerDetailActivity.onContactSelected: 0 phone, 1 e-mail, 2 WhatsApp; then the popup closes.
 */
public class EmployerPopupWindow extends PopupWindow implements View.OnClickListener {
	private final EmployerDetailActivity activity;

	public EmployerPopupWindow(View content, AppBase app, EmployerDetailActivity activity, int width, int height, boolean focusable, Applicant applicant) {
		super(content, width, height, focusable);
		this.activity = activity;
		// The cancel row is wired so that its tap dismisses without calling the activity.
		int[] rows = {R.id.tel_layout, R.id.email_layout, R.id.whatsapp_layout, R.id.cancel_layout};
		for (int id : rows) {
			content.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tel_layout) {
			activity.onContactSelected(0);
		} else if (id == R.id.email_layout) {
			activity.onContactSelected(1);
		} else if (id == R.id.whatsapp_layout) {
			activity.onContactSelected(2);
		}
		dismiss();
	}
}
