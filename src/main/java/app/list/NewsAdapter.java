/*
 * Feeds a grouped list whose groups are Category objects, each showing at most two of its Listing
 * items. Group headers show the category name, and a tap on their "more" image reports the section
 * index to the activity's onLoadStateChanged. Item rows show a listing's city and region and pass
 * its getDate value to the ImageLoader along with the row's ImageView. Header and item rows share
 * recycling, so each view method checks the tag's holder type before reusing a view. setSections
 * must be called before any view is requested.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageloader.ImageLoader;
import app.model.Category;
import app.model.Listing;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.JobBaseActivity;

import java.util.List;

public class NewsAdapter extends SectionedListAdapter {

    JobBaseActivity activity;
    /**
     * Null until setSections; getGroupCount handles null, but the view and child-count methods
     * dereference it directly.
     */
    List<Category> sections;
    ImageLoader imageLoader;

    public NewsAdapter(JobBaseActivity activity) {
        this.activity = activity;
        imageLoader=new ImageLoader(activity);
    }

    @Override
    public int getChildrenCount(int section) {
        // A category with 5 items reports 2, with 1 reports 1, and a null item list reports 0.
        List<Listing> news = sections.get(section).getItems();
        if (news == null) return 0;
        // at most two items are shown per section
        if (news.size() < 2) {
            return news.size();
        }
        return 2;
    }

    @Override
    public int getGroupCount() {
        if (sections == null) return 0;
        return sections.size();
    }

    @Override
    public View getChildView(int row, int section, int extra, View convertView, ViewGroup viewGroup) {
        ItemViewHolder holder = null;
        // The instanceof test rejects a null tag and a recycled header view, whose tag is a
        // SectionViewHolder; either case inflates a fresh item layout.
        if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_news_content, null);
            holder = new ItemViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.newsitem_title_textview);
            holder.dateText = (TextView) convertView.findViewById(R.id.newsitem_date_textview);
            holder.image = (ImageView) convertView.findViewById(R.id.newsitem_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // row is below 2 and within the list size, per getChildrenCount, so this get stays in
        // range.
        final Listing news = sections.get(section).getItems().get(row);
        holder.titleText.setText(news.getCity());
        holder.dateText.setText(news.getRegion());
        // The same getDate value is stored as the image view's tag and passed to display.
        holder.image.setTag(news.getDate());
        imageLoader.display(news.getDate(), activity, holder.image);
        return convertView;
    }

    @Override
    public View getGroupView(int section, int extra, View convertView, ViewGroup viewGroup) {
        SectionViewHolder holder = null;
        if (convertView == null || !(convertView.getTag() instanceof SectionViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_news_section, null);
            holder = new SectionViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.newssection_title_textview);
            holder.moreImage = (ImageView) convertView.findViewById(R.id.newssection_more_imageview);
            convertView.setTag(holder);
        } else {
            // Recycled headers are set visible; freshly inflated ones keep the layout's own
            // visibility.
            convertView.setVisibility(View.VISIBLE);
            holder = (SectionViewHolder) convertView.getTag();
        }
        Category s = sections.get(section);
        holder.titleText.setText(s.getName());
        // A new listener on every bind carries the current section index, so a recycled header
        // never reports the section it showed earlier.
        holder.moreImage.setOnClickListener(new SectionClickListener(section));
        return convertView;
    }

    public void setSections(List<Category> sections) {
        this.sections = sections;
    }

    /**
     * Holds the section index captured at bind time and hands it to the activity when tapped.
     */
    public class SectionClickListener implements View.OnClickListener {
        int position;

        public SectionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            activity.onLoadStateChanged(position);
        }
    }

    public static class SectionViewHolder {
        public TextView titleText;
        public ImageView moreImage;
    }

    public static class ItemViewHolder {
        public TextView titleText;
        public TextView dateText;
        public ImageView image;
    }
}
