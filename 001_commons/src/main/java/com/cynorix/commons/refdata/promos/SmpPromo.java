/*
 * Concrete SMP promo carrying the display and terms text for one offer. The constructor sets the
 * promotype to the SMP type, so each instance is cached under an SMP key and stored in the
 * smp_offers directory by Promos. All fields are plain strings with defaults, so a freshly built
 * object already has usable placeholder text and can be serialized, cached, written to a file or
 * sent to another server as is.
 */
package com.cynorix.commons.refdata.promos;

import java.io.Serializable;

public class SmpPromo extends Promos.Promo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Setting the type here, rather than leaving the base class's empty default, is what places
     * this promo under the SMP key and directory.
     */
    public SmpPromo() {
        setPromotype(Promos.PROMO_TYPE_SMP);
    }

    /**
     * Only promoName, description and enrollmentSourceCode have non-empty defaults; every other
     * field starts as an empty string, and dates are held as text with no format enforced.
     */
    private String promoName = "This is a simple SMP Promotion.";
    private String description = "Description";
    private String enrollmentSourceCode = "TEST";
    private String promoExpirationDate = "";
    private String backgroundImage = "";
    private String fontColorMain = "";
    private String termsAndConditionsExpirationDate = "";
    private String landingPage = "";
    private String thankYouText = "";
    private String termsHeadline = "";
    private String termsSubHeadline = "";
    private String termsHeader = "";
    private String termsAndConditions = "";
    private String promoGroupCd = "";

    public String getPromoGroupCd() {
        return promoGroupCd;
    }

    public void setPromoGroupCd(String promoGroupCd) {
        this.promoGroupCd = promoGroupCd;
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

    public String getEnrollmentSourceCode() {
        return enrollmentSourceCode;
    }

    public void setEnrollmentSourceCode(String enrollmentSourceCode) {
        this.enrollmentSourceCode = enrollmentSourceCode;
    }

    public String getPromoExpirationDate() {
        return promoExpirationDate;
    }

    public void setPromoExpirationDate(String promoExpirationDate) {
        this.promoExpirationDate = promoExpirationDate;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getFontColorMain() {
        return fontColorMain;
    }

    public void setFontColorMain(String fontColorMain) {
        this.fontColorMain = fontColorMain;
    }

    public String getTermsAndConditionsExpirationDate() {
        return termsAndConditionsExpirationDate;

    }

    public void setTermsAndConditionsExpirationDate(String termsAndConditionsExpirationDate) {
        this.termsAndConditionsExpirationDate = termsAndConditionsExpirationDate;

    }

    public String getLandingPage() {
        return landingPage;

    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;

    }

    public String getThankYouText() {
        return thankYouText;
    }

    public void setThankYouText(String thankYouText) {
        this.thankYouText = thankYouText;
    }

    public String getTermsHeadline() {
        return termsHeadline;
    }

    public void setTermsHeadline(String termsHeadline) {
        this.termsHeadline = termsHeadline;
    }

    public String getTermsSubHeadline() {
        return termsSubHeadline;
    }

    public void setTermsSubHeadline(String termsSubHeadline) {
        this.termsSubHeadline = termsSubHeadline;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public String getTermsHeader() {
        return termsHeader;
    }

    public void setTermsHeader(String termsHeader) {
        this.termsHeader = termsHeader;
    }

    @Override
    public String toString() {
        // Shows only the offer name, promo name and expiry date; for a new object this reads
        // "uniqueOfferName=generic_smp_offer: promoName=This is a simple SMP Promotion.:
        // promoExpirationDate=".
        return "uniqueOfferName=" + this.getUniqueOfferName() + ": promoName=" + promoName + ": promoExpirationDate=" + promoExpirationDate;
    }

}
