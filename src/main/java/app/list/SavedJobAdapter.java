/*
 * Lists JobDetail entries for SavedJobActivity, each row with title text, company text and a save
 * icon. getView inflates a row only when no recycled view is passed, caches its views in a
 * ViewHolder tag, and fills the texts from getWebsite and getAddress. Tapping a row's icon asks
 * the activity to show its delete dialog for that row's position. getJobs hands out the adapter's
 * own list so the activity can work on the same items the rows show.
 */
package app.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.JobDetail;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.SavedJobActivity;

import java.util.ArrayList;
import java.util.List;

public class SavedJobAdapter extends BaseAdapter {
	/**
	 * getCount calls size() without a null check, so setJobs must not be given null.
	 */
	private List<JobDetail> jobs = new ArrayList<JobDetail>();
    private SavedJobActivity activity;
	
	public static class ViewHolder {
		public TextView titleText;
		public TextView companyText;
		public ImageView saveImage;
	}



    public SavedJobAdapter(SavedJobActivity activity){
        this.activity = activity;
    }

	/**
	 * Returns the field itself, so changes made through it alter what the rows show after the next
	 * redraw.
	 */
	public List<JobDetail> getJobs() {
		return jobs;
	}

	public void setJobs(List<JobDetail> jobs) {
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_joblist_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.listitem_joblist_title_textview);
			holder.companyText = (TextView) convertView.findViewById(R.id.listitem_joblist_company_textview);
            holder.saveImage = (ImageView) convertView.findViewById(R.id.listitem_joblist_save_imageview);
            // Set only at inflation because every row here shows the same "on" icon, and recycled
            // rows keep it.
            holder.saveImage.setImageResource(R.mipmap.savejob_on);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JobDetail bean = jobs.get(position);
		holder.titleText.setText(bean.getWebsite());
		holder.companyText.setText(bean.getAddress());
        // A new listener on each bind carries the current position, so a recycled row never
        // reports the position it had before.
        holder.saveImage.setOnClickListener(new ItemClickListener(position));
		return convertView;
	}

    public class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The position is the one captured at bind time and matches the list only until its
            // contents change.
            activity.showDeleteDialog(position);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if(observer!=null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
