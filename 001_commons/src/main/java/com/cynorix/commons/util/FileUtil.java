/*
 * Static helpers that locate, test, list, read, copy and delete files and split path strings. A
 * path starting with the separator is first mapped through the given ServletContext, and getFile
 * falls back to the raw path when the mapped file does not exist; isFile, exists and readFile's
 * pre-check all go through that lookup. Listing and search methods collect File objects and order
 * them either by pathname or by last-modified time. getPropFilePath picks a deployment-specific
 * variant of a properties path by probing for suffixed files in a fixed order.
 */
package com.cynorix.commons.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FileUtil {

  private final static Logger log = Logger.getLogger(FileUtil.class.getName());

  public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
  /**
   * Path splitting and joining in this class use this constant rather than File.separator.
   */
  private static final String FILE_SEPARATOR = Constants.FILE_SEPARATOR;

  public static String generateRealPath(String filePath, ServletContext servletContext) {
    return servletContext.getRealPath(filePath);
  }

  public static File getFile(String srcPath) {
    return getFile(srcPath, null);
  }

  /**
   * The context is used only when it is given and srcPath starts with the separator. If the mapped
   * file is absent, a File on the raw srcPath is returned instead, so the result is never null but
   * may not exist.
   */
  public static File getFile(String srcPath, ServletContext servletContext) {
    File file = null;
    String fullPath = srcPath;

    if (servletContext != null && srcPath.startsWith(FILE_SEPARATOR)) {
      fullPath = servletContext.getRealPath(srcPath);
      file = new File(fullPath);
    }

    if (file == null || !file.exists()) {
      file = new File(srcPath);
    }

    return file;
  }

  public static boolean isFile(String srcPath) {
    return isFile(srcPath, null);
  }

  public static boolean isFile(String srcPath, ServletContext servletContext) {
    File file = getFile(srcPath, servletContext);
    return isFile(file);
  }

  /**
   * True only for an existing, readable regular file; null or a directory gives false.
   */
  public static boolean isFile(File file) {
    if (file != null && file.exists() && file.isFile() && file.canRead()) {
      return true;
    }
    return false;
  }

  public static boolean exists(String srcPath, ServletContext servletContext) {
    File file = getFile(srcPath, servletContext);
    return exists(file);
  }

  public static boolean exists(String srcPath) {
    File file = getFile(srcPath);
    return exists(file);
  }

  /**
   * Looser than isFile: directories and unreadable entries also count.
   */
  public static boolean exists(File file) {
    if (file != null && file.exists()) {
      return true;
    }

    return false;
  }

  /**
   * Returns the text after the last separator, or the whole input when there is none. With "/" as
   * separator, "a/b/c.txt" gives "c.txt" and "a/b/" gives "".
   */
  public static String getFileName(String inputFileName) {
    String fileName = inputFileName;
    int beginIndex = fileName.lastIndexOf(FILE_SEPARATOR);

    if (beginIndex == -1) {
      beginIndex = 0;
    } else {
      beginIndex++;
    }

    fileName = fileName.substring(beginIndex);

    return fileName;
  }

  /**
   * Strips only when a dot is present, taking the text from just after the last separator up to
   * the last dot, so with "/" "dir/report.tar.gz" gives "report.tar". Without a dot the input is
   * returned whole, directories included.
   */
  public static String getFileNameWithoutExt(String inputFileName) {
    String fileName = inputFileName;
    int endIndex;

    if ((endIndex = fileName.lastIndexOf(".")) > -1) {
      int beginIndex = fileName.lastIndexOf(FILE_SEPARATOR);

      if (beginIndex == -1) {
        beginIndex = 0;
      } else {
        beginIndex++;
      }

      fileName = fileName.substring(beginIndex, endIndex);
    }

    return fileName;
  }

  /**
   * A separator is inserted only when path lacks a trailing one, so with "/" both ("a", "b") and
   * ("a/", "b") give "a/b".
   */
  public static String appendFilePath(String path, String inputFileName) {
    String fileName = path;

    if (!fileName.endsWith(FILE_SEPARATOR)) {
      fileName += FILE_SEPARATOR;
    }

    fileName += inputFileName;

    return fileName;
  }

  /**
   * Returns everything before the last separator, or the input when there is none: "a/b/c.txt"
   * gives "a/b" and "/c.txt" gives "".
   */
  public static String getFilePath(String inputFileName) {
    String path = inputFileName;
    int endIndex;

    if ((endIndex = inputFileName.lastIndexOf(FILE_SEPARATOR)) > -1) {
      path = inputFileName.substring(0, endIndex);
    }

    return path;
  }

  /**
   * Never returns null: "x.tar.gz" gives "gz", and both "name." and "name" give "".
   */
  public static String getFileExt(String inputFileName) {
    String ext = null;
    int beginIndex;

    if ((beginIndex = inputFileName.lastIndexOf(".")) > -1) {
      ext = inputFileName.substring(beginIndex + 1);
    } else {
      ext = "";
    }

    return ext;
  }

  public static List<File> getFiles(String srcPath) throws FileNotFoundException {
    return getFiles(srcPath, null);
  }

  /**
   * Maps the path through the context without getFile's fallback, lists it one level deep and logs
   * each entry. An IOException from getCanonicalPath drops only that entry's log line, and the
   * entry stays in the result.
   */
  public static List<File> getFiles(String srcPath, ServletContext servletContext) throws FileNotFoundException {
    String fullPath = srcPath;

    if (servletContext != null && fullPath.startsWith(FILE_SEPARATOR)) {
      fullPath = servletContext.getRealPath(srcPath);
    }

    File startingDirectory = new File(fullPath);

    List<File> files = getFileListing(startingDirectory);

    for (File file : files) {
      try {
        log.info(file + " :name" + file.getName() + ":" + file.lastModified() + ":file.getAbsolutePath()="
            + file.getAbsolutePath() + ":file.getCanonicalPath()=" + file.getCanonicalPath() + ":file.getPath()="
            + file.getPath() + ":file.getParent()=" + file.getParent());
      } catch (IOException e) {
        log.error("Failed to read File :" + srcPath, e);
      }
    }

    return files;
  }

  /**
   * A readable directory yields its immediate entries, a readable file yields itself, and anything
   * else gives an empty list. The result is sorted by File's natural pathname order.
   */
  public static List<File> getFileListing(File aStartingDir) throws FileNotFoundException {
    List<File> result = getFileListingNoSort(aStartingDir);
    Collections.sort(result);
    return result;
  }

  /**
   * Passes recursive as false, so subdirectories appear as entries but are not entered.
   */
  private static List<File> getFileListingNoSort(File aStartingDir) throws FileNotFoundException {
    return getFileListingNoSort(aStartingDir, false);
  }

  /**
   * With recursive set, each subdirectory is added before its own contents, giving a depth-first
   * pre-order list.
   */
  private static List<File> getFileListingNoSort(File aStartingDir, boolean recursive) throws FileNotFoundException {
    List<File> result = new ArrayList<File>();

    if (isDirectory(aStartingDir)) {
      File[] filesAndDirs = aStartingDir.listFiles();
      List<File> filesDirs = Arrays.asList(filesAndDirs);

      for (File file : filesDirs) {
        log.info(file + " :name" + file.getName() + ":" + file.lastModified());

        result.add(file);
        if (recursive && isDirectory(file)) {
          // recursive call
          List<File> deeperList = getFileListingNoSort(file, recursive);
          result.addAll(deeperList);
        }
      }
    } else if (isFile(aStartingDir)) {
      result.add(aStartingDir);
    }

    return result;
  }

  public static String readFileFirstline(String fileName) {
    return readFileFirstline(fileName, null);
  }

  /**
   * Reads the whole file through readFile and takes element 0. Returns null when the path is not a
   * readable file or no line was read.
   */
  public static String readFileFirstline(String fileName, ServletContext servletContext) {
    String line = null;

    ArrayList<String> fileData = readFile(fileName, servletContext);

    if (fileData != null && !fileData.isEmpty() && fileData.size() > 0) {
      line = fileData.get(0);
    }

    return line;
  }

  public static ArrayList<String> readFile(String fileName) {
    return readFile(fileName, null);
  }

  /**
   * Returns null when isFile rejects the path; otherwise the lines without terminators, decoded
   * with the platform default charset. A failure while reading is logged, and the lines gathered
   * so far are returned, possibly none.
   */
  public static ArrayList<String> readFile(String fileName, ServletContext servletContext) {
    if (log.isDebugEnabled()) {
      log.debug("Reading file: " + fileName);
    }

    if (!isFile(fileName, servletContext)) {
      return null;
    }

    ArrayList<String> fileData = new ArrayList<String>();

    try {
      if (servletContext != null && fileName.startsWith(FILE_SEPARATOR)) {
        fileName = servletContext.getRealPath(fileName);
      }

      FileInputStream fstream = new FileInputStream(fileName);
      DataInputStream in = null;
      try {
        // Get the object of DataInputStream
        in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String strLine = br.readLine();

        // Read File Line By Line
        if (strLine != null) {
          fileData.add(strLine);

          if (log.isDebugEnabled()) {
            log.debug(strLine);
          }
        }

        while ((strLine = br.readLine()) != null) {
          fileData.add(strLine);

          if (log.isDebugEnabled()) {
            log.debug(strLine);
          }
        }
      } finally {
        // Closing the DataInputStream also closes the FileInputStream it wraps.
        if (in != null) {
          in.close();
        }
      }
    } catch (Exception e) {
      log.error("Failed to read File :" + fileName, e);
    }
    return fileData;
  }

  /**
   * There is no isFile pre-check here, so a missing file shows up only as a logged error.
   */
  public static void printFile(String fileName, ServletContext servletContext) {
    try {
      StringBuffer retval = new StringBuffer();

      if (servletContext != null && fileName.startsWith(FILE_SEPARATOR)) {
        fileName = servletContext.getRealPath(fileName);
      }

      FileInputStream fstream = new FileInputStream(fileName);
      DataInputStream in = null;

      try {
        in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        String strLine;
        // Read File Line By Line
        while ((strLine = br.readLine()) != null) {
          // Print the content on the console
          System.out.println(strLine);
        }
      } finally {
        if (in != null) {
          in.close();
        }
      }
    } catch (Exception e) {
      log.error("Failed to read File :" + fileName, e);
    }
  }

  /**
   * Requires an existing, readable directory, so an unreadable directory lists as empty rather
   * than failing.
   */
  private static boolean isDirectory(File aDirectory) {
    if (aDirectory != null && aDirectory.exists() && aDirectory.isDirectory() && aDirectory.canRead()) {
      return true;
    }

    return false;
  }

  /**
   * Equal times give false. Nulls rank lowest: both null gives true, only file1 null gives false,
   * and only file2 null gives true. A missing file reports lastModified 0, so it counts as older
   * than any existing one.
   */
  public static boolean isNewer(File file1, File file2) {
    if (file1 == null && file2 == null) {
      return true;
    } else if (file1 == null) {
      return false;
    } else if (file2 == null) {
      return true;
    }

    if (file1.lastModified() > file2.lastModified()) {
      return true;
    }

    return false;
  }

  /**
   * Streams the source's uncompressed bytes in 1 KB chunks into a new gzip stream at destFilePath,
   * so the content matches even though the compressed bytes may differ. An IOException is logged,
   * not rethrown.
   */
  public static void copyGZipFlatFile(String flatFileName, String sourceFilePath, String destFilePath) {
    try {
      GZIPInputStream gzipInputStream = null;
      OutputStream outStream = null;

      gzipInputStream = new GZIPInputStream(new FileInputStream(sourceFilePath));

      File destFile = new File(destFilePath);

      if (destFile.exists()) {
        destFile.delete();
        log.debug("Flat file exists..Deleting the existing file");
      }

        outStream = new GZIPOutputStream(new FileOutputStream(destFilePath));
        byte[] buffer = new byte[1024];
        int length;

        while ((length = gzipInputStream.read(buffer)) > 0) {
          outStream.write(buffer, 0, length);
        }

        gzipInputStream.close();
        outStream.close();

        log.debug("File is copied successfully!");
    } catch (IOException e) {
      log.error("Exception occurs at copying flat file())" + e.getMessage());
    }
  }

  /**
   * Never throws for a missing file or a failed delete; both are logged at INFO, and a
   * SecurityException is logged at ERROR.
   */
  public static void deleteFile(String fileToDelete) {
    try {
      File target = new File(fileToDelete);
      if (!target.exists()) {
        log.info("File " + fileToDelete + " is not present");
        return;
      }
      if (target.delete()) {
        log.info("** Deleted " + fileToDelete + " **");
      } else {
        log.info("Failed to delete " + fileToDelete);
      }
    } catch (java.lang.SecurityException e) {
      log.log(Level.ERROR, "Unable to delete " + fileToDelete + "( " + e.getMessage() + " )");
    }
  }

  /**
   * Searches a file dig into directories if they are passed.
   * 
   * @param path an array of paths to search
   * @return an array of the files found, sorted by last modified date
   */
  public static File[] getDateSortedFiles(String... path) {
    // Null input or no match gives null, not an empty array.
    if (path == null)
      return null;

    ArrayList<File> files = search(path);
    if (files == null || files.size() == 0)
      return null;

    return getDateSortedFiles(files);
  }

  /**
   * Returns the last element of the ascending sort. When several files share the newest time, the
   * one that search found last wins, since Arrays.sort on objects is stable.
   */
  public static File getNewestFile(String... path) {
    File[] files = getDateSortedFiles(path);
    if (files == null || files.length == 0)
      return null;
    return files[files.length - 1];
  }

  public static File getOldestFile(String... path) {
    File[] files = getDateSortedFiles(path);
    if (files == null || files.length == 0)
      return null;
    return files[0];
  }

  public static File[] getDateSortedFiles(ArrayList<File> filesList) {
    if (filesList == null)
      return null;
    File[] files = filesList.toArray(new File[filesList.size()]);

    return getDateSortedFiles(files);
  }

  /**
   * Sorts in place, ascending by lastModified, and returns the same array. Long.compareTo cannot
   * overflow the way subtracting two times could.
   */
  public static File[] getDateSortedFiles(File[] files) {
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File f1, File f2) {
        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
      }
    });
    return files;
  }

  /**
   * Missing paths are skipped, directories are walked recursively and anything else is added as
   * given, so no directory appears in the result.
   */
  public static ArrayList<File> search(String... files) {
    if (files == null)
      return null;
    ArrayList<File> filesList = new ArrayList<File>();
    for (String path : files) {
      File file = new File(path);
      if (!file.exists())
        continue;
      if (file.isDirectory())
        search(file, filesList);
      else
        filesList.add(file);
    }
    return filesList;
  }

  /**
   * Appends every non-directory entry under file, depth first, to filesList (created when null)
   * and returns that list. A plain file or an unreadable directory adds nothing.
   */
  public static ArrayList<File> search(File file, ArrayList<File> filesList) {
    if (filesList == null)
      filesList = new ArrayList<File>();
    if (file.isDirectory() && file.canRead()) {
      for (File temp : file.listFiles()) {
        if (temp.isDirectory()) {
          search(temp, filesList);
        } else {
          filesList.add(temp);
        }
      }
    }

    return filesList;
  }

  /**
   * Returns filepath with the first existing suffix, or unchanged. Stage one tries "." +
   * getHostAirline() + "." + getSwimLaneName(), then "." + getSwimLaneName(). Stage two repeats
   * this with getSwimLane() on the path stage one chose, so suffixes can stack. Environment
   * suffixes are tried only if neither stage matched. Example with host H, both swim-lane getters
   * null and environment QA: "app.properties.H.QA", then "app.properties.QA", then
   * "app.properties.H". Existence is tested on the raw path.
   */
  public static final String getPropFilePath(String filepath) {

    boolean isInit = false;
    String testpath = null;
    boolean isLocalInit;
    String swimlanename = CoreUtils.getSwimLaneName();
    if (swimlanename != null) {
      testpath = filepath + "." + CoreUtils.getHostAirline() + "." + swimlanename;
      isLocalInit = exists(testpath);
      if (isLocalInit) {
        isInit = true;
        filepath = testpath;

      } else {
        testpath = filepath + "." + swimlanename;
        isLocalInit = exists(testpath);
        if (isLocalInit) {
          isInit = true;
          filepath = testpath;
        }
      }
    }

    String swimlane = CoreUtils.getSwimLane();
    if (swimlane != null) {
      testpath = filepath + "." + CoreUtils.getHostAirline() + "." + swimlane;
      isLocalInit = exists(testpath);
      if (isLocalInit) {
        isInit = true;
        filepath = testpath;

      } else {
        testpath = filepath + "." + swimlane;
        isLocalInit = exists(testpath);
        if (isLocalInit) {
          isInit = true;
          filepath = testpath;
        }
      }
    }

    // A match on host plus environment is preferred to a match on the environment alone.
    if (!isInit) {
      // try host airline and environment
      String env = CoreUtils.getEnvironment();
      if (env != null) {
        testpath = filepath + "." + CoreUtils.getHostAirline() + "." + env;
        isLocalInit = exists(testpath);
        if (isLocalInit) {
          isInit = true;
          filepath = testpath;
        } else {
          testpath = filepath + "." + env;
          // load the localized file name e.g. TransactionExecutor.properties.QA
          isLocalInit = exists(testpath);
          if (isLocalInit) {
            isInit = true;
            filepath = testpath;
          }
        }
      }
    }

    // Still requires an environment to be set, even though only the host airline is appended.
    if (!isInit) {
      // now try airline level
      String env = CoreUtils.getEnvironment();
      if (env != null) {
        testpath = filepath + "." + CoreUtils.getHostAirline();
        isLocalInit = exists(testpath);
        if (isLocalInit) {
          isInit = true;
          filepath = testpath;
        }
      }
    }
    return filepath;
  }
}
