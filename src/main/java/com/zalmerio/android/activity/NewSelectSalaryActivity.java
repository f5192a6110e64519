/*
 * Lets the user pick a salary type and a from/to range on two wheels, then either returns the
 * choice to the calling activity (show modes 1 and 2) or starts a job search with it (mode 3).
 * Salary groups come from app.itemGroups, loaded first if absent; populateSalaryLists turns them
 * into per-type wheel rows, with leading special rows that depend on the mode. The tab strip over
 * a pager of empty fragments only switches salary type, and onPageSelected swaps the wheel
 * adapters to match. Scroll listeners on the two wheels move the other wheel so the special rows
 * stay paired and the max row does not end below the min row.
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
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.newwheelview.ArrayWheelAdapter;
import com.zalmerio.android.newwheelview.OnWheelChangedListener;
import com.zalmerio.android.newwheelview.WheelScrollListener;
import com.zalmerio.android.newwheelview.WheelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewSelectSalaryActivity extends JobBaseActivity {

	/**
	 * Row lists the wheels show now; they point at one of the per-type pairs below and are swapped
	 * on each tab change.
	 */
	List<String> currentFirstItems;
	List<String> currentSecondItems;
	/**
	 * Per-type row lists; each stays null until a group with the matching title is found in
	 * app.itemGroups.
	 */
	List<String> hourlyFirstItems;
	List<String> dailyFirstItems;
	List<String> monthlyFirstItems;
	List<String> hourlySecondItems;
	List<String> dailySecondItems;
	List<String> monthlySecondItems;
	WheelView minWheel;
	WheelView maxWheel;
	SalaryPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Tab index 0, 1 or 2 (hourly, daily, monthly); also used directly as the index into
	 * app.itemGroups.
	 */
	int selectedPage=0;
	/**
	 * Sent as salary_type in the search condition; only onPageSelected changes it.
	 */
	String salarytype="Hourly";
	/**
	 * Rows restored from the caller's extras; applied once when the wheels are first filled, then
	 * reset to 0 so later tab switches start at the top.
	 */
	int minIndex=0;
	int maxIndex=0;
	private int showMode; //1, 2: pick a salary range and return it to the caller
	                      //3: search with the picked range
	private final PageChangeListener pageListener = new PageChangeListener(); 
	private void initViews() {

		// Modes 1 and 2 show a title-bar confirm button that hands the picked rows back to the
		// caller.
		if (showMode == 1 || showMode == 2) {
			
			final TextView bt = (TextView) findViewById(R.id.titlebar_func_textview);
			bt.setText("確定");
			bt.setVisibility(View.VISIBLE);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					int salaryfrompos=minWheel.getCurrentItem();
					int salarytopos=maxWheel.getCurrentItem();

	            Intent i = new Intent();
	 
	           // The raw tab and row indexes always go back, so the caller can pass them in again
	           // as extras to restore this screen in onCreate.
	           i.putExtra("selectindex", selectedPage);
	           i.putExtra("minindex", minWheel.getCurrentItem());
	           i.putExtra("maxindex", maxWheel.getCurrentItem());
	         
			   if (showMode==2) {
				   // In mode 2 the lists start with a single special row, so row 0 carries no
				   // salary values and real options begin at row 1.
				   if (salaryfrompos==0) {
					   //Just return to caller
				   } else if (salaryfrompos>0) {
					   // selectedPage indexes app.itemGroups directly, so the group order must
					   // match the tab order: hourly, daily, monthly.
					   ItemGroup grp=app.itemGroups.get(selectedPage);
					   // Turn wheel rows into option indexes: mode 2 has one leading row, so min
					   // row 3 and max row 5 become options 2 and 4.
					   salaryfrompos--;
					   salarytopos--;
					   Option r1=grp.getItems().get(salaryfrompos);
					   Option r2=grp.getItems().get(salarytopos);
					   // Option values must parse as integers here, or parseInt throws and the
					   // activity does not finish.
					   i.putExtra("salaryfrom", Integer.parseInt(r1.getValue()));
						i.putExtra("salaryto", Integer.parseInt(r2.getValue()));
				   }
					 setResult(RESULT_OK, i);
				        finish();
				        NewSelectSalaryActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						return;
			   }
	           if (showMode==1) {
				   // In mode 1 rows 0 and 1 are the two special rows; only rows from 2 up map to
				   // options, e.g. rows 3 and 5 become options 1 and 3.
				   if (salaryfrompos<2) {
					   //Just return to caller
				   } else {
					   ItemGroup grp=app.itemGroups.get(selectedPage);
					   salaryfrompos-=2;
					   salarytopos-=2;
					   Option r1=grp.getItems().get(salaryfrompos);
					   Option r2=grp.getItems().get(salarytopos);
					   i.putExtra("salaryfrom", Integer.parseInt(r1.getValue()));
						i.putExtra("salaryto", Integer.parseInt(r2.getValue()));
				   }
					 setResult(RESULT_OK, i);
				        finish();
				        NewSelectSalaryActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						return;
		           }
	           
			}
			});
		}
		
		// The listener is attached in every mode, but the button is made visible only in mode 3.
		final Button mBtnGo = (Button) findViewById(R.id.search_button);
		if (showMode==3){
			mBtnGo.setVisibility(View.VISIBLE);
		}
		mBtnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				 CheckBox bank = (CheckBox) findViewById(R.id.bank);
				 CheckBox cash = (CheckBox) findViewById(R.id.cash);
				
				// Cash takes precedence. With neither box checked, no pay condition is sent.
				String sbPayby="";
				
				
				Boolean isbank=bank.isChecked();
			if (cash.isChecked()) {
				 			sbPayby="&cash=true&pay_by=Cash";
			}else if (isbank) {
							sbPayby="&bank=true&pay_by=Bank"; 
			}
				Log.d("paybycheck",sbPayby);
	           Intent myIntent = new Intent();
	            Bundle bundle = new Bundle();
	            try {
	            	int salaryfrom=minWheel.getCurrentItem();
		        	// Row 0 searches the salary type with no range; row 1 sends -1 for both
		        	// bounds; higher rows send real option values. Example: hourly, cash checked,
		        	// row 0 gives "salary_type=Hourly&cash=true&pay_by=Cash".
		        	if (salaryfrom==0) {
		        		bundle.putString("searchcondition", "salary_type="+salarytype+sbPayby);
		        	} else if (salaryfrom==1) {
		        		bundle.putString("searchcondition", "salary_type="+salarytype+"&salary_from=-1&salary_to=-1"+sbPayby);
		        		AppBase.tracker.send(new HitBuilders.EventBuilder()
		        		.setCategory("Search")
		        		.setAction("Salary")
		        		.setLabel("salary_type="+salarytype+"&salary_from=-1&salary_to=-1")
		        		.build());
		        	} else {//user select some value
		        		
		        		// Modes 1 and 3 have two leading rows, so subtract 2 to reach the option
		        		// index in the selected group.
		        		salaryfrom=minWheel.getCurrentItem()-2;
		        		int salaryto=maxWheel.getCurrentItem()-2;
		        		
		        		ItemGroup grp=app.itemGroups.get(selectedPage);
		        		Option r1=grp.getItems().get(salaryfrom);
		        		Option r2=grp.getItems().get(salaryto);
	 	   	        	// Values are URL-encoded in the query string, while the analytics label
	 	   	        	// below uses the raw values.
	 	   	        	bundle.putString("searchcondition", "salary_type="+salarytype+sbPayby+"&salary_from="+URLEncoder.encode(r1.getValue(),"UTF-8")+"&salary_to="+URLEncoder.encode(r2.getValue(),"UTF-8"));
	 	   	        	AppBase.tracker.send(new HitBuilders.EventBuilder()
	 	   	    		.setCategory("Search")
	 	   	    		.setAction("Salary")
	 	   	    		.setLabel("salary_type="+salarytype+"&salary_from="+r1.getValue()+"&salary_to="+r2.getValue())
	 	   	    		.build());
		        	}
	            
	            } catch (UnsupportedEncodingException uee) {
	            	uee.printStackTrace();
	            }
                 myIntent.putExtras(bundle);
	             myIntent.setClass(NewSelectSalaryActivity.this, WenJobListActivity.class);
	            startActivity(myIntent);
	            NewSelectSalaryActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		// Three placeholder pages, one per salary type; their order must match the tab titles and
		// the order of app.itemGroups.
		fragments= new ArrayList<Fragment>();
		//first fragment , this is fake
		EmptyFragment hourlysalaryFragment=EmptyFragment.newInstance();
		fragments.add(hourlysalaryFragment);
		
		EmptyFragment dailysalaryFragment=EmptyFragment.newInstance();
		fragments.add(dailysalaryFragment);
		
		EmptyFragment monthlysalaryFragment=EmptyFragment.newInstance();
		fragments.add(monthlysalaryFragment);
		
	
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
        // Page changes reach pageListener through the tab strip, which is what swaps the wheel
        // rows.
        tabStrip.setOnPageChangeListener(pageListener);
        
        minWheel = (WheelView) findViewById(R.id.minwheelview);
        maxWheel = (WheelView) findViewById(R.id.maxwheelview);
        minWheel.setVisibleItems(7);
        maxWheel. setVisibleItems(7);
        minWheel.addScrollingListener(new WheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When the min wheel stops, the max wheel is moved to agree with it.
				int firstrow=wheel.getCurrentItem();
				// A special row on the min wheel (rows 0 and 1 in modes 1 and 3) is mirrored on
				// the max wheel, so the two sides keep the same meaning.
				if ((showMode==1||showMode==3)&&(firstrow<2)) {	
					maxWheel.setCurrentItem(firstrow,true);
				    return;
				}
				if (showMode==2&&firstrow<1) {
					maxWheel.setCurrentItem(0,true);
					return;
				}
				int secondrow=maxWheel.getCurrentItem();
				Log.d("hlj","F firstrow="+firstrow+"  secondrow="+secondrow);
				// If max still sits on a special row, or below min, move it one row past min, or
				// to min itself when min is the last row. Example: five rows with min at 4 gives
				// adjustrow 5, which equals the size, so max goes to 4.
				if (showMode==1&&secondrow<2||(showMode==2&&secondrow<1)) {
					int adjustrow=firstrow+1;
					if (adjustrow==currentFirstItems.size() ) {
						adjustrow=firstrow;
					}
					Log.d("hlj","F1 firstrow="+firstrow+"  secondrow="+secondrow+" adjustrow="+adjustrow);
					maxWheel.setCurrentItem(adjustrow,true);
					return;
				}
				
				if (secondrow<firstrow) {
					int adjustrow=firstrow+1;
					if (adjustrow==currentFirstItems.size() ) {
						adjustrow=firstrow;
					}
					Log.d("hlj","F2 firstrow="+firstrow+"  secondrow="+secondrow+" adjustrow="+adjustrow);
					maxWheel.setCurrentItem(adjustrow,true);
				}
			}
		});
        
        minWheel.addChangingListener( new OnWheelChangedListener() {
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
				// When the max wheel stops, the min wheel is moved to agree with it.
				int secondrow=wheel.getCurrentItem();
				// In modes 1 and 3, max row 0 pulls min to 0 and max row 1 pulls min to 1, pairing
				// the special rows.
				if ((showMode==1|| showMode==3)&&(secondrow<2)) {
					if (secondrow==0) {
						minWheel.setCurrentItem(0, true);
						return;
					}
					minWheel.setCurrentItem(1, true);
				    return;
				}
				if (showMode==2&&secondrow<1) {
					minWheel.setCurrentItem(0,true);
					return;
				}
				int firstrow=minWheel.getCurrentItem();
				// Min still on a special row while max is on a real option: put min one row below
				// max, but never above the first real row (2 in modes 1 and 3, 1 in mode 2).
				if (((showMode==1||showMode==3)&&firstrow<2)||(showMode==2&&firstrow<1)) {
					int adjustrow=secondrow-1;
					if ((showMode==1||showMode==3)&&adjustrow<2) adjustrow=2;
					if (showMode==2&&adjustrow<1) adjustrow=1;
					minWheel.setCurrentItem(adjustrow,true);
					return;
				}
				// Max below min: move min to one row below max. In modes 1 and 3, if that would
				// land on special row 1, min takes max's own row instead. Example: max 2, min 5
				// gives adjustrow 1, so min becomes 2.
				if (secondrow<firstrow) 	{
					int adjustrow=secondrow-1;
					if ((showMode==1||showMode==3)&&adjustrow==1) adjustrow=secondrow;
					if (showMode==2&&secondrow==1) adjustrow=secondrow;
					if (adjustrow<0) adjustrow=0;
					minWheel.setCurrentItem(adjustrow,true);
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
	 * Builds per-type row lists from app.itemGroups, matching on the titles "Hourly", "Daily"
	 * and "Monthly". A type whose group is absent leaves its lists null.
	 */
	private void populateSalaryLists () {
		
		// Groups with other titles are skipped; a later group with the same title replaces the
		// earlier lists.
		Iterator<ItemGroup> iter = app.itemGroups.iterator();
		 
		while(iter.hasNext()) {
			ItemGroup grp=(ItemGroup) iter.next();
			if (grp.getTitle().equals("Hourly")) {
				hourlyFirstItems = new ArrayList<String>();
				hourlySecondItems=new ArrayList<String>();
				// Modes 1 and 3 get two leading special rows and mode 2 gets one; this is the
				// offset that the confirm, search and scroll code subtracts.
				if (showMode==1|| showMode==3) {	
					hourlyFirstItems.add("所有薪金");
					hourlySecondItems.add("所有薪金");
				}
				if (showMode==1 ||showMode==3||showMode==2) {
					hourlyFirstItems.add("薪金面議");
					hourlySecondItems.add("薪金面議");
				}
				int maxRowCount=grp.getItems().size()-1;
		        for (Option itm:grp.getItems()) {
		        	// The trailing spaces are part of the displayed label only. Salary values are
		        	// always read from Option, not from these strings.
		        	hourlyFirstItems.add(itm.getName()+"     ");
		        	hourlySecondItems.add(itm.getName()+"     ");
		        }
			} else if (grp.getTitle().equals("Daily")) {
				dailyFirstItems = new ArrayList<String>();
				dailySecondItems=new ArrayList<String>();
				if (showMode==1||showMode==3) {
					dailyFirstItems.add("所有薪金");
					dailySecondItems.add("所有薪金");
				}
				if (showMode==1||showMode==3||showMode==2) {
					dailyFirstItems.add("薪金面議");
					dailySecondItems.add("薪金面議");
				}
				int maxRowCount=grp.getItems().size()-1;
		        for (Option itm:grp.getItems()) {
		        	dailyFirstItems.add(itm.getName()+"     ");
		        	dailySecondItems.add(itm.getName()+"     ");
		        }
			}
			else if (grp.getTitle().equals("Monthly")) {
				monthlyFirstItems = new ArrayList<String>();
				monthlySecondItems=new ArrayList<String>();
				if (showMode==1||showMode==3) {
					monthlyFirstItems.add("所有薪金");
					monthlySecondItems.add("所有薪金");
				}
				if (showMode==1||showMode==3||showMode==2) {
					monthlyFirstItems.add("薪金面議");
					monthlySecondItems.add("薪金面議");
				}
				int maxRowCount=grp.getItems().size()-1;
		        for (Option itm:grp.getItems()) {
		        	monthlyFirstItems.add(itm.getName()+"     ");
		        	monthlySecondItems.add(itm.getName()+"     ");
		        }
			}
		}
		
		// Only page 0 fills the wheels here; other pages are filled by onPageSelected, which also
		// applies the restored indexes.
		this.viewPager.setCurrentItem(selectedPage);
		if (selectedPage==0) {
			currentFirstItems=hourlyFirstItems;
			currentSecondItems=hourlySecondItems;
		
		 minWheel.setAdapter(new ArrayWheelAdapter<Object>(currentFirstItems.toArray()));
	     maxWheel.setAdapter(new ArrayWheelAdapter<Object>(currentSecondItems.toArray()));
	     minWheel.setCurrentItem(minIndex);
	     maxWheel.setCurrentItem(maxIndex);
	    	 maxIndex=0;
	    	 minIndex=0;
	     }
	     
	     
	}
	
	
	

	//////////////////////////////////////////////////////////////////////////
	//  CALLBACK METHODS
	//////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onSalariesLoaded (boolean success) {
		
		// On failure the lists stay null and the wheels are not filled.
		if(!success) {
			return;
		}
		
		populateSalaryLists();
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_newselectsalary);
		
		showLoginButton = false;
		title = "薪金 ";		
		setupTitleBar(true);
		
		Bundle extras = getIntent().getExtras();
		
		// The launching intent must carry extras with "showmode"; only modes 1 and 2 read the
		// restore indexes.
		showMode=extras.getInt("showmode");
		if (showMode==1||showMode==2) {
			selectedPage=extras.getInt("selectindex");
			if (selectedPage<0) selectedPage=0;
			minIndex=extras.getInt("minindex");
			maxIndex=extras.getInt("maxindex");
		}
		
		initViews();
		//if the salary tables have not been loaded yet, load them first
		if (app.itemGroups==null) {
			loadSalaries();
		} else {
			populateSalaryLists();
		}
	
	}
	
	public void onclickhandler(View v) {
		CheckBox bank = (CheckBox) findViewById(R.id.bank);
		CheckBox cash = (CheckBox) findViewById(R.id.cash);
	
	}

	/////////////////////////////////////////////////////////////////////////
	// PAGER OBJECTS
	/////////////////////////////////////////////////////////////////////////

	class SalaryPagerAdapter extends FragmentPagerAdapter {

		public SalaryPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// Guards against calls made before initViews creates the fragment list.
			if(fragments==null) {
				return 0;
			}
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Any position past 1 is titled as monthly, matching the else branch in
			// onPageSelected.
			if (position==0) {
				return "時薪";
			} else if (position==1) {
				return "日薪";
			} else {
				return "月薪";
			}
			
		}
		
	    @Override
	    public Fragment getItem(int i) {
		return fragments.get(i);
	    }	

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
			
		}

		@Override
		public void onPageSelected(int position) {
			// Any position past 1 is treated as monthly.
			selectedPage=position;
			Log.d("hlj","mPageSelected="+selectedPage);
			//Reset the wheel
			if (selectedPage==0) {
				salarytype="Hourly";
				currentFirstItems=hourlyFirstItems;
				currentSecondItems=hourlySecondItems;
			} else if (selectedPage==1) {
				salarytype="Daily";
				currentFirstItems=dailyFirstItems;
				currentSecondItems=dailySecondItems;
			} else {
				salarytype="Monthly";
				currentFirstItems=monthlyFirstItems;
				currentSecondItems=monthlySecondItems;
			}
			
			// The type's group may not be loaded yet, or may be absent; the wheels then keep their
			// previous rows.
			if (currentFirstItems==null||currentSecondItems==null) {
				return;
			}
			NewSelectSalaryActivity.this.minWheel.setAdapter(new ArrayWheelAdapter<Object>(currentFirstItems.toArray()));
		     NewSelectSalaryActivity.this.maxWheel.setAdapter(new ArrayWheelAdapter<Object>(currentSecondItems.toArray()));
		     // Applies the restored indexes once, then zeroes them so a later tab switch starts
		     // both wheels at row 0.
		     NewSelectSalaryActivity.this.minWheel.setCurrentItem(minIndex);
		     NewSelectSalaryActivity.this.maxWheel.setCurrentItem(maxIndex);
		     NewSelectSalaryActivity.this.maxIndex=0;
		    NewSelectSalaryActivity.this.minIndex=0;
			
		}
	}


}
