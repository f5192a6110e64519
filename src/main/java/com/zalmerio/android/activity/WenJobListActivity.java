/*
 * Shows a paged list of jobs fetched from a JSON web service, with pull-to-refresh, loading more
 * on scroll, a part-time switch and a filter screen. Every load builds its address with buildUrl
 * and sends it through loadJobs, whose response handler parses the jobs, retries failures and
 * updates the list. The handler picks its update from loadMode, which callers set before each
 * request and which is reset to 0 when a load ends. The scroll listener starts a new page only
 * while it is 0. Paging, filter and adapter state sit in static fields, so they outlive a single
 * instance of the activity.
 */
package com.zalmerio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.list.JobListWithLineAdapter;
import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.global.HttpClientHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenJobListActivity extends JobBaseActivity {
    /**
     * Jobs now on screen: replaced by a fresh load, extended by a page load, and handed to the
     * detail screen on item click.
     */
    private List<Job> jobs;
    public static int offset = 0;
	/**
	 * Kind of load in progress: 1 first or filtered load, 2 pull-to-refresh or switch change, 3
	 * next page, 4 plain redraw, 0 idle.
	 */
	protected int loadMode;
	View footerView;

	/**
	 * One-based page number sent to the server; reset to 1 by a refresh, a filter result or
	 * onCreate.
	 */
	public static int page;
	public static JobListWithLineAdapter jobAdapter;
    TextView noDataView;
    public static PullToRefreshListView jobListView;
    /**
     * Job count reported by the latest response; paging stops while it is under the page size of
     * 20.
     */
    public static int totalCount;
    /**
     * Consecutive failures of the current load, shared by the null-body, bad-status and onFailure
     * paths.
     */
    public static int failCount;
    /**
     * Kept so every retry requests exactly the address that failed.
     */
    public static String lastUrl;
    /**
     * Condition returned by the filter screen; appended last to the address, and only when not
     * blank.
     */
    public static String extraQuery;
    /**
     * Search condition passed in by the launching intent; always part of the address.
     */
    public static String queryParams;
    private PublisherAdView adView;
    /**
     * -1 unset, 0 off, 1 on; only 1 changes the address, by adding the part-time parameter.
     */
    public static int partTimeFilter = -1;
    /**
     * 0 while the top search bar is hidden, 1 while it is shown; flipped by the filter image.
     */
    public static int filterVisible = 0;
    /**
     * Together with the next two flags, gates openFilter until three lookup lists are available.
     */
    private boolean categoryReady = false;
    private boolean regionReady = false;
    private boolean industryReady = false;
    
    /**
     * Sends a GET for url and turns the JSON reply into Job objects. Callers set loadMode first;
     * the handler reads it to decide how to show the result and resets it to 0 at the end.
     */
    private void loadJobs(final String url, final Boolean showLoading) {  
    	lastUrl = url;

        if(showLoading){
            setLoadingVisibility(View.VISIBLE);  
        }

        Log.d("hlj", "wenjoblist url="+url);
        
		HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() 
        {  
            @Override  
            public void onFinish() {
                // The indicator is hidden only when this request showed it, so silent refresh and
                // paging loads leave it alone.
                if(showLoading){
                    setLoadingVisibility(View.GONE);  
                }
            }  
  
            @Override  
            public void onSuccess(String ref) {
                // A null body counts as a failed download. It shares one retry budget with non-2xx
                // statuses and onFailure; failCount starts again at 0 when a load ends, so each
                // load gets five tries.
                if(ref==null ){ //download fail
                    Log.d("hlj", "download fail ref="+ref);
                    failCount++;
                    if(failCount<5) {
                        Log.d("hlj", "re download  search information");
                        // A retry is a new request with the same loading flag; loadMode stays as
                        // it was, so the retry finishes the same way.
                        loadJobs(lastUrl, showLoading);
                    }else{
                        // The message shows on the fifth failure, which ends the load; the count
                        // then starts again at 0.
                        if(failCount==5){
                            showMessage("", "網絡故障");
                        }
                        // When giving up, only the progress view that this kind of load showed is
                        // cleared.
                        if(loadMode==3){
                            footerView.setVisibility(View.GONE);
                        }else if(loadMode==2){
                            jobListView.onRefreshComplete();
                        }
                        loadMode = 0;
                        failCount = 0;
                    }
                    return;
                }
            	// Filled one job at a time; if parsing throws part-way, the jobs already added are
            	// still shown.
            	List<Job> joblist = new ArrayList<Job>();
            	try {
            			JSONObject json = new JSONObject(ref);
                    // Status is a field inside the JSON body, not the HTTP code; any value from
                    // 200 to 299 counts as success.
                    int status = json.getInt("Status");
                    //check http return status
                    if(status >= 200 && status <=299) {
                    } else{//not success
                        Log.d("hlj", "download fail ref="+ref);
                        failCount++;
                        if(failCount<5) {
                            Log.d("hlj", "re download  search information");
                            loadJobs(lastUrl, showLoading);
                        }else{
                            if(loadMode==3){
                                footerView.setVisibility(View.GONE);
                            }else if(loadMode==2){
                                jobListView.onRefreshComplete();
                            }
                            loadMode = 0;
                            failCount = 0;
                        }
                        return;
                    }
            			JSONObject body = json.getJSONObject("Body"); 
                        totalCount = body.getInt("count");
                        JSONArray jobs = body.getJSONArray("jobs");
                        for(int i=0;i<jobs.length();i++){
                           	// Every field is read with a getter that throws when it is missing, so
                           	// one incomplete item ends the loop and later items are dropped.
                           	JSONObject jobItem = (JSONObject)jobs.opt(i);
                           	Job job = new Job();
                           	job.setId(jobItem.getInt("id"));
                           	job.setTitle(jobItem.getString("title"));
                           	job.setCompany(jobItem.getString("company"));
                           	job.setPostingDate(jobItem.getString("posting_date"));
                           	job.setContent(jobItem.getString("content"));
                           	job.setCategory(jobItem.getString("category"));
                           	job.setIndustry(jobItem.getString("industry"));
                           	job.setLocation(jobItem.getString("location"));
                           	job.setSalaryType(jobItem.getString("salary_type"));
                           	job.setSalaryFrom(jobItem.getInt("salary_from"));
                           	job.setSalaryTo(jobItem.getInt("salary_to"));
                           	job.setHours(jobItem.getString("hours"));	
                           	job.setTel(jobItem.getString("tel"));
                        job.setApplyEmail(jobItem.getString("apply_email"));
                        job.setApplyWhatsapp(jobItem.getString("apply_whatsapp"));
                        job.setApplyWechat(jobItem.getString("apply_wechat"));
                        job.setPayBy(jobItem.getString("pay_by"));
                        job.setEmployment(jobItem.getString("employment"));
                           	joblist.add(job);
                        }
                        
            	} catch (JSONException e) {
            			Log.d("hlj", "jsonexception="+e);
            			e.printStackTrace();
            	}
            	// A page load appends to the list, e.g. 20 shown plus 20 new gives 40; every other
            	// mode replaces it.
            	if(loadMode==3){
            		jobs.addAll(joblist);
            	}else{
            		jobs = joblist;
            	}

                // An empty result swaps the list for the no-data label, and a non-empty one swaps
                // it back.
                if(jobs.size()==0){
                    noDataView.setVisibility(View.VISIBLE);
                    jobListView.setVisibility(View.INVISIBLE);
                }else{
                    noDataView.setVisibility(View.GONE);
                    jobListView.setVisibility(View.VISIBLE);                    
                }

            	jobAdapter.setJobs(jobs);
            	
            	// Only mode 1 attaches the adapter. The other modes redraw the adapter that is
            	// already attached, and each stops the progress view its load started.
            	if(loadMode==1){
                    jobListView.setAdapter(jobAdapter);
            	}else if(loadMode==2 || loadMode==4){
                    jobAdapter.notifyDataSetChanged();
                    if(loadMode==2){
                        jobListView.onRefreshComplete();
                    }
            	} else if(loadMode==3){
                    jobAdapter.notifyDataSetChanged();
                    footerView.setVisibility(View.GONE);
            	}
            	// Back to idle, so the scroll listener may start the next page.
            	loadMode = 0;
            	failCount = 0;
            } 
            
            @Override
            public void onFailure(Throwable t, String ref) 
            {
                // Transport errors use the same retry budget as the null-body and bad-status
                // paths.
                Log.d("hlj", "download fail ref="+ref);
                failCount++;
                if(failCount<5) {
                    Log.d("hlj", "re download  search information");
                    loadJobs(lastUrl, showLoading);
                }else{
                    if(failCount==5) {
                        showMessage("", "網絡故障");
                    }
                    if(loadMode==3){
                        footerView.setVisibility(View.GONE);
                    }else if(loadMode==2){
                        jobListView.onRefreshComplete();
                    }
                    loadMode = 0;
                    failCount = 0;
                }
            }

        });  
    }  
	
	/**
	 * Builds the list address from the saved token, page size 20, page, queryParams, part-time
	 * flag and extraQuery. E.g. page 2, queryParams "a=1", part-time on, extraQuery "b=2" gives
	 * "...&count=20&page=2&a=1&parttime=true&b=2".
	 */
	private String buildUrl(){
        String token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        String urltemplate = "https://www.jobboard.example/whistle/jobs?token=" + token + "&count=%d&page=%d&%s%s";
        String pttext = "";
        if(partTimeFilter==1){
            pttext = "&parttime=true";
        }
        String urlstr = String.format(urltemplate, 20, page, queryParams, pttext);
        Log.d("urlpath",urlstr);
        return extraQuery!=null && extraQuery.trim().length()>0 ? urlstr + "&"+extraQuery:urlstr;
	}
	
	private void initViews(){
		noDataView = (TextView)findViewById(R.id.nodata_textview);
		LinearLayout filterlayout = (LinearLayout)findViewById(R.id.titlebar_filtet_layout);
		filterlayout.setVisibility(View.VISIBLE);
		TextView filtertext = (TextView)findViewById(R.id.titlebar_filter_textview);
		filtertext.setVisibility(View.INVISIBLE);
		// Each lookup list already held sets its ready flag at once; a missing one is requested,
		// and the matching loaded callback sets the flag later.
		filtertext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
                //show constraints page
                if(app.primaryList==null){
                    loadRegions();
                }else{
                    categoryReady = true;
                }
                if(app.itemGroups==null){
                    loadSalaries();
                }else{
                    regionReady = true;
                }
                if(app.recordList==null){
                    loadHours();
                }else{
                    industryReady = true;
                }

                // Opens the filter here only when nothing had to be fetched; otherwise the last
                // callback to finish opens it.
                if(categoryReady && regionReady && industryReady){
                    openFilter();
                }
			}			
		});
		jobListView = (PullToRefreshListView)findViewById(R.id.item_listview);

        jobListView.setDividerHeight(10);
        jobListView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
		jobAdapter = new JobListWithLineAdapter(this);
		
		// Pulling down reloads from page 1 without the full-screen indicator; the list's own
		// refresh header shows progress instead.
		jobListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
	        	loadMode = 2;
	        	offset = 0;
	        	page = 1;
	        	loadJobs(buildUrl(),false);
				
			}
			
		});

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added before any adapter is attached, which older ListView versions
		// require; it stays hidden except while a page loads.
		footerView = mInflater.inflate(R.layout.listview_footer, null,false);
		jobListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
		
        jobListView.setOnScrollListener(new AbsListView.OnScrollListener(){ 

            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState)  
            {  
                // load the next page once the footer row is reached
                if(view.getLastVisiblePosition() == view.getCount() - 1 && loadMode == 0) {
                    // With fewer than 20 results in all, everything fits on the first page, so
                    // there is nothing more to fetch.
                    if(totalCount < 20) {
                        Log.d("ererer", "ererer");
                        return;
                    }
                    // Moves on one page; the footer is shown as the progress row until onSuccess
                    // or the final failure hides it.
                    page++;
                    offset += 20;
                    loadMode = 3;
                    footerView.setVisibility(View.VISIBLE);
                    loadJobs(buildUrl(), false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });    

        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                //set data feed,get ready to be used in detail page
                app.recordListG = jobs;

                // Besides the bundle, the detail screen gets the whole list through the shared app
                // field, so pos indexes into that same list.
                Bundle bundle = new Bundle();
                bundle.putInt("position", pos);
                bundle.putString(extraQuery, "");
                bundle.putString("curactivity", "WenJobListActivity");
                
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass( WenJobListActivity.this, WenJobDetailActivity.class );
                startActivity(intent);         
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out); 
            }                    
         });
	}

    @Override
    public void onHoursLoaded(boolean success) {
        // Each loaded callback ignores a failure, sets its one flag, and opens the filter once the
        // other two flags are also set.
        if(!success){
            return;
        }
        industryReady = true;
        if(regionReady && categoryReady) {
            openFilter();
        }
    }

    @Override
    public void onSalariesLoaded(boolean success) {
        if(!success){
            return;
        }
        regionReady = true;
        if(categoryReady && industryReady) {
            openFilter();
        }
    }

    @Override
    public void onRegionsLoaded(boolean success) {
        if(!success){
            return;
        }
        categoryReady = true;
        if(regionReady && industryReady) {
            openFilter();
        }
    }


    /**
     * Request code 1006 ties the result back to onActivityResult, which reloads with the chosen
     * condition.
     */
    public void openFilter(){
        //should open filter page
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowregion", true);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass( WenJobListActivity.this, NewWenFilterActivity.class );
        startActivityForResult(intent, 1006);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        switch (requestCode) {
			case 1006:
				if(resultCode == RESULT_OK){ 
					String condition = data.getStringExtra("searchCondition");
					// Only extraQuery is replaced, so the filter narrows the original search
					// condition in queryParams rather than replacing it.
					extraQuery = condition;
                    partTimeFilter = data.getIntExtra("isparttime", -1);
                    page = 1;
                    // Mode 1 attaches the adapter again and shows the full-screen indicator, as on
                    // first load.
                    loadMode = 1;
                    loadJobs(buildUrl(),true);  
				}
			}
        }  

    /** Called when the activity is first created. */
	@Override  
    public void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState); 
        // Must come before setContentView, or the platform rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wenjoblist_havetab);
        ImageView mFilterImage = (ImageView)findViewById(R.id.filterBtn);
        mFilterImage.setVisibility(View.VISIBLE);
        // Any exception during setup is caught and dropped, so the remaining setup steps are
        // skipped without notice.
        try{
	        showLoginButton = false;
	        title = "職位列表";
	        setupTitleBar(true);
	                        
	        Bundle extras = getIntent().getExtras();
	        queryParams = extras.getString("searchcondition");
	        // Cleared because the static field would otherwise carry a filter over from an earlier
	        // instance.
	        extraQuery = null;
	        Log.d("searchcondition", queryParams);
	        partTimeFilter = extras.getInt("isparttime", -1);
            partTimeFilter = extras.getInt("isparttime", -1);
            // When the intent gives no value, the default 1 hides the top search bar and its
            // switch.
            Integer notopview = extras.getInt("notopview", 1);
	        Log.d("isparttime", String.valueOf(partTimeFilter));
            RelativeLayout topview = (RelativeLayout)findViewById(R.id.topview);
            TextView searchResult = (TextView)findViewById(R.id.searchResult);
            Switch filterSwitch = (Switch)findViewById(R.id.filterSwitch);
            // Set before the change listener is attached below, so restoring the state does not
            // start a load.
            if(partTimeFilter==1) {
                filterSwitch.setChecked(true);
            }
            if(notopview==1) {
                topview.setVisibility(View.INVISIBLE);
                searchResult.setVisibility(View.INVISIBLE);
                filterSwitch.setVisibility(View.INVISIBLE);
            }
            mFilterImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Toggles the top bar; filterVisible records which state is showing.
                    if(filterVisible==0) {
                        filterVisible = 1;
                        RelativeLayout topview = (RelativeLayout)findViewById(R.id.topview);
                        topview.setVisibility(View.VISIBLE);
                        searchResult.setVisibility(View.VISIBLE);
                        filterSwitch.setVisibility(View.VISIBLE);
                    }
                    else if(filterVisible==1){
                        filterVisible = 0;
                        RelativeLayout topview = (RelativeLayout)findViewById(R.id.topview);
                        topview.setVisibility(View.INVISIBLE);
                        searchResult.setVisibility(View.INVISIBLE);
                        filterSwitch.setVisibility(View.INVISIBLE);
                    }
                }

            });
            // Turning the switch clears the shown list at once and reloads with the new part-time
            // value, using mode 2 so the refresh header is also stopped.
            filterSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked == true) {
                        partTimeFilter = 1;
                    }else{
                        partTimeFilter = 0;
                    }
                    // jobs is still null until the first successful load.
                    if(jobs != null) {
                        jobs.clear();
                    }
                    jobAdapter.notifyDataSetChanged();
                    loadMode = 2;
                    loadJobs(buildUrl(),true);


                }
            });
	        // Views, adapter and footer must exist before the first load, because the response
	        // handler uses all of them.
	        initViews();
            page = 1;
            loadMode = 1;
            loadJobs(buildUrl(),true);  
            // The banner is built and requested after the job load has started, inside the
            // container from the layout.
            adView = new PublisherAdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSizes(AdSize.SMART_BANNER);
                RelativeLayout adbanner = (RelativeLayout) findViewById(R.id.adbannercontainer);
                adbanner.addView(adView);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                adView.loadAd(adRequest);
        }
        catch(Exception e){}
	}  
    
    @Override
    public void onResume()
    {
    	// Nothing extra runs on resume; the list keeps what it last loaded.
    	super.onResume();
    	
        
    }

}
