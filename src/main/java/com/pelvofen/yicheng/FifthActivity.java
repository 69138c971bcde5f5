/*
 * Hosts the user-center page in a JavaScript-enabled WebView and decides what happens to every
 * link it opens; the listener always returns true, so the WebView never loads a URL on its own.
 * Links are kept in place, shared, sent to the QR scanner, stopped, or re-sent as a "clickedUrl"
 * broadcast limited to this app's package. A downward drag at the top of the page reloads the user
 * center and shows the header view for 800 ms. A leftward swipe dismisses MainActivity's shared
 * popupWindow and clears it to null. A receiver for "ErWeiMa" broadcasts, registered in onCreate
 * and removed in onDestroy, passes scan results to the page's ScanCodeCallBack function.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.client.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FifthActivity extends Activity {
	WebView webHome;
	RelativeLayout userheader;
	BroadcastReceiver QRreceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webcontent);
		MyApplication.getInstance().addActivity(this);
		webHome=(WebView)findViewById(R.id.WebContent);
		userheader =(RelativeLayout)findViewById(R.id.header);

		webHome.getSettings().setJavaScriptEnabled(true);
		webHome.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webHome.setOnTouchListener(new View.OnTouchListener() {
			// Held in the listener object, so the down coordinates stay available when the
			// matching up event arrives.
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
					// The pull counts only when the page is scrolled to the top and the finger
					// moved down more than 350 px. For example, a press at y=100 and a release at
					// y=500 gives 400 and triggers.
					if(v.getScrollY() == 0&&newY-oldY>350){
						userheader.setVisibility(View.VISIBLE);
						webHome.loadUrl("http://203.0.113.10/UserManage/UserCenter.aspx");
						// After 800 ms the header is hidden again and focus returns to the page.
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
		webHome.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url", "-=-=user==-"+url);
				if(!url.contains("http")){
					if(url.contains("scanqr")){
						Intent intent = new Intent(FifthActivity.this,CaptureActivity.class);
						startActivity(intent);
					}else{
						webHome.stopLoading();
					}
				}else if(url.contains("?referrer=")){
					// Keeps only the part before "?referrer=". For example, "…/a.aspx?referrer=x"
					// loads "…/a.aspx".
					String desUrl = url.split("[?]referrer=")[0];
					webHome.loadUrl(desUrl);
				}else if(url.contains("openmode=self")){
					webHome.loadUrl(url);
					
				}else if(url.equals("http://203.0.113.10/UserLogin.aspx")){
					webHome.loadUrl(url);
					
				}else if(MainActivity.popupWindow!=null){
					webHome.stopLoading();
				}
				else if(url.equals("http://203.0.113.10/UserManage/UserCenter.aspx")){
					webHome.loadUrl(url);
				}
				else if(url.startsWith("appcall://share")){
					try {
						String decodeText = URLDecoder.decode(url.split("[?]content=")[1], "UTF-8");
						// desUrl, the text after the first "下载：", is used only in the log; the
						// full decoded text is what gets shared.
						String desUrl = decodeText.contains("下载：") ? decodeText.split("下载：", 2)[1] : decodeText;
						Log.e("url", "-=-=decode==-" + desUrl);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain"); //分享文本
						intent.putExtra(Intent.EXTRA_TEXT, decodeText);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent, "选择分享"));
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					
				}
				else{
					webHome.stopLoading();
					// Restricts the broadcast to this app's own receivers, which get the URL in
					// the "touchUrl" extra.
					Intent intent=new Intent("clickedUrl");
					intent.setPackage(getPackageName());
					intent.putExtra("touchUrl", url);
					sendBroadcast(intent);
				}
				return true;
			}
		});
		webHome.setWebChromeClient(new WebChromeClient(){});
		// Only the first load carries "accesstype=app"; the pull-down reload and the matching
		// branch above use the bare address.
		webHome.loadUrl("http://203.0.113.10/UserManage/UserCenter.aspx?accesstype=app");
		
		QRreceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent intent) {
					String QRmyCode = intent.getStringExtra("scan_result");
			        Log.e("url", "----"+QRmyCode);
					if (QRmyCode != null) {
						// 扫描结果作为转义后的字符串字面量传入脚本
						webHome.loadUrl("javascript:ScanCodeCallBack("+JSONObject.quote(QRmyCode)+")");
			        }else{
			        	Toast.makeText(FifthActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
			        }
				}
		};
		IntentFilter filter=new IntentFilter("ErWeiMa");
		registerReceiver(QRreceiver, filter);
		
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
		protected void onDestroy() {
			// Pairs with registerReceiver in onCreate.
			unregisterReceiver(QRreceiver);
			super.onDestroy();
		}


	}
