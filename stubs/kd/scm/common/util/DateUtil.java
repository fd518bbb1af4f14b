// Stand-in for the kd.scm.common module: kd.scm.common.util.DateUtil (date formatting and arithmetic).
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String date2str(Date date, String fmt) {
        return date == null ? null : new SimpleDateFormat(fmt).format(date);
    }

    /** null when the text is empty or does not fit the format. */
    public static Date string2date(String text, String fmt) {
        try {
            return text == null || text.isEmpty() ? null : new SimpleDateFormat(fmt).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addYear(Date date, int years) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }
}
