package com.cynorix.commons.util.jaxb;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * Singleton factory that caches JAXB contexts and hands out Marshallers and Unmarshallers.
 */
public class JaxBFactory
   {
   /**
    * <p>
    * The Class wide logger.
    * </p>
    */
   private static final Logger logger = Logger.getLogger( JaxBFactory.class );

   /**
    * <p>
    * The (singleton) instance
    * </p>
    */
   private static final JaxBFactory instance = new JaxBFactory();

   /**
    * <p>
    * The unmarshaller cache map, by full object name.
    * </p>
    */
   private final Map<String, Unmarshaller> unmarshallerCache = new HashMap<String, Unmarshaller>();

   /**
    * <p>
    * The marshaller cache map, by full object name.
    * </p>
    */
   private final Map<String, Marshaller> marshallerCache = new HashMap<String, Marshaller>();

   /**
    * <p>
    * The jaxb context cache map, by full object name.
    * </p>
    */
   private final Map<String, JAXBContext> contextCache = new ConcurrentHashMap<String, JAXBContext>();

   /**
    * <p>
    * Default constructor.
    * </p>
    */
   private JaxBFactory()
      {
      // Do nothing for now
      }

   /**
    * <p>
    * Returns the singleton instance.
    * </p>
    * @return JaxBFactory The singleton instance.
    */
   public static JaxBFactory getInstance()
      {
      // The instance is created when the class loads, so every caller shares the same caches.
      return( instance );
      }

   /**
    * <p>
    * Returns a Unmarshaller for the object associated with the parm.
    * </p>
    * @param jaxbCtxClass The name of the object that is described by the Unmarshaller.
    * @return Unmarshaller An Unmarshaller for that object.
    * @throws JAXBException A JAXBException occurred creating the Unmarshaller.
    */
   public final Unmarshaller getUnmarshaller( Class<?> jaxbCtxClass ) throws JAXBException
      {
      // A null object factory builds the context from the class alone.
      return( getUnmarshaller( jaxbCtxClass, null ) );
      }

   /**
    * <p>
    * Returns a Unmarshaller for the object associated with the parm.
    * </p>
    * @param jaxbCtxClass The name of the object that is described by the Unmarshaller.
    * @param objFactory The ObjectFactory for the JAXBContext to be instantiated with.
    * @return Unmarshaller An Unmarshaller for that object.
    * @throws JAXBException A JAXBException occurred creating the Unmarshaller.
    */
   public final Unmarshaller getUnmarshaller( Class<?> jaxbCtxClass, Class<?> objFactory ) throws JAXBException
      {
      JAXBContext result = null;
      // The cache key is only the class name. A context cached for a class is reused whatever
      // objFactory later calls pass, and it is shared with getMarshaller.
      String contextKey = jaxbCtxClass.getName();
      result = contextCache.get( contextKey );
      if ( result == null )
         {
         JAXBContext context = null;
         if ( objFactory == null )
            {
            context = JAXBContext.newInstance( jaxbCtxClass );
            }
         else
            {
            context = JAXBContext.newInstance( jaxbCtxClass, objFactory );
            }
         // Only the JAXBContext is cached; the marshaller and unmarshaller maps are not filled
         // here.
         contextCache.put( contextKey, context );
         logger.debug( "Unmarshaller saved in cache for " + contextKey );
         result = context;
         }
      // A new Unmarshaller is created on every call from the cached context, so callers never
      // share one instance.
      return( result.createUnmarshaller() );
      }

   /**
    * <p>
    * Returns a Marshaller for the object associated with the parm.
    * </p>
    * @param jaxbCtxClass The name of the object that is described by the Marshaller.
    * @return Marshaller A Marshaller for that object.
    * @throws JAXBException A JAXBException occurred creating the Marshaller.
    */
   public final Marshaller getMarshaller( Class<?> jaxbCtxClass ) throws JAXBException
      {
      return( getMarshaller( jaxbCtxClass, null ) );
      }

   /**
    * <p>
    * Returns a Marshaller for the object associated with the parm.
    * </p>
    * @param jaxbCtxClass The name of the object that is described by the Marshaller.
    * @param objFactory The ObjectFactory for the JAXBContext to be instantiated with.
    * @return Marshaller A Marshaller for that object.
    * @throws JAXBException A JAXBException occurred creating the Marshaller.
    */
   public final Marshaller getMarshaller( Class<?> jaxbCtxClass, Class<?> objFactory ) throws JAXBException
      {
      JAXBContext result = null;
      String contextKey = jaxbCtxClass.getName();
      // This reads the same context cache as getUnmarshaller, so whichever method runs first for a
      // class decides the objFactory used.
      result = contextCache.get( contextKey );
      if ( result == null )
         {
         JAXBContext context = null;
         if ( objFactory == null )
            {
            context = JAXBContext.newInstance( jaxbCtxClass );
            }
         else
            {
            context = JAXBContext.newInstance( jaxbCtxClass, objFactory );
            }
         contextCache.put( contextKey, context );
         logger.debug( "Marshaller saved in cache for " + contextKey );
         result = context;
         }
      // A new Marshaller is created on every call from the cached context.
      return( result.createMarshaller() );
      }

   /**
    * <p>
    * Returns the unmarshaller cache.
    * </p>
    * @return Map<String, Unmarshaller> The unmashaller cache map.
    */
   protected Map<String, Unmarshaller> getUnmarshallerCache()
      {
      return( this.unmarshallerCache );
      }

   /**
    * <p>
    * Getter for the private marshallerCache field.
    * </p>
    * @return Map<String, Marshaller> the marshallerCache
    */
   public Map<String, Marshaller> getMarshallerCache()
      {
      return( this.marshallerCache );
      }
   }
