/*
 * Opens WorkExpActivity for one work-experience row built from the saved profile, passing that
 * career's industry, nature, experience value, label and position. It uses request code 3007, so
 * the activity's edit/delete handler receives the result. curpos is read from the row's current
 * view id at click time, not from the captured index, so it follows the renumbering the delete
 * handler applies; index is only logged.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmerio.android.R;

class WorkExpClickListener implements View.OnClickListener {
   final ProfileCallback profileCallback;
   final RelativeLayout layout;
   final String industry;
   final String nature;
   final Integer expValue;
   final String expText;
   final String position;
   final int index;

   WorkExpClickListener(ProfileCallback profileCallback, RelativeLayout layout, String industry, String nature, Integer expValue, String expText, String position, int index){
      this.profileCallback = profileCallback;
      this.layout = layout;
      this.industry = industry;
      this.nature = nature;
      this.expValue = expValue;
      this.expText = expText;
      this.position = position;
      this.index = index;

   }

   @Override
   public void onClick(View v) {
      Bundle bundle = new Bundle();
      Intent intent = new Intent();

      bundle.putInt("curpos", (int) layout.getId());
      bundle.putString("jobindustry", industry);
      bundle.putString("jobnature", nature);
      // The numeric experience value goes out as jobexp, while its label goes as jobexptext.
      bundle.putInt("jobexp", expValue);
      bundle.putString("jobexptext", expText);
      bundle.putString("jobposition", position);

      Log.d("mText", expText);
      Log.d("curposlayout", String.valueOf(index));

      bundle.putString("mode", "withpos");
      intent.putExtras(bundle);
      intent.setClass(profileCallback.experienceCallback.activity, WorkExpActivity.class);

      profileCallback.experienceCallback.activity.startActivityForResult(intent, 3007);
      profileCallback.experienceCallback.activity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

   }
}
