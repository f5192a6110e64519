/*
 * Shows the user's saved jobs in a list. onCreate builds the title bar and list, then
 * loadSavedJobs fetches the saved-job XML with the shared AsyncHttpClient and the app's cookie
 * store. It parses the reply with JobListHandler and feeds it to a SavedJobAdapter. Tapping a row
 * opens JobDetailActivity. showDeleteDialog confirms a deletion and sends a request whose reply
 * DeleteJobCallback handles. The jobs field links loading and deleting, so showDeleteDialog needs
 * a successful load first.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.list.SavedJobAdapter;
import app.model.JobDetail;
import app.xml.JobListHandler;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SavedJobActivity extends JobBaseActivity {
    ListView listView;

    SavedJobAdapter adapter;

    /**
     * Null until a load parses. A later parse that throws leaves the previous list in place.
     */
    List<JobDetail> jobs;

    /**
     * Counts consecutive failed loads. Any successful response resets it.
     */
    int failCount = 0;

    /**
     * The job value goes into the query string as given. The position is only handed on to the
     * callback.
     */
    private void deleteJob(int position, String job) {
        setLoadingVisibility(View.VISIBLE);
        String urlString = String.format("https://www.portal.example/api/api/jobs/save?job=%s&delete=true", job);
        AsyncHttpClient client = HttpClientHolder.getClient();
        // 40 * 1000 = 40,000 ms. Timeout and cookie store are set before each request so it
        // carries the session cookies in app.primaryStore.
        client.setTimeout(40*1000);
        client.setCookieStore(app.primaryStore);
        client.get(urlString, new DeleteJobCallback(this, position));
    }

    private void loadSavedJobs() {
        setLoadingVisibility(View.VISIBLE);
        String urlString = "https://www.portal.example/api/api/jobs/list?type=saved";
        AsyncHttpClient client = HttpClientHolder.getClient();
        client.setTimeout(40*1000);
        client.setCookieStore(app.primaryStore);
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                // INVISIBLE keeps the indicator's space in the layout, unlike the GONE used after
                // a delete.
                setLoadingVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(String t) {
                // "&amp;" becomes a space, so ampersands in the text are dropped. The numeric
                // codes become literal "(", ")" and "$" before the SAX parser sees the text.
                String value = t.replace("&amp;", " ").replace("#40;", "(").replace("#41;", ")").replace("#36;", "$");
                failCount = 0;
                try {
                    SAXParserFactory instance = SAXParserFactory.newInstance();
                    XMLReader _reader = instance.newSAXParser().getXMLReader();
                    JobListHandler _handler = new JobListHandler();
                    _reader.setContentHandler(_handler);
                    _reader.parse(new InputSource(new StringReader(value)));
                    jobs = _handler.getJobs();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the very first parse fails, nothing is shown. After an earlier success, the
                // old list is set again.
                if(jobs ==null) return;
                adapter.setJobs(jobs);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.d("hlj", "download fail ref=" + strMsg);
                // Retry up to five times, then report the network failure once
                failCount++;
                // Counting the first request, failures one to four each start a new load. The
                // fifth failure in a row shows the message and resets the counter, so a later load
                // gets five attempts again.
                if (failCount >= 5) {
                    if (failCount == 5) showMessage("", "網絡故障");
                    failCount = 0;
                    return;
                }
                loadSavedJobs();
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.item_listview);
        adapter = new SavedJobAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the whole list through app and the tapped index in the
                // bundle, with "from" set to 3.
                app.setCategories(adapter.getJobs());
                Bundle b = new Bundle();
                b.putInt("from", 3);
                b.putInt("position", position);
                Intent detailsIntent = new Intent();
                detailsIntent.putExtras(b);
                detailsIntent.setClass(SavedJobActivity.this, JobDetailActivity.class);
                startActivity(detailsIntent);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
    }

    public void showDeleteDialog(int position) {
        final int _position = position;
        // position must be a valid index into a loaded jobs list, or this throws.
        final JobDetail job = jobs.get(position);
        // The value sent as the job parameter is the entry's getCompany() result.
        final String _jobId = jobs.get(position).getCompany();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.setMessage(getResources().getString(R.string.prompt_deletejob));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteJob(_position, _jobId);
            }
        });
        // The negative button's listener is empty, so clicking it only closes the dialog.
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "關閉", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savedjob);
        pageLabel = "Save Jobs View";
        title = "已儲存工作";

        setupTitleBar(false);

        initViews();

        // Runs after initViews so listView and adapter exist when onSuccess uses them.
        loadSavedJobs();
    }

    @Override
    public void onResume() {
        // Nothing is reloaded here, so coming back from the detail screen does not refresh the
        // list.
        super.onResume();
    }

}
