/*
 * Shows an employer's job postings one per page in a ViewPager, starting from the shared
 * app.jobList at the index passed in the intent. The inner adapter builds each page from a Job,
 * and its setPrimaryItem keeps the position, jobId and currentJob fields on the page shown; the
 * call, edit and pause or re-post buttons read those fields when clicked. Swiping onto the last
 * page calls loadJobs with a URL from buildRequestUrl, and the parsed jobs are appended to the
 * same list in load state 3. setupButtons sets the pause button's text and action from the current
 * job's status, and a successful activate or deactivate request returns to MainActivity.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import compat.res.DrawableLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenJobDetailEmployerMainActivity extends BaseActivity {
    /**
     * Holds one page per entry of jobs; nextClick, previousClick and the arrow listeners move it
     * by one page.
     */
    ViewPager pager;
    JobPagerAdapter pagerAdapter;
    private int currentPage;
    /**
     * Backing list for the adapter. It starts as the same list object as app.jobList, so appending
     * in loadJobs also grows app.jobList, while any other load state replaces the reference and
     * leaves app.jobList as it was.
     */
    List<Job> jobs;
    Job currentJob;
    /**
     * Index of the page the adapter last reported as primary, or -1 before onCreate sets it from
     * the intent. The click handlers and the edit button's "pos" extra read it when clicked, not
     * when wired.
     */
    int position = -1;
    /**
     * Page number sent in the page= parameter; starts at 1 and is increased before each next-page
     * request.
     */
    int page = 1;
    /**
     * Advanced by 20 with each next-page request, the same step as the count=20 that
     * buildRequestUrl puts in each URL.
     */
    int offset = 0;
    /**
     * Taken from the "curactivity" extra; buildRequestUrl picks its URL form by comparing it with
     * activity names.
     */
    String sourceActivity = "";
    /**
     * Load mode read by loadJobs when a request is sent: 3 appends the response, 2 and 4 replace
     * the list and refresh the pager. Each finished or abandoned load sets it back to 0.
     */
    protected int loadState;
    private PublisherAdView adView;
    String searchUrl = null;
    /**
     * Set from Body.count of the latest successful response.
     */
    int totalCount;
    int jobId = -1;

    /**
     * Builds each job's page on demand and uses the page view itself as the key the pager tracks.
     */
    public class JobPagerAdapter extends PagerAdapter {
        Activity activity;

        public JobPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Reports 0 while jobs is still null, so the pager shows no pages before onCreate
            // assigns the list.
            return jobs == null ? 0 : jobs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d("hlj", "job detail defore instantiateItem position=" + position);
            Job bean = jobs.get(position);
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
            // Inflated without a parent; the view is attached further down by container.addView.
            View layout = inflater.inflate(R.layout.viewpager_wenjobdetail, null);

            // Get references to the page's buttons and text views
            Button SubmitButton = (Button) layout.findViewById(R.id.whatsapp_button);
            Button btnCallNow = (Button) layout.findViewById(R.id.phone_button);
            TextView titleText = (TextView) layout.findViewById(R.id.title_textview);
            TextView companyText = (TextView) layout.findViewById(R.id.company_textview);
            TextView contentTextView = (TextView) layout.findViewById(R.id.content_textview);
            TextView hoursView = (TextView) layout.findViewById(R.id.hours_textview);
            TextView JobLocation = (TextView) layout.findViewById(R.id.jobloc_text);
            TextView salaryView = (TextView) layout.findViewById(R.id.salary_t);

            TextView refView = (TextView) layout.findViewById(R.id.ref_textview);
            TextView dateView = (TextView) layout.findViewById(R.id.date_textview);
            TextView employmentView = (TextView) layout.findViewById(R.id.listitem_wenjoblist_salary2_textview);
            TextView employmentRequired = (TextView) layout.findViewById(R.id.employment_textview);

            // The salary label follows the salary type: "Monthly" and "Daily" get their own
            // prefixes and any other type gets the hourly one. A range is written only when the
            // two ends differ; for example Daily from 100 to 150 gives the daily prefix with
            // "$100-$150", and Monthly from 500 to 500 gives the monthly prefix with "$500".
            int salaryFrom = bean.getSalaryFrom();
            int salaryTo = bean.getSalaryTo();
            Log.d("bean.getSalaryfrom()", String.valueOf(salaryTo));
            String salaryString = "";
            if (!(bean.getSalaryType().equals("Monthly"))) {
                if (!(bean.getSalaryType().equals("Daily"))) {
                    if (salaryFrom == salaryTo) {
                        salaryString = "時薪 $" + salaryFrom;
                    } else {
                        salaryString = "時薪 $" + salaryFrom + "-$" + salaryTo;
                    }
                } else {
                    if (salaryFrom == salaryTo) {
                        salaryString = "日薪 $" + salaryFrom;
                    } else {
                        salaryString = "日薪 $" + salaryFrom + "-$" + salaryTo;
                    }
                }
            } else {
                if (salaryFrom != salaryTo) {
                    salaryString = "月薪 $" + salaryFrom + "-$" + salaryTo;
                } else {
                    salaryString = "月薪 $" + salaryFrom;
                }
            }
            // A salaryFrom of -1 replaces the composed label with the negotiable text, whatever
            // the type or salaryTo.
            if (salaryFrom == -1) {
                salaryView.setText("薪金面議");
            } else
                salaryView.setText(salaryString);
            // The reference is "PT" followed by the id, so job 42 shows "PT42".
            refView.setText("PT" + bean.getId());
            // Only the text before the first space is shown, so a value holding a date and a time
            // keeps just the date; a value with no space is shown whole.
            dateView.setText(bean.getPostingDate().split(" ")[0]);
            titleText.setText(bean.getTitle());
            companyText.setText(bean.getCompany());
            contentTextView.setText(bean.getContent());
            // The hours list's string form is stripped of brackets and quotes and its commas
            // become slashes, so ["AM","PM"] is shown as AM/PM.
            String hours = bean.getHours().toString();
            hours = hours.replace("[", "");
            hours = hours.replace("]", "");
            hours = hours.replace("\"", "");
            hours = hours.replace(",", "/");
            hours = hours == "" ? "" : hours;
            hoursView.setText(hours);
            JobLocation.setText(bean.getLocation().isEmpty() ? "" : bean.getLocation());

            String payment = bean.getPayBy();
            String paystring = "";


            // "Bank" is checked first, so a value containing both words gets the non-cash text.
            if (payment.contains("Bank")) {
                paystring += "非現金支付";
            } else if (payment.contains("Cash")) {
                paystring += "現金支付";
            }


            employmentView.setText(paystring);
            // The non-cash text contains the cash text, so this test fails only when paystring is
            // empty; a value with neither word therefore also shows the non-cash text.
            if(!(paystring.contains("非現金支付")||paystring.contains("現金支付"))){
                employmentView.setText("非現金支付");
            }

            // Formatted the same way as the hours: ["Full","Part"] becomes Full/Part.
            String Required = bean.getEmployment().toString();
            Required = Required.replace("[", "");
            Required = Required.replace("]", "");
            Required = Required.replace("\"", "");
            Required = Required.replace(",", "/");
            Required = Required == "" ? "" : Required;

            String requireStr = Required.toString();
            employmentRequired.setText(requireStr);


            SubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // This reads the activity's position field rather than this page's own
                    // position. The field is updated in setPrimaryItem, so the click acts on the page the
                    // pager last reported.
                    Job bean = jobs.get(WenJobDetailEmployerMainActivity.this.position);
                }
            });
            // Reads the job of the page last reported primary. Nothing happens when its phone
            // number is null; otherwise an analytics event labelled "id:title" (for example
            // "42:Cook") with the phone, category and industry as custom dimensions 1 to 3 is sent
            // before the dialer opens.
            btnCallNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Job bean = jobs.get(WenJobDetailEmployerMainActivity.this.position);
                    if (!(bean.getTel() == null)) {
                        app.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("View")
                                .setAction("Apply")
                                .setLabel(bean.getId() + ":" + bean.getTitle())
                                .setCustomDimension(1, bean.getTel())
                                .setCustomDimension(2, bean.getCategory())
                                .setCustomDimension(3, bean.getIndustry())
                                .setCustomDimension(4, "")
                                .build());


                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + bean.getTel()));
                        Log.d("Tel", String.valueOf(bean.getTel()));
                        startActivity(intent);

                    }
                }
            });
            layout.setTag(position);
            Log.d("hlj123456", "job detail after instantiateItem position=" + position);
            // The same view is added to the container and returned as the key, which is why
            // isViewFromObject compares by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view instantiateItem returned, so removing it undoes that method's
            // addView.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this on every update, so returning when the index is unchanged keeps
            // the buttons from being rebuilt each time. Because onCreate already stores the
            // opening index here, the first call for the opening page returns at once, which is
            // why onCreate calls setupButtons itself.
            if (WenJobDetailEmployerMainActivity.this.position == position) {
                return;
            }
            WenJobDetailEmployerMainActivity.this.position = position;
            jobId = jobs.get(position).getId();
            // The pause/resume button follows the job shown.
            currentJob = jobs.get(position);
            // Jobs with a null status keep whatever the pause button last showed.
            if (currentJob.getStatus() != null) setupButtons();
            View view = (View) object;
        }

        @Override
        public void startUpdate(View view) {


        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        /**
         * Returning null gives the pager no adapter state to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Requests jobs from url and stores it in searchUrl so retries reuse the same query. Failures
     * share the static WenJobListActivity.failCount with the list screen; it starts again at 0
     * when a load ends, so each load gets five tries.
     */
    private void loadJobs(String url, final Boolean showLoading) {
        searchUrl = url;
        // The mode is captured now, so the response is merged under the mode in effect when the
        // request was sent even if loadState changes before it arrives.
        final int requestState = loadState;

        // The indicator shown here is hidden again in onStart, so it stays visible only until the
        // request begins.
        if (showLoading) setLoadingVisibility(View.VISIBLE);
        // The token value up to the next "&" is masked in the log; "?token=abc&count=20" is logged
        // as "?token=***&count=20".
        Log.d("hlj", "wenjoblist url=" + url.replaceAll("token=[^&]*", "token=***"));
        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String msg) {

                // A null body counts as a failure. The request is retried until failCount reaches
                // 5. The network message appears once at 5 and the load ends; the count then
                // starts again at 0.
                if (msg == null) {
                    Log.d("hlj", "download fail ref=" + msg);
                    WenJobListActivity.failCount++;
                    if (WenJobListActivity.failCount >= 5) {
                        if (WenJobListActivity.failCount == 5) showMessage("", "網絡故障");
                        loadState = 0;
                        WenJobListActivity.failCount = 0;
                        return;
                    }
                    Log.d("hlj", "re download  search information");
                    loadJobs(searchUrl, showLoading);
                    return;
                }
                // Built fresh for each response. If a JSONException stops parsing partway, the
                // jobs added before it are kept and still go through the merge below.
                List<Job> jobList = new ArrayList<Job>();
                try {

                    JSONObject json = new JSONObject(msg);
                    // Status is a field of the JSON body, not the HTTP code; anything outside 200
                    // to 299 is counted as a failure. Unlike the other two failure paths, this one
                    // shows no network message when it stops after the fifth try.
                    int status = json.getInt("Status");
                    if (status < 200 || status > 299) {
                        Log.d("hlj", "download fail ref=" + msg);
                        WenJobListActivity.failCount++;
                        if (WenJobListActivity.failCount >= 5) {
                            loadState = 0;
                            WenJobListActivity.failCount = 0;
                            return;
                        }
                        Log.d("hlj", "re download  search information");
                        loadJobs(searchUrl, showLoading);
                        return;
                    }
                    JSONObject body = json.getJSONObject("Body");
                    totalCount = body.getInt("count");
                    JSONArray jsonArray = body.getJSONArray("jobs");
                    // Each entry is copied field by field; getString and getInt throw
                    // JSONException when a key is missing, which ends the loop for the rest of the
                    // array.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.opt(i);
                        Job jobDetail = new Job();
                        jobDetail.setId(object.getInt("id"));
                        jobDetail.setTitle(object.getString("title"));
                        jobDetail.setCompany(object.getString("company"));
                        jobDetail.setPostingDate(object.getString("posting_date"));
                        jobDetail.setContent(object.getString("content"));
                        jobDetail.setCategory(object.getString("category"));
                        jobDetail.setIndustry(object.getString("industry"));
                        jobDetail.setLocation(object.getString("location"));
                        jobDetail.setSalaryType(object.getString("salary_type"));
                        jobDetail.setSalaryFrom(object.getInt("salary_from"));
                        jobDetail.setSalaryTo(object.getInt("salary_to"));
                        jobDetail.setHours(object.getJSONArray("hours"));
                        jobDetail.setTel(object.getString("tel"));
                        jobDetail.setApplyEmail(object.getString("apply_email"));
                        jobDetail.setApplyWhatsapp(object.getString("apply_whatsapp"));
                        jobDetail.setApplyWechat(object.getString("apply_wechat"));
                        jobDetail.setPayBy(object.getString("pay_by"));
                        jobDetail.setEmployment(object.getJSONArray("employment"));
                        jobList.add(jobDetail);
                    }

                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                }

                // state 3 appends the next page, any other state replaces the list
                if (requestState == 3) {
                    jobs.addAll(jobList);
                } else {
                    jobs = jobList;
                }
                // Only states 2, 3 and 4 tell the adapter its data changed; for any other state
                // the list is swapped without notifying the pager.
                switch (requestState) {
                    case 2:
                        pagerAdapter.notifyDataSetChanged();

                        break;
                    case 4:
                        pagerAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        pagerAdapter.notifyDataSetChanged();
                        break;
                }
                // A load that reaches this point ends the retry sequence, so the next failure
                // counts from 1 again.
                loadState = 0;
                WenJobListActivity.failCount = 0;
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Transport failures follow the same rule as a null body: up to five tries, with
                // the network message shown on the fifth.
                Log.d("hlj", "download fail ref=" + strMsg);
                WenJobListActivity.failCount++;
                if (WenJobListActivity.failCount >= 5) {
                    if (WenJobListActivity.failCount == 5) showMessage("", "網絡故障");
                    loadState = 0;
                    WenJobListActivity.failCount = 0;
                    return;
                }
                Log.d("hlj", "re download  search information");
                loadJobs(searchUrl, showLoading);
            }
        });
    }

    private String buildRequestUrl() {
        // The employer token comes from the "user" preferences under "tokenER"; an absent value
        // yields an empty token parameter.
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        String requestUrl = null;
        // The template has four slots: count, page, then two strings inserted as they are. With
        // page 2, queryParams "a=b" and the part-time filter at 1 it yields
        // "...&count=20&page=2&a=b&parttime=true".
        String url = "https://www.portal.example/whistle/employer/jobs?token=" + settings.getString("tokenER", "") + "&count=%d&page=%d&%s%s";
        if (sourceActivity.equals("WenJobListActivity")) {
            String paidornot = "";
            if (WenJobListActivity.partTimeFilter == 1) {
                paidornot = "&parttime=true";
            }
            requestUrl = String.format(url, 20, page, WenJobListActivity.queryParams, paidornot);
            // A non-blank extra query is appended with its own "&" after the formatted URL.
            if (null != WenJobListActivity.extraQuery && WenJobListActivity.extraQuery.trim().length() > 0) {
                requestUrl = requestUrl + "&" + WenJobListActivity.extraQuery;
            }
            Log.d("urlpath", requestUrl.replaceAll("token=[^&]*", "token=***"));
        } else if (sourceActivity.equals("WenMapSearchActivity")) {
            // The map search uses the public job endpoint with no token, and %f writes the
            // coordinates with six decimal places.
            String url1 = "https://www.portal.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f";
            requestUrl = String.format(url1, 20, page, WenMapSearchActivity.latitude, WenMapSearchActivity.longitude);
        } else {
            Log.d("urlpath", sourceActivity);
            // Sources other than the two named activities use the paid-only form of the employer
            // query.
            requestUrl = String.format(url, 20, page, null, "&paid=true");
        }
        return requestUrl;
    }

    private void setupButtons() {
        // Each call, including every page change with a non-null status, sets the map search's
        // page number back to 1.
        WenMapSearchActivity.pageNum = 1;
        Log.d("WenMappageno", "1234");
        // The edit button opens the edit screen with "pos" and "jobID", both read at click time,
        // so they name the page shown when tapped.
        TextView modifyBtn = (TextView) findViewById(R.id.modifyBtn);
        modifyBtn.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent();


                Bundle bundle = new Bundle();
                bundle.putInt("pos",position);
                bundle.putInt("jobID",jobId);
                intent.putExtras(bundle);
                intent.setClass(WenJobDetailEmployerMainActivity.this, KuaiqingActivityMain.class); //设置要跳转的活动
                startActivity(intent); //开始跳转

                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        // findViewById returns the same button on each call and setOnClickListener replaces the
        // previous listener, so only the latest status decides the action. A status other than
        // "Active" or "Disabled" leaves the text and listener from the previous job.
        TextView pauseBtn = (TextView) findViewById(R.id.pauseBtn);
        if (currentJob.getStatus().toString().equals("Active")) {



            pauseBtn.setText("暫停刊登");
            // setBackground needs API 16 (JELLY_BEAN); older devices use setBackgroundDrawable for
            // the same drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                pauseBtn.setBackgroundDrawable(DrawableLoader.getDrawable(this, R.drawable.rounded_orange_input));
            } else {
                pauseBtn.setBackground(DrawableLoader.getDrawable(this, R.drawable.rounded_orange_input));
            }

            // Each tap reads the token again and posts {"token", "job_id"} to the deactivate
            // endpoint, with jobId read at click time.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

                    String token = settings.getString("tokenER", "");


                    JSONObject post_dict = new JSONObject();

                    try {
                        // The request body is JSON with the employer token and the id of the job
                        // shown.
                        post_dict.put("token", token);
                        post_dict.put("job_id",jobId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("hlj", "params job_id=" + jobId);

                    StringEntity entity = null;
                    try {
                        // The body is sent as UTF-8 JSON; the content type is passed to post
                        // separately.
                        entity = new StringEntity(post_dict.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    entity.setContentEncoding("utf-8");


                   HttpClientHolder.getClient().post(WenJobDetailEmployerMainActivity.this, "https://www.portal.example/whistle/employer/deactivate", entity, "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            Log.d("KuaiqingFinish", "Finish");
                        }

                        @Override
                        public void onSuccess(String msg) {
                            Log.d("ModifyJobActivity123", "Start Success");
                            // A null body or a Status outside 200 to 299 is only logged, and the
                            // screen stays as it is.
                            if (msg == null) {
                                Log.d("ModifyJobActivity123", "Null");
                                return;

                            } else {

                                try {

                                    JSONObject json = new JSONObject(msg);
                                    int status = json.getInt("Status");
                                    if (status < 200 || status > 299) {
                                        Log.d("ModifyJobActivity123", "<200||>299" + String.valueOf(status));
                                        return;
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("recreate_position", 2);

                                    Intent intent= new Intent();
                                    intent.putExtras(bundle);
                                    // NEW_TASK with CLEAR_TOP brings MainActivity to the top and
                                    // removes activities above it; finishAffinity then closes this
                                    // activity and those below it that share its affinity. The
                                    // "recreate_position" extra of 2 goes to MainActivity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(WenJobDetailEmployerMainActivity.this, MainActivity.class);
                                    startActivity(intent); //開始跳轉

                                    finishAffinity();
                                    overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);





                                } catch (JSONException e) {
                                    Log.d("hlj", "jsonexception=" + e);
                                    e.printStackTrace();
                                }


                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            try {
                                // A null message becomes an empty string, which JSONObject rejects
                                // with the caught JSONException, so nothing is logged from Body in
                                // that case.
                                JSONObject obj = new JSONObject(strMsg == null ? "" : strMsg);
                                Log.d("ModifyJobActivity123", obj.getJSONObject("Body").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });




                }
            };

            pauseBtn.setOnClickListener(listener);



        } else if (currentJob.getStatus().toString().equals("Disabled")) {
            pauseBtn.setText("重新刊登");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                pauseBtn.setBackgroundDrawable(DrawableLoader.getDrawable(this, R.drawable.rounded_orange_input));
            } else {
                pauseBtn.setBackground(DrawableLoader.getDrawable(this, R.drawable.rounded_orange_input));
            }




            // Same request as the pause listener, sent to the activate endpoint for a job whose
            // status is "Disabled".
            View.OnClickListener listener2 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

                    String token = settings.getString("tokenER", "");


                    JSONObject post_dict = new JSONObject();

                    try {
                        post_dict.put("token", token);
                        post_dict.put("job_id",jobId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("hlj", "params job_id=" + jobId);

                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(post_dict.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    entity.setContentEncoding("utf-8");


                    HttpClientHolder.getClient().post(WenJobDetailEmployerMainActivity.this, "https://www.portal.example/whistle/employer/activate", entity, "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            Log.d("KuaiqingFinish", "Finish");
                        }

                        @Override
                        public void onSuccess(String msg) {
                            Log.d("ModifyJobActivity123", "Start Success");
                            // As with deactivation, a null body or a non-2xx Status leaves the
                            // screen unchanged.
                            if (msg == null) {
                                Log.d("ModifyJobActivity123", "Null");
                                return;

                            } else {

                                try {

                                    JSONObject json = new JSONObject(msg);
                                    int status = json.getInt("Status");
                                    if (status < 200 || status > 299) {
                                        Log.d("ModifyJobActivity123", "<200||>299" + String.valueOf(status));
                                        return;
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("recreate_position", 2);

                                    Intent intent= new Intent();
                                    intent.putExtras(bundle);
                                    // Returns to MainActivity in the same way as a successful
                                    // deactivation.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(WenJobDetailEmployerMainActivity.this, MainActivity.class);
                                    startActivity(intent); //開始跳轉

                                    finishAffinity();
                                    overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);





                                } catch (JSONException e) {
                                    Log.d("hlj", "jsonexception=" + e);
                                    e.printStackTrace();
                                }


                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            try {
                                JSONObject obj = new JSONObject(strMsg == null ? "" : strMsg);
                                Log.d("ModifyJobActivity123", obj.getJSONObject("Body").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });





                }
            };



            pauseBtn.setOnClickListener(listener2);
        }
        // Statuses are compared through toString, so any status type whose string form is "Active"
        // or "Disabled" matches.
        Log.d("CurrentBean.getStatus()", currentJob.getStatus().toString());
    }

    public void nextClick(View view) {
        // ViewPager clamps the index, so on the last page this stays put; the previous-page method
        // likewise stays on the first page.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    public void previousClick(View view) {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjobdetail_employermain);
        showLoginButton = false;
        title = "職位資料";
        setupTitleBar(true);
        // Expects the "position" and "curactivity" extras; getInt gives 0 when "position" is
        // absent.
        Bundle bundle = this.getIntent().getExtras();
        TextView apply_button = (TextView) findViewById(R.id.apply_button);

        //setup adapter
        jobs = app.jobList;
        position = bundle.getInt("position");
        sourceActivity = bundle.getString("curactivity");
        // setupButtons at the end of this method reads currentJob, so it must be set before that
        // call.
        currentJob = jobs.get(position);
        // jobId starts at the job opened here and follows the page shown (setPrimaryItem); the
        // pause, resume and edit actions use it.
        jobId = currentJob.getId();

        Log.d("hlj", " Wenjobdetail count=" + jobs.size());
        pager = (ViewPager) findViewById(R.id.item_viewpager);
        pagerAdapter = new JobPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        View viewpager_wenjobdetail = inflater.inflate(R.layout.viewpager_wenjobdetail, null);

        ImageView nextBtn = (ImageView) viewpager_wenjobdetail.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        ImageView previousBtn = (ImageView) viewpager_wenjobdetail.findViewById(R.id.previousBtn);
        previousBtn.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });
        // Set before setCurrentItem below, so selecting the opening page can already trigger a
        // next-page load.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // reaching the last page loads the next page of jobs
                if (position == pagerAdapter.getCount() - 1) {
                    page++;
                    offset = offset + 20;
                    loadState = 3;
                    loadJobs(buildRequestUrl(), false);
                }
            }

            @Override
            public void onPageScrolled(int state, float v, int v2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // Opening on a later page fires onPageSelected, so opening on the last job (when it is not
        // the first) starts a next-page load at once.
        pager.setCurrentItem(position);

        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // SMART_BANNER sizes the banner to the screen width.
        adView.setAdSizes(AdSize.SMART_BANNER);
        RelativeLayout adviewLayout = (RelativeLayout)this.findViewById(R.id.adbannercontainer);
        adviewLayout.addView(adView);
        // Build the ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Called here because setPrimaryItem skips the opening page, whose index already equals
        // position.
        setupButtons();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
