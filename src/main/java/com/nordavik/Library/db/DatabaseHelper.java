/*
 * Opens the app's SQLite database through ORMLite at schema version 5, creating the camera and
 * event tables on first creation. Upgrades add a column in place with raw SQL instead of
 * rebuilding tables, so existing rows survive.
 */
package com.nordavik.Library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nordavik.Library.model.EventMsg;
import com.nordavik.Library.model.MyCamera;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		// The last argument is the schema version; raising it makes onUpgrade run, which only acts
		// on the exact pair 4 to 5.
		super(context, "JoyLite.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, MyCamera.class);
			TableUtils.createTable(connectionSource, EventMsg.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 如若 domean 出现新加字段，到此进行表结构更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Any other version pair passes through with the tables unchanged.
		if (oldVersion == 4 && newVersion == 5) {
			Log.i("WuJun", "onUpgrade oldVersion = " + oldVersion + " , newVersion = " + newVersion);
			db.execSQL("alter table device_info add dev_index varchar(20)");// 设备索引
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this keeps Android's default downgrade, which throws, from running; the
		// schema is left as it is.
		Log.i("WuJun", "onDowngrade  oldVersion = " + oldVersion + " , newVersion = " + newVersion);
	}

}
