/*
 * Lists articles from the app's shared item list, with a banner ad below. Tapping a row stores the
 * same list back in the app and opens ArticleDetailActivity at the tapped index, passing the page
 * title. The detail screen reads the list back from the app, so both screens share one list
 * instance and its index order.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.list.ArticleListAdapter;
import app.model.Listing;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;

import java.util.List;

public class ArticleListActivity extends JobBaseActivity {
	
	/**
	 * Read from the app in onCreate before setupListView runs; the detail screen reads the same
	 * instance back.
	 */
	List<Listing> articles;
	ListView listView;
	ArticleListAdapter adapter;
	private PublisherAdView adView;
	
	/**
	 * Requires articles to be set first, because the list is handed to the adapter here.
	 */
	private void setupListView() {
		// setup the list view 
		listView = (ListView)findViewById(R.id.article_listview);
		adapter = new ArticleListAdapter(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the list back in the app before navigating, because ArticleDetailActivity
                // takes its pages from there.
                app.setItemList(articles);
                
                
                // Switch to the article detail view 
                Bundle bundle = new Bundle();
                // The keys "position" and "title" are the ones ArticleDetailActivity reads;
                // position is the row index into that same list.
                bundle.putInt("position", position);
                bundle.putString("title", title);
                
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(ArticleListActivity.this, ArticleDetailActivity.class);
                startActivity(intent);
                
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);


                
            }

        });

		// The data is set before the adapter is attached, so the first layout already shows the
		// rows.
		adapter.setArticles(articles);
		listView.setAdapter(adapter);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		
		this.setContentView(R.layout.activity_articlelist);
		
		pageLabel = "News / Article List View";
		
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a "title" extra; it is reused for the title bar and
		// passed on to the detail screen.
		title = extras.getString("title");
		this.setupTitleBar(false);
		
		// Must come before setupListView, which passes this list to the adapter.
		articles = app.getItemList();
		setupListView();
		
		// Create the banner ad and load a request.
        adView = new PublisherAdView(this);
        // SMART_BANNER fits the ad to the screen width; the view goes into the layout's container
        // before loading.
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSizes(AdSize.SMART_BANNER);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adbannercontainer);
        layout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);
        
	}
}
