/*
 * Handles the member profile response. It rebuilds one tappable summary row per career in the
 * activity's work-experience container and appends the same data to the activity's careers array.
 * On Status 200 it fills the name, mobile, email and WhatsApp fields and requests the education
 * list through EducationRefHandler. On Status 403, or a failure body equal to the fixed re-login
 * text, it logs the user out and shows a confirm dialog. Each row id is set to the career's index,
 * so id, child position and careers index stay equal, which the activity's 3007 handling relies
 * on.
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

class ProfileResponseHandler extends AsyncHttpResponseHandler{
    final ProfileDataLoader loader;

    ProfileResponseHandler(ProfileDataLoader pdl) {
        this.loader = pdl;
    }

    @Override
    public void onFinish() {
        // Runs after both success and failure, so the loading indicator is hidden either way.
        loader.activity.setLoadingVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String result) {

        try {
            JSONObject response = new JSONObject(result);
            Log.d("response_json", response.toString());
            JSONArray Profile;
            // Career parsing has its own try, so a missing or malformed "careers" array is only
            // logged and the Status handling below still runs.
            try {
                Profile = response.getJSONObject("Body").getJSONArray("careers");

                Log.d("response_json", Profile.toString());



                for (int i = 0; i < Profile.length(); i++) {
                    // This is the same container whose child count submitProfile checks before
                    // posting.
                    loader.activity.workExpContainer = (LinearLayout) loader.activity.findViewById(R.id.blank_linear_layout);
                    JSONObject items = Profile.getJSONObject(i);
                    Integer experience = items.getInt("experience");

                    String industry = items.getString("industry");
                    String category = items.getString("category");
                    Integer value = items.getInt("experience");

                    String experience1 = items.getString("position");
                    // Only the index is reset for each career, and selectedExperienceText changes
                    // only when a value matches.
                    loader.activity.experienceIndex = -1;

                    // look up the display text of the experience value
                    for (int j = 0; j < loader.activity.app.recordListD.size(); j++) {
                        String mExperience = String.valueOf(loader.activity.app.recordListD.get(j).getValue());
                        Integer experience1Int = experience;
                        String experienceString = String.valueOf(experience1Int);
                        // Values are compared as strings. With experience 2 and recordListD values
                        // "1", "2", "3", the match is j = 1 and the row shows that entry's name.
                        // There is no break, so a later duplicate value would win.
                        if (mExperience.equals(experienceString)) {

                            Log.d("jobexpinttemp",String.valueOf(experience));

                            loader.activity.experienceIndex = j;
                            loader.activity.selectedExperienceText = loader.activity.app.recordListD.get(j).getName();
                            Log.d("mExpSelectedText",loader.activity.selectedExperienceText);
                            Log.d("Response_bodyindex", String.valueOf(loader.activity.experienceIndex));

                        }
                        Log.d("Response_body", String.valueOf(loader.activity.experienceIndex));



                    }
                    JSONObject mWorkExpObject = new JSONObject();
                    try {
                        mWorkExpObject.put("industry", industry);

                        mWorkExpObject.put("category", category);

                        mWorkExpObject.put("experience", value);
                        mWorkExpObject.put("position", experience1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Appended in loop order, so career i lands at careers index i, matching the
                    // row id set below.
                    loader.activity.careers.put(mWorkExpObject);

                    Log.d("mWorkExpJSArray", loader.activity.careers.toString());
                    Log.d("jobexptext", String.valueOf(loader.activity.selectedExperienceText));
                    loader.activity.workExpSummaryText = new TextView(loader.activity);

                    String o1 = "行業 : " + industry + "&lt;br&gt;";
                    String o = o1 + "工種 : " + category + "&lt;br&gt;";
                    String p = o + "年資 : " + loader.activity.selectedExperienceText + "&lt;br&gt;";

                    String q = p + "職位 : " + experience1 + "&lt;br&gt;&lt;br&gt;";


                    loader.activity.workExpSummaryText.setTextColor(Color.parseColor("#808080"));
                    // The double Html.fromHtml turns the escaped breaks into line breaks, the same
                    // way the activity's 3001 handler does.
                    loader.activity.workExpSummaryText.setText(Html.fromHtml(Html.fromHtml(q).toString()));

                    RelativeLayout.LayoutParams llp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    llp6.addRule(RelativeLayout.BELOW, R.id.blank_linear_layout);
                    llp6.setMargins(0, 0, 0, 0);

                    final RelativeLayout workExpRelativeLayout = new RelativeLayout(loader.activity, null, R.style.list_item_middle);
                    workExpRelativeLayout.setLayoutParams(llp6);

                    RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    llp2.setMargins(25, 25, 0, 0);

                    loader.activity.workExpSummaryText.setLayoutParams(llp2);
                    loader.activity.workExpSummaryText.setWidth(3000);
                    loader.activity.workExpSummaryText.setTextColor(Color.BLACK);

                    Drawable drawable = loader.activity.getResources().getDrawable(R.drawable.btn_edit);

                    Drawable d = ContextCompat.getDrawable(loader.activity, R.drawable.btn_edit);
                    // An 80 by 80 pixel edit icon drawn 810 pixels across from the left-drawable
                    // position.
                    d.setBounds(810, 0, 890, 80);


                    loader.activity.workExpSummaryText.setCompoundDrawables(d, null, null, null);

                    // Row id i equals both its child position and its careers index, provided the
                    // container and careers started empty. The activity's 3007 handler finds,
                    // renumbers and removes rows by this id.
                    workExpRelativeLayout.setId(i);

                    workExpRelativeLayout.setOnClickListener(new WorkExpItemClickListener(this,
                            workExpRelativeLayout,
                            industry,
                            category,
                            value,
                            String.valueOf(loader.activity.selectedExperienceText),
                            experience1,
                            i));
                    // After the loop this holds the last index, n - 1. The activity's 3001 handler
                    // recomputes it from careers.length() before using it.
                    loader.activity.workExpCount = i;
                    workExpRelativeLayout.addView(loader.activity.workExpSummaryText);
                    Log.d("curposmWorkPos", String.valueOf(loader.activity.workExpCount));
                    loader.activity.workExpContainer.addView(workExpRelativeLayout);

                }






            } catch (JSONException e)
            {
                Log.d("hlj","jsonexception="+e);
                e.printStackTrace();

            }

            // Status is read from the top-level object, and a missing key throws into the outer
            // catch, which ignores it.
            if (response.getInt("Status") == 200) {

                // Body is read as a string and reparsed, giving the same object the careers loop
                // read.
                JSONObject myProfile = new JSONObject(response.getString("Body"));



                // surname fills firstNameEdit and given_name fills lastNameEdit, the same mapping
                // submitProfile uses when sending.
                loader.activity.firstNameEdit.setText(myProfile.getString("surname"));
                loader.activity.lastNameEdit.setText(myProfile.getString("given_name"));
                loader.activity.mobileText.setText(myProfile.getString("tel"));


                // educationId is set before the education request is sent, so EducationRefHandler
                // compares against the profile's value. If a later field such as email is missing,
                // the JSONException skips the remaining setters even though that request is
                // already out.
                loader.activity.educationId =myProfile.getInt("education");



                AsyncHttpClient client = HttpClientHolder.getClient();
                client.setTimeout(40000);
                client.setCookieStore(loader.activity.app.primaryStore);
                final String url = "https://www.careerhub.example/whistle/refs/educations";
                client.get(url, new EducationRefHandler(this));

                loader.activity.emailEdit.setText(myProfile.getString("email"));
                loader.activity.whatsappSwitch.setChecked(myProfile.getBoolean("allow_whatsapp"));

            } else if (response.getInt("Status") == 403) {


                // Status 403 clears the session through quickApp.logout and then asks the user to
                // sign in again with a confirm dialog.
                loader.activity.quickApp.logout();

                Dialog exitDialog = new ConfirmExitDialog(loader.activity, "請重新登入","");
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                exitDialog.show();


            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // With no body there is nothing to show, and onFinish still hides the loading indicator.
        if (content == null) {
            Log.d("response_json", "Fail");
            return;
        }
        try {

            JSONObject response = new JSONObject(content);
            // A Body equal to the fixed re-login text logs out and uses ConfirmExitDialog, and any
            // other Body is shown in a plain ExitDialog. A body that is not JSON, or that lacks
            // Body, is ignored by the empty catch.
            if (response.getString("Body").equals("重新登入")){

                loader.activity.quickApp.logout();

                Dialog exitDialog = new ConfirmExitDialog(loader.activity,response.getString("Body"),"");
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                exitDialog.show();




            } else {
                Dialog exitDialog = new ExitDialog(loader.activity,response.getString("Body"),"");
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                exitDialog.show();

            }
            loader.activity.setLoadingVisibility(View.GONE);
            Log.d("response_json", "Fail");
            Log.d("hlj", "download fail ref=" + content);
        } catch (JSONException e) {
        }
    }

    }
