package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zalmerio.android.R;

/**
 * The period of a job held (EmployHistoryDetailActivity): the education period screen, whose end
 * may also be 現在. The "present" extra ("true", "false" or "") shows it, and app.periodPresent
 * hands it back with the dates.
 */
public class HistoryPeriodActivity extends EducationPeriodActivity {
	static final String PRESENT = "現在";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the exact string "true" starts the end at 現在; "false", "" or no extra keep the
		// parent's end.
		if ("true".equals(getIntent().getStringExtra("present"))) {
			endTextView.setText(PRESENT);
		}
		endLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HistoryPeriodActivity.this).setItems(new String[] {PRESENT, "選擇日期"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 sets 現在; row 1 opens the date picker with the current end text.
						if (which == 0) endTextView.setText(PRESENT);
						else showDatePicker(1, endTextView.getText().toString());
					}
				}).show();
			}
		});
	}

	@Override
	void save() {
		// Decided by the end text alone; the string "false" means a dated end, saved as the parent
		// saves it.
		app.periodPresent = String.valueOf(endTextView.getText().toString().equals(PRESENT));
		if (app.periodPresent.equals("false")) {
			super.save();
			return;
		}
		// Only the start is checked here, since a present period needs no end.
		startDate = startTextView.getText().toString().trim();
		if (startDate.length() == 0) {
			showMessage("", getResources().getString(R.string.prompt_choosestartdate));
			return;
		}
		// A period that goes on to the present has no end date.
		app.periodSelected = true;
		app.periodFrom = startDate;
		app.periodTo = "";
		finish();
		overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
	}
}
