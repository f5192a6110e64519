/*
 * Binds SearchState items to package rows showing a title, an HK$ price and a checkbox, where one
 * row can be chosen in advance by position. setSelectedPosition picks the row, getView checks that
 * row and records its values, and getSelectedValues hands back the resulting map keyed by position
 * as a string. An entry is added only while the selected row is being bound, so the map reflects a
 * new selection only after the list has drawn that row.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.model.SearchState;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the package list with a preset selection
 */

public class PackageRecordAdapter extends BaseAdapter {
    /**
     * Used only for its inflater service when a new row is built.
     */
    private Activity activity;
    /**
     * Maps the selected position, as a string, to a pageNo-label-total string; getSelectedValues
     * returns this same map.
     */
    HashMap<String, String> selectedValues = new HashMap<>();
    int selectedPosition = -1;// 没有选中时的位置
    private List<SearchState> items = new ArrayList<SearchState>();

    public PackageRecordAdapter(Activity a) {
        this.activity = a;
    }

    public HashMap<String, String> getSelectedValues() {
        return selectedValues;
    }

    /**
     * Removes the old selection's entry before moving; it neither notifies nor adds the new entry,
     * which appears once getView binds that row, so the caller should call notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedValues.remove(String.valueOf(selectedPosition));
        selectedPosition = position;
    }

    /**
     * Update the packages displayed in the list
     */
    public void setItems(List<SearchState> value) {
        this.items = value;
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }
    /**
     * Every write uses selectedPosition as the key, never the bound row's position, so this map
     * holds a single entry that each bind overwrites.
     */
    HashMap<Integer, String> position_values = new HashMap<>();
    public Object getItem(int index) {
        return this.items.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int position, View view, ViewGroup list) {
        PackageRecordHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listpackage_record, null);
            holder = new PackageRecordHolder();

            holder.titleText = (TextView) view.findViewById(R.id.package_title);
            holder.checkBox = (CheckBox) view.findViewById(R.id.my_rb);
            holder.priceText = (TextView) view.findViewById(R.id.package_price);
            view.setTag(holder);
        } else {
            holder = (PackageRecordHolder) view.getTag();
        }

        final SearchState bean = items.get(position);

        // 1. title
        holder.titleText.setText(bean.getKeyword());
        String mainCategory = String.valueOf(bean.getPageNo());
        String keyword = String.valueOf(bean.getLabel());
        Log.d("itemD", keyword);
        Log.d("itemD", mainCategory);
        String price = String.valueOf(bean.getTotal());
        // With pageNo 2, label A and total 300 the value is 2-A-300; since this runs just before
        // the check below, the selected row's own bind leaves its own values under
        // selectedPosition for that check to read.
        position_values.put(selectedPosition, mainCategory + "-" + keyword + "-" + price);

        // 2.price
        holder.priceText.setText("HK$" + String.valueOf(bean.getTotal()));
        CheckBox cb = holder.checkBox;
        try {
            // Binding the selected row adds its entry. Binding any other row removes only that
            // row's own key, so the selected entry is kept.
            if (selectedPosition == position) {
                selectedValues.put(String.valueOf(selectedPosition), position_values.get(selectedPosition));
                cb.setChecked(true);
            } else {
                selectedValues.remove(String.valueOf(position));
                cb.setChecked(false);
            }
        } catch (Exception e) {
        }

        return view;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Caches one row's title, price and checkbox; it lives in the row tag and is cast back when
     * the row is recycled.
     */
    public static class PackageRecordHolder {
        public TextView titleText;
        public TextView priceText;
        public CheckBox checkBox;
    }
}
