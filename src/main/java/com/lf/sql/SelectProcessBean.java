/*
 * Runs SELECT queries and flattens every result row into one String array, row after row and
 * column by column, so a caller needs the column count to split it. Each call opens its own
 * connection through GetJdbcConnection and closes the result set, statement and connection in
 * finally. The parameterized execSelect binds values through setValues, which maps each type name
 * with getDataType; loadData then reads the rows. SQL NULL, empty strings and the text "null" in
 * any letter case all become the empty string.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class SelectProcessBean {
    public SelectProcessBean() {
    } //初始化
    /**
     * 执行select语句,超时参数未使用
     * @param sqlText sql语句
     * @param timeout_lenth
     * @return 结果集数组
     * @throws Exception
     */
    public static String[] execSelect(String sqlText,int timeout_lenth) throws Exception {
        // The timeout argument is dropped; the query runs with no timeout set.
        return execSelect(sqlText);
    }
    public static String[] execSelect(String sqlText) throws Exception {

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String[] s = null;
        // 显示调用的sql语句
        if(Api.getDebugStatus()) System.out.println( sqlText);
        try {
          // 获取数据库连接
          con = GetJdbcConnection.getConnection();
          // sqlText runs with no parameters bound, so any values must already be in the text.
          stmt = con.prepareStatement(sqlText);
          rs = stmt.executeQuery();
          Vector v = new Vector();
          String tmpStr = ""; // 记录字段结果的临时变量
          int cols = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                    //循环字段
                    for (int i=1; i<cols+1; i++) {
                      tmpStr =  rs.getString(i);
                      // Example: two columns and rows (a, NULL) and (b, c) give the array a, "",
                      // b, c.
                      v.addElement(tmpStr!=null&&!tmpStr.equalsIgnoreCase("null")&&!tmpStr.equalsIgnoreCase("")?tmpStr:"");
                    }
            }
            // No rows gives an empty array, never null.
            s = new String[v.size()];
            v.copyInto(s);
        }catch (SQLException ex) {
          throw ex ;
        }catch (Exception exp){
          throw exp ;
        }
        finally {
            //关闭资源（相当重要）
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        }

       return s;
    }

    /**
     * 执行动态select语句
     * @param sqlText sql语句
     * @param stringArr 数据二维数组 first[0]:数据类型 first[1],数据值
     * @return 结果集数组
     * @throws Exception
     */
     public static String[] execSelect(String sqlText, String[][] stringArr)
         throws Exception {
       //1)初始化数据
       //检查参数
       if (sqlText == null) {
         throw new IllegalArgumentException("sql语句为空");
       }
       // At least one value row is required, so this overload cannot run a query without
       // placeholders.
       if (stringArr == null || stringArr.length < 1) {
         throw new IllegalArgumentException("values参数错误");
       }
       Connection con = null;
       PreparedStatement stmt = null;
       ResultSet rs = null;
       // 显示调用的sql语句
       if(Api.getDebugStatus()) System.out.println(sqlText);

       try {
         //2)建立数据库连接
         con = GetJdbcConnection.getConnection();
         //3)调用databases，并设置参数
         stmt = con.prepareStatement(sqlText);
         // Binds stringArr[i] to placeholder i+1, so the row order must follow the placeholder
         // order in sqlText.
         setValues(stmt,stringArr);
         //4)执行语句
         rs = stmt.executeQuery();
         //5)返回结果集数组
         return loadData(rs);
       }catch (SQLException ex) {

           throw ex ;

       }catch (Exception e) {
           throw e ;
       }
       finally {
           //6)关闭资源
           if (rs != null)
               rs.close();
           if (stmt != null)
               stmt.close();
           if (con != null)
               con.close();
       }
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
       // The starting -111 is never returned: every branch either sets rtn or throws.
       int rtn = -111;
       // Names match ignoring case, so "STRING" or "Int" are accepted; the mapping is String to 0,
       // int to 1 and char to 2.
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
         throw new IllegalArgumentException("不支持的数据类型");
       }
       return rtn;
     }

     /**
      * 装载结果集
      **/
      private static String[] loadData(ResultSet rs) throws SQLException {
        // A null result set gives an empty array rather than an exception.
        if (rs==null) {
          return new String[0];
        }
        ArrayList list = new ArrayList();
        String col = null;
        int c = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            for (int i=1; i<c+1; i++) {
                col = rs.getString(i);
                // Same rule as execSelect: SQL NULL, "" and "null" in any case are stored as "".
                list.add(col!=null&&!col.equalsIgnoreCase("null")&&!col.equalsIgnoreCase("")?col:"");
            }
        }
        // 转换为字符数组返回
        String[] srcStr = new String[list.size()];
        list.toArray(srcStr);
        return srcStr;
     }

    private static void setValues(PreparedStatement stmt, String[][] args)
         throws Exception {
       int dataType=111;
       for (int i = 0; i < args.length; i++){
         // Each row is {typeName, value}; only indexes 0 and 1 are read, so extra entries are
         // ignored and a shorter row throws ArrayIndexOutOfBoundsException.
         dataType=getDataType(args[i][0]);
         switch(dataType){
           case 0: //desc:字符类型。
                   stmt.setString( i+1, args[i][1]);
                   break;
           case 1: //desc:数值类型。
                   // Integer.parseInt throws NumberFormatException on text such as "1.5" or "",
                   // before the query runs.
                   stmt.setInt(i+1,Integer.parseInt(args[i][1]));
                   break;
           case 2: //desc:char类型。
                   // Parsed as a decimal byte, as in UpdateProcessBean: "1" binds 1.
                   stmt.setByte(i+1,Byte.parseByte(args[i][1]));
                   break;
           //扩充编码
           default:
                   // getDataType already throws for unknown names, so this branch is reached only
                   // for a code it returns that has no case here.
                   throw new IllegalArgumentException("不支持的数据类型:"+dataType);
         }
       }


     }

}
