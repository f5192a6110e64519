package com.zalmerio.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.model.RefItem;

import com.zalmerio.android.global.HttpClientHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First step of the load chain: it fills app.experienceRefs and then requests the member profile.
 * ProfileCallback relies on those refs to label each career's experience value.
 */
class ExperienceRefCallback extends c.f.a.a.c_2 {
   final MemberPageQuickApplyActivity activity;

   ExperienceRefCallback(MemberPageQuickApplyActivity _act) {
      activity = _act;
   }

   @Override
   public void a() {
   }

   @Override
   public void a(String response) {
      JSONObject result = null;
      int status = 0;

      try {
         result = new JSONObject(response);
         status = result.getInt("Status");
         Log.d("hlj", " status=" + status);
         // Any 2xx status counts as success. Entries are appended, so an existing list is added
         // to, not replaced.
         if ((status >= 200) && (status <= 299)) {
            if (activity.app.experienceRefs == null) {
               activity.app.experienceRefs = new ArrayList<>();
            }
            JSONArray JSArray = result.getJSONArray("Body");
            for (int index0 = 0; index0 < JSArray.length(); index0++) {
               JSONObject forObj = (JSONObject) JSArray.opt(index0);
               RefItem ref = new RefItem();
               ref.setValue(forObj.getString("value"));
               ref.setName(forObj.getString("name"));
               activity.app.experienceRefs.add(ref);
               Log.d("Response_body", String.valueOf(activity.app.experienceRefs));

            }
            Log.d("mExpArray.size()", String.valueOf(activity.app.experienceRefs.size()));

            SharedPreferences pref = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
            Context applicationContext = activity.getApplicationContext();
            String token = pref.getString("token", "");


            // The profile request carries the token in the query string.
            String urlPost2 = "https://api.portal.example/whistle/employee/profile?token=" + token;

            c.f.a.a.a_2 client = HttpClientHolder.getClient();
            client.a(activity.app.requestHeaders);

            client.a(urlPost2, new ProfileCallback(this));

         } else {
            Log.d("hlj", "download fail ref=" + response);

         }
      } catch (Exception e) {

      }
   }

   @Override
   public void b(Throwable t, String response) {
   }
}
