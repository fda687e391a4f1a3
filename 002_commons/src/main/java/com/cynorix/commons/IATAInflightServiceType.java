/*
 * Holds one IATA inflight service code with its description and last-update audit fields as a
 * serializable bean; all four String fields are stored and returned exactly as given, with no
 * trimming, case change or null check.
 */
package com.cynorix.commons;

import java.io.Serializable;

public class IATAInflightServiceType implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Free-text description paired with iataInflightServiceCode; nothing here ties the two
	 * together or validates either one.
	 */
	private String iataInFltSvcDesc;
	private String iataInflightServiceCode;
	private String lastUpdateGMTTimestamp;
	private String lastUpdateUserIdentifier;
	
	public String getIataInFltSvcDesc() {
		return iataInFltSvcDesc;
	}
	public void setIataInFltSvcDesc(String iataInFltSvcDesc) {
		this.iataInFltSvcDesc = iataInFltSvcDesc;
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
	
	
}
