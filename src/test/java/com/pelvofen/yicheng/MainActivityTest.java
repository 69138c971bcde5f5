/*
 * Exercises MainActivity after a launch with an empty config. It covers the radio buttons that
 * switch tabs, the menu popup and how its WebView routes links, the toasts from the connectivity
 * receiver, and the back key, which first closes the popup and then asks before finishing every
 * screen. The menu's state is the static MainActivity.popupWindow, which is null while closed, so
 * the tests read it directly.
 */
package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Checking the button is enough to switch the tab; no click is sent.
     */
    private static void check(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).setChecked(true);
    }

    @Test
    public void eachRadioButtonShowsItsTabAndBackLeavesTheMenuTab() {
        MainActivity main = launchMain("{}");
        int[] buttons = {R.id.pagerone, R.id.pagertwo, R.id.pagerthree, R.id.pagerfour, R.id.pagerfive, R.id.pagersix};
        for (int i = 0; i < buttons.length; i++) {
            check(main, buttons[i]);
            assertEquals("页面" + (i + 1), main.getTabHost().getCurrentTabTag());
        }
        // Going to tab 3, then tab 6, then back returns to tab 3 and not tab 1, so back from the
        // menu tab goes to the tab checked before it.
        check(main, R.id.pagerthree);
        check(main, R.id.pagersix);
        pressBack(main);
        assertTrue(((RadioButton) main.findViewById(R.id.pagerthree)).isChecked());
        assertEquals("页面3", main.getTabHost().getCurrentTabTag());
        // That back press raises no exit dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuPopupOpensLoadsAndCloses() {
        MainActivity main = launchMain("{}");
        WebView menu = openMenu(main);
        assertEquals("http://203.0.113.10/menu.aspx?accesstype=app", shadowOf(menu).getLastLoadedUrl());
        main.findViewById(R.id.menuView).performClick();
        assertNull(MainActivity.popupWindow);
        openMenu(main);
        long now = SystemClock.uptimeMillis();
        // A single down event on the activity at 600,400 closes the popup.
        main.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
        assertNull(MainActivity.popupWindow);
    }

    @Test
    public void menuPopupLinks() {
        MainActivity main = launchMain("{}");
        // The link is taken over, the popup closes, and DetailActivity gets the link as
        // deliverUrl.
        assertTrue(click(openMenu(main), "http://203.0.113.10/Goods.aspx?id=7"));
        assertNull(MainActivity.popupWindow);
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://203.0.113.10/Goods.aspx?id=7", detail.getStringExtra("deliverUrl"));

        // The classify-list link starts no activity and switches to tab 2, which is the tab that
        // loads that list in PageTabsTest.
        click(openMenu(main), "http://203.0.113.10/ProductManage/ProductClassify_List.aspx");
        assertNull(nextStarted());
        assertTrue(((RadioButton) main.findViewById(R.id.pagertwo)).isChecked());
        assertEquals("页面2", main.getTabHost().getCurrentTabTag());

        WebView menu = openMenu(main);
        // Decoded, the content holds a space and a full-width colon before the URL, and the
        // chooser offers it unchanged.
        assertEquals("好店 下载：http://127.0.0.1/a", sharedText(menu, "appcall://share?content=%E5%A5%BD%E5%BA%97%20%E4%B8%8B%E8%BD%BD%EF%BC%9Ahttp%3A%2F%2F127.0.0.1%2Fa"));
        assertEquals("好店", sharedText(menu, "appcall://share?content=%E5%A5%BD%E5%BA%97"));
        // A share link without content is still consumed, but it starts no chooser.
        assertTrue(click(menu, "appcall://share"));
        assertNull(nextStarted());
    }

    @Test
    public void connectivityChangeTellsTheNetworkState() {
        MainActivity main = launchMain("{}");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are cleared so that neither is there to report.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idle runs the receiver before the
        // toast is read.
        idle();
        assertEquals("没有网络连接!", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("手机网络连接!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesThePopupThenAsksAndExitFinishesEveryScreen() {
        MainActivity main = launchMain("{}");
        // A DetailActivity built next to main shows that exit reaches screens other than main.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("deliverUrl", "http://203.0.113.10/a.aspx")).setup().get();
        openMenu(main);
        // The first back press only closes the popup.
        pressBack(main);
        assertNull(MainActivity.popupWindow);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pressBack(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets any work posted by the button run before the checks.
        idle();
        assertTrue(main.isFinishing());
        assertTrue(detail.isFinishing());
    }
}
