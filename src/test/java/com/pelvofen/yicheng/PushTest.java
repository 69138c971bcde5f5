/*
 * Sends JPush notification-opened broadcasts and checks both routes in PushReceiver. With
 * MainActivity in front, PusgActivity is started without FLAG_ACTIVITY_NEW_TASK; with MainActivity
 * stopped, the receiver starts PusgActivity itself in a new task. It then checks that PusgActivity
 * loads the link, shows the page title, and goes back to MainActivity from both its back view and
 * the back key.
 */
package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    private static Intent opened(String extras) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        intent.addCategory("com.pelvofen.yicheng");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // null means the broadcast led to no activity start.
        return nextStarted();
    }

    @Test
    public void openedNotificationShowsItsLinkThroughTheMainScreen() {
        launchMain("{}");
        Intent push = opened("{\"linkUrl\":\"http://203.0.113.10/News.aspx?id=3\"}");
        assertEquals(PusgActivity.class.getName(), push.getComponent().getClassName());
        // Without FLAG_ACTIVITY_NEW_TASK, this start did not come from the receiver's own
        // startActivity branch.
        assertEquals(0, push.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The started intent is reused to build the page, so pushUrl reaches it exactly as sent.
        PusgActivity page = Robolectric.buildActivity(PusgActivity.class, push).setup().get();
        assertEquals("http://203.0.113.10/News.aspx?id=3", loaded(page, R.id.PushWeb));
        WebView web = page.findViewById(R.id.PushWeb);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新品上市");
        assertEquals("新品上市", ((TextView) page.findViewById(R.id.PushTitle)).getText().toString());
        page.findViewById(R.id.PushBack).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        pressBack(page);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openedNotificationStartsThePageItselfWhenTheMainScreenIsStopped() {
        // With main stopped, the receiver takes its branch that starts PusgActivity itself.
        startMain("{}").pause().stop();
        Intent push = opened("{\"linkUrl\":\"http://203.0.113.10/News.aspx?id=4\"}");
        assertEquals(PusgActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, push.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("http://203.0.113.10/News.aspx?id=4", push.getStringExtra("pushUrl"));
    }

    @Test
    public void notificationWithoutLinkOpensNothing() {
        launchMain("{}");
        // JSON without linkUrl, text that is not JSON and a null extra each start nothing.
        assertNull(opened("{\"title\":\"x\"}"));
        assertNull(opened("not json"));
        assertNull(opened(null));
    }
}
