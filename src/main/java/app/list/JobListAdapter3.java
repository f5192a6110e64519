/*
 * Binds a list of Job objects to rows of the listitem_wenjoblist layout through the BaseAdapter
 * contract. The activity supplies data with setJobs, the list view reads getCount and calls
 * getView for each visible position, and getView reuses recycled rows through a JobListHolder kept
 * in the view tag. Each bind fills company, title and location, builds a salary label from the
 * salary type and bounds, splits the employments into up to two colored badges and shows a payment
 * badge, hiding any view the job has no data for.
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
 * Adapter for a list of jobs
 */

public class JobListAdapter3 extends BaseAdapter {

    /**
     * Used only for its layout inflater service when a row has to be built from scratch.
     */
    private Activity activity;
    /**
     * Starts empty so getCount is 0 before setJobs; setJobs swaps in the caller's list by
     * reference, so that list is what every later bind reads.
     */
    private List<Job> jobs = new ArrayList<Job>();

    public JobListAdapter3(Activity a) {
        this.activity = a;
    }

    /**
     * Update the jobs displayed in the list
     */
    public void setJobs(List<Job> jobs) {
        // Does not call notifyDataSetChanged, so the caller must do so for rows already on screen
        // to redraw.
        this.jobs = jobs;
    }

    public int getCount() {
        // A null list, as after setJobs(null), counts as no rows.
        if (jobs == null) {
            return 0;
        }
        return jobs.size();
    }

    public Object getItem(int index) {
        return this.jobs.get(index);
    }

    public long getItemId(int index) {
        // The position doubles as the id, so ids shift whenever jobs are inserted or removed.
        return index;
    }

    public View getView(int position, View view, ViewGroup list) {
        JobListHolder holder;
        // Only a new row inflates the layout and looks up its children; a recycled row may still
        // show an earlier job, so every view below is reset on each bind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_wenjoblist, null);

            holder = new JobListHolder();
            holder.companyText = (TextView)view.findViewById(R.id.listitem_wenjoblist_company_textview);
            holder.titleText = (TextView)view.findViewById(R.id.listitem_wenjoblist_title_textview);
            holder.locationText = (TextView)view.findViewById(R.id.listitem_wenjoblist_location_textview);
            holder.salaryText = (TextView)view.findViewById(R.id.listitem_wenjoblist_salary_textview);
            holder.employmentText = (TextView)view.findViewById(R.id.listitem_wenjoblist_Employment_textview);
            holder.employmentText2 = (TextView)view.findViewById(R.id.listitem_wenjoblist_Employment_textview2);

            TextView holder_salaryText2 = (TextView)view.findViewById(R.id.listitem_wenjoblist_salary2_textview);
            holder.salary2Text = (TextView)view.findViewById(R.id.listitem_wenjoblist_salary2_textview);

            // Keeps the looked-up views on the row so later binds skip findViewById.
            view.setTag(holder);
        } else {
            holder = (JobListHolder)view.getTag();
        }

        // position must be inside jobs, which holds while getCount and the bound list agree.
        final Job bean = jobs.get(position);

        // Get Company name
        String companyName = bean.getCompanyName();
        holder.companyText.setText(companyName);

        // Get Title
        String title = bean.getTitle();
        holder.titleText.setText(title);

        // Get Location
        holder.locationText.setVisibility(View.VISIBLE);
        // Visibility is restored first because a recycled row may have hidden it; getLocation must
        // not be null since isEmpty is called on it.
        if(bean.getLocation().isEmpty()) {
            holder.locationText.setVisibility(View.GONE);
        }else {
            holder.locationText.setText(bean.getLocation());
        }

        // Get Salary Type
        String salary = "";
        // Monthly and Daily get their own prefix and every other type, unknown ones too, gets 時薪;
        // getSalaryType must not be null. Equal bounds show one figure, so monthly min 8000 and
        // max 12000 gives 月薪 $8000-$12000, and 8000/8000 gives 月薪 $8000. A minimum of -1 then
        // replaces any of these with 薪金面議.
        if (bean.getSalaryType().equals("Monthly")) {
            salary = bean.getSalaryMin() == bean.getSalaryMax() ? "月薪 $" + bean.getSalaryMin() : "月薪 $" + bean.getSalaryMin() + "-$" + bean.getSalaryMax();
        } else if (bean.getSalaryType().equals("Daily")) {
            salary = bean.getSalaryMin() == bean.getSalaryMax() ? "日薪 $" + bean.getSalaryMin() : "日薪 $" + bean.getSalaryMin() + "-$" + bean.getSalaryMax();
        } else {
            salary = bean.getSalaryMin() == bean.getSalaryMax() ? "時薪 $" + bean.getSalaryMin() : "時薪 $" + bean.getSalaryMin() + "-$" + bean.getSalaryMax();
        }

        // Get Salary if not mentioned
        if(bean.getSalaryMin() == -1)
            salary = "薪金面議";

        // Shown again because an earlier bind of this recycled row may have hidden it for a job
        // without employments.
        holder.employmentText.setVisibility(View.VISIBLE);
        holder.salaryText.setText(salary);

        Log.d("hlj","pos="+position+"(bean.getPosting_date()="+bean.getPostingDate());

        // Get Employment
        String employment = bean.getEmployments().toString().replace("[","").replace("]","").replace("\"","");
        // Brackets and double quotes are stripped from the string form, so a value printing as
        // ["A","B"] becomes A,B and splits into two types.
        if(!employment.isEmpty()){
            String [] types = employment.split(",");

            // Only the first two types appear, and a third or later one is dropped; an empty first
            // part, as from a leading comma, shows n/a.
            if(types.length > 1){
                holder.employmentText.setText(types[0].isEmpty() ? "n/a" : types[0]);
                holder.employmentText2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.listitem_wenjoblist_Employment_textview2);
                params.setMargins(15,30,0,0); //左上右下.

                holder.employmentText2.setText( types[1]);
                // Only in the two-badge case is the salary text moved, placed to the right of the
                // second badge.
                holder.salaryText.setLayoutParams(params);

                // Trimming lets a type that followed ", " in the joined string still match 兼職 and
                // get #fff957; any other type gets #dcdcdc.
                if (holder.employmentText2.getText().toString().trim().equals("兼職"))
                    holder.employmentText2.setBackgroundColor(Color.parseColor("#fff957"));
                else
                    holder.employmentText2.setBackgroundColor(Color.parseColor("#dcdcdc"));
            }else{
                holder.employmentText.setText(employment.isEmpty() ? "n/a" : employment);
                holder.employmentText2.setVisibility(View.GONE);
            }

            // Runs after both branches, coloring the first badge by the same rule as the second.
            if(!holder.employmentText.getText().toString().trim().equals("兼職")){
                holder.employmentText.setBackgroundColor(Color.parseColor("#dcdcdc"));
            }else{
                holder.employmentText.setBackgroundColor(Color.parseColor("#fff957"));
            }
        }
        else {
            holder.employmentText.setVisibility(View.GONE);
            holder.employmentText2.setVisibility(View.GONE);
        }

        //Set Payment information
        holder.salary2Text.setVisibility(View.VISIBLE);
        // pay stays n/a unless the method mentions Bank or Cash; Bank is tested first, so a method
        // containing both gets the transfer label. getPaymentMethod must not be null.
        String pay = "n/a";
        String paymentMethod =  bean.getPaymentMethod();
        if(paymentMethod.contains("Bank")) {
            pay = "過戶出糟";
        }
        else if(paymentMethod.contains("Cash")) {
            pay = "現金出糟";
        }

        holder.salary2Text.setText(pay);
        // The badge style follows the chosen label, and in the n/a case the badge is hidden
        // instead of showing n/a.
        if(pay.contains("過戶出糟")){
            holder.salary2Text.setBackgroundResource(R.drawable.btn_rounded_orange);
        }
        else if(pay.contains("現金出糟")){
            holder.salary2Text.setBackgroundResource(R.drawable.btn_rounded);
        }else{
            holder.salary2Text.setVisibility(View.GONE);
        }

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
     * Caches one row's child views; getView stores it as the row tag and casts it back on recycle,
     * so row tags must always be this type.
     */
    public static class JobListHolder {
        public TextView companyText;
        public TextView titleText;
        public TextView locationText;
        public TextView salaryText;
        public TextView employmentText;
        public TextView employmentText2;
        public TextView salary2Text;
    }
}
