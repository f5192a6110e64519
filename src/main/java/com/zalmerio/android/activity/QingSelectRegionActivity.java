/*
 * Lets the user pick a region from tabs, one per TagGroup in app.primaryList, each tab a
 * SelectRegionFragment listing that group's tags. onCreate reads the mode (and, in mode 1, the
 * earlier page and row) from the intent extras, then setupTabs builds the fragments and wires the
 * pager and tab strip. RegionPageListener keeps selectedPage equal to the visible tab. confirm
 * either hands page and row back to the caller (modes 1 and 2) or builds an encoded
 * district/location query and opens WenJobListActivity.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.model.TagGroup;
import app.search.fragment.SelectRegionFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PagerSlidingTabStrip;
import com.zalmerio.android.global.AppBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class QingSelectRegionActivity extends JobBaseActivity {

	/**
	 * One fragment per TagGroup, in app.primaryList order, so a single page index addresses both
	 * lists.
	 */
	private ArrayList<SelectRegionFragment> fragments;
	
	private PagerSlidingTabStrip tabStrip;

	private ViewPager viewPager;

	private final RegionPageListener pageListener = new RegionPageListener();

	RegionPagerAdapter pagerAdapter;
	
	/**
	 * Read from the "showmode" extra: 1 and 3 add a leading "全部" row, 1 and 2 return a result from
	 * confirm, any other value starts a job search.
	 */
	int showMode;

	/**
	 * Index of the visible tab; seeded from "pageselect" in mode 1, then written by pageListener.
	 */
	int selectedPage = 0;
	
	/**
	 * Row to preselect; stays -1 unless mode 1 passes "selectindex".
	 */
	int selectedIndex = -1;

	/**
	 * Reads showMode, selectedPage and selectedIndex, so onCreate must set them before calling
	 * this.
	 */
	private void setupTabs() {
		if (showMode == 1) {
			// enable the right button
			TextView btn = (TextView) findViewById(R.id.titlebar_func_textview);
			btn.setText("確定");
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirm();
				}
			});
		}

		fragments = new ArrayList<SelectRegionFragment>();
		int idx = 0;
		// idx counts pages; only the page equal to selectedPage gets selectedIndex, the rest get
		// -1. Example: selectedPage 2 and selectedIndex 4 give the third fragment 4.
		for (TagGroup tagGroup : app.primaryList) {
			int pageIdx = idx;
			int selIdx = -1;
			if (pageIdx == selectedPage) {
				selIdx = selectedIndex;
			}

			ArrayList<String> regions = new ArrayList<String>();
			// The prepended row shifts every tag down by one, so row i shows tag i-1; confirm
			// relies on that offset.
			if (showMode == 3 || showMode==1) {
				regions.add(0, "全部");
			}
			idx++;
			for (String region : tagGroup.getTags()) {
				regions.add(region);
			}

			SelectRegionFragment frag = SelectRegionFragment.newInstance(showMode,selIdx, regions);
			fragments.add(frag);
		}

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new RegionPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setDividerColorResource(R.color.white);
		tabStrip.setTextColor(R.color.black);
		tabStrip.setIndicatorHeight(15);
		tabStrip.setIndicatorColor(0xff9b0004);
		// After setup, pageListener is the only writer of selectedPage, which confirm reads.
		tabStrip.setOnPageChangeListener(pageListener);

		// selectedPage is 0 by default and clamped to at least 0 in mode 1, so the pager opens on
		// the earlier tab.
		if (selectedPage >= 0) {
			viewPager.setCurrentItem(selectedPage);
		}
	}

	public void confirm() {
		if (showMode == 1 || showMode == 2) {

			// The same index picks the fragment here and the TagGroup in the search branch.
			SelectRegionFragment frag = fragments.get(selectedPage);
			Intent intent = new Intent();
			intent.putExtra("pageselect", selectedPage);
			intent.putExtra("selectindex", frag.getSelectedIndex());
			setResult(Activity.RESULT_OK, intent);
			finish();

			overridePendingTransition(R.anim.tab_slide_right_in,
					R.anim.tab_slide_right_out);
		
		} else {			//job search		
			SelectRegionFragment frag = fragments.get(selectedPage);
			TagGroup tagGroup = app.primaryList.get(selectedPage);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();			
			String searchCondition = "";
			try {
				// With the "全部" row prepended, row 0 searches the whole district. Otherwise row i
				// is tag i-1: for a group with tags [X, Y], row 2 gives
				// district=<group>&location=Y, each value URL-encoded.
				if (frag.getSelectedIndex() == 0) { // select all
					searchCondition = "district="+ URLEncoder.encode(tagGroup.getName(), "UTF-8");
				} else {
					String location = tagGroup.getTags().get(
							frag.getSelectedIndex() - 1);
					searchCondition = "district=" + URLEncoder.encode(tagGroup.getName(), "UTF-8") + 
							"&location=" + URLEncoder.encode(location, "UTF-8");
				}
				bundle.putString("searchcondition", searchCondition);
				
				//track location selection
				String location = frag.getSelectedIndex() == 0 ? "全部" : tagGroup.getTags().get(
						frag.getSelectedIndex() - 1);
				// Sends an analytics event labelled with the chosen tag, or "全部" for row 0.
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
					.setCategory("Search")
					.setAction("Locations")
					.setLabel(location);
				AppBase.tracker.send(builder.build());
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			intent.putExtras(bundle);

			// This activity is not finished, so Back returns to the region tabs.
			intent.setClass(this, WenJobListActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.tab_slide_left_in,
					R.anim.tab_slide_left_out);
		}
		
	}

	// ViewPager listener
	private class RegionPageListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps confirm reading the fragment the user is looking at.
			selectedPage = position;
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qingselectregion);

		this.showLoginButton = false;
		
		//get mode
		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null, so callers must at least pass "showmode".
		showMode = bundle.getInt("showmode");
		
		// setup title
		String title = "地區搜尋"; // Default
		if (showMode == 1) {
			title = "選擇地區";
			
			// A negative page from the caller is clamped to 0 so the fragments.get calls stay in
			// range.
			selectedPage = bundle.getInt("pageselect");
			if (selectedPage < 0)
				selectedPage = 0;
			Log.d("hlj", "mPageSelected=" + selectedPage);
			
			selectedIndex = bundle.getInt("selectindex");
		}
		this.title = title;
		setupTitleBar(true);

		setupTabs();
	}


	/**
	 * Serves the shared fragments list; titles come from app.primaryList at the same position.
	 */
	class RegionPagerAdapter extends FragmentPagerAdapter {

		public RegionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// page count
		@Override
		public int getCount() {
			// fragments is null until setupTabs fills it, so the pager then reports no pages.
			if (fragments == null)
				return 0;
			else
				return fragments.size();
		}

		// page title
		@Override
		public CharSequence getPageTitle(int position) {
			TagGroup tagGroup = app.primaryList.get(position);
			return tagGroup.getName();
		}

		// page fragment
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}
}
