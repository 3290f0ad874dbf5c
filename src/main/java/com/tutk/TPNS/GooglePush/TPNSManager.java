/*
 * Supplies the phone identity and language sent in push-server requests, and can show a simple
 * alert notification built from a JSON payload. getUDID keeps one ID stable across calls by
 * caching it in a file and in user preferences. It builds a new value only when both are empty.
 */
package com.tutk.TPNS.GooglePush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tutk.IOTC.R;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.utils.FileUtil;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.PrefUtil;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TPNSManager
{
  public static final String PUSH_SERVER = "http://push.iotcplatform.com";
  public static final String PUSH_SERVER_HTTPS = "https://push.iotcplatform.com:7380";

  private static String createUUID()
  {
    String uuid = UUID.randomUUID().toString();
    Log.i("GoogleTPNSManager", "createUUID: " + uuid);
    return uuid;
  }

  public static String getLanguage()
  {
    return Locale.getDefault().getLanguage();
  }

  @SuppressLint({"MissingPermission"})
  public static String getUDID(Context context)
  {
    // Lookup order is the udid file, then the push_setting preference, then a newly built value.
    // Whenever the file was empty, the value found is written back to it, so later calls are
    // served from the file.
    String udid = FileUtil.readUdidFromFile(PathUtil.getUdidPath());
    Log.i("GoogleTPNSManager", "getUDIDFrompreferences: " + udid);
    if (TextUtils.isEmpty(udid))
    {
      udid = PrefUtil.readStringFromUserFile(context, "push_setting", "device_imei");
      if (TextUtils.isEmpty(udid))
      {
        String serial;
        try
        {
          if (Build.VERSION.SDK_INT >= 26)
            serial = Build.getSerial();
          else
            serial = Build.SERIAL;
        }
        catch (SecurityException e)
        {
          serial = null;
        }
        // A serial that is empty, that cannot be read because the permission is denied, or that
        // contains "unknown" falls back to the Android ID, and then to a random UUID.
        if ((TextUtils.isEmpty(serial)) || (serial.contains("unknown")))
          serial = getAndroidId(context);
        if (TextUtils.isEmpty(serial))
          serial = createUUID();
        // Example: serial "ABC123", Build.ID "XYZ" and model "M1" give "ABC123XYZM1". The
        // preference is written only here, when the value is newly built.
        udid = serial + Build.ID + Build.MODEL;
        Log.i("GoogleTPNSManager", "serial_number: " + serial);
        PrefUtil.writeStringToUserFile(context, "push_setting", "device_imei", udid);
      }
      FileUtil.writeUdidToFile(udid, PathUtil.getUdidPath());
    }
    Log.i("GoogleTPNSManager", "getUDID: " + udid);
    return udid;
  }

  /**
   * Expects a JSON object with uid, alert and event_type. A missing or null uid returns quietly,
   * while a missing alert or event_type throws JSONException, which is printed and shows nothing.
   * Example: uid "ab12" and alert "Motion" give "Warning:Motion(AB12)".
   */
  public static void showNotification(Context context, String payload)
  {
    if (TextUtils.isEmpty(payload))
      return;
    try
    {
      JSONObject json = new JSONObject(payload);
      if (json.isNull("uid"))
        return;
      String uid = json.getString("uid");
      String alert = json.getString("alert");
      String eventType = json.getString("event_type");
      String upperUid = uid.toUpperCase();
      String message = "Warning:" + alert + "(" + upperUid + ")";
      Log.d("GoogleTPNSManager", "showNotification: msg=\"" + message + "\"");
      Intent intent = new Intent(context, YsxMainActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("name", null);
      bundle.putString("dev_uid", upperUid);
      bundle.putString("event_type", eventType);
      bundle.putString("action", "notification");
      intent.putExtras(bundle);
      intent.addFlags(536870912);
      // Request code 0 with FLAG_UPDATE_CURRENT makes each call update the extras of the same
      // pending intent, and notify id 0 makes each new alert replace the one before.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Notification.Builder builder = new Notification.Builder(context);
      builder.setContentIntent(pendingIntent).setSmallIcon(io.zendavel.joylite.R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), io.zendavel.joylite.R.drawable.ic_launcher)).setAutoCancel(true).setDefaults(-1).setTicker(message).setContentTitle(context.getText(R.string.app_name)).setContentText(message);
      Notification notification;
      // Builders before API 16 lack build(), so getNotification is used there instead.
      if (Build.VERSION.SDK_INT < 16)
        notification = builder.getNotification();
      else
        notification = builder.build();
      ((NotificationManager)context.getSystemService("notification")).notify(0, notification);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  private static String getAndroidId(Context context)
  {
    // Reads the android_id key through Settings.System. The result may be null or empty, and
    // getUDID then falls back to a UUID.
    String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
    Log.i("GoogleTPNSManager", "getAndroidId: " + androidId);
    return androidId;
  }
}
