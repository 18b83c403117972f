package com.tellalin.app.pokktsdk.util;

import com.tellalin.sdk.debugging.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DurationParser {

	/**
	 * To parse the given video length to seconds
	 * @param videoLength
	 * @return video length in seconds
	 */
	public static long parseDuration(String videoLength) {
		/* Only for videos in duration */
		long duration = 0;
		Date date = null;
		try {
			// Null or empty input returns 0 without parsing.
			if (!StringUtils.isNotEmpty(videoLength)) {
				return duration;
			}
			// "hh" is the 12-hour field and is read back through Calendar.HOUR. For example,
			// "01:02:03" gives 3 + 2*60 + 1*3600 = 3723 seconds.
			String timeFormat = "hh:mm:ss";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					timeFormat, Locale.US);
			date = simpleDateFormat.parse(videoLength);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int hours = cal.get(Calendar.HOUR);
			int mins = cal.get(Calendar.MINUTE);
			int secs = cal.get(Calendar.SECOND);
			duration = secs + (mins * 60) + (hours * 60 * 60);
		} catch (Exception exception) {
			// Unparseable input is logged and the method returns 0.
			Logger.printStackTrace("Could not format duration", exception);
		}
		return duration;
	}
	
	/**
	 * Finds the year, month and day field differences between two dates,
	 * taken in either order.
	 * 
	 * @param dateFrom
	 * @param dateTo
	 * @return differences of year, month and day
	 */
	public static int[] dateDiff(Date dateFrom, Date dateTo) {
		int[] diff = new int[3];
		int yearFrom, monthFrom, dayFrom;
		int yearTo, monthTo, dayTo;
			// Swapping the arguments makes the result the same in either order. Each field is
			// subtracted on its own, so parts can be negative: Jan 31 to Feb 1 gives {0, 1, -30}.
			if (dateTo.before(dateFrom)) {
				diff = dateDiff(dateTo, dateFrom);
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateFrom);

				yearFrom = calendar.get(Calendar.YEAR);
				monthFrom = calendar.get(Calendar.MONTH);
				dayFrom = calendar.get(Calendar.DAY_OF_MONTH);

				calendar.setTime(dateTo);
				yearTo = calendar.get(Calendar.YEAR);
				monthTo = calendar.get(Calendar.MONTH);
				dayTo = calendar.get(Calendar.DAY_OF_MONTH);

				diff[0] = yearTo - yearFrom;
				diff[1] = monthTo - monthFrom;
				diff[2] = dayTo - dayFrom;
			}
		return diff;
	}
}
