/*
 * Shows articles from the app's shared item list as swipeable WebView pages, starting at the
 * position passed in the launching intent, with a banner ad below. Each page is built from one
 * Listing, using its city, region, salary and category fields as heading, subheading, image source
 * and body. If the body is already present, the page is rendered at once. Otherwise the article is
 * fetched as XML and parsed with a SAX handler. The result is written back into the same shared
 * Listing and then rendered, so revisiting that page skips the request.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import app.model.KeyValue;
import app.model.Listing;
import app.xml.ArticleHandler;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ArticleDetailActivity extends JobBaseActivity {
	
	/**
	 * The same list instance the app holds; the adapter reads its size and writes fetched article
	 * data back into its items.
	 */
	List<Listing> articles;
	ArticlePagerAdapter pagerAdapter;
	ViewPager viewPager;
	/**
	 * Starts at -1 so the first setPrimaryItem call, for position 0 or higher, is never taken as a
	 * repeat.
	 */
	int currentPosition = -1;
	private PublisherAdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        

		this.setContentView(R.layout.activity_articledetail);
		
		pageLabel = "News / Article Detail View";
		// May be null; getCount then reports zero pages instead of failing.
		articles = app.getItemList();
		
		Bundle extras = getIntent().getExtras();
		// The caller must supply both "title" and "position" extras; ArticleListActivity puts
		// exactly these two keys.
		title = extras.getString("title");
		int itemposition = extras.getInt("position");
				
		this.setupTitleBar(false);
		viewPager = (ViewPager)findViewById(R.id.item_viewpager);
		pagerAdapter = new ArticlePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Every callback is empty, so page changes trigger nothing beyond the adapter's own
		// handling.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			 
            @Override
            public void onPageSelected(int arg0) {
                       
            }
 
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
 
            }
 
            @Override
            public void onPageScrollStateChanged(int state) {
 
            }
 
         });
		
		// Runs after setAdapter so the pager already knows how many pages exist when jumping to
		// the tapped article.
		viewPager.setCurrentItem(itemposition);
		
		// Create the banner ad and load a request.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // SMART_BANNER sizes the ad to the screen width, so only the ad unit id needs setting.
        adView.setAdSizes(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adbannercontainer);
        // The ad view is added to the layout's container before the request loads, so it appears
        // as soon as an ad arrives.
        layout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);

	}
	
	/**
	 * Each page view is its own key object: instantiateItem returns the view, isViewFromObject
	 * compares by identity, and destroyItem removes that same view.
	 */
	public class ArticlePagerAdapter extends PagerAdapter { 
		Activity activity;
 		
		public ArticlePagerAdapter(Activity act) {
			activity = act;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages; otherwise there is one page per listing.
			if (articles == null) {
				return 0;
			} else {
				return articles.size();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		   // The object passed in is the view returned by instantiateItem, so removing it detaches
		   // exactly that page.
		   ViewPager vp = (ViewPager) container;
		   View view = (View) object;
		   vp.removeView(view);
		}

		@Override
		public Object instantiateItem(View view, int position) {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is attached to the pager just before it is
            // returned.
            View v = li.inflate(R.layout.viewpager_articledetail, null);
		    WebView wv = (WebView)v.findViewById(R.id.article_webview);
		    
		    Listing p = articles.get(position);
		    
		    // we might have the complete html, otherwise, make an server call to get it.
		    
		    if (p.getCategory() != null) { 
		    	// we have the article
		    	String html = "";
		    	// The image block is used only for a non-blank salary field; for example, "  "
		    	// trims to length 0 and gets the text-only layout.
		    	if (p.getSalary() != null && p.getSalary().trim().length() > 0) {
		    		html = String.format("<html><head><title></title></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div></br><div style='text-align:center;'><img style='width:310px;margin:0 auto;' src='%s'/></div></br><div>%s<div></body></html>",
		    				p.getCity(),p.getRegion(),p.getSalary(),p.getCategory());	
		    	} else {
		    		html = String.format("<html><head><title></title></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div><div>%s<div></body></html>",
		    				p.getCity(),p.getRegion(),p.getCategory());
		    	}
				// Loads the built markup as UTF-8 HTML; relative references in the markup resolve
				// against the given base URL.
				wv.loadDataWithBaseURL("blarg://ignored", html,"text/html", "utf-8", "");	    	
				
		    } else {
		    	// we need to fetch it.
		    	String url =  "https://www.newsdesk.example/api/api/articles/view?article="+p.getUrl();
		    	// Shown before the request and hidden in onFinish, which runs whether the request
		    	// succeeds or fails.
		    	setLoadingVisibility(View.VISIBLE);
		     	
		    	AsyncHttpClient client = HttpClientHolder.getClient();
		    	// A 40000 ms timeout and the app's primary cookie store are set right before the
		    	// request, so it carries the session cookies.
		    	client.setTimeout(40000);
		    	client.setCookieStore(app.primaryStore);
		    	
		    	// Runs later, off this call; the handler captures position and wv, so it renders
		    	// into the page that started the request.
		    	client.get(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						KeyValue art = null;
				    	ArticleHandler articleHandler = null;
				    	try {
				    		XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				    		// External general and parameter entities are switched off before
				    		// parsing, so the parser resolves no outside entities.
				    		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    		articleHandler = new ArticleHandler();
				    		xmlReader.setContentHandler(articleHandler);
				    		InputSource inputSource = new InputSource( new StringReader(response) );
				    		xmlReader.parse(inputSource);
				    		// Stays null if any step above throws, and then nothing is rendered.
				    		art = articleHandler.getArticle();
				    		
				    	} catch(Exception ex) {
				    		ex.printStackTrace();
				    	}
				    	
				    	if (art != null) {
				    		// The article's value becomes the body and its key the image source.
				    		// The category is then non-null, so the next instantiateItem for this
				    		// position renders directly without a request.
				    		articles.get(position).setCategory(art.getValue());
				    		articles.get(position).setSalary(art.getKey());
				    		Listing p = articles.get(position);
				    		String html = "";
					    	// Same rule as the direct path: a non-blank salary adds the centred
					    	// image block.
					    	if (articles.get(position).getSalary() != null && articles.get(position).getSalary().trim().length() > 0) {
					    		html = String.format("<html><head><title></title></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div></br><div style='text-align:center;'><img style='width:310px;margin:0 auto;' src='%s'/></div></br><div>%s<div></body></html>",
					    				p.getCity(),p.getRegion(),p.getSalary(),p.getCategory());	
					    	} else {
					    		html = String.format("<html><head><title></title></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div><div>%s<div></body></html>",
					    				p.getCity(),p.getRegion(),p.getCategory());
					    	}
					    	wv.loadDataWithBaseURL("blarg://ignored", html,"text/html", "utf-8", "");
				    	}
					}

					// Nothing is shown on failure; the page stays empty, and onFinish still hides
					// the loading indicator.
					@Override
					public void onFailure(Throwable arg0, String arg1) {
					}

					@Override
					public void onFinish() {
						setLoadingVisibility(View.GONE);
					}
		    	});
		    	
		    	
		    }  
		    
		    ((ViewPager) view).addView(v, 0);
			return v;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so nothing about the pages is restored after recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable savedState, ClassLoader loader) {
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the same page; repeats return early, so only a
            // real change updates currentPosition.
            if (currentPosition == position) {
                return;
            }
 
            currentPosition = position;
            View view = (View)object;

		}
				
	}
}
