/*
 * Static helpers that format timestamps as strings with SimpleDateFormat and build Calendar values
 * at midnight. Each call makes its own formatter, so no formatter is shared between threads.
 * Methods taking a timeZone append it to "GMT" to form the zone ID. Where the string is empty they
 * keep the default zone, except getWeekOfDate, which then uses plain "GMT". Weekday names come
 * from the week_days string array resource.
 */
package com.ralsadex.widget.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ralsadex.widget.BaseApplication;
import com.ralsadex.widget.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeUtil {

    public static final long TIME_SEC = 1000L;
    public static final long TIME_MIN = 1 * 60 * TIME_SEC;
    public static final long TIME_HOUR = 1 * 60 * TIME_MIN;
    public static final long TIME_DAY = 1 * 24 * TIME_HOUR;
    public static final long TIME_WEEK = 1 * 7 * TIME_DAY;
    /**
     * A month is fixed at 30 days and does not track real month lengths.
     */
    public static final long TIME_MONTH = 1 * 30 * TIME_DAY;

    private static final int TIME_UNIT_SIXTY = 60;

    private TimeUtil() {
    }

    /**
     * 根据指定格式获取当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNowYMDHMSTime() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return mDateFormat.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getNowMDHMSTime() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        return mDateFormat.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getNowYMD() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mDateFormat.format(new Date());
    }
    @SuppressLint("SimpleDateFormat")
    public static String getNowMDY() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yy");
        return mDateFormat.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getYMD(Date date) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mDateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getMDHMSTime(long time) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return mDateFormat.format(new Date(time));
    }

    @SuppressLint("SimpleDateFormat")
    public static String getMDY(Date date) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yy");
        return mDateFormat.format(date);
    }


    @SuppressLint("SimpleDateFormat")
    public static String getMDY(long milliDate) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yy");
        return mDateFormat.format(new Date(milliDate));
    }

    @SuppressLint("SimpleDateFormat")
    public static String getHM(long milliDate, String timeZone) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
        if(!TextUtils.isEmpty(timeZone)) {
            // The offset is appended to "GMT", so it must read like "+8" or "+08:00";
            // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse.
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
        }
        return mDateFormat.format(new Date(milliDate));
    }

    /**
     * Formatting to year, month and day and parsing that back with the same formatter drops the
     * time of day. The result is midnight of that day in the given zone. It returns 0 only if
     * parsing fails.
     */
    public static long getYYMMDD(long milliDate, String timeZone) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy:MM:dd");
        if(!TextUtils.isEmpty(timeZone)) {
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
        }
        String mTimeString = mDateFormat.format(new Date(milliDate));
        try {
            Date date = mDateFormat.parse(mTimeString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static String getH(long milliDate, String timeZone) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH");
        if(!TextUtils.isEmpty(timeZone)) {
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
        }
        return mDateFormat.format(new Date(milliDate));
    }
    public static String getD(long milliDate,String timeZone) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd");
        if(!TextUtils.isEmpty(timeZone)) {
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
        }
        return mDateFormat.format(new Date(milliDate));
    }

    @SuppressLint("SimpleDateFormat")
    public static String getMDYHM(long milliDate) {
        // "hh" is the 12-hour clock and the pattern has no AM/PM marker, so morning and evening
        // times look the same.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yy hh:mm");
        return mDateFormat.format(new Date(milliDate));
    }

    /**
     * No zero padding, so month 3 and day 5 appear as "3" and "5".
     */
    public static String getDateString(int year ,int month ,int day) {
        return year+"/"+month+"/"+day;
    }

    /**
     * Midnight today in the device's default zone; the other day-timestamp helpers start from
     * this.
     */
    public static Calendar getDayCalenday(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal;
    }

    public static long getDayTimestamp(){
        return getDayCalenday().getTimeInMillis();
    }

    /**
     * Calendar.MONTH is zero-based, so 0 is January. The lenient Calendar rolls an overflowing day
     * forward, so day 31 in a 30-day month becomes the 1st of the next month.
     */
    public static long getDayWithMonthTimestamp(int month,int day){
        Calendar calendar = getDayCalenday();
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        return calendar.getTimeInMillis();
    }

    /**
     * Only the day is changed, so the result stays in the current month and year.
     */
    public static long getDayTimestamp(int day){
        Calendar calendar = getDayCalenday();
        calendar.set(Calendar.DAY_OF_MONTH,day);
        return calendar.getTimeInMillis();
    }

    public static String getWeekOfDate(long time,String timeZone) {
        String[] weekDays = BaseApplication.getContext().getResources().getStringArray(R.array.week_days);
        Date dt = new Date(time);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"+timeZone));
        cal.setTime(dt);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 to 6 and
        // week_days must begin with Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    public static String getWeekDay(Calendar cal) {
        String[] weekDays = BaseApplication.getContext().getResources().getStringArray(R.array.week_days);
        // The weekday is read in the calendar's own zone, using the same Sunday-first index as
        // getWeekOfDate.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

}
