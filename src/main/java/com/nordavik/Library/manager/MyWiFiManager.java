/*
 * Wraps the platform WifiManager to scan, read the current connection, and build and join
 * networks. createWifiInfo returns a saved configuration for the SSID, or a new open, WEP or
 * WPA-PSK one. addNetWork adds it when it has no id, then connectNetwork joins it through a
 * reflected connect method or through enableNetwork, saveConfiguration and reconnect. The
 * connection getters read a WifiInfo cached by getWifiInfo.
 */
package com.nordavik.Library.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 功能描述: 控制WiFi管理器
 */



public class MyWiFiManager {
	public WifiManager mWifiManager;
	private WifiInfo wifiInfo;
	private List<ScanResult> scanResultList;

	public MyWiFiManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void addNetWork(WifiConfiguration wcg) {
		int networkId = wcg.networkId;
		Log.i("MyWiFiManager", "addNetWork>>>networkId1: " + networkId);
		// A negative id marks an unsaved configuration; if addNetwork also returns -1 nothing is
		// joined.
		if (networkId < 0)
			networkId = mWifiManager.addNetwork(wcg);
		Log.i("MyWiFiManager", "addNetWork>>>networkId2: " + networkId);
		
		if (networkId >= 0) {
			connectNetwork(networkId);
		}
	}

	public boolean beginScan() {
		return mWifiManager.startScan();
	}

	public WifiConfiguration createWifiInfo(String SSID, String Password, int Type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// The platform expects a quoted SSID. A saved network with the same SSID is returned as
		// is, ignoring Password and Type.
		config.SSID = "\"" + SSID + "\"";
		
		WifiConfiguration tempConfig = findConfiguredNetwork(SSID);
		if (tempConfig != null) {
			Log.i("MyWiFiManager", "tempConfig>>>networkId: " + tempConfig.networkId + ", " + tempConfig.SSID);
			return tempConfig;
		}

		// Type 1 sets KeyMgmt.NONE. Type 2 sets quoted WEP key 0, SHARED auth, all four group
		// ciphers and NONE. Type 3 sets a quoted pre-shared key, WPA_PSK, WPA and RSN, TKIP and
		// CCMP pairwise, all group ciphers and status ENABLED. Types 2 and 3 mark the SSID hidden;
		// other types set no key management.
		if (Type == 1) {
			config.allowedKeyManagement.set(0);// no security
		} else if (Type == 2) {
			config.hiddenSSID = true;

			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms.set(1);
			config.allowedGroupCiphers.set(3);
			config.allowedGroupCiphers.set(2);
			config.allowedGroupCiphers.set(0);
			config.allowedGroupCiphers.set(1);
			config.allowedKeyManagement.set(0);
			config.wepTxKeyIndex = 0;
		} else if (Type == 3) {
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;

			config.allowedAuthAlgorithms.set(0);
			config.allowedProtocols.set(1);
			config.allowedProtocols.set(0);
			config.allowedKeyManagement.set(1);
			config.allowedPairwiseCiphers.set(2);
			config.allowedPairwiseCiphers.set(1);
			config.allowedGroupCiphers.set(0);
			config.allowedGroupCiphers.set(1);
			config.allowedGroupCiphers.set(3);
			config.allowedGroupCiphers.set(2);
			config.status = 2;
		}
		Log.i("MyWiFiManager", "newConfig>>>networkId: " + config.networkId + ", " + config.SSID);
		return config;
	}

	/**
	 * The id is disabled first so the platform does not rejoin it; the disconnect result is
	 * returned.
	 */
	public boolean disconnectWifi(int networkId) {
		mWifiManager.disableNetwork(networkId);
		return mWifiManager.disconnect();
	}

	/**
	 * Before getWifiInfo has run, these return 0, "NULL" or an empty string.
	 */
	public int getIpAddress() {
		return (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
	}

	public String getMacAddress() {
		return (wifiInfo == null) ? "NULL" : wifiInfo.getMacAddress();
	}

	public int getNetworkId() {
		return (wifiInfo == null) ? 0 : wifiInfo.getNetworkId();
	}

	public String getSSID() {
		if (wifiInfo == null) {
			return "";
		} else {
			String ssid = wifiInfo.getSSID();
			// Quotes are stripped, so "\"Home\"" becomes Home.
			return (ssid == null) ? "" : ssid.replace("\"", "");
		}
	}

	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	/**
	 * Returns this so a getter can be chained, e.g. getWifiInfo().getSSID().
	 */
	public MyWiFiManager getWifiInfo() {
		wifiInfo = mWifiManager.getConnectionInfo();
		return this;
	}

	/**
	 * Null until startScan has run.
	 */
	public List<ScanResult> getmWifiList() {
		return scanResultList;
	}

	public boolean isTurnOn() {
		boolean bretn;
		if (mWifiManager == null) {
			bretn = false;
		} else {
			bretn = mWifiManager.isWifiEnabled();
		}
		return bretn;
	}

	public void startScan() {
		mWifiManager.startScan();
		// startScan only requests a scan, so the stored list holds whatever results the platform
		// had then, possibly older ones.
		scanResultList = mWifiManager.getScanResults();
	}

	public boolean turnOnWifi() {
		if (mWifiManager == null) {
			return false;
		} else {
			return mWifiManager.setWifiEnabled(true);
		}
	}
	private void connectNetwork(int nwId) {
		Method connectNetworkMethod = null;
		if (Build.VERSION.SDK_INT >= 17) {
	        Log.i("MyWiFiManager", "connectWifiByReflectMethod road 1");

	        // Keeps the last declared method named connect whose first parameter is int.
	        Method[] allMethods = mWifiManager.getClass().getDeclaredMethods();
	        for (Method method : allMethods) {
	            if ("connect".equalsIgnoreCase(method.getName())) {
	                Class[] clazz = method.getParameterTypes();
	                if (clazz != null && clazz.length > 0 && "int".equalsIgnoreCase(clazz[0].getName())) {
	                    connectNetworkMethod = method;
	                }
	            }
	        }
		}
		
		if (connectNetworkMethod != null) {
			try {
	  	        // The second argument is null; any failure falls back to the enable, save and
	  	        // reconnect path.
	  	        connectNetworkMethod.invoke(mWifiManager, nwId, null);
	  	    	Log.i("MyWiFiManager", "connectWifiByReflectMethod invoke");
			} catch (Exception e) {  
	            e.printStackTrace();
	            Log.i("MyWiFiManager", "connectWifiByReflectMethod Android " + Build.VERSION.SDK_INT + " error!");
	            mWifiManager.enableNetwork(nwId, true);
	            Log.i("MyWiFiManager", "saveConfig: " + mWifiManager.saveConfiguration());
	            Log.i("MyWiFiManager", "reconnect: " + mWifiManager.reconnect());
			}
        } else {
	        Log.i("MyWiFiManager", "connectWifiByEnableNetwork");            
    	    
    	    // true disables other networks so the device tries only this one.
    	    mWifiManager.enableNetwork(nwId, true);
            Log.i("MyWiFiManager", "saveConfig: " + mWifiManager.saveConfiguration());
            Log.i("MyWiFiManager", "reconnect: " + mWifiManager.reconnect());
    	}    
	}

	private WifiConfiguration findConfiguredNetwork(String ssid){
		// A null platform list or no match returns null; SSIDs match with or without quotes.
		List<WifiConfiguration> wl = mWifiManager.getConfiguredNetworks();
		if (wl == null) {
			return null;
		} else {
			for (WifiConfiguration wifigc : wl) {
				if (wifigc.SSID.equals("\"" + ssid + "\"") || wifigc.SSID.equals(ssid)) {
					return wifigc;
				}
			}
			return null;
		}
	}
}
