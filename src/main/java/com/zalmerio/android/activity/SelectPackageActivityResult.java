/*
 * The screen fills the list from app.alertList, loading the packages first when that list is still
 * null. A row tap records the position in chosen and marks it in the adapter. 確定 passes the chosen
 * package's label to SelectPackageActivityPostJob.buy as its Google Play product id. Only a
 * completed purchase sets RESULT_OK, with no data, and closes the screen; an unpaid one leaves the
 * screen open with buy's message.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.list.PackageRecordAdapter;
import app.model.SearchState;

import com.zalmerio.android.R;

/**
 * Package list opened from the employer profile (request code 1007): a tap marks a package, 確定
 * buys it in Google Play and, once it is paid, closes the screen so that the caller rebuilds itself.
 */
public class SelectPackageActivityResult extends JobBaseActivity {
    PackageRecordAdapter adapter;
    /**
     * -1 means no package has been tapped yet, and 確定 then only prompts for a choice.
     */
    int chosen = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpackage);
        showLoginButton = false;
        title = "選擇刊登套餐";
        setupTitleBar(true);

        // Overrides getView so that every row, new or recycled, gets its check box made
        // non-interactive.
        adapter = new PackageRecordAdapter(this) {
            @Override
            public View getView(int position, View view, ViewGroup list) {
                View row = super.getView(position, view, list);
                // The row takes the tap, the check box only shows the selection.
                PackageRecordHolder holder = (PackageRecordHolder) row.getTag();
                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.package_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field and the adapter's selection change together: the field drives 確定, and
                // the adapter draws the check. notifyDataSetChanged redraws the rows.
                chosen = position;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
        ((Button) findViewById(R.id.package_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen < 0) {
                    showMessage("", "請選擇套餐");
                } else if (SelectPackageActivityPostJob.buy(SelectPackageActivityResult.this, ((SearchState) adapter.getItem(chosen)).getLabel())) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // With no cached packages they are loaded first; otherwise the cached list is shown at
        // once through the same callback.
        if (app.alertList == null) {
            loadPackages();
        } else {
            onPackagesLoaded(true);
        }
    }

    @Override
    public void onPackagesLoaded(boolean result) {
        // A failed load leaves the list empty, so no row can be chosen.
        if (!result) return;
        adapter.setItems(app.alertList);
        adapter.notifyDataSetChanged();
    }
}
