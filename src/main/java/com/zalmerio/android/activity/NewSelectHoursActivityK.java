/*
 * Runs the same multi-select flow as the other work-hour list, over app.recordList, but sets its
 * own screen layout and passes false to setupTitleBar. The launching intent supplies a HashMap of
 * row position to "Y" under "selecthashmap". Row taps add or remove positions in that map and
 * redraw the list, and getView highlights each row whose position is a key. The confirm text
 * returns the edited map with RESULT_OK and closes the screen with a slide animation.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Option;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSelectHoursActivityK extends JobBaseActivity {

    /**
     * Filled once from app.recordList; the list rows and the selection keys use its indexes.
     */
    private List<Option> items = new ArrayList<Option>();

    private ListView listView;
    NewSelectHoursActivityK.HoursKAdapter adapter;

    /**
     * Presence of a key marks selection, and the value is only a marker. It is shared by the
     * adapter and the confirm handler, and both read it without a null check.
     */
    HashMap<Integer, String> selectedItems;

    private void initListView() {
        listView = (ListView) this.findViewById(R.id.item_listview);
        adapter = new NewSelectHoursActivityK.HoursKAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The row position is passed on unchanged as the map key.
                adapter.toggleSelection(position);
            }
        });

    }

    private void initConfirmButton() {
        final TextView textView = (TextView) findViewById(R.id.titlebar_func_textview);
        textView.setText("確定");
        textView.setVisibility(View.VISIBLE);

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                // Returns the same map that came in, with the toggles applied, under the same
                // extra key.
                resultIntent.putExtra("selecthashmap", selectedItems);
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
                // Called after finish so that the exit animation is the slide-right pair rather
                // than the default.
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newselecthoursk);
        showLoginButton = false;
        title = "工作時段";
        setupTitleBar(false);

        // Unchecked cast; the caller must supply a HashMap<Integer, String> under this key, and
        // this activity mutates it directly.
        selectedItems = (HashMap<Integer, String>)getIntent().getExtras().getSerializable("selecthashmap");

        new Option();

        // Keys index app.recordList, so reordering that list changes what stored selections
        // refer to.
        items.addAll(app.recordList);
        // Setup comes after the map and items are filled, since the click and draw code reads
        // both.
        initConfirmButton();
        initListView();

    }

    class HoursKAdapter extends BaseAdapter {

        public class HoursKViewHolder {
            public TextView contentText;
            public ImageView background;
        }

        public HoursKAdapter() {
        }

        /**
         * Example: with {0=Y}, tapping row 0 empties the map, and tapping rows 2 and 4 then gives
         * {2=Y, 4=Y}.
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position) != null) {
                // The int is boxed, so this removes the Integer key rather than acting as an
                // index.
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, "Y");
            }

            // Triggers getView again for the visible rows so that highlights follow the map.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they do not survive a change in the order of items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(parent==null){
                Log.d("hlj", "position=" + position);
            }

            HoursKViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) NewSelectHoursActivityK.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.listitem_newselecthours, null);

                holder = new HoursKViewHolder();
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.content_textview);

                holder.background = (ImageView) convertView
                        .findViewById(R.id.background_imageview);

                // The holder is kept on the row so that recycled rows reuse their child view
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (HoursKViewHolder) convertView
                        .getTag();
            }

            // Visibility is set either way because a recycled row can still show the previous
            // row's highlight.
            if (selectedItems.get(position) != null) {
                holder.background.setVisibility(View.VISIBLE);
            } else {
                holder.background.setVisibility(View.INVISIBLE);
            }

            holder.contentText.setText(items.get(position).getName());

            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Skips null rather than passing it on to the base class's observable, which throws on
            // null.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
