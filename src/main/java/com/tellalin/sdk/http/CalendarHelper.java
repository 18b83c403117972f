package com.tellalin.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.models.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Adds a card's calendar event through the calendar app's insert screen. */
public class CalendarHelper {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static void addEvent(Context context, CalendarEvent event) throws Exception {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseTime(event.getStartTime()));
        if (StringUtils.hasText(event.getEndTime())) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseTime(event.getEndTime()));
        }
        if (StringUtils.hasText(event.getFrequency())) {
            String rule = "FREQ=" + event.getFrequency().trim().toUpperCase(Locale.US);
            if (StringUtils.hasText(event.getFrequencyCount())) {
                rule += ";COUNT=" + event.getFrequencyCount().trim();
            }
            intent.putExtra(CalendarContract.Events.RRULE, rule);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Milliseconds since the epoch, or a date in one of DATE_FORMATS. */
    static long parseTime(String time) throws Exception {
        String text = time.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text).getTime();
            } catch (Exception e) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("Unknown calendar time " + time);
    }
}
