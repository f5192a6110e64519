/*
 * Shows a list of strings and records the user's choice for the host to read through
 * getSelectedIndex; it behaves the same as SelectRegionFragment, but its host is
 * QingSelectRegionActivityK. Arguments from newInstance supply showMode, the items and an initial
 * index. In modes 2 and 3 a tap confirms at once through the host. Other modes record the tap and
 * refresh, and only mode 1 draws the selected-row background and restores the initial index.
 */
package app.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.QingSelectRegionActivityK;
import com.zalmerio.android.global.AppBase;

import java.util.ArrayList;

public class SelectRegionKFragment extends Fragment {
    int showMode;//0-select ui, 1-selected ui
    /**
     * Stays -1 until a tap or, in mode 1, until the passed index is restored in onCreate.
     */
    int selectedIndex = -1;
    ArrayList<String> items;

    ListView listView;
    SelectRegionKAdapter adapter;

    /**
     * All three values go into the arguments so they survive the fragment being recreated;
     * selectIndex is used only in mode 1.
     */
    public static SelectRegionKFragment newInstance(int showMode, int selectIndex, ArrayList<String> items) {
        SelectRegionKFragment fragment = new SelectRegionKFragment();
        Bundle args = new Bundle();
        args.putInt("showmode", showMode);
        args.putInt("selectindex", selectIndex);
        args.putSerializable("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupList(View view) {
        listView = (ListView) view.findViewById(R.id.region_listView);
        adapter = new SelectRegionKAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: the tap finishes the selection, so the host's confirm runs right
                // away.
                if (showMode == 2 || showMode == 3) {//单选
                    // Assigned before confirm so the host sees the new position through
                    // getSelectedIndex.
                    selectedIndex = position;
                    ((QingSelectRegionActivityK) getActivity()).confirm();
                } else {
                    selectedIndex = position;
                    // Redraws the rows so that, in mode 1, the background follows the newly tapped
                    // row.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public SelectRegionKFragment() {
    }

    /**
     * -1 when no row has been chosen yet.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBase app = (AppBase) getActivity().getApplication();
        if (getArguments() != null) {
            showMode = getArguments().getInt("showmode");
            items = (ArrayList<String>) getArguments().getSerializable("items");
            // Any mode other than 1 starts with no selection, whatever index was passed.
            if (showMode == 1) {
                selectedIndex = getArguments().getInt("selectindex");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_region, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }

    class SelectRegionKAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null items, for example when the fragment was built without arguments, produce an
            // empty list.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (parent == null) {
                Log.d("hlj", "position=" + position);
            }

            ViewHolder holder;
            // Inflates only when no recycled view is offered, and caches the child views in a
            // holder on the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_newselecthours, null);

                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.content_textview);
                holder.background = (ImageView) convertView.findViewById(R.id.background_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Highlighting happens only in mode 1, where each bind sets the background visible or
            // invisible so recycled rows are corrected.
            if (showMode == 1) {
                if (position == selectedIndex) {
                    holder.background.setVisibility(View.VISIBLE);
                } else {
                    holder.background.setVisibility(View.INVISIBLE);
                }
            }
            // Always rebinds the text, since a recycled row still shows another position's string.
            holder.label.setText(items.get(position));
            return convertView;
        }

        public class ViewHolder {
            public TextView label;
            public ImageView background;
        }
    }
}
