/*
 * Formats and parses dates in the default locale and time zone, and works out the days of one card
 * cycle. cycle() picks the start month from today and clamps the bill and repay days to their
 * months' lengths. It then walks day by day into an insertion-ordered map from day number to date,
 * which genDayPeriod, genRepayMap and genRepayDays all read.
 */
package h9c.com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DateCalculateUtil {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 当前月份 yyyy-MM */
    public static String getCurrentMonth() {
        return formatDate(new Date(), "yyyy-MM");
    }

    /** type "D": start 到 end (含) 的每一天, yyyy-MM-dd */
    public static List<String> cutDate(String type, String start, String end) {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(parseDate(start, "yyyy-MM-dd"));
        Date endDate = parseDate(end, "yyyy-MM-dd");
        while (!c.getTime().after(endDate)) {
            list.add(formatDate(c.getTime(), "yyyy-MM-dd"));
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    /** 星期几: "0" 星期日 ... "6" 星期六 */
    public static String getWeekOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar numbers SUNDAY as 1 and SATURDAY as 7, so subtracting one gives 0 to 6.
        return String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** 本期从账单日到还款日 (含) 的每一天的日号, 账单日大于还款日时过了月末从 1 日接着数 */
    public static List<Integer> genDayPeriod(int billDay, int repayDay) throws ParseException {
        return new ArrayList<>(cycle(billDay, repayDay).keySet());
    }

    /** 本期每个日号 -> 它在本期的日期 */
    public static Map<Integer, Date> genRepayMap(int billDay, int repayDay) throws ParseException {
        return cycle(billDay, repayDay);
    }

    /** 选中的日号 (如 "9,28") 在本期 (start 账单日 ~ end 还款日) 的日期 yyyy-MM-dd, 按本期先后排列 */
    public static List<String> genRepayDays(String days, int start, int end) {
        // Matching compares strings, so "09" or " 28" never match. Output follows cycle order:
        // with start 25 and end 10, "9,28" yields the 28th first, then the 9th of the following
        // month.
        List<String> chosen = Arrays.asList(days.split(","));
        List<String> list = new ArrayList<>();
        for (Map.Entry<Integer, Date> e : cycle(start, end).entrySet()) {
            if (chosen.contains(String.valueOf(e.getKey()))) {
                list.add(formatDate(e.getValue(), "yyyy-MM-dd"));
            }
        }
        return list;
    }

    /**
     * 本期: 账单日所在月 = 本月; 账单日大于还款日且今天还没过还款日时, 本期从上月的账单日起.
     * 账单日、还款日大于该月天数时取该月最后一天. 结果按本期先后排列.
     */
    private static Map<Integer, Date> cycle(int billDay, int repayDay) {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Example: bill day 25, repay day 5, today the 3rd; the cycle began on the 25th of last
        // month, so step back. On the 20th the cycle starts this month instead.
        if (billDay > repayDay && today <= repayDay) {
            c.add(Calendar.MONTH, -1);
        }
        Calendar end = (Calendar) c.clone();
        if (billDay > repayDay) {
            end.add(Calendar.MONTH, 1);
        }
        end.set(Calendar.DAY_OF_MONTH, Math.min(repayDay, end.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.DAY_OF_MONTH, Math.min(billDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Map<Integer, Date> map = new LinkedHashMap<>();
        while (!c.after(end)) {
            // putIfAbsent keeps the first date when a day number repeats. Bill day 31 clamps to 30
            // in a 30-day month; with repay day 30 the walk covers the 30th, then 1 to 30 of the
            // next month, and key 30 keeps the earlier date.
            map.putIfAbsent(c.get(Calendar.DAY_OF_MONTH), c.getTime());
            c.add(Calendar.DATE, 1);
        }
        return map;
    }
}
