/*
 * Runs the app's main screen: a TabHost of five child activities hosted through a
 * LocalActivityManager, under a title bar and beside a sliding menu whose fragment depends on the
 * selected tab and on which of three session profiles is logged in. The application object
 * supplies those profiles: getSessionInfo for the main member login, getBackupSessionInfo for the
 * quick job-seeker login kept with the "token" preference, and getTempSessionInfo for the employer
 * login kept with "tokenER". onCreate builds the menu and tabs, replays saved auto-logins and
 * wires the title-bar buttons; the login and logout methods call the server, parse its reply and
 * redraw the menu. onTabChanged then swaps the title bar and menu per tab and restyles the
 * indicators, which relies on initTabs having filled tabItemViews in tab order.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import session.Analytics;
import app.model.ContactPerson;
import app.model.Identifier;
import app.model.UserProfile;
import app.search.fragment.BehindMenuFragment;
import app.search.fragment.BehindMenuFragment2;
import app.search.fragment.ErBehindMenuFragment;
import app.xml.RequestListHandler;
import app.xml.LoginResponseHandler;

import com.adobe.mobile.Config;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.zalmerio.android.R;
import com.zalmerio.android.custom.ExitDialog;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.GlobalAppQuick;
import com.zalmerio.android.global.HttpClientHolder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Extends the sliding-menu fragment activity so setBehindContentView and getSlidingMenu are
 * available, and listens to its own TabHost for tab switches.
 */
public class MainActivity extends SlidingFragmentActivity implements TabHost.OnTabChangeListener {
    /**
     * Static, so every assignment in initTabs, including the ones made later inside the
     * employer-jobs callback, replaces the value that all code reading MainActivity.tabHost sees.
     */
    public static TabHost tabHost;
    /**
     * Indicator views in the order createTabIndicator made them, so index i is the tab at position
     * i; onTabChanged indexes it with curTabIndex and with the two icon arrays.
     */
    public static List<LinearLayout> tabItemViews;
    /**
     * Spec of the search tab at position 0, rebuilt on every initTabs path.
     */
    public static TabHost.TabSpec jobSearchTab;
    public AppBase appState;
    public GlobalAppQuick globalApp;
    /**
     * Spec of the position-2 tab, whose content activity initTabs chooses from the outcome of the
     * employer login check.
     */
    public static TabHost.TabSpec kuaiqingTab;
    private TextView loginTextView;
    private ImageView loginQuickImage;
    private ImageView loginQuickErImage;
    private LinearLayout postJobLayout;
    /**
     * Hosts the tab content activities; it must exist and have had dispatchCreate before initTabs
     * passes it to TabHost.setup.
     */
    LocalActivityManager localActivityManager;
    ImageView sidebarImage;
    /**
     * Set true by the interstitial listener once the ad opens.
     */
    boolean adShown;
    private PublisherInterstitialAd interstitialAd;
    /**
     * Scratch spec reused while building tabs 1, 3 and 4; after initTabs it holds the last tab
     * built, the news tab.
     */
    TabHost.TabSpec currentTabSpec;
    /**
     * Timer, handler and task of the periodic re-login started by startAutoRefresh;
     * stopAutoRefresh cancels and clears them.
     */
    Timer refreshTimer;
    Handler refreshHandler;
    TimerTask refreshTask;
    /**
     * Polling timer and task that stopPolling cancels on quick or employer logout.
     */
    Timer pollTimer;
    TimerTask pollTask;
    /**
     * Position of the selected tab, 0 to 4, matching the "position" extras and the icon arrays;
     * starts at 0 because initTabs selects the search tab first.
     */
    public int curTabIndex = 0;
    /**
     * Taken from getSlidingMenu in onCreate; the sidebar button toggles it.
     */
    private SlidingMenu slidingMenu =null;
    /**
     * Set when the stored employer token fails verification; the next switch to tab 2 clears it
     * and recreates the activity so initTabs runs again with the token removed.
     */
    private Boolean needsTabRecreate = false;
    /**
     * Set by a successful employer jobs reply; initTabs reads it to choose between the
     * job-position list and QingTiaokuanActivity for tab 2.
     */
    Boolean hasNewApply =false;
    /**
     * Written by the Google sign-in AsyncTask on its worker thread and read in onPostExecute;
     * googleTokenReady stays false when getToken throws, which suppresses the external login.
     */
    String googleToken = null;
    boolean googleTokenReady = false;
    /**
     * Indicator icons per tab position when not selected; both arrays hold five entries, so any
     * curTabIndex set by onTabChanged is in range.
     */
    private int[] unselectedIcons = {
            R.mipmap.tab_search_off,
            R.mipmap.tab_apply_job_off,
            R.mipmap.tab_post_job_off,
            R.mipmap.tab_event_off,
            R.mipmap.tab_news_off
    };
    /**
     * Selected-state icons, in the same tab order as unselectedIcons.
     */
    private int[] selectedIcons = {R.mipmap.tab_search_on,
            R.mipmap.tab_appl_job_on,
            R.mipmap.tab_post_job_on,
            R.mipmap.tab_event_on,
            R.mipmap.tab_news_on
    };
    /**
     * Job count from the employer jobs reply; when the employer is logged in and it is 0,
     * switching to tab 2 opens KuaiqingActivity directly.
     */
    private int applyCount =0;



    /**
     * Logs in with a Facebook or Google access token. On a reply that parses to an identifier with
     * a description, the description becomes the auth key of the main session, which is marked
     * logged in with auto-login on and saved, and the member menu is shown. A failed request or an
     * unusable reply leaves the session as it was.
     */
    private void loginExternal(final String accessToken, final int socialType, final boolean startRefresh) {
        final String url;
        // socialType 1 selects facebook; every other value, such as the 2 passed by the Google
        // path, selects googleplus.
        if (socialType == 1)
            url = "https://www.career-portal.example/api/api/users/externallogin?social_type=facebook&access_token=" + accessToken;
        else
            url = "https://www.career-portal.example/api/api/users/externallogin?social_type=googleplus&access_token=" + accessToken;


        Log.d("hlj", "main autologin  loginmode=" + appState.getSessionInfo().getLoginMode() + " fbname=" + appState.getSessionInfo().getFbName() + " fbphoto" + appState.getSessionInfo().getFbPhoto() + " GP name" + appState.getSessionInfo().getGpName() + "  GPphoto" + appState.getSessionInfo().getGpPhoto());
        AsyncHttpClient httpClient = HttpClientHolder.getClient();
        // Attaching primaryStore keeps the cookies set by this login in the same store that
        // loadUnreadRequests and the logout calls attach to their requests.
        httpClient.setCookieStore(appState.primaryStore);
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("hlj", "mainactivity response=" + response);
                Identifier identifier = null;
                try {
                    SAXParserFactory saxPF = SAXParserFactory.newInstance();
                    SAXParser saxP = saxPF.newSAXParser();
                    XMLReader xmlR = saxP.getXMLReader();
                    try {
                        // External entities are switched off before parsing the server reply; the
                        // inner catch lets parsing go ahead on parsers that reject these feature
                        // names.
                        xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // the parser may not support these features
                    }
                    // LoginResponseHandler collects the identifier while the SAX parser walks the
                    // reply; getIdentifier is read only after parse has returned.
                    LoginResponseHandler responseHandler = new LoginResponseHandler();
                    xmlR.setContentHandler(responseHandler);
                    xmlR.parse(new InputSource(new StringReader(response)));
                    // get result
                    identifier = responseHandler.getIdentifier();
                } catch (Exception e) {
                    // Parser or parse errors are only printed, leaving identifier null so the
                    // check below skips the login.
                    e.printStackTrace();
                }
                // A description is what marks success; a reply parsed to an identifier whose
                // description is null changes nothing.
                if (identifier != null && identifier.getDescription() != null) {

                    UserProfile userProfile = appState.getSessionInfo();
                    userProfile.setAutoLogin(true);
                    userProfile.setLogined(true);
                    userProfile.setAuthKey(identifier.getDescription());
                    appState.saveSessionInfo(userProfile, true);
                    // Goes through appState.mainActivity, the instance registered in onCreate, to
                    // rebuild the menu with the member items and load the unread badge.
                    appState.mainActivity.showBehindMenu(true);
                    // onCreate passes true so a successful auto-login also starts the ten-minute
                    // refresh.
                    if (startRefresh) startAutoRefresh();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String content) {
            }


        });
    }

    /**
     * Fetches the request list with the main-session cookies and shows its count on the menu
     * badge: the first name of the first entry carries the count, and any missing piece falls back
     * to "0". For example, a list whose first entry has first name "3" sets both the session's
     * unread count and the badge text to "3".
     */
    private void loadUnreadRequests() {
        String url = "https://www.career-portal.example/api/api/requests/list";
        Log.d("hlj", "url=" + url);
        AsyncHttpClient httpClient = HttpClientHolder.getClient();
        // 40000 ms gives this request a 40 second timeout.
        httpClient.setTimeout(40000);
        // httpClient2 is the same object, so the cookie store set on it is the one the request
        // below uses.
        AsyncHttpClient httpClient2 = httpClient;
        httpClient2.setCookieStore(this.appState.primaryStore);
        // Cookies are read back only to log their names; the request does not depend on this
        // block.
        CookieStore cookieStore = (CookieStore) httpClient2.getHttpContext().getAttribute("http.cookie-store");
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            for (Cookie cookie : cookies) {
                Log.d("hlj", "before  getUnreadData " + cookie.getName());
            }
        } else {
            Log.d("hlj", "cookies is null");
        }
        httpClient.get("https://www.career-portal.example/api/api/requests/list", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("hlj", "download response=" + response);
                List<ContactPerson> requests = null;
                try {
                    SAXParserFactory saxPF = SAXParserFactory.newInstance();
                    SAXParser saxP = saxPF.newSAXParser();
                    XMLReader xmlR = saxP.getXMLReader();
                    try {
                        xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // the parser may not support these features
                    }
                    // RequestListHandler builds the list of ContactPerson entries that the count
                    // check below reads.
                    RequestListHandler requestListHandler = new RequestListHandler();
                    xmlR.setContentHandler(requestListHandler);
                    xmlR.parse(new InputSource(new StringReader(response)));
                    requests = requestListHandler.getRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null list from a parse failure, an empty list, a null first entry or a null
                // first name all store "0".
                if (requests != null && requests.size() > 0 && requests.get(0) != null && requests.get(0).getFirstName() != null)
                    MainActivity.this.appState.getSessionInfo().setUnreadCount(requests.get(0).getFirstName());
                else
                    MainActivity.this.appState.getSessionInfo().setUnreadCount("0");


                // The badge is updated only when a fragment sits in behindmenu_frame; when the
                // lookup returns null only the session count changes.
                BehindMenuFragment fragment2 = (BehindMenuFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.behindmenu_frame);
                if (fragment2 != null) 
                    fragment2.unreadBadge.setBadgeText(MainActivity.this.appState.getSessionInfo().getUnreadCount());
                

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String content) {
                Log.d("hlj", "download fail ref=" + content);
            }


        });
    }

    /**
     * Builds one tab indicator from tab_item with the given icon and label, and appends it to
     * tabItemViews, so indicators must be made in tab order after the list is reset. The first
     * indicator made into an empty list starts in the selected look, with a visible marker and
     * white text, matching setCurrentTab(0); later ones keep the layout defaults until
     * onTabChanged restyles them.
     */
    public View createTabIndicator(int resId, String tabName) {
        LinearLayout tabItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ((ImageView) tabItem.findViewById(R.id.tabitem_icon)).setBackgroundResource(resId);
        TextView tabItemName = (TextView) tabItem.findViewById(R.id.tabitem_name);
        if (MainActivity.tabItemViews.size() == 0) {
            ((ImageView) tabItem.findViewById(R.id.tabitem_indecator)).setVisibility(View.VISIBLE);
            tabItemName.setTextColor(Color.parseColor("#ffffffff"));
        }
        tabItemName.setText(tabName);
        MainActivity.tabItemViews.add(tabItem);
        return tabItem;
    }

    /**
     * Stores the given count in the main session, with null becoming "0", and writes it to the
     * badge; unlike loadUnreadRequests it does not check that a fragment is present in
     * behindmenu_frame.
     */
    public void updateUnreadCount(String counts) {
        if (counts == null) counts = "0";
        this.appState.getSessionInfo().setUnreadCount(counts);
        this.appState.getSessionInfo().setUnreadCount(counts);
        ((BehindMenuFragment) getSupportFragmentManager().findFragmentById(R.id.behindmenu_frame)).unreadBadge.setBadgeText(this.appState.getSessionInfo().getUnreadCount());
    }


    /**
     * Logs in the main session with email and password. A reply that parses to an identifier with
     * a description sets the auth key, records email login mode 0 and shows the member menu; a
     * request failure marks the session logged out and shows the login text. A reply without a
     * description changes nothing.
     */
    public void loginWithEmail(String email, String password, final boolean startRefresh) {

        // Null or empty credentials return before any request, so the refresh handler and the
        // auto-login do nothing for such profiles.
        if (email == null || email.length() == 0 || password == null || password.length() == 0)
            return;

        String url = String.format("https://www.career-portal.example/api/api/users/login?email=%s&password=%s", Uri.encode(email), Uri.encode(password));

        AsyncHttpClient httpClient = HttpClientHolder.getClient();
        httpClient.setCookieStore(this.appState.primaryStore);
        // Cookies are read back only for logging; the request below does not depend on them.
        CookieStore cookieStore = (CookieStore) httpClient.getHttpContext().getAttribute("http.cookie-store");
        if(cookieStore!=null){
            Log.d("hlj","cookies is not null");
            List<Cookie> cookies = cookieStore.getCookies();
            for(Cookie cookie:cookies){
                Log.d("hlj","after lohin"+cookie.getName());
            }
        }else{
            Log.d("hlj","cookies is null");
        }
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("hlj", "response=" + response);
                Identifier identifier = null;
                try {
                    SAXParserFactory saxPF = SAXParserFactory.newInstance();
                    SAXParser saxP = saxPF.newSAXParser();
                    XMLReader xmlR = saxP.getXMLReader();
                    try {
                        xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // the parser may not support these features
                    }

                    LoginResponseHandler responseHandler = new LoginResponseHandler();
                    xmlR.setContentHandler(responseHandler);
                    xmlR.parse(new InputSource(new StringReader(response)));

                    // get result
                    identifier = responseHandler.getIdentifier();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in loginExternal, a non-null description is the only success signal; a parse
                // exception leaves identifier null.
                if (identifier != null && identifier.getDescription() != null) {
                    Log.d("hlj", "mainactivity auto login success ");
                    UserProfile userProfile = appState.getSessionInfo();
                    UserProfile currentProfile = appState.getSessionInfo();
                    userProfile.setLogined(true);
                    userProfile.setAuthKey(identifier.getDescription());
                    // Mode 0 is what onCreate later reads to replay this login through
                    // loginWithEmail.
                    userProfile.setLoginMode(0);
                    appState.saveSessionInfo(userProfile, false);
                    Log.d("setUser",String.valueOf(userProfile.isLogined()));
                    Log.d("setUserQ",String.valueOf(currentProfile.isLogined()));

                    // Rebuilds the behind view with the member items and, through
                    // showBehindMenu(true), fetches the unread count.
                    showBehindMenu(true);

                    // The refresh handler passes false here, so each timed re-login does not call
                    // startAutoRefresh and reset the timer it runs from.
                    if (startRefresh) startAutoRefresh();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String content) {
                // Runs on request failure only; saving the logged-out state and showing the login
                // text lets the user sign in by hand.
                UserProfile userProfile = appState.getSessionInfo();

                appState.getSessionInfo();
                userProfile.setLogined(false);
                appState.saveSessionInfo(userProfile, false);
                MainActivity.this.loginTextView.setVisibility(View.VISIBLE);
            }


        });
    }

    /**
     * Rebuilds the behind view with the main menu layout and a new BehindMenuFragment, then sets
     * whether it shows member items. The login text is hidden while member items show and visible
     * otherwise.
     */
    public void showBehindMenu(boolean myMenu) {
        this.loginTextView.setVisibility(myMenu ? View.INVISIBLE : View.VISIBLE);
        setBehindContentView(R.layout.view_behind_main_menu);
        // A finishing activity may already have saved its state, where commit would throw, so that
        // path uses commitAllowingStateLoss.
        if (!isFinishing()){
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.behindmenu_frame, new BehindMenuFragment());
            transaction.commit();
        }else{
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.behindmenu_frame, new BehindMenuFragment());
            transaction.commitAllowingStateLoss();


        }
        // Runs the replace now, so the lookup below finds the new fragment instead of the old one
        // or none.
        getSupportFragmentManager().executePendingTransactions();

        BehindMenuFragment fragment = (BehindMenuFragment) getSupportFragmentManager().findFragmentById(R.id.behindmenu_frame);
        if (fragment != null) {
            Log.d("mIsShowMyMenubmenu", String.valueOf(myMenu));
            fragment.setShowMyMenu(myMenu);
        }
        // Only member menus load the unread badge, which is written into this fragment.
        if (myMenu) loadUnreadRequests();
    }

    /**
     * Same rebuild for the quick job-seeker menu: BehindMenuFragment2 goes into behindmenu_frameQ,
     * and the sidebar button shows only while the backup session is logged in. The quick login
     * icon hides when the member view is shown.
     */
    public void showQuickBehindMenu(boolean myMenu) {
        // Used only for the log line telling which commit path ran.
        String state;
        ImageView imageView = this.loginQuickImage;
        if (myMenu) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        setBehindContentView(R.layout.view_behind_main_menu_quick);
        FrameLayout layout = (FrameLayout) findViewById(R.id.subsettitle_layout);
        ((ImageView) layout.findViewById(R.id.titlebar_sidebar_imageview)).setVisibility(!appState.getBackupSessionInfo().isLogined()?View.GONE:View.VISIBLE);
        if (!isFinishing()){
            state = "UnFinsh";
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.behindmenu_frameQ, new BehindMenuFragment2());
            transaction.commit();
        }else {
            state = "Finsh";

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.behindmenu_frameQ, new BehindMenuFragment2());
            transaction.commitAllowingStateLoss();
        }
        Log.d("bemenuQQ",state);
        // Forces the commit so the fragment lookup and setShowMyMenu apply to the new fragment.
        getSupportFragmentManager().executePendingTransactions();

        BehindMenuFragment2 fragment2 = (BehindMenuFragment2) getSupportFragmentManager().findFragmentById(R.id.behindmenu_frameQ);
        if (fragment2 != null) {
            fragment2.setShowMyMenu(myMenu);
            Log.d("bmenuQQ", String.valueOf(myMenu));
        }
    }

    /**
     * Asks for a restart that lands on tab 2: the recreate_position extra stays on the intent, so
     * onCreate skips the interstitial and onStart switches to tab 2 and removes the extra.
     */
    public void recreateWithTab(){
        Intent intent = getIntent();
        intent.putExtra("recreate_position",2);
        Log.d("ChangeTab","123");
        recreate();
    }

    /**
     * Employer version of showQuickBehindMenu: ErBehindMenuFragment goes into behindmenu_frameQER,
     * and the sidebar button follows the temp session's login state. The employer login icon
     * becomes INVISIBLE for the member view and GONE otherwise.
     */
    public void showErBehindMenu(boolean myMenu) {
        ImageView imageView = this.loginQuickErImage;
        String state;
        if (myMenu) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        setBehindContentView(R.layout.view_behind_main_menu_quick_er);
        FrameLayout layout = (FrameLayout) findViewById(R.id.subsettitle_layout);
        ((ImageView) layout.findViewById(R.id.titlebar_sidebar_imageview)).setVisibility(appState.getTempSessionInfo().isLogined()?View.VISIBLE:View.GONE);
        if (!isFinishing()){
            state = "UnFinsh";
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.behindmenu_frameQER, new ErBehindMenuFragment());
            transaction.commit();
        }else {
            state = "Finsh";

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.behindmenu_frameQER, new ErBehindMenuFragment());
            transaction.commitAllowingStateLoss();
        }
        Log.d("bemenuQQ",state);
        // Forces the commit so setShowMyMenu reaches the new fragment.
        getSupportFragmentManager().executePendingTransactions();

        ErBehindMenuFragment fragment2 = (ErBehindMenuFragment) getSupportFragmentManager().findFragmentById(R.id.behindmenu_frameQER);
        if (fragment2 != null) {
            fragment2.setShowMyMenu(myMenu);
            Log.d("bmenuQQ", String.valueOf(myMenu));
        }
    }

    /**
     * Builds the five tabs, positions 0 to 4, with the search tab selected. With no stored
     * "tokenER" this happens at once and tab 2 hosts LoginQuickERActivity. With a token, the tabs
     * are built only inside the employer jobs callback, so until it runs tabHost and tabItemViews
     * keep whatever they held before. A 2xx Status builds the tabs and marks the employer logged
     * in; anything else clears the token and employer session and builds tabs with
     * QingTiaokuanActivity at 2.
     */
    public void initTabs() {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        final String token;
        // The default "" makes a missing preference take the no-token path.
        token = settings.getString("tokenER", "");
        if (token == null || token.equals("")) {
            MainActivity.tabHost = (TabHost) findViewById(android.R.id.tabhost);
            // setup with the activity manager is needed for tabs whose content is an Intent, and
            // it must precede addTab.
            MainActivity.tabHost.setup(this.localActivityManager);
            Resources res = getResources();
            // Reset before the first createTabIndicator, so indicator i matches tab i and the
            // first one gets the selected look.
            MainActivity.tabItemViews = new ArrayList<>();
            MainActivity.jobSearchTab = MainActivity.tabHost.newTabSpec("jobsearch");
            Bundle kuaipinBundle = new Bundle();
            // Each tab's intent carries its position, matching the curTabIndex that onTabChanged
            // derives from the tab id.
            kuaipinBundle.putInt("position", 0);
            Intent kunwensearch = new Intent();
            kunwensearch.putExtras(kuaipinBundle);
            kunwensearch.setClass(this, JobSearchActivity.class);
            MainActivity.jobSearchTab.setContent(kunwensearch);
            MainActivity.jobSearchTab.setIndicator(createTabIndicator(R.mipmap.tab_search_on, (String) res.getText(R.string.jobsearch_tab_name)));
            MainActivity.tabHost.addTab(MainActivity.jobSearchTab);
            this.currentTabSpec = MainActivity.tabHost.newTabSpec("kuaiwen");
            Bundle kunwenBundle = new Bundle();
            kunwenBundle.putInt("position", 1);
            Intent quickkiwk = new Intent();
            quickkiwk.putExtras(kunwenBundle);
            quickkiwk.setClass(this, WenSearchActivity.class);
            this.currentTabSpec.setContent(quickkiwk);
            this.currentTabSpec.setIndicator(createTabIndicator(R.mipmap.tab_apply_job_off, (String) res.getText(R.string.kuaiwen_tab_name)));
            MainActivity.tabHost.addTab(this.currentTabSpec);
            MainActivity.kuaiqingTab = MainActivity.tabHost.newTabSpec("kuaiqing");
            Bundle kunqinBundle = new Bundle();
            kunqinBundle.putInt("position", 2);
            Intent kuaiqingIntent = new Intent();
            kuaiqingIntent.putExtras(kunqinBundle);
            kuaiqingIntent.setClass(this, LoginQuickERActivity.class);
            MainActivity.kuaiqingTab.setContent(kuaiqingIntent);
            MainActivity.kuaiqingTab.setIndicator(createTabIndicator(R.mipmap.tab_post_job_off, (String) res.getText(R.string.kuaiqing_tab_name)));
            MainActivity.tabHost.addTab(MainActivity.kuaiqingTab);
            this.currentTabSpec = MainActivity.tabHost.newTabSpec("newactive");
            Bundle hotBundle = new Bundle();
            hotBundle.putInt("position", 3);
            Intent kunhotBundle = new Intent();
            kunhotBundle.putExtras(hotBundle);
            kunhotBundle.setClass(this, WhatHotActivity.class);
            this.currentTabSpec.setContent(kunhotBundle);
            this.currentTabSpec.setIndicator(createTabIndicator(R.mipmap.tab_event_off, (String) res.getText(R.string.hot_tab_name)));
            MainActivity.tabHost.addTab(this.currentTabSpec);
            this.currentTabSpec = MainActivity.tabHost.newTabSpec("news");
            Bundle newsBundle = new Bundle();
            newsBundle.putInt("position", 4);
            Intent intent5 = new Intent();
            intent5.putExtras(newsBundle);
            intent5.setClass(this, MyNewsActivity.class);
            this.currentTabSpec.setContent(intent5);
            this.currentTabSpec.setIndicator(createTabIndicator( R.mipmap.tab_news_off, (String) res.getText(R.string.news_tab_name)));
            MainActivity.tabHost.addTab(this.currentTabSpec);

            MainActivity.tabHost.setOnTabChangedListener(this);
            // When onTabChanged does run for this selection, curTabIndex is already 0, so it
            // returns after analytics and the look set by createTabIndicator stays.
            MainActivity.tabHost.setCurrentTab(0);


            // Sends lifecycle data and the search page state for the opening tab.
            Config.collectLifecycleData(this);
            HashMap<String, Object> contextData2 = new HashMap<>();
            contextData2.put("cd.page.pagename", "搜尋筍工");
            com.adobe.mobile.Analytics.trackState("Career Portal", contextData2);
            Log.d("TabHost", "No Login");
        } else {
            // Verifies the stored employer token by requesting its jobs; the outcome chooses the
            // tab-2 content and the employer login state.
            String url = "https://www.hiring-board.example/whistle/employer/jobs?token=" + token;

            HttpClientHolder.getClient().get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String response) {
                            // A null body is handled as a failure, which clears the employer
                            // login.
                            if (response == null) {
                                onFailure(null, response);
                                return;
                            }
                            List<Map<String, String>> list = new ArrayList<Map<String,String>>();
                            try
                            {
                                JSONObject reader = new JSONObject(response);

                                int status = reader.getInt("Status");
                                // Status is read from the JSON body, not from the HTTP response;
                                // for example, 204 counts as success and 401 as failure.
                                if (status >= 200 && status <= 299) {
                                    JSONObject body = reader.getJSONObject("Body");
                                    // "count" is required; a Body without it throws JSONException
                                    // and ends in onFailure.
                                    int count = body.getInt("count");
                                    MainActivity.this.applyCount = count;
                                    MainActivity.this.hasNewApply = true;
                                    // Same tab build as the no-token path, except for the content
                                    // of tab 2.
                                    MainActivity.tabHost = (TabHost) findViewById(android.R.id.tabhost);
                                    MainActivity.tabHost.setup(MainActivity.this.localActivityManager);
                                    Resources res = getResources();
                                    MainActivity.tabItemViews = new ArrayList<LinearLayout>();
                                    MainActivity.jobSearchTab = MainActivity.tabHost.newTabSpec("jobsearch");
                                    Bundle kuaipinBundle = new Bundle();
                                    kuaipinBundle.putInt("position", 0);
                                    Intent kunwenIntent = new Intent();
                                    kunwenIntent.putExtras(kuaipinBundle);
                                    kunwenIntent.setClass(MainActivity.this, JobSearchActivity.class);
                                    MainActivity.jobSearchTab.setContent(kunwenIntent);
                                    MainActivity.jobSearchTab.setIndicator(MainActivity.this.createTabIndicator(R.mipmap.tab_search_on,
                                            (String) res.getText(R.string.jobsearch_tab_name)));
                                    MainActivity.tabHost.addTab(jobSearchTab);

                                    MainActivity.this.currentTabSpec = MainActivity.tabHost.newTabSpec("kuaiwen");
                                    Bundle kuaiwenBundle = new Bundle();
                                    kuaiwenBundle.putInt("position", 1);
                                    Intent quickkiwkIntent = new Intent();
                                    quickkiwkIntent.putExtras(kuaiwenBundle);
                                    quickkiwkIntent.setClass(MainActivity.this, WenSearchActivity.class);
                                    MainActivity.this.currentTabSpec.setContent(quickkiwkIntent);
                                    MainActivity.this.currentTabSpec.setIndicator(MainActivity.this.createTabIndicator(R.mipmap.tab_apply_job_off
                                            , (String) res.getText(R.string.kuaiwen_tab_name)));
                                    tabHost.addTab(MainActivity.this.currentTabSpec);

                                    kuaiqingTab = tabHost.newTabSpec("kuaiqing");
                                    String tkiontext;
                                    // Tab-2 content follows hasNewApply: the job-position list
                                    // when true, QingTiaokuanActivity otherwise.
                                    if (MainActivity.this.hasNewApply) {
                                        Bundle kuaiqingBundle = new Bundle();
                                        kuaiqingBundle.putInt("position", 2);
                                        Intent hotIntent = new Intent();
                                        hotIntent.putExtras(kuaiqingBundle);
                                        hotIntent.setClass(MainActivity.this, JobPositionListActivity.class);
                                        MainActivity.kuaiqingTab.setContent(hotIntent);
                                        tkiontext = "Have New Apply";
                                    }
                                    else {
                                        Bundle kuaiqingBundle = new Bundle();
                                        kuaiqingBundle.putInt("position", 2);
                                        Intent hotIntent = new Intent();
                                        hotIntent.putExtras(kuaiqingBundle);
                                        hotIntent.setClass(MainActivity.this, QingTiaokuanActivity.class);
                                        MainActivity.kuaiqingTab.setContent(hotIntent);
                                        tkiontext = "No Have New Apply";
                                    }
                                    Log.d("TabHost", tkiontext);

                                    MainActivity.kuaiqingTab.setIndicator(MainActivity.this.createTabIndicator( R.mipmap.tab_post_job_off,
                                            (String) res.getText(R.string.kuaiqing_tab_name)));
                                    tabHost.addTab(MainActivity.kuaiqingTab);

                                    currentTabSpec = tabHost.newTabSpec("newactive");
                                    Bundle hotBundle = new Bundle();
                                    hotBundle.putInt("position", 3);
                                    Intent interhotInten = new Intent();
                                    interhotInten.putExtras(hotBundle);
                                    interhotInten.setClass(MainActivity.this, WhatHotActivity.class);
                                    currentTabSpec.setContent(interhotInten);
                                    currentTabSpec.setIndicator(MainActivity.this.createTabIndicator( R.mipmap.tab_event_off,
                                            (String) res.getText(R.string.hot_tab_name)));
                                    tabHost.addTab(MainActivity.this.currentTabSpec);

                                    MainActivity.this.currentTabSpec = MainActivity.tabHost.newTabSpec("news");
                                    Bundle newsBundle = new Bundle();
                                    newsBundle.putInt("position", 4);
                                    Intent interNews = new Intent();
                                    interNews.putExtras(newsBundle);
                                    interNews.setClass(MainActivity.this, MyNewsActivity.class);
                                    MainActivity.this.currentTabSpec.setContent(interNews);
                                    MainActivity.this.currentTabSpec.setIndicator(MainActivity.this.createTabIndicator( R.mipmap.tab_news_off,
                                            (String) res.getText(R.string.news_tab_name)));
                                    MainActivity.tabHost.addTab(MainActivity.this.currentTabSpec);

                                    MainActivity.tabHost.setOnTabChangedListener(MainActivity.this);
                                    MainActivity.tabHost.setCurrentTab(0);
                                    Config.collectLifecycleData(MainActivity.this);
                                    HashMap<String, Object> contextData = new HashMap();
                                    contextData.put("cd.page.pagename", "搜尋筍工");
                                    com.adobe.mobile.Analytics.trackState("Career Portal", contextData);
                                    Log.d("TabHost","Pass");

                                    // The employer session is marked logged in and saved only
                                    // after the token passed and the tabs exist.
                                    UserProfile userProfile = MainActivity.this.appState.getTempSessionInfo();
                                    userProfile.setLogined(true);
                                    appState.saveTempSessionInfo(userProfile, true);
                                } else {
                                    onFailure(null, response);
                                }
                            }
                            catch (JSONException e)
                            {
                                // JSON errors are routed to onFailure, so a malformed reply also
                                // logs the employer out.
                                Log.d("hlj", "jsonexception=" + e);
                                e.printStackTrace();
                                onFailure(e, response);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String content) {
                            // Clears the stored token and the employer profile, so later initTabs
                            // runs take the no-token path.
                            MainActivity.this.appState.getTempSessionInfo().setLogined(false);
                            SharedPreferences settings = MainActivity.this.getSharedPreferences("user",MODE_PRIVATE);
                            settings.edit().putString("tokenER","").apply();
                            UserProfile userProfile = MainActivity.this.appState.getTempSessionInfo();
                            userProfile.setEmail(null);
                            userProfile.setPassword(null);
                            userProfile.setAuthKey(null);
                            userProfile.setLogined(false);
                            appState.saveTempSessionInfo(userProfile, true);
                            // Shows the employer menu in its logged-out form.
                            MainActivity.this.showErBehindMenu(false);

                            // The tabs built below still have QingTiaokuanActivity at position 2;
                            // the flag makes the first switch there recreate the activity, and the
                            // new initTabs, seeing no token, puts LoginQuickERActivity there
                            // instead.
                            needsTabRecreate  = true;

                            MainActivity.tabHost = (TabHost) findViewById(android.R.id.tabhost);
                            MainActivity.tabHost.setup(MainActivity.this.localActivityManager);
                            Resources res = getResources();
                            MainActivity.tabItemViews = new ArrayList<LinearLayout>();
                            MainActivity.jobSearchTab = MainActivity.tabHost.newTabSpec("jobsearch");
                            Bundle kuaipinBundle = new Bundle();
                            kuaipinBundle.putInt("position", 0);
                            Intent kunwenIntent = new Intent();
                            kunwenIntent.putExtras(kuaipinBundle);
                            kunwenIntent.setClass(MainActivity.this, JobSearchActivity.class);
                            MainActivity.jobSearchTab.setContent(kunwenIntent);
                            MainActivity.jobSearchTab.setIndicator(MainActivity.this.createTabIndicator(R.mipmap.tab_search_on,
                                    (String) res.getText(R.string.jobsearch_tab_name)));
                            MainActivity.tabHost.addTab(jobSearchTab);

                            MainActivity.this.currentTabSpec = MainActivity.tabHost.newTabSpec("kuaiwen");
                            Bundle kuaiwenBundle = new Bundle();
                            kuaiwenBundle.putInt("position", 1);
                            Intent quickkiwkIntent = new Intent();
                            quickkiwkIntent.putExtras(kuaiwenBundle);
                            quickkiwkIntent.setClass(MainActivity.this, WenSearchActivity.class);
                            MainActivity.this.currentTabSpec.setContent(quickkiwkIntent);
                            MainActivity.this.currentTabSpec.setIndicator(MainActivity.this.createTabIndicator(R.mipmap.tab_apply_job_off
                                    , (String) res.getText(R.string.kuaiwen_tab_name)));
                            tabHost.addTab(MainActivity.this.currentTabSpec);

                            kuaiqingTab = tabHost.newTabSpec("kuaiqing");
                            Bundle kuaiqingBundle = new Bundle();
                            kuaiqingBundle.putInt("position", 2);
                            Intent hotIntent = new Intent();
                            hotIntent.putExtras(kuaiqingBundle);
                            hotIntent.setClass(MainActivity.this, QingTiaokuanActivity.class);
                            kuaiqingTab.setContent(hotIntent);

                            kuaiqingTab.setIndicator(createTabIndicator( R.mipmap.tab_post_job_off,
                                    (String) res.getText(R.string.kuaiqing_tab_name)));
                            tabHost.addTab(kuaiqingTab);

                            currentTabSpec = tabHost.newTabSpec("newactive");
                            Bundle hotBundle = new Bundle();
                            hotBundle.putInt("position", 3);
                            Intent interhotInten = new Intent();
                            interhotInten.putExtras(hotBundle);
                            interhotInten.setClass(MainActivity.this, WhatHotActivity.class);
                            currentTabSpec.setContent(interhotInten);
                            currentTabSpec.setIndicator(MainActivity.this.createTabIndicator( R.mipmap.tab_event_off,
                                    (String) res.getText(R.string.hot_tab_name)));
                            tabHost.addTab(MainActivity.this.currentTabSpec);

                            MainActivity.this.currentTabSpec = MainActivity.tabHost.newTabSpec("news");
                            Bundle newsBundle = new Bundle();
                            newsBundle.putInt("position", 4);
                            Intent interNews = new Intent();
                            interNews.putExtras(newsBundle);
                            interNews.setClass(MainActivity.this, MyNewsActivity.class);
                            MainActivity.this.currentTabSpec.setContent(interNews);
                            MainActivity.this.currentTabSpec.setIndicator(MainActivity.this.createTabIndicator(R.mipmap.tab_news_off,
                                    (String) res.getText(R.string.news_tab_name)));
                            MainActivity.tabHost.addTab(MainActivity.this.currentTabSpec);

                            MainActivity.tabHost.setOnTabChangedListener(MainActivity.this);
                            MainActivity.tabHost.setCurrentTab(0);
                            Config.collectLifecycleData(MainActivity.this);
                            HashMap<String, Object> contextData = new HashMap();
                            contextData.put("cd.page.pagename", "搜尋筍工");
                            com.adobe.mobile.Analytics.trackState("Career Portal", contextData);

                        }
                    });




        }

    }

    /**
     * Confirms logout of the main session, or only reports that no one is logged in. Confirming
     * clears email, password and auth key, signs out of the Facebook SDK for mode 1, saves, shows
     * the guest menu and stops the periodic re-login.
     */
    public void showLogoutDialog() {
        AlertDialog alertDialog;
        if (this.appState.getSessionInfo().isLogined()) {
            // The dialog is built on appState.mainActivity, the instance registered in onCreate.
            alertDialog = new AlertDialog.Builder(this.appState.mainActivity).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getResources().getString(R.string.prompt_logout));
            // The positive button label is given as an escaped string; the negative button below
            // only closes the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UserProfile userProfile = MainActivity.this.appState.getSessionInfo();
                    int loginMode = userProfile.getLoginMode();
                    // Facebook logins also sign out of the Facebook SDK
                    if (loginMode == 1) {
                        LoginManager.getInstance().logOut();
                    }
                    userProfile.setEmail(null);
                    userProfile.setPassword(null);
                    userProfile.setAuthKey(null);
                    userProfile.setLogined(false);
                    appState.saveSessionInfo(userProfile, true);
                    MainActivity.this.showBehindMenu(false);
                    // Cancels the timer so no re-login messages arrive after logout.
                    MainActivity.this.stopAutoRefresh();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "\u95dc\u9589", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            alertDialog = new AlertDialog.Builder(this.appState.mainActivity).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getResources().getString(R.string.prompt_notlogin));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Logs out the quick job-seeker by posting the stored "token" as JSON, such as
     * {"token":"abc"}, to the employee logout endpoint. On success the token preference and backup
     * profile are cleared, the quick menu returns to guest form, polling stops and tab 1 is
     * selected. A failure leaves everything as it was.
     */
    public void logoutUser() {
        Boolean loginState = this.appState.getBackupSessionInfo().isLogined();
        Log.d("UserQ user logined2" , String.valueOf(loginState));

        AsyncHttpClient httpClient = HttpClientHolder.getClient();
        httpClient.setCookieStore(this.appState.primaryStore);
        // Cookies are read back only to log their names.
        CookieStore cookieStore = (CookieStore) httpClient.getHttpContext().getAttribute("http.cookie-store");
        if(cookieStore!=null){
            Log.d("hlj","cookies is not null");
            List<Cookie> cookies = cookieStore.getCookies();
            for(Cookie cookie:cookies){
                Log.d("hlj","after lohin"+cookie.getName());
            }
        }else{
            Log.d("hlj","cookies is null");
        }
        // The body is a JSON object with one field, the token read from preferences.
        JSONObject response_json = new JSONObject();
        SharedPreferences settings = this.getSharedPreferences("user",MODE_PRIVATE);
        String token = settings.getString("token","");
        try{
            response_json.put("token",token);
        }catch (JSONException e){
            Log.d("response_json","JsonError");
            e.printStackTrace();
        }
        ByteArrayEntity byteArrayEntity = null;
        try {
            // Sends explicit UTF-8 bytes with a JSON content type; the catch covers only encoding
            // names the platform lacks.
            byteArrayEntity = new ByteArrayEntity(response_json.toString().getBytes("UTF-8"));
            Header header =  new BasicHeader("Content-Type", "application/json");
            byteArrayEntity.setContentType(header);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.post(MainActivity.this, "https://www.hiring-board.example/whistle/employee/logout",byteArrayEntity,"application/json",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("hlj", "response=" + response);


                    SharedPreferences settings = MainActivity.this.getSharedPreferences("user", MODE_PRIVATE);
                    settings.edit().putString("token", "").apply();
                    // Read back only for the log.
                    String token1 = settings.getString("token", "");
                    Log.d("Tokenurllogout", token1);

                    UserProfile backupprofile = MainActivity.this.appState.getBackupSessionInfo();
                    backupprofile.setEmail(null);
                    backupprofile.setPassword(null);
                    backupprofile.setAuthKey(null);
                    backupprofile.setLogined(false);
                    appState.saveBackupSessionInfo(backupprofile, true);
                    MainActivity.this.showQuickBehindMenu(false);
                    MainActivity.this.stopPolling();
                    MainActivity.tabHost.setCurrentTab(1);

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String content) {
            }
        });
        // Selects tab 1 as soon as the request is queued, before any reply arrives.
        MainActivity.tabHost.setCurrentTab(1);
    }

    /**
     * Employer logout: posts the "tokenER" token the same way to the employer logout endpoint. On
     * success it clears that token and the temp profile, shows the employer guest menu, stops
     * polling and recreates the activity. With the token gone, the new initTabs builds the tabs at
     * once with LoginQuickERActivity at position 2.
     */
    public void logoutEmployer() {
        Boolean loginState = this.appState.getBackupSessionInfo().isLogined();
        Log.d("UserQ user logined2" , String.valueOf(loginState));

        AsyncHttpClient httpClient = HttpClientHolder.getClient();
        httpClient.setCookieStore(this.appState.primaryStore);
        CookieStore cookieStore = (CookieStore) httpClient.getHttpContext().getAttribute("http.cookie-store");
        if(cookieStore!=null){
            Log.d("hlj","cookies is not null");
            List<Cookie> cookies = cookieStore.getCookies();
            for(Cookie cookie:cookies){
                Log.d("hlj","after lohin"+cookie.getName());
            }
        }else{
            Log.d("hlj","cookies is null");
        }
        JSONObject response_json = new JSONObject();
        SharedPreferences settings = this.getSharedPreferences("user",MODE_PRIVATE);
        String token = settings.getString("tokenER","");
        try{
            response_json.put("token",token);
        }catch (JSONException e){
            Log.d("response_json","JsonError");
            e.printStackTrace();
        }
        ByteArrayEntity byteArrayEntity = null;
        try {
            byteArrayEntity = new ByteArrayEntity(response_json.toString().getBytes("UTF-8"));
            Header header =  new BasicHeader("Content-Type", "application/json");
            byteArrayEntity.setContentType(header);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.post(MainActivity.this, "https://www.hiring-board.example/whistle/employer/logout",byteArrayEntity,"application/json",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("hlj", "response=" + response);


                SharedPreferences settings = MainActivity.this.getSharedPreferences("user", MODE_PRIVATE);
                settings.edit().putString("tokenER", "").apply();
                String token1 = settings.getString("tokenER", "");
                Log.d("Tokenurllogout", token1);

                UserProfile backupprofile = MainActivity.this.appState.getTempSessionInfo();
                backupprofile.setEmail(null);
                backupprofile.setPassword(null);
                backupprofile.setAuthKey(null);
                backupprofile.setLogined(false);
                appState.saveTempSessionInfo(backupprofile, true);
                MainActivity.this.showErBehindMenu(false);
                Resources res = getResources();
                MainActivity.this.stopPolling();

                Bundle Bundle = new Bundle();
                Bundle.putInt("position", 2);

                // reopen on the employer tab after recreating
                getIntent().putExtra("recreate_position",2);
                // The relaunch runs onCreate again; onStart then sees the extra and selects tab 2
                // after 300 ms.
                recreate();

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, String content) {
            }
        });

    }

    /**
     * Starts the periodic re-login of the main session, first cancelling any running timer so only
     * one exists. Every 600000 ms (ten minutes), starting ten minutes from now, the timer thread
     * posts message 1 to a handler that calls loginWithEmail with the saved credentials.
     */
    public void startAutoRefresh() {
        stopAutoRefresh();
        this.refreshTimer = new Timer();
        // new Handler() binds to the calling thread's looper; the callers here run on the main
        // thread, so the login and its UI updates happen there rather than on the timer thread.
        this.refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UserProfile userProfile = MainActivity.this.appState.getSessionInfo();
                    // Profiles without an email, such as Facebook or Google logins, get no timed
                    // re-login.
                    if (userProfile.getEmail() != null) {
                        MainActivity.this.loginWithEmail(userProfile.getEmail(), userProfile.getPassword(), false);
                    }
                }
                super.handleMessage(msg);
            }
        };
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                MainActivity.this.refreshHandler.sendMessage(message);
            }
        };
        // Delay and period are both 600000 ms, so the first run comes one full period after the
        // start.
        this.refreshTimer.schedule(task, 600000, 600000);
    }

    /**
     * Cancelling the Timer drops its scheduled tasks; the null checks make repeated calls
     * harmless.
     */
    public void stopAutoRefresh() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * Same pattern for polling; a second call finds both fields null and does nothing.
     */
    public void stopPolling() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
        if (this.pollTask != null) {
            this.pollTask.cancel();
            this.pollTask = null;
        }
    }
/**
 * Shows the interstitial as soon as it loads and records when it opens; a load failure only shows
 * a short toast.
 */
private class InterstitialAdListener extends AdListener {
        private InterstitialAdListener() {
        }

    public void onAdLoaded() {
        Log.d("hlj","onAdLoaded");
        // Shown from the load callback, so the ad appears as soon as onCreate's loadAd completes.
        interstitialAd.show();
    }

    public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(MainActivity.this, "onAdFailedToLoad", Toast.LENGTH_SHORT).show();
    }

    public void onAdOpened() {
        MainActivity.this.adShown = true;
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}


    /**
     * Handles results from the login screens started in onCreate: 1000 from the member login, 2000
     * from the quick login and 2001 from the employer login, each rebuilding its menu in logged-in
     * form on RESULT_OK, the latter two also showing a registration dialog. Codes 5 and 6 restyle
     * the title bar for the quick tab and add BehindMenuFragment2, whatever the result code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MainActivity Result", "Start");
        Dialog dialog;

        // A non-OK 1000 drops through both chains without a match, and nothing changes.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                showBehindMenu(true);
                return;
            }
            
        } else if (requestCode == 5) {
            Log.d("5551","5559");

            loginQuickImage = ((ImageView) findViewById(R.id.titlebar_login_quick_imageview));
            loginQuickImage.setVisibility(View.VISIBLE);
            setBehindContentView(R.layout.view_behind_main_menu);


            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Uses add, not replace, so the new fragment joins whatever already sits in
            // behindmenu_frame; commitAllowingStateLoss skips the saved-state check that commit
            // makes.
            transaction.add(R.id.behindmenu_frame, new BehindMenuFragment2());
            transaction.commitAllowingStateLoss();

            FrameLayout layout = (FrameLayout) findViewById(R.id.subsettitle_layout);
            // Quick-tab look: green background, logo hidden and a title text shown in its place.
            layout.setBackgroundColor(Color.parseColor("#76E482"));
            ((ImageView) layout.findViewById(R.id.titlebar_logo_imageview)).setVisibility(View.GONE);
            TextView textView = (TextView) layout.findViewById(R.id.titlebar_title_textview);
            textView.setText("求職快揾");
            textView.setVisibility(View.VISIBLE);


        }
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                showQuickBehindMenu(true);
                dialog = new ExitDialog(MainActivity.this, "己成功註冊", "");
                // Transparent window background, so only the dialog's own layout shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                return;
            }
            // Both 2000 and 2001 return on any result, so a cancelled login does nothing.
            return;
        } else if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                showErBehindMenu(true);
                dialog = new ExitDialog(MainActivity.this, "己成功註冊", "");
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                return;
            }
            return;
        }else if (requestCode == 6) {
            // Same restyle and fragment add as code 5.
            Log.d("5551","5559");

            loginQuickImage = ((ImageView) findViewById(R.id.titlebar_login_quick_imageview));
            loginQuickImage.setVisibility(View.VISIBLE);
            setBehindContentView(R.layout.view_behind_main_menu);


            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.behindmenu_frame, new BehindMenuFragment2());
            transaction.commitAllowingStateLoss();

            FrameLayout layout = (FrameLayout) findViewById(R.id.subsettitle_layout);
            layout.setBackgroundColor(Color.parseColor("#76E482"));
            ((ImageView) layout.findViewById(R.id.titlebar_logo_imageview)).setVisibility(View.GONE);
            TextView textView = (TextView) layout.findViewById(R.id.titlebar_title_textview);
            textView.setText("求職快揾");
            textView.setVisibility(View.VISIBLE);


        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The same application object is used through two types, and both session sets are
        // initialised before super.onCreate so that fragments restored there can read them.
        this.globalApp = (GlobalAppQuick) getApplication();
        this.appState = (AppBase) getApplication();
        this.appState.initSessions();
        this.globalApp.initSessions();
        super.onCreate(savedInstanceState);
        // Registering this instance lets loginExternal and showLogoutDialog reach it through the
        // application.
        this.appState.mainActivity = this;
        this.globalApp.mainActivity2 = this;
        setContentView(R.layout.activity_main);
        slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.actionbar_home_width);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(1);


        // Initial behind view: the main menu with a BehindMenuFragment in guest form, as the
        // static adapter flag below also sets.
        setBehindContentView(R.layout.view_behind_main_menu);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.behindmenu_frame, new BehindMenuFragment());
        transaction.commitAllowingStateLoss();
        app.list.BehindMenuAdapter.showMyMenu = false;
        
        // Created and dispatched before initTabs, which hands it to TabHost.setup.
        localActivityManager = new LocalActivityManager(this, false);
        localActivityManager.dispatchCreate(savedInstanceState);
        initTabs();
        final UserProfile loginProfile = appState.getSessionInfo();
        final UserProfile quickProfile = appState.getBackupSessionInfo();
        // Makes sure a temp profile exists, so erProfile below is non-null.
        if(appState.getTempSessionInfo() == null){
            Log.d("userQER","123");
            UserProfile userProfile = new UserProfile();
            userProfile.setAuthKey(null);
            userProfile.setAutoLogin(false);
            appState.saveTempSessionInfo(userProfile, true);
        }

        final UserProfile erProfile = appState.getTempSessionInfo();
        // Replays the saved main login by mode: 0 for email, 1 for Facebook when the SDK's current
        // token exists and has not expired, 2 for Google through a token fetched off the main
        // thread.
        if (loginProfile.isAutoLogin()) {
            if (loginProfile.getLoginMode() == 0) {
                // email login
                loginWithEmail(loginProfile.getEmail(), loginProfile.getPassword(), true);
            } else if (loginProfile.getLoginMode() == 1) {
                // fb login
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    Log.d("hlj", " fb token==null");
                } else {
                    Log.d("hlj", " fb token expire date=" + token.getExpires());
                    Boolean tokenExpired = token.isExpired();
                    if (!tokenExpired) {
                        // Only an unexpired token is sent; a missing or expired one leaves the
                        // user logged out without a prompt.
                        loginExternal(token.getToken(), 1, true);
                    }
                }
            } else if (loginProfile.getLoginMode() == 2) {
                // google  login
                    if (loginProfile.getGoogleAccount() != null && loginProfile.getGoogleAccount().length() > 0) {
                        // GoogleAuthUtil.getToken blocks on the network, so it runs in
                        // doInBackground; onPostExecute runs on the main thread and logs in only
                        // if a token arrived.
                        new AsyncTask<Void, Void, String>() {
                            protected String doInBackground(Void... params) {
                                try {
                                    String mailAccount = loginProfile.getGoogleAccount();
                                    String accessToken = GoogleAuthUtil.getToken(MainActivity.this, mailAccount, "oauth2:https://www.googleapis.com/auth/plus.login");
                                    MainActivity.this.googleToken = accessToken;
                                    MainActivity.this.googleTokenReady = true;
                                } catch (UserRecoverableAuthException e) {
                                    e.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                } catch (GoogleAuthException e3) {
                                    e3.printStackTrace();
                                }
                                return null;
                            }

                            protected void onPostExecute(String result) {
                                // googleTokenReady is set only after getToken returned, so any
                                // caught exception skips the login.
                                if (MainActivity.this.googleTokenReady) {
                                    MainActivity mainActivity = MainActivity.this;
                                    mainActivity.loginExternal(mainActivity.googleToken, 2, true);
                                }
                            }
                        }.execute(new Void[]{null});
                    }
            }
        }
        Log.d("QQQTab",String.valueOf(this.curTabIndex));
        // The quick profile is replayed through the same methods, which write their results into
        // the main session from getSessionInfo.
        if (quickProfile.isAutoLogin()) {
            Log.d("userQ.isAutoLogin()","true");
            if (quickProfile.getLoginMode() == 0) {
                // email login
                loginWithEmail(quickProfile.getEmail(), quickProfile.getPassword(), true);
            } else if (quickProfile.getLoginMode() == 1) {
                // fb login
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    Log.d("hlj", " fb token==null");
                } else {
                    Log.d("hlj", " fb token expire date=" + token.getExpires());
                    Boolean tokenExpired = token.isExpired();
                    if (!tokenExpired) {
                        loginExternal(token.getToken(), 1, true);
                    }
                }
            } else if (quickProfile.getLoginMode() == 2) {
                // google  login
                    if (quickProfile.getGoogleAccount() != null && quickProfile.getGoogleAccount().length() > 0) {
                        // Same token fetch as above, for the quick profile's Google account,
                        // through the same googleToken fields.
                        new AsyncTask<Void, Void, String>() {
                            protected String doInBackground(Void... params) {
                                try {
                                    String mailAccount = quickProfile.getGoogleAccount();
                                    String accessToken = GoogleAuthUtil.getToken(MainActivity.this, mailAccount, "oauth2:https://www.googleapis.com/auth/plus.login");
                                    MainActivity.this.googleToken = accessToken;
                                    MainActivity.this.googleTokenReady = true;
                                } catch (UserRecoverableAuthException e) {
                                    e.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                } catch (GoogleAuthException e3) {
                                    e3.printStackTrace();
                                }
                                return null;
                            }

                            protected void onPostExecute(String result) {
                                if (MainActivity.this.googleTokenReady) {
                                    MainActivity mainActivity = MainActivity.this;
                                    mainActivity.loginExternal(mainActivity.googleToken, 2, true);
                                }
                            }
                        }.execute(new Void[]{null});
                    }
            }
        }
        Log.d("QQQTab",String.valueOf(this.curTabIndex));
        // The employer login icon opens LoginQuickERActivity with code 2001; it ends INVISIBLE
        // here, and tab changes set it later.
        this.loginQuickErImage = (ImageView) findViewById(R.id.titlebar_login_quick_er_imageview);
        if (!erProfile.isLogined()) this.loginQuickErImage.setVisibility(View.GONE);
        Log.d("userQ.isAutoLogin()2",String.valueOf(erProfile.isLogined()));
        this.loginQuickErImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("hlj", "login btn clicked");
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginQuickERActivity.class);
                MainActivity.this.startActivityForResult(intent, 2001);
                MainActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        this.loginQuickErImage.setVisibility(View.INVISIBLE);
        // The quick login icon opens LoginQuickActivity with code 2000 and likewise ends
        // INVISIBLE.
        this.loginQuickImage = (ImageView) findViewById(R.id.titlebar_login_quick_imageview);
        if (!quickProfile.isLogined()) this.loginQuickImage.setVisibility(View.VISIBLE);
        Log.d("userQ.isAutoLogin()2",String.valueOf(quickProfile.isLogined()));
        this.loginQuickImage.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                Log.d("hlj", "login btn clicked");
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginQuickActivity.class);
                MainActivity.this.startActivityForResult(intent, 2000);
                MainActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        this.loginQuickImage.setVisibility(View.INVISIBLE);
       // The member login text opens LoginActivity with code 1000 and is made visible while the
       // main session is logged out.
       this.loginTextView = (TextView) findViewById(R.id.titlebar_login_imageview);
       if (!loginProfile.isLogined()) this.loginTextView.setVisibility(View.VISIBLE);
        this.loginTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("hlj", "login btn clicked");
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                MainActivity.this.startActivityForResult(intent, 1000);
                MainActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        this.sidebarImage = (ImageView) findViewById(R.id.titlebar_sidebar_imageview);
        this.sidebarImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens or closes the sliding menu.
                MainActivity.this.slidingMenu.toggle();
            }
        });
        this.interstitialAd = new PublisherInterstitialAd(this);
        Log.d("hlj", " interstitialAd.setAdUnitId(\"YOUR_AD_UNIT_ID\");");
        this.interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // The listener shows the interstitial as soon as it loads.
        this.interstitialAd.setAdListener(new InterstitialAdListener());
        // A recreate that carries recreate_position skips the ad request, so relaunches after
        // employer logout or recreateWithTab show no interstitial.
        if(getIntent().getIntExtra("recreate_position",-1) == -1)
        this.interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

        // An optional "ref" extra chooses startup behaviour: a value containing "behindmenu", such
        // as "from_behindmenu", selects tab 1; one containing "logout" opens a confirmation whose
        // yes button calls logoutUser.
        String ref = "";

        try {
            // With no extras getExtras returns null and the exception ends in the empty catch
            // below; String.valueOf turns a null ref into "null", so the contains checks cannot
            // throw.
            ref = getIntent().getExtras().getString("ref");
            if(String.valueOf(ref).contains("behindmenu")){
                Log.d("refrefref",String.valueOf(ref));
                tabHost.setCurrentTab(1);
            }else if(String.valueOf(ref).contains("logout")){
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomDialogT);
                LayoutInflater layoutInflater = getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.custom_dialog,null);
                alertDialogBuilder.setView(dialogView);


                TextView diaTile = (TextView) dialogView.findViewById(R.id.txt_dia);
                TextView diaContent = (TextView) dialogView.findViewById(R.id.txt_dia2);
                Button btnYes = (Button) dialogView.findViewById(R.id.btn_yes);
                Button btnNo = (Button) dialogView.findViewById(R.id.btn_no);

                diaTile.setText("登出");
                diaContent.setText("你確定要登出快搵會員");

                final AlertDialog alertDialog = alertDialogBuilder.create();
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the dialog before starting the logout request.
                        alertDialog.hide();
                        logoutUser();
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.hide();
                    }
                });
                // A null background lets the custom layout and the CustomDialogT style define the
                // look.
                alertDialog.getWindow().setBackgroundDrawable(null);
                alertDialog.show();
            }

        } catch (Exception e) {
            // started without a "ref" extra
        }


    }

    protected void onPause() {
        // Pauses the app's own tracking before the framework pause.
        Analytics.pauseTracking();
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Resumes tracking before super.onResume; the log lines report the quick menu fragment.
        Analytics.resumeTracking();
        super.onResume();
        Log.d("FID","ActionBarActivity onResume");
        Log.d("FID","Fragment:" + getSupportFragmentManager().findFragmentById(R.id.behindmenu_frameQ));
    }

    /**
     * After a recreate that carries recreate_position, selects tab 2 300 ms later on the main
     * thread and removes the extra, so later onStart calls, such as when returning from a child
     * screen, stay on the current tab. The target is tab 2 whatever value the extra holds, and -1
     * is the default when it is absent.
     */
    protected void onStart() {
        super.onStart();
        if(getIntent().getIntExtra("recreate_position",-1) > -1) {
            Log.d("ChangeTab", "333");
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    tabHost.setCurrentTab(2);
                    getIntent().removeExtra("recreate_position");
                }
            }, 300);

        }
    }

    /**
     * Maps the tab id to its position and names and reports the page to analytics. Then, if the
     * position changed, it restyles the title bar and behind menu for that tab and swaps the
     * indicator looks. An unknown id keeps curTabIndex and reports "search".
     */
    public void onTabChanged(String tabId) {
        Log.d("hlj", "onTabChanged tabId=" + tabId);
        int oldTabIndex = this.curTabIndex;
        String tabName = "";
        String analyticName = "";
        if (tabId.equals("jobsearch")) {
            this.curTabIndex = 0;
            tabName = "搜尋筍工";
            analyticName = "search";
        } else if (tabId.equals("kuaiwen")) {
            this.curTabIndex = 1;
            tabName = "快搵";
            analyticName = "kuaiwen";
        } else if (tabId.equals("kuaiqing")) {
            this.curTabIndex = 2;
            tabName = "快請";
            analyticName = "kuaiqing";
        } else if (tabId.equals("newactive")) {
            this.curTabIndex = 3;
            tabName = "最新活動";
            analyticName = "whatshot";
        } else if (tabId.equals("news")) {
            this.curTabIndex = 4;
            tabName = "職場資訊";
            analyticName = "news";
        } else {
            analyticName = "search";
        }
        // Analytics run before the early return, so a switch that maps to the same index is still
        // reported.
        Config.collectLifecycleData(this);
        HashMap<String, Object> contextData3 = new HashMap();
        contextData3.put("cd.page.sitesection", tabName);
        com.adobe.mobile.Analytics.trackState("Career Portal", contextData3);
        HashMap<String, String> args = new HashMap();
        args.put("feature", analyticName);
        Analytics.logHidden(args);
        // Nothing else changes when the index stays the same, as when tab 0 is selected during
        // initTabs while curTabIndex is already 0.
        if (oldTabIndex == this.curTabIndex) return;
        Log.d("hlj", "onTabChanged oldTabIndex=" + oldTabIndex + " mCurTabIndex=" + this.curTabIndex);
        if (this.curTabIndex == 1) {
            this.loginQuickImage = ((ImageView) findViewById(R.id.titlebar_login_quick_imageview));
            this.loginQuickErImage = ((ImageView) findViewById(R.id.titlebar_login_quick_er_imageview));
            this.loginQuickErImage.setVisibility(View.GONE);
            this.postJobLayout = ((LinearLayout) findViewById(R.id.ll_titlebar_postjob));
            this.postJobLayout.setVisibility(View.GONE);
            // A non-empty quick token marks the backup profile logged in, in memory only without
            // saving, and shows the quick member menu; otherwise the login icon appears and the
            // menu follows the backup session.
            if(!getSharedPreferences("user", MODE_PRIVATE).getString("token","").isEmpty()){
                UserProfile userProfile = MainActivity.this.appState.getBackupSessionInfo();
                userProfile.setLogined(true);

                loginQuickImage.setVisibility(View.INVISIBLE);
                MainActivity.this.showQuickBehindMenu(true);
            }else{
                this.loginQuickImage.setVisibility(View.VISIBLE);
                showQuickBehindMenu(appState.getBackupSessionInfo().isLogined());
            }
            FrameLayout layout = (FrameLayout) findViewById(R.id.subsettitle_layout);
            layout.setBackgroundColor(Color.parseColor("#76E482"));
            layout.setBackgroundResource(R.drawable.wentitle);
            ((ImageView) layout.findViewById(R.id.titlebar_logo_imageview)).setVisibility(View.GONE);
            TextView textView = (TextView) layout.findViewById(R.id.titlebar_title_textview);
            textView.setText("求職快揾");
            textView.setVisibility(View.VISIBLE);

        } else if (this.curTabIndex == 2) {
            // recreate() schedules the relaunch and returns, so the rest of this branch still runs
            // on the current instance.
            if(needsTabRecreate){
                needsTabRecreate = false;
                recreateWithTab();
            }
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            final String token;
            token = settings.getString("tokenER","");
            this.postJobLayout = ((LinearLayout) findViewById(R.id.ll_titlebar_postjob));
            this.loginQuickImage.setVisibility(View.GONE);
            // The post-job button shows only while the employer is logged in, and each click opens
            // KuaiqingActivity.
            if (this.appState.getTempSessionInfo().isLogined()) {
                this.postJobLayout.setVisibility(View.VISIBLE);

            } else {
                this.postJobLayout.setVisibility(View.GONE);

            }
            this.postJobLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setClass(MainActivity.this, KuaiqingActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
                }
            });
            // Both arms end in showErBehindMenu with the employer login state; the logged-in arm
            // also hides the employer icon first.
            if(appState.getTempSessionInfo().isLogined()){
                this.loginQuickErImage.setVisibility(View.GONE);
                showErBehindMenu(true);
            }else{
                showErBehindMenu(appState.getTempSessionInfo().isLogined());
            }

            FrameLayout layout = (FrameLayout) findViewById(R.id.subsettitle_layout);
            layout.setBackgroundColor(Color.parseColor("#76E482"));
            layout.setBackgroundResource(R.drawable.wentitle);
            ((ImageView) layout.findViewById(R.id.titlebar_logo_imageview)).setVisibility(View.GONE);
            TextView textView = (TextView) layout.findViewById(R.id.titlebar_title_textview);
            textView.setText("求職快請");
            textView.setVisibility(View.VISIBLE);
            this.loginQuickErImage.setVisibility(View.GONE);
            // A logged-in employer with applyCount 0, for example after a jobs reply with count 0,
            // lands directly in KuaiqingActivity each time tab 2 is entered.
            if(appState.getTempSessionInfo().isLogined() && applyCount == 0) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, KuaiqingActivity.class);
                startActivity(intent);
            }
        } else {
            // Tabs 0, 3 and 4 share the main-session menu, the logo title bar and a dark red
            // background.
            this.postJobLayout = ((LinearLayout) findViewById(R.id.ll_titlebar_postjob));
            this.postJobLayout.setVisibility(View.GONE);
            this.loginQuickImage = ((ImageView) findViewById(R.id.titlebar_login_quick_imageview));
            this.loginQuickErImage = ((ImageView) findViewById(R.id.titlebar_login_quick_er_imageview));
            this.loginQuickImage.setVisibility(View.INVISIBLE);
            this.loginQuickErImage.setVisibility(View.INVISIBLE);
            showBehindMenu(this.appState.getSessionInfo().isLogined());
            this.sidebarImage.setVisibility(View.VISIBLE);
            FrameLayout layout2 = (FrameLayout) findViewById(R.id.subsettitle_layout);
            ((ImageView) layout2.findViewById(R.id.titlebar_logo_imageview)).setVisibility(View.VISIBLE);
            ((TextView) layout2.findViewById(R.id.titlebar_title_textview)).setVisibility(View.GONE);
            layout2.setBackgroundColor(Color.parseColor("#ff9b0004"));
            ((ImageView) layout2.findViewById(R.id.titlebar_logo_imageview)).setImageResource(R.mipmap.logo);
        }
        // The old indicator gets the unselected look (hidden marker, grey text, off icon) and the
        // new one the selected look; for example, moving from 0 to 3 sets tabItemViews[0] to
        // tab_search_off and tabItemViews[3] to tab_event_on.
        LinearLayout linearLayout = (LinearLayout) tabItemViews.get(oldTabIndex);
        ((ImageView) linearLayout.findViewById(R.id.tabitem_indecator)).setVisibility(View.INVISIBLE);
        ((TextView) linearLayout.findViewById(R.id.tabitem_name)).setTextColor(Color.parseColor("#ff808080"));
        ((ImageView) linearLayout.findViewById(R.id.tabitem_icon)).setBackgroundResource(this.unselectedIcons[oldTabIndex]);
        LinearLayout linearLayout2 = (LinearLayout) tabItemViews.get(this.curTabIndex);
        ((ImageView) linearLayout2.findViewById(R.id.tabitem_indecator)).setVisibility(View.VISIBLE);
        ((TextView) linearLayout2.findViewById(R.id.tabitem_name)).setTextColor(Color.parseColor("#ffffffff"));
        ((ImageView) linearLayout2.findViewById(R.id.tabitem_icon)).setBackgroundResource(this.selectedIcons[this.curTabIndex]);
        // The member login text is hidden on the quick tabs 1 and 2, and on the others shown only
        // while the main session is logged out; when logged in, it is left as it was.
        if (this.curTabIndex == 1 || this.curTabIndex == 2) {
            this.loginTextView.setVisibility(View.INVISIBLE);
        } else if (this.appState != null && !this.appState.getSessionInfo().isLogined()) {
            this.loginTextView.setVisibility(View.VISIBLE);

        }
    }
}
