/*
 * Contract for a source of JDBC connections; DBConnection implements it.
 */
package com.lf.sql;

import java.sql.Connection;

public interface IDBconnection {
  public Connection getConnection() throws Exception ;
}
