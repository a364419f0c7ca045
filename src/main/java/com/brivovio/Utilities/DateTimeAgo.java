/*
 * Formats the time elapsed since a date as a compact count with a unit suffix: m, h, d, M or Y.
 */
package com.brivovio.Utilities;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeAgo {

    public static String parseDate(Date publishedDate) {
        Date currentDate = new Date();

        // A date in the future gives a negative difference, which lands in the minutes branch and
        // yields a negative count.
        long dateDiff = currentDate.getTime() - publishedDate.getTime();

        long days = TimeUnit.MILLISECONDS.toDays(dateDiff);
        if (days < 1) {
            return minutesOrHoursFromDate(dateDiff);
        } else if (days >= 30) {
            return monthsOrYearsFromDays(days);
        } else {
            return days + "d";
        }
    }

    private static String minutesOrHoursFromDate(long dateDiff) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(dateDiff);
        if (minutes < 60) {
            return minutes + "m";
        } else {
            return (minutes / 60) + "h";
        }
    }

    /**
     * Months are 30-day blocks and years are 365-day blocks, truncated: 45 days gives 1M and 400
     * days gives 1Y.
     */
    private static String monthsOrYearsFromDays(long days) {
        if (days < 365) {
            return (days / 30) + "M";
        } else {
            return (days / 365) + "Y";
        }
    }




}
