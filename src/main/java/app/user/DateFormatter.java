package app.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss") and the calendar parts of one date
 * (months 1-based, as people count them).
 */
public class DateFormatter {
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private final Calendar calendar = Calendar.getInstance();

	public DateFormatter(Date date) {
		calendar.setTime(date);
	}

	/** month is 1-based: 1 = January */
	public DateFormatter(int year, int month, int day, int hour, int minute, int second) {
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
	}

	public static Date createDate(int year, int month, int day, int hour, int minute, int second) {
		return new DateFormatter(year, month, day, hour, minute, second).calendar.getTime();
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss", also with "/" for "-", a "T" before the time, or without the
	 * seconds or the time. Never null: text it cannot read gives 1900-01-01 00:00:00, long past.
	 */
	public static Date parse(String text) {
		if (text != null) {
			String s = text.trim().replace('/', '-').replace('T', ' ');
			String[] patterns = { PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
			for (String p : patterns) {
				try {
					return new SimpleDateFormat(p).parse(s);
				} catch (ParseException e) {
					// try the next, shorter form
				}
			}
		}
		return createDate(1900, 1, 1, 0, 0, 0);
	}

	public static String format(Date date) {
		return format(date, PATTERN);
	}

	/** "" for a null date */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** A message time: only "HH:mm" today, "MM-dd HH:mm" this year, else the full date. */
	public static String formatTime(Date time) {
		if (time == null) {
			return "";
		}
		DateFormatter now = new DateFormatter(new Date());
		DateFormatter t = new DateFormatter(time);
		if (t.getDayIndex() == now.getDayIndex()) {
			return format(time, "HH:mm");
		}
		if (t.getYear() == now.getYear()) {
			return format(time, "MM-dd HH:mm");
		}
		return format(time, "yyyy-MM-dd HH:mm");
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 1-based */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/** the day of the month */
	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** the number of local days since 1970-01-01, the same for every moment of one day */
	public int getDayIndex() {
		long ms = calendar.getTimeInMillis();
		ms += TimeZone.getDefault().getOffset(ms);
		return (int) Math.floor(ms / 86400000.0);
	}

	/** the weekday, e.g. "星期一" */
	public String getDayLabel() {
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
