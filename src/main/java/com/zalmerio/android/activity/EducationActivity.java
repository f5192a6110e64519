/*
 * Lists the user's education entries and lets the user add, edit and delete them. Each onResume
 * calls loadEducations2, which fetches XML, parses it into educations and attaches the adapter;
 * adjustListHeight then sizes the list so every row shows. Tapping a row caches that entry in app
 * and opens EducationDetailActivity with its position, and the title-bar action opens that screen
 * in add mode. A row's delete icon goes through confirmDelete and deleteEducation.
 * DeleteResponseCallback handles the reply, and on success DeleteConfirmListener edits educations
 * and the adapter directly.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.Context;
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

import app.model.PostalAddress;
import app.xml.EducationHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.custom.RoundCornerListView;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EducationActivity extends JobBaseActivity {
	
	/**
	 * Filled by loadEducations2 and read directly by the adapter, so the adapter must not be
	 * attached while this is null.
	 */
	List<PostalAddress> educations;
	
	RoundCornerListView listView;
	
	EducationAdapter adapter;
	
	boolean editing;
	
	/**
	 * Counts failed loads across all calls, including every reload triggered by onResume.
	 */
	int retryCount = 0;
	
	
	private void loadEducations2(){
		setLoadingVisibility(View.VISIBLE);
		
		String url = "https://www.careerboard.example/api/api/users/view?type=educations";
		
		Log.d("hlj", "url=" + url);
		
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		
		client.setCookieStore(app.primaryStore);
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t) {
				Log.d("hlj", "response=" + t);
				
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser parser = spf.newSAXParser();

					XMLReader reader = parser.getXMLReader();
					EducationHandler cHandler = new EducationHandler();
					reader.setContentHandler(cHandler);
					// If parsing throws, educations keeps its previous value, so the error message
					// below appears only when no list has been loaded yet.
					reader.parse(new InputSource(new StringReader(t)));
					educations = cHandler.getEducations();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				if(educations == null){
					showMessage("", "網絡故障");
					return;
				}
				
				// Attaching the adapter only here means getCount never runs on a null list. The
				// height must be recomputed because the list is sized by hand.
				listView.setAdapter(adapter);
				adjustListHeight();
			}

			@Override
			public void onFailure(Throwable t, String content) {
				Log.d("hlj", "download fail ref=" + content);
				retryCount++;
				
				// Failures 1 to 4 retry at once and the fifth shows one message; later failures,
				// including those from later reloads, return silently.
				if(retryCount >= 5){
					if(retryCount == 5){
						showMessage("", "網絡故障");
					}
					return;
				}
				
				loadEducations2();
			}
		});
	}
	
	
	private void deleteEducation(final int position, String id){
		setLoadingVisibility(View.VISIBLE);
		
		
		// The id is trimmed before it is placed in the query string.
		String url = String.format("https://www.careerboard.example/api/api/users/update?type=education&id=%s&delete=true", id.trim());
		Log.d("hlj", "url=" + url);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		
		// The callback keeps position so the matching row can be removed once the server confirms
		// the delete.
		client.get(url, new DeleteResponseCallback(this, position));
	}
	
	
	private void initViews(){
		TextView textView = (TextView)findViewById(R.id.titlebar_func_textview);
		
		textView.setText("新增學歷");
		textView.setVisibility(View.VISIBLE);
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				editing = true;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isadd", true);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EducationActivity.this, EducationDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		
		listView = (RoundCornerListView)findViewById(R.id.education_listview);
		
		adapter = new EducationAdapter(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				editing = true;
				// The chosen entry is passed through the app's session cache; the bundle carries
				// only the add flag and the position.
				app.setSessionCache(educations.get(position));
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("isadd", false);
				bundle.putInt("position", position);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EducationActivity.this, EducationDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
	}
	
	
	
	public class EducationAdapter extends BaseAdapter{
		
		private EducationActivity activity;

		public EducationAdapter(EducationActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Reads the activity's list on each call, so replacing or shrinking educations changes
			// the count without a new adapter.
			return educations.size();
		}
		
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are skipped instead of being passed to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public Object getItem(int position) {
			return educations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row, so adjustListHeight can measure rows by calling
			// getView with a null convertView.
			View view = inflater.inflate(R.layout.listitem_employmenthistory, null);
			
			TextView textView = (TextView) view.findViewById(R.id.history_company_textview);
			
			textView.setText(educations.get(position).getPhone());
			
			
			ImageView deleteImageView = (ImageView) view.findViewById(R.id.listitem_delete_imageview);
			// Each row's delete icon captures its own position, which confirmDelete uses to pick
			// the entry.
			deleteImageView.setOnClickListener(new DeleteClickListener(position));
			
			return view;
		}

		//刪除事件監聽
		public class DeleteClickListener implements View.OnClickListener{
			int position;

			public DeleteClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				
				activity.confirmDelete(position);
			}
			
		}
	}
	
	public void confirmDelete(final int position){
		final PostalAddress postalAddress = educations.get(position);
		
		// The entry's street value is what deleteEducation sends as the id.
		final String id = educations.get(position).getStreet();
		
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("");
		dlg.setMessage(this.getResources().getString(R.string.prompt_deleteiten));
		
		
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				deleteEducation(position, id);
			}
		});
		
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "關閉", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dlg.show();
	}
	
	
	/**
	 * 調整表的高度
	 */
	public void adjustListHeight()
	{
		int totalHeight = 0;
		int nAdapterCount = adapter.getCount();
		for(int i = 0; i < nAdapterCount; i ++)
		{
			View itemView = adapter.getView(i, null, listView);
			// Zero specs mean UNSPECIFIED, so each row reports its natural height whatever the
			// list's current size.
			itemView.measure(0, 0);
			totalHeight += itemView.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Dividers sit only between rows. Example: three rows of 100 px with a 2 px divider give
		// 300 + 2 × 2 = 304 px.
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (nAdapterCount - 1));
		listView.setLayoutParams(layoutParams);
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education);
		
		pageLabel = "Education Background View";
		
		title = getResources().getString(R.string.accountsetting_educationbackground_name);
		
		setupTitleBar(false);
		
		initViews();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume picks up changes made in EducationDetailActivity after it
		// closes.
		loadEducations2();
	}
}
