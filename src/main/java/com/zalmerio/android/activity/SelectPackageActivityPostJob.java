package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.list.PackageSelectAdapter;

import com.android.vending.billing.PlayBilling;
import com.zalmerio.android.R;

/**
 * Package picker for a job post that no subscription covers (request code 10072). 確定 buys the
 * chosen package in Google Play and, once it is paid, returns RESULT_OK with its "package_id";
 * ModifyJobActivity then posts the job and activates it, KuaiqingActivity posts the new job.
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
                returnPackage();
            }
        });
        // A null alertList means the packages are not loaded yet; otherwise they are shown at
        // once.
        if (app.alertList == null) {
            loadPackages();
        } else {
            onPackagesLoaded(true);
        }
    }

    @Override
    public void onPackagesLoaded(boolean result) {
        // After a failed load the list stays empty and 確定 asks for a package.
        if (!result) return;
        adapter.setItems(app.alertList);
        adapter.notifyDataSetChanged();
    }

    private void returnPackage() {
        // The one selected value is "id-googleProductId-price".
        if (adapter.getSelectedItems().isEmpty()) {
            showMessage("", "請選擇套餐");
            return;
        }
        // Only the first selected value is used: "12-pkg_a-300" gives id "12" and product "pkg_a".
        String[] chosen = adapter.getSelectedItems().values().iterator().next().split("-");
        if (!buy(this, chosen[1])) return;
        // package_id goes back as a string, which the caller parses.
        setResult(RESULT_OK, new Intent().putExtra("package_id", chosen[0]));
        finish();
    }

    /** Buys a package's Google Play product; unpaid, the screen says so and stays. */
    static boolean buy(JobBaseActivity screen, String googleProductId) {
        // Whether the package counts as paid is what PlayBilling.purchase returns.
        if (PlayBilling.purchase(screen, googleProductId)) return true;
        screen.showMessage("", "付款未完成，未有購買套餐");
        return false;
    }
}
