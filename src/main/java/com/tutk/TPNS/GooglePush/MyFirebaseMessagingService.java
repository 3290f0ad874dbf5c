/*
 * Receives Firebase messages and, unless JiGuang push is active, passes their data fields to
 * PushControl.showNotification with show set to true.
 */
package com.tutk.TPNS.GooglePush;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.TPNS.PushControl;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
  public void onMessageReceived(RemoteMessage message)
  {
    // While PushControl.startPush has set CURRENT_JIGUANG_PUSH, JPush handles alerts and FCM
    // messages are ignored.
    if (PushControl.CURRENT_JIGUANG_PUSH)
      return;
    if (message == null)
      return;
    Log.d("MyFirebaseMsgService", "From: " + message.getFrom());
    Map data = message.getData();
    Log.d("MyFirebaseMsgService", "data size: " + data.size());
    // Missing keys become empty strings. PushControl.showNotification returns at once for an empty
    // uid or event_time, and it drops the push if event_type is not an integer, so such messages
    // are neither stored nor shown.
    if (data.size() > 0)
    {
      String uid;
      if (data.containsKey("uid"))
        uid = (String)data.get("uid");
      else
        uid = "";
      String alert;
      if (data.containsKey("alert"))
        alert = (String)data.get("alert");
      else
        alert = "";
      String eventType;
      if (data.containsKey("event_type"))
        eventType = (String)data.get("event_type");
      else
        eventType = "";
      String eventTime;
      if (data.containsKey("event_time"))
        eventTime = (String)data.get("event_time");
      else
        eventTime = "";
      Log.i("MyFirebaseMsgService", "onMessageReceived: " + uid + ", " + alert + ", " + eventType + ", " + eventTime);
      PushControl.showNotification(this, uid, alert, eventType, eventTime, true);
    }
    // The notification part is only logged; the data part alone decides what the user sees.
    RemoteMessage.Notification notification = message.getNotification();
    if (notification != null)
      Log.d("MyFirebaseMsgService", "Message Notification Body: " + notification.getBody());
  }

  public void onNewToken(String token)
  {
    Log.d("MyFirebaseMsgService", "Refreshed token");
    sendTokenToServer(token);
  }

  private void sendTokenToServer(String token)
  {
  }
}
