/*
 * Builds the employer slide-out menu and maps taps to actions by row index alone, whatever section
 * the row is in. Every non-header tap first closes the menu. Rows 1 and 2 then start a screen and
 * row 3 logs the employer out; row 0 or any other row only closes the menu.
 */
package app.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.list.QuickMenuAdapter;
import app.list.SectionedListAdapter.FlatPosition;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.EmployerInfoPageActivity;
import com.zalmerio.android.activity.KuaiqingActivity;
import com.zalmerio.android.activity.MainActivity;

/**
 * Employer slide-out menu on QuickMenuAdapter: 回到快請主頁 closes the menu, 刊登工作 posts a job,
 * 快請會員資料 opens the employer profile, 登出 logs the employer out.
 */
public class ErBehindMenuFragment extends Fragment {
	public QuickMenuAdapter adapter;

	MainActivity activity;

	/**
	 * Before onActivityCreated the adapter is null, so only the static flag is set, and the
	 * adapter reads it when it is created.
	 */
	public void setShowMyMenu(boolean b) {
		if (adapter == null) {
			QuickMenuAdapter.showMyMenu = b;
		} else {
			adapter.setShowMyMenu(b);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		ListView menuList = (ListView) getView().findViewById(R.id.item_listview);
		adapter = new QuickMenuAdapter(activity);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in BehindMenuFragment, the row index is the row inside the section.
				FlatPosition pos = adapter.getFlatPosition(position);
				int row = pos.getRowIndex();
				if (row < 0) return;
				activity.getSlidingMenu().showContent();

				if (row == 1) {
					startActivity(new Intent(activity, KuaiqingActivity.class));
				} else if (row == 2) {
					startActivity(new Intent(activity, EmployerInfoPageActivity.class));
				} else if (row == 3) {
					activity.logoutEmployer();
					// Returns before the transition because no activity was started.
					return;
				} else {
					return;
				}
				// Reached only after rows 1 and 2, each of which has just started an activity.
				activity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		menuList.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_quick_behindmenu, null);
	}
}
