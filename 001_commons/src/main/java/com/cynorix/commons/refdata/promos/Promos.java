/*
 * Keeps promos in the shared refdata cache, saves each one as a file under the refdata cache
 * directory, and copies it to other servers over HTTP through the PromoServlet. A promo comes in
 * from staging or from disk, goes into the cache under a key built from its type and offer name,
 * and can then be written to a file and sent to host or target servers. Deletion clears the cache
 * entry and the local file, and can also call the delete action on other servers. The server lists
 * and the delete switch are static fields that init fills from apptools.properties when the first
 * instance is built, so the server-copy paths depend on an instance having been created.
 */
package com.cynorix.commons.refdata.promos;

import com.cynorix.commons.properties.PropertiesLoader;
import com.cynorix.commons.refdata.objects.AbstractRefdataObject;
import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.refdata.objects.RefdataObject;
import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <p>
 * Keeps promos in memory to fit the refdata WXS cache model, backed by XML
 * files on disk and copied between servers.
 *
 */
public class Promos extends AbstractRefdataObject implements RefdataObject {

    /**
     * Base type for every promo kind; the type and offer name together pick both the cache key and
     * the file path. Instances are Serializable so they can move through the cache, the local file
     * and the HTTP transfers.
     */
    public static abstract class Promo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Defaults apply until a subclass or caller sets them; promotype starts empty, so a promo
         * whose subclass never sets it is keyed and stored with an empty type.
         */
        private String uniqueOfferName = "generic_smp_offer";
        private String promotype = "";

        public String getUniqueOfferName() {
            return uniqueOfferName;
        }

        public void setUniqueOfferName(String uniqueOfferName) {
            this.uniqueOfferName = uniqueOfferName;
        }

        public String getPromotype() {
            return promotype;
        }

        public void setPromotype(String promotype) {
            this.promotype = promotype;
        }

    }

    private static final DeltaLogger log = new DeltaLogger(Promos.class.getName());

    public static final String PROMOS = "promos";
    /**
     * Each type value is used both as a promo's promotype and as the name of its sub-directory
     * under the promos directory.
     */
    public static final String PROMO_TYPE_SMP = "smp_offers";
    public static final String PROMO_TYPE_CHOICE = "choice_polaris";
    public static final String PROMO_TYPE_ACTIVATION = "activation_polaris";
    public static final String PROMO_TYPE_ACE = "ace_polaris";

    /**
     * Query parameter names and action values understood by the PromoServlet URLs built below.
     */
    public static final String ARG_PROMO_TYPE = "promoType";
    public static final String ARG_OFFER_NAME = "uniqueOfferName";
    public static final String ARG_ACTION = "action";
    public static final String ACTION_GET = "get";
    public static final String ACTION_PUT = "put";
    public static final String ACTION_DELETE = "delete";

    /**
     * Keys read from apptools.properties in init, or from GlobalProperties in getStagingURL; the
     * two server lists hold comma-separated server entries.
     */
    public static final String ALL_TARGET_SERVERS = "all_target_servers";
    public static final String ALL_HOST_SERVERS = "all_host_servers";
    public static final String DELETE_UPPER_ENV = "delete_upper_env";
    public static final String STG_SERVER = "apptools_stg_server";
    public static final String APPTOOL_PORT = "apptools_port_no";


    public static final String PROMO_SERVLET = "/apptools/PromoServlet?";
    public static final String COMMA = ",";
    public static final String COPY_TO_CACHE = "copyToCache";
    public static final String VALUE_Y = "Y";
    public static final String VALUE_N = "N";
    /**
     * Static and shared by all instances; init overwrites them each time an instance is
     * constructed, and they keep these defaults if loading the properties fails.
     */
    private static String allHostServers = "";
    private static String allTargetServer = "";
    private static String deleteUpperEnv = VALUE_N;
    /**
     * Single instance, not strictly enforced.
     */
    protected static Promos instance = null;

    /**
     * Checks without a lock and only enters the synchronized create when no instance exists yet.
     */
    public static Promos getInstance() {

        if (instance == null) {

            instance = create();
        }
        return instance;
    }

    /**
     * Checks again under the class lock, so two threads arriving together still build just one
     * instance here.
     */
    private static synchronized Promos create() {

        if (instance == null) {

            instance = new Promos();

        }
        return instance;
    }

    public static boolean hasInstance() {

        return instance != null;
    }

    /**
     * Constructing the instance is what loads the server lists and delete switch into the static
     * fields.
     */
    protected Promos() {

        init();
    }

    protected void init() {

        try {
            PropertiesLoader promoProperties = new PropertiesLoader("apptools", "apptools.properties");
            allTargetServer = promoProperties.get(ALL_TARGET_SERVERS);
            allHostServers = promoProperties.get(ALL_HOST_SERVERS);
            deleteUpperEnv = promoProperties.get(DELETE_UPPER_ENV);
        } catch (Exception e) {
            // If loading fails, the fields keep whatever values they held before.
            log.log("Exception occured refreshing Promos from dir.", e);
        }
    }

    /**
     * <p>
     * Get a promo from the promo type and identifier.
     *
     * @param type
     * @param uniqueOfferName
     * @return Promo object.
     * @throws IOException
     */
    public Promo getPromo(String type, String uniqueOfferName) throws IOException {
        if (type == null || uniqueOfferName == null) {
            return null;
        }
        // Trimming makes " smp_offers " and "smp_offers" reach the same cache key.
        type = type.trim();
        uniqueOfferName = uniqueOfferName.trim();
        return (Promo) RefdataCacheUtils.getObjectFromCache(
                getCacheKey(type, uniqueOfferName));
    }

    /**
     * <p>
     * Fetch a promo from staging and store it in cache, on disk and on all
     * host servers.
     *
     * @param type
     * @param uniqueOfferName
     * @return the fetched Promo object or null.
     */
    public Promo updateFromStaging(String type, String uniqueOfferName) {

        if (type == null || uniqueOfferName == null) {
            return null;
        }
        type = type.trim();
        uniqueOfferName = uniqueOfferName.trim();
        Promo promo;
        // If staging returns nothing, updatePromos logs and returns, and this method then returns
        // null.
        promo = getPromoFromStaging(type, uniqueOfferName);
        updatePromos(promo);

        return promo;

    }

    /**
     * Using REST, get the promo from staging.
     *
     * @param type
     * @param uniqueOfferName
     * @return the promo read from staging, otherwise null
     */
    public Promo getPromoFromStaging(String type, String uniqueOfferName) {

        // For type "smp_offers" and offer "spring10" this appends
        // "action=get&uniqueOfferName=spring10&promoType=smp_offers" to the staging base URL; the
        // values are concatenated as given.
        String stagingurl = getStagingURL()
                + ARG_ACTION + "=" + ACTION_GET + "&"
                + ARG_OFFER_NAME + "=" + uniqueOfferName + "&"
                + ARG_PROMO_TYPE + "=" + type;

        Promo promo = readFromStaging(stagingurl);

        return promo;

    }

    /**
     * Build the base URL of the staging promo servlet.
     *
     * @return staging servlet URL
     */
    private final String getStagingURL() {
        String stgServer = GlobalProperties.get(Promos.STG_SERVER);
        String portNbr = GlobalProperties.get(Promos.APPTOOL_PORT);
        String staginurl = "http://" + stgServer + ":" + portNbr + PROMO_SERVLET;
        log.info("staginurl:" + staginurl);

        return staginurl;

    }

    /**
     * Using REST to read the promo.
     *
     * @param staginurl
     * @return the promo read, otherwise null
     */
    public Promo readFromStaging(String staginurl) {

        Promo promo = null;
        try {
            URL url = new URL(staginurl);

            log.warn("readFromStaging: making call to: " + url);
            URLConnection urlConnection;
            urlConnection = url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            // The response body is read back as a serialized object and cast to Promo; any
            // failure, from a bad URL to a wrong type, is logged and leaves the result null.
            promo = (Promo) ObjectUtil.receiveObject(inputStream);
        } catch (Exception e) {
            log.error(e);
        }
        return promo;
    }

    /**
     * <p>
     * Delete Promo and file.
     *
     * @param type
     * @param uniqueOfferName
     * @return true if action completed.
     * @throws IOException
     */
    public boolean deletePromo(String type, String uniqueOfferName) throws IOException {

        log.debug("Inside deletePromo.");

        if (type == null || uniqueOfferName == null) {
            log.debug("uniqueOfferName or type is null.");
            return false;
        }
        if (type != null) {
            type = type.trim();
        }
        if (uniqueOfferName != null) {
            uniqueOfferName = uniqueOfferName.trim();
        }

        // The entry is overwritten with null rather than removed, so a later getPromo for this key
        // returns null.
        if (RefdataCacheUtils.getObjectFromCache(getCacheKey(type, uniqueOfferName)) != null) {
            log.debug("deleting from cache, key:" + getCacheKey(type, uniqueOfferName));
            RefdataCacheUtils.addObjectToCache(getCacheKey(type, uniqueOfferName), null);

        }

        // The result depends only on the file step; it is also true when no local file existed.
        return deleteFileFromLocal(type, uniqueOfferName);
    }

       public String deleteFromAllServers(String type, String uniqueOfferName) throws IOException {

        log.debug("Inside deleteFromAllServers.");
        // Result is "0" when the arguments are null or the local file could not be deleted;
        // otherwise "S" plus a count, optionally followed by "P" plus a second count.
        String result = "0";
        int count = 0;
        if (type == null || uniqueOfferName == null) {
            log.debug("uniqueOfferName or type is null.");
            return result;
        }
        if (type != null) {
            type = type.trim();
        }
        if (uniqueOfferName != null) {
            uniqueOfferName = uniqueOfferName.trim();
        }
        if (RefdataCacheUtils.getObjectFromCache(getCacheKey(type, uniqueOfferName)) != null) {
            RefdataCacheUtils.addObjectToCache(getCacheKey(type, uniqueOfferName), null);
        }

        if (!deleteFileFromLocal(type, uniqueOfferName)) {
        	return result;
        }
        else {
        	// The count starts at 1 for the local deletion, before any remote server is called.
        	count++;
        }
        
        log.info("delete file from List of server:" + allHostServers);
        String[] srcServers = allHostServers.split(COMMA);
        String hostServer = null;
        
       	// The loop begins at the second entry of the host list; with hosts "a,b,c" only b and c
       	// are called, and if both succeed the count becomes 3.
       	for (int i = 1; i < srcServers.length; i++) {
            hostServer = srcServers[i];
            String deleteUrl = "";
    		try {
                deleteUrl = getTargetURL(hostServer, false, ACTION_DELETE) + "&"
                        + ARG_OFFER_NAME + "=" + uniqueOfferName + "&"
                        + ARG_PROMO_TYPE + "=" + type;
                if (serverDelete(deleteUrl)) {
                	count++;
                }
            } catch (Exception e) {
                log.error(e);
            }
        }
        
        // For that example the result so far is "S3".
        result = "S" + count;
        
		// Files on the target servers are only deleted when delete_upper_env is Y.
		count = 0;
		if (VALUE_Y.equalsIgnoreCase(deleteUpperEnv)) {
			log.info("delete file from List of server:" + allTargetServer);
			srcServers = allTargetServer.split(COMMA);
			for (int i = 0; i < srcServers.length; i++) {
				hostServer = srcServers[i];
				String deleteUrl = "";
				try {
					deleteUrl = getTargetURL(hostServer, true, ACTION_DELETE) + "&" + ARG_OFFER_NAME + "="
							+ uniqueOfferName + "&" + ARG_PROMO_TYPE + "=" + type;
					if (serverDelete(deleteUrl)) {
						count++;
					}
				} catch (Exception e) {
					log.error(e);
				}
			}
			
			// With targets "x,y" where only x succeeds, the final result becomes "S3P1".
			result = result + "P" + count;
		}

		log.debug("Exit deleteFromAllServers:" + result);
        return result;
    }
    
   public boolean serverDelete(String serverUrl) {
	   
	   	// Sends the delete request as a plain GET and reports true once the response has been read
	   	// through without an exception; the response text is only logged.
	   	BufferedReader in = null;
	   	boolean result = false;

		try {
			URL url = new URL(serverUrl);
			log.warn("readFromStaging: making call to: " + url);
			URLConnection urlConnection = url.openConnection();
			in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String str = null;
			// Reading the response to its end is what makes the request complete before success is
			// reported.
			while ((str = in.readLine()) != null) {
				log.debug("### Delete Response from PromoServlet.... " +str);
			}
			result = true;
		} catch (Exception exp) {
			log.error("Error occurred during delete call to promoservlet:" + exp);
			exp.printStackTrace();
		} finally {
			try {
				log.debug("*** In finally, after sending data ");

				in.close();
			} catch (Exception e) {
				log.debug("An Error occurred in finally after webapp to webapp call to promoservlet.", e);
				log.error(e);
			}
		}
		return result;	   
   }

    /**
     * <p>
     * Load all promo XML files from disk into the cache.
     *
     * @throws IOException
     */
    public void refreshPromosCacheFromXML() throws IOException {

        log.debug("Inside refreshPromosCacheFromXML.");

        // Types are loaded in the order SMP, ACE, choice, activation; each promo is put into the
        // cache under the key built from its own stored type and name, not from the file's
        // location.
        ArrayList<Promo> promos = getPromoObjects(PROMO_TYPE_SMP);
        for (Promo promo : promos) {
            updatePromosToCache(promo);
        }
        ArrayList<Promo> promosAce = getPromoObjects(PROMO_TYPE_ACE);
        for (Promo promo : promosAce) {
            updatePromosToCache(promo);
        }
        ArrayList<Promo> promosChoice = getPromoObjects(PROMO_TYPE_CHOICE);
        for (Promo promo : promosChoice) {
            updatePromosToCache(promo);
        }
        ArrayList<Promo> promosCd = getPromoObjects(PROMO_TYPE_ACTIVATION);
        for (Promo promo : promosCd) {
            updatePromosToCache(promo);
        }

        log.debug("Exiting refreshPromosCacheFromXML.");
    }

    /**
     * <p>
     * Update promos in memory, to disk as xml and on all host servers.
     *
     * @param promo
     */
    public void updatePromos(Promo promo) {

        log.debug("Inside updatePromos.");

        if (promo == null) {
            log.warn("Promo is null. (in updatePromos)");
            return;
        }

        // The cache is updated first, then the local file, then the other hosts; a failure in one
        // step is logged and does not stop the next.
        updatePromosToCache(promo);

        writePromoXMLFile(promo);

        writePromoToAllSvr(promo);

        log.debug("Exit updatePromos.");
    }

    /**
     * <p>
     * Update cache with promo.
     *
     * @param promo
     */
    public void updatePromosToCache(Promo promo) {

        log.info("Inside updatePromosToCache.");

        if (promo == null) {
            log.warn("Promo is null.");
            return;
        }

        try {
            // Cache errors are logged and swallowed, so callers cannot tell whether the promo was
            // stored.
            RefdataCacheUtils.addObjectToCache(
                    getCacheKey(promo.getPromotype(), promo.getUniqueOfferName()), promo);
        } catch (Exception e) {
            log.error(e);
        }

    }

    /**
     * Write promo.
     *
     * @param promo
     */
    public void writePromoXMLFile(Promo promo) {

        log.info("Inside writePromoXMLFile.");

        if (promo == null) {
            log.warn("Promo is null.");
            return;
        }

        try {
            // The target path comes from the promo's own type and offer name, so each type's files
            // land in their own sub-directory.
            ObjectUtil.sendObject( getLocalCacheFileName(promo.getPromotype(),
                    promo.getUniqueOfferName()), promo);
        } catch (IOException e) {
            log.error(e);
        }

    }

    /**
     * Get the key for storing and accessing the cache.
     *
     * @param promoType
     * @param uniqueOfferName
     * @return key to identify and store the cache object.
     */
    public static final String getCacheKey(String promoType, String uniqueOfferName) {
        // No separator is added: type "smp_offers" and offer "spring10" give the key
        // "promossmp_offersspring10".
        return (PROMOS + promoType + uniqueOfferName);
    }

    /**
     * @param promotype
     * @param uniqueFileName
     * @return path of the local promo XML file
     */
    public static String getLocalCacheFileName(String promotype, String uniqueFileName) {
        // For type "smp_offers" and name "spring10" this is the cache directory followed by
        // "promos/smp_offers/spring10" and the XML extension.
        String fileName = RefdataUtil.getRefdataCacheDirectory()
                + PROMOS + "/" + promotype + "/" + uniqueFileName + RefdataUtil.XML_FILE_EXTENSION;
        log.info("Promo LocalCacheFileName:" +fileName);
        return fileName;
    }

    public void writePromoToAllSvr(Promo promo) {

        log.info("Inside writePromoToAllSvr.");

        if (promo == null) {
            log.warn("Promo is null.");
            return;
        }

        // Every host in the list is sent a put with copyToCache=N, so the receiving servers get
        // the promo but are asked not to place it in their cache.
        String[] srcServers = allHostServers.split(COMMA);
        String hostServer = srcServers[0];
        for (int i = 0; i < srcServers.length; i++) {
            hostServer = srcServers[i];
            //No need to promote to local server
            if (!(CoreUtils.getSwimLaneName().trim().equals(hostServer))) {
                try {
                    promotePromo(promo, getTargetURL(hostServer, false, ACTION_PUT));
                } catch (IOException e) {
                    log.error(e);
                }

            }
        }
    }

    public static ArrayList<Promo> getPromoObjects(String type) {
        // Reads every promo file found in one type's sub-directory, newest first.
        String dirName = RefdataUtil.getRefdataCacheDirectory()
                + PROMOS + "/" + type;
        ArrayList<Promo> promos = new ArrayList<>();
        try {
            log.info("dirName:" + dirName);
            File folder = new File(dirName);
            File[] listOfFiles = folder.listFiles();
            // A missing or unreadable directory makes listFiles return null, which reaches the
            // outer catch, so the method returns an empty list.
            listOfFiles = getDateSortedFiles(listOfFiles);
            String fileName = "";
            for (int i = 0; i < listOfFiles.length; i++) {
                // Only regular files ending in ".xml", ".Xml" or ".XML" are read; other spellings
                // of the extension are ignored.
                if (listOfFiles[i].isFile()
                        && (listOfFiles[i].getName().endsWith(".xml")
                        || listOfFiles[i].getName().endsWith(".Xml")
                        || listOfFiles[i].getName().endsWith(".XML"))) {
                    try {
                        fileName = listOfFiles[i].getCanonicalPath();
                        // A file that fails to load is logged and skipped, so one bad file does
                        // not stop the rest of the directory.
                        Promo promo = (Promo) ObjectUtil.receiveObject( fileName);
                        if (promos != null) {
                            log.info("offerName: " + promo.getUniqueOfferName());
                            promos.add(promo);
                        }
                    } catch (Exception e) {
                        log.error("Exception retreving this file:" + fileName);
                        log.error(e);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
        }

        return promos;

    }

    /** Sort files by last modified time, newest first. */
    public static File[] getDateSortedFiles(File[] files) {
        // A null array is passed back unchanged rather than sorted.
        if (files == null) {
            return null;
        }
        // Orders by last-modified time with the newest file first; files with equal times compare
        // as 0 and keep their relative order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(final File o1, final File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });
        return files;
    }

    /**
     * @param type
     * @param uniqueOfferName
     * @return true if the file is gone afterwards
     */
    public static boolean deleteFileFromLocal(String type, String uniqueOfferName) {
        String fileToDelete = getLocalCacheFileName(type, uniqueOfferName);
        log.debug("Inside deleteFileFromLocal.");

        try {
            File target = new File(fileToDelete);
            // A file that is already absent counts as success, so repeated deletes of the same
            // promo still return true.
            if (!target.exists()) {
                log.info("File " + fileToDelete + " is not present");
                return true;
            } else {
                if (target.delete()) {
                    log.info("** Deleted " + fileToDelete + " **");
                    return true;
                } else {
                    log.info("Failed to delete " + fileToDelete);
                    return false;
                }
            }
        } catch (SecurityException e) {
            log.error("Unable to delete " + fileToDelete, e);
            return false;
        }
    }

    /**
     * <p>
     * Promote promo to the first target server.
     *
     * @param type
     * @param uniqueOfferName
     * @return true if success.
     * @throws IOException
     */
    public boolean promotePromo(String type, String uniqueOfferName) throws IOException {
        //Get the local promo
        Promo aPromo = getPromo(type, uniqueOfferName);
        // Only the first target server is used, with a put and copyToCache=Y.
        String[] trgServers = allTargetServer.split(COMMA);
        return promotePromo(aPromo, getTargetURL(trgServers[0]));

    }

    private static final String getTargetURL(String targetServer) {
        return getTargetURL(targetServer, true);
    }

    private static final String getTargetURL(String targetServer, boolean copyToCache, String action) {
        targetServer = (targetServer == null) ? null : targetServer.trim();
        String targetUrl;
        // An empty or blank server entry gives a null URL instead of a malformed one.
        if (targetServer == null || targetServer.isEmpty()) {
            log.error("In getTargetURL, targetServer is null, check properties file");
            return null;
        }

        targetUrl = "http://" + targetServer + PROMO_SERVLET
                    + ARG_ACTION + "=" + action;

        if (copyToCache) {
            targetUrl += "&" + COPY_TO_CACHE + "=" + VALUE_Y;
        } else {
            targetUrl += "&" + COPY_TO_CACHE + "=" + VALUE_N;

        }
        log.info("targetUrl:" + targetUrl);
        return targetUrl;
    }

    private static final String getTargetURL(String targetServer, boolean copyToCache) {
        return getTargetURL(targetServer, copyToCache, ACTION_PUT);
    }

    /**
     * @param aPromo
     * @param targetUrl
     * @return true if the promo was sent.
     * @throws IOException
     */
    public static boolean promotePromo(Promo aPromo, String targetUrl) throws IOException {

        BufferedReader in = null;
        boolean result = false;
        log.info("Promoting to:" + targetUrl);

        try {

            URL url = new URL(targetUrl);
            URLConnection urlConnection = null;

            urlConnection = url.openConnection();

            // The promo is written into the request body, so output must be enabled before the
            // output stream is opened.
            urlConnection.setRequestProperty("content-type", "application/xml");
            log.debug("*** Getting ready to send the promo object ");
            urlConnection.setDoOutput(true);
            ObjectUtil.sendObject( urlConnection.getOutputStream(), aPromo);
            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String str = null;
            // Opening and draining the input stream sends the request and waits for the servlet's
            // answer, which is only logged.
            while ((str = in.readLine()) != null) {
                log.debug("### Response from PromoReceiverServlet.... " + str);
            }
            // True only when sending and reading the response both finished without an exception.
            result = true;

        } catch (Exception exp) {
            log.error("Error occurred during webapp to webapp call to promoservlet : " + exp);
            exp.printStackTrace();
        } finally {
            try {
                log.debug("*** In finally, after sending data ");
                in.close();
            } catch (Exception e) {
                log.debug("An Error occurred in finally after webapp to webapp call to promoservlet.", e);
                log.error(e);
            }
        }

        return result;

    }

    /**
     * <p>
     * Promote promo obj. itself.
     *
     * @param aPromo Promo obj. of concrete implementation.
     * @return count of success copies.
     * @throws IOException
     */
    public static int copyToAllServers(Promo aPromo) throws IOException {
        int result = 0;
        log.info("List of server to be promoted:" + allTargetServer);
        // The first target is sent a put with copyToCache=Y and the rest with copyToCache=N.
        String[] trgServers = allTargetServer.split(COMMA);
        String targetServer = trgServers[0];
        if (promotePromo(aPromo, getTargetURL(targetServer))) {
            result++;
        } else {
            return 0;// Bail if the first server cannot be reached
        }

        // Later failures only lower the count: with targets "t1,t2,t3" where t1 and t3 succeed and
        // t2 fails, the result is 2.
        for (int i = 1; i < trgServers.length; i++) {
            targetServer = trgServers[i];
            if (promotePromo(aPromo, getTargetURL(targetServer, false))) {
                result++;
            }
        }
        return result;
    }

    /**
     * <p>
     * Promote to all servers.
     *
     * @param type
     * @param uniqueOfferName
     * @return result code for the number of server's able to promote to.
     * @throws IOException
     */
    public static int copyToAllServers(String type, String uniqueOfferName) throws IOException {

        // Going through getInstance also makes sure init has filled the target server list before
        // it is split.
        Promo aPromo = getInstance().getPromo(type, uniqueOfferName);
        return copyToAllServers(aPromo);

    }

}
