/*
 * Lets the user tick any number of working-time options and then opens WenJobListActivity with a
 * query string built from the ticked ones. onCreate copies app.recordList into hours and then
 * wires the search button and the list. HoursAdapter draws each option with a check box whose
 * state is read from selectedHours, keyed by list position. A tap on the row or on the check box
 * goes through toggleSelection, which flips that position in the map and redraws the list. On
 * search, each selected position is mapped back to its Option, and its value is URL-encoded and
 * joined as repeated hours= parameters.
 */
package com.zalmerio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Option;

import com.zalmerio.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WenHoursSearchActivity extends BaseActivity
{
	private List<Option> hours = new ArrayList<Option>();
	private ListView listView;
	// Selected list positions; the value is only a marker
	HashMap<Integer, String> selectedHours = new HashMap<Integer, String>();
	HoursAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenhourssearch);
		
		showLoginButton = false;
		title = "工作時段";
        setupTitleBar(true);
		
		// Copied into the field so the adapter keeps a non-null list even when app.recordList is
		// null.
		List<Option> hours = app.recordList;
		
		if(hours!=null){
			this.hours.addAll(hours);
		}
		
		setupSearchButton();
		setupListView();
	}

	private void setupListView() 
	{
		listView = (ListView)findViewById(R.id.item_listview);
		adapter = new HoursAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long rowId) {
				WenHoursSearchActivity.this.adapter.toggleSelection(position);
			}
		});
	}
	
	private void setupSearchButton(){
		Button btn = (Button)findViewById(R.id.search_button);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				int size = selectedHours.size();
				
				String searchcondition = "";
				
				// With nothing selected, a prompt is shown and no search is started.
				if(size==0){
					showMessage("", "請選擇工作時段");
					return;
				}else{
					// i counts the entries already written, so only the first parameter lacks a
					// leading '&'. For example, positions 0 and 2 with values "a" and "b" give
					// "hours=a&hours=b". HashMap iteration order decides the parameter order,
					// which need not follow list order.
					int i=0;
					for (Map.Entry<Integer, String> entry : selectedHours.entrySet()) {
						
						int key = entry.getKey();
					    String value = entry.getValue();
					    
					    try {
							// Looks up by position in app.recordList rather than the local copy;
							// both hold the same order.
							Option hour = app.recordList.get(key);
							
							if(i==0){
								searchcondition = "hours="+URLEncoder.encode(hour.getValue(),"UTF-8");
							}else{
								searchcondition+="&hours="+URLEncoder.encode(hour.getValue(),"UTF-8");
							}
							
						} catch (UnsupportedEncodingException e) {
							// Every Java platform must support UTF-8, so this branch is not
							// expected to run.
							e.printStackTrace();
						}
					    
					    i++;
					}
					
					Log.d("hlj","searchcondition="+searchcondition);
					
					Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putString("searchcondition", searchcondition);			        
			        intent.putExtras(bundle);
			        intent.setClass(WenHoursSearchActivity.this,WenJobListActivity.class);
			        startActivity(intent);
			        // This has to follow startActivity directly so that the slide animations apply
			        // to this transition.
			        overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
				}
			}
			
		});
	}
	
	class HoursAdapter extends BaseAdapter {

		public HoursAdapter(){
			super();
		}

		/**
		 * A position is selected exactly when it has a key in the map. notifyDataSetChanged makes
		 * the visible rows rebind, so every check box shows the new state.
		 */
		public void toggleSelection(int position){
			if(selectedHours.get(position)!=null){
				selectedHours.remove(position);
			}else{
				selectedHours.put(position, "Y");
			}
			
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			if(hours==null){
				return 0;
			}
			return hours.size();
		}

		@Override
		public Object getItem(int position) {
			return hours.get(position);
		}

		public class ViewHolder {
			public TextView contentText;
			public CheckBox checkBox;

		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, matching the position keys used in selectedHours.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if(parent==null){
				Log.d("hlj","position="+position);
				
			}
			
			// A holder is created and tagged only on freshly inflated rows. Recycled rows already
			// carry theirs, and it is read back just below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				view = inflater.inflate(R.layout.listitem_selecthours, null);
				final ViewHolder holder = new ViewHolder();
				holder.contentText = (TextView)view.findViewById(R.id.content_textview);
				ImageView background_imageview = (ImageView)view.findViewById(R.id.background_imageview);

				holder.checkBox=(CheckBox)view.findViewById(R.id.my_rb);
				view.setTag(holder);
			} else {
				view = convertView;
			}

			final ViewHolder holder = (ViewHolder) view.getTag();

			// The checked state is set on every bind, because a recycled row may still show the
			// state of another position.
			if(selectedHours.get(position)!=null){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);			
			}

			// The listener is replaced on each bind so it captures the current position. A click
			// flips the map, and the rebind that follows sets the box from the map again.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					adapter.toggleSelection(position);
				}
			});

			holder.contentText.setText(hours.get(position).getName());
			
			return view;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored rather than passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

}
