/*
 * Stand-in for the JPush push SDK, which no registry serves: only the members the app calls.
 * It starts no push service and reports nothing; the SDK's opened-notification broadcast
 * (ACTION_NOTIFICATION_OPENED with EXTRA_EXTRA) is what the app's PushReceiver takes.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
