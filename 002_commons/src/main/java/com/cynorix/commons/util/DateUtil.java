package com.cynorix.commons.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Utility to convert string representation of dates to string representation of dates.
 * Does not return Date objects.
 */
public class DateUtil {

    public static enum DateTemplate {
        US_DATE_ONLY("MM/dd/yyyy"),
        UK_DATE_ONLY("dd/MM/yyyy"),

        US_DATE_WITH_TIME_24HR("MM/dd/yyyy HH:mm"),
        US_DATE_WITH_TIME_12HR("MM/dd/yyyy hh:mm a"),

        UK_DATE_WITH_TIME_24HR("dd/MM/yyyy HH:mm"),
        UK_DATE_WITH_TIME_12HR("dd/MM/yyyy hh:mm a"),

        DAY_DATE_MONTH_YEAR("E, d MMM yyyy");

        private final String template;

        private DateTemplate(String template) {
            this.template = template;
        }

        public String getTemplate() {
            return template;
        }
    }


    /**
     *
     * @param dateString
     * @return date String formatted according to the DateTemplate
     */
    public static String format(String dateString, DateTemplate inputTemplate, DateTemplate outputTemplate) throws ParseException {

        // A new SimpleDateFormat is built on each call because the class is not thread-safe, which
        // makes sharing one instance across requests unsafe.
        DateFormat inputFormat = new SimpleDateFormat(inputTemplate.getTemplate());
        // Non-lenient parsing rejects out-of-range fields, e.g. "13/40/2020" with US_DATE_ONLY
        // throws ParseException instead of rolling over into a later date.
        inputFormat.setLenient(false);

        Date date = inputFormat.parse(dateString);

        // The output format is left lenient and uses the default locale, so month names and AM/PM
        // markers follow the JVM locale.
        DateFormat outputFormat = new SimpleDateFormat(outputTemplate.getTemplate());

        return outputFormat.format(date);
    }
}
