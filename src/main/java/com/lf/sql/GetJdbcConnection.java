/*
 * Gets a connection from the shared IDBconnection and retries while the result is null; it throws
 * instead of returning null.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.Connection;
import java.sql.SQLException;

public class GetJdbcConnection {
  public GetJdbcConnection() {

  }

  public static Connection getConnection() throws Exception
   {
    int i = 0 ;
    Connection conn = createConnection();
    String connect_error_times = "3" ;
    if(connect_error_times==null||connect_error_times ==""){
        connect_error_times = "3" ;
    }
    // Allows up to three more tries after the first, each followed by a 20 ms pause. SQL errors
    // during a retry are logged in debug mode and the loop goes on. An exception from the first
    // try is not caught here and reaches the caller.
    while (i < Integer.parseInt(connect_error_times) && conn == null) {
      try {
        conn =  createConnection();
        Thread.sleep(20) ;
      }catch (SQLException ex) {
        if(Api.getDebugStatus()) System.out.println("SQL State :" + ex.getSQLState());
        if(Api.getDebugStatus()) System.out.println("Error Code :" + ex.getErrorCode());
        if(Api.getDebugStatus()) ex.printStackTrace();
      }
      catch (InterruptedException ex) {
        if(Api.getDebugStatus()) ex.printStackTrace();
      }
      i++ ;
    }
     // Reached when the first try and all three retries give null.
     if(conn == null){
        throw new Exception("服务器数据库忙，请稍后再试！");
     }
    return conn;
  }

  private static Connection createConnection() throws Exception
  {
    return  DBconnectionFactory.createDBconnection().getConnection();
  }

}
