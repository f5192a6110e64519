/*
 * Fills app.recordListD with the experience ref entries and, only after that succeeds, requests
 * the member profile with the token stored in the "user" preferences. It hands itself to
 * ProfileCallback so that later steps can reach the activity. A Status outside 200–299 only logs,
 * and the chain stops there. Any exception inside onSuccess is caught and dropped without a log.
 */
package com.zalmerio.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.model.Option;

import com.zalmerio.android.global.HttpClientHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * First step of the load chain: it fills app.recordListD and then requests the member profile.
 * ProfileCallback relies on those refs to label each career's experience value.
 */
class ExperienceRefCallback extends AsyncHttpResponseHandler {
   final MemberPageQuickApplyActivity activity;

   ExperienceRefCallback(MemberPageQuickApplyActivity _act) {
      activity = _act;
   }

   @Override
   public void onFinish() {
   }

   @Override
   public void onSuccess(String response) {
      JSONObject result = null;
      int status = 0;

      try {
         result = new JSONObject(response);
         status = result.getInt("Status");
         Log.d("hlj", " status=" + status);
         if ((status >= 200) && (status <= 299)) {
            // Entries are appended, so a second response adds duplicates to an existing list.
            if (activity.app.recordListD == null) {
               activity.app.recordListD = new ArrayList<>();
            }
            JSONArray JSArray = result.getJSONArray("Body");
            for (int index0 = 0; index0 < JSArray.length(); index0++) {
               JSONObject forObj = (JSONObject) JSArray.opt(index0);
               Option ref = new Option();
               ref.setValue(forObj.getString("value"));
               ref.setName(forObj.getString("name"));
               activity.app.recordListD.add(ref);
               Log.d("Response_body", String.valueOf(activity.app.recordListD));

            }
            Log.d("mExpArray.size()", String.valueOf(activity.app.recordListD.size()));

            SharedPreferences pref = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
            Context applicationContext = activity.getApplicationContext();
            // A missing token falls back to the empty string, which is still appended to the
            // query.
            String token = pref.getString("token", "");


            String urlPost2 = "https://api.portal.example/whistle/employee/profile?token=" + token;

            AsyncHttpClient client = HttpClientHolder.getClient();
            // The profile request uses the same cookie store as the ref request started in
            // initViews.
            client.setCookieStore(activity.app.primaryStore);

            // Passing this, rather than the activity, is what lets ProfileCallback and the
            // callbacks it creates reach the activity through experienceCallback.activity.
            client.get(urlPost2, new ProfileCallback(this));

         } else {
            Log.d("hlj", "download fail ref=" + response);

         }
      } catch (Exception e) {

      }
   }

   @Override
   public void onFailure(Throwable t, String response) {
   }
}
