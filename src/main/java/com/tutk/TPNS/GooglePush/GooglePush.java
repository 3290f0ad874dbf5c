/*
 * Builds push-server request URLs that register this phone's token and map or unmap camera UIDs to
 * it, then sends each one through TPNSTask on a shared thread pool. register reads the static
 * TOKEN_GOOGLE, so a token must be stored there first. Every request carries the phone ID from
 * TPNSManager.getUDID. mapping sends only for cameras whose view account is admin, and syncMapping
 * walks the device list, mapping admin cameras and unmapping the rest.
 */
package com.tutk.TPNS.GooglePush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GooglePush
{
  public static String CHANNELID_GOOGLE;
  public static String TOKEN_GOOGLE;
  public static String USERID_GOOGLE;

  /**
   * The pool size is twice ThreadUtils.calculateBestThreadCount(). Being static, it lasts for the
   * whole process and is shared by every kind of request.
   */
  private static final ExecutorService TPNS_EXECUTOR = Executors.newFixedThreadPool(2 * ThreadUtils.calculateBestThreadCount());

  /**
   * Each call runs on one thread pool shared by all requests.
   */
  private static void executeTpnsTask(String url)
  {
    new TPNSTask().executeOnExecutor(TPNS_EXECUTOR, new String[] { url });
  }

  /**
   * Returns without sending when uid is empty or the camera is not in the DeviceManager list. For
   * a non-admin account nothing is sent either, not even an unmapping.
   */
  public static void mapping(Context context, String uid, String alias)
  {
    if (TextUtils.isEmpty(uid))
      return;
    MyCamera camera = DeviceManager.getDeviceManager().getDeviceByUidFromList(uid);
    if (camera == null)
      return;
    if ("admin".equals(camera.getViewAccount()))
    {
      try
      {
        // Only the alias is URL-encoded; uid and udid go into the query as they are. Example: the
        // alias "Front door" becomes "Front+door".
        alias = URLEncoder.encode(alias, "utf8");
      }
      catch (UnsupportedEncodingException e)
      {
        // the alias is then sent unencoded
      }
      StringBuilder url = new StringBuilder();
      url.append("https://push.iotcplatform.com:7380");
      url.append("/tpns?cmd=mapping&os=android&appid=");
      url.append("YOUR_TPNS_APP_ID");
      url.append("&udid=");
      url.append(TPNSManager.getUDID(context));
      url.append("&uid=");
      url.append(uid);
      url.append("&interval=3");
      url.append("&alias=");
      url.append(alias);
      Log.i("GooglePush", "mapping: " + url.toString());
      executeTpnsTask(url.toString());
    }
  }

  public static void register(Context context)
  {
    StringBuilder url = new StringBuilder();
    url.append("https://push.iotcplatform.com:7380");
    url.append("/tpns?cmd=client&os=android&appid=");
    url.append("YOUR_TPNS_APP_ID");
    url.append("&udid=");
    url.append(TPNSManager.getUDID(context));
    url.append("&lang=");
    url.append(TPNSManager.getLanguage());
    url.append("&token=");
    url.append(TOKEN_GOOGLE);
    url.append("&dev=0");
    Log.i("GooglePush", "reg");
    executeTpnsTask(url.toString());
  }

  /**
   * Sleeps half a second after each camera on the calling thread, so with four cameras the call
   * blocks for about two seconds; call it off the UI thread. An interrupt is printed and the loop
   * carries on.
   */
  public static void syncMapping(Context context)
  {
    if (DeviceManager.getDeviceManager() == null)
      return;
    for (MyCamera camera : DeviceManager.getDeviceManager().getDevices())
    {
      if ("admin".equals(camera.getViewAccount()))
        mapping(context, camera.getUID(), camera.getDeviceName());
      else
        unmapping(context, camera.getUID());
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends an rm_mapping request with no lookup and no empty check, so it also works for UIDs no
   * longer in the device list.
   */
  public static void unmapping(Context context, String uid)
  {
    StringBuilder url = new StringBuilder();
    url.append("https://push.iotcplatform.com:7380");
    url.append("/tpns?cmd=rm_mapping&os=android&appid=");
    url.append("YOUR_TPNS_APP_ID");
    url.append("&udid=");
    url.append(TPNSManager.getUDID(context));
    url.append("&uid=");
    url.append(uid);
    url.append("&interval=3");
    Log.i("GooglePush", "unmapping: " + url.toString());
    executeTpnsTask(url.toString());
  }

  /**
   * Unmaps every listed camera back to back, whatever its account, without the pause that
   * syncMapping keeps between requests.
   */
  public static void unmappingAll(Context context)
  {
    if (DeviceManager.getDeviceManager() == null)
      return;
    for (MyCamera camera : DeviceManager.getDeviceManager().getDevices())
      unmapping(context, camera.getUID());
  }
}
