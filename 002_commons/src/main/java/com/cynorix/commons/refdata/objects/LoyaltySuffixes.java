package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton holder for the loyalty suffix list. Suffixes come from the Object Grid cache first,
 * then the refdata service, then the local cache file. A failed refresh leaves the previous list
 * in place.
 */
public class LoyaltySuffixes extends AbstractRefdataObject implements RefdataObject 
{
	private static final DeltaLogger log =  new DeltaLogger(LoyaltySuffixes.class.getName());
	/**
	 * The Collection Name
	 */
	public static final String LOYALTY_SUFFIXES_COLLECTION_NAME = "LoyaltySuffixes";
	/**
	 * The Cache File Name, stored under the refdata cache directory
	 */
	public static final String LOYALTY_SUFFIXES_CACHE_FILE = "loyaltysuffixes";
	/**
	 * Instance Reference
	 */
	protected static LoyaltySuffixes instance = new LoyaltySuffixes();
	/**
	 * String list of all suffixes
	 */
	private volatile String[] suffixes;
		
	/**
	 * Constructor
	 */
	protected LoyaltySuffixes() 
	{
	 	// Cleared before init() so addSuffix starts from an empty list.
	 	suffixes = null;
		setCollectionName(LOYALTY_SUFFIXES_COLLECTION_NAME);
		init();
	}
	/**
	 * Loads the suffixes from refdata; failures are logged.
	 */
	protected void init()
	{
		try 
		{
			// A failure here is only logged, so getLoyaltySuffixes() may return null after
			// construction.
			refreshLoyaltySuffixesFromRefdata();
		}
		catch (Exception e) {
			log.log("Exception occured refreshing from Server Side ", e);			
		}

	}
	/**
	 * Return the current list of loyalty suffixes
	 * 
	 * @return String[]
	 */
	public String[] getLoyaltySuffixes() 
	{
		// Returns the live array, not a copy, so callers see later changes only if they fetch
		// again.
		return suffixes;
	}
	
	/**
	 * Set the new list of loyalty suffixes
	 * 
	 * @param suffixes
	 */
	private void setLoyaltySuffixes(String[] suffixes) 
	{
		this.suffixes = suffixes;
	}
	
	/**
	 * Add a Suffix to the suffixes list
	 * 
	 * @param suffix
	 */
	private void addSuffix(String suffix) 
	{
		// Null suffixes are skipped. Empty strings and duplicates are kept.
		if (suffix != null) {
			List<String> suffixesList;
			if (suffixes == null) {
				suffixesList = new ArrayList<String>();
			}
			else {
				// Rebuilds the whole array on each add. Loading n suffixes copies about n*n/2
				// elements, for example 100 suffixes take about 5,000 element copies.
				suffixesList = new ArrayList<String>(Arrays.asList(suffixes));
			}
			suffixesList.add(suffix);
			suffixes = suffixesList.toArray(new String[suffixesList.size()]);
		}
	}
	
	/**
	 * Return the String List of Loyalty Suffixes
	 * 
	 * @return String[]
	 */
	public static String[] getSuffixes()
	{
		return getInstance().getLoyaltySuffixes();
	}
	
	/**
	 * Return the Singleton Instance
	 * 
	 * @return LoyaltySuffixes
	 */
	public static LoyaltySuffixes getInstance() 
	{
		// Unsynchronized fast path. Only create() holds the class lock, and it re-checks null so
		// only one instance is built.
		if(instance == null)
		{
			instance =  create();
		}
		return instance;
	}
		
	private static synchronized LoyaltySuffixes create() 
	{
		if (instance == null) 
		{
			instance = new LoyaltySuffixes();
		}
		return instance;
	}

	public static boolean hasInstance() 
	{
		return instance != null;
	}
	/**
	 * 1 - First call refresh() from refdata cache
	 * 2 - If this fails, then use the local cache as an alternative
	 * 3 - If there is no local cache, then the app will leave as is!
	 * 
	 * @throws Exception
	 */
	public static void refresh() throws Exception 
	{
		 
		// Any exception, including IOException, is swallowed here, so callers never see this
		// method throw. It is a no-op when there is no instance.
		try 
		{
			if (hasInstance()) {
				getInstance().refreshLoyaltySuffixesFromRefdata();
			}
		}
		catch (Exception e) {
		}

	}
	
	/**
	 * Loads the suffixes from the local cache file, if it has any.
	 *
	 * @throws IOException 
	 */
	public void refreshLoyaltySuffixesFromLocalCache() throws IOException 
	{		
		Object refdataObj = null;
		String[] loyaltySuffixesArray = null;
		
		if (log.isEnabledFor(DeltaLogger.DEBUG))
			log.debug("Loading from file: " + getLocalCacheFileName() );
		refdataObj = ObjectUtil.receiveObject(getLocalCacheFileName());
		// Throws ClassCastException if the file holds something other than a String[]. That is not
		// an IOException, so refreshLoyaltySuffixesFromRefdata will not restore its backup in that
		// case.
		loyaltySuffixesArray = (String[]) refdataObj;
		// A null or empty file leaves the current suffixes unchanged.
		if ((loyaltySuffixesArray != null) && (loyaltySuffixesArray.length > 0)) 
		{
			initLoyaltySuffixes(loyaltySuffixesArray);
			log.info("LoyalySuffixes:Completed loading from local map " + loyaltySuffixesArray.length + " suffixes");
		}

	}
	/**
	 * Returns the path of the local cache file for the loyalty suffixes.
	 */
	public static String getLocalCacheFileName()
	{
		String fileName = null;
		fileName = RefdataUtil.getRefdataCacheDirectory() + LOYALTY_SUFFIXES_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
		return fileName;
	}
	/**
	 * This method sets the loyaltysuffixes data into cache.
	 * @param loyaltySuffixesArray
	 */
	private void initLoyaltySuffixes(String[] loyaltySuffixesArray)
	{
		// An empty input never clears existing data. This guard is what lets a blank source fall
		// through to the next one.
		if(loyaltySuffixesArray == null || loyaltySuffixesArray.length==0){
			return;
		}
		int iLoyaltySuffixesArrayLength = 0; 
		if (loyaltySuffixesArray != null && loyaltySuffixesArray.length > 0) {
			iLoyaltySuffixesArrayLength = loyaltySuffixesArray.length;
			if (log.isEnabledFor(DeltaLogger.DEBUG))
				log.debug("Setting LoyaltyPrefixes cache: size= " + iLoyaltySuffixesArrayLength);
		}
		// Built in a local list and published once, so the incoming array replaces the old list
		// and readers never see a partial one.
		List<String> newSuffixesList = new ArrayList<String>();
		for (int i = 0; i < iLoyaltySuffixesArrayLength; i++) 
		{
			String suffixes = loyaltySuffixesArray[i];
			if (suffixes != null) {
				newSuffixesList.add(suffixes);
			}
		}
		this.suffixes = newSuffixesList.isEmpty() ? null : newSuffixesList.toArray(new String[newSuffixesList.size()]);
		

	}
	/*
	 * 1 - First call refresh() from refdata cache (Object Grid)
	 * 2 - If this fails, then use the Server cache as an alternative
	 * 3 - If there is no Server cache, then use the local cache as an alternative
	 * 4 - If there is no local cache, then the app will leave as is!
	 * 
	 * @throws IOException 
	 */
	public void refreshLoyaltySuffixesFromRefdata() throws IOException 
	{
		// Keeps a reference to the current array. The array is replaced, never mutated in place,
		// so restoring this reference restores the old data.
		String[] allSuffixesBackup = suffixes;
		InputStream refdataInputStream = null;
		Object refdataObj = null;
		String[] loyaltySuffixesArray = null;

		try 
		{
			refdataObj = RefdataCacheUtils.getObjectFromCache(LOYALTY_SUFFIXES_CACHE_FILE);
			
			if(refdataObj != null){
				loyaltySuffixesArray = (String[])refdataObj;				
			}
			// An empty grid result counts the same as a missing one and triggers a fetch from the
			// refdata service.
			if(loyaltySuffixesArray == null || loyaltySuffixesArray.length == 0){
				log.info("LoyalySuffixes: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(LOYALTY_SUFFIXES_COLLECTION_NAME, "");
				refdataObj = ObjectUtil.receiveObject(refdataInputStream);
				loyaltySuffixesArray = (String[]) refdataObj;
			}
			
			// If the service also gives nothing, fall back to the local file, which in turn leaves
			// data as is if it is empty.
			if (loyaltySuffixesArray != null && loyaltySuffixesArray.length > 0) {
				initLoyaltySuffixes(loyaltySuffixesArray);
				log.info("LoyalySuffixes:Completed loading from refdata " + loyaltySuffixesArray.length + " suffixes");
			}
			else {
				refreshLoyaltySuffixesFromLocalCache();
			}
		}
		catch (IOException ioEx) {
			// Only IOException restores the backup. Other exceptions, such as a bad cast,
			// propagate without it.
			this.suffixes = allSuffixesBackup;
			refreshLoyaltySuffixesFromLocalCache();
			throw ioEx;
		}
		finally
		{
			// Runs on every path, including when no stream was ever opened.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}

	/**
	 * Save to Local Cache (entire CollectionCache)
	 * 
	 * @throws IOException 
	 */
	public void updateLoyaltySuffixesToLocalCache() throws IOException 
	{
		// Writes the current array, which may be null if nothing has loaded yet.
		ObjectUtil.sendObject(getLocalCacheFileName(), suffixes);
	}
	
	/**
	 * Update the Local Cache with the Current Collection
	 * 
	 * @throws IOException 
	 */
	public static void updateLocalCache() throws IOException 
	{
		getInstance().updateLoyaltySuffixesToLocalCache();
	}	
	
	public static void main(String[] args) 
	{
		testSuffix();		
	}
	
	private static void testSuffix()
	{
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("TEST LoyaltySuffixes: " + getSuffixes());
			String[] suffixesArray = getSuffixes();
			List<String> suffixesList = new ArrayList<String>(Arrays.asList(suffixesArray));				
			log.debug("TEST LoyaltySuffixes: "+ suffixesList);
		}
	}
	
	/* 
	 * Test helper: adds the suffixes found in a local XML file
	 */
	
	public static void getTestDataFromXML(){

		File xmlFile = null;
		DocumentBuilderFactory	dbFactory = null;
		DocumentBuilder			dBuilder;
		Document 				doc;
		
		xmlFile     = new File("/temp/LoyaltySuffixes.xml");
		
		dbFactory = DocumentBuilderFactory.newInstance();
		
		try{
			
			// Rejects DOCTYPE declarations so the test file cannot pull in external entities.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();
			
		}catch(ParserConfigurationException ePCExcpn){
			log.debug("new Doc builder failed");
			return;
		}
		
		
		
		try{
			doc = dBuilder.parse(xmlFile);
			
		}catch(SAXException eSAXexcpn){
			log.debug("builder.parse failed");
			return;
		}catch(IOException eIOexcpn){
			log.debug("builder.parse failed");
			return;
		}
		
		
		
		

		
		doc.getDocumentElement().normalize();
		log.debug("Root element :" + doc.getDocumentElement().getNodeName());

		NodeList nList = doc.getElementsByTagName("SuffixResponse");
		if(nList != null && nList.getLength()>0){

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				// Every SuffixResponse match is an element, since getElementsByTagName returns
				// only elements.
				Element element = (Element) nNode;

				// getAttribute returns an empty string, not null, when the attribute is missing,
				// so an empty suffix is added.
				String suffix = element.getAttribute("Suffix");

				log.debug("suffix " + suffix + " added..." + temp);
				getInstance().addSuffix(suffix);
			}
		}
	}

}
