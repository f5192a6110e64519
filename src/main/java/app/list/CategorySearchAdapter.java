/*
 * Shows a list of Tag entries, one TextView per row holding each entry's code, and reuses row
 * views through a cached view holder. setItems swaps the backing list without notifying observers,
 * so the caller must trigger the redraw. getItems returns that same list object.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmerio.android.R;

import app.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class CategorySearchAdapter extends BaseAdapter {
    
	List<Tag> items = new ArrayList<Tag>();
	
    private Activity activity;
    
    public static class CategoryViewHolder {
        public TextView nameView;
    }
    
    public CategorySearchAdapter(Activity activity) {
        super();
        this.activity = activity;
    }
    
    public List<Tag> getItems() {
		return items;
	}

	public void setItems(List<Tag> items) {
		this.items = items;
	}
    
    @Override
    public int getCount() {
        // A null list yields 0 rows, so getView is not asked for any row.
        return items == null ? 0 : items.size();
    }
 
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CategoryViewHolder holder;
        // Any non-null convertView is assumed to carry the CategoryViewHolder tag that this method
        // set.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                                          Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_categorysearch, null);
            holder = new CategoryViewHolder();
            holder.nameView = ((TextView) convertView.findViewById(R.id.name_textView));
            convertView.setTag(holder);
        } else {
        	holder = (CategoryViewHolder)convertView.getTag();
        }
 
        Tag category = items.get(position);
		// A null entry leaves the row's text as it already was; on a recycled row, that is the
		// text of the item it showed before.
		if(category != null) {
			holder.nameView.setText(category.getCode());
        }
 
        return convertView;
    }
    
    @Override  
    public void unregisterDataSetObserver(DataSetObserver observer) {  
        // DataSetObservable throws IllegalArgumentException for a null observer, so a null
        // observer is skipped.
        if (observer != null) {  
            super.unregisterDataSetObserver(observer);  
        }  
    } 
}
