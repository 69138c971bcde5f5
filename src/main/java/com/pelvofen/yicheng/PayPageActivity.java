/*
 * Shows a payment page in a WebView; its address comes from the "paymsg" intent extra. JavaScript
 * is on, and file and content access are off. The page title is copied into the header TextView as
 * it arrives. Both the back image and the back key close the screen with the detail animations.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled") public class PayPageActivity extends Activity {
	WebView payWeb;
    TextView paytitle;
    ImageView payBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypage_layout);
        paytitle=(TextView) findViewById(R.id.payTitle);
        payBtn=(ImageView) findViewById(R.id.payBackImg);
        payWeb = (WebView) findViewById(R.id.webPay);
        String paymsg=getIntent().getStringExtra("paymsg");
        payWeb.getSettings().setJavaScriptEnabled(true);
        payWeb.getSettings().setAllowFileAccess(false);
        payWeb.getSettings().setAllowContentAccess(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        payWeb.setWebViewClient(new WebViewClient());
        payWeb.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The header follows whatever title the current page reports, so it changes on
				// every in-page navigation.
				paytitle.setText(title);
				super.onReceivedTitle(view, title);
			}
        	
        });
        payWeb.loadUrl(paymsg);
        payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.detail_enter,R.anim.detail_exit);
			}
		});
    }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// The key action is not checked, so one press reaches this branch on both the down event
		// and the up event.
		if ((event.getKeyCode()==KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.detail_enter,R.anim.detail_exit);
		}
		// The back key is still passed to the default handling after finishing.
		return super.dispatchKeyEvent(event);
	}
}
