package com.lf;

import com.lf.sql.GetJdbcConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Scanner;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * The servlet container's part: binds jdbc/lfDS on the MariaDB at 127.0.0.1:3306 before the first
 * connection is asked for, and loads the schema that ships with the library.
 */
public class Hosts {
  // false makes the bound data source hand out no connection, as a busy server does
  public static volatile boolean up = true;

  static {
    BasicDataSource ds = new BasicDataSource() {
      @Override
      public Connection getConnection() throws SQLException {
        return up ? super.getConnection() : null;
      }
    };
    ds.setDriverClassName("org.mariadb.jdbc.Driver");
    ds.setUrl("jdbc:mariadb://127.0.0.1:3306/test?allowMultiQueries=true");
    ds.setUsername("root");
    ds.setPassword("");
    try {
      SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/lfDS", ds);
      sql(script("/crm-mariadb.sql"));
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public static void init() {
  }

  public static String script(String resource) {
    return new Scanner(Hosts.class.getResourceAsStream(resource), "UTF-8").useDelimiter("\\A").next();
  }

  /** Inserts one row, its values as parameters. */
  public static void insert(String table, Object... values) throws Exception {
    Connection con = GetJdbcConnection.getConnection();
    try {
      String marks = String.join(",", Collections.nCopies(values.length, "?"));
      PreparedStatement st = con.prepareStatement("insert into " + table + " values (" + marks + ")");
      for (int i = 0; i < values.length; i++) {
        st.setObject(i + 1, values[i]);
      }
      st.executeUpdate();
    } finally {
      con.close();
    }
  }

  /** Runs each statement on a connection of the library's own connection source. */
  public static void sql(String... statements) throws Exception {
    Connection con = GetJdbcConnection.getConnection();
    try {
      Statement st = con.createStatement();
      for (String s : statements) {
        st.execute(s);
      }
    } finally {
      con.close();
    }
  }
}
