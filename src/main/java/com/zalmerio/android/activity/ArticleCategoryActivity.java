/*
 * Shows news and article categories as a sectioned list, with a banner ad. Loading runs in two
 * stages. First, loadCategories2 fetches and parses the category list. Then loadMissingArticles
 * starts one article request for each category that has no items yet. Each article reply is stored
 * on its Category, and refreshList fills the adapter only once every category holds items. Both
 * stages share one retryCount and retry from their failure callbacks. Row taps open an article,
 * and onLoadStateChanged opens the full list for the category at the given index. Both pass data
 * through app state.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.list.NewsAdapter;
import app.list.SectionedListAdapter;
import app.model.Category;
import app.xml.ArticleListHandler;
import app.xml.CategoryHandler;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ArticleCategoryActivity extends JobBaseActivity{
	
	ListView		listView;
	NewsAdapter		adapter;
	List<Category>	categories;
	private PublisherAdView adView;
	
	/**
	 * One counter serves the category request and all article requests together. For example,
	 * three failed article requests plus two failed category requests reach the limit of five.
	 */
	int	retryCount = 0;

	
	/**
	 * category is final so the callbacks can store the parsed articles on it and retry with the
	 * same category.
	 */
	private void loadArticles(final Category category) {
		String url = "https://www.careerboard.example/api/api/articles/list?category="+category.getId();
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable t, String errorResponse) {
				retryCount ++;
				if (retryCount >= 5) {
					// This request's onFinish does nothing. The loading indicator is therefore
					// hidden here when retries stop, and in refreshList on success.
					setLoadingVisibility(View.GONE);
					if (retryCount == 5) {
						showMessage("", "網絡故障");
					}
					return;
				}
				loadArticles(category);
			}
			
			@Override
			public void onSuccess(String result) {
			    try {
			        SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					ArticleListHandler handler = new ArticleListHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new StringReader(result)));
					// Storing the items makes this category count as loaded in refreshList and
					// keeps loadMissingArticles from requesting it again.
					category.setItems(handler.getArticles());
					refreshList();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (categories == null || categories.size() == 0) {
					return;
				}
			}
			
			@Override
			public void onFinish() {
			}
		});
	}
	
	// shows the list only once every category has its articles
	private void refreshList() {
		// For example, while three categories are loading, the first two replies to arrive return
		// here and the third fills the adapter.
		for (Category category : categories) {
			if (category.getItems() == null) {
				return;
			}
		}
		setLoadingVisibility(View.GONE);
		adapter.setSections(categories);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Shows the loading indicator. Its onFinish hides it once the category reply is handled, even
	 * while article requests are still running.
	 */
	private void loadCategories2() {
		setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
	    client.get("https://www.careerboard.example/api/api/articles/categories", new AsyncHttpResponseHandler() {

	    	@Override
	    	public void onFailure(Throwable t, String errorResponse) {
				retryCount ++;
				if (retryCount >= 5) {
					setLoadingVisibility(View.GONE);
					if (retryCount == 5) {
						showMessage("", "網絡故障");
					}
					return;
				}
				Log.d("portal", "re download  personal information");
				loadCategories2();
	    	}
	        
	        @Override
	        public void onSuccess(String result) {
	        	try {
			        SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					CategoryHandler handler = new CategoryHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new StringReader(result)));
					categories = handler.getCategories();
					// Runs only after categories is assigned. A parse exception skips it, so no
					// article request starts.
					loadMissingArticles();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				if (categories == null || categories.size() == 0) {
					return;
				}
	        }
	
	        @Override
	        public void onFinish() {
	        	setLoadingVisibility(View.GONE);
	        }
	    });
	    
	}	
	
	/**
	 * Categories that already have items are skipped, so a repeated call requests only the missing
	 * ones.
	 */
	private void loadMissingArticles() {
		for (Category category : categories) {
			if (category.getItems() == null) {
				loadArticles(category);
			}
		}
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.article_listview);
		adapter = new NewsAdapter(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int index,
					long id) {
				// Maps the flat list index to section and row. A row index of -1 marks a section
				// header, which is skipped.
				SectionedListAdapter.FlatPosition position = adapter.getFlatPosition(index);
				if (position.getRowIndex() < 0) {
					return;
				}
				// The whole section's item list goes into app state, and the row index is passed
				// as position alongside it.
				app.setItemList(categories.get(position.getSectionIndex()).getItems());
				Bundle bundle = new Bundle();
				bundle.putInt("position", position.getRowIndex());
				bundle.putString("title", categories.get(position.getSectionIndex()).getName());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ArticleCategoryActivity.this,ArticleDetailActivity.class);
				startActivity(intent);			
				ArticleCategoryActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
	
	@Override
	public void onLoadStateChanged(int state) {
		Log.d("portal", "sectionmoreClicked section=" + state);
		app.setItemList(categories.get(state).getItems());

		Bundle bundle = new Bundle();
		bundle.putString("title", categories.get(state).getName());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(ArticleCategoryActivity.this,ArticleListActivity.class);
		startActivity(intent);			
		ArticleCategoryActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articlecategory);
		pageLabel = "News / Article Categary View";
		title = "資訊/文章";
		setupTitleBar(false);
		// The banner is built in code as a smart-size ad, added to the adbannercontainer layout,
		// and loaded before the list requests start.
		adView = new PublisherAdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSizes(AdSize.SMART_BANNER);    
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.adbannercontainer);
	    layout.addView(adView);
	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
	    		.build();
	    adView.loadAd(adRequest);
		// initListView must run before loadCategories2, because refreshList uses the adapter it
		// creates.
		initListView();
		loadCategories2();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
