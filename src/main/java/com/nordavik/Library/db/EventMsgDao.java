/*
 * Binds DBHelperDao to the event message type, so each call opens and closes its own database
 * helper; int results are row counts, or -1 on SQL error.
 */
package com.nordavik.Library.db;

import android.content.Context;

import com.nordavik.Library.model.EventMsg;

import java.util.List;

public class EventMsgDao {
	private DBHelperDao<EventMsg> dbHelper;
	
	public EventMsgDao(Context context) {
		super();
		this.dbHelper = new DBHelperDao<EventMsg>(context);
	}
	
	public int add(EventMsg eventMsg) {
		return dbHelper.add(eventMsg);
	}
	
	public int delete(EventMsg eventMsg) {
		return dbHelper.delete(eventMsg);
	}
	
	/**
	 * Deletes every event row whose named column equals value.
	 */
	public int deleteForEq(String name, Object value) {
		return dbHelper.deleteForEq(EventMsg.class, name, value);
	}

	public List<EventMsg> queryAll() {
		return dbHelper.queryForAll(EventMsg.class);
	}
	
	public List<EventMsg> queryForEq(String name, Object value) {
		return dbHelper.queryForEq(EventMsg.class, name, value);
	}

	public int update(EventMsg eventMsg) {
		return dbHelper.update(eventMsg);
	}
}
