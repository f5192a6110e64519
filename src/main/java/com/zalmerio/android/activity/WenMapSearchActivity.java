/*
 * Shows job listings near the device's location as map markers, as a bottom list of the selected
 * spot's jobs and as a full list, and opens a detail screen for a tapped job. onCreate and the
 * location callbacks set up the map and a GoogleApiClient. setupMap acts only once both are ready:
 * it takes the last known location and calls search. Each fetch parses the JSON jobs into jobs,
 * groups them by exact coordinates into clusters, redraws one marker per cluster and calls
 * showClusterInfo for the cluster at selectedIndex. Detail screens receive the list through
 * app.recordListG plus an index in the extras.
 */
package com.zalmerio.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageloader.BitmapUtils;
import app.list.JobListAdapter3;
import app.model.Job;
import app.model.MapArea;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The activity is its own Play Services connection callback, map-ready callback and location
 * listener, so the connection, the map and fused location updates all report back into methods of
 * this class.
 */
@SuppressLint("NewApi")   
public class WenMapSearchActivity extends JobBaseActivity  implements
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, LocationListener, GoogleMap.OnMyLocationButtonClickListener {
	/**
	 * These are static, so the coordinates, the last URL and the page number are shared by every
	 * instance and outlive a recreated activity. Latitude and longitude start at 0, and within
	 * this class only setupMap sets them.
	 */
	public static double latitude=0,longitude=0;
	public static String searchUrl="";
	/**
	 * This is the one-based page for previousClick and nextClick. search always requests page 1
	 * and leaves this value unchanged.
	 */
	public static int pageNum= 1;
	private Button locationButton;
	SupportMapFragment mapFragment;
	private GoogleMap googleMap;

	private LocationRequest locationRequest;
	private GoogleApiClient googleApiClient;
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000)         // 5 seconds
			.setFastestInterval(16)    // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Index into clusters of the spot whose marker is highlighted and whose jobs showClusterInfo
	 * lists. Marker taps set it, and search, previousClick and nextClick reset it to 0.
	 */
	int selectedIndex=0;

	/**
	 * Full-result list backed by jobAdapter. Every fetch builds a new adapter and attaches it only
	 * after a non-empty reply is parsed.
	 */
	ListView  itemListView;
	JobListAdapter3 jobAdapter;
	
	/**
	 * itemInfoListView sits inside itemInfoLayout and is the bottom list for the selected map
	 * area, backed by itemInfoAdapter.
	 */
	ListView  itemInfoListView;
	LinearLayout itemInfoLayout;
	
    /**
     * jobs is the full parsed result of the latest reply. clusterJobs is the very list object held
     * by the MapArea currently shown in the bottom list.
     */
    private List<Job> jobs;
    private List<Job> clusterJobs;
    /**
     * Holds one MapArea per distinct coordinate pair, in first-seen order. An area's index here is
     * the index used by markers, markerIndexes and selectedIndex.
     */
    private List<MapArea> clusters;
	/**
	 * Counts failed requests for every fetch in this class. Nothing here resets it, so the cap of
	 * five applies across the activity's lifetime.
	 */
	int retryCount=0;

	TextView noDataView;
	TextView totalText;
	TextView listToggleView;
	private RelativeLayout mapLayout;
	/**
	 * listMode true means the map is showing and the full list is hidden; the list toggle flips
	 * it.
	 */
	Boolean showLoading=true;
	/**
	 * setupMap waits until the Play Services connection has set mapConnected and the map callback
	 * has set mapReady.
	 */
	Boolean mapConnected=false;
	Boolean mapReady=false;
	Boolean listMode=true;
	Boolean locationDialogShown=false;
	/**
	 * Number of jobs in the last full search; nextClick stops paging at this page number.
	 */
	int totalCount=0;
	/**
	 * markers maps a cluster index to its Marker so a redraw can remove it; markerIndexes maps
	 * Marker.getId() back to that index for the tap handlers.
	 */
	private HashMap<Integer, Marker> markers;
	private HashMap<String, Integer> markerIndexes;
	
    JobListAdapter3 itemInfoAdapter;

	/**
	 * Each flag is set when its lookup (categories, industries or employments) is available. The
	 * filter screen opens only when all three are true.
	 */
	private   boolean categoriesReady = false;
	private   boolean industriesReady = false;
	private   boolean jobTypesReady = false;
	/**
	 * Extra query string from the filter screen, appended after an ampersand to every request URL.
	 */
	String searchCondition=null;

	/**
	 * Fetches up to 200 jobs on page 1 around latitude and longitude and rebuilds jobs, clusters,
	 * markers and both lists from the reply. For example, latitude 22.3 and longitude 114.17 give
	 * lat=22.300000&lng=114.170000, because %f prints six decimals. The request is asynchronous,
	 * so the handler below runs later.
	 */
	private void search(final Boolean showLoading){
		searchUrl=String.format("https://www.listings.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f",200, 1,latitude,  longitude);
		if (searchCondition != null && searchCondition.length() > 0)
		{
			// searchCondition is appended verbatim, so it must already be an encoded query
			// fragment without a leading ampersand.
			searchUrl += "&" + searchCondition;
		}
		// 0 and 8 are the values of View.VISIBLE and View.GONE; onFinish hides the indicator again
		// when the request ends.
		if (showLoading) { setLoadingVisibility(0);}
		Log.d("hlj","wenMapSearch url="+searchUrl);

		// The callbacks are onSuccess(String), onFinish() and onFailure.
		// Retries call search again with the same showLoading flag.
		AsyncHttpClient client = HttpClientHolder.getClient();
		jobAdapter = new JobListAdapter3(WenMapSearchActivity.this);

		client.get(searchUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				// A null body counts as a failure. With retryCount at 4, this failure makes it 5,
				// shows the network error message once and stops retrying; later failures return
				// silently.
				if (result == null) {
					Log.d("hlj", "download fail ref=" + result);
					retryCount++;
					if (retryCount >= 5) {
						if (retryCount == 5) {
							showMessage("", "網絡故障");
						}
						return;
					}
					Log.d("hlj", "re download  search information");
					search(showLoading);
					return;
				}

				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("Status");
					// The reply's own Status field must be 2xx, so for example 404 triggers
					// another attempt. Unlike the null path, reaching five failures here shows no
					// message.
					if (status < 200 || status > 299) {
						Log.d("hlj", "download fail ref=" + result);
						retryCount++;
						if (retryCount >= 5) {
							return;
						}
						Log.d("hlj", "re download  search information");
						search(showLoading);
						return;
					}
					// clusters is cleared before parsing, so a reply that fails part way leaves it
					// holding only the jobs read up to that point.
					if (clusters==null)
						clusters=new ArrayList<MapArea>();
					else
						clusters.clear();
					JSONObject body = json.getJSONObject("Body");
					JSONArray vals = body.getJSONArray("jobs");
					jobs = new ArrayList<Job>();
					// org.json throws JSONException for a missing "jobs" key rather than returning
					// null. The empty case removes the old markers and returns early, so
					// syncJobs is skipped.
					if (vals == null || vals.length() == 0) {
						if (markers != null) {
							for (Marker m : markers.values()) m.remove();
							markers.clear();
						}
						jobAdapter.setJobs(jobs);
						// When the full list is on screen (listMode false), the no-data text
						// replaces it.
						if (!listMode) {itemListView.setVisibility(View.INVISIBLE); noDataView.setVisibility(View.VISIBLE);  }
						return;
					} else {
						if (!listMode) {itemListView.setVisibility(View.VISIBLE); noDataView.setVisibility(View.GONE);      }

						// A missing field throws JSONException and stops parsing at that job. The
						// catch only logs, so the markers and the full list keep their previous
						// content while jobs and clusters hold the partial result.
						for (int i = 0; i < vals.length(); i++) {
							JSONObject o = (JSONObject) vals.opt(i);
							Job f = new Job();
							f.setId(o.getInt("id"));
							f.setTitle(o.getString("title"));
							f.setCompany(o.getString("company"));
							f.setPostingDate(o.getString("posting_date"));
							f.setContent(o.getString("content"));
							f.setCategory(o.getString("category"));
							f.setIndustry(o.getString("industry"));
							f.setLocation(o.getString("location"));
							f.setSalaryType(o.getString("salary_type"));

							f.setSalaryFrom(o.getInt("salary_from"));
							f.setSalaryTo(o.getInt("salary_to"));
							f.setHours(o.getString("hours"));
							f.setTel(o.getString("tel"));
							f.setApplyEmail(o.getString("apply_email"));
							f.setApplyWhatsapp(o.getString("apply_whatsapp"));
						    f.setApplyWechat( o.getString("apply_wechat"));
							f.setPayBy(o.getString("pay_by"));
							f.setEmployment(o.getString("employment"));
							f.setAddress(o.getString("address"));
							f.setAddressLat( o.getDouble("address_lat"));
							f.setAddressLng( o.getDouble("address_lng"));
							// The position is the job's index in jobs. The detail screen receives
							// it together with app.recordListG.
							f.setPosition( i);
							Log.d("hlj"," f.lat="+   f.getAddressLat()+"  f.lng="+  f.getAddressLng());
							jobs.add(f);	
							// jobs at the same coordinates share one map area
							boolean found = false;
							// The comparison uses exact doubles: 22.3 and 22.30001 make two areas.
							// Each job is compared with every existing area, so the cost grows
							// with the number of jobs times the number of areas.
							for (MapArea area : clusters) {
								if (f.getAddressLat() == area.getLatitude() && f.getAddressLng() == area.getLongitude()) {
									area.getResults().add(f);
									found = true;
									break;
								}
							}
							if (!found) {
								MapArea area = new MapArea();
								area.setLongitude(  f.getAddressLng());
								area.setLatitude(  f.getAddressLat());
								area.setResults(new ArrayList<Job>());
								area.getResults().add(f);
								clusters.add(area);
							}
						}
						// totalCount is the upper bound that nextClick pages up to.
						totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
						String totalstring=String.format("  附近有 %d 份好工", jobs.size());
						totalCount=jobs.size();
						totalText.setText(totalstring);
								
		
	    				// Markers from the previous reply are removed before the maps are
	    				// replaced. The Start marker added by showMyLocation is not in markers and
	    				// stays.
	    				if (markers != null) {
	    				    for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
	    					entry.getKey();
	    				    entry.getValue().remove();
	    				    }
	    				}
	    				markers = new HashMap<Integer, Marker>();
	    				markerIndexes= new HashMap<String, Integer>();
	    				// Resetting to 0 highlights the first area and keeps selectedIndex a valid
	    				// index for showClusterInfo's clusters.get call.
	    				selectedIndex=0;
	    				int i=0;
	    			    for (MapArea area : clusters) {
	    			    	// The first job of an area supplies the marker position, which by
	    			    	// construction equals the area's coordinates.
	    			    	Job job = area.getResults().get(0);
	    			        Marker marker;
	    			        // The selected area gets an on icon and the others an off icon, each
	    			        // in a single or a more variant by job count. The camera jumps to the
	    			        // selected area at zoom 15. For areas of sizes 1, 3 and 1 with
	    			        // selectedIndex 0, the icons are ico_map_on, ico_map_more_off and
	    			        // ico_map_off.
	    			        if (i == selectedIndex) {
	    			    	     int mark=R.mipmap.ico_map_off;
	    			        	 if (area.getResults().size() == 1) 
	     			        		 mark= R.mipmap.ico_map_on ;			 
	     			        	  else 
	     			        		 mark=R.mipmap.ico_map_more_on;
	     			 
	    			            marker = googleMap.addMarker(new MarkerOptions()
	    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
	    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
	    			        	 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( job.getAddressLat(), job.getAddressLng()), 15));
	    			        } else {
		    			    	 int mark=R.mipmap.ico_map_off ;
		    			        if (area.getResults().size() == 1) 
		     			        	mark= R.mipmap.ico_map_off;			 
		     			        else	
		     			        	mark=R.mipmap.ico_map_more_off;
	     			 
	    			            marker = googleMap.addMarker(new MarkerOptions()
	    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
	    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
	    			        }
	    			         
	                	    // The map assigns marker ids, so this id-to-index map is the only way
	                	    // the tap handlers get from a Marker back to its area.
	                	    markerIndexes.put(marker.getId(), i);	
	                	    markers.put(i, marker);
	                	
	    			        
	    			        i++;

	    			    }
	    			    // It is reached only on a non-empty reply, so clusters has at least index
	    			    // 0 when showClusterInfo reads it.
	    			    showClusterInfo();

				         
	        			jobAdapter.setJobs( jobs); 
			            itemListView = (ListView) findViewById(R.id.item_listview);  
			            itemListView.setAdapter(jobAdapter); 
					
						
					}
				} catch (org.json.JSONException e) {
					Log.d("hlj","jsonexception="+e);
					e.printStackTrace();
				}
				// This line runs after a parsed reply and after a JSON error, but not after the
				// early returns above.
				syncJobs();
			}

			@Override
			public void onFinish() {
				if (showLoading) { setLoadingVisibility(8); }
			}

			@Override
			public void onFailure(Throwable err, String result) {
				// Transport failures share the counter and cap of the null-body case, and the
				// message shows only on the fifth.
				Log.d("hlj", "download fail ref=" + result);
				retryCount++;
				if (retryCount >= 5) {
					if (retryCount == 5)
						showMessage("", "網絡故障");
					return;
				}
				Log.d("hlj", "re download  search information");
				search(showLoading);
			}
		});
	}
	
	
	private void syncJobs() {
		if (jobs == null)
			return;
		}; 


	
    /**
     * Fills the bottom list with the jobs of clusters at selectedIndex and installs its tap
     * handler. clusters must be non-empty and selectedIndex in range, because clusters.get throws
     * otherwise. The fetch handlers call this only after a non-empty reply, and the marker handler
     * catches the error.
     */
    private void showClusterInfo() {

    	 MapArea cluster = clusters.get(selectedIndex);
    	 
         if(cluster == null || cluster.getResults() == null)
         return;

    	 
    	   int rows=2;
	        if (cluster.getResults().size() == 0) 
	        	rows = 0;	
	        else if( cluster.getResults().size() == 1)
	        	rows= 1;	
	        else if( cluster.getResults().size() == 2)
	        	rows=2;	
	        else 
	        	rows=3;
	        
	        totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
	        
	        noDataView = (TextView)findViewById(R.id.nodata_textview) ;
	        itemInfoLayout =(LinearLayout) findViewById(R.id.iteminfo_layout);
	        itemInfoListView =(ListView) findViewById(R.id.iteminfo_listview);
	        
			ViewGroup.LayoutParams item_info_Params = itemInfoLayout.getLayoutParams();
			item_info_Params.height =BitmapUtils.dpToPx(this, 60f) + rows * BitmapUtils.dpToPx(this, 90f);
			item_info_Params.height=321;
			itemInfoLayout.setLayoutParams(item_info_Params); 
	        
			
			  // Returning true for ACTION_MOVE consumes drags, so the list does not scroll under
			  // the finger. Down and up events return false, so taps still reach the item click
			  // listener.
			  itemInfoListView.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View arg0, MotionEvent event) {
		                switch (event.getAction()) {
		                    case MotionEvent.ACTION_MOVE:
		                        return true;
		                }
		            	//allow scroll
		                return false; 
		            }
		        });  
			
			// clusterJobs is the area's own list, so the adapter and the tap handler index the
			// same jobs, in the order the reply listed them.
			clusterJobs =cluster.getResults();
			
	        Log.d("mItemInfoItems",clusterJobs.get(0).getDescription());
	        itemInfoAdapter = new JobListAdapter3(WenMapSearchActivity.this);
	        itemInfoAdapter.setJobs(clusterJobs);
	        
	        // A tap reruns the full search and opens the detail screen only after that response
	        // arrives. The tapped job is read before the response rebuilds clusterJobs.
	        itemInfoListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final Job o=clusterJobs.get(position);
					searchUrl=String.format("https://www.listings.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f",200, 1,latitude,  longitude);
					if (searchCondition != null && searchCondition.length() > 0)
					{
						searchUrl += "&" + searchCondition;
					}
					if (showLoading) { setLoadingVisibility(0);}
					Log.d("hlj","wenMapSearch url="+searchUrl);

					AsyncHttpClient client = HttpClientHolder.getClient();
					jobAdapter = new JobListAdapter3(WenMapSearchActivity.this);

					// This handler repeats search's parsing and marker rebuild but keeps
					// selectedIndex, so the tapped area stays highlighted. Only a parsed reply, or
					// one that ended in a JSON error, goes on to the detail screen. Empty, null
					// and non-2xx replies return first, and their retries go through search, which
					// never opens the detail screen.
					client.get(searchUrl, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							if (result == null) {
								Log.d("hlj", "download fail ref=" + result);
								retryCount++;
								if (retryCount >= 5) {
									if (retryCount == 5) {
										showMessage("", "網絡故障");
									}
									return;
								}
								Log.d("hlj", "re download  search information");
								search(showLoading);
								return;
							}

							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("Status");
								if (status < 200 || status > 299) {
									Log.d("hlj", "download fail ref=" + result);
									retryCount++;
									if (retryCount >= 5) {
										return;
									}
									Log.d("hlj", "re download  search information");
									search(showLoading);
									return;
								}
								if (clusters==null)
									clusters=new ArrayList<MapArea>();
								else
									clusters.clear();
								JSONObject body = json.getJSONObject("Body");
								JSONArray vals = body.getJSONArray("jobs");
								jobs = new ArrayList<Job>();
								if (vals == null || vals.length() == 0) {
									if (markers != null) {
										for (Marker m : markers.values()) m.remove();
										markers.clear();
									}
									jobAdapter.setJobs(jobs);
									itemListView.setAdapter(jobAdapter); 
									if (!listMode) {itemListView.setVisibility(View.INVISIBLE); noDataView.setVisibility(View.VISIBLE);  }
									return;
								} else {
									if (!listMode) {itemListView.setVisibility(View.VISIBLE); noDataView.setVisibility(View.GONE);      }

									for (int i = 0; i < vals.length(); i++) {
										JSONObject o = (JSONObject) vals.opt(i);
										Job f = new Job();
										f.setId(o.getInt("id"));
										f.setTitle(o.getString("title"));
										f.setCompany(o.getString("company"));
										f.setPostingDate(o.getString("posting_date"));
										f.setContent(o.getString("content"));
										f.setCategory(o.getString("category"));
										f.setIndustry(o.getString("industry"));
										f.setLocation(o.getString("location"));
										f.setSalaryType(o.getString("salary_type"));

										f.setSalaryFrom(o.getInt("salary_from"));
										f.setSalaryTo(o.getInt("salary_to"));
										f.setHours(o.getString("hours"));
										f.setTel(o.getString("tel"));
										f.setApplyEmail(o.getString("apply_email"));
										f.setApplyWhatsapp(o.getString("apply_whatsapp"));
									    f.setApplyWechat( o.getString("apply_wechat"));
										f.setPayBy(o.getString("pay_by"));
										f.setEmployment(o.getString("employment"));
										f.setAddress(o.getString("address"));
										f.setAddressLat( o.getDouble("address_lat"));
										f.setAddressLng( o.getDouble("address_lng"));
										f.setPosition( i);
										Log.d("hlj"," f.lat="+   f.getAddressLat()+"  f.lng="+  f.getAddressLng());
										jobs.add(f);	
										boolean found = false;
										for (MapArea area : clusters) {
											if (f.getAddressLat() == area.getLatitude() && f.getAddressLng() == area.getLongitude()) {
												area.getResults().add(f);
												found = true;
												break;
											}
										}
										if (!found) {
											MapArea area = new MapArea();
											area.setLongitude(  f.getAddressLng());
											area.setLatitude(  f.getAddressLat());
											area.setResults(new ArrayList<Job>());
											area.getResults().add(f);
											clusters.add(area);
										}
									}
									totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
									String totalstring=String.format("  附近有 %d 份好工", jobs.size());
									totalCount=jobs.size();
									totalText.setText(totalstring);
											
					
				    				if (markers != null) {
				    				    for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
				    					entry.getKey();
				    				    entry.getValue().remove();
				    				    }
				    				}
				    				markers = new HashMap<Integer, Marker>();
				    				markerIndexes= new HashMap<String, Integer>();
				    				int i=0;
				    			    for (MapArea area : clusters) {
				    			    	Job job = area.getResults().get(0);
				    			        Marker marker;
				    			        if (i == selectedIndex) {
				    			    	     int mark=R.mipmap.ico_map_off;
				    			        	 if (area.getResults().size() == 1) 
				     			        		 mark= R.mipmap.ico_map_on ;			 
				     			        	  else 
				     			        		 mark=R.mipmap.ico_map_more_on;
				     			 
				    			            marker = googleMap.addMarker(new MarkerOptions()
				    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
				    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
				    			        	 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( job.getAddressLat(), job.getAddressLng()), 15));
				    			        } else {
					    			    	 int mark=R.mipmap.ico_map_off ;
					    			        if (area.getResults().size() == 1) 
					     			        	mark= R.mipmap.ico_map_off;			 
					     			        else	
					     			        	mark=R.mipmap.ico_map_more_off;
				     			 
				    			            marker = googleMap.addMarker(new MarkerOptions()
				    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
				    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
				    			        }
				    			         
				                	    markerIndexes.put(marker.getId(), i);	
				                	    markers.put(i, marker);
				                	
				    			        
				    			        i++;

				    			    }
				    			    // The rebuild calls showClusterInfo again, which replaces this
				    			    // listener with a new one bound to the rebuilt clusterJobs.
				    			    showClusterInfo();

							         
				        			jobAdapter.setJobs( jobs); 
						            itemListView = (ListView) findViewById(R.id.item_listview);  
						            itemListView.setAdapter(jobAdapter); 
								
									
								}
							} catch (org.json.JSONException e) {
								Log.d("hlj","jsonexception="+e);
								e.printStackTrace();
							}
							syncJobs();
							// The detail screen reads the job list from this shared field, so the
							// position in the extras must index into this list.
							WenMapSearchActivity.this.app.recordListG = jobs;		  	
							Bundle b = new Bundle();
						    // getPosition is the tapped job's index in the full jobs list that is handed
						    // to the detail screen (a paged job's is pageNum-1).
						    b.putInt("position", o.getPosition());
						    b.putString("curactivity", "WenMapSearchActivity");
					 
						    Intent intent = new Intent();
						    intent.putExtras(b);
						    intent.setClass( WenMapSearchActivity.this, WenJobDetailActivity.class);  
					    	startActivity(intent);
					    	overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);	
				 		
						}

						@Override
						public void onFinish() {
							if (showLoading) { setLoadingVisibility(8); }
						}

						@Override
						public void onFailure(Throwable err, String result) {
							Log.d("hlj", "download fail ref=" + result);
							retryCount++;
							if (retryCount >= 5) {
								if (retryCount == 5)
									showMessage("", "網絡故障");
								return;
							}
							Log.d("hlj", "re download  search information");
							search(showLoading);
						}
					});
					




					
			 	   }
			});
			// The adapter is attached after the listener so the list shows clusterJobs;
			// notifyDataSetChanged then refreshes it.
			itemInfoListView.setAdapter(itemInfoAdapter);
	        itemInfoAdapter.notifyDataSetChanged();
			
    }
    
   
    
	/**
	 * Looks up the views and installs click handlers for the bottom list, the list/map toggle, the
	 * filter button and the full list. Any exception aborts the remaining wiring and is discarded
	 * by the outer catch. It runs from onCreate when permission is already held, and from the
	 * permission result after a grant.
	 */
	private void initViews() {
        try{		
		 	
		 	totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
	        
	        noDataView = (TextView)findViewById(R.id.nodata_textview) ;
	        itemInfoLayout =(LinearLayout) findViewById(R.id.iteminfo_layout);
	        itemInfoListView =(ListView) findViewById(R.id.iteminfo_listview);
	        itemInfoAdapter = new JobListAdapter3(WenMapSearchActivity.this);
	        // showClusterInfo replaces this first bottom-list handler as soon as it runs, because
	        // it installs its own listener on the same view. Unlike that one, this handler picks
	        // the tapped job after the reply arrives.
	        itemInfoListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					searchUrl=String.format("https://www.listings.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f",200, 1,latitude,  longitude);
					if (searchCondition != null && searchCondition.length() > 0)
					{
						searchUrl += "&" + searchCondition;
					}
					if (showLoading) { setLoadingVisibility(0);}
					Log.d("hlj","wenMapSearch url="+searchUrl);

					AsyncHttpClient client = HttpClientHolder.getClient();
					jobAdapter = new JobListAdapter3(WenMapSearchActivity.this);

					client.get(searchUrl, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							if (result == null) {
								Log.d("hlj", "download fail ref=" + result);
								retryCount++;
								if (retryCount >= 5) {
									if (retryCount == 5) {
										showMessage("", "網絡故障");
									}
									return;
								}
								Log.d("hlj", "re download  search information");
								search(showLoading);
								return;
							}

							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("Status");
								if (status < 200 || status > 299) {
									Log.d("hlj", "download fail ref=" + result);
									retryCount++;
									if (retryCount >= 5) {
										return;
									}
									Log.d("hlj", "re download  search information");
									search(showLoading);
									return;
								}
								if (clusters==null)
									clusters=new ArrayList<MapArea>();
								else
									clusters.clear();
								JSONObject body = json.getJSONObject("Body");
								JSONArray vals = body.getJSONArray("jobs");
								jobs = new ArrayList<Job>();
								if (vals == null || vals.length() == 0) {
									if (markers != null) {
										for (Marker m : markers.values()) m.remove();
										markers.clear();
									}
									jobAdapter.setJobs(jobs);
									itemListView.setAdapter(jobAdapter); 
									if (!listMode) {itemListView.setVisibility(View.INVISIBLE); noDataView.setVisibility(View.VISIBLE);  }
									return;
								} else {
									if (!listMode) {itemListView.setVisibility(View.VISIBLE); noDataView.setVisibility(View.GONE);      }

									for (int i = 0; i < vals.length(); i++) {
										JSONObject o = (JSONObject) vals.opt(i);
										Job f = new Job();
										f.setId(o.getInt("id"));
										f.setTitle(o.getString("title"));
										f.setCompany(o.getString("company"));
										f.setPostingDate(o.getString("posting_date"));
										f.setContent(o.getString("content"));
										f.setCategory(o.getString("category"));
										f.setIndustry(o.getString("industry"));
										f.setLocation(o.getString("location"));
										f.setSalaryType(o.getString("salary_type"));

										f.setSalaryFrom(o.getInt("salary_from"));
										f.setSalaryTo(o.getInt("salary_to"));
										f.setHours(o.getString("hours"));
										f.setTel(o.getString("tel"));
										f.setApplyEmail(o.getString("apply_email"));
										f.setApplyWhatsapp(o.getString("apply_whatsapp"));
									    f.setApplyWechat( o.getString("apply_wechat"));
										f.setPayBy(o.getString("pay_by"));
										f.setEmployment(o.getString("employment"));
										f.setAddress(o.getString("address"));
										f.setAddressLat( o.getDouble("address_lat"));
										f.setAddressLng( o.getDouble("address_lng"));
										f.setPosition( i);
										Log.d("hlj"," f.lat="+   f.getAddressLat()+"  f.lng="+  f.getAddressLng());
										jobs.add(f);	
										boolean found = false;
										for (MapArea area : clusters) {
											if (f.getAddressLat() == area.getLatitude() && f.getAddressLng() == area.getLongitude()) {
												area.getResults().add(f);
												found = true;
												break;
											}
										}
										if (!found) {
											MapArea area = new MapArea();
											area.setLongitude(  f.getAddressLng());
											area.setLatitude(  f.getAddressLat());
											area.setResults(new ArrayList<Job>());
											area.getResults().add(f);
											clusters.add(area);
										}
									}
									totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
									String totalstring=String.format("  附近有 %d 份好工", jobs.size());
									totalCount=jobs.size();
									totalText.setText(totalstring);
											
					
				    				if (markers != null) {
				    				    for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
				    					entry.getKey();
				    				    entry.getValue().remove();
				    				    }
				    				}
				    				markers = new HashMap<Integer, Marker>();
				    				markerIndexes= new HashMap<String, Integer>();
				    				int i=0;
				    			    for (MapArea area : clusters) {
				    			    	Job job = area.getResults().get(0);
				    			        Marker marker;
				    			        if (i == selectedIndex) {
				    			    	     int mark=R.mipmap.ico_map_off;
				    			        	 if (area.getResults().size() == 1) 
				     			        		 mark= R.mipmap.ico_map_on ;			 
				     			        	  else 
				     			        		 mark=R.mipmap.ico_map_more_on;
				     			 
				    			            marker = googleMap.addMarker(new MarkerOptions()
				    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
				    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
				    			        	 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( job.getAddressLat(), job.getAddressLng()), 15));
				    			        } else {
					    			    	 int mark=R.mipmap.ico_map_off ;
					    			        if (area.getResults().size() == 1) 
					     			        	mark= R.mipmap.ico_map_off;			 
					     			        else	
					     			        	mark=R.mipmap.ico_map_more_off;
				     			 
				    			            marker = googleMap.addMarker(new MarkerOptions()
				    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
				    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
				    			        }
				    			         
				                	    markerIndexes.put(marker.getId(), i);	
				                	    markers.put(i, marker);
				                	
				    			        
				    			        i++;

				    			    }
				    			    showClusterInfo();

							         
				        			jobAdapter.setJobs( jobs); 
						            itemListView = (ListView) findViewById(R.id.item_listview);  
						            itemListView.setAdapter(jobAdapter); 
								
									
								}
							} catch (org.json.JSONException e) {
								Log.d("hlj","jsonexception="+e);
								e.printStackTrace();
							}
							syncJobs();
							  // position here indexes clusterJobs as rebuilt by showClusterInfo
							  // during the reply above, not the list that was on screen at the
							  // tap.
							  final Job o=clusterJobs.get(position);
							WenMapSearchActivity.this.app.recordListG = jobs;		  	
							Bundle b = new Bundle();
						    b.putInt("position", o.getPosition());
						    b.putString("curactivity", "WenMapSearchActivity");
					 
						    Intent intent = new Intent();
						    intent.putExtras(b);
						    intent.setClass( WenMapSearchActivity.this, WenJobDetailActivity.class);  
					    	startActivity(intent);
					    	overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);	
				 		
						}

						@Override
						public void onFinish() {
							if (showLoading) { setLoadingVisibility(8); }
						}

						@Override
						public void onFailure(Throwable err, String result) {
							Log.d("hlj", "download fail ref=" + result);
							retryCount++;
							if (retryCount >= 5) {
								if (retryCount == 5)
									showMessage("", "網絡故障");
								return;
							}
							Log.d("hlj", "re download  search information");
							search(showLoading);
						}
					});
					




					
			 	   }
			});
			itemInfoListView.setAdapter(itemInfoAdapter);	
			
						
						
			// The toggle switches to the full list by hiding this map wrapper.
			mapLayout = (RelativeLayout)findViewById(R.id.map_layout) ;
			
			
			
		
			LinearLayout  titlebar_filtet_layout =(LinearLayout) findViewById( R.id.titlebar_filtet_layout);
			titlebar_filtet_layout.setVisibility(View.VISIBLE);
		 
			
			listToggleView = (TextView)findViewById(R.id.titlebar_list_textview) ;
			listToggleView.setVisibility(View.INVISIBLE);
			listToggleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			
					// In map mode the first tap hides the map and shows the full list when jobs
					// has entries, or the no-data text when it does not. The next tap restores the
					// map and hides both.
					if (listMode) {
						listMode = false;
                           
						mapLayout.setVisibility(View.INVISIBLE);


						if (jobs != null && jobs.size() > 0) {
							itemListView.setVisibility(View.VISIBLE); 
							noDataView.setVisibility(View.GONE);
			    	    } else	{
							itemListView.setVisibility(View.INVISIBLE); 
							noDataView.setVisibility(View.VISIBLE);
			    	    }
					
						listToggleView.setText("地圖");
					} else {
						listMode = true;
						mapLayout.setVisibility(View.VISIBLE);
						itemListView.setVisibility(View.INVISIBLE);
						noDataView.setVisibility(View.GONE);
						

						listToggleView.setText("列表");
					}
				}
			});
			TextView _filterToggleView = (TextView)findViewById(R.id.titlebar_filter_textview) ;
			_filterToggleView.setVisibility(View.INVISIBLE);
			_filterToggleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   
					// Each missing global lookup starts its loader, and the matching loaded
					// callback sets its flag. With all three lookups already cached, the filter
					// opens straight away.
					if (app.recordListA == null)
						WenMapSearchActivity.this.loadCategories();
					else
						categoriesReady = true;

					if (app.recordListB == null)
						WenMapSearchActivity.this.loadIndustries();
					else
						industriesReady = true;

					if (app.recordListE == null)
						WenMapSearchActivity.this.loadEmployments();
					else
						jobTypesReady = true;

					// If any loader was started, this tap stops here, and whichever callback
					// arrives last calls openFilter.
					if (!categoriesReady || !industriesReady || !jobTypesReady)
						return;

					openFilter();

				}
			});
			itemListView = (ListView) findViewById(R.id.item_listview);      
			jobAdapter = new JobListAdapter3(WenMapSearchActivity.this);                    
			// position indexes jobs, which is shared with the detail screen through
			// app.recordListG.
			itemListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					  
					     // set dataset to global
					 WenMapSearchActivity.this.app.recordListG = jobs;		  	
					 Bundle b = new Bundle();
					 b.putInt("position", position);
						
					 Intent intent = new Intent();
					 b.putInt("position", position);
					 b.putString("curactivity", "WenMapSearchActivity");
					 intent.putExtras(b);
					 intent.setClass( WenMapSearchActivity.this, WenJobDetailActivity.class);  
				     startActivity(intent);
					 overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);	
				  
				}
			});  
  			
        } catch(Exception e){}  
		
	}


	/**
	 * Runs from both onConnected and onMapReady and does nothing until both flags are set.
	 * Whichever finishes second installs the marker handlers and starts the first search. If the
	 * fused provider has no last location yet, no search starts here.
	 */
	private void setupMap() {
		
		if (mapConnected && mapReady) {
			
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
                   try{
					// A marker with no entry yields null, which throws when unboxed to int, and
					// the catch below drops the tap.
					int index = markerIndexes.get(marker.getId());
					WenMapSearchActivity.this.app.recordListG = jobs;
       			 
       			 
					Bundle b = new Bundle();
					// The info window opens the area's first job, whose position is its index in
					// jobs after a full search.
					b.putInt("position", clusters.get(index).getResults().get(0).getPosition());
				         
					Intent intent = new Intent();
					b.putString("curactivity", "WenMapSearchActivity");
					intent.putExtras(b);
					intent.setClass( WenMapSearchActivity.this, WenJobDetailActivity.class);  
				    startActivity(intent);
				    overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);	
				  
                   } catch(Exception e){}
				}
			});
			
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			    @Override
			    public boolean onMarkerClick(Marker marker) {
				   try{  
			    	   // The tapped marker's cluster, as onInfoWindowClick reads it; the "Start" marker has none.
			    	   selectedIndex = markerIndexes.get(marker.getId());
			    	   showClusterInfo();
			    	   Log.d("hlj","setOnMarkerClickListener  marker id="+ marker.getId() +"   Title="+marker.getTitle());
				   } catch(Exception e){}
                   // Returning false lets the map also run its default marker behaviour, centring
                   // the marker and opening its info window, after the bottom list is refreshed.
                   return false;
				 
			    }
			});	
			
			 // latitude and longitude change only here, so every later search and page request
			 // uses this one fix.
			 Location location = LocationServices.FusedLocationApi.getLastLocation( googleApiClient);
			 if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();	
					search(true);
			 }
			 
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // 1006 is the request code openFilter uses. Any other result, or a cancelled filter,
	    // leaves searchCondition unchanged.
	    if(requestCode == 1006) {
	        if(resultCode == RESULT_OK) { 
	        	Log.d("hlj","searchcpndition="+ data.getStringExtra("searchCondition"));
	        	// The new condition is applied with a fresh request for page 1.
	        	searchCondition= data.getStringExtra("searchCondition");
	        	search(true);
	        		 
	           }
	    }
	}


    /**
     * Starts the filter screen for a result, with isshowregion false in its extras. The chosen
     * query string comes back through onActivityResult.
     */
    public void openFilter() {

		Bundle b = new Bundle();
		b.putBoolean("isshowregion", false);
		
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass( WenMapSearchActivity.this, NewWenFilterActivity.class);  
		startActivityForResult(intent,1006);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);	
	}
   
    /**
     * Each loader callback marks its own lookup ready and opens the filter only when the other two
     * are ready as well. A failed load leaves its flag false, so the filter stays closed until a
     * later tap starts that loader again.
     */
    @Override
    public void onEmploymentsLoaded(boolean success) {

		if (!success)
			return;
		
		jobTypesReady = true;

		if (!industriesReady || !categoriesReady)
			return;

		openFilter();
	}
	
    @Override
    public void onIndustriesLoaded(boolean success) {

		if (!success)
			return;
		
		industriesReady = true;

		if (!categoriesReady || !jobTypesReady)
			return;

		openFilter();
	}
	
    @Override
    public void onCategoriesLoaded(boolean success) {

		if (!success)
			return;
		
		categoriesReady = true;

		if (!industriesReady || !jobTypesReady)
			return;

		openFilter();
	}


	@Override
	public void onResume() {	   
		super.onResume();
	}


	@Override
	public void onStop() { 	
		// Updates are removed when the activity is hidden and requested again in onStart, in both
		// cases only while the client is connected.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		super.onDestroy();
	}

	  
	@Override
	public void onStart() {	
		super.onStart();
		if (googleApiClient != null && googleApiClient.isConnected()) {
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						googleApiClient, locationRequest, this);
			} catch(Exception e){}
		}
	}
  

	/**
	 * Sets the layout and title, asks for the map asynchronously, then requests fine location if
	 * it is missing. If permission is already held, it wires the views and starts the location
	 * flow at once. Otherwise onRequestPermissionsResult does this after a grant.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_wenmapsearch);
		showLoginButton = false;
		title = "附近好工"; 
		setupTitleBar(true);
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		
		// The compass starts disabled; setMapCompass toggles it later.
		mapFragment.getMap().getUiSettings().setCompassEnabled(false);		
		mapFragment.getMapAsync(this);
		
		
		try {

			// The request is made only when no rationale should be shown, and its result arrives
			// with code 111.
			if (ContextCompat.checkSelfPermission(WenMapSearchActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
					WenMapSearchActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(WenMapSearchActivity.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						111);
			}


			if (ContextCompat.checkSelfPermission(WenMapSearchActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				initViews();
				showMyLocation(null);
			}

			// Before Android 6.0 there are no runtime prompts, so showMyLocation is called on
			// those releases regardless of the check above.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				showMyLocation(null);
			}
		} catch(Exception e){}
		

	
	}

	/**
	 * Steps back one page and fetches it with count=1, so each page holds a single job. For
	 * example, pageNum 3 becomes 2 and requests page=2. At page 1 the tap does nothing. The reply
	 * redraws markers and both lists as search does, but leaves totalCount and the total text
	 * unchanged.
	 */
	public void previousClick(View v) {
		showLoading=true;
		if(pageNum <=1)
		return;		
		pageNum--;
		Log.d("PageNum",String.valueOf(pageNum));
		searchUrl=String.format("https://www.listings.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f",1, pageNum,latitude,  longitude);
		if (searchCondition != null && searchCondition.length() > 0)
		{
			searchUrl += "&" + searchCondition;
		}
		if (showLoading) { setLoadingVisibility(0);}
		Log.d("hlj","wenMapSearch url="+searchUrl);

		AsyncHttpClient client = HttpClientHolder.getClient();
		jobAdapter = new JobListAdapter3(WenMapSearchActivity.this);

		client.get(searchUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result == null) {
					Log.d("hlj", "download fail ref=" + result);
					retryCount++;
					if (retryCount >= 5) {
						if (retryCount == 5) {
							showMessage("", "網絡故障");
						}
						return;
					}
					Log.d("hlj", "re download  search information");
					// Retries go through search, which requests the full first page of 200 rather
					// than this page.
					search(showLoading);
					return;
				}

				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("Status");
					if (status < 200 || status > 299) {
						Log.d("hlj", "download fail ref=" + result);
						retryCount++;
						if (retryCount >= 5) {
							return;
						}
						Log.d("hlj", "re download  search information");
						search(showLoading);
						return;
					}
					if (clusters==null)
						clusters=new ArrayList<MapArea>();
					else
						clusters.clear();
					JSONObject body = json.getJSONObject("Body");
					JSONArray vals = body.getJSONArray("jobs");
					jobs = new ArrayList<Job>();
					if (vals == null || vals.length() == 0) {
						if (markers != null) {
							for (Marker m : markers.values()) m.remove();
							markers.clear();
						}
						jobAdapter.setJobs(jobs);
						itemListView.setAdapter(jobAdapter); 
						if (!listMode) {itemListView.setVisibility(View.INVISIBLE); noDataView.setVisibility(View.VISIBLE);  }
						return;
					} else {
						if (!listMode) {itemListView.setVisibility(View.VISIBLE); noDataView.setVisibility(View.GONE);      }

						for (int i = 0; i < vals.length(); i++) {
							JSONObject o = (JSONObject) vals.opt(i);
							Job f = new Job();
							f.setId(o.getInt("id"));
							f.setTitle(o.getString("title"));
							f.setCompany(o.getString("company"));
							f.setPostingDate(o.getString("posting_date"));
							f.setContent(o.getString("content"));
							f.setCategory(o.getString("category"));
							f.setIndustry(o.getString("industry"));
							f.setLocation(o.getString("location"));
							f.setSalaryType(o.getString("salary_type"));

							f.setSalaryFrom(o.getInt("salary_from"));
							f.setSalaryTo(o.getInt("salary_to"));
							f.setHours(o.getString("hours"));
							f.setTel(o.getString("tel"));
							f.setApplyEmail(o.getString("apply_email"));
							f.setApplyWhatsapp(o.getString("apply_whatsapp"));
						    f.setApplyWechat( o.getString("apply_wechat"));
							f.setPayBy(o.getString("pay_by"));
							f.setEmployment(o.getString("employment"));
							f.setAddress(o.getString("address"));
							f.setAddressLat( o.getDouble("address_lat"));
							f.setAddressLng( o.getDouble("address_lng"));
							// With count=1 the loop runs once, so for pageNum 3 the position is 2.
							f.setPosition( pageNum-1+i);
							Log.d("hlj"," f.lat="+   f.getAddressLat()+"  f.lng="+  f.getAddressLng());
							jobs.add(f);	
							boolean found = false;
							for (MapArea area : clusters) {
								if (f.getAddressLat() == area.getLatitude() && f.getAddressLng() == area.getLongitude()) {
									area.getResults().add(f);
									found = true;
									break;
								}
							}
							if (!found) {
								MapArea area = new MapArea();
								area.setLongitude(  f.getAddressLng());
								area.setLatitude(  f.getAddressLat());
								area.setResults(new ArrayList<Job>());
								area.getResults().add(f);
								clusters.add(area);
							}
						}
						totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
						String totalstring=String.format("  附近有 %d 份好工", jobs.size());
								
		
	    				if (markers != null) {
	    				    for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
	    					entry.getKey();
	    				    entry.getValue().remove();
	    				    }
	    				}
	    				markers = new HashMap<Integer, Marker>();
	    				markerIndexes= new HashMap<String, Integer>();
	    				// Each page resets the highlight to its first area, and the camera moves
	    				// to that area.
	    				selectedIndex=0;
	    				int i=0;
	    			    for (MapArea area : clusters) {
	    			    	Job job = area.getResults().get(0);
	    			        Marker marker;
	    			        if (i == selectedIndex) {
	    			    	     int mark=R.mipmap.ico_map_off;
	    			        	 if (area.getResults().size() == 1) 
	     			        		 mark= R.mipmap.ico_map_on ;			 
	     			        	  else 
	     			        		 mark=R.mipmap.ico_map_more_on;
	     			 
	    			            marker = googleMap.addMarker(new MarkerOptions()
	    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
	    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
	    			        	 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( job.getAddressLat(), job.getAddressLng()), 15));
	    			        } else {
		    			    	 int mark=R.mipmap.ico_map_off ;
		    			        if (area.getResults().size() == 1) 
		     			        	mark= R.mipmap.ico_map_off;			 
		     			        else	
		     			        	mark=R.mipmap.ico_map_more_off;
	     			 
	    			            marker = googleMap.addMarker(new MarkerOptions()
	    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
	    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
	    			        }
	    			         
	                	    markerIndexes.put(marker.getId(), i);	
	                	    markers.put(i, marker);
	                	
	    			        
	    			        i++;

	    			    }
	    			    showClusterInfo();

				         
	        			jobAdapter.setJobs( jobs); 
			            itemListView = (ListView) findViewById(R.id.item_listview);  
			            itemListView.setAdapter(jobAdapter); 
					
						
						
					}
				} catch (org.json.JSONException e) {
					Log.d("hlj","jsonexception="+e);
					e.printStackTrace();
				}
				syncJobs();
			}

			@Override
			public void onFinish() {
				if (showLoading) { setLoadingVisibility(8); }
			}

			@Override
			public void onFailure(Throwable err, String result) {
				Log.d("hlj", "download fail ref=" + result);
				retryCount++;
				if (retryCount >= 5) {
					if (retryCount == 5)
						showMessage("", "網絡故障");
					return;
				}
				Log.d("hlj", "re download  search information");
				search(showLoading);
			}
		});
		


		
	}
	/**
	 * Advances one page with count=1 until pageNum reaches totalCount from the last full search.
	 * With totalCount 4, the pages run 2, 3 and 4, and a further tap does nothing. Until a search
	 * has set totalCount it is 0, so no page is fetched.
	 */
	public void nextClick(View v) {
	
		totalText = (TextView)findViewById(R.id.jobtotal_textview) ;
		showLoading=true;
		if(pageNum >=totalCount)
		return;		
		pageNum++;
		Log.d("PageNum",String.valueOf(pageNum));
		searchUrl=String.format("https://www.listings.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f",1, pageNum,latitude,  longitude);
		if (searchCondition != null && searchCondition.length() > 0)
		{
			searchUrl += "&" + searchCondition;
		}
		if (showLoading) { setLoadingVisibility(0);}
		Log.d("hlj","wenMapSearch url="+searchUrl);

		AsyncHttpClient client = HttpClientHolder.getClient();
		jobAdapter = new JobListAdapter3(WenMapSearchActivity.this);

		client.get(searchUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result == null) {
					Log.d("hlj", "download fail ref=" + result);
					retryCount++;
					if (retryCount >= 5) {
						if (retryCount == 5) {
							showMessage("", "網絡故障");
						}
						return;
					}
					Log.d("hlj", "re download  search information");
					search(showLoading);
					return;
				}

				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("Status");
					if (status < 200 || status > 299) {
						Log.d("hlj", "download fail ref=" + result);
						retryCount++;
						if (retryCount >= 5) {
							return;
						}
						Log.d("hlj", "re download  search information");
						search(showLoading);
						return;
					}
					if (clusters==null)
						clusters=new ArrayList<MapArea>();
					else
						clusters.clear();
					JSONObject body = json.getJSONObject("Body");
					JSONArray vals = body.getJSONArray("jobs");
					jobs = new ArrayList<Job>();
					if (vals == null || vals.length() == 0) {
						if (markers != null) {
							for (Marker m : markers.values()) m.remove();
							markers.clear();
						}
						jobAdapter.setJobs(jobs);
						itemListView.setAdapter(jobAdapter); 
						if (!listMode) {itemListView.setVisibility(View.INVISIBLE); noDataView.setVisibility(View.VISIBLE);  }
						return;
					} else {
						if (!listMode) {itemListView.setVisibility(View.VISIBLE); noDataView.setVisibility(View.GONE);      }

						for (int i = 0; i < vals.length(); i++) {
							JSONObject o = (JSONObject) vals.opt(i);
							Job f = new Job();
							f.setId(o.getInt("id"));
							f.setTitle(o.getString("title"));
							f.setCompany(o.getString("company"));
							f.setPostingDate(o.getString("posting_date"));
							f.setContent(o.getString("content"));
							f.setCategory(o.getString("category"));
							f.setIndustry(o.getString("industry"));
							f.setLocation(o.getString("location"));
							f.setSalaryType(o.getString("salary_type"));

							f.setSalaryFrom(o.getInt("salary_from"));
							f.setSalaryTo(o.getInt("salary_to"));
							f.setHours(o.getString("hours"));
							f.setTel(o.getString("tel"));
							f.setApplyEmail(o.getString("apply_email"));
							f.setApplyWhatsapp(o.getString("apply_whatsapp"));
						    f.setApplyWechat( o.getString("apply_wechat"));
							f.setPayBy(o.getString("pay_by"));
							f.setEmployment(o.getString("employment"));
							f.setAddress(o.getString("address"));
							f.setAddressLat( o.getDouble("address_lat"));
							f.setAddressLng( o.getDouble("address_lng"));
							f.setPosition( pageNum-1+i);
							Log.d("hlj"," f.lat="+   f.getAddressLat()+"  f.lng="+  f.getAddressLng());
							jobs.add(f);	
							boolean found = false;
						    for (MapArea area : clusters) {
								if (f.getAddressLat() == area.getLatitude() && f.getAddressLng() == area.getLongitude()) {
									area.getResults().add(f);
									found = true;
									break;
								}
							}
							if (!found) {
								MapArea area = new MapArea();
								area.setLongitude(  f.getAddressLng());
								area.setLatitude(  f.getAddressLat());
								area.setResults(new ArrayList<Job>());
								area.getResults().add(f);
								clusters.add(area);
							}
						}
						String totalstring=String.format("  附近有 %d 份好工", jobs.size());
								
		
	    				if (markers != null) {
	    				    for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
	    					entry.getKey();
	    				    entry.getValue().remove();
	    				    }
	    				}
	    				markers = new HashMap<Integer, Marker>();
	    				markerIndexes= new HashMap<String, Integer>();
	    				selectedIndex=0;
	    				int i=0;
	    			    for (MapArea area : clusters) {
	    			    	Job job = area.getResults().get(0);
	    			        Marker marker;
	    			        if (i == selectedIndex) {
	    			    	     int mark=R.mipmap.ico_map_off;
	    			        	 if (area.getResults().size() == 1) 
	     			        		 mark= R.mipmap.ico_map_on ;			 
	     			        	  else 
	     			        		 mark=R.mipmap.ico_map_more_on;
	     			 
	    			            marker = googleMap.addMarker(new MarkerOptions()
	    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
	    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
	    			        	 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( job.getAddressLat(), job.getAddressLng()), 15));
	    			        } else {
		    			    	 int mark=R.mipmap.ico_map_off ;
		    			        if (area.getResults().size() == 1) 
		     			        	mark= R.mipmap.ico_map_off;			 
		     			        else	
		     			        	mark=R.mipmap.ico_map_more_off;
	     			 
	    			            marker = googleMap.addMarker(new MarkerOptions()
	    			                    .position(new LatLng(job.getAddressLat(), job.getAddressLng()))
	    			                    .icon(BitmapDescriptorFactory.fromResource(mark)));
	    			        }
	    			         
	                	    markerIndexes.put(marker.getId(), i);	
	                	    markers.put(i, marker);
	                	
	    			        
	    			        i++;

	    			    }
	    			    showClusterInfo();

				         
	        			jobAdapter.setJobs( jobs); 
			            itemListView = (ListView) findViewById(R.id.item_listview);  
			            itemListView.setAdapter(jobAdapter); 
					
						
						
					}
				} catch (org.json.JSONException e) {
					Log.d("hlj","jsonexception="+e);
					e.printStackTrace();
				}
				syncJobs();
			}

			@Override
			public void onFinish() {
				if (showLoading) { setLoadingVisibility(8); }
			}

			@Override
			public void onFailure(Throwable err, String result) {
				Log.d("hlj", "download fail ref=" + result);
				retryCount++;
				if (retryCount >= 5) {
					if (retryCount == 5)
						showMessage("", "網絡故障");
					return;
				}
				Log.d("hlj", "re download  search information");
				search(showLoading);
			}
		});
		


	





	}
	
	/**
	 * Flips the map's compass and swaps the button background to match. It does nothing until the
	 * fragment exists and the Play Services client is connected.
	 */
	public void setMapCompass(View view) {

        if (mapFragment == null)
			return;
        
		if(googleApiClient==null || !googleApiClient.isConnected()) {
			return;
		}
		

		if(mapFragment.getMap().getUiSettings().isCompassEnabled()){
			 mapFragment.getMap().getUiSettings().setCompassEnabled(false);
			 view.setBackgroundResource(R.mipmap.icon_map_view_off);
		}else{
			 mapFragment.getMap().getUiSettings().setCompassEnabled(true);
			 view.setBackgroundResource(R.mipmap.icon_map_view_on);
		
		}
		
	}


    /**
     * Warns once per activity when GPS or network location is off. If the client is connected, it
     * marks and centres on the last fix; otherwise it builds a client, connects it and tries the
     * marking again 100 ms later. The search itself is started elsewhere, by setupMap after
     * onConnected.
     */
    public void showMyLocation(final View view) {
    	Log.d("showmylocation", "123");
		if (!locationDialogShown) {
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Either provider being off triggers the dialog, and locationDialogShown limits it to
			// one showing even if the user leaves them off.
			if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)  || !locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)
					)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( WenMapSearchActivity.this);   
				builder.setTitle("Location Services Not Active");
				builder.setMessage("Please enable Location Services and GPS");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Show location settings when the user acknowledges the alert dialog
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				Dialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				locationDialogShown = true;
			}
		}

		if(googleApiClient!=null && googleApiClient.isConnected()) {

			view.setBackgroundResource(R.mipmap.icon_map_location_on);

			Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (location != null) {


				double lat = location.getLatitude();
				double lng = location.getLongitude();

				LatLng  latLng = new LatLng( lat, lng );
				LatLng myLocation = new LatLng( lat , lng  );
				// Start markers are not stored in markers, so search redraws leave them in place,
				// and each call adds another.
				googleMap.addMarker( new MarkerOptions().position(myLocation).title("Start"));


				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location.getLongitude()), 15));
			}


		} else {

			// connect is asynchronous; onConnected later sets mapConnected and calls setupMap.
			googleApiClient = new GoogleApiClient.Builder(WenMapSearchActivity.this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
				googleApiClient.connect();


			Handler handler = new Handler();
			// If the connection is not up within 100 ms, the runnable does nothing and onConnected
			// drives the rest.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(googleApiClient!=null && googleApiClient.isConnected()) {

						// The delayed check finds the location button by id because the view
						// argument may be null.
						Button button=(Button)
								findViewById(R.id.get_my_location_button);
						button.setBackgroundResource(R.mipmap.icon_map_location_on);

						Location location = LocationServices.FusedLocationApi.getLastLocation( googleApiClient);
						if (location != null) {


							double lat = location.getLatitude();
							double lng = location.getLongitude();

							LatLng  latLng = new LatLng( lat, lng );
							LatLng myLocation = new LatLng( lat , lng  );
							googleMap.addMarker( new MarkerOptions().position(myLocation).title("Start"));



							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(location.getLatitude(), location.getLongitude()), 15));
						}
					}
				}
			}, 100);
		}

	}


	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false keeps the map's default my-location behaviour.
		return false;
	}


/**
 * Starts high-accuracy location updates, then marks the connection ready and calls setupMap. Any
 * exception, such as a SecurityException from requestLocationUpdates without permission, is
 * swallowed before mapConnected is set. In that case setupMap is not reached from this call.
 */
public void onConnected(Bundle connectionHint) {
	try {
				
		// This is the request that onStart reuses; only its priority is set here.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				
				
		if (ContextCompat.checkSelfPermission(WenMapSearchActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(
				WenMapSearchActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			ActivityCompat.requestPermissions(WenMapSearchActivity.this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					111);

		}

		LocationServices.FusedLocationApi.requestLocationUpdates(
				googleApiClient, locationRequest, this);	
		Log.d("hlj","isMyLocationButtonEnabled="+mapFragment.getMap().getUiSettings().isMyLocationButtonEnabled());
		mapConnected=true;
		setupMap();
					
	} catch(Exception e){}
    
}

@Override
public void onConnectionSuspended(int cause) {
	// Suspension and failure are only logged. mapConnected keeps its value, so a failed connection
	// starts no search.
	Log.i("hlj", "GoogleApiClient connection has been suspend");		
}
@Override
public void onConnectionFailed(ConnectionResult connectionResult) {
	Log.i("hlj", "GoogleApiClient connection has failed");		
}


/**
 * Updates are received but ignored, so the search position stays at the fix read in setupMap.
 */
@Override
public void onLocationChanged(Location location) {
}


/**
 * Stores the map and marks it ready. With permission, it calls setupMap, which searches only if
 * the client is already connected, and clicks the location button so its layout handler runs.
 * Without permission, it asks with code 1111, which onRequestPermissionsResult has no case for.
 */
@Override
public void onMapReady( GoogleMap googleMap) {
	
	this.googleMap = googleMap;	
	mapReady = true;
	


	if (ContextCompat.checkSelfPermission(WenMapSearchActivity.this,
			Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		setupMap();
		locationButton = (Button)
				findViewById(R.id.get_my_location_button);

		locationButton.performClick();
		return;
	}
	ActivityCompat.requestPermissions(WenMapSearchActivity.this,
			new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
			1111);


}


	/**
	 * Only code 111 is handled. On a grant it wires the views, builds a client if none exists and
	 * starts the location flow. A denial leaves the views unwired and no client built.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 111: {
				if (grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(WenMapSearchActivity.this,
							Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						// initViews runs here on the grant path; when permission was already held,
						// onCreate wires the views.
						initViews();
						// Building the GoogleApi client
						if (googleApiClient == null) {

							// This client is built but not connected, so showMyLocation finds it
							// unconnected and builds and connects a fresh one.
							googleApiClient = new GoogleApiClient.Builder(this)
									.addApi(LocationServices.API)
									.addConnectionCallbacks(this)
									.addOnConnectionFailedListener(this).build();
						}



						showMyLocation(null);
					}

				}
				return;


			}

		}
	}


}
