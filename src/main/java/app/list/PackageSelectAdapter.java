/*
 * Shows SearchState items as package rows with a checkbox and keeps a single row chosen by
 * tapping. getView restores each checkbox from selectedPosition and attaches a fresh click
 * listener carrying that row's position and values. A click updates selectedPosition and the
 * selectedItems map, then notifyDataSetChanged rebinds every row so a previously checked box is
 * cleared. getSelectedItems exposes the map, keyed by position as a string with pageNo-label-total
 * values.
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
 * Adapter for the package list with single selection
 */

public class PackageSelectAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Returned as the same object by getSelectedItems; checking a row removes the previous row's
     * key before adding its own, so it tracks the current choice.
     */
    HashMap<String, String> selectedItems = new HashMap<>();

    private List<SearchState> items = new ArrayList<SearchState>();
    /**
     * -1 means no row is chosen; getView checks each row's box only when its position equals this.
     */
    private int selectedPosition=-1;
    /**
     * Reassigned on every getView call, so after a pass it points at the holder of the row bound
     * last.
     */
    public PackageSelectHolder holder;

    public PackageSelectAdapter(Activity a) {
        this.activity = a;
    }

    /**
     * Captures the row's position and values at bind time, so a click records that row even after
     * the list has scrolled.
     */
    private View.OnClickListener createClickListener(CheckBox checkBox, int itemId, String mainCategory, String keyword, String price) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked reports the new
                // state.
                if (checkBox.isChecked()) {
                    //將之前選擇的先去除
                    selectedItems.remove(String.valueOf(selectedPosition));
                    // 記錄新選中的位置
                    selectedPosition = itemId;
                    Log.d("itemID_map_add", String.valueOf(itemId));
                    selectedItems.put(String.valueOf(itemId),mainCategory+ "-"+keyword+"-"+price);
                } else {
                    // Unchecking clears the choice; because rebinding leaves only the selected row
                    // checked, the row being unchecked is the recorded one.
                    selectedPosition=-1;
                    Log.d("itemID_map_remove",String.valueOf(itemId));
                    selectedItems.remove(String.valueOf(itemId));
                }
                // The rebind is what unchecks the previous row on screen, since its position no
                // longer equals selectedPosition.
                notifyDataSetChanged();
            }
        };
    }

    public HashMap<String, String> getSelectedItems() {
        return selectedItems;
    }
    /**
     * Update the packages displayed in the list
     */
    public void setItems(List<SearchState> items) {
        this.items = items;
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public Object getItem(int index) {
        return this.items.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * itemId is the row position, used both for lookup in items and as the selection key.
     */
    public View getView(final int itemId, View view, ViewGroup list) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listpackage_record, null);
            holder = new PackageSelectHolder();

            holder.titleText = (TextView) view.findViewById(R.id.package_title);
            holder.checkBox = (CheckBox)view.findViewById(R.id.my_rb);
            holder.priceText = (TextView) view.findViewById(R.id.package_price);

            view.setTag(holder);
        } else {
            holder = (PackageSelectHolder)view.getTag();
        }

        holder.checkBox.setTag(itemId);

        // setChecked does not fire the click listener, so restoring state here leaves the
        // selection unchanged.
        if (itemId == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final SearchState bean = items.get(itemId);

        // 1. title
        holder.titleText.setText(bean.getKeyword());

        String mainCategory = String.valueOf(bean.getPageNo());
        String keyword = String.valueOf(bean.getLabel());
        Log.d("itemD",keyword);
        Log.d("itemD",mainCategory);
        String price = String.valueOf(bean.getTotal());
        CheckBox cb=holder.checkBox;
        // A new listener is set on every bind so a recycled checkbox acts for the row it now
        // shows.
        cb.setOnClickListener(createClickListener(cb,itemId,mainCategory,keyword,price));
        // 2. price
        holder.priceText.setText("HK$" + String.valueOf(bean.getTotal()));
        Log.d("Aselected Position",String.valueOf(itemId));
        return view;
    }

    /**
     * Skips a null observer so the base class is never asked to unregister one.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Caches one row's title, price and checkbox; it lives in the row tag and is cast back when
     * the row is recycled.
     */
    public static class PackageSelectHolder {
        public TextView titleText;
        public TextView priceText;
        public CheckBox checkBox;
    }
}
