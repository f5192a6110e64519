package com.zalmerio.android.activity;

import android.os.Bundle;

import com.zalmerio.android.R;

public class JobAlertActivity extends JobBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobalert);
        showLoginButton = false;
        title = "職位空缺提示";
        setupTitleBar(false);
    }
}
