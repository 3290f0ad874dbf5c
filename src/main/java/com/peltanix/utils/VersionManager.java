/*
 * Checks whether a newer release of the running app is published. The constructor sends an
 * asynchronous POST whose body names the app, with a CN or TW suffix for Chinese locales. The
 * callback keeps usable Data as the release note, extracts a version with parseVersion, then sets
 * ready. Callers should wait for checkReady before using getReleaseNote, getVersion or
 * isNewVersion; until a usable response arrives, version is null and isNewVersion returns false.
 */
package com.peltanix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.peltanix.utils.request.HttpBaseRequest;
import com.peltanix.utils.request.RequestListener;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager
{
    private Context     context     = null;
    /**
     * Written by the request callback and read through checkReady; releaseNote and version stay
     * null until a usable response is parsed.
     */
    private boolean     ready       = false;
    private String      releaseNote = null;
    private String      version     = null;

    public VersionManager(Context context)
    {
        this.context = context;
        requestReleaseNote();
    }

    /**
     * 判断给定包名的程序是否存在
     * @param pkgname
     * @return 安装返回true;未安装返回false
     */
    public boolean checkPackage(String pkgname)
    {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(pkgname, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found is logged and reported as not installed.
            e.printStackTrace();
        }
        return false;
    }

    public boolean checkReady() {
        return ready;
    }

    /**
     * Last dot-separated segment of the package name, e.g. "com.x.cam" gives "cam";
     * requestReleaseNote builds the VerName key from it.
     */
    public String getAppname() {
        String[] appname = context.getPackageName().split("\\.");
        return appname.length > 0 ? appname[appname.length-1] : context.getPackageName();
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getVersion() {
        return version;
    }

    /**
     * get current App version name
     */
    public String getVersionName()
    {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version_name = packageInfo.versionName;
        // drop a prefix separated by '_' from the version name
        String[] vn_split = version_name.split("_");
        // For example, "abc_1.2.3" gives "1.2.3"; a name without an underscore is returned whole,
        // and with several underscores only the second piece is kept.
        return vn_split.length > 1 ? vn_split[1] : version_name;
    }

    /**
     * Compares dotted parts as integers from left to right, and the first differing part decides:
     * server "1.4.2" against installed "1.3.9" returns true at the second part. Parts that fail to
     * parse are skipped and extra trailing parts on either side are ignored, so "1.4" against
     * "1.4.1" and equal versions both give false.
     */
    public boolean isNewVersion()
    {
        if (version == null)
            return false;

        String oldVer = getVersionName();

        Log.i("WL", "1. " + oldVer);
        // Drops everything from the first space, so an installed "1.2.3 beta" compares as "1.2.3".
        int index = oldVer.indexOf(" ");
        if (index != -1)
            oldVer = oldVer.substring(0, index);
        Log.i("WL", "2. " + oldVer);

        Log.i("WL", "3. " + version);
        String[] newVer = version.split("\\.");
        String[] curVer = oldVer.split("\\.");
        int length = Math.min(newVer.length, curVer.length);
        for (int i=0; i<length; i++)
        {
            try {
                int newPart = Integer.valueOf(newVer[i]);
                int curPart = Integer.valueOf(curVer[i]);
                Log.i("WL", i+":"+newPart+"-"+curPart);
                if (newPart < curPart)
                    return false;
                if (newPart > curPart)
                    return true;
            } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Adds "_CN" for zh_CN and "_TW" for every other Chinese region, e.g. "cam_Android_AllVer_CN";
     * other languages get no suffix.
     */
    private void requestReleaseNote()
    {
        Locale locale = Locale.getDefault();
        String verName = getAppname()+"_Android_AllVer";
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (lang.equals("zh")) {
            if (country.equals("CN")) {
                verName += "_CN";
            } else {
                // zh_TW, zh_HK ...
                verName += "_TW";
            }
        }

        Log.i("WL", "VerName : " + verName);

        JSONObject jo = new JSONObject();
        try {
            jo.put("TYPE", "app");
            jo.put("VerName", verName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback sets ready whatever the status, so a failed request still ends the wait;
        // releaseNote and version change only on a 200 response with usable Data.
        HttpBaseRequest request = new HttpBaseRequest(new RequestListener() {
            @Override
            public void onRequestResponse(Object object, int i) {
                if (i == 200 && object != null)
                {
                    JSONObject jo = (JSONObject) object;
                    String data = "";
                    try {
                        data = jo.getString("Data");
                    } catch (JSONException e) {}
                    // Responses whose Data text ends in "not found" or contains "invalid json" are
                    // treated as errors, not release notes.
                    if (data.length() > 0 && !data.endsWith("not found") && !data.contains("invalid json"))
                    {
                        releaseNote = data;
                        parseVersion(releaseNote);
                    }
                }
                ready = true;
            }
        });
        // Cleared before the request starts so checkReady reports false until the callback runs.
        ready = false;
        // The thread-pool executor keeps this request from queuing behind serial AsyncTasks; the
        // array holds the endpoint, the method and the JSON body.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"http://releases.example/releasenotes", "POST", jo.toString()});
    }

    private void parseVersion(String notes)
    {
        // The version is the text between the first ">v" and the first "</h3>", for example
        // "<h3>v1.4.2</h3>" gives "1.4.2". When ">v" is missing, versionStart is -1 and the check below
        // still passes whenever "</h3>" is found after index 1.
        int versionStart = notes.indexOf(">v");
        int versionEnd = notes.indexOf("</h3>");
        if (versionEnd > versionStart+2)
        {
            version = notes.substring(versionStart+2, versionEnd);
        }
    }
}
