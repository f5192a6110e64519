/*
 * A single DatePicker screen whose title-bar button formats the picked date and returns it to the
 * caller.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalmerio.android.R;

import java.util.Locale;

/** Date picker; 確定 returns extra "date" as yyyy-MM-dd with RESULT_OK. */
public class MainCalanderActivity extends JobBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maincalander);
        showLoginButton = false;
        title = "選擇刊登日期";
        setupTitleBar(false);

        final DatePicker datePicker = (DatePicker) findViewById(R.id.calander_datepicker);
        TextView okTextView = (TextView) findViewById(R.id.titlebar_func_textview);
        okTextView.setText("確定");
        okTextView.setVisibility(View.VISIBLE);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months start at 0, so month index 0 becomes "01"; padding turns day 5
                // into "05". Locale.US keeps the digits ASCII on any device locale.
                String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                setResult(RESULT_OK, new Intent().putExtra("date", date));
                finish();
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        });
    }
}
