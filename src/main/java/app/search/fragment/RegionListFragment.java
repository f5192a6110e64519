/*
 * Lists Option items passed in at creation and, on a tap, opens the job list with a search
 * condition built from the tapped item. newInstance stores index and items in the arguments, and
 * onCreate copies them into fields. onViewCreated then builds the list, and RegionAdapter reads
 * that same items field, so list positions and item indexes match. index picks the query key: 0 is
 * category, 1 is industry and any other value is an hourly salary. Each tap also sends an
 * analytics event through AppBase.tracker.
 */
package app.search.fragment;

import android.content.Context;
import android.content.Intent;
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

import app.model.Option;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.activity.WenJobListActivity;
import com.zalmerio.android.global.AppBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RegionListFragment extends Fragment {
    AppBase app;

    /**
     * Selects the query parameter in the click handler: 0 is category, 1 is industry, and anything
     * else is an hourly salary.
     */
    int index;
    ArrayList<Option> items;
    ListView regionListView;
    RegionAdapter adapter;

    /**
     * index is stored with putSerializable as a boxed Integer, which getInt in onCreate still
     * reads back.
     */
    public static RegionListFragment newInstance(int index, ArrayList<Option> items) {
        RegionListFragment fragment = new RegionListFragment();
        Bundle args = new Bundle();
        args.putSerializable("index", index);
        args.putSerializable("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupList(View view) {
        regionListView = (ListView) view.findViewById(R.id.region_listView);
        adapter = new RegionAdapter();
        regionListView.setAdapter(adapter);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows this same list with no extra rows, so the clicked position
                // indexes it directly.
                Option item = items.get(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                try {
                    if (index == 0) {
                        // The value is URL-encoded so it can sit inside a query string; for
                        // example, a value of "A B" becomes "category=A+B".
                        bundle.putString("searchcondition", "category=" + URLEncoder.encode(item.getValue(), "UTF-8"));
                        // The event label is the display name, while the search itself uses the
                        // value.
                        AppBase.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Category").setLabel(item.getName()).build());
                    } else if (index == 1) {
                        bundle.putString("searchcondition", "industry=" + URLEncoder.encode(item.getValue(), "UTF-8"));
                        AppBase.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Industry").setLabel(item.getName()).build());
                    } else {
                        bundle.putString("searchcondition", "salary_type=Hourly&salary=" + URLEncoder.encode(item.getValue(), "UTF-8"));
                        // Unlike the search condition, the label carries the raw, unencoded value.
                        AppBase.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Salary").setLabel("salary_type=Hourly&salary=" + item.getValue()).build());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtras(bundle);
                intent.setClass(getActivity(), WenJobListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
    }

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment; the
     * arguments come back through getArguments.
     */
    public RegionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppBase) getActivity().getApplication();
        // Arguments are null only when the constructor is used directly; index then stays 0 and
        // items stays null, so the list shows no rows.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            items = (ArrayList<Option>) getArguments().getSerializable("items");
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
        // The list is wired only after the view exists, because setupList looks up its ListView
        // inside it.
        setupList(view);
    }

    public class RegionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives zero rows, so the ListView does not call getView on null items.
            if(items==null){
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
            // Rows are inflated only when there is no recycled view; otherwise the holder stored
            // in the tag saves repeated lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_selectitem, null);

                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.listitem_content_textview);
                holder.arrow = (ImageView) convertView.findViewById(R.id.listitem_arrow_imageview);
                // The arrow is the same on every row, so it is set once when the row view is
                // created and not on each bind.
                holder.arrow.setImageResource(R.mipmap.icon_arrow);
                holder.arrow.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label is set on every call because a recycled row still shows the previous
            // item's text.
            holder.label.setText(items.get(position).getName());
            return convertView;
        }

        public class ViewHolder {
            public TextView label;
            public ImageView arrow;
        }


    }

}
