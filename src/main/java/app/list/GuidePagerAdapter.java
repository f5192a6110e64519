/*
 * Pages a fixed list of prebuilt guide views in a ViewPager. instantiateItem adds the view for a
 * position to the pager and returns that same view as the page key, isViewFromObject matches keys
 * by identity, and destroyItem removes the view again. The last page gets a click listener that
 * writes a first-run flag to shared preferences and then starts MainActivity and finishes the
 * hosting activity. No pager state is saved or restored.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalmerio.android.activity.MainActivity;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private List<View> pages;
    private Activity activity;

    public GuidePagerAdapter(List<View> pages, Activity activity) {
        super();
        this.pages = pages;
        this.activity = activity;
    }

    /**
     * Finishing the hosting activity after starting MainActivity takes the guide off the back
     * stack, so Back from the main screen does not return to it.
     */
    private void enterMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private void markFirstRunDone() {
        // The flag is written as false so later launches can skip the guide.
        SharedPreferences settings = activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isFirstIn", false);
        // commit writes synchronously, so the flag is stored before enterMain runs; its boolean
        // result is ignored.
        editor.commit();
    }

    @Override
    public int getCount() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == (object);
    }

    @Override
    public void startUpdate(View view) {}

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void finishUpdate(View view) {}

    /**
     * The view is looked up by position rather than taken from object; both are the same view
     * since instantiateItem returned it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        // tapping the last guide page leaves the guide for good
        if (position == pages.size() - 1) {
            // With three pages only position 2 gets here; each instantiation sets the listener
            // again, replacing the earlier one.
            pages.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markFirstRunDone();
                    enterMain();
                }
            });
        }
        // This view becomes the key later given to isViewFromObject and destroyItem.
        return pages.get(position);
    }
}
