/*
 * Shows a terms screen whose OK button opens KuaiqingActivity with a slide-left transition,
 * leaving this activity open beneath it.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zalmerio.android.R;

public class QingTiaokuanActivity extends JobBaseActivity {
	
    Button okButton;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qingtiaokuan);
		
		this.confirmExit = true;
		this.showLoginButton = false;
		
		//register
		okButton = (Button) findViewById(R.id.qingtiaokuan_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// The target is set against app.mainActivity as the Context, while startActivity
				// is still called on this activity.
				intent.setClass(QingTiaokuanActivity.this.app.mainActivity,KuaiqingActivity.class);
				startActivity(intent);
				
				overridePendingTransition(
					R.anim.tab_slide_left_in,
					R.anim.tab_slide_left_out);
			}
		});
		Log.d("hlj", "hhhhhh");
	}
}
