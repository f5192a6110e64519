/*
 * Builds the slide-out menu list on the main screen and turns a tapped row into navigation.
 * onActivityCreated casts the host to MainActivity, finds the list, creates the
 * QuickLoanMenuAdapter, attaches the click listener and then sets the adapter. A tap first closes
 * the sliding menu. It then resolves the list position into a section and row through the adapter
 * and checks them against the session's membership flag to pick a target activity, which opens
 * with a left-slide animation. setShowMyMenu is called from outside and toggles the member menu
 * and the dividers. It relies on onActivityCreated having already set activity, adapter and
 * menuList.
 */
package app.search.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.list.QuickLoanMenuAdapter;
import app.list.SectionedListAdapter.FlatPosition;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.AccountSettingActivity;
import com.zalmerio.android.activity.ArticleCategoryActivity;
import com.zalmerio.android.activity.JobAlertActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MemberPageQuickActivity;
import com.zalmerio.android.activity.PrivancyActivity;
import com.zalmerio.android.activity.RequestListActivity;
import com.zalmerio.android.activity.SavedJobActivity;
import com.zalmerio.android.activity.ViewedJobActivity;
import com.zalmerio.android.activity.WenJobRecordListActivity;
import com.zalmerio.android.custom.CircleImageView;
import com.zalmerio.android.global.AppBase;

/**
 * Slide-out menu; the row clicked is mapped to a screen by its section, its row inside the
 * section and membership.
 */
public class BehindMenuFragment2 extends Fragment {
	/**
	 * Created in onActivityCreated, so it is null before then, and setShowMyMenu called earlier
	 * would throw a NullPointerException.
	 */
	public QuickLoanMenuAdapter adapter;

	ListView menuList;
	MainActivity activity;
	/**
	 * Boxed flags that stay null until a tap on a home row sets them.
	 */
	Boolean showMenuFlag;
	Boolean hideMenuFlag;

	/**
	 * Sets the flag on this adapter and also on the class-wide static field, so every
	 * QuickLoanMenuAdapter sees it. It then picks dividers from the resulting row count.
	 */
	public void setShowMyMenu(boolean b) {
		((AppBase) activity.getApplication()).getBackupSessionInfo();
		adapter.setShowMyMenu(b);
		QuickLoanMenuAdapter.showMyMenu = b;
		// With zero or one row there is nothing to separate, so the divider is removed; two or
		// more rows get a 1-pixel white line.
		if (adapter.getCount() <= 1)
			menuList.setDivider(null);
		else {
			Log.d("mAdaptercount", String.valueOf(adapter.getCount()));
			ColorDrawable divider_color = new ColorDrawable(getResources().getColor(R.color.white));
			menuList.setDivider(divider_color);
			menuList.setDividerHeight(1);
		}
		Log.d("mAdapter.mIsShowMyMenu", String.valueOf(QuickLoanMenuAdapter.showMyMenu));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the hosting activity is not a MainActivity; the listener
		// and setShowMyMenu both depend on this field.
		activity = (MainActivity) getActivity();

		// getView returns the view inflated in onCreateView, which has already run by the time
		// onActivityCreated is called.
		View view = getView();
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.image_layout);
		CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.photo_image);
		TextView textView = (TextView) view.findViewById(R.id.name_textview);
		menuList = (ListView) view.findViewById(R.id.item_listview);
		// No choice mode, so a tapped row is not left checked or highlighted after navigation.
		menuList.setChoiceMode(ListView.CHOICE_MODE_NONE);

		adapter = new QuickLoanMenuAdapter(getActivity());

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Membership is read on every tap rather than cached, so it follows the current
				// session, for example after a logout.
				boolean isMember = activity.appState.getBackupSessionInfo().isMember();
				// The menu closes before any branch runs, so even rows that return early or match
				// nothing still close it.
				activity.getSlidingMenu().showContent();
				// The adapter converts the flat list position into a section index and a row index
				// within that section; all branches below compare these two numbers.
				FlatPosition pos = adapter.getFlatPosition(position);
				int section = pos.getSectionIndex();
				int row = pos.getRowIndex();
				adapter.getBadgeText();

				Intent intent = new Intent();
				// A non-member's rows sit in section 1 and a member's in section 0 at the same row,
				// so each shared row is tested both ways.
				if ((section == 1 && !isMember && row == 0) || (section == 0 && isMember && row == 0)) {
					// This branch returns before startActivity, so tapping it only closes the menu
					// and leaves the main screen as it is.
					intent.setClass(getActivity(), MainActivity.class);
					intent.putExtra("ref", "behindmenu");
					showMenuFlag = true;
					hideMenuFlag = false;
					return;
				} else if ((section == 1 && !isMember && row == 2) || (section == 0 && isMember && row == 2)) {
					intent.setClass(activity, ViewedJobActivity.class);
				} else if ((section == 1 && !isMember && row == 22) || (section == 0 && isMember && row == 22)) {
					intent.setClass(getActivity(), ArticleCategoryActivity.class);
				} else if ((section == 1 && !isMember && row == 4) || (section == 0 && isMember && row == 4)) {//隱私權
					Bundle bundle = new Bundle();
					bundle.putBoolean("showTitle", true);
					intent.putExtras(bundle);
					// FLAG_ACTIVITY_CLEAR_TOP makes an existing PrivancyActivity in the task come
					// forward and removes any activities above it, instead of stacking a second
					// copy.
					intent.setClass(getActivity(), PrivancyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (section == 1 && isMember && row == 33) {
					intent.setClass(getActivity(), AccountSettingActivity.class);
				} else if (section == 1 && isMember && row == 6) {
					intent.setClass(getActivity(), SavedJobActivity.class);
				} else if (section == 1 && isMember && row == 5) {
					intent.setClass(getActivity(), JobAlertActivity.class);
				} else if (section == 1 && isMember && row == 1) {
					intent.setClass(getActivity(), MemberPageQuickActivity.class);
				} else if (section == 1 && isMember && row == 0) {
					intent.setClass(getActivity(), MainActivity.class);
					intent.putExtra("ref", "behindmenu");
					showMenuFlag = true;
					hideMenuFlag = false;
					return;
				} else if (section == 1 && isMember && row == 42) {
					intent.setClass(getActivity(), RequestListActivity.class);

				} else if (section == 1 && isMember && row == 3) {//登出
					// Declared final so the yes and no listeners below can hide this same dialog.
					final Dialog dialog = new Dialog(activity);
					LayoutInflater inflater = activity.getLayoutInflater();
					View layout_dialog = inflater.inflate(R.layout.custom_dialog, null);
					dialog.setContentView(R.layout.custom_dialog);
					// The window background is made transparent so that only the custom layout's
					// own drawing shows.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// Touching outside does not dismiss the dialog, so the user must answer with
					// one of the two buttons.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					TextView dia_text = (TextView) dialog.findViewById(R.id.txt_dia);
					TextView dia_text2 = (TextView) dialog.findViewById(R.id.txt_dia2);
					Button yes = (Button) dialog.findViewById(R.id.btn_yes);
					Button no = (Button) dialog.findViewById(R.id.btn_no);

					dia_text.setText("登出");
					dia_text2.setText("你確定登出快搵會員?");

					yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.hide();
							// Logout is delegated to the host activity once the user confirms.
							activity.logoutUser();
						}
					});
					no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.hide();
						}
					});

					// Returns so no activity is started while the dialog is open.
					return;
				} else if (section == 1 && isMember && row == 2) {
					intent.setClass(getActivity(), WenJobRecordListActivity.class);
				} else
					return;
				// Reached only by branches that set a target class; any section and row pair not
				// matched above ended at the bare return.
				startActivity(intent);
				// Must follow startActivity directly so the slide animation applies to that
				// transition.
				activity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		menuList.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout_ attributes are not resolved
		// against a parent.
		return inflater.inflate(R.layout.fragment_quick_behindmenu, null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
