/*
 * Shows one employer request fetched by the id passed in the launching intent. loadRequestDetail
 * sends a GET with the shared client and cookie store, parses the XML reply into a Contact and
 * puts its phone field into the WebView as HTML. A failed request starts a new attempt, up to five
 * attempts in all. The save button copies the loaded data into a one-item list on app and opens
 * JobDetailActivity to show it.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.model.Contact;
import app.model.JobDetail;
import app.xml.RequestHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RequestDetailActivity extends JobBaseActivity {
	
	WebView detailWebView;
	Button saveButton;
	String requestId;
	String requestTitle;
	String companyName;
	Contact requestDetail;
	/**
	 * Counts failed attempts for this activity instance and is only ever increased, never reset
	 * after a success.
	 */
	int retryCount = 0;
	
	/**
	 * Each call starts a fresh GET; onFailure calls this method again, so the retries chain one
	 * after another rather than running in parallel.
	 */
	private void loadRequestDetail() {
		
		String url = "https://www.recruitportal.example/api/api/requests/view?id=" + requestId;  
			
		setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
    	client.setTimeout(40000);
    	// Sets app.primaryStore as the client's cookie store before the request is sent.
    	client.setCookieStore(app.primaryStore);
    	client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String s) {
				    
	    		try {
	    			SAXParserFactory factory = SAXParserFactory.newInstance();
	    	        SAXParser saxParser = factory.newSAXParser();
	    	        XMLReader xr = saxParser.getXMLReader();
	    	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	        RequestHandler parseHandler = new RequestHandler();
	    	        xr.setContentHandler(parseHandler);
	    	        xr.parse(new InputSource(new StringReader(s)));
	    	        requestDetail = parseHandler.getRequest();
	    		}catch(Exception e){ 
	    			e.printStackTrace();
	    		}
	    		// Both a failed parse and a reply without a phone field lead to a dialog whose
	    		// only button closes this activity.
	    		if (requestDetail == null || requestDetail.getPhone() == null) {
	    			AlertDialog ad = new AlertDialog.Builder(RequestDetailActivity.this).create(); // this for activity
    	            ad.setTitle("");
    	            ad.setMessage("網絡故障");
    	            ad.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RequestDetailActivity.this.finish();
		    				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						}
    	            });
    	            ad.show();  
	    		} else {
	    			// The phone field of the parsed Contact is loaded as UTF-8 HTML content.
	    			detailWebView.loadDataWithBaseURL("blarg://ignored", requestDetail.getPhone(), "text/html", "utf-8", "");
	    		}
			}

			
			@Override
			public void onFailure(Throwable e, String s) {
				// retry up to five times, the error is shown once at the last attempt
				retryCount++;
				// For example, failures 1 to 4 each start a new attempt; the fifth shows the
				// message and stops; any later failure returns quietly.
				if (retryCount >= 5) {
					if (retryCount == 5) {
						showMessage("","網絡故障");
					}
					return;
				}
				Log.d("recruit", "re download  Requestlist information");
				loadRequestDetail();
			}
			
			@Override
		    public void onFinish() {
				setLoadingVisibility(View.GONE);
		    }
		});
    	
	}
	
	/**
	 * Also binds detailWebView, which onSuccess writes to, so this has to run before
	 * loadRequestDetail.
	 */
	private void initSaveButton() {
		detailWebView = (WebView) findViewById(R.id.requestdetail_webview);
		
		saveButton = (Button) findViewById(R.id.requestdetail_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping before a reply has been parsed does nothing.
				if (requestDetail == null) {
					return;
				}
				List<JobDetail> filterList = new ArrayList<JobDetail>();
				JobDetail jobDetail = new JobDetail();
				// The Contact's email becomes the company, and the title and company name from the
				// intent go into website and address.
				jobDetail.setCompany(requestDetail.getEmail());
				jobDetail.setWebsite(requestTitle);
				jobDetail.setAddress(companyName);
				filterList.add(jobDetail);
				app.setCategories(filterList);
				
				Bundle mBundle = new Bundle();
				// from is 5 and position 0, pointing at the single item placed in app just above.
				mBundle.putInt("from", 5);
				mBundle.putInt("position", 0);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(RequestDetailActivity.this, JobDetailActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_requestdetail);
		
		pageLabel = "Request From Employers Detail View";

		title = "";
		setupTitleBar(false);
		
		// The launching intent has to carry extras with id, title and company; getExtras returning
		// null would make the next line throw.
		Bundle mBundle = getIntent().getExtras();
		requestId = mBundle.getString("id");
		requestTitle = mBundle.getString("title");
		companyName = mBundle.getString("company");
		
		initSaveButton();
		
		loadRequestDetail();
	}
}
