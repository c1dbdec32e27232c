/*
 * Builds and hands out pooled connections through the commons-dbcp PoolingDriver. Every getConn
 * call runs proDBConnectionFactory, which fills empty settings with defaults and then calls
 * initDataSource. initDataSource loads the jTDS driver class once and, while connectionPool is
 * null, calls setupDriver to register a GenericObjectPool under the name FinanceDBPool.
 * Connections are then taken from DriverManager with the dbcp URL for that pool name, so the pool
 * must be registered first. The settings and the pool are static and shared by all callers.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DBConnectionPoolFactory {
    private static ObjectPool connectionPool = null; //数据库连接池
    /**
     * Read once from a system property when the class loads; an empty value is replaced in
     * proDBConnectionFactory.
     */
    private static String sqlJdbc = System.getProperty("lf.sqlJdbc", ""); //sql数据库连接url
    private static String sqlUser = System.getProperty("lf.sqlUser", ""); //sql数据库用户
    private static String sqlPwd = System.getProperty("lf.sqlPwd", ""); //sql数据库登陆密码
    //数据库驱动实例变量
    private static Class driverClass=null;
    public DBConnectionPoolFactory() {
    }
    /**
     * 设置数据库参数
     */
    public static void proDBConnectionFactory() {
      // These checks run on every getConn call but change a field only while it is still empty.
      if (sqlJdbc.equals("")) {
        sqlJdbc =
            "jdbc:jtds:sqlserver://localhost:1433/jdl;lastupdatecount=true";
      }
      if (sqlUser.equals("")) {
        sqlUser = "sa";
      }
      if (sqlPwd.equals("")) {
        sqlPwd = "<db-password>";
      }
      initDataSource();
    }

    /**
     * 从工厂类提供数据库连接池管理
     */
    public static synchronized void initDataSource() {
      //注册驱动
      if(driverClass==null){
        try {
            // Loading the jTDS class lets it register itself with DriverManager; if loading fails,
            // driverClass stays null and the load is tried again on the next call.
            driverClass=Class.forName("net.sourceforge.jtds.jdbc.Driver"); //jTDS数据库驱动
        } catch (ClassNotFoundException ex) {
          if(Api.getDebug()){
            System.out.println("在注册驱动名称的时间发生错误："+ ex.getMessage());
          }
        }
      }
      // The pool is built while connectionPool is null; once set, later calls only log in debug
      // mode.
      if (connectionPool == null)
        setupDriver(sqlJdbc);
      else if(Api.getDebug()){
        System.out.println("成功获得连接池！");
      }
    }

    /**
     * 数据库的访问接口
     */
    public static Connection getConn() {
      proDBConnectionFactory();
      Connection connection = null;
      try {
        // The name after the dbcp prefix selects the pool registered in setupDriver; on
        // SQLException null is returned, which GetJdbcConnection treats as a failed try.
        connection = DriverManager
            .getConnection("jdbc:apache:commons:dbcp:FinanceDBPool");
      } catch (SQLException e) {
        if(Api.getDebug()){
          e.printStackTrace();
        }
      }
      return connection;
    }

    /**
     * 返回连接池中的状态
     * @throws Exception
     */
    public static void printDriverStats() throws Exception {
        // Reads the live counts from the pool registered as FinanceDBPool, not from the static
        // field, and prints them only in debug mode.
        PoolingDriver driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
        ObjectPool connectionPool = driver.getConnectionPool("FinanceDBPool");
        if(Api.getDebug()){
          System.out.println("活动的连接: " + connectionPool.getNumActive());
          System.out.println("空闲的连接: " + connectionPool.getNumIdle());
        }
    }

    /**
     * 设置连接池
     * @param jdbcuri 数据库的连接URL
     */
    public static void setupDriver(String jdbcuri) {
        try{
            // The pool starts with no factory; the PoolableConnectionFactory built next attaches
            // itself to this pool, so its reference need not be kept.
            connectionPool = new GenericObjectPool(null);
            ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(jdbcuri, sqlUser, sqlPwd);
            // Arguments: no statement pool, no validation query, read-only off and auto-commit on
            // for each pooled connection.
            new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, true);
            // Loading PoolingDriver registers it with DriverManager, so getDriver can find it by
            // the dbcp URL prefix.
            Class.forName("org.apache.commons.dbcp.PoolingDriver");
            PoolingDriver driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
            driver.registerPool("FinanceDBPool",connectionPool);
        }catch(ClassNotFoundException e){
          if(Api.getDebug()){
            System.out.println("注册连接池的时间发生错误:" + e.getMessage());
          }
        }catch(SQLException e){
          if(Api.getDebug())
            System.out.println("注册连接池的时间发生错误:" + e.getMessage());
        }
    }
}
