/*
 * Compiles the text check formulas stored in report_formular into SQL and writes each result back
 * to that row's usql column. A run first copies the formulas for pages that reuse the '第一表之一'
 * rules. It then compiles the in-table rules ('表内关系') and the cross-table rules ('表间关系'), and each
 * pass normalises formula text with bulk UPDATEs before it reads rows. Item numbers in formulas
 * become physical column or row positions by adding the page's start offset from report_position.
 * The static asqlPart and bsqlPart hold the filter for the formula being compiled; the helpers
 * read them, so they are shared state that must be set before those calls.
 */
package com.lf.util;

import com.lf.lfbase.service.Api;
import com.lf.sql.SelectProcessBean;
import com.lf.sql.UpdateProcessBean;

import java.util.StringTokenizer;

public class Parse {
    /**
     * Filter for the checked cell (alias a). It is reset at the start of each formula and then
     * extended with the group, and for in-table rules also the page.
     */
    public static String asqlPart = "";
    /**
     * Same filter for the summed cells (alias b). doPart2 reads it when building its subqueries.
     */
    public static String bsqlPart = "";
    /**
     * The copy step runs first so that copied rows are compiled by the two passes that follow. The
     * cross-table pass's '编' to '编号' rewrite of the whole table comes after the in-table pass.
     */
    public static void doParse()throws Exception{
        doSameParse();
    	doParseBiaonei();
    	doParseBiaojian();    		
    }
    private static void doParseBiaonei()throws Exception{
    	//公式中的全角符号（如破折号、括号）要首先变为半角。
    	UpdateProcessBean.execUpdate("update  report_formular  set formular=replace(formular,'—','-') ");
    	UpdateProcessBean.execUpdate("update  report_formular  set formular=replace(formular,'（','(') ");
    	UpdateProcessBean.execUpdate("update  report_formular  set formular=replace(formular,'）',')') ");
    	
        // The select returns a flat array with ten values per row: id at offset 0, ugroup_id at 1,
        // upage at 2 and formula text at 4. The stride of 10 relies on the table having exactly
        // ten columns.
        String[] datas = SelectProcessBean.execSelect("select * from report_formular where utype='表内关系'"); 
        for( int i=0; i<datas.length; i=i+10 ){
        	if(Api.getDebugStatus()){System.out.println("开始编译公式..."+datas[i+1]+datas[i+2]+datas[i+4]);}            
            String id = datas[i+0];
            String part1 = "";
            String part2Item = "";
            String part2 = "";
            String op = "";
            String rowFlag = "";

            asqlPart = " a.udw='dwcode' ";      
        	bsqlPart= " b.udw='dwcode' ";
            String formular = datas[i+4];
            // The operator counts only when found after position 0. A formula with neither
            // operator, or starting with one, is skipped and its usql is left as it was.
            if( formular.indexOf("=")>0 ){
            	op = "=";
            }else if(formular.indexOf("≥")>0){
            	op = "≥";
            }else continue;
            asqlPart = asqlPart+" and a.ugroup_id='"+sqlText(datas[i+1])+"' and a.upage='"+sqlText(datas[i+2])+"' ";
            bsqlPart = bsqlPart+" and b.ugroup_id='"+sqlText(datas[i+1])+"' and b.upage='"+sqlText(datas[i+2])+"' ";
            // The formula is split at the first operator character. For example, "甲3=甲1+甲2" gives
            // part1 "甲3" and part2 "甲1+甲2".
            int x = formular.indexOf(op);
            part1 = formular.substring(0,x);
            part2 = formular.substring(x+1);
            // A '甲' left side is matched on ucol and a '编号' left side on urow. A left side with
            // neither marker is skipped.
            String urow = "ucol";
            if( part1.indexOf("甲")>=0 ){
            	rowFlag = "甲";
            	urow = "ucol";
            }else if( part1.indexOf("编号")>=0 ){
            	rowFlag = "编号";
            	urow = "urow";
            }else continue;
            // Removing the flag must leave a bare integer, e.g. "甲3" becomes "3". The parse only
            // validates it; the position itself comes from getCol_Row.
            String part1Item = part1.replaceAll(rowFlag,"");
            try{
            	int item = Integer.valueOf(part1Item).intValue();
            }catch(Exception e){
            	throw new Exception("Part1 的 Item 不是数字"+part1Item);
            }
            // doPart2 reads bsqlPart, so the group and page filter must be appended before this
            // call.
            part2 = doPart2(datas[i+1],datas[i+2],op,rowFlag,part1,part2);
            // The query selects the cells a at the left-side position for which part2's condition
            // holds, i.e. the cells that break the rule.
            String usql = "select a.ucol,a.urow from report_data a where "+asqlPart+" and a."+urow+"="+getCol_Row(datas[i+1],datas[i+2],rowFlag,part1Item)+" and ("+part2+")";
            // The flag goes into check_type and the mapped position into item. Quotes in usql are
            // doubled so the SQL survives as a string literal.
            UpdateProcessBean.execUpdate("update report_formular set check_type='"+rowFlag+"',item='"+getCol_Row(datas[i+1],datas[i+2],rowFlag,part1Item)+"', usql='"+usql.replaceAll("'","''")+"' where id='"+sqlText(id)+"'");       	
        }    	
    }
    private static void doParseBiaojian()throws Exception{
    	//表间公式中的“编”统一替换为“编号”，“的甲”替换为“甲”。
    	UpdateProcessBean.execUpdate("update  report_formular  set formular=replace(formular,'编','编号') ");
    	// This must run after the previous replace: any '编号' already in the text had become '编号号',
    	// and this statement restores it.
    	UpdateProcessBean.execUpdate("update  report_formular  set formular=replace(formular,'编号号','编号') ");
    	UpdateProcessBean.execUpdate("update  report_formular  set formular=replace(formular,'的甲','甲') ");
    	
    	String[] datas = SelectProcessBean.execSelect("select * from report_formular where utype='表间关系'"); 
        for( int i=0; i<datas.length; i=i+10 ){
        	if(Api.getDebugStatus()){System.out.println("开始编译表间公式公式..."+datas[i+1]+datas[i+2]+datas[i+4]);}
            String id = datas[i+0];
            String part1 = "";
            String part2 = "";
            
            asqlPart = " a.udw='dwcode' ";      
        	bsqlPart= " b.udw='dwcode' ";
        	// Only the group is filtered here. Each side's page comes from its own unit through
        	// parseUnit, so the two sides may be on different pages.
        	asqlPart = asqlPart+" and a.ugroup_id='"+sqlText(datas[i+1])+"' ";
        	bsqlPart = bsqlPart+" and b.ugroup_id='"+sqlText(datas[i+1])+"' ";
            String formular = datas[i+4];
            // Only '=' is handled. Without it x is -1, substring throws, and the exception ends
            // the whole run.
            int x = formular.indexOf("=");
            part1 = formular.substring(0,x);
            part2 = formular.substring(x+1);
            // The left side is one cell written as "page甲n编号m". It is flagged when its value
            // differs from the sum of every cell listed on the right.
            String usql = "select a.ucol,a.urow from report_data a where "+asqlPart+" and "+parseUnit(datas[i+1],"a",part1)+" and a.uvalue<>"+
            " ( select sum(b.uvalue) from report_data b where "+bsqlPart+" and a.ugroup_id=b.ugroup_id and ( 1<>1 ";
            String itemArray[];
            // The right side is split on '+' into trimmed cell references. For example,
            // "P甲1编号2+Q甲1编号3" gives two terms.
            StringTokenizer st = new StringTokenizer(part2,"+");
            itemArray = new String[st.countTokens()];
            int j=0;
            while(st.hasMoreElements()){
                itemArray[j]=((String)st.nextElement()).trim();
                j++;
            }
            for( j=0; j<itemArray.length; j++ ){
                String item = itemArray[j];
                // Each term is added as an OR branch after the always-false "1<>1" seed, so every
                // branch can start with "or".
                usql = usql + "  or ("+parseUnit(datas[i+1], "b", item)+") ";
            }
            // This closes the OR group and then the sum subquery.
            usql = usql + ") )";
            // Cross-table rows store an empty check_type and item.
            UpdateProcessBean.execUpdate("update report_formular set check_type='',item='', usql='"+usql.replaceAll("'","''")+"' where id='"+sqlText(id)+"'");
        }    	
    }
    private static void doSameParse()throws Exception{
    	// Earlier copies, which are marked with row_index '999', are removed first so repeated
    	// runs do not duplicate them.
    	UpdateProcessBean.execUpdate("delete report_formular where row_index='999'");
    	// Each matching row names a page (offset 2) that takes every rule of page '第一表之一' in the
    	// same group.
    	String[] datas = SelectProcessBean.execSelect("select * from report_formular where formular='甲栏数据关系同第一表之一'"); 
        for( int i=0; i<datas.length; i=i+10 ){
        	String groupId = datas[i+1];
        	// A copy gets id 1000000 plus the source id, the marker row's page, and row_index
        	// '999'. The select list is positional, so it must follow report_formular's column
        	// order.
        	UpdateProcessBean.execUpdate("insert into report_formular select 1000000+id,'"+sqlText(groupId)+"','"+sqlText(datas[i+2])+"','999',formular,utype,check_type,usql,start,item from "+
        			"report_formular where ugroup_id='"+sqlText(groupId)+"' and upage='第一表之一'");
        }
    }
    /**
     * Builds a condition that is true when cell a fails the check. Every subquery sums cells b
     * that share a's other coordinate through jointSql: the same column for '编号' items and the
     * same row for '甲' items.
     */
    private static String doPart2(String groupid,String upage,String op,String rowFlag,String part1,String part2)throws Exception{
        String item;
        String itemArray[];
        String sql = "";
        String urow = "";
        String jointSql = "";
        if( rowFlag.equals("编号") ){
        	urow = "urow";
        	jointSql = " and a.ucol=b.ucol ";
        }else{
        	urow = "ucol";
        	jointSql = " and a.urow=b.urow ";
        }
        // For '=', four shapes are tried in this order: a further '=' chain, a difference with
        // '-', a sum carrying the "(注：不+甲22)" note, and otherwise a plain sum.
        if( op.equals("=") ){
            //整个范围等于，则Sql是取反的
        	int x;
        	// Chained form such as "甲4=甲5": each item adds an OR branch that flags a when it
        	// differs from that single item.
        	if( part2.indexOf("=")>=0 ){
        		sql = " 1<>1 ";
        		StringTokenizer st = new StringTokenizer(part2,"=");
	        	itemArray = new String[st.countTokens()];
	            int j=0;
	            while(st.hasMoreElements()){
	                itemArray[j]=((String)st.nextElement()).trim();
	                j++;
	            }
	            for( j=0; j<itemArray.length; j++ ){
	                item = itemArray[j].replaceAll(rowFlag,"");
	                try{
	                	x = Integer.valueOf(item).intValue();
	                }catch(Exception e){
	                	throw new Exception("Part2 的 Item 不是数字:"+item+" | "+part2);
	                }
	                sql = sql +"  or (a.uvalue <> (select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";                
	                sql = sql +" b."+urow+"="+getCol_Row(groupid,upage,rowFlag,item)+") )";         
	            }
        	}else if( part2.indexOf("-")>0 ){
	            //整个范围等于，则Sql是取反的
	        	StringTokenizer st = new StringTokenizer(part2,"-");
	        	// Only the first two pieces are used, so part2 must split into at least two.
	        	// "甲(1+2)-甲3" flags a unless it equals items 1 and 2 minus item 3. A '-' at
	        	// position 0 does not count as a difference.
	        	itemArray = new String[st.countTokens()];
	            int j=0;
	            while(st.hasMoreElements()){
	                itemArray[j]=((String)st.nextElement()).trim();
	                j++;
	            }
	        	String formula1 = itemArray[0];
	        	String formula2 = itemArray[1];
	            sql = " a.uvalue <> ((select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";                
	            sql = sql +" ("+getItemsSql(groupid,upage,op,rowFlag,formula1)+")) "+
	            		"-  (select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";   
	            sql = sql +" ("+getItemsSql(groupid,upage,op,rowFlag,formula2)+")))";
	        }else if( part2.indexOf("(注：不+甲22)")>0 ){
	        	//去掉注释部分，甲22 以 0 倍计入
	        	String part2_justpart = part2.substring(0,part2.indexOf("(注：不+甲22)"));
	        	sql = " a.uvalue <> ((select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";  	
	        	sql = sql +" ("+getItemsSql(groupid,upage,op,rowFlag,part2_justpart)+")) "+
	            		"- 0* (select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";     	        	
	        	// Item 22 still goes through getCol_Row, so the page's offset row must exist even
	        	// though this term is multiplied by 0.
	        	sql = sql +" b."+urow+"="+getCol_Row(groupid,upage,rowFlag,"22")+" ))"; 
	        }else{
	            // Default shape: a single item or a parenthesised list. For example, "甲(1+2)"
	            // flags a when it differs from the sum of items 1 and 2.
	            sql = " a.uvalue <> (select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";                
	            sql = sql +" ("+getItemsSql(groupid,upage,op,rowFlag,part2)+"))";
	        } 
        }else if( op.equals("≥") ){
        	int x;
        	//去掉 part2 中以“，”接 part1 的部分
        	if( part2.indexOf("≥")>=0 ){
        		// For example, with part1 "甲3", "甲4≥甲5，甲3" becomes "甲4≥甲5" before the split.
        		part2 = part2.replaceAll("，"+part1,"");
        		sql = " 1<>1 ";
        		StringTokenizer st = new StringTokenizer(part2,"≥");
        		itemArray = new String[st.countTokens()];
	            int j=0;
	            while(st.hasMoreElements()){
	                itemArray[j]=((String)st.nextElement()).trim();
	                j++;
	            }
	            for( j=0; j<itemArray.length; j++ ){
	                item = itemArray[j].replaceAll(rowFlag,"");
	                try{
	                	x = Integer.valueOf(item).intValue();
	                }catch(Exception e){
	                	if(Api.getDebugStatus()){e.printStackTrace();}
	                	throw new Exception("Part2 的 Item 不是数字:"+item+" | "+part2);
	                }
	                // a is flagged when it is smaller than any single listed item.
	                sql = sql +"  or (a.uvalue < (select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";                
	                sql = sql +" b."+urow+"="+getCol_Row(groupid,upage,rowFlag,item)+") )";         
	            }    		
        	}else{
	            // a is flagged when it is smaller than the sum of the right-side items.
	            sql = " a.uvalue < (select sum(uvalue) from report_data b where "+bsqlPart+jointSql+" and ";                
	            sql = sql +" ("+getItemsSql(groupid,upage,op,rowFlag,part2)+"))";
        	}  
        }
        return sql;
    }
    /**
     * Turns an item expression into an OR list of b position matches. Three shapes are handled: a
     * single item (flag and '，' removed), a parenthesised '+' list, and a list in which "……"
     * expands to the integers strictly between its neighbours. Items inside parentheses must be
     * bare integers, and only the first parenthesised group is read.
     */
    private static String getItemsSql(String groupid,String upage,String op,String rowFlag,String part2)throws Exception{
        String item;
        String items;
        StringTokenizer st;
        String[] itemArray;
        String sql = "";
        String urow = "";
        if( rowFlag.equals("编号") ){
        	urow = "urow";
        }else{
        	urow = "ucol";
        }
        int x;
        if( part2.indexOf("(")<0 ){
            item = part2.replaceAll(rowFlag,"").replaceAll("，","").trim();
            try{
            	x = Integer.valueOf(item).intValue();
            }catch(Exception e){
            	if(Api.getDebugStatus()){e.printStackTrace();}
            	throw new Exception("Part2 的 Item 不是数字"+item);
            }
            sql = "(b."+urow+"="+getCol_Row(groupid,upage,rowFlag,item)+")";
        }else if( part2.indexOf("…")<0 ){
            int ii = part2.indexOf("(");
            items = part2.substring(ii+1,part2.indexOf(")",ii));
            st = new StringTokenizer(items,"+");
            itemArray = new String[st.countTokens()];
            int j=0;
            while(st.hasMoreElements()){
                itemArray[j]=((String)st.nextElement()).trim();
                j++;
            }
            // The always-false "2<>2" seed lets every item be appended with "or".
            sql = "( 2<>2 ";
            for( j=0; j<itemArray.length; j++ ){
                item = itemArray[j];
                try{
                	x = Integer.valueOf(item).intValue();
                }catch(Exception e){
                	if(Api.getDebugStatus()){e.printStackTrace();}
                	throw new Exception("Part2 的 Item 不是数字"+items);
                }
                sql = sql +" or b."+urow+"="+getCol_Row(groupid,upage,rowFlag,item)+"";                
            }
            sql = sql+")";
        }else if( part2.indexOf("…")>0 ){
            int ii = part2.indexOf("(");
            items = part2.substring(ii+1,part2.indexOf(")",ii));
            st = new StringTokenizer(items,"+");
            itemArray = new String[st.countTokens()];
            int j=0;
            while(st.hasMoreElements()){
                itemArray[j]=((String)st.nextElement()).trim();
                j++;
            }
            sql = "( 3<>3 ";            
            for( j=0; j<itemArray.length; j++ ){
                item = itemArray[j];
                if( item.equals("……") ){
                    // For "(1+……+5)", m is 2 and n is 5, which adds items 2, 3 and 4; items 1 and
                    // 5 come from their own entries. A "……" at either end has no neighbour and
                    // throws.
                    int m = (Integer.valueOf(itemArray[j-1])).intValue()+1;
                    int n = (Integer.valueOf(itemArray[j+1])).intValue();                   
                    for( int nn=m; nn<n; nn++ ){
                    	sql = sql +" or b."+urow+"="+getCol_Row(groupid,upage,rowFlag,String.valueOf(nn))+"";
                    }
                }else{
                	try{
                    	x = Integer.valueOf(item).intValue();
                    }catch(Exception e){
                    	if(Api.getDebugStatus()){e.printStackTrace();}
                    	throw new Exception("Part2 的 Item 不是数字"+items);
                    }
                    sql = sql +" or b."+urow+"="+getCol_Row(groupid,upage,rowFlag,item)+"";
                }
            }
            sql = sql+")";
        }
        return sql;
    }
    /**
     * Maps an item number to a position as item + start − 1. The start is j1col for '甲' and bhrow
     * otherwise, taken from the first report_position row for the group and page; item 3 with
     * start 5 gives 7. The exception is rethrown after an optional trace.
     */
    private static String getCol_Row(String groupid,String upage,String rowFlag,String item)throws Exception{
        try{
            String num;
            String[] startRow = null;
            if( rowFlag.equals("甲") ){
                startRow = SelectProcessBean.execSelect("select j1col from report_position where ugroup_id='"+sqlText(groupid)+
                "' and upage='"+sqlText(upage)+"'");
            }else{
                startRow = SelectProcessBean.execSelect("select bhrow from report_position where ugroup_id='"+sqlText(groupid)+
                "' and upage='"+sqlText(upage)+"'");
            }
            num = String.valueOf((Integer.parseInt(item)+Integer.parseInt(startRow[0])-1));            	
            return num;            
        }catch(Exception e){            
        	if(Api.getDebugStatus()){
        		e.printStackTrace();
        	}
        	throw e;
        }
    }
    /**
     * Parses "page甲col编号row", with '甲' before '编号'. For example, "P甲2编号3" gives page "P", column
     * item "2" and row item "3", each mapped with that page's offsets, and returns conditions on
     * the given alias.
     */
    private static String parseUnit(String groupid,String table,String part)throws Exception{
        int s = part.indexOf("甲");
        int e = part.indexOf("编号");
        if( s>=0 && e>=0 ){
            String upage = part.substring(0,s);
            String item1 = part.substring(s+1,e);
            String item2 = part.substring(e+2);            
            return table+".upage='"+sqlText(upage)+"' and "+table+".ucol="+getCol_Row(groupid, upage, "甲", item1)+
            " and "+table+".urow="+getCol_Row(groupid, upage, "编号", item2);
        }else{
        	throw new Exception("表间关系的格式不对"+part);
        }
    }
    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal. String.valueOf turns
     * null into the text "null".
     */
    private static String sqlText(String value){
        return String.valueOf(value).replace("'","''");
    }
}
