/*
 * Click listener for the work-experience rows built from the loaded profile. It reopens
 * WorkExpActivity under request code 3007, passing the row's stored industry, nature, experience
 * value and text, position and current position. The activity's 3007 handler can then replace or
 * delete that row.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmerio.android.R;

class WorkExpItemClickListener implements View.OnClickListener {
    final ProfileResponseHandler handler;
    final RelativeLayout layout;
    final String industry;
    final String category;
    final Integer experienceValue;
    final String experienceText;
    final String position;

    final int index;

    WorkExpItemClickListener(ProfileResponseHandler parent,
                             RelativeLayout rl,
                             String indus,
                             String cate,
                             Integer expval,
                             String exptext,
                             String posi,
                             int idx) {
        this.handler = parent;
        this.layout = rl;
        this.industry = indus;
        this.category = cate;
        this.experienceValue = expval;
        this.experienceText = exptext;
        this.position = posi;
        this.index = idx;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // curpos comes from the layout's id rather than from index. The activity renumbers ids
        // when an earlier row is deleted, so the id tracks the row's current position, while index
        // keeps the original one and is only logged.
        bundle.putInt("curpos", layout.getId());
        bundle.putString("jobindustry", industry);
        bundle.putString("jobnature", category);
        bundle.putInt("jobexp", experienceValue);
        bundle.putString("jobexptext", experienceText);
        bundle.putString("jobposition", position);
        Log.d("mText",experienceText);
        Log.d("curposlayout",String.valueOf(index));

        bundle.putString("mode", "withpos");


        intent.putExtras(bundle);
        intent.setClass(handler.loader.activity, WorkExpActivity.class);
        handler.loader.activity.startActivityForResult(intent, 3007);
        handler.loader.activity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

    }
}
