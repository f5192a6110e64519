package com.zalmerio.android.whellview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.imageloader.WheelDialogController;

import com.zalmerio.android.newwheelview.ArrayWheelAdapter;
import com.zalmerio.android.newwheelview.OnWheelChangedListener;
import com.zalmerio.android.newwheelview.WheelView;

import java.util.Calendar;

/**
 * Date dialog with year, month and day wheels. 確定 calls controller.confirm(), which reads
 * getSelectedDate(); 取消 calls controller.dismiss().
 */
public class WheelDialog extends Dialog {
	private final int firstYear;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;

	public WheelDialog(Activity activity, final WheelDialogController controller, Calendar initial, int theme) {
		super(activity, theme);
		int year = initial.get(Calendar.YEAR);
		// Years run from 1940, or from an earlier initial year, to ten years past the later of
		// this year and the initial year.
		firstYear = Math.min(1940, year);
		int lastYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year) + 10;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);

		LinearLayout buttons = new LinearLayout(activity);
		Button cancelButton = new Button(activity);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.dismiss();
			}
		});
		Button okButton = new Button(activity);
		okButton.setText("確定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.confirm();
			}
		});
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);

		LinearLayout wheels = new LinearLayout(activity);
		yearWheel = new WheelView(activity, null);
		monthWheel = new WheelView(activity, null);
		dayWheel = new WheelView(activity, null);
		for (WheelView wheel : new WheelView[] {yearWheel, monthWheel, dayWheel}) {
			wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(wheels);

		yearWheel.setAdapter(new ArrayWheelAdapter<Integer>(range(firstYear, lastYear)));
		monthWheel.setAdapter(new ArrayWheelAdapter<Integer>(range(1, 12)));
		// The wheel index counts from firstYear: 1990 is index 50.
		yearWheel.setCurrentItem(year - firstYear);
		// Calendar months count from 0, which matches the wheel index for months 1 to 12.
		monthWheel.setCurrentItem(initial.get(Calendar.MONTH));
		// The callers hand over the day wheel's 0-based index as the day of the month. For the 1st
		// that is 0, which the lenient Calendar rolls back to the last day of the month meant, so
		// a month's last day stands for its 1st.
		int day = initial.get(Calendar.DAY_OF_MONTH);
		updateDays(day == initial.getActualMaximum(Calendar.DAY_OF_MONTH) ? 0 : day);

		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setCurrentItem clamps the kept index, so the 31st becomes the 30th in a 30-day
				// month.
				updateDays(dayWheel.getCurrentItem());
			}
		};
		// Both wheels rebuild the days, since February's length depends on the year.
		yearWheel.addChangingListener(monthChanged);
		monthWheel.addChangingListener(monthChanged);

		setContentView(root);
	}

	private static Integer[] range(int from, int to) {
		Integer[] values = new Integer[to - from + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = from + i;
		}
		return values;
	}

	/** Gives the day wheel the days of the chosen month, keeping the day where it fits. */
	private void updateDays(int dayIndex) {
		Calendar month = Calendar.getInstance();
		// Clearing drops the time fields, and day 1 keeps the month from rolling over, as setting
		// February on the 31st would.
		month.clear();
		month.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		dayWheel.setAdapter(new ArrayWheelAdapter<Integer>(range(1, month.getActualMaximum(Calendar.DAY_OF_MONTH))));
		dayWheel.setCurrentItem(dayIndex);
	}

	public Calendar getSelectedDate() {
		Calendar date = Calendar.getInstance();
		// The day index plus one is the day of the month; the time of day is taken from now.
		date.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
		return date;
	}
}
