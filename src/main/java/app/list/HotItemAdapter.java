/*
 * Binds Listing objects to recycled list rows: getCity() fills the title text, getRegion() fills
 * the second text, and getDate() is the key an ImageLoader uses to fill the image. A row view is
 * inflated only when no recycled view is offered, and its three child views are cached in a
 * HotItemViewHolder on the view's tag, so later binds skip the findViewById lookups.
 */
package app.list;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageloader.ImageLoader;
import app.model.Listing;

import com.zalmerio.android.R;

import java.util.List;

/**
 * Lists event items with a title, a date and an image that is loaded from getDate().
 */
public class HotItemAdapter extends BaseAdapter {
	/**
	 * Null until setItems is called; getCount reports zero rows while it is null.
	 */
	List<Listing> items;
	private Activity activity;
	public ImageLoader imageLoader;

	public HotItemAdapter(Activity a) {
		activity = a;
		// One ImageLoader is built per adapter with the activity and reused for every row.
		imageLoader = new ImageLoader(activity);
	}

	public void setItems(List<Listing> jobs) {
		// Keeps the caller's list itself rather than a copy and does not notify observers, so the
		// caller triggers the refresh.
		items = jobs;
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_whathot, null);
			HotItemViewHolder holder = new HotItemViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.whathot_title_textview);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.whathot_date_textview);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.whathot_imageview);
			convertView.setTag(holder);
		}
		HotItemViewHolder holder = (HotItemViewHolder) convertView.getTag();
		Listing bean = items.get(position);
		holder.titleView.setText(bean.getCity());
		holder.dateView.setText(bean.getRegion());
		// The view's tag and the load key are the same getDate() value, so a recycled image view
		// always carries the key of the row it was last bound to.
		holder.imageView.setTag(bean.getDate());
		imageLoader.display(bean.getDate(), activity, holder.imageView);
		return convertView;
	}

	public static class HotItemViewHolder {
		public TextView titleView;
		public TextView dateView;
		public ImageView imageView;
	}

	/**
	 * A null observer is dropped here and never reaches BaseAdapter.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
