/*
 * Static helpers used across the app. They decode zero-terminated byte buffers into strings, copy
 * and delete files and directory trees, format and parse dates and durations, and pull a UID and
 * timestamp out of event file names shaped "uid_millis.ext". They also read and write default and
 * named SharedPreferences. The methods share no state: copyFilePath builds on copyFile, delete
 * reports each removed file through scanFileAsync, and getEventTime formats through getFormatDate.
 * writeDataToPreferences and readDataFromPreferences build the same per-device keys, as do
 * putStringToSharedPreferences and getStringFromSharedPreferences.
 */
package com.peltanix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nordavik.Library.model.MyCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Treats the buffer as zero-terminated. Bytes after the first zero are overwritten with zero
	 * in the caller's array, and a buffer whose first byte is zero gives "" at once. The remaining
	 * zero bytes decode to U+0000 characters, which trim() strips from the ends along with
	 * whitespace, so {'A','B',0,'C'} yields "AB".
	 */
	public static String byteToString(byte[] data) {
		int index = -1;
		for (int i = 0; i < data.length; i++) {
			if (data[0] == 0) {
				return "";
			}
			if (index != -1) {
				data[i] = 0;
			} else if (data[i] == 0) {
				index = i;
			}
		}
		String result = null;
		try {
			// Each later charset is tried only if the one before is rejected as unsupported; the
			// last resort decodes with the platform default charset.
			result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.i("devlog", "UTF-8Exception");
			try {
				result = new String(data, "GBK");
			} catch (UnsupportedEncodingException e2) {
				Log.i("devlog", "GBKException");
				try {
					result = new String(data, "BIG5");
				} catch (UnsupportedEncodingException e3) {
					Log.i("devlog", "BIG5Exception");
					try {
						result = new String(data, "ISO-8859-1");
					} catch (UnsupportedEncodingException e4) {
						Log.i("devlog", "ISO-8859-1Exception");
						try {
							result = new String(data, "Shift-JIS");
						} catch (UnsupportedEncodingException e5) {
							Log.i("devlog", "Shift-JISException");
							result = new String(data);
						}
					}
				}
			}
		}

		return result.trim();
	}

	/**
	 * Applies the same zero-termination as byteToString without decoding: everything after the
	 * first zero byte is cleared in place and the same array is returned, so {'A',0,'B'} becomes
	 * {'A',0,0}.
	 */
	public static byte[] castByteArr(byte[] data) {
		int index = -1;
		for (int i = 0; i < data.length; i++) {
			if (index != -1) {
				data[i] = 0;
			} else if (data[i] == 0) {
				index = i;
			}
		}

		return data;
	}

	public static boolean checkEmail(String email) {

		String str = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();

	}

	/**
	 * Returns 0 after copying in 1024-byte chunks, or -1 on any exception such as a missing
	 * source; the file at newPath is created or overwritten.
	 */
	public static int copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			InputStream inStream = new FileInputStream(oldPath); // 读入原文件
			OutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Recursively copies the contents of directory oldPath into newPath, creating newPath if
	 * needed, and returns -2 when oldPath does not exist, the first nonzero copyFile result, or 0.
	 * newPath must end with a separator because child names are appended to it directly; the
	 * recursive call keeps this by appending File.separator.
	 */
	public static int copyFilePath(String oldPath, String newPath) {
		File root = new File(oldPath);
		if (!root.exists()) {
			return -2;
		}
		File[] files = root.listFiles();
		File file = new File(newPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				copyFilePath(files[i].getPath() + File.separator, newPath
						+ files[i].getName() + File.separator);
			} else {
				// A failed file copy returns its error; the result of a subdirectory copy is
				// ignored.
				int ret = Util.copyFile(files[i].getPath(), newPath
						+ files[i].getName());
				if (ret != 0) {
					return ret;
				}

			}
		}
		return 0;
	}

	/**
	 * Parses a "yyyy-MM-dd" string as midnight in the default time zone and returns epoch
	 * milliseconds; an unparsable string is logged and gives 0.
	 */
	public static long date2TimeMillis(String date) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

		long s = 0;
		try {
			Date curTime = sdfDate.parse(date);
			s = curTime.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Removes a file or a directory tree depth first, because File.delete removes a directory only
	 * once it is empty. Each deleted file, but no directory, is sent to the media scanner so media
	 * indexes drop it.
	 */
	public static void delete(Context context, File fileOrDir) {
		if (fileOrDir.isFile()) {
			fileOrDir.delete();
			Util.scanFileAsync(context, fileOrDir.getPath());
			return;
		}
		if (fileOrDir.isDirectory()) {
			File[] childFile = fileOrDir.listFiles();
			if (childFile == null || childFile.length == 0) {
				fileOrDir.delete();
				return;
			}
			for (int i = 0; i < childFile.length; i++) {
				delete(context, childFile[i]);
			}
			fileOrDir.delete();

		}
	}

	/**
	 * Returns the device name of the camera whose UID equals uid, or "" if none matches; with
	 * duplicate UIDs the last match wins because the loop never stops early.
	 */
	public static String getEventName(List<MyCamera> cameraList, String uid) {

		String names = "";

		for (int i = 0; i < cameraList.size(); i++) {
			if (cameraList.get(i).getUID().equals(uid)) {
				names = cameraList.get(i).getDeviceName();
			}
		}

		return names;
	}

	/**
	 * Expects names shaped "uid_millis.ext", e.g. "ABC_1700000000000.mp4": the second
	 * underscore-separated piece loses its .mp4 or .jpeg suffix to leave the millisecond
	 * timestamp. Type 1 returns that number as text, type 2 the date part of "yyyy-MM-dd
	 * HH:mm:ss", and any other type the time part. A name without an underscore, or with a
	 * non-numeric timestamp, throws.
	 */
	public static String getEventTime(String name, int type) {
		String dateType = "";

		String fileName = name
				.substring(name.indexOf("_") + 1, name.indexOf("_")
						+ 1
						+ name.split("_")[1].length());
		dateType = fileName.replace(".mp4", "");

		dateType = dateType.replace(".jpeg", "");

		if (type == 1) {
			return dateType;
		}
		String curDate = getFormatDate(Long.parseLong(dateType),
				"yyyy-MM-dd HH:mm:ss");
		if (type == 2) {
			return curDate.substring(0, curDate.indexOf(" "));
		} else {
			return curDate.substring(curDate.indexOf(" ") + 1);
		}

	}

	/**
	 * Maps an extension, dot included, to an event type code: ".mp4" and ".jpeg" each get their
	 * own code, and anything else, ".jpg" included, keeps the default.
	 */
	public static int getEventType(String fileType) {
		int iEvtType = 65553;
		if (fileType.equals(".mp4")) {
			iEvtType = 65555;
		}
		if (fileType.equals(".jpeg")) {
			iEvtType = 65554;
		}

		return iEvtType;
	}

	/**
	 * The UID is everything before the first underscore, matching the naming getEventTime reads; a
	 * name without an underscore throws.
	 */
	public static String getEventUid(String name) {

		return name.substring(0, name.indexOf("_"));
	}

	public static String getFormatDate(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * A null or empty timeZone leaves the formatter on the device default zone; an unknown ID
	 * gives GMT, as TimeZone.getTimeZone does.
	 */
	public static String getFormatDateWithTimezone(long time, String format,
			String timeZone) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		if (timeZone != null && !timeZone.equals("")) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		}

		return sdf.format(new Date(time));
	}

	/**
	 * Returns null when the package manager cannot find this app's own package.
	 */
	public static String getPackageName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packageInfo.packageName;
	}

	/**
	 * month is zero-based, as Calendar uses, so it is incremented before formatting; month and day
	 * are zero-padded, so month 0 and day 5 give "-01-05".
	 */
	public static String getRealDate(int year, int month, int day) {
		String realDate = "";
		realDate = realDate + year;
		month += 1;
		if (month > 9) {
			realDate = realDate + "-" + month;
		} else {
			realDate = realDate + "-0" + month;
		}
		if (day > 9) {
			realDate = realDate + "-" + day;
		} else {
			realDate = realDate + "-0" + day;
		}
		return realDate;
	}

	/**
	 * Returns "" when the key is absent from the default preferences.
	 */
	public static String getStringFromSharedPreferences(Context context,
			String key) {
		SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pre.getString(key, "");
	}

	/**
	 * Current time moved by day calendar days, in epoch milliseconds; a negative day moves back.
	 */
	public static long getTimesOneDay(int day) {

		Calendar curTime = Calendar.getInstance();

		curTime.setTime(new Date());
		curTime.add(Calendar.DATE, day);
		return curTime.getTimeInMillis();
	}

	/**
	 * Formats a count of seconds as HH:mm:ss. For example, 3725 gives hour 01 with 125 left over,
	 * then minutes 02 with 5 left over, so "01:02:05". Hours are not wrapped, so 100 hours or more
	 * print three digits.
	 */
	public static CharSequence intToDate(int longtime) {

		String hour = "00";
		String minutes = "00";
		String seconds = "00";
		if (longtime >= 60 * 60) {
			hour = String.format("%02d", longtime / (60 * 60));
			longtime = longtime % (60 * 60);
		}
		if (longtime >= 60) {
			minutes = String.format("%02d", longtime / (60));
			longtime = longtime % 60;

		}

		seconds = String.format("%02d", longtime);

		return hour + ":" + minutes + ":" + seconds;
	}

	public static void putStringToSharedPreferences(Context context,
			String key, String value) {
		// commit() writes synchronously, so the value is persisted before this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}

	/**
	 * Reads the values stored by writeDataToPreferences for device did from the preference file
	 * keyPre and returns them under wifiname and wifipwd, with "" for absent entries.
	 */
	public static Map<String, String> readDataFromPreferences(Context context,
			String keyPre, String did) {
		Map<String, String> info = new HashMap<String, String>();
		SharedPreferences userDatas = context.getSharedPreferences(keyPre, 0);
		String SSID = userDatas.getString("WIFI_NAME:" + did, "");
		String WIFI_PWD = userDatas.getString("WIFI_PWD:" + did, "");

		info.put("wifiname", SSID);
		info.put("wifipwd", WIFI_PWD);

		return info;
	}

	/**
	 * 扫描
	 */
	public static void scanFileAsync(Context context, String path) {
		// Asks the media scanner to re-read this path so media indexes reflect the file being
		// added or removed.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(path)));

		context.sendBroadcast(scanIntent);
	}

	public static void writeDataToPreferences(Context context, String keyPre,
			String did, String pwd) {
		// The keys are "WIFI_NAME:"+did and "WIFI_PWD:"+did; the name entry is given did itself,
		// so readDataFromPreferences returns the device ID as wifiname.
		context.getSharedPreferences(keyPre, 0).edit()
				.putString("WIFI_NAME:" + did, did)
				.putString("WIFI_PWD:" + did, pwd)
				.commit();
	}
}
