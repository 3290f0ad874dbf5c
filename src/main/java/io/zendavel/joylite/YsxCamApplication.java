/*
 * Sets up app-wide state at process start: the debug logging flag, default preferences, the cache
 * and cloud cache directories, native camera SDK log files and crash reporting. onCreate runs
 * these steps in order, and initDebugDir depends on initCacheDir having set cacheTempDir first.
 */
package io.zendavel.joylite;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.nordavik.Library.util.L;
import com.peltanix.utils.log.CrashHandler;

import java.io.File;

public class YsxCamApplication extends Application {
    public static boolean H265HWDecode = false;
    public static final int ServerEnv = 2;
    public static final boolean isDebugMode = false;
    public static boolean enableCloudService = true;

    // 云缓存目录
    public static String mCloudCachePath = "sdcard/YsxCloud";

    private File filesDir;
    private File cacheTempDir;

    public SharedPreferences mPrefs;


    public void initCacheDir() {

        filesDir = getFilesDir();
       // Uses the external cache when storage is mounted and internal storage otherwise; either
       // way mCloudCachePath is overwritten, replacing its static default.
       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
           cacheTempDir = new File(getExternalCacheDir() + "/temp");
           mCloudCachePath = getExternalCacheDir().getPath() + "/YsxCloud/";
       }else {
           cacheTempDir = new File(filesDir + "/temp");
           mCloudCachePath = getCacheDir().getPath() + "/YsxCloud/";
       }
        if (!cacheTempDir.exists()) {
            cacheTempDir.mkdirs();
        }
    }

    public void initDebugDir() {
        File logFile = new File(cacheTempDir + "/log");
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        // The AV and IOTC libraries each log to their own file inside the log folder.
        AVAPIs.AV_Set_Log_Path(logFile.getPath() + "/AVAPI_LOG.txt", 0);
        IOTCAPIs.IOTC_Set_Log_Path(logFile.getPath() + "/IOTCAPI_LOG.txt", 0);
        Log.i("WL", "log path : " + logFile.getPath());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.isDebug = isDebugMode;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        initCacheDir();

        // Failures while setting up native logging are printed and swallowed so that startup
        // continues.
        try {
            initDebugDir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Installs the local crash handler first, then Bugly crash reporting with the application
        // context.
        CrashHandler.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext());

    }



    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
