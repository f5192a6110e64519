/*
 * Shows a swipeable detail view of the jobs held in app.recordListH, opening at the index passed
 * in the Intent, and offers several ways to apply: dialling, email, WhatsApp, a WeChat share or an
 * in-app confirmation dialog. onCreate reads the list and index, attaches the pager adapter, loads
 * a banner ad and calls loadProfile, which wires the apply button. For a logged-in user,
 * loadProfile also fetches the name and phone that later fill the application message templates.
 * currentPosition is the shared state: the adapter's setPrimaryItem moves it as the user swipes,
 * and every apply action reads the job at that index.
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
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Job;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ApplyConfirmDialog;
import com.zalmerio.android.custom.ApplyPopupWindow;
import com.zalmerio.android.custom.ConfirmExitDialog;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.HttpClientHolder;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class WenJobRecordDetailActivity extends BaseActivity {


    /**
     * Pager that shows one page per entry of jobList, built by JobDetailPagerAdapter.
     */
    ViewPager pager;
    /**
     * Same list object as app.recordListH, so the pager's pages and every apply action index into
     * it.
     */
    List<Job> jobList;
    /**
     * Holds -1 only until onCreate reads the Intent extra. After that it is the index of the page
     * on screen, updated by setPrimaryItem.
     */
    int currentPosition= -1;
    JobDetailPagerAdapter adapter;

    /**
     * Filled by loadProfile's success handler. Until that response arrives they stay null and tel
     * stays 0, so a template built earlier by string concatenation shows "null" and "0".
     */
    String surname, given_name;
    int tel;

    private PublisherAdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjobrecorddetail);
        showLoginButton = false;
        title ="職位資料";
        setupTitleBar(true);

        Bundle extras = getIntent().getExtras();

        // The list is shared through app rather than passed in the Intent, so "position" must
        // be a valid index into app.recordListH when this screen starts.
        jobList = app.recordListH;
        // Bundle.getInt returns 0 when the key is absent, so a missing extra opens the first job.
        currentPosition = extras.getInt("position");

        // The tips banner is set from the starting job only. The page-change listener below does
        // nothing, so swiping does not update it.
        Job bean = jobList.get(currentPosition);

        TextView tipView = (TextView) findViewById(R.id.tips);
        if (bean.hasTips()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        Log.d("hlj", " Wenjobdetail count=" + jobList.size());


        pager = (ViewPager) findViewById(R.id.item_viewpager);
        adapter = new JobDetailPagerAdapter(this);
        pager.setAdapter(adapter);
        // All three callbacks are empty. The current index is tracked in the adapter's
        // setPrimaryItem instead.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // Must come after setAdapter, because the pager needs its page count before it can jump.
        // Without it the pager would open on page 0 whatever job was tapped.
        pager.setCurrentItem(currentPosition);

        // The banner view is built in code and added to the container, and its request carries no
        // targeting options.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSizes(AdSize.SMART_BANNER);

        RelativeLayout adBannerContainer = (RelativeLayout) findViewById(R.id.adbannercontainer);
        adBannerContainer.addView(adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);


        // loadProfile also binds the apply button, so it runs whether or not the user is logged
        // in; only the network fetch depends on the login state.
        loadProfile();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Sends a webpage-type message to WeChat. The title and description come from the job at
     * currentPosition, and the link is the fixed address set below.
     */
    private void shareToWeChat(String webPageURL)
    {
        // When wxApi.isWXAppInstalled() returns false, only a notice is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {

            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("Please install WeChat.")
                    .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {


                                }
                            }).show();
            return;
        }


        Job bean = jobList.get(currentPosition);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.hiringnews.example/";


        WXMediaMessage msg = new WXMediaMessage();
        msg.title = bean.getTitle();
        // A null job content becomes an empty description rather than a null field.
        msg.description =  bean.getContent() != null ? bean.getContent() : "";
        msg.mediaObject = webpage;


        com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = new com.tencent.mm.sdk.openapi.SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = 0;
        wxApi.sendReq(req);


    }

    /**
     * Starts an asynchronous GET only for a logged-in session. It then always attaches the
     * apply-button listener, which opens the options popup.
     */
    private void loadProfile() {

        if (app.getBackupSessionInfo().isLoggedIn()) {
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            getApplicationContext();
            // An empty default means a session with no stored token still sends the request, with
            // an empty token parameter.
            String token = settings.getString("token", "");
            String profileUrl = "https://www.workboard.example/whistle/employee/profile";
            String url = profileUrl + "?token=" + token;
            // the token itself is kept out of the log
            Log.d("urltoken", profileUrl);
            AsyncHttpClient client = HttpClientHolder.getClient();
            // Shares the application's cookie store, so cookies from earlier requests go with this
            // one.
            client.setCookieStore(app.primaryStore);
            client.get( url, new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the loading indicator is
                    // hidden either way.
                    setLoadingVisibility(View.GONE);
                }

                @Override
                public void onSuccess( String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("Status");
                        // The status is read from the JSON payload, not from the HTTP response.
                        // For example, a payload status of 200 is accepted, while 401 falls to the
                        // log-only branch.
                        if(status >=200 && status<=299){


                            // Body holds a JSON document encoded as a string, so it is parsed a
                            // second time.
                            String bodyJson = jsonObject.getString("Body");
                            JSONObject profile = new JSONObject(bodyJson);

                            surname = profile.getString("surname");
                            given_name = profile.getString("given_name");


                            // tel is read with getInt, so it is later printed as a plain integer.
                            // Any JSONException in these lookups stops the parse, and the fields
                            // not yet assigned keep their old values.
                            tel = profile.getInt("tel");

                            Log.d("mFirstName", surname);

                        }else{
                            Log.d("hlj", "download fail ref=" + response);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure( Throwable error,  String response) {
                    try {
                        // A null response becomes an empty string. The JSONObject constructor then
                        // throws, the empty catch swallows it, and no dialog is shown; onFinish
                        // still hides the loader.
                        JSONObject jsonObject = new JSONObject(response == null ? "" : response);

                        // This exact Body text means the session has expired: the user is logged
                        // out through mainActivity and a confirm dialog shows the message. Any
                        // other Body is shown in a plain exit dialog.
                        if (jsonObject.getString("Body").equals("重新登入")) {

                            app.mainActivity.logoutUser();

                            Dialog dialog = new ConfirmExitDialog(WenJobRecordDetailActivity.this, jsonObject.getString("Body"), "");
                            // A transparent window background lets the custom dialog's own layout
                            // shape show, with no default frame behind it.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();


                        } else {
                            Dialog dialog = new ExitDialog(WenJobRecordDetailActivity.this, jsonObject.getString("Body"), "");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                        setLoadingVisibility(View.GONE);
                        Log.d("response_json", "Fail");
                        Log.d("hlj", "download fail ref=" + response);


                    } catch (JSONException e) {

                    }
                }
            });
        }


        // The listener reads the job at currentPosition when clicked, so it always applies to the
        // page currently on screen.
        TextView btnApply = (TextView) findViewById(R.id.apply_button);
        btnApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                 Job jobBean = jobList.get(currentPosition);
                 LayoutInflater inflater = (LayoutInflater) WenJobRecordDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                 View customView = inflater.inflate(R.layout.popupwindow_apply, null, true);
                 LinearLayout sumbit_ll = (LinearLayout) customView.findViewById(R.id.submitID_layout);
                 TextView republish_title_textview = (TextView) customView.findViewById(R.id.republish_title_textview);
                 TextView republish_submit_line_textview = (TextView) customView.findViewById(R.id.republish_submit_line_textview);
                 // Hides the submit row and the republish title and divider, so the popup shows
                 // only the apply choices.
                 sumbit_ll.setVisibility(View.GONE);
                 republish_title_textview.setVisibility(View.INVISIBLE);
                 republish_submit_line_textview.setVisibility(View.INVISIBLE);
                 DisplayMetrics dm = new DisplayMetrics();
                 getWindowManager().getDefaultDisplay().getMetrics(dm);
                 int screenWidth = dm.widthPixels;
                 int screenHeight = dm.heightPixels;
                 // The popup is sized to the full screen width and height in pixels, taken from
                 // the default display metrics.
                 ApplyPopupWindow popupWindow = new ApplyPopupWindow(customView,app,WenJobRecordDetailActivity.this, screenWidth, screenHeight, true, jobBean);

                 popupWindow.showAtLocation((View) WenJobRecordDetailActivity.this.findViewById(R.id.infobrowser_main_layout), Gravity.CENTER, 0, 0);
                 popupWindow.update();


            }
        });

    }


    /**
     * Maps an option index to an apply channel: 0 dials, 1 emails, 2 opens WhatsApp, 8 shows the
     * in-app confirmation, and any other value shares to WeChat. The tracked channels send an
     * analytics event whose dimension 4 names the channel.
     */
    public void handleApplyOption(int index) {
        Job jobBean = jobList.get(currentPosition);
        if (index == 0) {

            // With no phone number, option 0 does nothing: no event is sent and no dialer opens.
            if (jobBean.getPhone() != null) {

                AppBase.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("View")
                        .setAction("Apply")
                        .setLabel(jobBean.getRefNo()+":"+jobBean.getTitle())
                        .setCustomDimension(1, jobBean.getPhone())
                        .setCustomDimension(2, jobBean.getAnalyticsDimension2())
                        .setCustomDimension(3, jobBean.getAnalyticsDimension3())
                        .setCustomDimension(4, "電話")
                        .build());

                Intent intent = new Intent();
                // ACTION_DIAL only fills in the dialer, so no call permission is needed and the
                // user still presses call.
                intent.setAction(Intent.ACTION_DIAL);
                String phoneNum = "tel:" + jobBean.getPhone();
                intent.setData(Uri.parse(phoneNum));
                startActivity(intent);

            }
        } else if (index == 1) {


            // Both versions keep four %s placeholders, filled below with year, month, day and job
            // title. The logged-in version splices tel and the name in by concatenation, while the
            // logged-out version keeps placeholder text for them.
            String formatEmailString = app.getBackupSessionInfo().isLoggedIn()? "你好! %s年%s月%s日於快職通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 "+String.valueOf(tel)+" 。謝謝! \n\n  "+surname+" "+given_name:"你好! %s年%s月%s日於快職通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 XXXX XXXX 。謝謝! \n\n  XXX";
            String postDateStr = jobBean.getPostDate();
            String year = "XXXX";
            String month = "XX";
            String day = "XX";
            // A prefix shaped like yyyy-MM-dd is assumed: characters 0–3 give the year, 5–6 the
            // month and 8–9 the day. The length must be over 10, so a string of exactly 10
            // characters keeps the XX placeholders.
            if (postDateStr != null && jobBean.getPostDate().length() > 10) {
                year = jobBean.getPostDate().substring(0, 4);
                month = jobBean.getPostDate().substring(5, 7);
                day = jobBean.getPostDate().substring(8, 10);
            }
            String formatEmailContent = String.format(formatEmailString, year, month, day, jobBean.getTitle());

            AppBase.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("View")
                    .setAction("Apply")
                    .setLabel(jobBean.getRefNo()+":"+jobBean.getTitle())
                    .setCustomDimension(1, jobBean.getPhone())
                    .setCustomDimension(2, jobBean.getAnalyticsDimension2())
                    .setCustomDimension(3, jobBean.getAnalyticsDimension3())
                    .setCustomDimension(4, "電郵")
                    .build());

            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_TITLE, "申請職位空缺");
            it.putExtra(Intent.EXTRA_SUBJECT, "申請職位空缺");
            it.putExtra(Intent.EXTRA_EMAIL, new String[]{jobBean.getEmail()});
            it.putExtra(Intent.EXTRA_TEXT, formatEmailContent);
            // If nothing can handle the chooser, the ActivityNotFoundException is caught and a
            // toast is shown instead of crashing.
            it.setType("text/email");
            try {
                startActivity(Intent.createChooser(it, "發送電子郵件..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "請安裝電子郵件客戶端.", Toast.LENGTH_SHORT).show();
            }
        } else if (index == 2) {
            Log.d("hlj", "index==2  whatsapp");
            if (jobBean.getWhatsAppNumber() != null) {

                showWhatsAppDialog(jobBean);

            }


        } else if (index == 8) {

            // Writes the list back to the shared field and passes the position and job id, so
            // ApplyConfirmDialog can find the job without the list going through the Bundle.
            app.recordListH = jobList;
            Bundle extras = new Bundle();
            extras.putInt("position", currentPosition);
            extras.putInt("CurrentJobID", jobBean.getId());
            Dialog dialog = new ApplyConfirmDialog(this, "申請職位", "確定申請此職位", extras);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();


        } else {

            // The WeChat branch runs only when the job has a WeChat id. Otherwise the option does
            // nothing.
            if (jobBean.getWeChatId() != null) {
                AppBase.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("View")
                        .setAction("Apply")
                        .setLabel(jobBean.getRefNo()+":"+jobBean.getTitle())
                        .setCustomDimension(1, jobBean.getPhone())
                        .setCustomDimension(2, jobBean.getAnalyticsDimension2())
                        .setCustomDimension(3, jobBean.getAnalyticsDimension3())
                        .setCustomDimension(4, "Wechat")
                        .build());
                shareToWeChat(jobBean.getWeChatId());


            }

        }

    }


    /**
     * Builds the same prefilled application text as the email option. The user can edit it in a
     * dialog, and pressing the positive button sends the edited text to shareToWhatsApp.
     */
    public void showWhatsAppDialog(Job jobBean){

        String sendStr="你好! %s年%s月%s日於快職通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 XXXX XXXX 。謝謝! \n\n  XXX";
        if(app.getBackupSessionInfo().isLoggedIn()){
            sendStr = "你好! %s年%s月%s日於快職通的招聘廣告中刊登了貴公司的招聘啟事，本人欲申請 %s 一職。相信憑藉本人的工作經驗，定能勝任。 期盼能有面試機會。本人聯絡電話是 "+String.valueOf(tel)+" 。謝謝! \n\n  "+surname+" "+given_name;
        }


        String postDateStr = jobBean.getPostDate();
        String year = "XXXX";
        String month = "XX";
        String day = "XX";
        // Uses the same date slicing as the email branch: the post date must be longer than 10
        // characters, or the year, month and day placeholders stay.
        if (postDateStr != null && jobBean.getPostDate().length() > 10) {
            year = jobBean.getPostDate().substring(0, 4);
            month = jobBean.getPostDate().substring(5, 7);
            day = jobBean.getPostDate().substring(8, 10);
        }
        String prefilledContent = String.format(sendStr, year, month, day, jobBean.getTitle());
        LinearLayout subView = (LinearLayout) ((LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_editwhatsappcontent, null);
        // Declared final so the positive-button listener can read the text as it stands when the
        // button is pressed.
        final EditText editText = (EditText) subView.findViewById(R.id.whatsapp_edittext);
        editText.setText(prefilledContent);

        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("編輯發送的內容：")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(subView)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {

                                String message = editText.getText().toString();
                                shareToWhatsApp(jobBean, message);
                                return;
                            }
                        }).setNegativeButton("關閉", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                return;
            }
        }).show();

    }

    /**
     * The analytics event is sent before the install check, so it is recorded even when WhatsApp
     * turns out to be missing.
     */
    private void shareToWhatsApp(Job jobBean, String sendMsg) {
        AppBase.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("View")
                .setAction("Apply")
                .setLabel(jobBean.getRefNo()+":"+jobBean.getTitle())
                .setCustomDimension(1, jobBean.getPhone())
                .setCustomDimension(2, jobBean.getAnalyticsDimension2())
                .setCustomDimension(3, jobBean.getAnalyticsDimension3())
                .setCustomDimension(4, "WhatsApp")
                .build());

        Log.d("hlj", "1 index==2  whatsapp");
        PackageManager pm = getPackageManager();
        try {
            // throws NameNotFoundException when WhatsApp is not installed
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            Log.d("hlj", "2 index==2  whatsapp=" + jobBean.getWhatsAppNumber());
            String toNum = jobBean.getWhatsAppNumber();

            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            Log.d("Send Whats App", String.valueOf(toNum));
            // The fixed prefix 852 goes in front of the stored number, so stored numbers must not
            // already include it. The message is URL-encoded as UTF-8; for example, a space
            // becomes "+".
            String text = "https://api.whatsapp.com/send?phone=" + "852" + toNum + "&text=" + URLEncoder.encode(sendMsg, "UTF-8");
            // Setting the package means only the WhatsApp app can handle the link, not a browser.
            waIntent.setPackage("com.whatsapp");
            waIntent.setData(Uri.parse(text));
            startActivity(waIntent);

        } catch (PackageManager.NameNotFoundException e) {

            Toast.makeText(this, "WhatsApp 沒有安裝", Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            Log.d("hlj", "e=" + e);
            e.printStackTrace();
        }

    }


    /**
     * Inner class so it can read the activity's jobList and currentPosition directly. The Activity
     * it holds is used only to get the layout inflater.
     */
    public class JobDetailPagerAdapter extends PagerAdapter
    {
        Activity activity;

        public JobDetailPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so plain identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {

            // A null list gives zero pages instead of throwing.
            if (jobList == null)
                return  0;
            else
                return jobList.size();


        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view added in instantiateItem, so removing it undoes that add.
            container.removeView((View) object);


        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("hlj", "job detail defore instantiateItem position=" + position);

            final Job bean = jobList.get(position);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.viewpager_wenjobdetail, null);

            Button whatsappBtn = (Button) view.findViewById(R.id.whatsapp_button);
            Button tel_button = (Button) view.findViewById(R.id.phone_button);


            final TextView txtTitle = (TextView) view.findViewById(R.id.title_textview);
            final TextView txtCompany = (TextView) view.findViewById(R.id.company_textview);
            final TextView txtContent = (TextView) view.findViewById(R.id.content_textview);
            final TextView txtHours = (TextView) view.findViewById(R.id.hours_textview);
            final TextView txtJobLocation = (TextView) view.findViewById(R.id.jobloc_text);

            final TextView txtSalary = (TextView) view.findViewById(R.id.salary_t);

            final TextView txtRef = (TextView) view.findViewById(R.id.ref_textview);
            final TextView txtPostDate = (TextView) view.findViewById(R.id.date_textview);

            final TextView txtPayment = (TextView) view.findViewById(R.id.listitem_wenjoblist_salary2_textview);
            final TextView txtReps = (TextView) view.findViewById(R.id.employment_textview);

            // The label is built from the salary type and range. For example, type Daily with from
            // 80 and to 100 gives "日薪 $80-$100", while equal bounds give a single amount. Any type
            // other than Monthly or Daily uses the hourly label.
            int jobSalaryFrom = bean.getSalaryFrom();
            int jobSalaryTo = bean.getSalaryTo();
            Log.d("bean.getSalaryfrom()", String.valueOf(jobSalaryTo));
            String salaryText ="";


            if(bean.getSalaryType().equals("Monthly")){

                if(jobSalaryFrom != jobSalaryTo){
                    salaryText="月薪 $"+jobSalaryFrom + "-$" + jobSalaryTo;
                }else{
                    salaryText="月薪 $"+jobSalaryFrom;

                }


            }else if(bean.getSalaryType().equals("Daily")){

                if(jobSalaryFrom != jobSalaryTo){
                    salaryText="日薪 $"+jobSalaryFrom + "-$" + jobSalaryTo;
                }else{
                    salaryText="日薪 $"+jobSalaryFrom;
                }

            }else{
                if(jobSalaryFrom != jobSalaryTo){
                    salaryText="時薪 $"+jobSalaryFrom + "-$" + jobSalaryTo;
                }else{
                    salaryText="時薪 $"+jobSalaryFrom;
                }

            }

            // Checked after the label is built, so a from value of -1 replaces any type or range
            // with the negotiable text.
            if(jobSalaryFrom==-1)
                salaryText="薪金面議";

            txtSalary.setText(salaryText);

            // The reference number is shown with a fixed "PT" prefix.
            txtRef.setText("PT"+bean.getRefNo());

            String str = bean.getPostDate();
            // Only the text before the first space is shown, which drops any time part that
            // follows the date.
            String[] arrStr = str.split(" ");
            txtPostDate.setText(arrStr[0]);

            txtTitle.setText(bean.getTitle());

            txtCompany.setText(bean.getCompany());

            txtContent.setText(bean.getContent());

            // Strips brackets and quotes and turns commas into slashes. For example, if toString
            // gives ["9-12","14-18"], the view shows 9-12/14-18.
            String timelist = bean.getWorkingHours().toString().replace("[", "").replace("]", "").replace("\"", "").replace(",", "/");
            String timestring = "";

            if (timelist == "") {
                timestring = "";
            } else {
                timestring = timelist;
            }
            txtHours.setText(timestring);


            if (bean.getLocation().isEmpty()) {
                txtJobLocation.setText("");

            } else {
                txtJobLocation.setText(bean.getLocation());
            }


            String jobPaymentList = bean.getPaymentMethods();
            String result_String = "";
            // "Bank" is checked first, so a list holding both keywords shows the non-cash label.
            if (jobPaymentList.contains("Bank")) {
                result_String = "非現金支付";
            } else if (jobPaymentList.contains("Cash")) {
                result_String = "現金支付";
            }
            // When neither keyword matches, result_String is still the empty literal. The first
            // test is then false and the second is true, so the non-cash label is shown as the
            // default.
            if (result_String != "") {
                txtPayment.setText(result_String);
            } else if (!result_String.contains("非現金支付") && !result_String.contains("現金支付")) {
                txtPayment.setText("非現金支付");
            } else {
                txtPayment.setText("");
            }

            String viewOfpositionString = "";
            viewOfpositionString = bean.getEmploymentTypes().toString().replace("[", "").replace("]", "").replace("\"", "").replace(",", "/");
            // A part-time type is highlighted with a yellow background. Other types get a
            // transparent one, which clears the colour on a recycled page.
            if (viewOfpositionString.contains("兼職")) {
                txtReps.setBackgroundColor(Color.parseColor("#fff957"));
            } else {
                txtReps.setBackgroundColor(Color.TRANSPARENT);
            }
            if(viewOfpositionString == "") {
                txtReps.setText("");
            }else {
                txtReps.setText(viewOfpositionString);
            }


            // Reads the job at currentPosition, not the bean this page was built from. The pager
            // builds neighbour pages ahead of time, but only the visible page's button can be
            // pressed.
            whatsappBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                   Job jobBean = jobList.get(currentPosition);
                   if (jobBean.getWhatsAppNumber() != null) {
                       showWhatsAppDialog(jobBean);
                   }

                }
            });


            tel_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Job jobBean = jobList.get(currentPosition);

                    if (jobBean.getPhone() != null) {

                        // Unlike option 0 in handleApplyOption, this event sends an empty channel
                        // label in dimension 4.
                        AppBase.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("View")
                                .setAction("Apply")
                                .setLabel(jobBean.getRefNo()+":"+jobBean.getTitle())
                                .setCustomDimension(1, jobBean.getPhone())
                                .setCustomDimension(2, jobBean.getAnalyticsDimension2())
                                .setCustomDimension(3, jobBean.getAnalyticsDimension3())
                                .setCustomDimension(4, "")
                                .build());

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        String phoneNum = "tel:" + jobBean.getPhone();
                        intent.setData(Uri.parse(phoneNum));
                        Log.d("Tel", String.valueOf(jobBean.getPhone()));
                        startActivity(intent);
                    }


                }
            });


            // The tag records which list index the page was built for.
            view.setTag(position);

            Log.d("hlj123456", "job detail after instantiateItem position=" + position);
            // The view must be added to the container before it is returned. isViewFromObject and
            // destroyItem both rely on the returned object being this attached view.
            container.addView(view);

            return view;

        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state. After recreation, pages are rebuilt from
            // jobList and the "position" extra.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public void startUpdate(ViewGroup arg0) {

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the same page, so the early return skips work
            // when the primary page has not changed.
            if (currentPosition == position) return;

            // This is the only place the index changes after onCreate. The apply actions depend on
            // it to act on the job shown.
            currentPosition = position;
            final View pastView = (View) object;


        }

        /**
         * The View-based overloads are the older PagerAdapter callbacks, left empty because this
         * adapter needs no batch setup or teardown.
         */
        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

    }



}
