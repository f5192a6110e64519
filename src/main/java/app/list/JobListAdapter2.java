/*
 * Binds Job records to recycled list rows, caching the row's TextViews in a ViewHolder kept as the
 * view's tag. For each position getView greys out rows whose status is "Expired", hides the
 * location when empty, builds a salary line from the salary type and min/max, and splits the
 * job-type text into at most two labels. It then hides the application count badge at zero and
 * picks a payment tag by substring match on the payment method. Every visibility and background is
 * set on each bind, since recycled rows carry over what the previous job set.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Job;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for Job rows: title, location, a salary line, up to two job-type labels, an
 * application count badge and a payment-method tag.
 */
public class JobListAdapter2 extends BaseAdapter {
	/**
	 * Starts empty; setJobs may set null, which getCount turns into 0.
	 */
	private List<Job> jobs = new ArrayList<Job>();
    private Activity activity;
	
	public static class ViewHolder {

		public TextView titleText;
		public TextView employmentText;
		public TextView employment2Text;
		public TextView locationText;
		public TextView applyCountText;
		public TextView salaryText;
		public TextView salary2Text;
	}



    public JobListAdapter2(Activity activity){
        this.activity = activity;
    }

	/**
	 * Keeps the caller's list reference; no notifyDataSetChanged is called here.
	 */
	public void setJobs(List<Job> jobs) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_wenjoblist_er, null);
			holder = new ViewHolder();
			TextView companyText=(TextView) convertView.findViewById(R.id.listitem_wenjoblist_company_textview);
            holder.applyCountText=(TextView) convertView.findViewById(R.id.new_apply_count);
			holder.titleText = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_title_textview);
			holder.locationText = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_location_textview);
			holder.salaryText = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_salary_textview);

			holder.employmentText = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_Employment_textview);
            holder.employment2Text = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_Employment_textview2);
			TextView salary2Label = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_salary2_textview);
			holder.salary2Text = (TextView) convertView.findViewById(R.id.listitem_wenjoblist_salary2_textview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Job bean = jobs.get(position);
		// Status, location, salary type and salary payment are dereferenced without null checks,
		// so the model must supply non-null strings for each.
		if(bean.getStatus().equals("Expired")){
			convertView.setBackgroundColor(Color.LTGRAY);
		}else{
			// The transparent reset is needed because a recycled row may still carry the grey from
			// an expired job.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.titleText.setText(bean.getTitle());

        // Shown first so that a recycled row whose location was hidden shows again when this job
        // has one.
        holder.locationText.setVisibility(View.VISIBLE);
		if(bean.getLocation().isEmpty()) {
		    holder.locationText.setVisibility(View.GONE);
        }else {
            holder.locationText.setText(bean.getLocation());
        }

		String salary="";
		// Only "Monthly" and "Daily" get their own prefixes; every other type takes the third.
		// With min 100 and max 200 the text is prefix + " $100-$200", and with min equal to max
		// only "$100" follows the prefix.
		if(bean.getSalaryType().equals("Monthly")){
			salary=(bean.getSalaryMin()==bean.getSalaryMax())?"月薪 $"+ bean.getSalaryMin():"月薪 $"+ bean.getSalaryMin()+"-$"+ bean.getSalaryMax();
		}else if(bean.getSalaryType().equals("Daily")){
			salary=(bean.getSalaryMin()==bean.getSalaryMax())?"日薪 $"+ bean.getSalaryMin():"日薪 $"+ bean.getSalaryMin()+"-$"+ bean.getSalaryMax();
		}else{
			salary=(bean.getSalaryMin()==bean.getSalaryMax())?"時薪 $"+ bean.getSalaryMin():"時薪 $"+ bean.getSalaryMin()+"-$"+ bean.getSalaryMax();
		}

		// -1 means the salary is negotiable
		if(bean.getSalaryMin()==-1){
			salary="薪金面議";
		}
		// Shown here because the no-type branch below hides this label, and a recycled row would
		// otherwise stay hidden.
		holder.employmentText.setVisibility(View.VISIBLE);
		holder.salaryText.setText(salary);

		Log.d("hlj", "pos="+position+"(bean.getPosting_date()="+bean.getPostingDate());

        // The job types' string form has its brackets and double quotes stripped, e.g.
        // ["Full","Part"] becomes Full,Part.
        String jobTypes = bean.getJobTypes().toString().replace("[", "").replace("]", "").replace("\"", "");

        if (!jobTypes.isEmpty()){
            // Only the first two comma-separated entries are shown; "A,B,C" shows A and B.
            String types[] = jobTypes.split(",");
            if (types.length>1){
                // An empty first entry, as in ",B", is shown as "n/a".
                holder.employmentText.setText (types[0].isEmpty() ? "n/a" : types[0]);
                holder.employment2Text.setVisibility(View.VISIBLE);

                // With two labels the salary text is moved to the right of the second label;
                // setMargins takes pixel values.
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.RIGHT_OF,R.id.listitem_wenjoblist_Employment_textview2);
                relativeParams.setMargins(15, 30, 0, 0);
                holder.employment2Text.setText (types[1]);
                holder.salaryText.setLayoutParams(relativeParams);
            }else {
                // A single entry, e.g. Full, fills the first label and hides the second.
                holder.employmentText.setText ((jobTypes.isEmpty()) ? "n/a":jobTypes);
                holder.employment2Text.setVisibility(View.GONE);
            }
        }else {
            holder.employmentText.setVisibility(View.GONE);
            holder.employment2Text.setVisibility(View.GONE);
        }
        String strCount= String.valueOf(bean.getApplyCount());
        holder.applyCountText.setText(strCount);
		// The badge is hidden only when the count's text is exactly "0".
		holder.applyCountText.setVisibility(("0".equals(strCount)) ? View.GONE : View.VISIBLE);

		holder.salary2Text.setVisibility(View.VISIBLE);

		String salaryPayment=bean.getSalaryPayment();
		String salaryPayment_str="n/a";
		// Bank is tested first, so a value containing both "Bank" and "Cash" gets the bank tag; a
		// value containing neither stays "n/a".
		if (salaryPayment.contains("Bank")) {
			salaryPayment_str="過戶出糧";
		}else if(salaryPayment.contains("Cash")){
			salaryPayment_str="現金出糧";
		}
		holder.salary2Text.setText(salaryPayment_str);
		// The tag's background follows the chosen text, and "n/a" hides the tag entirely.
		if (salaryPayment_str.contains("過戶出糧")) {
			holder.salary2Text.setBackgroundResource(R.drawable.btn_rounded_orange);
		}else if (salaryPayment_str.contains("現金出糧")) {
			holder.salary2Text.setBackgroundResource(R.drawable.btn_rounded);
		}else {
			holder.salary2Text.setVisibility(View.GONE);
		}

		return convertView;
	}



    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if(observer!=null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
