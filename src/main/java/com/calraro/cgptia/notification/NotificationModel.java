/*
 * Holds one notification as NotificationActivity builds it from the server reply; it is stored in
 * the local database and shown in the list. Being Serializable lets it travel in intents and
 * bundles.
 */
package com.calraro.cgptia.notification;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    private int notify_id;
    private String notify_id2;
    /**
     * One of the event, photo or other type constants; it decides what a tap does.
     */
    private String notify_type;
    /**
     * user_id for event and other rows, event_id for photo rows.
     */
    private String notify_group_id;
    /**
     * The entry's own id from the reply, sent as EVENT_ID when an event or photo row is tapped.
     */
    private String notify_group_sub_id;
    /**
     * Plain text, or for other rows, text and image joined by the :__: separator.
     */
    private String notify_details;
    /**
     * Kept as a string; new rows from the server are set to false.
     */
    private String notify_read;
    private String notify_date_time;

    public int getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(int notify_id) {
        this.notify_id = notify_id;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getNotify_group_id() {
        return notify_group_id;
    }

    public void setNotify_group_id(String notify_group_id) {
        this.notify_group_id = notify_group_id;
    }

    public String getNotify_group_sub_id() {
        return notify_group_sub_id;
    }

    public void setNotify_group_sub_id(String notify_group_sub_id) {
        this.notify_group_sub_id = notify_group_sub_id;
    }

    public String getNotify_details() {
        return notify_details;
    }

    public void setNotify_details(String notify_details) {
        this.notify_details = notify_details;
    }

    public String getNotify_read() {
        return notify_read;
    }

    public void setNotify_read(String notify_read) {
        this.notify_read = notify_read;
    }

    public String getNotify_date_time() {
        return notify_date_time;
    }

    public void setNotify_date_time(String notify_date_time) {
        this.notify_date_time = notify_date_time;
    }
}
