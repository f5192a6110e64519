/*
 * Shows the signed-in user's job application history as a list, fetched as JSON through the shared
 * HTTP client with the token from the "user" preferences. The loadMode field is shared state
 * between the callers and the response handler: 1 rebinds the adapter, 2 refreshes in place, 3
 * appends and hides the footer, and each finished load sets it back to 0, which the scroll
 * listener requires before it starts another load. A title-bar toggle shows checkboxes so chosen
 * records can be posted for deletion, after which the list is reloaded in mode 2. The filter
 * button opens the filter screen only once three lookup lists are known to be loaded, and its
 * result starts a new search.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.JobRecordAdapter;
import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenJobRecordListActivity extends JobBaseActivity  {

	/**
	 * Records currently shown: replaced by a new search or refresh, extended by load-more, and
	 * handed to app.recordListH on a tap so the detail screen can index it by position.
	 */
	private List<Job> jobs;
    /**
     * Holds the "Body" array of the most recent response that passed the status check.
     */
    JSONArray jsonArray = new JSONArray();
	JobRecordAdapter adapter;
	ListView listView;
	View footerView;

	TextView emptyView;
	/**
	 * pageNumber and pageOffset advance by 1 and 20 on each load-more; a new search from the
	 * filter sets pageNumber back to 1.
	 */
	int pageNumber;
	int pageOffset = 0;
	/**
	 * Load-more starts only when this is at least 20.
	 */
	int lastLoadCount = 0;
	/**
	 * Failures counted within the current load; every path that ends a load sets it back to 0.
	 */
	int failCount = 0;
	protected int loadMode; // 1-new search 2-refresh 3-load more
	String lastUrl = null;

	private PublisherAdView adView;
	
	/**
	 * These flags become true as the regions (industryChosen), salaries (locationChosen) and hours
	 * (salaryChosen) lists are found or loaded; openFilter runs once all three are true.
	 */
	private boolean industryChosen = false;
	private boolean locationChosen = false;
	private boolean salaryChosen = false;
	
	/**
	 * Every call stores the url in lastUrl so the failure callbacks can retry the same request.
	 * Each load gets five tries; failCount starts again at 0 when a load ends, whether it
	 * succeeded or gave up.
	 */
	private void loadJobs(String url, Boolean showloading) {
		
		lastUrl = url;
		// The anonymous handler below reads this final copy, so the retries it starts reuse the
		// same loading-indicator choice.
		final Boolean showLoading = showloading;
		if (showLoading)
			setLoadingVisibility(View.VISIBLE);
		// the query string carries the user token, so it is left out of the log
		Log.d("hlj", "wenjoblist url="+url.split("\\?")[0]);
		
		HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String response) {
				Log.d("hlj", "download fail ref="+response);	
				// The fifth failure shows a dialog and ends the load; failCount then starts again
				// at 0 for the next load.
				failCount++;
				
				if (failCount >= 5) {
					// Only the fifth failure shows a dialog; the counter is reset in the same
					// branch, so the next load starts again from 0.
					if (failCount == 5) {
						try {
                            // A null response becomes an empty string, which JSONObject rejects;
                            // the JSONException is caught silently, so no dialog appears, although
                            // the mode cleanup below still runs.
                            JSONObject jsonObject = new JSONObject(response == null ? "" : response);
    
                            // One specific Body text logs the user out and shows
                            // ConfirmExitDialog; any other Body is shown in an ExitDialog.
                            if(jsonObject.getString("Body").equals("重新登入")) {
                            	quickApp.logout();
                            	ConfirmExitDialog dialog = new ConfirmExitDialog(WenJobRecordListActivity.this, jsonObject.getString("Body"), "");
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
    
                                setLoadingVisibility(View.GONE);
                                Log.d("response_json","Fail");
                                
                                Log.d("hlj", "download fail ref="+response);
                            }
                            else {
                            	
                            	ExitDialog dialog = new ExitDialog(WenJobRecordListActivity.this, jsonObject.getString("Body"), "");
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();

                                setLoadingVisibility(View.GONE);
                                Log.d("response_json","Fail");
                                
                                Log.d("hlj", "download fail ref="+response);
                            }
                        } catch (JSONException e) {
                        }
					}
					// A failed load-more hides its footer; a failed refresh sets loadMode to 0 so
					// scrolling can start a load again.
					if (loadMode == 3) {
						footerView.setVisibility(View.GONE);
					} 
					else if (loadMode == 2) {
						loadMode = 0;
					}
					failCount = 0;
				}
				else {
					// retry the same request until five failures in this load
					Log.d("hlj", "re download  search information");
					loadJobs(lastUrl, showLoading);
				}
				
			}
			
			@Override
			public void onFinish() {
				// Runs after each attempt, and hides the indicator only for loads that showed it.
				if (showLoading)
					setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {
			
				// A null body is counted like a network failure; the fifth one shows the generic
				// message through showMessage instead of a server-supplied dialog.
				if (response == null) {
					Log.d("hlj", "download fail ref="+response);	
					failCount++;
					if (failCount >= 5) {
						if (failCount == 5) {
							showMessage("", "網絡故障");
						}
						if (loadMode == 3) {
							footerView.setVisibility(View.GONE);
						} 
						else if (loadMode == 2) {
							loadMode = 0;
						}
						failCount = 0;
					}
					else {
						Log.d("hlj", "re download  search information");
						loadJobs(lastUrl, showLoading);
					}
					return;
				}
					
				List<Job> newjobs = new ArrayList<Job>();
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status=jsonObject.getInt("Status");
					// A Status outside 200–299 is retried; the fifth such response only resets the
					// state, with no message to the user.
					if(status <200 || status >299){
						Log.d("hlj", "download fail ref="+response);	
						failCount++;
						if (failCount >= 5) {
							if (loadMode == 3) {
								footerView.setVisibility(View.GONE);
							} 
							else if (loadMode == 2) {
								loadMode = 0;
							}
							failCount = 0;
							return;
						}
						else {
							Log.d("hlj", "re download  search information");
							loadJobs(lastUrl, showLoading);
						}
						return;
					}
					jsonArray = jsonObject.getJSONArray("Body");
					// Each Body entry becomes a Job; getInt and getString throw on a missing key,
					// which ends the loop while keeping the entries already parsed, so if the
					// third of five entries lacks "tel", two jobs are kept.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonOb = (JSONObject)jsonArray.opt(i);
						Job job = new Job();
						job.setId(jsonOb.getInt("id"));
						job.setTitle(jsonOb.getString("title"));
						job.setCompany(jsonOb.getString("company"));
						job.setPostingDate(jsonOb.getString("posting_date"));
						job.setContent(jsonOb.getString("content"));
						job.setCategory(jsonOb.getString("category"));
						job.setIndustry(jsonOb.getString("industry"));
						job.setLocation(jsonOb.getString("location"));
						job.setSalaryType(jsonOb.getString("salary_type"));
						job.setSalaryFrom(jsonOb.getInt("salary_from"));
						job.setSalaryTo(jsonOb.getInt("salary_to"));
						job.setHours(jsonOb.getString("hours"));
						job.setTel(jsonOb.getString("tel"));
						job.setApplyEmail(jsonOb.getString("apply_email"));
						job.setApplyWhatsapp(jsonOb.getString("apply_whatsapp"));
						job.setApplyWechat(jsonOb.getString("apply_wechat"));
						job.setPayBy(jsonOb.getString("pay_by"));
						job.setEmployment(jsonOb.getString("employment"));
						job.setMatch(jsonOb.getBoolean("is_match"));
						String apply_date = jsonOb.getString("apply_date");
						// Keeps only the text before the first space of apply_date; a value with
						// no space is kept whole.
						job.setApplyDate(apply_date.split(" ")[0]);
						Log.d("FID",String.valueOf(job.getFid()));

						
						newjobs.add(job);
						
					}
				
				} catch (JSONException e) {
					Log.d("hlj", "jsonexception="+e);	
					e.printStackTrace();
				}
				
				// Mode 3 appends the new page; every other mode replaces the list, so a failed
				// parse in those modes empties it.
				if (loadMode == 3) {
					jobs.addAll(newjobs);
				}
				else {
					jobs = newjobs;
				}

				// The list becomes INVISIBLE rather than GONE while the empty-state text is shown.
				if (jobs.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
				else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
				adapter.setRecords(jobs);
				
				// A new search attaches the adapter; modes 2 and 4 only notify it; load-more
				// notifies it and hides the footer.
				if (loadMode == 1)
					listView.setAdapter(adapter);
				else if (loadMode == 2 || loadMode == 4) {
					adapter.notifyDataSetChanged();
					if(loadMode == 4){
						
					}
					
				}
				else if (loadMode == 3) {
					adapter.notifyDataSetChanged();
					footerView.setVisibility(View.GONE);
				}
				
				// Marks the load as finished, which lets the scroll listener start the next one.
				loadMode = 0;
				failCount = 0;
				
			}
		});
	}
	
	/**
	 * Uses an empty token when none is stored; new search, refresh and load-more all request this
	 * same URL.
	 */
	private String getApplyHistoryUrl() {
		 SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		 String token = settings.getString("token", "");
		return "https://www.portal.example/whistle/employee/apply_history?token="+token;
	}
	
	private void initViews() {

	    emptyView = (TextView)findViewById(R.id.nodata_textview);
	    
		// Connects the title-bar filter, the list with its load-more footer, the checkbox
		// selection mode and the delete confirmation.
		LinearLayout filterLayout = (LinearLayout)findViewById(R.id.titlebar_filtet_layout);
		filterLayout.setVisibility(View.VISIBLE);
		
		final TextView filterText = (TextView)findViewById(R.id.titlebar_filter_textview);
		final TextView deleteButton = (TextView)findViewById(R.id.delete_button);
		
		filterText.setVisibility(View.INVISIBLE);
		filterText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each lookup list already held on app sets its flag at once; a missing one is
				// fetched and its callback sets the flag, so the filter opens here only when all
				// three were cached.
				if (app.primaryList == null) {
					loadRegions();
				}
				else {
					industryChosen = true;
				}
				
				if (app.itemGroups == null) {
					loadSalaries();
				}
				else {
					locationChosen = true;
				}
				
				if (app.recordList == null) {
					loadHours();
				}
				else {
					salaryChosen = true;
				}

				if (industryChosen && locationChosen && salaryChosen)
					openFilter();
			}});


		listView = (ListView)findViewById(R.id.item_listview);
		listView.setDividerHeight(10);
		listView.setDivider(getResources().getDrawable(R.drawable.transperent_color));

		adapter = new JobRecordAdapter(this);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added before any adapter is set, which older ListView versions require for
		// addFooterView.
		footerView =  inflater.inflate(R.layout.listview_footer, null, false);
	    
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		listView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is the last row, so this fires when a scroll state change happens
				// with the footer visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (loadMode == 0) {
						if (lastLoadCount < 20)
							return;
						
						pageNumber++;
						pageOffset += 20;
						loadMode = 3;
						footerView.setVisibility(View.VISIBLE);
						
						loadJobs(getApplyHistoryUrl(), false);
						
						
					}
				}
			}});
		listView.setOnItemClickListener(new OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {

					// The footer follows all records, so a tapped record's position is also its
					// index in jobs.
					app.recordListH = jobs;	
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(WenJobRecordListActivity.this, WenJobRecordDetailActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

		        }
		    });

		//delete box button

		deleteButton.setVisibility(deleteButton.GONE);
		
		
		// Selection mode starts off; the quick-check icon turns it on and the cancel text turns it
		// off.
		adapter.showCheckboxes = false;
		adapter.notifyDataSetChanged();

		final ImageView checkboxQuickView = (ImageView)findViewById(R.id.titlebar_checkbox_quick_imageview);
		final TextView cancelView = (TextView)findViewById(R.id.titlebar_cancel_imageview);
		
		checkboxQuickView.setVisibility((ImageView.VISIBLE));
		checkboxQuickView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkboxQuickView.setVisibility((ImageView.GONE));
				cancelView.setVisibility((TextView.VISIBLE));
				deleteButton.setVisibility((TextView.VISIBLE));
				
				adapter.showCheckboxes = true;
				adapter.notifyDataSetChanged();
			}		
			
		});
		
		cancelView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				cancelView.setVisibility((TextView.GONE));
				checkboxQuickView.setVisibility((ImageView.VISIBLE));
				deleteButton.setVisibility((TextView.GONE));
				
				adapter.showCheckboxes = false;
				adapter.notifyDataSetChanged();	
			}
			
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {

			    // The dialog's views are looked up after setContentView, from the dialog rather
			    // than the activity.
			    final Dialog dialog = new Dialog(WenJobRecordListActivity.this);
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.custom_dialog,null);
				dialog.setContentView(R.layout.custom_dialog);

			
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				TextView titlebox = (TextView) dialog.findViewById(R.id.txt_dia);
		    	TextView maindia = (TextView) dialog.findViewById(R.id.txt_dia2);
		    	Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		    	Button btnNo = (Button) dialog.findViewById(R.id.btn_no);	
				
				titlebox.setText("刪除求職記錄");
		    	maindia.setText("你確定要刪除求職紀錄?");
		    	
		    	btnYes.setOnClickListener(new OnClickListener()
		    	{
		    		@Override
		    		 public void onClick(View arg0) 
		    		 {
	

		    		 	dialog.hide();
		    		 	
		    		 	SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		    		 	String token = settings.getString("token", "");
		    		 	
		    		 	String url = "https://www.portal.example/whistle/employee/delete_apply_history?token="+token;
		    		 	
		    		 	AsyncHttpClient client = HttpClientHolder.getClient();
		    		 	
		    		 	JSONObject jsonObject = new JSONObject();
		    		 	
		    		 	try  {
		    		 		// The map's values are the ids sent as job_id, in HashMap iteration
		    		 		// order; with nothing checked a message is shown and no request is
		    		 		// sent.
		    		 		HashMap<String, Integer> checkboxState = adapter.getCheckedIds();
		    		 		JSONArray jsonArr = new JSONArray();	
		    		 		if(checkboxState.size() <= 0 ){
		    		 			ExitDialog dialog2 = new ExitDialog(WenJobRecordListActivity.this, "最少剔選一個記錄", "");
			                    dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			                    dialog2.show();
			                    return;
		    		 		}
		    		 		else{
		    		 			
		    		 			for (String digit2 : checkboxState.keySet()) {
				    		        jsonArr.put(checkboxState.get(digit2));
				    		        
				    		        Log.d("JobIDS",String.valueOf(checkboxState.get(digit2)));
				    		    }
				    		 	
				    		 	
				    		 	Log.d("JobIDS","token present: "+!token.isEmpty());
				    		 	
				    		 	jsonObject.put("job_id", jsonArr);
				    		 	jsonObject.put("token", token);
		    		 		}
		    			 	

		    		 	}catch (JSONException e) {
							Log.d("response_json","JsonError");
							e.printStackTrace();
						}
		    		 	
		    		 	
		    		 	ByteArrayEntity entity = null;
		    		 	
						try {
							// UTF-8 is a charset every Java platform must support, so this catch
							// does not run in practice.
							entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
							entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		    		 	
		    		 	client.post(WenJobRecordListActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {
							@Override
							public void onFinish() {
								adapter.notifyDataSetChanged();
							}
							
							@Override
							public void onSuccess(String response) {
								Log.d("ApplySuccess","123");
								try {
									JSONObject jsonObject = new JSONObject(response);
									int status=jsonObject.getInt("Status");
									// Only Status 200 counts here; it reloads in refresh mode and
									// clicks cancel to leave selection mode.
									if(status == 200){
										loadMode = 2;
										loadJobs(getApplyHistoryUrl(), true);
										cancelView.performClick();

										Log.d("showmylocation","Testing");
									}

								} catch (JSONException e) {
								}
								
							}

							@Override
							public void onFailure(Throwable error, String response) {
								Log.d("ApplySuccess","fail");
								
								try {
									// A null response turns into an empty string that JSONObject
									// rejects, so no dialog is shown in that case.
									JSONObject jsonObject = new JSONObject(response == null ? "" : response);
	
									ExitDialog dialog = new ExitDialog(WenJobRecordListActivity.this, jsonObject.getString("Body"), "");
				                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				                    dialog.show();
	
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						});
		    		 }
		    	});
				btnNo.setOnClickListener(new OnClickListener(){
		    		@Override
		    		 public void onClick(View arg0){
		    			dialog.hide();
		    		}
		    	});

		    	
		    }
		});
		
		Log.d("mAdapter.getCount()", String.valueOf(listView.getChildCount()));
	}


	
	/**
	 * The three loaded callbacks mirror the filter click: on success each sets its own flag and
	 * opens the filter if the other two are already set.
	 */
	@Override
	public void onHoursLoaded(boolean success) {
		if (!success)
			return;

		salaryChosen = true;
		if (locationChosen && industryChosen)
			openFilter();
	}

	@Override
	public void onSalariesLoaded(boolean success) {
		if (!success)
			return;

		locationChosen = true;
		if (industryChosen && salaryChosen)
			openFilter();
	}

	@Override
	public void onRegionsLoaded(boolean success) {
		if (!success)
			return;

		industryChosen = true;
		if (locationChosen && salaryChosen)
			openFilter();
	}

	public void openFilter() {
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshowregion", true);
		Intent i = new Intent();
		i.putExtras(bundle);
		i.setClass(this, NewWenFilterActivity.class);
		// Request code 1006 is the one onActivityResult checks for the filter result.
		startActivityForResult(i, 1006);
        
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);


        // Only an OK result from the filter screen starts a new search, in mode 1 so the response
        // rebinds the adapter.
        if(requestCode == 1006 && resultCode == Activity.RESULT_OK)
        {
        	String keyword = data.getStringExtra("searchCondition");
        	int isparttime = data.getIntExtra("isparttime", 0);
			
		    pageNumber = 1;
		    loadMode = 1;
		    
			loadJobs(getApplyHistoryUrl(), true);
        }

	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up its views, and loadMode must be 1
		// before the first load so the response attaches the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenjobrecordlist);
		
		showLoginButton = false;
		title = "快搵求職記錄";	
		setupTitleBar(true);
		initViews();
		
		pageNumber = 1;
		loadMode = 1;
		try {
			String key = URLEncoder.encode("工", "UTF-8");
		    key = "keyword="+key;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		loadJobs(getApplyHistoryUrl(), true);



		
		// The banner is built in code and added to the adbannercontainer layout before its request
		// is loaded.
		adView = new PublisherAdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSizes(AdSize.SMART_BANNER);

		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.adbannercontainer);
		layout.addView(adView);


		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		adView.loadAd(adRequest);
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
}
