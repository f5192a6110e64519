/*
 * Lets the user pick a salary range on two wheels (minimum and maximum) across three tabs: hourly,
 * daily and monthly. The salary groups in app.itemGroups come either from a load that ends in
 * onSalariesLoaded or from data already present, and populateWheels turns them into label lists. A
 * tab change swaps which lists the wheels show, and the two scroll listeners keep the maximum at
 * or above the minimum. In modes 1 and 2 the title-bar button returns the choice to the caller; in
 * mode 3 the search button opens WenJobListActivity with a query string.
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
import android.widget.CheckBox;
import android.widget.TextView;

import app.model.ItemGroup;
import app.model.Option;
import app.search.fragment.EmptyFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PagerSlidingTabStrip;
import com.zalmerio.android.newwheelview.ArrayWheelAdapter;
import com.zalmerio.android.newwheelview.OnWheelChangedListener;
import com.zalmerio.android.newwheelview.WheelScrollListener;
import com.zalmerio.android.newwheelview.WheelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewSelectSalaryERActivity extends JobBaseActivity {
	WheelView minWheel;
	WheelView maxWheel;
	//label array
	List<String> minLabels;
	/**
	 * These point at the list pair of the selected tab; onPageSelected and populateWheels reassign
	 * them. The scroll listeners use minLabels.size() to clamp rows.
	 */
	List<String> maxLabels;
	
	//hourly data
	List<String> hourlyMinLabels;
	List<String> hourlyMaxLabels;
	
	//Daily data
		List<String> dailyMinLabels;
		List<String> dailyMaxLabels;
	
	//Monthly data 
	List<String> monthlyMinLabels;
	List<String> monthlyMaxLabels;
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	/**
	 * Read from the "showmode" extra. Modes 1 and 3 put two leading rows (all salaries,
	 * negotiable) before the real salaries, mode 2 puts only the negotiable row first, and any
	 * other value adds none.
	 */
	private int showMode;
	
	private final PageChangeListener pageChangeListener = new PageChangeListener();
	
	SalaryPagerAdapter pagerAdapter;
	
	/**
	 * Tab index 0, 1 or 2, matching Hourly, Daily and Monthly, and used to index app.itemGroups.
	 */
	int selectedPage = 0;
	
	/**
	 * Kept in step with selectedPage by onPageSelected and sent as salary_type in the search
	 * condition.
	 */
	String salaryType="Hourly";
	
	/**
	 * Wheel rows passed in by the caller in modes 1 and 2. They are applied once when the wheels
	 * are first filled and then reset to 0, so later tab switches start at the top.
	 */
	int savedMinIndex=0;
	int savedMaxIndex=0;
	
	//fills the wheels once the salary data is available
	@Override
	public void onSalariesLoaded(boolean goodConnection)
	{
		// Without a good connection the wheels stay empty.
		if (!goodConnection)
			return;
		
		populateWheels();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_newselectsalary_er);
		
		showLoginButton = false;
		
		title = "薪金 ";
		
		setupTitleBar(true);
		
		//get extra data
		Bundle b=this.getIntent().getExtras();
		// The extras bundle is read without a null check, so callers must always pass extras with
		// "showmode".
		this.showMode=b.getInt("showmode");
		if(showMode==1||showMode==2){
			selectedPage=b.getInt("selectindex");
			if(selectedPage<0)
				selectedPage=0;
			
			savedMinIndex=b.getInt("minindex");
			savedMaxIndex=b.getInt("maxindex");
		
		}
		
		initViews();
		
		//if there is no existing data,then call ws to get data
		if (app.itemGroups == null)
		{
			loadSalaries();
		} else
		{
			populateWheels();
		}
	}
	
	private void initViews()
	{
		if(showMode==1||showMode==2){
		//set button display.
		TextView tv1=(TextView)this.findViewById(R.id.titlebar_func_textview);
		tv1.setText("確定");
		tv1.setVisibility(View.VISIBLE);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel rows include the leading rows. They are shifted by the mode's leading-row
				// count (1 in mode 2, 2 in mode 1) to index the group's items; for example, row 3
				// in mode 1 is item 1.
				int firstrow=minWheel.getCurrentItem();
				int secondrow=maxWheel.getCurrentItem();
				ItemGroup ig=null;
				
				
				Intent it=new Intent();
				
				it.putExtra("selectindex",selectedPage);
				it.putExtra("minindex",minWheel.getCurrentItem());
				it.putExtra("maxindex",maxWheel.getCurrentItem());
				
				if(showMode==2&&firstrow>0){
					ig=app.itemGroups.get(selectedPage);
					firstrow=firstrow-1;
					secondrow=secondrow-1;
				}else if(showMode==1&&firstrow>1){
					ig=app.itemGroups.get(selectedPage);
					firstrow=firstrow-2;
					secondrow=secondrow-2;
				}else{
					// A leading row was chosen (or the mode is neither 1 nor 2), so only the three
					// indices are returned, without salaryfrom or salaryto.
					setResult(RESULT_OK,it);
					finish();
					overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
					return ;
				}
				
				Option from=ig.getItems().get(firstrow);
				Option to=ig.getItems().get(secondrow);
				
				// Option values must be integer strings, or parseInt throws NumberFormatException.
				it.putExtra("salaryfrom",Integer.parseInt(from.getValue()));
				it.putExtra("salaryto",Integer.parseInt(to.getValue()));
				setResult(RESULT_OK,it);
				finish();
				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
			}
		});
		}
		
		// The listener is attached in every mode, but the button is only made visible in mode 3.
		Button ok=(Button)this.findViewById(R.id.search_button);
		if(showMode==3)
			ok.setVisibility(View.VISIBLE);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckBox bankBox=(CheckBox)findViewById(R.id.bank);
				CheckBox cashBox=(CheckBox)findViewById(R.id.cash);
				Boolean bankChecked=bankBox.isChecked();
				Boolean cashChecked=cashBox.isChecked();
				String payby="pay_by=";
				// Bank wins if both boxes are checked; with neither checked the value is the
				// literal two quote characters.
				if(bankChecked)
					payby=payby+"Bank";
				else if(cashChecked)
					payby=payby+"Cash";
				else
					payby=payby+"\'\'";
				
				Intent intent=new Intent();
				Bundle b=new Bundle();
				try{
				int firstrow=minWheel.getCurrentItem();
				// Row 0 searches by type only, row 1 sends -1 for both bounds, and any other row
				// maps to an item using the two-leading-row layout of mode 3.
				if(firstrow==0){
					b.putString("searchcondition","salary_type="+salaryType);
				}else if(firstrow==1){
					b.putString("searchcondition","salary_type="+salaryType+"&salary_from=-1&salary_to=-1&"+payby);
					
					// Send a search event.
			        app.tracker.send(new HitBuilders.EventBuilder()
			            .setCategory("Search")
			            .setAction("Salary")
			            .setLabel("salary_type=" +salaryType+"&salary_from=-1&salary_to=-1")
			            .build());
					
				}else{
					firstrow=minWheel.getCurrentItem()-2;
					int secondrow=maxWheel.getCurrentItem()-2;
					ItemGroup ig=app.itemGroups.get(selectedPage);
					Option from=ig.getItems().get(firstrow);
					Option to=ig.getItems().get(secondrow);
					// Values are URL-encoded because they are embedded in a query-style string;
					// the tracker label below uses the raw values.
					b.putString("searchcondition","salary_type="+salaryType+"&salary_from="+URLEncoder.encode(from.getValue(),"UTF-8")+"&salary_to="+URLEncoder.encode(to.getValue(),"UTF-8")+"&"+payby);
					
					
					// Send a search event.
			        app.tracker.send(new HitBuilders.EventBuilder()
			            .setCategory("Search")
			            .setAction("Salary")
			            .setLabel("salary_type=" +salaryType+"&salary_from="+from.getValue()+"&salary_to="+to.getValue())
			            .build());
					
				}

					
				
				}catch(UnsupportedEncodingException un){
					un.printStackTrace();
				}
				// The new activity starts even if encoding failed, in which case the bundle has no
				// searchcondition.
				intent.putExtras(b);
				intent.setClass(NewSelectSalaryERActivity.this,WenJobListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				finish();
				
			}
		});
		
		
		//create fragments
		fragments=new ArrayList<Fragment>();
		// All three pages are empty placeholders; the wheels sit outside the pager, so a tab
		// switch only changes the wheel data.
		Fragment fragment=EmptyFragment.newInstance();
		fragments.add(fragment);
		fragment=EmptyFragment.newInstance();
		fragments.add(fragment);
		fragment=EmptyFragment.newInstance();
		fragments.add(fragment);
		
		//create tabs
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);		
		pagerAdapter=new SalaryPagerAdapter(getSupportFragmentManager());
		//load fragments
		pager.setAdapter(pagerAdapter);		
		tabStrip.setViewPager(pager);
		//set color
		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setDividerColorResource(R.color.white);
		tabStrip.setTextColor(R.color.black);
		tabStrip.setIndicatorHeight(15);
		tabStrip.setIndicatorColor(0xff9b0004);
		//add listener to tabs
		tabStrip.setOnPageChangeListener(pageChangeListener);

		
		minWheel = (WheelView) findViewById(R.id.minwheelview);
		maxWheel = (WheelView) findViewById(R.id.maxwheelview);
		// Each wheel shows 7 rows at a time.
		minWheel.setVisibleItems(7);
		maxWheel.setVisibleItems(7);
		
		minWheel.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// If the min lands on a leading row, the max mirrors it. Otherwise the max is
				// moved to min+1 when it sits on a leading row or below the min.
				int firstrow=wheel.getCurrentItem();
				if((showMode==1||showMode==3)&&firstrow<2){
					//keep the UI same as first row;
					maxWheel.setCurrentItem(firstrow, true);
					
				}else if(showMode==2 && firstrow<1){
					//keep the UI same as first row;
					maxWheel.setCurrentItem(0, true);
				}else{
					
					int secondrow=maxWheel.getCurrentItem();
					Log.d("hlj" , "F firstrow="+firstrow+"  secondrow="+secondrow);
					
					if((showMode==1&&secondrow<2)||(showMode==2&&secondrow<1)){
						int adjustrow=firstrow+1;
						
						// Clamps at the last row: with 10 labels and min on row 9, adjustrow 10
						// equals the size, so the max goes to row 9.
						if(adjustrow==minLabels.size()){
							adjustrow=firstrow;
						}
						
						Log.d("hlj" , "F1 firstrow="+firstrow+"  secondrow="+secondrow+" adjustrow="+adjustrow);						

						maxWheel.setCurrentItem(adjustrow, true);
					}else if(secondrow<firstrow){
						int adjustrow=firstrow+1;
						
						if(adjustrow==minLabels.size()){
							adjustrow=firstrow;
						}
						
						Log.d("hlj" , "F2 firstrow="+firstrow+"  secondrow="+secondrow+" adjustrow="+adjustrow);						

						maxWheel.setCurrentItem(adjustrow, true);
					}
				}
				
			}
			
		});
		
		minWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				
			}
		});
		
		maxWheel.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// Mirror of the min-wheel rule: a max on a leading row pulls the min to the same
				// row, otherwise the min is kept at or below the max.
				int secondrow=wheel.getCurrentItem();
				if((showMode==1||showMode==3)&&secondrow<2){
					//keep the UI same as second row;
					if(secondrow==0){
						minWheel.setCurrentItem(0, true);
					}else{
						minWheel.setCurrentItem(1, true);
					}
					
				}else if(showMode==2 && secondrow<1){
					//keep the UI same as second row;
					minWheel.setCurrentItem(0, true);
				}else{
					
					int firstrow=minWheel.getCurrentItem();

					// When the min is on a leading row, move it one row below the max, clamped to
					// the first real salary row. That row is 2 in modes 1 and 3 and 1 in mode 2.
					if(((showMode==1||showMode==3)&&firstrow<2)||(showMode==2&&firstrow<1)){
						int adjustrow=secondrow-1;
						
						
						
						
						if((showMode==1||showMode==3) && adjustrow<2){
							adjustrow=2;
						}else if(showMode==2 && adjustrow<1){
							adjustrow=1;
						}

						minWheel.setCurrentItem(adjustrow, true);
					}else if(secondrow<firstrow){
						int adjustrow=secondrow-1;

						// Stops the min from landing on the negotiable row: in mode 1, max at row
						// 2 and min at row 5 gives adjustrow 1, which becomes 2.
						if((showMode==1||showMode==3)&&adjustrow==1){
							adjustrow=secondrow;
						}
						
						if(showMode==2&&secondrow==1){
							adjustrow=secondrow;
						}
						
						// Guards against row -1 in modes without leading rows, when the max is on
						// row 0.
						if(adjustrow<0){
							adjustrow=0;
						}
						minWheel.setCurrentItem(adjustrow, true);
					}
				}
			}
			
		});
		maxWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
			}
		});
	}
	
	/**
	 * Titles and pages follow the order of app.itemGroups indexing, with 0 as hourly, 1 as daily
	 * and 2 as monthly.
	 */
	class SalaryPagerAdapter extends FragmentPagerAdapter  {

	    public SalaryPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	    	if(fragments==null)
	    		return 0;
	    	else
	    		return fragments.size();
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	if(position==0)
	    		return "時薪";
	    	else if(position==1)
	    		return "日薪";
	    	else
	    		return "月薪";
	    }
	    
	    @Override
	    public Fragment getItem(int position) {
	    	return fragments.get(position); 
	    }

	    
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		
		}

		@Override
		public void onPageSelected(int position)
		{
			// The wheels get new adapters built from the tab's lists; the saved indices apply only
			// to the first fill.
			selectedPage=position;
			
			Log.d("hlj","mPageSelected="+selectedPage);
			if(selectedPage==0){
				salaryType="Hourly"; 
				minLabels = hourlyMinLabels;
				maxLabels = hourlyMaxLabels;
			}else if(selectedPage==1){
				salaryType="Daily";
				minLabels=dailyMinLabels;
				maxLabels=dailyMaxLabels;
				}else{
					salaryType="Monthly";
				minLabels=monthlyMinLabels;
				maxLabels=monthlyMaxLabels;
			}
			
			minWheel.setAdapter(new ArrayWheelAdapter<Object>(minLabels.toArray()));
			maxWheel.setAdapter(new ArrayWheelAdapter<Object>(maxLabels.toArray()));
			minWheel.setCurrentItem(savedMinIndex);
			maxWheel.setCurrentItem(savedMaxIndex);
			
			savedMaxIndex=0;
			savedMinIndex=0;
			
			
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			
		}
		
	}
	
	private void populateWheels()
	{
		// Lists are matched by group title, not by position; groups with other titles are ignored.
		for (ItemGroup ig : app.itemGroups)
		{
			if (ig.getTitle().equals("Hourly"))
			{
				hourlyMinLabels = new ArrayList<String>();
				hourlyMaxLabels = new ArrayList<String>();
				
				//add all salaries
				if(showMode==1||showMode==3){
					hourlyMinLabels.add("所有薪金");
					hourlyMaxLabels.add("所有薪金");
				}
				
				//add Negotiable
				if(showMode==1||showMode==3||showMode==2){
					hourlyMinLabels.add("薪金面議");
					hourlyMaxLabels.add("薪金面議");	
				}
				
				int i=(ig.getItems().size()-1);
				
				for (Option ri : ig.getItems())
				{
					// Trailing spaces pad the wheel text only. Values are read from the Option,
					// not the label.
					hourlyMinLabels.add(ri.getName() + "     ");
					hourlyMaxLabels.add(ri.getName() + "     ");
				}
			}
			else if (ig.getTitle().equals("Daily"))
			{
				dailyMinLabels = new ArrayList<String>();
				dailyMaxLabels = new ArrayList<String>();
				
				//add all salaries
				if(showMode==1||showMode==3){
					dailyMinLabels.add("所有薪金");
					dailyMaxLabels.add("所有薪金");
				}
				
				//add Negotiable
				if(showMode==1||showMode==3||showMode==2){
					dailyMinLabels.add("薪金面議");
					dailyMaxLabels.add("薪金面議");	
				}
				
				int i=(ig.getItems().size()-1);
				
				for (Option ri : ig.getItems())
				{
					dailyMinLabels.add(ri.getName() + "     ");
					dailyMaxLabels.add(ri.getName() + "     ");
				}
			}
			else if (ig.getTitle().equals("Monthly"))
			{
				monthlyMinLabels = new ArrayList<String>();
				monthlyMaxLabels = new ArrayList<String>();
				
				//add all salaries
				if(showMode==1||showMode==3){
					monthlyMinLabels.add("所有薪金");
					monthlyMaxLabels.add("所有薪金");
				}
				
				//add Negotiable
				if(showMode==1||showMode==3||showMode==2){
					monthlyMinLabels.add("薪金面議");
					monthlyMaxLabels.add("薪金面議");	
				}
				
				int i=(ig.getItems().size()-1);
				
				for (Option ri : ig.getItems())
				{
					monthlyMinLabels.add(ri.getName() + "     ");
					monthlyMaxLabels.add(ri.getName() + "     ");
				}
			}

		}
		
		// For page 0 the wheels are filled below; other pages are left to the page-change listener
		// held by the tab strip.
		pager.setCurrentItem(selectedPage);
		if(selectedPage==0){		
			minLabels = hourlyMinLabels;
			maxLabels = hourlyMaxLabels;
			minWheel.setAdapter(new ArrayWheelAdapter<Object>(minLabels.toArray()));
			maxWheel.setAdapter(new ArrayWheelAdapter<Object>(maxLabels.toArray()));
			minWheel.setCurrentItem(savedMinIndex);
			maxWheel.setCurrentItem(savedMaxIndex);
			savedMaxIndex=0;
			savedMinIndex=0;
		}
		
	}
	
	/**
	 * Makes the bank and cash boxes mutually exclusive: clicking one checks it and clears the
	 * other.
	 */
	public void onclickhandler(View v){
		CheckBox bankBox=(CheckBox)this.findViewById(R.id.bank);
		CheckBox cashBox=(CheckBox)this.findViewById(R.id.cash);
		
		int id=v.getId();
		switch(id){
		case R.id.bank:
			bankBox.setChecked(true);
			cashBox.setChecked(false);
			break;
		case R.id.cash:
			bankBox.setChecked(false);
			cashBox.setChecked(true);
			break;
		}
	}
	

}
