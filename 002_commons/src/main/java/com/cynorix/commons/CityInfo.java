/*
 * Carries descriptive data for one city and airport as a serializable bean of fifteen String
 * fields. Only the airport and city code setters normalize input, uppercasing it and ignoring
 * null; every other setter stores its argument as given. toString joins all fifteen fields into
 * one line of name=value pairs.
 */
package com.cynorix.commons;

import java.io.Serializable;

public class CityInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as fields
	 * change compatibly.
	 */
	private static final long serialVersionUID = -8561531525604816252L;
    private String airportCode;
    private String airportName;
    private String awardTktTypCd;
    private String cityCode;
    private String cityName;
    private String cityServe;
    private String cityType;
    private String codeShareOnlyInd;
    private String countryCode;
    private String eurpnUnionCityInd;
    private String nonStdFreqOfOperationInd;
    private String nonStdFreqOfOperationText;
    private String region;
    private String timeZone;
    private String useTimeForAvailability;
		
	public String getAirportCode() {
		return airportCode;
	}
	/**
	 * Uppercases the code before storing it, so "abc" is kept as "ABC". A null argument is ignored
	 * and leaves any earlier value in place, so this setter cannot clear the field. The
	 * no-argument toUpperCase() uses the default locale.
	 */
	public void setAirportCode(String airportCode) {
		if(airportCode !=null){
			this.airportCode = airportCode.toUpperCase();
		}
	}
	public String getAirportName() {
		return airportName;
	}
	public void setAirportName(String airportName) {
		this.airportName = airportName;
	}
	public String getAwardTktTypCd() {
		return awardTktTypCd;
	}
	public void setAwardTktTypCd(String awardTktTypCd) {
		this.awardTktTypCd = awardTktTypCd;
	}
	public String getCityCode() {
		return cityCode;
	}
	/**
	 * Same rule as setAirportCode: input is uppercased, for example "xyz" becomes "XYZ", and null
	 * is skipped, so a stored city code can be replaced but never reset to null through this
	 * setter.
	 */
	public void setCityCode(String cityCode) {
		if(cityCode != null){
			this.cityCode = cityCode.toUpperCase();
		}
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityServe() {
		return cityServe;
	}
	public void setCityServe(String cityServe) {
		this.cityServe = cityServe;
	}
	public String getCityType() {
		return cityType;
	}
	public void setCityType(String cityType) {
		this.cityType = cityType;
	}
	public String getCodeShareOnlyInd() {
		return codeShareOnlyInd;
	}
	public void setCodeShareOnlyInd(String codeShareOnlyInd) {
		this.codeShareOnlyInd = codeShareOnlyInd;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getEurpnUnionCityInd() {
		return eurpnUnionCityInd;
	}
	public void setEurpnUnionCityInd(String eurpnUnionCityInd) {
		this.eurpnUnionCityInd = eurpnUnionCityInd;
	}
	public String getNonStdFreqOfOperationInd() {
		return nonStdFreqOfOperationInd;
	}
	public void setNonStdFreqOfOperationInd(String nonStdFreqOfOperationInd) {
		this.nonStdFreqOfOperationInd = nonStdFreqOfOperationInd;
	}
	public String getNonStdFreqOfOperationText() {
		return nonStdFreqOfOperationText;
	}
	public void setNonStdFreqOfOperationText(String nonStdFreqOfOperationText) {
		this.nonStdFreqOfOperationText = nonStdFreqOfOperationText;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getUseTimeForAvailability() {
		return useTimeForAvailability;
	}
	public void setUseTimeForAvailability(String useTimeForAvailability) {
		this.useTimeForAvailability = useTimeForAvailability;
	}

 /**
  * Builds name=value pairs for all fields in declaration order, separated by " :"; null fields
  * appear as the text null, so an empty bean yields "airportCode=null :airportName=null ..." and
  * so on.
  */
 public String toString(){
   // The first pair has no leading separator, so the result starts directly with airportCode=.
   String toString = "airportCode=" + airportCode;
          toString = toString + " :airportName=" + airportName ;
          toString = toString + " :awardTktTypCd=" + awardTktTypCd ;
          toString = toString + " :cityCode=" + cityCode ;
          toString = toString + " :cityName=" + cityName ;
          toString = toString + " :cityServe=" + cityServe ;
          toString = toString + " :cityType=" + cityType ;
          toString = toString + " :codeShareOnlyInd=" + codeShareOnlyInd ;
          toString = toString + " :countryCode=" + countryCode ;
          toString = toString + " :eurpnUnionCityInd=" + eurpnUnionCityInd ;
          toString = toString + " :nonStdFreqOfOperationInd=" + nonStdFreqOfOperationInd ;
          toString = toString + " :nonStdFreqOfOperationText=" + nonStdFreqOfOperationText ;
          toString = toString + " :region=" + region ;
          toString = toString + " :timeZone=" + timeZone ;
          toString = toString + " :useTimeForAvailability=" + useTimeForAvailability ;

          // The codes appear uppercased here only if they were set through their setters.
          return toString;
 }
}
