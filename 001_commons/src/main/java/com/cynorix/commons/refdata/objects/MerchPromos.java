package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.FileUtil;
import com.cynorix.commons.util.PathUtil;
import com.cynorix.commons.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton obj-to enable loading the Merch Promo Data into memory.
 */
public class MerchPromos extends AbstractRefdataObject implements RefdataObject {

	/**
	 * Init Log
	 */
	private static final DeltaLogger log = new DeltaLogger(MerchPromos.class.getName());

	/**
	 * init Instance
	 */
	protected static MerchPromos instance = null;

	/**
	 * Position order of the non-date fields on a promo line: the first non-date field is the
	 * multiplier for "NM", the second for "FF", and so on through "DM", six in all.
	 */
	private static final String[] medallionCodes = { "NM", "FF", "FO", "GM", "PM",
			"DM" };

	private List<PromoPropertyData> promoPropertyDataLst = null;

	public static class PromoPropertyData implements Serializable {

		/**
		 * Default Serial Version UID
		 */
		private static final long serialVersionUID = 1L;

		private Date promoStartDate;

		private Date promoEndDate;

		private String prmoMultiplyOff = null;

		private Map<String, String> prommultiplyOfMap = null;

		private PromoPropertyData() {
		}

		/**
		 * get Promo StartDate From Promo Property
		 * 
		 * @return start Date
		 */
		public Date getPromoStartDate() {
			return promoStartDate;
		}

		/**
		 * Set Promo StartDate...
		 * 
		 * @param promoStartDate
		 */
		public void setPromoStartDate(Date promoStartDate) {
			this.promoStartDate = promoStartDate;
		}

		/**
		 * get Promo EndDate From Promo Property
		 * 
		 * @return end Date
		 */
		public Date getPromoEndDate() {
			return promoEndDate;
		}

		/**
		 * Set Promo EndDate...
		 * 
		 * @param promoEndDate
		 */
		public void setPromoEndDate(Date promoEndDate) {
			this.promoEndDate = promoEndDate;
		}

		/**
		 * get Promo MultiplyOff From Promo Property
		 * 
		 * @return MultiplyOff
		 */
		public String getPrmoMultiplyOff() {
			return prmoMultiplyOff;
		}

		/**
		 * get Promo MultiplyOfMap from Promo Property
		 * 
		 * @return multiplier by medallion code
		 */
		private Map<String, String> getPrommultiplyOfMap() {
			return prommultiplyOfMap;
		}

		/**
		 * set promo MultiplyOfMap
		 * 
		 * @param prommultiplyOfMap
		 */
		public void setPrommultiplyOfMap(Map<String, String> prommultiplyOfMap) {
			this.prommultiplyOfMap = prommultiplyOfMap;
		}

	}

	protected MerchPromos() {
		init();
	}

	/**
	 * @return the instance of this singleton.
	 */
	public static MerchPromos getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	/**
	 * @return the instance of this singleton
	 */
	static synchronized private MerchPromos create() {
		if (instance == null) {
			instance = new MerchPromos();
		}
		return instance;
	}

	/**
	 * @return whether the singleton has been created
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Clears and reloads the objects in this singleton
	 * 
	 * @throws Exception
	 */
	//CHECKSTYLE:OFF
	public static void refresh() throws Exception {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos refresh....Begain ");
		}
		if (hasInstance()) {
			try {
				getInstance().refreshMerchPromos();
			} catch (Exception e) {
				log.log("Exception occured refreshing from Server Side ", e);
			}
		}
	}
	//CHECKSTYLE:ON

	/**
	 * Refresh Merch Promos...
	 * 
	 */
	private void refreshMerchPromos() {
		//CHECKSTYLE:OFF
		clearCache();
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos clearCache().... ");
		}
		init();
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos init().... ");
		}
		//CHECKSTYLE:ON
	}

	/**
	 * Clears the cache
	 */
	public void clearCache() {
		if (promoPropertyDataLst != null) {
			promoPropertyDataLst.clear();
		}
	}

	/**
	 * Initialize PromoProperty Data
	 */
	private void init() {

		try {
			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("MerchPromos Initialize.... ");
			}

			SimpleDateFormat format = new SimpleDateFormat();

			// Dates in the file are two-digit month, two-digit day, four-digit year, with no
			// separators.
			format = new SimpleDateFormat("MMddyyyy");

			ArrayList<String> promPropList = null;
			promPropList = FileUtil.readFile(PathUtil
					.getPropertiesFilePath("merch", "merchpromo.properties"));

			if (log.isEnabledFor(DeltaLogger.DEBUG)) {
				log.debug("promPropList= " + promPropList);
			}
			PromoPropertyData promoPropertyData;
			for (String promoStr : promPropList) {
				promoPropertyData = new PromoPropertyData();
				// Holds at most six multipliers; a seventh non-date field throws, init() catches
				// it, and the lines after it are not loaded.
				String[] strArry = new String[6];
				if (StringUtils.isNotEmpty(promoStr)) {
					String[] promoStrArry = promoStr.split("\\|");
					int i = 0;
					for (String str : promoStrArry) {

						// A field with a comma is the start and end date pair; strDate[1] must be
						// there, or the exception ends the whole load.
						if (str.contains(",")) {
							String[] strDate = str.split("\\,");
							if (strDate != null && strDate.length > 0) {
								promoPropertyData.setPromoStartDate(format
										.parse(strDate[0]));
								promoPropertyData.setPromoEndDate(format
										.parse(strDate[1]));
							}
						} else {
							strArry[i] = str;
							i = i + 1;
						}
					}
					if (strArry != null && strArry.length > 0) {
						int x = 0;
						Map<String, String> multiplierByMedallion = new HashMap<String, String>();
						// Slots not filled by the line stay null, so their medallion codes map to
						// null.
						for (String strMultOf : strArry) {
							multiplierByMedallion.put(medallionCodes[x], strMultOf);
							x = x + 1;
						}
						promoPropertyData.setPrommultiplyOfMap(multiplierByMedallion);

					}
				}

				// Added even for an empty line; such an entry has no dates and can never match.
				addPromoPropertyData(promoPropertyData);
			}
		} catch (Exception e) {
			log.error("MerchPromos ::init() Initilize Error " + e);
		}
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos Initialize.... END ");
		}

	}

	/**
	 * Add promoPropertyData into the Promo DataList
	 * 
	 * @param promoPropData
	 */
	private void addPromoPropertyData(PromoPropertyData promoPropData) {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos addPromoPropertyData....Begain ");
		}
		if (promoPropertyDataLst == null) {
			promoPropertyDataLst = new ArrayList<PromoPropertyData>();
		}
		promoPropertyDataLst.add(promoPropData);
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos addPromoPropertyData....END ");
		}
	}

	/**
	 * 
	 * @param sysOrPurcDate
	 * @param medallionCode
	 * @return the promo multiplier for the medallion code, or 0 if no promo applies
	 */
	public int getPromoMultiplNum(Date sysOrPurcDate, String medallionCode) {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos getPromoMultiplNum....Begain ");
		}

		if (sysOrPurcDate != null && medallionCode != null) {
			if (promoPropertyDataLst != null && !promoPropertyDataLst.isEmpty()) {
				for (PromoPropertyData promoPropertyData : promoPropertyDataLst) {
					if (promoPropertyData != null) {
						//CHECKSTYLE:OFF
						if (isSysOrPurchaseDateEligible(sysOrPurcDate,
								promoPropertyData.getPromoStartDate(),
								promoPropertyData.getPromoEndDate())) {
							// The first eligible promo in file order wins. A medallion code with no
							// multiplier gives 0; a multiplier that is not a number makes
							// Integer.valueOf throw out of this method.
							String multiplier = promoPropertyData
									.getPrommultiplyOfMap().get(medallionCode);
							return multiplier == null ? 0 : Integer.valueOf(multiplier);
						}
						//CHECKSTYLE:ON
					}
				}
			}

		}
		// Also returned for a null date or code and when nothing is loaded.
		return 0;
	}

	private boolean isSysOrPurchaseDateEligible(Date sysOrPurcDate,
			Date startDate, Date endDate) {
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos isSysOrPurchaseDateEligible....Begain ");
		}
		boolean sysOrPurchaseDateEligible = false;
		try {
			// When any date is null, the line is not eligible.
			if (sysOrPurcDate != null && startDate != null && endDate != null) {

				if (log.isEnabledFor(DeltaLogger.DEBUG)) {
					log.debug("isSysOrPurchaseDateEligible ::SysOrPurchaseDate "
							+ sysOrPurcDate);
					log.debug("isSysOrPurchaseDateEligible ::StartDate "
							+ startDate);
					log.debug("isSysOrPurchaseDateEligible ::EndDate "
							+ endDate);
				}
				sysOrPurchaseDateEligible = between(sysOrPurcDate, startDate,
						endDate);

				log.debug("SysOrPurchaseDateEligible ::"
						+ sysOrPurchaseDateEligible);
			}

		} catch (Exception e) {
			log.error("isSysOrPurchaseDateEligible ::Date ParseException "
					+ e.getMessage());
			return false;
		}
		if (log.isEnabledFor(DeltaLogger.DEBUG)) {
			log.debug("MerchPromos isSysOrPurchaseDateEligible....END ");
		}
		return sysOrPurchaseDateEligible;
	}

	public boolean between(Date date, Date dateStart, Date dateEnd) {
		if (date != null && dateStart != null && dateEnd != null) {
			// Check if the given date is between this date interval.
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(dateEnd);
			endCal.add(Calendar.DATE, 1);
			if ((!date.before(dateStart)) && (date.before(endCal.getTime()))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return promoPropertyDataLst
	 */
	public List<PromoPropertyData> getPromoPropertyDataLst() {
		return promoPropertyDataLst;
	}

}
