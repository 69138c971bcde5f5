/*
 * Shows the product-cart page in a JavaScript-enabled WebView that never loads links itself. Links
 * containing "openmode=self" load in place. Links without "http", or any link while MainActivity's
 * popupWindow is open, are stopped. All other links go out as a package-limited "clickedUrl"
 * broadcast carrying the URL in "touchUrl". A downward drag at the top of the page reloads the
 * cart and shows the header for 800 ms, and a leftward swipe closes and clears the shared popup.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

@SuppressLint("SetJavaScriptEnabled")
public class FouthActivity extends Activity {
	WebView webHome;
	RelativeLayout userheader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webcontent);
		MyApplication.getInstance().addActivity(this);
		webHome=(WebView)findViewById(R.id.WebContent);
		userheader =(RelativeLayout)findViewById(R.id.header);
		
		webHome.setOnTouchListener(new View.OnTouchListener() {
			// Kept in the listener object so the press position is still known at release.
			float oldX,newX;
			float oldY,newY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldY=event.getY();
					oldX=event.getX();
					break;
				case MotionEvent.ACTION_UP:
					newY=event.getY();
					newX=event.getX();
					// A downward pull of more than 350 px at scroll position 0 reloads the cart
					// without the "accesstype=app" query.
					if(v.getScrollY() == 0&&newY-oldY>350){
						userheader.setVisibility(View.VISIBLE);
						webHome.loadUrl("http://203.0.113.10/ProductManage/ProductCart.aspx");
						new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {	
				            	userheader.setVisibility(View.GONE);
								webHome.requestFocus();
				            }
				        }, 800);
						return true;
					}else if(oldX-newX>50&&MainActivity.popupWindow!=null){
						MainActivity.popupWindow.dismiss();
						MainActivity.popupWindow=null;
						return true;
					}
					break;
			    }
				return false;
			}
			});
		// These settings are applied before the first loadUrl below, so they take effect on the
		// initial page.
		webHome.getSettings().setJavaScriptEnabled(true);
		webHome.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webHome.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!url.contains("http")){
					webHome.stopLoading();
				}else if(url.contains("openmode=self")){
					webHome.loadUrl(url);
				}else if(MainActivity.popupWindow!=null){
					webHome.stopLoading();
				}
				else{
					webHome.stopLoading();
					Intent intent=new Intent("clickedUrl");
					intent.setPackage(getPackageName());
					intent.putExtra("touchUrl", url);
					sendBroadcast(intent);
				}
				// Every branch returns true, so only explicit loadUrl calls ever change the page.
				return true;
			}
		});
		webHome.setWebChromeClient(new WebChromeClient(){});
		webHome.loadUrl("http://203.0.113.10/ProductManage/ProductCart.aspx?accesstype=app");
		
		}
		
		protected void onResume() {
			JPushInterface.onResume(this);
			super.onResume();
		}
		protected void onPause() {
			JPushInterface.onPause(this);
			super.onPause();
		}
		protected void onStop() {
		super.onStop();
		}
}
