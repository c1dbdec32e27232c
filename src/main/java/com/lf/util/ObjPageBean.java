package com.lf.util;

import javax.servlet.http.HttpServletRequest;

// this is a Page Bean for object Result , Warning : note offset of the page. 
public class ObjPageBean {
	public String lan = "";
	// the count of rows from start position. default=20
	public int rows = 20;
	// the real rows of result set= rows * cols
	public int cols = 1;
	// start_page of result set
	public int start_page = 1;
	// sum_cout of record of result set
	public int sum_count = 0;
	// result data ,support all sequence object data
	public Object[] r = null;
	
	// user select the result cols, default=1
	public int resultCols = 1; 
	
	/**
	 * get the limit start for SQL-Limit
	 * @return
	 * @throws Exception
	 */
	public String getLimitStart() throws Exception {
		// Offset of the first row on the current page: rows 20, cols 1 and start_page 3 give 40.
		return String.valueOf(rows*cols * (start_page -1));
	}

	/**
	 * get limit number of records for SQL-Limit
	 * @return
	 * @throws Exception
	 */
	public String getLimitNum() throws Exception {
		// Page size is rows times cols, matching the offset step.
		return String.valueOf(rows*cols);
	}
	
	
	/**
	 * generate the navigation HTML code of record according to object-result-set,
	 * with page links built from the current request url
	 * @throws Exception
	 */
	public String getBar(HttpServletRequest req) throws Exception {
		
		// 总页数
		int iSumPage = (int) Math.ceil((sum_count / new Double(rows*cols))) ;
		// sum_count is carried in every link, and single quotes are escaped because the links sit
		// in single-quoted href attributes.
		String sUrlParm = setUrlParm(req.getQueryString(),"sum_count",String.valueOf(sum_count)).replace("'", "%27");
		String url_before = req.getRequestURI().replace("'", "%27") + "?";

		String sRS = "";
		
		// One page or fewer, including sum_count 0, yields no bar. The double divide avoids
		// integer truncation: 45 rows at 20 per page gives ceil(2.25) = 3 pages.
		if(iSumPage<=1) {
			return "";
		}
		
		// for ten numberic button.
		int iStep = (start_page-1) /10 ;
		
		// Pages are shown in blocks of ten: start_page 15 gives iStep 1, so pages 11 to 20 are
		// listed, << jumps to 10 and >> jumps to 21.
		sRS =  sRS + "<div class='x_page_nav_div'>   ";
		
		// Within the first block, the first-page and previous-block controls are plain text, not
		// links.
		if(start_page<=10) {
			sRS = sRS + "首页 &lt;&lt; " ;
		}else{
			
			sRS = sRS + "<a href='"+url_before+setUrlParm(sUrlParm,"start_page","1")+"' class='x_page_nav_link'>首页</a>  "+
					  "<a href='"+url_before+setUrlParm(sUrlParm,"start_page",String.valueOf(iStep*10))+"' class='x_page_nav_link'>&lt;&lt;</a>";
		}
		
		// default 10 pages
		for(int i= (iStep*10+1) ; i<=(iStep*10+10) && i<=iSumPage; i++){
			if(i==start_page) {
					sRS = sRS +	"&nbsp;&nbsp;<strong>"+String.valueOf(i)+"</strong> ";
			}else {
					sRS = sRS +	"&nbsp;&nbsp;<a href='"+url_before+setUrlParm(sUrlParm,"start_page",String.valueOf(i))+"' class='x_page_nav_link'>" +String.valueOf(i) + "</a> ";
			}
		}
		
		
		// When the block reaches the last page, the next-block and last-page controls are plain
		// text.
		if(iStep*10+10>=iSumPage){
			sRS = sRS + "&gt;&gt;  尾页 " ;
		}else{
			sRS = sRS + "<a href='"+url_before+setUrlParm(sUrlParm,"start_page",String.valueOf(iStep*10+11))+"' class='x_page_nav_link'>&gt;&gt;</a> "+
					"<a href='"+url_before+setUrlParm(sUrlParm,"start_page",String.valueOf(iSumPage))+"' class='x_page_nav_link'>尾页</a>  " ;
		}
		
		// current page and sum pages
		sRS = sRS + "&nbsp;&nbsp;&nbsp;&nbsp;" + "第 "+String.valueOf(start_page)+" 页/共 "+String.valueOf(iSumPage)+" 页" +
					  "</div>";
		
		
		return sRS;
	}
	
	
	/**
	 * navigation HTML code with go_list_page() links and a page drop down list
	 */
	public String getBarForList() throws Exception {
		// Same layout as getBar, but links call the page's go_list_page(sum_count, page) script
		// instead of building URLs, and a drop-down lists every page.
		int iSumPage = (int) Math.ceil(sum_count/new Double(rows*cols));
		String sRS = "";
		
		if(iSumPage<=1) {
			return "";
		}
		
		int iStep = (start_page-1) /10 ;
		
		sRS =  sRS + "<div class='x_page_nav_div'>   ";
		
		if(start_page<=10) {
			sRS = sRS + "首页 &lt;&lt; " ;
		}else{
			// post parameter
			sRS = sRS + "<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','1')\"  class='x_page_nav_link'>首页</a>  "+
					  "<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(iStep*10)+"')\" class='x_page_nav_link'>&lt;&lt;</a>";
		}
		
		for(int i= (iStep*10+1) ; i<=(iStep*10+10) && i<=iSumPage; i++){
			if(i==start_page) {
					sRS = sRS +	"&nbsp;&nbsp;<font class=\"x_page_nav_current\"><strong>"+String.valueOf(i)+"</strong></font> ";
			}else {
					sRS = sRS +	"&nbsp;&nbsp;<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(i)+"')\"  class='x_page_nav_link'>" +String.valueOf(i) + "</a> ";
			}
		}
		
		// last page button
		if(iStep*10+10>=iSumPage){
			sRS = sRS + "&gt;&gt;  尾页 " ;
		}else{
			sRS = sRS + "<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(iStep*10+11)+"')\"  class='x_page_nav_link'>&gt;&gt;</a> "+
					"<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(iSumPage)+"')\"  class='x_page_nav_link'>尾页</a>  " ;
		}
		
		// drop down list of page num
		sRS = sRS + "<select name='listPage' onchange=\"go_list_page('"+String.valueOf(sum_count)+"',this.options[this.selectedIndex].value)\" >\r\n";
		for(int i=1;i<=iSumPage;i++){
			sRS = sRS + "<option value='"+String.valueOf(i)+"' "+(i==start_page?"selected":"")+">第 "+String.valueOf(i)+" 页</option>" ;
		}
		sRS = sRS + "</select>\r\n";
		
		// current page and sum pages
		sRS = sRS + "&nbsp;&nbsp;&nbsp;&nbsp;" + "第 "+String.valueOf(start_page)+" 页/共 "+String.valueOf(iSumPage)+" 页" +
					  "</div>";
		
		
		return sRS;
	}
	/**
	 * sRS[0]=page button code, sRS[1]=page comb_box code
	 * @param lang
	 * @return
	 * @throws Exception
	 */
	public String[] getBarForList(String lang) throws Exception {
		// Unlike the other bars, previous and next step one page rather than one block, and the
		// end controls are disabled by start_page rather than by block.
		int iSumPage = (int) Math.ceil(sum_count/new Double(rows*cols));
		String newline = "\r\n";
		String[] sRS = new String[]{"",""};
		
		// Both entries stay empty strings, never null, when there is one page or fewer.
		if(iSumPage<=1) {
			return sRS;
		}
		
		int iStep = (start_page-1) /10 ;

		sRS[0] += "<div class='megas512'>   " + newline;
		
		if(start_page<=1) {
			sRS[0] += "<span class=\"disabled\">"+"首页"+"</span>" + newline;
			sRS[0] += "<span class=\"disabled\">"+"上一页"+"</span>" + newline;
		}else{
			// post parameter
			sRS[0] += "<a href=\"#\" onclick=\"go_list_page('"+String.valueOf(sum_count)+"','1')\">"+"首页"+"</a>" + newline;
			sRS[0] += "<a href=\"#\" onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+(start_page-1)+"')\">"+"上一页"+"</a>" + newline;
		}
		
		for(int i= (iStep*10+1) ; i<=(iStep*10+10) && i<=iSumPage; i++){
			if(i==start_page) {
					sRS[0] +=	"<span class=\"current\">"+String.valueOf(i)+"</span>" + newline;
			}else {
					sRS[0] +=	"<a href=\"#\" onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(i)+"')\" >" +String.valueOf(i) + "</a>" + newline;
			}
		}
		
		// next and last page button
		if(start_page>=iSumPage){
			sRS[0] +=  "<span class=\"disabled\">"+"下一页"+"</span>" + "<span class=\"disabled\">"+"尾页"+"</span></div>" + newline;
			
		}else{
			sRS[0] += "<a href=\"#\" onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+(start_page+1)+"')\">"+"下一页"+"</a>" + newline;
			sRS[0] += "<a href=\"#\" onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+iSumPage+"')\">"+"尾页"+"</a></div>" + newline;
			
		}
		
		// sum pages
		sRS[1] += "&nbsp;" +"共 "+String.valueOf(iSumPage)+" 页"+newline;
		
		// drop down list of page num
		sRS[1] += "&nbsp;"+"跳转到"+"<select name='listPage' onchange=\"go_list_page('"+String.valueOf(sum_count)+"',this.options[this.selectedIndex].value)\" >" + newline;
		for(int i=1;i<=iSumPage;i++){
			sRS[1] += "<option value='"+String.valueOf(i)+"' "+(i==start_page?"selected":"")+">"+"第 "+String.valueOf(i)+" 页</option>" + newline ;
		}
		sRS[1] += "</select>" + newline;
		return sRS;		
	}


	/**
	 * set the param in the url
	 * if the req str have the param that you want to set :
	 * its value is replaced with the new value
	 * if the req str without the param that you want to set :
	 * req + this param with value
	 * the userSelectOrder param is always removed
	 * 
	 * @param sOriginal  orignal url str
	 * @param sAttr  attribute key
	 * @param sValue value
	 * @return
	 */
	static public String setUrlParm(String sOriginal, String sAttr,String sValue) {

		// An empty or null query yields just sAttr=sValue, with no leading ampersand and no
		// userSelectOrder removal needed.
		if(sOriginal==null || sOriginal.length()==0){
			return sAttr+"="+sValue;
		}else{
		  String sReturn = null;
	
			int iStartIndex = sOriginal.indexOf(sAttr + "=");
			if(iStartIndex < 0){
				// if have no this param, append it.
				sReturn = sOriginal + "&" + sAttr + "=" + sValue;
			}else{
				
				// Replaces the value up to the next ampersand or the string end:
				// "a=1&start_page=2&b=3" with start_page 5 gives "a=1&start_page=5&b=3".
				int iCuttingIndex = sOriginal.indexOf("&", iStartIndex) ;
				if(iCuttingIndex<0){
					sReturn = sOriginal.substring(0,iStartIndex) + sAttr + "=" + sValue ;
				}else{
					sReturn = sOriginal.substring(0,iStartIndex) + sAttr + "=" + sValue + sOriginal.substring(iCuttingIndex) ;
				}
			}
			
			//!important no parameter userSelectOrder on url
			int iIndex = sReturn.indexOf("userSelectOrder=");
			// userSelectOrder is stripped up to the next ampersand, so every generated link drops
			// it.
			if(iIndex>=0){
				int j = sReturn.indexOf("&",iIndex);
				if(j>=0){
					sReturn = sReturn.substring(0,iIndex) + sReturn.substring(j);
				}else{
					sReturn = sReturn.substring(0,iIndex);
				}
			}

			return sReturn;
		}


	}
}
