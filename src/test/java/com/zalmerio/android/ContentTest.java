/*
 * Robolectric tests that drive the content screens, either from the main screen or by direct
 * launch. They check the intents those screens start, the text they show, and the URLs or HTML
 * their web views receive. Each flow passes the intent from one step to open, which builds the
 * activity that the intent names, so the next screen starts with the extras a real launch would
 * give it. tab stores the main activity in a field, and sideMenu reads that field, so sideMenu
 * calls tab first.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.zalmerio.android.activity.ArticleDetailActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.RegistrationQuickERActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Events, news, articles, the privacy and terms pages, sharing a job (jobs E1-E6). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    @Before
    public void server() {
        Ui.serve();
    }

    private MainActivity main;

    /** The main screen with the tab chosen; returns the activity the tab shows. */
    private Activity tab(int index) {
        // Each call builds a new main activity and replaces the field, so every tab or side-menu
        // flow starts from a fresh screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabHost is a static field of MainActivity, and it is read only after the build above.
        MainActivity.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        return Ui.currentTab(main);
    }

    /** Opens the main screen's side menu and taps its row that shows the text. */
    private Intent sideMenu(String row) {
        tab(0);
        // The side-menu button is in the title bar of the main activity, not in the tab's
        // activity.
        main.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        tapRow(main.findViewById(R.id.item_listview), row);
        return Ui.next(main);
    }

    /** Starts the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            // The activity class is looked up by the component's name, so the intent must be
            // explicit; an intent without a component fails here with a null component.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A name that does not resolve fails the test as an assertion error rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Waits until the list shows the text, and taps the row that shows it. */
    private static void tapRow(ListView list, String text) {
        // Only rows that are laid out are child views, so the text must be shown before the loop
        // scans them; if no child matches, the method returns without clicking.
        Ui.waitFor(text + " in the list", () -> Ui.texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.texts(list.getChildAt(i)).contains(text)) {
                // The adapter position comes from getPositionForView, since a child's index and
                // its list position differ once the list scrolls.
                list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
                return;
            }
        }
    }

    @Test
    public void eventsListOpensTheEventPage() {
        Activity hot = tab(3);
        ListView list = hot.findViewById(R.id.whathot_listview);
        tapRow(list, "零售業招聘日");
        // The message is the list's text, so a failure shows what was on screen.
        assertTrue(Ui.texts(list), Ui.texts(list).contains("職業博覽2027 | 2027-01-16"));
        Intent page = Ui.next(hot);
        // The event opens as a view intent on its page URL, not as an in-app screen.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.careerboard.example/portal/static/event2.html", page.getDataString());
    }

    @Test
    public void newsShowsTwoPerCategoryAndMoreListsThemAll() {
        Activity news = tab(4);
        ListView list = news.findViewById(R.id.article_listview);
        Ui.waitFor("the news sections", () -> Ui.texts(list).contains("職場新聞"));
        String shown = Ui.texts(list);
        // The joined texts show that the first category lists exactly two articles before the next
        // category's heading.
        assertTrue(shown, shown.contains("求職貼士 | 面試前要準備的五件事 | 2026-12-10 | 履歷表寫作要點 | 2026-12-03 | 職場新聞"));
        // The more button sits in the first row, so it opens the first category in full.
        list.getChildAt(0).findViewById(R.id.newssection_more_imageview).performClick();
        Activity all = open(Ui.next(news));
        // An article that was not among the first two proves that the whole category is listed.
        Ui.waitFor("the whole category", () -> Ui.texts(all).contains("轉工前要考慮的三件事 | 2026-11-20"));
        assertTrue(Ui.texts(all).contains("求職貼士"));
    }

    @Test
    public void articlesFromTheSideMenuOpenTheirDetail() {
        // The side-menu row opens the article list, which shows the row's own text as its title.
        Activity articles = open(sideMenu("資訊/文章"));
        assertTrue(Ui.texts(articles).contains("資訊/文章"));
        tapRow(articles.findViewById(R.id.article_listview), "零售業年尾招聘高峰");
        Intent detail = Ui.next(articles);
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the category name as its title and the article's index as its
        // position, 0 for the first article here; -1 would mean the extra is missing.
        assertEquals("職場新聞", detail.getStringExtra("title"));
        assertEquals(0, detail.getIntExtra("position", -1));
    }

    @Test
    public void articleDetailShowsTheBodyFromTheServer() {
        Activity news = tab(4);
        tapRow(news.findViewById(R.id.article_listview), "履歷表寫作要點");
        ArticleDetailActivity detail = open(Ui.next(news));
        assertTrue(Ui.texts(detail).contains("求職貼士"));
        // The body appears in the web view only after the screen is set up, so the check waits on
        // the loaded HTML instead of reading it once.
        Ui.waitFor("the article body", () -> html(detail).contains("簡潔清晰"));
        String html = html(detail);
        assertTrue(html, html.contains("履歷表寫作要點") && html.contains("2026-12-03") && html.contains("images/articles/2.png"));
    }

    /** The HTML given to the web views of the pager's pages. */
    private static String html(Activity detail) {
        // Only pages the pager has created are children, so the result covers those pages and not
        // every article; a page whose web view loaded nothing adds an empty string.
        ViewGroup pager = detail.findViewById(R.id.item_viewpager);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL();
            out.append(d == null ? "" : d.data);
        }
        return out.toString();
    }

    @Test
    public void privacyAndTermsPagesOpenTheirUrls() {
        Activity register = open(new Intent(RuntimeEnvironment.getApplication(), RegistrationQuickERActivity.class));
        // Each row holds the view to click, the web view on the opened screen, the title it must
        // show and the URL that web view must load; the last two rows share one web view id.
        Object[][] links = {{R.id.reg_privancy_textview, R.id.privancy_webview, "私隱政策及細則", "https://www.careerboard.example/portal/static/privacy_terms.html"},
                {R.id.agree1_textview, R.id.newtiaokuan_tiaokuan_webview, "條款及細則", "https://www.careers.example/whistle/terms-conditions.html"},
                {R.id.agree1_textview1, R.id.newtiaokuan_tiaokuan_webview, "個人資料聲明", "https://www.careers.example/whistle/pics.html"}};
        for (Object[] link : links) {
            // Every link is clicked on the same registration screen, so each pass reads the next
            // intent that screen started.
            register.findViewById((Integer) link[0]).performClick();
            Activity page = open(Ui.next(register));
            assertTrue(Ui.texts(page), Ui.texts(page).contains((String) link[2]));
            assertEquals(link[3], shadowOf((WebView) page.findViewById((Integer) link[1])).getLastLoadedUrl());
        }
    }

    @Test
    public void shareAJobFromItsDetailPage() {
        Activity search = tab(0);
        ((EditText) search.findViewById(R.id.qs_keyword_edittext)).setText("程式");
        search.findViewById(R.id.qs_quicksearch_button).performClick();
        Activity list = open(Ui.next(search));
        tapRow(list.findViewById(R.id.item_listview), "程式設計員");
        Activity detail = open(Ui.next(list));
        ViewPager pager = detail.findViewById(R.id.item_viewpager);
        // The pager keeps neighbouring pages as children too; the shown page is the one whose tag
        // equals the current item index, and if none matches, page stays null and the next click
        // throws.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) page = pager.getChildAt(i);
        }
        page.findViewById(R.id.detail_open_imageview).performClick();
        page.findViewById(R.id.detail_share_imageview).performClick();
        Intent chooser = Ui.next(detail);
        // Sharing wraps the send intent in a chooser; the shared text joins the job title and its
        // view link with a newline.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("程式設計員\nhttps://www.recruit-portal.example/api/api/jobs/view?job=P1008", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weChatShareAsksToInstallWeChat() {
        Activity quick = tab(1);
        EditText keyword = quick.findViewById(R.id.wensearch_keyword_edittext);
        keyword.setText("導師");
        // The search starts from an Enter key event on the keyword field rather than from a
        // button.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity found = open(Ui.next(quick));
        tapRow(found.findViewById(R.id.item_listview), "兒童手工班導師");
        Activity detail = open(Ui.next(found));
        detail.findViewById(R.id.apply_button).performClick();
        // The apply button shows a popup window; the latest one the application holds is taken,
        // and a row in its content view is clicked next.
        PopupWindow apply = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        apply.getContentView().findViewById(R.id.wechat_layout).performClick();
        Ui.dialogShowing("Please install WeChat.");
    }
}
