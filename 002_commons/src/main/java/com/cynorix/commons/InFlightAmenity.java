/*
 * Models one inflight amenity whose nine attributes live in a String map under short keys, with
 * matching fields used as a read cache. Setters trim values and put them into the map, dropping
 * null or blank ones. Getters copy a value from the map into its field on the first non-null read.
 * initFieldsAndClearMap pulls every attribute into its field and then discards the map, so it must
 * run after all setters whose values should be kept.
 */
package com.cynorix.commons;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Touch points such as Equipment, CabinClass ServiceType & InflightService tables
 * all return similar inflight service data, so a generic inflight amenity model is needed.
 */
public class InFlightAmenity implements Serializable {
    
	private static final long serialVersionUID = 1L;

	private String marketingAirline     = null; 
    private String operatingAirline     = null; 
    private String subfleetType         = null;  
    private String cabinCode            = null;  
    private String serviceCode          = null;  
    private String description          = null; 
    private String IATAdescription      = null; 
    private String tagLine              = null;
    private String disclaimer           = null; 
    /**
     * Backing store keyed by "mk", "op", "sf", "cc", "sc", "desc", "idsc", "tag" and "dclm". It
     * stays null until the first non-blank put or until a map is passed in.
     */
    private HashMap<String, String> fieldsMap = null; 
    
    public InFlightAmenity(HashMap<String, String> inputMap) {
        // Keeps the caller's map reference itself, so later changes to that map are visible
        // through get and through any getter that has not cached its value yet.
        this.fieldsMap = inputMap;
    }
	/**
	 * Creates an amenity from the given inflight service fields.
	 * 
	 * @param mktAirline String
	 * @param optAirline String
	 * @param subfleetType String
	 * @param cabin String
	 * @param serviceCode String
	 * @param description String
	 * @param iataDesc String
	 * @param tagline String
	 * @param disclaim String
	 */
	public InFlightAmenity(String mktAirline,
    		              String optAirline,
    		              String subfleetType,
    		              String cabin,
    		              String serviceCode,
    		              String description,
    		              String iataDesc,
    		              String tagline,
    		              String disclaim) {
    	
    	this.setMarketingAirline(mktAirline); 
    	this.setOperatingAirline(optAirline); 
    	this.setSubfleetType(subfleetType); 
    	this.setCabinCode(cabin); 
    	this.setServiceCode(serviceCode); 
    	// A null description falls back to the IATA description, but a blank one does not: "  " is
    	// dropped by put, so getDescription returns null.
    	if(description == null && iataDesc != null){
    	    description = iataDesc;
    	}
    	this.setDescription(description); 
    	this.setIATAdescription(iataDesc); 
    	this.setTagLine(tagline); 
    	this.setDisclaimer(disclaim);
    }

    public HashMap<String, String> getFieldsMap() {
        return this.fieldsMap;
    }
    
    public void setFieldsMap(HashMap<String, String> fieldsMap) {
        this.fieldsMap = fieldsMap;
    }
    
    public String get(String key) {
        return (this.fieldsMap != null) ? this.fieldsMap.get(key) : null;
    }
    
    public void put(String key, String value) {
        // The trimmed value replaces value before the test, so "  xx " is stored as "xx" and "   "
        // is ignored. A null or blank value therefore never removes an existing entry.
        if (value != null && !(value = value.trim()).equals("")) {
            if (this.fieldsMap == null)
                this.fieldsMap = new HashMap<String, String>(10);
            this.fieldsMap.put(key, value);
        }
    }
    
    public void initFieldsAndClearMap() {
        // Each getter call copies its map entry into the field before the map is cleared below;
        // attributes that are missing from the map stay null.
        this.getMarketingAirline(); 
        this.getCabinCode(); 
        this.getDescription(); 
        this.getDisclaimer(); 
        this.getIATAdescription(); 
        this.getOperatingAirline(); 
        this.getServiceCode(); 
        this.getSubfleetType(); 
        this.getTagLine();
        if (this.fieldsMap != null)
            this.fieldsMap.clear();
        // After this, get returns null for every key and the getters answer only from their cached
        // fields; a later setter call with a non-blank value starts a new map.
        this.fieldsMap = null;
    }

    public String getMarketingAirline() {
        // Caches the map value on the first non-null read. Once it is cached, setMarketingAirline
        // only updates the map, and this getter keeps returning the old value. The other getters
        // follow the same pattern.
        if(this.marketingAirline == null)
            this.marketingAirline = this.get("mk"); 
        return this.marketingAirline;
    }
    
    public void setMarketingAirline(String airline) {
        if (airline != null) airline = airline.trim();
        this.put("mk", airline);
    }

    public String getOperatingAirline() {
        if(this.operatingAirline == null)
            this.operatingAirline = this.get("op"); 
        return this.operatingAirline;
    }
    
    public void setOperatingAirline(String airline) {
        if (airline != null) airline = airline.trim();
        this.put("op", airline);
    }

    public String getSubfleetType() {
        if(this.subfleetType == null)
            this.subfleetType = this.get("sf"); 
        return this.subfleetType;
    }
    
    public void setSubfleetType(String subType) {
        if (subType != null) subType = subType.trim();
        this.put("sf", subType);
    }
    
    public String getCabinCode() {
        if(this.cabinCode == null)
            this.cabinCode = this.get("cc"); 
        return this.cabinCode;
    }
    
    public void setCabinCode(String cabin) {
        if (cabin != null) cabin = cabin.trim();
        this.put("cc", cabin);
    }
    
    public String getServiceCode() {
        if(this.serviceCode == null)
            this.serviceCode = this.get("sc"); 
        return this.serviceCode;
    }
    
    public void setServiceCode(String svcCode) {
        if (svcCode != null) svcCode = svcCode.trim();
        this.put("sc", svcCode);
    }
    
    public String getDescription() {
        if(this.description == null)
            this.description = this.get("desc"); 
        return this.description;
    }
    
    public void setDescription(String desc) {
        if (desc != null) desc = desc.trim();
        // Stored under "desc", the key getDescription reads, so the two must use the same key.
        this.put("desc", desc);
    }
    
    public String getIATAdescription() {
        if(this.IATAdescription == null)
            this.IATAdescription = this.get("idsc"); 
        return this.IATAdescription;
    }
    
    public void setIATAdescription(String iATAdesc) {
        if (iATAdesc != null) iATAdesc = iATAdesc.trim();
        this.put("idsc", iATAdesc);
    }
    
    public String getTagLine() {
        if(this.tagLine == null)
            this.tagLine = this.get("tag"); 
        return this.tagLine;
    }
    
    public void setTagLine(String line) {
        if (line != null) line = line.trim();
        this.put("tag", line);
    }
    
    public String getDisclaimer() {
        if(this.disclaimer == null)
            this.disclaimer = this.get("dclm"); 
        return this.disclaimer;
    }
    
    public void setDisclaimer(String line) {
        if (line != null) line = line.trim();
        this.put("dclm", line);
    }
}
