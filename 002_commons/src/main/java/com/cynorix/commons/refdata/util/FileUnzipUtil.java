/*
 * Unpacks compressed files into a directory and renames files. extractFromZip writes every file
 * entry of a zip, flattened to its base name, into a target directory and copies the bytes through
 * writeFile. renameFile replaces any existing target, and extractFromGzip decompresses one gzip
 * file. The two extract methods catch I/O errors and log them rather than throw them.
 */
package com.cynorix.commons.refdata.util;

import com.cynorix.commons.util.DeltaLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUnzipUtil {
	
	private static DeltaLogger logger = new DeltaLogger(FileUnzipUtil.class.getName());
	
	/**
	 * To copy the contents from input stream to output stream
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static final void writeFile(InputStream in, OutputStream out)
			throws IOException {

		// Copies until read returns -1, then closes both streams, so callers hand the streams over
		// and must not reuse them.
		byte[] buffer = new byte[1024];
			
		int len;
        
        while ((len = in.read(buffer)) >= 0){
        	out.write(buffer, 0, len);
        }
        
		in.close();
		out.close();
	}
	
	/**
	 * Renames the given file
	 * 
	 * @param orgFileName , desrFileName
	 */
	public static final void renameFile(String orgFileName , String desrFileName) {

		File oldfile =new File(orgFileName);
		 
		// A missing source returns here with nothing changed.
		if(!oldfile.exists()){
			if (logger.isEnabledFor(DeltaLogger.DEBUG)){
				logger.debug("File or directory does not exist.");
			}
			return;
		}
		
		File newFile =new File(desrFileName);
		// An existing destination is deleted first so it cannot block the rename; if the rename
		// then fails, that file is already gone.
		if(newFile.exists())
		{
			newFile.delete();
			if (logger.isEnabledFor(DeltaLogger.DEBUG)){
			logger.debug("File "+orgFileName+" already exists deleting the older one.....");
			logger.debug("File "+orgFileName+" deleted successfully");
			}
		}
		
		boolean renameFile = oldfile.renameTo(newFile);
	    
	    // A failed rename is only logged at debug level, and the caller is not told.
	    if (!renameFile) {
	    	if (logger.isEnabledFor(DeltaLogger.DEBUG)){
	      logger.debug("File "+orgFileName+"not renamed successfully.");
	    	}
	    }
	    else
	    {
	    	if (logger.isEnabledFor(DeltaLogger.DEBUG)){
	     logger.debug("Original file "+orgFileName+" renamed to File "+desrFileName+"successfully.");
	    	}
	    }				
	  }	
	
	
		/**
		* Extracts from .zip file to the directory to extract files to
		* 
		* @param zippedFileName,directoryToExtract
		*/
		public static String extractFromZip(String zippedFileName,String directoryToExtract) {
		// Stays null when the zip cannot be opened or holds no file entries.
		String extractFileName = null;

		try {

			ZipFile zipFile = new ZipFile(zippedFileName);
			Enumeration entriesEnum = zipFile.entries();
			int index = 0;		    
			
			File directory = new File(directoryToExtract);
			// mkdir creates only the last path level, so the parent of directoryToExtract must
			// already exist.
			if(!directory.exists()){
				new File(directoryToExtract).mkdir();
				if (logger.isEnabledFor(DeltaLogger.DEBUG)){
					logger.debug("...Directory Created -" + directoryToExtract);
				}
			}
			

			while (entriesEnum.hasMoreElements()) {
				try {
					ZipEntry entry = ((ZipEntry) entriesEnum.nextElement());
					if (!entry.isDirectory()) {
						if (logger.isEnabledFor(DeltaLogger.DEBUG)){
							logger.debug("Extracting file: " + entry.getName());
						}
						index = 0;
						String name = entry.getName();
						// Drops the folder path: "data/sub/file.txt" becomes "file.txt". An entry
						// whose only '/' is its first character has index 0 and keeps its name
						// unchanged.
						index = entry.getName().lastIndexOf("/");
						if(index > 0){
							if(index != name.length())
								name = entry.getName().substring(index+1);
						}

						if (logger.isEnabledFor(DeltaLogger.DEBUG)){
							logger.debug(name);
						}
						// Existing files are never overwritten, and because paths are flattened, a
						// later entry with the same base name as an earlier one is skipped.
						if (!(new File(directoryToExtract+ name)).exists()) {
							writeFile(zipFile.getInputStream(entry),new BufferedOutputStream(
									new FileOutputStream(directoryToExtract + name)));
						}
						// Set even when the write was skipped, so the result is the last file
						// entry seen, not necessarily one written by this call.
						extractFileName = name;
					}

				} catch (Exception e) {
					// An error on one entry is logged, and the loop moves on to the next.
					logger.error("Exception Occurred at extractFromZip() "+
							e.getMessage());
				}
			}
			zipFile.close();
		} catch (IOException ioe) {
			logger.error("Exception Occurred at extractFromZip() "+
					ioe.getMessage());

		}
		return extractFileName;
	}
		
		
	/**
	 * To extract the zipped file
	 * @param zippedFileName
	 * @param directoryToExtract
	 * @param extractedfileName
	 */	
	public static void extractFromGzip(String zippedFileName,String directoryToExtract, String extractedfileName) {
	
		GZIPInputStream gzipInputStream = null;
		try {
			new File(directoryToExtract+zippedFileName);
			// The gzip file is read from directoryToExtract itself, which is joined to file names
			// without a separator and so must end with one.
			gzipInputStream = new GZIPInputStream(
					new FileInputStream(directoryToExtract+zippedFileName));

			File directory = new File(directoryToExtract);
			if(!directory.exists()){
				new File(directoryToExtract).mkdir();
				if (logger.isEnabledFor(DeltaLogger.DEBUG)){
					logger.debug("...Directory Created -"+ directoryToExtract);
				}
			}

			OutputStream out = new FileOutputStream(directoryToExtract+extractedfileName);
			logger.debug("Transferring bytes from the compressed file to the output "+
					"file........:Transfer successful");
			byte[] buf = new byte[1024];
			int len;
			while ((len = gzipInputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			if (logger.isEnabledFor(DeltaLogger.DEBUG)){
				logger.debug("The file and stream is ......closing.......... :"
						+ " closed");
			}
			gzipInputStream.close();
			out.close();
		} catch (FileNotFoundException fileNtFoundExp) {
			logger.log(DeltaLogger.ERROR,
					"FileNotFoundException in extractFromGzip ",fileNtFoundExp.getMessage());
		} catch (IOException ioExp) {
			logger.error("FileNotFoundException in extractFromGzip "+
					ioExp.getMessage());
		}
	}
		
}
