/*
 * Re-encodes a string by turning it into bytes in one charset and decoding them in another,
 * falling back to the platform default for a null or empty name.
 */
package com.lf.util;

public class ChartsetConvertBean {

	public static String convert(String sValue,String sOldChartset,String sNewChartset){
		String sReturn =null;
		
		if(sValue==null || sValue.trim().equalsIgnoreCase("")){
			return sValue;
		}
		
		
		try {
			byte[] b = null;
			
			// encode original string
			if(sOldChartset!=null && !sOldChartset.equals("")){
				b = sValue.getBytes(sOldChartset);
			}else{
				b = sValue.getBytes();
			}
			
			
			// decode 
			if(sNewChartset!=null && !sNewChartset.equals("")){
				sReturn = new String(b,sNewChartset);
			}else{
				sReturn = new String(b);
			}
			
		} catch (Exception e) {
		} 
		
		
		return sReturn;
	}
}
