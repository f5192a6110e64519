/*
 * Lets the user choose a salary type from four radio buttons and enter an amount. onCreate reads
 * the current "selectindex" and "je" extras, and setupViews restores them into the radio group and
 * edit field. The title-bar button validates the input and returns type and amount with RESULT_OK.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.android.R;

public class QingSelectSalaryActivity extends JobBaseActivity{
	
	/**
	 * 0 to 3, matching rb_my, rb_yx, rb_rx and rb_sx; type 0 needs no amount.
	 */
	int salaryType;
	int salaryAmount;
	
	EditText amountEdit;
	
	
	private void setupViews() {
		// create content
		RadioGroup rg = (RadioGroup) findViewById(R.id.salary_radiogroup);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_my) {
					salaryType = 0;
				} else if (checkedId == R.id.rb_yx) {
					salaryType = 1;
				} else if (checkedId == R.id.rb_rx) {
					salaryType = 2;
				} else if (checkedId == R.id.rb_sx) {
					salaryType = 3;
				}
			}
		});
		
		// The listener is already attached, so check() fires it and writes back the same
		// salaryType.
		if (salaryType == 0) {
			rg.check(R.id.rb_my);
		} else if (salaryType == 1) {
			rg.check(R.id.rb_yx);
		} else if (salaryType == 2) {
			rg.check(R.id.rb_rx);
		} else if (salaryType == 3) {
			rg.check(R.id.rb_sx);
		}

		// edit area
		amountEdit = (EditText) findViewById(R.id.editText);
		
		// An amount of 0 or less leaves the field blank.
		if (salaryAmount > 0) {
			amountEdit.setText(salaryAmount+"");
		}		
		
		// enable the right button
		TextView btn = (TextView) findViewById(R.id.titlebar_func_textview);
		btn.setText("確定");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String strAmount = amountEdit.getText().toString().trim();
				// Types 1 to 3 need a non-blank amount before parsing.
				if (salaryType != 0) {
					if (strAmount == null || strAmount.trim().length() == 0) {
						showMessage("", "請輸入金額");
						return;
					}
				}
				
				// Type 0 always yields 0 whatever was typed; type 1 with "3000" yields 3000.
				salaryAmount = (salaryType == 0) ? 0 : Integer.parseInt(strAmount);
				
				// Blocks amounts that parse to zero, such as "0" or "00".
				if (salaryType != 0 && salaryAmount == 0) {
					showMessage("", "請輸入金額");
					return;
				}
				
				Intent intent = new Intent();
				// Uses the same keys onCreate reads, so a caller can pass the result straight back
				// in.
				intent.putExtra("je", salaryAmount);
				intent.putExtra("selectindex", salaryType);
				setResult(Activity.RESULT_OK, intent);
				finish();
				
				overridePendingTransition(R.anim.tab_slide_right_in,R.anim.tab_slide_right_out);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qingselectsalaryk);		
		
		this.showLoginButton = false;
		
		this.title = "薪金";
		this.setupTitleBar(false);

		// get parameter
		Bundle bundle = getIntent().getExtras();
		// The caller must supply extras; missing int keys read as 0.
		salaryType = bundle.getInt("selectindex");
		salaryAmount = bundle.getInt("je");

		setupViews();
	}
}
