/*
 * Writes files into a zip archive. openZip creates the output file, addToFile appends each file as
 * an entry whose name comes from ChartsetConvertBean.convert applied to the base name, and close
 * finishes the archive. addToFile needs openZip to have run first.
 */
package com.lf.util;

import com.lf.lfbase.service.Api;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {
	private ZipOutputStream zos = null;
	public void openZip(String filename)throws Exception{
		try{			
			zos = new ZipOutputStream(new FileOutputStream(filename));
		}catch(Exception e){			
			if(Api.getDebugStatus()){e.printStackTrace();}
			if( zos!=null ){
				zos.finish();
				zos.close();
			}
			throw e;
		}
	}
	public void addToFile(String filename,String basefilename)throws Exception{
		ZipEntry zipEntry = new ZipEntry(ChartsetConvertBean.convert(basefilename,"",""));
		zos.putNextEntry(zipEntry);
		FileInputStream fis = new FileInputStream(filename);
		try{
			byte[] tempbuf = new byte[1024];		
			int length = fis.read(tempbuf);
			// read returns -1 at end of file, so chunks of up to 1024 bytes are copied until then.
			// The entry is closed by the next putNextEntry or by finish.
			while( length>=0 ){
				zos.write(tempbuf,0,length);
				length = fis.read(tempbuf);
			}
		}finally{
			fis.close();
		}
	}
	public void close()throws Exception{
		try{		
			if( zos!=null ){
				try{
					zos.finish();
				}finally{
					zos.close();
				}
			}
		}catch(Exception e){			
			if(Api.getDebugStatus()){e.printStackTrace();}
			throw e;
		}
	}
}
