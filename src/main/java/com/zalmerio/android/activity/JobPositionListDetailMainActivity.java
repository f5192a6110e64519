/*
 * Shows the applicants for one employer job posting in a pull-to-refresh list, fetched page by
 * page from the applied endpoint using the stored employer token and the job id. onCreate looks up
 * the job by the "pos" extra, labels and wires the modify button by job status, builds the list
 * views and starts the first load. loadJobApplicants is the single network path. Its handler reads
 * loadMode to decide whether to replace or append applicants and how to update the adapter, footer
 * and refresh header. Results coming back from child screens under request codes 1006, 1007 and
 * 1008 either reload the list or close this screen.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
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

/**
 * Members used here but not declared here, such as app, title, showLoginButton, setupTitleBar,
 * setLoadingVisibility and showMessage, are inherited from JobBaseActivity or its ancestors.
 */
public class JobPositionListDetailMainActivity extends JobBaseActivity {
    private PublisherAdView adView;
    PullToRefreshListView listView;
    Bundle extras;
    TextView noDataView;
    /**
     * List footer that shows progress during a load-more (mode 3). It is hidden again when that
     * load succeeds or gives up.
     */
    View footerView;
    // 0 = idle, 1 = initial load, 2 = pull to refresh, 3 = load more
    protected int loadMode;
    ApplyJobAdapter adapter;
    Job job;
    int jobId;
    int offset = 0;
    /**
     * Gates load-more: scrolling to the end starts no request while this is below 20.
     */
    int itemCount = 0;
    /**
     * Page number sent to the server, counting from 1. It is reset to 1 on create, on
     * pull-to-refresh and after a filter result, and each load-more adds 1.
     */
    int page;
    /**
     * Counts failed requests of the current load. Failures below 5 retry lastUrl at once. At 5
     * the pending load is ended and loadMode goes back to idle. It starts again at 0 whenever a
     * load ends, so each load gets five tries.
     */
    int errorCount = 0;
    /**
     * URL of the latest request. Retries resend it so they ask for the same page again.
     */
    String lastUrl = null;
    String jobTitle;
    int position;
    /**
     * Stays null until the first response is handled. A load-more (mode 3) appends to it; every
     * other mode replaces it with a fresh list.
     */
    private List<Applicant> applicants;

    /**
     * Each flag is set only on a successful load and is never cleared here. Once all three are
     * true, every later successful callback opens the filter again.
     */
    private boolean regionsLoaded = false;
    private boolean salariesLoaded = false;
    private boolean hoursLoaded = false;

    @Override
    public void onHoursLoaded(boolean success) {
        // A failed load leaves its flag false, so the filter stays closed until that data loads
        // successfully.
        if (!success) return;
        hoursLoaded = true;
        if (salariesLoaded && regionsLoaded) openRegionFilter();
    }

    @Override
    public void onSalariesLoaded(boolean success) {
        if (!success) return;
        salariesLoaded = true;
        if (regionsLoaded && hoursLoaded) openRegionFilter();
    }

    @Override
    public void onRegionsLoaded(boolean success) {
        if (!success) return;
        regionsLoaded = true;
        if (salariesLoaded && hoursLoaded) openRegionFilter();
    }

    /**
     * The request code 1006 sent here is the one onActivityResult checks for a filter result.
     */
    public void openRegionFilter() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowregion", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(JobPositionListDetailMainActivity.this, NewWenFilterActivity.class);
        startActivityForResult(intent, 1006);
        overridePendingTransition(R.anim.tab_slide_left_in,
                R.anim.tab_slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006) {
            // A confirmed filter restarts from page 1 as an initial load (mode 1), so the handler
            // attaches the adapter again.
            if (resultCode == RESULT_OK) {
                String searchdata = data.getStringExtra("searchCondition");
                boolean isparttime = (data.getIntExtra("isparttime", 0) == 0) ? false : true;
                this.page = 1;
                loadMode = 1;
                loadJobApplicants(buildAppliedUrl(), true);
            }
        }
        else if(requestCode == 1008){
            // Request 1008 belongs to the modify screens. Whatever resultCode they return, this
            // screen reports 1007 to its caller and closes.
            setResult(1007);
            finish();
            overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
        }
        else if(requestCode == 1007){
            // Request 1007 comes back from the applicant detail screen. It reloads as a refresh
            // with the current page value and replaces the list, without showing the loading
            // overlay.
            loadMode = 2;
            loadJobApplicants(buildAppliedUrl(), true);
            Log.d("JobPositionResult", "123");
        }
    }


    /**
     * The adapter is created here but attached only when the first mode-1 response arrives.
     */
    private void initViews() {
        noDataView = (TextView) findViewById(R.id.nodata_textview);
        LinearLayout titlebarfilterlayout = (LinearLayout) findViewById(R.id.titlebar_filtet_layout);
        titlebarfilterlayout.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.item_listview);
        listView.setDividerHeight(10);
        listView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
        adapter = new ApplyJobAdapter(this);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again at page 1. showLoading is false because the refresh
                // header shows progress, and the handler calls onRefreshComplete when the load
                // ends or gives up.
                loadMode = 2;
                offset = 0;
                page = 1;
                loadJobApplicants(buildAppliedUrl(), false);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Runs on a scroll-state change. It acts only when the last row (the footer
                // counts) is visible and loadMode is 0, so a new page is never requested while
                // another load is pending.
                if (arg0.getLastVisiblePosition() == arg0.getCount() - 1 && loadMode == 0) {
                    if (itemCount < 20) return;
                    // Moves to the next page and sets mode 3 so the response is appended instead
                    // of replacing the list.
                    page++;
                    offset += 20;
                    loadMode = 3;
                    footerView.setVisibility(View.VISIBLE);
                    loadJobApplicants(buildAppliedUrl(), false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg, View v, int position, long id) {
                Intent intent = new Intent();
                // Reuses the launch extras bundle, adding the clicked row position, jobID and
                // title. Request 1007 makes this screen refresh when the detail screen returns.
                extras.putInt("position", position);
                extras.putInt("jobID", jobId);
                extras.putInt("jobID", jobId);
                extras.putString("title", jobTitle);
                intent.putExtras(extras);
                intent.setClass(JobPositionListDetailMainActivity.this, EmployerDetailActivity.class);
                startActivityForResult(intent, 1007);
                overridePendingTransition(R.anim.tab_slide_left_in,
                        R.anim.tab_slide_left_out);
            }
        });

        adapter.notifyDataSetChanged();
        ImageView checkboxfast = (ImageView) findViewById(R.id.titlebar_checkbox_quick_imageview);
        TextView cancelBtn = (TextView) findViewById(R.id.titlebar_cancel_imageview);
        Log.d("mAdapter.getCount()", String.valueOf(listView.getChildCount()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_detail_main);
        this.showLoginButton = false;
        Intent intent = getIntent();
        extras = intent.getExtras();
        // Requires launch extras. Missing int keys read as 0.
        jobId = extras.getInt("jobID");
        position = extras.getInt("pos");
        // Requires "pos" to index app.jobList. If the lookup throws, job stays null and the status
        // check below dereferences it.
        try {
            this.job = app.jobList.get(position);
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
       jobTitle = extras.getString("jobTitle");
        Log.d("title", jobTitle);
        Log.d("Posw", String.valueOf(this.position));
        this.title = jobTitle;
        this.setupTitleBar(true);
        TextView modifyBtn = (TextView) findViewById(R.id.modifyBtn);

        // An expired job goes to ModifyJobActivity with the index under "pos". Other statuses go
        // to WenJobDetailEmployerMainActivity with it under "position", and the label differs
        // between Active and any other status. Both paths use request 1008.
        if (job.getStatus().equals("Expired"))
        {
        modifyBtn.setText("刪除/重新刊登");
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("pos", position);
                extras.putInt("jobID",jobId);
                extras.putString("curactivity", "WenJobListActivity");
                intent.putExtras(extras);
                intent.setClass(JobPositionListDetailMainActivity.this, ModifyJobActivity.class);
                startActivityForResult(intent, 1008);
                overridePendingTransition(R.anim.tab_slide_left_in,
                        R.anim.tab_slide_left_out);
            }
        });
        }
        else
        {
            if (job.getStatus().equals("Active"))
            modifyBtn.setText("修改職位內容/暫停刊登");
            else
            modifyBtn.setText("修改職位內容/重新刊登");
            modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putInt("position", position);
                    extras.putInt("jobID",jobId);
                    extras.putString("curactivity", "WenJobListActivity");
                    intent.putExtras(extras);
                    intent.setClass(JobPositionListDetailMainActivity.this, WenJobDetailEmployerMainActivity.class);
                    startActivityForResult(intent, 1008);
                    overridePendingTransition(R.anim.tab_slide_left_in,
                            R.anim.tab_slide_left_out);
                }
            });}



        // Views must exist before the first load, because the response handler uses listView,
        // footerView, noDataView and adapter.
        initViews();
        this.page = 1;
        // Mode 1 makes the first response attach the adapter to the list.
        this.loadMode = 1;

        String searchQueue = "";
        try {
            searchQueue = "keyword=" + URLEncoder.encode("工", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = getSharedPreferences("user", Activity.MODE_PRIVATE);
        String token = settings.getString("tokenER","");
        // The first request is built without the page parameter that buildAppliedUrl appends.
        String url = "https://jobs-api.example/whistle/employer/applied?" + "token="+token+ "&job_id=" + jobId;
        this.loadJobApplicants(url, true);
        // Logs the URL with the token replaced by asterisks.
        Log.d("URL", "https://jobs-api.example/whistle/employer/applied?" + "token=***" + "&job_id=" + jobId);

        // Create an ad.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.adbannercontainer);
        // The banner is placed in the layout container before its ad request is made.
        layout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();


        adView.loadAd(adRequest);
        }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the token from the "user" preferences under "tokenER", with an empty string by
     * default. For example, jobId 42 and page 3 give ...applied?token=<token>&job_id=42&page=3.
     * The token is appended without URL encoding.
     */
    private String buildAppliedUrl(){
        SharedPreferences settings = getSharedPreferences("user", Activity.MODE_PRIVATE);
        String token = settings.getString("tokenER","");
        String url = "https://jobs-api.example/whistle/employer/applied?" + "token="+token+ "&job_id=" + jobId + "&page=" + page;
        return url;
    }

    /**
     * Stores the URL for retries and optionally shows the loading overlay. Retries pass the same
     * showLoading value on.
     */
    private void loadJobApplicants(String url, final Boolean showLoading) {
        this.lastUrl = url;
        if (showLoading == true)
            this.setLoadingVisibility(View.VISIBLE);

        // The regex masks everything from "token=" up to the next ampersand before logging.
        Log.d("hlj", "wenjoblist url=" + url.replaceAll("token=[^&]*", "token=***"));
        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                if (showLoading == true)
                    setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String responseData) {
                // A null body is treated like a network failure. Failures 1 to 4 resend lastUrl at
                // once. The fifth shows the network error message, closes the footer or refresh
                // header for the current mode, and returns to idle.
                if (responseData == null) {
                    Log.d("hlj", "download fail ref=" + responseData);
                    errorCount++;
                    if (errorCount >= 5) {
                        if (errorCount == 5)
                            showMessage("", "網絡故障");
                        if (loadMode == 3) {
                            footerView.setVisibility(View.GONE);
                        } else if (loadMode == 2) {
                            listView.onRefreshComplete();
                        }
                        loadMode = 0;
                        errorCount = 0;
                    } else {
                        Log.d("hlj", "re download  search information");
                        loadJobApplicants(lastUrl, showLoading);
                    }
                    return;
                }
                ArrayList<Applicant> applicantsStore = new ArrayList<Applicant>();
                try {
                    JSONObject jObjIn = new JSONObject(responseData);
                    int status = jObjIn.getInt("Status");
                    // A Status field outside 200 to 299 counts as a failure and retries the same
                    // way, but reaching the limit shows no message.
                    if (status < 200 || status > 299) {
                        Log.d("hlj", "download fail ref=" + responseData);
                        errorCount++;
                        if (errorCount >= 5) {
                            if (loadMode == 3) {
                                footerView.setVisibility(View.GONE);
                            } else if (loadMode == 2) {
                                listView.onRefreshComplete();
                            }
                            loadMode = 0;
                            errorCount = 0;
                        } else {
                            Log.d("hlj", "re download  search information");
                            loadJobApplicants(lastUrl, showLoading);
                        }
                        return;
                    }
                    JSONArray jsonArr = jObjIn.getJSONArray("Body");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // Every field is required, so a missing key throws JSONException. tel is
                        // read as an int.
                        JSONObject applicantJson = (JSONObject) jsonArr.opt(i);

                        Applicant applicant = new Applicant();
                        applicant.setEmployeeId(applicantJson.getInt("employee_id"));
                        applicant.setMatch(applicantJson.getBoolean("is_match"));
                        applicant.setNew(applicantJson.getBoolean("is_new"));
                        applicant.setSurname(applicantJson.getString("surname"));
                        applicant.setGivenName(applicantJson.getString("given_name"));
                        applicant.setTel(applicantJson.getInt("tel"));
                        applicant.setAllowWhatsapp(applicantJson.getBoolean("allow_whatsapp"));
                        applicant.setEmail(applicantJson.getString("email"));
                        applicant.setEducation(applicantJson.getInt("education"));
                        Log.d("careers", applicantJson.getString("careers").toString());
                        // A JSON null reads back as the string "null" through getString, so
                        // careers is set only when it holds real data.
                        if (!applicantJson.getString("careers").toString().equals("null"))
                        applicant.setCareers(applicantJson.getJSONArray("careers"));

                        applicantsStore.add(applicant);

                    }
                } catch (JSONException ex) {
                    // A parse error stops the loop. Applicants parsed before it are kept, the rest
                    // of the handler still runs, and errorCount is not increased.
                    Log.d("hlj", "jsonexception=" + ex);
                    ex.printStackTrace();
                }

                // Example: page 2 in mode 3 with 20 rows held and 20 new ones gives 40. Any other
                // mode shows only the new batch.
                if (loadMode == 3)
                    applicants.addAll(applicantsStore);
                else
                    applicants = applicantsStore;

                // An empty result shows the no-data text. INVISIBLE hides the list but keeps its
                // layout space.
                if (applicants.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.setJobs(applicants);
                // Mode 1 attaches the adapter. Modes 2 and 4 only notify it, and mode 2 also ends
                // the refresh header. Mode 3 notifies it and hides the footer.
                if (loadMode == 1) {
                    listView.setAdapter(adapter);
                } else if (loadMode == 2 || loadMode == 4) {
                    adapter.notifyDataSetChanged();
                    if (loadMode == 2)
                        listView.onRefreshComplete();
                } else if (loadMode == 3) {
                    adapter.notifyDataSetChanged();
                    footerView.setVisibility(View.GONE);
                }

                // Publishes the current list reference on the shared app object.
                app.extraList = applicants;
                // Going back to idle lets the next scroll to the end start a load-more. Resetting
                // errorCount gives the next load its own five tries.
                loadMode = 0;
                errorCount = 0;
            }

            @Override
            public void onFailure(Throwable arg0, String responseData) {
                Log.d("hlj", "download fail ref=" + responseData);
                // Transport failures follow the same count of five as a null body, including the
                // message on the fifth failure.
                errorCount++;
                if (errorCount >= 5) {
                    if (errorCount == 5)
                        showMessage("", "網絡故障");
                    if (loadMode == 3) {
                        footerView.setVisibility(View.GONE);
                    } else if (loadMode == 2) {
                        listView.onRefreshComplete();
                    }
                    loadMode = 0;
                    errorCount = 0;
                } else {
                    Log.d("hlj", "re download  search information");
                    loadJobApplicants(lastUrl, showLoading);
                }
            }
        });
    }

}
