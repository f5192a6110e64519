/*
 * Shows job postings one per page in a swipeable pager and lets the user apply by phone, email,
 * WhatsApp, WeChat or an in-app quick apply. The pager starts at the index the list screen passed
 * in. The job list is the same list object as app.recordListG, which the list screens also use.
 * When the last page is selected, buildJobUrl and loadJobs fetch the next page of results and
 * append them to that list, then refresh both the pager and the source screen's adapter. The
 * adapter's setPrimaryItem keeps the position field on the job being shown, and the apply button,
 * the per-page buttons and applyBy all act on that job. When the user is logged in, setupApply
 * loads their name and phone so the prefilled application messages can use them.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Job;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ApplyPopupWindow;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.HttpClientHolder;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenJobDetailActivity extends BaseActivity{

    /**
     * Read by loadJobs when each request starts. A value of 3 appends the results to jobs and
     * refreshes the source list adapter and the pager. Values 2 and 4 replace jobs and refresh the
     * pager, and any other value replaces jobs without a refresh. The field is set back to 0 when
     * a load ends.
     */
    protected int loadMode;
    /**
     * Set from the Body "count" field of each successful response.
     */
    int totalJobCount;
    /**
     * Index into jobs of the job on screen. It is first taken from the "position" extra and then
     * kept current by JobPagerAdapter.setPrimaryItem, which is why the click handlers read it at
     * click time.
     */
    int position = -1;
    /**
     * Result page of the latest fetch, counted from 1. It is seeded from the source list screen
     * and incremented before each fetch triggered by reaching the last item.
     */
    int page = 1;
    /**
     * Grows by 20 with each page increment; buildJobUrl builds its query from page, not from this
     * value.
     */
    int offset = 0;
    /**
     * URL of the most recent request; the retry paths in loadJobs request it again.
     */
    String lastUrl = null;
    ViewPager pager;
    List<Job> jobs;
    JobPagerAdapter pagerAdapter;
    /**
     * Name of the opening screen, taken from the "curactivity" extra. It decides which query
     * buildJobUrl builds and which list adapter is refreshed after an append.
     */
    String sourceActivity = "";
    int currentJobId = -1;

    private PublisherAdView adView;

    /**
     * Last index reported by onPageSelected.
     */
    private int currentPage;
    /**
     * mFirstName, mLastName and mTel are filled only by the profile response in setupApply.
     * Messages built before that response arrives carry null and 0.
     */
    String mFirstName;
    String mLastName;
    int mTel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the shared job list and the starting index from the extras, then sets up the
        // pager, the ad banner and the apply button. The extras must contain "position" and
        // "curactivity", and position must be a valid index into app.recordListG because
        // jobs.get(position) runs before the pager exists.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wenjobdetail);

        showLoginButton = false;

        title = "職位資料";

        this.setupTitleBar(true);

        Bundle extras = this.getIntent().getExtras();

        app.getBackupSessionInfo();

        TextView applyButton = (TextView) this.findViewById(R.id.apply_button);
        // Only the reference is copied, so jobs added here in append mode also appear in the list
        // screen's adapter, which reads the same list.
        jobs = app.recordListG ;
        position = extras.getInt("position");
        sourceActivity = extras.getString("curactivity");
        // The list screens that share their jobs have loaded pages up to their own page number,
        // so the next fetch here follows on from it.
        if ("WenJobListActivity".equals(sourceActivity)) page = WenJobListActivity.page;
        else if ("WenSearchActivity".equals(sourceActivity)) page = WenSearchActivity.page;
        // Taken once from the starting job and not changed while paging.
        currentJobId = jobs.get(position).getId();

        Log.d("hlj"," Wenjobdetail count="+jobs.size());

        pager = (ViewPager)this.findViewById(R.id.item_viewpager);
        pagerAdapter = new JobPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        LayoutInflater vi = (LayoutInflater)WenJobDetailActivity.this.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View jobDetailPager = vi.inflate(R.layout.viewpager_wenjobdetail, null);

        // Watch for button clicks.
        ImageView nextButton = (ImageView)jobDetailPager.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem()+1, true);
            }
        });

        ImageView previousButton = (ImageView)jobDetailPager.findViewById(R.id.previousBtn);
        previousButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem()-1, true);
            }
        });



        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage=position;
                Job job = jobs.get(currentPage);
                Log.d("currentPage",String.valueOf(currentPage));
                Log.d("currentPage",String.valueOf(job.getTel()));
                Log.d("currentPage",String.valueOf(job.getApplyEmail()));



                // The apply button shows when the job has a usable tel or an apply email. For
                // example, tel "0" with email "" hides it, while tel "0" with a non-empty email
                // shows it.
                if ((!job.getTel().toString().equals("") && !job.getTel().toString().equals("0"))||(!job.getApplyEmail().toString().equals("")))
                {
                    ((TextView)findViewById(R.id.apply_button)).setVisibility(View.VISIBLE);
                }
                else
                {
                    ((TextView)findViewById(R.id.apply_button)).setVisibility(View.GONE);
                }

                // Example: with 20 jobs loaded and page 1, selecting index 19 sets page to 2 and
                // offset to 20, then requests page 2 in append mode. After the response arrives
                // and notifyDataSetChanged runs, the pager has 40 items.
                if (position == pagerAdapter.getCount() - 1) {
                    // this is last item, we need to download more
                    page++;
                    offset += 20;
                    // The list screen appends its next page after this one, not this one again.
                    if ("WenJobListActivity".equals(sourceActivity)) WenJobListActivity.page = page;
                    else if ("WenSearchActivity".equals(sourceActivity)) WenSearchActivity.page = page;
                    loadMode = 3;
                    // Passing false means no loading indicator is shown for this background
                    // append.
                    loadJobs(buildJobUrl(), false);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter is already set, so the pager opens directly on the job the list screen
        // passed.
        pager.setCurrentItem(position);

        // Create an ad.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSizes(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy.
        RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.adbannercontainer);
        layout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // Start loading the ad.
        adView.loadAd(adRequest);


        // Runs last because it attaches the click handler to apply_button, and that handler reads
        // jobs at position.
        setupApply();

    }

    /**
     * Makes an async GET to url and reads the envelope {Status, Body{count, jobs[]}}. Each job
     * object becomes a Job, and the results are merged into jobs according to the mode captured
     * here. Retries call this method again with lastUrl and the same showLoading flag.
     */
    private void loadJobs(String url, Boolean showLoading) {
        this.lastUrl = url;
        // Captured now because the handler sets loadMode back to 0 when a load ends. Each retry
        // captures the mode again through its own call.
        final int requestMode = loadMode;

        if (showLoading) {
            this.setLoadingVisibility(View.VISIBLE);
        }
        // The token's value is blanked in the log. For example, "...?token=abc&count=20" is logged
        // as "...?token=&count=20".
        Log.d("hlj","wenjoblist url="+url.replaceAll("token=[^&]*", "token="));
        HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                if (showLoading) {
                    setLoadingVisibility(View.GONE);
                }


            }

            @Override
            public void onSuccess(String ref) {
                // failCount is a static on WenJobListActivity, shared by both screens. The request
                // is retried until the count reaches 5; the alert shows once at 5 and the load
                // ends. The count starts again at 0 when a load ends, so each load gets five tries.
                if (ref == null) {
                    Log.d("hlj","download fail ref="+ref);
                    WenJobListActivity.failCount++;
                    if (WenJobListActivity.failCount >= 5) {
                        if (WenJobListActivity.failCount == 5) {
                            showMessage("", "網絡故障");
                        }
                        loadMode = 0;
                        WenJobListActivity.failCount = 0;
                        return;
                    } else {
                        Log.d("hlj", "re download  search information");
                        loadJobs(lastUrl, showLoading);
                        return;
                    }
                }

                // Jobs are gathered in a separate list first. If a JSONException occurs partway,
                // the catch only logs it and the jobs parsed so far are still merged. For example,
                // if job 7 lacks "tel", jobs 0 to 6 are kept.
                ArrayList<Job> jobsLoaded = new ArrayList<Job>();

                try {
                    JSONObject root = new JSONObject(ref);
                    int code = root.getInt("Status");  // 에러코드

                    // Success depends on the Status value inside the body; any value from 200 to
                    // 299 counts.
                    if (code >= 200 && code <= 299) {
                        JSONObject jsonBody = root.getJSONObject("Body");
                        totalJobCount = jsonBody.getInt("count");
                        JSONArray jobArray = jsonBody.getJSONArray("jobs");
                        Job jobBean;
                        for (int i = 0; i < jobArray.length(); i++) {
                            // Each array element must be a JSON object. getString and getInt throw
                            // JSONException when a field is missing or, for the salary fields, not
                            // numeric.
                            JSONObject jobObject = (JSONObject) jobArray.opt(i);

                            jobBean = new Job();
                            jobBean.setId(jobObject.getInt("id"));
                            jobBean.setTitle(jobObject.getString("title"));
                            jobBean.setCompany(jobObject.getString("company"));
                            jobBean.setPostingDate(jobObject.getString("posting_date"));
                            jobBean.setContent(jobObject.getString("content"));
                            jobBean.setCategory(jobObject.getString("category"));
                            jobBean.setIndustry(jobObject.getString("industry"));
                            jobBean.setLocation(jobObject.getString("location"));
                            jobBean.setSalaryType(jobObject.getString("salary_type"));
                            jobBean.setSalaryFrom(jobObject.getInt("salary_from"));
                            jobBean.setSalaryTo(jobObject.getInt("salary_to"));
                            jobBean.setHours(jobObject.getString("hours"));
                            jobBean.setTel(jobObject.getString("tel"));
                            jobBean.setApplyEmail(jobObject.getString("apply_email"));
                            jobBean.setApplyWhatsapp(jobObject.getString("apply_whatsapp"));
                            jobBean.setApplyWechat(jobObject.getString("apply_wechat"));
                            jobBean.setPayBy(jobObject.getString("pay_by"));
                            jobBean.setEmployment(jobObject.getString("employment"));

                            jobsLoaded.add(jobBean);

                        }
                    } else {
                        // A non-2xx Status is retried under the same five-try count as an empty
                        // body. At the fifth failure, however, the mode and count are reset
                        // without showing any alert.
                        Log.d("hlj","download fail ref="+ref);
                        WenJobListActivity.failCount++;
                        if (WenJobListActivity.failCount >= 5) {
                            loadMode = 0;
                            WenJobListActivity.failCount = 0;
                            return;
                        } else {
                            Log.d("hlj","re download  search information");
                            loadJobs(WenJobDetailActivity.this.lastUrl, showLoading);
                            return;
                        }
                    }
                } catch (JSONException jsonException) {
                    Log.d("hlj","jsonexception="+jsonException);
                    jsonException.printStackTrace();
                }

                // Append mode extends the shared list in place. Every other mode swaps in a new
                // list, which breaks the link with app.recordListG.
                if (requestMode == 3) {
                    jobs.addAll(jobsLoaded);
                } else {
                    jobs = jobsLoaded;
                }

                if (requestMode == 2 || requestMode == 4) {
                    pagerAdapter.notifyDataSetChanged();
                }

                if (requestMode == 3) {
                    // The list screens hold the same list object, so their static adapters are
                    // told about the appended rows. The map search source has no adapter refresh
                    // here.
                    if (sourceActivity.equals("WenJobListActivity")) {
                        WenJobListActivity.jobAdapter.notifyDataSetChanged();
                    } else if (sourceActivity.equals("WenSearchActivity")) {
                        WenSearchActivity.jobAdapter.notifyDataSetChanged();
                    } else if (sourceActivity.equals("WenMapSearchActivity")) {
                    }
                    pagerAdapter.notifyDataSetChanged();
                }

                loadMode = 0;
                WenJobListActivity.failCount = 0;

            }

            @Override
            public void onFailure(Throwable error, String ref) {
                // Transport failures are counted like an empty body: the alert shows on the fifth
                // failure, and earlier failures request lastUrl again.
                Log.d("hlj","download fail ref="+ref);
                WenJobListActivity.failCount++;
                if (WenJobListActivity.failCount >= 5) {
                    if (WenJobListActivity.failCount == 5) {
                        showMessage("", "網絡故障");
                    }
                    loadMode = 0;
                    WenJobListActivity.failCount = 0;
                    return;
                } else {
                    Log.d("hlj","re download  search information");
                    loadJobs(lastUrl, showLoading);
                }
            }
        });

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void nextClick(View view) {
        // setCurrentItem clamps the index to 0..count-1, so at either end the pager stays put and
        // the get call that follows stays in range.
        pager.setCurrentItem(pager.getCurrentItem()+1, true);
        Job bean = jobs.get(pager.getCurrentItem());
    }

    public void previousClick(View view) {
        // Mirror of nextClick, moving one page back. At index 0 the pager stays on the first job.
        pager.setCurrentItem(pager.getCurrentItem()-1, true);
        Job bean = jobs.get(pager.getCurrentItem());
    }



    /**
     * Builds the next-page URL for the opening screen, always asking for 20 jobs and the current
     * page. For example, from the list screen with page 2, queryParams "x=1" and partTimeFilter 1,
     * the query ends "count=20&page=2&x=1&parttime=true".
     */
    private String buildJobUrl() {
        String url;
        SharedPreferences userInfo = getSharedPreferences("user",MODE_PRIVATE);
        // The four placeholders are count, page, the filter query and an extra flag. Because an
        // ampersand comes before the first %s, the filter query starts a new parameter.
        String path = "https://api.example/whistle/jobs?token=" + userInfo.getString("token","") + "&count=%d&page=%d&%s%s";
        if (this.sourceActivity.equals("WenJobListActivity")) {
            // jobs 경로
            String parttime = WenJobListActivity.partTimeFilter ==  1 ?  "&parttime=true":"";

            url = String.format(path, 20, this.page, WenJobListActivity.queryParams, parttime);

            Log.d("urlpath",url.replaceAll("token=[^&]*", "token="));

            // extraQuery is appended only when it has non-blank text, with its own leading
            // ampersand.
            String extra = WenJobListActivity.extraQuery;
            if (extra != null && extra.trim().length() > 0) {
                url = url + "&" + WenJobListActivity.extraQuery;
            }
        }
        else if (sourceActivity.equals("WenMapSearchActivity"))
        {
            // Map search builds its own query from the map screen's latitude and longitude,
            // formatted by %f with six decimal places, and without a token.
            url = String.format("https://api.example/whistle/jobs?count=%d&page=%d&lat=%f&lng=%f",
                    20,
                    page,
                    WenMapSearchActivity.latitude,
                    WenMapSearchActivity.longitude);
        }

        else {
            // paid=true
            url = String.format(path, 20, this.page, null, "&paid=true");
        }

        return url;

    }

    private void shareToWeChat(String address)
    {

        // When WeChat is not installed, the user gets an alert and nothing is sent.
        boolean wxAppInstalled = wxApi.isWXAppInstalled();
        if (!wxAppInstalled) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("Please install WeChat.")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return;
        }



        // The message describes the job at the current position, using its title and content, or
        // "" when the content is null.
        Job jobBean = jobs.get(position);

        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = jobBean.getTitle();
        msg.description = jobBean.getContent() != null ? jobBean.getContent():"";
        String test ="https://www.portal.example/";
        webpage.webpageUrl =test ;



        msg.mediaObject = webpage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = 0;

        wxApi.sendReq(req);
    }

    /**
     * Builds a prefilled application message and opens it in an editable dialog; confirming sends
     * the edited text through sendWhatsApp. The template has four %s slots: year, month and day of
     * the posting date, then the job title. Logged-in users get their profile name and phone in
     * the text, and everyone else gets X placeholders.
     */
    public void showWhatsAppDialog(final Job jobBean) {
        String content = "";
        String message;

        String year;
        String month;
        String day;
        if (app.getBackupSessionInfo().isLoggedIn())
        {
            message = "你好! %s年%s月%s日於職位通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。" +
                    " 期盼能有面試機會。本人聯絡電話是 "+mTel+" 。謝謝! \n\n  "+mFirstName+" "+mLastName;

        }
        else
        {
            message = "你好! %s年%s月%s日於職位通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。" +
                    " 期盼能有面試機會。本人聯絡電話是 XXXX XXXX 。謝謝! \n\n  XXX";
        }
        // Needs more than 10 characters. For example, "2014-08-31 10:00:00" gives year 2014, month
        // 08 and day 31. A bare "2014-08-31" has exactly 10 characters, so it falls back to the X
        // placeholders.
        if (jobBean.getPostingDate() != null &&
                jobBean.getPostingDate().length() > 10) {
            // mysql format 2014-08-31
            year = jobBean.getPostingDate().substring(0, 4);
            month = jobBean.getPostingDate().substring(5, 7);
            day = jobBean.getPostingDate().substring(8, 10);
        } else {
            year = "XXXX";
            month = "XX";
            day = "XX";
        }



        content = String.format(message, year, month, day, jobBean.getTitle());

        LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout editWhatsappCustom = (LinearLayout) li.
                inflate(R.layout.dialog_editwhatsappcontent, null);

        final EditText contentEditText = (EditText)editWhatsappCustom.findViewById(R.id.whatsapp_edittext);
        contentEditText.setText(content);

        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("編輯發送的內容：")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editWhatsappCustom)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the text at confirm time, so any edits the user made are what gets
                        // sent.
                        String content = contentEditText.getText().toString();
                        sendWhatsApp(jobBean, content);

                    }
                })
                .setNegativeButton("關閉", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    /**
     * Records an analytics Apply event tagged WhatsApp, then opens a WhatsApp chat to the job's
     * apply number with the text prefilled. getPackageInfo throws NameNotFoundException when the
     * WhatsApp package is missing, and that case shows a toast instead.
     */
    private void sendWhatsApp(Job jobBean, String content) {


        AppBase appBase = this.app;
        appBase.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("View")
                .setAction("Apply")
                .setLabel(jobBean.getId() + ":" + jobBean.getTitle())
                .setCustomDimension(1, jobBean.getTel())
                .setCustomDimension(2, jobBean.getCategory())
                .setCustomDimension(3, jobBean.getIndustry())
                .setCustomDimension(4, "WhatsApp")
                .build());

        Log.d("hlj","1 index==2  whatsapp");
        PackageManager pm = getPackageManager();

        try {

            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            Log.d("hlj","2 index==2  whatsapp="+jobBean.getApplyWhatsapp());
            String toNumber = jobBean.getApplyWhatsapp();
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            Log.d("Send Whats App", String.valueOf(toNumber));
            // "852" is placed before the stored number, so apply_whatsapp "91234567" becomes
            // phone=85291234567. The text is URL-encoded as UTF-8, which turns spaces into "+".
            String url = "https://api.whatsapp.com/send?phone=" + "852" + toNumber + "&text=" + URLEncoder.encode(content, "UTF-8");
            // Limiting the intent to the WhatsApp package keeps the link from opening in a
            // browser.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        }

        catch (PackageManager.NameNotFoundException e)
        {
            Toast.makeText(this, "WhatsApp 沒有安裝", Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            Log.d("hlj","e="+e);
            e.printStackTrace();
        }
    }

    /**
     * Dispatches an apply action for the job at position. Index 0 dials the phone, 1 composes an
     * email, 2 opens the WhatsApp dialog and 8 starts quick apply; any other index shares through
     * WeChat.
     */
    public void applyBy(int index) {

        SharedPreferences userInfo = getSharedPreferences("user", MODE_PRIVATE);
        String token = userInfo.getString("token","");

        // telephone, email, WhatsApp, Wechat
        Job jobBean = jobs.get(position);
        if (index == 0) {
            // telephone
            if (jobBean.getTel() != null) {
                AppBase appBase = this.app;
                appBase.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("View")
                        .setAction("Apply")
                        .setLabel(jobBean.getId() + ":" + jobBean.getTitle())
                        .setCustomDimension(1, jobBean.getTel())
                        .setCustomDimension(2, jobBean.getCategory())
                        .setCustomDimension(3, jobBean.getIndustry())
                        .setCustomDimension(4, "電話")
                        .build());
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + jobBean.getTel()));
                startActivity(callIntent);
            }
        } else if (index == 8) {

            // Hands the current list back to the app, so the next screen sees the same jobs,
            // including any appended while paging here.
            app.recordListG = this.jobs;

            Bundle b;
            b = new Bundle();
            b.putInt("position",position);

            // A user who is not logged in gets a prompt instead of quick apply, and its confirm
            // button opens LoginQuickActivity. hide() leaves the dialog object in place rather
            // than dismissing it.
            if (!app.getBackupSessionInfo().isLoggedIn()) {
                final Dialog dialog = new Dialog(WenJobDetailActivity.this);
                LayoutInflater li = this.getLayoutInflater();
                View dialogLoginInfo = li.inflate(R.layout.custom_dialog,null);

                dialog.setContentView(R.layout.custom_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                TextView savedMsg = (TextView) dialog.findViewById(R.id.txt_dia);
                TextView savedMsg2 = (TextView) dialog.findViewById(R.id.txt_dia2);
                String msg = "請先登入快搵會員";
                String msg2 = "";
                savedMsg.setText(msg);
                savedMsg2.setText(msg2);
                Button y = (Button) dialog.findViewById(R.id.btn_yes);
                Button n = (Button) dialog.findViewById(R.id.btn_no);

                y.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();

                        Intent LoginQuickActivityIntent = new Intent();
                        LoginQuickActivityIntent.setClass(WenJobDetailActivity.this, LoginQuickActivity.class);
                        WenJobDetailActivity.this.startActivity(LoginQuickActivityIntent);
                    }
                });
                n.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();
                    }
                });
            } else {
                // Logged-in users go to MemberPageQuickApplyActivity with the position and the job
                // id as extras.
                b.putInt("CurrentJobID", jobBean.getId());
                Intent i = new Intent();
                i.putExtras(b);
                i.setClass(this, MemberPageQuickApplyActivity.class);
                this.startActivity(i);
            }


        } else if (index == 1) {
            // email

            String message;
            String date, year, month, day;

            // Same template and posting-date handling as showWhatsAppDialog, producing the email
            // body.
            if (app.getBackupSessionInfo().isLoggedIn())
            {
                message  = "你好! %s年%s月%s日於職位通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 "+String.valueOf(mTel)+" 。謝謝! \n\n  "+mFirstName+" "+mLastName;

            }
            else
            {
                message = "你好! %s年%s月%s日於職位通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 XXXX XXXX 。謝謝! \n\n  XXX";
            }
            if (jobBean.getPostingDate() != null &&
                    jobBean.getPostingDate().length() > 10) {
                // mysql format 2014-08-31
                year = jobBean.getPostingDate().substring(0, 4);
                month = jobBean.getPostingDate().substring(5, 7);
                day = jobBean.getPostingDate().substring(8, 10);
            } else {
                year = "XXXX";
                month = "XX";
                day = "XX";
            }
            message = String.format(message, year, month, day, jobBean.getTitle());

            AppBase appBase = this.app;
            appBase.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("View")
                    .setAction("Apply")
                    .setLabel(jobBean.getId() + ":" + jobBean.getTitle())
                    .setCustomDimension(1, jobBean.getTel())
                    .setCustomDimension(2, jobBean.getCategory())
                    .setCustomDimension(3, jobBean.getIndustry())
                    .setCustomDimension(4, "電郵")
                    .build());

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TITLE, "申請職位空缺");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,"申請職位空缺");
            // EXTRA_EMAIL takes an array of addresses; here it holds only the job's apply email.
            // The chooser lets the user pick a mail app, and if no app can handle the intent a
            // toast is shown.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {jobBean.getApplyEmail()});
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/email");
            try {
                startActivity(Intent.createChooser(sendIntent, "發送電子郵件..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "請安裝電子郵件客戶端.", Toast.LENGTH_SHORT).show();
            }

        } else if (index == 2) {
            // whatsapp
            Log.d("hlj","index==2  whatsapp");

            // The dialog opens only when apply_whatsapp is non-null. The per-page WhatsApp button
            // opens it without this check.
            if (jobBean.getApplyWhatsapp() != null) {
                showWhatsAppDialog(jobBean);
            }
        } else {

            // Reached for every index other than 0, 1, 2 and 8.
            if (jobBean.getApplyWechat() != null) {
                // wechat
                AppBase appBase = this.app;
                appBase.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("View")
                        .setAction("Apply")
                        .setLabel(jobBean.getId() + ":" + jobBean.getTitle())
                        .setCustomDimension(1, jobBean.getTel())
                        .setCustomDimension(2, jobBean.getCategory())
                        .setCustomDimension(3, jobBean.getIndustry())
                        .setCustomDimension(4, "Wechat")
                        .build());
                // shareToWeChat shares the job at position, which is the same job as jobBean here.
                shareToWeChat( jobBean.getApplyWechat());
            }
        }
    }


    /*
     *  @pager adapter
     */
    public class JobPagerAdapter extends PagerAdapter {

        Activity activity;

        public JobPagerAdapter(Activity act) {
            super();
            activity = act;
        }

        // total page count
        @Override
        public int getCount() {
            // Reads the outer jobs field on every call. After loadJobs appends or replaces the
            // list and calls notifyDataSetChanged, the pager sees the new size; a null list gives
            // no pages.
            if (jobs == null) {
                return 0;
            } else {
                return jobs.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }



        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Log.d("hlj","job detail defore instantiateItem position="+position);
            final View pageView;
            Job bean = jobs.get(position);

            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pageView = vi.inflate(R.layout.viewpager_wenjobdetail, null);


            Button whatsappButton = (Button) pageView
                    .findViewById(R.id.whatsapp_button);
            Button phoneButton = (Button) pageView.findViewById(R.id.phone_button);


            TextView jobTitle = (TextView) pageView.findViewById(R.id.title_textview);
            TextView jobCompany = (TextView) pageView.findViewById(R.id.company_textview);
            TextView jobContent = (TextView) pageView.findViewById(R.id.content_textview);
            TextView jobHours = (TextView) pageView.findViewById(R.id.hours_textview);

            TextView jobloc_text = (TextView) pageView.findViewById(R.id.jobloc_text);

            TextView salary_t = (TextView) pageView.findViewById(R.id.salary_t);

            TextView listitem_wenjoblist_reference_textview = (TextView) pageView.findViewById(R.id.ref_textview);
            TextView date_textview = (TextView) pageView.findViewById(R.id.date_textview);
            TextView listitem_wenjoblist_salary2_textview = (TextView) pageView.findViewById(R.id.listitem_wenjoblist_salary2_textview);
            TextView employment_textview = (TextView) pageView.findViewById(R.id.employment_textview);

            int salary_from = bean.getSalaryFrom();
            int salary_to = bean.getSalaryTo();

            Log.d("bean.getSalaryfrom()", String.valueOf(salary_to));
            String salaryString = null;
            // The salary label depends on salary_type: "Monthly" and "Daily" have their own
            // labels, and anything else uses the hourly label. For example, a monthly job with
            // 12000 to 15000 shows "月薪 $12000-$15000", while equal bounds show a single figure.
            if(bean.getSalaryType().equals("Monthly")) {
                salaryString = "";
                if (salary_from != salary_to) {
                    salaryString = "月薪 $" + salary_from + "-$" + salary_to;
                } else {
                    salaryString = "月薪 $" + salary_from;
                }
            }
            else if(bean.getSalaryType().equals("Daily")) {
                salaryString = "";
                if (salary_from == salary_to) {
                    salaryString = "日薪 $" + salary_from;
                } else {
                    salaryString = "日薪 $" + salary_from + "-$" + salary_to;
                }
            }
            else {
                salaryString = "";
                if (salary_from == salary_to) {
                    salaryString = "時薪 $" + salary_from;
                } else {
                    salaryString = "時薪 $" + salary_from + "-$" + salary_to;
                }
            }

            // When salary_from is -1, the negotiable text replaces the salary label whatever the
            // type.
            salary_t.setText(salary_from==-1 ? "薪金面議" : salaryString);
            // The reference shown is "PT" followed by the id, for example "PT123".
            listitem_wenjoblist_reference_textview.setText("PT" + bean.getId());
            // Shows only the part before the first space, so "2014-08-31 10:00:00" displays as
            // "2014-08-31".
            String[] values= bean.getPostingDate().split(" ");
            date_textview.setText(values[0]);

            jobTitle.setText(bean.getTitle());
            jobCompany.setText(bean.getCompany());
            jobContent.setText(bean.getContent());
            // Hours arrive as JSON array text and are flattened for display. For example,
            // ["Mon","Tue"] becomes Mon/Tue.
            String jobHoursString = bean.getHours().toString().replace("[", "").replace("]", "")
                    .replace("\"", "").replace(",","/");
            jobHours.setText( jobHoursString == "" ? "" : jobHoursString);

            jobloc_text.setText(bean.getLocation().isEmpty() ? "" : bean.getLocation());

            // payment method label
            String jsonString = bean.getPayBy();
            String payByString;
            String gl ="Bank";
            String gl2 ="Cash";

            // "Bank" is checked before "Cash", so a pay_by of ["Bank","Cash"] gets the non-cash
            // label.
            if (jsonString.contains((gl)) == true){
                payByString ="非現金支付";
            }
            else if (jsonString.contains((gl2)) == true){
                payByString ="現金支付";
            }
            else{

                payByString ="";
            }
            listitem_wenjoblist_salary2_textview.setText(payByString);

            // When neither word matched, the label falls back to non-cash, so this field always
            // shows one of the two labels.
            if(!payByString.contains("非現金支付")&&!payByString.contains("現金支付")){
                String jobpaymentString="非現金支付";
                listitem_wenjoblist_salary2_textview.setText(jobpaymentString);

            }

            // employment type, part-time highlighted
            String jobemploymentString = bean.getEmployment().toString().replace("[", "").replace("]", "")
                    .replace("\"", "").replace(",","/");

            String TypePTBK = "兼職";


            if(jobemploymentString.contains(TypePTBK)){
                employment_textview.setBackgroundColor(Color.parseColor("#fff957"));

            }
            else
            {
                employment_textview.setBackgroundColor(Color.TRANSPARENT);
            }

            employment_textview.setText( jobemploymentString == "" ? "" : jobemploymentString);

            // Watch for button clicks.
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity's position, which setPrimaryItem updates, rather than this
                    // page's index, so the button acts on the job last reported as primary.
                    Job jobBean = jobs.get(WenJobDetailActivity.this.position);
                    showWhatsAppDialog(jobBean);
                }
            });


            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Job jobBean = jobs.get(WenJobDetailActivity.this.position);
                    // Same dial flow as applyBy index 0, except that analytics dimension 4 is left
                    // empty.
                    if(jobBean.getTel() != null) {
                        AppBase appBase = app;
                        appBase.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("View")
                                .setAction("Apply")
                                .setLabel(jobBean.getId() + ":" + jobBean.getTitle())
                                .setCustomDimension(1, jobBean.getTel())
                                .setCustomDimension(2, jobBean.getCategory())
                                .setCustomDimension(3, jobBean.getIndustry())
                                .setCustomDimension(4, "")
                                .build());

                        Intent callIntent = new Intent();
                        callIntent.setAction(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + jobBean.getTel()));
                        Log.d("Tel", String.valueOf(jobBean.getTel()));
                        startActivity(callIntent);

                    }
                }
            });



            pageView.setTag(position);
            Log.d("hlj123456","job detail after instantiateItem position="+position);
            container.addView(pageView);

            return pageView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (position == WenJobDetailActivity.this.position) {
                return;
            }

            WenJobDetailActivity.this.position = position;
            View pageView = (View) object;
        }


        @Override
        public void startUpdate(View container) {

        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added.
            container.removeView((View) object);
        }


        @Override
        public void startUpdate(ViewGroup container) {

        }


        @Override
        public void finishUpdate(View container) {

        }


        @Override
        public Parcelable saveState() {
            return null;
        }


        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }

    /**
     * When the user is logged in, requests the employee profile with the stored token and copies
     * the name and tel into the message fields. In every case it resets the map screen's page
     * counter and attaches the apply popup to apply_button.
     */
    private void setupApply() {
        if (app.getBackupSessionInfo().isLoggedIn())
        {
            SharedPreferences userInfo = getSharedPreferences("user",MODE_PRIVATE);
            getApplicationContext();
            String urltoken="https://api.example/whistle/employee/profile?token="+userInfo.getString("token","");
            Log.d("urltoken",urltoken.replaceAll("token=[^&]*", "token="));
            AsyncHttpClient hc = HttpClientHolder.getClient();
            // The session cookie store is set on the shared client before this request, and it stays set
            // for later calls made through HttpClientHolder.
            hc.setCookieStore(app.primaryStore);
            hc.get(urltoken, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    setLoadingVisibility(View.GONE);

                }
                @Override
                public void onSuccess(String ref) {
                    try{
                        JSONObject root = new JSONObject(ref);

                        int code = root.getInt("Status");

                        if (code >= 200 && code <=299) {
                            // Body is read with getString and parsed again, so it works whether
                            // the server sends it as a JSON string or as a nested object, since
                            // Android's org.json returns an object's text from getString.
                            JSONObject jsonBody = new JSONObject(root.getString("Body"));

                            mFirstName = jsonBody.getString("surname");
                            mLastName = jsonBody.getString("given_name");
                            mTel = jsonBody.getInt("tel");
                            Log.d("mFirstName",mFirstName);


                        } else if (code < 200 || code > 299) {

                            Log.d("hlj","download fail ref="+ref);
                        }
                    }catch (JSONException e){

                        e.printStackTrace();

                    }

                }

                @Override
                public void onFailure(Throwable error, String ref) {
                    // An empty failure body is only logged. Otherwise the "Body" text decides the
                    // outcome: the re-login message logs the user out and shows ConfirmExitDialog,
                    // and any other text is shown in ExitDialog. A body that is not JSON or lacks
                    // "Body" throws, and the catch shows nothing.
                    if (ref == null) {
                        Log.d("hlj", "download fail ref=" + ref);
                        return;
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(ref);

                        if(jsonObject.getString("Body").equals("重新登入")){
                            quickApp.logout();
                            final Dialog confirmExitDailog = new ConfirmExitDialog(WenJobDetailActivity.this, jsonObject.getString("Body"),"");
                            confirmExitDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            confirmExitDailog.show();}
                        else{
                            final Dialog exitDialog = new ExitDialog(WenJobDetailActivity.this,jsonObject.getString("Body") ,"");
                            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            exitDialog.show();
                        }


                        setLoadingVisibility(View.GONE);

                        Log.d("response_json", "Fail");

                        Log.d("hlj", "download fail ref=" + ref);

                    } catch (JSONException e) {


                    }
                }
            });


        }
        // Runs every time this screen sets up, whether or not the user is logged in.
        WenMapSearchActivity.pageNum = 1;

        Log.d("WenMappageno","1234");
        // apply popup window
        ((TextView)findViewById(R.id.apply_button)).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    app.getBackupSessionInfo();
                    // Each click builds a new popup for the job at the current position, sized
                    // from the display's pixel width and height.
                    Job jobBean = jobs.get(position);

                    LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final View select_payment = inflater.inflate(R.layout.popupwindow_apply,null,true);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;

                    PopupWindow pop = new ApplyPopupWindow(select_payment, app, WenJobDetailActivity.this,screenWidth, screenHeight, true,jobBean);

                    // The submit section is hidden only when email, WhatsApp and tel are all "".
                    // For example, tel "0" with no email or WhatsApp keeps the submit section but
                    // hides the tel row through the next check.
                    if((jobBean.getApplyEmail().toString().equals(""))&&(jobBean.getApplyWhatsapp().equals(""))&&(jobBean.getTel().equals("")))
                    {
                        select_payment.findViewById(R.id.submitID_layout).setVisibility(View.GONE);

                    }

                    if((jobBean.getTel().toString().equals(""))|| (jobBean.getTel().toString().equals("0")))
                    {
                        select_payment.findViewById(R.id.tel_layout).setVisibility(View.GONE);

                    }

                    // The popup is centred over infobrowser_main_layout with zero offset.
                    pop.showAtLocation((View) WenJobDetailActivity.this.findViewById(R.id.infobrowser_main_layout), Gravity.CENTER, 0, 0);
                    pop.update();


                }
            });


    }
}
