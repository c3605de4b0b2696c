/*
 * Returns the CRC-32 of a file's full contents, read in 32 KB chunks through a CheckedInputStream
 * that updates the checksum as bytes pass; errors are printed and reported, and give 0.
 */
package com.kk.yingyu100.utils;

import com.kk.yingyu100.stats.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FileCrcUtil {
	public static long computeCrc32(String zipKey){
		CRC32 crc = new CRC32();
		long ret = 0;
		try {
			FileInputStream fis = new FileInputStream(new File(zipKey));
			CheckedInputStream cis = new CheckedInputStream(fis, crc);
			byte[] bf = new byte[1024*32];
			while(true){
				int len = cis.read(bf);
				if(len == -1){
					break;
				}
			}
			ret = cis.getChecksum().getValue();
			cis.close();
			fis.close();
		} catch(Exception e){
			e.printStackTrace();
			// Frame 0 of a fresh Throwable is this method itself, so the report carries this
			// file's name and line.
			StackTraceElement se = new Throwable().getStackTrace()[0];
			Analytics.reportError(se.getFileName() + ":" + se.getLineNumber(), e.toString(), 
					"error_report_other", "error_other_utils");
		}
		return ret;
	}
}
