/*
 * Keeps one shared, in-memory map from location type code to lists of Location records and fills
 * it on demand. A lookup checks the map first. On a miss it asks the shared object cache, then the
 * refdata service, for that type code and stores any non-empty result. If the service call fails
 * or nothing is found, it loads a serialized local file, which replaces the whole map. The map can
 * be written back to that file, and a test path builds entries by parsing an XML file of Location
 * elements. All access goes through the static instance created when the class loads.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Singleton holder of the location map; the protected constructor and static instance leave
 * getInstance as the way other classes reach it.
 */
public class Locations extends AbstractRefdataObject  implements RefdataObject 
{
    
    private static final DeltaLogger logger = new DeltaLogger(Locations.class.getName());


    /**
     * Plain bean for one location record; no setter checks its argument, so any field may be null.
     */
    public static class Location implements Serializable {
        private static final long serialVersionUID = 1L;
        private String countryCode;
        private String stateCode;
        private String locationTypeCode;
        private String locationName; 
        private String locationCode; 
    
        
        public String getCountryCode() {
            return countryCode;
        }
        
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    
        
        public String getStateCode() {
            return stateCode;
        }
        
        public void setStateCode(String stateCode) {
            this.stateCode = stateCode;
        }
    
    
        public String getLocationTypeCode() {
            return locationTypeCode;
        }
        
        public void setLocationTypeCode(String locationTypeCode) {
            this.locationTypeCode = locationTypeCode;
        }  
        public String getLocationName() {
            return locationName;
        }
        
        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }    
    
        public String getLocationCode() {
            return locationCode;
        }
        
        public void setLocationCode(String locationCode) {
            this.locationCode = locationCode;
        }
        
        
    }
    
    /**
     * Passed to RefdataUtil to choose the service collection, and set on the instance as its
     * collection name.
     */
    public static final String LOCATIONS_COLLECTION_NAME ="Locations";
    /**
     * Used both as the object cache key and in the local file name, which is the cache directory,
     * then "locations", then RefdataUtil.XML_FILE_EXTENSION.
     */
    public static final String LOCATIONS_CACHE_FILE="locations";
    
    /**
     * Created during class initialization before the static block below, so the block can already
     * set its collection name.
     */
    protected static Locations instance = new Locations();
    
    /**
     * Each value is the list of locations for one type code. refreshLocationsFromLocalCache swaps
     * this whole reference rather than merging into it.
     */
    private HashMap<String, List<Location>> locationMap = new HashMap<String, List<Location>>(); 

    static {
        
        instance.setCollectionName(LOCATIONS_COLLECTION_NAME);
        
        try {
            // Any exception from init is logged and dropped so that class loading still completes.
            init();
        } catch (Exception exp) {
            logger.error("static init: load from cache failed..." + exp.getMessage());
        }
    }

    public static void init() throws Exception {
    }
    
    protected Locations() {}

    public static Locations getInstance() {
        return instance;
    }
    
    /**
     * Returns the live map, not a copy, so changes made by a caller show up in later lookups.
     */
    public HashMap<String, List<Location>> getLocationMapByLocationTypCd() {
        return locationMap;
    }
   
    
    
     /**
      * Returns an empty list for a null code and never returns null. It is synchronized on the
      * class, but the instance refresh methods it calls are not synchronized themselves.
      */
     public static synchronized List<Location> getLocationListByLocationTypCd(String locationTypCd) 
     {
     List<Location> locationList = new ArrayList<Location>();
         
         if(locationTypCd!=null)
         {
            
           // A hit returns the stored list itself, so the caller and the map share one list
           // object.
           if(Locations.getInstance().getLocationMapByLocationTypCd().containsKey(locationTypCd))
           {
               logger.info("Locations retrieved from Local cache,locationsTypeCd is present in local cache.");
                  return  Locations.getInstance().getLocationMapByLocationTypCd().get(locationTypCd);
               
           }
           try
           {
               logger.info("Locations to be retrived calling refdata app ,locationsTypeCd is not present in local cache.");
               locationList = Locations.getInstance().refreshLocationsFromRefdata(locationTypCd);
               {
                   if(locationList!=null && !locationList.isEmpty())
                   {
                       // Stored under the code exactly as passed, with no case change, unlike
                       // entries added by addLocationsToMap.
                       Locations.getInstance().locationMap.put(locationTypCd,locationList);
                       logger.debug("LocationList size for from refdata " + locationTypCd + " is " + locationList.size());
                   }
               }
               
           }
           catch(Exception exp)
           {
               // Reached when the service path throws. On an IOException,
               // refreshLocationsFromRefdata has already put back the map reference it held on
               // entry before rethrowing.
               logger.error("Locations:Exception occured refreshing from Server Side " + exp.getMessage());
              try
              {
                  Locations.getInstance().refreshLocationsFromLocalCache();
              }
              catch(IOException exp1)
              {
                  logger.error("Locations:Error in refreshLocationsFromLocalCache() in method getLocationListByLocationTypCd()" + exp1.getMessage());
              }
           }
           finally
           {
               // Runs on every non-hit path, so the result is whatever the map now holds for the
               // code. For example, a code "B" found nowhere, not even in the local file, yields a
               // new list of size 0.
               locationList = Locations.getInstance().getLocationMapByLocationTypCd().get(locationTypCd);
               if(locationList == null || locationList.isEmpty())
               {
                   locationList = new ArrayList<Location>();
                   logger.info("The locationType Code is not valid/not present in local xml file");
               }
           }
         }
         logger.info("LocationList size is for [' " + locationTypCd + " '] is " + locationList.size());
         return locationList;
     }
     /**
      * This method makes a network call to Refdata WS
      * @param inputKey
      */
      public List<Location> refreshLocationsFromRefdata(String inputKey) throws IOException
      {
          // Checks the object cache first and the service only if the cache has nothing for the
          // key. When neither returns a non-empty list, the local file is loaded into the map, yet
          // the empty or null list is still returned. The method never stores its result in
          // locationMap itself; the caller does.
          HashMap<String, List<Location>> backupLocationsMap = new HashMap<String,List<Location>>();
          HashMap<String, List<Location>> allLocationMapFromOG = new HashMap<String,List<Location>>();
          
          // backup copy
          backupLocationsMap = locationMap;
          InputStream refdataInputStream = null;
          String parameterUrl ="";
          int locationListSize = 0;
          List<Location> locationListByInputKey = null;
          try {
              //Get it from Cache.
              allLocationMapFromOG = (HashMap<String,List<Location>>)RefdataCacheUtils.getObjectFromCache(LOCATIONS_CACHE_FILE);
              // A null cache object counts as a miss instead of throwing.
              locationListByInputKey = allLocationMapFromOG == null ? null : allLocationMapFromOG.get(inputKey);
              if(locationListByInputKey == null || locationListByInputKey.isEmpty())
              {
                  logger.info("Locations: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                   // For code "B" the query becomes "?locationTypeCd=B"; the code is appended as
                   // is.
                   parameterUrl = "?locationTypeCd="+inputKey; 
                  //Get it from Server.
                  refdataInputStream = RefdataUtil.getRefdataInputStream(LOCATIONS_COLLECTION_NAME, parameterUrl);
                  locationListByInputKey = (List<Location>)ObjectUtil.receiveObject(refdataInputStream);
              }
              
              if(locationListByInputKey != null && !locationListByInputKey.isEmpty())
              {
                  locationListSize = locationListByInputKey.size();
                  // Skips building the message string when debug logging is off.
                  if(logger.isEnabledFor(DeltaLogger.DEBUG))
                  {
                      logger.debug("Locations list size retrieved from refdata for locationTypeCode "+inputKey+" is "+locationListSize);
                  }
              }
              
              // Zero means both the object cache and the service gave null or an empty list.
              if (locationListSize==0){
                  refreshLocationsFromLocalCache();
              }
         
          } catch (IOException ioExcp) {
              // Restore from back up copy
              locationMap = backupLocationsMap;
              // re-throw the same exception
              throw ioExcp;
          } finally {
              // Runs on every path; the stream is still null when the object cache answered, so
              // closeInputStream receives null in that case.
              RefdataUtil.closeInputStream(refdataInputStream);
          }
          return locationListByInputKey;
      }
      
      public static String getLocalCacheFileName() 
      {
          // No separator is inserted, so the directory value must already end with one for the
          // path to point inside it.
          return RefdataUtil.getRefdataCacheDirectory() + LOCATIONS_CACHE_FILE + RefdataUtil.XML_FILE_EXTENSION;
      }
      
     
      /**
       * This method restores the cached Locations from the local disk file.
       * 
       * @throws IOException
       */
      public void refreshLocationsFromLocalCache() throws IOException 
      {
          if(logger.isEnabledFor(DeltaLogger.DEBUG))
          {
          logger.debug("Locations: refresh from local XML file " + getLocalCacheFileName());
          }
          
          // Reads back the whole map, in the form updateLocationsToXMLFile writes it.
          HashMap<String, List<Location>> locationsLocalMap = (HashMap<String, List<Location>>)ObjectUtil.receiveObject(getLocalCacheFileName());
          
          if(locationsLocalMap != null && !locationsLocalMap.isEmpty()){
              logger.info("Locations: Retrieved from local xml is " + locationsLocalMap.size());
          }
          else{
              logger.info("No Locations were retrieved from Local xml,locationsLocalMap is NULL/Empty");
          } 
        // A null result keeps the current map, but an empty map replaces it and so drops every
        // entry held so far.
        if (locationsLocalMap != null) locationMap = locationsLocalMap;
      }  
      
      /**
        * This method will cache the locationMap to local disk. 
        * @throws IOException
        */
       public void updateLocationsToXMLFile() throws IOException 
       {
           // Writes the entire current map, including lists fetched from the object cache or
           // service.
           ObjectUtil.sendObject(getLocalCacheFileName(), locationMap);
       }
       /**
        * This methods updates the local disk cached file with the current Locations 
        * @throws IOException
        */
       public static void updateLocalCache() throws IOException 
       {
           // Static entry point for the same write, using the singleton.
           getInstance().updateLocationsToXMLFile();
       }
      

      public static void main(String[] args)
      {  
          // Runs one lookup for type code "B" through the full map, cache, service and file chain.
          testLocationListByLocationTypCd("B");
      }
      private static void testLocationListByLocationTypCd(String locationTypCd)
      {
         getLocationListByLocationTypCd(locationTypCd);
     }      
       
       public static void getTestAllLocationManageSvFromXML()
       {
           // test helper: loads locations from a local XML file into the map
           
           File xmlFile = new File("/temp/locations.xml"); 
           DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
           DocumentBuilder dBuilder=null;
      
           try
           {
               // These settings stop the parser from resolving external entities or loading an
               // external DTD, so only the file's own content is parsed.
               dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
               dbFactory.setExpandEntityReferences(false);
               dBuilder = dbFactory.newDocumentBuilder();
           }
           catch (ParserConfigurationException e)
           {
           logger.error("new Doc builder failed");
           // A parser setup or parse failure ends the method without touching the map.
           return;
           }
           Document doc;
           try
           {
               doc = dBuilder.parse(xmlFile);
           }
           catch (SAXException e)
           {
               logger.debug("builder.parse failed");
               return;
           }
           catch (IOException e)
           {
               logger.error("builder.parse failed");
               return;
           }
           doc.getDocumentElement().normalize();
           logger.debug("Root element :" + doc.getDocumentElement().getNodeName());
           
           // Matches Location elements at any depth in the document, not only children of the
           // root.
           NodeList nList = doc.getElementsByTagName("Location");
           int nodeListSize=0;
           logger.debug("nList"+nList.getLength());
           if(nList!=null && nList.getLength()>0)
           {
           nodeListSize = nList.getLength();
           for (int temp = 0; temp < nList.getLength(); temp++)
           {
               Node nNode = nList.item(temp);
               Element element = (Element) nNode;
               Location locations = new Location();
          
               // getAttribute yields an empty string for a missing attribute, so a missing
               // CountryCode or StateCode is stored as "", and LocationCode and LocationTypeCode
               // are stored as returned.
               if(element.getAttribute("CountryCode").length()>0 && element.getAttribute("CountryCode")!=null)
               {
                   locations.setCountryCode(element.getAttribute("CountryCode"));
               }
               else
               {
                   locations.setCountryCode("");      
               }
               
               if(element.getAttribute("StateCode").length()>0 && element.getAttribute("StateCode")!=null)
               {
                   locations.setStateCode(element.getAttribute("StateCode"));
               }
               else
               {
                   locations.setStateCode("");   
               }
               locations.setLocationCode(element. getAttribute("LocationCode"));
               locations.setLocationTypeCode(element. getAttribute("LocationTypeCode"));
                
               // Only the first nested LocationName element is read, taking its LocationName
               // attribute; with no such element the name stays null.
               NodeList nl1 = element.getElementsByTagName("LocationName");
               if(nl1!=null && nl1.getLength()>0)
               {
                   
                   Node node = nl1.item(0);
                   Element element2 = (Element)node;
                   locations.setLocationName(element2.getAttribute("LocationName"));
               }
           
               
               if (logger.isEnabledFor(Level.DEBUG))
               {
                logger.debug(
                            "CountryCode " +
                            locations.getCountryCode() + "," +
                            "LocationCode " + locations.getLocationCode() +
                            " ,LocationTypeCode " +
                        locations.getLocationTypeCode()+
                        "LocationName"+
                        locations.getLocationName()+
                            " added..." + temp);
               }
               
               // Adds each parsed record in document order, so each list keeps the order of the
               // file.
               getInstance().addLocationsToMap(locations);
           }
       }
           
           
           
           
       }
       
       /**
        * Copies the existing entries into a new list, adds the record, and puts the list under the
        * upper-cased type code, so lists already handed to callers stay unchanged. Records typed
        * "b" and "B" both land under "B". A null type code throws NullPointerException. Returns
        * the live map, or null for a null record.
        */
       private Map<String, List<Location>> addLocationsToMap(Location locations)
       {
           if(locations == null)
               return null;
           String key = locations.getLocationTypeCode().toUpperCase();
           
           List<Location> locationList = new ArrayList<Location>();
           if(locationMap.get(key)!=null)
           {
               locationList.addAll(locationMap.get(key));
           }
           locationList.add(locations); 
           
           locationMap.put(key, locationList);
           return locationMap;
       }
       public static void clearLocationCache()
       {
           // Empties the map in place, so anyone holding the map from
           // getLocationMapByLocationTypCd also sees it empty, and the next lookup for any code
           // goes back to the object cache and the service.
           getInstance().locationMap.clear();
       }
       
    }
