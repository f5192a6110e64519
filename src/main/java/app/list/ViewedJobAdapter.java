/*
 * Lists JobDetail entries for ViewedJobActivity, each with title text, company text and a save
 * icon. Whether a row's icon shows "on" or "off" depends on whether the row's getCompany value is
 * a key in the public savedJobIds map with a non-null value. Tapping the icon passes the
 * ImageView, the position and that key to the activity's toggleSaveJob. The icon is recomputed
 * from the map on every bind, so changes to the map show after the list is redrawn.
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
import com.zalmerio.android.activity.ViewedJobActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewedJobAdapter extends BaseAdapter {
	private List<JobDetail> jobs = new ArrayList<JobDetail>();
    /**
     * Public so callers outside the adapter can fill it; only whether a key maps to a non-null
     * value is read here.
     */
    public HashMap<String,String> savedJobIds = new HashMap<String, String>();
	ViewedJobActivity activity;
	
	public static class ViewHolder {
		public TextView titleText;
		public TextView companyText;
		public ImageView saveImage;
	}

    public ViewedJobAdapter(ViewedJobActivity activity){
        this.activity = activity;
    }

	public List<JobDetail> getJobs() {
		return jobs;
	}

	public void setJobs(List<JobDetail> jobs) {
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
        // A null list counts as 0 rows.
        if (jobs == null) return 0;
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JobDetail bean = jobs.get(position);
		holder.titleText.setText(bean.getWebsite());
		holder.companyText.setText(bean.getAddress());
        // A null company or a key with no non-null value gives the "off" icon; with the map {"42"
        // -> "x"}, company "42" shows "on". Both branches set an image because recycled rows keep
        // the previous one.
        if(bean.getCompany()==null || savedJobIds.get(bean.getCompany())==null){
            holder.saveImage.setImageResource(R.mipmap.savejob_off);
        }else{
            holder.saveImage.setImageResource(R.mipmap.savejob_on);
        }
        // The listener captures the position and key at bind time, and the key may be null.
        holder.saveImage.setOnClickListener(new ItemClickListener(position, bean.getCompany()));
		return convertView;
	}

    public class ItemClickListener implements View.OnClickListener {
        int position;
        String jobId;

        public ItemClickListener(int position, String jobId){
            this.position = position;
            this.jobId = jobId;
        }

        @Override
        public void onClick(View view) {
            // The cast holds because this listener is only set on the row's save ImageView.
            activity.toggleSaveJob((ImageView) view, position, jobId);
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
