/*
 * Binds each Job to a recycled row showing company, title, apply date, location, a salary line, up
 * to two employment-type badges, a payment badge, a match star and an optional checkbox. Ticking a
 * checkbox adds the job's id to checkedIds and unticking removes it; callers read the map through
 * getCheckedIds. The static showCheckboxes flag decides whether checkboxes are shown with their
 * stored state. Row views are inflated once and cached in a RecordViewHolder on the view tag.
 * Because views are reused, getView makes views visible again before deciding whether to hide
 * them.
 */
package app.list;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Job;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Backs a list of Job rows and tracks which rows the user has ticked, keyed by the string form of
 * each job's getId() value.
 */
public class JobRecordAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Starts as an empty list, but setRecords may put null here, which getCount treats as zero
	 * rows.
	 */
	private List<Job> records = new ArrayList<Job>();
	/**
	 * Static, so one switch covers every instance of the adapter; visible rows only change when
	 * they are next bound.
	 */
	public static Boolean showCheckboxes = false;
	/**
	 * Keys are String.valueOf(id) and values the same id, so ticking an id that is already present
	 * overwrites it and each job appears at most once.
	 */
	HashMap<String, Integer> checkedIds = new HashMap<String, Integer>();

	/**
	 * Returns the live map, not a copy, so changes made by the caller affect the next bind.
	 */
	public HashMap<String, Integer> getCheckedIds() {
		return checkedIds;
	}

	public JobRecordAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the reference as given and does not notify observers.
	 */
	public void setRecords(List<Job> list) {
		this.records = list;
	}

	@Override
	public int getCount() {
		if (records == null)
			return 0;
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate and look up child views only for a fresh row; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(
							activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_record, null);
			RecordViewHolder holder = new RecordViewHolder();
			holder.companyView = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_company_textview);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_title_textview);
			holder.locationView = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_location_textview);
			holder.salaryView = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_salary_textview);
			holder.employmentView = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_Employment_textview);
			holder.employment2View = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_Employment_textview2);

			holder.salary2View = (TextView) convertView
					.findViewById(R.id.listitem_wenjoblist_salary2_textview);

			holder.starView = (ImageView) convertView
					.findViewById(R.id.listitem_wenjoblist_star_textview);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.my_rb);
			holder.applyDateView = (TextView) convertView
					.findViewById(R.id.apply_date);
			convertView.setTag(holder);
		}
		RecordViewHolder viewHolder = (RecordViewHolder) convertView.getTag();
		Job bean = records.get(position);
		viewHolder.companyView.setText(bean.getCompany());// 公司
		// Final so the checkbox listener created below captures this row's job id.
		final int id = bean.getId();
		viewHolder.applyDateView.setText("申請日期 : " + bean.getApplyDate());
		// The listener is replaced before setChecked is called below, so any callback that
		// setChecked triggers updates this row's id; if the order were reversed, a recycled
		// checkbox's old listener would add or remove the previous job's id.
		try {
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								checkedIds.put(String.valueOf(id), id);
							} else {
								checkedIds.remove(String.valueOf(id));
							}
						}
					});
		} catch (Exception e) {

		}
		// When checkboxes are shown, the checked state follows checkedIds; hidden mode clears it.
		if (showCheckboxes) {
			viewHolder.checkBox.setChecked(checkedIds.containsKey(String.valueOf(id)));
			viewHolder.checkBox.setVisibility(CheckBox.VISIBLE);
		} else {
			viewHolder.checkBox.setChecked(false);
			viewHolder.checkBox.setVisibility(CheckBox.INVISIBLE);
		}
		Log.d("getIsMatch", String.valueOf(bean.isMatch()));
		// INVISIBLE rather than GONE keeps the star's space, so the row layout stays the same
		// whether or not the job matches.
		if (bean.isMatch()) {
			viewHolder.starView.setVisibility(CheckBox.VISIBLE);
		} else {
			viewHolder.starView.setVisibility(CheckBox.INVISIBLE);
		}
		viewHolder.titleView.setText(bean.getTitle()); // title
		// A recycled row may have had locationView set to GONE by an empty location, so it is
		// shown again first.
		viewHolder.locationView.setVisibility(TextView.VISIBLE);
		// 地址
		if (bean.getLocation().isEmpty()) {
			viewHolder.locationView.setVisibility(TextView.GONE);
		} else {
			viewHolder.locationView.setText(bean.getLocation());
		}

		// 薪水 $
		String salaryText = "";
		// The unit test is an exact, case-sensitive equals: "monthly" falls through to the hourly
		// label. With a type of Monthly, a from of 8000 and a to of 12000 the text is 月薪
		// $8000-$12000; with from and to both 8000 it is 月薪 $8000.
		if (bean.getSalaryType().equals("Monthly")) {
			if (bean.getSalaryFrom() == bean.getSalaryTo())
				salaryText = "月薪 $" + bean.getSalaryFrom();
			else
				salaryText = "月薪 $" + bean.getSalaryFrom() + "-$" + bean.getSalaryTo();
		} else if (bean.getSalaryType().equals("Daily")) {
			if (bean.getSalaryFrom() == bean.getSalaryTo())
				salaryText = "日薪 $" + bean.getSalaryFrom();
			else
				salaryText = "日薪 $" + bean.getSalaryFrom() + "-$" + bean.getSalaryTo();
		} else {
			if (bean.getSalaryFrom() == bean.getSalaryTo())
				salaryText = "時薪 $" + bean.getSalaryFrom();
			else
				salaryText = "時薪 $" + bean.getSalaryFrom() + "-$" + bean.getSalaryTo();
		}
		// A getSalaryFrom() of -1 replaces every salary form with the negotiable label, whatever the unit or
		// upper bound.
		final String replace_salary = (bean.getSalaryFrom() == -1) ? "薪金面議" : salaryText;
		// Made visible again because the empty-type branch below may have hidden it on an earlier
		// row.
		viewHolder.employmentView.setVisibility(TextView.VISIBLE);
		viewHolder.salaryView.setText(replace_salary); // salary single text
		Log.d("hlj", "pos=" + position + "(bean.getPosting_date()="
				+ bean.getPostingDate());
		// employment_type
		String employmentString = bean.getEmployment().toString()
				.replace("[", "").replace("]", "").replace("\"", "");
		// An empty type list hides employmentView and employment2View.
		if (!employmentString.isEmpty()) {
			// Quotes and brackets are stripped first, so text such as ["A","B"] becomes A,B and
			// splits into two entries; a trailing comma as in A, yields one entry because split
			// drops trailing empty strings.
			String[] employmentList = employmentString.split(",");
			// Only the first two entries are shown; a third or later entry is ignored.
			if (employmentList.length > 1) {

				// An empty first entry, as in ,B, is shown as n/a.
				viewHolder.employmentView
						.setText(employmentList[0].isEmpty() ? "n/a"
								: employmentList[0]);
				viewHolder.employment2View.setVisibility(TextView.VISIBLE);
				// Places salaryView to the right of employment2View with margins of 15 and 30
				// pixels on the left and top, only when two badges are shown.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF,
						R.id.listitem_wenjoblist_Employment_textview2);
				params.setMargins(15, 30, 0, 0);
				viewHolder.employment2View.setText(employmentList[1]);
				viewHolder.salaryView.setLayoutParams(params);
				// The comparison trims the text, so an entry with a leading space, as from A, 兼職,
				// still gets the #fff957 background.
				if (viewHolder.employment2View.getText().toString().trim()
						.equals("兼職")) {
					viewHolder.employment2View.setBackgroundColor(Color
							.parseColor("#fff957"));
				} else {
					viewHolder.employment2View.setBackgroundColor(Color
							.parseColor("#dcdcdc"));
				}
				if (viewHolder.employmentView.getText().toString().trim()
						.equals("兼職")) {
					viewHolder.employmentView.setBackgroundColor(Color
							.parseColor("#fff957"));
				} else {
					viewHolder.employmentView.setBackgroundColor(Color
							.parseColor("#dcdcdc"));
				}
			} else {

				// Exactly one entry: the second badge is removed and the first badge gets the
				// background for its text.
				viewHolder.employmentView
						.setText(employmentString.isEmpty() ? "n/a"
								: employmentString);
				viewHolder.employment2View.setVisibility(TextView.GONE);
				if (viewHolder.employmentView.getText().toString().trim()
						.equals("兼職")) {
					viewHolder.employmentView.setBackgroundColor(Color
							.parseColor("#fff957"));

				} else {
					viewHolder.employmentView.setBackgroundColor(Color
							.parseColor("#dcdcdc"));
				}
			}
		} else {
			viewHolder.employmentView.setVisibility(TextView.GONE);
			viewHolder.employment2View.setVisibility(TextView.GONE);
		}
		// Anything in getPayBy() other than text containing "Bank" or "Cash" leaves "n/a", and the
		// payment badge is hidden.
		String payment = "n/a";
		// Shown again first because an earlier row may have left salary2View GONE.
		viewHolder.salary2View.setVisibility(TextView.VISIBLE);
		// Bank is tested first, so getPayBy() text containing both Bank and Cash gets the
		// bank-transfer label.
		if (bean.getPayBy().contains("Bank")) {
			payment = "過戶出糧";
		} else if (bean.getPayBy().contains("Cash")) {
			payment = "現金出糧";
		}
		viewHolder.salary2View.setText(payment);
		// The background follows the chosen label; the n/a case falls to the last branch, which
		// hides the badge.
		if (payment.contains("過戶出糧")) {
			viewHolder.salary2View
					.setBackgroundResource(R.drawable.btn_rounded_orange);
		} else if (payment.contains("現金出糧")) {
			viewHolder.salary2View
					.setBackgroundResource(R.drawable.btn_rounded);
		} else {
			viewHolder.salary2View.setVisibility(TextView.GONE);
		}

		return convertView;
	}

	public static class RecordViewHolder {
		public TextView companyView;
		public TextView titleView;
		public TextView locationView;
		public TextView salaryView;
		public TextView employmentView;
		public TextView employment2View;
		public TextView salary2View;
		public ImageView starView;
		public CheckBox checkBox;
		public TextView applyDateView;
	}

	/**
	 * A null observer is dropped here and never reaches BaseAdapter.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
