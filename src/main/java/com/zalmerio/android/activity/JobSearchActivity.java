/*
 * Runs the job-search home screen, which has two tabs held in one view flipper: a quick-search
 * form and a browse path that goes from job natures to subnatures. Reference lists are requested
 * with loadReference under IDs 1 (job natures), 2 (industries) and 7 (subnatures), and
 * onReferenceLoaded gets them back under the same IDs, fills the pickers and lists, and
 * re-requests on a null result using the shared failCount. A separate HTTP request fetches the
 * total job count as XML and shows it above the form. A highlight image under the tabs slides
 * between positions that initCursor computes and that TabClickListener and onResume reuse. Both
 * the search button and a subnature tap end in openJobList, which stores the criteria in app
 * settings and starts JobListActivity.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.imageloader.SelectItemDialog;
import app.list.CategorySearchAdapter;
import app.model.Tag;
import app.xml.JobCountXmlHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import session.Analytics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JobSearchActivity extends JobBaseActivity
{
	/**
	 * Child 0 is the search form, child 1 the job-nature list and child 2 the subnature list,
	 * going by the setDisplayedChild calls below.
	 */
	private ViewFlipper viewFlipper;
	private TextView searchTab;
	private TextView browseTab;
	
	private ListView categoryList;
	private CategorySearchAdapter categoryAdapter;
	private ListView subnatureList;
	private CategorySearchAdapter subnatureAdapter;
	
	// search view
	LinearLayout industryLayout;
	LinearLayout natureLayout;
	Button quickSearchButton;
	EditText keywordField;
	TextView industryLabel;
	TextView natureLabel;
	/**
	 * Stays null until its reference load succeeds; the picker click handlers check this and show
	 * a "downloading" toast until then.
	 */
	List<Tag> industries;
	List<Tag> jobNatures;
	/**
	 * Positions in industries and jobNatures, where -1 means nothing is picked; the search button
	 * reads them to decide which criteria to send.
	 */
	int industryIndex = -1;
	int natureIndex = -1;
	private PublisherAdView adView;
	
	/**
	 * Pixel width of the highlight bitmap before scaling.
	 */
	private int cursorWidth;
	/**
	 * Left margin that centres the cursor inside one half of the screen; set in initCursor.
	 */
	private int cursorOffset = 0;
	
	private ImageView cursorView;
	
	/**
	 * Tab currently shown: 0 for search, 1 for browse.
	 */
	private int currentTab = 0;
	private TextView totalCountView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.activity_jobsearch);
		confirmExit = true;
		pageLabel = "Search View";
		showLoginButton = false;
		showQuickLogin = false;
		ImageView btnEmployer = (ImageView) findViewById(R.id.btn_employers);
		// Each header image is downloaded off the main thread and only put into its view once the
		// download finishes.
		new ImageLoadTask((ImageView) findViewById(R.id.btn_employers)).execute("https://www.careerboard.example/images/app/btn-employer.jpg");
		ImageView btnJobSeeker = (ImageView) findViewById(R.id.btn_jobseekers);
		new ImageLoadTask((ImageView) findViewById(R.id.btn_jobseekers)).execute("https://www.careerboard.example/images/app/btn-jobseeker.jpg");
		btnEmployer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				app.mainActivity.tabHost.setCurrentTab(2);
			}
		});
		btnJobSeeker.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				app.mainActivity.tabHost.setCurrentTab(1);
			}
		});
		
		// This order matters: the views and both list adapters must exist before any reference
		// result arrives, because onReferenceLoaded writes into them directly.
		initSearchViews();
		initCursor();
		initBrowseLists();
		// The first argument is the reference ID that onReferenceLoaded later switches on.
		loadReference(2,"https://www.careerboard.example/api/api/refs/industries");
		loadReference(1,"https://www.careerboard.example/api/api/refs/jobnatures");
		loadJobCount();
		// The same view and hidden-event pair is logged again whenever the search tab is selected.
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("section", "search");
		hm.put("name", "hdjobs.search.home");
		Analytics.logView(hm);
		HashMap<String,String> hmb = new HashMap<String,String>();
		hmb.put("section", "search");
		hmb.put("name", "hdjobs.search.home");
		hmb.put("btn_name", "Search");
		Analytics.logHidden(hmb);
		// 添加DFP广告
		adView = new PublisherAdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSizes(AdSize.SMART_BANNER);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adbannercontainer);
		layout.addView(adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Fill-after animation is the only thing keeping the cursor under the browse tab, so it is
		// replayed here when the screen returns while that tab is active.
		if(currentTab == 1)
		{
			// With a 1080 px screen and a 200 px bitmap, cursorOffset is 170 and this moves the
			// cursor from 170 to 170*2+200 = 540.
			Animation ta = new TranslateAnimation(cursorOffset,(cursorOffset*2) + cursorWidth, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(100);
			cursorView.startAnimation(ta);
		}
	}
	
	private void initSearchViews()
	{
		totalCountView = (TextView)findViewById(R.id.qs_totalcount_textview);
		LinearLayout ll = (LinearLayout) findViewById(R.id.qs_main_linearlayout);
		viewFlipper = (ViewFlipper)findViewById(R.id.jobsearch_viewFipper);
		searchTab = (TextView) findViewById(R.id.qs_search_textview);
		browseTab = (TextView) findViewById(R.id.qs_browse_textview);
		
		// The index given to each listener is the tab it selects and the value it stores in
		// currentTab.
		searchTab.setOnClickListener(new TabClickListener(0));
		browseTab.setOnClickListener(new TabClickListener(1));
		
		keywordField = (EditText) findViewById(R.id.qs_keyword_edittext);
		industryLayout = (LinearLayout) findViewById(R.id.qs_jobindustry_linearlayout);
		
		industryLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (industries == null) {
					Toast.makeText(JobSearchActivity.this,
							getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
				}else{
					SelectItemDialog dialog = new SelectItemDialog();
					// The fourth argument, 0 here and 1 for job natures, is the dialogID that
					// onSelectionChanged uses to tell which picker answered.
					dialog.createDialog(app.mainActivity, JobSearchActivity.this, 0, 0, industries, R.style.CustomDialogNew, industryIndex, null);
				}
			}
		});
		
		
		TextView textIndustrylayoutTitle = (TextView) findViewById(R.id.qs_jobindustry_textview);
		industryLabel = (TextView) findViewById(R.id.qs_jobindustry_selected_textview);

		natureLayout = (LinearLayout) findViewById(R.id.qs_jobnature_linearlayout);
		
		natureLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if (jobNatures == null) {
					Toast.makeText(JobSearchActivity.this,
							getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
				}else{
					SelectItemDialog dialog = new SelectItemDialog();
					dialog.createDialog(app.mainActivity, JobSearchActivity.this, 0, 1, jobNatures, R.style.CustomDialogNew, natureIndex, null);
				}
			}
		});
		
		TextView natureLayoutTitle = (TextView) findViewById(R.id.qs_jobnature_textview);
		natureLabel = (TextView) findViewById(R.id.qs_jobnature_selected_textview);
		
		quickSearchButton = (Button) findViewById(R.id.qs_quicksearch_button);
		
		
		quickSearchButton.setOnClickListener(new View.OnClickListener()  
		{
             @Override
             public void onClick(View v)  
             {
            	 String keyword = keywordField.getText().toString().trim();
            	 // A search needs at least one criterion: a keyword, a job nature or an industry;
            	 // with none of them the user only gets a prompt.
            	 if((keyword == null || keyword.length() == 0) && natureIndex == -1 && industryIndex == -1)
 				 {
            		 AlertDialog dialog1 = new AlertDialog.Builder(app.mainActivity).create();
					 dialog1.setTitle("");
					 dialog1.setMessage(getResources().getString(R.string.view_quicksearch_prompt_null));
					 // The button listener is empty because the dialog already closes when the
					 // button is pressed.
					 dialog1.setButton(DialogInterface.BUTTON_POSITIVE,"確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
					 });
					 dialog1.show();									
 				 } else {     
 					// Only the criteria that are set go into the map; a keyword with no picks
 					// gives just the "keyword" entry, and each picked item adds its label.
 					HashMap<String, String> hm = new HashMap<String,String>();
            		 if (keyword != null && keyword.length() > 0)
            		 {
            			 hm.put("keyword", keyword );
            			 HashMap<String, String> hm_keyword = new HashMap<String,String>();
            			 hm_keyword.put("btn_search", keyword );
            			 Analytics.logHidden(hm_keyword);
            		 }
            		 
            		 if (natureIndex > -1) {
     					hm.put("jobnature", jobNatures.get(natureIndex).getLabel());
     				 }
            		 
            		 if (industryIndex > -1) {
     					hm.put("industry", industries.get(industryIndex).getLabel());
     				 }
            		 HashMap<String,String> searchButtonParams = new HashMap<String,String>();
 					 searchButtonParams.put("btn_name", "Search");
 					 Analytics.logHidden(searchButtonParams);
            		 // A null subnature tells openJobList that this is a criteria search rather
            		 // than a browse.
            		 openJobList(hm, null);	
 				}
             }  		  			  
		});
	}
	
	/**
	 * Sizes the tab cursor from the highlight bitmap and the screen width, and stretches the image
	 * across half the screen.
	 */
	private void initCursor()
	{
		cursorView = (ImageView)findViewById(R.id.cursor);
		
		Bitmap  icon = BitmapFactory.decodeResource(getResources(), R.mipmap.top_menu_highlight);
		
		cursorWidth = icon.getWidth();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		// Integer arithmetic: for a 1080 px screen and a 200 px bitmap this gives (540 - 200) / 2
		// = 170.
		cursorOffset = (screenWidth/2 - cursorWidth)/2;
		
		Matrix matrix = new Matrix();
		// The horizontal scale is half the screen width over the bitmap width, so 540 / 200 = 2.7
		// in the example above; the vertical scale stays 1.
		matrix.postScale((screenWidth/2 + 0.0f)/cursorWidth, 1);
		matrix.postTranslate(0, 0);
		
		cursorView.setImageMatrix(matrix);
	}
	
	private void initBrowseLists()
	{
		categoryList = (ListView) findViewById(R.id.categorysearch_listview);
		categoryAdapter = new CategorySearchAdapter(this);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Back handling stays off until the subnature list has actually been shown.
				handlingBack = false;
				// The label is URL-encoded, and the URL is kept in a field so that a failed load
				// can be retried with the same request.
				subnatureUrl = "https://www.careerboard.example/api/api/refs/subnatures?jobnature="+ Uri.encode(jobNatures.get(position).getLabel());
				loadReference(7,subnatureUrl);
			}
		});
		
		
		subnatureList = (ListView) findViewById(R.id.subnaturesearch_listview);
		subnatureAdapter = new CategorySearchAdapter(this);
		subnatureList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is read from the adapter's own items, so the position matches the row
				// the user tapped.
				Tag tag = subnatureAdapter.getItems().get(position);
				HashMap<String,String> hm = new HashMap<String,String>();
				hm.put("section", "browse");
				hm.put("name", "hdjobs.browse." + tag.getCode());
				Analytics.logView(hm);
				HashMap<String,String> hmb = new HashMap<String,String>();
				hmb.put("section", "browse");
				hmb.put("name", "hdjobs.browse." + tag.getCode());
				Analytics.logHidden(hmb);
				// Browsing sends no criteria map, only the subnature label.
				openJobList(null, tag.getLabel());
			}
		});
	}

	
	/**
	 * Shows the loading indicator, requests the job count, reads it from the XML reply with
	 * JobCountXmlHandler and writes it into the count view; onFinish hides the indicator again.
	 */
	private void loadJobCount() {
		setLoadingVisibility(View.VISIBLE);

		HttpClientHolder.getClient().get("https://www.careerboard.example/api/api/jobs/count",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						setLoadingVisibility(View.GONE);	
					}

					@Override
					public void onSuccess(String response) {
						// A success resets the shared counter so that later loads get their full
						// five tries.
						failCount = 0;
						SAXParserFactory factory;
						String jobCount = null;
						try {
							factory = SAXParserFactory.newInstance();
							SAXParser parser = factory.newSAXParser();
							XMLReader xmlReader = parser.getXMLReader();
							// never resolve external entities from the response
							try {
								xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (Exception ignored) {
							}

							JobCountXmlHandler handler = new JobCountXmlHandler();
							xmlReader.setContentHandler(handler);
							InputSource input = new InputSource(
									new StringReader(response));
							xmlReader.parse(input);

							
							jobCount = handler.getJobCount();
							
						} catch (Exception e) 
						{
							e.printStackTrace();
						} 

						Log.d("hlj", "total jobs=" + jobCount);
						// A missing or blank count clears the view instead of showing a sentence
						// with no number in it.
						if(jobCount != null && jobCount.trim().length() != 0)
						{
							totalCountView.setText(Html.fromHtml("職匯網現提供 " + jobCount.trim() + " 職位空缺"));
						}
						else
						{
							totalCountView.setText("");
						}
					}
					
					@Override
					public void onFailure(Throwable err, String ref) {
						Log.d("hlj","download fail ref=" + ref);
						failCount ++;
						// Retries immediately with no delay. The fifth failure shows the message
						// once and ends the load; the count then starts again at 0.
						if(failCount < 5)
						{
							loadJobCount();
						}
						else if(failCount == 5)
						{
							showMessage("", "網絡故障");
							failCount = 0;
						}
					}
				});
	}
	
	/**
	 * One counter is shared by the job-count request and every reference request. Each load gets
	 * five tries; the count starts again at 0 when a load ends.
	 */
	int failCount = 0;
	
	/**
	 * A null list means that load failed. Each failure raises failCount and re-requests the same
	 * ID with the same URL, until the fifth failure shows a network message and resets the count.
	 * For example, a third failed industries load leaves the count at 3 and requests industries
	 * again; an ID 7 failure is retried only if subnatureUrl has been set.
	 */
	@Override
	protected void onReferenceLoaded(int refID, List<Tag> items) {
		if(items == null)
		{
			failCount ++;
			if(failCount >= 5)
			{
				if(failCount == 5)
				{
					showMessage("", "網絡故障");
				}
				failCount = 0;
				return;
			}
			
			if(refID == 1)
			{
				loadReference(1,"https://www.careerboard.example/api/api/refs/jobnatures");
			}
			else if(refID == 2)
			{
				loadReference(2,"https://www.careerboard.example/api/api/refs/industries");
			}
			else if(refID == 7)
			{
				if(subnatureUrl != null)
				{
					loadReference(7,subnatureUrl);
				}
			}
			
			return;
		}
		failCount = 0;
		if (refID == 1) {
			// The adapter is attached only the first time job natures arrive; on later loads only
			// jobNatures is replaced.
			if(this.categoryList.getAdapter() == null)
			{
				categoryAdapter.setItems(items);
				categoryList.setAdapter(categoryAdapter);
			}
			jobNatures = items;
		}
		else if (refID == 2) {
			industries = items;
		}
		else
		{
			// Any ID other than 1 or 2 is treated as a subnature result: the list is filled, the
			// flipper slides left to child 2, and back handling is turned on so that Back returns
			// to the job-nature list.
			subnatureAdapter.setItems(items);
			if(subnatureList.getAdapter() == null)
			{
				subnatureList.setAdapter(subnatureAdapter);
			}
			
			subnatureAdapter.notifyDataSetChanged();
			
			
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(JobSearchActivity.this, R.anim.tab_slide_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(JobSearchActivity.this, R.anim.tab_slide_left_out));
			viewFlipper.setDisplayedChild(2);
			Log.d("hlj", "mIsJobSearchViewFlipperNOThird = true");
			handlingBack = true;
		}
	}

	/**
	 * URL of the last subnature request, kept for retries; stays null until a job nature is
	 * tapped.
	 */
	String subnatureUrl = null;
	
	/**
	 * Slides right from the subnature list back to the job-nature list (child 1), turns back
	 * handling off and always reports that Back was consumed.
	 */
	@Override
	public boolean canHandleBack()
	{
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(JobSearchActivity.this, R.anim.tab_slide_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(JobSearchActivity.this, R.anim.tab_slide_right_out));
		
		viewFlipper.setDisplayedChild(1);
		
		handlingBack = false;
		return true;
	}
	
	/**
	 * dialogID 1 updates the job-nature picker and any other value updates the industry picker; an
	 * index of -1 clears both the label and the stored index. The label shows the tag's code, but
	 * the search sends the tag's label.
	 */
	@Override
	public void onSelectionChanged(int refID, int dialogID, int selectedIndex,
			HashMap<Integer, String> selectedItem) {
		if (dialogID == 1) {
			if (selectedIndex == -1) {
				natureLabel.setText("");
				natureIndex = -1;
			}
			else {
				natureLabel.setText(jobNatures.get(selectedIndex).getCode());
				natureIndex = selectedIndex;
			}
		}
		else {
			if (selectedIndex == -1) {
				industryLabel.setText("");
				industryIndex = -1;
			}
			else {
				industryLabel.setText(industries.get(selectedIndex).getCode());
				industryIndex = selectedIndex;
			}
		}
	}
	
	/**
	 * Each instance switches the flipper to a fixed tab, recolours both tab headers, logs the tab
	 * view and slides the cursor; a click on the tab already shown does nothing.
	 */
	public class TabClickListener implements View.OnClickListener
	{
		private int tabIndex = 0;
		
		public TabClickListener(int tabIndex)
		{
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			if(tabIndex == currentTab)
			{
				return;
			}
			Animation ta = null;
			// Clearing the animations makes a tab switch instant, unlike the subnature slides,
			// which set their own animations.
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			
			// The cursor position under the browse tab; 540 in the 1080 px example.
			int from_X1 = cursorOffset*2 + cursorWidth;
			
			switch(tabIndex)
			{
				case 0:
				{
					if(currentTab == 1)
					{
						ta = new TranslateAnimation(from_X1, 0, 0, 0);
					}
					viewFlipper.setDisplayedChild(0);
					handlingBack = false;
					// The selected tab gets the darker grey and the other tab the lighter one; the
					// values are opaque ARGB colours.
					searchTab.setBackgroundColor(0xff929292);
					browseTab.setBackgroundColor(0xffc1c1c1);
					HashMap<String,String> hm = new HashMap<String,String>();
					hm.put("section", "search");
					hm.put("name", "hdjobs.search.home");
					Analytics.logView(hm);
					HashMap<String,String> hmb = new HashMap<String,String>();
					hmb.put("section", "search");
					hmb.put("name", "hdjobs.search.home");
					hmb.put("btn_name", "Search");
					Analytics.logHidden(hmb);
				}
				break;
				case 1:
				{
					if(currentTab == 0)
					{
						ta = new TranslateAnimation(cursorOffset, from_X1, 0, 0);
					}
					viewFlipper.setDisplayedChild(1);
					handlingBack = false;
					searchTab.setBackgroundColor(0xffc1c1c1);
					browseTab.setBackgroundColor(0xff929292);
					HashMap<String,String> hm = new HashMap<String,String>();
					hm.put("section", "browse");
					hm.put("name", "hdjobs.browse.home");
					Analytics.logView(hm);
					HashMap<String,String> hmb = new HashMap<String,String>();
					hmb.put("section", "browse");
					hmb.put("name", "hdjobs.browse.home");
					Analytics.logHidden(hmb);
				}
				break;
			}
			
			// currentTab is updated before the animation starts, so onResume and later clicks see
			// the new tab.
			currentTab = tabIndex;
			
			
	        // Fill-after keeps the cursor at its end position once the slide finishes.
	        ta.setFillAfter(true);
	        ta.setDuration(300);
	        cursorView.startAnimation(ta);
		}
		
	}
	
	/**
	 * Downloads one image URL on a worker thread and sets the result on the target view once done;
	 * when the download or decoding fails, the view is given a null bitmap.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	    ImageView imageView;

	    public ImageLoadTask(ImageView imageView) {
	        this.imageView = imageView;
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	        String urlString = params[0];
	        Bitmap bitmap = null;
	        try {
	            URL url = new URL(urlString);
	            InputStream in = url.openStream();
	            try {
	                bitmap = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        imageView.setImageBitmap(result);
	    }

	}
	
	/**
	 * Stores the criteria map in app settings (null when browsing) and adds a "subnature" extra
	 * only when one is given, then opens JobListActivity with the left-slide transition.
	 */
	private void openJobList(HashMap<String, String> params,
			String subnature) {
		app.setSettings(params);
		
		
		
		Intent intent = new Intent();
		if(subnature != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("subnature", subnature);
			intent.putExtras(bundle);
		}
		intent.setClass(app.mainActivity, JobListActivity.class);
		
		startActivity(intent);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
		
	}
}
