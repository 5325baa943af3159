/*
 * Converts between Joda DateTime values and two fixed text forms: dd.MM.yyyy with dots and
 * yyyy-MM-dd with dashes. Each call builds its formatter anew.
 */
package unnamed;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatterBuilder;

public class DateConverter {

  /**
   * Midnight of the current day in the default time zone, built from today's year, month and day
   * with zero hours and minutes.
   */
  public static DateTime today() {
    final DateTime now = DateTime.now();
    return new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
  }

  public static DateTime parseDotDate(String dateTimeString) {
    return new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(".").appendMonthOfYear(2).appendLiteral(".").appendYear(4, 4).toFormatter()
        .parseDateTime(dateTimeString);
  }

  public static DateTime parseIsoDate(String dateTimeString) {
    return new DateTimeFormatterBuilder().appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2).appendLiteral("-").appendDayOfMonth(2).toFormatter()
        .parseDateTime(dateTimeString);
  }

  public static String formatIsoDate(DateTime dateTime) {
    return dateTime.toString(new DateTimeFormatterBuilder().appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2).appendLiteral("-").appendDayOfMonth(2).toFormatter());
  }

  public static String formatDotDate(DateTime dateTime) {
    return dateTime.toString(new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(".").appendMonthOfYear(2).appendLiteral(".").appendYear(4, 4).toFormatter());
  }

  /**
   * Turns yyyy-MM-dd text into dd.MM.yyyy. Any exception while parsing or formatting yields null
   * instead of propagating.
   */
  public static String reformatDate(final String date) {
    String result = null;
    try {
      result = formatDotDate(parseIsoDate(date));
    }
    catch (final Exception e) {
    }
    return result;
  }
}
