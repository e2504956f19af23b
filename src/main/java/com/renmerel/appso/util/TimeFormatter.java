/*
 * Turns a Unix time in seconds into a display string relative to now, using the string resources
 * of the application held by ApplicationHolder. Times within the last 24 hours give "just now" or
 * a count of seconds, minutes or hours ago. Older times give yesterday or the day before, counted
 * by calendar day. Anything older shows month-day within the current year, or the full date
 * otherwise.
 */
package com.renmerel.appso.util;

import android.app.AlarmManager;
import android.text.format.DateUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
     * Midnight at the start of the current day in the default time zone.
     */
    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    public static String formatRelativeTime(long time) {
        // Converts seconds to milliseconds, which every comparison below uses.
        time *= 1000;
        Date convertDate = new Date(time);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat withoutYearFormat = new SimpleDateFormat("MM-dd");
        // How far the time lies before today's midnight; this is negative for times earlier today.
        long diff = startOfToday() - time;
        long ms = System.currentTimeMillis() - time;
        String formatDate = dateFormat.format(convertDate);
        // Future times give a negative ms and also land here.
        if (ms < 5000) {
            return ApplicationHolder.getApplication().getResources().getString(R.string.format_time_just_now);
        } else if (ms <= DateUtils.MINUTE_IN_MILLIS) {
            // For example, 42,000 ms gives 42,000 / 1,000 = 42 followed by the seconds-ago text.
            return ms / DateUtils.SECOND_IN_MILLIS + " " + ApplicationHolder.getApplication().getResources().getString(R.string.format_time_second_ago);
        } else if (ms <= AlarmManager.INTERVAL_HOUR) {
            return ms / DateUtils.MINUTE_IN_MILLIS + " " + ApplicationHolder.getApplication().getResources().getString(R.string.format_time_minute_ago);
        } else if (ms <= AlarmManager.INTERVAL_DAY) {
            // For example, 10,800,000 ms gives 10,800,000 / 3,600,000 = 3 hours ago.
            return ms / DateUtils.HOUR_IN_MILLIS + " " + ApplicationHolder.getApplication().getResources().getString(R.string.format_time_hour_ago);
        } else if (diff <= AlarmManager.INTERVAL_DAY) {
            return ApplicationHolder.getApplication().getResources().getString(R.string.format_time_yesterday);
        } else if (diff <= AlarmManager.INTERVAL_DAY * 2) {
            return ApplicationHolder.getApplication().getResources().getString(R.string.format_time_the_day_before_yesterday);
        } else if (isSameYear(convertDate)) {
            return withoutYearFormat.format(convertDate);
        }
        return formatDate;
    }

    private static boolean isSameYear(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar compare = Calendar.getInstance();
        now.setTime(new Date());
        compare.setTime(date);
        return now.get(Calendar.YEAR) == compare.get(Calendar.YEAR);
    }
}
