package com.lf.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
  private static long lastSequence = 0;

  // today as yyyy-MM-dd
  public static String getDate() {
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  }

  // now as yyyy-MM-dd HH:mm:ss
  public static String getDateTime() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  /**
   * Makes a value safe inside a quoted SQL literal: single quotes are doubled, null gives "".
   */
  public static String checkForSql(String value) {
    return value == null ? "" : value.replace("'", "''");
  }

  /**
   * A new unique key: the current time in milliseconds, moved on by one when a key was already
   * handed out for that millisecond or later.
   */
  public static synchronized String getSequence() {
    lastSequence = Math.max(lastSequence + 1, System.currentTimeMillis());
    return String.valueOf(lastSequence);
  }

  // the number, or 0 for null, blank or not a number
  public static double doubleValue(String value) {
    try {
      return Double.parseDouble(value.trim());
    } catch (Exception e) {
      return 0;
    }
  }
}
