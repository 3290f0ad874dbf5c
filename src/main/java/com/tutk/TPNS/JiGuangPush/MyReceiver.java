/*
 * Handles JPush broadcasts only while PushControl.CURRENT_JIGUANG_PUSH is set. A new registration
 * id is stored in JiGuangPush.JPUSH_REG_ID and registered with the push server at once. A custom
 * message has its JSON extra parsed and is shown through PushControl.showNotification. Other
 * actions are only logged. For every broadcast, formatExtras first flattens the extras into one
 * log string.
 */
package com.tutk.TPNS.JiGuangPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tutk.TPNS.PushControl;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the flag off, every broadcast is ignored, so no registration and no notification
        // happen.
        if (!PushControl.CURRENT_JIGUANG_PUSH) {
            return;
        }

        // Any exception while handling, including one from a broadcast without extras, is caught
        // and dropped without logging.
        try {
            Bundle bundle = intent.getExtras();
            Log.i("MyReceiver", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.i("MyReceiver", "[MyReceiver] 接收Registration Id : " + regId);
                // Stored before register runs, because register reads this static to build its
                // token parameter.
                JiGuangPush.JPUSH_REG_ID = regId;
                JiGuangPush.register(context);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.i("MyReceiver", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                showMessageNotification(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.i("MyReceiver", "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.i("MyReceiver", "[MyReceiver] 用户点击打开了通知");

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.i("MyReceiver", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.i("MyReceiver", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.i("MyReceiver", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    // 拼接所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        // Builds one entry per extra, each starting with a newline; the notification id is read as
        // an int, the connection flag as a boolean, and every other key as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra JSON is skipped, and one that fails to parse is skipped by the
                // catch; otherwise each JSON field gets its own entry, so {"uid":"A","alert":"B"}
                // adds two entries such as "key:<extra key>, value: [uid - A]".
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    continue;
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * data format:
     * {"uid":"...", "alert":"...", "event_time":..., "event_type":"..."}
     */
    private void showMessageNotification(Context context, Bundle bundle) {
        // All four fields are required: getString and getLong throw JSONException for a missing
        // key, which is caught here, so no notification is shown.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // An empty extra ends the method here without a notification.
        if (extras.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(extras);
            String uid = json.getString("uid");
            String body = json.getString("alert");
            String event_type = json.getString("event_type");
            // event_time must be numeric; it is passed on as decimal text, so 42 becomes "42".
            String event_time = String.valueOf(json.getLong("event_time"));
            PushControl.showNotification(context, uid, body, event_type, event_time, true);
        } catch (JSONException e) {

        }
    }
}
