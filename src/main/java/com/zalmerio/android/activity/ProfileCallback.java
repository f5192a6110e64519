/*
 * Handles the member-profile response as the middle step of the load chain. For each career in
 * Body, it looks up the experience label in app.recordListD, appends a matching entry to the
 * activity's careers array and adds a clickable row to blank_linear_layout. Then, if Status is
 * 200, it fills the form fields, stores educationId and starts EducationRefCallback. Rows are
 * built before the Status check, so they appear whenever Body holds a careers array. Status 403
 * logs out, and onFinish hides the loading view after either outcome.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import android.support.v4.content.ContextCompat;

class ProfileCallback extends AsyncHttpResponseHandler {
   final ExperienceRefCallback experienceCallback;

   ProfileCallback(ExperienceRefCallback _ref_cb) {
      experienceCallback = _ref_cb;
   }

   @Override
   public void onFinish(){
      // Runs after success or failure, so the loading view is hidden even when onFailure shows
      // nothing.
      experienceCallback.activity.setLoadingVisibility(View.GONE);


   }
   @Override
   public void onSuccess(String response){
      JSONObject result = null;

      try {
         result = new JSONObject(response);
         Log.d("response_json", result.toString());

      } catch (JSONException e) {
         // A body that is not JSON leaves the form and rows untouched.
         return;
      }
      try {
         // A missing Body object or careers array throws into the catch below, skipping all rows
         // but still letting the field-filling block run.
         JSONArray carrersSub = result.getJSONObject("Body").getJSONArray("careers");
         Log.d("response_json", carrersSub.toString());
         for (int i = 0; i < carrersSub.length(); i++) {

            // Stored on the activity because the 3007 delete and edit handlers use this field.
            experienceCallback.activity.workExpContainer = (LinearLayout) experienceCallback.activity.findViewById(R.id.blank_linear_layout);
            final JSONObject mWorkExpObj = (JSONObject) carrersSub.getJSONObject(i);
            final Integer mJobExpJSInt = mWorkExpObj.getInt("experience");
            final String mJobIndustryJS = mWorkExpObj.getString("industry");
            final String mJobCategoryJS = mWorkExpObj.getString("category");
            final Integer jobExpInt = mWorkExpObj.getInt("experience");
            final String mPosition = mWorkExpObj.getString("position");
            // Reset for each career. The loop keeps the last ref whose value matches the
            // experience number as a string, e.g. experience 2 matches value "2", and copies that
            // ref's name into selectedExpText for the row text.
            experienceCallback.activity.experienceIndex = -1;
            for (int j=0;j < experienceCallback.activity.app.recordListD.size();j++){
               String refTypeCodeExp = String.valueOf(experienceCallback.activity.app.recordListD.get(j).getValue());
               String mJobExpJSStr = String.valueOf(mJobExpJSInt);

               if (refTypeCodeExp.equals(mJobExpJSStr)){
                  Log.d("jobexpinttemp", String.valueOf(mJobExpJSInt));
                  experienceCallback.activity.experienceIndex=j;
                  experienceCallback.activity.selectedExpText = experienceCallback.activity.app.recordListD.get(j).getName();
                  Log.d("mExpSelectedText", experienceCallback.activity.selectedExpText);
                  Log.d("Response_bodyindex", String.valueOf(experienceCallback.activity.experienceIndex));
               }
               Log.d("Response_body", String.valueOf(experienceCallback.activity.experienceIndex));
            }

            JSONObject mWorkExpJSObj = new JSONObject();
            try {
               mWorkExpJSObj.put("industry", mJobIndustryJS);
               mWorkExpJSObj.put("category", mJobCategoryJS);
               mWorkExpJSObj.put("experience", jobExpInt);
               mWorkExpJSObj.put("position", mPosition);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            // Appended in response order, so careers index i and the row built in this iteration
            // line up when careers starts empty.
            experienceCallback.activity.careers.put(mWorkExpJSObj);
            Log.d("mWorkExpJSArray", experienceCallback.activity.careers.toString());


            Log.d("jobexptext", String.valueOf(experienceCallback.activity.selectedExpText));
            experienceCallback.activity.workExpText = new TextView(experienceCallback.activity);
            String workExpString = "";
            workExpString = workExpString + "行業 : " + mJobIndustryJS + "&lt;br&gt;";
            workExpString = workExpString + "工種 : " + mJobCategoryJS + "&lt;br&gt;";
            workExpString = workExpString + "年資 : " + experienceCallback.activity.selectedExpText + "&lt;br&gt;";
            workExpString = workExpString + "職位 : " + mPosition + "&lt;br&gt;&lt;br&gt;";

            experienceCallback.activity.workExpText.setTextColor(Color.parseColor("#808080"));
            experienceCallback.activity.workExpText.setText(Html.fromHtml(Html.fromHtml(workExpString).toString()));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
            layoutParams.setMargins(0, 0, 0, 0);
            final RelativeLayout tempLayout = new RelativeLayout(experienceCallback.activity, null, R.style.list_item_middle);
            tempLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(25, 25, 0, 0);
            experienceCallback.activity.workExpText.setLayoutParams(textViewParams);
            experienceCallback.activity.workExpText.setWidth(3000);
            experienceCallback.activity.workExpText.setTextColor(Color.BLACK);
            Drawable setting = experienceCallback.activity.getResources().getDrawable(R.drawable.btn_edit);
            Drawable image = ContextCompat.getDrawable(experienceCallback.activity, R.drawable.btn_edit);
            image.setBounds(810, 0, 890, 80);
            experienceCallback.activity.workExpText.setCompoundDrawables(image, null, null, null);

            // The row id is the careers index; WorkExpClickListener reads it at click time, and
            // the activity's 3007 handler uses it as both array index and child position.
            tempLayout.setId(i);
            // Ends as the last row's index; the 3001 handler recomputes workExpCount from
            // careers.length() before using it.
            experienceCallback.activity.workExpCount = i;

            final String expText = String.valueOf(experienceCallback.activity.selectedExpText);
            final String industry = mJobIndustryJS;
            final String nature = mJobCategoryJS;
            final Integer expValue = jobExpInt;
            final String position = mPosition;
            final int indexValue = i;




            // Each row gets its own listener instance holding that career's values.
            tempLayout.setOnClickListener((View.OnClickListener) new WorkExpClickListener(this, tempLayout, industry, nature, expValue, expText, position, indexValue));

            tempLayout.addView(experienceCallback.activity.workExpText);
            Log.d("curposmWorkPos", String.valueOf(experienceCallback.activity.workExpCount));
            experienceCallback.activity.workExpContainer.addView(tempLayout);
         }
      }catch (JSONException e) {
         Log.d("hlj", "jsonexception=" + e);
         e.printStackTrace();
      }

      try {
         if (result.getInt("Status") == 200) {

            // Body is read as a string and parsed again; for an object value, getString returns
            // its JSON text, so this yields the same object the careers step used.
            JSONObject bodyJSON = new JSONObject(result.getString("Body"));
            experienceCallback.activity.firstNameEdit.setText(bodyJSON.getString("surname"));
            experienceCallback.activity.lastNameEdit.setText(bodyJSON.getString("given_name"));
            experienceCallback.activity.contactNoText.setText(bodyJSON.getString("tel"));
            // educationId must be set before the education request below, since
            // EducationRefCallback compares each ref value against it.
            experienceCallback.activity.educationId = bodyJSON.getInt("education");
            AsyncHttpClient client = HttpClientHolder.getClient();
            client.setTimeout(40 * 1000);
            client.setCookieStore(experienceCallback.activity.app.primaryStore);
            client.get("https://api.portal.example/whistle/refs/educations", new EducationRefCallback(this));

            experienceCallback.activity.emailEdit.setText(bodyJSON.getString("email"));
            // Email and WhatsApp are filled after the request has started; a missing key throws
            // and leaves them unset while the request still runs.
            experienceCallback.activity.whatsappSwitch.setChecked(bodyJSON.getBoolean("allow_whatsapp"));

         } else if ((result.getInt("Status")) == 403){
            experienceCallback.activity.quickApp.logout();
            Dialog dialog = new ConfirmExitDialog(experienceCallback.activity, "請重新登入", "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();


         }
      } catch (JSONException e) {
      }


   }


   @Override
   public void onFailure(Throwable t, String response) {
      JSONObject result = null;

      try{
         // A null response becomes the empty string, which JSONObject rejects, so nothing is shown
         // and only onFinish hides the loading view.
         result = new JSONObject(response == null ? "" : response);
         // One specific Body text triggers logout with a ConfirmExitDialog, while any other Body
         // is shown in an ExitDialog without logging out. A body without a Body key shows nothing.
         if (result.getString("Body").equals("重新登入")){
            experienceCallback.activity.quickApp.logout();
            Dialog dialog = new ConfirmExitDialog(experienceCallback.activity, result.getString("Body"), "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
         }else{
            Dialog dialog = new ExitDialog(experienceCallback.activity, result.getString("Body"), "");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
         }


         experienceCallback.activity.setLoadingVisibility(View.GONE);
         Log.d("response_json","Fail");
         Log.d("hlj", "download fail ref=" + response);
      }catch(JSONException e){

      }
   }
}
