/*
 * Converts between server timestamp strings, Unix seconds and the short time-ago text from
 * DateTimeAgo.
 */
package com.brivovio.Utilities;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtility {

    public static long dateStringToUnixTime(String dateString) {
        long unix_seconds;
        try {
            // Expects millisecond precision and a numeric zone offset such as +0000. Any parse
            // failure returns 0 instead of throwing.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date date = df.parse(dateString);
            unix_seconds = date.getTime() / 1000L;
        } catch (Exception e) {
            Log.d("NO UNIX", "No UNIX Time Created");
            unix_seconds = 0L;
        }
        return unix_seconds;
    }

    public static String unixTimeToTimeAgoString(long unix_seconds) {
        return DateTimeAgo.parseDate(new Date(unix_seconds * 1000L));
    }

}
