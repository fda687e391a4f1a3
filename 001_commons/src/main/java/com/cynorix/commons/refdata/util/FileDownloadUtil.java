package com.cynorix.commons.refdata.util;

import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * FileDownloadUtil holds static helpers that fetch a URL into a local file, optionally unzip it,
 * and rename the result.
 */
public class FileDownloadUtil {

    private static DeltaLogger logger = new DeltaLogger(FileDownloadUtil.class.getName());
    private static final ThreadLocal<Authenticator> AUTHENTICATOR = new ThreadLocal<Authenticator>();


    /**
     * Downloads a zip file from an online url.
     * Then it will do unzipping of zip file and remove zip file.
     * It will rename the downloaded file
     * @param urlLink
     * @param zipFileNameToDownload
     * @param dirToDownload
     * @param renameFileName
     * @throws IOException
     */
    public static void downloadFile(String urlLink, String zipFileNameToDownload, String dirToDownload, String renameFileName) throws IOException {
	try {
	    long startTime = System.currentTimeMillis();
	    URL url = new URL(urlLink);
	    URLConnection conn = url.openConnection();
	    InputStream in = conn.getInputStream();
	    File fileToDownload = new File(dirToDownload + zipFileNameToDownload);
	    FileOutputStream out = new FileOutputStream(fileToDownload);
	    byte[] b = new byte[1024];
	    int count;
	    // read returns -1 only at end of stream, so the loop copies everything, including
	    // zero-length reads.
	    while ((count = in.read(b)) >= 0) {
		out.write(b, 0, count);
	    }
	    out.flush();
	    out.close();
	    in.close();
	    
	    // The name returned by extractFromZip is treated as relative to dirToDownload for the
	    // rename below.
	    String originalFileName = FileUnzipUtil.extractFromZip(dirToDownload + zipFileNameToDownload , dirToDownload);
	    fileToDownload.delete();
	    // rename file using the FileUnzipUtil.renameFile method.
	    String fileExtOfOriginalFile = FileUtil.getFileExt(originalFileName);
	    // The extension is taken from the extracted entry. For example, entry "data.csv" with
	    // renameFileName "airports" becomes "airports.csv".
	    renameFileName = renameFileName + "." + fileExtOfOriginalFile;
	    FileUnzipUtil.renameFile(dirToDownload + originalFileName, dirToDownload + renameFileName);
	    long endTime = System.currentTimeMillis();
	    if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
		logger.debug("File :: " + zipFileNameToDownload + " downloaded successfully , unzipped and renamed in the directory:" + dirToDownload );
		logger.debug("Time taken to download = " + ((endTime - startTime) / 1000.0) + " sec.");
	    }
	} catch (IOException ioExp) {
	    logger.error("Some error has occured" + ioExp.getMessage());
	    throw ioExp;
	}
    }

    /**
     * It will find the file name of the file which is needs to be downloaded.
     * @param urlLink
     * @return
     */
    public static String getZipFileNameToDownload(String urlLink) {
	String zipFileName = urlLink.substring(urlLink.lastIndexOf('/') + 1, urlLink.length());
	if (logger.isEnabledFor(DeltaLogger.DEBUG))
	    logger.debug("zipFileName... " + zipFileName);
	return zipFileName;
    }
    
    /**
     * Downloads the file from specified url
     * @param url
     * @param dirToDownload
     * @param fileName
     * @param fileExt
     * @throws IOException 
     */
    public static void downloadFileFromUrl(String url, String dirToDownload, String fileName, String fileExt) throws IOException {
       try {
	    long startTime = System.currentTimeMillis();
	    URL urlLink = new URL(url);
	    URLConnection conn = urlLink.openConnection();
	    if (conn instanceof HttpURLConnection && AUTHENTICATOR.get() != null) {
		((HttpURLConnection) conn).setAuthenticator(AUTHENTICATOR.get());
	    }
	    InputStream in = conn.getInputStream();
	    FileOutputStream out = new FileOutputStream(dirToDownload + CoreUtils.FILE_SEPARATOR + fileName + fileExt);
	    byte[] b = new byte[1024];
	    int count;
	    while ((count = in.read(b)) >= 0) {
		out.write(b, 0, count);
	    }
	    out.flush();
	    out.close();
	    in.close();
	    long endTime = System.currentTimeMillis();
	    if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
		logger.info("File downloaded successfully to the directory " + dirToDownload);
		logger.info("Time taken to download = " + ((endTime - startTime) / 1000.0) + " sec.");
	    }
       } catch (IOException ioExp) {
	    logger.error("Some error has occured" + ioExp.getMessage());
	    throw ioExp;
	}
    }
    /**
     * Downloads the file from specified url
     * @param url
     * @param dirToDownload
     * @param fileName
     * @param fileExt
     * @param userName
     * @param password
     * @throws IOException 
     */
    public static void downloadFileFromUrl(String url, String dirToDownload, String fileName, String fileExt,
	    String userName, char[] password) throws IOException {
    	
    	// The credentials answer only this thread's download connection, not every later URL
    	// connection in the process.
    	AUTHENTICATOR.set(new UrlAuthenticator(userName, password));
    	try {
	    downloadFileFromUrl(url, dirToDownload, fileName, fileExt);
    	} finally {
    	    AUTHENTICATOR.remove();
    	}
    }
    
    /**
     * Private class to provide authenticated information
     *
     */
    private static class UrlAuthenticator extends Authenticator {
    	
    	private String userName;
    	private char[] password;
        protected UrlAuthenticator(String userName, char[] password) {
		this.userName = userName;
		if(password != null){
			// The password array is copied, so later changes to the caller's array do not affect
			// it. A null password stays null.
			this.password = Arrays.copyOf(password, password.length);
		}
	}

	@Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(this.userName, this.password);
        }
    }

}
