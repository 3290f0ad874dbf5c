/*
 * ORMLite-mapped row for table event_message, holding a device uid, an event type, a message and
 * the event time as a string. eventId has no DatabaseField annotation, so it is not stored and
 * comes back unset after a query. The constructor and the setter turn an empty or null time into
 * "0", and the getter does so again, so the getter never returns null or empty.
 */
package com.nordavik.Library.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nordavik.Library.util.L;

import java.io.Serializable;

@DatabaseTable(tableName = "event_message")
public class EventMsg implements Serializable, Comparable{

    @DatabaseField(columnName = "_id", generatedId = true)
    private long dbId;
    @DatabaseField(columnName = "device_uid")
    private String uid;
    private String eventId;
    @DatabaseField(columnName = "event_type")
    private int eventType;
    @DatabaseField(columnName = "event_message")
    private String eventMessage;
    @DatabaseField(columnName = "event_time")
    private String eventTime;

    /**
     * No-argument constructor that ORMLite uses to create instances for query results, after which
     * the library fills the fields.
     */
    public EventMsg() {
    }

    public EventMsg(String uid, int eventType, String eventMessage, String eventTime) {
        this.uid = uid;
        this.eventType = eventType;
        this.eventMessage = eventMessage;
        this.eventTime = TextUtils.isEmpty(eventTime) ? "0" : eventTime;
    }
    /**
     * Orders newest first by comparing the other event's time to this one's: with this=100 and
     * other=200 the result is 1, so this sorts after. Each call logs both times, and a time that
     * is not a whole number makes Long.valueOf throw NumberFormatException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        EventMsg tmp = (EventMsg) o;
        L.i("EventMsg: " + tmp.getmEventTime() + ", " + this.getmEventTime());
        return Long.compare(Long.valueOf(tmp.getmEventTime()), Long.valueOf(this.getmEventTime()));
    }

    public long getDBID() {
        return dbId;
    }

    public String getEventID() {
        return eventId;
    }

    public String getmEventMessage() {
        return eventMessage;
    }

    public String getmEventTime() {
        return TextUtils.isEmpty(eventTime) ? "0" : eventTime;
    }

    public int getmEventType() {
        return eventType;
    }

    public String getmUID() {
        return uid;
    }

    public void setDBID(long dbID) {
        this.dbId = dbID;
    }

    public void setEventID(String eventID) {
        this.eventId = eventID;
    }

    public void setmEventMessage(String mEventMessage) {
        this.eventMessage = mEventMessage;
    }

    public void setmEventTime(String eventTime) {
        this.eventTime = TextUtils.isEmpty(eventTime) ? "0" : eventTime;
    }

    public void setmEventType(int mEventType) {
        this.eventType = mEventType;
    }

    public void setmUID(String mUID) {
        this.uid = mUID;
    }

}
