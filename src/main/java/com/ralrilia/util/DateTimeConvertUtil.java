/*
 * Turns a message timestamp into a short Chinese display label for paging through messages.
 * convertDateTime is the only entry point that fills the shared static calendar and week bounds,
 * and the helpers compareIsToday and compareToWeek read that state, so they depend on being called
 * from inside it. Same-day times show as HH:mm, times within the current Monday-to-Sunday week
 * show as a weekday name, and anything else shows as month and day.
 */
package com.ralrilia.util;

import com.ixvolin.util.DateTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 消息翻页中时间显示<br>
 * 时间比较工具方法
 * 
 *
 */
public class DateTimeConvertUtil {
    private static final long daytimestamp = 24*3600000;
    /**
     * Shared across calls and rewritten on each convertDateTime call; the method is synchronized
     * because the helpers read these fields.
     */
    private static Date weekStart = null,weekEnd = null;
    private static Calendar cal= null;
    private static Date curdate = null;
    /**
     * 日期类型 getHHmm 当天消息显示 <br>
     * getWeekStr 周内消息显示 <br>
     * getMMdd 周外消息显示
     * 
     * @param date
     * @return
     */
    public static synchronized String convertDateTime(Date date){
            cal = Calendar.getInstance(Locale.CHINA);
            // DAY_OF_WEEK counts Sunday as 1, so Wednesday (4) gives 2 and cal moves back two days
            // to Monday; Sunday (1) gives 6, back to the Monday before it.
            int day_of_week = (cal.get(Calendar.DAY_OF_WEEK)+5)%7; // 获得当前是一周的第几天
            cal.add(Calendar.DATE, -day_of_week);

            weekStart = cal.getTime();//周一
            cal.add(Calendar.DATE, 6);//周日
            weekEnd = cal.getTime();
            curdate = DateTimeUtil.nowDate();
            // By the time getWeekStr runs, compareToWeek has moved cal to the given date, so the
            // weekday comes from that date and not from weekEnd; a Monday gives 2-1=1, which is
            // "星期一".
            return compareIsToday(date)?getHHmm(date):(compareToWeek(date)?getWeekStr(cal.get(Calendar.DAY_OF_WEEK)-1):getMMdd(date));
    }
    
    private static boolean compareIsToday(Date date){
        cal.getTime();
        Calendar currentDate = new GregorianCalendar();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        Date date1 = (Date) currentDate.getTime().clone();
        Calendar currentDate1 = new GregorianCalendar();
        currentDate1.set(Calendar.HOUR_OF_DAY, 23);
        currentDate1.set(Calendar.MINUTE,59);
        currentDate1.set(Calendar.SECOND,59);
        Date date2 = (Date) currentDate.getTime().clone();
        //取当天凌晨
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        Date userdate=null;
        try {
            // SimpleDateFormat.parse stops once the yyyy-MM-dd pattern is matched and ignores any
            // trailing text, so the time of day is dropped.
            userdate= sdf.parse(DateTimeUtil.toDateTimeString(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(userdate);
        cal2.setTime(curdate);
        // Only year, month and day-of-month are compared against curdate, which convertDateTime
        // set just before.
        if(cal1.get(Calendar.YEAR)-cal2.get(Calendar.YEAR)==0&&cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH)&&cal1.get(Calendar.DAY_OF_MONTH)==cal2.get(Calendar.DAY_OF_MONTH)){
            return true;
        }
        return false;
    }
    
    private static boolean compareToWeek(Date date){
        cal.setTime(date);
        Date end =null,start =null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        try {
            // Both bounds become midnight and are compared strictly.
            end = sdf.parse(DateTimeUtil.toDateTimeString(weekEnd));
            start = sdf.parse(DateTimeUtil.toDateTimeString(weekStart));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Because end is Sunday at midnight, a message at Sunday 10:00 is not before it and falls
        // through to the month-day label.
        if(start.before(date)&&end.after(date)){
            return true;
        }
        return false;
    }
    /**
     * 当天显示 HH:mm
     * @param date
     * @return
     */
    public static String getHHmm(Date date){
        return DateTimeUtil.toDateTimeString(date,"HH:mm");
    }
    
    
    /**
     * Expects 1 for Monday through 7 for Sunday; any other value matches no case and returns just
     * "星期".
     */
    public static String getWeekStr(int num){
        String weekstr ="";
        switch (num) {
        case 1:
            weekstr ="一";
            break;
        case 2:
            weekstr ="二";
            break;
        case 3:
            weekstr ="三";
            break;
        case 4:
            weekstr ="四";
            break;
        case 5:
            weekstr ="五";
            break;
        case 6:
            weekstr ="六";
            break;
        case 7:
            weekstr ="日";
            break;
        }
        return "星期"+weekstr;
    }
    /**
     * 周外显示M月d
     * @param date
     * @return
     */
    public static String getMMdd(Date date){
        // Month and day are not zero-padded, so 5 March gives "3月5".
        return DateTimeUtil.toDateTimeString(date,"M月d");
        
    }
    
  
}
