/*
 * Shows news articles grouped by category. onCreate starts loadCategories3, which parses the
 * category list and calls loadMissingArticles. That method starts loadArticles for each category
 * whose items are still null. Every article response stores its items and calls updateView, which
 * fills the sectioned list only once all categories have items. Failed requests retry until a
 * shared counter reaches 5. Tapping a row or a section's "more" control passes that section's
 * items through app.setItemList and opens a detail or list screen.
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

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import app.model.Category;
import app.xml.ArticleListHandler;
import app.xml.CategoryHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MyNewsActivity extends JobBaseActivity {
	ListView articleListView;
	NewsAdapter articleAdapter;

	List<Category> categories;
	/**
	 * Shared by the category request and every article request, and never reset, so failures
	 * anywhere count toward the same limit of 5.
	 */
	int failureCount = 0;
	
	private PublisherAdView adView;
	
	/**
	 * The URL selects one category by its id. The request uses the shared client with a 40-second
	 * timeout and the app's primary cookie store.
	 */
	private void loadArticles(final Category category) {
		String url = "https://www.careers.example/api/api/articles/list" + "?" + "category=" + category.getId();
		AsyncHttpClient mClient = HttpClientHolder.getClient();
		mClient.setTimeout(40000);
		mClient.setCookieStore(app.primaryStore);
		mClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(String st) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser saxParser = spf.newSAXParser();
					XMLReader xreader = saxParser.getXMLReader();
					// External general and parameter entities are turned off before parsing the
					// response.
					xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					ArticleListHandler handler = new ArticleListHandler();
					xreader.setContentHandler(handler);
					xreader.parse(new InputSource(new StringReader(st)));
					// Items are set only when parsing succeeds. If the parse throws, this category
					// is never marked loaded, and updateView keeps waiting on it.
					category.setItems(handler.getArticles());
					
					updateView();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (categories == null)
					return;
			}

			@Override
			public void onFailure(Throwable t, String st) {
				failureCount++;
				if (failureCount >= 5) {
					setLoadingVisibility(View.GONE);
					if (failureCount == 5)
						showMessage("", "網絡故障");
					return;
				}
				// Retries only this category; the others keep their results.
				loadArticles(category);
			}
		});
	}
	
	// shows the list once every category has its articles
	private void updateView() {
		// Returns at the first category whose items are null, so the list appears only when the
		// last article response has been stored.
		for (Category category: categories) {
			if (category.getItems() == null)
				return;
		}
		
		setLoadingVisibility(View.GONE);
		articleAdapter.setSections(categories);
		articleListView.setAdapter(articleAdapter);
	}
	
	/**
	 * Shows the loading indicator, which onFinish hides when this request ends; article requests
	 * started afterwards do not show it again.
	 */
	private void loadCategories3() {
		setLoadingVisibility(View.VISIBLE);
		
		AsyncHttpClient mClient = HttpClientHolder.getClient();
		mClient.setTimeout(40000);
		mClient.setCookieStore(app.primaryStore);
		mClient.get("https://www.careers.example/api/api/articles/categories", new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String st) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser saxParser = spf.newSAXParser();
					XMLReader xreader = saxParser.getXMLReader();
					xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					CategoryHandler handler = new CategoryHandler();
					xreader.setContentHandler(handler);
					xreader.parse(new InputSource(new StringReader(st)));
					categories = handler.getCategories();
					// Runs only after categories has been assigned from a successful parse; a
					// parse exception skips it and no article requests start.
					loadMissingArticles();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (categories == null)
					return;
			}


			@Override
			public void onFailure(Throwable t, String st) {

				failureCount++;
				if (failureCount >= 5) {
					setLoadingVisibility(View.GONE);
					
					if (failureCount == 5)
						showMessage("", "網絡故障");

					return;
				}
				Log.d("hlj", "re download  personal information");
				// The retry reuses this method, so each attempt shows the loading indicator again.
				loadCategories3();
			}
		});
	}
	
	private void loadMissingArticles() {
		for (Category category: categories) {
			if (category.getItems() == null)
				loadArticles(category);
		}
	}
	
	private void setupListView() {
		articleListView = (ListView)findViewById(R.id.article_listview);
		
		articleAdapter = new NewsAdapter(this);
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			
    			// The adapter maps a flat list position to a section index and a row index. A
    			// negative row index returns without opening anything.
    			SectionedListAdapter.FlatPosition data = articleAdapter.getFlatPosition(position);
				if (data.getRowIndex() < 0) {
					return;
				} else {
					// The whole section's items go to app.setItemList, and the bundle carries only
					// the row position and section name, so the detail screen finds the article by
					// position in that list.
					app.setItemList(categories.get(data.getSectionIndex()).getItems());
					
					Bundle bundle = new Bundle();
					bundle.putInt("position", data.getRowIndex());
					bundle.putString("title", categories.get(data.getSectionIndex()).getName());
					Intent nextScreen = new Intent();
    				nextScreen.putExtras(bundle);
    				nextScreen.setClass(quickApp, ArticleDetailActivity.class);
    				startActivity(nextScreen);
    				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
					
				}
    		}
    	});
	}
	
	@Override
	public void onLoadStateChanged(int section) {
		Log.d("hlj", "sectionmoreClicked section=" + section);
		app.setItemList(categories.get(section).getItems());
		Bundle bundle = new Bundle();
		bundle.putString("title", categories.get(section).getName());
		Intent nextScreen = new Intent();
		nextScreen.putExtras(bundle);
		nextScreen.setClass(quickApp, ArticleListActivity.class);
		startActivity(nextScreen);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlecategory_notitle);
        
        confirmExit = true;
        // setupListView must run before loadCategories3, because updateView uses articleAdapter
        // and articleListView when the downloads complete.
        setupListView();
        loadCategories3();
        
        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSizes(AdSize.SMART_BANNER);
        RelativeLayout bannerLinearLayout = (RelativeLayout)findViewById(R.id.adbannercontainer);
		bannerLinearLayout.addView(adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
