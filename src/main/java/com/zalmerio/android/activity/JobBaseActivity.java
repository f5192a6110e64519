/*
 * Base screen for job-related activities. It sets up a shared title bar with back and login
 * buttons, shows and hides a loading indicator, and loads reference lists from the server without
 * blocking. Each JSON loader fetches with the application's cookie store and accepts only a Status
 * field from 200 to 299. It then rebuilds a list held on the application object and calls a
 * matching empty hook, such as onHoursLoaded, with true or false; subclasses override these hooks
 * to react. loadReference instead parses XML, caches the result on the application object and
 * reports through onReferenceLoaded, while applyJob and saveJob act on a job and show the server's
 * reply in a dialog. onCreate must run before any loader or title bar call, because they all read
 * app.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.Identifier;
import app.model.ItemGroup;
import app.model.Option;
import app.model.SearchState;
import app.model.Tag;
import app.model.TagGroup;
import app.xml.LoginResponseHandler;
import app.xml.NameRefHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.GlobalAppQuick;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import session.Analytics;

/**
 * Subclasses override the empty hook methods to react to loads, selections, dates and saved jobs.
 * Every hook here does nothing, and canHandleBack returns false.
 */
public class JobBaseActivity extends FragmentActivity {

    /**
     * Looked up again on every setupTitleBar call, unlike the other title bar views, which are
     * found once and then kept.
     */
    protected FrameLayout titleBar;
    private ImageView sidebarView;
    private ImageView backView;
    private ImageView logoView;
    private TextView titleView;
    private TextView loginView;
    private TextView quickLoginView;
    /**
     * Reset to false in onCreate. The back key is swallowed only while this is true and
     * canHandleBack also returns true.
     */
    public boolean handlingBack;
    /**
     * Read by setupTitleBar and onResume. Set it before setupTitleBar runs, since the login view
     * is only found and wired there.
     */
    public boolean showLoginButton = true;
    /**
     * Off by default. Like showLoginButton, it must be set before setupTitleBar for the quick
     * login view to be found, wired and later refreshed in onResume.
     */
    public boolean showQuickLogin = false;
    /**
     * Reset to null in onCreate. setupTitleBar shows the logo when this is null and the text
     * otherwise, so assign it after super.onCreate and before setupTitleBar.
     */
    public String title;
    /**
     * app and quickApp point at the same Application object, cast in onCreate to two types. app
     * holds the shared lists, cookie store and session that the loaders and title bar read.
     */
    protected AppBase app;
    protected GlobalAppQuick quickApp;
    /**
     * Looked up lazily in setLoadingVisibility, and stays null on layouts that have no progress
     * bar.
     */
    protected ProgressBar loadingBar = null;
    /**
     * Maps each loadReference URL to its type so the response handler can recover the type. A
     * later call with the same URL replaces the earlier type, and entries are never removed.
     */
    private HashMap<String, Integer> requestTypes = new HashMap<String, Integer>();
    /**
     * When non-empty, onResume sends a View analytics event with this label each time the screen
     * resumes.
     */
    protected String pageLabel = null;

    /**
     * When true, and the subclass does not handle back itself, the back key shows an exit dialog
     * instead of closing the screen.
     */
    protected boolean confirmExit = false;

    /**
     * Called with true after recordList is rebuilt, and with false on a network failure, a Status
     * outside 200 to 299, or a JSON error.
     */
    public void onHoursLoaded(boolean result){}

    /**
     * Sends the session cookies from app.primaryStore with a 40-second timeout. The empty onFinish
     * means no loading indicator is shown or hidden for this load.
     */
    public void loadHours(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onHoursLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    // Only 200 through 299 count as success. For example, a reply with Status 404
                    // or 500 reports false and leaves the cached list as it was.
                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onHoursLoaded(false);
                        return;
                    }

                    // The list is created once and cleared before each successful reload, so
                    // entries are not duplicated in app.recordList.
                    if (app.recordList == null) {
                        app.recordList = new ArrayList<Option>();
                    } else {
                        app.recordList.clear();
                    }

                    // A missing Body, or a missing value or name in any entry, throws
                    // JSONException after the list was cleared. The list then keeps only the
                    // entries added before the error, and the hook gets false.
                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        // Each entry becomes one Option holding its value and name, added in Body
                        // order.
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        Option item = new Option();
                        item.setValue(jsItem.getString("value"));
                        item.setName(jsItem.getString("name"));
                        app.recordList.add(item);
                    }

                    onHoursLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onHoursLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/hours", handler);

    }
    public void onEmploymentsLoaded(boolean result){}

    /**
     * Same flow as loadHours, but fills app.recordListE and reports through onEmploymentsLoaded.
     */
    public void loadEmployments(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onEmploymentsLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onEmploymentsLoaded(false);
                        return;
                    }

                    // The list is created once and cleared before each successful reload, so
                    // entries are not duplicated in app.recordListE.
                    if (app.recordListE == null) {
                        app.recordListE = new ArrayList<Option>();
                    } else {
                        app.recordListE.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        Option item = new Option();
                        item.setValue(jsItem.getString("value"));
                        item.setName(jsItem.getString("name"));
                        app.recordListE.add(item);
                    }

                    onEmploymentsLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onEmploymentsLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/employments", handler);

    }

    public void onCategoriesLoaded(boolean result){

    }
    /**
     * Same flow as loadHours, but fills app.recordListA and reports through onCategoriesLoaded.
     */
    public void loadCategories(){

        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onCategoriesLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onCategoriesLoaded(false);
                        return;
                    }

                    // The list is created once and cleared before each successful reload, so
                    // entries are not duplicated in app.recordListA.
                    if (app.recordListA == null) {
                        app.recordListA = new ArrayList<Option>();
                    } else {
                        app.recordListA.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        Option item = new Option();
                        item.setValue(jsItem.getString("value"));
                        item.setName(jsItem.getString("name"));
                        app.recordListA.add(item);
                    }

                    onCategoriesLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onCategoriesLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/categories", handler);
    }

    public void onLoadStateChanged(int which){
    }

    public void onExperiencesLoaded(boolean result){}
    /**
     * Same flow as loadHours, but fills app.recordListD and reports through onExperiencesLoaded.
     */
    public void loadExperiences(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onExperiencesLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onExperiencesLoaded(false);
                        return;
                    }

                    // The list is created once and cleared before each successful reload, so
                    // entries are not duplicated in app.recordListD.
                    if (app.recordListD == null) {
                        app.recordListD = new ArrayList<Option>();
                    } else {
                        app.recordListD.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        Option item = new Option();
                        item.setValue(jsItem.getString("value"));
                        item.setName(jsItem.getString("name"));
                        app.recordListD.add(item);
                    }

                    onExperiencesLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onExperiencesLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/experiences", handler);

    }

    /**
     * Loads one XML reference list by type and reports it through onReferenceLoaded. When types 1
     * to 6 or 8 are already cached, the hook is called before this method returns and no request
     * is made.
     */
    public void loadReference(int type, final String url) {
        // Stored before the cache check, so the mapping exists when the response arrives. It is
        // recorded even when the cached list is returned.
        requestTypes.put(url, type);

        // use the cached list when this reference was loaded before
        if (type == 1 && app.getJobList1() != null) {
            onReferenceLoaded(type, app.getJobList1());
            return;
        }
        if (type == 2 && app.getJobList2() != null) {
            onReferenceLoaded(type, app.getJobList2());
            return;
        }
        if (type == 3 && app.getJobList3() != null) {
            onReferenceLoaded(type, app.getJobList3());
            return;
        }
        if (type == 4 && app.getJobList4() != null) {
            onReferenceLoaded(type, app.getJobList4());
            return;
        }
        if (type == 5 && app.getJobList5() != null) {
            onReferenceLoaded(type, app.getJobList5());
            return;
        }
        if (type == 6 && app.getJobList6() != null) {
            onReferenceLoaded(type, app.getJobList6());
            return;
        }
        // Type 8 is kept in the seventh job-list slot. Type 7 has no cache check, so it is fetched
        // on every call.
        if (type == 8 && app.getJobList7() != null) {
            onReferenceLoaded(type, app.getJobList7());
            return;
        }

        // Shown only when a real request is made. onFinish hides it again after both success and
        // failure.
        setLoadingVisibility(View.VISIBLE);

        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        // Unlike the JSON loaders, this request does not set the cookie store itself.
        client.get(url, new AsyncHttpResponseHandler() {
            // Keeps the URL so the type can be looked up in requestTypes when the response comes
            // back.
            String requestUrl = url;

            public void onFinish() {
                setLoadingVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String ref) {
                int refType = requestTypes.get(requestUrl);
                // Picks the XML element name for the type. For example, 3 gives education and 8
                // gives joblevel, and any type outside 1 to 8 gives an empty name.
                String tagName = refType == 1 ? "jobnature"
                        : refType == 2 ? "industry"
                        : refType == 3 ? "education"
                        : refType == 4 ? "jobtype"
                        : refType == 5 ? "workexperience"
                        : refType == 6 ? "studyfield" : refType == 7 ? "subnature" : refType == 8 ? "joblevel" : "";
                List<Tag> tags = null;

                try {
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    NameRefHandler handler = new NameRefHandler(tagName);
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(new StringReader(ref)));
                    tags = handler.getItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stores the result for the next cache check. Type 7 and unknown types are only
                // reported, not stored.
                if (refType == 1) {
                    app.setJobList1(tags);
                } else if (refType == 2) {
                    app.setJobList2(tags);
                } else if (refType == 3) {
                    app.setJobList3(tags);
                } else if (refType == 4) {
                    app.setJobList4(tags);
                } else if (refType == 5) {
                    app.setJobList5(tags);
                } else if (refType == 6) {
                    app.setJobList6(tags);
                } else if (refType == 8) {
                    app.setJobList7(tags);
                }
                onReferenceLoaded(refType, tags);
            }

            // A network failure reports null tags and leaves any cached list untouched.
            public void onFailure(Throwable error, String content) {
                Log.d("hlj", "download fail ref=" + content);
                int refType = requestTypes.get(requestUrl);
                onReferenceLoaded(refType, null);
            }
        });
    }

    /**
     * Receives the type and the parsed tags, or null when the request or the parsing failed.
     */
    protected void onReferenceLoaded(int reference, List<Tag> tags){

    }

    public void onPackagesLoaded(boolean result){}
    /**
     * Maps each Body entry onto a SearchState. id goes to the page number, name to the keyword,
     * price to the total, and google_product_id to the label, while apple_product_id is passed to
     * ignoreLabel.
     */
    public void loadPackages(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onPackagesLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onPackagesLoaded(false);
                        return;
                    }

                    // Unlike the other loaders, this list is only created when null and is never
                    // cleared, so each successful call appends its entries after those of earlier
                    // calls.
                    if (app.alertList == null) {
                        app.alertList = new ArrayList<SearchState>();
                    }
                    SearchState item;

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        item = new SearchState();
                        item.setPageNo(jsItem.getInt("id"));
                        item.setKeyword(jsItem.getString("name"));
                        item.setTotal(jsItem.getInt("price"));
                        item.setLabel(jsItem.getString("google_product_id"));
                        item.ignoreLabel(jsItem.getString("apple_product_id"));
                        app.alertList.add(item);
                    }
                    onPackagesLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onPackagesLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/packages", handler);
    }

    public void onRegionsLoaded(boolean result){
    }

    /**
     * Builds two parallel region lists from one response. primaryList holds one group per district
     * with its locations, and secondaryList adds an "all" entry in front of the list and in front
     * of each group's tags.
     */
    public void loadRegions(){

        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onRegionsLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                List<TagGroup> list = new ArrayList<TagGroup>();

                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onRegionsLoaded(false);
                        return;
                    }

                    // Only primaryList is checked, so secondaryList is created and cleared
                    // alongside it and is expected to be null or non-null at the same time.
                    if (app.primaryList == null) {
                        app.primaryList = new ArrayList<TagGroup>();
                        app.secondaryList = new ArrayList<TagGroup>();
                    } else {
                        app.primaryList.clear();
                        app.secondaryList.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    TagGroup group;
                    TagGroup secondaryGroup;
                    // the secondary list starts with an "all" entry, and so does each of its groups
                    group = new TagGroup();
                    group.setName("全部");
                    app.secondaryList.add(group);

                    // For a Body of two districts with three and one locations, primaryList gets 2
                    // groups and secondaryList gets 3. District i sits at primaryList[i] and
                    // secondaryList[i+1], and the first district's tag lists hold 3 and 4 entries.
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        group = new TagGroup();
                        secondaryGroup = new TagGroup();
                        group.setName(jsItem.getString("district"));
                        secondaryGroup.setName(jsItem.getString("district"));

                        List<String> tags = new ArrayList<String>();
                        List<String> secondaryTags = new ArrayList<String>();
                        // Group tags in the secondary list are offset by one in the same way:
                        // location j is tags[j] but secondaryTags[j+1].
                        secondaryTags.add("全部");


                        JSONArray locations = jsItem.getJSONArray("locations");
                        for (int j = 0 ; j < locations.length() ; j++){
                            tags.add(locations.optString(j));
                            secondaryTags.add(locations.optString(j));
                            Log.d("hlj", "kkkk=" + locations.optString(j));
                        }

                        group.setTags(tags);
                        secondaryGroup.setTags(secondaryTags);

                        app.primaryList.add(group);
                        app.secondaryList.add(secondaryGroup);

                    }

                    onRegionsLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onRegionsLoaded(false);
                }

            }
        };

        client.get("https://catalog.example/whistle/refs/regions", handler);
    }

    public void onSalariesLoaded(boolean result){}
    /**
     * Rebuilds app.itemGroups with one ItemGroup per Body entry, titled from type. The entry's
     * name is passed to ignoreTitle.
     */
    public void loadSalaries(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onSalariesLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onSalariesLoaded(false);
                        return;
                    }

                    // Each Body entry becomes a group, and its "values" array becomes the group's
                    // items. The list is cleared before each successful reload.
                    if (app.itemGroups == null) {
                        app.itemGroups = new ArrayList<ItemGroup>();
                    } else {
                        app.itemGroups.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++){
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        ItemGroup group = new ItemGroup();
                        group.setTitle(jsItem.getString("type"));
                        group.ignoreTitle(jsItem.getString("name"));

                        List<Option> list1 = new ArrayList<Option>();

                        JSONArray bodyJsArray1 = jsItem.getJSONArray("values");
                        // Each entry in values becomes an Option. A missing values array or field
                        // throws, which reports false and leaves itemGroups holding only the
                        // groups completed so far.
                        for(int j = 0 ; j < bodyJsArray1.length() ; j++){
                            JSONObject jsItem1 =  (JSONObject)bodyJsArray1.opt(j);
                            Option item = new Option();
                            item.setName(jsItem1.getString("name"));
                            item.setValue(jsItem1.getString("value"));
                            list1.add(item);
                            Log.d("hlj", "k=" + item.getName());
                        }
                        // The cast holds because list1 was created as an ArrayList.
                        group.setItems((ArrayList<Option>)list1);
                        app.itemGroups.add(group);
                    }

                    onSalariesLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onSalariesLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/salaries", handler);

    }

    public void onIndustriesLoaded(boolean result){
    }

    /**
     * Same flow as loadHours, but fills app.recordListB and reports through onIndustriesLoaded.
     */
    public void loadIndustries(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onIndustriesLoaded(false);

            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onIndustriesLoaded(false);
                        return;
                    }

                    // The list is created once and cleared before each successful reload, so
                    // entries are not duplicated in app.recordListB.
                    if (app.recordListB == null) {
                        app.recordListB = new ArrayList<Option>();
                    } else {
                        app.recordListB.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        Option item = new Option();
                        item.setValue(jsItem.getString("value"));
                        item.setName(jsItem.getString("name"));
                        app.recordListB.add(item);

                    }

                    onIndustriesLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onIndustriesLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/industries", handler);

    }

    public void onEducationsLoaded(boolean result){}

    /**
     * Same flow as loadHours, but fills app.recordListC and reports through onEducationsLoaded.
     */
    public void loadEducations(){
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onFinish() {
            }

            public void onFailure(Throwable error, String content) {
                onEducationsLoaded(false);
            }

            @Override
            public void onSuccess(String ref) {
                try {

                    JSONObject jsonObject = new JSONObject(ref);
                    int status = jsonObject.getInt("Status");
                    Log.d("hlj", " status=" + status);

                    if (status < 200 || status > 299){
                        // Server reported an error status.
                        Log.d("hlj", "download fail ref=" + ref);
                        onEducationsLoaded(false);
                        return;
                    }

                    // The list is created once and cleared before each successful reload, so
                    // entries are not duplicated in app.recordListC.
                    if (app.recordListC == null) {
                        app.recordListC = new ArrayList<Option>();
                    } else {
                        app.recordListC.clear();
                    }

                    JSONArray bodyJsArray = jsonObject.getJSONArray("Body");
                    for(int i = 0 ; i < bodyJsArray.length() ; i++) {
                        JSONObject jsItem =  (JSONObject)bodyJsArray.opt(i);

                        Option item = new Option();
                        item.setValue(jsItem.getString("value"));
                        item.setName(jsItem.getString("name"));
                        app.recordListC.add(item);

                    }

                    onEducationsLoaded(true);
                } catch (JSONException e) {
                    Log.d("hlj", "jsonexception=" + e);
                    e.printStackTrace();
                    onEducationsLoaded(false);
                }
            }
        };

        client.get("https://catalog.example/whistle/refs/educations", handler);
    }


    public void onDateSet(Calendar date, int result){

    }

    /**
     * Returns false here, so the back key is only swallowed when a subclass overrides this to
     * return true and handlingBack is also set.
     */
    public boolean canHandleBack() {
        return false;
    }

    /**
     * Call after the layout is set, since it looks up the title bar views in the current content.
     * title, showLoginButton and showQuickLogin must already hold their final values.
     */
    protected void setupTitleBar(boolean resize) {

        titleBar = (FrameLayout) findViewById(R.id.titlebar);

        // Views are cached after the first lookup, so later calls reuse them.
        if (sidebarView == null) {
            sidebarView = (ImageView) findViewById(R.id.titlebar_sidebar_imageview);
        }
        sidebarView.setVisibility(View.GONE);

        if (backView == null) {
            backView = (ImageView) findViewById(R.id.titlebar_back_imageview);
        }
        backView.setVisibility(View.VISIBLE);
        // Back finishes this activity with a slide-right animation, the reverse of the slide-left
        // used when opening login.
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("hlj", "title back btn clicked");
                finish();
                overridePendingTransition( R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        });

        if (logoView == null) {
            logoView = (ImageView) findViewById(R.id.titlebar_logo_imageview);
        }

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.titlebar_title_textview);
        }

        if (title == null) {
            logoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.INVISIBLE);
        } else {
            logoView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // The login view is found, wired and shown or hidden only on the first call made while
        // showLoginButton is true. After that, onResume keeps its visibility in step with the
        // session.
        if (showLoginButton && loginView == null) {
            loginView = (TextView) findViewById(R.id.titlebar_login_imageview);
            loginView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openLogin();
                }
            });

            if (app.getSessionInfo().isLoggedIn()) {
                loginView.setVisibility(View.INVISIBLE);
            } else {
                loginView.setVisibility(View.VISIBLE);
            }
        }

        if (showQuickLogin && quickLoginView == null) {
            quickLoginView = (TextView) findViewById(R.id.titlebar_login_quick_imageview);
            quickLoginView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openLogin();
                }
            });

            if (app.getSessionInfo().isLoggedIn()) {
                Log.d("Islogined", "true");
                quickLoginView.setVisibility(View.INVISIBLE);
            } else {
                Log.d("Islogined", "false");
                quickLoginView.setVisibility(View.VISIBLE);
            }
        }

        // resize only swaps the title bar background here.
        if (resize) {
            titleBar.setBackgroundResource(R.drawable.wentitle);
        }

    }

    /**
     * Runs after a successful login result. It hides the login button, looked up afresh, and when
     * the application holds a main activity, asks it to show its behind menu.
     */
    public void onLoggedIn() {
        loginView = (TextView) findViewById(R.id.titlebar_login_imageview);
        loginView.setVisibility(View.INVISIBLE);
        MainActivity mainActivity = app.mainActivity;
        if (mainActivity != null) {
            mainActivity.showBehindMenu(true);
        }
    }

    /**
     * The result comes back through onActivityResult, which calls onLoggedIn only for request code
     * 1000 with RESULT_OK.
     */
    protected void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // 1000 is the request code for the login screen
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

    }

    /**
     * Called by SaveJobDialogListener when a save reply carries the id "0", with the id of the job
     * that was saved.
     */
    protected void onJobIdSet(String jobId) {
    }

    public void onSelectionChanged(int group, int level, int item, HashMap<Integer, String> selected) {
    }

    /**
     * Logs an Apply button event, then requests the apply action for jobId with the session
     * cookies and shows the reply in a dialog.
     */
    protected void applyJob(String jobId) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("btn_name", "Apply");
        Analytics.logHidden(params);

        // show loading indicator
        setLoadingVisibility(View.VISIBLE);

        String url = String.format("https://portal.example/api/api/jobs/apply?job=%s", jobId);

        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        client.get(url, new AsyncHttpResponseHandler() {
            public void onFinish() {
                setLoadingVisibility(View.GONE);
            }

            // A network failure shows no message. onFinish still hides the indicator.
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String ref) {
                Log.d("hlj", "response=" + ref);

                Identifier identifier = null;

                // The reply is XML that LoginResponseHandler reads into an Identifier. Any parsing
                // exception leaves identifier null.
                try {
                    LoginResponseHandler handler = new LoginResponseHandler();

                    // Parse the xml
                    SAXParserFactory sp = SAXParserFactory.newInstance();
                    SAXParser se = sp.newSAXParser();

                    XMLReader xr = se.getXMLReader();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(new java.io.StringReader(ref)));

                    identifier = handler.getIdentifier();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null means the reply could not be read, so a generic failure text is shown. An
                // identifier with an id shows its name as the message, and one with a null id
                // shows nothing.
                if (identifier == null) {
                    showMessage("", getResources().getString(R.string.prompt_applyjob_failed));
                } else {
                    if (identifier.getId() != null) {
                        showMessage("", identifier.getName());
                    }
                }
            }
        });

    }

    /**
     * A true flag saves the job, and a false flag adds delete=true to remove it. flag must not be
     * null, because unboxing a null Boolean throws. SaveJobCallback handles the reply and hides
     * the loading indicator.
     */
    protected void saveJob(final String jobId, Boolean flag) {

        // show loading indicator
        setLoadingVisibility(View.VISIBLE);

        String url;
        if (flag) {
            url = String.format("https://portal.example/api/api/jobs/save?job=%s", jobId);
        } else {
            url = String.format("https://portal.example/api/api/jobs/save?job=%s&delete=true", jobId);
        }

        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40000);
        client.setCookieStore(app.primaryStore);
        client.get(url, new SaveJobCallback(this, jobId));
    }

    /**
     * The single positive button has an empty listener, so tapping it only closes the dialog, as
     * AlertDialog buttons do by default.
     */
    public void showMessage(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Retries the lookup on each call while loadingBar is null, and does nothing on layouts
     * without the progress bar, so callers need no check.
     */
    protected void setLoadingVisibility(int visibility) {
        if (loadingBar == null) {
            loadingBar = (ProgressBar)findViewById(R.id.loading_progressbar);
        }
        if (loadingBar != null)
            loadingBar.setVisibility(visibility);
    }

    /**
     * Only the login request code is handled here. Other results are left to the superclass and to
     * subclasses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                onLoggedIn();
            }
        }
    }

    /**
     * Clears title and handlingBack, then casts the application to both AppBase and
     * GlobalAppQuick. The application class must be both types, or the cast throws
     * ClassCastException.
     */
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d("AAActivity", this.getClass().getSimpleName());

        title = null;
        handlingBack = false;

        app = (AppBase)this.getApplication();
        quickApp = (GlobalAppQuick) this.getApplication();

    }

    /**
     * Copies the current configuration with fontScale forced to 1.0, so the system font size
     * setting does not scale text on these screens.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // A subclass that is handling back consumes the key first. Only when it does not can
        // confirmExit show its dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handlingBack && canHandleBack()) {
                return true;
            } else {
                if (confirmExit) {
                    // The dialog is built on app.mainActivity, not this activity, and that field
                    // must be set. The back press is consumed, so the activity stays open while
                    // the dialog is shown.
                    AlertDialog dialog = new AlertDialog.Builder(app.mainActivity).create();
                    dialog.setTitle("");
                    dialog.setMessage(this.getResources().getString(R.string.prompt_exitapp));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK finishes only this activity, even though the dialog is built on
                            // the main activity.
                            finish();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "關閉", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                    return true;
                }
            }
        }
        // Without confirmExit, and for every other key, the default handling runs, which for back
        // closes the activity.
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // hide the loading indicator if visible when paused
        if ((loadingBar != null) && (loadingBar.getVisibility() == View.VISIBLE)) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before the login buttons are refreshed.
        Analytics.resumeTracking();

        // Login state may have changed on another screen, so the buttons are shown or hidden again
        // here. Views that setupTitleBar never found stay untouched.
        if (showLoginButton && (loginView != null)) {
            if (app.getSessionInfo().isLoggedIn()) {
                loginView.setVisibility(View.INVISIBLE);
            } else {
                loginView.setVisibility(View.VISIBLE);
            }
        }

        if (showQuickLogin && (quickLoginView != null)) {
            if (app.getSessionInfo().isLoggedIn()) {
                quickLoginView.setVisibility(View.INVISIBLE);
            } else {
                quickLoginView.setVisibility(View.VISIBLE);
            }
        }

        // Only a non-empty pageLabel is sent, as a View event, each time the screen resumes.
        if ((pageLabel != null) && (pageLabel.length() > 0)) {
            AppBase.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("View")
                    .setLabel(pageLabel)
                    .build());
        }
    }
}
