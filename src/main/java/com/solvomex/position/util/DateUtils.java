/*
 * Date formatting helpers based on the current system time and default time zone. Each method
 * builds its own SimpleDateFormat or Calendar, so no formatter is shared between threads.
 */
package com.solvomex.position.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * 将时间戳转为字符串
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        // Uses the default locale. format is given a long, which it treats as milliseconds since
        // the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(timestamp);
    }

    /**
     * 获取指定日期偏移量的中文描述
     * offset = -1 昨天
     * offset = 0 今天
     * offset = 1 明天
     *
     */
    public static String getChineseDateOffset(int offset) {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Adding days rolls the month and year over. For example, on 31 January an offset of 1
        // gives 2月1日, and on 1 March an offset of -1 gives the last day of February.
        calendar.add(Calendar.DATE, offset);
        // Calendar的月份从0开始，所以要+1
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * 获取指定日期偏移量的字符串
     * offset = -1 昨天
     * offset = 0 今天
     * offset = 1 明天
     */
    public static String getDateOffset(int offset) {
        return formatDateOffset(offset, "yyyy-MM-dd");
    }

    public static String formatDateOffset(int offset, String pattern) {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, offset);
        // Locale.CHINESE affects only locale-dependent fields such as month or weekday names, not
        // numeric patterns like yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
        return sdf.format(calendar.getTime());
    }

}
