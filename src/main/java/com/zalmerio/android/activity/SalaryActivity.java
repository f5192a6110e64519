/*
 * Lets the user set an expected salary, either as negotiable or as a number of at most eight
 * digits, and passes the choice back through fields on the app object before closing. onCreate
 * reads the current value from the "salary" extra and checks the matching radio button. That fires
 * the group listener, which clears and hides the amount field or shows it.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.android.R;

public class SalaryActivity extends JobBaseActivity
{
	EditText salaryEdit;
	RadioGroup salaryGroup;
	RadioButton negotiableButton;
	RadioButton otherButton;
	LinearLayout editLayout;
	Boolean negotiable;
	String salary;
	
	private void initViews()
	{
		salaryEdit = (EditText) findViewById(R.id.salary_edittext);
		salaryEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		editLayout = (LinearLayout) findViewById(R.id.salary_edit_layout);
		
		negotiableButton = (RadioButton) findViewById(R.id.salary_negotiable_radioButton);
		otherButton = (RadioButton) findViewById(R.id.salary_other_radioButton);
		
		salaryGroup = (RadioGroup) findViewById(R.id.salary_radiogroup);
		
		salaryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			
			// Negotiable hides the amount field; any other checked button shows it.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
					if (checkedId == negotiableButton.getId()) {
						// Choosing negotiable clears the amount, so the amount is saved as an empty
						// string.
						salaryEdit.setText("");
						editLayout.setVisibility(View.GONE);
						negotiable = true;
					} 
					else{
						editLayout.setVisibility(View.VISIBLE);
						negotiable = false;
					}
				
				}
		});
		
		TextView funcTextView = (TextView) findViewById(R.id.titlebar_func_textview);
		funcTextView.setText("儲存");
		funcTextView.setVisibility(View.VISIBLE);
		funcTextView.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				
				String salary = salaryEdit.getText().toString().trim();
				
				// The length is counted on the trimmed text, so "123456789" is rejected while
				// "12345678" is saved.
				if(salary.length()>8)
					showMessage("", "最多只能輸入8位數字.");
				else{
				
					// All three app fields are written together, and only when the amount passes
					// the length check.
					app.salaryChanged = true;
					app.salaryNegotiable = negotiable;
					app.salaryAmount = salaryEdit.getText().toString().trim();
				
					SalaryActivity.this.finish();
					SalaryActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
				}
			}
		});	
		
		
	}
	
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_salary);
		pageLabel = "Expected Salary View";
		title = getResources().getString(R.string.personalinfo_expectedsalary_name);
		
		setupTitleBar(false);
		initViews();	
		Bundle bundle = getIntent().getExtras();
		// The extra must be present, since its value is trimmed without a null check. An empty
		// value, or one equal to the negotiable label, selects negotiable. Any other value goes
		// into the amount field before the other button is checked, and the listener then leaves
		// that text in place.
		salary = bundle.getString("salary").trim();
		if(salary.length()==0 || salary.equals(getResources().getString(R.string.salary_negotiable_name))){
			negotiable = true;
			negotiableButton.setChecked(true);
		}
		else{
			negotiable = false;
			salaryEdit.setText(salary);
			otherButton.setChecked(true);
		}
	}
}
