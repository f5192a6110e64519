/*
 * Lists the jobs the user has applied for. On creation it prepares the list view and an adapter
 * that reads the activity's applications field. It then requests the applied-jobs list and parses
 * the XML reply into JobDetail items. The adapter is attached only when that list is non-empty. An
 * empty or unparseable reply instead shows a dialog whose button closes the screen. Failed
 * requests retry from the failure callback, and every attempt shares retryCount. Tapping a row
 * hands the whole list to the app and opens the job detail screen at that row.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.JobDetail;
import app.xml.JobListHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.RoundCornerListView;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ApplicationHistoryActivity extends JobBaseActivity {

	/**
	 * The request callback, the adapter and the click listener all share these. applications stays
	 * null until a reply parses.
	 */
	RoundCornerListView	listView;
	ApplicationAdapter	adapter;
	List<JobDetail>		applications;
	
	/**
	 * Counts failed requests over the activity's lifetime and is never reset.
	 */
	int retryCount = 0;
	
	private void loadApplications() {
		setLoadingVisibility(View.VISIBLE);
		String url = "https://www.careerboard.example/api/api/jobs/list?type=applied";
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		client.get(url, new AsyncHttpResponseHandler() {
			
	        @Override
	        public void onSuccess(String result) {
	        	try {
			        SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					JobListHandler handler = new JobListHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new StringReader(result)));
					applications = handler.getJobs();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	        	// Also covers a parse exception, because applications then keeps its previous
	        	// value, which is null on the first load.
	        	if (applications == null || applications.size() == 0) {
					AlertDialog dialog = new AlertDialog.Builder(ApplicationHistoryActivity.this).create();
					dialog.setTitle("");
					dialog.setMessage(getResources().getString(R.string.prompt_noapplicationhistory));
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ApplicationHistoryActivity.this.finish();
							overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						}		
					});
					dialog.show();
					return;
	        	}
	        	
	        	// The adapter is set only after the list is known to be non-empty, so getCount
	        	// never runs on a null list.
	        	listView.setAdapter(adapter);
	        }
	        
	    	@Override
	    	public void onFailure(Throwable t, String errorResponse) {
				// retry up to five times, then tell the user once
				retryCount++;
	    		// For example, failures one to four each start a new request. The fifth shows the
	    		// network message once and stops. Any count above five returns silently.
	    		if (retryCount >= 5) {
					if (retryCount == 5) {
						showMessage("", "網絡故障");
					}
	    			return;
	    		}    		
	    		loadApplications();
	    	}
	        
	        @Override
	        public void onFinish() {
	            // Runs after each attempt. The indicator is hidden between a failure and its
	            // retry, and the retry shows it again.
	            setLoadingVisibility(View.GONE);
	        }
	    });
	}

	private void initListView() {
		listView = (RoundCornerListView) findViewById(R.id.item_listview);
		adapter = new ApplicationAdapter(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The tapped job is not passed on its own. The detail screen gets the full list
				// through app state, plus the row position and "from" set to 6.
				app.setCategories(applications);
				Bundle bundle = new Bundle();
				bundle.putInt("from",6);
				bundle.putInt("position", position);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ApplicationHistoryActivity.this,JobDetailActivity.class);
				startActivity(intent);
				ApplicationHistoryActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applicationhistory);
		pageLabel = "Application History View";
		title = "工作申請記錄";
		setupTitleBar(false);
		
		initListView();
		loadApplications();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	public class ApplicationAdapter extends BaseAdapter {
		
        private Activity activity;
      
        public ApplicationAdapter(Activity a) {
            activity = a;
        }
        
        
  		/**
  		 * Null observers are ignored rather than passed to BaseAdapter.
  		 */
  		@Override
  		public void unregisterDataSetObserver(DataSetObserver observer) {
  			if (observer != null) {
  				super.unregisterDataSetObserver(observer);
  			}
  		}
  		
  		public int getCount() {
  			return applications.size();
  		}      

		@Override
		public Object getItem(int position) {
			return applications.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on each call. Its two text views are filled from getWebsite and
		 * getAddress of the JobDetail at index.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.listitem_request, null);
		    TextView titleView = (TextView) v.findViewById(R.id.listitem_request_title_textview);
		    TextView companyView = (TextView) v.findViewById(R.id.listitem_request_company_textview);
		    JobDetail detail = applications.get(index);
		    titleView.setText(detail.getWebsite());
		    companyView.setText(detail.getAddress());
			return v;
		}
	}
	
}
