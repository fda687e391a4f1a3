/*
 * Carries the display text and reference strings of one "activation_polaris" promotion as a
 * serializable bean over Promos.Promo. It has the same fields, defaults and accessors as AcePromo;
 * only the type tag set in the constructor differs. Construction runs the inherited constructor,
 * then the field initializers, then setPromotype. Accessors read and write private Strings
 * directly, so a setter given null makes its getter return null.
 */
package com.cynorix.commons.refdata.promos;

import java.io.Serializable;

public class ActivationPromo
	extends Promos.Promo
	implements Serializable {
	/**
	 * Stays at 1L so ActivationPromo objects serialized earlier still deserialize after compatible
	 * edits; changing the value makes old streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	public ActivationPromo() {
		super();
		// Set last, so the "activation_polaris" tag is in place once construction ends; the field
		// initializers declared further down have already run by now, because Java runs them right
		// after super().
		this.setPromotype("activation_polaris");
		
	}
	
	private String teaserHeadline = "GENERIC teaser headline";
	private String backgroundImage = "";
	private String promoName = "GENERIC promo name";
	private String description = "GENERIC Description";
	private String promoExpirationDate = "";
	private String landingPage = "";
	/**
	 * Like the teaser headline, name and description, the two thank-you fields start with GENERIC
	 * text, while the date, link, terms and code fields start empty.
	 */
	private String thanksHeadline = "GENERIC thank you headline";
	private String thanksPromoName = "GENERIC thank you subhead";
	private String thankYouText = "";
	private String termsExpirationDate = "";
	private String termsAndConditions = "";
	private String radioPromo = "";
	private String registrationNumber = "";
	private String promotionGroupCode = "";
	
	
	public String getTeaserHeadline() {
		return teaserHeadline;
	}
	public void setTeaserHeadline(String teaserHeadline) {
		this.teaserHeadline = teaserHeadline;
	}
	public String getBackgroundImage() {
		return backgroundImage;
	}
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	public String getPromoName() {
		return promoName;
	}
	public void setPromoName(String promoName) {
		this.promoName = promoName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPromoExpirationDate() {
		return promoExpirationDate;
	}
	public void setPromoExpirationDate(String promoExpirationDate) {
		this.promoExpirationDate = promoExpirationDate;
	}
	public String getLandingPage() {
		return landingPage;
	}
	public void setLandingPage(String landingPage) {
		this.landingPage = landingPage;
	}
	public String getThanksHeadline() {
		return thanksHeadline;
	}
	public void setThanksHeadline(String thanksHeadline) {
		this.thanksHeadline = thanksHeadline;
	}
	public String getThanksPromoName() {
		return thanksPromoName;
	}
	public void setThanksPromoName(String thanksPromoName) {
		this.thanksPromoName = thanksPromoName;
	}
	public String getThankYouText() {
		return thankYouText;
	}
	public void setThankYouText(String thankYouText) {
		this.thankYouText = thankYouText;
	}
	public String getTermsExpirationDate() {
		return termsExpirationDate;
	}
	public void setTermsExpirationDate(String termsExpirationDate) {
		this.termsExpirationDate = termsExpirationDate;
	}
	public String getTermsAndConditions() {
		return termsAndConditions;
	}
	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}
	public String getRadioPromo() {
		return radioPromo;
	}
	public void setRadioPromo(String radioPromo) {
		this.radioPromo = radioPromo;
	}
	public String getRegistrationNumber() {
		return registrationNumber;
	}
	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}
	public String getPromotionGroupCode() {
		return promotionGroupCode;
	}
	public void setPromotionGroupCode(String promotionGroupCode) {
		this.promotionGroupCode = promotionGroupCode;
	}
}
