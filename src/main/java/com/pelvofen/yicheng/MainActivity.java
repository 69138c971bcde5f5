/*
 * Hosts a six-tab shell of child activities under a shared header whose menu button toggles a
 * web-based popup menu. Links tapped in that popup become broadcasts that this same activity
 * receives: one kind opens a detail screen, one jumps to tab two, and share links start a text or
 * image share. On creation a background task fetches a JSON config and offers a download when it
 * names a higher version code on the config's own host. Receivers are paired by lifecycle: push
 * links between onStart and onStop, connectivity between onResume and onPause, and menu and detail
 * broadcasts between onCreate and onDestroy.
 */
package com.pelvofen.yicheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends TabActivity {

	/**
	 * Update fields filled from the config JSON by MyTaskAd.onPostExecute; version stays 0 when no
	 * valid JSON arrives, so no update is offered.
	 */
	int version = 0;
	boolean forceUpdate = false;
	String downurl = "";
	String resultUp=null;

	RadioButton pagerone, pagertwo, pagerthree, pagerfour, pagerfive, pagersix;

	TabHost tabHost;

	BroadcastReceiver midReceiver,menuReceiver,receiverJpush;
	int bottomY, topY;
	
	/**
	 * Static flag, true only between onResume and onPause.
	 */
	public static boolean isForeground = false;
	
	TextView topImg, bottomImg;
	/**
	 * Last URL opened by midReceiver; it is cleared when a null or repeated URL arrives, so the
	 * next URL opens again.
	 */
	String lastTouchUrl;

	RelativeLayout menuView;
	ImageView menuImg, titleImg, rightImg;
	/**
	 * Tab (1 to 5) to return to when back is pressed on tab six; tab six never overwrites it.
	 */
	private int lastPage =1;
	WebView webContent;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onStart() {
		// Opens PusgActivity for each push broadcast that carries a linkUrl; it is registered here
		// and unregistered in onStop, so each start gets a fresh receiver.
		receiverJpush = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String linkUrl=intent.getStringExtra("linkUrl");
				Log.e("url", "---ACTION_NOTIFICATION_--"+linkUrl);
				if (linkUrl!=null) {
					Intent intent2=new Intent(MainActivity.this, PusgActivity.class);
					intent2.putExtra("pushUrl", linkUrl);
					MainActivity.this.startActivity(intent2);
				}
			}
		};
		IntentFilter filter = new IntentFilter("extrasAction");
		// Only senders holding the app's own push permission can deliver this action.
		registerReceiver(receiverJpush, filter, Manifest.permission.JPUSH_MESSAGE, null);
		super.onStart();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		MyApplication.getInstance().addActivity(this);
		menuImg = (ImageView) findViewById(R.id.menuImg);
		titleImg = (ImageView) findViewById(R.id.titleImg);
		rightImg = (ImageView) findViewById(R.id.user_center);
		
		topImg = (TextView) findViewById(R.id.topImg);
		bottomImg = (TextView) findViewById(R.id.bottomImg);

		webContent = (WebView) findViewById(R.id.mainwebcontent);
		
		menuView = (RelativeLayout) findViewById(R.id.menuView);

		pagerone = (RadioButton) findViewById(R.id.pagerone);
		pagertwo = (RadioButton) findViewById(R.id.pagertwo);
		pagerthree = (RadioButton) findViewById(R.id.pagerthree);
		pagerfour = (RadioButton) findViewById(R.id.pagerfour);
		pagerfive = (RadioButton) findViewById(R.id.pagerfive);
		pagersix = (RadioButton) findViewById(R.id.pagersix);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		Log.e("url","screen Width :"+screenWidth+"  screenHeigh :"+screenHeight);
		// Status bar height in pixels, used below to size and offset the popup; it is 0 if it
		// cannot be read.
		final int height = getStatusBarHeight(MainActivity.this);   //status bar height
		// At density 1.5, 48dip gives 72 pixels and 40dip gives 60.
		final int bottomfenceheight=dip2px(MainActivity.this, 48.0f);
		final int topfenceheight=dip2px(MainActivity.this, 40.0f);
		Log.e("url", "bottpmfenceheight :"+bottomfenceheight+"   topfenceheight :"+topfenceheight+" height:"+height);
		
		myTaskAd= new MyTaskAd();
		// Fetches the update config from the stored configUrl preference, or from a built-in
		// address when none is stored; MyTaskAd.onPostExecute handles the result.
		myTaskAd.execute(PreferenceManager.getDefaultSharedPreferences(this).getString("configUrl", "http://203.0.113.10/appfile/androidconfig.json"));

		// Receives the clickedUrl broadcasts sent from the popup menu and opens DetailActivity
		// with the URL, using the custom enter and exit animations.
		midReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					String touchUrl = intent.getStringExtra("touchUrl");
					Log.e("url", "-main=-aa--" + touchUrl);
					// The != compares references, so a repeat counts only when the same String
					// object arrives; in that case, or when the URL is null, lastTouchUrl is
					// cleared and nothing opens.
					if (touchUrl != null && lastTouchUrl != touchUrl) {
							lastTouchUrl = touchUrl;
							Intent jumpIntent = new Intent(MainActivity.this,
									DetailActivity.class);
							jumpIntent.putExtra("deliverUrl", lastTouchUrl);
							MainActivity.this.startActivity(jumpIntent);
							MainActivity.this.overridePendingTransition(
									R.anim.enter_animation,
									R.anim.exit_animation);
					} else {
							lastTouchUrl = "";
					}
			}				
		};
		
		IntentFilter midFilter = new IntentFilter("clickedUrl");
		registerReceiver(midReceiver, midFilter, Manifest.permission.JPUSH_MESSAGE, null);

		// Toggles the popup menu: a click while a popup is open dismisses it, otherwise a new
		// popup holding a WebView is built and shown.
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Screen Y of the two marker views; bottomY limits the popup height.
				int[] location = new int[2];
				topImg.getLocationOnScreen(location);
				final int topY = location[1];
				bottomImg.getLocationOnScreen(location);
				final int bottomY = location[1];
				String menuUrl;
				// Dots are stripped from the release string, so 4.4 or 4.4.2 (44, 442) select the
				// variant with isandroid44=1.
				if (android.os.Build.VERSION.RELEASE.replace(".", "").startsWith("44")) {
					menuUrl = "http://203.0.113.10/menu.aspx?accesstype=app&isandroid44=1";
				}else {
					menuUrl = "http://203.0.113.10/menu.aspx?accesstype=app";
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					popupView = mLayoutInflater.inflate(R.layout.left_pop, null);
						// The popup is half the screen wide and reaches from the status bar to 80
						// pixels above bottomImg; bottomY 1700 with a 50-pixel status bar gives a
						// height of 1570.
						popupWindow = new PopupWindow(popupView,
								screenWidth / 2, bottomY - height-80);
						Log.e("url", "topY:" + topY + " bottomY:" + bottomY);
						
						final WebView popupWebview = (WebView) popupView.findViewById(R.id.webleftPop);
						popupWebview.getSettings().setJavaScriptEnabled(true);
						popupWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						popupWebview.setWebViewClient(new WebViewClient() {
							
							// Every link is intercepted and returns true, so the popup WebView
							// never navigates itself; each URL is routed to a share, a tab switch
							// or a detail broadcast.
							@Override
							public boolean shouldOverrideUrlLoading(WebView view,
									String url) {
					    			Log.e("url", "--menu---"+url);
									if (url.startsWith("appcall://share")) {
										
										// Image share: the part after ?content= is URL-decoded,
										// the text after the marker string becomes filePath, and
										// connectNet downloads and shares it on a worker thread; a
										// missing part throws ArrayIndexOutOfBoundsException,
										// which is only printed.
										if(url.contains("shareimg")){
											try {
												String[] urls =url.split("[?]content=");
												String decodeUrl = URLDecoder.decode(urls[1], "UTF-8");
												decodeUrl = decodeUrl.split("下载：")[1];
												filePath=decodeUrl;
												
												new Thread(connectNet).start();
											} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
												e.printStackTrace();
											}
											return true;
										}
										
										// URL Decode
										try {
											Intent intent = new Intent(Intent.ACTION_SEND);
											// Text share: the whole decoded content is sent as
											// plain text; decodeUrl, the part after the marker
											// when present, is only logged.
											String[] urls =url.split("[?]content=");
											
											String decodeText = URLDecoder.decode(urls[1], "UTF-8");
											String decodeUrl = decodeText.contains("下载：") ? decodeText.split("下载：", 2)[1] : decodeText;
											Log.e("url", "-=-=decode==-" + decodeUrl);
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT, decodeText);
											// NEW_TASK plus a chooser, so the user picks the
											// target app each time.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(Intent.createChooser(intent, "选择分享"));
										} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
											e.printStackTrace();
										}
										return true;
									}else if (url.equals("http://203.0.113.10/ProductManage/ProductClassify_List.aspx")) {
										Intent orderintent=new Intent("menuOrder");
										orderintent.putExtra("OrderNum", "2");
										MainActivity.this.sendBroadcast(orderintent);
										popupWebview.stopLoading();
										popupWindow.dismiss();
										popupWindow = null;
										return true;
									}else {
										// Any other link reaches midReceiver as a clickedUrl
										// broadcast, and the popup closes.
										Intent intentClickedToMain = new Intent("clickedUrl");
										intentClickedToMain.putExtra("touchUrl", url);
										MainActivity.this.sendBroadcast(intentClickedToMain);
										popupWebview.stopLoading();
										popupWindow.dismiss();
										popupWindow = null;
										return true;
									}

									}
							});
						popupWindow.setAnimationStyle(R.style.AnimationFade);

								// Shown at the left edge and shifted down by half of the status
								// bar height minus 16; a 50-pixel bar gives 17.
								popupWindow.showAtLocation(v,
										Gravity.LEFT, 0, ((height - 16)/2));

								Log.e("url", "(height - 16) / 2:"+((height - 16)/2));
								popupWebview.loadUrl(menuUrl);

					}
				}
		});
		
		rightImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
        // Six tabs, each hosting a child activity under a tag read from string resources; these
        // tags must match the ones passed to setCurrentTabByTag below, in menuReceiver and in
        // dispatchKeyEvent.
        tabHost = getTabHost();
        Intent intent;  // Reusable Intent for each tab
        TabHost.TabSpec spec; 
        
        intent = new Intent().setClass(this, HomeActivity.class);
        spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_1)).setIndicator("1")
                      .setContent(intent);
        tabHost.addTab(spec);
        		
        intent = new Intent().setClass(this, SecondAvtivity.class);
        spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_2)).setIndicator("2")
                      .setContent(intent);
        tabHost.addTab(spec);
        	
        intent = new Intent().setClass(this, ThirdAcyivity.class);
        spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_3)).setIndicator("3")
                      .setContent(intent);
        tabHost.addTab(spec);
        	
        intent = new Intent().setClass(this, FouthActivity.class);
        spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_4)).setIndicator("4")
                      .setContent(intent);
        tabHost.addTab(spec);
       	
        intent = new Intent().setClass(this, FifthActivity.class);
        spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_5)).setIndicator("5")
                      .setContent(intent);
        tabHost.addTab(spec);
       	
        intent = new Intent().setClass(this, MenuActivity.class);
        spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_6)).setIndicator("6")
                      .setContent(intent);
        tabHost.addTab(spec);
       	
        tabHost.setCurrentTab(0);
        
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);
        // Any tab change first closes the popup, then shows the matching tab; tabs one to five
        // record themselves in lastPage.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (popupWindow!= null) {
					popupWindow.dismiss();
					popupWindow=null;
				}
				
				switch(checkedId) {
				
				case R.id.pagerone:
					
					menuImg.setImageResource(R.drawable.dh_36h);

					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_1));
					lastPage = 1;
					
					break;
				case R.id.pagertwo:
					
					menuImg.setImageResource(R.drawable.dh_36h);

					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_2));
					lastPage = 2;

					break;
				case R.id.pagerthree:
					
					menuImg.setImageResource(R.drawable.dh_36h);

					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_3));
					lastPage = 3;

					break;
				case R.id.pagerfour:
					menuImg.setImageResource(R.drawable.dh_36h);

					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_4));
					lastPage = 4;

					break;
				case R.id.pagerfive:
					menuImg.setImageResource(R.drawable.dh_36h);

					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_5));
					lastPage = 5;

					break;
				// Tab six leaves lastPage unchanged, so back can return from it.
				case R.id.pagersix:
					menuImg.setImageResource(R.drawable.dh_36h);

					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_6));

					break;
				
				}
			}
        });
        
        // Handles menuOrder from the popup: whenever OrderNum is present it checks the second
        // radio button and shows tab two.
        menuReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String touchNum=intent.getStringExtra("OrderNum");
				if (touchNum != null) {
					pagertwo.setChecked(true);
					menuImg.setImageResource(R.drawable.dh_36h);
					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_2));
				}
			}
		};
		IntentFilter menuFilter = new IntentFilter("menuOrder");
		registerReceiver(menuReceiver, menuFilter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	/**
	 * Logs the on-screen x and y of bottomImg and changes no state.
	 */
	public void click(View v) {
		View view = findViewById(R.id.bottomImg);
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);
		int x = locations[0];
		int y = locations[1];
		Log.i("System.out", "x:" + x + "y:" + y);
	}

	/**
	 * Reads the status bar dimension id by reflection from the platform's internal resource class
	 * and converts it to pixels; any failure is printed and 0 is returned.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
		Class<?> c = Class.forName("com.android.internal.R$dimen");
		Object obj = c.newInstance();
		Field field = c.getField("status_bar_height");
		int resourceId = Integer.parseInt(field.get(obj).toString());
		statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
		e.printStackTrace();
		}
		return statusBarHeight;
		}
	
	/**
	 * Static, so every instance of this activity shares it; null means no popup is open, and every
	 * dismiss site resets it to null to keep that true.
	 */
	static PopupWindow popupWindow = null;
	View popupView;

	/**
	 * A touch that reaches the activity closes an open popup before normal handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 25dip at density 1.5 is 37.5,
	 * plus 0.5 gives 38.0, so 38.
	 */
	public static int dip2px(Context context, float dipValue) {
	float scale = context.getResources().getDisplayMetrics().density;
	return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Fetches the page at params[0] with Jsoup on a background thread and returns its title, or
	 * null when the fetch fails.
	 */
	public class MyTask extends AsyncTask<String, Void, String> {
		String jsonStr;

		@Override
		protected String doInBackground(String... params) {
			Document doc = null;
			try {
				doc = Jsoup.connect(params[0]).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return (doc != null ? doc.title() : null);
		}

	}
	
	MyTaskAd myTaskAd;

	/**
	 * Downloads the update config on a background thread, then on the UI thread parses it and may
	 * show an update dialog.
	 */
	public class MyTaskAd extends AsyncTask<String, Void, String> {
		String configHost;

		@Override
		protected String doInBackground(String... params) {
			// Host of the config URL, kept for the host check in onPostExecute.
			configHost = Uri.parse(params[0]).getHost();
			HttpGet httpRequest = new HttpGet(params[0]);
			String strResult = "";
            try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// Only a 200 response yields a body; any other status or an exception returns an
				// empty result.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Fields are read in order, so a JSONException stops at the failing key, and it and
			// every later field keep their previous values.
			resultUp = result;
			try {
				JSONObject jsonObjup = new JSONObject(resultUp);
				version = jsonObjup.getInt("version");
				forceUpdate = jsonObjup.getBoolean("forceUpdate");
				downurl = jsonObjup.getString("appdownurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// only a download on the config's own server is offered
			if (version > getVersionCode(MainActivity.this) && configHost.equals(Uri.parse(downurl).getHost()))
			 {
			 // Forced update: the dialog cannot be cancelled and has only the confirm button,
			 // which opens downurl in a viewer app.
			 if(forceUpdate)
			 {
			 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			 builder.setTitle(getResources().getString(R.string.notice_text))
			 .setMessage(getResources().getString(R.string.notice_mseeage))
			 .setCancelable(false)
			 .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			 	@Override
				 public void onClick(DialogInterface dialog, int which) {
			 	Uri uri = Uri.parse(downurl); 
			 	Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			 	startActivity(it);
			 }
			 }).create().show(); 
			 }
			 else
			 { AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			 // Optional update: the same message plus a cancel button that only closes the dialog.
			 builder.setTitle(getResources().getString(R.string.notice_text))
			 	.setMessage(getResources().getString(R.string.notice_mseeage))
				 .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			 	@Override
			 	public void onClick(DialogInterface dialog, int which) {
				 	Uri uri = Uri.parse(downurl);
				 	Intent it = new Intent(Intent.ACTION_VIEW, uri);
				 	startActivity(it);
			 	} 
			 	}) 
			 	.setNegativeButton(getResources().getString(R.string.cancel), null)
			 	.create() 
			 	.show(); }
			 }
		}
	}

	/**
	 * Connectivity receiver, registered in onResume and unregistered in onPause so each
	 * registration is balanced.
	 */
	NetConnectedType myReceiver = new NetConnectedType();

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(this.myReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		// Sets the foreground flag and forwards the lifecycle to JPush before registering the
		// connectivity receiver.
		isForeground = true;
		JPushInterface.onResume(this);
		registerReceiver();
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		unregisterReceiver(myReceiver);
		super.onPause();
	}
	
    @Override
    protected void onStop() {
       // Balances the registration made in each onStart.
       unregisterReceiver(receiverJpush);
        super.onStop();
    }
    
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the config task keeps its onPostExecute from running after destruction; the
		// two receivers registered in onCreate are then dropped.
		myTaskAd.cancel(true);
		unregisterReceiver(midReceiver);
		unregisterReceiver(menuReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled only on key release: an open popup is closed first; otherwise tab six
		// returns to lastPage, and any other tab asks for confirmation before MyApplication's
		// exit. The release is consumed; other events take the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			
			Log.e("url", "--mainBack--");
			if (popupWindow != null) {
                  popupWindow.dismiss();
                  popupWindow=null;
			}else {
				if (pagersix.isChecked()) {
					
					switch (lastPage) {
					case 1:
						pagerone.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_1));
						break;
					case 2:
						pagertwo.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_2));
						break;
					case 3:
						pagerthree.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_3));
						break;
					case 4:
						pagerfour.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_4));
						break;
					case 5:
						pagerfive.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_5));
						break;

					default:
						break;
					}

				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		    		 
					AlertDialog dialog = builder.setTitle(getResources().getString(R.string.exit_text))
					.setMessage(getResources().getString(R.string.ensure_exit))
					.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.getInstance().exit();
						}
					})  
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.create();  
					dialog.show();
				}
			}
			return true;
		}else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Installed versionCode of this package, or 0 when the package info cannot be found; it is
	 * compared with the config's version.
	 */
	public static int getVersionCode(Context context){
		int versionCode = 0;
		 try {
			 PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			 versionCode=pi.versionCode;
			 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
			 }
			 return versionCode;
			 }
	
	
	/**
	 * Image URL set by the share handler before connectNet starts; it is read on the worker
	 * thread.
	 */
	String filePath="";
	private Bitmap mBitmap;
	String mFileName = "InviterQrCode.jpg";

	/**
	 * Worker-thread job: it downloads filePath, stores it as a JPEG at quality 80 in the namecard
	 * directory, then opens a share chooser on the UI thread. Any exception, including a null
	 * bitmap after a non-200 response, is printed, and then no chooser appears.
	 */
	private Runnable connectNet = new Runnable(){
		@Override
		public void run() {
		    try{
		        mBitmap = getBitmap(filePath);

		        File dirFile = new File("mnt/sdcard/namecard/");
	        	// mkdir creates only the last directory level.
	        	if (!dirFile.exists()) {
					dirFile.mkdir();
				}
		        final File myCaptureFile = new File("mnt/sdcard/namecard/"+mFileName);
	        	// The finally block closes the stream even when compression throws.
	        	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	        	try {
	        		mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	        		bos.flush();
	        	} finally {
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
	        			intent2pic.putExtra(Intent.EXTRA_SHORTCUT_ICON,Uri.fromFile(myCaptureFile));
	        			intent2pic.setType("image/*");
	        			startActivity(Intent.createChooser(intent2pic, "选择分享"));
	        		}
	        	});
		    }catch (Exception e){
		        e.printStackTrace();
		    }
		}
	};


	/**
	 * Blocking HTTP GET that decodes the body into a Bitmap; it returns null on a non-200 status
	 * or a network error, and it shuts down the client's connection manager in every case.
	 */
	public Bitmap getBitmap(String path) throws Exception {
        Bitmap bitmap=null;

        HttpGet httpRequest = new HttpGet(path);           

        HttpClient httpclient = new DefaultHttpClient();  

        try {                                         

            //取得HTTP响应  

            HttpResponse httpResponse = httpclient.execute(httpRequest);  

            //若状态码为200 ok  

            if (httpResponse.getStatusLine().getStatusCode() == 200) {  

                HttpEntity httpEntity = httpResponse.getEntity();  

                InputStream is=httpEntity.getContent();

                // Prints only the bytes available without blocking, not the full length.
                System.out.println(is.available());

                bitmap =  BitmapFactory.decodeStream(is);  

                is.close();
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
