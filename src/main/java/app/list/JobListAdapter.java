/*
 * Renders job search results as sections, each with a header and job rows, on top of
 * SectionedListAdapter. The ResultPage given to setJobList supplies the sections. getGroupView
 * binds a header from each section's heading, and getChildView binds one JobDetail per row,
 * switching the save icon on from the job itself or from savedJobs. A tap on the save icon calls
 * the activity's saveJob with the tapped view, the list position and the job's company value.
 * setJobList does not notify observers.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.JobListActivity;

import app.model.JobDetail;
import app.model.Section;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class JobListAdapter extends SectionedListAdapter {
    /**
     * Keyed by the value JobDetail.getCompany returns; any non-null entry makes that job's save
     * icon show as on.
     */
    public HashMap<String, String> savedJobs = new HashMap<String, String>();
    app.model.ResultPage jobList;
    JobListActivity activity;

    public static class SectionViewHolder {
        public TextView titleView;
    }

    public static class JobViewHolder {
        public TextView companyView;
        public TextView titleView;
        public ImageView saveIcon;
    }

    /**
     * Holds the flat list position and job key captured when a row is bound; a new listener
     * replaces the old one each time a row is bound to a non-null job.
     */
    public class SaveClickListener implements View.OnClickListener {
        int position;
        String jobId;
        public SaveClickListener(int position, String jobId) {
            this.position = position;
            this.jobId = jobId;
        }

        @Override
        public void onClick(View v) {
            activity.saveJob((ImageView) v, this.position, this.jobId);
        }
    }

    public JobListAdapter(JobListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        // With no result page or no sections there are no groups, so getCount returns 0.
        if(jobList != null && jobList.sections != null) {
            return jobList.sections.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(jobList != null && jobList.sections != null) {
            Section section = jobList.sections.get(groupPosition);
            // A null section keeps its header row but adds no job rows.
            return section == null ? 0 : section.getDetails().size();
        }
        return 0;
    }

    public void setJobList(app.model.ResultPage jobList) {
        this.jobList = jobList;
    }

    @Override
    public View getGroupView(int groupPosition, int position, View row, ViewGroup parent) {
        SectionViewHolder holder = null;
        if (row == null || !(row.getTag() instanceof SectionViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_joblist_section, null);
            holder = new SectionViewHolder();
            holder.titleView = ((TextView) row.findViewById(R.id.joblist_section_textview));
            row.setTag(holder);
        } else {
            // A reused header may have been hidden by an earlier bind of an untitled section, so
            // its visibility is restored before binding.
            row.setVisibility(View.VISIBLE);
            holder = (SectionViewHolder) row.getTag();
            holder.titleView.setVisibility(View.VISIBLE);
        }
        // These keyed tags are separate from the plain tag that holds the view holder, so the
        // instanceof checks still work; the -1 row follows getFlatPosition's marker for a header.
        row.setTag(R.id.tag_row, -1);
        row.setTag(R.id.tag_section, groupPosition);
        Section section = jobList.sections.get(groupPosition);
        if(section != null) {
            holder.titleView.setText(section.getHeading());
        }
        // A header whose section is null or has no heading is hidden.
        if(section == null || section.getHeading() == null) {
            holder.titleView.setVisibility(View.GONE);
            row.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public View getChildView(int row, int section, int arg2,
                             View convertView, ViewGroup parent) {
        JobViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof JobViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_joblist_item, null);
            holder = new JobViewHolder();
            holder.companyView = ((TextView) convertView.findViewById(R.id.listitem_joblist_company_textview));
            holder.titleView = ((TextView) convertView.findViewById(R.id.listitem_joblist_title_textview));
            holder.saveIcon = ((ImageView) convertView.findViewById(R.id.listitem_joblist_save_imageview));
            convertView.setTag(holder);
        } else {
            holder = (JobViewHolder) convertView.getTag();
        }

        // tag_row stores the row inside the section and tag_section the section.
        convertView.setTag(R.id.tag_row, row);
        convertView.setTag(R.id.tag_section, section);

        // row and section come from SectionedListAdapter.getFlatPosition.
        Section s = jobList.sections.get(section);
        // The background below is set in both cases so a recycled row never keeps another
        // section's color; an untitled section 0 also has its header hidden by getGroupView, so
        // its rows appear with no header above them.
        JobDetail job = (JobDetail) s.getDetails().get(row);
        // Rows of the first section get the yellow background when it is untitled; all other
        // rows get light grey.
        convertView.setBackgroundColor((section==0 && s.getHeading()==null)?Color.rgb(245, 241, 176):Color.rgb(247, 247, 247));
        if(job != null) {
            // Decodes only the &#38;, &#40; and &#41; entities.
            String salary = job.getAddress().
                    replace("&#38;", "&").replace("&#40;", "(").replace("&#41;", ")");
            holder.companyView.setText(salary);
            try {
                // URLDecoder also turns '+' into a space; UTF-8 is always supported, so the catch
                // is not expected to run, and if it did the title would keep its earlier text.
                holder.titleView.setText(URLDecoder.decode(job.getWebsite(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Example: a job whose isActive() is false but whose company value is in savedJobs
            // still shows the on icon; a null company value always shows the off icon.
            if(job.getCompany() != null && (job.isActive() || savedJobs.get(job.getCompany()) != null)) {
                holder.saveIcon.setImageResource(R.mipmap.btn_save_job_on);
            } else {
                holder.saveIcon.setImageResource(R.mipmap.btn_save_job_off);
            }
            // arg2 is the flat adapter position passed through getView, not the row inside the
            // section.
            holder.saveIcon.setOnClickListener(new SaveClickListener(arg2, job.getCompany()));
        }
        return convertView;
    }
}
