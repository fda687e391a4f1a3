/*
 * Models a "choice_polaris" promotion as a serializable bean over Promos.Promo. It holds the same
 * kinds of display strings as AcePromo, plus a promo number and an array of AwardsChoice entries.
 * The constructor sets the type tag, and every other member accesses a field directly. It has no
 * registration-number or group-code fields of its own, while each AwardsChoice entry carries
 * regNum and promoGrpCode strings.
 */
package com.cynorix.commons.refdata.promos;

import java.io.Serializable;

public class ChoicePromo
	extends Promos.Promo
	implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public ChoicePromo() {
		super();
		// Runs after super() and the field initializers, so when the tag is set promoNum is
		// already "1" and awards is still null.
		this.setPromotype("choice_polaris");
		
	}
	
	private String teaserHeadline = "GENERIC teaser headline";
	private String backgroundImage = "";
	private String promoName = "GENERIC promo name";
	private String description = "GENERIC Description";
	private String promoExpirationDate = "";
	private String landingPage = "";
	private String thanksHeadline = "GENERIC thank you headline";
	private String thanksPromoName = "GENERIC thank you subhead";
	private String thankYouText = "";
	/**
	 * AcePromo and ActivationPromo expose this date through getTermsExpirationDate, but this class
	 * exposes it through getTermsAndConditionsExpirationDate.
	 */
	private String termsAndConditionsExpirationDate = "";
	private String termsAndConditions = "";
	/**
	 * Kept as a String that starts at "1"; nothing here parses or range-checks it.
	 */
	private String promoNum = "1";
	/**
	 * Has no initializer, so it stays null until setAwards is called; callers that iterate over
	 * getAwards() must handle null.
	 */
	private AwardsChoice[] awards;
	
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
	public String getTermsAndConditionsExpirationDate() {
		return termsAndConditionsExpirationDate;
	}
	public void setTermsAndConditionsExpirationDate(String termsAndConditionsExpirationDate) {
		this.termsAndConditionsExpirationDate = termsAndConditionsExpirationDate;
	}
	public String getTermsAndConditions() {
		return termsAndConditions;
	}
	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}
	public String getPromoNum() {
		return promoNum;
	}
	public void setPromoNum(String promoNum) {
		this.promoNum = promoNum;
	}
	public AwardsChoice[] getAwards() {
		// Returns the stored array itself, so changes a caller makes to its elements are visible
		// through this object.
		return awards;
	}
	public void setAwards(AwardsChoice[] awards) {
		// Keeps the caller's array reference without copying it, so later changes to that array
		// show up here.
		this.awards = awards;
	}
 
	
}
