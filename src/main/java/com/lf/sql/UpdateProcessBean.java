/*
 * Runs INSERT, UPDATE and DELETE statements in three ways: alone, with bound values, or as one
 * batch in a transaction. Each execute step is gated by the shared static flag update_des. Unless
 * it equals GBK, ignoring case, statements are prepared or batched but not run, counts come back
 * as 0 and the batch commits nothing. Each call opens its own connection through GetJdbcConnection
 * and closes it in finally.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

public class UpdateProcessBean {
    //更新开关标识，值为GBK时才实际执行更新
    public static String update_des="GBK";
    public UpdateProcessBean() {

    }

    /*
     * 注;本方法仅仅作为更新sql语句的(Insert,Delete,Update)使用.
     * desc:执行单个insert,update,delete动作
     * args:sql语句(字符串)
     */
    public static int execUpdate(String sql)
        throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int iResult = 0;
        if(Api.getDebugStatus())System.out.println(sql);
        if(Api.getDebugStatus())System.out.println(update_des);
        try {
            conn = GetJdbcConnection.getConnection();
            pstmt = conn.prepareStatement(sql);
            // With update_des other than GBK, the statement is prepared but not run and 0 is
            // returned.
            if(update_des.equalsIgnoreCase("GBK")){
              iResult = pstmt.executeUpdate();
            }
        } catch (Exception ex) {
          if(Api.getDebugStatus()){
             ex.printStackTrace();
          }
          // Every failure, SQLException included, is rethrown as a plain Exception with only the
          // message; the SQL state, error code and cause are not kept.
          throw new Exception(ex.getMessage());
        } finally {
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }
            return iResult;
    }

    /**
     * 传入sql数组，同一个事务处理。
     *
     * @param stringArr
     *            sql语句数组
     * @throws Exception
     */
    public static void execUpdateTransaction(String[] stringArr)
        throws Exception {

        if(Api.getDebugStatus()) System.out.println(Arrays.asList(stringArr));
        Connection con = null;
        Statement stmt = null;
        // Starts as all zeros; a batch that throws rolls back through needRollback.
        int[] rs = new int[stringArr.length];
        for (int i = 0; i < rs.length; i++) {
            rs[i] = 0;
        }
        // Starts true so that an exception before the batch finishes leaves it set and the finally
        // block rolls back.
        boolean needRollback=true;
        try {
            // 2)建立数据库连接
            con = GetJdbcConnection.getConnection();
            // With auto-commit off the whole batch is one transaction, ended by commit or rollback
            // in finally.
            con.setAutoCommit(false);
            stmt = con.createStatement();
            stmt.clearBatch();
            for (int i = 0; i < stringArr.length; i++) {
                stmt.addBatch(stringArr[i]);
            }
            if(update_des.equalsIgnoreCase("GBK")){
             // executeBatch returns one count per statement; a BatchUpdateException goes to the
             // catch with needRollback still true.
             rs = stmt.executeBatch();
            }
            needRollback=false;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception e) {
            throw e;
        } finally {
          // Any count below zero other than SUCCESS_NO_INFO (-2), such as EXECUTE_FAILED (-3),
          // forces a rollback. Example: counts {1, -3, 2} roll back, while {1, -2} commits.
          for(int i=0;i<rs.length;i++){
            if(rs[i]<0&&rs[i]!=Statement.SUCCESS_NO_INFO){
              needRollback=true;
              break ;
            }
          }
          // The inner finally closes the statement and connection even when commit or rollback
          // throws.
          try {
          if (con != null) {
            if(needRollback){
              con.rollback();
            }else{
              con.commit();
            }
          }
          } finally {
          // 6)关闭资源
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
          }
        }
    }


    /**
     * 动态更新sql语句(Insert,Delete,Update)
     * @param sqlText sql语句
     * @param stringArr 数据二维数组
     * @return 影响行数
     * @throws Exception
     */
     public static int execUpdate(String sqlText, String[][] stringArr)
         throws Exception {
       //0)检查参数
       if (sqlText == null) {
         throw new IllegalArgumentException("sql语句为空");
       }
       // At least one value row is required, so statements without placeholders must use
       // execUpdate(String).
       if (stringArr == null || stringArr.length < 1) {
         throw new IllegalArgumentException("values参数错误");
       }
       //1)初始化
       Connection con = null;
       PreparedStatement stmt = null;
       int updateCount=0;

       if(Api.getDebugStatus()) System.out.println(sqlText);
       try {
         //2)建立数据库连接
         con = GetJdbcConnection.getConnection();
         //3)调用databases，并设置参数
         stmt = con.prepareStatement(sqlText);
         int dataType=111;
         // Same binding as SelectProcessBean.setValues: a char value is parsed as a decimal byte,
         // "65" binds 65, "A" throws NumberFormatException, and the range is -128 to 127.
         for (int i = 0; i < stringArr.length; i++){
           // Same mapping as getDataType in this class: String, int and char, ignoring case; any
           // other name throws before the statement runs.
           dataType=getDataType(stringArr[i][0]);
           switch(dataType){
             case 0: //desc:字符类型。
                     stmt.setString( i+1, stringArr[i][1]);
                     break;
             case 1: //desc:数值类型。
                     // A non-integer value throws NumberFormatException before anything is
                     // executed.
                     stmt.setInt(i+1,Integer.parseInt(stringArr[i][1]));
                     break;
             case 2: //desc:char类型。
                     stmt.setByte(i+1, Byte.parseByte(stringArr[i][1]));
                     break;
             //扩充编码
             default:
              throw new IllegalArgumentException("不支持的数据类型");
           }
         }
          // With update_des other than GBK, the bound statement is not executed and 0 is returned.
          if(update_des.equalsIgnoreCase("GBK")){
             updateCount = stmt.executeUpdate();
          }
       }catch (SQLException ex) {

           throw ex ;

       }catch (Exception e) {
           throw e ;
       }
       finally {
           //6)关闭资源
           if (stmt != null)
               stmt.close();
           if (con != null)
               con.close();
       }
       return updateCount;
     }

     /**
      * 获取数据的类型
      * @param temp 数据类型名称
      * @return 类型序号。
      */
     private static int getDataType(String temp){
       //1)检查数据的合法性
       if(temp==null||temp.length()==0){
         throw new IllegalArgumentException("数据类型为空");
       }
       // The starting -1 is never returned; unlike SelectProcessBean's copy, the error message
       // here includes the given name.
       int rtn = -1;
       if(temp.equalsIgnoreCase("String")){
         //字符串类型
         rtn=0;
       }else if(temp.equalsIgnoreCase("int")){
         //数值类型
         rtn=1;
       }else if (temp.equalsIgnoreCase("char")){
         //字符类型
         rtn=2;
       }else{
         //other type,扩充其它类型
         throw new IllegalArgumentException("不支持的数据类型:"+temp);
       }
       return rtn;
     }

}
