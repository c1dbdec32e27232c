/*
 * Lazily creates one shared DBConnection and returns it to every caller. The method is
 * synchronized so concurrent first calls still create only one, and a construction failure is
 * rethrown as SQLException.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.SQLException;

public class DBconnectionFactory {
  private static IDBconnection iDBcon = null;

  public DBconnectionFactory() {
  }
  public static synchronized IDBconnection createDBconnection() throws SQLException {
    try {
      if (iDBcon == null)
        iDBcon = new DBConnection();
    } catch (Exception e) {
      if(Api.getDebugStatus()){
        e.printStackTrace();
      }
      throw new SQLException(e.getMessage(), e);
    }
    return iDBcon;
  }
}
