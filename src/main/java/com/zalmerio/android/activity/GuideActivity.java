/*
 * Shows a swipeable set of four full-screen guide images, with a row of dots marking the current
 * page. initViewPager picks an image set from the pixel value count3 held by AppBase, inflates one
 * page per image, and registers this activity as the page listener. initDots then takes one child
 * of the dot layout per page, and onPageSelected keeps only the dot for the visible page disabled.
 * onCreate must call initViewPager before initDots, because the dots array is sized from
 * pageViews.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.list.GuidePagerAdapter;

import com.zalmerio.android.R;
import com.zalmerio.android.global.AppBase;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnPageChangeListener{

    private ViewPager pager;
    private List<View> pageViews;
    private GuidePagerAdapter pagerAdapter;
    /**
     * One dot per page, taken from the children of the ll layout; the disabled dot marks the page
     * on screen.
     */
    private ImageView[] dots;
    private int currentPage;
    private int[] guideImages;
    private int[] guideImages480 = new int[]{R.mipmap.guide_480_1, R.mipmap.guide_480_2, R.mipmap.guide_480_3, R.mipmap.guide_480_4};
    private int[] guideImages600 = new int[]{R.mipmap.guide_600_1, R.mipmap.guide_600_2, R.mipmap.guide_600_3, R.mipmap.guide_600_4};
    private int[] guideImages720 = new int[]{R.mipmap.guide_720_1, R.mipmap.guide_720_2, R.mipmap.guide_720_3, R.mipmap.guide_720_4};
    private int[] guideImagesDefault = new int[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};
    private int[] guideImages1080 = new int[]{R.mipmap.guide_1080_1,R.mipmap.guide_1080_2, R.mipmap.guide_1080_3,R.mipmap.guide_1080_4};

    private void initDots() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        // The ll layout needs at least as many ImageView children as there are pages, since each
        // page index reads the child at that index.
        dots = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentPage = 0;
        // All dots start enabled, then the first is disabled to match page 0.
        dots[currentPage].setEnabled(false);
    }

    private void initViewPager() {
        // count3 selects which resolution set of guide images is used.
        int pixels = ((AppBase) (GuideActivity.this.getApplication())).count3;


        LayoutInflater inflater = LayoutInflater.from(this);

        pageViews = new ArrayList<View>();


        // Ranges: above 1000 uses the 1080 set, 701–720 the 720 set, 581–600 the 600 set, and
        // 421–499 the 480 set. Anything else, such as 800 or 500, uses the default set.
        if(pixels > 1000){

            guideImages = guideImages1080;

        }

        else if(pixels > 700 && pixels <721){

            guideImages = guideImages720;

        }

        else if(pixels > 580 && pixels <601){

            guideImages = guideImages600;

        }

        else if(pixels > 420 && pixels <500){

            guideImages = guideImages480;

        }
        else{
            guideImages = guideImagesDefault;
        }
        for (int i = 0; i < guideImages.length; i++) {

            // Each image gets its own inflated page, so the page count equals the length of the
            // chosen array, four for every set.
            View view = inflater.inflate(R.layout.viewpage_guide, null);

            ImageView imageView = (ImageView)view.findViewById(R.id.guide_viewpager_item_imageview);

            imageView.setBackgroundResource(guideImages[i]);
            pageViews.add(view);
        }

        pagerAdapter  = new GuidePagerAdapter(pageViews, this);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
    }

    private void setCurrentDot(int i) {
        // Out-of-range indices and the page already marked are ignored, so the swap below only
        // runs on a real change.
        if (i < 0 || i > pageViews.size() - 1 || currentPage == i) {
            return;
        }

        dots[i].setEnabled(false);
        dots[currentPage].setEnabled(true);

        currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setCurrentDot(arg0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The pager is built before the dots because initDots reads pageViews.size().
        initViewPager();
        initDots();
    }
}
