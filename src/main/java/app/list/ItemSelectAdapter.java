/*
 * Lists Tag labels for multiple selection. A map keyed by row position records which rows are
 * selected, and each row shows its arrow image only when its position is in the map.
 * toggleSelection and clearSelection change the map and notify observers so the arrows redraw.
 * setItems replaces the rows without notifying.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.android.R;

import app.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemSelectAdapter extends BaseAdapter {
    
    private Activity activity;
    private List<Tag> items = new ArrayList<Tag>();
    /**
     * A key that is present marks that position as selected; the stored value itself is never read
     * here. The map is held by reference, so the constructor's map is the one toggleSelection
     * updates until clearSelection swaps in a new one.
     */
    HashMap<Integer, String> selected;
 
    public static class ItemViewHolder {
        public TextView contentView;
        public ImageView arrowView;
    }
 
    public ItemSelectAdapter(Activity activity, HashMap<Integer, String> selected) {
        super();
        this.activity = activity;
        this.selected = selected;
    }
 
    /**
     * Replaces the map rather than clearing it, so a map obtained earlier from the constructor or
     * from getSelected keeps its old entries.
     */
    public void clearSelection() {
        selected = new HashMap<Integer, String>();
        notifyDataSetChanged();
    }

    /**
     * pos is boxed to an Integer key, so remove deletes by key; for example, toggling 3 twice adds
     * key 3 and then removes it.
     */
    public void toggleSelection(int pos) {
        if(selected.get(pos) != null) {
            selected.remove(pos);
        } else {
            selected.put(pos, "Y");
        }
        notifyDataSetChanged();
    }

    /**
     * Selection is keyed by index, not by item, so after a new list is set the same positions stay
     * selected.
     */
    public void setItems(List<Tag> items) {
        this.items = items;
    }

    public HashMap<Integer, String> getSelected() {
    	return selected;
    }

    @Override
    public int getCount() {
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
        ItemViewHolder holder;
        if(parent == null) {
            Log.d("hlj", "position="+position);
        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_selectitem, null);
            holder = new ItemViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.listitem_content_textview);
            holder.arrowView = (ImageView)convertView.findViewById(R.id.listitem_arrow_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }
        // Visibility is set in both cases because a recycled row would otherwise keep the arrow
        // state of its previous position; INVISIBLE hides the arrow but keeps its space.
        holder.arrowView.setVisibility(selected.get(position) != null ? View.VISIBLE : View.INVISIBLE);
        holder.contentView.setText(items.get(position).getLabel());
        return convertView;
    }
    
    @Override  
    public void unregisterDataSetObserver(DataSetObserver observer) {  
        if (observer != null) {  
            super.unregisterDataSetObserver(observer);  
        }   
    } 
}
