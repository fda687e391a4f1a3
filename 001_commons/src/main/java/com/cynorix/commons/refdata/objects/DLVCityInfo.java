package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.CityInfo;

import java.io.Serializable;
import java.util.List;

/**
 * This class is an extension of the city details which contains the DLV related
 * city info.
 */
public class DLVCityInfo extends CityInfo implements Serializable {

	/**
	 * Fixed serialization id; changing fields without care breaks reading instances serialized
	 * earlier.
	 */
	private static final long serialVersionUID = -8561531525604816252L;

	/** List of theme codes associated with the city */
	private List<String> themeCode;

	/** Land destination code of the city */
	private String landDestinationCode;

	/** Package type of the city */
	private String pkgType;

	/** Code of the state that contains the city */
	private String stateCode;

	/** Name of the state that contains the city */
	private String stateName;

	/**
	 * These fields shadow the country and city-serve state of CityInfo: the overridden accessors
	 * below read and write only these copies, so CityInfo's own values are left untouched.
	 */
	private String countryCode;

	private String countryName;

	private String cityServe;

	private String code;

	private String internalBkgOnly;


	public DLVCityInfo() {
		super();
	}

	/**
	 * @return the code value
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the stateCode
	 */
	public String getStateCode() {
		return stateCode;
	}

	/**
	 * @param stateCode
	 *            the stateCode to set
	 */
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	/**
	 * @return the stateName
	 */
	public String getStateName() {
		return stateName;
	}

	/**
	 * @param stateName
	 *            the stateName to set
	 */
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	/**
	 * @return the countryCode
	 */
	@Override
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	@Override
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * @return the countryName
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * @param countryName
	 *            the countryName to set
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * @return the cityServe
	 */
	@Override
	public String getCityServe() {
		return cityServe;
	}

	/**
	 * @param cityServe
	 *            the cityServe to set
	 */
	@Override
	public void setCityServe(String cityServe) {
		this.cityServe = cityServe;
	}

	/**
	 * @return the landDestinationCode
	 */
	public String getLandDestinationCode() {
		return landDestinationCode;
	}

	/**
	 * @param landDestinationCode
	 *            the landDestinationCode to set
	 */
	public void setLandDestinationCode(String landDestinationCode) {
		this.landDestinationCode = landDestinationCode;
	}

	/**
	 * @return the themeCode
	 */
	public List<String> getThemeCode() {
		return themeCode;
	}

	/**
	 * @param themeCode
	 *            the themeCode to set
	 */
	public void setThemeCode(List<String> themeCode) {
		this.themeCode = themeCode;
	}

	/**
	 * @param pkgType
	 *            the pkgType to set
	 */
	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	/**
	 * @return the pkgType
	 */
	public String getPkgType() {
		return pkgType;
	}
	
	/**
	 * @param internalBkgOnly
	 *            the internalBkgOnly to set
	 */
	public void setInternalBkgOnly(String internalBkgOnly) {
		this.internalBkgOnly = internalBkgOnly;
	}

	/**
	 * @return the internalBkgOnly
	 */
	public String getInternalBkgOnly() {
		return internalBkgOnly;
	}

	/**
	 * Appends the fields of this class to the text from CityInfo; a null field prints as "null".
	 */
	@Override
	public String toString() {
		String str = super.toString();
		str += " :landDestinationCode=" + this.landDestinationCode;
		str += " :pkgType=" + this.pkgType;
		str += " :themeCode=" + this.themeCode;
		str += " :stateCode=" + this.stateCode;
		str += " :stateName=" + this.stateName;
		str += " :code=" + this.code;
		str += " :countryCode=" + this.countryCode;
		str += " :countryName=" + this.countryName;
		str += " :cityServe=" + this.cityServe;
		str += " :internalBkgOnly=" + this.internalBkgOnly;
		return str;
	}

}
