/*
 * Holds an inflight service code with marketing tag line, disclaimer and description text,
 * operated-as carrier codes and last-update audit fields as a serializable bean. Each of the eight
 * String fields is stored and returned unchanged, with no trimming, case change or null handling.
 */
package com.cynorix.commons;

import java.io.Serializable;

public class OACInflightServiceType implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String iataInflightServiceCode;
	/**
	 * The timestamp is kept as a String; no date format is enforced or parsed.
	 */
	private String lastUpdateGMTTimestamp;
	private String lastUpdateUserIdentifier;
	/**
	 * Disclaimer, tag line and description text are independent fields; nothing here fills one
	 * from another, unlike the description fallback in InFlightAmenity.
	 */
	private String mktgInfltSvcLegDsclrTxt;
	private String mktgInfltSvcTagLnTxt;
	/**
	 * Stored independently of operatedAsCarrierCode; the class does not check that the two agree.
	 */
	private String opAsCarCompCode;
	private String opAsCarMktgInfltSvcDesce;
	private String operatedAsCarrierCode;
	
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
	public String getMktgInfltSvcLegDsclrTxt() {
		return mktgInfltSvcLegDsclrTxt;
	}
	public void setMktgInfltSvcLegDsclrTxt(String mktgInfltSvcLegDsclrTxt) {
		this.mktgInfltSvcLegDsclrTxt = mktgInfltSvcLegDsclrTxt;
	}
	public String getMktgInfltSvcTagLnTxt() {
		return mktgInfltSvcTagLnTxt;
	}
	public void setMktgInfltSvcTagLnTxt(String mktgInfltSvcTagLnTxt) {
		this.mktgInfltSvcTagLnTxt = mktgInfltSvcTagLnTxt;
	}
	public String getOpAsCarCompCode() {
		return opAsCarCompCode;
	}
	public void setOpAsCarCompCode(String opAsCarCompCode) {
		this.opAsCarCompCode = opAsCarCompCode;
	}
	public String getOpAsCarMktgInfltSvcDesce() {
		return opAsCarMktgInfltSvcDesce;
	}
	public void setOpAsCarMktgInfltSvcDesce(String opAsCarMktgInfltSvcDesce) {
		this.opAsCarMktgInfltSvcDesce = opAsCarMktgInfltSvcDesce;
	}
	public String getOperatedAsCarrierCode() {
		return operatedAsCarrierCode;
	}
	public void setOperatedAsCarrierCode(String operatedAsCarrierCode) {
		this.operatedAsCarrierCode = operatedAsCarrierCode;
	}
	
	
}
