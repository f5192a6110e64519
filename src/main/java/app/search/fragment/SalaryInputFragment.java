/*
 * Reads a salary amount typed by the user and opens the job list filtered by it. newInstance
 * stores tag in the arguments, onCreate reads it back, and onViewCreated wires the submit button.
 * When tapped, the button rejects empty input with a message. Otherwise it builds a monthly query
 * when tag is 1, or a daily query for any other value, logs an analytics event and starts
 * WenJobListActivity.
 */
package app.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.activity.JobBaseActivity;
import com.zalmerio.android.activity.WenJobListActivity;
import com.zalmerio.android.global.AppBase;

import info.hoang8f.widget.FButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SalaryInputFragment extends Fragment {
    AppBase app;

    /**
     * 1 means a monthly salary search; any other value, including the default 0, means a daily
     * one.
     */
    int tag;
    EditText salaryEdit;

    public static SalaryInputFragment newInstance(int tag) {
        SalaryInputFragment fragment = new SalaryInputFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupList(View view) {
        salaryEdit = (EditText) view.findViewById(R.id.salary_edittext);

        FButton submitButton = (FButton) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty; for example, "  5000
                // " becomes "5000".
                String str = salaryEdit.getText().toString().trim();
                if (str == null || str.length() == 0) {
                    ((JobBaseActivity) getActivity()).showMessage("", "請輸入薪金");
                    // Stops here after the host activity shows the prompt, so no search starts
                    // without an amount.
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                try {
                    if (tag == 1) {
                        // The text is not checked to be numeric, only URL-encoded; for example,
                        // "5,000" becomes "salary=5%2C000".
                        bundle.putString("searchcondition", "salary_type=Monthly&salary=" + URLEncoder.encode(str, "UTF-8"));
                        AppBase.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Salary").setLabel("salary_type=Monthly&salary=" + str).build());
                    } else {
                        bundle.putString("searchcondition", "salary_type=Daily&salary=" + URLEncoder.encode(str, "UTF-8"));
                        AppBase.tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Salary").setLabel("salary_type=Daily&salary=" + str).build());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtras(bundle);
                intent.setClass(getActivity(), WenJobListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
    }

    /**
     * Required by the framework to recreate the fragment; tag is then restored from the arguments.
     */
    public SalaryInputFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppBase) getActivity().getApplication();
        // Without arguments tag stays 0, so the submit button searches daily salaries.
        if (getArguments() != null) {
            tag = getArguments().getInt("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the container.
        return inflater.inflate(R.layout.fragment_mothsalaryinput, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }
}
