/*
 * Holds extra reference data for a city on top of what CityInfo carries: theme codes, land
 * destination, package type, state, country, a serving city and a code. Each field has a plain
 * getter and setter with no checks, and toString adds every field to the parent's text.
 */
package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.CityInfo;

import java.io.Serializable;
import java.util.List;

public class DLVCityInfo extends CityInfo implements Serializable {

	/**
	 * Fixed value so serialized objects of this class stay readable by later builds; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = -8561531525604816252L;
	/**
	 * The setter stores the given list itself and the getter returns it, so callers share one
	 * list; it may be null.
	 */
	private List<String> themeCode;
	private String landDestinationCode;
	private String pkgType;
	private String stateCode;
	private String stateName;
	
	private String countryCode;

	private String countryName;

	private String cityServe;
	
	private String code;
	
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}


	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCityServe() {
		return cityServe;
	}

	public void setCityServe(String cityServe) {
		this.cityServe = cityServe;
	}

	public String getLandDestinationCode() {
		return landDestinationCode;
	}

	public void setLandDestinationCode(String landDestinationCode) {
		this.landDestinationCode = landDestinationCode;
	}


	public List<String> getThemeCode()
	{
		return themeCode;
	}


	public void setThemeCode(List<String> themeCode)
	{
		this.themeCode = themeCode;
	}


	public void setPkgType(String pkgType)
	{
		this.pkgType = pkgType;
	}

	public String getPkgType()
	{
		return pkgType;
	}


	public String toString() {
		// Each field is added as " :name=value" after the parent's text; a null field shows as
		// null.
		String toString = super.toString();
		toString += " :landDestinationCode=" + landDestinationCode;
		toString += " :pkgType=" + pkgType;
		toString += " :themeCode=" + themeCode;
		toString += " :stateCode=" + stateCode;
		toString += " :stateName=" + stateName;
		toString += " :code=" + code;
		toString += " :countryCode=" + countryCode;
		toString += " :countryName=" + countryName;
		toString += " :cityServe=" + cityServe;
		return toString;
	}

}
