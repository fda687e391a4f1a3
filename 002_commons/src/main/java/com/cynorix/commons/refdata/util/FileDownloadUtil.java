/*
 * Fetches files over URL connections into local directories. downloadFile saves a zip in the
 * refdata directory, has FileUnzipUtil extract it into dirToDownload, deletes the zip and renames
 * the extracted file. downloadFileFromUrl saves the response body directly under a given name.
 * getZipFileNameToDownload derives the zip name from a URL.
 */
package com.cynorix.commons.refdata.util;

import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadUtil  {

	private static DeltaLogger logger = new DeltaLogger(FileDownloadUtil.class.getName());
	
	
	/**
	 * Downloads file from the input url
	 * 
	 * @param urlLink
	 * @param zipFileNameToDownload,dirToDownload
	 * @throws IOException
	 */
		public static void downloadFile(String urlLink, String zipFileNameToDownload, String dirToDownload, 
				String renameFileName) throws IOException {
		try {								
		
		 	URL url = new URL(urlLink);
		 	URLConnection conn = url.openConnection();
		 	
			InputStream in = conn.getInputStream();
		 	
			File fileToDownload = new File(
					CoreUtils.getRefdataDirectory()+CoreUtils.FILE_SEPARATOR+zipFileNameToDownload);
			FileOutputStream out = new FileOutputStream(fileToDownload);
			byte[] b = new byte[1024];
			int count;
					
			// Copies 1024-byte chunks until read returns -1 at the end of the stream.
			while ((count = in.read(b)) >= 0) {
				out.write(b, 0, count);
			}
			out.flush();
			out.close();
			in.close();
			
			// unzip the corresponding .zip file and rename it accordingly
			String originalFileName = FileUnzipUtil.extractFromZip(fileToDownload.getPath(),dirToDownload);
			
			//delete file from downloaded location
			fileToDownload.delete();
			
			// originalFileName is the last file entry extracted, and its extension is kept: an
			// extracted "fares.csv" with renameFileName "latest" becomes "latest.csv".
			String fileExtOfOriginalFile = FileUtil.getFileExt(originalFileName);
			renameFileName = renameFileName+"."+fileExtOfOriginalFile;
			
			// dirToDownload is joined to the names without a separator, so it must end with one.
			FileUnzipUtil.renameFile(dirToDownload+originalFileName,dirToDownload+renameFileName);
			
			if(logger.isEnabledFor(DeltaLogger.DEBUG)){
				logger.debug("File :: "+ zipFileNameToDownload+" downloaded successfully "+
						", unzipped and renamed in the directory:" + dirToDownload);					
			}
		
		} catch (IOException ioExp) {
			logger.error("Some error has occured"+ioExp.getMessage());
			// The error is logged, then rethrown unchanged to the caller.
			throw ioExp;
		}
	}

	
	/**
	 * Fetches file name from url 
	 * 
	 * @param urlLink
	 * @return
	 */
	public static String getZipFileNameToDownload(String urlLink){
		String zipFileName = urlLink.substring(urlLink.lastIndexOf('/')+1, urlLink.length());
		if (logger.isEnabledFor(DeltaLogger.DEBUG)){
			logger.debug("zipFileName... "+ zipFileName);
		}
		return zipFileName;		
	}	
	
	
	
	/**
	 * 
	 * Downloads file from the input url
	 * @param url
	 * @param dirToDownload
	 * @param fileName
	 * @param fileExt
	 * @throws IOException
	 */
	public static void downloadFileFromUrl(String url, String dirToDownload, String fileName, 
			String fileExt) throws IOException {
		
		try {
		
		 	URL urlLink = new URL(url);
		 	URLConnection conn = urlLink.openConnection();
		 	
			InputStream in = conn.getInputStream();
		 	
			// A separator follows the directory, but fileExt is appended as given and must carry
			// its own dot, for example ".xml".
			FileOutputStream out = new FileOutputStream(dirToDownload+CoreUtils.FILE_SEPARATOR+fileName+fileExt);
			byte[] b = new byte[1024];
			int count;
					
			while ((count = in.read(b)) >= 0) {
				out.write(b, 0, count);
			}
			out.flush();
			out.close();
			in.close();
			
			if(logger.isEnabledFor(DeltaLogger.DEBUG)){
				logger.info("File downloaded successfully to the directory "+dirToDownload);					
			}
		
		} catch (IOException ioExp) {
			logger.error("Some error has occured"+ioExp.getMessage());
			throw ioExp;
		}
	}
	
	
}
