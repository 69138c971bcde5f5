package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by enabling JavaScript on detailWeb below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailActivity extends Activity{
	WebView detailWeb;
	ImageView detailBack,share;
	TextView detailTitle;
	RelativeLayout detailBackView;
	BroadcastReceiver DQRreceiver;
	
	/**分享的图片**/
	String  filePath="",mFileName="InviterQrCode.jpg"; 
	/**
	 * Last image downloaded by connectNet; it is written on the worker thread, not the UI thread.
	 */
	private Bitmap mBitmap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		MyApplication.getInstance().addActivity(this);
		detailBack =(ImageView)findViewById(R.id.detailBackImg);
		share =(ImageView)findViewById(R.id.detailShare);
		detailTitle=(TextView)findViewById(R.id.detailTitle);
		detailWeb=(WebView)findViewById(R.id.webDetail);
		detailBackView =(RelativeLayout)findViewById(R.id.detailBackView);
		
		// Also reused by the share button as the text it shares. It is read inside anonymous
		// classes, so it must stay effectively final.
		String gotUrl=getIntent().getStringExtra("deliverUrl");
		detailWeb.getSettings().setJavaScriptEnabled(true);
		detailWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		detailWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the URL itself; each branch decides
				// what to load through explicit calls.
				boolean ret = true;
				Log.e("url", "-90=-aa--"+url);
				if(!url.contains("http")){
					if(url.contains("scanqr")){
						Intent intent = new Intent(DetailActivity.this,CaptureActivity.class);
						startActivity(intent);
					}else{
						detailWeb.stopLoading();
					}
				}else if(url.startsWith("http://wappaygw.alipay.com/")){//支付宝支付
					Intent intent = new Intent(DetailActivity.this,PayPageActivity.class);
					intent.putExtra("paymsg", url);
					startActivity(intent);
					// Plays the transition before finish() so that closing this screen is
					// animated.
					overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
					finish();
				}
				else if(url.startsWith("appcall://share")){
					Log.e("url", "-90 contentpage share=-aa--"+url);
					if(url.contains("shareimg")){
						try {
							filePath = URLDecoder.decode(url.split("[?]content=")[1], "UTF-8");
							// Hands the URL to connectNet through the filePath field. The download
							// runs off the UI thread because Android rejects network calls on the
							// main thread.
							new Thread(connectNet).start();
						} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}else{
					try {
						String decodeText = URLDecoder.decode(url.split("[?]content=")[1], "UTF-8");
						Log.e("url", "-=-=decode==-" + decodeText);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain"); //分享文本
						intent.putExtra(Intent.EXTRA_TEXT, decodeText);
						// NEW_TASK is set on the inner send intent; the chooser wraps it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent, "选择分享"));
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					}
				}				
				else if(url.equals("http://203.0.113.10/ProductManage/ProductCart.aspx")){
					detailWeb.loadUrl(url);
				}else{
					// The default WebViewClient returns false here, so the WebView is also allowed
					// to load the URL itself.
					detailWeb.loadUrl(url);
					ret =super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}
		});
		detailWeb.setWebChromeClient(new WebChromeClient(){
			@Override
	         public void onReceivedTitle(WebView view, String title) {
				// The title is shown in the header and is also compared against "用户登录" by both
				// back handlers.
				detailTitle.setText(title);
				super.onReceivedTitle(view, title);
			  }
		});
		detailWeb.loadUrl(gotUrl);
		detailBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.e("url", "-90= = back --aa--"+detailTitle.getText());
				// Inside WebView history, back steps to the previous page, except on the login
				// page, which closes the screen directly.
				if(detailWeb.canGoBack()&&!detailTitle.getText().equals("用户登录")){
					Log.e("url", "-90= = back12 --aa--");
					detailWeb.goBack();
				}else if(detailTitle.getText().equals("用户登录")){
					finish();
					overridePendingTransition(R.anim.detail_enter, R.anim.detail_exit);
				}else{
					finish();
					overridePendingTransition(R.anim.detail_enter, R.anim.detail_exit);
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain"); //分享文本
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); 
				intent.putExtra(Intent.EXTRA_TEXT, gotUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});
		
		DQRreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				// The scanner result comes in the "scan_result" extra. A null value means no
				// usable result, so the user sees a toast instead.
				String QRmyCode = intent.getStringExtra("scan_result");
		        Log.e("url", "----"+QRmyCode);
				if (QRmyCode != null) {
					// 扫描结果作为转义后的字符串字面量传入脚本
					detailWeb.loadUrl("javascript:ScanCodeCallBack("+JSONObject.quote(QRmyCode)+")");
		        }else{
		        	Toast.makeText(DetailActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
		        }
			}
		};
		// Registered for the whole activity lifetime and unregistered in onDestroy.
		IntentFilter filter=new IntentFilter("ErWeiMa");
		registerReceiver(DQRreceiver, filter);
	}
	
	 protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Without this call Android reports a leaked
		// receiver when the activity is destroyed.
		unregisterReceiver(DQRreceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only the key-up of back is handled. Back key-down and every other key fall through to
		// the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Log.e("url", "system--"+detailTitle.getText());
			if(detailWeb.canGoBack()&&!detailTitle.getText().equals("用户登录")){
				detailWeb.goBack();
			}else if(detailTitle.getText().equals("用户登录")){
				finish();
				overridePendingTransition(R.anim.detail_enter, R.anim.detail_exit);
			}else{
				finish();
				Log.e("url", "--detailBack--");
				overridePendingTransition(R.anim.detail_enter, R.anim.detail_exit);
				// Only this branch also forwards the event to the default handling; the other back
				// branches consume it by returning true.
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	private Runnable connectNet = new Runnable() {
		@Override
		public void run() {
			try {  
				// getBitmap returns null on a non-200 status or a failed decode. compress then
				// throws, the outer catch swallows it, and no chooser opens.
				mBitmap=getBitmap(filePath);
				//创建文件夹
		        File dirFile = new File("mnt/sdcard/namecard/"); 
		        if(!dirFile.exists()){ 
		            // mkdir creates only the last directory level, so the parent path must already
		            // exist.
		            dirFile.mkdir(); 
		        } 
				// The file name is fixed, so each image share overwrites the previous file.
				final File myCaptureFile = new File("mnt/sdcard/namecard/"+mFileName); 
		        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile)); 
		        try {
		        	// JPEG quality 80. The stream is closed in finally even if compress fails.
		        	mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos); 
		        	bos.flush(); 
		        } finally {
		        	bos.close(); 
		        }
		        // 图片存好后再分享
		        runOnUiThread(new Runnable() {
		        	@Override
		        	public void run() {
		        		Intent intent2pic = new Intent();
		        		intent2pic.setAction(Intent.ACTION_SEND);
		        		intent2pic.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Uri.fromFile(myCaptureFile));
		        		intent2pic.putExtra(Intent.EXTRA_SUBJECT, Uri.fromFile(myCaptureFile));
		        		intent2pic.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myCaptureFile));
		        		intent2pic.putExtra(Intent.EXTRA_SHORTCUT_ICON, Uri.fromFile(myCaptureFile));
		        		intent2pic.setType("image/*");
		        		startActivity(Intent.createChooser(intent2pic, "选择分享"));
		        	}
		        });
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		}
	};
	
	/**
	 * 获取网络图片资源
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url) throws Exception {
		// Stays null unless the response status is exactly 200. Protocol and IO failures are
		// printed and also yield null, while other exceptions propagate to the caller.
		Bitmap bm = null;
		HttpGet httpRequest = new HttpGet(url); 
		HttpClient httpclient = new DefaultHttpClient();
		try { 
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				System.out.println(is.available());
				bm = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so connections are released on success, non-200 status or failure.
			httpclient.getConnectionManager().shutdown();
		}
		return bm;
	}
}
