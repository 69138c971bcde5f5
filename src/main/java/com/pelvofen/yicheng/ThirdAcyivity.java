/*
 * Shows a member card web page in a WebView and steers its touches and link clicks. A touch
 * listener reloads the page on a pull-down from the top and closes the popup held in
 * `MainActivity` on a left swipe. The WebViewClient sorts every link: some load in place, other
 * http links are broadcast as "clickedUrl", and an appcall share link sets `filePath` and starts
 * `connectNet` on a new thread. That worker downloads the image with `getBitmap`, saves it as a
 * JPEG, then opens a share chooser on the UI thread.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import cn.jpush.android.api.JPushInterface;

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

@SuppressLint("SetJavaScriptEnabled")
public class ThirdAcyivity extends Activity 
{
	WebView webHome;
	RelativeLayout userheader;
	/**
	 * Written on the UI thread by the share branch just before the worker starts, then read by
	 * `connectNet` on that worker.
	 */
	String filePath = "";
	/**
	 * The name is fixed, so each share overwrites the same saved file.
	 */
	String mFileName = "yichengqr.jpg";
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webcontent);		
		MyApplication.getInstance().addActivity(this);
		webHome = (WebView) findViewById(R.id.WebContent);
		userheader = (RelativeLayout) findViewById(R.id.header);
		webHome.getSettings().setJavaScriptEnabled(true);			
		webHome.getSettings().setCacheMode(WebSettings. LOAD_NO_CACHE);
		webHome.setOnTouchListener(new View.OnTouchListener() {					
			// Down coordinates are kept in listener fields so the ACTION_UP case can compare
			// against them.
			float oldY = 0; float oldX = 0; float newY = 0; float newX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldY = event.getY();
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					newY = event.getY();
					newX = event.getX();
					// Pulling down at the top reloads the member card page
					if (v.getScrollY() == 0 && newY - oldY > 350) {
						userheader.setVisibility(View.VISIBLE);
						webHome.loadUrl("http://203.0.113.10/ProductManage/MemberCard.aspx");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								userheader.setVisibility(View.GONE);
								webHome.requestFocus();
							}
						}, 800);
						return true;
					} else if (oldX - newX > 50 && MainActivity.popupWindow!=null) {
						MainActivity.popupWindow.dismiss();
						MainActivity.popupWindow = null;
						return true;
					}
					break;
				default:
					break;
				}
				// Returning false leaves scrolling and taps to the WebView.
				return false;
			}
		});
		webHome.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				Log.e("url", "-=-=cart==-" + url);
				// Checks run in order, so a share link reaches its branch only if it contains
				// "http" (for example in its content value), has no referrer or openmode=self, and
				// no popup is open.
				if (!url.contains("http")) {
					webHome.stopLoading();
					return true;
				} else if (url.contains("?referrer=")) {
					String desUrl = url.split("[?]referrer=")[0];
					webHome.loadUrl(desUrl);
					return true;
				} else if (url.contains("openmode=self")) {
					webHome.loadUrl(url);
					return true;
				} else if (MainActivity.popupWindow != null) {
					webHome.stopLoading();
					return true;
				} else if(url.startsWith("appcall://share")){
					try {
						webHome.stopLoading();
						String[] params = url.split("content=");
						String encodedPath = params[1].replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3D","=");
						filePath = URLDecoder.decode(encodedPath, "UTF-8");
						// The download runs off the UI thread, and `connectNet` reads the
						// `filePath` set just above.
						new Thread(connectNet).start();
						return true;
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}else if(url.equals("http://203.0.113.10/UserManage/UserCenter.aspx")){
					webHome.loadUrl("http://203.0.113.10/ProductManage/MemberCard.aspx");
					return true;
				} else {
					webHome.stopLoading();
					// Other http links are not loaded here. Their address goes out in a broadcast
					// under the extra "touchUrl".
					Intent clickedUrl = new Intent("clickedUrl");
					clickedUrl.putExtra("touchUrl", url);
					sendBroadcast(clickedUrl);
				}
				// Every path returns true, so the WebView itself never follows a link; pages
				// change only through `loadUrl`.
				return true;
			}
		});
		webHome.setWebChromeClient(new WebChromeClient());		
		// The first load adds accesstype=app, but the pull-down reload and the user center
		// redirect use the address without it.
		webHome.loadUrl("http://203.0.113.10/ProductManage/MemberCard.aspx?accesstype=app");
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
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Runs on the worker thread started by the share branch: it downloads, writes the file, then
	 * hands off to the UI thread.
	 */
	private Runnable  connectNet = new Runnable() {
		@Override
		public void run() {
			try {
				 mBitmap = getBitmap(filePath);
				  File dirFile= new File("mnt/sdcard/namecard/");  
				  if(!dirFile.exists()){              
				   // `mkdir` creates only the last directory level.
				   dirFile.mkdir();  
				  }  
		          final File myCaptureFile = new File("mnt/sdcard/namecard/" + mFileName);
		             BufferedOutputStream bos = new BufferedOutputStream(
		                 new FileOutputStream(myCaptureFile));
		             try {
		                 mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		                 bos.flush();
		             } finally {
		                 // The stream is closed even when compress or flush throws.
		                 bos.close();
		             }
		             // the chooser offers the image once it is stored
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
		                     startActivity(Intent.createChooser(intent2pic,"选择分享"));
		                 }
		             });
			} catch (Exception e) {
				// Any download, file or compression failure is only logged, and no chooser
				// appears.
				e.printStackTrace();
			}			
		}
	};
	/**
	 * Makes one GET with a new client and decodes the body only on status 200. Any other status,
	 * or a caught IO error, leaves the result null. The connection manager is shut down on every
	 * path.
	 */
	public Bitmap getBitmap(String path) throws Exception {
        Bitmap bitmap = null;
        HttpGet httpRequest = new HttpGet(path);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                System.out.println(inputStream.available());
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return bitmap;
    }
}
