/*
 * Static helpers with no shared state. They decode fixed-length byte buffers to strings, wrap
 * passwords in Base64 plus AES, check external storage and save JPEGs. Others format durations,
 * hex dumps, packed version numbers and timezone offsets. The timezone helpers use two encodings:
 * setTimeZone and getTimeZone pair a "GMT±hh:mm" string with an hhmm integer, while getZoneTime
 * takes minutes.
 */
package com.nordavik.Library.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import com.peltanix.utils.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils
{
	
	public static String byteToString(byte[] b){
		// zero every byte after the first terminator so the decoded text ends there
		int nullIndex = -1;
		for(int i = 0; i < b.length; i++){
			// Only byte 0 matters for this check, so a buffer that starts with a terminator
			// returns "" at once.
			if(b[0] == '\0'){
				return "";
			}
			if(nullIndex != -1){
				// Writes into the caller's array, so the buffer is changed after the call.
				b[i] = 0;
			}else if(b[i]=='\0'){
				nullIndex = i;
			}
		}
		String ret = "";
		try{
			// A fallback runs only when the previous charset name is unsupported by the platform.
			// Bytes that are invalid in a charset are replaced, not thrown.
			ret = new String(b,"UTF-8");


		}catch(UnsupportedEncodingException e2){
			Log.i("luyu", "UTF-8Exception");
			try{



				ret = new String(b, "GBK");

			}catch(UnsupportedEncodingException e1){
				Log.i("luyu", "GBKException");
				try{

					ret = new String(b, "BIG5");

				}catch(UnsupportedEncodingException e) {
					Log.i("luyu", "BIG5Exception");
					try {

						ret = new String(b, "ISO-8859-1");

					} catch (UnsupportedEncodingException e3) {
						Log.i("luyu", "ISO-8859-1Exception");
						//Shift-JIS
						try {

							ret = new String(b, "Shift-JIS");

						} catch (UnsupportedEncodingException e4) {
							Log.i("luyu", "Shift-JISException");
							String s = new String(b);
							ret = s;
						}
					}
				}
			}
		}
		// trim drops characters up to U+0020, which includes the zeroed tail, so the result ends
		// at the first NUL.
		return ret.trim();

	}
	
	public static String autoGetTimeZone()
	{
		SimpleDateFormat format = new SimpleDateFormat("Z");
        Calendar c = Calendar.getInstance(Locale.getDefault());
		String time = format.format(c.getTime());		
		// Format "Z" gives a string such as "+0530", which the substrings turn into "GMT+05:30".
		time = "GMT" +time.substring(0,3)+":"+time.substring(3, 5);
		return time;
	}
	
	public static String toEncrypt(String password) {
		// getBytes uses the platform default charset, and toDecrypt reverses the Base64 and AES
		// steps.
		byte[] qrByte = EncryptUtils.EncryptAES(password.getBytes());
		String result = Base64.encodeToString(qrByte, Base64.NO_WRAP);
		return result;
	}

	public static String toDecrypt(String result) {
		byte[] qrCodeByte = EncryptUtils.DecryptAES(Base64.decode(result.getBytes(), Base64.NO_WRAP));
		return new String(qrCodeByte);
	}
	
	/**
	 * 获得期望SDCard空间大小-MB
	 */
	public static long getSDCardFreeSize() {
		String sDStateString = android.os.Environment.getExternalStorageState();
		File pathFile = android.os.Environment.getExternalStorageDirectory();
		// StatFs is built before the mount check, so it queries the path even when the card is not
		// mounted.
		StatFs statfs = new StatFs(pathFile.getPath());
		if(sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)){
			long nSDFreeSize = 0;
			long nAvailableBlocks = 0;
			long nBlockSize = 0;
			// The long-returning getters exist from API 18; older releases use the int versions.
			if (Build.VERSION.SDK_INT >= 18) {
				nBlockSize = statfs.getBlockSizeLong();
			 	nAvailableBlocks = statfs.getAvailableBlocksLong(); // 空闲的Block的数量
			} else{
				nBlockSize = statfs.getBlockSize();
				nAvailableBlocks = statfs.getAvailableBlocks();
			}
			// The bytes are divided by 1024 twice, truncating to whole MiB. For example, 1572864
			// bytes give 1.
			nSDFreeSize = nAvailableBlocks * nBlockSize;
			nSDFreeSize = nSDFreeSize / 1024;
			nSDFreeSize = nSDFreeSize / 1024;
			return nSDFreeSize;
		}
		return 0;
	}
	
	/**
	 * 创建预览图片
	 *
	 */
	public static boolean savePreBitmap(Bitmap bitmap, String filePath, int quality) {
		if (filePath == null || bitmap == null) {
			return false;
		}
		File file = new File(filePath);
		// The existing file is deleted first, so the append-mode stream below starts on an empty
		// file.
		if (file != null && file.exists()) {
			file.delete();
		}
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath, true);
			if (fos != null) {
				ret = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
				fos.close();
				Log.i("savePreBitmap", "saveImage suceess");
				return ret;
			}			
		} catch (Exception e) {
			Log.i("savePreBitmap", "saveImage Exception = " + e.getMessage());
			return false;
		}finally{
			try{
				if(fos != null){
					fos.flush();
					fos.close();
				}				
			}catch(IOException e){
				e.printStackTrace();
			}				
		}		
		return ret;
	}
	
	/**
	 * 获得存储卡是否可用
	 */
	public static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String createPassword(){
		// Appends 0 through 99999 with no padding, so 42 gives "Ysx42".
		return "Ysx" + new SecureRandom().nextInt(100000);
	}

	public static String getStringByBytes(byte[] str){
		StringBuilder buffer = new StringBuilder();
		for(int i = 0; i < str.length; i++){
			if(str[i] != 0){
				// Each byte is cast straight to char, so only ASCII survives intact. Signed bytes
				// of 0x80 and above become U+FF80 through U+FFFF.
				buffer.append((char)str[i]);
			}else{
				break;
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 判断字符串是否为base64字符码
	 * @param str 待判断的字符串
	 */
	public static boolean isBase64(String str) {
		// Requires a non-empty string whose length is a multiple of 4, with at most two '=' at the
		// end. "abcd" matches, while "abc" and "" do not.
		String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
		return Pattern.matches(base64Pattern, str);
	}
	
	/**
	 * byte[]转成16进制字符窜
	 * @param b
	 */
	public static String byteToHex(byte[] b) {
		String hex = "";
		String hexByte = "";
		StringBuilder strHex = new StringBuilder("");
		strHex.append("[");
		for (int n = 0; n < b.length; n++) {
			// & 0xFF maps negative bytes to 0 through 255, so {10, -1} gives "[0a ff ]".
			hexByte = (Integer.toHexString(b[n] & 0xFF));
			hex = (hexByte.length() == 1) ? ("0" + hexByte) : (hexByte);
			strHex.append(hex).append(" ");
		}
		strHex.append("]");
		return strHex.toString().trim();
	}

	/**
	 * 整形时间转成时间格式
	 * @param seconds
	 */
	public static CharSequence intToDate(int seconds){
		String hourString = "00";
		String minuteString = "00";
		String secondString = "00";

		// For 3725 seconds: 1 hour leaves 125, 2 minutes leave 5, giving "01:02:05". Hours above
		// 99 print more than two digits.
		if (seconds >= 3600) {
			int hour = seconds / 3600;
			hourString = String.format("%02d", hour);
			seconds = seconds%3600;
		}
		if (seconds >= 60) {
			int minute = seconds / 60;
			minuteString = String.format("%02d", minute);
			seconds = seconds%60;
		}
		secondString = String.format("%02d", seconds);

		return hourString+":"+minuteString+":"+secondString;
	}

	/**
	 * 设置时区
	 * @param timeZone
	 */
	public static int setTimeZone(String timeZone){
		if(timeZone.contains("+")){
			// Expects "GMT±hh:mm". substring(4,6) is hh and substring(7) is mm, joined as hhmm, so
			// "GMT+05:30" gives 530 and "GMT-08:00" gives -800.
			return Integer.parseInt(timeZone.substring(4, 6)+timeZone.substring(7));
		}else{
			return 0-Integer.parseInt(timeZone.substring(4, 6)+timeZone.substring(7));
		}
	}

	public static String getTimeZone(int time){
		String charSequence;
		// Pads to four digits and reverses setTimeZone: 530 becomes "0530" and then "GMT+05:30",
		// and -800 becomes "GMT-08:00".
		DecimalFormat df = new DecimalFormat("0000");
		if(time >= 0){
			String formatTime = df.format(time);
			charSequence = formatTime.substring(0,2)+":"+formatTime.substring(2);
			charSequence = "GMT+"+charSequence;
		}else{
			time = Math.abs(time);
			String formatTime = df.format(time);
			charSequence = formatTime.substring(0,2)+":"+formatTime.substring(2);
			charSequence = "GMT-"+charSequence;
		}
		return charSequence;
	}
		
	public static String getZoneTime(int zone) {
		String timezone; 
		// The input is in minutes and the hour is not padded, so 330 gives "GMT+5:30" and -90
		// gives "GMT-1:30".
		int absZone = Math.abs(zone % 60);
		if(zone/60 >= 0){
			timezone = "GMT"+"+"+zone/60;
		}else{
			timezone = "GMT"+zone/60;
		}
		if(absZone >= 10){
			timezone += ":"+absZone;
		}else{
			timezone += ":"+"0"+absZone;
		}
		return timezone;
	}
	
	/**
	 * 得到字符串版本码
	 * @param version-int
	 */
	public static String getVersion(int version){
		byte[] ver = new byte[4];
		StringBuffer versionsb = new StringBuffer();
		ver[3] = (byte) version;  
		ver[2] = (byte) (version >>> 8);  
		ver[1] = (byte) (version >>> 16);  
		ver[0] = (byte) (version >>> 24); 
		
		versionsb.append(ver[0]&0xFF).append('.').append(ver[1]&0xFF).append('.').append(ver[2]&0xFF).append('.').append(ver[3]&0xFF);	
		return versionsb.toString();
	}
	
}
