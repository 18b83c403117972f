/*
 * Persists the SDK's settings and counters in the app's default SharedPreferences behind one
 * lazily created shared instance. Each value has a setter that writes with apply() and a getter
 * that supplies a default when nothing is stored, so reads on a fresh install still return a
 * value. Keys come either from the private constant fields or from string literals repeated in the
 * matching getter and setter. Building an instance, on the first getInstance or the first after
 * reset, clears the stored asset value.
 */
package com.tellalin.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import com.tellalin.app.pokktsdk.util.StringUtils;

import java.util.UUID;

public class Store {

    /**
     * Preference key names; a getter and its setter must use the same key, or the getter silently
     * falls back to its default.
     */
    private final String appUuid = "app_uuid",
            httpTimeout = "http_timeout",
            gpEnabled = "gp_enabled",
            fbEnabled = "fb_enabled",
            limitedTracking = "limited_tracking",
            adId = "adId",
            lastSeen = "last_seen",
            maxCachedVideos = "max_cached_videos",
            thirdPartyUserId = "third_party_user_id",
            accessKey = "accesskey",
            assetValue = "asset_value",
            closeOnSuccessFlag = "close_on_success_flag",
            appInstallType = "appinstall_type",
            appInstall = "appinstall",
            webDirect = "webdirect",
            tId = "t_id",
            points = "points",
            packageInstall = "package_install";

    /**
     * Keys for the counters and the hour and day values stored beside them; all four are ints that
     * read back as 0 until set.
     */
    private final String dailyCount = "daily_count",
            hourlyCount = "hourly_count",
            lastHour = "last_hour",
            lastDay = "last_day";


    /**
     * The only state of a Store: every getter and setter reads or writes this one preferences
     * object.
     */
    private SharedPreferences preferences;
    private static Store instance;

    /**
     * Only the context passed on the first call, or the first call after reset, decides which
     * preferences are used; contexts passed on later calls are ignored.
     */
    public static Store getInstance(Context context) {
        if (instance == null) {
            instance = new Store(context);
        }
        return instance;
    }

    /**
     * Dropping the instance makes the next getInstance build a new Store, which runs the
     * constructor again and so clears the asset value.
     */
    public static void reset() {
        instance = null;
    }

    private Store(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Every new instance overwrites the asset value with "", so an asset value written before
        // the instance was built is not read back.
        setAssetValue("");
    }

    public boolean isTrackViewability() {
        return this.preferences.getBoolean("track_viewability", false);
    }

    /**
     * The key is spelled "viewablity_pause_duration" here and in setViewabilityPauseDuration;
     * changing one spelling alone loses the stored value and yields the default 120.
     */
    public int getViewabilityPauseDuration() {
        return this.preferences.getInt("viewablity_pause_duration", 120);
    }

    public String getViewabilityText() {
        return this.preferences.getString("viewability_text", "Video Paused");
    }

    public int getBackDisableFlag() {
        return preferences.getInt("back_disable_flag", 0);
    }

    /**
     * Reads the stored id, and when it is empty, as it is on first use, generates a random UUID
     * and stores it. apply() updates the in-memory preferences at once, so later calls return the
     * same id even before the disk write ends.
     */
    public String getOrCreateAppUuid() {
        String id = preferences.getString(appUuid, "");
        if (!StringUtils.isNotEmpty(id)) {
            id = UUID.randomUUID().toString();
            setAppUuid(id);
        }
        return id;
    }

    /**
     * Setters use apply(): the in-memory value changes immediately and the disk write happens
     * asynchronously, with no error reported to the caller.
     */
    public void setDailyCount(int dailyCount) {
        preferences.edit().putInt(this.dailyCount, dailyCount).apply();
    }

    public void setLastSeen(long lastSeen) {
        preferences.edit().putLong(this.lastSeen, lastSeen).apply();
    }

    public void setAssetValue(String assetValue) {
        preferences.edit().putString(this.assetValue, assetValue).apply();
    }

    public void setLimitedTracking(boolean isLimitedTracking) {
        preferences.edit().putBoolean(this.limitedTracking, isLimitedTracking).apply();
    }

    public String getAssetValue() {
        return preferences.getString(this.assetValue, "");
    }

    public void setHourlyCount(int hourlyCount) {
        preferences.edit().putInt(this.hourlyCount, hourlyCount).apply();
    }

    public void setAccessKey(String accessKey) {
        preferences.edit().putString(this.accessKey, accessKey).apply();
    }

    public void setFbEnabled(boolean isFbEnabled) {
        preferences.edit().putBoolean(this.fbEnabled, isFbEnabled).apply();
    }

    public String getAccessKey() {
        return preferences.getString(this.accessKey, "");
    }

    public void setLastHour(int lastHour) {
        preferences.edit().putInt(this.lastHour, lastHour).apply();
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        preferences.edit().putString(this.thirdPartyUserId, thirdPartyUserId).apply();
    }

    public void setGpEnabled(boolean isGpEnabled) {
        preferences.edit().putBoolean(this.gpEnabled, isGpEnabled).apply();
    }

    public String getThirdPartyUserId() {
        return preferences.getString(this.thirdPartyUserId, "");
    }

    public void setLastDay(int lastDay) {
        preferences.edit().putInt(this.lastDay, lastDay).apply();
    }

    /**
     * Writes only when StringUtils.isNotEmpty accepts the value; otherwise the previously stored
     * count, or the default "3", stays in effect.
     */
    public void setMaxCachedVideos(String maxCachedVideos) {
        if (StringUtils.isNotEmpty(maxCachedVideos)) {
            preferences.edit().putString(this.maxCachedVideos, maxCachedVideos).apply();
        }
    }

    public void setTrackViewability(boolean trackViewability) {
        preferences.edit().putBoolean("track_viewability", trackViewability).apply();
    }

    /**
     * Stored and returned as a String; "3" when nothing was stored.
     */
    public String getMaxCachedVideos() {
        return preferences.getString(this.maxCachedVideos, "3");
    }

    public void setNotificationPullFrequency(int frequency) {
        preferences.edit().putInt("notification_pull_frequency", frequency).apply();
    }

    public void setAdId(String id) {
        preferences.edit().putString(adId, id).apply();
    }

    /**
     * When nothing was stored the default is the current time, so a never-set value reads as now
     * and a difference computed from it is about 0.
     */
    public long getLastSeen() {
        return preferences.getLong(this.lastSeen, System.currentTimeMillis());
    }

    /**
     * Takes seconds and stores milliseconds: setHttpTimeout(20) stores 20000. Inputs above 2147483
     * seconds overflow int and wrap.
     */
    public void setHttpTimeout(int timeout) {
        preferences.edit().putInt(httpTimeout, timeout * 1000).apply();
    }

    public void setBranding(String branding) {
        preferences.edit().putString("branding", branding).apply();
    }

    public int getDailyCount() {
        return preferences.getInt(this.dailyCount, 0);
    }

    public void setVideoCacheTtl(int arg1) {
        preferences.edit().putInt("video_cache_ttl", arg1).apply();
    }

    public void setSkipConfirmMessage(String data) {
        preferences.edit().putString("skip_confirm_message", data).apply();
    }

    @Keep
    public String getAdId() {
        return preferences.getString(adId, "");
    }

    public int getHourlyCount() {
        return preferences.getInt(this.hourlyCount, 0);
    }

    public void setSkipConfirmShowDialog(int showDialog) {
        preferences.edit().putInt("skip_confirm_show_dialog", showDialog).apply();
    }

    public void setSkipConfirmYesLabel(String yesLabel) {
        preferences.edit().putString("skip_confirm_yes_label", yesLabel).apply();
    }

    public int getLastHour() {
        return preferences.getInt(this.lastHour, 0);
    }

    public void setShowMute(int showMute) {
        preferences.edit().putInt("show_mute", showMute).apply();
    }

    public void setSkipConfirmNoLabel(String noLabel) {
        preferences.edit().putString("skip_confirm_no_label", noLabel).apply();
    }

    public int getLastDay() {
        return preferences.getInt(this.lastDay, 0);
    }

    public void setCollectFeedback(int flag) {
        preferences.edit().putInt("collect_feedback", flag).apply();
    }

    public void setIncentMessage(String data) {
        preferences.edit().putString("incent_message", data).apply();
    }

    /**
     * Defaults to 60 when setNotificationPullFrequency was never called.
     */
    public int getNotificationPullFrequency() {
        return preferences.getInt("notification_pull_frequency", 60);
    }

    public void setViewabilityPauseDuration(int viewabilityPauseDuration) {
        preferences.edit().putInt("viewablity_pause_duration", viewabilityPauseDuration).apply();
    }

    public void setSkipConfirmTimerMessage(String data) {
        preferences.edit().putString("skip_confirm_timer_message", data).apply();
    }

    public void setBackDisableFlag(int backDisableFlag) {
        preferences.edit().putInt("back_disable_flag", backDisableFlag).apply();
    }

    public void setVpaidBackgroundImage(String backgroundImage) {
        preferences.edit().putString("vpaid_background_image", backgroundImage).apply();
    }

    public boolean isLimitedTracking() {
        return preferences.getBoolean(this.limitedTracking, false);
    }

    public void setViewabilityText(String viewabilityText) {
        preferences.edit().putString("viewability_text", viewabilityText).apply();
    }

    public boolean isFbEnabled() {
        return preferences.getBoolean(this.fbEnabled, false);
    }

    public void setMraidAndroidPath(String path) {
        preferences.edit().putString("mraid_android_path", path).apply();
    }

    public boolean isGpEnabled() {
        return preferences.getBoolean(this.gpEnabled, false);
    }

    /**
     * The value is in milliseconds; the default 15000 equals what setHttpTimeout(15) would store.
     */
    public int getHttpTimeout() {
        return preferences.getInt(this.httpTimeout, 15000);
    }

    public void setAppUuid(String uuid) {
        preferences.edit().putString(this.appUuid, uuid).apply();
    }

    /**
     * Defaults to 3 when setVideoCacheTtl was never called.
     */
    public int getVideoCacheTtl() {
        return preferences.getInt("video_cache_ttl", 3);
    }

    public String getBranding() {
        return preferences.getString("branding", "");
    }

    /**
     * Int flags such as this one read back as 0 until their setter writes them.
     */
    public int getSkipConfirmShowDialog() {
        return preferences.getInt("skip_confirm_show_dialog", 0);
    }

    public String getSkipConfirmMessage() {
        return preferences.getString("skip_confirm_message", "");
    }

    public String getSkipConfirmYesLabel() {
        return preferences.getString("skip_confirm_yes_label", "");
    }

    public String getSkipConfirmNoLabel() {
        return preferences.getString("skip_confirm_no_label", "");
    }

    public String getIncentMessage() {
        return preferences.getString("incent_message", "");
    }

    public String getSkipConfirmTimerMessage() {
        return preferences.getString("skip_confirm_timer_message", "");
    }

    public int getShowMute() {
        return preferences.getInt("show_mute", 0);
    }

    public int getCollectFeedback() {
        return preferences.getInt("collect_feedback", 0);
    }

    /**
     * Like the other string settings, this returns "" rather than null when unset.
     */
    public String getVpaidBackgroundImage() {
        return preferences.getString("vpaid_background_image", "");
    }

}
