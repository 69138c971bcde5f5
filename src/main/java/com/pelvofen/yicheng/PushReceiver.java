/*
 * Takes linkUrl from the JSON in a notification's JPush extra and routes it on one of two paths: a
 * permission-guarded extrasAction broadcast when MainActivity is in front, or a direct start of
 * PusgActivity otherwise.
 */
package com.pelvofen.yicheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands an opened push notification's linkUrl on to the main screen, or opens it itself. */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String linkUrl;
		try {
			linkUrl = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getString("linkUrl");
		} catch (JSONException | NullPointerException e) {
			Log.e("url", "---NOTIFICATION_OPENED without linkUrl--" + e);
			return;
		}
		if (MainActivity.isForeground) {
			Intent extras = new Intent("extrasAction");
			extras.putExtra("linkUrl", linkUrl);
			context.sendBroadcast(extras, Manifest.permission.JPUSH_MESSAGE);
		} else {
			Intent push = new Intent(context, PusgActivity.class);
			push.putExtra("pushUrl", linkUrl);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(push);
		}
	}
}
