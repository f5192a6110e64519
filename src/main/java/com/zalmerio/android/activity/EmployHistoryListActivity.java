/*
 * Screen that loads the signed-in user's employment records as XML and shows them in a list sized
 * to fit its rows. It lets the user open a record, add a new one or delete one. Loading runs on
 * every resume through a shared async HTTP client that uses the app's cookie store. Deleting sends
 * a request whose response goes to DeleteResponseCallback, given this activity and the row
 * position. Failed loads retry up to a fixed count.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.EmploymentRecord;
import app.xml.EmploymentHistoryHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.RoundCornerListView;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EmployHistoryListActivity extends  JobBaseActivity{
	RoundCornerListView listView;
	EmployHistoryAdapter adapter;
	List<EmploymentRecord> entries;
	/**
	 * Set to true whenever the detail screen is opened, for adding or for editing.
	 */
	boolean editRequested ;
	/**
	 * Counts failed list loads. Nothing in this class resets it, so the retry limit applies over
	 * this instance's whole life.
	 */
	int failureCount = 0;
	/**
	 * Reads the outer activity's entries list directly and is attached to the list view only after
	 * a load succeeds.
	 */
	public class EmployHistoryAdapter extends BaseAdapter {

		private EmployHistoryListActivity activity;

		public EmployHistoryAdapter(EmployHistoryListActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {

			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always inflates a fresh row and ignores convertView, which lets updateListHeight
			// call this with null to measure each row.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.listitem_employmenthistory, null);
			TextView textView = (TextView) view.findViewById(R.id.history_company_textview);
			textView.setText(entries.get(position).getCompany());
			
			ImageView deleteButton = (ImageView)view.findViewById(R.id.listitem_delete_imageview);
			// Each delete icon captures its own row position, which the confirmation dialog later
			// uses.
			deleteButton.setOnClickListener(new DeleteClickListener(position));
			return view;
		}
		
		@Override  
		public void unregisterDataSetObserver(DataSetObserver observer) {  
		    // Unregistering a null observer is skipped rather than passed to the base adapter.
		    if (observer != null) {  
		        super.unregisterDataSetObserver(observer);  
		    }  
		}  
		
		public class DeleteClickListener implements View.OnClickListener{
			int position ;
		
			
			public DeleteClickListener(int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				activity.showDeleteDialog(position);
			}
			
		}
	}
	
	private void initViews(){
		listView = (RoundCornerListView) findViewById(R.id.history_listview);

		TextView rightFuncTv = (TextView) findViewById(R.id.titlebar_func_textview);
		rightFuncTv.setText("新增受僱記錄");
		rightFuncTv.setVisibility(View.VISIBLE);
		rightFuncTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Add mode passes only isadd=true. Editing below also sends the row position and
				// stores the chosen record on app.
				editRequested = true;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isadd", true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EmployHistoryListActivity.this, EmployHistoryDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}

		});
		
		adapter = new EmployHistoryAdapter(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				editRequested = true;
				// The selected record is stored on app before the detail screen starts.
				app.setSelectedEmployment(entries.get(position));
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("isadd", false);
				bundle.putInt("position", position);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EmployHistoryListActivity.this, EmployHistoryDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				
				
			}
		});
		
	}
	
	public void showDeleteDialog(final int position){
		EmploymentRecord record = entries.get(position);
		final String id = entries.get(position).getId();
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("");
		dialog.setMessage(getResources().getString(R.string.prompt_deleteiten));
		// Only the positive button starts the deletion. The negative button just closes the
		// dialog.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteEntry(position,id);
    		}
		});
		
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "關閉",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
    		}
		});
		dialog.show();
	}
	
	/**
	 * Sends the delete as a GET request with delete=true, using the session cookie store and a
	 * 40-second timeout. For example, id "17" produces ...&id=17&delete=true.
	 * DeleteResponseCallback gets the position so the matching row can be removed afterwards.
	 */
	private void deleteEntry(int position,String id){
		setLoadingVisibility(View.VISIBLE);
		String url = String.format("https://www.recruit.example/api/api/users/update?type=work&id=%s&delete=true", id);
		AsyncHttpClient conn = HttpClientHolder.getClient();
		conn.setTimeout(40000);
		conn.setCookieStore(app.primaryStore);
		conn.get(url, new DeleteResponseCallback(this,position));
		
	}
	
	private void loadEntries(){
		setLoadingVisibility(View.VISIBLE);
		String url = "https://www.recruit.example/api/api/users/view?type=works";
		Log.d("hlj","url="+url);
		AsyncHttpClient conn = HttpClientHolder.getClient();
		conn.setTimeout(40000);
		conn.setCookieStore(app.primaryStore);
		
		
		// Logs the names of the cookies that the client's HTTP context will send, for debugging
		// the session.
		CookieStore store = (CookieStore)conn.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		if(store != null){
			for(Cookie cookie: store.getCookies()){
				Log.d("hlj", "main after ~~"+cookie.getName());
			}
		}else{
			Log.d("job", "main  after~~cookies is null");
		}
		
		conn.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Hides the loading indicator as soon as the request starts, even though it was
				// shown only just before.
				setLoadingVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(String ref) {
				try {
					XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
					EmploymentHistoryHandler myHandler = new EmploymentHistoryHandler();
					xr.setContentHandler(myHandler);
					// Parses the response with a SAX handler. If parsing throws, entries keeps its
					// previous value, so an error message appears only when no list was ever
					// loaded.
					xr.parse(new InputSource(new StringReader(ref)));
					entries = myHandler.getEmploymentRecords();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if(entries ==null){
					showMessage("", "網絡故障");
					return ;
				}

				listView.setAdapter(adapter);
				updateListHeight();
			}
			
			@Override
			public void onFailure(Throwable arg0, String ref) {
				Log.d("hlj", "download fail ref="+ref);
				failureCount ++;
				// Failures 1 to 4 start another load right away. Failure 5 shows the network error
				// once, and later failures return silently.
				if(failureCount>=5){
					if(failureCount ==5){
						showMessage("", "網絡故障");
					}
					return;
				}
				loadEntries();
			}
		});
	}
	
	/**
	 * Sizes the list to show every row without scrolling. It measures each row unconstrained, adds
	 * the heights, then adds one divider between each pair of rows. For example, 3 rows of 60px
	 * with a 1px divider give 180 + 2 = 182.
	 */
	public void updateListHeight(){
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目 
			View listItem = adapter.getView(i, null, listView); 
			listItem.measure(0, 0); // 计算子项View 的宽高 
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)); 
		listView.setLayoutParams(params); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employhistorylist);
		pageLabel = "Employment History View";
    	title = getResources().getString(R.string.accountsetting_employmenthistory_name);
		setupTitleBar(false);
		
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("hlj", "EmployHistoryListActivity onresume called");
		// Reloads on every resume so that changes made on the detail screen show up. failureCount
		// is not cleared here.
		loadEntries();
	}

}
