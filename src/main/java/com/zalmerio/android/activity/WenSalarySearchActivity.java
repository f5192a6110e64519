/*
 * Builds a three-tab salary search screen. A pager holds one region list, fed from the "Hourly"
 * item group, and two salary input pages, and a tab strip shows the hourly, daily and monthly
 * titles over them. setupPages fills the fragment list before the adapter is attached, because the
 * adapter reads that list for its count and its pages. The page listener keeps currentPage in step
 * with the selected tab.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import app.model.ItemGroup;
import app.model.Option;
import app.search.fragment.RegionListFragment;
import app.search.fragment.SalaryInputFragment;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.PagerSlidingTabStrip;

import java.util.ArrayList;

public class WenSalarySearchActivity extends JobBaseActivity {

	/**
	 * Index of the selected page, 0 to 2; only the page listener writes it.
	 */
	int currentPage;
	private PagerSlidingTabStrip tabStrip;
	private ArrayList<Fragment> fragments;
	private ViewPager viewPager;
	private final PageChangeListener pageChangeListener = new PageChangeListener();
	SalaryPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wensalarysearch);
		
		this.showLoginButton = false;

		this.getIntent().getExtras();

		title = "薪金搜尋";

		this.setupTitleBar(false);

		this.setupPages();
		
	}

	private void setupPages() {
		fragments = new ArrayList<Fragment>();

		// Content 1
		ArrayList<Option> tempRefItems = new ArrayList<Option>();
		// Scans the shared item groups for the one titled "Hourly"; if none matches, the first
		// page gets the empty list created above.
		for(ItemGroup group : app.itemGroups){
			if(group.getTitle().equals("Hourly")){
				tempRefItems = group.getItems();
				break;
			}
		}
		RegionListFragment content1 = RegionListFragment.newInstance(2,tempRefItems);
		fragments.add(content1);

		// Content 2
		android.support.v4.app.Fragment content2 = SalaryInputFragment.newInstance(2); // 2 : day
		fragments.add(content2);

		// Content 3
		android.support.v4.app.Fragment content3 = SalaryInputFragment
				.newInstance(1); //1 : month
		fragments.add(content3);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new SalaryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setDividerColorResource(R.color.white);
		tabStrip.setTextColor(R.color.black);
		tabStrip.setIndicatorHeight(15);
		tabStrip.setIndicatorColor(0xFF9B0004);
		tabStrip.setOnPageChangeListener(pageChangeListener);

	}

	class SalaryPagerAdapter extends FragmentPagerAdapter {

		public SalaryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 0 while the list is not yet built, so a pager queried before setupPages sees
			// no pages.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the order the pages were added in setupPages; any position past 1 gets
			// the monthly title.
			if (position == 0)
				return "時薪";
			else if (position == 1)
				return "日薪";
			else
				return "月薪";
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// Hands back the same fragment instance each time, from the list built once in
			// setupPages.
			return (android.support.v4.app.Fragment) fragments.get(position);
		}

	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
