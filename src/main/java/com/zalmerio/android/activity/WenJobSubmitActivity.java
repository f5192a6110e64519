/*
 * Shows the form for the job at the passed position in app.recordListG, with its title filled in
 * and name, phone and email pre-filled from the "user_record" preferences. The submit button only
 * opens a dialog about keeping the entered details: the positive button writes them back to those
 * preferences and the negative one does nothing.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import app.model.Job;

import com.zalmerio.android.R;

import java.util.List;

public class WenJobSubmitActivity extends BaseActivity{
	
	List<Job> jobList;
	Job selectedJob;
	/**
	 * Stays -1 until onCreate reads the position from the intent extras.
	 */
	int selectedPosition = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_wen_job_submit);
		
		showLoginButton = false;
		title = "提交申請表格";
		setupTitleBar(false);
		
		final Bundle bundle = getIntent().getExtras();
		
		SharedPreferences settings = getSharedPreferences("user_record", MODE_PRIVATE);
		 
		Button submitButton = (Button)findViewById(R.id.submit_Button);
		            
		final EditText submit_Title = (EditText)findViewById(R.id.submit_Title_Input);
		final EditText submit_FullName = (EditText)findViewById(R.id.submit_FullName_Input);
		final EditText submit_Tel = (EditText)findViewById(R.id.submit_Tel_Input);
		final EditText submit_Email = (EditText)findViewById(R.id.submit_Email_Input);
		
		
		// A key that was never stored returns the default literal, so these fields keep their
		// layout default.
		if(settings.getString("fullname", "")!= ""){
			submit_FullName.setText(settings.getString("fullname", ""));
		}
		if(settings.getString("tel", "")!= ""){
			submit_Tel.setText(settings.getString("tel", ""));
		}
		if(settings.getString("email", "")!= ""){
			submit_Email.setText(settings.getString("email", ""));
		}

		Button submitButton2 = (Button)findViewById(R.id.submit_Button);				
		jobList = app.recordListG;
		
		// The position refers to app.recordListG, which must already be filled and contain that
		// index, or get will throw.
		selectedPosition = bundle.getInt("position");
		selectedJob = jobList.get(selectedPosition);
		submit_Title.setText(selectedJob.getTitle());	
		
        submitButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WenJobSubmitActivity.this);
				
				final EditText submit_FullName = (EditText)findViewById(R.id.submit_FullName_Input);
				final EditText submit_Tel = (EditText)findViewById(R.id.submit_Tel_Input);
				final EditText submit_Email = (EditText)findViewById(R.id.submit_Email_Input);
				
				// Values are read when the button is clicked and captured as finals for the
				// dialog's listener.
				final String fullName = submit_FullName.getText().toString();
				final String tel = submit_Tel.getText().toString();
				final String email = submit_Email.getText().toString();
				
				
				builder.setTitle("").setMessage("是否儲存個人信息以方便下次使用").setPositiveButton("提交", new DialogInterface.OnClickListener()
                {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						SharedPreferences settings = getSharedPreferences("user_record", MODE_PRIVATE);
						// commit writes the three values at once and blocks until they are saved.
						settings.edit().putString("fullname", fullName).putString("tel",tel).putString("email",email).commit();
						return;
					}
                }).setNegativeButton("關閉", new DialogInterface.OnClickListener()
                {
					public void onClick(DialogInterface dialog, int whichButton){}
                }).show();
			}
        });
	}
	
	
}
