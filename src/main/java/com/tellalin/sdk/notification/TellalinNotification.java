package com.tellalin.sdk.notification;

/** A pull notification as kept in tbl_notification (one getter per column). */
public class TellalinNotification {
    private String notificationId;
    private String appId;
    private String header;
    private String body;
    private String imageUrl;
    private String imageLocalPath;
    private String uuid;
    private String timestamp;
    private String updateTime;
    private String repeatBy;
    private String frequency;
    private String dates;
    private String hour;
    private String days;

    public String getNotificationId() {
        return notificationId;
    }

    public String getAppId() {
        return appId;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getRepeatBy() {
        return repeatBy;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getDates() {
        return dates;
    }

    public String getHour() {
        return hour;
    }

    public String getDays() {
        return days;
    }
}
