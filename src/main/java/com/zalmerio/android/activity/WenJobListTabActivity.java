/*
 * Shows a paged, pull-to-refresh list of job postings loaded as JSON from a web API. buildUrl
 * builds each request from static search, filter and paging state plus a stored token. fetchJobs
 * sends the request, retries failures up to five times, parses the jobs and updates the adapter
 * according to loadMode. Loads start from onCreate, pull-to-refresh, the part-time switch,
 * scrolling to the bottom and the filter screen's result. The filter screen opens only once three
 * lookup lists are ready, tracked by three flags that the click handler and the load callbacks
 * set.
 */
package com.zalmerio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.list.JobListWithLineAdapter;
import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.custom.PullToRefreshListView.OnRefreshListener;
import com.zalmerio.android.global.HttpClientHolder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenJobListTabActivity extends JobBaseActivity{
	
    TextView emptyText;
    /**
     * Last URL requested; every retry reuses it.
     */
    public static String currentUrl;
    /**
     * One-based page number sent as "page"; fresh loads reset it to 1 and scrolling to the bottom
     * increments it.
     */
    public static int pageIndex;
	public static int startIndex;
	public static PullToRefreshListView jobListView;
	public static JobListWithLineAdapter jobAdapter;
	private List<Job> jobs;
	/**
	 * The body's "count" from the last successful response; scrolling asks for another page only
	 * while it is at least 20.
	 */
	public static int remainingCount;
	/**
	 * Consecutive failures of the current load, shared by the null-body, bad-status and
	 * transport-failure paths.
	 */
	public static int failCount = 0;
	// 0 idle, 1 initial load, 2 refresh, 3 load more
	protected int loadMode;
    /**
     * Progress footer, visible only while a load-more (mode 3) request runs.
     */
    View footerView;
	
	/**
	 * Query-string fragment from the launching intent, inserted after "&" as it stands.
	 */
	public static String searchQuery;
	/**
	 * Extra query fragment returned by the filter screen; appended only when non-blank.
	 */
	public static String filterCondition;
	/**
	 * 1 adds "&parttime=true" to the URL; 0 and -1 add nothing.
	 */
	public static int partTimeFilter = -1;
	/**
	 * 0 while the top panel is hidden, 1 while the filter button has shown it.
	 */
	public static int topViewState = 0;
	private PublisherAdView adView;
	/**
	 * Readiness flags for the filter screen: categoryReady follows app.primaryList (regions),
	 * industryReady app.itemGroups (salaries), regionReady app.recordList (hours).
	 */
	private boolean categoryReady = false;
	private boolean industryReady = false;
	private boolean regionReady = false;
	
	/**
	 * showLoading only controls the loading indicator; loadMode, set by the caller beforehand,
	 * decides how results are merged and which progress UI is closed.
	 */
	private void fetchJobs(final String url, final Boolean showLoading) {
		
		currentUrl = url;
		if(showLoading){
			setLoadingVisibility(View.VISIBLE);
		}
		
		
		// The token value is masked before logging.
		Log.d("hlj", "wenjoblist url="+url.replaceAll("token=[^&]*", "token=***"));
		HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if(showLoading){
					setLoadingVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess( String ref) {
				
				// A null body counts as a failure, handled like onFailure.
				if (ref == null) {
					Log.d("hlj", "download fail ref="+ref);
					failCount++;
					// failCount starts again at 0 when a load ends, so each load gets five tries;
					// at the fifth failure the message is shown once and the load stops.
					if(failCount>=5){
						if(failCount==5){
							showMessage("", "網絡故障");
						}
						// Closes whichever progress UI the current mode opened, so the list is not
						// left showing a spinner.
						if(loadMode==3){
							footerView.setVisibility(View.GONE);
						}else if(loadMode==2){
							jobListView.onRefreshComplete();
						}
						loadMode = 0;
						failCount = 0;
						return;
					}else{
						Log.d("hlj","re download " + " search information");
						fetchJobs(currentUrl, showLoading);
						return;
					}
				}

				ArrayList<Job> mJobs = new ArrayList<Job>();

				try {
					JSONObject jsonObj = new JSONObject(ref);
					int status = jsonObj.getInt("Status");
					// A Status outside 200–299 also counts as a failure; on this path no message
					// is shown at the fifth failure.
					if (status < 200 || status > 299) {
						Log.d("hlj", "download fail ref="+ref);
						failCount++;
						if(failCount>=5){
							if(loadMode==3){
								footerView.setVisibility(View.GONE);
							}else if(loadMode==2){
								jobListView.onRefreshComplete();
							}
							loadMode = 0;
							failCount = 0;
							return;
						}else{
							Log.d("hlj","re download " + " search information");
							fetchJobs(currentUrl, showLoading);
							return;
						}
					}
					// A good response ends the failure streak.
					failCount = 0;
					JSONObject body = jsonObj.getJSONObject("Body");
					remainingCount = body.getInt("count");
					JSONArray jsonArray = body.getJSONArray("jobs");
					Log.d("hlj", " mLeftCount="+remainingCount);
					for (int i = 0; i < jsonArray.length(); i++) {
						// getInt/getString throw if a key is missing; the catch below then keeps
						// the jobs parsed so far, e.g. if the third job lacks "tel", mJobs holds
						// the first two.
						JSONObject jobData = (JSONObject) jsonArray.opt(i);
						Job job = new Job();
						job.setId(jobData.getInt("id"));
						job.setTitle(jobData.getString("title"));
						job.setCompany(jobData.getString("company"));
						job.setPostingDate(jobData.getString("posting_date"));
						job.setContent(jobData.getString("content"));
						job.setCategory(jobData.getString("category"));
						job.setIndustry(jobData.getString("industry"));
						job.setLocation(jobData.getString("location"));
						job.setSalaryType(jobData.getString("salary_type"));
						job.setSalaryFrom(jobData.getInt("salary_from"));
						job.setSalaryTo(jobData.getInt("salary_to"));
						job.setHours(jobData.getString("hours"));
						job.setTel(jobData.getString("tel"));
						job.setApplyEmail(jobData.getString("apply_email"));
						job.setApplyWhatsapp(jobData.getString("apply_whatsapp"));
						job.setApplyWechat(jobData.getString("apply_wechat"));
						job.setPayBy(jobData.getString("pay_by"));
						job.setEmployment(jobData.getString("employment"));
						mJobs.add(job);
					}
						
				} catch (JSONException e) {
					Log.d("hlj", "jsonexception="+e);
					e.printStackTrace();
				}

				// Load-more appends the new page; every other mode replaces the whole list.
				if(loadMode==3){
					jobs.addAll(mJobs);
				}else{
					jobs = mJobs;
				}
				if(jobs.size()==0){
					emptyText.setVisibility(View.VISIBLE);
					jobListView.setVisibility(View.INVISIBLE);
				}else{
					emptyText.setVisibility(View.GONE);
					jobListView.setVisibility(View.VISIBLE);
				}
				
				jobAdapter.setJobs(jobs);
				
				// Mode 1 attaches the adapter; modes 2 and 4 only notify, and mode 2 also ends the
				// pull-to-refresh; mode 3 notifies and hides the footer.
				if(loadMode==1){
					jobListView.setAdapter(jobAdapter);
				}else if(loadMode==2||loadMode==4){
					jobAdapter.notifyDataSetChanged();
					if(loadMode==2){
						jobListView.onRefreshComplete();
					}
				}else if(loadMode==3){
					jobAdapter.notifyDataSetChanged();
					footerView.setVisibility(View.GONE);
				}
				// Back to idle, which lets the scroll listener start the next page.
				loadMode = 0;
				
			}

			@Override
			public void onFailure(Throwable e, String ref) {
				Log.d("hlj", "download fail ref="+ref);
				failCount++;
				// Same five-try rule as the null-body path, including the single message at the
				// fifth failure.
				if(failCount>=5){
					if(failCount==5){
						showMessage("", "網絡故障");
					}
					if(loadMode==3){
						footerView.setVisibility(View.GONE);
					}else if(loadMode==2){
						jobListView.onRefreshComplete();
					}
					loadMode = 0;
					failCount = 0;
					return;
				}else{
					Log.d("hlj","re download " + " search information");
					fetchJobs(currentUrl, showLoading);
				}
				
			}

		});
	}

	/**
	 * For example, pageIndex 2, searchQuery "keyword=x" and partTimeFilter 1 give
	 * "...&count=20&page=2&keyword=x&parttime=true", plus "&" and filterCondition if that is set.
	 */
	private String buildUrl() {

		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		String token = settings.getString("token", "");
		
		// The page size is always 20, matching the 20 used by the scroll listener.
		String url = "https://api.listings.example/whistle/jobs?token=" + token + "&count=%d" + 
				"&page=%d" + "&%s"+"%s";
		String partTimeStr = "";
		if(partTimeFilter==1){
			partTimeStr = "&parttime=true";
		}
		url = String.format(url, 20, pageIndex, searchQuery, partTimeStr);
		
		Log.d("urlpath", url.replaceAll("token=[^&]*", "token=***"));
		if(filterCondition==null || filterCondition.trim().length()<=0){
			return url;
		}else{
			return url + "&" + filterCondition;
		}
	}
	
	
	private void initViews(){
		
		emptyText = (TextView) this.findViewById(R.id.nodata_textview);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.titlebar_filtet_layout);
		layout.setVisibility(View.VISIBLE);
		final TextView searchButton = (TextView) findViewById(R.id.titlebar_filter_textview);
		searchButton.setVisibility(View.INVISIBLE);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each lookup list that is still missing starts its load; one already present
				// marks its flag ready at once. The filter opens here only if all three are ready
				// now; otherwise the callback of the last load to finish opens it.
				if(app.primaryList==null){
					loadRegions();
				}else{
					categoryReady = true;
				}
				
				if(app.itemGroups==null){
					loadSalaries();
				}else{
					industryReady = true;
				}
				
				if(app.recordList==null){
					loadHours();
				}else{
					regionReady = true;
				}
				
				if(categoryReady && industryReady && regionReady){
					openFilter();
				}
			}
		});
		
		jobListView = (PullToRefreshListView) findViewById(R.id.item_listview);
		jobListView.setDividerHeight(10);
		jobListView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
		
		jobAdapter = new JobListWithLineAdapter(WenJobListTabActivity.this);
		
		// Refresh reloads page 1 and replaces the list without the loading indicator.
		OnRefreshListener refreshListener = new OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadMode = 2;
				startIndex = 0;
				pageIndex = 1;
				fetchJobs(buildUrl(), false);
			}
		};

		jobListView.setOnRefreshListener(refreshListener);
		
		//footer
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added once and hidden until a load-more starts.
		footerView = inflator.inflate(R.layout.listview_footer, null, false);
		jobListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		jobListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The count includes the footer row, so this fires when the user scrolls to
					// the very end.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Only one load runs at a time.
						if(loadMode!=0){
							return;
						}
						// A count of 15 stops paging here; a count of 20 requests page
						// pageIndex+1.
						if(remainingCount<20){
							return;
						}
						pageIndex++;
						startIndex += 20;
						loadMode = 3;
						footerView.setVisibility(View.VISIBLE);
						fetchJobs(buildUrl(), false);
					}else{
						
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
		});
		
		jobListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The full list goes to the detail screen through app.recordListG, and the tapped
				// position goes in the extras.
				app.recordListG = jobs;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putString(filterCondition, "");
				bundle.putString("curactivity", "WenJobListTabActivity");
		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        intent.setClass(WenJobListTabActivity.this, WenJobDetailActivity.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
	
	@Override
	public void onHoursLoaded(boolean success) {
		if(!success){
			return;
		}
		regionReady = true;
		if(industryReady && categoryReady){
			openFilter();
		}
		
	}

	@Override
	public void onSalariesLoaded(boolean success) {
		
		if(!success){
			return;
		}
		industryReady = true;
		if(categoryReady && regionReady){
			openFilter();
		}
	}

	@Override
	public void onRegionsLoaded(boolean success) {
		if(!success){
			return;
		}
		categoryReady = true;
		if(industryReady && regionReady){
			openFilter();
		}
	}
	
	/**
	 * The result comes back to onActivityResult under request code 1006.
	 */
	public void openFilter(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshowregion", true);
		Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(WenJobListTabActivity.this, NewWenFilterActivity.class);
        startActivityForResult(intent, 1006);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On OK, the new filter and part-time choice reload from page 1 as mode 1, which
		// re-attaches the adapter.
		if (requestCode == 1006) {
			 if (resultCode == RESULT_OK) {
				 
				 filterCondition = data.getStringExtra("searchCondition");
				 partTimeFilter = data.getIntExtra("isparttime", -1);

				 pageIndex = 1;
				 loadMode = 1;
				 fetchJobs(buildUrl(), true);
			 }
		}
		
	}
	
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_wenjoblist_havetab);
			
	        ImageView filterButton = (ImageView) findViewById(R.id.filterBtn);
	        filterButton.setVisibility(View.VISIBLE);
			// Any exception thrown while setting up ends it silently; for example, if the intent
			// has no extras, nothing after the bundle lookup runs, including the first load.
			try{
			showLoginButton = false;
			title = "職位列表";
			setupTitleBar(true);
			
			Bundle bundle = getIntent().getExtras();

			searchQuery = bundle.getString("searchcondition");
			filterCondition = null;
			Log.d("searchcondition", searchQuery);
			
			partTimeFilter = bundle.getInt("isparttime", -1);
			partTimeFilter = bundle.getInt("isparttime", -1);
			
			Integer notopview = bundle.getInt("notopview", -1);
			
			Log.d("isparttime", String.valueOf(partTimeFilter));
			
			final TextView searchResult = (TextView) (findViewById(R.id.searchResult));
			final Switch filterSwitch = (Switch) (findViewById(R.id.filterSwitch));
			
			if(partTimeFilter==1){
				filterSwitch.setChecked(true);
			}
			
			// A value of 1 hides the top panel, switch and result label from the start.
			if(notopview==1){
				RelativeLayout rela = (RelativeLayout)findViewById(R.id.topview);
				rela.setVisibility(View.INVISIBLE);
				searchResult.setVisibility(View.INVISIBLE);
				filterSwitch.setVisibility(View.INVISIBLE);
			}
			
			// Toggles the top panel between hidden and shown using topViewState.
			filterButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(topViewState==0){
						topViewState = 1;	
						RelativeLayout rela = (RelativeLayout)findViewById(R.id.topview);
						rela.setVisibility(View.VISIBLE);
						searchResult.setVisibility(View.VISIBLE);
						filterSwitch.setVisibility(View.VISIBLE);
					}else if(topViewState==1){
						topViewState = 0;
						RelativeLayout rela = (RelativeLayout)findViewById(R.id.topview);
						rela.setVisibility(View.INVISIBLE);
						searchResult.setVisibility(View.INVISIBLE);
						filterSwitch.setVisibility(View.INVISIBLE);
					}
					
				}
			});
			
			// Switching sets partTimeFilter to 1 or 0, empties the current list at once, then
			// reloads page 1 as mode 2 with the loading indicator.
			OnCheckedChangeListener changelistener = new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean isOpen=isChecked;
				    Boolean showLoading=true;
					if(isOpen == true){
						partTimeFilter = 1;
					}else{
						partTimeFilter = 0;
					}
					if(jobs!=null){
						jobs.clear();
					}
					
					jobAdapter.notifyDataSetChanged();
					
					pageIndex = 1;
					startIndex = 0;
					loadMode = 2;
				    fetchJobs(buildUrl(), showLoading);
				}
			};
			// The listener is attached after setChecked above, so restoring the switch state does
			// not start a second load.
			filterSwitch.setOnCheckedChangeListener(changelistener);
			
			
			// Must run before fetchJobs, whose callbacks use jobListView, jobAdapter, footerView
			// and emptyText.
			initViews();
			
			// The initial load runs as mode 1, so the adapter is attached when its result arrives.
			pageIndex = 1;
			loadMode = 1;
			fetchJobs(buildUrl(), true);
			
			
			//Banner
			adView = new PublisherAdView(this);
		    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    adView.setAdSizes(AdSize.SMART_BANNER);

		    RelativeLayout layout = (RelativeLayout) findViewById(R.id.adbannercontainer);
		    // The banner is added to its container before the ad request is made.
		    layout.addView(adView);
		    // Initiate a generic ad request.

		    PublisherAdRequest request = new PublisherAdRequest.Builder().build();

		    // Load the adView with the ad request defined above.
		    adView.loadAd(request);
			}catch(Exception e){
				
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			
		}
	
}
