/*
 * Catalogues the SDK's error conditions as enum constants, each carrying a coarse group label and
 * a user-facing message; callers read both through the two getters, and no constant has behaviour
 * of its own.
 */
package com.tellalin.app.pokktsdk.enums;

import android.support.annotation.Keep;

@Keep
public enum ErrorCode {

    PERMISSSION_ERROR_INTERNET("PERMISSION", "Please add android.permission.INTERNET permission in manifest"),
    PERMISSSION_ERROR_READ_PHONE_STATE("PERMISSION", "Please add android.permission.READ_PHONE_STATE permission in manifest"),
    PERMISSSION_ERROR_ACCESS_NETWORK_STATE("PERMISSION", "Please add android.permission.ACCESS_NETWORK_STATE permission in manifest"),
    PERMISSSION_ERROR_WAKE_LOCK("PERMISSION", "Please add android.permission.WAKE_LOCK permission in manifest"),
    PERMISSSION_ERROR_WRITE_EXTERNAL_STORAGE("PERMISSION", "Please add android.permission.WRITE_EXTERNAL_STORAGE permission in manifest"),
    ERROR_NO_CONNECTION("INTERNET","Problem connecting to the internet. Please Check your Internet connection."),
    ERROR_GOOGLEPLAY_UNAVAILABLE("GOOGLE_PLAY", "Google play services not available"),
    ERROR_GOOGLEPLAY_API_EXCEPTION("GOOGLE_PLAY", "Google play services APIs not working"),
    ERROR_APPLICATION_ID("TELLALIN_CONFIG", "Please set the Application id in TellalinConfig."),
    ERROR_SECURITY_KEY("TELLALIN_CONFIG", "Please set the security Key in TellalinConfig."),
    ERROR_TELLALIN_UNINITIALIZED("TELLALIN_MANAGER", "Please intialize the tellalin manager."),
    ERROR_RESOURCE_UNAVAILABLE("TELLALIN_MANAGER", "Please intialize the resources for Activity."),
    /**
     * ERROR_NONE is a member too, so holding an ErrorCode does not by itself mean something
     * failed; it reports "No Error" in the same group as the manager errors.
     */
    ERROR_NONE("TELLALIN_MANAGER", "No Error"),
    ERROR_OFFER_TABLE_UPDATE("DATABASE", "Failed To Update Offer Table !!"),
    ERROR_OFFER_TABLE_INSERT("DATABASE","Failed To Insert Into Offer Table !!"),
    ERROR_NOTIFICATION_TABLE_INSERT("DATABASE", "Failed To Insert Into Notification Table !!"),
    ERROR_DATABASE_OPEN("DATABASE","Failed To Open Database !!"),
    ERROR_TRANSACTION_TABLE_INSERT("DATABASE", "Failed To Insert Into Transaction Table !!");

    String description;
    String errorGroup;

    /**
     * Arguments arrive group first and message second, matching the literal order in every
     * constant above; e.g. ERROR_DATABASE_OPEN gets group "DATABASE" and message "Failed To Open
     * Database !!".
     */
    ErrorCode(String errorGroup, String description) {
        this.errorGroup = errorGroup;
        this.description = description;
    }

    public String getErrorDescription () {
        return description;
    }

    /**
     * Several constants share a group: the five PERMISSSION_ constants all return "PERMISSION" and
     * the five table and database constants all return "DATABASE", so the group alone cannot
     * identify a constant.
     */
    public String getErrorGroup () {
        return errorGroup;
    }

}
