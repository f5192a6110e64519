/*
 * Handles the experience reference list, the first step of the profile load started in initViews.
 * On a 2xx Status it appends each value and name entry to the app's recordListD, then requests the
 * member profile, passing itself to ProfileResponseHandler. The profile is requested only after
 * this list is filled, because ProfileResponseHandler maps each career's experience value to its
 * display name through recordListD.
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

class ProfileDataLoader extends AsyncHttpResponseHandler {
    final MemberPageQuickActivity activity;

    ProfileDataLoader(MemberPageQuickActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(String result) {
        // Any exception here, including a JSON parse error or a missing key, is swallowed by the
        // empty catch below and stops the chain before the profile is requested.
        try {
            JSONObject js = new JSONObject(result);
            int httpresult = js.getInt("Status");
            Log.d("hlj"," status="+httpresult);
            // A Status outside 200 to 299 ends the chain here, so neither the profile nor the
            // education list is requested.
            if ((httpresult < 200) || (httpresult > 299)) {
                Log.d("hlj","download fail ref="+result);
                return;
            }
            if (activity.app.recordListD== null){
                activity.app.recordListD = new ArrayList<Option>();
            }


            JSONArray ActiceArray = js.getJSONArray("Body");

            for (int i=0; i< ActiceArray.length(); i++){
                JSONObject activebody=(JSONObject) ActiceArray.opt(i);

                final Option expinace = new Option();
                expinace.setValue(activebody.getString("value"));
               expinace.setName(activebody.getString("name"));
                activity.app.recordListD.add(expinace);
                Log.d("Response_body", activity.app.recordListD.toString());


            }

            Log.d("mExpArray.size()", String.valueOf(activity.app.recordListD.size()));
            SharedPreferences pref2 = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
            Context con = (Context) activity.getApplicationContext();
            String mToken = pref2.getString("token", "");
            // The token comes from the "user" preferences, defaults to an empty string, and is
            // sent as a query parameter along with the app's cookie store.
            String url = "https://www.careerhub.example/whistle/employee/profile?token="+ mToken;
            // experiences are loaded, now fetch the member profile
            AsyncHttpClient client = HttpClientHolder.getClient();
            client.setCookieStore(activity.app.primaryStore);
            client.get(url, new ProfileResponseHandler(this));
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {

    }

    }
