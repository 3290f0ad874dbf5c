/*
 * Gives access to stored camera records through DBHelperDao and keeps a process-wide cached list
 * of them. getDeviceInfoListUpdated refills that cache from the database; on its first call in the
 * process it keeps only cameras whose UID is flagged true in the "uid_authentication" preferences
 * and deletes the rest from the database. getDeviceInfoList returns the cache without reloading,
 * so it stays empty until a refresh has run.
 */
package com.nordavik.Library.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordavik.Library.model.MyCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceInfoDao {
	/**
	 * Static, so every instance shares it; callers receive this same object, and a later refresh
	 * clears and refills what they hold.
	 */
	private static List<MyCamera> deviceCache = Collections.synchronizedList(new ArrayList<MyCamera>());
	/**
	 * Static, so the authorization filter runs once per process, not once per instance.
	 */
	private static boolean firstLoad = true;
	private Context context;
	private DBHelperDao<MyCamera> dbHelper;
	private SharedPreferences authPrefs;
	
	public DeviceInfoDao(Context context) {
		this.context = context;
		dbHelper = new DBHelperDao<MyCamera>(this.context);
		authPrefs = context.getSharedPreferences("uid_authentication", Context.MODE_PRIVATE);
	}
	
	private void loadAuthorizedDevices(List<MyCamera> devices){
		for (MyCamera cam : devices) {
			// A UID with no stored flag counts as false, so its row is deleted.
			if (authPrefs.getBoolean(cam.getUID(), false) == false) {
				delete(cam);
			} else {
				deviceCache.add(cam);
			}
		}
	}
	
	public int add(MyCamera camera) {
		return dbHelper.add(camera);
	}

	public int delete(MyCamera camera) {
		return dbHelper.delete(camera);
	}
	
	public List<MyCamera> getDeviceInfoList() {
		return deviceCache;
	}

	public List<MyCamera> getDeviceInfoListUpdated() {
		deviceCache.clear();
		if (firstLoad) {
			loadAuthorizedDevices(queryAll());
			firstLoad = false;
		} else {
			deviceCache.addAll(queryAll());
		}
		return deviceCache;
	}

	public List<MyCamera> queryAll() {
		return dbHelper.queryForAll(MyCamera.class);
	}
	
	public List<MyCamera> queryForEq(String name, Object value) {
		return dbHelper.queryForEq(MyCamera.class, name, value);
	}
	
	public MyCamera queryForUid(String uid) {
		// Only the first matching row is returned; no match gives null.
		List<MyCamera> cameraList = queryForEq("device_uid", uid);
		if (cameraList != null && cameraList.size() > 0) {
			return cameraList.get(0);
		}
		return null;
	}
	
	public boolean queryIsExistForUid(String uid) {
		List<MyCamera> cameraList = queryForEq("device_uid", uid);
		// Relies on queryForEq returning a list, which is empty when the query fails.
		if (cameraList.size() > 0) {
			return true;
		}
		return false;
	}
	
	public int update(MyCamera camera) {
		return dbHelper.update(camera);
	}
	
	public void updateAllDevices(List<MyCamera> cameras) {
		dbHelper.updateInTransaction(MyCamera.class, cameras);
	}
	
}
