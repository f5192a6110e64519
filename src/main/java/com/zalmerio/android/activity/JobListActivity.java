/*
 * Shows job search results as a list that grows page by page, fetched as XML from a search API,
 * with pull-to-refresh, loading more at the end of the list and a save toggle per job. onCreate
 * takes the search from app settings, or from a "subnature" extra when there are none, then
 * buildSearchUrl builds the URL and loadJobs fetches it. The loadMode field tells loadJobs's
 * handler which kind of load finished and how to update the list. It also keeps a new page load
 * from starting while one is running. A tapped row stores the result and the search in app before
 * the detail screen opens. A save made while logged out is held in pendingSave and pendingJobId
 * until onResume finds the user logged in.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import session.Analytics;
import app.model.ResultPage;
import app.list.JobListAdapter;
import app.xml.ResultXmlHandler;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.global.HttpClientHolder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JobListActivity extends JobBaseActivity {
    private PublisherAdView adView;
    /**
     * Set only when app settings are null, and then buildSearchUrl sends it in place of every
     * searchParams key.
     */
    String subNature = null;
    /**
     * Goes up by 20 with each page and is reset with page on refresh.
     */
    int offset = 0;
    PullToRefreshListView listView;
    JobListAdapter adapter;
    ResultPage jobResult;
    HashMap<String, String> searchParams;
    /**
     * A 1-based page number sent as the "page" query value.
     */
    int page;
    /**
     * 1 is the first load, 2 a pull-to-refresh, 3 the next page, 4 a reload handled like a refresh
     * without ending the pull animation, and 0 idle.
     */
    protected int loadMode;
    View footerView;
    ImageView jobSaveImage;
    /**
     * Set by buildSearchUrl when the search has a "companyref" and never cleared; sent to the
     * detail screen as "from" = 1.
     */
    boolean isCompanyRef = false;
    /**
     * pendingSave and pendingJobId carry a save that is waiting for login; jobSaveImage is the
     * icon that onJobIdSet updates.
     */
    boolean pendingSave = false;
    String pendingJobId = null;
    /**
     * failCount gives each load five tries; it starts again at 0 when a load ends, whether the
     * reply was read or the load gave up.
     */
    int failCount = 0;
    /**
     * The escaped URL of the latest request, reused as is by every retry.
     */
    String lastUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joblist);

        pageLabel = "JobList View";
        title = null;
        setupTitleBar(false);

        View vw = findViewById(android.R.id.content).getRootView();
        if(vw != null)
            vw.setTag(10000);

        searchParams = app.getSettings();
        // When settings are null, the intent must carry extras with "subnature", because
        // getExtras() returns null without extras and getString would then throw.
        if(searchParams == null){
            Bundle bundle  = getIntent().getExtras();
            subNature = bundle.getString("subnature");
        }

        initViews();

        // Mode 1 makes onSuccess attach the adapter, and it makes an empty result show the no-jobs
        // dialog.
        page = 1; loadMode = 1;
        loadJobs(buildSearchUrl(), true);

        HashMap<String, String> props = new HashMap<String, String>();
        props.put("section", "search");
        props.put("name", "hdjobs.search.list");
        Analytics.logView(props);

        // The same section and name are logged twice, once as a view and once as a hidden event,
        // each with its own map.
        HashMap<String, String> props2 = new HashMap<String, String>();
        props2.put("section", "search");
        props2.put("name", "hdjobs.search.list");
        Analytics.logHidden(props2);

        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adbannercontainer);
        layout.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public void onResume(){
        super.onResume();
        // After login, the held job is saved with flag true, which means add, not toggle. If
        // pendingJobId is null, pendingSave stays set.
        if(pendingSave && app.getSessionInfo().isLoggedIn()){
            if(pendingJobId != null) {
                saveJob(pendingJobId, true);
                pendingSave = false;
            }
        }
    }

    /**
     * Sends one GET for url and routes the reply by loadMode. Any failure starts the same call
     * again on lastUrl with the same showLoading value, up to five tries.
     */
    private void loadJobs(String url, final Boolean showLoading) {
        // Search values are escaped when the URL is built; any remaining spaces are escaped here.
        url = url.replace(" ","%20");
        lastUrl = url;
        if(showLoading)
            setLoadingVisibility(View.VISIBLE);

        Log.d("hlj", "search url="+url);

        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler(){

            @Override
            public void onFinish() {
                if(showLoading)
                    setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                // An empty body counts as a failed try, the same as onFailure.
                if(s == null){
                    Log.d("hlj", "download fail ref="+s);
                    failCount++;
                    // The fifth failure shows the message and ends the load; the count then
                    // starts again at 0 for the next load.
                    if(failCount >=5) {
                        if(failCount == 5){
                            showMessage("", "網絡故障");
                        }
                        // The fifth failure undoes only the busy UI of the current mode: it hides
                        // the footer for a next page and ends the pull animation for a refresh. A
                        // first load leaves the list empty.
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
                // A body arrived, so the try count resets before parsing, even if parsing then
                // fails.
                failCount = 0;
                // These replacements run on the raw text before parsing. "&amp;" turns into a
                // space, not "&".
                s = s.replace("&amp;", " ");
                s = s.replace("#40;", "(");
                s = s.replace("#41;", ")");
                s = s.replace("#36;", "$");

                // Stays null if the SAX parse throws, and is then handled the same as an empty
                // result.
                ResultPage result = null;
                try{
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();
                    XMLReader xmlReader = saxParser.getXMLReader();
                    ResultXmlHandler handler = new ResultXmlHandler();
                    xmlReader.setContentHandler(handler);
                    xmlReader.parse(new InputSource(new StringReader(s)));

                    result = handler.getResult();

                }catch(Exception exc){
                    exc.printStackTrace();
                }

                // Only a first load with no sections shows the dialog, whose button closes the
                // screen. This return skips the reset of loadMode, so it stays 1 and scrolling
                // starts no page loads.
                if(loadMode == 1 && (result == null || result.sections == null || result.sections.size() == 0)) {
                    AlertDialog alert = new AlertDialog.Builder(JobListActivity.this).create();
                    alert.setTitle("");
                    alert.setMessage(getResources().getString(R.string.prompt_nojobsfound));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
                        }
                    });
                    alert.show();
                    return;
                }

                // A next page is added to the loaded result, and any other mode replaces it.
                if(loadMode == 3) {
                    jobResult.append(result);
                }else {
                    jobResult = result;
                }
                adapter.setJobList(jobResult);
                if(loadMode == 1){
                    listView.setAdapter(adapter);
                }else if(loadMode == 2 || loadMode == 4){
                    // A refresh or reload clears the saved-job marks, so rows draw unsaved until
                    // they are marked again.
                    adapter.savedJobs = new HashMap<String, String>();
                    adapter.notifyDataSetChanged();
                    if(loadMode == 2)
                        listView.onRefreshComplete();
                }else if(loadMode == 3){
                    adapter.notifyDataSetChanged();
                    footerView.setVisibility(View.GONE);
                }
                // Back to idle, which lets the scroll listener start the next page.
                loadMode = 0;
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
     * With subNature, only count, page and subnature are sent, and subNature goes in without enc.
     * Otherwise each present key is added encoded. For example, keyword "sales rep" on page 2
     * gives "...count=20&page=2&keyword=sales%20rep". keyword1 and keyword2 each add another
     * "keyword" value, so up to three can be sent.
     */
    private String buildSearchUrl(){
        String url = null;
        if(subNature != null){
            url = String.format("https://www.listings.example/api/api/jobs/search?count=%d&page=%d&subnature=%s", 20, page, subNature);
        }else {
            url = String.format("https://www.listings.example/api/api/jobs/search?count=%d&page=%d", 20, page);
            String param = searchParams.get("keyword");
            if (param != null) url += "&keyword=" + enc(param);
            param = searchParams.get("title");
            if (param != null) url += "&title=" + enc(param);
            param = searchParams.get("jobnature");
            if (param != null) url += "&jobnature=" + enc(param);
            param = searchParams.get("industry");
            if (param != null) url += "&industry=" + enc(param);
            param = searchParams.get("company");
            if (param != null) url += "&company=" + enc(param);
            param = searchParams.get("companyref");
            if (param != null){
                isCompanyRef = true;
                url += "&companyref=" + enc(param);
            }
            param = searchParams.get("qualification");
            if (param != null) url += "&qualification=" + enc(param);
            param = searchParams.get("jobtype");
            if (param != null) url += "&jobtype=" + enc(param);

            param = searchParams.get("keyword1");
            if (param != null) url += "&keyword=" + enc(param);
            param = searchParams.get("keyword2");
            if (param != null) url += "&keyword=" + enc(param);
        }
        return url;
    }

    /**
     * URLEncoder writes a space as "+", which is changed to "%20". For example, "a b&c" becomes
     * "a%20b%26c". If the charset lookup throws, the raw value is returned.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void initViews(){

        listView = (PullToRefreshListView)findViewById(R.id.item_listview);

        adapter = new JobListAdapter(this);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 with no spinner, since the pull header already
                // shows progress.
                adapter.savedJobs = new HashMap<String, String>();
                loadMode = 2;
                offset = 0;
                page = 1;
                loadJobs(buildSearchUrl(), false);
            }
        });

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and hidden until a next-page load shows it.
        footerView = inflater.inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once the last row is reached
                if(view.getLastVisiblePosition() == (view.getCount() - 1) && loadMode == 0){
                    // With nothing loaded, there is no next page to ask for.
                    if(jobResult == null || jobResult.sections == null || jobResult.sections.size() == 0) return;
                    // A getPageNumber() below the page size of 20 is taken as the end, and a toast
                    // is shown instead of a load.
                    if(jobResult.getPageNumber() < 20){
                        Toast.makeText(JobListActivity.this, "No More Data", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Setting mode 3 before the request makes later scroll events skip the load
                    // until this one ends.
                    page++; offset += 20; loadMode = 3;
                    footerView.setVisibility(View.VISIBLE);
                    loadJobs(buildSearchUrl(), false);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                // Rows carry integer section and row tags; a view without them, such as the footer,
                // is ignored.
                Object sectionTag = view.getTag(R.id.tag_section);
                Object rowTag = view.getTag(R.id.tag_row);
                if(sectionTag == null || rowTag == null) return;
                int section = (Integer)sectionTag;
                int row = (Integer)rowTag;

                // cache the search result
                app.setCallback(jobResult);
                app.setSettings(searchParams);

                //Start Job Detail Activity
                bundle.putInt("from", isCompanyRef ? 1 : 0);
                bundle.putInt("section", section);
                bundle.putInt("row", row);
                bundle.putInt("page", page);
                bundle.putString("subnature", JobListActivity.this.subNature);

                intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(JobListActivity.this, JobDetailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

    }


    /**
     * When logged out, this records the icon and job, sets pendingSave and opens login, and
     * onResume finishes the save. When logged in, the flag is true for a job not yet in savedJobs
     * (save) and false for one that is (remove).
     */
    public void saveJob(ImageView imgSave, int section, String jobId){
        boolean flag;
        jobSaveImage = imgSave;
        pendingJobId = jobId;
        if(!app.getSessionInfo().isLoggedIn()){
            pendingSave = true;
            openLogin();
        }else {
            flag = adapter.savedJobs.get(jobId) == null;
            saveJob(jobId, flag);
        }
    }

    @Override
    protected void onJobIdSet(String jobId) {
        if(adapter.savedJobs.get(jobId) == null){
            if(jobSaveImage == null || pendingJobId == null) return;
            jobSaveImage.setImageResource(R.mipmap.btn_save_job_on);
            adapter.savedJobs.put(pendingJobId, "YES");
        }else {
            adapter.savedJobs.remove(jobId);
            if(jobSaveImage != null) jobSaveImage.setImageResource(R.mipmap.btn_save_job_off);
        }
        jobSaveImage = null;
        pendingJobId = null;
    }
}
