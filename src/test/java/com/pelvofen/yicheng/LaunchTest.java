/*
 * Checks what MainActivity does when it starts against the config that AppTestBase serves. It
 * checks the six TabHost tabs and the activity each one starts, the update dialog shown for a
 * newer version and its buttons, and the absence of a dialog when the download is hosted
 * elsewhere. It also checks that the screen is up before the config arrives.
 */
package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's start: MainActivity launched as the launcher does, against a config served on 127.0.0.1. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsSixTabsOnTheFirstAndNoDialogWithoutNewerVersion() {
        // forceUpdate is true here and still no dialog appears, so the force flag alone does not
        // raise one at version 1.
        MainActivity main = launchMain("{\"version\":1,\"forceUpdate\":true,\"appdownurl\":\"http://127.0.0.1/a.apk\"}");
        TabHost tabs = main.getTabHost();
        assertEquals("页面1", tabs.getCurrentTabTag());
        Class<?>[] pages = {HomeActivity.class, SecondAvtivity.class, ThirdAcyivity.class,
                FouthActivity.class, FifthActivity.class, MenuActivity.class};
        for (int i = 0; i < pages.length; i++) {
            // Each tab's content is an intent whose component names the activity the TabHost
            // starts for tags 页面1 to 页面6.
            Intent content = shadowOf(shadowOf(tabs).getSpecByTag("页面" + (i + 1))).getContentAsIntent();
            assertEquals(pages[i].getName(), content.getComponent().getClassName());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Launches with a newer version on offer; its dialog's sure button opens the download. */
    private AlertDialog updateDialog(boolean force) {
        launchMain("{\"version\":2,\"forceUpdate\":" + force + ",\"appdownurl\":\"http://127.0.0.1/new.apk\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In both the forced and the optional dialog, the positive button opens appdownurl with
        // ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/new.apk", view.getDataString());
        return dialog;
    }

    @Test
    public void forcedUpdateOffersOnlyDownload() {
        assertEquals(View.GONE, updateDialog(true).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void optionalUpdateCanBeCancelled() {
        assertEquals(View.VISIBLE, updateDialog(false).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void downloadOnAnotherServerIsNotOffered() {
        // The version and force flag match a case that shows the dialog; only the host differs,
        // and that alone keeps the dialog away.
        launchMain("{\"version\":2,\"forceUpdate\":true,\"appdownurl\":\"http://other.example/new.apk\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screenShowsBeforeTheConfigArrives() {
        // With the latch held, the server does not answer, so setup returns before any config is
        // read.
        CountDownLatch answer = new CountDownLatch(1);
        MainActivity main = startMain("{\"version\":2,\"forceUpdate\":false,\"appdownurl\":\"http://127.0.0.1/new.apk\"}", answer).get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer.countDown();
        // waitFor turns the looper while the fetch finishes, and the dialog appears only after
        // that.
        waitFor(() -> main.resultUp != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
