/*
 * Robolectric tests of the quick tab's map search, shake search and job detail contact options,
 * run against the local server. The map test feeds a simulated GPS fix, grants the location
 * permission by calling the result callback itself, then taps markers by coordinates and pages
 * through a marker's jobs. The shake test adds an accelerometer before the shake screen starts and
 * sends it a still reading and a strong one. The detail test uses apply to pick an option from the
 * apply popup, then checks the dial intent, the mail chooser, the WhatsApp paths with and without
 * the package installed, the WeChat prompt, and that the pager loads another page when it reaches
 * its last job.
 */
package com.zalmerio.android;

import static com.zalmerio.android.PortalJobsTest.current;
import static com.zalmerio.android.QuickSearchTest.follow;
import static com.zalmerio.android.QuickSearchTest.quickTab;
import static com.zalmerio.android.QuickSearchTest.tap;
import static com.zalmerio.android.QuickSearchTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import com.zalmerio.android.activity.WenJobDetailActivity;
import com.zalmerio.android.activity.WenMapSearchActivity;
import com.zalmerio.android.activity.WenSearchActivity;
import com.zalmerio.android.activity.WenShakeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Quick job seeker (tab 快搵): map search nearby, shake for a job, job detail and contact (jobs C9-C11). */
@RunWith(RobolectricTestRunner.class)
public class QuickDetailTest {
    @Before
    public void server() {
        Ui.serve();
    }

    @Test
    public void mapShowsTheJobsNearTheFixAndOpensOne() {
        WenSearchActivity tab = quickTab();
        tab.findViewById(R.id.wensearch_map_imageview).performClick();
        WenMapSearchActivity map = follow(tab, WenMapSearchActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.3193); // 旺角
        fix.setLongitude(114.1694);
        // The fix is set before permission is granted, so it is waiting when the screen starts
        // asking for location.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the screen asks for the location permission, and the user allows it
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Ui.next(map).getAction());
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission dialog never runs under Robolectric, so the test grants the permission
        // and then calls the screen's callback with a granted result.
        map.onRequestPermissionsResult(111, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Ui.waitFor("the jobs within 5 km", () -> Ui.texts(map).contains("附近有 15 份好工"));

        tap(map.findViewById(R.id.map), "22.28, 114.185"); // the marker in 銅鑼灣
        Ui.waitFor("銅鑼灣's jobs", () -> Ui.texts(map.findViewById(R.id.iteminfo_listview)).contains("零售店務員"));
        // Only the tapped marker's jobs are listed; a job from another marker must be absent.
        assertFalse(Ui.texts(map.findViewById(R.id.iteminfo_listview)).contains("店舖清潔員"));
        // after the marker tap, 下一個 shows page 2's one job, and its row opens that job
        tap(map.findViewById(android.R.id.content), "下一個");
        // startsWith makes sure page 2's single job has replaced page 1's rows rather than being
        // added after them.
        Ui.waitFor("page 2", () -> Ui.texts(map.findViewById(R.id.iteminfo_listview)).startsWith("商場保安員"));
        tapRow(map.findViewById(R.id.iteminfo_listview), "商場保安員");
        assertTrue(Ui.texts(current(follow(map, WenJobDetailActivity.class))).contains("商場保安員 | 星光零售集團"));
        tap(map.findViewById(R.id.map), "22.2783, 114.1747"); // the marker in 灣仔: 店舖清潔員, then 分店經理
        Ui.waitFor("灣仔's jobs", () -> Ui.texts(map.findViewById(R.id.iteminfo_listview)).contains("分店經理"));
        tapRow(map.findViewById(R.id.iteminfo_listview), "分店經理");
        WenJobDetailActivity detail = follow(map, WenJobDetailActivity.class);
        assertTrue(Ui.texts(current(detail)).contains("分店經理 | 好味茶餐廳有限公司"));
    }

    @Test
    public void shakeShowsARandomJob() {
        WenSearchActivity tab = quickTab();
        SensorManager sensors = (SensorManager) tab.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the shake screen starts, so its getDefaultSensor
        // lookup finds one to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        tab.findViewById(R.id.wensearch_shake_imageview).performClick();
        WenShakeActivity shake = follow(tab, WenShakeActivity.class);
        SensorManager shaken = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = shaken.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // held still: gravity alone loads nothing
        shadowOf(shaken).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 0, 9.8f}).build());
        // Runs any posted work so that a wrongly triggered load would show up before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertFalse(Ui.texts(shake).contains("刊登日期"));

        // A strong sideways reading on top of gravity counts as a shake and loads a job card.
        shadowOf(shaken).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {25, 3, 9.8f}).build());
        Ui.waitFor("a job card", () -> Ui.texts(shake).contains("刊登日期:2026-"));
        // The card's title is kept to check that the detail screen opened for the same job.
        String title = ((TextView) shake.findViewById(R.id.listitem_wenjoblist_title_textview)).getText().toString();
        shake.findViewById(R.id.iteminfo_layout).performClick();
        assertTrue(Ui.texts(follow(shake, WenJobDetailActivity.class)).contains(title));
    }

    private static void apply(WenJobDetailActivity detail, String how) {
        // The apply button opens a popup; the option is tapped by its label in the latest popup
        // window's content.
        detail.findViewById(R.id.apply_button).performClick();
        tap(shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView(), how);
    }

    @Test
    public void jobDetailOffersPhoneEmailWhatsAppAndWeChat() {
        WenSearchActivity tab = quickTab();
        tapRow(tab.findViewById(R.id.wensearch_listview), "分店經理");
        WenJobDetailActivity detail = follow(tab, WenJobDetailActivity.class);
        assertTrue(Ui.texts(detail).contains("分店經理 | 好味茶餐廳有限公司"));
        assertTrue(Ui.texts(detail).contains("月薪 $25000-$30000"));

        apply(detail, "電話");
        Intent dial = Ui.next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:98765432", dial.getDataString());
        ViewPager pager = detail.findViewById(R.id.item_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager's children are tagged with their position, so only the page whose tag
            // equals the current item gets its phone button clicked.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).findViewById(R.id.phone_button).performClick(); // the page's 致電
            }
        }
        assertEquals("tel:98765432", Ui.next(detail).getDataString());

        apply(detail, "電郵");
        // The mail intent arrives wrapped in a chooser, so the real one is read from its
        // EXTRA_INTENT.
        Intent mail = Ui.next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"boss@haomei.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2026年11月25日"));

        apply(detail, "WhatsApp"); // not installed yet
        ((AlertDialog) Ui.dialogShowing("分店經理")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("WhatsApp 沒有安裝", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp makes the next attempt offer the message edit
        // dialog and start a chat intent for that package.
        shadowOf(detail.getPackageManager()).installPackage(whatsapp);
        apply(detail, "WhatsApp");
        ((AlertDialog) Ui.dialogShowing("編輯發送的內容")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chat = Ui.next(detail);
        assertEquals("com.whatsapp", chat.getPackage());
        // The dialled number gets 852 put in front, so the 8-digit number becomes 11 digits in the
        // send link.
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=85298765432&text="));

        apply(detail, "WeChat");
        Ui.dialogShowing("Please install WeChat.");

        pager.setCurrentItem(19); // the last job of the page: the next page comes
        // The adapter count grows from the page's jobs to 22 once the next page has been appended.
        Ui.waitFor("page 2 in the pager", () -> pager.getAdapter().getCount() == 22);
    }
}
