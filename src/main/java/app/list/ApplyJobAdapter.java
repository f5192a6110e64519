/*
 * Supplies rows for an Android list of Applicant records: setJobs swaps in the backing list, and
 * getCount, getItem and getView read from it by position. getView inflates a row layout only when
 * no recycled view is handed in, caches the three TextViews it writes in a ViewHolder stored as
 * the view's tag, and reads them back from that tag on later calls instead of searching the view
 * tree again. Each row shows the applicant's full name and shows or hides a "new" marker and a
 * star marker from the model's two flags.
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

import app.model.Applicant;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.List;

public class ApplyJobAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 before setJobs is called; setJobs may also set it to
	 * null, which getCount reports as 0 as well.
	 */
	private List<Applicant> jobs = new ArrayList<Applicant>();
    private Activity activity;
	
	public static class ViewHolder {
		public TextView titleText;
		public TextView newText;
		public TextView starText;
	}



    public ApplyJobAdapter(Activity activity){
        this.activity = activity;
    }

	/**
	 * Keeps the caller's list reference and does not call notifyDataSetChanged, so the caller must
	 * trigger the refresh for the list to redraw.
	 */
	public void setJobs(List<Applicant> jobs) {
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
        if (jobs == null) return 0;
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it names a slot in the list rather than a particular
		// applicant.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_wenjobem_er, null);
			holder = new ViewHolder();

			TextView mInitials=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_company_textview);
			TextView mCount=(TextView) convertView.findViewById(R.id.new_apply_count);
			holder.titleText = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_title_textview);
			TextView mAddress=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_location_textview);
			TextView mSalaryType=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_salary_textview);
			TextView mSalary=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_Employment_textview);
			TextView mJobType=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_Employment_textview2);
			TextView mSalaryRange=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_salary2_textview);
			holder.newText=(TextView) convertView.findViewById(R.id.is_new);
			TextView mLine=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_salary2_textview);
			holder.starText=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_star_textview);


			convertView.setTag(holder);
		} else {
			// The cast holds because every row view passed back here was created above with a
			// ViewHolder tag.
			holder = (ViewHolder) convertView.getTag();
		}

		Applicant bean = jobs.get(position);

		// First and last name are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
		holder.titleText.setText(bean.getFirstName()+" "+bean.getLastName());
		// Both markers are set on every bind because a recycled row may still show the marker of
		// the applicant it showed before.
		holder.newText.setVisibility(bean.getIsNew() ? View.VISIBLE : View.GONE);
		holder.starText.setVisibility(bean.getStarred() ? View.VISIBLE : View.GONE);
		return convertView;
	}



    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored here instead of being passed to the base class.
        if(observer!=null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
