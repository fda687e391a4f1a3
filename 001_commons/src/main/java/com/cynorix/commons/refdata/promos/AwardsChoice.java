/*
 * Describes one award option held in a ChoicePromo's awards array: five String fields, each
 * starting empty, behind plain getters and setters with no validation. It is serializable so it
 * travels with the ChoicePromo that holds it.
 */
package com.cynorix.commons.refdata.promos;

import java.io.Serializable;

public class AwardsChoice implements Serializable {
	/**
	 * A fixed UID keeps earlier serialized awards readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private String promoLabel = "";
	private String regNum = "";
	private String promoGrpCode = "";
	private String promoSel = "";
	private String logoSel = "";
	
	public String getPromoLabel() {
		return promoLabel;
	}
	public void setPromoLabel(String promoLabel) {
		this.promoLabel = promoLabel;
	}
	public String getRegNum() {
		return regNum;
	}
	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}
	public String getPromoGrpCode() {
		return promoGrpCode;
	}
	public void setPromoGrpCode(String promoGrpCode) {
		this.promoGrpCode = promoGrpCode;
	}
	public String getPromoSel() {
		return promoSel;
	}
	public void setPromoSel(String promoSel) {
		this.promoSel = promoSel;
	}
	public String getLogoSel() {
		return logoSel;
	}
	public void setLogoSel(String logoSel) {
		this.logoSel = logoSel;
	}
	
	
			
}
