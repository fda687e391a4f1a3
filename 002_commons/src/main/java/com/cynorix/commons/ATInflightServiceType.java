/*
 * Holds one row of aircraft-type inflight service data as a serializable bean of nine String
 * fields, each with a plain getter and setter. Values are stored exactly as given, with no
 * trimming, case change or null check, so codes and timestamps keep whatever format the caller
 * supplies.
 */
package com.cynorix.commons;

import java.io.Serializable;

public class ATInflightServiceType implements Serializable {
	
	/**
	 * Fixed at 1L, so Java serialization does not reject a stream written by an earlier build of
	 * this class on UID grounds; any field changes must stay compatible by other means.
	 */
	private static final long serialVersionUID = 1L;

	private String aircraftSeriesName;
	private String aircraftTypeCode;
	private String aircraftTypeOwnerName;
	private String iataInflightServiceCode;
	/**
	 * Kept as a String rather than parsed into a date, so no format is checked here.
	 */
	private String lastUpdateGMTTimestamp;
	private String lastUpdateUserIdentifier;
	private String marketedCarrierCode;
	/**
	 * Stored separately from operatedAsCarrierCode; setting one never changes the other.
	 */
	private String operatedAsCarCompCode;
	private String operatedAsCarrierCode;
	
	public String getAircraftSeriesName() {
		return aircraftSeriesName;
	}
	public void setAircraftSeriesName(String aircraftSeriesName) {
		this.aircraftSeriesName = aircraftSeriesName;
	}
	public String getAircraftTypeCode() {
		return aircraftTypeCode;
	}
	public void setAircraftTypeCode(String aircraftTypeCode) {
		this.aircraftTypeCode = aircraftTypeCode;
	}
	public String getAircraftTypeOwnerName() {
		return aircraftTypeOwnerName;
	}
	public void setAircraftTypeOwnerName(String aircraftTypeOwnerName) {
		this.aircraftTypeOwnerName = aircraftTypeOwnerName;
	}
	public String getIataInflightServiceCode() {
		return iataInflightServiceCode;
	}
	public void setIataInflightServiceCode(String iataInflightServiceCode) {
		this.iataInflightServiceCode = iataInflightServiceCode;
	}
	public String getLastUpdateGMTTimestamp() {
		return lastUpdateGMTTimestamp;
	}
	public void setLastUpdateGMTTimestamp(String lastUpdateGMTTimestamp) {
		this.lastUpdateGMTTimestamp = lastUpdateGMTTimestamp;
	}
	public String getLastUpdateUserIdentifier() {
		return lastUpdateUserIdentifier;
	}
	public void setLastUpdateUserIdentifier(String lastUpdateUserIdentifier) {
		this.lastUpdateUserIdentifier = lastUpdateUserIdentifier;
	}
	public String getMarketedCarrierCode() {
		return marketedCarrierCode;
	}
	public void setMarketedCarrierCode(String marketedCarrierCode) {
		this.marketedCarrierCode = marketedCarrierCode;
	}
	public String getOperatedAsCarCompCode() {
		return operatedAsCarCompCode;
	}
	public void setOperatedAsCarCompCode(String operatedAsCarCompCode) {
		this.operatedAsCarCompCode = operatedAsCarCompCode;
	}
	public String getOperatedAsCarrierCode() {
		return operatedAsCarrierCode;
	}
	public void setOperatedAsCarrierCode(String operatedAsCarrierCode) {
		this.operatedAsCarrierCode = operatedAsCarrierCode;
	}
	
	
}
