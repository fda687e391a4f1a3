package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * This class represents for the StationPairMileage  object of the Station  object.
 */
public class StationPairMileages extends AbstractRefdataObject implements RefdataObject {

    /**
     * This class represents for the StationPairMileage object of the Station object.
     * 
     */
    public static class StationPairMileage implements Serializable {
        private static final long serialVersionUID = 1L;

        private String destinationAirportCode = "";

        private String originAirportCode = "";

        private int dOTMileageCount = 0;

        private int greatCircleMile = 0;

        /**
         * The constructor of the station object.
         */
        public StationPairMileage() {
            // Empty
        }

        /**
         * The constructor of the station object.
         * 
         * @param origin Station airport code.
         * @param dest Station airport code of the connection station .
         */
        public StationPairMileage(String origin, String dest) {
            originAirportCode = origin;
            destinationAirportCode = dest;
        }

        /**
         * Get the airport code of the connection Station.
         * 
         * @return Connection station's airport code.
         */
        public String getDestinationAirportCode() {
            return destinationAirportCode;
        }

        /**
         * Set the airport code of the connection Station.
         * 
         * @param airportCode Connection station's airport code.
         */
        public void setDestinationAirportCode(String airportCode) {
            this.destinationAirportCode = airportCode;
        }

        /**
         * Get the ICAO airport code.
         * 
         * @return ICAO airport code of the station.
         */
        public String getOriginAirportCode() {
            return originAirportCode;
        }

        /**
         * Set the ICAO airport code.
         * 
         * @param icaoAirportCode ICAO airport code of the station.
         */
        public void setOriginAirportCode(String icaoAirportCode) {
            this.originAirportCode = icaoAirportCode;
        }

        /**
         * Get the DOTMileage count.
         * 
         * @return DOT mileage count.
         */
        public int getDOTMileageCount() {
            return dOTMileageCount;
        }

        /**
         * Set the DOT mileage count.
         * 
         * @param dOTMileageCount DOT mileage count.
         */
        public void setDOTMileageCount(int dOTMileageCount) {
            this.dOTMileageCount = dOTMileageCount;
        }

        /**
         * Get the great circle mile.
         * 
         * @return Great circle mile.
         */
        public int getGreatCircleMile() {
            return greatCircleMile;
        }

        /**
         * Set the great circle mile.
         * 
         * @param greatCircleMile Great circle mile.
         */
        public void setGreatCircleMile(int greatCircleMile) {
            this.greatCircleMile = greatCircleMile;
        }

        /**
         * Set the DOT mileage count.
         * 
         * @param dOTMileageCount DOT mileage count.
         */
        public void setDOTMileageCount(String dOTMileageCount) {
            // A value that is not numeric, or is null, leaves the previous count unchanged, which
            // is zero for a new object.
            try {
                this.dOTMileageCount = Integer.parseInt(dOTMileageCount);
            } catch (java.lang.NumberFormatException e) {
                // do nothing
            }
        }

        /**
         * Set the great circle mile.
         * 
         * @param greatCircleMile Great circle mile.
         */
        public void setGreatCircleMile(String greatCircleMile) {
            // Same rule as setDOTMileageCount(String): parse failures keep the current value.
            try {
                this.greatCircleMile = Integer.parseInt(greatCircleMile);
            } catch (java.lang.NumberFormatException e) {
                // do nothing
            }
        }

        /**
         * Get the station mileage pair attributes in the string format.
         * @return Station mileage pair attributes in the string format.
         */
        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append("originAirportCode=")
                    .append(originAirportCode)
                    .append(" :destinationAirportCode=")
                    .append(destinationAirportCode)
                    .append(" :dOTMileageCount=")
                    .append(dOTMileageCount)
                    .append(" :greatCircleMile=")
                    .append(greatCircleMile);
            return buff.toString();
        }
    }

    /**
     * Get the logger information.
     * 
     */
    private static final DeltaLogger log = new DeltaLogger(StationPairMileages.class.getName());

    public static final String STATION_PAIR_MILEAGE_COLLECTION_NAME = "StationPairMileages";

    public static final String STATION_PAIR_MILEAGE_CACHE_KEY = "statPrMileage";

    /**
     * The instance of the station pair mileage object.
     */
    protected static StationPairMileages instance = new StationPairMileages();

    /**
     * The station pair mileage list by airport codes.
     */
    private HashMap<String, StationPairMileage> stationPairMileagesByAirportCodes = new HashMap<String, StationPairMileage>();

    /**
     * The station pairs for the station pair mileage.
     */
    private ArrayList<StationPairMileage> stationPairs = new ArrayList<StationPairMileage>();

    static {
        // The collection name must be set before init runs, because the static block is where the
        // singleton is first configured.
        instance.setCollectionName(STATION_PAIR_MILEAGE_COLLECTION_NAME);
        try {
            init();
        } catch (Exception exptn) {
            log.error("static init: load from cache failed..." + exptn.getMessage());
        }
    }

    public static void init() throws Exception {
    }

    /**
     * The constructor of the StationPairMileages object.
     */
    protected StationPairMileages() {
        // Empty
    }

    /**
     * Get the station pair mileage list by airport codes.
     * 
     * @return The station pair mileage list by airport codes.
     */
    private HashMap<String, StationPairMileage> getStationPairMileagesByAirportCodes() {
        return stationPairMileagesByAirportCodes;
    }

    /**
     * Add station pair mileage.
     * 
     * @param stationPairMileage The object of the station pair mileage.
     */
    private void addStationPairMileage(StationPairMileage stationPairMileage) {
        if (stationPairMileage != null) {
            stationPairs.add(stationPairMileage);
            // Entries are keyed by the direction-free local key, so a later add for the same pair
            // in either direction replaces the map entry. The stationPairs list keeps every add,
            // so it can hold duplicates.
            stationPairMileagesByAirportCodes.put(
                getLocalKey(stationPairMileage.getOriginAirportCode(), stationPairMileage
                        .getDestinationAirportCode()), stationPairMileage);
        }
    }

    /**
     * Get the station pair mileage for station airport codes.
     * 
     * @param originAirportCode The airport code of the origin station.
     * @param destinationAirportCode The airport code of the destination station.
     * @return The object of the station pair mileage.
     */
    public static StationPairMileage getStationPairMileage(String originAirportCode,
        String destinationAirportCode) {
        StationPairMileage stationPairMileage = null;
        // A null code on either side gives null here and never reaches the key builders, which
        // would throw on null.
        if (originAirportCode != null && destinationAirportCode != null) {
            // The computed key is not used. The lookup goes through getStationPairMileageFor,
            // which builds its own local key.
            String stnPairCode = getkey(originAirportCode, destinationAirportCode);
            stationPairMileage = StationPairMileages.getInstance().getStationPairMileageFor(
                originAirportCode, destinationAirportCode);
        }
        return stationPairMileage;
    }

    /**
     * Get the great circle mile information.
     * 
     * @param originAirportCode The airport code of the origin station.
     * @param destinationAirportCode The airport code of the destination station.
     * @return The great circle mile information.
     */
    public static int getGreatCircleMile(String originAirportCode, String destinationAirportCode) {
        // Zero is returned both for a pair with no data and for a pair whose stored value could
        // not be parsed.
        int greatCircleMile = 0;
        if (originAirportCode != null && destinationAirportCode != null) {
            StationPairMileage stationPairMileage = getStationPairMileage(originAirportCode,
                destinationAirportCode);
            if (stationPairMileage != null) {
                greatCircleMile = stationPairMileage.getGreatCircleMile();
            }
        }
        return greatCircleMile;
    }

    /**
     * Get the DOTMileageCount information.
     * 
     * @param originAirportCode The airport code of the origin station.
     * @param destinationAirportCode The airport code of the destination station.
     * @return The DOTMileageCount information.
     */
    public static int getDOTMileageCount(String originAirportCode, String destinationAirportCode) {
        // Same rule as getGreatCircleMile: zero means no pair found or no usable count.
        int dotMileageCount = 0;
        if (originAirportCode != null && destinationAirportCode != null) {
            StationPairMileage stationPairMileage = getStationPairMileage(originAirportCode,
                destinationAirportCode);
            if (stationPairMileage != null) {
                dotMileageCount = stationPairMileage.getDOTMileageCount();
            }
        }
        return dotMileageCount;
    }

    /**
     * Get the station pair mileage key.
     * @param originAirportCode The origin airport code.
     * @param destinationAirportCode The destination airport code.
     * @return The station pair mileage key.
     */
    public static String getkey(String originAirportCode, String destinationAirportCode) {
        originAirportCode = originAirportCode.toUpperCase();
        destinationAirportCode = destinationAirportCode.toUpperCase();

        String key = null;
        // Orders the two codes alphabetically, so a pair and its reverse share one key. For
        // example, ATL/LGA and LGA/ATL both give "statPrMileageATLLGA". Both codes must be
        // non-null, because toUpperCase is called on them.
        if (originAirportCode.compareTo(destinationAirportCode) < 0) {
            key = originAirportCode + destinationAirportCode;
        } else {
            key = destinationAirportCode + originAirportCode;
        }
        // The prefix separates these keys from other entries in the shared refdata cache. The
        // local map uses the same ordering without the prefix.
        return STATION_PAIR_MILEAGE_CACHE_KEY + key;
    }

    /**
     * Get the station pair mileage local key.
     * @param originAirportCode The origin airport code.
     * @param destinationAirportCode The destination airport code.
     * @return The station pair mileage local key.
     */
    private static String getLocalKey(String originAirportCode, String destinationAirportCode) {
        originAirportCode = originAirportCode.toUpperCase();
        destinationAirportCode = destinationAirportCode.toUpperCase();

        String key = null;
        // This must stay in step with the ordering in getkey, so that a cached object and a local
        // lookup agree on direction. Equal codes fall to the else branch and give the same key
        // either way.
        if (originAirportCode.compareTo(destinationAirportCode) < 0) {
            key = originAirportCode + destinationAirportCode;
        } else {
            key = destinationAirportCode + originAirportCode;
        }
        return key;
    }

    /**
     * Get the station pair mileages with the instance method.
     * 
     * @return The statin pair mileages with the instance method.
     */
    public static StationPairMileages getInstance() {
        return instance;
    }

    /**
     * Clear the cache.
     */
    private void clearCache() {
        stationPairMileagesByAirportCodes.clear();
        stationPairs.clear();
    }

    /**
     * Refresh the station pair mileages from the refdata server side.
     * @param originAirportCode Origin airport code.
     * @param destinationAirportCode Destination airport code.
     */
    public void refreshStationPairMileagesFromRefdata(String originAirportCode,
        String destinationAirportCode) {
        String key = getkey(originAirportCode, destinationAirportCode);
        InputStream refdataInputStream = null;
        StationPairMileage stationPairMileage = null;
        try {
            stationPairMileage = (StationPairMileage) (RefdataCacheUtils.getObjectFromCache(key));
            if (stationPairMileage == null && CoreUtils.isDvlRadEnv()) {
                // The refdata server is only contacted when the shared cache misses and
                // CoreUtils.isDvlRadEnv() is true. The request name is the raw concatenation of
                // the codes as passed, without case folding or ordering.
                refdataInputStream = RefdataUtil.getRefdataInputStream(
                    STATION_PAIR_MILEAGE_COLLECTION_NAME, originAirportCode
                            + destinationAirportCode);
                stationPairMileage = (StationPairMileage) ObjectUtil.receiveObject(refdataInputStream);
            }
        } catch (Exception ex) {
            log.log("Exception refresing from refdata : key=" + key, ex);
            return;
        } finally {
            // This runs on both success and failure, so the stream is closed even if receiving the
            // object throws.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
        if (stationPairMileage != null) {
            log.debug("Retrieved mileage for " + key + " from refdata :stationPairMileage="
                    + stationPairMileage);
        } else {
            // A miss is stored as a placeholder pair with zero mileages. Repeated lookups for an
            // unknown pair then hit the local map instead of going back to refdata each time.
            stationPairMileage = new StationPairMileage(originAirportCode, destinationAirportCode);
            log.info("No mileage retrieved for " + key + " from refdata");
        }
        // The entry is re-keyed by the local key of the fetched object's own codes. If those codes
        // differ in spelling from the request, the re-read in getStationPairMileageFor can still
        // return null.
        addStationPairMileage(stationPairMileage);
    }

    /**
     * Get the station pair mileages with the origin and station airport codes.
     * @param originAirportCode The origin airport code.
     * @param destinationAirportCode The destination airport code.
     * @return The station pair mileages with the origin and station airport codes.
     */
    public StationPairMileage getStationPairMileageFor(String originAirportCode,
        String destinationAirportCode) {
        String key = getLocalKey(originAirportCode, destinationAirportCode);
        StationPairMileage stationPairMileage = stationPairMileagesByAirportCodes
                .get(key);
        // On a local miss, the refresh inserts a fetched object or a placeholder, unless the read
        // fails. The second get normally finds it.
        if (stationPairMileage == null) {
            refreshStationPairMileagesFromRefdata(originAirportCode, destinationAirportCode);
        }
        stationPairMileage = stationPairMileagesByAirportCodes.get(key);
        return stationPairMileage;
    }

    public static void main(String[] args) {
        testStationPairMileage("ATL", "LGA");
        testStationPairMileage("atl", "DXB");
        testStationPairMileage("MSP", "fra");
        testStationPairMileage("LGA", "ATL");
        testStationPairMileage("SEA", "ATL");
        testStationPairMileage("SFO", "ATL");
        testStationPairMileage("LAX", "ATL");
        testStationPairMileage("xyz", "zzz");
        testStationPairMileage("SAN", "ATL");
    }

    private static void testStationPairMileage(String airportCode1, String airportCode2) {
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("TEST Station Pair mileage between: " + airportCode1 + "-" + airportCode2);
            log.debug("StationPairMileages.getGreatCircleMile(): "
                    + getGreatCircleMile(airportCode1, airportCode2));
            log.debug("StationPairMileages.getDOTMileageCount(): "
                    + getDOTMileageCount(airportCode1, airportCode2));
        }
    }

    public static void getTestDataFromXML() {
        File xmlFile = new File("/temp/StationPairMileages.xml");
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        try {
            // Do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            log.debug("new Doc builder failed");
            return;
        }
        Document doc;
        try {
            doc = dBuilder.parse(xmlFile);
        } catch (SAXException e) {
            log.debug("builder.parse failed");
            return;
        } catch (IOException e) {
            log.debug("builder.parse failed");
            return;
        }
        doc.getDocumentElement().normalize();
        log.debug("Root element :" + doc.getDocumentElement().getNodeName());
        NodeList nList = doc.getElementsByTagName("StationPairMileageResponse");
        if (nList != null && nList.getLength() > 0) {
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                // The cast assumes each matched node is an element, which holds for nodes returned
                // by getElementsByTagName.
                Element element = (Element) nNode;
                // Missing attributes come back as empty strings, so the mileages fail to parse and
                // stay zero.
                StationPairMileage stationPairMileage = getStationPairMileage(element
                        .getAttribute("DepartureAirportCode"), element
                        .getAttribute("ArrivalAirportCode"), element.getAttribute("DOTMileageCount"),
                    element.getAttribute("GreatCircleMile"));
                StationPairMileages.getInstance().addStationPairMileage(stationPairMileage);
                log.debug("Stn Pair " + stationPairMileage.getDestinationAirportCode() + "("
                        + stationPairMileage.getDOTMileageCount() + ") added..." + temp);
            }
        }
    }

    private static StationPairMileage getStationPairMileage(String airportCode1,
        String airportCode2, int dotMile, int greatCircleMile) {
        StationPairMileage stnPairMileage = new StationPairMileages.StationPairMileage();
        // With a null code, an empty pair with blank codes and zero mileages is returned instead
        // of null.
        if (airportCode1 != null && airportCode2 != null) {
            // The stored codes are ordered alphabetically without upper-casing. Lowercase input
            // can therefore be stored in a different order than getLocalKey uses, although the map
            // key itself is still upper-cased.
            if (airportCode1.compareTo(airportCode2) < 0) {
                stnPairMileage.setOriginAirportCode(airportCode1);
                stnPairMileage.setDestinationAirportCode(airportCode2);
            } else {
                stnPairMileage.setOriginAirportCode(airportCode2);
                stnPairMileage.setDestinationAirportCode(airportCode1);
            }
            stnPairMileage.setDOTMileageCount(dotMile);
            stnPairMileage.setGreatCircleMile(greatCircleMile);
        }
        return stnPairMileage;
    }

    private static StationPairMileage getStationPairMileage(String airportCode1,
        String airportCode2, String dotMile, String greatCircleMile) {
        StationPairMileage stnPairMileage = new StationPairMileages.StationPairMileage();
        if (airportCode1 != null && airportCode2 != null) {
            if (airportCode1.compareTo(airportCode2) < 0) {
                stnPairMileage.setOriginAirportCode(airportCode1);
                stnPairMileage.setDestinationAirportCode(airportCode2);
            } else {
                stnPairMileage.setOriginAirportCode(airportCode2);
                stnPairMileage.setDestinationAirportCode(airportCode1);
            }
            stnPairMileage.setDOTMileageCount(dotMile);
            stnPairMileage.setGreatCircleMile(greatCircleMile);
        }
        return stnPairMileage;
    }

}
