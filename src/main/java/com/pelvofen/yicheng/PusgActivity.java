/*
 * Opens the page from a push notification, whose address arrives as the "pushUrl" extra, in an
 * uncached WebView. The page title is mirrored into a header. The static isForeground flag records
 * whether this screen is between onResume and onPause, so other code can read it. The back image
 * and the back key both start MainActivity with the back animations; only the key also finishes
 * this activity.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled") public class PusgActivity extends Activity {
    /**
     * Static, so it is shared by every instance. It is set true in onResume and false in onPause.
     */
    public static boolean  isForeground = false;
WebView pushweb;
BroadcastReceiver receiverJpush;
ImageView pushBack;
TextView currentTitle;
String linkUrl;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.push_pager);
    MyApplication.getInstance().addActivity(this);
    currentTitle=(TextView) findViewById(R.id.PushTitle);
    pushBack=(ImageView) findViewById(R.id.PushBack);
    pushweb=(WebView) findViewById(R.id.PushWeb);
    currentTitle.setVisibility(View.VISIBLE);
    pushBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // This activity is not finished here, so it stays on the back stack under
            // MainActivity.
            Intent intent=new Intent(PusgActivity.this,MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enterback,R.anim.anim_exitback);
		}
	});
    pushweb.getSettings().setJavaScriptEnabled(true);
    pushweb.getSettings().setAllowFileAccess(false);
    pushweb.getSettings().setAllowContentAccess(false);
    // LOAD_NO_CACHE makes every load fetch from the network rather than reuse cached pages, so
    // pushed content is current.
    pushweb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    pushweb.setWebViewClient(new WebViewClient(){

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Clicked links are loaded into this same WebView rather than opened elsewhere.
			pushweb.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);

		}
    	
    });
    pushweb.setWebChromeClient(new WebChromeClient(){

		@Override
		public void onReceivedTitle(WebView view, String title) {
			currentTitle.setText(title);
			super.onReceivedTitle(view, title);
		}
    	
    	}
    );
    
    // The address is read once in onCreate from the launching intent.
    final String pushUrl=getIntent().getStringExtra("pushUrl");
    Log.e("url","---_NOTIFICATION_--"+pushUrl);
    pushweb.loadUrl(pushUrl);
    
    }
    @Override
protected void onResume() {
    isForeground = true;
    super.onResume();
}
@Override
protected void onPause() {
    isForeground = false;
    super.onPause();
}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on ACTION_UP makes a single press trigger this once rather than on both key
		// events.
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP) {
			 Intent intent=new Intent(this,MainActivity.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.anim_enterback,R.anim.anim_exitback);
		        finish();
		}
		return super.dispatchKeyEvent(event);
	}


}
