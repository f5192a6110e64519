/*
 * Shows a single-choice list of Tag options, each row with the tag's code and an arrow image.
 * selectedPosition names the row whose arrow is shown; setSelectedPosition and clearSelection
 * change it and call notifyDataSetChanged so visible rows rebind. getView compares each position
 * with selectedPosition on every bind, so the arrow follows the selection across recycled rows.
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

import app.model.Tag;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.List;

public class SelectItemAdapter extends BaseAdapter {
	private List<Tag> options = new ArrayList<Tag>();
    /**
     * -1 marks no selection; any value outside 0..count-1 matches no row, so no arrow shows.
     */
    int selectedPosition;
    private Activity activity;
	
	public static class ViewHolder {
		public TextView contentText;
        public ImageView arrowImage;
	}

    public SelectItemAdapter(Activity activity, int selectedPosition){
        this.activity = activity;
        this.selectedPosition = selectedPosition;
    }

    public void clearSelection(){
        // -1 cannot equal any position, since positions start at 0.
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position){
        // The refresh is skipped when the position is unchanged.
        if(position != this.selectedPosition){
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }
    }

	

	/**
	 * No notifyDataSetChanged here, and getCount has no null check, so a null list must not be
	 * set.
	 */
	public void setOptions(List<Tag> options) {
		this.options = options;
	}

    public int getSelectedPosition(){
        return selectedPosition;
    }

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Logs only when getView is called without a parent view.
        if(parent==null) Log.d("hlj", "position="+position);
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_selectitem, null);
			holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.listitem_content_textview);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.listitem_arrow_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        if(position==selectedPosition){
            holder.arrowImage.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the arrow's space, so text sits in the same spot
            // whether or not the row is selected.
            holder.arrowImage.setVisibility(View.INVISIBLE);
        }

        holder.contentText.setText(options.get(position).getCode());
		return convertView;
	}

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if(observer!=null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
