/*
 * Runs each of the five page-tab activities on its own, once for each row of pages(), with that
 * row's activity and page URL. The tests check that the page loads with accesstype=app, that plain
 * links open DetailActivity while openmode=self links load in place, and that a pull-down at the
 * top shows a header and reloads the bare URL. They also check that with the menu open, links do
 * nothing and a left swipe closes it. Tests that need the main screen launch it first; the
 * pull-down test does not.
 */
package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The five page tabs, each run on its own as the TabHost would start it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PageTabsTest extends AppTestBase {
    private final Class<? extends Activity> page;
    private final String pageUrl;

    public PageTabsTest(Class<? extends Activity> page, String pageUrl) {
        this.page = page;
        this.pageUrl = pageUrl;
    }

    /**
     * name={0} labels each run with its activity class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
                {HomeActivity.class, "http://203.0.113.10/Index.aspx"},
                {SecondAvtivity.class, "http://203.0.113.10/ProductManage/ProductClassify_List.aspx"},
                {ThirdAcyivity.class, "http://203.0.113.10/ProductManage/MemberCard.aspx"},
                {FouthActivity.class, "http://203.0.113.10/ProductManage/ProductCart.aspx"},
                {FifthActivity.class, "http://203.0.113.10/UserManage/UserCenter.aspx"}});
    }

    private Activity start() {
        return Robolectric.buildActivity(page).setup().get();
    }

    /**
     * Sends only a down and an up 100 ms apart, with no move events between them.
     */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void loadsItsPageAndOpensPlainLinksInTheDetailPage() {
        launchMain("{}");
        Activity tab = start();
        // On first load the page URL gets ?accesstype=app appended.
        assertEquals(pageUrl + "?accesstype=app", loaded(tab, R.id.WebContent));
        assertTrue(click(tab.findViewById(R.id.WebContent), "http://203.0.113.10/Goods.aspx?id=9"));
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://203.0.113.10/Goods.aspx?id=9", detail.getStringExtra("deliverUrl"));
    }

    @Test
    public void selfLinksLoadInPlace() {
        launchMain("{}");
        Activity tab = start();
        click(tab.findViewById(R.id.WebContent), "http://203.0.113.10/List.aspx?openmode=self");
        assertEquals("http://203.0.113.10/List.aspx?openmode=self", loaded(tab, R.id.WebContent));
        assertNull(nextStarted());
    }

    @Test
    public void pullDownAtTheTopShowsTheHeaderAndReloads() {
        Activity tab = start();
        View header = tab.findViewById(R.id.header);
        // A drag of 400 px downward, starting near the top, counts as a pull-down.
        swipe(tab.findViewById(R.id.WebContent), 100, 100, 100, 500);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The reload uses the URL without the accesstype query.
        assertEquals(pageUrl, loaded(tab, R.id.WebContent));
        // After 800 ms of looper time the header is hidden again, so its hide is posted with a
        // delay of no more than that.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void withTheMenuOpenLinksOpenNothingAndALeftSwipeClosesIt() {
        MainActivity main = launchMain("{}");
        Activity tab = start();
        // performClick opens the popup, and while it shows, link clicks in the tab's WebView start
        // nothing.
        main.findViewById(R.id.menuView).performClick();
        WebView web = tab.findViewById(R.id.WebContent);
        click(web, "http://203.0.113.10/Goods.aspx?id=9");
        assertNull(nextStarted());
        // A 300 px swipe to the left with a 20 px downward drift closes the popup.
        swipe(web, 400, 100, 100, 120);
        assertNull(MainActivity.popupWindow);
    }
}
