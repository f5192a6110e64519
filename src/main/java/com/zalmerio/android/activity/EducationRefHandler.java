package com.zalmerio.android.activity;

import android.util.Log;

import app.model.RefItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the education references, then sets the qualification index and text from the profile's
 * educationId.
 */
class EducationRefHandler extends c.f.a.a.c {
    final ProfileResponseHandler handler;

    EducationRefHandler(ProfileResponseHandler parent) {
        this.handler = parent;
    }

    @Override
    public void a() {

    }

    @Override
    public void a(String result) {
        try {
            JSONObject js = new JSONObject(result);
            int httpresult = js.getInt("Status");
            Log.d("hlj"," status="+httpresult);
            // A status outside 200 to 299 in the body reports failure to the activity; a JSON
            // error only logs it.
            if ((httpresult < 200) || (httpresult > 299)) {
                Log.d("hlj","download fail ref="+result);
                handler.loader.activity.onEducationsLoaded(false);
                return;
            }
            if (handler.loader.activity.app.educationRefs == null){
                handler.loader.activity.app.educationRefs = new ArrayList<RefItem>();
            }


            JSONArray ActiceArray = js.getJSONArray("Body");

            for (int i=0; i< ActiceArray.length(); i++){
                JSONObject activebody=(JSONObject) ActiceArray.opt(i);

                final RefItem expinace = new RefItem();
                expinace.setValue(activebody.getString("value"));
                expinace.setName(activebody.getString("name"));
                handler.loader.activity.app.educationRefs.add(expinace);
                Log.d("Response_body", handler.loader.activity.app.educationRefs.toString());


            }
            // find the entry matching the member's education id
            handler.loader.activity.qualificationIndex = -1;
            // No break, so with duplicate values the last match wins; no match leaves the index at
            // -1 and the text unchanged.
            for(int j = 0; j < handler.loader.activity.app.educationRefs.size(); j++) {

                String mExperience = String.valueOf(handler.loader.activity.app.educationRefs.get(j).getValue());
                Integer experiencecodeInt = handler.loader.activity.educationId;
                String experiencecodeString = String.valueOf(experiencecodeInt);
                if(mExperience.equals(experiencecodeString))
                {

                    handler.loader.activity.qualificationIndex=j;
                    Log.d("Response_bodyindex",  String.valueOf(handler.loader.activity.qualificationIndex));
                }
                Log.d("Response_body",  String.valueOf(handler.loader.activity.qualificationIndex));



            }
            if (handler.loader.activity.qualificationIndex != -1) {
                handler.loader.activity.qualificationText.setText(handler.loader.activity.app.educationRefs.get(handler.loader.activity.qualificationIndex).getName());
            }
            // Cleared after use, so the next qualification tap sees null and calls loadEducations
            // again.
            handler.loader.activity.app.educationRefs=null;

        } catch (JSONException e)
        {
            Log.d("hlj","jsonexception="+e);
            e.printStackTrace();

        }
    }

    @Override
    public void b(Throwable error, String content) {

    }
}
