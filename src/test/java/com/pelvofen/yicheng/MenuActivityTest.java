/*
 * Runs MenuActivity next to a launched MainActivity and checks how its WebView routes links. Share
 * links open a chooser, the classify list switches MainActivity to tab 2, and other pages open in
 * DetailActivity.
 */
package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The menu tab's activity, run on its own as the TabHost would start it. */
public class MenuActivityTest extends AppTestBase {

    @Test
    public void menuPageLinks() {
        MainActivity main = launchMain("{}");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("http://app.example:834/yicheng/menu.aspx?accesstype=app", loaded(menu, R.id.WebContent));
        WebView web = menu.findViewById(R.id.WebContent);

        assertEquals("好店下载：http://127.0.0.1/m", sharedText(web, "appcall://share?content=%E5%A5%BD%E5%BA%97%E4%B8%8B%E8%BD%BD%EF%BC%9Ahttp%3A%2F%2F127.0.0.1%2Fm"));
        assertEquals("好店", sharedText(web, "appcall://share?content=%E5%A5%BD%E5%BA%97"));
        assertTrue(click(web, "appcall://share"));
        assertNull(nextStarted());

        assertTrue(click(web, "http://app.example:834/yicheng/ProductManage/ProductClassify_List.aspx"));
        // idle lets the tab switch reach MainActivity before it is checked.
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.pagertwo)).isChecked());
        assertEquals("页面2", main.getTabHost().getCurrentTabTag());

        assertTrue(click(web, "http://app.example:834/yicheng/Brand.aspx"));
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://app.example:834/yicheng/Brand.aspx", detail.getStringExtra("deliverUrl"));
    }
}
