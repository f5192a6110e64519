/*
 * Lets the user pick any number of employment forms from a list and hands the picks back to the
 * calling screen. onCreate takes a HashMap of row position to "Y" from the launching intent,
 * copies the options from app.recordListE into items, and then wires the title-bar confirm text
 * and the list. Each row tap flips that position's entry in the shared map and redraws the list,
 * and getView shows the highlight image for every position that is a key in the map. Confirming
 * returns the same map, edits included, as the RESULT_OK extra under the key it arrived with.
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

public class NewSelectEmployMethodActivity extends JobBaseActivity {

    /**
     * A separate list filled once in onCreate; adapter positions, click positions and map keys all
     * index into it.
     */
    private List<Option> items = new ArrayList<Option>();

    private ListView listView;
    NewSelectEmployMethodActivity.EmployMethodAdapter adapter;

    /**
     * Shared by the adapter and the confirm handler: a present key marks that row as selected, and
     * an absent key means unselected. It is read without a null check, so it must be set before
     * the list draws or is tapped.
     */
    HashMap<Integer, String> selectedItems;

    private void initListView() {
        listView = (ListView) this.findViewById(R.id.item_listview);
        adapter = new NewSelectEmployMethodActivity.EmployMethodAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The click position is used directly as the map key.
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

                // HashMap is Serializable, so this goes in as a serializable extra that the caller
                // reads back under the key it sent.
                resultIntent.putExtra("selecthashmap", selectedItems);
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
                // Runs right after finish so that closing uses the slide-right animation instead
                // of the default transition.
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newselecthours);
        showLoginButton = false;
        title = "選擇受僱形式";
        setupTitleBar(true);

        // Unchecked cast: the caller must send a HashMap<Integer, String> under this key. The
        // activity edits this map in place rather than building a new one.
        selectedItems = (HashMap<Integer, String>)getIntent().getExtras().getSerializable("selecthashmap");

        new Option();

        // Map keys are list positions, so they stay meaningful only while the order of
        // app.recordListE matches the order the caller used.
        items.addAll(app.recordListE);
        // Both setup steps come after the map and items are filled, because their handlers and the
        // adapter read those fields.
        initConfirmButton();
        initListView();

    }

    class EmployMethodAdapter extends BaseAdapter {

        public class EmployMethodViewHolder {
            public TextView contentText;
            public ImageView background;
        }

        public EmployMethodAdapter() {
        }

        /**
         * Example: with {0=Y, 2=Y}, tapping row 2 gives {0=Y}, and then tapping row 1 gives {0=Y,
         * 1=Y}. The value is only a marker, because only key presence is ever checked.
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position) != null) {
                // The int is boxed to Integer here, so this removes the map key and not an entry
                // by index.
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, "Y");
            }

            // Makes the ListView call getView again so that the highlights match the map.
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
            // Ids are plain positions, so they change whenever the order of items changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(parent==null){
                Log.d("hlj", "position=" + position);
            }

            NewSelectEmployMethodActivity.EmployMethodAdapter.EmployMethodViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) NewSelectEmployMethodActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.listitem_newselecthours, null);

                holder = new NewSelectEmployMethodActivity.EmployMethodAdapter.EmployMethodViewHolder();
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.content_textview);

                holder.background = (ImageView) convertView
                        .findViewById(R.id.background_imageview);

                // Storing the holder on the row lets a recycled convertView skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (NewSelectEmployMethodActivity.EmployMethodAdapter.EmployMethodViewHolder) convertView
                        .getTag();
            }

            // Both branches are needed because rows are recycled. Without the INVISIBLE case, a
            // reused row would keep the highlight of the row it last showed.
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
            // A null observer is dropped here instead of reaching the base class, whose observable
            // rejects null with an exception.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
