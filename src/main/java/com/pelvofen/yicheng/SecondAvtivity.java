/*
 * Shows a product category web page full screen in a WebView and keeps link navigation inside the
 * app. A touch listener reloads the page on a long downward swipe at the top of the page. A
 * leftward swipe closes the popup held in MainActivity's static field. A WebViewClient decides for
 * each link whether to load it here, stop it, or broadcast it. Resume and pause are forwarded to
 * JPush.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

@SuppressLint("SetJavaScriptEnabled")
public class SecondAvtivity extends Activity {

	WebView webHome ;
	RelativeLayout userheader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webcontent);
		MyApplication.getInstance().addActivity(this);
		webHome	=	(WebView) findViewById(R.id.WebContent);
		userheader		=	(RelativeLayout)findViewById(R.id.header);
		webHome.getSettings().setJavaScriptEnabled(true);
		webHome.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//webview上下滑触发事件
		webHome.setOnTouchListener(new OnTouchListener(){
			// Coordinates from ACTION_DOWN are kept in the listener so ACTION_UP can measure the
			// swipe.
			float oldY,newY,oldX,newX;
			public boolean onTouch(View view, MotionEvent event){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldY=event.getY();
					oldX=event.getX();
					break;
				case MotionEvent.ACTION_UP:
					newY=event.getY();
					newX=event.getX();
					//页面顶部下拉时重新加载
					if (view.getScrollY()==0&& newY -oldY >350) {
						// The header shows for 800 ms as a refresh cue, then hides and focus
						// returns to the WebView.
						userheader.setVisibility(View.VISIBLE);
						webHome.loadUrl("http://203.0.113.10/ProductManage/ProductClassify_List.aspx");
						// 延时隐藏头部
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								userheader.setVisibility(View.GONE);
								webHome.requestFocus();
							}
						},800);
						// Returning true consumes the up event after the reload.
						return true;
					}
					//左滑调用
					if (oldX- newX > 50&& MainActivity.popupWindow!=null) {
						// Nulling the static field lets later checks, including link handling
						// below, see the popup as closed.
						MainActivity.popupWindow.dismiss();
						MainActivity.popupWindow=null;
						return true;
					}
					break;
				}
				return false;
			}
		});
		 // onCreate runs before layout, so this height is normally 0.
		 int heightweb = webHome.getHeight();
		Log.e("url", "heigh2tweb :"+heightweb);
		 webHome.setWebViewClient(new WebViewClient(){
		        //重写 shouldOverrideUrlLoading 方法，使点击链接后不使用其他的浏览器打开。
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	Log.e("url", "--second---"+url);
		        	if (!url.contains("http")) {
		        		webHome.stopLoading();
					}else 
		        {	
		        	// Links marked openmode=self load here. Other links are stopped, and when no
		        	// popup is open they are broadcast as "clickedUrl" to this package, with the
		        	// URL under "touchUrl".
		        	if (url.contains("openmode=self")) {
		        		webHome.loadUrl(url);
					}else
					{
						if (MainActivity.popupWindow != null) {
							webHome.stopLoading();
						}else{
							webHome.stopLoading();
							Intent intent = new Intent("clickedUrl");
							intent.setPackage(getPackageName());
							intent.putExtra("touchUrl", url);  
							sendBroadcast(intent);
						}
					}
		}
		            // Returning true for every URL keeps all links out of an external browser.
		            return true;
		        }
		    });
		 	webHome.setWebChromeClient(new WebChromeClient());
		 	webHome.loadUrl("http://203.0.113.10/ProductManage/ProductClassify_List.aspx?accesstype=app");
	}

	@Override
	protected void onResume() {
		// JPush is told of resume and pause before each super call.
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
