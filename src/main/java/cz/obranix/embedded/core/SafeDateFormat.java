package cz.obranix.embedded.core;

import cz.obranix.embedded.core.device.Device;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
 */
public class SafeDateFormat {

	/**
	 * The thread local date time formatter.
	 */
	private final ThreadLocal<SimpleDateFormat> dateFormat;

	/**
	 * Constructs an SDF with a given datetime format
	 *
	 * @param datePattern the datetime format pattern
	 */
	public SafeDateFormat(final String datePattern) {
		this.dateFormat = new ThreadLocal<SimpleDateFormat>() {
			@Override
			public SimpleDateFormat initialValue() {
				// Locale.ENGLISH keeps month and day names fixed whatever the default locale is.
				return new SimpleDateFormat(datePattern, Locale.ENGLISH);
			}

			@Override
			public SimpleDateFormat get() {
				// The time zone is checked on every access, so a change of device time zone
				// reaches formatters created earlier.
				SimpleDateFormat sdf = (SimpleDateFormat) super.get();
				TimeZone timeZone = Device.getInstance().getLocalTimeZone();
				if (!isDateFormatInTimeZone(sdf, timeZone)) {
					updateDateFormatTimeZone(sdf, timeZone);
				}
				return sdf;
			}
		};
	}

	/**
	 * Check that the date format timeZone has the same raw offset and DST rules as a given TimeZone object
	 */
	public boolean isDateFormatInTimeZone(SimpleDateFormat sdf, TimeZone timeZone) {
		// Raw offsets and DST rules are compared, so zones that differ only in DST rules are replaced.
		return sdf.getTimeZone().hasSameRules(timeZone);
	}

	/**
	 * Sets a time zone to date format
	 */
	public void updateDateFormatTimeZone(SimpleDateFormat sdf, TimeZone timeZone) {
		sdf.setTimeZone(timeZone);
	}

	public String format(Date date) {
		return dateFormat.get().format(date);
	}

	public String format(Long date) {
		return dateFormat.get().format(date);
	}

	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		return dateFormat.get().format(date, toAppendTo, fieldPosition);
	}

	public Date parse(String date) throws ParseException {
		return dateFormat.get().parse(date);
	}
}
