/*
 * Holds the display text and reference strings of one "ace_polaris" promotion as a serializable
 * bean built on the inherited Promos.Promo. The constructor passes the type tag to the inherited
 * setPromotype. Every other member is a plain getter or setter over a private String, with no
 * checks, trimming or copying. Headline, name, description and thank-you fields start with GENERIC
 * sample text and the rest start empty, so a fresh instance returns no null until a setter stores
 * one.
 */
package com.cynorix.commons.refdata.promos;

import java.io.Serializable;

public class AcePromo
	extends Promos.Promo
	implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable after field changes that Java
	 * serialization treats as compatible; an incompatible change would need a new value.
	 */
	private static final long serialVersionUID = 1L;
	
	public AcePromo() {
		super();
		// Runs after super() returns and after the field initializers below, which Java executes
		// straight after super() wherever they sit in the class. The tag is the only thing the
		// constructor sets, and it is what sets this class apart from ActivationPromo
		// ("activation_polaris") and ChoicePromo ("choice_polaris").
		this.setPromotype("ace_polaris");
		
	}
	
	private String teaserHeadline = "GENERIC teaser headline";
	/**
	 * Fields that default to "" let callers test for emptiness without a null check, but every
	 * setter stores whatever it is given, null included.
	 */
	private String backgroundImage = "";
	private String promoName = "GENERIC promo name";
	private String description = "GENERIC Description";
	private String promoExpirationDate = "";
	private String landingPage = "";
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
