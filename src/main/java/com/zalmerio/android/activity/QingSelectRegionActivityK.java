/*
 * Shows region tabs built from app.primaryList, each a SelectRegionKFragment holding one
 * TagGroup's tags. onCreate reads "showmode" and, in mode 1, the prior "pageselect" and
 * "selectindex". It then calls setupTabs, which creates the fragments and binds pager, adapter and
 * tab strip. RegionKPageListener tracks the visible tab in selectedPage. confirm returns the page
 * and row as a result in modes 1 and 2. In other modes it opens WenJobListActivity with an encoded
 * search query and finishes this screen.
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
import app.search.fragment.SelectRegionKFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PagerSlidingTabStripK;
import com.zalmerio.android.global.AppBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class QingSelectRegionActivityK extends JobBaseActivity {

	/**
	 * Kept in the same order as app.primaryList; page index n means fragment n and TagGroup n.
	 */
	private ArrayList<SelectRegionKFragment> fragments;
	
	private PagerSlidingTabStripK tabStrip;

	private ViewPager viewPager;

	private final RegionKPageListener pageListener = new RegionKPageListener();

	RegionKPagerAdapter pagerAdapter;
	
	/**
	 * Mode from the intent: 1 or 3 prepend "全部", 1 or 2 return a result, other values launch the
	 * job list.
	 */
	int showMode;

	/**
	 * Visible tab, written by onCreate in mode 1 and afterwards by the page listener.
	 */
	int selectedPage = 0;
	
	/**
	 * Preselected row, only handed to the fragment on page selectedPage; -1 means none.
	 */
	int selectedIndex = -1;

	/**
	 * Must run after onCreate has filled showMode, selectedPage and selectedIndex.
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

		fragments = new ArrayList<SelectRegionKFragment>();
		int idx = 0;
		for (TagGroup tagGroup : app.primaryList) {
			int pageIdx = idx;
			int selIdx = -1;
			// Example: with selectedPage 1 and selectedIndex 3, only the second fragment starts
			// with row 3 selected.
			if (pageIdx == selectedPage) {
				selIdx = selectedIndex;
			}

			ArrayList<String> regions = new ArrayList<String>();
			// Adding this row moves each tag one place down, which is why confirm subtracts 1 from
			// the row index.
			if (showMode == 3 || showMode==1) {
				regions.add(0, "全部");
			}
			idx++;
			for (String region : tagGroup.getTags()) {
				regions.add(region);
			}

			SelectRegionKFragment frag = SelectRegionKFragment.newInstance(showMode,selIdx, regions);
			fragments.add(frag);
		}

		tabStrip = (PagerSlidingTabStripK) findViewById(R.id.tabs);

		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new RegionKPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setDividerColorResource(R.color.white);
		tabStrip.setTextColor(R.color.black);
		tabStrip.setIndicatorHeight(15);
		tabStrip.setIndicatorColor(0xff9b0004);
		// The listener keeps selectedPage current so confirm reads the right fragment.
		tabStrip.setOnPageChangeListener(pageListener);

		// Always true here, since selectedPage starts at 0 and mode 1 clamps negatives.
		if (selectedPage >= 0) {
			viewPager.setCurrentItem(selectedPage);
		}
	}

	public void confirm() {
		if (showMode == 1 || showMode == 2) {

			// Returns the visible tab and its fragment's selected row under the same keys onCreate
			// reads.
			SelectRegionKFragment frag = fragments.get(selectedPage);
			Intent intent = new Intent();
			intent.putExtra("pageselect", selectedPage);
			intent.putExtra("selectindex", frag.getSelectedIndex());
			setResult(Activity.RESULT_OK, intent);
			finish();

			overridePendingTransition(R.anim.tab_slide_right_in,
					R.anim.tab_slide_right_out);
		
		} else {			//job search		
			SelectRegionKFragment frag = fragments.get(selectedPage);
			TagGroup tagGroup = app.primaryList.get(selectedPage);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();			
			String searchCondition = "";
			try {
				// Row 0 ("全部") sends only district. Row k sends district plus location = tag k-1.
				// For example, row 1 sends the group's first tag, both URL-encoded as UTF-8.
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
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
					.setCategory("Search")
					.setAction("Locations")
					.setLabel(location);
				AppBase.tracker.send(builder.build());
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			intent.putExtras(bundle);

			intent.setClass(this, WenJobListActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.tab_slide_left_in,
					R.anim.tab_slide_left_out);
			// Finishing here removes the region tabs from the back stack after the job list opens.
			finish();
		}
		
	}

	// ViewPager listener
	private class RegionKPageListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Written on each tab change.
			selectedPage = position;
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qingselectregionk);

		this.showLoginButton = false;
		
		//get mode
		Bundle bundle = getIntent().getExtras();
		// getExtras() is assumed non-null; callers must supply "showmode".
		showMode = bundle.getInt("showmode");
		
		// setup title
		String title = "地區搜尋"; // Default
		if (showMode == 1) {
			title = "選擇地區";
			
			selectedPage = bundle.getInt("pageselect");
			// Clamping keeps fragments.get(selectedPage) from receiving a negative index.
			if (selectedPage < 0)
				selectedPage = 0;
			Log.d("hlj", "mPageSelected=" + selectedPage);
			
			selectedIndex = bundle.getInt("selectindex");
		}
		this.title = title;
		setupTitleBar(false);

		setupTabs();
	}


	/**
	 * Pages and titles both come from lists indexed alike, fragments and app.primaryList.
	 */
	class RegionKPagerAdapter extends FragmentPagerAdapter {

		public RegionKPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// page count
		@Override
		public int getCount() {
			// Zero pages until setupTabs has built the list.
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
