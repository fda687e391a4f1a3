/*
 * Holds one flight's sub-fleet record as a positional array of strings, where each public index
 * constant names a slot and every named getter or setter goes through get or put with that index.
 * The array is either supplied whole by the array constructor or setFieldsMap, or allocated with
 * 13 slots by the first put, which the field-by-field constructor triggers. Derived values are
 * computed on read: getEquipmentCode chooses between the two aircraft type slots, and the end-date
 * getters slice the end-date string. Nothing is validated on write, so any slot may hold null.
 */
package com.cynorix.commons.amenities.data;

import java.io.Serializable;

/**
 * aids in extracting data from SubFleet data
 * 
 */
public class SubFleetData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first put or until an array is supplied; get treats a null or too-short array
	 * as holding null in every slot.
	 */
	private String[] fields = null;
	public static final int MKTG_AIRLINE_INDEX = 0; //Mrkt Airline Code
	public static final int FLT_NBR_INDEX = 1; //Flight Number
	public static final int DPRT_ARPT_CD_INDEX = 2; //Departure Airport Code
	public static final int ARR_ARPT_CD_INDEX = 3; //Arrival Airport Code
	public static final int AIRCRAFT_NAME_INDEX = 4; //Aircraft Name
	public static final int ACTL_AC_TYPE_INDEX = 5; //Actual Aircraft TypeCode
	public static final int DL_AC_TYPE_INDEX = 6; //Delta Aircraft TypeCode
	public static final int DAY_OF_WEEK_INDEX = 7; //Day Of Week
	public static final int FLT_START_DT_INDEX = 8; //Flight Start Date
	public static final int FLT_END_DT_INDEX = 9; //Flight End Date
	/**
	 * The field-by-field constructor never fills this slot, and getEquipmentCode does not read it.
	 */
	public static final int EQU_CODE = 10; //Equipment Code
	public static final int DOT_MILEAGE_CNT = 11; //DOT Mileage Count
	public static final int GREAT_CIRCLE_MILE = 12; //Great Circle Miles

	/**
	 * Length of the array that put allocates, covering indexes 0 through 12.
	 */
	private final int FIELD_SIZE = 13;

	public SubFleetData() {
	}

	public SubFleetData(String mkCode, String FltNo, String dCode, String aCode,
			String acName, String acTypeCd, String dlAcType, String dayOfWk,
			String FltStDt, String FltEDt, String DOTMileageCount,
			String greatCircleMile) 
	{
		setMkCrrCd(mkCode);
		setFltNbr(FltNo);
		setDprtArptCd(dCode);
		setArrArptCd(aCode);
		setAircraftName(acName);
		setActlDlAcTypCd(acTypeCd);
		setDlAcTypCd(dlAcType);
		setDayOfWeek(dayOfWk);
		setFltStartDt(FltStDt);
		setFltEndDt(FltEDt);
		setDOTMileageCount(DOTMileageCount);
		setGreatCircleMile(greatCircleMile);
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later writes through either
	 * reference are seen by both; the array may be shorter than 13.
	 */
	public SubFleetData(String[] input) {
		this.fields = input;
	}

	public String[] getFieldsMap() {
		return this.fields;
	}

	public void setFieldsMap(String[] input) {
		this.fields = input;
	}

	public String get(int keyPos) {
		// An index at or past the array's length reads as null rather than failing.
		if ((this.fields != null) && (this.fields.length > keyPos)) {
			return this.fields[keyPos];
		} else {
			return null;
		}
	}

	public void put(int keyPos, String value) {
		if (this.fields == null) {
			this.fields = new String[FIELD_SIZE];
		}
		// Once an array exists it is never resized, so keyPos must be below its length, including
		// when a shorter array came in through the constructor or setFieldsMap.
		this.fields[keyPos] = value;
	}

	public String getMkCrrCd() {
		return get(MKTG_AIRLINE_INDEX);
	}

	public void setMkCrrCd(String mkCd) {
		put(MKTG_AIRLINE_INDEX, mkCd);
	}

	public String getDayOfWeek() {
		return get(DAY_OF_WEEK_INDEX);
	}

	public void setDayOfWeek(String dayOfWk) {
		put(DAY_OF_WEEK_INDEX, dayOfWk);
	}

	public String getFltNbr() {
		return get(FLT_NBR_INDEX);
	}

	public void setFltNbr(String flNbr) {
		put(FLT_NBR_INDEX, flNbr);
	}

	public String getDprtArptCd() {
		return get(DPRT_ARPT_CD_INDEX);
	}

	public void setDprtArptCd(String dCode) {
		put(DPRT_ARPT_CD_INDEX, dCode);
	}

	public String getArrArptCd() {
		return get(ARR_ARPT_CD_INDEX);
	}

	public void setArrArptCd(String aCode) {
		put(ARR_ARPT_CD_INDEX, aCode);
	}

	public String getActlDlAcTypCd() {
		return get(ACTL_AC_TYPE_INDEX);
	}

	public void setActlDlAcTypCd(String acTypeCd) {
		put(ACTL_AC_TYPE_INDEX, acTypeCd);
	}

	public String getDlAcTypCd() {
		return get(DL_AC_TYPE_INDEX);
	}

	public void setDlAcTypCd(String dlTypCd) {
		put(DL_AC_TYPE_INDEX, dlTypCd);
	}

	public String getEquipmentCode() {

		// Falls back to slot 6 unless slot 5 holds something other than blanks: if slot 5 is "  "
		// the result is slot 6's value, and if it is " X1 " the result is " X1 " untrimmed.
		String subfleet = this.getDlAcTypCd();
		if (getActlDlAcTypCd() != null
				&& !(getActlDlAcTypCd().trim().equalsIgnoreCase(""))) {
			subfleet = getActlDlAcTypCd();
		}
		return (subfleet);
	}

	public String getAircraftName() {
		return get(AIRCRAFT_NAME_INDEX);
	}

	public void setAircraftName(String acName) {
		put(AIRCRAFT_NAME_INDEX, acName);
	}

	public String getFltStartDt() {
		return get(FLT_START_DT_INDEX);
	}

	public void setFltStartDt(String fltStDt) {
		put(FLT_START_DT_INDEX, fltStDt);
	}

	public String getFltEndDt() {
		return get(FLT_END_DT_INDEX);
	}

	public void setFltEndDt(String fltEDt) {
		put(FLT_END_DT_INDEX, fltEDt);
	}

	/**
	 * Reads slot 9 as an 8-character string laid out year, month, day; any other length or null
	 * gives -1, and non-digit characters make parseInt throw NumberFormatException. The digits are
	 * not range-checked, so "12345678" gives 1234 here, 56 from getFltEndDtMonth and 78 from
	 * getFltEndDtDay.
	 */
	public int getFltEndDtYear() {
		int fltEndDtYear = -1;
		if (getFltEndDt() != null && getFltEndDt().length() == 8) {
			fltEndDtYear = Integer.parseInt((getFltEndDt().substring(0, 4)));
		}
		return fltEndDtYear;
	}

	public int getFltEndDtMonth() {
		int fltEndDtMonth = -1;
		if (getFltEndDt() != null && getFltEndDt().length() == 8) {
			fltEndDtMonth = Integer.parseInt((getFltEndDt().substring(4, 6)));
		}
		return fltEndDtMonth;
	}

	public int getFltEndDtDay() {
		int fltEndDtDay = -1;
		if (getFltEndDt() != null && getFltEndDt().length() == 8) {
			fltEndDtDay = Integer.parseInt((getFltEndDt().substring(6, 8)));
		}
		return fltEndDtDay;
	}

	public String getDOTMileageCount() {
		return get(DOT_MILEAGE_CNT);
	}

	public void setDOTMileageCount(String dOTMileageCount) {
		put(DOT_MILEAGE_CNT, dOTMileageCount);
	}

	public String getGreatCircleMile() {
		return get(GREAT_CIRCLE_MILE);
	}

	public void setGreatCircleMile(String greatCircleMile) {
		put(GREAT_CIRCLE_MILE, greatCircleMile);
	}

	public String toString()
	{
		// The first four values are joined with no separator, and null slots appear as the text
		// null.
		String debug = this.getMkCrrCd() + this.getFltNbr()
				+ this.getDprtArptCd() + this.getArrArptCd() + ": getDlAcTypCd: " + this.getDlAcTypCd()
				+ ": getActlDlAcTypCd:" + this.getActlDlAcTypCd() + ": getEquipmentCode:"+ this.getEquipmentCode() 
				+ ": getDOTMileageCount:" + this.getDOTMileageCount() + ": getGreatCircleMile:" + this.getGreatCircleMile()
				+ ": getDayOfWeek:" + getDayOfWeek() + ": getFltStartDt:" + getFltStartDt() + ": getFltEndDt:" + getFltEndDt();
				
		return debug;
	}

}
