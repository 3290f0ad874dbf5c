/*
 * Runs QR decoding and encoding on background threads and posts each result to a Handler the
 * caller supplies. It also checks scanned device-ID strings against fixed patterns. The two check
 * methods store the ID, and a BLE MAC split from it, in static fields that the getters return, so
 * a getter reflects the most recent check call. decodeBase64 reverses a Base64-plus-AES wrapping
 * of a scanned string.
 */
package com.nordavik.Library.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.peltanix.utils.EncryptUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRUtils {

	private static String ysxUid = "";

	private static String ysxBleMac = "";
	/**
	 * 解密二维码
	 */
	public static void DecodeQRCode(final String content, final Handler handler) {
		// Each call starts a new thread. The Handler gets a message with what 18 and the decode
		// result in obj, and handles it on the looper the Handler is bound to.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 18;
				msg.obj = QRCodeDecoder.syncDecodeQRCode(content);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 生成二维码
	 */
	public static void EncodeQRCode(final String content, final int size, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// what 21 marks this as an encoding result, and obj carries whatever
				// syncEncodeQRCode produced for the requested size.
				msg.what = 21;
				msg.obj = QRCodeEncoder.syncEncodeQRCode(content, size);
				handler.sendMessage(msg);
			}

		}).start();
	}

	/**
	 * 20位ID_8位密码
	 */
	public static boolean checkYsxUidFormat(boolean ssid, String thisYsxUid) {
		if (TextUtils.isEmpty(thisYsxUid)) return false;
		// The ID is stored before validation, so getYsxUid returns it even when the check below
		// fails.
		ysxUid = thisYsxUid;
		boolean isFomart = true;
		String patternString = null;
		if (ssid) {
			patternString = "^[A-Z0-9]{20}_[A-Z0-9]{8}$";
		} else
			patternString = "^[A-Z0-9]{20}_[A-z0-9]{5,16}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(thisYsxUid);
		// A bare 20-character ID that fails the non-SSID pattern gets "_admin" appended and is
		// matched again. The five-letter suffix fits the 5 to 16 range, so it passes, and ysxUid
		// keeps the suffixed form.
		if (!ssid && !matcher.matches()) {
			Pattern iosPattern = Pattern.compile("^[A-Z0-9]{20}$");
			Matcher iosMatcher = iosPattern.matcher(thisYsxUid);
			if (iosMatcher.matches()) {
				ysxUid = thisYsxUid + "_admin";
				matcher = pattern.matcher(ysxUid);
			}
		}
		isFomart = matcher.matches();
		return isFomart;
	}

	/**
	 * 适配新的二维码ID 20位ID_4~9数字密码_ble mac
	 */
	public static boolean checkYsxUidFormatNew(boolean ssid, String thisYsxUid) {
		if (TextUtils.isEmpty(thisYsxUid)) return false;
		ysxUid = thisYsxUid;
		String patternString = null;
		if (ssid) {
			patternString = "^[A-Z0-9]{20}_[A-Z0-9]{8}$";
		} else {
			// 43 characters is 20 (ID) + 1 + 4 (password) + 1 + 17 (MAC). substring(0,25) keeps
			// ID_password, and substring(26) skips the second underscore to keep the MAC.
			if(thisYsxUid.length() == 43){
				ysxUid = thisYsxUid.substring(0,25);
				ysxBleMac = thisYsxUid.substring(26);
				Log.i("mYsxUidFormat","mYsxUidFormat["+ysxUid+"], bleMacAddress["+ysxBleMac+"]");
				patternString = "^[A-Z0-9]{20}_[A-z0-9]{4}_[A-F0-9]{2}:[A-F0-9]{2}:[A-F0-9]{2}:[A-F0-9]{2}:[A-F0-9]{2}:[A-F0-9]{2}$";
			}else{
				patternString = "^[A-Z0-9]{20}_[A-z0-9]{4,9}$";
			}

		}
		Pattern pattern = Pattern.compile(patternString);
		// The full input string is matched, not the trimmed ysxUid.
		Matcher matcher = pattern.matcher(thisYsxUid);
		return matcher.matches();
	}

	/**
	 * 解码Base64
	 */
	public static String decodeBase64(String result) {
		// If decryption yields null, the input string is returned unchanged. Malformed Base64
		// makes Base64.decode throw IllegalArgumentException.
		byte[] qrCodeByte = EncryptUtils.DecryptAES(Base64.decode(result.getBytes(), Base64.NO_WRAP));
		if (null != qrCodeByte) {
			result = new String(qrCodeByte);
			return result;
		}
		return result;
	}

	public static String getYsxBLEMac() {
		return ysxBleMac;
	}

	public static String getYsxUid() {
		return ysxUid;
	}

}
