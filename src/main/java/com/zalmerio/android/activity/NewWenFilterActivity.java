/*
 * Builds a job-search query from three filters: region, salary and working hours. Tapping a row
 * opens a picker activity for a result, tagged with request code 1003, 1004 or 1005. The launch
 * bundle carries the current choice, so the picker can show it again. onActivityResult stores each
 * returned choice in fields and writes a summary label. The title-bar confirm button reads those
 * same fields and URL-encodes them into an ampersand-joined string, which it returns to the caller
 * as "searchCondition". onCreate must read "isshowregion" before initViews, because initViews
 * hides the region row based on showRegion.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Option;
import app.model.TagGroup;

import com.zalmerio.android.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NewWenFilterActivity extends JobBaseActivity {

    TextView regionContentView;
    RelativeLayout regionLayout;

    TextView salaryContentView;
    RelativeLayout salaryLayout;

    TextView hoursContentView;
    RelativeLayout hoursLayout;

    /**
     * -1 means no salary type was picked, so the confirm handler adds no salary part. In the
     * query, 0 becomes Hourly, 1 becomes Daily and any other value becomes Monthly.
     */
    int selectedSalaryIndex = -1;
    int salaryFrom = 0;
    int salaryTo = 0;
    /**
     * Bound indexes returned by the salary picker. For minSalaryIndex, 0 adds no bounds to the
     * query, 1 sends salary_from=-1, and anything above 1 sends salaryFrom and salaryTo as the
     * range.
     */
    int minSalaryIndex = 0;
    int maxSalaryIndex = 0;

    /**
     * Keys index into app.recordList; this map is sent to and returned from the hours picker, so
     * what was picked earlier shows again.
     */
    HashMap<Integer, String> selectedHours = new HashMap<Integer, String>();

    /**
     * selectedRegionIndex indexes app.primaryList, with -1 meaning none. selectedLocationIndex 0
     * stands for the whole region, and n > 0 selects the region's tag at n-1.
     */
    int selectedRegionIndex = -1;
    int selectedLocationIndex = -1;

    /**
     * Filled from the "isshowregion" extra. When false, the region row is hidden and the confirm
     * handler leaves the region out of the query.
     */
    boolean showRegion = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                //user selected item
                selectedHours = (HashMap<Integer, String>)data.getSerializableExtra("selecthashmap");
                // If the picker returns no map, the field becomes null and the label keeps its old
                // text. The confirm handler checks for null before reading the map.
                if (selectedHours == null) return;

                String hourStr = "";
                int index = 0;
                // Names are joined in the HashMap's iteration order, not the order they were
                // picked. The index counter keeps the leading comma off the first name.
                for (Map.Entry<Integer, String> entry : selectedHours.entrySet()) {
                    int key = entry.getKey();
                    // Negative keys are skipped here for the label text; the confirm handler also
                    // skips them.
                    if (key < 0) continue;
                    String value = entry.getValue();
                    // Each non-negative key must be a valid position in app.recordList, or get
                    // throws.
                    Option refItem = app.recordList.get(key);

                    if (index == 0) {
                        hourStr = refItem.getName();
                    } else {
                        hourStr += "," + refItem.getName();
                    }
                    index++;
                }
                // An empty map, or one with only negative keys, clears the label to an empty
                // string.
                hoursContentView.setText(hourStr);
            }
        } else if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra falls back to 0, which means the first region and its
                // whole-region entry.
                selectedRegionIndex = data.getIntExtra("pageselect", 0);
                selectedLocationIndex = data.getIntExtra("selectindex", 0);
                Log.d("hlj", "mRegionSelectedIndex=" + selectedRegionIndex + "  mLocationSelectedIndex=" + selectedLocationIndex);

                TagGroup tagGroup = app.primaryList.get(selectedRegionIndex);

                String regionName = tagGroup.getName();
                String locationName = "";
                // Location indexes are offset by one because 0 is the "all" entry. For example,
                // index 3 reads getTags().get(2).
                if (selectedLocationIndex == 0)
                    locationName = "全部";
                else
                    locationName = tagGroup.getTags().get(selectedLocationIndex - 1);

                regionContentView.setText(regionName + ":" + locationName);
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                selectedSalaryIndex = data.getIntExtra("selectindex", 0);
                salaryFrom = data.getIntExtra("salaryfrom", 0);
                salaryTo = data.getIntExtra("salaryto", 0);

                minSalaryIndex = data.getIntExtra("minindex", 0);
                maxSalaryIndex = data.getIntExtra("maxindex", 0);
                Log.d("hlj", "mSalarySelectedIndex=" + selectedSalaryIndex + "  mSalaryFrom=" + salaryFrom + "  mSalaryTo=" + salaryTo + " mSalaryFromIndex=" + minSalaryIndex + " mSalaryToIndex=" + maxSalaryIndex);

                String salarySingleStr = "";
                String salaryRangeStr = "";
                // minSalaryIndex 0 and 1 each give a fixed text whatever the salary type is. Above
                // 1, the text comes from the type: 2, 1 or 0. Any other type leaves the text
                // empty.
                if (minSalaryIndex == 0) {
                    salarySingleStr = "所有薪金";
                } else if (minSalaryIndex == 1) {
                    salarySingleStr = "薪金面議";
                } else {
                    if (selectedSalaryIndex == 2)
                        salarySingleStr = "月薪";
                    else if (selectedSalaryIndex == 1)
                        salarySingleStr = "日薪";
                    else if (selectedSalaryIndex == 0)
                        salarySingleStr = "時薪";
                }

                // The amount suffix is dropped only when both bounds are 0 or both are 1. For
                // example, min 2, max 5, from 3000 to 8000 adds "   金額: $3000-$8000".
                if( (minSalaryIndex ==0 && maxSalaryIndex == 0) || (minSalaryIndex ==1 && maxSalaryIndex ==1) ) {
                    salaryRangeStr = "";
                } else {
                    salaryRangeStr = "   金額: $" + salaryFrom + "-$" + salaryTo;
                }
                salaryContentView.setText(salarySingleStr + salaryRangeStr);

            }
        }

    }

    /**
     * Wires the confirm button and the three picker rows. It must run after setContentView,
     * because every findViewById here needs the inflated layout.
     */
    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.titlebar_func_textview);
        textView.setText("確定");
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String finalSearchCondition = "";
                String regionStr = "";
                String salaryStr = null;
                String hourStr = null;

                //region
                if (showRegion && selectedRegionIndex >= 0) {
                    TagGroup tagGroup = app.primaryList.get(selectedRegionIndex);
                    regionStr = "district=" + URLEncoder.encode(tagGroup.getName());
                    if (selectedLocationIndex > 0) {
                        String locationName = tagGroup.getTags().get(selectedLocationIndex - 1);
                        regionStr += "&" + "location=" + URLEncoder.encode(locationName);
                    }
                }

                //salary
                if (selectedSalaryIndex >= 0) {
                    if (selectedSalaryIndex == 0) {
                        salaryStr = "salary_type=Hourly";
                    } else if (selectedSalaryIndex == 1) {
                        salaryStr = "salary_type=Daily";
                    } else {
                        salaryStr = "salary_type=Monthly";
                    }

                    // Example: type index 0 with min index 3, from 50 to 80, gives
                    // "salary_type=Hourly&salary_from=50&salary_to=80". A min index of 0 leaves
                    // just the type.
                    if (minSalaryIndex == 1) {
                        salaryStr += "&salary_from=-1";
                    } else if (minSalaryIndex > 1) {
                        salaryStr += "&salary_from=" + salaryFrom;
                        salaryStr += "&salary_to=" + salaryTo;
                    }
                }

                // Parts are joined with "&" only when both are non-empty, so the result never
                // starts with a separator.
                if (salaryStr != null) {
                    if (regionStr.length() > 0)
                        finalSearchCondition = regionStr + "&" + salaryStr;
                    else
                        finalSearchCondition = salaryStr;
                } else {
                    finalSearchCondition = regionStr;
                }

                //hours
                if (selectedHours != null) {
                    int i = 0;
                    // Each chosen hour becomes its own repeated "hours=" parameter. It uses the
                    // Option's value, while the label uses its name. Negative keys are skipped, as
                    // in the label code.
                    for (Map.Entry<Integer, String> entry : selectedHours.entrySet()) {
                        int key = entry.getKey();
                        if (key < 0) continue;
                        String value = entry.getValue();
                        Option refItem = app.recordList.get(key);

                        if (i == 0)
                            hourStr = "hours=" + URLEncoder.encode(refItem.getValue());
                        else
                            hourStr += "&" + "hours=" + URLEncoder.encode(refItem.getValue());
                        i++;
                    }
                }

                if (hourStr != null) {
                    if (finalSearchCondition.length() > 0)
                        finalSearchCondition = finalSearchCondition + "&" + hourStr;
                    else
                        finalSearchCondition = hourStr;
                }

                // With no region, salary or hours, the user gets a prompt and the screen stays
                // open with nothing returned.
                if (finalSearchCondition ==null || finalSearchCondition.length() ==0) {
                    NewWenFilterActivity.this.showMessage("", "請選擇查詢條件");
                    return;
                }

                //finish and send back
                Intent intent = new Intent();
                // The caller reads the finished query from this extra once RESULT_OK arrives.
                intent.putExtra("searchCondition", finalSearchCondition);
                setResult(Activity.RESULT_OK, intent);
                finish();

                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);

            }
        });

        //hours
        hoursLayout = (RelativeLayout) findViewById(R.id.hours_layout);
        hoursLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Passing the current map lets the hours picker show earlier picks. The map comes
                // back under the same key.
                bundle.putSerializable("selecthashmap", selectedHours);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(NewWenFilterActivity.this, NewSelectHoursActivity.class);
                startActivityForResult(intent, 1005);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        hoursContentView = (TextView) findViewById(R.id.hourscontent_textview);

        //salary
        salaryLayout = (RelativeLayout) findViewById(R.id.salary_layout);
        salaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // The current type and bound indexes go to the salary picker so it can restore
                // them. Its reply is handled under code 1004.
                bundle.putInt("showmode", 1);
                bundle.putInt("selectindex", selectedSalaryIndex);
                bundle.putInt("minindex", minSalaryIndex);
                bundle.putInt("maxindex", maxSalaryIndex);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(NewWenFilterActivity.this, NewSelectSalaryActivity.class);
                startActivityForResult(intent, 1004);

                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

            }
        });
        salaryContentView = (TextView) findViewById(R.id.salarycontent_textview);

        //region_layout
        regionLayout = (RelativeLayout) findViewById(R.id.region_layout);
        // Hidden here, but the listener below is still attached. The confirm handler also checks
        // showRegion, so a hidden row never adds to the query.
        if (!showRegion)
            regionLayout.setVisibility(View.GONE);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("showmode", 1);
                // The current region and location indexes go to the region picker under the same
                // keys it returns, as handled under code 1003.
                bundle.putInt("pageselect", selectedRegionIndex);
                bundle.putInt("selectindex", selectedLocationIndex);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(NewWenFilterActivity.this, QingSelectRegionActivity.class);
                startActivityForResult(intent, 1003);

                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

            }
        });

        regionContentView = (TextView) findViewById(R.id.regioncontent_textview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newwenfilter);

        showLoginButton = false;
        setupTitleBar(true);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, since the bundle is used without a null check. A
        // missing key shows the region.
        showRegion = bundle.getBoolean("isshowregion", true);

        initViews();
    }
}
