package com.ralrilia.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;

/** The square's time labels: a clock time today, the weekday earlier this week, the date before. */
public class DateTimeConvertUtilTest {

    @Test
    public void labelsFollowTheWeekFromMondayWhateverTheDate() {
        LocalDate today = LocalDate.now();
        // this week's Monday: on a Sunday it is six days back; it may lie in the month or year before
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        String[] names = {"一", "二", "三", "四", "五", "六", "日"};
        for (LocalDate day = today.minusDays(14); !day.isAfter(today); day = day.plusDays(1)) {
            Date noon = Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
            String expected;
            if (day.equals(today)) {
                expected = "12:00";
            } else if (!day.isBefore(monday)) {
                expected = "星期" + names[day.getDayOfWeek().getValue() - 1];
            } else {
                expected = new SimpleDateFormat("M月d").format(noon);
            }
            assertEquals(day + " (today " + today + ", " + today.getDayOfWeek() + ")", expected,
                DateTimeConvertUtil.convertDateTime(noon));
        }
    }
}
