/*
 * Reads the education ref response into app.recordListC, matches the activity's educationId
 * against each entry's value, writes the matched name into qualificationText and then sets the
 * list back to null. ProfileCallback creates it only after copying the profile's education into
 * educationId, so the comparison sees the saved value. Every field it touches is reached through
 * profileCallback.experienceCallback.activity. A Status outside 200–299 goes to
 * onEducationsLoaded(false), and onFailure and onFinish do nothing.
 */
package com.zalmerio.android.activity;

import android.util.Log;

import app.model.Option;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Last step of the load chain: it maps the profile's educationId to a position in
 * app.recordListC and shows that education's name.
 */
class EducationRefCallback extends AsyncHttpResponseHandler {
   /**
    * Link back up the chain; it is the only route from here to the activity and its app.
    */
   final ProfileCallback profileCallback;

   EducationRefCallback(ProfileCallback _ref_cb) {
      profileCallback = _ref_cb;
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
         // The range test is on the Status field inside the JSON body, not on the HTTP code; e.g.
         // 204 passes, while 199 and 300 fail.
         if ((status >= 200) && (status <= 299)) {
            // An existing list is appended to, not cleared.
            if (profileCallback.experienceCallback.activity.app.recordListC == null) {
               profileCallback.experienceCallback.activity.app.recordListC = new ArrayList<>();
            }
            JSONArray JSArray = result.getJSONArray("Body");
            for (int index0 = 0; index0 < JSArray.length(); index0++) {
               JSONObject forObj = (JSONObject) JSArray.opt(index0);
               Option ref = new Option();
               ref.setValue(forObj.getString("value"));
               ref.setName(forObj.getString("name"));
               profileCallback.experienceCallback.activity.app.recordListC.add(ref);
               Log.d("Response_body", String.valueOf(profileCallback.experienceCallback.activity.app.recordListC));
            }
            // find the index of the user's saved education
            profileCallback.experienceCallback.activity.qualificationIndex = -1;
            // If educationId matches no ref value, qualificationIndex stays -1 and the text is
            // left unchanged.
            for (int j=0;j < profileCallback.experienceCallback.activity.app.recordListC.size();j++){
               // Values are compared as strings, so educationId 3 matches a value of "3". There is
               // no break, so when several entries match, the last one's index is kept.
               String refTypeCodeQual = String.valueOf(profileCallback.experienceCallback.activity.app.recordListC.get(j).getValue());
               String mUserQualStr = String.valueOf(profileCallback.experienceCallback.activity.educationId);
               if (refTypeCodeQual.equals(mUserQualStr)){
                  profileCallback.experienceCallback.activity.qualificationIndex=j;
                  Log.d("Response_bodyindex", String.valueOf(profileCallback.experienceCallback.activity.qualificationIndex));
               }
               Log.d("Response_body", String.valueOf(profileCallback.experienceCallback.activity.qualificationIndex));
            }
            if (profileCallback.experienceCallback.activity.qualificationIndex != -1) {
                profileCallback.experienceCallback.activity.qualificationText.setText(profileCallback.experienceCallback.activity.app.recordListC.get(profileCallback.experienceCallback.activity.qualificationIndex).getName());
            }
            // Because the list is nulled here, the next tap on the qualification row goes through
            // loadEducations instead of opening the picker directly.
            profileCallback.experienceCallback.activity.app.recordListC = null;

         } else {
            Log.d("hlj", "download fail ref=" + response);
            // onEducationsLoaded returns at once for false, so this path only logs.
            profileCallback.experienceCallback.activity.onEducationsLoaded(false);
         }
      } catch (JSONException e) {
         // A malformed response, e.g. one without Body, only logs here; onEducationsLoaded is not
         // called.
         Log.d("hlj", "jsonexception=" + e);
         e.printStackTrace();
      }
   }

   @Override
   public void onFailure(Throwable t, String response) {
   }
}
