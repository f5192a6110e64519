/*
 * Builds the portal's slide-out menu list and turns a tap into navigation. onCreateView inflates
 * the layout. onActivityCreated then creates the adapter, seeds its badge from the session's
 * unread count and wires the click handler. A tap maps a section row to a screen class from one of
 * two fixed arrays, or to the logout dialog. The showMyMenu flag, shared statically with the
 * adapter, decides whether section 0 is read as the member section.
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

import app.list.BehindMenuAdapter;
import app.list.SectionedListAdapter.FlatPosition;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.AccountSettingActivity;
import com.zalmerio.android.activity.ApplicationHistoryActivity;
import com.zalmerio.android.activity.ArticleCategoryActivity;
import com.zalmerio.android.activity.CoverLetterActivity;
import com.zalmerio.android.activity.JobAlertActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MatchedJobActivity;
import com.zalmerio.android.activity.PrivancyActivity;
import com.zalmerio.android.activity.RequestListActivity;
import com.zalmerio.android.activity.ResumeActivity;
import com.zalmerio.android.activity.SavedJobActivity;
import com.zalmerio.android.activity.ViewedJobActivity;

/**
 * Portal slide-out menu. unreadBadge is its BehindMenuAdapter, whose badge on 僱主查詢 shows the
 * unread requests. Logged in, section 0 holds the member rows; the guest rows follow.
 */
public class BehindMenuFragment extends Fragment {
	/**
	 * Null until onActivityCreated runs; setShowMyMenu checks it to choose between the static flag
	 * and the live adapter.
	 */
	public BehindMenuAdapter unreadBadge;

	MainActivity activity;

	/**
	 * Indexed by row within section 0 when the member menu is shown, so its order must match that
	 * section's rows; for example, row 2 opens RequestListActivity.
	 */
	static final Class<?>[] memberScreens = {ResumeActivity.class, CoverLetterActivity.class, RequestListActivity.class,
			AccountSettingActivity.class, JobAlertActivity.class, SavedJobActivity.class, ApplicationHistoryActivity.class};
	/**
	 * Indexed by row in the guest section; the row one past the end, row 4, is the logout entry
	 * and is handled before any indexing.
	 */
	static final Class<?>[] guestScreens = {MatchedJobActivity.class, ViewedJobActivity.class, ArticleCategoryActivity.class,
			PrivancyActivity.class};

	/**
	 * Before the list exists only the adapter's static flag is set; the adapter reads it when it
	 * is created.
	 */
	public void setShowMyMenu(boolean b) {
		if (unreadBadge == null) {
			BehindMenuAdapter.showMyMenu = b;
		} else {
			unreadBadge.setShowMyMenu(b);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		ListView menuList = (ListView) getView().findViewById(R.id.item_listview);
		unreadBadge = new BehindMenuAdapter(activity);
		unreadBadge.setBadgeText(activity.appState.getSessionInfo().getUnreadCount());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flat position gives the row inside its section (-1 for a section header) and
				// the section.
				FlatPosition pos = unreadBadge.getFlatPosition(position);
				int row = pos.getRowIndex();
				// A negative row is a section header, so the tap is ignored and the menu stays
				// open.
				if (row < 0) return;
				activity.getSlidingMenu().showContent();

				Intent intent = new Intent();
				// When showMyMenu is false, section 0 is the guest section, so the same row index
				// is looked up in guestScreens.
				if (BehindMenuAdapter.showMyMenu && pos.getSectionIndex() == 0) {
					intent.setClass(activity, memberScreens[row]);
				} else if (row == guestScreens.length) {
					activity.showLogoutDialog();
					return;
				} else {
					intent.setClass(activity, guestScreens[row]);
					intent.putExtra("showlogin", false);
				}
				startActivity(intent);
				// Runs after startActivity so the slide animation applies to the transition just
				// started.
				activity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		menuList.setAdapter(unreadBadge);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_quick_behindmenu, null);
	}
}
