/*
 * Shows the employer requests fetched from the server in a rounded list, opens a request's detail
 * screen on tap, and deletes a request after a horizontal swipe and a confirmation. onResume
 * attaches a gesture detector to the list and calls loadRequests, which parses the XML reply into
 * the requests list. The adapter, openDetail and deleteRequest all index that list by row
 * position. A swipe goes through confirmDelete to deleteRequest, whose reply decides whether the
 * row is removed from requests and the adapter notified. Both network calls use the client from
 * HttpClientHolder with the app's cookie store and a 40-second timeout.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.ContactPerson;
import app.model.Identifier;
import app.xml.LoginResponseHandler;
import app.xml.RequestListHandler;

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

public class RequestListActivity extends JobBaseActivity
{
	/**
	 * Swipe thresholds in pixels, set in onCreate from the screen density.
	 */
	private int swipeMinDistance;
	private int swipeMaxOffset;
	private int swipeMinVelocity;
	
	RequestAdapter adapter;
	RoundCornerListView listView;
	List<ContactPerson> requests;
	/**
	 * Counts failed list downloads for this activity; loadRequests keeps retrying until it reaches
	 * five.
	 */
	int retryCount = 0;
	
	/**
	 * Asks the server to delete the request at the given row, sending that item's last-name field
	 * as the id. The reply is read with LoginResponseHandler: its name is shown in a dialog, and
	 * the row is removed after the user taps OK only when its id is "0". index must still be a
	 * valid position in requests when this runs.
	 */
	private void deleteRequest(int index)
	{
		// Captured for the dialog listener, which runs after the reply arrives and removes this
		// same position.
		final int position = index;
		String ref = "https://www.careerportal.example/api/api/requests/delete?id=" + requests.get(index).getLastName();
		this.setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		
		client.get(ref, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
				setLoadingVisibility(View.GONE);
				
			}
			
			@Override
			public void onSuccess(String content) {
				
				Identifier identifier = null;
				try{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser    sp = spf.newSAXParser();
					XMLReader    xr = sp.getXMLReader();
					LoginResponseHandler responseHandler = new LoginResponseHandler();
					xr.setContentHandler(responseHandler);
					xr.parse(new InputSource(new StringReader(content)));
					identifier = responseHandler.getIdentifier();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// A null identifier means the reply could not be parsed or held none; the list is
				// then re-attached to the adapter so it redraws from the current requests.
				if(identifier!=null){
					String state = identifier.getId();
					AlertDialog dialog = new AlertDialog.Builder(RequestListActivity.this).create();
					dialog.setTitle("");
					dialog.setMessage(identifier.getName());
					
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",new DeleteConfirmListener(state));
					dialog.show();
					
				}
				else{
					listView.setAdapter(adapter);

				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
			}
			
			// onClick's own int parameter is the clicked button and shadows the field, so the
			// state from the reply is read through this.id.
			class DeleteConfirmListener implements DialogInterface.OnClickListener{
				final String id;
				DeleteConfirmListener(String id){
					this.id = id;
				}
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// state "0" from the server: drop the item from the list
					if(this.id.equals("0")){
						requests.remove(position);
						adapter.notifyDataSetChanged();
					}	
				}
			}
		});
		
	}
	
	
	/**
	 * Guards against taps that land outside any row, for which pointToPosition returns
	 * AdapterView.INVALID_POSITION (-1).
	 */
	private void openRequest(int index)
	{
		if(index<0)
			return;
	
		openDetail(adapter, index);
	
	}
	
	/**
	 * Downloads the request list and replaces requests with the parsed result. An empty or missing
	 * result detaches the adapter and shows the no-items prompt; otherwise the adapter is
	 * attached, so getCount is not reached from here with a null list.
	 */
	private void loadRequests()
	{
		String ref = "https://www.careerportal.example/api/api/requests/list";
		this.setLoadingVisibility(View.VISIBLE);
		
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		
		client.get(ref, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
				setLoadingVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(String content) {
				
				try{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser    sp = spf.newSAXParser();
					XMLReader    xmlReader = sp.getXMLReader();
					RequestListHandler responseHandler = new RequestListHandler();
					xmlReader.setContentHandler(responseHandler);
					xmlReader.parse(new InputSource(new StringReader(content)));
					// If parsing throws, requests keeps its previous value and the checks below
					// run on that.
					requests = responseHandler.getRequests();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// The unread count shown in the main menu is taken from the first item's
				// first-name field.
				if(requests!=null && requests.size()>0 && requests.get(0)!=null && requests.get(0).getFirstName()!=null)
					app.mainActivity.updateUnreadCount(requests.get(0).getFirstName());
				if(requests==null || requests.size()==0)
				{
					listView.setAdapter(null);
					AlertDialog dialog = new AlertDialog.Builder(RequestListActivity.this).create();
					dialog.setTitle("");
					dialog.setMessage(getResources().getString(R.string.prompt_noitems));
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
									
						@Override
						public void onClick(DialogInterface dialog, int which) {
								
						}
									
					});
					dialog.show();
				}
				else{
					listView.setAdapter(adapter);
				}
				
			}
			

			@Override
			public void onFailure(Throwable error, String faildRef) {
				Log.d("hlj","download fail ref="+faildRef);
				// Failures one to four each start a fresh download, the fifth shows the
				// network-failure message once, and later failures do nothing. Example: four
				// timeouts followed by a success show no message.
				retryCount +=1;
				if(retryCount>=5){
					if(retryCount==5)
					showMessage("", "網絡故障");
				}else{
					Log.d("hlj","re download  Requestlist information");
					loadRequests(); //recall
				}
			}
		});
		
	}
	
	/**
	 * Must run after setContentView, because onResume and the network callbacks use listView and
	 * adapter.
	 */
	private void initViews()
	{
		listView = (RoundCornerListView) this.findViewById(R.id.requestlist_listview);
		adapter = new RequestAdapter(this);
	}
	
	/**
	 * Reads the activity's requests field directly, so every method here follows whatever list
	 * loadRequests last stored and whatever deleteRequest removed from it.
	 */
	public class RequestAdapter extends BaseAdapter
	{
		private Activity context;
		
		public RequestAdapter(Activity _context){
			context = _context;
		}
		
		@Override
		public int getCount() {
			
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * Inflates a fresh row on each call. The title shows the item's phone field and the second
		 * line its mobile field; an email field of "true" gives the light grey background, any
		 * other value the pale yellow one.
		 */
		@Override
		public View getView(int position, View item, ViewGroup parent) {
			
			View view;
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_request, null);
			
			TextView titleTextView = (TextView) view.findViewById(R.id.listitem_request_title_textview);
			TextView companyTextView = (TextView) view.findViewById(R.id.listitem_request_company_textview);
			
			ContactPerson requestItem = requests.get(position);
			
			if(requestItem.getEmail().equals("true"))
				view.setBackgroundColor(Color.rgb(0xF7, 0xF7, 0xF7));
			else
				view.setBackgroundColor(Color.rgb(0xF5, 0xF1, 0xB0));
			
			titleTextView.setText(requestItem.getPhone());
			companyTextView.setText(requestItem.getMobile());
			
			return view;
		}
		
		/**
		 * Null observers are skipped instead of being passed to the base class, whose observable
		 * rejects null.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		
	}
	/**
	 * Starts RequestDetailActivity with the row's last-name field as "id", phone as "title" and
	 * mobile as "company", then plays the left-slide transition.
	 */
	public void openDetail(RequestAdapter adapter,int index)
	{
		Bundle bundle = new Bundle();
		bundle.putString("id", requests.get(index).getLastName());
		bundle.putString("title", requests.get(index).getPhone());
		bundle.putString("company", requests.get(index).getMobile());
		Intent detailIntent  = new Intent();
		detailIntent.putExtras(bundle);
		detailIntent.setClass(this,RequestDetailActivity.class);
		this.startActivity(detailIntent);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}
	/**
	 * Shows the delete prompt for the row; only the OK button calls deleteRequest, and the close
	 * button just dismisses it.
	 */
	public void confirmDelete(boolean _next,int index)
	{
		final int position = index;
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("");
		dialog.setMessage(getResources().getString(R.string.prompt_deleteiten));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								 deleteRequest(position);
						}

						
						});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "關閉",
						new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}

						});
		dialog.show();
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_requestlist);			
		pageLabel = "Request From Employers View";
		title = "僱主查詢";
		setupTitleBar(false);
		// swipe thresholds scaled to the screen density
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int dpi = dm.densityDpi;
		// Each threshold is a dp value scaled by densityDpi/160 and rounded: at 320 dpi the
		// minimum distance is 120 × 2 = 240 px, the maximum vertical offset is 500 px and the
		// minimum velocity is 400 px/s.
		swipeMinDistance = (int) (dpi * 120.0F / 160.0F + 0.5);
		swipeMaxOffset = (int) (dpi * 250.0F / 160.0F + 0.5);
		swipeMinVelocity = (int) (dpi * 200.0F / 160.0F + 0.5);
		initViews();
		
	}
	
	@Override  
	public void onResume() {
		super.onResume();
		
		// Built on every resume, replacing the list's previous touch listener; loadRequests also
		// runs each time, so the list is refetched whenever the screen returns.
		final GestureDetector gestureDetector = new GestureDetector(new SwipeListener());
		
		OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Every touch on the list is fed to the detector. Because SwipeListener's
				// callbacks return false, the list still scrolls and handles the touch itself.
				return gestureDetector.onTouchEvent(e);
			}
		};
		listView.setOnTouchListener(gestureListener);
		
		loadRequests();
				
	}
	class SwipeListener extends SimpleOnGestureListener {
		
		/**
		 * Row under the finger at touch-down, compared in onFling so that a swipe counts only when
		 * it starts and ends on the same row.
		 */
		private int pressedPosition = AdapterView.INVALID_POSITION;
		
		public boolean onDown(MotionEvent e) {
			pressedPosition = listView.pointToPosition((int) e.getX(), (int) e.getY());
			
			return super.onDown(e);
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that drifts vertically by more than swipeMaxOffset is treated as scrolling
			// and ignored.
			if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffset) {
				return false;
			}
			
			// Leftward and rightward swipes both lead to confirmDelete, and each needs more than
			// swipeMinDistance of horizontal travel and more than swipeMinVelocity of horizontal
			// speed. Example at 160 dpi: a 130 px left swipe at 250 px/s passes both limits (120
			// and 200).
			if ((e1.getX() - e2.getX()) > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
				final int position = listView.pointToPosition((int) e1.getX(), (int) e2.getY());
				if (position >= 0 && pressedPosition == position) {
					confirmDelete(false,position);
					
				}
			} else if ((e2.getX() - e1.getX()) > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
				final int position = listView.pointToPosition((int) e1.getX(), (int) e2.getY());
				if (position >= 0 && pressedPosition == position) {
					confirmDelete(true,position);
					
				}
			}
			return false;
		}
		
		/**
		 * A tap opens the row under the finger; openRequest ignores taps that fall between or
		 * beyond rows.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			final int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
			openRequest(position);
			return false;
		}
	}
}
