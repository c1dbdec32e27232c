/*
 * Supplies JDBC connections in one of two ways, chosen by Api.isPack. When isPack is false, it
 * uses a DataSource looked up once through JNDI when the class loads. When isPack is true, it uses
 * DBConnectionPoolFactory's pool. A failed lookup leaves ds null, and getConnection then returns
 * null, which GetJdbcConnection retries.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBConnection implements IDBconnection {
  private static DataSource ds;
  public DBConnection() {

  }

  static {
    try {
      if (!Api.isPack) {
        InitialContext initCtx = new InitialContext();
        ds = (DataSource) initCtx.lookup("java:comp/env/jdbc/lfDS");
      }
    } catch (Exception e) {
      if (Api.getDebugStatus()) {
        e.printStackTrace();
      }
      ds = null;
    }
  }

  @Override
  public synchronized Connection getConnection() throws Exception {
    Connection connection = null;
    if (!Api.isPack) {
      connection = (ds == null) ? null : ds.getConnection();
    } else {
      connection = DBConnectionPoolFactory.getConn();
    }
    return connection;
  }
}
