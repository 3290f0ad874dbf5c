/*
 * Chooses between FCM and JiGuang (JPush) as the push provider, registers with it, and routes
 * camera mapping requests to GooglePush or JiGuangPush. startPush must run first: it stores the
 * context in mContext and sets CURRENT_JIGUANG_PUSH from the saved cloud environment. mapping and
 * unmapping do nothing while mContext is null. Incoming pushes end in showNotification, which
 * stores the event, announces it on the EventBus and may then post a system notification.
 */
package com.tutk.TPNS;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tutk.TPNS.GooglePush.GooglePush;
import com.tutk.TPNS.JiGuangPush.JiGuangPush;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.model.EventMsg;
import com.peltanix.ui.bean.NewNotificationEvent;
import com.peltanix.utils.Constants;

import io.zendavel.joylite.R;
import io.zendavel.joylite.SplashActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class PushControl
{
  /**
   * Read by mapping, unmapping, unmappingDevice and MyFirebaseMessagingService, and changed only
   * in startPush.
   */
  public static boolean CURRENT_JIGUANG_PUSH = false;
  /**
   * Set by startPush and used by the registration threads and the routing methods. Being static,
   * it keeps the context passed to startPush.
   */
  public static Context mContext;

  /**
   * A blocking network call, so it runs only on the background thread in registerFcmToken. Only a
   * 200 reply counts; a redirect, an error code or any exception gives false.
   */
  private static boolean isGoogleReachable()
  {
    boolean reachable = false;
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL("https://www.google.com").openConnection();
      connection.setRequestMethod("GET");
      connection.connect();
      int responseCode = connection.getResponseCode();
      Log.i("PushControl", "ping google, return code=" + responseCode);
      if (responseCode == 200)
        reachable = true;
      return reachable;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Checks whether the Play Store package is present. It uses mContext, so it must follow
   * startPush.
   */
  private static boolean isGooglePlayInstalled()
  {
    PackageManager packageManager = mContext.getPackageManager();
    boolean installed = false;
    try
    {
      packageManager.getPackageInfo("com.android.vending", 0);
      installed = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return installed;
  }

  private static void registerFcmToken()
  {
    new Thread()
    {
      public void run()
      {
        // Skips FCM registration silently when either check fails. The Play Store check runs
        // first, so no network request is made when it fails.
        if ((!PushControl.isGooglePlayInstalled()) || (!PushControl.isGoogleReachable()))
          return;
        // The listener runs later, once the ID task completes. Only then is TOKEN_GOOGLE set and
        // register called, so on this path register runs only after a non-null token is stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
        {
          public void onComplete(@NonNull Task<InstanceIdResult> task)
          {
            if (!task.isSuccessful())
            {
              Log.w("PushControl", "getInstanceId failed", task.getException());
              return;
            }
            try
            {
              String token = task.getResult().getToken();
              Log.i("PushControl", "FCM token received");
              if (token != null)
              {
                GooglePush.TOKEN_GOOGLE = token;
                GooglePush.register(PushControl.mContext);
              }
            }
            catch (Exception e)
            {
              Log.e("PushControl", "Unable to register to FCM. Reason: " + e.getMessage());
            }
          }
        });
      }
    }
    .start();
  }

  private static void registerJiGuangPush()
  {
    new Thread()
    {
      public void run()
      {
        super.run();
        JPushInterface.setDebugMode(false);
        // init comes before resumePush and getRegistrationID. An empty registration ID leaves
        // JiGuangPush unregistered, with no retry here.
        JPushInterface.init(PushControl.mContext);
        JPushInterface.resumePush(PushControl.mContext);
        String registrationId = JPushInterface.getRegistrationID(PushControl.mContext);
        if (!registrationId.isEmpty())
        {
          JiGuangPush.JPUSH_REG_ID = registrationId;
          JiGuangPush.register(PushControl.mContext);
        }
      }
    }
    .start();
  }

  /**
   * Sends to the provider chosen by startPush. An empty uid or a null context drops the call.
   */
  public static void mapping(String uid, String alias)
  {
    if ((TextUtils.isEmpty(uid)) || (mContext == null))
      return;
    if (CURRENT_JIGUANG_PUSH)
    {
      JiGuangPush.mapping(mContext, uid, alias);
      return;
    }
    GooglePush.mapping(mContext, uid, alias);
  }

  public static void showNotification(Context context, String uid, String alert, String eventType, String eventTime, boolean show)
  {
    // Both uid and eventTime must be non-empty; alert may be empty.
    if ((TextUtils.isEmpty(uid)) || (TextUtils.isEmpty(eventTime)))
      return;
    // The setting is read up front but checked only after the event is stored. Turning
    // notifications off still keeps the message list and the new-message flag updated.
    boolean notificationEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_notification", true);
    try
    {
      DeviceManager deviceManager = DeviceManager.getDeviceManager();
      // A push for a camera that is no longer listed, or whose password is wrong, is not stored.
      // Its mapping is removed instead. When DeviceManager is null this check is skipped.
      if ((deviceManager != null) && ((!deviceManager.isExistDevice(uid)) || (deviceManager.camPwdError(uid))))
      {
        Log.w("pushtrace", "recv push... " + uid + ", remove it!");
        unmappingDevice(context, uid);
        return;
      }
      // eventType must be an integer string. Otherwise parseInt throws, the outer catch logs it,
      // and the push is dropped before anything is stored.
      EventMsg eventMsg = new EventMsg(uid, Integer.parseInt(eventType), alert, eventTime);
      new MessageManager(context).insertMessage(eventMsg);
      EventBus.getDefault().post(new NewNotificationEvent(uid));
      Constants.hasNewMessage = true;
      if (!notificationEnabled)
        return;
      SharedPreferences pushSettings = context.getSharedPreferences("push_setting", 0);
      long lastPushTime = pushSettings.getLong("push_last_timestmp", 0L);
      long now = System.currentTimeMillis();
      // pushes arriving within 2 seconds of each other only flash the lights
      int defaults = -1;
      // Example: the last push at 10,000 ms and now at 11,500 ms differ by 1,500 < 2,000, so
      // defaults becomes 4. The time is saved on every push, so a steady stream 1.5 s apart stays
      // reduced.
      if (now - lastPushTime < 2000L)
        defaults = 4;
      pushSettings.edit().putLong("push_last_timestmp", now).commit();
      int smallIcon;
      if (Build.VERSION.SDK_INT >= 21)
        smallIcon = R.drawable.ic_push_white;
      else
        smallIcon = R.drawable.ic_push;
      // If this lookup or anything below it throws, the catch logs it. The event is already stored
      // by then, so only the notification is lost.
      String deviceName = new DeviceInfoDao(context).queryForUid(uid).getDeviceName();
      String message = deviceName + " " + context.getString(R.string.list_motion_detection);
      Bundle bundle = new Bundle();
      if (message.startsWith(deviceName))
        bundle.putString("DeviceName", deviceName);
      bundle.putString("alert", message);
      bundle.putString("uid", uid);
      Intent intent = new Intent();
      intent.setClass(context, SplashActivity.class);
      intent.putExtras(bundle);
      intent.addFlags(268435456);
      // The request code and the notification id are the current time in whole seconds; 12,345 ms
      // gives 12. Two pushes in the same second share an id, so the later replaces the earlier,
      // while pushes in different seconds stay separate.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)(now / 1000L), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
      // On API 26 and above a notification needs a channel. Creating it on every push with the
      // same id keeps a single MotionDetection channel.
      if (Build.VERSION.SDK_INT >= 26)
        createNotificationChannel("MotionDetection", context.getString(R.string.list_motion_detection), 4, notificationManager);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MotionDetection");
      builder.setContentTitle(context.getText(com.tutk.IOTC.R.string.app_name)).setContentText(message).setSmallIcon(smallIcon).setAutoCancel(true).setDefaults(defaults).setTicker(message).setContentIntent(pendingIntent);
      if (Build.VERSION.SDK_INT >= 21)
        builder.setColor(-16776961);
      Notification notification = builder.build();
      // With show false, every step except posting runs, so the event is stored and announced but
      // not displayed.
      if (show)
      {
        Log.i("Push", "is show .. ");
        notificationManager.notify((int)(now / 1000L), notification);
      }
    }
    catch (Exception e)
    {
      Log.i("PushControl", "showNotification: " + e.toString());
    }
  }

  /**
   * Reads CLOUD_EVN from the FIRST_START_APP preferences. Any non-zero value selects JiGuang,
   * while 0 or an unset value selects FCM. Registration runs on a new thread, so this returns at
   * once.
   */
  public static void startPush(Context context)
  {
    mContext = context;
    int cloudEnv = context.getSharedPreferences(Constants.FIRST_START_APP, 0).getInt(Constants.CLOUD_EVN, 0);
    Log.i("PushControl", "startPush: " + cloudEnv);
    if (cloudEnv != 0)
    {
      CURRENT_JIGUANG_PUSH = true;
      registerJiGuangPush();
      return;
    }
    CURRENT_JIGUANG_PUSH = false;
    registerFcmToken();
  }

  /**
   * Leaves CURRENT_JIGUANG_PUSH unchanged, so later mapping calls still go to JiGuangPush until
   * startPush runs again.
   */
  public static void stopJiGuangPush(Context context)
  {
    JPushInterface.stopPush(context);
    JiGuangPush.unmappingAll(context);
  }

  public static void unmapping(String uid)
  {
    if ((TextUtils.isEmpty(uid)) || (mContext == null))
      return;
    if (CURRENT_JIGUANG_PUSH)
    {
      JiGuangPush.unmapping(mContext, uid);
      return;
    }
    GooglePush.unmapping(mContext, uid);
  }

  @TargetApi(26)
  private static void createNotificationChannel(String channelId, String channelName, int importance, NotificationManager notificationManager)
  {
    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
    channel.setShowBadge(false);
    notificationManager.createNotificationChannel(channel);
  }

  /**
   * Unlike unmapping, this uses the given context and has no empty or null checks, so it works
   * before startPush has stored mContext. Before startPush it routes to GooglePush, since the flag
   * starts false.
   */
  private static void unmappingDevice(Context context, String uid)
  {
    if (CURRENT_JIGUANG_PUSH)
    {
      JiGuangPush.unmapping(context, uid);
      return;
    }
    GooglePush.unmapping(context, uid);
  }
}
