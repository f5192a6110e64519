package com.zalmerio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.list.PackageSelectAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Package picker for a job post that no subscription covers. Extra "parms" is the job-post JSON;
 * 確定 sends it with the chosen package_id to the employer jobs endpoint and returns RESULT_OK.
 */
public class SelectPackageActivityPostJob extends JobBaseActivity {
    PackageSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpackage);
        showLoginButton = false;
        title = "選擇刊登套餐";
        setupTitleBar(true);

        adapter = new PackageSelectAdapter(this);
        ((ListView) findViewById(R.id.package_listview)).setAdapter(adapter);
        ((Button) findViewById(R.id.package_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postJob();
            }
        });
        if (app.alertList == null) {
            loadPackages();
        } else {
            onPackagesLoaded(true);
        }
    }

    @Override
    public void onPackagesLoaded(boolean result) {
        if (!result) return;
        adapter.setItems(app.alertList);
        adapter.notifyDataSetChanged();
    }

    private void postJob() {
        // The one selected value is "id-googleProductId-price".
        if (adapter.getSelectedItems().isEmpty()) {
            showMessage("", "請選擇套餐");
            return;
        }
        String packageId = adapter.getSelectedItems().values().iterator().next().split("-")[0];
        try {
            JSONObject params = new JSONObject(getIntent().getStringExtra("parms"));
            params.put("package_id", Integer.parseInt(packageId));
            StringEntity entity = new StringEntity(params.toString(), "utf-8");
            entity.setContentEncoding("utf-8");
            setLoadingVisibility(View.VISIBLE);
            HttpClientHolder.getClient().post(this, "https://www.hiring-portal.example/api/employer/jobs", entity,
                    "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    setLoadingVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        int status = new JSONObject(response).getInt("Status");
                        if (status >= 200 && status <= 299) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showMessage("", getResources().getString(R.string.prompt_registration_failed));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    showMessage("", getResources().getString(R.string.prompt_registration_failed));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
