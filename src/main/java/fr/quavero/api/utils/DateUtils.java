/*
 * Date helpers built on java.util.Calendar in the default time zone and on SimpleDateFormat:
 * comparing dates by chosen fields or with null-aware ordering, formatting and lenient parsing,
 * shifting fields by pairs of field id and amount, and rendering a duration as localized text.
 * get, set and add each create a fresh Calendar per call, and the day and month boundary helpers
 * are thin wrappers over set.
 */
package fr.quavero.api.utils;

import android.content.Context;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
	static {
		QuaveroAPI.validate();
	}

	public static boolean isSameDay(Date d1, Date d2) {
		return equals(d1, d2, Calendar.YEAR, Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameMonth(Date d1, Date d2) {
		return equals(d1, d2, Calendar.YEAR, Calendar.MONTH);
	}

	/**
	 * Both dates must be non-null, even for equality; two nulls give false here while compare
	 * treats them as equal. Dates match only when every listed field has the same value, and an
	 * empty field list gives true.
	 */
	public static boolean equals(Date d1, Date d2, int... calendarFieldIds) {
		if (d1 == null || d2 == null) {
			return false;
		}
		for (int calendarField : calendarFieldIds) {
			if (get(d1, calendarField) != get(d2, calendarField))
				return false;
		}
		return true;
	}

	public static boolean equals(Date d1, Date d2) {
		return compare(d1, d2) == 0;
	}

	public static boolean isDateBefore(Date d1, Date d2) {
		return compare(d1, d2) < 0;
	}

	public static boolean isDateAfter(Date d1, Date d2) {
		return compare(d1, d2) > 0;
	}

	public static Comparator<Date> getComparator(final boolean ascending) {
		return new Comparator<Date>() {
			@Override
			public int compare(Date lhs, Date rhs) {
				return DateUtils.compare(lhs, rhs, ascending);
			}
		};
	}

	public static int compare(Date d1, Date d2) {
		return compare(d1, d2, true);
	}

	/**
	 * Null sorts before any date and two nulls are equal; the isAscending flag flips only the
	 * result of compareTo, so nulls stay first in descending order too.
	 */
	public static int compare(Date d1, Date d2, boolean isAscending) {
		return (d1 == null && d2 == null) ? 0 : (d1 == null && d2 != null) ? -1 : (d1 != null && d2 == null) ? 1 : d1
						.compareTo(d2) * (!isAscending ? -1 : 1);
	}

	public static String formatDate(Date date, String template) {
		return formatDate(date, template, null);
	}

	public static String formatDate(Date date, String template, TimeZone timeZone) {
		// A new formatter is made per call; without a zone it uses the default one.
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		if (timeZone != null) {
			sdf.setTimeZone(timeZone);
		}
		return sdf.format(date);
	}

	public static Date parseDate(String dateString, String inputFormat) {
		return parseDate(dateString, inputFormat, null, null);
	}

	public static Date parseDate(String dateString, String inputFormat, Date fallBack) {
		return parseDate(dateString, inputFormat, null, fallBack);
	}

	public static Date parseDate(String dateString, String inputFormat, TimeZone timeZone) {
		return parseDate(dateString, inputFormat, timeZone, null);
	}

	public static Date parseDate(String dateString, String inputFormat, TimeZone timeZone, Date fallBack) {
		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
		if (timeZone != null) {
			sdf.setTimeZone(timeZone);
		}
		// Lenient mode lets out-of-range parts roll over instead of failing.
		sdf.setLenient(true);
		try {
			return sdf.parse(dateString);
		} catch (Exception e) {
			return fallBack;
		}
	}

	public static Date getStartOfDay(Date d) {
		return set(d, Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
	}

	public static Date getEndOfDay(Date d) {
		// Sets the last millisecond of the same day, 23:59:59.999.
		return set(d, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59, Calendar.MILLISECOND, 999);
	}

	public static Date getStartOfMonth(Date d) {
		return set(d, Calendar.DAY_OF_MONTH, 1, Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0, Calendar.SECOND, 0,
						Calendar.MILLISECOND, 0);
	}

	/**
	 * Splits the duration into days, hours, minutes and seconds, subtracting each unit before the
	 * next, skipping zero parts and dropping leftover milliseconds. E.g. 90061000 ms is 1 day, 1
	 * hour, 1 minute and 1 second, each followed by its localized plural.
	 */
	public static String getDurationString(Context context, long durationMillis) {
		StringBuffer b = new StringBuffer();
		// Anything below one second, including negatives, is rendered as zero seconds rather than
		// an empty string.
		if (durationMillis < TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)) {
			b.append("0").append(" ").append(context.getResources().getQuantityString(R.plurals.SecondsPlurals, 0));
			return b.toString();
		}
		int days = (int) (durationMillis / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
		if (days > 0) {
			b.append(days).append(" ").append(context.getResources().getQuantityString(R.plurals.DaysPlurals, days));
			durationMillis -= days * TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
		}
		int hours = (int) (durationMillis / TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS));
		if (hours > 0) {
			// Separators go only between parts, never before the first.
			if (b.length() > 0)
				b.append(" ");
			b.append(hours).append(" ").append(context.getResources().getQuantityString(R.plurals.HoursPlurals, hours));
			durationMillis -= hours * TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
		}
		int minutes = (int) (durationMillis / TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES));
		if (minutes > 0) {
			if (b.length() > 0)
				b.append(" ");
			b.append(minutes).append(" ")
							.append(context.getResources().getQuantityString(R.plurals.MinutesPlurals, minutes));
			durationMillis -= minutes * TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
		}
		int seconds = (int) (durationMillis / TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));
		if (seconds > 0) {
			if (b.length() > 0)
				b.append(" ");
			b.append(seconds).append(" ")
							.append(context.getResources().getQuantityString(R.plurals.SecondsPlurals, seconds));

		}
		return b.toString();
	}

	public static int get(int calendarField) {
		return get(new Date(), calendarField);
	}

	public static int get(Date date, int calendarField) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(calendarField);
	}

	public static Date set(Integer... calendarFieldsAndValues) {
		return set(new Date(), calendarFieldsAndValues);
	}

	/**
	 * Arguments are field id, value pairs applied in order; a trailing unpaired field id is
	 * ignored. E.g. (d, Calendar.HOUR_OF_DAY, 0) sets the hour to 0 and keeps the date, minutes
	 * and seconds.
	 */
	public static Date set(Date date, Integer... calendarFieldsAndValues) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		for (int i = 0; i < calendarFieldsAndValues.length; i += 2) {
			if ((i + 1) >= calendarFieldsAndValues.length) {
				break;
			}
			int calendarField = calendarFieldsAndValues[i];
			int calendarValue = calendarFieldsAndValues[i + 1];
			calendar.set(calendarField, calendarValue);
		}
		return calendar.getTime();
	}

	public static Date add(Integer... calendarFieldsAndValues) {
		return add(new Date(), calendarFieldsAndValues);
	}

	/**
	 * Same pairing as set, but Calendar.add carries overflow into larger fields, so adding 1
	 * DAY_OF_MONTH to a month's last day gives the next month's first day.
	 */
	public static Date add(Date date, Integer... calendarFieldsAndValues) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		for (int i = 0; i < calendarFieldsAndValues.length; i += 2) {
			if ((i + 1) >= calendarFieldsAndValues.length) {
				break;
			}
			int calendarField = calendarFieldsAndValues[i];
			int calendarValue = calendarFieldsAndValues[i + 1];
			calendar.add(calendarField, calendarValue);
		}
		return calendar.getTime();
	}

	/**
	 * Negates each value slot in the passed array itself, then delegates to add; a caller passing
	 * its own Integer array sees it changed. E.g. (d, Calendar.DAY_OF_MONTH, 2) becomes an add of
	 * -2 days.
	 */
	public static Date remove(Date date, Integer... calendarFieldsAndValues) {
		for (int i = 1; i < calendarFieldsAndValues.length; i += 2) {
			if (i >= calendarFieldsAndValues.length) {
				break;
			}
			calendarFieldsAndValues[i] = -calendarFieldsAndValues[i];
		}
		return add(date, calendarFieldsAndValues);
	}
}
