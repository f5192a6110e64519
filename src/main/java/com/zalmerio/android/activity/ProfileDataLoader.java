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
 * Handles the experience reference download, then requests the member profile so that
 * ProfileResponseHandler can map experience values to names.
 */
class ProfileDataLoader extends c.f.a.a.c {
    final MemberPageQuickActivity activity;

    ProfileDataLoader(MemberPageQuickActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public void a() {

    }

    @Override
    public void a(String result) {
        try {
            JSONObject js = new JSONObject(result);
            // The status code is read from the JSON body, not from the HTTP response; anything
            // outside 200 to 299 stops the chain.
            int httpresult = js.getInt("Status");
            Log.d("hlj"," status="+httpresult);
            if ((httpresult < 200) || (httpresult > 299)) {
                Log.d("hlj","download fail ref="+result);
                return;
            }
            // Items are appended to any existing list, so running this again adds duplicate
            // entries.
            if (activity.app.experienceRefs== null){
                activity.app.experienceRefs = new ArrayList<RefItem>();
            }


            JSONArray ActiceArray = js.getJSONArray("Body");

            for (int i=0; i< ActiceArray.length(); i++){
                JSONObject activebody=(JSONObject) ActiceArray.opt(i);

                final RefItem expinace = new RefItem();
                expinace.setValue(activebody.getString("value"));
               expinace.setName(activebody.getString("name"));
                activity.app.experienceRefs.add(expinace);
                Log.d("Response_body", activity.app.experienceRefs.toString());


            }

            Log.d("mExpArray.size()", String.valueOf(activity.app.experienceRefs.size()));
            SharedPreferences pref2 = activity.getSharedPreferences("user", 0);
            Context con = (Context) activity.getApplicationContext();
            String mToken = pref2.getString("token", "");
            String url = "https://www.careerhub.example/whistle/employee/profile?token="+ mToken;
            // experiences are loaded, now fetch the member profile
            c.f.a.a.a client = HttpClientHolder.getClient();
            client.a(activity.app.clientSetting);
            // Chained here so that experienceRefs is filled before the profile's careers are
            // displayed.
            client.a(url, new ProfileResponseHandler(this));
        } catch (Exception e) {
        }
    }

    @Override
    public void b(Throwable error, String content) {

    }

    }
