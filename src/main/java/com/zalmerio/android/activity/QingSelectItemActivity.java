/*
 * The screen builds the row names from the list that refTag selects, checks the row given by the
 * "index" extra, and returns on the first tap. Tag 4 shows packages from app.alertList as keyword
 * and total. The other tags show the Option names of one record list.
 */
package com.zalmerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.model.Option;
import app.model.SearchState;

import com.zalmerio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice picker over one of the app's reference lists (request code 1002). Extra "reftag"
 * names the list: 1 categories, 2 industries, 4 packages, 5 educations, 6 experiences,
 * 7 employments. A tap returns RESULT_OK with "reftag" and the row as "index".
 */
public class QingSelectItemActivity extends JobBaseActivity {
    /**
     * Kept as a field so the tap handler can return it with the result; the caller reads it back
     * as "reftag".
     */
    int refTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qingselectitem);
        Bundle extras = getIntent().getExtras();
        // A missing reftag gives -1, which falls through to recordListE below.
        refTag = extras.getInt("reftag", -1);
        showLoginButton = false;
        title = extras.getString("title");
        setupTitleBar(false);

        List<String> names = new ArrayList<String>();
        if (refTag == 4) {
            for (SearchState item : app.alertList) {
                // For example, keyword "Basic" with total 500 gives the row "Basic - HK$500".
                names.add(item.getKeyword() + " - HK$" + item.getTotal());
            }
        } else {
            // Any tag other than 1, 2, 5 or 6, including 7 and -1, uses recordListE.
            List<? extends Option> items = refTag == 1 ? app.recordListA : refTag == 2 ? app.recordListB
                    : refTag == 5 ? app.recordListC : refTag == 6 ? app.recordListD : app.recordListE;
            for (Option item : items) {
                names.add(item.getName());
            }
        }

        ListView listView = (ListView) findViewById(R.id.qingselect_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        int index = extras.getInt("index", -1);
        // A missing index (-1) or one past the end checks no row.
        if (index >= 0 && index < names.size()) {
            listView.setItemChecked(index, true);
            // Scrolls the list so the preselected row is in view.
            listView.setSelection(index);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("reftag", refTag);
                // The position matches the order of the source list, so the caller can index that
                // list with it.
                data.putExtra("index", position);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
            }
        });
    }
}
