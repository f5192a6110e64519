/*
 * Shows the applicants for one employer job posting and keeps that list current. loadJobs fetches
 * a JSON list over HTTP, turns each entry into an Applicant and hands the list to ApplyJobAdapter.
 * Pull-to-refresh, scrolling to the end, the filter screen and returns from the detail screen all
 * start loads. The shared loadMode field tells the callbacks which UI state to close and whether
 * to replace or append the list, so it must be set before each loadJobs call. failCount and
 * lastUrl are shared across retries.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.list.ApplyJobAdapter;
import app.model.Applicant;
import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPositionListDetailActivity
        extends JobBaseActivity
{
    /**
     * Base address that ends in "token=", so buildAppliedUrl can append the token value and then
     * the job_id parameter.
     */
    private static final String EmployerresultkeyURL = "https://api.hiring.example/portal/employer/applied?token=";
    /**
     * Created in initViews and given the current jobList after every successful load.
     */
    ApplyJobAdapter adapter;
    /**
     * Paging counters. The scroll listener advances page by one and offset by 20, but only when
     * resultCount is at least 20.
     */
    int offset = 0;
    int resultCount = 0;
    /**
     * Shared by all callbacks of one load and its retries, and reset to 0 whenever a load ends.
     */
    int failCount = 0;
    /**
     * Address of the most recent request, reused unchanged by every retry.
     */
    String lastUrl = null;
    int jobId;
    int page;
    TextView noDataView;
    // 0 = idle, 1 = initial load, 2 = pull-to-refresh, 3 = loading the next page
    protected int loadMode;
    PullToRefreshListView listView;
    View footerView;
    /**
     * The launching intent's bundle. Item clicks add position and jobID to this same bundle before
     * passing it on.
     */
    Bundle extras;
    int position;
    JSONArray jsonArray = new JSONArray();
    /**
     * Replaced by every load except a next-page load, which appends to it. It is also stored on
     * app.extraList.
     */
    private List<Applicant> jobList;
    private PublisherAdView adView;
    /**
     * Set by the three loader callbacks and never cleared here, so once all three are true, each
     * later successful callback opens the filter again.
     */
    private boolean regionsLoaded = false;
    private boolean salariesLoaded = false;
    private boolean hoursLoaded = false;

    // Failed downloads are retried until five attempts have failed
    private void loadJobs(String url, final Boolean showLoading)
    {
        // Storing the URL first lets a retry request the same address. showLoading decides whether
        // the indicator is shown here and hidden again in onFinish.
        this.lastUrl = url;
        if (showLoading.booleanValue()) {
            setLoadingVisibility(View.VISIBLE);
        }
        // Masks the token value in the log: "...?token=abc&job_id=7" is logged as
        // "...?token=***&job_id=7", because the pattern stops at the next "&".
        Log.d("hlj", "wenjoblist url=" + url.replaceAll("token=[^&]*", "token=***"));

        // The request is asynchronous, so loadJobs returns at once and every list update happens
        // in the callbacks below.
        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String ref)
            {
                Log.d("hlj", "download fail ref=" + ref);
                // With failCount starting at 0, failures one to four each start a new request with
                // the same showLoading. The fifth falls through, so one load makes at most five
                // requests.
                JobPositionListDetailActivity.this.failCount += 1;
                if (JobPositionListDetailActivity.this.failCount < 5)
                {
                    Log.d("hlj", "re download  search information");
                    JobPositionListDetailActivity.this.loadJobs(JobPositionListDetailActivity.this.lastUrl, showLoading);
                    return;
                }
                // The message appears when the count reaches five; the count then starts again
                // from zero for the next load.
                if (JobPositionListDetailActivity.this.failCount == 5) {
                    JobPositionListDetailActivity.this.showMessage("", "網絡故障");
                }
                // Closes whatever UI state the current mode opened: the paging footer in mode 3 or
                // the refresh spinner in mode 2. It then returns to idle so scrolling or pulling
                // can start a new load.
                if (JobPositionListDetailActivity.this.loadMode == 3) {
                    JobPositionListDetailActivity.this.footerView.setVisibility(View.GONE);
                } else if (JobPositionListDetailActivity.this.loadMode == 2) {
                    JobPositionListDetailActivity.this.listView.onRefreshComplete();
                }
                JobPositionListDetailActivity.this.loadMode = 0;
                JobPositionListDetailActivity.this.failCount = 0;
            }

            @Override
            public void onFinish()
            {
                // Runs after both success and failure, so an indicator shown at the start is
                // hidden on every outcome, including before each retry shows it again.
                if (showLoading.booleanValue()) {
                    JobPositionListDetailActivity.this.setLoadingVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response)
            {
                // A null body is treated like a network failure, with the same retry, message and
                // reset steps.
                if (response == null)
                {
                    Log.d("hlj", "download fail ref=" + response);
                    JobPositionListDetailActivity.this.failCount += 1;
                    if (JobPositionListDetailActivity.this.failCount < 5)
                    {
                        Log.d("hlj", "re download  search information");
                        JobPositionListDetailActivity.this.loadJobs(JobPositionListDetailActivity.this.lastUrl, showLoading);
                        return;
                    }
                    if (JobPositionListDetailActivity.this.failCount == 5) {
                        JobPositionListDetailActivity.this.showMessage("", "網絡故障");
                    }
                    if (JobPositionListDetailActivity.this.loadMode == 3) {
                        JobPositionListDetailActivity.this.footerView.setVisibility(View.GONE);
                    } else if (JobPositionListDetailActivity.this.loadMode == 2) {
                        JobPositionListDetailActivity.this.listView.onRefreshComplete();
                    }
                    JobPositionListDetailActivity.this.loadMode = 0;
                    JobPositionListDetailActivity.this.failCount = 0;
                    return;
                }
                // Filled from the response, then either appended to jobList or assigned to it
                // below.
                List  tempJobList = new ArrayList();
                try
                {
                    JSONObject r = new JSONObject(response);
                    int status = r.getInt("Status");
                    // Only a "Status" value from 200 to 299 inside the JSON counts as success. For
                    // example, 404 in an HTTP 200 response takes the retry branch below.
                    if ((status >= 200) && (status <= 299))
                    {
                        JSONArray body = r.getJSONArray("Body");
                        for (int i = 0; i < body.length(); i++)
                        {
                            // Each element becomes one Applicant. The getInt, getBoolean and
                            // getString calls throw JSONException when a key is missing or has the
                            // wrong type, which ends the loop.
                            JSONObject j = (JSONObject)body.opt(i);
                            Applicant job = new Applicant();

                            Log.d("isnew","isnew");

                            job.setEmployeeId(j.getInt("employee_id"));
                            job.setMatch(Boolean.valueOf(j.getBoolean("is_match")));
                            job.setNew(Boolean.valueOf(j.getBoolean("is_new")));
                            job.setSurname(j.getString("surname"));
                            job.setGivenName(j.getString("given_name"));
                            job.setTel(j.getInt("tel"));
                            job.setAllowWhatsapp(Boolean.valueOf(j.getBoolean("allow_whatsapp")));
                            job.setEmail(j.getString("email"));
                            job.setEducation(j.getInt("education"));
                            Log.d("careers",j.getString("careers").toString());

                            // getString yields "null" when the value is JSON null, so careers is
                            // only set when a real array is present.
                            if (!j.getString("careers").toString().equals("null")) {
                                job.setCareers(j.getJSONArray("careers"));
                            }

                            tempJobList.add(job);
                        }
                    }
                    else
                    {
                        // A non-2xx status is retried like a failed download, but no message is
                        // shown after the fifth attempt.
                        Log.d("hlj", "download fail ref=" + response);
                        JobPositionListDetailActivity.this.failCount += 1;
                        if (JobPositionListDetailActivity.this.failCount < 5)
                        {
                            Log.d("hlj", "re download  search information");
                            JobPositionListDetailActivity.this.loadJobs(JobPositionListDetailActivity.this.lastUrl, showLoading);
                            return;
                        }
                        if (JobPositionListDetailActivity.this.loadMode == 3) {
                            JobPositionListDetailActivity.this.footerView.setVisibility(View.GONE);
                        } else if (JobPositionListDetailActivity.this.loadMode == 2) {
                            JobPositionListDetailActivity.this.listView.onRefreshComplete();
                        }
                        JobPositionListDetailActivity.this.loadMode = 0;
                        JobPositionListDetailActivity.this.failCount = 0;
                        return;
                    }
                }
                catch (JSONException e)
                {
                    // Execution continues below with the applicants parsed so far. If the third
                    // entry lacks "email", the list shows the first two. If "Status" itself is
                    // missing, it shows an empty list.
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                }
                // Only mode 3 (next page) keeps the earlier rows. All other modes replace the list
                // with the new result.
                if (JobPositionListDetailActivity.this.loadMode == 3) {
                    JobPositionListDetailActivity.this.jobList.addAll(tempJobList);
                } else {
                    JobPositionListDetailActivity.this.jobList = tempJobList;
                }
                // An empty result shows the no-data text. INVISIBLE hides the list but keeps its
                // layout space.
                if (JobPositionListDetailActivity.this.jobList.size() == 0)
                {
                    JobPositionListDetailActivity.this.noDataView.setVisibility(View.VISIBLE);
                    JobPositionListDetailActivity.this.listView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    JobPositionListDetailActivity.this.noDataView.setVisibility(View.GONE);
                    JobPositionListDetailActivity.this.listView.setVisibility(View.VISIBLE);
                }
                JobPositionListDetailActivity.this.adapter.setJobs(JobPositionListDetailActivity.this.jobList);
                // Mode 1 attaches the adapter to the list. Modes 2 and 4 only refresh it, and mode
                // 2 also stops the pull spinner. Mode 3 refreshes it and hides the paging footer.
                if (JobPositionListDetailActivity.this.loadMode == 1) {
                    JobPositionListDetailActivity.this.listView.setAdapter(JobPositionListDetailActivity.this.adapter);
                } else if ((JobPositionListDetailActivity.this.loadMode == 2) || (JobPositionListDetailActivity.this.loadMode == 4))
                {
                    JobPositionListDetailActivity.this.adapter.notifyDataSetChanged();
                    if (JobPositionListDetailActivity.this.loadMode == 2) {
                        JobPositionListDetailActivity.this.listView.onRefreshComplete();
                    }
                }
                else if (JobPositionListDetailActivity.this.loadMode == 3)
                {
                    JobPositionListDetailActivity.this.adapter.notifyDataSetChanged();
                    JobPositionListDetailActivity.this.footerView.setVisibility(View.GONE);
                }
                // Puts the current list on the shared app object after every successful load.
                JobPositionListDetailActivity.this.app.extraList = JobPositionListDetailActivity.this.jobList;
                // Back to idle, with a fresh retry budget for the next load.
                JobPositionListDetailActivity.this.loadMode = 0;
                JobPositionListDetailActivity.this.failCount = 0;
            }
        });
    }

    private String buildAppliedUrl() {
        // Reads the employer token saved under "tokenER", or "" if none is saved. With token "abc"
        // and jobId 7, the result is the base URL followed by "abc&job_id=7".
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);

        String tokenHash = prefs.getString("tokenER", "");

        String result = "";
        String jobIdStr = "&job_id=" + jobId;
        result = tokenHash + jobIdStr;

        return EmployerresultkeyURL + result;
    }

    /**
     * Must run after setContentView because it looks up views. It also creates the adapter and
     * footer that loadJobs's callbacks use.
     */
    private void initViews() {
        this.noDataView = ((TextView)findViewById(R.id.nodata_textview));
        ((LinearLayout)findViewById(R.id.titlebar_filtet_layout)).setVisibility(View.GONE);
        this.listView = ((PullToRefreshListView)findViewById(R.id.item_listview));
        this.listView.setDividerHeight(10);
        // Row spacing comes from a 10-pixel divider drawn with a transparent drawable.
        this.listView.setDivider(getResources().getDrawable(R.drawable.transperent_color));

        this.adapter = new ApplyJobAdapter(this);

        this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh resets paging and uses mode 2. It passes false so that only the list's
                // own refresh indicator shows.
                JobPositionListDetailActivity.this.loadMode = 2;
                JobPositionListDetailActivity.this.offset = 0;
                JobPositionListDetailActivity.this.page = 1;
                JobPositionListDetailActivity.this.loadJobs(JobPositionListDetailActivity.this.buildAppliedUrl(), Boolean.valueOf(false));
            }
        });
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, added as the list footer, then hidden until a next-page load
        // shows it.
        this.footerView = inflater.inflate(R.layout.listview_footer, null, false);
        this.listView.addFooterView(this.footerView);
        this.footerView.setVisibility(View.GONE);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // getCount includes the footer, so this matches when the footer row is the last
                // visible one. A page load starts only when idle, so a running load is not
                // duplicated.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (JobPositionListDetailActivity.this.loadMode == 0)
                    {
                        if (JobPositionListDetailActivity.this.resultCount < 20) {
                            return;
                        }
                        JobPositionListDetailActivity.this.page += 1;
                        JobPositionListDetailActivity.this.offset += 20;
                        JobPositionListDetailActivity.this.loadMode = 3;
                        JobPositionListDetailActivity.this.footerView.setVisibility(View.VISIBLE);
                        JobPositionListDetailActivity.this.loadJobs( JobPositionListDetailActivity.this.buildAppliedUrl(), Boolean.valueOf(false));
                    }
                }
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // Sends the tapped position and job id. Request code 1007 makes onActivityResult
                // reload the list when that screen returns.
                JobPositionListDetailActivity.this.extras.putInt("position", position);
                JobPositionListDetailActivity.this.extras.putInt("jobID",jobId);
                intent.putExtras(JobPositionListDetailActivity.this.extras);
                intent.setClass(JobPositionListDetailActivity.this, EmployerDetailActivity.class);
                JobPositionListDetailActivity.this.startActivityForResult(intent, 1007);
                JobPositionListDetailActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        this.adapter.notifyDataSetChanged();

        ImageView fxBtn = (ImageView)findViewById(R.id.titlebar_checkbox_quick_imageview);
        TextView btnModify = (TextView)findViewById(R.id.titlebar_cancel_imageview);

        Log.d("mAdapter.getCount()", String.valueOf(this.listView.getChildCount()));
    }

    // The filter opens once all three ready flags have been set
    @Override
    public void onHoursLoaded(boolean loaded)
    {
        // A false report is ignored and leaves the flag as it was.
        if (!loaded) {
            return;
        }
        this.hoursLoaded = true;
        if ((this.salariesLoaded) && (this.regionsLoaded)) {
            openFilter();
        }
    }

    @Override
    public void onSalariesLoaded(boolean loaded)
    {
        if (!loaded) {
            return;
        }
        this.salariesLoaded = true;
        if ((this.regionsLoaded) && (this.hoursLoaded)) {
            openFilter();
        }
    }

    @Override
    public void onRegionsLoaded(boolean loaded)
    {
        if (!loaded) {
            return;
        }
        this.regionsLoaded = true;
        if ((this.salariesLoaded) && (this.hoursLoaded)) {
            openFilter();
        }
    }

    public void openFilter() {
        // Asks the filter screen to show its region choice. Request code 1006 is handled in
        // onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowregion", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, NewWenFilterActivity.class);
        startActivityForResult(intent, 1006);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006)
        {
            // An accepted filter reloads in mode 1 with the full loading indicator, so the adapter
            // is attached again.
            if (resultCode == RESULT_OK)
            {
                String searchCondition = data.getStringExtra("searchCondition");
                int isparttime = data.getIntExtra("isparttime", 0);
                this.page = 1;
                this.loadMode = 1;
                loadJobs(buildAppliedUrl(), Boolean.valueOf(true) );
            }
        }
        else if (requestCode == 1008)
        {
            // Any return from the modify screen, whatever its resultCode, closes this screen and
            // reports 1007 to the caller.
            setResult(1007);
            finish();
            overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
        }
        else if (requestCode == 1007)
        {
            // Returning from the detail screen reloads in mode 2 with the full indicator. Mode 2
            // also calls onRefreshComplete even though no pull was started.
            this.loadMode = 2;
            loadJobs(buildAppliedUrl(), Boolean.valueOf(true) );
            Log.d("JobPositionResult","123");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_detail);
        showLoginButton = false;
        // The launch extras must contain jobID, pos and jobTitle.
        this.extras = getIntent().getExtras();
        this.jobId = this.extras.getInt("jobID");
        this.position = this.extras.getInt("pos") ;
        // Requires app.jobList to have more than pos entries, or get throws
        // IndexOutOfBoundsException.
        Job j = this.app.jobList.get(position);

        String jobTitle = this.extras.getString("jobTitle");

        Log.d("title",jobTitle);
        Log.d("Posw",String.valueOf(position));

        Log.d("title1", this.app.jobList.get(0).getTitle());

        title = jobTitle;
        setupTitleBar(true);
        TextView modifyJob = (TextView)findViewById(R.id.modifyBtn);
        modifyJob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // Reads the position and jobId fields when clicked. Request code 1008 makes
                // onActivityResult close this screen when the modify screen returns.
                extras.putInt("pos", position);
                extras.putInt("jobID",jobId);
                intent.putExtras(extras);
                intent.setClass(JobPositionListDetailActivity.this, ModifyJobActivity.class);
                JobPositionListDetailActivity.this.startActivityForResult(intent, 1008);
                JobPositionListDetailActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        // Must come before the first loadJobs, because its callbacks use the adapter, list and
        // no-data view set up here.
        initViews();

        this.page = 1;
        // Mode 1 makes the first successful load attach the adapter to the list.
        this.loadMode = 1;
        try
        {
            String keyword = "keyword=" + URLEncoder.encode("工", "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        String tokenHash = prefs.getString("tokenER", "");

        String jobIdStr = "&job_id=" + jobId;

        // Builds the same address as buildAppliedUrl, inline.
        loadJobs("https://api.hiring.example/portal/employer/applied?token="+tokenHash+jobIdStr ,Boolean.valueOf(true));

        // Logs the address with the token replaced by ***.
        Log.d("URL","https://api.hiring.example/portal/employer/applied?token=***"+jobIdStr);

        // The banner is created in code and added to the container. SMART_BANNER sizes it to the
        // screen width.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.SMART_BANNER);
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.adbannercontainer);
        layout.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder()
                .build());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
