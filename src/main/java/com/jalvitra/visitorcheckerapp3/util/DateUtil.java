/*
 * Converts between Date objects, "yyyy-MM-dd" text and epoch-millisecond strings, logging each
 * input and result. Every method returns null for null input. Parse failures in the two
 * string-to-Date methods are printed and give null, while a malformed millisecond string throws.
 * Each call builds its own SimpleDateFormat in the default time zone, so no formatter is shared
 * between calls or threads.
 */
package com.jalvitra.visitorcheckerapp3.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    /**
     * Prefix for every Log.d line written by this class.
     */
    private static final String TAG_NAME = "DateUtil=>";

    //----------------------------------------------
    public static String fromDateToStr(Date date){
        Log.d(TAG_NAME, "fromDateToStr, date=" + date);

        if(date == null){
            Log.d(TAG_NAME, "fromDateToStr, date is null");
            return null;
        }

        // Formatting uses the device's default time zone, so one instant can give different day
        // strings on devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String finalDate = sdf.format(date);

        Log.d(TAG_NAME, "fromDateToStr, finalDate=" + finalDate);
        return finalDate;
    }

    //----------------------------------------------
    public static Date fromStrToDate(String strYear, String strMonth, String strDay){
        Log.d(TAG_NAME, "fromStrToDate, year=" + strYear + ",month=" + strMonth + ",day=" + strDay);

        // Stays null when parsing fails, so the caller gets null rather than an exception.
        Date finalDate = null;
        if(strYear == null || strMonth == null || strDay == null){
            Log.d(TAG_NAME, "fromStrToDate, date is null");
            return null;
        }

        // The parts are joined without zero-padding, so month "7" and day "4" end in "-7-4". The
        // parser is lenient by default and accepts single digits, and out-of-range values such as
        // month "13" roll into the next year instead of failing.
        String strDate = strYear + "-" + strMonth + "-" + strDay;
        if(strDate == null){
            Log.d(TAG_NAME, "fromStrToDate, fullDate is null");
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The parsed Date is midnight of that day in the default time zone.
            finalDate = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;
    }
    //----------------------------------------------
    public static Date fromStrToDate(String strDate){
        Log.d(TAG_NAME, "fromStrToDate, date=" + strDate);

        Date finalDate = null;
        if(strDate == null){
            Log.d(TAG_NAME, "fromStrToDate, date is null");
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // parse reads only a leading match, so text after the day, such as a time part, is
            // ignored. A string that does not start with a date throws ParseException, which is
            // caught below.
            finalDate = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d(TAG_NAME, "fromStrToDate, finalDate=" + finalDate);
        return finalDate;
    }

    //----------------------------------------------
    public static String fromDateToStrMilliSeconds(Date date){
        Log.d(TAG_NAME, "fromDateToStrMilliSeconds, date=" + date);

        if(date == null){
            Log.d(TAG_NAME, "fromDateToStrMilliSeconds, date is null");
            return null;
        }

        // getTime counts milliseconds from the epoch in UTC whatever the zone, so
        // fromStrMilliSecondsToDate turns this string back into the same instant.
        long timeInMillis = date.getTime();
        String finalTime = String.valueOf(timeInMillis);

        Log.d(TAG_NAME, "fromDateToStrMilliSeconds, finalTime=" + finalTime);
        return finalTime;
    }
    //----------------------------------------------
    public static String fromStrMilliSecondsToDateString(String milliSeconds){
        Log.d(TAG_NAME, "fromStrMilliSecondsToDateString, milliSeconds=" + milliSeconds);

        if(milliSeconds == null){
            Log.d(TAG_NAME, "fromStrMilliSecondsToDateString, milliSeconds is null");
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Long.parseLong throws an uncaught NumberFormatException on empty or non-numeric text.
        // For example, "0" is the epoch instant, shown as that day in the local zone.
        Date dtObj = new Date(Long.parseLong(milliSeconds));
        String finalDate = sdf.format(dtObj);

        Log.d(TAG_NAME, "fromStrMilliSecondsToDateString, finalDate=" + finalDate);
        return finalDate;
    }
    //----------------------------------------------
    public static Date fromStrMilliSecondsToDate(String milliSeconds){
        Log.d(TAG_NAME, "fromStrMilliSecondsToDate, milliSeconds=" + milliSeconds);

        if(milliSeconds == null){
            Log.d(TAG_NAME, "fromStrMilliSecondsToDate, milliSeconds is null");
            return null;
        }

        // Gives the exact instant with no zone conversion. Non-numeric text throws
        // NumberFormatException here too.
        Date result = new Date(Long.parseLong(milliSeconds));

        Log.d(TAG_NAME, "fromStrMilliSecondsToDate, result=" + result);
        return result;
    }


}
