/*
 * On each broadcast it receives, reads the connection state of the mobile and wifi networks. It
 * shows a short toast when neither is connected, or when mobile data is connected.
 */
package com.pelvofen.yicheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetConnectedType extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Devices without a mobile or wifi radio report null for that type
			boolean mobConnected=mobNetInfo!=null&&mobNetInfo.isConnected();
			boolean wifiConnected=wifiNetInfo!=null&&wifiNetInfo.isConnected();
			if (!mobConnected&&!wifiConnected) {
				Toast.makeText(context, "没有网络连接!", Toast.LENGTH_SHORT).show();
			}else{
			// When mobile and wifi are both connected, the mobile toast is still shown.
			if (mobConnected) {
				Toast.makeText(context, "手机网络连接!", Toast.LENGTH_SHORT).show();
			}
			if (wifiConnected) {
			} 
			}
		}
		
	
}
