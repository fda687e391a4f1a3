package com.cynorix.commons.util.rpad;

/**
 *    This class is used for defining the RPAD attributes.
 */
public class RpadAttributes {

	/**
	 * All five attributes start as null. The setters store any value, including null, without
	 * checking it.
	 */
	private String deviceType = null;
	private String operatingSystem = null;
	private String deltaPlatform = null;
	private String purchasePath = null;
	private String referralType = null;

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		// The getters return the stored value unchanged, so callers must expect null for any
		// attribute that was never set.
		return deviceType;
	}

	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return the operatingSystem
	 */
	public String getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * @param operatingSystem the operatingSystem to set
	 */
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	/**
	 * @return the deltaPlatform
	 */
	public String getDeltaPlatform() {
		return deltaPlatform;
	}

	/**
	 * @param deltaPlatform the deltaPlatform to set
	 */
	public void setDeltaPlatform(String deltaPlatform) {
		this.deltaPlatform = deltaPlatform;
	}

	/**
	 * @return the purchasePath
	 */
	public String getPurchasePath() {
		return purchasePath;
	}

	/**
	 * @param purchasePath the purchasePath to set
	 */
	public void setPurchasePath(String purchasePath) {
		this.purchasePath = purchasePath;
	}

	/**
	 * @return the referralType
	 */
	public String getReferralType() {
		return referralType;
	}

	/**
	 * @param referralType the referralType to set
	 */
	public void setReferralType(String referralType) {
		this.referralType = referralType;
	}
}
