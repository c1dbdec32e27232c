/*
 * Runs stored procedure calls and turns their result sets into flat String arrays; getResult reads
 * each row column by column. execSp takes the single result from executeQuery. execSp1 and
 * execSpForGetPage use execute and walk through the results, giving one array per result set.
 * execSpForGetPage passes the caller's query, page index and page size to a getPage procedure.
 * Each method opens and closes its own connection from GetJdbcConnection.
 */
package com.lf.sql;

import com.lf.lfbase.service.Api;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SpProcessBean {
  public SpProcessBean() {
  }

  /**
   * 执行存储过程
   * @param sql 存储过程语句
   * @return 结果集数组
   * @throws Exception
   */
  public static String[] execSp(String sql) throws Exception{
    //1)初始化数据
    Connection con = null;
    CallableStatement cstmt = null;
    ResultSet rs = null;
    if(Api.getDebugStatus())System.out.println("begin of sp");

    try{
      //2)建立数据库连接
      con = GetJdbcConnection.getConnection();
      //3)调用sp，并设置参数
      cstmt = con.prepareCall(sql);
      //4)执行sp
      rs = cstmt.executeQuery();
      //5)返回结果集数组
      return getResult(rs);
    }catch (SQLException ex) {

        throw ex ;

    }catch (Exception e){
        throw e;
    }finally{
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
      if (con != null)
        con.close();
      if(Api.getDebugStatus())System.out.println("end of sp");
    }
  }

  /**
   * 执行存储过程
   * @param sql 存储过程语句
   * @return 结果集数组
   * @throws Exception
   */
  public static String[][] execSp1(String sql) throws Exception{
    //1)初始化数据
    Connection con = null;
    CallableStatement cstmt = null;
    ResultSet rs = null;
    // Holds at most 50 result sets; a 51st throws ArrayIndexOutOfBoundsException.
    String[][] temp = new String[50][];
    if(Api.getDebugStatus())System.out.println("begin of sp");

    try{
      //2)建立数据库连接
      con = GetJdbcConnection.getConnection();
      //3)调用sp，并设置参数
      cstmt = con.prepareCall(sql);
      //4)执行sp
      cstmt.execute();
      int i = 0;
      // Skips leading update counts: getUpdateCount is -1 only when the current result is a result
      // set or there are no more results.
      while(cstmt.getUpdateCount()!=-1){
        cstmt.getMoreResults();
      }
      // If no result set remains, this is null and getResult gives an empty array, so the returned
      // array always has at least one entry.
      rs = cstmt.getResultSet();
      temp[i] = getResult(rs);
      i++;
      // getMoreResults is false at an update count as well as at the end, so result sets after a
      // later update count are not read.
      while(cstmt.getMoreResults()){
        rs = cstmt.getResultSet();
        temp[i] = getResult(rs);
        i++;
      }
      // Copies only the filled slots, so three result sets give a length-3 array.
      String[][] temp1 = new String[i][];
      if(Api.getDebugStatus())System.out.println("spProcessBean:[result count:]"+i);
      for(int j = 0; j < i; j++){
        temp1[j] = temp[j];
      }
      if(Api.getDebugStatus())System.out.println("end of sp");
      return temp1;
    }catch (SQLException ex) {

        throw ex ;

    }catch (Exception e){
        throw e;
    }finally{
      // Only the last result set is closed here; getMoreResults closes each earlier one as it
      // moves on.
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
      if (con != null)
        con.close();
    }
  }
  /**
   * 通过存储过程getPage分页执行查询
   * @param sql 要分页的查询语句
   * @return 结果集数组
   * @throws Exception
   */
  public static String[][] execSpForGetPage(String sql,int pageIndex,int pageSize) throws Exception{
	  String originalSql = sql;
	  if(Api.getDebugStatus()) {
		  System.out.println(sql);
	  }
	  // The original query becomes the first parameter of getPage instead of being executed
	  // directly.
	  sql="{call getPage (?, ? ,?)}";
	//1)初始化数据
    Connection con = null;
    CallableStatement cstmt = null;
    ResultSet rs = null;
    String[][] temp = new String[50][];
    if(Api.getDebugStatus())System.out.println("begin of sp");

    try{
      //2)建立数据库连接
      con = GetJdbcConnection.getConnection();
      //3)调用sp，并设置参数
      cstmt = con.prepareCall(sql);
      cstmt.setString(1,originalSql);
      cstmt.setInt(2,pageIndex);
      cstmt.setInt(3,pageSize);
      //4)执行sp
      cstmt.execute();
      int i = 0;
      while(cstmt.getUpdateCount()!=-1){
        cstmt.getMoreResults();
      }
      rs = cstmt.getResultSet();
      temp[i] = getResult(rs);
      i++;
      while(cstmt.getMoreResults()){
        rs = cstmt.getResultSet();
        temp[i] = getResult(rs);
        i++;
      }
      String[][] temp1 = new String[i][];
      if(Api.getDebugStatus())System.out.println("spProcessBean:[result count:]"+i);
      for(int j = 0; j < i; j++){
        temp1[j] = temp[j];
      }
      if(Api.getDebugStatus())System.out.println("end of sp");
      return temp1;
    }catch (SQLException ex) {

        throw ex ;

    }catch (Exception e){
        throw e;
    }finally{
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
      if (con != null)
        con.close();
    }
  }
  /**
   * 获取存储过程的查询结果。
   * @param rs 结果集
   * @return 结果集数组
   * @throws SQLException
   */
  private static String[] getResult(ResultSet rs) throws SQLException{
	// A null rs (the call produced no result set) gives an empty result.
	if (Api.getDebugStatus()) {
		// Prints true when the call produced no result set.
		System.out.println(rs == null);
	}
	if (rs == null) return new String[0];
    String col = null;
    Vector temp = new Vector();
    int c = rs.getMetaData().getColumnCount();
    if(Api.getDebugStatus()) System.out.println("---- col number :" + c);

    while (rs.next()) {
        for (int i=1; i<c+1; i++) {
            // String.valueOf of SQL NULL gives "null", which the next line maps to ""; numbers and
            // dates come out in their Java toString form.
            col = String.valueOf(rs.getObject(i));
            if(Api.getDebugStatus()) System.out.println("-----------------------" + col);
            col = col.equalsIgnoreCase("null")||col.equalsIgnoreCase("")?"":col;
            temp.addElement(col);
        }
    }
    String[] rtnStr=new String[temp.size()];
    if (temp.size()>0) {
      // The content is logged only in debug mode and only when at least one value was read.
      if(Api.getDebugStatus()) System.out.println("返回的结果集为："+temp.toString()+"getValue"+"SelectProcessBean");
    }
    temp.copyInto(rtnStr);
    return rtnStr;
  }
}
