package unnamed;

public class DateConverter {

  public static DateTimeValue today() {
    final DateTimeValue now = DateTimeValue.now();
    return new DateTimeValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0);
  }

  public static DateTimeValue parseDotDate(String dateTimeString2) {
    return new DateFormatBuilder().appendDay(2).appendLiteral(".").appendMonth(2).appendLiteral(".").appendYear(4, 4).build()
        .parse(dateTimeString2);
  }

  public static DateTimeValue parseIsoDate(String dateTimeString) {
    return new DateFormatBuilder().appendYear(4, 4).appendLiteral("-").appendMonth(2).appendLiteral("-").appendDay(2).build()
        .parse(dateTimeString);
  }

  public static String formatIsoDate(DateTimeValue dateTime) {
    return dateTime.format(new DateFormatBuilder().appendYear(4, 4).appendLiteral("-").appendMonth(2).appendLiteral("-").appendDay(2).build());
  }

  public static String formatDotDate(DateTimeValue dateTime) {
    return dateTime.format(new DateFormatBuilder().appendDay(2).appendLiteral(".").appendMonth(2).appendLiteral(".").appendYear(4, 4).build());
  }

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
