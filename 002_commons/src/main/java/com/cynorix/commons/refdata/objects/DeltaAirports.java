package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton cache of airports, held both as a list and as a map keyed by airport code.
 */
public class DeltaAirports  extends AbstractRefdataObject  implements RefdataObject 
{
	private static final DeltaLogger log = new DeltaLogger(DeltaAirports.class.getName());
	public static final String DELTA_AIRPORTS_COLLECTION_NAME = "DeltaAirports"; 
	public static final String DELTA_AIRPORTS_CACHE_FILE = "deltaairports";
	/**
	 * Set once by create(); hasInstance reads it so that refresh never triggers the first load.
	 */
	protected static DeltaAirports instance = null;
	private volatile HashMap<String,DeltaAirport> deltaAirportsByAirportCode = new HashMap<String,DeltaAirport>();
	private volatile ArrayList<DeltaAirport> deltaAirports = new ArrayList<DeltaAirport>();

	public static class DeltaAirport implements Serializable
	{
			private static final long serialVersionUID = 1L;
			private String airportCode = "";
			private String icaoAirportCode = "";
			/*tsoagLongitudeDecimalQuantity - Longitude Decimal*/ 
			private String tSOAGLongitudeDecimalQuantity = "";
			/*tsoagLatitudeDecimalQuantity - Latitude Decimal*/
			private String tSOAGLatitudeDecimalQuantity = "";
			
			/**
			 * This Method returns Airport Code
			 */
			public String getAirportCode() 
			{
				return airportCode;
			}
			/*
			 * @param airportCode the airportCode to set
			 */
			public void setAirportCode(String airportCode) 
			{
				this.airportCode = airportCode;
			}

			public String getIcaoAirportCode() 
			{
				return icaoAirportCode;
			}

			public void setIcaoAirportCode(String icaoAirportCode) 
			{
				this.icaoAirportCode = icaoAirportCode;
			}

			public String getTSOAGLongitudeDecimalQuantity() {
				return tSOAGLongitudeDecimalQuantity;
			}
			public void setTSOAGLongitudeDecimalQuantity(String longtitudeDecimal) {
				tSOAGLongitudeDecimalQuantity = longtitudeDecimal;
			}
			public String getTSOAGLatitudeDecimalQuantity() {
				return tSOAGLatitudeDecimalQuantity;
			}
			public void setTSOAGLatitudeDecimalQuantity(String latitudeDecimal) {
				tSOAGLatitudeDecimalQuantity = latitudeDecimal;
			}
	}
	
	/**
	 * Loads the airports from refdata, logging any failure.
	 */
	protected void init() 
	{
		try 
		{
			refreshDeltaAirportsFromRefdata();
		} 
		catch (Exception e) 
		{
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}


	/*
	 * Hiding the ability to instantiate this class.
	 */
	protected DeltaAirports() 
	{
		setCollectionName(DELTA_AIRPORTS_COLLECTION_NAME);
		// The first getInstance call performs the load. Failures are logged, and the instance may
		// then hold no airports.
		init();
	}

	
	/**
	 * @return AirPorts HashMap By Airport Code
	 */
	private HashMap<String, DeltaAirport> getDeltaAirportsByAirportCode()
	{
		return this.deltaAirportsByAirportCode;
	}
	
	/**
	 * Merges into the entry for airportCode, creating it first if it is missing. A null argument
	 * leaves that field as it was; for example, passing only a latitude keeps the existing ICAO
	 * code. A null airportCode does nothing.
	 */
	private void updateDeltaAirport(String airportCode, String iCAOAirportCode, String tSOAGLongitudeDecimalQuantity, String tSOAGLatitudeDecimalQuantity ) {
		if (airportCode != null) {
			DeltaAirport deltaAirport = deltaAirportsByAirportCode.get(airportCode);
			if (deltaAirport == null) {
				deltaAirport = new DeltaAirport();
				deltaAirport.setAirportCode(airportCode);
				deltaAirports.add(deltaAirport);
				deltaAirportsByAirportCode.put(deltaAirport.getAirportCode(), deltaAirport);
			}

			if (iCAOAirportCode != null) {
				deltaAirport.setIcaoAirportCode(iCAOAirportCode);
			}

			if (tSOAGLongitudeDecimalQuantity != null) {
				deltaAirport.setTSOAGLongitudeDecimalQuantity(tSOAGLongitudeDecimalQuantity);
			}

			if (tSOAGLatitudeDecimalQuantity != null) {
				deltaAirport.setTSOAGLatitudeDecimalQuantity(tSOAGLatitudeDecimalQuantity);
			}
		}
	}

	
	public static String getTSOAGLatitudeDecimalQuantity(String airportCode) 
	{
		String latitude = null;
		// Returns null for a null code, an empty cache or an unknown airport.
		if (airportCode != null)
		{
			DeltaAirport deltaAirport =null;
			HashMap<String, DeltaAirport> deltaAirportsByAirportCode = getInstance().getDeltaAirportsByAirportCode();
			if (deltaAirportsByAirportCode != null && !deltaAirportsByAirportCode.isEmpty()) 
			{			
				deltaAirport = deltaAirportsByAirportCode.get(airportCode);
			}
			if (deltaAirport != null ) 
			{
				latitude = deltaAirport.getTSOAGLatitudeDecimalQuantity();
			}
		}
		return latitude;
	}
	public static String getTSOAGLongitudeDecimalQuantity(String airportCode) 
	{
		String longitude = null;
		if (airportCode != null)
		{
			DeltaAirport deltaAirport =null;
			HashMap<String, DeltaAirport> deltaAirportsByAirportCode = getInstance().getDeltaAirportsByAirportCode();
			if (deltaAirportsByAirportCode != null && !deltaAirportsByAirportCode.isEmpty()) 
			{			
				deltaAirport = deltaAirportsByAirportCode.get(airportCode);
			}
			if (deltaAirport != null ) 
			{
				longitude = deltaAirport.getTSOAGLongitudeDecimalQuantity();
			}
		}
		return longitude;
	}
	
	
	/**
	 * get icao Airport Code
	 * 
	 * @param airportCode - key and MUST match a proper Airport Code 
	 * @return icao Airport Code
	 */
	public static String getIcaoAirportCode(String airportCode) 
	{
		String icaoAirportCode = null;
		if (airportCode != null)
		{
			DeltaAirport deltaAirport =null;
			HashMap<String, DeltaAirport> deltaAirportsByAirportCode = getInstance().getDeltaAirportsByAirportCode();
			if (deltaAirportsByAirportCode != null && !deltaAirportsByAirportCode.isEmpty()) 
			{			
				deltaAirport = deltaAirportsByAirportCode.get(airportCode);
			}
			if (deltaAirport != null ) 
			{
				icaoAirportCode = deltaAirport.getIcaoAirportCode();
			}
		}
		return icaoAirportCode;
	}	
	
	/**
	 * Return the singleton instance of an DeltaAirports Node.
	 * 
	 * @return Instacnce DeltaAirports
	 */
	public static DeltaAirports getInstance() 
	{		
			
		// The unlocked fast path is re-checked inside the synchronized create(), so only one
		// instance is built.
		if (instance == null) 
		{
			instance = create();
		}
		return instance;
	}

	private static synchronized DeltaAirports create()
	{	
		
		if (instance == null) 
		{

			instance = new DeltaAirports();		
			
		}
		
		return instance;
	}

	/**
	 * Check if instance has been previously created. This method can be used in advance to avoid cost creation call getInstance().
	 * @return true if instance is created
	 */
	public static boolean hasInstance() 
	{
		if (instance != null) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}

	/**
	 * Refresh internal airport cache.
	 * @throws Exception
	 */

	public static void refresh() throws Exception 
	{
		try 
		{
			// Refreshes only an existing instance. Exceptions are logged, not rethrown.
			if (hasInstance()) 
			{
				getInstance().refreshDeltaAirportsFromRefdata();
			} 
		} 
		catch (Exception e) 
		{
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}

	/**
	 * get the local cache file name
	 * @return file name
	 */
	public static String getLocalCacheFileName() 
	{	
		// Built from the cache directory, then "deltaairports", then the XML extension.
		return RefdataUtil.getRefdataCacheDirectory() + DELTA_AIRPORTS_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}	
	/**
	 * Clear up the cache map.
	 */
	public void clearCache() 
	{
		this.deltaAirportsByAirportCode.clear();
		this.deltaAirports.clear();
	}

	/**
	 * This method will take a list of Delta Airports and setup the HashMaps.
	 * @param allDeltaAirportsList
	 */
	private void initDeltaAirPorts(ArrayList<DeltaAirport> allDeltaAirportsList)
	{ 	
		// A null or empty list returns before the cache is replaced, keeping the current data.
		if (allDeltaAirportsList != null && !allDeltaAirportsList.isEmpty()) 
		{

			int iDeltaAirportsSize =0;
			if (allDeltaAirportsList != null && !allDeltaAirportsList.isEmpty()) 
			{
				iDeltaAirportsSize = allDeltaAirportsList.size();
				if (log.isEnabledFor(DeltaLogger.DEBUG)) 
				{
					log.debug("Setting Delta AirPorts cache: size= " + iDeltaAirportsSize);
				}

			}
			// New collections are filled and then swapped in, so concurrent lookups see either
			// the old cache or the complete new one.
			HashMap<String,DeltaAirport> newAirportsByCode = new HashMap<String,DeltaAirport>();
			ArrayList<DeltaAirport> newAirports = new ArrayList<DeltaAirport>();

			for (int i = 0; i < iDeltaAirportsSize; i++) 
			{
				DeltaAirport deltaAirports = allDeltaAirportsList.get(i);
				// Null airports are skipped. A repeated airport code replaces the map entry, but
				// both objects stay in the list.
				if (deltaAirports != null) 
				{
					newAirports.add(deltaAirports);
					newAirportsByCode.put(deltaAirports.getAirportCode(), deltaAirports);
				}
			}
			this.deltaAirports = newAirports;
			this.deltaAirportsByAirportCode = newAirportsByCode;
		}		
	}
	
	/**
	 * This method will pull the list of Delta AirPorts from refdata.
	 * If the refresh fails, do not refresh the cache hash map, preferring the old data.
	 * @throws IOException
	 */
	public void refreshDeltaAirportsFromRefdata() throws IOException
	{
		// This is a reference to the current list, which a refill replaces rather than empties in
		// place; it is not a copy.
		ArrayList<DeltaAirport> allAirportsBackup = deltaAirports; 	
		InputStream refdataInputStream = null;
		ArrayList<DeltaAirport> allDeltaAirportsList = null;
		int iArptListSize = 0;
		
		try
		{
			allDeltaAirportsList = (ArrayList<DeltaAirport>) RefdataCacheUtils.getObjectFromCache(DELTA_AIRPORTS_CACHE_FILE);
			// The refdata stream is tried only when the grid is empty and CoreUtils.isDvlRadEnv()
			// is true. Otherwise an empty grid result goes straight to the local file.
			if((allDeltaAirportsList == null || allDeltaAirportsList.isEmpty()) && CoreUtils.isDvlRadEnv()){
				log.info("DeltaAirports: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_AIRPORTS_COLLECTION_NAME, "");
				allDeltaAirportsList = (ArrayList<DeltaAirport>) ObjectUtil.receiveObject(refdataInputStream);
			}
			if(allDeltaAirportsList!=null && !allDeltaAirportsList.isEmpty())
			{
				initDeltaAirPorts(allDeltaAirportsList);
				iArptListSize = allDeltaAirportsList.size();
				log.info("DeltaAirports: Fetched from Server Cache(RefdataApp) size is " + iArptListSize);
			}
			else
			{
				refreshDeltaAirportsFromLocalCache();
			}		
		}
		catch(IOException ioEx)
		{			
			// Reassigns only the list; the map keeps whatever state the failure left.
			deltaAirports = allAirportsBackup;
			refreshDeltaAirportsFromLocalCache();
			throw ioEx;
		}
		finally
		{
			// Runs on every path; the stream is still null when the grid cache or the local file
			// supplied the data.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}
	/**
	 * This method retrives the Delta Airports cache from the local cache file and ready the object list.
	 * After that, it will refresh the HashMaps.
	 * @throws IOException
	 */
	public void refreshDeltaAirportsFromLocalCache() throws IOException
	{	  
		if (log.isEnabledFor(DeltaLogger.DEBUG)) 
		{
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
						
		// A null or empty file result leaves the cache unchanged.
		ArrayList<DeltaAirport> allAirportsList = (ArrayList<DeltaAirport>) ObjectUtil.receiveObject(getLocalCacheFileName());
		if(allAirportsList!=null && !allAirportsList.isEmpty())
		{
			log.info( "Retrieved from local xml " + allAirportsList.size() + " DeltaAirports");
			initDeltaAirPorts(allAirportsList);
		}
	}

	/**
	 * This method will perform the task of marshalling the Delta Airports cache list to the local cache file.
	 * @throws IOException
	 */
	public void updateDeltaAirportsToLocalCache()throws IOException
	{
		// Only the list is written; the map is derived from it on load.
		ObjectUtil.sendObject(getLocalCacheFileName(), deltaAirports);
	}
	
	/**
	 * This method will write the current Delta Airports to the local cache file
	 * @throws IOException
	 */
	public static void updateLocalCache()throws IOException 
	{
		getInstance().updateDeltaAirportsToLocalCache();
	}
}
