/*
 * Carries one UID string and has no other state or logic.
 */
package com.peltanix.ui.bean;

public class NewNotificationEvent {
    private String uid;

    public NewNotificationEvent(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
