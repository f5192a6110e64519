/*
 * Shows the job search home screen: it wires the keyword boxes and filter icons to other
 * activities and fills a pull-to-refresh list with paid job postings. loadJobs sends two GETs to
 * the same URL: one only updates the header total, the other parses the jobs. The loadMode field
 * decides whether a result replaces, appends to or refreshes the list, and it is set back to 0
 * when a request ends, which lets the scroll listener ask for the next page. The filter icons load
 * lookup data through the base-class loaders when the shared app lists are null, and the matching
 * onXLoaded callback then opens the filter screen. At start-up, a logged-in user also gets a
 * dialog when employers have matched their applications.
 */
package com.zalmerio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.JobListAdapter3;
import app.model.Job;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.custom.PullToRefreshListView;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenSearchActivity extends JobBaseActivity
{
  PullToRefreshListView jobListView;
  TextView totalTextView;
  /**
   * Rows behind the adapter and the detail screen. First loads and refreshes replace this list;
   * next-page loads (mode 3) append to it, so list positions keep matching indexes here.
   */
  List<Job> jobs;
  /**
   * Static, so the adapter is shared by every instance of this activity rather than owned by one.
   */
  public static JobListAdapter3 jobAdapter;
  /**
   * Sent as the page query parameter. onCreate and pull-to-refresh set it to 1, and reaching the
   * bottom of the list adds 1.
   */
  public static int page;  //current page number
  /**
   * Moves in steps of 20 together with page and goes back to 0 on refresh.
   */
  public static int offset = 0;  //start offset
  /**
   * Holds the Body "count" of the last good response; the scroll listener asks for another page
   * only while it is at least 20.
   */
  public static int leftCount = 0;//left number
  protected int loadMode; // 0 idle, 1 first load, 2 pull-to-refresh, 3 next page
  /**
   * Goes up by one for each failed or non-2xx response; from 5 on, loadJobs stops retrying.
   */
  int retryCount = 0;
  int totalCount = 0;
  LinearLayout categoryLayout;
  EditText keywordEditText;
  EditText parttimeKeywordEditText;
  private PublisherAdView adView;
  ImageView locationImageView;
  ImageView categoryImageView;
  ImageView salaryImageView;
  ImageView timeImageView;
  ImageView mapImageView;
  FrameLayout shakeLayout;
  ImageView shakeImageView;
  ImageView closeShakeImageView;

  /**
   * Builds the request from the "user" preferences token (empty when none is stored), a fixed
   * count of 20 and the current page, so page 3 asks for count=20&page=3. showLoading only decides
   * whether the loading view is shown and hidden.
   */
  private void loadJobs(final Boolean showLoading)
  {
    String url = String.format("https://api.service.example/whistle/jobs?token="
        + getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "") + "&count=%d&page=%d&paid=true",
        Integer.valueOf(20), Integer.valueOf(page));
    if (showLoading)
      setLoadingVisibility(View.VISIBLE);

    AsyncHttpClient httpclient = HttpClientHolder.getClient();
    AsyncHttpClient totalClient = HttpClientHolder.getClient();
    // The timeout and cookie store are applied through httpclient only; totalClient uses whatever
    // settings the holder gives it.
    httpclient.setTimeout(40000);
    httpclient.setCookieStore(app.primaryStore);
    // first request only reads the job total for the header text
    totalClient.get(url, new AsyncHttpResponseHandler() {
      @Override
      public void onFinish()
      {
        // Both requests hide the loading view in onFinish, so it goes away when the first of the
        // two finishes.
        if (showLoading)
          setLoadingVisibility(View.GONE);
      }

      @Override
      public void onSuccess(String response)
      {
        try
        {
          // Any parse error is swallowed, and the header keeps its previous text.
          JSONObject body = new JSONObject(response).getJSONObject("Body");
          totalCount = body.getInt("total");
          totalTextView.setTextSize(13.0f);
          totalTextView.setText("即睇 " + totalCount + " 份好工");
        }
        catch (Exception e)
        {
        }
      }

      @Override
      public void onFailure(Throwable e, String response)
      {
      }
    });
    httpclient.get(url, new AsyncHttpResponseHandler() {
      @Override
      public void onFinish()
      {
        if (showLoading)
          setLoadingVisibility(View.GONE);
      }

      @Override
      public void onSuccess(String response)
      {
        // Built fresh on each response, so a failed parse still leaves an empty list to apply
        // below.
        List<Job> list = new ArrayList<Job>();
        try
        {
          JSONObject jsonObject = new JSONObject(response);
          int status = jsonObject.getInt("Status");
          // The JSON Status field is checked apart from the HTTP result. Anything outside 200–299
          // counts as a failure and is retried with the loading view shown.
          if (status < 200 || status > 299)
          {
            Log.d("hlj", "download fail ref=" + response);
            retryCount++;
            if (retryCount >= 5)
            {
              // Only refresh mode has a pull-to-refresh spinner that needs closing.
              if (loadMode != 3 && loadMode == 2)
                jobListView.onRefreshComplete();
              loadMode = 0;
              return;
            }
            Log.d("hlj", "re download  search information");
            // The retry reuses the current page and loadMode, so a failed next-page load is
            // retried as a next-page load.
            loadJobs(true);
            return;
          }
          // total feeds the header; count becomes leftCount, which gates the next page.
          JSONObject body = jsonObject.getJSONObject("Body");
          totalCount = body.getInt("total");
          leftCount = body.getInt("count");
          Log.d("hlj", " mLeftCount=" + leftCount);
          JSONArray jsonArray = body.getJSONArray("jobs");
          for (int i = 0; i < jsonArray.length(); i++)
          {
            // Every field is read with a getter that throws when the key is missing. The first bad
            // job ends the loop, and the jobs parsed before it are still applied below.
            JSONObject jobObject = (JSONObject) jsonArray.opt(i);
            Job job = new Job();
            job.setId(jobObject.getInt("id"));
            job.setTitle(jobObject.getString("title"));
            job.setCompany(jobObject.getString("company"));
            job.setContent(jobObject.getString("content"));
            job.setLocation(jobObject.getString("location"));
            job.setCategory(jobObject.getString("category"));
            job.setIndustry(jobObject.getString("industry"));
            job.setPostingDate(jobObject.getString("posting_date"));
            job.setSalaryType(jobObject.getString("salary_type"));
            job.setSalaryFrom(jobObject.getInt("salary_from"));
            job.setSalaryTo(jobObject.getInt("salary_to"));
            job.setHours(jobObject.getString("hours"));
            job.setTel(jobObject.getString("tel"));
            job.setApplyEmail(jobObject.getString("apply_email"));
            job.setApplyWhatsapp(jobObject.getString("apply_whatsapp"));
            job.setApplyWechat(jobObject.getString("apply_wechat"));
            job.setPayBy(jobObject.getString("pay_by"));
            job.setEmployment(jobObject.getString("employment"));
            list.add(job);
          }
        }
        catch (JSONException e)
        {
          Log.d("hlj", "jsonexception=" + e);
          e.printStackTrace();
        }

        // Appending only in mode 3 keeps the earlier pages on screen. Every other mode replaces
        // the whole list with this page.
        if (loadMode == 3)
          jobs.addAll(list);
        else
          jobs = list;

        // On an empty result, the method closes any refresh spinner, resets loadMode and returns
        // without showing the list.
        if (jobs.size() == 0)
        {
          if (loadMode == 2)
            jobListView.onRefreshComplete();
          loadMode = 0;
          return;
        }

        jobListView.setVisibility(View.VISIBLE);
        // The adapter gets the new list before any branch, so each mode below only has to decide
        // how to redraw.
        jobAdapter.setJobs(jobs);
        if (loadMode == 1)
        {
          // A first load attaches the adapter again rather than calling notifyDataSetChanged.
          jobListView.setAdapter(jobAdapter);
        }
        else if (loadMode == 2 || loadMode == 4)
        {
          // Mode 4 is redrawn like a refresh but has no spinner to close.
          jobAdapter.notifyDataSetChanged();
          if (loadMode == 2)
            jobListView.onRefreshComplete();
        }
        else if (loadMode == 3)
        {
          jobAdapter.notifyDataSetChanged();
          // Scrolls to the first row of the page just added. With 40 rows after a second page, the
          // selection is 40 - 20 = 20.
          jobListView.setSelection(jobAdapter.getCount() - 20);
        }
        // Going back to 0 ends this load, so the scroll listener may start the next one.
        loadMode = 0;
      }

      @Override
      public void onFailure(Throwable e, String response)
      {
        Log.d("hlj", "download fail ref=" + response);
        retryCount++;
        if (retryCount >= 5)
        {
          // The network message appears only on the fifth failure, so later failures do not show
          // it again.
          if (retryCount == 5)
            showMessage("", "網絡故障");
          if (loadMode != 3 && loadMode == 2)
            jobListView.onRefreshComplete();
          loadMode = 0;
          return;
        }
        Log.d("hlj", "re download  search information");
        // Unlike the non-2xx retry above, this retry does not show the loading view.
        loadJobs(false);
      }
    });
  }

  /**
   * The close icon hides the shake overlay, and the shake icon opens WenShakeActivity.
   */
  private void initShakeViews()
  {
    shakeLayout = (FrameLayout)findViewById(R.id.wensearch_shake_layout);
    closeShakeImageView = (ImageView)findViewById(R.id.wensearch_closeshake_imageview);
    closeShakeImageView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v)
      {
        shakeLayout.setVisibility(View.GONE);
      }
	  });
    
    shakeImageView = (ImageView)findViewById(R.id.wensearch_shake_imageview);
    shakeImageView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent();
		    intent.setClass(app.mainActivity, WenShakeActivity.class);
		    startActivity(intent);
		    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
      }
	  });
  }
  private void initViews()
  {
    // Resets the map search paging each time this screen builds its views.
    WenMapSearchActivity.pageNum = 1;
    
    totalTextView = (TextView)findViewById(R.id.wensearch_jobtotal_textview);
    // Tapping the total opens the job list with an empty, URL-encoded keyword condition.
    totalTextView.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View v) 
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        try {
           bundle.putString("searchcondition", "keyword=" + URLEncoder.encode("", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
        intent.putExtras(bundle);
        intent.setClass(app.mainActivity, WenJobListActivity.class);
        startActivity(intent);            
        overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
    }
    });
   
    categoryLayout = (LinearLayout)findViewById(R.id.wensearch_categorysearch_linearlayout);
    // The row height can only be set once layout has run. The listener removes itself after the
    // first pass, so the sizing runs once. Example: a 1084 px wide screen gives width 1080, then
    // 1080/5 = 216, then 216*174/129 = 291 px in integer math.
    categoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels -4;
        // one fifth of the width, scaled to a 129:174 cell
        int height = (width/5)*174/129;
        
        ViewGroup.LayoutParams para = categoryLayout.getLayoutParams();
        para.height = height;
        categoryLayout.setLayoutParams(para);
        
        //remove Listener
        categoryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
 
    final Button wensearchParttimeButton = (Button)findViewById(R.id.wensearch_search_parttime_button);
    final Button wensearchButton = (Button)findViewById(R.id.wensearch_search_button);
    final RelativeLayout relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
    // Swaps the first search panel for the part-time panel; wensearchButton swaps them back.
    wensearchParttimeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        relativeLayout1.setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.relativeLayout2)).setVisibility(View.VISIBLE);        
      }
    });
    
    keywordEditText = (EditText)findViewById(R.id.wensearch_keyword_edittext);
    // Keeps the fixed prefix at the start of the box. Changes made to s inside afterTextChanged
    // fire the watcher again, and the second pass finds the prefix and leaves the text alone.
    keywordEditText.addTextChangedListener(new TextWatcher()
    {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) 
      {
      }
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) 
      {
      }    
    @Override
    public void afterTextChanged(Editable s) 
      {
        String str = s.toString();  
        if (str.contains("快揾搜尋:") == false)
        { 
          s.insert(0, "快揾搜尋:"); 
        }
        
        // Text ending in the prefix without its colon means the user deleted the colon, so the box
        // goes back to the bare prefix.
        if (s.toString().endsWith("快揾搜尋"))
        {
           s.replace(0, s.length(), "快揾搜尋:");
        }
      }
    });
    keywordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only an Enter key-down is handled. Editor actions that arrive with a null event
            // return false and fall back to default handling.
            if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN)
            	return false;
            
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            // Toggles the soft keyboard before leaving the screen.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); 
                
            String keyword = keywordEditText.getText().toString().trim();
            // The empty check runs before the prefix is stripped, so the analytics label still
            // carries the prefix.
            if (keyword == null || keyword.length() == 0)
            	keyword = "";
            else 
            {
        	    app.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Keyword").setLabel(keyword).build());        	
            }
                  	
            Intent intent = new Intent();          
            Bundle bundle = new Bundle();
        
            try 
            {
            	// With the prefix removed, the keyword goes URL-encoded into a keyword= condition
            	// for the tabbed list screen, as a full-time (isparttime 0) search.
            	keyword = keyword.replace("快揾搜尋:", "");          
                bundle.putString("searchcondition", "keyword=" + URLEncoder.encode(keyword, "UTF-8"));
                bundle.putInt("isparttime", 0);
                bundle.putInt("notopview", 1);
            }
            catch (UnsupportedEncodingException e) 
            {
                e.printStackTrace();
            }
            intent.putExtras(bundle);
            intent.setClass(app.mainActivity, WenJobListTabActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);                        
            return true;
        }
    });
    
    parttimeKeywordEditText = (EditText)findViewById(R.id.wensearch_parttime_keyword_edittext);
    parttimeKeywordEditText.addTextChangedListener(new TextWatcher()
    {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) 
      {
      }
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) 
      {
      }    
    @Override
    public void afterTextChanged(Editable s) 
      {
        String str = s.toString();  
        if (str.contains("兼職搜尋:") == false)
        { 
          s.insert(0, "兼職搜尋:"); 
        }
        
        if (s.toString().endsWith("兼職搜尋"))
        {
           s.replace(0, s.length(), "兼職搜尋:");
        }
      }
    });
    parttimeKeywordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN)
            	return false;
            
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); 
                
            String keyword = parttimeKeywordEditText.getText().toString().trim();
            // The part-time box strips its prefix before the empty check, so only real text is
            // tracked.
            keyword = keyword.replace("兼職搜尋:", "");
            if (keyword == null || keyword.length() == 0)
            	keyword = "";
            else 
            {
        	    app.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Keyword").setLabel(keyword).build());        	
            }
                  	
            Intent intent = new Intent();          
            Bundle bundle = new Bundle();
        
            try 
            {
                bundle.putString("searchcondition", "keyword=" + URLEncoder.encode(keyword, "UTF-8"));
                bundle.putInt("isparttime", 1);
            }
            catch (UnsupportedEncodingException e) 
            {
                e.printStackTrace();
            }
            intent.putExtras(bundle);
            // Unlike the main keyword box, this search opens the plain job list and marks where it
            // came from with ref.
            intent.setClass(app.mainActivity, WenJobListActivity.class);
            intent.putExtra("ref", "wensearch");
            startActivity(intent);
            overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);                        
            return true;
        }
    });
    
    wensearchButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        relativeLayout1.setVisibility(View.VISIBLE);
        ((RelativeLayout)findViewById(R.id.relativeLayout2)).setVisibility(View.GONE);   
          
        String keyword = keywordEditText.getText().toString().trim();
        keyword = keyword.replace("兼職搜尋:", "");  
        keyword = keyword.replace("快揾搜尋:", "");  
        if (keyword !=null && keyword.length() != 0)
        {
        }
      }
    });
 
    jobListView = (PullToRefreshListView)findViewById(R.id.wensearch_listview);
    jobListView.setNestedScrollingEnabled(true);
    // The adapter starts empty and is attached below, so the list exists before the first response
    // arrives.
    jobAdapter = new JobListAdapter3(this);
    jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    {
    	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	 {
    		 // position indexes straight into jobs. The same list goes into app.recordListG, and
    		 // the detail activity receives position and the name of this screen to find the row.
    		 Job job = jobs.get(position);
             String category = job.getCategory();
             String label = category+":"+job.getTitle();
       	     app.tracker.send(new HitBuilders.EventBuilder().setCategory("Job").setAction("View").setLabel(label).setCustomDimension(1, job.getCompany()).setCustomDimension(2, job.getLocation()).setCustomDimension(3, job.getIndustry()).build());
       	        	     
    		 app.recordListG = jobs;    		 
             
             Bundle bundle = new Bundle();
      	     bundle.putInt("position", position);
      	     bundle.putString("curactivity", "WenSearchActivity");
    		 Intent intent = new Intent();
      	     intent.putExtras(bundle);
      	     intent.setClass(app.mainActivity, WenJobDetailActivity.class);
      	        startActivity(intent);
    		 overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);           		 		        		 
    		
    	 }
    });
    jobListView.setAdapter(jobAdapter);
 
    // pull to refresh reloads the first page
    jobListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
	{
        @Override
        public void onRefresh() 
        {  
	    	// A refresh starts again from page 1 in mode 2 without the loading view; the spinner
	    	// is closed in loadJobs.
	    	loadMode = 2;
	    	offset = 0;
	    	page = 1;
	        loadJobs(false);
        }
    });
   
	locationImageView = (ImageView)findViewById(R.id.wensearch_location_imageview);
	locationImageView.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v) 
		{	
			// Region data is fetched once into app.primaryList; when it arrives, onRegionsLoaded
			// opens the selector.
			if (app.primaryList == null)
				loadRegions();
			else
				openRegionSearch();
		}
	});
	
	ImageView imageView = (ImageView)findViewById(R.id.wensearch_parttime_imageview);
	imageView.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			try 
			{
				// A single space is sent as the keyword; URLEncoder turns it into "+", so the
				// condition is "keyword=+".
				bundle.putString("searchcondition", "keyword=" + URLEncoder.encode(" ", "UTF-8"));
				bundle.putInt("isparttime", 1);
				bundle.putInt("notopview", 1);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			intent.setClass(app.mainActivity, WenJobListTabActivity.class);
			startActivity(intent);					
			overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);            
		}
	});
	 
    jobListView.setOnScrollListener(new AbsListView.OnScrollListener()
	 {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			
		}
		
		@Override
		public void onScrollStateChanged(AbsListView v, int scrollState)
		{
			// Runs on every scroll state change while the last row is visible, including when
			// scrolling stops at the bottom.
			if ( v.getLastVisiblePosition() == v.getCount() - 1 )		
			{
			  // A load already in progress, including a refresh, blocks a second request.
			  if (loadMode != 0)//don't load multi times
				return;
				
			  // A page with fewer than 20 left is taken as the last page, so nothing more is
			  // fetched.
			  if (leftCount < 20)
			  {
				Log.d("ererer", "ererer");
			    return;
			  }
			    
			  // page and offset advance together, and mode 3 makes loadJobs append and keep the
			  // scroll position.
			  page ++;
			  offset += 20;
			  loadMode = 3;
			  loadJobs(false);			  
			}
		}
	});    
  
    categoryImageView = (ImageView)findViewById(R.id.wensearch_category_imageview);
    categoryImageView.setOnClickListener(new View.OnClickListener()
   	{
  		public void onClick(View v) 
  		{
  			// Categories and industries both have to be loaded; the callback of the last one
  			// to arrive opens the search.
  			if (app.recordListA == null)
  			  loadCategories();
  			// When both lists are already held by app, the category screen opens at once without
  			// any loading.
  			if (app.recordListB == null)
  			  loadIndustries();
  			else if (app.recordListA != null)
  			  openCategorySearch();	 
  		}
  	});
  
    timeImageView = (ImageView)findViewById(R.id.wensearch_time_imageview);
    timeImageView.setOnClickListener(new View.OnClickListener()
   	{
  		public void onClick(View v) 
  		{
  			// Hours data lives in app.recordList; when it arrives, onHoursLoaded opens the screen.
  			if (app.recordList == null)
  			  loadHours();
  			else
  			  openHoursSearch();	 
  		}
  	});
    
    salaryImageView = (ImageView)findViewById(R.id.wensearch_salary_imageview);
    salaryImageView.setOnClickListener(new View.OnClickListener()
   	{
  		public void onClick(View v) 
  		{
			// Salary groups live in app.itemGroups; when they arrive, onSalariesLoaded opens the
			// selector.
			if (app.itemGroups == null)
				loadSalaries();
			else
				openSalarySearch();
  		}
  	});
    
    mapImageView = (ImageView)findViewById(R.id.wensearch_map_imageview);
    mapImageView.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			Intent intent = new Intent();
		    intent.setClass(app.mainActivity, WenMapSearchActivity.class);
		    startActivity(intent);						
		    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);                    					        		
		}
	});   	
    // ask the server how many employers matched the logged-in user
    try {
    	// The match request is sent only when a token is stored; anything it throws is swallowed
    	// by the outer catch.
    	SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
		String token = prefs.getString("token", "");
		
		Log.d("Set userQ.isLogined()", String.valueOf(app.getBackupSessionInfo().isLogined()));
		if (!token.isEmpty()) {
			Log.d("JOBAPPLY", "123456789");
			String s = "https://api.service.example/whistle/employee/match?token=" + token;
			AsyncHttpClient httpclient1 = HttpClientHolder.getClient();
			httpclient1.setCookieStore(app.primaryStore);
			httpclient1.get(s, new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					

				}

				@Override
				public void onSuccess(String response) {
					Log.d("hlj", "response=" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Body holds a plain integer here, the number of matching employers; the
						// dialog appears only when it is positive.
						int job_count = jsonObject.getInt("Body");
						if (job_count > 0){
							final Dialog dialog = new Dialog(WenSearchActivity.this);
							LayoutInflater inflater = getLayoutInflater();
							View dialog_view = inflater.inflate(R.layout.custom_dialog, null);
							// The content is set from the layout id, so its views can only be
							// looked up through the dialog after it is created.
							dialog.setContentView(R.layout.custom_dialog);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							TextView title_txt = (TextView) dialog.findViewById(R.id.txt_dia);
							TextView content_txt = (TextView) dialog.findViewById(R.id.txt_dia2);
							Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
							Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
							title_txt.setText("求職申請合適");
							content_txt.setText("有"+job_count+"位僱主覺得你的求職申請合適");
							// Yes opens the application record list; both buttons hide the dialog
							// first.
							btn_yes.setOnClickListener(new View.OnClickListener()
						      {
						        public void onClick(View v)
						        {  
									dialog.hide();
							        Intent intent = new Intent();
							        intent.setClass(WenSearchActivity.this, WenJobRecordListActivity.class);
							        startActivity(intent);
						        }
						      });
							btn_no.setOnClickListener(new View.OnClickListener()
						      {
						        public void onClick(View v)
						        {
						        	dialog.hide();
						        }
						      });
						}



					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					// A failure with no body shows nothing.
					if (response == null)
						return;
					try {
						JSONObject jsonObject = new JSONObject(response);
						// When Body equals the fixed string checked here, the dialog is shown and
						// the user is also logged out through the main activity; any other Body
						// text is only shown.
						if (jsonObject.getString("Body").equals("重新登入")) {
							ExitDialog quitDialog = new ExitDialog(WenSearchActivity.this, jsonObject.getString("Body"), "");
							quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							quitDialog.show();
							setLoadingVisibility(View.GONE);
							MainActivity mainActivity = app.mainActivity;
							mainActivity.logoutUser();
						} else {
							ExitDialog networkDialog = new ExitDialog(WenSearchActivity.this, jsonObject.getString("Body"), "");
							networkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							networkDialog.show();
							setLoadingVisibility(View.GONE);
						}
						Log.d("response_json", "Fail");
						Log.d("hlj", "download fail ref=" + response);
					} catch (JSONException e1) {

					}
				}
			});
		}
    }catch (Exception e){

	}
  }
    
  private void openCategorySearch()
  {
    Intent intent = new Intent();
    intent.setClass(app.mainActivity, WenCategorySearchActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);          
  }
  
  private void openHoursSearch()
  {
    Intent intent = new Intent();
    intent.setClass(app.mainActivity, WenHoursSearchActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);      
  }
  
  private void openSalarySearch()
  {
    // Both the salary and region selectors get showmode 3.
    Bundle bundle = new Bundle();
    bundle.putInt("showmode", 3);
	Intent intent1 = new Intent();  
    intent1.putExtras(bundle);
    intent1.setClass(this, NewSelectSalaryActivity.class);
	startActivity(intent1);
    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
  }
  
  private void openRegionSearch()
  {
	Intent intent = new Intent();
	Bundle bundle = new Bundle();
	bundle.putInt("showmode", 3);
	intent.putExtras(bundle); 
	intent.setClass(app.mainActivity, QingSelectRegionActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);    	
  }
 
  @Override
  public void onHoursLoaded(boolean success) 
  {
    // The lookup callbacks open their screen only on success; a failed load leaves the user here.
    if (success == false)
      return;
    openHoursSearch();
  }
  @Override
  public void onSalariesLoaded(boolean success)
  {
  	if (!success)
		return;
	openSalarySearch();
  }
  
  /**
   * These flags last as long as this activity. Each category or industry callback sets its own
   * flag, and whichever arrives second opens the category search.
   */
  boolean firstReady = false;
  boolean secondReady = false;
  @Override
  public void onCategoriesLoaded(boolean success) 
  {
    if (success == false)
      return;
    firstReady = true;
    if (secondReady)
      openCategorySearch();   
  }
  
  @Override
  public void onIndustriesLoaded(boolean success) 
  {
    if (success == false)
      return;
    secondReady = true;
    if (firstReady)
      openCategorySearch();      
  }
  
  @Override
  public void onRegionsLoaded(boolean success)
  {
  	if (!success)
  		return;
  	openRegionSearch();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("5551", String.valueOf(requestCode));

    // Request code 5 switches the title bar to the quick-login style: it shows the login view,
    // sets a green background, hides the logo and shows a text title.
    if(requestCode == 5) {
      TextView input = (TextView) findViewById(R.id.titlebar_login_quick_imageview);
      input.setVisibility(View.VISIBLE);

      FrameLayout titleLayout = (FrameLayout)findViewById(R.id.subsettitle_layout);
      titleLayout.setBackgroundColor(Color.parseColor("#76E482"));
      ImageView logoImageView = (ImageView)titleLayout.findViewById(R.id.titlebar_logo_imageview);
      logoImageView.setVisibility(View.GONE);

      TextView titleTextView = (TextView)titleLayout.findViewById(R.id.titlebar_title_textview);
      titleTextView.setText("頭條快搵");
      titleTextView.setVisibility(View.VISIBLE);

    }

  }

  @Override
  public void onBackPressed(){
    super.onBackPressed();
  }




  @Override
  public void onCreate(Bundle savedInstanceState) 
  {	 
    // initViews has to run before loadJobs, because the response handlers use jobListView,
    // totalTextView and jobAdapter.
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_wensearch);
    initViews();
    initShakeViews();
    page = 1;
    // Mode 1 makes the first response attach the adapter rather than append to the list.
    loadMode = 1;
    loadJobs(true);
    
    //AdView
    adView = new PublisherAdView(this);
    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    adView.setAdSizes(AdSize.SMART_BANNER);
    RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.adbannercontainer);
    adContainer.addView(adView);
    Bundle bundle1 = getIntent().getExtras();
    String from = bundle1.getString("ref");

    // String.valueOf turns a missing ref into "null", so the contains check below cannot throw on
    // a null value.
    Log.d("refrefref", String.valueOf(from));
    if(String.valueOf(from).contains("behindmenu") == true){
    }

  }
  
}
