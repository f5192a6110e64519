/*
 * Shows the employer's own job postings, fetched as JSON page by page with a token from shared
 * preferences, with pull-to-refresh and loading more at the end of the list. loadJobs reads the
 * "Status" and the "Body" jobs array into Job objects, then adds them to or replaces jobList
 * according to loadMode. It retries up to five tries through failCount and lastUrl. A tapped row
 * passes jobList to app and opens the detail screen for a result; when that screen returns, this
 * screen closes and starts again. The filter screen opens once the region, salary and hours
 * callbacks have all reported success, and an OK from it reloads page 1.
 */
package com.zalmerio.android.activity;

import android.content.Context;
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

import app.list.JobListAdapter2;
import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.global.HttpClientHolder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPositionListActivity extends JobBaseActivity {
    private PublisherAdView adView;
    private JSONArray searchArr = new JSONArray();
    PullToRefreshListView listView;
    JobListAdapter2 adapter;
    int offset = 0;
    /**
     * A 1-based page number sent in the URL, reset to 1 on refresh and after the filter returns.
     */
    int page;
    /**
     * 1 is the first load, 2 a refresh, 3 the next page, 4 a reload without the refresh animation,
     * and 0 idle; page loads start only at 0.
     */
    protected int loadMode;
    View footerView;
    /**
     * Every job loaded so far across pages, in list order, so a row position indexes it directly.
     */
    private List<Job> jobList;
    /**
     * The number of jobs parsed from the latest reply. Under 20 stops further paging.
     */
    int itemCount = 0;
    private TextView nodataTV;
    /**
     * failCount gives each load five tries; it starts again at 0 when a load ends.
     */
    int failCount = 0;
    String lastUrl = null;
    /**
     * Set by the three loaded callbacks and never cleared, so once all three are set, each further
     * success callback opens the filter again.
     */
    private boolean hoursLoaded = false;
    private boolean salariesLoaded = false;
    private boolean regionLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positionlist);

        initViews();

        // Mode 1 makes the first reply attach the adapter to the list.
        page = 1; loadMode = 1;
        String urlkeyword = "keyword=";
        try {
            urlkeyword += URLEncoder.encode("工", "UTF-8");
        }catch ( UnsupportedEncodingException e ){
            e.printStackTrace();
        }
        loadJobs(buildUrl(), true);

        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.SMART_BANNER);
        LinearLayout layout = (LinearLayout) findViewById(R.id.adbannercontainer);
        layout.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void loadJobs(String url, final Boolean showLoading) {

        // The URL is used as buildUrl returns it, with no extra escaping.
        lastUrl = url;
        if(showLoading)
            setLoadingVisibility(View.VISIBLE);

        Log.d("hlj", "wenjoblist url="+url);

        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler(){

            @Override
            public void onFinish() {
                if(showLoading)
                    setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                // A null body counts as a failed try, and the fifth one shows the message and ends
                // the load.
                if(s == null){

                    Log.d("hlj", "download fail ref="+s);
                    failCount++;
                    if(failCount >=5) {
                        if(failCount == 5){
                            showMessage("", "網絡故障");
                        }
                        if(loadMode == 3){
                            footerView.setVisibility(View.GONE);
                        }else if(loadMode == 2){
                            listView.onRefreshComplete();
                        }
                        loadMode = 0;
                        failCount = 0;
                        return;
                    }
                    Log.d("hlj", "re download  search information");
                    loadJobs(lastUrl, showLoading);
                    return;
                }
                // Starts empty, so a JSONException keeps any jobs parsed before it and the list is
                // still updated.
                List<Job> result = new ArrayList<Job>();
                try {
                    JSONObject preJo = new JSONObject(s);
                    int status = preJo.getInt("Status");
                    // A "Status" outside 200–299 also counts as a try, but when the tries run out
                    // on this path no message is shown.
                    if(status < HttpURLConnection.HTTP_OK || status > 299){

                        Log.d("hlj", "download fail ref="+s);
                        failCount++;
                        if(failCount >=5) {
                            if(loadMode == 3){
                                footerView.setVisibility(View.GONE);
                            }else if(loadMode == 2){
                                listView.onRefreshComplete();
                            }
                            loadMode = 0;
                            failCount = 0;
                            return;
                        }
                        Log.d("hlj", "re download  search information");
                        loadJobs(lastUrl, showLoading);
                        return;
                    }
                    JSONObject firstJO = preJo.getJSONObject("Body");
                    JSONArray jsonArray = firstJO.getJSONArray("jobs");
                    // Each job must carry every key read below; a missing one throws JSONException
                    // and ends the loop.
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject results = (JSONObject) jsonArray.opt(i);
                        Job job = new Job();
                        job.setId(results.getInt("id"));
                        job.setTitle(results.getString("title"));
                        job.setContent(results.getString("content"));
                        job.setCategory(results.getString("category"));
                        job.setDistrict(results.getString("district"));
                        job.setLocation(results.getString("location"));
                        job.setPostingDate(results.getString("posting_date"));
                        job.setHours(results.getJSONArray("hours"));
                        job.setEmployment(results.getJSONArray("employment"));
                        job.setSalaryType(results.getString("salary_type"));
                        job.setSalaryFrom(results.getInt("salary_from"));
                        job.setSalaryTo(results.getInt("salary_to"));
                        job.setAddress(results.getString("address"));
                        job.setAddressLat(results.getDouble("address_lat"));
                        job.setAddressLng(results.getDouble("address_lng"));
                        job.setPayBy(results.getString("pay_by"));
                        job.setNewApply(results.getInt("new_apply"));
                        job.setStatus(results.getString("status"));
                        Log.d("FID",String.valueOf(job.getFid()));

                        result.add(job);
                    }
                }
                catch(JSONException e)
                {
                    Log.d("hlj", "jsonexception="+e);
                    e.printStackTrace();
                }
                // Set even after a parse error, so a short or empty page stops paging.
                itemCount = result.size();


                // A next page is added to jobList, and any other mode replaces it with this reply.
                if(loadMode == 3) {
                    jobList.addAll(result);
                }else {
                    jobList = result;
                }

                // INVISIBLE hides the rows but keeps the list's space in the layout.
                if(jobList.size() == 0){
                    listView.setVisibility(View.INVISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.setJobs(jobList);
                if(loadMode == 1){
                    listView.setAdapter(adapter);
                }else if(loadMode == 2 || loadMode == 4){
                    adapter.notifyDataSetChanged();
                    if(loadMode == 2)
                        listView.onRefreshComplete();
                }else if(loadMode == 3){
                    adapter.notifyDataSetChanged();
                    footerView.setVisibility(View.GONE);
                }
                // Back to idle with a fresh try count, ready for the next scroll load.
                loadMode = 0;
                failCount = 0;
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Log.d("hlj", "download fail ref="+s);
                failCount++;
                if(failCount >=5) {
                    if(failCount == 5){
                        showMessage("", "網絡故障");
                    }
                    if(loadMode == 3){
                        footerView.setVisibility(View.GONE);
                    }else if(loadMode == 2){
                        listView.onRefreshComplete();
                    }
                    loadMode = 0;
                    failCount = 0;
                    return;
                }
                Log.d("hlj", "re download  search information");
                loadJobs(lastUrl, showLoading);
            }
        });


    }

    /**
     * The token comes from the "user" preferences under "tokenER", or is empty if not stored. For
     * example, page 3 gives "...jobs?token=<token>&page=3".
     */
    private String buildUrl(){
        String url =null;
        SharedPreferences sharedPreferences = JobPositionListActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("tokenER","");
        url = "https://www.hiring.example/whistle/employer/jobs?token="+token+"&page="+page;
        Log.d("tokenurl","page="+page);
        return url;
    }

    private void initViews(){
        nodataTV = (TextView) findViewById(R.id.nodata_textview);
        listView = (PullToRefreshListView)findViewById(R.id.item_listview);
        listView.setDividerHeight(10);
        // A transparent drawable set as the divider leaves a gap between rows.
        listView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
        adapter = new JobListAdapter2(this);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A refresh reloads page 1 with no spinner, and the reply replaces jobList.
                loadMode = 2;
                offset = 0;
                page = 1;
                loadJobs(buildUrl(), false);
            }
        });

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        try{
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // load the next page once the last row is reached
                    if(view.getLastVisiblePosition() == (view.getCount() - 1) && loadMode == 0){
                        // A page of fewer than 20 jobs was the last one.
                        if(itemCount < 20){
                            return;
                        }
                        // Mode 3 blocks repeat loads until the reply resets it to 0.
                        page++; offset += 20; loadMode = 3;
                        footerView.setVisibility(View.VISIBLE);
                        loadJobs(buildUrl(), false);
                    }
                }

                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

                }

            });
        }catch (Exception ex){

        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                // The whole list goes through app.jobList. The bundle holds the tapped job's id,
                // title and position, and the reply comes back to onActivityResult as request
                // 1007.
                app.jobList = jobList;

                Intent intent = null;
                Bundle bundle = new Bundle();
                bundle.putInt("jobID",jobList.get(pos).getId());
                bundle.putString("jobTitle",jobList.get(pos).getTitle());
                bundle.putInt("pos",pos);

                intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(JobPositionListActivity.this, JobPositionListDetailMainActivity.class);
                startActivityForResult(intent,1007);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        adapter.notifyDataSetChanged();

        ImageView checkbox_toggle_imageview = (ImageView) findViewById(R.id.titlebar_checkbox_quick_imageview);

        TextView Cancel_textview = (TextView) findViewById(R.id.titlebar_cancel_imageview);


        Log.d("mAdapter.getCount()",String.valueOf(listView.getChildCount()));

    }

    @Override
    public void onRegionsLoaded(boolean flag) {
        if(!flag) return;
        regionLoaded = true;

        if(salariesLoaded && hoursLoaded){
            openFilter();
        }
    }
    @Override
    public void onSalariesLoaded(boolean flag) {
        if(!flag) return;
        salariesLoaded = true;

        if(hoursLoaded && regionLoaded){
            openFilter();
        }
    }
    @Override
    public void onHoursLoaded(boolean flag) {
        if(!flag) return;
        hoursLoaded = true;

        if(salariesLoaded && regionLoaded){
            openFilter();
        }
    }

    /**
     * Asks the filter screen to show regions and waits for its reply under request 1006.
     */
    public void openFilter(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowregion",true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(JobPositionListActivity.this, NewWenFilterActivity.class);
        startActivityForResult(intent, 1006);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1006){
            if(resultCode == RESULT_OK){
                try{
                    String search = data.getStringExtra("searchCondition");
                    int ispartTime = data.getIntExtra("isparttime",0);
                    page = 1; loadMode = 1;
                    loadJobs(buildUrl(), true);
                }catch(Exception ex){

                }
            }

        }else if(requestCode == 1007){
            try{
                finish();
                startActivity(getIntent());
            }catch(Exception ex){

            }
        }

    }
}
