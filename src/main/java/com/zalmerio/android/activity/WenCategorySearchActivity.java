/*
 * Shows a two-tab pager in which each tab holds a RegionListFragment built from a record list kept
 * on app. onCreate sets the title and title bar, then setupViewPager fills the activity's
 * fragments list, puts CategoryPagerAdapter on the ViewPager and binds the tab strip to that
 * pager. The adapter reads the shared fragments list, so its count and pages depend on that list
 * being filled first. The page listener does nothing except record the selected index in
 * currentPage.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import app.search.fragment.RegionListFragment;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.PagerSlidingTabStrip;

import java.util.ArrayList;

public class WenCategorySearchActivity extends BaseActivity
{
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager = null;
	private ArrayList<RegionListFragment> fragments = null;
	CategoryPagerAdapter pagerAdapter;
	int currentPage = 0;
	private final PageChangeListener pageChangeListener = new PageChangeListener();	

    
    @Override
	public void onCreate(Bundle savedInstanceState) { 
    	showLoginButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wencategorysearch);
        
        //最一開始收到的bundle
        Bundle bundle = getIntent().getExtras();
        
        title = "分類搜尋";
        setupTitleBar(true);
        setupViewPager();
	}
    
    private void setupViewPager() {
        // List order is pager order, so index 0 (recordListA) becomes the first tab and index 1
        // (recordListB) the second.
        fragments = new ArrayList <> ();

        // Tab 0: job types, tab 1: industries
        RegionListFragment workingRegionFragment = RegionListFragment.newInstance(0, app.recordListA);
        fragments.add(workingRegionFragment);
        
        RegionListFragment workingRegionChildFragment = RegionListFragment.newInstance(1, app.recordListB);
        fragments.add(workingRegionChildFragment);
        
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
       
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundResource(R.color.white);
        tabStrip.setDividerColorResource(R.color.white);
        tabStrip.setTextColor(R.color.black);
        tabStrip.setIndicatorHeight(15);
        tabStrip.setIndicatorColor(0xFF9B0004);
        
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }
    
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages until setupViewPager has created the list.
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the second title, so the titles only fit a pager with
            // exactly two pages.
            if(position == 0){
            	return "工種";
            }else{
            	return "行業";
            }
        }

        @Override
        public Fragment getItem(int position) { 

            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position yet, so each prebuilt instance is handed over on first use of its
            // position.
            return fragments.get(position);
        }

    }
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
           
        }

        @Override
        public void onPageSelected(int position) {
            // Starts at 0, which matches the pager's initial page before any selection event
            // arrives.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
          
        }
    }
}
