package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton cache of aircraft types, held both as a list in load order and as a map keyed by Delta
 * aircraft type code.
 */
public class DeltaAircraftTypes  extends AbstractRefdataObject  implements RefdataObject 
{
	private static final DeltaLogger log = new DeltaLogger(DeltaAircraftTypes.class.getName());
	public static final String DELTA_AIRCRAFT_TYPE_COLLECTION_NAME = "DeltaAircraftTypes"; 
	public static final String DELTA_AIRCRAFT_TYPE_CACHE_FILE = "deltaaircrafttype";
	/**
	 * Set once by create(); hasInstance reads it to decide whether a refresh has anything to
	 * refresh.
	 */
	protected static DeltaAircraftTypes instance = null;
	private volatile HashMap<String,DeltaAircraftType> deltaAirCraftsTypeByAircraftTypeCode = new HashMap<String,DeltaAircraftType>();
	private volatile ArrayList<DeltaAircraftType> deltaAircraftTypes = new ArrayList<DeltaAircraftType>();

	public static class DeltaAircraftType implements Serializable
	{
			private static final long serialVersionUID = 1L;
			private String deltaAircraftTypeCode = "";
			private String industryStandardAircraftTypeCode = "";
			private String deltaAircraftTypeName = "";
			
			/* TOC fleet type code  */
			private String tOCFleetTypeCode = "";
			
			private String equipmentName = "";
			
			/*
			 * This method returns deltaAircraftType Code
			 */
			public String getDeltaAircraftTypeCode() 
			{
				return deltaAircraftTypeCode;
			}
			/*
			 * @param deltaAircraftTypeCode the deltaAircraftTypeCode to set
			 */
			public void setDeltaAircraftTypeCode(String deltaAircraftTypeCode) 
			{
				this.deltaAircraftTypeCode = deltaAircraftTypeCode;
			}
			/**
			 * Get the industry standard aircraft type code.
			 * 
			 * @return the industryStandardAircraftTypeCode
			 */
			public String getIndustryStandardAircraftTypeCode() 
			{
				return industryStandardAircraftTypeCode;
			}
			/**
			 * Set the industry standard aircraft type code.
			 *
			 * @param industryStandardAircraftTypeCode the industryStandardAircraftTypeCode to set
			 */
			public void setIndustryStandardAircraftTypeCode(
					String industryStandardAircraftTypeCode) 
			{
				this.industryStandardAircraftTypeCode = industryStandardAircraftTypeCode;
			}
			
			/**
			 * @return the deltaAircraftTypeName
			 */
			public String getDeltaAircraftTypeName()
			{
				return deltaAircraftTypeName;
			}
			
			/**
			 * @param deltaAircraftTypeName the deltaAircraftTypeName to set
			 */
			public void setDeltaAircraftTypeName(String deltaAircraftTypeName)
			{
				this.deltaAircraftTypeName = deltaAircraftTypeName;
			}
			
			public String getTOCFleetTypeCode() 
			{
				return tOCFleetTypeCode;
			}
			public void setTOCFleetTypeCode(String fleetTypeCode) 
			{
				tOCFleetTypeCode = fleetTypeCode;
			}
			public String getEquipmentName() 
			{
				return equipmentName;
			}
			public void setEquipmentName(String equipmentName) 
			{
				this.equipmentName = equipmentName;
			}
	}

	
	/**
	 * Loads the aircraft types from refdata, logging any failure.
	 */
	protected void init() 
	{
		try 
		{
			refreshDeltaAircraftTypesFromRefdata();
		} 
		catch (Exception e) 
		{
			log.log("Exception occured refreshing from Server Side ", e);
		}
	}


	/*
	 * Hiding the ability to instantiate this class.
	 */
	protected DeltaAircraftTypes() 
	{
		// Loading runs inside the constructor, so the first getInstance call pays for the fetch. A
		// failed load is only logged, and the instance may then hold no types.
		setCollectionName(DELTA_AIRCRAFT_TYPE_COLLECTION_NAME);
		init();
	}

	
	/**
	 * @return Aircraft Types HashMap By Aircraft Type Code
	 */
	private HashMap<String, DeltaAircraftType> getDeltaAirCraftsTypeByAircraftTypeCode()
	{
		return this.deltaAirCraftsTypeByAircraftTypeCode;
	}
	
	/**
	 * get industry standard Aircraft Type Code
	 * 
	 * @param deltaAircraftTypeCode - key and MUST match a proper Delta Aircraft Type Code
	 * @return Industry Standard Aircraft Type Code
	 */
	public static String getIndustryStandardAircraftTypeCode(String deltaAircraftTypeCode) 
	{
		DeltaAircraftType deltaAircraftType =null;
		HashMap<String,DeltaAircraftType> deltaAirCraftsTypeByAircraftTypeCode = getInstance().getDeltaAirCraftsTypeByAircraftTypeCode();
		// Returns null for a null code, an empty cache or an unknown code. Callers cannot tell
		// these cases apart.
		if (deltaAirCraftsTypeByAircraftTypeCode != null && !deltaAirCraftsTypeByAircraftTypeCode.isEmpty() && deltaAircraftTypeCode != null ) 
		{			
			deltaAircraftType = deltaAirCraftsTypeByAircraftTypeCode.get(deltaAircraftTypeCode);
		}
	
		String industryStandardAircraftTypeCode = null;						
		if (deltaAircraftType != null ) 
		{
			industryStandardAircraftTypeCode = deltaAircraftType.getIndustryStandardAircraftTypeCode();	
		}
		return industryStandardAircraftTypeCode;

	}	
	
	/**
	 * get Aircraft Type Name
	 * 
	 * @param deltaAircraftTypeCode - key and is the Delta Aircraft Type Code
	 * @return Delta Aircraft Type Name
	 */
	public static String getDeltaAircraftTypeName(String deltaAircraftTypeCode) 
	{
		DeltaAircraftType deltaAircraftType =null;
		HashMap<String,DeltaAircraftType> deltaAirCraftsTypeByAircraftTypeCode = getInstance().getDeltaAirCraftsTypeByAircraftTypeCode();
		if (deltaAirCraftsTypeByAircraftTypeCode != null && !deltaAirCraftsTypeByAircraftTypeCode.isEmpty() && deltaAircraftTypeCode != null ) 
		{			
			deltaAircraftType = deltaAirCraftsTypeByAircraftTypeCode.get(deltaAircraftTypeCode);
		}
	
		String deltaAirCraftName = null;						
		if (deltaAircraftType != null ) 
		{
			deltaAirCraftName = deltaAircraftType.getDeltaAircraftTypeName();
			return deltaAirCraftName;
		}
		return null;
	}	
	
	public static String getEquipmentName(String deltaAircraftTypeCode) 
	{
		DeltaAircraftType deltaAircraftType =null;
		HashMap<String,DeltaAircraftType> deltaAirCraftsTypeByAircraftTypeCode = getInstance().getDeltaAirCraftsTypeByAircraftTypeCode();
		if (deltaAirCraftsTypeByAircraftTypeCode != null && !deltaAirCraftsTypeByAircraftTypeCode.isEmpty() && deltaAircraftTypeCode != null ) 
		{			
			deltaAircraftType = deltaAirCraftsTypeByAircraftTypeCode.get(deltaAircraftTypeCode);
		}
	
		String equipmentName = null;						
		if (deltaAircraftType != null ) 
		{
			equipmentName = deltaAircraftType.getEquipmentName();	
			return equipmentName;			
		}
		return null;
	}	
	/**
	 * Return the singleton instance of an DeltaAircraftTypes Node.
	 * 
	 * @return Instacnce DeltaAircraftTypes
	 */
	public static DeltaAircraftTypes getInstance() 
	{		
			
		// The unlocked check avoids taking the lock once the instance exists. create() checks
		// again under the lock, so only one instance is built even when several threads first see
		// null.
		if (instance == null) 
		{
			instance = create();
		}
		return instance;
	}

	private static synchronized DeltaAircraftTypes create()
	{	
		
		if (instance == null) 
		{

			instance = new DeltaAircraftTypes();		
			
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
	 * Refresh internal aircraft type cache.
	 * @throws Exception
	 */

	public static void refresh() throws Exception 
	{
		try 
		{
			// Never creates the instance; before first use this does nothing. Exceptions are
			// logged here rather than thrown, despite the throws clause.
			if (hasInstance()) 
			{
				getInstance().refreshDeltaAircraftTypesFromRefdata();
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
		// Built from the refdata cache directory, then "deltaaircrafttype", then the XML
		// extension. An empty directory value gives a bare relative file name.
		return RefdataUtil.getRefdataCacheDirectory() + DELTA_AIRCRAFT_TYPE_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
	}	
	/**
	 * Clear up the cache map.
	 */
	public void clearCache() 
	{
		this.deltaAirCraftsTypeByAircraftTypeCode.clear();
		this.deltaAircraftTypes.clear();
	}

	/**
	 * This method will take a list of Aircraft Types and setup the HashMaps.
	 * @param allDeltaAirCraftsTypeList
	 */
	private void initDeltaAirCraftsTypes(ArrayList<DeltaAircraftType> allDeltaAirCraftsTypeList)
	{ 	
		// A null or empty list returns before the cache is replaced, so the cache already in memory is kept.
		// The size check inside repeats this test.
		if (allDeltaAirCraftsTypeList != null && !allDeltaAirCraftsTypeList.isEmpty()) 
		{
			int iDeltaAirCraftsTypeSize =0;
			if (allDeltaAirCraftsTypeList != null && !allDeltaAirCraftsTypeList.isEmpty()) 
			{
				iDeltaAirCraftsTypeSize = allDeltaAirCraftsTypeList.size();
				if (log.isEnabledFor(DeltaLogger.DEBUG)) 
				{
					log.debug("Setting DeltaAirCrafts Type cache : size= " + iDeltaAirCraftsTypeSize);
				}

			}
			
			// Fills new collections and then swaps them in, so readers on other threads see either
			// the old cache or the complete new one.
			HashMap<String,DeltaAircraftType> newTypeByCode = new HashMap<String,DeltaAircraftType>();
			ArrayList<DeltaAircraftType> newTypes = new ArrayList<DeltaAircraftType>();

			for (int i = 0; i < iDeltaAirCraftsTypeSize; i++) 
			{
				DeltaAircraftType deltaAircraftType = allDeltaAirCraftsTypeList.get(i);
				if (deltaAircraftType != null) 
				{
					// A repeated type code replaces the earlier map entry, but both objects stay in the list,
					// so the list can be longer than the map.
					newTypes.add(deltaAircraftType);
					newTypeByCode.put(deltaAircraftType.getDeltaAircraftTypeCode(), deltaAircraftType);
				}
			}	
			this.deltaAircraftTypes = newTypes;
			this.deltaAirCraftsTypeByAircraftTypeCode = newTypeByCode;
		}		
	}
	
	/**
	 * This method will pull the list of  Delta AirCraft Types from refdata.
	 * If the refresh fails, do not refresh the cache hash map, preferring the old data.
	 * @throws IOException
	 */
	public void refreshDeltaAircraftTypesFromRefdata() throws IOException
	{
		// Keeps a reference to the current list, not a copy; a refill replaces the list rather
		// than emptying it in place.
		ArrayList<DeltaAircraftType> allDeltaAircraftTypeBackup = deltaAircraftTypes;
		InputStream refdataInputStream = null;
		ArrayList<DeltaAircraftType> allDeltaAircraftTypeList = null;
		int iArcfTypeListSize = 0;
		
		try
		{
			allDeltaAircraftTypeList = (ArrayList<DeltaAircraftType>) RefdataCacheUtils.getObjectFromCache(DELTA_AIRCRAFT_TYPE_CACHE_FILE);
			// Source order is grid cache, then the refdata stream, then the local file. The stream
			// is fetched only when the grid returns nothing.
			if(allDeltaAircraftTypeList == null || allDeltaAircraftTypeList.isEmpty()){
				log.info("DeltaAircraftTypes: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
				refdataInputStream = RefdataUtil.getRefdataInputStream(DELTA_AIRCRAFT_TYPE_COLLECTION_NAME, "");
				allDeltaAircraftTypeList = (ArrayList<DeltaAircraftType>) ObjectUtil.receiveObject(refdataInputStream);
			}
			if(allDeltaAircraftTypeList!=null && !allDeltaAircraftTypeList.isEmpty())
			{
				initDeltaAirCraftsTypes(allDeltaAircraftTypeList);
				iArcfTypeListSize = allDeltaAircraftTypeList.size();
				log.info("DeltaAircraftTypes: Fetched from Server Cache(RefdataApp) size is " + iArcfTypeListSize);
			}
			else
			{
				// Falls back to the local file only when both remote sources gave null or an empty
				// list, or failed.
				refreshDeltaAirCratsTypeFromLocalCache();
			}		
			
			
		}
		catch(IOException ioEx)
		{			
			// Only the list field is reassigned here; the map is left as it stood when the
			// IOException was thrown.
			deltaAircraftTypes = allDeltaAircraftTypeBackup;
			refreshDeltaAirCratsTypeFromLocalCache();
			throw ioEx;
		}
		finally
		{
			// Runs on every path, including a grid-cache hit where the stream was never opened and
			// is still null.
			RefdataUtil.closeInputStream(refdataInputStream);
		}
	}
	/**
	 * This method retrives the Delta Aircraft Type cache from the local cache file and ready the object list.
	 * After that, it will refresh the HashMaps.
	 * @throws IOException
	 */
	public void refreshDeltaAirCratsTypeFromLocalCache() throws IOException
	{	  
		if (log.isEnabledFor(DeltaLogger.DEBUG)) 
		{
			log.debug("Loading from file: " + getLocalCacheFileName());
		}
						
		// An empty or null result from the file leaves the current cache unchanged.
		ArrayList<DeltaAircraftType> allDeltaAircraftTypesList = (ArrayList<DeltaAircraftType>)ObjectUtil.receiveObject(getLocalCacheFileName());
		if(allDeltaAircraftTypesList!=null && !allDeltaAircraftTypesList.isEmpty())
		{
			log.info( "Retrieved from local xml " + allDeltaAircraftTypesList.size() + " DeltaAircraftTypes");
			initDeltaAirCraftsTypes(allDeltaAircraftTypesList);
		}
	}

	/**
	 * This method will perform the task of marshalling the Delta Aircraft Type cache list to the local cache file.
	 * @throws IOException
	 */
	public void updateDeltaAircraftTypesToLocalCache()throws IOException
	{
		// Writes only the list. The map is rebuilt from the list whenever the data is read back.
		ObjectUtil.sendObject(getLocalCacheFileName(), deltaAircraftTypes);
	}
	
	/**
	 * This method will write the current Delta Aircraft Types to the local cache file
	 * @throws IOException
	 */
	public static void updateLocalCache()throws IOException 
	{
		getInstance().updateDeltaAircraftTypesToLocalCache();
	}
}
