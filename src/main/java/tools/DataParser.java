/*
 * Lenient conversions from strings to int, boolean, double and dates, falling back to a default or
 * false instead of throwing where they can. The date helpers wrap SimpleDateFormat and
 * java.sql.Date. tryPattern checks a pattern by formatting the current time with it.
 */
package tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lombok.NonNull;

public class DataParser
{
	public static int parseToInt(@NonNull String numberAsString, int defaultValue)
	{
		if(numberAsString == null)
			return defaultValue;
		// Only an optional minus and digits parse, so "-12" gives -12 and "1.5" the default. More
		// digits than int holds throw NumberFormatException.
		String onlyNumbers = numberAsString.trim();
		if(!onlyNumbers.matches("-?[0-9]+"))
			return defaultValue;
		else
			return Integer.parseInt(onlyNumbers);
	}
	
	public static boolean parseToBoolean(@NonNull String booleanAsString)
	{
		if(booleanAsString == null)
			return false;
		String trimLow = booleanAsString.trim().toLowerCase();
		// Only "true" in any letter case counts after trimming, so " TRUE " gives true and "yes"
		// gives false.
		return Boolean.parseBoolean(trimLow);
	}
	
	public static Date parseDate(@NonNull String pattern, @NonNull String toParse) throws ParseException
	{
		return new SimpleDateFormat(pattern).parse(toParse);
	}
	
	public static java.sql.Date getSqlDate(@NonNull Date date)
	{
		// Carries over the millisecond instant of the given date.
		return new java.sql.Date(date.getTime());
	}
	
	public static String formatDate(@NonNull String pattern, @NonNull Date date) throws NullPointerException, IllegalArgumentException
	{
		return new SimpleDateFormat(pattern).format(date);
	}
	
	public static String tryPattern(String patternToCheck, @NonNull String alternativePattern)
	{
		if(patternToCheck == null)
			return alternativePattern;
		try
		{
			// The SimpleDateFormat constructor throws IllegalArgumentException for a pattern with
			// an unknown letter such as "qq", so any failure picks the alternative.
			formatDate(patternToCheck, Calendar.getInstance().getTime());
			return patternToCheck;
		} catch (Exception ex)
		{
			return alternativePattern;
		}
	}
	
	public static double parseToDouble(String doubleStr, double defaultValue)
	{
		try
		{
			// Only NumberFormatException falls back, so "abc" gives defaultValue, while
			// surrounding whitespace such as " 2.5 " still parses.
			return Double.parseDouble(doubleStr);
		} catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}
}
