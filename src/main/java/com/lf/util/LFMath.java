package com.lf.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * LFMath,rewite default mathematical function to satify calculate accuracy problem
 * 
 */
public class LFMath {

	// 10 is default divide scale
	private static final int DEF_DIV_SCALE = 10;
	
	
	/**
	 * Rounds half up to iScale first, since DecimalFormat rounds half-even by default.
	 */
	public static String getNumberForDisplayWithApart(String sNum,int iScale){
		double dNum = Util.doubleValue(sNum) ;
		return new DecimalFormat(getFormatForDisplayWithApart(iScale)).format(LFMath.round( dNum, iScale));
	}
	
	
	public static String getNumberForInputWithoutApart(String sNum,int iScale){
		double dNum = Util.doubleValue(sNum) ;
		return new DecimalFormat(getFormatForInputWithoutApart(iScale)).format(LFMath.round( dNum, iScale));
	}
	
	/**
	 * The loop runs iScale-1 times because sUnit starts with one zero; iScale 2 gives "#####0.00",
	 * and iScale 0 or less gives no decimals.
	 */
	public static String getFormatForInputWithoutApart(int iScale){
		String sUnit = "0";
		if(iScale<=0){
			return "#####0";
		}else{
			for(int i=0;i<iScale-1;i++){
				sUnit = sUnit + "0";
			}
			return "#####0." + sUnit;
		}
	}
	
	/**
	 * Grouped with commas: with iScale 2, 1234567.891 is formatted as "1,234,567.89".
	 */
	public static String getFormatForDisplayWithApart(int iScale){
		String sUnit = "";
		if(iScale<=0){
			return "###,##0";
		}else{
			for(int i=0;i<iScale;i++){
				sUnit = sUnit + "0";
			}
			return "###,##0." + sUnit;
		}
	}
	
	

	// disable default constructor
	private LFMath(){

	}

	/**
	 * add precisely
	 */
	public static double add(double dValue1, double dValue2) {
		// there have two way to transfer double-->BigDecimal, use String way, it
		// more precise more than value,
		// because double is inexact expression. such as 0.1 can't be the same
		// value or too close value in double
		return new BigDecimal(Double.toString(dValue1)).add(
				new BigDecimal(Double.toString(dValue2))).doubleValue();
	}

	/**
	 * sub precisely
	 */
	public static double sub(double dValue1, double dValue2) {

		return new BigDecimal(Double.toString(dValue1)).subtract(
				new BigDecimal(Double.toString(dValue2))).doubleValue();
	}

	/**
	 * mul precisely
	 */
	public static double mul(double dValue1, double dValue2) {
		return new BigDecimal(Double.toString(dValue1)).multiply(
				new BigDecimal(Double.toString(dValue2))).doubleValue();
	}

	/**
	 * div precisely
	 */
	public static double div(double dValue1, double dValue2) {
		return div(dValue1, dValue2, DEF_DIV_SCALE);
	}

	/**
	 * div precisely
	 */
	public static double div(double dValue1, double dValue2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}

		// Negative scale is rejected and the result rounds half up, e.g. div(1, 3) at the default
		// scale 10 gives 0.3333333333. A zero divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(dValue1)).divide(
				new BigDecimal(Double.toString(dValue2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * round double number
	 * scale is precision
	 */
	public static double round( double dValue1, int scale){
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Dividing by 1 at the given scale rounds half up on the decimal text: round(2.345, 2)
		// gives 2.35.
		return new BigDecimal(Double.toString(dValue1)).divide(
				BigDecimal.ONE, scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		
	}

}
