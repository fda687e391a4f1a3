package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * All date conversions should go in this utility.
 * 
 * 
 */
public class DateUtil {

	/**
	 * All supported date template 
	 */
	public static enum DateTemplate {
		/**
		 * Patterns follow SimpleDateFormat. An application may map each one to another pattern
		 * through a global property.
		 */
		US_DATE_ONLY("MM/dd/yyyy"), UK_DATE_ONLY("dd/MM/yyyy"), US_DATE_WITH_TIME_24HR(
				"MM/dd/yyyy HH:mm"), US_DATE_WITH_TIME_12HR(
				"MM/dd/yyyy hh:mm a"), UK_DATE_WITH_TIME_24HR(
				"dd/MM/yyyy HH:mm"), UK_DATE_WITH_TIME_12HR(
				"dd/MM/yyyy hh:mm a"), DAY_DATE_MONTH_YEAR(
				"E, d MMM yyyy");

		private final String template;
		private String converttemplate;

		private DateTemplate(String template) {
			this.template = template;
		}

		public String getTemplate() {
			return template;
		}

		public String getConvertTemplate() {
			return DateUtil.getConvertTemplate(this.getTemplate());
		}
	}

	/**
	 * Plain HashMap caching the pattern-to-pattern mapping. Entries are added on first use and
	 * never removed.
	 */
	private static HashMap<String, String> DATE_CONVERT = new HashMap<String, String>();

	/**
	 * Get the convert template
	 * 
	 * @param inputTemplate
	 * @return convertTemplate
	 */
	private static final String getConvertTemplate(String inputTemplate) {
		// A missing property caches the input pattern itself, so unconverted templates cost one
		// property lookup each.
		String convertTemplate = DATE_CONVERT.get(inputTemplate);
		if (convertTemplate == null) {
			// if there is any application specific convert date template
			convertTemplate = GlobalProperties.get("date.template.convert."
					+ inputTemplate);
			if (convertTemplate == null) {
				convertTemplate = inputTemplate;
			}
			DATE_CONVERT.put(inputTemplate, convertTemplate);
		}
		return convertTemplate;
	}

	/**
	 * A general converter which is flexible enough to decide to convert or not
	 * based on get convert template. ** Use this method only if you have
	 * explicitly set the convert template for a input template.**
	 * 
	 * @param dateString
	 * @param inputTemplate
	 * @return convertDateSting
	 * @throws ParseException
	 */
	public static String convert(String dateString, DateTemplate inputTemplate)
			throws ParseException {
		String outputdatestring = dateString;
		// Reference comparison is intended. With no property set, the cached value is the same
		// String instance as the template, so nothing is parsed. A property equal in text but a
		// different instance still reformats.
		if (inputTemplate.getTemplate() != inputTemplate.getConvertTemplate()) {
			outputdatestring = format(dateString, inputTemplate);
		}
		return outputdatestring;
	}

	/**
	 * Used to convert the template to the application supported convert
	 * template. If you set the same convert template as input template, the
	 * input date will be just returned with parse exception, if not in
	 * specified input template.
	 * 
	 * @param dateString
	 * @param dateTemplate
	 * @return formatedDateString
	 * @throws ParseException
	 */
	private static String format(String dateString, DateTemplate dateTemplate)
			throws ParseException {
		DateFormat inputFormat = new SimpleDateFormat(
				dateTemplate.getTemplate());
		// Non-lenient parsing rejects out-of-range fields such as month 13 with a ParseException
		// instead of rolling them over.
		inputFormat.setLenient(false);
		Date date = inputFormat.parse(dateString);

		DateFormat outputFormat = new SimpleDateFormat(
				dateTemplate.getConvertTemplate());
		return outputFormat.format(date);
	}

	/**
	 * Converts from one template to other and return the converted string.
	 * This can be used any where any template to any template is required, but
	 * clients should be sure about the right usage of template conversion with
	 * their input and desired out put template.
	 * 
	 * @param dateString
	 * @param inputTemplate
	 * @param outputTemplate
	 * @return convertDateString
	 * @throws ParseException
	 */
	public static String format(String dateString,
			DateTemplate inputTemplate, DateTemplate outputTemplate)
			throws ParseException {
		// Unlike convert, this ignores any configured convert template and uses outputTemplate's
		// own pattern.
		DateFormat inputFormat = new SimpleDateFormat(
				inputTemplate.getTemplate());
		inputFormat.setLenient(false);
		Date date = inputFormat.parse(dateString);

		DateFormat outputFormat = new SimpleDateFormat(
				outputTemplate.getTemplate());
		return outputFormat.format(date);
	}
}
