/*
 * Checks the detail screen, which shows a deliverUrl in a WebView, and the Alipay pay page it
 * hands off to. Each test builds a new activity from an intent and drives the WebView's clients by
 * hand. A received title fills the title bar, link clicks go through the view client, and the back
 * row and back key are checked against a history faked with setCanGoBack.
 */
package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailActivityTest extends AppTestBase {
    /**
     * No server answers this address; the tests only check which URL is loaded or shared.
     */
    private static final String URL = "http://203.0.113.10/Goods.aspx?id=5";

    private static DetailActivity open() {
        return Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("deliverUrl", URL)).setup().get();
    }

    @Test
    public void loadsTheLinkFollowsItsTitleAndSharesIt() {
        DetailActivity detail = open();
        WebView web = detail.findViewById(R.id.webDetail);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "商品详情");
        assertEquals("商品详情", ((TextView) detail.findViewById(R.id.detailTitle)).getText().toString());
        detail.findViewById(R.id.detailShare).performClick();
        assertEquals(URL, shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backRowGoesBackInTheHistoryElseFinishes() {
        DetailActivity detail = open();
        WebView web = detail.findViewById(R.id.webDetail);
        // setCanGoBack fakes history, and the shadow counts goBack calls without moving anywhere.
        shadowOf(web).setCanGoBack(true);
        detail.findViewById(R.id.detailBackView).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        shadowOf(web).setCanGoBack(false);
        detail.findViewById(R.id.detailBackView).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backKeyOnTheLoginPageFinishesDespiteHistory() {
        DetailActivity detail = open();
        WebView web = detail.findViewById(R.id.webDetail);
        shadowOf(web).setCanGoBack(true);
        // On the page titled 用户登录 the back key finishes even though history exists.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户登录");
        pressBack(detail);
        // goBack is never called, so the title alone decides what back does.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void alipayLinksOpenThePayPageAndTextIsShared() {
        DetailActivity detail = open();
        WebView web = detail.findViewById(R.id.webDetail);
        // The content parameter is percent-encoded UTF-8, and the decoded text, including its URL,
        // is shared whole.
        assertEquals("好货http://127.0.0.1/g", sharedText(web, "appcall://share?content=%E5%A5%BD%E8%B4%A7http%3A%2F%2F127.0.0.1%2Fg"));
        // An Alipay gateway URL is passed to PayPageActivity as paymsg, and the detail screen
        // finishes.
        click(web, "http://wappaygw.alipay.com/service/rest.htm?req_data=1");
        Intent pay = nextStarted();
        assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("http://wappaygw.alipay.com/service/rest.htm?req_data=1", pay.getStringExtra("paymsg"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void payPageLoadsTakesItsTitleAndGoesBack() {
        Intent intent = new Intent().putExtra("paymsg", "http://wappaygw.alipay.com/service/rest.htm?req_data=2");
        PayPageActivity pay = Robolectric.buildActivity(PayPageActivity.class, intent).setup().get();
        WebView web = pay.findViewById(R.id.webPay);
        assertEquals("http://wappaygw.alipay.com/service/rest.htm?req_data=2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "支付宝");
        assertEquals("支付宝", ((TextView) pay.findViewById(R.id.payTitle)).getText().toString());
        pay.findViewById(R.id.payBackImg).performClick();
        assertTrue(pay.isFinishing());
        // A second instance is needed for the back key, because the first is already finishing.
        PayPageActivity other = Robolectric.buildActivity(PayPageActivity.class, intent).setup().get();
        pressBack(other);
        assertTrue(other.isFinishing());
    }
}
