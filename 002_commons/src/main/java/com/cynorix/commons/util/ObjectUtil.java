package com.cynorix.commons.util;

import com.google.gson.Gson;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class handles object serialization to XML and JSON.
 */
public class ObjectUtil {

    private static DeltaLogger logger  = new DeltaLogger(ObjectUtil.class.getName());

    /** Classes that the XML of the application's objects names: its own, collections, dates, numbers and strings. */
    private static final Pattern XML_CLASSES = Pattern.compile("com\\.cynorix\\.[\\w.$]+|java\\.util\\.(ArrayList|LinkedList|Vector|HashMap|LinkedHashMap|TreeMap|Hashtable|Properties|HashSet|LinkedHashSet|TreeSet|Date|Locale)"
            + "|java\\.math\\.Big(Decimal|Integer)|java\\.sql\\.(Date|Timestamp)|java\\.lang\\.(String|Integer|Long|Short|Byte|Double|Float|Boolean|Character|Enum)");
    /** Calls that the XML of the application's objects makes: filling collections and naming enum constants. */
    private static final Pattern XML_METHODS = Pattern.compile("add|put|set|valueOf");

    /**
     * Sends an object through an output stream
     * 
     * @param os stream the object is written to
     * @param obj object to be sent
     * @throws IOException
     */
    public static void sendObject(OutputStream os, Object obj) throws IOException {
        XMLEncoder e = new XMLEncoder(new BufferedOutputStream(os));
        e.writeObject(obj);
        e.flush();
        e.close();
    }

    /**
     * Sends an object to a file
     * 
     * @param fileName name of file the object is written to
     * @param obj object to be sent
     * @throws IOException
     */
    public static void sendObject(String fileName, Object obj) throws IOException {
    	
    	FileUtil.deleteFile(fileName);
    	
        logger.info("sendObject: Writing fileName: "+fileName);
        XMLEncoder e = null;
        long startTime = System.currentTimeMillis();
        
        try {
            e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(fileName)));
            e.writeObject(obj);
        } finally {
        	logger.info("sendObject: Finished Writing fileName: "+fileName+": Duration to write(secs): "+((System.currentTimeMillis() - startTime)/1000.0));
            try {
                if (e != null) {
                	e.flush();
                	e.close();
                }
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * Sends an object with a name through an output stream
     * 
     * @param os stream the object is written to
     * @param objName name of object that can be used to receive it
     * @param obj object to be sent
     * @throws IOException
     */
    public static void sendObject(OutputStream os, String objName, Object obj) throws IOException {
        // first write the name of the object along with an equals sign that can be used on the other end
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeChars(objName + "=");
        sendObject(os, obj);
    }    

    /**
     * Sends an object through an HttpServletResponse
     * 
     * @param response response the object is written to
     * @param obj object to be sent
     * @throws IOException
     */
    public static void sendObject(HttpServletResponse response, Object obj) throws IOException {
        sendObject(response.getOutputStream(), obj);        
    }

    /**
     * Receives an object from an input stream
     * 
     * @param is input stream to read object from
     * @throws IOException
     */
    public static Object receiveObject(InputStream is) throws IOException {
        byte[] xml = is.readAllBytes();
        checkXmlObject(xml);
        XMLDecoder xd = new XMLDecoder(new ByteArrayInputStream(xml));
        return xd.readObject();
    }

    /**
     * Refuses XML that names a class or a call other than those the application's objects are
     * written with, before the decoder builds anything from it.
     */
    private static void checkXmlObject(byte[] xml) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
                private StringBuilder className = null;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    if (!"java".equals(qName)) {
                        check(XML_CLASSES, attributes.getValue("class"));
                    }
                    check(XML_METHODS, attributes.getValue("method"));
                    if ("method".equals(qName)) {
                        check(XML_METHODS, attributes.getValue("name"));
                    }
                    className = "class".equals(qName) ? new StringBuilder() : null;
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (className != null) {
                        className.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (className != null) {
                        check(XML_CLASSES, className.toString().trim());
                        className = null;
                    }
                }

                private void check(Pattern allowed, String name) throws SAXException {
                    if (name != null && !allowed.matcher(name).matches()) {
                        throw new SAXException("not allowed: " + name);
                    }
                }
            });
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("receiveObject: XML refused, " + e.getMessage(), e);
        }
    }

    /**
     * Receives an object from a file
     * 
     * @param fileName name of file to read object from
     * @return the object, or null if the file does not exist
     * @throws IOException
     */
    public static Object receiveObject(String fileName) throws IOException {
    	if (!FileUtil.exists(fileName)) {
    		return null;
    	}
        logger.info("receiveObject: Reading fileName: "+fileName);
        XMLDecoder xd = new XMLDecoder(new FileInputStream(fileName));
        return xd.readObject();
    }  
    
    /**
     * Receives an object from an HttpServletRequest
     * 
     * @param request where object is coming from 
     * @throws IOException
     */
    public static Object receiveObject(HttpServletRequest request) throws IOException {
        return receiveObject(request.getInputStream());
    }
        
    /**
     * Returns the JSON string of the java Object which is passed in
     * 
     * @param obj java Object 
     * @return JSON String for the object
     */
	public static String serializeObjToJSON(Object obj) {
	    Gson gson = new Gson();
	    return gson.toJson(obj);
	}
	
	/**
	 * Returns the java object which matches the JSON string passed in
	 * 
	 * @param jsonString JSON string
	 * @param collectionType type to deserialize to
	 * @return java Object 
	 */
	public static Object deSerializeObjFromJSON(String jsonString, Type collectionType) {		
		Gson gson = new Gson();
	    return gson.fromJson(jsonString, collectionType);
	}
}
