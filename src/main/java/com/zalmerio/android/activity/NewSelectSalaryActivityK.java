/*
 * Lets the user pick a salary range as hourly, daily or monthly on three tabs, each with a minimum
 * wheel and a maximum wheel. onCreate reads a show mode and any earlier selection, builds the
 * views, then fills per-type row lists from app.itemGroups, either directly or after a salary load
 * succeeds. Switching tabs points both wheels at that type's lists. The two scroll listeners keep
 * the maximum from falling below the minimum and keep both wheels together on the leading special
 * rows. Modes 1 and 2 return the chosen rows and values to the caller, and mode 3 opens a job list
 * with a matching search query.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.search.fragment.EmptyFragment;
import app.model.ItemGroup;
import app.model.Option;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PagerSlidingTabStripK;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.newwheelview.ArrayWheelAdapter;
import com.zalmerio.android.newwheelview.OnWheelChangedListener;
import com.zalmerio.android.newwheelview.WheelScrollListener;
import com.zalmerio.android.newwheelview.WheelView;

import info.hoang8f.widget.FButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewSelectSalaryActivityK extends JobBaseActivity {

	private ViewPager pager;
	private ArrayList<Fragment> fragments;

	private PagerSlidingTabStripK tabStrip;

	SalaryPagerAdapter pagerAdapter;
	WheelView minWheel;
	WheelView maxWheel;

	List<String> dailyMinItems;
	List<String> dailyMaxItems;
	List<String> hourlyMinItems;
	List<String> hourlyMaxItems;
	List<String> monthlyMinItems;
	List<String> monthlyMaxItems;

	/**
	 * Alias the active tab's lists; the scroll listeners use currentMinItems' size to clamp the
	 * maximum wheel.
	 */
	List<String> currentMinItems;
	List<String> maxItems;

	/**
	 * Tab index: 0 hourly, 1 daily, anything else monthly. The same index is used as the position
	 * in app.itemGroups.
	 */
	int selectedIndex = 0;
	String salaryType = "Hourly";
	private int showMode;

	private final PageChangeListener pageListener = new PageChangeListener();

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Swaps both wheels to the new type's lists and applies any restored rows once. The
			// saved rows are then zeroed, so later tab switches start both wheels at the top.
			selectedIndex = position;

			Log.d("hlj", "mPageSelected=" + selectedIndex);
			if (selectedIndex == 0) {
				salaryType = "Hourly";
				currentMinItems = hourlyMinItems;
				maxItems = hourlyMaxItems;
			} else if (selectedIndex == 1) {
				salaryType = "Daily";
				currentMinItems = dailyMinItems;
				maxItems = dailyMaxItems;
			} else {
				salaryType = "Monthly";
				currentMinItems = monthlyMinItems;
				maxItems = monthlyMaxItems;
			}

			minWheel.setAdapter(new ArrayWheelAdapter<Object>(currentMinItems
					.toArray()));
			maxWheel.setAdapter(new ArrayWheelAdapter<Object>(maxItems
					.toArray()));
			minWheel.setCurrentItem(savedMinIndex);
			maxWheel.setCurrentItem(savedMaxIndex);

			savedMaxIndex = 0;
			savedMinIndex = 0;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Rows restored from the launching intent in modes 1 and 2; they are consumed by the first
	 * adapter fill.
	 */
	int savedMinIndex = 0;
	int savedMaxIndex = 0;

	@Override
	public void onSalariesLoaded(boolean bLoaded) {

		if (!bLoaded) {
			return;
		}

		loadSalaryItems();

	}

	/**
	 * Each type list starts with special rows that depend on the mode: mode 1 or 3 gives two rows
	 * (all salaries, then negotiable) and mode 2 gives one (negotiable). One row per option
	 * follows, with trailing spaces for display. So in mode 1, option k sits at row k + 2, and in
	 * mode 2 at row k + 1. Groups are matched by exact title; any other title is ignored.
	 */
	private void loadSalaryItems() {
		for (ItemGroup salaryItem : app.itemGroups) {
			if (salaryItem.getTitle().equals("Hourly")) {
				hourlyMinItems = new ArrayList<String>();
				hourlyMaxItems = new ArrayList<String>();

				if (showMode == 1 || showMode == 3) {
					hourlyMinItems.add("所有薪金");
					hourlyMaxItems.add("所有薪金");
				}

				if (showMode == 1 || showMode == 3 || showMode == 2) {
					hourlyMinItems.add("薪金面議");
					hourlyMaxItems.add("薪金面議");
				}

				int maxindex = salaryItem.getItems().size() - 1;

				for (Option item : salaryItem.getItems()) {
					hourlyMinItems.add(item.getName() + "     ");
					hourlyMaxItems.add(item.getName() + "     ");
				}
			} else if (salaryItem.getTitle().equals("Daily")) {
				dailyMinItems = new ArrayList<String>();
				dailyMaxItems = new ArrayList<String>();

				if (showMode == 1 || showMode == 3) {
					dailyMinItems.add("所有薪金");
					dailyMaxItems.add("所有薪金");
				}

				if (showMode == 1 || showMode == 3 || showMode == 2) {
					dailyMinItems.add("薪金面議");
					dailyMaxItems.add("薪金面議");
				}

				int maxindex = salaryItem.getItems().size() - 1;
				for (Option item : salaryItem.getItems()) {
					dailyMinItems.add(item.getName() + "     ");
					dailyMaxItems.add(item.getName() + "     ");
				}

			} else if (salaryItem.getTitle().equals("Monthly")) {
				monthlyMinItems = new ArrayList<String>();
				monthlyMaxItems = new ArrayList<String>();

				if (showMode == 1 || showMode == 3) {
					monthlyMinItems.add("所有薪金");
					monthlyMaxItems.add("所有薪金");
				}

				if (showMode == 1 || showMode == 3 || showMode == 2) {
					monthlyMinItems.add("薪金面議");
					monthlyMaxItems.add("薪金面議");
				}

				int maxindex = salaryItem.getItems().size() - 1;
				for (Option item : salaryItem.getItems()) {
					monthlyMinItems.add(item.getName() + "     ");
					monthlyMaxItems.add(item.getName() + "     ");
				}
			}
		}

		// Selecting a page that is already current raises no page-change callback, so the hourly
		// case is filled right here. A different tab fills through onPageSelected.
		pager.setCurrentItem(selectedIndex);

		if (selectedIndex == 0) {
			currentMinItems = hourlyMinItems;
			maxItems = hourlyMaxItems;
			minWheel.setAdapter(new ArrayWheelAdapter<Object>(currentMinItems
					.toArray()));
			maxWheel.setAdapter(new ArrayWheelAdapter<Object>(maxItems.toArray()));

			minWheel.setCurrentItem(savedMinIndex);
			maxWheel.setCurrentItem(savedMaxIndex);

			savedMaxIndex = 0;
			savedMinIndex = 0;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newselectsalaryk);

		this.showLoginButton = false;
		title = "薪金 ";
		setupTitleBar(false);

		Bundle saleryobj = this.getIntent().getExtras();
		showMode = saleryobj.getInt("showmode");

		// Only modes 1 and 2 restore an earlier selection; a negative tab index falls back to
		// hourly.
		if (showMode == 1 || showMode == 2) {
			selectedIndex = saleryobj.getInt("selectindex");

			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			savedMinIndex = saleryobj.getInt("minindex");
			savedMaxIndex = saleryobj.getInt("maxindex");
		}

		setupViews();

		// If the groups are not present yet, the rows are built later in onSalariesLoaded.
		if (app.itemGroups == null) {
			loadSalaries();
		} else {
			loadSalaryItems();
		}

	}

	private void setupViews() {

		// Modes 1 and 2 show a confirm action in the title bar that returns the selection to the
		// caller instead of searching.
		if (showMode == 1 || showMode == 2) {
			TextView textview = (TextView) findViewById(R.id.titlebar_func_textview);

			textview.setText("確定");
			textview.setVisibility(View.VISIBLE);

			textview.setOnClickListener(new TextView.OnClickListener() {
				public void onClick(View v) {

					// The raw wheel rows are always returned. Salary values are added only when
					// the minimum is on a real option. For example, in mode 1, min row 4 and max
					// row 6 map to options 2 and 4, and their values are parsed as integers.
					int minselindex = minWheel.getCurrentItem();
					int maxselindex = maxWheel.getCurrentItem();

					Intent result = new Intent();
					result.putExtra("selectindex", selectedIndex);
					result.putExtra("minindex", minWheel.getCurrentItem());
					result.putExtra("maxindex", maxWheel.getCurrentItem());

					ItemGroup item;
					if (showMode == 2) {
						if (minselindex > 0) {
							// The tab index is used directly as the group position, so
							// app.itemGroups must be ordered hourly, daily, monthly to match the
							// tabs.
							item = app.itemGroups.get(selectedIndex);
							minselindex = minselindex - 1;
							maxselindex = maxselindex - 1;
						} else {
							setResult(RESULT_OK, result);
							finish();
							overridePendingTransition(R.anim.tab_slide_right_in,
									R.anim.tab_slide_right_out);
							return;
						}
					} else {
						if (minselindex > 1) {
							item = app.itemGroups.get(selectedIndex);
							minselindex = minselindex - 2;
							maxselindex = maxselindex - 2;
						} else {
							setResult(RESULT_OK, result);
							finish();
							overridePendingTransition(R.anim.tab_slide_right_in,
									R.anim.tab_slide_right_out);
							return;
						}
					}

					Option rfrom = item.getItems().get(minselindex);
					Option rto = item.getItems().get(maxselindex);

					result.putExtra("salaryfrom", Integer.parseInt(rfrom.getValue()));
					result.putExtra("salaryto", Integer.parseInt(rto.getValue()));

					setResult(RESULT_OK, result);
					finish();
					overridePendingTransition(R.anim.tab_slide_right_in,
							R.anim.tab_slide_right_out);

				}

			});
		}

		// The search button is made visible only in mode 3, though its click handler is attached
		// in every mode.
		Button btn = (FButton) findViewById(R.id.search_button);
		if (showMode == 3) {
			btn.setVisibility(View.VISIBLE);
		}

		btn.setOnClickListener(new FButton.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				try {

					// The special rows are read by position, assuming mode 3's layout of two
					// leading special rows.
					int currentselRow = minWheel.getCurrentItem();

					if (currentselRow == 0) { // 所有
						bundle.putString("searchcondition", "salary_type=" + salaryType);
					} else if (currentselRow == 1) { // 面議
						// A negotiable salary is sent as -1 for both ends.
						String urlappend = "salary_type=" + salaryType
								+ "&salary_from=-1&salary_to=-1";
						bundle.putString("searchcondition", urlappend);
						AppBase.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Search").setAction("Salary")
								.setLabel(urlappend).build());
					} else {
						currentselRow = minWheel.getCurrentItem() - 2;
						int endselRow = maxWheel.getCurrentItem() - 2;

						ItemGroup item = app.itemGroups.get(selectedIndex);

						Option rfrom = item.getItems().get(currentselRow);
						Option rto = item.getItems().get(endselRow);

						// Option values are URL-encoded for the query, while the analytics label
						// carries them unencoded.
						bundle.putString("searchcondition", "salary_type=" + salaryType
								+ "&salary_from=" + URLEncoder.encode(rfrom.getValue(), "UTF-8")
								+ "&salary_to=" + URLEncoder.encode(rto.getValue(), "UTF-8"));
						AppBase.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Search").setAction("Salary")
								.setLabel("salary_type=" + salaryType + "&salary_from="
										+ rfrom.getValue() + "&salary_to=" + rto.getValue())
								.build());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The job list is started even if encoding failed; in that case the bundle carries
				// no search condition.
				intent.putExtras(bundle);
				intent.setClass(NewSelectSalaryActivityK.this, WenJobListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
				finish();

			}

		});

		// The three fragments are empty; they only give the pager its three tabs.
		fragments = new ArrayList<Fragment>();

		EmptyFragment fragment = EmptyFragment.newInstance();
		fragments.add(fragment);
		EmptyFragment fragment2 = EmptyFragment.newInstance();
		fragments.add(fragment2);
		EmptyFragment fragment3 = EmptyFragment.newInstance();
		fragments.add(fragment3);

		tabStrip = (PagerSlidingTabStripK) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		// 创建ViewPager的Adapter
		pagerAdapter = new SalaryPagerAdapter(getSupportFragmentManager());
		// 给ViewPager设置Adapter
		pager.setAdapter(pagerAdapter);
		// 将ViewPager和PagerSlidingTabStrip进行绑定逻辑
		tabStrip.setViewPager(pager);
		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setDividerColorResource(R.color.white);
		tabStrip.setTextColor(R.color.black);
		tabStrip.setIndicatorHeight(15);
		tabStrip.setIndicatorColor(0xff9b0004);



		// The listener goes on the tab strip, which is bound to the pager, so tab switches reach
		// onPageSelected.
		tabStrip.setOnPageChangeListener(pageListener);

		minWheel = (WheelView) findViewById(R.id.minwheelview);
		maxWheel = (WheelView) findViewById(R.id.maxwheelview);
		minWheel.setVisibleItems(7);
		maxWheel.setVisibleItems(7);

		minWheel.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int firstrow = wheel.getCurrentItem();

				// A minimum on a special row pulls the maximum onto the same special row.
				if ((showMode == 1 || showMode == 3) && firstrow < 2) {
					maxWheel.setCurrentItem(firstrow, true);
					return;
				} else if (showMode == 2 && firstrow < 1) {
					maxWheel.setCurrentItem(0, true);
					return;
				}

				int secondrow = maxWheel.getCurrentItem();

				Log.d("hlj", "F firstrow=" + firstrow + "  secondrow=" + secondrow);

				// If the maximum is still on a special row, it moves to one past the minimum, or
				// onto the minimum when that is the last row. For example, in mode 1 with 6 rows,
				// min 3 moves max to 4, and min 5 moves max to 5.
				if ((showMode == 1 && secondrow < 2) || (showMode == 2 && secondrow < 1)) {
					int adjustrow;
					if (firstrow + 1 == currentMinItems.size()) {
						adjustrow = firstrow;
					} else {
						adjustrow = firstrow + 1;
					}

					Log.d("hlj", "F1 firstrow=" + firstrow + "  secondrow=" + secondrow
							+ " adjustrow=" + adjustrow);
					maxWheel.setCurrentItem(adjustrow, true);
					return;

				}

				// The same adjustment restores maximum ≥ minimum. For example, min 5 and max 3
				// moves max to 6 when at least 7 rows exist.
				if (secondrow < firstrow) {
					int adjustrow;
					if (firstrow + 1 == currentMinItems.size()) {
						adjustrow = firstrow;
					} else {
						adjustrow = firstrow + 1;
					}

					Log.d("hlj", "F2 firstrow=" + firstrow + "  secondrow=" + secondrow
							+ " adjustrow=" + adjustrow);
					maxWheel.setCurrentItem(adjustrow, true);
				}

			}

		});

		minWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		maxWheel.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int endrow = wheel.getCurrentItem();

				// A maximum on a special row pulls the minimum to the matching special row.
				if ((showMode == 1 || showMode == 3) && endrow < 2) {
					if (endrow == 0) {
						minWheel.setCurrentItem(0, true);
					} else {
						minWheel.setCurrentItem(1, true);
					}
					return;
				} else if (showMode == 2 && endrow < 1) {
					minWheel.setCurrentItem(0, true);
					return;
				}

				int startrow = minWheel.getCurrentItem();

				// If the minimum is still on a special row, it drops to one below the maximum but
				// not below the first real row. For example, in mode 3, max 5 gives min 4, and max
				// 2 gives min 2.
				if (((showMode == 1 || showMode == 3) && startrow < 2) || (showMode == 2 && startrow < 1)) {
					int adjustrow = endrow - 1;
					if ((showMode == 1 || showMode == 3) && adjustrow < 2) {
						adjustrow = 2;
					} else if (showMode == 2 && adjustrow < 1) {
						adjustrow = 1;
					}
					minWheel.setCurrentItem(adjustrow, true);
					return;
				}

				if (endrow < startrow) {
					// Example: max at 5 and min at 7 moves min to 4. In mode 1, max at 2 would
					// give row 1, a special row, so min goes to 2 instead (also in mode 3).
					int adjustrow = endrow - 1;
					if (adjustrow < 0) {
						adjustrow = 0;
					}

					// keep the minimum on the first real salary row instead of the special rows
					if ((showMode == 1 || showMode == 3) && adjustrow == 1) {
						adjustrow = endrow;
					}

					// In mode 2, endrow 1 would give row 0, the negotiable row, so the minimum
					// takes the maximum's row instead.
					if (showMode == 2 && endrow == 1) {
						adjustrow = endrow;
					}

					minWheel.setCurrentItem(adjustrow, true);
				}

			}

		});

		maxWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

	}

	/**
	 * Supplies the three tab titles (hourly, daily, monthly wage) and the placeholder fragments.
	 * Any position past 1 is titled monthly.
	 */
	class SalaryPagerAdapter extends FragmentPagerAdapter {

		public SalaryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0)
				return "時薪";
			if (position == 1)
				return "日薪";

			return "月薪";
		}

		@Override
		public int getCount() {
			// Reports no pages until setupViews has created the fragment list.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

}
