/*
 * Shows the signed-in employer's job postings as a paged list fetched from a web service, with
 * pull-to-refresh, scroll-to-end paging, a filter screen and a detail screen. Each load goes
 * through loadJobs with a URL from buildUrl; the response handler reads the shared loadMode to
 * decide whether to replace or append the list, which view to update and which progress indicator
 * to stop. loadMode, failCount and lastPageCount are shared between the scroll and refresh
 * listeners and the handler, so a new page is only requested when loadMode is back to 0. A failed
 * request is retried from lastUrl up to five times before the load is given up. The filter opens
 * only after three separate ready callbacks have each reported success.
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
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPositionListMainActivity extends JobBaseActivity {

    /**
     * Shown in place of the list when the current list is empty.
     */
    TextView noDataView;
	PullToRefreshListView listView;
    JobListAdapter2 jobAdapter;
    /**
     * Progress row at the bottom of the list, visible only while a next page is loading.
     */
    View footerView;
    int offset = 0;
    // 0 idle, 1 first load, 2 pull to refresh, 3 load more
    protected int loadMode;

    private PublisherAdView adView;

    /**
     * The jobs currently in the adapter; item clicks index into it by list position.
     */
    private List<Job> jobs;

    /**
     * Number of jobs in the most recent page; 20 or more means another page may exist.
     */
    int lastPageCount =0;
    int pageNo;
    /**
     * Failed attempts in the current load, reset to 0 whenever a load ends.
     */
    int failCount = 0;
    /**
     * URL of the latest request, which retries reuse unchanged.
     */
    String lastUrl = null;
    private boolean regionsLoaded = false;
    private boolean salariesLoaded = false;
    private boolean hoursLoaded = false;

    /**
     * Fetches one page asynchronously; reload controls whether the full-screen loading indicator
     * is shown and then hidden in onFinish, while refresh and paging use their own indicators.
     */
    private void loadJobs(final String url, final Boolean reload) {
        lastUrl = url;
        if (reload) {
            setLoadingVisibility(View.VISIBLE);
        }
        // The token value up to the next & is masked so it never reaches the log.
        Log.d("hlj", "wenjoblist url="+url.replaceAll("token=[^&]*", "token=***"));

        HttpClientHolder.getClient().get(url,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String ref) {
                        if (ref == null) {
                            Log.d("hlj", "download fail ref=" + ref);
                            failCount ++;
                            // Retries re-issue lastUrl, not a rebuilt URL, so a retry fetches the
                            // same page and token as the failed request; failCount starts again
                            // at 0 when a load ends, so each load gets five tries.
                            if (failCount < 5) {
                                Log.d("hlj", "re download  search information");
                                loadJobs(lastUrl, reload);
                            } else {
                                // The fifth failure shows the message and ends the load; the
                                // count then starts again at 0 for the next load.
                                if (failCount == 5) {
                                    showMessage("", "網絡故障");
                                }
                                if (loadMode == 3){
                                    footerView.setVisibility(View.GONE);
                                } else if (loadMode == 2) {
                                    listView.onRefreshComplete();
                                }
                                loadMode = 0;
                                failCount = 0;
                            }
                            return;

                        }

                        // Inside the try the local JSONArray named jobs hides the field; after the
                        // try, jobs again means the field list.
                        List<Job> nextJobs = new ArrayList<Job>();
                        try {
                            JSONObject json = new JSONObject(ref);
                            int Status  = json.getInt("Status");
                            // A body whose Status lies outside 200–299 is retried like a network
                            // failure, but after the fifth try this path only resets state and
                            // shows no message.
                            if (Status < 200 || Status > 299) {
                                Log.d("hlj", "download fail ref=" + ref);
                                failCount ++;
                                if (failCount < 5) {
                                    Log.d("hlj", "re download  search information");
                                    loadJobs(lastUrl, reload);
                                    return;
                                }
                                if (loadMode == 3){
                                    footerView.setVisibility(View.GONE);
                                } else if (loadMode == 2) {
                                    listView.onRefreshComplete();
                                }
                                loadMode = 0;
                                failCount = 0;
                                return ;
                            }
                            JSONObject Body= json.getJSONObject("Body");
                            JSONArray jobs =Body.getJSONArray("jobs");
                            int count = jobs.length();
                            for (int i = 0; i < count; i++) {
                                // Any missing key or wrong type throws JSONException, which ends
                                // parsing; jobs parsed before it stay in nextJobs.
                                JSONObject jobject = (JSONObject) jobs.opt(i);
                                Job j = new Job();
                                j.setId(jobject.getInt("id"));
                                j.setTitle(jobject.getString("title"));
                                j.setContent(jobject.getString("content"));
                                j.setCategory(jobject.getString("category"));
                                j.setDistrict(jobject.getString("district"));
                                j.setLocation(jobject.getString("location"));
                                j.setPostingDate(jobject.getString("posting_date"));
                                j.setHours(jobject.getJSONArray("hours"));
                                j.setEmployment(jobject.getJSONArray("employment"));
                                j.setSalaryType(jobject.getString("salary_type"));
                                j.setSalaryFrom(jobject.getInt("salary_from"));
                                j.setSalaryTo(jobject.getInt("salary_to"));
                                 j.setAddress(jobject.getString("address"));
                                 j.setAddressLat( jobject.getDouble( "address_lat"));
                                 j.setAddressLng(jobject.getDouble("address_lng"));
                                 j.setPayBy(jobject.getString("pay_by"));
                                 j.setNewApply(jobject.getInt("new_apply"));
                                 j.setStatus(jobject.getString("status"));
                                Log.d("FID",String.valueOf(j.getFid()) );

                                nextJobs.add(j);
                            }

                        } catch (JSONException ex) {
                            Log.d("hlj", "jsonexception="+ex);
                            ex.printStackTrace();
                        }
                        // Paging mode appends the new page to the list already shown; every other
                        // mode replaces it, so a refresh or a new first load starts from page 1
                        // alone.
                        lastPageCount = nextJobs.size();
                        if (loadMode == 3) {
                            jobs.addAll(nextJobs);
                        } else {
                            jobs = nextJobs;
                        }
                        // Example: a refresh that returns zero jobs hides the list and shows the
                        // no-data text.
                        if (jobs.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        jobAdapter.setJobs(jobs);
                        // A first load attaches the adapter; later loads only notify it and stop
                        // the indicator that started them, the pull header for mode 2 and the
                        // footer for mode 3.
                        if (loadMode == 1) {
                            listView.setAdapter(jobAdapter);
                        } else if (loadMode == 2 || loadMode == 4) {
                            jobAdapter.notifyDataSetChanged();
                            if (loadMode == 2) {
                                listView.onRefreshComplete();
                            }
                        } else if (loadMode == 3) {
                            jobAdapter.notifyDataSetChanged();
                            footerView.setVisibility(View.GONE);
                        }

                        // Returning to 0 is what lets the scroll listener start the next page.
                        loadMode = 0;
                        failCount = 0;
                    }

                    @Override
                    public void onFinish() {
                        //stop refresh
                        if (reload) {
                            setLoadingVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg1, String s) {
                        Log.d("hlj", "download fail ref=" + s);
                        failCount ++;
                        if (failCount < 5) {
                            Log.d("hlj", "re download  search information");
                            loadJobs(lastUrl, reload);
                        } else {
                            if (failCount == 5) {
                                showMessage("", "網絡故障");
                            }
                            if (loadMode == 3){
                                footerView.setVisibility(View.GONE);
                            } else if (loadMode == 2) {
                                listView.onRefreshComplete();
                            }
                            loadMode = 0;
                            failCount = 0;
                        }

                    }
                });
    }

    /**
     * Example: with stored token abc and pageNo 2 this returns the jobs endpoint ending in
     * ?token=abc&page=2; with no stored token the token parameter is empty.
     */
    private String buildUrl() {
        String url = "https://api.listings.example/whistle/employer/jobs?token=";
        SharedPreferences settings = getSharedPreferences("user", Context.MODE_PRIVATE);
        String token = settings.getString("tokenER", "");
        url += token;
        url += "&page=";
        url += pageNo;
        Log.d("tokenurl",String.valueOf(url).replaceAll("token=[^&]*", "token=***"));
        return url;
    }


    /**
     * Looks up the views and wires refresh, paging and item clicks; onCreate runs it before the
     * first load because the response handler uses listView, jobAdapter and footerView.
     */
    private void initViews() {

        noDataView = (TextView) findViewById(R.id.nodata_textview);
        LinearLayout filterLayout = (LinearLayout)findViewById(R.id.titlebar_filtet_layout);
        filterLayout.setVisibility(View.GONE);

        listView= (PullToRefreshListView) findViewById(R.id.item_listview);
        listView.setDividerHeight(10);
        listView.setDivider(getResources().getDrawable(R.drawable.transperent_color));

        jobAdapter = new JobListAdapter2(this);
        // Pull-to-refresh restarts at page 1 in mode 2 without the full-screen indicator, since
        // the pull header already shows progress.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMode = 2;
                offset = 0;
                pageNo = 1;
                loadJobs( buildUrl(), false);

            }
        });

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added once and then hidden, so paging only toggles its visibility.
        footerView = inflater.inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        // load the next page when the user scrolls to the end of the list
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when the last row, usually the
                // footer, is on screen when the scroll state changes.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {

                    // Requiring mode 0 keeps a second page request from starting while any load is
                    // still running.
                    if (loadMode == 0) {
                        // Example: a page of 20 jobs requests page 2, while a page of 13 means the
                        // end was reached and nothing is loaded.
                        if (lastPageCount < 20) {

                            return;
                        }
                        pageNo++;

                        offset += 20;
                        loadMode = 3;
                        footerView.setVisibility(View.VISIBLE);
                        loadJobs(buildUrl(), false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }


        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                Bundle myBundle=new Bundle();
                // The whole list is handed over through app.jobList along with the tapped
                // position, so the detail screen can work with neighbouring jobs.
                app.jobList = jobs;

                myBundle.putInt("jobID",jobs.get(i).getId());
                myBundle.putString("jobTitle",jobs.get(i).getTitle());
                myBundle.putInt("pos",i);
                Intent intent=new Intent();
                intent.putExtras(myBundle);
                intent.setClass(JobPositionListMainActivity.this, JobPositionListDetailActivity.class);
                // Request code 1007 makes onActivityResult restart this activity when the detail
                // screen returns.
                startActivityForResult(intent, 1007);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

            }
        });
        jobAdapter.notifyDataSetChanged();

        ImageView checkBoxView = (ImageView)findViewById(R.id.titlebar_checkbox_quick_imageview);

        TextView cancelView = (TextView)findViewById(R.id.titlebar_cancel_imageview);
        Log.d("mAdapter.getCount()",String.valueOf(listView.getChildCount()));
    }
    public JobPositionListMainActivity() {
        new JSONArray();
    }
    // the filter opens once all three ready flags are set
    @Override
    public void onHoursLoaded(boolean yes) {
        if (yes != true) {
            return;
        }
        hoursLoaded = true;
        if (salariesLoaded == true && regionsLoaded == true) {
            openFilter();
        }
    }

    @Override
    public void onSalariesLoaded(boolean yes) {
        if (yes != true) {
            return;
        }
        salariesLoaded = true;
        if (regionsLoaded == true && hoursLoaded == true) {
            openFilter();
        }
    }

    @Override
    public void onRegionsLoaded(boolean yes) {
        if (yes != true) {
            return;
        }
        regionsLoaded = true;
        if (salariesLoaded == true && hoursLoaded == true) {
            openFilter();
        }
    }

    /**
     * Opens the filter screen with regions shown, under request code 1006.
     */
    public void openFilter() {
        Bundle myBundle=new Bundle();
        myBundle.putBoolean("isshowregion",true);
        Intent intent=new Intent();
        intent.putExtras(myBundle);
        intent.setClass(JobPositionListMainActivity.this, NewWenFilterActivity.class);
        startActivityForResult(intent, 1006);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 1006 reloads from page 1 as a first load after the filter returns RESULT_OK; 1007
        // finishes this activity and restarts it with its own intent, rebuilding the list from
        // scratch, and ignores any exception.
        switch (requestCode) {
            case 1006:
                if (resultCode== RESULT_OK){
                    String keyword = data.getStringExtra("searchCondition");
                    int isParttime = data.getIntExtra("isparttime",0);
                    pageNo = 1;
                    loadMode = 1;
                    loadJobs(buildUrl(), true);

                }
                break;

            case 1007:

                try {
                    finish();
                    startActivity(getIntent());
                } catch(Exception ex) {
                }

                break;

        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positionlistmain);

        showLoginButton = false;
        title ="職位列表";
        setupTitleBar(true);
        initViews();
        pageNo = 1;
        loadMode = 1;
        String key = "";
        try {
            key = "keyword=" + URLEncoder.encode("工", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadJobs( buildUrl(), true);

        // The banner ad view is built in code as a smart banner, added to the container and then
        // given its request.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.SMART_BANNER);

        // get ad view and set to banner ad view

        LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.adbannercontainer);
        bannerContainer.addView(adView);
        PublisherAdRequest adRequest= new PublisherAdRequest.Builder().build();

        adView.loadAd(adRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
