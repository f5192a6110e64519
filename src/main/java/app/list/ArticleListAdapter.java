/*
 * Binds a list of Listing entries to the rows of an article list. getView either inflates a row or
 * reuses one, caches its three child views in an ArticleViewHolder stored as the row's tag, and
 * fills them from the entry at that position. Images are fetched through an ImageLoader that the
 * adapter owns and builds from the activity. setArticles swaps the list without notifying
 * observers, so the caller must call notifyDataSetChanged for the list to redraw.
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

import com.zalmerio.android.R;
import com.zalmerio.android.activity.ArticleListActivity;

import app.imageloader.ImageLoader;
import app.model.Listing;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
 
    private ArticleListActivity activity;
    /**
     * Starts empty, so getCount returns 0 before setArticles is called.
     */
    private List<Listing> articles = new ArrayList<Listing>();

    ImageLoader imageLoader;

    public static class ArticleViewHolder {
        public TextView titleView;
        public TextView dateView;
        public ImageView imageView;
    }
 
    public ArticleListAdapter(ArticleListActivity activity) {
        super();
        this.activity = activity;
        imageLoader = new ImageLoader(activity);
    }
 
    public void setArticles(List<Listing> articles) {
        this.articles = articles;
    }
 
    @Override
    public int getCount() {
        return articles.size();
    }
 
    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View row, ViewGroup parent) {
    	ArticleViewHolder holder;
        // A recycled row is reused only if its tag is an ArticleViewHolder; any other row is
        // replaced by a freshly inflated one.
        if (row == null || !(row.getTag() instanceof ArticleViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                                          Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_news_content, null);
            holder = new ArticleViewHolder();
            holder.titleView = ((TextView) row.findViewById(R.id.newsitem_title_textview));
            holder.dateView = ((TextView) row.findViewById(R.id.newsitem_date_textview));
            holder.imageView = ((ImageView)row.findViewById(R.id.newsitem_imageview));
            row.setTag(holder);
        } else {
        	holder = (ArticleViewHolder)row.getTag();
        }
 
        Listing article = articles.get(position);
        holder.titleView.setText(article.getCity());
        holder.dateView.setText(article.getRegion());

        // The image view is tagged with the same value that is passed to imageLoader.display, so a
        // recycled view always carries the value of the article it was last bound to.
        holder.imageView.setTag(article.getDate());
        imageLoader.display(article.getDate(), activity, holder.imageView);
 
        return row;
    }
    @Override  
    public void unregisterDataSetObserver(DataSetObserver observer) {  
        // DataSetObservable rejects a null observer with IllegalArgumentException, so a null
        // observer is ignored here.
        if (observer != null) {  
            super.unregisterDataSetObserver(observer);  
        }   
    } 
}
