/*
 * Lists events fetched as XML and opens an event's link in another app when it is tapped, with a
 * banner ad added below. setUpListView runs first because it creates the adapter and click handler
 * that the success callback of loadEvents later fills and uses. The response is parsed with SAX
 * through EventXmlHandler into events, and the adapter and the click handler both index that list
 * by the same position.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.list.HotItemAdapter;
import app.model.Listing;
import app.xml.EventXmlHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WhatHotActivity extends JobBaseActivity {

	/**
	 * Stays null until a response parses; the click handler reads it by list position.
	 */
	List<Listing> events;
	
	ListView listView;
	HotItemAdapter adapter;
	
	private PublisherAdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_whathot);

		this.confirmExit = true;

		setUpListView();
		loadEvents();

		 // Create an ad.
	    adView = new PublisherAdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    // Smart banner size lets the ad fit the screen width.
	    adView.setAdSizes(AdSize.SMART_BANNER);
		
	 // Add the AdView to the view hierarchy.
	    RelativeLayout adBannerContainer = (RelativeLayout)findViewById(R.id.adbannercontainer);
	    adBannerContainer.addView(adView);
	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

	    adView.loadAd(adRequest);
	}
	
	private void loadEvents(){
		setLoadingVisibility(View.VISIBLE);

		AsyncHttpClient httpClient = HttpClientHolder.getClient();
		httpClient.setTimeout(40000);
		httpClient.setCookieStore(app.primaryStore);

		String path = "https://www.siteone.example/api/api/events/list";

		httpClient.get(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// external entities resolve to nothing
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					EventXmlHandler handler = new EventXmlHandler();

					xr.setContentHandler(handler);
					// Parses the whole response text in memory, and the handler collects the
					// events as elements arrive.
					xr.parse(new InputSource(new StringReader(response)));
					
					events = handler.getEvents();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if(events ==null )
					return;
				
				// Items are given to the adapter before it is attached, so the list draws the
				// parsed events on its first pass.
				adapter.setItems(events);
				
				listView.setAdapter(adapter);
			}

			@Override
			public void onFinish() {

				// Runs after both success and failure, so the loading indicator is hidden either
				// way.
				setLoadingVisibility(View.GONE);
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}

		});
	}
	
	private void setUpListView(){
		listView = (ListView)findViewById(R.id.whathot_listview);
		
		adapter = new HotItemAdapter(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position maps straight into events because the adapter was given the same
				// list in the same order.
				Listing event = events.get(position);
				
				// Hands the event's URL to whatever app handles ACTION_VIEW for it, such as a
				// browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl())));
				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
				
			}
		});
	}
}
