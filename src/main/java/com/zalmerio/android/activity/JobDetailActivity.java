/*
 * Shows job vacancies one per page in a swipeable pager. The data comes either from a sectioned
 * result page (sources 0 and 1) or from a flat list (other sources), and both are taken from the
 * app object when the activity starts. onCreate reads the intent extras, picks the backing list
 * and the start page, and the pager adapter builds each page. A page shows job text already stored
 * on its JobDetail, or fetches the details over HTTP, parses them with SAX and writes them back
 * through updateJob. setPrimaryItem tracks the shown page in the position field, which
 * getCurrentJob, applyForJob and onResume read, and records history and analytics. Save and apply
 * actions that need a login wait in the pending fields until onResume, and for source 0 reaching
 * the last item requests the next search page and appends it.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.imageloader.JobListDbHelper;
import app.list.SectionedListAdapter;
import app.model.JobDetail;
import app.model.ResultPage;
import app.model.Section;
import app.model.Vacancy;
import app.xml.JobHandler;
import app.xml.ResultXmlHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;


import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import session.Analytics;

/**
 * The inner pager adapter reads and writes this activity's fields directly, so source, jobResult,
 * jobs, position, fontSize and the pending fields are state shared by both. Inside instantiateItem
 * the name position means the page parameter, while setPrimaryItem and the activity's own methods
 * use the field.
 */
public class JobDetailActivity extends BaseActivity {

    /**
     * Flat pager index of the page currently shown; it stays -1 until the adapter's setPrimaryItem
     * first assigns it.
     */
    int position = -1;
    /**
     * Job refs marked saved while this activity lives, each mapped to "yes". It starts empty in
     * onCreate, so a page's first save icon state comes from the job's isActive flag.
     */
    HashMap<String, String> savedJobs;
    /**
     * Flat job list, filled only for sources other than 0 and 1; the adapter indexes it directly
     * by pager position.
     */
    List<JobDetail> jobs;
    /**
     * Sectioned results used for sources 0 and 1; pager positions are flat indexes turned into a
     * section and row through locate.
     */
    ResultPage jobResult;
    /**
     * Section and row of the opening job as passed in the intent; only onCreate reads them, to
     * compute position.
     */
    int section;
    int row;
    /**
     * Value of the intent extra "from". Sources 0 and 1 read jobResult and any other value reads
     * jobs. Beyond that, 0 enables loading more pages, 1 leaves the company-jobs button unwired, 3
     * drops the save action, 4 skips history and analytics, and 6 disables applying.
     */
    int source;
    /**
     * Set only for source 0; when non-null, buildSearchUrl searches by it alone.
     */
    String subnature = null;
    HashMap<String, String> queryParams;
    /**
     * Number of the last requested result page; it is incremented before each further load.
     */
    int page;
    ViewPager viewPager;
    JobDetailPagerAdapter adapter;
    /**
     * Inflated page views keyed by pager position, added in instantiateItem and removed in
     * destroyItem.
     */
    private HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
    /**
     * Receives each job that becomes the shown page, through insertIfAbsent in setPrimaryItem.
     */
    JobListDbHelper jobHistory;
    /**
     * Set when a save or apply needed a login; onResume finishes the action once the session
     * reports logged in.
     */
    boolean pendingLogin = false;
    String pendingRef = null;
    /**
     * 10 marks a pending save and 11 a pending apply; onResume treats any value other than 10 as
     * an apply.
     */
    int pendingAction;
    /**
     * Default WebView font size shared by all pages. It toggles between 18 and 22 and is reapplied
     * to each page as it becomes primary.
     */
    int fontSize = 18;
    /**
     * Save icon of the page whose save was last tapped; toggleSaved updates its image and then
     * clears it.
     */
    ImageView savedButton;

    /**
     * Share icon of the current page, assigned in setPrimaryItem so that resetShareIcon turns off
     * the right one.
     */
    ImageView shareButton;

    private PublisherAdView adView;

    /**
     * Copies the fields of a freshly parsed Vacancy into the cached JobDetail at a flat pager
     * position, so later page builds and tab switches can show it without another request. Each
     * Vacancy getter feeds a JobDetail setter of a different name, and the readers in this class
     * rely on exactly this pairing; for instance getSalary lands in requirements, which
     * instantiateItem and the description tab display.
     */
    private void updateJob(int position, Vacancy job){
        Section section;
        JobDetail vacancy;
        int sectionIndex = 0;
        int rowIndex = 0;
        if(source == 0 || source == 1){
            SectionedListAdapter.FlatPosition p = jobResult.locate(position);
            sectionIndex = p.getSectionIndex();
            rowIndex = p.getRowIndex();
            section = jobResult.sections.get(sectionIndex);
            vacancy = section.details.get(rowIndex);
            vacancy.setRequirements(job.getSalary());
            vacancy.setPhoneNumber(job.getEmployment());
            vacancy.setFaxNumber(job.getLocation());
            vacancy.setContactName(job.getCategory());
            vacancy.setJobTitle(job.getDate());
            vacancy.setWorkHours(job.getContact());
            vacancy.setBenefits(job.getUrl());
            vacancy.setDescription(job.getArea());
            // An existing zip code is kept, and only a missing one is filled from the parsed
            // title, the same value the date line shows after the fetch.
            if(vacancy.getZipCode() == null)
                vacancy.setZipCode(job.getTitle());
            // vacancy is the very object taken from the list, so this set stores it back in place;
            // the setters above have already changed it.
            jobResult.sections.get(sectionIndex).details.set(rowIndex, vacancy);
        }else{
            vacancy = jobs.get(position);
            vacancy.setRequirements(job.getSalary());
            vacancy.setPhoneNumber(job.getEmployment());
            vacancy.setFaxNumber(job.getLocation());
            vacancy.setContactName(job.getCategory());
            vacancy.setJobTitle(job.getDate());
            vacancy.setWorkHours(job.getContact());
            vacancy.setBenefits(job.getUrl());
            vacancy.setDescription(job.getArea());
            if(vacancy.getZipCode() == null)
                vacancy.setZipCode(job.getTitle());
            jobs.set(position, vacancy);
        }

    }

    /**
     * Returns the cached JobDetail at a flat pager position, translating through locate for
     * sources 0 and 1. Unlike getCurrentJob, it leaves the zip code as it is.
     */
    private JobDetail getJob(int position){
        Section section;
        JobDetail vacancy;
        int sectionIndex = 0;
        int rowIndex = 0;
        if(source == 0 || source == 1) {
            SectionedListAdapter.FlatPosition p = jobResult.locate(position);
            sectionIndex = p.getSectionIndex();
            rowIndex = p.getRowIndex();
            section = jobResult.sections.get(sectionIndex);
            vacancy = section.details.get(rowIndex);
        }else{
            vacancy = jobs.get(position);
        }
        return vacancy;
    }

    /**
     * Returns the value the company-jobs search sends as companyref, read from the job's
     * description field. Only source 0 maps through jobResult here. The one caller is the
     * company-jobs button, which is wired only when source is not 1.
     */
    private String getCompanyRef(int position){
        Section section;
        JobDetail vacancy;
        int sectionIndex = 0;
        int rowIndex = 0;
        if(source == 0) {
            SectionedListAdapter.FlatPosition p = jobResult.locate(position);
            sectionIndex = p.getSectionIndex();
            rowIndex = p.getRowIndex();
            section = jobResult.sections.get(sectionIndex);
            vacancy = section.details.get(rowIndex);
        }else{
            vacancy = jobs.get(position);
        }
        return vacancy.getDescription();
    }

    // Loads the next result page and appends it to the current results
    private void loadJobs(String url){
        // The indicator shown here is hidden in onFinish, which the handler runs after success and
        // after failure alike.
        setLoadingVisibility(View.VISIBLE);
        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler(){
            @Override
            public void onFinish() {
                setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                // The entity-like sequences are rewritten before SAX parsing. "&amp;" becomes a
                // space rather than "&", and the numeric fragments become the characters they
                // name.
                String data = result.replace("&amp;", " ").replace("#40;", "(").replace("#41;", ")").replace("#36;", "$");
                ResultPage resultPage = null;
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xc = sp.getXMLReader();
                    ResultXmlHandler resultHandler = new ResultXmlHandler();
                    xc.setContentHandler(resultHandler);
                    InputSource is = new InputSource(new StringReader(data));
                    xc.parse(is);
                    resultPage = resultHandler.getResult();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // resultPage stays null when parsing throws, and it is still passed to append.
                // notifyDataSetChanged makes the pager call getCount again, so the appended items
                // become pages.
                jobResult.append(resultPage);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed download is only logged, and jobResult is left unchanged.
                Log.d("hlj", "download fail ref=" + content);
            }
        });
    }

    /**
     * A subnature search ignores every other query parameter. keyword, keyword1 and keyword2 all
     * become separate "keyword" parameters, and values are URL-encoded.
     */
    private String buildSearchUrl(){
        if(subnature != null){
            return String.format("https://www.recruit-portal.example/api/api/jobs/search?count=%d&page=%d&subnature=%s", 20, page, subnature);
        }
        // count is always 20, the same number the pager compares against to decide there is no
        // further page. For example, page 3 with keyword "a b" and title "x" ends in
        // ?count=20&page=3&keyword=a%20b&title=x.
        String url = String.format("https://www.recruit-portal.example/api/api/jobs/search?count=%d&page=%d", 20, page);
        String keyword = queryParams.get("keyword");
        if(keyword != null)
            url = url + "&keyword=" + Uri.encode(keyword);
        String title = queryParams.get("title");
        if(title != null)
            url = url + "&title=" + Uri.encode(title);
        String jobNature = queryParams.get("jobnature");
        if(jobNature != null)
            url = url + "&jobnature=" + Uri.encode(jobNature);
        String industry = queryParams.get("industry");
        if(industry != null)
            url = url + "&industry=" + Uri.encode(industry);
        String company = queryParams.get("company");
        if(company != null)
            url = url + "&company=" + Uri.encode(company);
        String companyRef = queryParams.get("companyref");
        if(companyRef != null)
            url = url + "&companyref=" + Uri.encode(companyRef);
        String qualification = queryParams.get("qualification");
        if(qualification != null)
            url = url + "&qualification=" + Uri.encode(qualification);
        String jobType = queryParams.get("jobtype");
        if(jobType != null)
            url = url + "&jobtype=" + Uri.encode(jobType);
        String keyword1 = queryParams.get("keyword1");
        if(keyword1 != null)
            url = url + "&keyword=" + Uri.encode(keyword1);
        String keyword2 = queryParams.get("keyword2");
        // keyword2 appends one more keyword parameter when present; otherwise the URL built so far
        // is returned as it is.
        return keyword2 != null ? url + "&keyword=" + Uri.encode(keyword2) : url;
    }

    /**
     * Flips the saved state of ref in savedJobs and updates the save icon the user tapped. When
     * ref is not yet saved, it is recorded only if a tapped icon is still held in savedButton,
     * while removal happens whether or not an icon is held. savedButton is cleared on every branch
     * that uses it, so one tap updates the icon at most once.
     */
    @Override
    protected void toggleSaved(String ref){
        if(savedJobs.get(ref) == null){
            if(savedButton != null) {
                savedButton.setImageResource(R.mipmap.save_job_icon_on);
                savedButton = null;
                savedJobs.put(ref, "yes");
            }
        }else{
            savedJobs.remove(ref);
            if(savedButton != null){
                savedButton.setImageResource(R.mipmap.save_job_icon_off);
            }
            savedButton = null;
        }
    }

    /**
     * Returns the job on the current page. For sources 0 and 1 it also writes the section heading
     * into that job's zip code, the heading the page shows on its date line, so callers see that
     * value on the returned object.
     */
    @Override
    protected JobDetail getCurrentJob(){
        JobDetail job;
        if(source == 0 || source == 1){
            SectionedListAdapter.FlatPosition p = jobResult.locate(position);
            int sectionIndex  = p.getSectionIndex();
            int rowIndex = p.getRowIndex();
            Section section = jobResult.sections.get(sectionIndex);
            JobDetail vacancy = jobResult.sections.get(sectionIndex).details.get(rowIndex);
            job = vacancy;
            vacancy.setZipCode(jobResult.sections.get(sectionIndex).getHeading());
        }else{
            job = jobs.get(position);
        }
        return job;
    }

    /**
     * Turns the current page's share icon back off; shareButton is null until some page has become
     * primary.
     */
    @Override
    protected void resetShareIcon(){
       if(shareButton != null){
           shareButton.setImageResource(R.mipmap.share_off);
       }
    }

    /**
     * Reads the intent, chooses the backing list, builds the pager and opens it at the requested
     * job. The shared results and the search settings are read from the app object rather than
     * from the intent.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        showLoginButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobdetail);

        this.title = "職位資料";

        setContentView(R.layout.activity_jobdetail);
        setupTitleBar(false);
        initViews();
        jobHistory = new JobListDbHelper(getApplicationContext());
        savedJobs = new HashMap<String, String>();
        Bundle b = getIntent().getExtras();
        // b is used without a null check, so the intent has to carry extras, including "from".
        source = b.getInt("from");
        if(source == 0 || source == 1) {
            jobResult = app.getCallback();
            section = b.getInt("section");
            row = b.getInt("row");
            // Turns the section and row into the flat index that the pager and locate work with.
            position = jobResult.countBefore(section, row);
            if(source == 0) {
                page = b.getInt("page");
                subnature = b.getString("subnature");
                // Only source 0 keeps the page, subnature and query needed to fetch more results.
                queryParams = app.getSettings();
            }
        }else{
            // Other sources index a flat list directly, so the extra is already a pager position.
            jobs = app.getCategories();
            position = b.getInt("position");
        }

        TextView applyButton = (TextView)findViewById(R.id.titlebar_apply_textview);
        applyButton.setVisibility(View.VISIBLE);
        // The title bar apply button always acts on the current page through the position field.
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                applyForJob();
            }
        });

        viewPager = (ViewPager)findViewById(R.id.item_viewpager);
        adapter = new JobDetailPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The listener methods are empty; page tracking happens in the adapter's setPrimaryItem
        // instead.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // position is cleared until the pager's first callback, so the opening page is recorded in
        // the history like the pages swiped to.
        int first = position;
        position = -1;
        viewPager.setCurrentItem(first);

        setLoadingVisibility(View.VISIBLE);

        // A smart banner ad is created in code, added to the container from the layout, and given
        // a default request.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.SMART_BANNER);

        RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.adbannercontainer);
        adContainer.addView(adView);

        // Initiate a generic request to load it with an ad.
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Finishes a pending save or apply after a login, then restores the tab cursor of the current
     * page if its requirement tab was selected.
     */
    public void onResume() {
        super.onResume();
        // Finish the save or apply action that was waiting for login
        if(pendingLogin && app.getSessionInfo().isLoggedIn()){
            // The pending state is cleared only when a ref was stored, and only after the action
            // has been started.
            if(pendingRef != null){
                if(pendingAction == 10){
                    saveJob(pendingRef, true);
                }else{
                    applyJob(pendingRef);
                }
                pendingAction = 0;
                pendingLogin = false;
                pendingRef = null;
            }
        }

        // Each page view is tagged with its Integer position in instantiateItem, so this finds the
        // current page while the pager still holds it.
        View view = (View)viewPager.findViewWithTag(position);
        if(view != null){
            TextView tv = (TextView)view.findViewById(R.id.detail_description_textview);
            // Both tab text views carry 0 when the description tab is selected and 1 for the
            // requirement tab, so the description view's tag alone tells which tab is shown.
            int chosenTabIndex = (Integer)tv.getTag();
            if(chosenTabIndex == 1){
                ImageView mTabBarCursor = (ImageView) view.findViewById(R.id.cursor);
                if(mTabBarCursor == null){
                    return;
                }
                // The cursor is stretched to half of 80% of the screen width. For example, a 1080
                // px screen with a 100 px highlight gives screenW 864 / 2 = 432, offset (432 -
                // 100) / 2 = 166 and a horizontal scale of 4.32.
                int bmpW=BitmapFactory.decodeResource(getResources(), R.mipmap.top_menu_highlight).getWidth();

                DisplayMetrics dm=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenW = dm.widthPixels;
                screenW = (int)(screenW * 0.8);
                screenW = screenW / 2;
                int offset=(screenW - bmpW)/2;


                Matrix matrix=new Matrix();
                matrix.postScale(((float)screenW+0.0f)/bmpW, 1);
                matrix.postTranslate(0, 0);
                mTabBarCursor.setImageMatrix(matrix);

                // Moves the cursor from offset to offset*2+bmpW, 166 to 432 in the example, which
                // is where a requirement tab click leaves it; fill-after keeps it there once the
                // 300 ms animation ends.
                TranslateAnimation animation=new TranslateAnimation(offset, offset*2+bmpW, 0,0);
                animation.setFillAfter(true);
                animation.setDuration(300);
                mTabBarCursor.startAnimation(animation);
            }
        }
    }

    /**
     * Applies for the current page's job, or holds the request until a login completes. Source 6
     * disables applying.
     */
    public void applyForJob(){
        if(source == 6){
            return;
        }

        JobDetail vacancy;
        if(source == 0 || source == 1) {
            SectionedListAdapter.FlatPosition p = jobResult.locate(position);
            int sectionIndex  = p.getSectionIndex();
            int rowIndex = p.getRowIndex();
            Section section = jobResult.sections.get(sectionIndex);
            vacancy = jobResult.sections.get(sectionIndex).details.get(rowIndex);
            // Like getCurrentJob, this stores the section heading in the job's zip code before
            // using the job.
            vacancy.setZipCode(jobResult.sections.get(sectionIndex).getHeading());
        }else{
            vacancy = jobs.get(position);
        }
        Log.d("hlj", "1 apply");
        if(! app.getSessionInfo().isLoggedIn()) {
            Log.d("hlj", "2 apply");
            // 11 marks an apply for onResume, and the job reference stored with it is what
            // applyJob later receives.
            pendingAction = 11;
            pendingRef = vacancy.getCompany();
            pendingLogin = true;
            openLogin();
        }else{
            Log.d("hlj", "3 apply");
            applyJob(vacancy.getCompany());
        }
    }


    /**
     * Builds one page per job, reading the activity's fields directly. The item objects it returns
     * are the page views themselves, which isViewFromObject relies on.
     */
    public class JobDetailPagerAdapter extends PagerAdapter {

        Activity activity;

        public JobDetailPagerAdapter(Activity a){
            activity = a;

        }

        @Override
        public int getCount() {
            // Returns 0 when the backing list for the current source is missing.
            if(source == 0 || source == 1){
                if(jobResult== null)
                    return 0;
                // countItems grows after loadJobs appends a page, and notifyDataSetChanged then
                // makes the pager ask for the count again.
                return jobResult.countItems();
            }
            if(jobs == null)
                return 0;
            return jobs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, final int position) {

            Section section;
            int sectionIndex  = 0;
            int rowIndex = 0;
            final JobDetail vacancy;
            if(source == 0 || source == 1) {
                SectionedListAdapter.FlatPosition p = jobResult.locate(position);
                sectionIndex = p.getSectionIndex();
                rowIndex = p.getRowIndex();
                section = jobResult.sections.get(sectionIndex);
                vacancy = jobResult.sections.get(sectionIndex).details.get(rowIndex);
            }else{
                vacancy = jobs.get(position);
            }
            LayoutInflater	inflater =((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View view = inflater.inflate(R.layout.viewpager_jobdetail, null);

            // The open and close images swap visibility with the page's menu layout.
            final RelativeLayout menuLayout = (RelativeLayout)view.findViewById(R.id.detail_menu_layout);
            final ImageView openButton = (ImageView)view.findViewById(R.id.detail_open_imageview);
            final ImageView closeButton = (ImageView)view.findViewById(R.id.detail_menu_imageview);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openButton.setVisibility(View.INVISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);


                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openButton.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            });

            // getCompany serves as the job reference for saving, applying and fetching details.
            final String jobRef = vacancy.getCompany();
            final TextView jobTitleView = (TextView)view.findViewById(R.id.detail_jobtitle_textview);
            final TextView companyView = (TextView)view.findViewById(R.id.detail_company_textview);
            final TextView dateView = (TextView)view.findViewById(R.id.detail_date_textview);
            jobTitleView.setText(vacancy.getWebsite());
            companyView.setText(vacancy.getAddress());
            // For sources 0 and 1 the date line shows the section heading; otherwise it shows the
            // job's zip code.
            if(source == 0 || source == 1)
                dateView.setText(jobResult.sections.get(sectionIndex).getHeading());
            else
                dateView.setText(jobs.get(position).getZipCode());
            final ImageView savedIcon = (ImageView)view.findViewById(R.id.detail_saved_imageview);
            // Source 3 leaves the save icon without a state or a click handler.
            if(source != 3) {
                if (jobRef != null && savedJobs != null && (vacancy.isActive() || savedJobs.get(jobRef) != null)) {
                    savedIcon.setImageResource(R.mipmap.savejob_on);
                }

                savedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped icon is remembered so that toggleSaved can update it.
                        savedButton = (ImageView) view;
                        // Without a login, the save waits as action 10 and is finished in
                        // onResume.
                        if (!app.getSessionInfo().isLoggedIn()) {
                            pendingAction = 10;
                            pendingRef = jobRef;
                            pendingLogin = true;
                            openLogin();
                        } else {
                            // saveJob gets true when the ref is not in savedJobs and false when it
                            // is.
                            if (savedJobs.get(jobRef) == null) {
                                saveJob(jobRef, true);
                            } else {
                                saveJob(jobRef, false);
                            }
                        }
                    }
                });
            }
            if(source != 1) {
                final ImageButton companyJobsButton = (ImageButton)view.findViewById(R.id.detail_companyotherjob_imageview);

                companyJobsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        companyJobsButton.setImageResource(R.mipmap.btn_more_jobs_from_this_company_on);
                        String ref = getCompanyRef(position);

                        // This map, holding only companyref, replaces the app's settings before
                        // the list screen starts; the intent itself carries no extras.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("companyref", ref);
                        app.setSettings(params);
                        Intent intent = new Intent();

                        intent.setClass(JobDetailActivity.this, JobListActivity.class);

                        startActivity(intent);
                        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
                    }
                });
            }
            final ImageView shareIcon = (ImageView)view.findViewById(R.id.detail_share_imageview);
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon stays on until resetShareIcon turns it off.
                    shareIcon.setImageResource(R.mipmap.share_on);
                    share();
                }
            });
            final WebView contentView = (WebView) view.findViewById(R.id.detail_content_webview);
            // Pages built after a font change start at the current shared size.
            contentView.getSettings().setDefaultFontSize(fontSize);

            final ImageView fontSizeIcon = (ImageView)view.findViewById(R.id.detail_fontsize_imageview);
            fontSizeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the shared size and applies it to this page only; other pages pick
                    // it up when they become primary in setPrimaryItem.
                    if(fontSize == 18){
                        fontSize = 22;
                        fontSizeIcon.setImageResource(R.mipmap.large_font_on);
                    }else{
                        fontSize = 18;
                        fontSizeIcon.setImageResource(R.mipmap.large_font_off);
                    }
                    WebSettings s = contentView.getSettings();
                    s.setDefaultFontSize(fontSize);
                }
            });

            pageViews.put(position, view);

            ((ViewPager) container).addView(view, 0);
            // A job whose details were already fetched has its text in requirements, put there by
            // updateJob, so it is shown without a request.
            if(vacancy.getRequirements() != null){
                String data = String.format("<html><head><title></title></head><body><div >%s<div></br></br></body></html>",vacancy.getRequirements());
                contentView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
            }else{
                // Otherwise the details are requested by the job reference.
                String url = "https://www.recruit-portal.example/api/api/jobs/view?job="+vacancy.getCompany();
                setLoadingVisibility(View.VISIBLE);
                AsyncHttpClient client = HttpClientHolder.getClient();
                // A 40 second timeout and the app's cookie store are set on the client before the
                // request.
                client.setTimeout(40000);
                client.setCookieStore(app.primaryStore);
                client.get(url, new AsyncHttpResponseHandler(){
                    @Override
                    public void onFinish() {
                        setLoadingVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // job stays null if parsing throws, and the handler then returns without
                        // touching the page.
                        Vacancy job = null;
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xc = sp.getXMLReader();
                            JobHandler jobHandler = new JobHandler();
                            xc.setContentHandler(jobHandler);
                            InputSource is = new InputSource(new StringReader(result));
                            xc.parse(is);
                            job = jobHandler.getJob();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(job == null) {
                            return;
                        }

                        // position is this page's own index captured in instantiateItem, so the
                        // update reaches this job even if the user has swiped on.
                        updateJob(position, job);

                        // The parsed title goes on the date line, the same value updateJob puts
                        // into a missing zip code.
                        dateView.setText(job.getTitle());

                        String data = String.format("<html><head><title></title></head><body><div >%s<div></br></br></body></html>", job.getSalary());

                        contentView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                    }
                });
            }

            // Same cursor geometry as in onResume: the highlight is stretched horizontally to
            // screenW, half of 80% of the screen width, and offset centres the unscaled bitmap
            // width within that half.
            final ImageView mTabBarCursor = (ImageView) view.findViewById(R.id.cursor);
            final int bmpW=BitmapFactory.decodeResource(getResources(), R.mipmap.top_menu_highlight).getWidth();

            DisplayMetrics dm=new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenW = dm.widthPixels;
            screenW = (int)(screenW * 0.8);
            screenW = screenW / 2;
            final int offset=(screenW - bmpW)/2;
            Matrix matrix=new Matrix();
            matrix.postScale(((float)screenW+0.0f)/bmpW, 1);
            matrix.postTranslate(0, 0);
            mTabBarCursor.setImageMatrix(matrix);

            final TextView descriptionText = (TextView)view.findViewById(R.id.detail_description_textview);
            // Both tabs start tagged 0, meaning the description tab is selected.
            descriptionText.setTag(0);
            final TextView requirementText = (TextView)view.findViewById(R.id.detail_requirement_textview);
            requirementText.setTag(0);

            descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both tab views share the selected-tab value, so either view's tag tells
                    // which tab is active.
                    int w = ((Integer)view.getTag()).intValue();
                    if(w == 0){
                        // description tab already shown
                        return;
                    }
                    // Slides the cursor back from offset*2+bmpW to 0 over 300 ms.
                    int w1 = offset * 2 + bmpW;
                    int w2 = 0;
                    descriptionText.setTag(0);
                    requirementText.setTag(0);
                    TranslateAnimation animation=new TranslateAnimation(w1,w2, 0,0);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    mTabBarCursor.startAnimation(animation);

                    // The cached job is read again at click time, since the fetch may have filled
                    // it after the page was built.
                    JobDetail d = getJob(position);

                    // If requirements is still empty, the tab switches but the content is left
                    // unchanged.
                    if(d.getRequirements() != null) {
                        String data = String.format("<html><head><title></title></head><body><div >%s<div></br></br></body></html>", d.getRequirements());

                        contentView.getSettings().setDefaultFontSize(fontSize);
                        contentView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
                    }
                }
            });

            requirementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int w = ((Integer)view.getTag()).intValue();
                    if(w == 1){
                        // requirement tab already shown
                        return;
                    }
                    // Slides the cursor from offset to offset*2+bmpW; with the onResume example,
                    // that is 166 to 432.
                    int w1 = offset * 2 + bmpW;
                    int w2 = offset;
                    descriptionText.setTag(1);
                    requirementText.setTag(1);
                    TranslateAnimation animation=new TranslateAnimation(w2, w1,0,0);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    mTabBarCursor.startAnimation(animation);
                    JobDetail d = getJob(position);
                    // The percentage values are passed as arguments rather than written into the
                    // format string, where a bare % would be read as a format specifier. Each job
                    // field becomes an empty cell when null.
                    String data = String.format("<html><head><title></title><STYLE   TYPE='text/css'> .table1 td{border-bottom:1px   solid  #e0e0e0; line-height:%s } </STYLE> </head><body class='table1'><table width='%s' border='0' cellspacing='0' >"  +
                                            "<tr  ><td width='%s'>相關工作經驗:</td><td width='%s'>%s</td></tr>" +
                                            "<tr  ><td>工作經驗:</td><td>%s</td></tr>" +
                                            "<tr  ><td>學歷:</td><td>%s</td></tr>" +
                                            "<tr  ><td>性質:</td><td>%s</td></tr>" +
                                            "<tr  ><td>種類:</td><td>%s</td></tr>" +
                                            "<tr  ><td>薪酬:</td><td>%s</td></tr>"


                                            +"</table></br></br></body></html>",
                            "150%", "100%", "50%", "50%",
                            d.getPhoneNumber() == null? "":d.getPhoneNumber(),
                            d.getFaxNumber() == null? "":d.getFaxNumber(),
                            d.getContactName() == null? "":d.getContactName(),
                            d.getJobTitle() == null? "":d.getJobTitle(),
                            d.getWorkHours() == null? "":d.getWorkHours(),
                            d.getBenefits() == null? "":d.getBenefits());

                    // The shared size is reapplied because it may have changed since the page was
                    // built.
                    contentView.getSettings().setDefaultFontSize(fontSize);
                    contentView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
                }
            });
            // For source 0, building the last loaded item starts loading more. The pager builds
            // neighbouring pages ahead of time, so this can run while the page before the last is
            // shown.
            if(source ==0 && position >= jobResult.countItems() - 1){
                int n = jobResult.getPageNumber();
                // A getPageNumber result below 20, the per-page count buildSearchUrl requests,
                // takes the no-more-data branch, which only shows the toast.
                if(n < 20){
                    Toast.makeText(JobDetailActivity.this, "No More Data", Toast.LENGTH_SHORT).show();
                }else{
                    // page is advanced before the URL is built, so the request asks for the next
                    // page.
                    page++;
                    String url = buildSearchUrl();
                    loadJobs(url);
                }
            }
            // This Integer tag is what findViewWithTag in onResume looks up.
            view.setTag(position);
            return view;
        }

        /**
         * Nothing is restored, matching saveState, which returns null.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Detaches the page view from the pager and drops its entry from pageViews.
         */
        @Override
        public void destroyItem(ViewGroup arg0, int position, Object object) {
            ((ViewPager) arg0).removeView((View) object);
            pageViews.remove(Integer.valueOf(position));
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void startUpdate(ViewGroup arg0) {

        }
        /**
         * The pager can call this repeatedly for the same page, and the equality check makes the
         * body run once per page change. The body records the new position, syncs the font size
         * and font icon, points shareButton at this page and, unless source is 4, adds the job to
         * history and logs analytics.
         */
        @Override
        public void setPrimaryItem(ViewGroup arg0, int n, Object p_object) {
            if(position == n) {
                return;
            }

            Log.d("hlj", "job detail setPrimaryItem position="+n);

            // Here position is the activity field, read by getCurrentJob, applyForJob and
            // onResume.
            position = n;

            View view = (View)p_object;

            WebView contentView = (WebView) view.findViewById(R.id.detail_content_webview);
            WebSettings s = contentView.getSettings();
            s.setDefaultFontSize(fontSize);
            final ImageView fontSizeIcon = (ImageView)view.findViewById(R.id.detail_fontsize_imageview);
            fontSizeIcon.setImageResource(fontSize == 18? R.mipmap.large_font_off: R.mipmap.large_font_on);

            shareButton = (ImageView)view.findViewById(R.id.detail_share_imageview);

            Log.d("hlj", "aaaajob detail setPrimaryItem position="+position);
            if(source == 4){
                //not save to history
                return;
            }
            Log.d("hlj", "bbbbjob detail setPrimaryItem position="+position);
            JobDetail vacancy = null;
            if(source == 0 || source == 1) {
                SectionedListAdapter.FlatPosition p = jobResult.locate(n);
                int sectionIndex  = p.getSectionIndex();
                int rowIndex = p.getRowIndex();
                Section section = jobResult.sections.get(sectionIndex);
                vacancy = jobResult.sections.get(sectionIndex).details.get(rowIndex);
                // As in getCurrentJob, the section heading is written into the zip code before the
                // job goes into history.
                vacancy.setZipCode(jobResult.sections.get(sectionIndex).getHeading());
            }else{
                vacancy = jobs.get(n);
            }
            Log.d("hlj", "ccccjob detail setPrimaryItem position="+position);
            // insertIfAbsent runs on every page change, including returns to a page already shown.
            jobHistory.insertIfAbsent(vacancy);
            // The same name, built from the job reference, is logged both as a hidden event and as
            // a view.
            HashMap<String, String> hiddenParams = new HashMap<String, String>();
            hiddenParams.put("name", "hdjobs.search.detail."+vacancy.getCompany());
            Analytics.logHidden(hiddenParams);
            HashMap<String, String> viewParams = new HashMap<String, String>();
            viewParams.put("name", "hdjobs.search.detail."+vacancy.getCompany());
            Analytics.logView(viewParams);
        }
        /**
         * With null returned, the adapter keeps no state of its own across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
