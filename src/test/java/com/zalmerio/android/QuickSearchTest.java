/*
 * Checks the job seeker's quick tab under Robolectric: each test builds MainActivity, selects tab
 * 1 and waits for its job list, then taps through search screens and counts the jobs listed.
 * follow checks that the last tap started the expected screen and builds it, and answer hands a
 * picker's result back to its opener, since child screens do not return results here on their own.
 * tapRow, tap, drag and type find views by their text or send raw touch and key events, so tests
 * reach views without knowing their ids. The list screens' job adapters are static fields, so each
 * wait reads whichever adapter the screen just built has stored there.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.NewSelectHoursActivity;
import com.zalmerio.android.activity.NewSelectSalaryActivity;
import com.zalmerio.android.activity.NewWenFilterActivity;
import com.zalmerio.android.activity.QingSelectRegionActivity;
import com.zalmerio.android.activity.WenCategorySearchActivity;
import com.zalmerio.android.activity.WenHoursSearchActivity;
import com.zalmerio.android.activity.WenJobDetailActivity;
import com.zalmerio.android.activity.WenJobListActivity;
import com.zalmerio.android.activity.WenJobListTabActivity;
import com.zalmerio.android.activity.WenSearchActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Quick job seeker (tab 快搵): the feed and the searches (jobs C1-C8). */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchTest {
    @Before
    public void server() {
        Ui.serve();
    }

    /** The main screen with tab 快搵 chosen and its job list loaded. */
    static WenSearchActivity quickTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // tabHost is static and set when this MainActivity is set up, so the tab switch has to
        // follow setup().
        MainActivity.tabHost.setCurrentTab(1);
        WenSearchActivity tab = (WenSearchActivity) Ui.currentTab(main);
        // The adapter is static and shared by every WenSearchActivity, and it fills only after the
        // first page loads, so the tab is returned only once it holds jobs.
        Ui.waitFor("the quick job list", () -> WenSearchActivity.jobAdapter.getCount() > 0);
        return tab;
    }

    /** Opens the screen the last tap started, which must be of class c. */
    static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent i = Ui.next(from);
        // Asserted before building, because buildActivity would build the requested class whatever
        // the intent names.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Hands the result a picker finished with back to the screen that opened it. */
    static void answer(Activity parent, Activity child) {
        // child.getIntent() is the intent the parent started, when the child was built by follow,
        // so receiveResult can match it to the parent's request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the first list row (in any list on the screen) that shows the text. */
    static void tapRow(View root, String text) {
        // Lists are searched in view-tree order and the first matching row wins.
        for (ListView list : lists(root, new ArrayList<>())) {
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                // Rows are made from the adapter rather than read from the laid-out children, so
                // rows below the visible part can be found and tapped too.
                View row = list.getAdapter().getView(p, null, list);
                if (Ui.texts(row).contains(text)) {
                    list.performItemClick(row, p, p);
                    return;
                }
            }
        }
        fail("no row shows " + text);
    }

    private static List<ListView> lists(View v, List<ListView> out) {
        // A ListView is collected but not searched further, so lists nested inside list rows are
        // never found.
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the view that shows exactly this text (a tab, a button, a row of a menu). */
    static void tap(View root, String text) {
        // Needs an exact text match; the tap goes to the nearest ancestor with a click listener,
        // since a label inside a tab or menu row often has none of its own.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            while (!root.hasOnClickListeners()) {
                root = (View) root.getParent();
            }
            root.performClick();
        } else if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** A finger drag over the view by dy pixels (negative: upwards), slow enough to be no fling. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Starts at the edge opposite the direction of travel, so the whole drag fits inside the
        // view; an upward drag of 800 px on a view 1000 px high starts at y 999 and ends at 199.
        float y = dy < 0 ? v.getHeight() - 1 : 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 50 ms apart spread the distance evenly over 500 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // A final move at the end point 500 ms after the last step leaves almost no velocity at
        // ACTION_UP, so scrolling views do not fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Types into the field and presses Enter. */
    static void type(EditText field, String text) {
        field.setText(text);
        // Only ACTION_DOWN is sent, so a search starts only where the field reacts to the key
        // going down.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** A list screen's jobs, once its first page has arrived. */
    static int listed() {
        // WenJobListActivity.jobAdapter is static, so the count read is that of the list screen
        // built last.
        Ui.waitFor("the job list", () -> WenJobListActivity.jobAdapter.getCount() > 0);
        return WenJobListActivity.jobAdapter.getCount();
    }

    @Test
    public void feedShowsTheTotalLoadsTheNextPageAndOpensAJob() {
        WenSearchActivity tab = quickTab();
        Ui.waitFor("the job total", () -> Ui.texts(tab).contains("即睇 22 份好工"));
        ListView list = tab.findViewById(R.id.wensearch_listview);
        // The feed holds 22 jobs but shows 20 at first, which is one page.
        assertEquals(20, list.getCount());
        Ui.waitFor("page 2 at the end of the list", () -> {
            // The drag sits inside the polled condition, so the list is dragged again on each
            // check until the second page has been added.
            drag(list, -list.getHeight() * 0.8f);
            return list.getCount() == 22;
        });

        tapRow(list, "水吧師傅");
        WenJobDetailActivity detail = follow(tab, WenJobDetailActivity.class);
        assertTrue(Ui.texts(detail).contains("月薪 $16000-$18000"));
        // swiped on to the last job, the detail asks for the page after the two already shown
        ((ViewPager) detail.findViewById(R.id.item_viewpager)).setCurrentItem(21);
        // loadMode is read by reflection; the wait ends when it is back to 0, after which the list
        // is asserted to have stayed at 22 jobs.
        Ui.waitFor("the next page", () -> ReflectionHelpers.<Integer>getField(detail, "loadMode") == 0);
        assertEquals(22, list.getCount());
    }

    @Test
    public void keywordSearchListsMatchesAndThePartTimeSwitchNarrowsThem() {
        WenSearchActivity tab = quickTab();
        // Enter on the keyword field starts the tabbed list screen, which follow checks next.
        type(tab.findViewById(R.id.wensearch_keyword_edittext), "旺角");
        WenJobListTabActivity list = follow(tab, WenJobListTabActivity.class);
        Ui.waitFor("the jobs in 旺角", () -> WenJobListTabActivity.jobAdapter.getCount() == 3);
        assertTrue(Ui.texts(list).contains("水吧師傅"));

        list.findViewById(R.id.filterBtn).performClick();
        // The switch is reached only after filterBtn has been clicked; the part-time filter drops
        // 水吧師傅 and leaves 2 of the 3 jobs.
        list.findViewById(R.id.filterSwitch).performClick();
        Ui.waitFor("part-time jobs only", () -> WenJobListTabActivity.jobAdapter.getCount() == 2);
        assertFalse(Ui.texts(list).contains("水吧師傅"));
    }

    @Test
    public void partTimeSearchAndListAll() {
        WenSearchActivity tab = quickTab();
        // The part-time button switches to a keyword field of its own, which is the one typed into
        // next.
        tab.findViewById(R.id.wensearch_search_parttime_button).performClick();
        type(tab.findViewById(R.id.wensearch_parttime_keyword_edittext), "侍應");
        WenJobListActivity list = follow(tab, WenJobListActivity.class);
        assertEquals(1, listed());
        assertTrue(Ui.texts(list).contains("茶餐廳樓面侍應"));

        tab.findViewById(R.id.wensearch_parttime_imageview).performClick();
        follow(tab, WenJobListTabActivity.class);
        Ui.waitFor("every part-time job", () -> WenJobListTabActivity.jobAdapter.getCount() == 10);

        tab.findViewById(R.id.wensearch_jobtotal_textview).performClick();
        follow(tab, WenJobListActivity.class);
        // The full list shows 20 jobs, the first page of the 22 counted in the feed test.
        assertEquals(20, listed());
    }

    @Test
    public void browseByIndustry() {
        WenSearchActivity tab = quickTab();
        tab.findViewById(R.id.wensearch_category_imageview).performClick();
        WenCategorySearchActivity browse = follow(tab, WenCategorySearchActivity.class);
        assertTrue(Ui.texts(browse).contains("工種 | 行業 | 餐飲"));
        // The category screen opens on its first tab, so the industry tab has to be chosen before
        // its row can be tapped.
        tap(browse.findViewById(R.id.tabs), "行業");
        tapRow(browse.findViewById(R.id.pager), "物流運輸");
        WenJobListActivity list = follow(browse, WenJobListActivity.class);
        assertEquals(8, listed());
        assertTrue(Ui.texts(list).contains("快捷物流有限公司"));
    }

    @Test
    public void regionSearch() {
        WenSearchActivity tab = quickTab();
        tab.findViewById(R.id.wensearch_location_imageview).performClick();
        QingSelectRegionActivity regions = follow(tab, QingSelectRegionActivity.class);
        // Choosing a region tab first makes the pager show that area's districts, among which 旺角
        // is tapped.
        tap(regions.findViewById(R.id.tabs), "九龍");
        tapRow(regions.findViewById(R.id.pager), "旺角");
        WenJobListActivity list = follow(regions, WenJobListActivity.class);
        assertEquals(3, listed());
        assertFalse(Ui.texts(list).contains("尖沙咀"));
    }

    @Test
    public void salarySearchWithTheWheels() {
        WenSearchActivity tab = quickTab();
        tab.findViewById(R.id.wensearch_salary_imageview).performClick();
        NewSelectSalaryActivity salary = follow(tab, NewSelectSalaryActivity.class);
        tap(salary.findViewById(R.id.tabs), "月薪");
        // The wheel rows are 36 dp high, so this gives the drag distance in pixels for one row at
        // the emulated screen density.
        float row = 36 * salary.getResources().getDisplayMetrics().density;
        drag(salary.findViewById(R.id.minwheelview), -3 * row); // $15000; the max wheel follows to $18000
        drag(salary.findViewById(R.id.maxwheelview), -row); // $20000
        // Only the bank pay box is ticked, narrowing the monthly results to 7.
        salary.findViewById(R.id.bank).performClick();
        salary.findViewById(R.id.search_button).performClick();
        WenJobListActivity list = follow(salary, WenJobListActivity.class);
        assertEquals(7, listed());
        assertTrue(Ui.texts(list).contains("月薪 $"));
        assertFalse(Ui.texts(list).contains("時薪"));

        // with neither pay box ticked, cash and bank jobs both come back
        tab.findViewById(R.id.wensearch_salary_imageview).performClick();
        NewSelectSalaryActivity hourly = follow(tab, NewSelectSalaryActivity.class);
        tap(hourly.findViewById(R.id.tabs), "時薪");
        hourly.findViewById(R.id.search_button).performClick();
        follow(hourly, WenJobListActivity.class);
        // An hourly search with no pay box ticked lists 9 jobs, covering both ways of pay.
        assertEquals(9, listed());
    }

    @Test
    public void hoursSearchNeedsAChoice() {
        WenSearchActivity tab = quickTab();
        tab.findViewById(R.id.wensearch_time_imageview).performClick();
        WenHoursSearchActivity hours = follow(tab, WenHoursSearchActivity.class);
        hours.findViewById(R.id.search_button).performClick();
        // Searching with no period chosen is refused with a dialog, which is dismissed so the same
        // screen can be used again.
        Ui.dialogShowing("請選擇工作時段").dismiss();

        tapRow(hours.findViewById(R.id.item_listview), "通宵");
        // Two periods are ticked; the 6 jobs listed below come back for this pair of choices.
        tapRow(hours.findViewById(R.id.item_listview), "週末");
        hours.findViewById(R.id.search_button).performClick();
        WenJobListActivity list = follow(hours, WenJobListActivity.class);
        assertEquals(6, listed());
        assertTrue(Ui.texts(list).contains("商場保安員"));
    }

    @Test
    public void filterNeedsAConditionAndNarrowsTheList() {
        WenSearchActivity tab = quickTab();
        tab.findViewById(R.id.wensearch_jobtotal_textview).performClick();
        WenJobListActivity list = follow(tab, WenJobListActivity.class);
        assertEquals(20, listed());
        // The filter view is invisible on list screens, but performClick still runs its listener.
        list.findViewById(R.id.titlebar_filter_textview).performClick(); // 篩選: the list screens keep it invisible
        NewWenFilterActivity filter = follow(list, NewWenFilterActivity.class);
        filter.findViewById(R.id.titlebar_func_textview).performClick();
        // Confirming the filter with no condition chosen is refused before any picker has been
        // used.
        Ui.dialogShowing("請選擇查詢條件").dismiss();

        filter.findViewById(R.id.region_layout).performClick();
        QingSelectRegionActivity regions = follow(filter, QingSelectRegionActivity.class);
        tap(regions.findViewById(R.id.tabs), "新界");
        tapRow(regions.findViewById(R.id.pager), "沙田");
        regions.findViewById(R.id.titlebar_func_textview).performClick();
        // The region is handed to the filter screen only after the picker's confirm button has set
        // its result.
        answer(filter, regions);
        filter.findViewById(R.id.hours_layout).performClick();
        NewSelectHoursActivity hours = follow(filter, NewSelectHoursActivity.class);
        tapRow(hours.findViewById(R.id.item_listview), "週末");
        hours.findViewById(R.id.titlebar_func_textview).performClick();
        answer(filter, hours);
        assertTrue(Ui.texts(filter).contains("新界:沙田"));
        assertTrue(Ui.texts(filter).contains("週末"));

        filter.findViewById(R.id.titlebar_func_textview).performClick();
        // The filter's own result goes to the list screen, which reloads with both conditions
        // applied.
        answer(list, filter);
        Ui.waitFor("the jobs in 沙田 at weekends", () -> WenJobListActivity.jobAdapter.getCount() == 2);
        assertTrue(Ui.texts(list).contains("兒童手工班導師"));
    }
}
