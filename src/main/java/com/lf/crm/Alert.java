/*
 * Builds and runs SQL for a CRM alert inbox stored in table xt_alert, plus schedule entries in
 * rc_schedule, using request parameters and the session's userId and userDepId. Writes go through
 * UpdateProcessBean.execUpdate and reads go through SelectProcessBean.execSelect. Alerts are
 * created with state '1' (pending), which getAlert lists once due; clickAlert and updateAlertstate
 * set them to '0' (opened) or reschedule them. Every method that acts on one alert id also filters
 * on receiver = the session user. When Api.getDebugStatus() is on, most methods print their SQL
 * and errors, and they always rethrow the exception.
 */
package com.lf.crm;

import com.lf.lfbase.service.Api;
import com.lf.sql.SelectProcessBean;
import com.lf.sql.UpdateProcessBean;
import com.lf.util.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 提醒的增删查
 * CRM
 */

public class Alert {

    /**
     * Normalises a numeric id for direct use in SQL: " 0042 " becomes "42", and non-numeric text
     * throws NumberFormatException before any SQL runs. A null id becomes the literal null, so
     * "id=null" matches no rows.
     */
    private static String idValue(String id) {
        return id == null ? "null" : String.valueOf(Long.parseLong(id.trim()));
    }

    public void test() throws Exception{

       // Only prints the current date, and only in debug mode.
       String receipt = Util.getDate();
       if(Api.getDebugStatus())
          System.out.println(receipt);
    }

    /**
     * 增加提醒
     * request 参数以及通用字段
     * session 当前登录人
     */
    public void insertAlert(HttpServletRequest request,HttpSession session ) throws Exception {

       // A missing receiver_type falls through to the default branch, so the alert goes only to
       // the current user.
       String receiver_type= request.getParameter("receiver_type");
       if (receiver_type==null)  receiver_type="1";
       // The condition is appended after "where enabled='1'", so it picks which enabled xt_users
       // rows receive the alert.
       String sql_condition="  and ";  //发给谁的条件
       if (receiver_type.equalsIgnoreCase("5")) {
			String[] receiver_user=request.getParameterValues("receiver_user");
			// The leading '' keeps the IN list valid even when no users are posted. For example,
			// receiver_user {"7","9"} gives id in ('','7','9').
			sql_condition+=" id in (''" ;
            for( int i=0 ;receiver_user!=null && i<receiver_user.length; i++ )
                sql_condition+=",'"+ Util.checkForSql(receiver_user[i])+"'";
            sql_condition+=   ")";

       } else   if (receiver_type.equalsIgnoreCase("4")) {
			String[] receiver_dep=request.getParameterValues("receiver_dep");
			// Same pattern as type 5, but matching department codes instead of user ids.
			sql_condition+=" department_dm in (''" ;
            for( int i=0 ;receiver_dep!=null && i<receiver_dep.length; i++ )
                sql_condition+=",'"+ Util.checkForSql(receiver_dep[i])+"'";
            sql_condition+=   ")";
       } else   if (receiver_type.equalsIgnoreCase("3")) {
    	   // Type 3 targets everyone in the sender's own department, taken from the session.
    	   sql_condition+=" department_dm ='"+session.getAttribute("userDepId") +"'";

       } else   if (receiver_type.equalsIgnoreCase("2")) {
    	   // Type 2 targets every enabled user.
    	   sql_condition+=" 1=1";
       } else sql_condition+=" id ='"+session.getAttribute("userId") +"'";

       // INSERT ... SELECT writes one alert row per matching xt_users row. Only the receiver
       // column varies, taken from each user's id.
       String sql ="insert into xt_alert (alert_type_dm,send_type,alert_date,alert_content,receiver,state,receipt,crt_user,crt_time)"+
                   " select " +"'"+ Util.checkForSql(request.getParameter("alert_type_dm"))+"'," ;

       sql+="'"+Util.checkForSql(request.getParameter("send_type"))+"'," ;


       // This throws NullPointerException if send_type is absent. With "0", the alert date is now.
       // Otherwise it is built from date and time parts: alert_time1 "9" and alert_time2 "30" give
       // "<alert_date> 9:30:00".
       if(request.getParameter("send_type").equalsIgnoreCase("0")) //如果是立即发送
	         sql+="'"+Util.getDateTime()+"'," ;
       else
	          sql+="'"+Util.checkForSql(request.getParameter("alert_date"))+" "+
	             Util.checkForSql(request.getParameter("alert_time1"))+":"+Util.checkForSql(request.getParameter("alert_time2"))+":00',";

        sql+="'"+Util.checkForSql(request.getParameter("alert_content"))+"'";
        sql+=",";
        // Unquoted column reference, so the receiver is each selected user's id rather than a
        // literal.
        sql+=  " id";
        sql+=",";
        // State '1' marks the alert as pending, which is what getAlert looks for.
        sql+="'1'";
        sql+=",";
        // Defaults to "0" (no receipt requested) when the form omits it.
        String receipt=request.getParameter("receipt")==null?"0":request.getParameter("receipt");
        sql+="'"+ Util.checkForSql(receipt) +"'";//要求回执  0 ：不需要 ，1要回执
        sql+=",";
        // The creator is the logged-in user, whatever the receiver scope.
        sql+="'"+ session.getAttribute("userId")+"'";
        sql+=",";
        sql+="'"+Util.getDateTime()+"' ";
        sql+=" from xt_users where enabled='1' "+sql_condition;
        try{
	   	    if(Api.getDebugStatus())
	   	      System.out.println(sql);
   	        // The exception is printed only in debug mode and is always rethrown, so the caller
   	        // sees the failure.
   	        UpdateProcessBean.execUpdate(sql);

        }catch(Exception ex){
		    if(Api.getDebugStatus())
		    	System.out.println(ex.getMessage());
		     throw ex;
        }
    }
    /**
     * 在日程表里加一条
     * request 参数以及通用字段
     * session 当前登录人
     */

	    public void insertSchedule(HttpServletRequest request,
	            HttpSession session) throws Exception {
	        // Positional insert with no column list, so the order of the values below must match
	        // rc_schedule's column order exactly. The first value is a new key from
	        // Util.getSequence().
	        String sql = "insert into rc_schedule values( "
	                + "'"
	                + Util.getSequence()
	                + "',"
	                + "'"
	                + Util.checkForSql(request.getParameter("schedule_date"))
	                + "',";

	        // 其余字段留空
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        // Fixed title that marks the entry as created from an alert.
	        sql += "'日程安排来自提醒',";	//title	
	        sql += "'" + 
	        Util.checkForSql(request.getParameter("alert_content")) + 
	        "',";	//content	
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        sql += "'',";
	        // The owner of the schedule entry is the current session user.
	        sql += "'" + session.getAttribute("userId") + "',";	//crt_user	
	        sql += "'" + Util.getDateTime() + "',";	//crt_time	
	        // The same current timestamp is written into a second column after crt_time.
	        sql += "'" + Util.getDateTime() + "',";
	        sql += "'',";
	        sql += "'')";

	        try {
	            if (Api.getDebugStatus())
	                System.out.println(sql);
	            UpdateProcessBean.execUpdate(sql);

	        } catch (Exception ex) {
	            if (Api.getDebugStatus()) {
	                System.out.println(ex.getMessage());
	                ex.printStackTrace();
	            }
	            throw ex;
	        }
	    }
    /**
     * 删除提醒
     * id  主键
     * session 当前登录人
     */
    public void deleteAlert(String id,HttpSession session) throws Exception {

    	// Deletion is limited to alerts received by the current user, so an id belonging to
    	// someone else deletes nothing.
    	String sql = "delete from xt_alert where id=" + idValue(id) + " and receiver='" + session.getAttribute("userId") + "'";


	        try{
	   	        if(Api.getDebugStatus())
	   	          System.out.println(sql);
	   	        UpdateProcessBean.execUpdate(sql);

	        }catch(Exception ex){
		        if(Api.getDebugStatus())
		      	 	System.out.println(ex.getMessage());
		         throw ex;
	        }
    }

    /**
     * 点击提醒后选择立即提醒，稍后提醒，删除
     * 如果是回复或确认回执，则发给发送人。
     * request 参数以及通用字段
     * session 当前登录人
     *
     */

    public void clickAlert(HttpServletRequest request,HttpSession session) throws Exception {

        String sql="";
        String sql2="";
        // clickType picks one primary statement. A missing value becomes "nopop", which takes the
        // final branch and just marks the alert opened.
        String clickType=request.getParameter("clickType");
        String reply=request.getParameter("reply");
        String receipt=request.getParameter("receipt");
        if (clickType==null) clickType="nopop";

        // "realert" puts the alert back to pending with a new time and clears the receipt flag, so
        // no second acknowledgement is sent. For send_type '0', getAlert shows it again at once,
        // since that query ignores alert_date for immediate alerts.
        if (clickType.equalsIgnoreCase("realert")) {
           sql="update xt_alert set state='1',receipt='0',alert_date='"+ Util.checkForSql(request.getParameter("alert_date"))+" "+
           Util.checkForSql(request.getParameter("alert_time1"))+":"+Util.checkForSql(request.getParameter("alert_time2"))+":00'";
           sql+=" where  id="+ idValue(request.getParameter("id"))+"" + " and receiver='" + session.getAttribute("userId") + "'";

        }
        else if (clickType.equalsIgnoreCase("delete")) {
        	sql="delete from xt_alert " +
                " where  id="+ idValue(request.getParameter("id"))+"" + " and receiver='" + session.getAttribute("userId") + "'";

        }
        else
        {
        	// Any clickType other than realert or delete marks the alert opened (state '0').
        	sql="update xt_alert set state='0' " +
                " where  id="+ idValue(request.getParameter("id"))+"" + " and receiver='" + session.getAttribute("userId") + "'";

        }
        // A reply takes precedence over a receipt. Either one sends a new immediate alert, with
        // type '04' for a reply or '05' for an acknowledgement, to the original sender passed in
        // "sender".
        if (reply!=null )  {
            sql2=
            "insert into xt_alert (alert_type_dm,send_type,alert_date," +
            "alert_content,receiver,state,receipt,crt_user,crt_time)" +
            " values( "+ " '04','0'," ;
            sql2+="'"+Util.getDateTime()+"'," ;
            sql2+="'"+Util.checkForSql(request.getParameter("reply_alert_content"))+"'," ;
            sql2+="'"+Util.checkForSql(request.getParameter("sender"))+"'," ;
            sql2+="'1','0'," ;
            sql2+="'"+session.getAttribute("userId")+"'," ;
            sql2+="'"+Util.getDateTime()+"') " ;
        }else if (receipt!=null && receipt.equalsIgnoreCase("1"))  {
            sql2=
                "insert into xt_alert (alert_type_dm,send_type,alert_date,alert_content,receiver,state,receipt,crt_user,crt_time)" +
                " values( "+ " '05','0'," ;
            sql2+="'"+Util.getDateTime()+"'," ;
            // The acknowledgement text quotes the original content after a fixed header line
            // ending in CRLF.
            sql2+="'"+"*****  确认已收到了如下信息：******"+"\r\n"+Util.checkForSql(request.getParameter("old_alert_content"))+"'," ;
            sql2+="'"+Util.checkForSql(request.getParameter("sender"))+"'," ;
            sql2+="'1','0'," ;
            sql2+="'"+session.getAttribute("userId")+"'," ;
            sql2+="'"+Util.getDateTime()+"') " ;
        }
        try{
	   	    if(Api.getDebugStatus())
	   	      System.out.println(sql);
	   	    if(Api.getDebugStatus())
	   	      System.out.println(sql2);
	   	    // The primary statement runs first. If it throws, the reply or receipt insert is never
	   	    // attempted.
	   	    UpdateProcessBean.execUpdate(sql);
	   	    // sql2 stays empty when there is neither a reply nor a requested receipt, so no second
	   	    // statement runs.
	   	    if (sql2.length()>0)UpdateProcessBean.execUpdate(sql2);

        }catch(Exception ex){
		     if(Api.getDebugStatus())
		       System.out.println(ex.getMessage());
		         throw ex;
        }
    }

    /**
     * 在日程表里添加接收者的记录
     * request 参数以及通用字段
     * session 当前登录人
     */

    public void insertreceiverSchedule(HttpServletRequest request,HttpSession session ) throws Exception {

       String old_alert_content= request.getParameter("old_alert_content");
       String reply_alert_content= request.getParameter("reply_alert_content");
       // Combines the original alert and the reply, separated by an HTML line break. A missing
       // parameter appears as the text "null" through string concatenation.
       String remark="提醒："+ old_alert_content+
              "<br>回复："+reply_alert_content;

       // Same positional layout as insertSchedule. Only the content value differs.
       String sql ="insert into rc_schedule values( "+"'"+ Util.getSequence()+"'," ;

       sql+="'"+Util.checkForSql(request.getParameter("schedule_date"))+"'," ;

       // 其余字段留空
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'日程安排来自提醒',";	//title	
       // Util.checkForSql is applied to the combined remark as a whole, not to each part
       // separately.
       sql += "'" +Util.checkForSql(remark)+ "'," ;	//content	
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'',";
       sql += "'" + session.getAttribute("userId") + "',";	//crt_user	
       sql += "'" + Util.getDateTime() + "',";	//crt_time	
       sql += "'" + Util.getDateTime() + "',";
       sql += "'',";
       sql += "'')";

        try{
	   	    if(Api.getDebugStatus())
	   	      System.out.println(sql);
   	        UpdateProcessBean.execUpdate(sql);

        }catch(Exception ex){
		    if(Api.getDebugStatus()){
		    	System.out.println(ex.getMessage());
		    	ex.printStackTrace();
		    }
		     throw ex;
        }
   }

    /**
     * 取当前登录人的提醒信息（没有权限之分）
     * session 当前登录人
     * 返回提醒列表（一维数组）
     */
    public String[] getAlert(HttpSession session) throws Exception{

        String[] rsdm=null;
        // Pending alerts are due if they were sent immediately or their scheduled alert_date has
        // passed. The comparison uses the current date-time string from Util.getDateTime().
        String sql=" select * from xt_alert" +
        		   " where state='1' and "+
        		   "(send_type='0' or " +
        		   "(send_type='1' " +
        		   " and alert_date<='"+ Util.getDateTime()+"'))";
        sql+="  and receiver='"+session.getAttribute("userId") +"'";
        // Oldest first, so alerts appear in the order they became due.
        sql+=" order by alert_date  ";
        try{

		     // The result array is returned exactly as execSelect produced it.
		     rsdm = SelectProcessBean.execSelect(sql);

        }catch (Exception ex) {
            throw ex;
        }
		return rsdm;
    }

    /**
     * 取当前提醒信息的内容
     * request 参数以及通用字段
     * session 当前登录人
     * 返回提醒内容（一维数组）
     */
    public String[]  getAlertDetail(HttpServletRequest request,
            HttpSession session) throws Exception {

        String[] rsdm = null;

        // The receiver filter added below means another user's alert id returns no data instead of
        // that alert.
        String sql = " select * from xt_alert" + " where id=" + idValue(request.getParameter("id")) + "";

        sql+="  and receiver='"+session.getAttribute("userId") +"'";

        try{
            if(Api.getDebugStatus())
            	System.out.println(sql);
		     rsdm=SelectProcessBean.execSelect(sql);

        }catch (Exception ex) {
            throw ex;
        }
		return rsdm;
    	}

    /**
     * 修改相关提醒的状态为 “0”（已打开）
     */

    public void updateAlertstate(HttpServletRequest request,HttpSession session) throws Exception {

        // Unlike the other methods, the receiver is bound as a parameter, passed as a {type,
        // value} pair.
        String sql="update xt_alert set state='0'" + " where id=" + idValue(request.getParameter("id")) + " and receiver=?";

        try{
	   	    if(Api.getDebugStatus())
	   	      System.out.println(sql);
	   	        // String.valueOf turns a missing userId into the text "null", which matches no
	   	        // real receiver.
	   	        UpdateProcessBean.execUpdate(sql, new String[][] {{"String", String.valueOf(session.getAttribute("userId"))}});

        }catch(Exception ex){
		    if(Api.getDebugStatus())
		    	System.out.println(ex.getMessage());
		    throw ex;
        }
   	}


    /**
     * 取得提醒列表
     * request 参数以及通用字段
     * session 当前登录人
     */
    public static PageBean getAlertList(HttpServletRequest request,HttpSession session ) throws Exception {

        // The page size is fixed at 20 rows, and resultCols tells the page renderer to expect 10
        // columns per row.
        PageBean pb = new PageBean();
        pb.rowsPerPage=20;
        pb.resultCols=10;
        // page_start is a row offset, not a page number. Non-numeric input throws
        // NumberFormatException.
        pb.start=request.getParameter("page_start")==null?0:Integer.valueOf(request.getParameter("page_start")).intValue();
        // A rowCount of -1 means the total is not yet known. Later pages can send page_count back
        // to skip the count query.
        pb.rowCount=request.getParameter("page_count")==null?-1:Integer.valueOf(request.getParameter("page_count")).intValue() ;
        //取结果集总行数的语句
        String findRows = "select count(*) " ;
        //取结果集代码的语句

        String selectResult = "select * " ;

        // MySQL-style offset,count limit, newest first: page_start 40 gives "limit 40,20", which
        // is rows 41 to 60.
        String order=" order by alert_date desc limit "+ pb.start+","+pb.rowsPerPage+" ";
        String sql = " from xt_alert" +
        		" where " +
                " receiver='"+ session.getAttribute("userId") +"'";
        try{

        	//取结果集的总行数
        	if(pb.rowCount==-1){
        		if(Api.getDebugStatus())
   	        	   System.out.println(findRows+sql);
        		String[] rsdm2=SelectProcessBean.execSelect(findRows+sql);
        		// An empty count result is treated as zero rows.
        		String rrs=rsdm2.length==0?"0":rsdm2[0];
        		pb.rowCount=Integer.valueOf(rrs);
        	}
        	//取结果集代码
        	if(Api.getDebugStatus())
        		System.out.println(selectResult+sql+ order);
        	// This runs on every call, even when the count query was skipped.
        	pb.result = SelectProcessBean.execSelect(selectResult+sql+ order);

        }catch (Exception ex) {
               throw ex;
        }
   return pb;


    }
}
