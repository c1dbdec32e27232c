/*
 * Walks a file or directory tree and rewrites each .css, .jsp or .js file in a target charset.
 * convertFile recurses into directories and hands matching files to doConvert, which reads the
 * whole file and writes it back in place.
 */
package com.lf.util;

import com.lf.lfbase.service.Api;

import java.io.File;

import org.apache.commons.io.FileUtils;


public class ConverFileCharset {
	
	private static void doConvert(File f,String sToCharSet) throws Exception{
		 // read file
	  String s = FileUtils.readFileToString(f);
	  
	  // convert character
	  FileUtils.writeStringToFile(f,s,sToCharSet);
	  
	  if (Api.getDebugStatus()){
	  	System.out.println("Converting ...." + f.getName());
	  }
	}
	

	// convert file to character set
	static public void convertFile(File f,String sToCharSet) throws Exception{
      if (f.isFile()){
        
        // A suffix match: for "a/b.jsp" (length 7), lastIndexOf(".jsp") is 3 = 7-4.
        if(  f.getPath().lastIndexOf(".css")== f.getPath().length() -4     ||
             f.getPath().lastIndexOf(".jsp")== f.getPath().length() -4     ||
             f.getPath().lastIndexOf(".js")== f.getPath().length() -3)  // include .css .jsp .js
        {
          
          doConvert(f,sToCharSet);
        } 
        
        
        
      }else{
        File [] files = f.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so the walk stops there.
        if (files == null) throw new java.io.FileNotFoundException(f.getPath());
        
        for (int i=0;i<files.length;i++){
          
          convertFile(files[i],sToCharSet);
          
        }
        
      }
   
	    
	}

}
