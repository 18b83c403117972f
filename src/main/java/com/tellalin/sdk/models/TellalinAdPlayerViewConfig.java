/*
 * Holds the settings of an ad player view: whether skipping, muting and the back button are
 * allowed, the skip time, the texts of the skip confirmation dialog and skip timer, an incentive
 * message and whether feedback is collected. Each field starts at its public DEFAULT_ constant,
 * except shouldCollectFeedback, which starts true. Every field has a plain setter and getter with
 * no validation, so callers can change any subset and leave the rest at their defaults.
 */
package com.tellalin.sdk.models;

import android.support.annotation.Keep;

@Keep
public final class TellalinAdPlayerViewConfig {

    public static final String DEFAULT_SKIP_CONFIRM_MESSAGE = "Skipping this ad will earn you NO rewards. Are you sure?";
    public static final String DEFAULT_YES_LABEL ="Yes";
    public static final String DEFAULT_NO_LABEL = "No";
    /**
     * Contains the literal ## marker; nothing in this class replaces it with a number.
     */
    public static final String DEFAULT_SKIP_TIMER_MESSAGE = "You can skip in ## seconds";

    /**
     * Begins with a space, so text placed directly before it needs no trailing space of its own.
     */
    public static final String DEFAULT_INCENTIVE_MESSAGE = " more seconds only for your reward!";

    public static final boolean DEFAULT_BACK_BUTTON_DISABLED = false;
    public static final boolean DEFAULT_SHOULD_ALLOW_SKIP = true;
    public static final int DEFAULT_SKIP_TIME = 10;
    public static final boolean DEFAULT_SHOULD_ALLOW_MUTE = true;
    public static final boolean DEFAULT_SHOULD_SKIP_CONFIRM = true;

    private boolean backButtonDisabled = DEFAULT_BACK_BUTTON_DISABLED;
    private boolean shouldAllowSkip = DEFAULT_SHOULD_ALLOW_SKIP;
    private int defaultSkipTime = DEFAULT_SKIP_TIME;
    private String skipConfirmMessage = DEFAULT_SKIP_CONFIRM_MESSAGE;

    private boolean shouldAllowMute = DEFAULT_SHOULD_ALLOW_MUTE;

    private boolean shouldSkipConfirm = DEFAULT_SHOULD_SKIP_CONFIRM;

    private String skipConfirmYesLabel = DEFAULT_YES_LABEL;

    private String skipConfirmNoLabel = DEFAULT_NO_LABEL;

    private String skipTimerMessage = DEFAULT_SKIP_TIMER_MESSAGE;

    private String incentiveMessage = DEFAULT_INCENTIVE_MESSAGE;

    /**
     * Unlike the other settings, this one has no public DEFAULT_ constant; it simply starts as
     * true.
     */
    private boolean shouldCollectFeedback = true;

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }

    public void setShouldAllowSkip(boolean shouldAllowSkip) {
        this.shouldAllowSkip = shouldAllowSkip;
    }

    /**
     * Stored as given, so zero or negative values are not rejected here.
     */
    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    /**
     * The text setters accept any value, including null, and the matching getter returns it
     * unchanged.
     */
    public void setSkipConfirmMessage(String skipConfirmMessage) {
        this.skipConfirmMessage = skipConfirmMessage;
    }

    public void setShouldAllowMute(boolean shouldAllowMute) {
        this.shouldAllowMute = shouldAllowMute;
    }

    public void setShouldSkipConfirm(boolean shouldSkipConfirm) {
        this.shouldSkipConfirm = shouldSkipConfirm;
    }

    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        this.skipConfirmYesLabel = skipConfirmYesLabel;
    }

    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        this.skipConfirmNoLabel = skipConfirmNoLabel;
    }

    public void setSkipTimerMessage(String skipTimerMessage) {
        this.skipTimerMessage = skipTimerMessage;
    }

    public void setIncentiveMessage(String incentiveMessage) {
        this.incentiveMessage = incentiveMessage;
    }

    public void setShouldCollectFeedback(boolean shouldCollectFeedback) {
        this.shouldCollectFeedback = shouldCollectFeedback;
    }

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public boolean getShouldAllowSkip() {
        return shouldAllowSkip;
    }

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public String getSkipConfirmMessage() {
        return skipConfirmMessage;
    }

    public boolean getShouldAllowMute() {
        return shouldAllowMute;
    }

    public boolean getShouldSkipConfirm() {
        return shouldSkipConfirm;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }

    public boolean getShouldCollectFeedback() {
        return shouldCollectFeedback;
    }
}
