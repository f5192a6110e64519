/*
 * Popup listing ways to apply for a job. The constructor wires six rows to one click handler,
 * which turns the tapped row into an option number and passes it to whichever of the two job
 * detail screens hosts the popup. Every tap, the cancel row included, ends with the popup
 * dismissed.
 */
package com.zalmerio.android.custom;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import app.model.Job;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.WenJobDetailActivity;
import com.zalmerio.android.activity.WenJobRecordDetailActivity;
import com.zalmerio.android.global.AppBase;

/**
 * Apply choices for a job (layout popupwindow_apply). A row hands its option to the host screen:
 * 0 phone, 1 e-mail, 2 WhatsApp, 3 WeChat, 8 quick apply; then the popup closes.
 */
public class ApplyPopupWindow extends PopupWindow implements View.OnClickListener {
	private final Activity activity;

	public ApplyPopupWindow(View content, AppBase app, Activity activity, int width, int height, boolean focusable, Job job) {
		super(content, width, height, focusable);
		this.activity = activity;
		// The cancel row is wired too, so its tap reaches onClick, maps to -1 and only dismisses.
		int[] rows = {R.id.tel_layout, R.id.email_layout, R.id.whatsapp_layout, R.id.wechat_layout, R.id.submitID_layout, R.id.cancel_layout};
		for (int id : rows) {
			content.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int option = id == R.id.tel_layout ? 0 : id == R.id.email_layout ? 1 : id == R.id.whatsapp_layout ? 2
				: id == R.id.wechat_layout ? 3 : id == R.id.submitID_layout ? 8 : -1;
		if (option >= 0) {
			// A host of any other type gets no option, though the popup still closes.
			if (activity instanceof WenJobDetailActivity) {
				((WenJobDetailActivity) activity).applyBy(option);
			} else if (activity instanceof WenJobRecordDetailActivity) {
				((WenJobRecordDetailActivity) activity).handleApplyOption(option);
			}
		}
		dismiss();
	}
}
