package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.properties.FilePropertiesLoader;
import com.cynorix.commons.util.DeltaLogger;

import java.util.Properties;

/**
 * Cabin class - POL Application refdata Cabin object
 *  for refdata properties access and convenience accessor methods 
 */
public class Cabin extends FilePropertiesLoader
{
     //Setup logger
     private final DeltaLogger LOGGER = new DeltaLogger(Cabin.class.getName());
     
     //Properties file
     private static String APPLICATION_NAME = "refdata";
     
     //Instance object
     Properties props = new Properties();
     /**
      * Built eagerly when the class loads, so the properties file is read once, before any caller
      * can reach getInstance().
      */
     protected static Cabin instance = new Cabin();
     
     public Cabin()
     {
         super();
         
         //Load up props
         this.loadProperties(APPLICATION_NAME, "cabin.properties");
         
         //Log the loaded props
         LOGGER.log(DeltaLogger.INFO, "Cabin Names from local properties file: ", getProperties());  
     }
     
     /**
     * Singleton factory method
     *
     */
     public static Cabin getInstance()
     {
           // Never null, because the instance is created in the static initializer.
           return instance;
     }
     
     @Override
     public Properties getProperties()
     {
         return props;
     }

     /**
     * Static accessor
     * 
     * @param airlineCode
     * @param cabin
     * @return String Cabin name
     */
     public static String getCabinName(String airlineCode, String cabin)
     {
         // The lookup key is the airline code followed directly by the cabin code, e.g. "DL" + "J"
         // gives key "DLJ".
         String cabinName = getInstance().getProperty(APPLICATION_NAME, airlineCode + cabin);
         if (cabinName == null)
         {
             // A missing key yields an empty string, so callers never receive null from this
             // method.
             return "";
         }
         else
         {
             return cabinName;
         }
     }
}
