/*
 * Handles the education reference list that ProfileResponseHandler requests once a profile has
 * loaded. It appends each value and name entry to the app's recordListC and finds the entry whose
 * value equals the activity's educationId. It shows that entry's name in the qualification field
 * and then clears the list. It reaches the activity only through handler.loader.activity, so it
 * depends on the ProfileDataLoader and ProfileResponseHandler chain that created it.
 */
package com.zalmerio.android.activity;

import android.util.Log;

import app.model.Option;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

class EducationRefHandler extends AsyncHttpResponseHandler {
    final ProfileResponseHandler handler;

    EducationRefHandler(ProfileResponseHandler parent) {
        this.handler = parent;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject js = new JSONObject(result);
            int httpresult = js.getInt("Status");
            Log.d("hlj"," status="+httpresult);
            // A Status outside 200 to 299 reports failure through onEducationsLoaded(false), which
            // returns at once in the activity, so nothing is added or shown.
            if ((httpresult < 200) || (httpresult > 299)) {
                Log.d("hlj","download fail ref="+result);
                handler.loader.activity.onEducationsLoaded(false);
                return;
            }
            // New entries are appended to any list already held, so an existing list is extended
            // rather than replaced.
            if (handler.loader.activity.app.recordListC == null){
                handler.loader.activity.app.recordListC = new ArrayList<Option>();
            }


            JSONArray bodyArray = js.getJSONArray("Body");

            for (int i=0; i< bodyArray.length(); i++){
                JSONObject itemJson=(JSONObject) bodyArray.opt(i);

                final Option qualification = new Option();
                qualification.setValue(itemJson.getString("value"));
                qualification.setName(itemJson.getString("name"));
                handler.loader.activity.app.recordListC.add(qualification);
                Log.d("Response_body", handler.loader.activity.app.recordListC.toString());


            }
            // find the entry matching the member's education id
            handler.loader.activity.qualificationIndex = -1;
            for(int j = 0; j < handler.loader.activity.app.recordListC.size(); j++) {

                String qualificationValue = String.valueOf(handler.loader.activity.app.recordListC.get(j).getValue());
                Integer educationIdValue = handler.loader.activity.educationId;
                String educationIdText = String.valueOf(educationIdValue);
                // Values are compared as strings and there is no break, so the last match wins.
                // With educationId 3 and values "1", "3", the index ends at 1. With no match the
                // index stays -1 and the label is left as it was.
                if(qualificationValue.equals(educationIdText))
                {

                    handler.loader.activity.qualificationIndex=j;
                    Log.d("Response_bodyindex",  String.valueOf(handler.loader.activity.qualificationIndex));
                }
                Log.d("Response_body",  String.valueOf(handler.loader.activity.qualificationIndex));



            }
            if (handler.loader.activity.qualificationIndex != -1) {
                handler.loader.activity.qualificationText.setText(handler.loader.activity.app.recordListC.get(handler.loader.activity.qualificationIndex).getName());
            }
            // The list is cleared after use, and the qualification row's click handler tests this
            // same field for null to choose between loadEducations and opening the selector.
            handler.loader.activity.app.recordListC=null;

        } catch (JSONException e)
        {
            Log.d("hlj","jsonexception="+e);
            e.printStackTrace();

        }
    }

    @Override
    public void onFailure(Throwable error, String content) {

    }
}
