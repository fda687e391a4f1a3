package com.cynorix.commons.util.date;

import com.cynorix.commons.util.StringUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * The DateHelper class contains static service methods that makes java date
 * class easier to work with.
 * 
 */
public class DateHelper {

	/** Define the commons logger. */
	private static final Logger logger = Logger.getLogger(DateHelper.class);

	/**
	 * Parsed in the default time zone with only hours and minutes, so both constants fall on the
	 * epoch date, 1 Jan 1970.
	 */
	public static final Date SMALLESTTIME = parse("0000", "HHmm"); // Midnight
																	// start
	public static final Date BIGGESTTIME = parse("2359", "HHmm"); // till
																	// 11.59pm.

	protected static final int MILLISECONDSINSECOND = 1000;
	protected static final int MILLISECONDSINMINUTE = 60000;

	/** This is the default date format String. */
	public static final String DEFAULT_PATTERN = "MM/dd/yyyy";
	public static final String DEFAULT_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static final String TIME_PATTERN_AMPM = "hh:mm a";
	public static final String SIMPLE_TIME_PATTERN_AMPM = "h:mm a";

	public static final String TIME_PATTERN = "HH:mm:ss.SSS";

	public static final String DATE_TIME_PATTERN = "MMM dd, h:mm a";

	public static final String FULL_DATE_TIME_PATTERN = "MMM dd, yyyy h:mm:ss a";

	public static final String DATETIME_PATTERN_WEBSVC = "ddMMMyy hhmma";

	public static final String DATE_PATTERN_WEBSVC = "ddMMMyy";

	public static final String DATE_PATTERN_DDMMM_WEBSVC = "ddMMM";

	public static final String DATE_PATTERN = "yyyy-MM-dd";

	public static final String DAY_IN_WK_PATTERN = "EEE";
	public static final String DAY_IN_WK_SUNDAY = "SUN";
	public static final String DAY_IN_WK_MONDAY = "MON";
	public static final String DAY_IN_WK_TUEDAY = "TUE";
	public static final String DAY_IN_WK_WEDNESDAY = "WED";
	public static final String DAY_IN_WK_THURSDAY = "THU";
	public static final String DAY_IN_WK_FRIDAY = "FRI";
	public static final String DAY_IN_WK_SATURDAY = "SAT";

	public static final int DAY_IN_WK_SUNDAY_INT = 0;
	public static final int DAY_IN_WK_MONDAY_INT = 1;
	public static final int DAY_IN_WK_TUEDAY_INT = 2;
	public static final int DAY_IN_WK_WEDNESDAY_INT = 3;
	public static final int DAY_IN_WK_THURSDAY_INT = 4;
	public static final int DAY_IN_WK_FRIDAY_INT = 5;
	public static final int DAY_IN_WK_SATURDAY_INT = 6;

	/**
	 * Returns whether an original date is equal to a object date including
	 * date/time.
	 * 
	 * @param original
	 *            a <code>Date</code> of original date
	 * @param target
	 *            a <code>Date</code> of date being checked
	 * 
	 * @return a <code>boolean true</code> if original is equal to the object
	 *         date, else <code>false</code>
	 */
	public static boolean isEqual(Date original, Date target) {

		// Two nulls count as equal; exactly one null counts as unequal. Non-null dates are
		// compared to the millisecond.
		boolean result = true;
		if (original != null && target != null) {
			if (!original.after(target) && !original.before(target)) {
				// equal
			} else {
				result = false;
			}
		} else if (original != null || target != null) {
			result = false;
		}

		return result;
	}

	/**
	 * Returns a formatted date string in the passed in format.
	 * 
	 * @param date
	 *            java.util.Date
	 * @param pattern
	 *            format pattern for date
	 * 
	 * @return String
	 * 
	 */
	public static String format(Date date, String pattern) {
		// A null date yields an empty string, never null. A new SimpleDateFormat is built per call
		// because instances are not thread-safe.
		String string = "";

		if (null != date) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			string = dateFormat.format(date);
		}
		return string;
	}

	/**
	 * Returns a formatted date string in MM/dd/yyyy format.
	 * 
	 * @param date
	 *            java.util.Date
	 * 
	 * @return String
	 * 
	 */

	public static String format(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	/**
	 * Returns a formatted date string in pattern passed in.
	 * 
	 * @param date
	 *            java.sql.Date
	 * @param pattern
	 *            format pattern for date
	 * 
	 * @return String
	 * 
	 */

	public static String format(java.sql.Date date, String pattern) {

		return format(utilDate(date), pattern);
	}

	/**
	 * Returns a java.util.Date converted from a DateFormat.SHORT format date
	 * string. For example: "07/07/2003"
	 * 
	 * @param value
	 *            date string to be converted
	 * 
	 * @return Date java.util.Date
	 * 
	 */
	public static Date parse(String value) {

		Date date = null;

		if (null != value) {
			// The US SHORT style is M/d/yy, parsed strictly so out-of-range fields are refused
			// rather than rolled over. Any parse failure returns null instead of throwing.
			DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT,
					Locale.US);
			format.setLenient(false);

			try {
				date = format.parse(value);
			} catch (ParseException e) {
				;
			}
		}

		return date;
	}

	/**
	 * Returns a java.util.Date parsed from a date/time string in a specified
	 * pattern, using the current timezone. For example: "23/02/2007 10:31"
	 * --> Feb 23 2007 10:31 AM" / "23-FEB" / "23/02"
	 * 
	 * @deprecated - use the parse (String value, String pattern, TimeZone
	 *             timezone) method instead and pass the proper java
	 *             SimpleDateFormat pattern as well as the timezone.
	 * 
	 * @param value
	 *            date/time string to be converted
	 * @param pattern
	 *            java.text.SimpleDateFormat pattern
	 * 
	 * @return java.util.Date
	 * 
	 */
	@Deprecated
	public static Date parse(String value, String pattern) {

		Date date = null;

		if (null != value) {

			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields instead of rolling them over. Failure or
			// null input returns null.
			format.setLenient(false);

			try {
				date = format.parse(value);
			} catch (ParseException e) {
				;
			}
		}

		return date;
	}

	/**
	 * Returns a java.util.Date in a specified timezone represented by a
	 * date/time string parameter with a specified pattern. For example:
	 * "23/02/2007 10:31" . Must specify pattern - in example it would be
	 * "dd/MM/YYYY HH:mm" . Also a specific timezone must be indicated which
	 * constructs an object of type TimeZone i.e. TimeZone.getTimeZone
	 * ("Central_Time").
	 * 
	 * @param value
	 *            date/time string to be converted.
	 * @param pattern
	 *            java.text.SimpleDateFormat pattern.
	 * @param timezone
	 *            java.util.TimeZone specific timezone to set date to.
	 * 
	 * @return java.util.Date
	 * 
	 */
	public static Date parse(String value, String pattern, TimeZone timezone) {

		Date date = null;
		if (null != value) {

			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Field values in the string are read as wall-clock time in the given zone, not the
			// JVM default.
			format.setTimeZone(timezone);
			format.setLenient(false);
			/*
			 * important parse will be extermely lenient, it will ignore invalid
			 * date data like 13/30/2006. So we have to force it to be extermely
			 * strict.
			 */

			try {
				date = format.parse(value);
			} catch (ParseException e) {
				;
			}
		}

		return date;
	}

	/**
	 * Returns whether a date string in MM/dd/yyyy format is a valid date.
	 * 
	 * @param value
	 *            date string to be checked
	 * 
	 * @return a <code>boolean true</code> if the date string is valid, else
	 *         <code>false</code>
	 * 
	 */

	public static boolean isDate(String value) {

		// Uses the strict SHORT US format (M/d/yy), not a MM/dd/yyyy pattern.
		if (null == DateHelper.parse(value)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns whether a date string has a date valid in a specific pattern.
	 * 
	 * @param value
	 *            date string to be checked
	 * @param pattern
	 *            format pattern
	 * 
	 * @return a <code>boolean true</code> if the date string is valid, else
	 *         <code>false</code>
	 * 
	 */

	public static boolean isDate(String value, String pattern) {

		if (null == DateHelper.parse(value, pattern)) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * Returns a java.util.Date that represents the sum of a java.util.Date and
	 * an int for a specified field type.<br>
	 * For example: if my current date is 10/22/2003 12:15:33
	 * 
	 * add(date, HOUR,10) returns 10/22/2003 22:15:33
	 * 
	 * @param date
	 *            initial java.util.Date to which we will add
	 * @param field
	 *            integer value of the field (HOUR, DAY, MONTH ...)
	 * @param amount
	 *            amount added to Date
	 * 
	 * @return java.util.Date
	 */
	public static Date add(Date date, int field, int amount) {
		Date newDate = null;

		if (null != date) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			// The add carries into larger fields. Adding 10 hours to 10/22/2003 20:00 gives
			// 10/23/2003 06:00.
			calendar.add(field, amount);
			newDate = calendar.getTime();
		}

		return newDate;
	}

	/**
	 * Returns a java.util.Date converted from a java.sql.Date date.
	 * 
	 * @param date
	 *            java.sql.Date date
	 * 
	 */
	public static Date utilDate(java.sql.Date date) {

		Date newDate = null;

		if (null != date) {
			// Copies the milliseconds into a plain java.util.Date.
			newDate = new Date(date.getTime());
		}

		return newDate;
	}

	/**
	 * Returns a java.util.Date converted from a java.sql.Timestamp.
	 * 
	 * @param date
	 *            java.sql.Timestamp
	 * 
	 * @return java.util.Date
	 * 
	 */
	public static Date utilDate(Timestamp date) {

		Date newDate = null;

		if (null != date) {
			newDate = new Date(date.getTime());
		}

		return newDate;
	}

	/**
	 * Returns a java.sql.Date converted from a java.util.Date.
	 * 
	 * @param date
	 *            java.util.Date
	 * 
	 * @return java.sql.Date
	 * 
	 */
	public static java.sql.Date sqlDate(Date date) {

		java.sql.Date newDate = null;

		if (null != date) {
			newDate = new java.sql.Date(date.getTime());
		}

		return newDate;
	}

	/**
	 * Returns a java.util.Date converted from a DateFormat.SHORT format for a
	 * specified day/month/year.
	 * 
	 * @param day
	 *            Day value in String
	 * @param mon
	 *            Month String value
	 * @param year
	 *            Year String value
	 * 
	 * @return java.util.Date
	 * 
	 */
	public static Date parse(String day, String mon, String year) {

		Date newDate = null;

		if (null != day && null != mon && null != year) {

			DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT,
					Locale.US);

			try {

				newDate = format.parse(mon + "/" + day + "/" + year);

			} catch (ParseException e) {
				;
			}
		}

		return newDate;
	}

	/**
	 * Returns a java.util.Date parsed into a int array representing the result.
	 * Index 0 corresponds to month. Index 1 corresponds to day. Index 2
	 * corresponds to year.
	 * 
	 * @param date
	 *            java.util.Date
	 * 
	 * @return int
	 * 
	 */
	public static int[] parse(Date date) {

		int[] result = new int[3];

		if (null != date) {

			// Relies on the MM/dd/yyyy layout of format(Date). "07/04/2003" gives {7, 4, 2003}.
			String temp = DateHelper.format(date);
			int index = temp.indexOf("/");

			result[0] = Integer.parseInt(temp.substring(0, index));

			int index2 = temp.lastIndexOf("/");

			result[1] = Integer
					.parseInt(temp.substring(index + 1, index2 - 0));
			result[2] = Integer.parseInt(temp.substring(index2 + 1, temp
					.length() - 0));
		}

		return result;
	}

	/**
	 * Returns a java.util.Date representing the day following the
	 * java.util.Date passed in.
	 * 
	 * @param startDate
	 *            java.util.Date
	 * 
	 * @return java.util.Date
	 * 
	 */
	public static Date getStartDate(Date startDate) {

		Calendar startCal = Calendar.getInstance();
		// Only year, month and day are copied; the time of day stays whatever
		// Calendar.getInstance() held.
		startCal.set(Integer.parseInt(format(startDate, "yyyy")), Integer
				.parseInt(format(startDate, "M")) - 1, Integer.parseInt(format(
				startDate, "d")));

		int addDay = 1;
		int currDay = startCal.get(Calendar.DAY_OF_MONTH);
		int currMonth = startCal.get(Calendar.MONTH);
		int currYear = startCal.get(Calendar.YEAR);
		int maxday = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// The last day of a month moves to the 1st of the next month. On 31 December the year
		// advances as well.
		if (currDay == maxday) {
			if (currMonth == Calendar.DECEMBER) {
				currMonth = Calendar.JANUARY;
				currYear = currYear + 1;
			} else {
				currMonth = currMonth + 1;
			}
			currDay = addDay;
		} else if ((currDay + addDay) > maxday) {
			if (currMonth == Calendar.DECEMBER) {
				currMonth = Calendar.JANUARY;
				currYear = currYear + 1;
			} else {
				currMonth = currMonth + 1;
			}
			currDay = addDay - (maxday - currDay) - 1;
		} else {
			currDay = currDay + addDay;
		}

		// Rebuilt as M/d/yyyy text and parsed through the SHORT format, so the result is at
		// midnight in the default zone.
		return parse((currMonth + 1) + "/" + currDay + "/" + currYear);
	}

	/**
	 * Returns a java.util.Date representing the Saturday ending the week of
	 * the java.util.Date passed in.
	 * 
	 * @param startDate
	 *            java.util.Date
	 * 
	 */
	public static Date getEndDate(Date startDate) {

		Calendar startCal = Calendar.getInstance();

		startCal.set(Integer.parseInt(format(startDate, "yyyy")), Integer
				.parseInt(format(startDate, "M")) - 1, Integer.parseInt(format(
				startDate, "d")));

		// Days until Saturday, counting SUNDAY as 1 and SATURDAY as 7. A Wednesday gives 7 - 4 =
		// 3; a Saturday gives 0.
		int addDay = Calendar.SATURDAY - startCal.get(Calendar.DAY_OF_WEEK);
		int currDay = startCal.get(Calendar.DAY_OF_MONTH);
		int currMonth = startCal.get(Calendar.MONTH);
		int currYear = startCal.get(Calendar.YEAR);
		int maxday = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (currDay == maxday) {
			if (currMonth == Calendar.DECEMBER) {
				currMonth = Calendar.JANUARY;
				currYear = currYear + 1;
			} else {
				currMonth = currMonth + 1;
			}
			currDay = addDay;
		} else if ((currDay + addDay) > maxday) {
			if (currMonth == Calendar.DECEMBER) {
				currMonth = Calendar.JANUARY;
				currYear = currYear + 1;
			} else {
				currMonth = currMonth + 1;
			}
			currDay = addDay - (maxday - currDay);
		} else {
			currDay = currDay + addDay;
		}

		return parse((currMonth + 1) + "/" + currDay + "/" + currYear);
	}

	/**
	 * Returns a java.sql.Timestamp converted from a java.util.Date.
	 * 
	 * @param date
	 *            java.util.Date
	 * 
	 * @return java.sql.Timestamp
	 * 
	 */
	public static Timestamp sqlTimestamp(Date date) {

		Timestamp newDate = null;

		if (null != date) {
			newDate = new Timestamp(date.getTime());
		}

		return newDate;
	}

	/**
	 * Returns whether a java.util.Date start date is actually valid/earlier in
	 * time than java.util.Date end date.
	 * 
	 * @param start
	 *            java.util.Date start date
	 * @param end
	 *            java.util.Date end date
	 * 
	 * @return boolean - <code>true</code> if start is valid/earlier in time
	 *         than end, <code>false</code> otherwise
	 * 
	 */
	public static boolean isValidStartEndTime(Date start, Date end) {

		boolean valid = false;

		// Strictly earlier: equal instants or a null on either side give false.
		if (start != null && end != null && (start.getTime() < end.getTime())) {
			valid = true;
		}

		return valid;
	}

	/**
	 * Returns whether time param is valid.
	 * 
	 * @param timeStr
	 *            time string to be checked
	 * 
	 * @return boolean - <code>true</code> if time is valid, <code>false</code>
	 *         otherwise
	 * 
	 */
	public static boolean isValidTime(String timeStr) {

		boolean result = false;

		try {

			int targetTime = Integer.parseInt(timeStr);

			if (targetTime <= 2359 && targetTime >= 0 && timeStr.length() == 4) {
				result = true;
			}
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Returns the total number of minutes from a military duration time.<br>
	 * e.g. duration = "1015" (formatted military time), totalminutes = 10*60 +
	 * 15;<br>
	 * 
	 * @param duration
	 *            String.
	 * 
	 * @return int.
	 */
	public static int convertToMins(String duration) {

		int minutes = 0;
		if (StringUtils.isNotEmpty(duration)) {

			// unlikely we will have something way off like this .."10"
			// so to make necessary adjustments to military time conversion....
			// e.g. "11" becomes "0011" ,
			// e.g. "143" becomes "0143"
			// and so on...
			int padding = 4 - duration.length();
			for (int i = 0; i < padding; i++) {
				duration = "0" + duration;
			}

			// "1015" gives 10*60 + 15 = 615, and "143" becomes "0143", which gives 103.
			int hour = StringUtils.parseInt(duration.substring(0, 2));
			int min = StringUtils.parseInt(duration.substring(2, 4));
			minutes = (hour * 60) + min;
		}

		return minutes;
	}

	/**
	 * Returns the formatted duration with included padding, if necessary.<br>
	 * e.g. 80 mins returns "0120", 1225 mins returns "2025".<br>
	 * 
	 * @return String
	 */
	public static String convertMinToFmtDuration(int minutes) {

		String duration = "0000";
		// Zero or negative input gives "0000". Hours are not capped, so 6000 minutes gives
		// "10000".
		if (minutes > 0) {
			DecimalFormat fmt = new DecimalFormat("00");
			String hour = fmt.format(minutes / 60);
			String min = fmt.format(minutes % 60);
			duration = hour + min;
		}

		return duration;
	}

	/**
	 * Convert milliseconds to days, hours, minutes, seconds, milliseconds. Like
	 * 2000 becomes 2 secs.
	 */
	public static String convertMilliseconds(long ms) {
		// This will return something like days:hh:mm:ss:iii

		String time = "";

		// Convert to integers to get rid of fractions after dividing
		int secs = (int) Math.floor(ms / DateHelper.MILLISECONDSINSECOND);
		ms = ms % DateHelper.MILLISECONDSINSECOND; // this is now milli seconds
		// Pads the milliseconds to three digits, for example 5 becomes "005".
		time = (ms > 99 ? "" : "0") + (ms > 9 ? "" : "0") + ms;

		int min = (int) Math.floor(secs / 60);
		secs = secs % 60;
		time = ((secs > 9) ? "" : "0") + secs + ":" + time;

		int hr = (int) Math.floor(min / 60);
		min = min % 60;
		time = ((min > 9) ? "" : "0") + min + ":" + time;

		int day = (int) Math.floor(hr / 24);
		hr = hr % 24; // this is now hours left
		time = ((hr > 9) ? "" : "0") + hr + ":" + time;
		time = day + ":" + time;

		return time;
	}

	/**
	 * Converts the input java.util.Date which is in GMT timezone and convert it
	 * to its local time
	 * 
	 * @param gmtTimeStamp
	 *            java.util.Date in GMT
	 * @param tzone
	 *            the local timezone
	 * @return java.util.Date in local time, or null if it could not be parsed
	 */
	public static Date convertGMTToLocalTime(Date gmtTimeStamp, TimeZone tzone) {

		SimpleDateFormat format0 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Calendar cal0 = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		Calendar cal1 = Calendar.getInstance(tzone);

		format0.setCalendar(cal0);
		format1.setCalendar(cal1);

		try {

			// The wall clock in the default zone is re-read as a GMT wall clock, then printed in
			// tzone. A null input formats to "", so the parse fails and null is returned.
			Date date = format0.parse(DateHelper.format(gmtTimeStamp,
					"yyyy-MM-dd HH:mm:ss"));

			String formatted = format1.format(date);

			// Parsed back in the default zone. The returned Date shows tzone's wall-clock time
			// when viewed in the JVM default zone.
			return parse(formatted, "yyyy-MM-dd HH:mm:ss");

		} catch (ParseException e) {

			return null;
		}
	}

	/**
	 * This method gets the string format of the input date in GMT.
	 * 
	 * @param date
	 * @return the date formatted as yyyy-MM-dd HH:mm:ss in GMT
	 */
	public static String getGMTString(Date date) {
		String gmtString = null;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		gmtString = format.format(date);
		return gmtString;
	}

	/**
	 * This method retrieves the local time at a specified time\zone in the
	 * specified text format
	 * 
	 * @param tzone
	 *            the specified timezone
	 * @param format
	 *            java.text.SimpleDateFormat pattern
	 * @return String
	 */
	public static String getLocalTimeOfFormat(TimeZone tzone, String format) {

		String displayTime = null;

		Date currentDate = new Date();

		SimpleDateFormat localTime = new SimpleDateFormat(format, Locale.US);

		// A null zone falls back to the JVM default zone.
		if (tzone != null) {
			localTime.setTimeZone(tzone);
		} else {
			localTime.setTimeZone(TimeZone.getDefault());
		}

		displayTime = localTime.format(currentDate);

		return displayTime;
	}

	/**
	 * Determines if the specified date (theDate) is between specified
	 * startDate and endDate. The theDate must also be formatted with the
	 * specified pattern.
	 * 
	 * @param startDate
	 *            String
	 * @param endDate
	 *            String
	 * @param theDate
	 *            String
	 * @param pattern
	 *            String
	 * @return boolean
	 */
	public static boolean isDateBetween(String startDate, String endDate,
			String theDate, String pattern) {
		boolean isDateBetween = false;
		Date sDate = parse(startDate, pattern);
		Date eDate = parse(endDate, pattern);
		Date tDate = parse(theDate, pattern);
		// Both ends are exclusive. A date equal to startDate or endDate is not counted as between.
		if (sDate != null && eDate != null && tDate != null
				&& tDate.after(sDate) && tDate.before(eDate)) {
			isDateBetween = true;
		}
		return isDateBetween;
	}

	/**
	 * Determines if the specified date (theDate) is between specified
	 * startDate and endDate. The theDate must also be formatted with the
	 * specified pattern.
	 * 
	 * It also includes the boundary condition.
	 * 
	 * @param startDate
	 *            String
	 * @param endDate
	 *            String
	 * @param theDate
	 *            String
	 * @param pattern
	 *            String
	 * @return boolean
	 */
	public static boolean isDateWithinRange(String startDate, String endDate,
			String theDate, String pattern) {
		boolean isDateBetween = false;
		Date sDate = parse(startDate, pattern);
		Date eDate = parse(endDate, pattern);
		Date tDate = parse(theDate, pattern);
		// The boundaries are matched on the raw strings. An equal date written differently, such
		// as with other padding, is not caught by the equality tests.
		if (sDate != null && eDate != null && tDate != null
				&& tDate.after(sDate) && tDate.before(eDate)
				|| theDate != null
				&& (theDate.equals(endDate) || theDate.equals(startDate))) {
			isDateBetween = true;
		}
		return isDateBetween;
	}

	/*
	 * This method calculates the time difference in minutes between two dates
	 */
	public static long minutesDifference(Date date1, Date date2) {

		long minutes = 0L;
		if (date1 != null && date2 != null) {
			// The result is positive when date1 is later. Long division truncates toward zero, so
			// 119999 ms gives 1 minute and -119999 ms gives -1.
			long millisecondDifference = date1.getTime() - date2.getTime();
			minutes = millisecondDifference
					/ DateHelper.MILLISECONDSINMINUTE;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("minutesDifference() is " + minutes);
		}

		return minutes;
	}

	/*
	 * This method calculates the time difference in seconds between two dates
	 */
	public static long secondsDifference(Date date1, Date date2) {

		long seconds = 0L;
		if (date1 != null && date2 != null) {
			long millisecondDifference = date1.getTime() - date2.getTime();
			seconds = millisecondDifference
					/ DateHelper.MILLISECONDSINSECOND;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("secondsDifference() is " + seconds);
		}

		return seconds;
	}

	/*
	 * This method calculates the time difference in days between two dates
	 */
	public static int getDayDifference(Date expirationDate, Date arrivalDate) {
		int numDayAfterArrival = 0;

		/* total milliseconds in a day */
		long mills_per_day = 1000 * 60 * 60 * 24;

		/*
		 * getting number of whole days from the day after arrival up to the
		 * expiration date
		 */
		long day_diff = ((expirationDate.getTime() - (arrivalDate.getTime() + mills_per_day)) / mills_per_day);
		numDayAfterArrival = (int) day_diff;

		return numDayAfterArrival;
	}

	/**
	 * Get two digit year number of current year.<br>
	 * 
	 * @return year.
	 */
	public static String get2DigitCurrentYear() {

		Date currentDate = new Date();

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(currentDate);

		int yrNum = calendar.get(Calendar.YEAR);
		// Drops the first two digits of the year, so 2024 gives "24".
		return Integer.toString(yrNum).substring(2);
	}

	/**
	 * Converts the int representing the day in the current week to a digit.
	 * e.g.
	 * 
	 * Sunday - 0 Monday - 1 Tuesday - 2 Wednesday - 3 Thursday - 4 Friday - 5
	 * Saturday - 6
	 * 
	 * @param date
	 *            Date
	 * @return int
	 */
	public static int getDigitDayInCurrentWeek(Date date) {

		int digitDay = 0;
		// EEE follows the default locale's day names, so only English abbreviations match. Any
		// unmatched name returns 0, the same value as Sunday.
		String DayOfWeek = DateHelper.format(date,
				DateHelper.DAY_IN_WK_PATTERN);

		if (StringUtils.isEqualIgnoreCase(DayOfWeek, DAY_IN_WK_SUNDAY)) {
			digitDay = DAY_IN_WK_SUNDAY_INT;
		} else if (StringUtils.isEqualIgnoreCase(DayOfWeek, DAY_IN_WK_MONDAY)) {
			digitDay = DAY_IN_WK_MONDAY_INT;
		} else if (StringUtils.isEqualIgnoreCase(DayOfWeek, DAY_IN_WK_TUEDAY)) {
			digitDay = DAY_IN_WK_TUEDAY_INT;
		} else if (StringUtils.isEqualIgnoreCase(DayOfWeek,
				DAY_IN_WK_WEDNESDAY)) {
			digitDay = DAY_IN_WK_WEDNESDAY_INT;
		} else if (StringUtils
				.isEqualIgnoreCase(DayOfWeek, DAY_IN_WK_THURSDAY)) {
			digitDay = DAY_IN_WK_THURSDAY_INT;
		} else if (StringUtils.isEqualIgnoreCase(DayOfWeek, DAY_IN_WK_FRIDAY)) {
			digitDay = DAY_IN_WK_FRIDAY_INT;
		} else if (StringUtils.isEqualIgnoreCase(DayOfWeek,
				DAY_IN_WK_SATURDAY)) {
			digitDay = DAY_IN_WK_SATURDAY_INT;
		}

		return digitDay;
	}

	/**
	 * This method converts a java.util.Date object to a Calendar object.
	 * 
	 * @param date
	 *            java.util.Date object to convert
	 * @return the converted Calendar object
	 */
	public static Calendar toCalendar(Date date) {
		// Returns a fresh calendar in the default zone and locale, so changing it never touches
		// the Date passed in.
		GregorianCalendar calendar = new GregorianCalendar();

		calendar.setTime(date);

		return calendar;
	}

}
