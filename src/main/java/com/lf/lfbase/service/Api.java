package com.lf.lfbase.service;

/**
 * Run-time switches read from the system properties lf.pack and lf.debug, false when unset.
 */
public class Api {
  // true when running packaged outside a servlet container: connections come from the DBCP pool
  public static boolean isPack = Boolean.getBoolean("lf.pack");
  private static boolean debug = Boolean.getBoolean("lf.debug");

  public static boolean getDebugStatus() {
    return debug;
  }

  public static boolean getDebug() {
    return debug;
  }
}
