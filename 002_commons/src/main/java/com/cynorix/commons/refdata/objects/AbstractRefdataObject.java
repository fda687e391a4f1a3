package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.util.ObjectUtil;

import java.io.IOException;

public abstract class AbstractRefdataObject implements RefdataObject
{
   protected AbstractRefdataObject instance;

   protected String collectionName;

   /**
    * Static, so every subclass shares it; the last constructor given a name sets it for all of
    * them.
    */
   private static String localCacheFileName;

   /**
    * Constructor for AbstractRefdataObject.
    */
   protected AbstractRefdataObject()
   {
      super();
   }

   /**
    * Constructor for AbstractRefdataObject.
    */
   protected AbstractRefdataObject(String localCacheName)
   {
      super();
      localCacheFileName = localCacheName;
   }

   public static void refresh() throws Exception
   {
   }

   public static AbstractRefdataObject getInstance()
   {
      return null;
   }

   public static void refreshFromRefdata()
   {
   }

   /**
    * Reads the local cache file.
    */
   public static void refreshFromLocalCache() throws IOException
   {
      // Locking on a null name throws NullPointerException, so the String constructor must have
      // run before this is called.
      synchronized (localCacheFileName)
      {
         ObjectUtil.receiveObject(localCacheFileName);
      }
   }

   /**
    * Writes the instance to the local cache file.
    */
   public static void updateLocalCache() throws IOException
   {
      ObjectUtil.sendObject(localCacheFileName, getInstance());
   }

   /**
    * Returns the collectionName.
    * @return the collectionName
    */
   public String getCollectionName() {
      return collectionName;
   }

   /**
    * Sets the collectionName.
    * @param collectionName The collectionName to set
    */
   public void setCollectionName(String collectionName) {
      this.collectionName = collectionName;
   }

}
