/*
 * Shows the app's menu page in a WebView and turns every link the page tries to open into an
 * action instead of in-place navigation. Share links open the system share chooser. One
 * product-list address sends a "menuOrder" broadcast with OrderNum "2". Any other address is
 * broadcast as "clickedUrl" with the URL, so a receiver registered elsewhere decides what to show.
 * JPush is told when this screen resumes and pauses.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled") public class MenuActivity extends Activity {
		WebView webMenu;
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.webcontent);
			MyApplication.getInstance().addActivity(this);
			webMenu=(WebView) findViewById(R.id.WebContent);
			String osVersion=Build.VERSION.RELEASE;
			// Removing the dots turns a release such as "4.4.2" into "442", so the
			// startsWith("44") test below matches any 4.4.x release.
			osVersion=osVersion.replace(".", "");
			String menuUrl="";
			// Android 4.4 gets a flagged variant of the menu page
			if (osVersion.startsWith("44")) {
				menuUrl="http://app.example:834/yicheng/menu.aspx?accesstype=app&isandroid44=1";
			}else {
				menuUrl="http://app.example:834/yicheng/menu.aspx?accesstype=app";
			}
			
			webMenu.getSettings().setJavaScriptEnabled(true);
			// Every branch below returns true after acting, so the menu WebView never navigates
			// away from the menu page itself.
			webMenu.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view ,final String url) {
					Log.e("url","--menu---"+url);
			        if (url.startsWith("appcall://share")) {
			        	try {
							// Takes the text after the first "?content=" (the ? is escaped as a
							// regex class) and decodes it as UTF-8. If that marker is missing,
							// split gives one element and index 1 throws
							// ArrayIndexOutOfBoundsException. That exception is caught, so nothing
							// is shared but the link still counts as handled.
							final String decodeText=URLDecoder.decode(url.split("[?]content=")[1], "UTF-8");
							String decodeUrl = decodeText.contains("下载：") ? decodeText.split("下载：", 2)[1] : decodeText;
							Log.e("url","-=-=decode==-"+decodeUrl);
				        	Intent intent=new Intent(Intent.ACTION_SEND);
				            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            intent.setType("text/plain");
				            // The whole decoded text is what gets shared.
				            intent.putExtra(Intent.EXTRA_TEXT, decodeText);
				        	startActivity(Intent.createChooser(intent, "选择分享"));
							} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
			            return true;
			        }
					// This is an exact string comparison, so the same page with a query string or
					// a trailing slash falls through to the generic "clickedUrl" broadcast.
					if (url.equals("http://app.example:834/yicheng/ProductManage/ProductClassify_List.aspx")){
				        Intent menuIntent=new Intent("menuOrder");
						menuIntent.putExtra("OrderNum", "2");
						sendBroadcast(menuIntent);
						webMenu.stopLoading();	
					return true;
					}else{
					// The receiver gets the raw, undecoded URL under the "touchUrl" key.
					Intent clickedUrl=new Intent("clickedUrl");
                    clickedUrl.putExtra("touchUrl", url);
                    sendBroadcast(clickedUrl);
                    webMenu.stopLoading();
                    return true;
					}
					}
				
			});
			Log.e("url","--menu-url--"+menuUrl);
			webMenu.loadUrl(menuUrl);

		}
		@Override
		protected void onResume() {
			JPushInterface.onResume(this);
			super.onResume();
		}
		@Override
		protected void onPause() {
			JPushInterface.onPause(this);
			super.onPause();
		}
		

	}
