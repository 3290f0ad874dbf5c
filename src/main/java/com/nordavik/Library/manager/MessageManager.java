/*
 * Wraps EventMsgDao to store, delete and read event messages, matching devices by the device_uid
 * column. Lists are sorted by EventMsg's natural order. getDeviceInfoListUpdated refills one
 * static list shared by all instances and returns it, so earlier returned lists change.
 */
package com.nordavik.Library.manager;

import android.content.Context;

import com.nordavik.Library.db.EventMsgDao;
import com.nordavik.Library.model.EventMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述: 事件消息管理器
 */

public class MessageManager {
	private EventMsgDao messageDao;
	private static final List<EventMsg> cachedMessages = new ArrayList();
	public MessageManager(Context ctx) {
		messageDao = new EventMsgDao(ctx.getApplicationContext());
	}

	public int insertMessage(EventMsg em) {
		return messageDao.add(em);		
	}
	
	public int deleteMessage(EventMsg em) {
		return messageDao.delete(em);
	}
	
	public int deleteMessagesByUid(String uid) {
		return messageDao.deleteForEq("device_uid", uid);
	}
	

	public List<EventMsg> queryMessagesByUid(String uid) {
		List tmpList = messageDao.queryForEq("device_uid", uid);
		List<EventMsg> result = (List<EventMsg>)tmpList;
		Collections.sort(result);
		return result;
	}

	public List<EventMsg> getAllMessages() {
		return messageDao.queryAll();
	}
	
	public List<EventMsg> getDeviceInfoListUpdated() {
		cachedMessages.clear();
		cachedMessages.addAll(getAllMessages());
		Collections.sort(cachedMessages);
		return cachedMessages;
	}
}
