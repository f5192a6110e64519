/*
 * Shows the work-hour options from app.recordList as a multi-select list and returns the choices
 * to the caller. The caller passes a HashMap from row position to "Y" under "selecthashmap".
 * onCreate keeps that map, fills items, and then sets up the title-bar confirm text and the list.
 * Tapping a row adds or removes its position in the map and redraws, and getView highlights each
 * row whose position is a key. The confirm handler puts the edited map into a result intent, sets
 * RESULT_OK and closes with a slide animation.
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

public class NewSelectHoursActivity extends JobBaseActivity {

    /**
     * Copied from app.recordList in onCreate; row positions and selection keys both refer to this
     * list.
     */
    private List<Option> items = new ArrayList<Option>();

    private ListView listView;
    NewSelectHoursActivity.HoursAdapter adapter;

    /**
     * A key means that row is selected, and the stored value is not read. Both the adapter and the
     * confirm handler use this same object, and neither checks it for null.
     */
    HashMap<Integer, String> selectedItems;

    private void initListView() {
        listView = (ListView) this.findViewById(R.id.item_listview);
        adapter = new NewSelectHoursActivity.HoursAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Each tap flips one row, so tapping the same row twice restores the map.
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

                // The map that arrived, edits included, goes back as a serializable extra under
                // the same key.
                resultIntent.putExtra("selecthashmap", selectedItems);
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
                // Placed after finish so that the exit uses the slide-right animation pair.
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newselecthours);
        showLoginButton = false;
        title = "工作時段";
        setupTitleBar(true);

        // Unchecked cast from the extras: anything other than a HashMap<Integer, String> under
        // this key fails here or later on use. The map is edited in place.
        selectedItems = (HashMap<Integer, String>)getIntent().getExtras().getSerializable("selecthashmap");

        new Option();

        // Keys are indexes into app.recordList. For example, key 2 means the third work-hour
        // entry in that list's current order.
        items.addAll(app.recordList);
        // The map and items are ready before either handler or the adapter can read them.
        initConfirmButton();
        initListView();

    }

    class HoursAdapter extends BaseAdapter {

        public class HoursViewHolder {
            public TextView contentText;
            public ImageView background;
        }

        public HoursAdapter() {
        }

        /**
         * Example: with {1=Y}, tapping row 1 gives an empty map, and tapping row 3 then gives
         * {3=Y}.
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position) != null) {
                // Boxed to Integer, so HashMap.remove deletes the key for this position.
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, "Y");
            }

            // Redraws the visible rows so that the toggled highlight shows at once.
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
            // The position doubles as the id, so ids carry no meaning beyond the current order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(parent==null){
                Log.d("hlj", "position=" + position);
            }

            HoursViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) NewSelectHoursActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.listitem_newselecthours, null);

                holder = new HoursViewHolder();
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.content_textview);

                holder.background = (ImageView) convertView
                        .findViewById(R.id.background_imageview);

                // The tag keeps the looked-up child views, so a reused row needs no new
                // findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (HoursViewHolder) convertView
                        .getTag();
            }

            // A recycled row may come from a selected position, so visibility is set in both
            // cases.
            if (selectedItems.get(position) != null) {
                holder.background.setVisibility(View.VISIBLE);
            } else {
                holder.background.setVisibility(View.INVISIBLE);
            }

            // Option.getName supplies the row's text.
            holder.contentText.setText(items.get(position).getName());

            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null is ignored instead of being passed to the base class, whose observable throws
            // on null.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
