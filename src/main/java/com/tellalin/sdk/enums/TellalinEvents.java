package com.tellalin.sdk.enums;

/** Ad events; the description is the key of the tracker map the parsers fill. */
public enum TellalinEvents {
    VIDEO_EVENT_IMPRESSION("Impression"),
    VIDEO_EVENT_START("start"),
    VIDEO_EVENT_CREATIVE_VIEW("creativeView"),
    VIDEO_EVENT_FIRSTQUARTILE("firstQuartile"),
    VIDEO_EVENT_MIDPOINT("midpoint"),
    VIDEO_EVENT_THIRDQUARTILE("thirdQuartile"),
    VIDEO_EVENT_COMPLETE("complete"),
    VIDEO_EVENT_MUTE("mute"),
    VIDEO_EVENT_UNMUTE("unmute"),
    VIDEO_EVENT_PAUSE("pause"),
    VIDEO_EVENT_SKIP("skip"),
    VIDEO_EVENT_CLOSE("close"),
    VIDEO_EVENT_VIEW_CLICK("ClickTracking"),
    VIDEO_EVENT_PLAY_BUTTON_CLICK("playButtonClick"),
    VIDEO_EVENT_FILE_ERROR("fileError"),
    VIDEO_EVENT_PLAY_ERROR("error"),
    VIDEO_EVENT_GRATIFICATION("gratification"),
    // card maps are per card and the parser stores one key for start and end cards
    VIDEO_EVENT_START_CARD_VIEW("creativeView"),
    VIDEO_EVENT_END_CARD_VIEW("creativeView"),
    VIDEO_EVENT_START_CARD_CLICK("clickTracking"),
    VIDEO_EVENT_END_CARD_CLICK("clickTracking"),
    VIDEO_EVENT_START_CARD_CLOSE("close"),
    VIDEO_EVENT_END_CARD_CLOSE("close"),
    VIDEO_EVENT_START_CARD_CALENDAR_ADDED("calendarAdded"),
    VIDEO_EVENT_END_CARD_CALENDAR_ADDED("calendarAdded"),
    VIDEO_EVENT_END_CARD_FETCH("fetch");

    private final String description;

    TellalinEvents(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
