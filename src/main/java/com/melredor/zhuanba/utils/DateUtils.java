/*
 * Formats dates and compares them, mostly by comparing yyyy-MM-dd strings lexically, which matches
 * chronological order for that zero-padded layout. The string helpers expect a 19-character
 * date-time whose first 10 characters are yyyy-MM-dd and whose characters 11 to 16 are the hour
 * and minute. They read these parts at fixed substring offsets, and day and hour counts come from
 * dividing epoch milliseconds.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns today plus pos days, formatted as yyyyMMdd. pos must be 0 to 6, or get throws
     * IndexOutOfBoundsException.
     */
    public static String getWeekDate(int pos) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); //设置时间格式
        Date date = new Date();
        date.getDay();//获取今天是本周的第几天

        List<String> weekDay = new ArrayList<String>();//定义一个存放一周日期的数组
        Long longTime = date.getTime();//获取当前时间戳
        for (int i = 0; i < 7; i++) {
            Date d = new Date();
            d.setTime(longTime + i * 24 * 3600 * 1000);//推算每一天的时间戳，并将Long型转换成Date型
            weekDay.add(dateFormat.format(d));//将日期放入数组中
        }

        return weekDay.get(pos);
    }


    public static String formatNow(String format) {
        return formatDate(new Date(), format);
    }


    public static String formatDate(Date date, String format) {
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
        return sf.format(date);
    }

    public static String getDateOffsetByMonths(Date timeStamp, int monthCount) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        Calendar calendar = sf.getCalendar();
        calendar.setTime(timeStamp);
        // A month is taken as exactly 30 days, so monthCount 2 adds 60 days regardless of the
        // months' real lengths.
        calendar.add(Calendar.DATE, monthCount * 30);
        return sf.format(calendar.getTime());
    }

    public static String getRelativeDayTime(Context cx, String datetime) {
        CharSequence today = DateFormat.format("yyyy-MM-dd", new Date());

        // datetime must contain a space; the date part before it is compared with today's. For
        // yesterday and today, the result keeps the text from the space up to the last colon, so
        // "... 14:30:00" shows " 14:30" after the prefix.
        int diff = today.toString().compareTo(datetime.substring(0, datetime.indexOf(" ")));
        if (diff > 0 && isDaysAgo(datetime.substring(0, datetime.indexOf(" ")), 1)) {
            return "昨天" + datetime.substring(datetime.indexOf(" "), datetime.lastIndexOf(":"));
        }
        if (diff == 0) {
            return "今天" + datetime.substring(datetime.indexOf(" "), datetime.lastIndexOf(":"));
        }
        return datetime;
    }

    public static boolean isBeforeToday(String datetime) {
        CharSequence today = DateFormat.format("yyyy-MM-dd", new Date());
        // True when datetime sorts before today's yyyy-MM-dd string. It is meant for bare dates,
        // since a string with a time appended sorts after the same date alone.
        int diff = today.toString().compareTo(datetime);
        return diff > 0;
    }

    public static boolean isToday(String datetime) {
        CharSequence today = DateFormat.format("yyyy-MM-dd", new Date());
        int diff = today.toString().compareTo(datetime);
        return diff == 0;
    }

    public static boolean isDaysAgo(String datetime, int days) {
        Date today = new Date();
        // days × 86,400,000 is computed in long.
        CharSequence onlineDate = DateFormat.format("yyyy-MM-dd", new Date(today.getTime() - days * 24L * 60 * 60 * 1000));
        int diff = onlineDate.toString().compareTo(datetime);
        return diff == 0;
    }

    public static boolean isCurrentYear(String datetime) {
        CharSequence currentYear = DateFormat.format("yyyy", new Date());
        // Expects only a year string here, such as the first four characters that formatSmartTime
        // passes in.
        int diff = currentYear.toString().compareTo(datetime);
        return diff == 0;
    }

    public static boolean isEarlierThanDaysAgo(String datetime, int days) {
        Date today = new Date();
        CharSequence onlineDate = DateFormat.format("yyyy-MM-dd", new Date(today.getTime() - days * 24 * 60 * 60 * 1000));
        int diff = onlineDate.toString().compareTo(datetime);
        return diff > 0;
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static boolean isValidDateTime(String datetime) {
        if (StringUtils.isEmpty(datetime)) {
            return false;
        }
        // Checks only for null or empty and for a length of 19; the characters themselves are not
        // validated.
        return datetime.length() == 19;
    }

    public static String formatSmartTime(String datetime) {
        if (!isValidDateTime(datetime)) {
            return "";
        }
        // Today shows only HH:mm, other dates in this year show month and day, and earlier years
        // also show the year.
        if (isToday(datetime.substring(0, 10))) {
            return datetime.substring(11, 16);
        } else if (isCurrentYear(datetime.substring(0, 4))) {
            return formatMonthDay(datetime);
        } else {
            return formatYearMonthDay(datetime);
        }
    }

    public static String formatMonthDay(String datetime) {
        String month = datetime.substring(5, 7);
        String day = datetime.substring(8, 10);
        // Drops leading zeros, so month 03 and day 07 become 3月7日.
        if (month.startsWith("0")) {
            month = datetime.substring(6, 7);
        }
        if (day.startsWith("0")) {
            day = datetime.substring(9, 10);
        }
        return month + "月" + day + "日";
    }

    public static String formatYearMonthDay(String datetime) {
        return datetime.substring(0, 4) + "年" + formatMonthDay(datetime);
    }

    public static String formatChineseDateTime(String datetime) {
        return datetime.substring(0, 4) + "年" + formatMonthDay(datetime) + " " + datetime.substring(11, 16);
    }

    public static boolean isWeekend(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }
        return false;
    }

    /**
     * Counts calendar-day boundaries crossed, not full 24-hour spans. Example: 23:00 one day to
     * 01:00 the next gives 1.
     */
    public static long getDaysSince(Date date) {
        long types = (date.getTime() / 1000 / 60 / 60 + 8) / 24;
        // Both times are shifted by 8 hours before dividing into days, so day numbers change at
        // midnight UTC+8.
        long today = (new Date().getTime() / 1000 / 60 / 60 + 8) / 24;
        return today - types;
    }


    /**
     * Counts whole-hour boundaries crossed since date. Example: 10:59 to 11:01 gives 1.
     */
    public static long getHoursSince(Date date) {
        long types = date.getTime() / 1000 / 60 / 60;
        long today = new Date().getTime() / 1000 / 60 / 60;
        return today - types;
    }

}
