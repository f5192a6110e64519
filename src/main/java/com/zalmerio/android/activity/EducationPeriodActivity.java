/*
 * Lets the user pick a start date and an end date and hands them back to the calling screen. The
 * dates arrive as the from and to extras and are shown in two text views. Tapping either view
 * opens a wheel dialog, whose choice comes back through onDateSet as yyyy-MM-dd text. save reads
 * both texts, checks them and writes the result into app.periodSelected, periodFrom and periodTo
 * before finishing, and EducationDetailActivity reads those fields in onResume.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageloader.WheelDialogController;

import com.zalmerio.android.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EducationPeriodActivity extends JobBaseActivity {
	//dates
	String startDate;
	String endDate;
	//calendar
	LinearLayout startLayout;
	TextView startTextView;
	
	LinearLayout endLayout;
	TextView endTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educationperiod);
		
        //set title
        title = getResources().getString(R.string.period_name);
        this.setupTitleBar(false);
		
        //init views
        this.initViews();
        
        //get intent values
        Bundle b = this.getIntent().getExtras();
        // initViews has already run, so the text views exist before these values are shown.
        startDate = b.getString("from");
        endDate = b.getString("to");
        
        //set date
        startTextView.setText(startDate);
        endTextView.setText(endDate);
	}
	
	/**
	 * Opens the wheel at the date in dateString when the text splits into three dash-separated
	 * parts; anything else, such as the empty text of an unset date, opens at today. Parts that
	 * are not numbers make parseInt throw. The id, 0 for start and 1 for end, comes back in
	 * onDateSet.
	 */
	void showDatePicker(int id, String dateString){
		WheelDialogController dialogView = new WheelDialogController();
        
        String[] dto = dateString.split("-");
        Calendar day = Calendar.getInstance();
        
        if(dto != null && dto.length == 3) {
        	int year = Integer.parseInt(dto[0]);
        	int month = Integer.parseInt(dto[1]);
        	int date = Integer.parseInt(dto[2]) - 1;
        	if(date > 0 ) {
        		month--;
        	}
        	day.set(Calendar.YEAR, year);
        	day.set(Calendar.MONTH, month);
        	day.set(Calendar.DAY_OF_MONTH, date);
        }
        else {
        	day = Calendar.getInstance();
        }
        
        dialogView.show(this, this, day, R.style.CustomDialogNew, id);
	}
	
	private void initViews(){
		startTextView = (TextView)findViewById(R.id.hp_startdate_textview);
		endTextView = (TextView)findViewById(R.id.hp_enddate_textview);
		
		startLayout = (LinearLayout)findViewById(R.id.hp_startdate_linearlayout);
		startLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The current text is read again so the wheel opens at the date last shown,
				// including one picked earlier on this screen.
				startDate = startTextView.getText().toString();
				showDatePicker(0, startDate);
			}
		});
		
		endLayout = (LinearLayout)findViewById(R.id.hp_enddate_linearlayout);
		endLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				endDate = endTextView.getText().toString();
				showDatePicker(1, endDate);
			}
		});
		
		//save
		TextView saveTextView = (TextView)findViewById(R.id.titlebar_func_textview);
		saveTextView.setText("儲存");
		saveTextView.setVisibility(View.VISIBLE);
		
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** Checks the period and hands it back; HistoryPeriodActivity adds an end at present. */
	void save() {
		//return to the previous page
		startDate = startTextView.getText().toString().trim();
		endDate = endTextView.getText().toString().trim();
		
		// Both dates must be non-empty, and each empty one stops the save with its own message.
		if(startDate == null || startDate.length() == 0) {
			showMessage("", getResources().getString(R.string.prompt_choosestartdate));
			return;
		}
		
		if(endDate == null || endDate.length() == 0){
			showMessage("", getResources().getString(R.string.prompt_chooseenddate));
			return;
		}

		// The end may equal the start but may not come before it. Text that does not parse as
		// yyyy-MM-dd skips this check because the exception is only printed, and the dates are
		// still handed back.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date sDate = sdFormat.parse(startDate);
			Calendar fromDate = Calendar.getInstance();
			fromDate.setTime(sDate);
			
			Date eDate = sdFormat.parse(endDate);
			Calendar toDate = Calendar.getInstance();
			toDate.setTime(eDate);
			
			int r = toDate.compareTo(fromDate);
			//end date must not be earlier than start date
			if(r < 0){
				showMessage("", getResources().getString(R.string.prompt_enddatemustbelaterthanstartdate));
				return;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The flag tells EducationDetailActivity's onResume that a period was saved rather than
		// abandoned.
		app.periodSelected = true;
		app.periodFrom = startDate;
		app.periodTo = endDate;
		
		finish();
		EducationPeriodActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, 
															   R.anim.tab_slide_right_out);
	}
	
	@Override
	public void onDateSet(Calendar c, int id)
	{
		DecimalFormat formatter = new DecimalFormat("00");
		int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
		
        // Calendar months start at 0, hence the +1, and month and day are padded to two digits;
        // year 2015, month 8, day 5 gives 2015-09-05.
        String date = year + "-" + formatter.format(month + 1) + "-" + formatter.format(day);
        if(id == 0) {
        	startTextView.setText(date);
        }
        else {
        	endTextView.setText(date);
        }
	}
}
