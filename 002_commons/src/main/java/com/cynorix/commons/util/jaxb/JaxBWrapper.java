package com.cynorix.commons.util.jaxb;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * <p>
 * This is a wrapper around the JaxB Factory that wraps a single context for Marshalling and
 * UnMarshalling of Java objects to and from XML.
 * <p>
 */
public final class JaxBWrapper
   {
	/**
	 * <p>
	 * Object factory.
	 * </p>
	 */
   private final JaxBFactory factory;

   /**
    * <p>
    * Context class.
    * </p>
    */
   private final Class<?> context;

   /**
    * <p>
    * Default constructor.
    * </p>
    * @param aContext
    */
   public JaxBWrapper( Class<?> aContext )
      {
      // Using the shared singleton lets contexts cached through one wrapper be reused by every
      // other wrapper.
      this( JaxBFactory.getInstance(), aContext );
      }

   /**
    * <p>
    * Alternative constructor.
    * </p>
    * @param aFactory
    * @param aContext
    */
   public JaxBWrapper( JaxBFactory aFactory, Class<?> aContext )
      {
      this.factory = aFactory;
      this.context = aContext;
      }

   /**
    * <p>
    * Creates a stream reader over the source that does not resolve external entities.
    * </p>
    * @param source The XML source
    * @return A stream reader over the source
    * @throws JAXBException
    */
   private static XMLStreamReader createSecureReader( StreamSource source ) throws JAXBException
      {
      try
         {
         XMLInputFactory inputFactory = XMLInputFactory.newInstance();
         // External entities are never resolved, so a document that references one cannot pull in
         // outside content.
         inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
         return( inputFactory.createXMLStreamReader( source ) );
         }
      catch ( XMLStreamException e )
         {
         // Stream errors are rethrown as JAXBException, so callers only handle one exception type.
         throw new JAXBException( e );
         }
      }

   /**
    * <p>
    * Given XML in the form of a stream, unmarshall the XML into the configured JaxB java object.
    * </p>
    * @param is The XML source
    * @param <T> The returned template
    * @return An instance of T
    * @throws JAXBException
    */
   public <T>T unmarshallXML( InputStream is ) throws JAXBException
      {
      return( unmarshallXML( is, null ) );
      }

   /**
    * <p>
    * Given XML in the form of a stream, unmarshall the XML into the configured JaxB java object.
    * </p>
    * @param is The XML source
    * @param objFactory The Class of the ObjectFactory for the JAXBContext.
    * @param <T> The returned template
    * @return An instance of T
    * @throws JAXBException
    */
   public <T>T unmarshallXML( InputStream is, Class<?> objFactory ) throws JAXBException
      {
      Unmarshaller um = factory.getUnmarshaller( context, objFactory );
      // Unmarshalling with the declared type means the root element name need not match any
      // mapping. The cast to T is unchecked, so a wrong T fails at the caller with
      // ClassCastException.
      return( (T)um.unmarshal( createSecureReader( new StreamSource( is ) ), context ).getValue() );
      }

   /**
    * <p>
    * Given XML in the form of a String, unmarshall the XML into the configured JaxB java object.
    * </p>
    * @param xmlString The XML source
    * @param <T> The returned template
    * @return An instance of T
    * @throws JAXBException
    */
   public <T>T unmarshallXML( String xmlString ) throws JAXBException
      {
      return( unmarshallXML( xmlString, null ) );
      }

   /**
    * <p>
    * Given XML in the form of a String, unmarshall the XML into the configured JaxB java object.
    * </p>
    * @param xmlString The XML source
    * @param objFactory The Class of the ObjectFactory for the JAXBContext.
    * @param <T> The returned template
    * @return An instance of T
    * @throws JAXBException
    */
   public <T>T unmarshallXML( String xmlString, Class<?> objFactory ) throws JAXBException
      {
      Unmarshaller um = factory.getUnmarshaller( context, objFactory );
      // Trimming drops whitespace before the XML declaration, which a parser would otherwise
      // reject. A null string throws NullPointerException here.
      StreamSource stream = new StreamSource( new StringReader( xmlString.trim() ) );
      return( (T)um.unmarshal( createSecureReader( stream ), context ).getValue() );
      }

   /**
    * <p>
    * Given T, which connects to the JAXB generated objects within the JaxB context, Marshall the object into XML
    * </p>
    * @param jaxbObject The source java object to convert. Must be bound by the context
    * @param <T> The java object that is connected to the context
    * @return The Marshalled XML String
    * @throws JAXBException
    */
   public <T>String marshalObject( T jaxbObject ) throws JAXBException
      {
      return( marshalObject( jaxbObject, null, false ) );
      }

   /**
    * <p>
    * Given T, which connects to the JAXB generated objects within the JaxB context, Marshall the object into XML
    * </p>
    * @param jaxbObject The source java object to convert. Must be bound by the context
    * @param objFactory The Class of the ObjectFactory for the JAXBContext.
    * @param <T> The java object that is connected to the context
    * @param ignored Unused parameter to differentiate unused ObjectFactory from the use of namespaces
    * @return The Marshalled XML String
    * @throws JAXBException
    */
   public <T>String marshalObject( T jaxbObject, Class<?> objFactory, boolean ignored ) throws JAXBException
      {
      // The boolean only separates this overload from marshalObject(T, String, String) and never
      // affects output. The element gets no namespace and is named after the simple class name,
      // e.g. com.x.Order gives <Order>.
      return( marshalObject( jaxbObject, null, jaxbObject.getClass().getSimpleName(), objFactory ) );
      }

   /**
    * <p>
    * Given T, which connects to the JAXB generated objects within the JaxB context, Marshall the object into XML
    * </p>
    * @param jaxbObject The source java object to convert. Must be bound by the context
    * @param namespaceURI The namespaceURI, if any. <pre>null</pre> is acceptable
    * @param <T> The java object that is connected to the context
    * @return The Marshalled XML String
    * @throws JAXBException
    */
   public <T>String marshalObject( T jaxbObject, String namespaceURI ) throws JAXBException
      {
      // A null namespace gives an element with no namespace, as QName maps null to the empty URI.
      return( marshalObject( jaxbObject, namespaceURI, jaxbObject.getClass().getSimpleName() ) );
      }

   /**
    * <p>
    * Given T, which connects to the JAXB generated objects within the JaxB context, Marshall the object into XML
    * </p>
    * @param jaxbObject The source java object to convert. Must be bound by the context
    * @param namespaceURI The namespaceURI, if any. <pre>null</pre> is acceptable
    * @param localPart The XML tag representing the jaxbObject in the resulting XML.
    * @param <T> The java object that is connected to the context
    * @return The Marshalled XML String
    * @throws JAXBException
    */
   public <T>String marshalObject( T jaxbObject, String namespaceURI, String localPart ) throws JAXBException
      {
      return( marshalObject( jaxbObject, namespaceURI, localPart, null ) );
      }

   /**
    * <p>
    * Given T, which connects to the JAXB generated objects within the JaxB context, Marshall the object into XML
    * </p>
    * @param jaxbObject The source java object to convert. Must be bound by the context
    * @param namespaceURI The namespaceURI, if any. <pre>null</pre> is acceptable
    * @param localPart The XML tag representing the jaxbObject in the resulting XML.
    * @param objFactory The Class of the ObjectFactory for the JAXBContext.
    * @param <T> The java object that is connected to the context
    * @return The Marshalled XML String
    * @throws JAXBException
    */
   public <T>String marshalObject( T jaxbObject, String namespaceURI, String localPart, Class<?> objFactory ) throws JAXBException
      {
      String xmlString = null;

      StringWriter writer = new StringWriter();
      // The marshaller is built for the object's runtime class, not the wrapper's configured
      // context class.
      Class<T> jaxbCls = (Class<T>)jaxbObject.getClass();
      Marshaller m = factory.getMarshaller( jaxbCls, objFactory );
      // Wrapping the object in a JAXBElement supplies the root element name, so classes without
      // @XmlRootElement can still be marshalled.
      m.marshal(
         new JAXBElement<T>(
            new QName( namespaceURI, localPart ),
            jaxbCls,
            jaxbObject
         ),
         writer
      );
      writer.flush();
      xmlString = writer.toString();
      return( xmlString );
      }
   }
