/*
 * Wraps a VersionManager to report app versions and whether a newer one exists. Each construction
 * replaces a static instance that getAppInfo returns, or null before any construction.
 */
package com.nordavik.Library.manager;

import android.content.Context;

import com.peltanix.utils.VersionManager;

public class AppInfo {
	private static AppInfo instance;
	private VersionManager versionManager = null;
	
	public final static int CHECK_STATE_YES=1;
	public final static int CHECK_STATE_NO=0;
	public final static int CHECK_STATE_NONE=-1;

	public AppInfo(Context c) {
		versionManager = new VersionManager(c);
		// A later construction replaces this instance for every getAppInfo caller.
		instance = this;
	}
	
	public static AppInfo getAppInfo(){
		if(instance==null){
			return null;
		}
		return instance;
	}
	public String LastVersion(){
		return versionManager.getVersion();
	}
	
	public String CurrentVersion(){
		return versionManager.getVersionName();
	}
	/**
	 * Returns CHECK_STATE_NONE until the version manager reports it is ready, so NONE means
	 * unknown, not "no update".
	 */
	public int HaveNew(){
		if(versionManager==null){
			return CHECK_STATE_NONE;
		}
		if(versionManager.checkReady()==false){
			return CHECK_STATE_NONE;
		}
		if(versionManager.isNewVersion() == true){
			return CHECK_STATE_YES;
		}
		return CHECK_STATE_NO;
	}
	/**
	 * Returns false when no version manager exists; otherwise the version manager decides for the
	 * given package name.
	 */
	public boolean CheckMarket(String pckName){;
		if(versionManager==null){
			return false;
		}
		return versionManager.checkPackage(pckName);
	}
	
}
