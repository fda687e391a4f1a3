/*
 * Chooses, once at class load, the host prefixes that content images and edge-cache images should
 * use in the running environment, and rewrites known image hosts in a string to those prefixes.
 * The static block first lets GlobalProperties override the built-in host defaults. It then asks
 * CoreUtils which environment is running and sets IMAGE_PATH and EDGECACHE_IMAGE_PATH from that.
 * Two lookup arrays are filled from the final field values, and replaceContentDomain walks them,
 * swapping each listed host for the chosen prefix through replacePath.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

/**
 * A class to provide image path util functions
 */
public class ImagePathUtil {
	private  static DeltaLogger logger = new DeltaLogger(ImagePathUtil.class.getName());

	private static boolean logEnabled = false;

	// Message Server URLs
	public static String WCM_IMAGES_URL_PROD = "//content.corp.example";
	public static String WCM_IMAGES_URL_STG = "//stg-content.corp.example";
	public static String WCM_IMAGES_URL_INTERNAL_CDN = "//cdn.corp.example";
	public static String WCM_IMAGES_URL_INTERNAL_CDN_STG = "//stg-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT = "//qat3-cdn.corp.example";
	public static String WCM_IMAGES_URL_DEV = "//int-cdn.corp.example";
	public static String WCM_IMAGES_URL_INT = "//int-cdn.corp.example";
	
	// Edgecache URLs
	public static String EDGECACHE_IMAGES_URL_PROD = "//images.corp.example";
	public static String EDGECACHE_IMAGES_URL_SI = "//si-images.corp.example";
	public static String EDGECACHE_IMAGES_URL_ST = "//st-images.corp.example";
	public static String EDGECACHE_IMAGES_URL_DRAFT = "//draft-images.corp.example";

	/**
	 * Content host prefix for the running environment; null until the static block sets it, and
	 * the replacement target for every WCM_URLS entry.
	 */
	public static String IMAGE_PATH = null;

	/**
	 * Edge-cache host prefix for the running environment, and the replacement target for every
	 * EDGECACHE_URLS entry.
	 */
	public static String EDGECACHE_IMAGE_PATH = null;

	/**
	 * Overridable by the httpedgecacheimageUrl and httpsedgecacheimageUrl properties; within this
	 * class both are otherwise only logged.
	 */
	public static String HTTP_EDGECACHE_IMAGE_PATH = "//images.corp.example";
	public static String HTTPS_EDGECACHE_IMAGE_PATH = "https://images.corp.example";

	/**
	 * The numbered development and QA hosts are never chosen as a target; they exist so that
	 * WCM_URLS can recognise and rewrite them.
	 */
	public static String WCM_IMAGES_URL_DVL1 = "//dvl1-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL2 = "//dvl2-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL3 = "//dvl3-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL4 = "//dvl4-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL5 = "//dvl5-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL6 = "//dvl6-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL7 = "//dvl7-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL8 = "//dvl8-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL9 = "//dvl9-cdn.corp.example";
	public static String WCM_IMAGES_URL_DVL10 = "//dvl10-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT1 = "//qat1-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT2 = "//qat2-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT3 = "//qat3-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT4 = "//qat4-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT5 = "//qat5-cdn.corp.example";
	public static String WCM_IMAGES_URL_QAT6 = "//qat6-cdn.corp.example";

	static {
		if ((!CoreUtils.isProductionEnv()) && (!CoreUtils.isIntEnv()) && (!CoreUtils.isStgEnv())) {
			logEnabled = true;
		}

		// Each override applies only when the property is present, so an absent key keeps the
		// built-in default.
		if (GlobalProperties.get("wcmImagesUrlProd") != null) {
			WCM_IMAGES_URL_PROD = GlobalProperties.get("wcmImagesUrlProd");
		}
		if (GlobalProperties.get("wcmImagesUrlStg") != null) {
			WCM_IMAGES_URL_STG = GlobalProperties.get("wcmImagesUrlStg");
		}

		// An explicit wcmImagesUrlQat wins. Otherwise, when a swim lane is known, the QAT host is
		// derived from the integration default by replacing every "int" substring with the lane
		// name, so lane qat5 turns an int-cdn host into qat5-cdn.
		if (GlobalProperties.get("wcmImagesUrlQat") != null) {
			WCM_IMAGES_URL_QAT = GlobalProperties.get("wcmImagesUrlQat");
		} else if (CoreUtils.getSwimLane() != null) {
			WCM_IMAGES_URL_QAT = StringUtils.replace(WCM_IMAGES_URL_INT, "int", CoreUtils.getSwimLane());
		}

		// wcmImagesUrlDvl takes precedence over wcmImagesUrlDev when both are set.
		if (GlobalProperties.get("wcmImagesUrlDvl") != null) {
			WCM_IMAGES_URL_DEV = GlobalProperties.get("wcmImagesUrlDvl");
		} else if (GlobalProperties.get("wcmImagesUrlDev") != null) {
			WCM_IMAGES_URL_DEV = GlobalProperties.get("wcmImagesUrlDev");
		}

		// This runs after the QAT derivation above, so a derived QAT host comes from the built-in
		// integration default, not from this override.
		if (GlobalProperties.get("wcmImagesUrlInt") != null) {
			WCM_IMAGES_URL_INT = GlobalProperties.get("wcmImagesUrlInt");
		}

		if (GlobalProperties.get("httpedgecacheimageUrl") != null) {
			HTTP_EDGECACHE_IMAGE_PATH = GlobalProperties.get("httpedgecacheimageUrl");
		}

		if (GlobalProperties.get("httpsedgecacheimageUrl") != null) {
			HTTPS_EDGECACHE_IMAGE_PATH = GlobalProperties.get("httpsedgecacheimageUrl");
		}

		if (GlobalProperties.get("edgecacheimageUrlProd") != null) {
			EDGECACHE_IMAGES_URL_PROD = GlobalProperties.get("edgecacheimageUrlProd");
		}
		if (GlobalProperties.get("edgecacheimageUrlSI") != null) {
			EDGECACHE_IMAGES_URL_SI = GlobalProperties.get("edgecacheimageUrlSI");
		}
		if (GlobalProperties.get("edgecacheimageUrlST") != null) {
			EDGECACHE_IMAGES_URL_ST = GlobalProperties.get("edgecacheimageUrlST");
		}
		if (GlobalProperties.get("edgecacheimageUrlDraft") != null) {
			EDGECACHE_IMAGES_URL_DRAFT = GlobalProperties.get("edgecacheimageUrlDraft");
		}

		// Environment checks run in this order and the first match wins. Rad and dvl share the dev
		// host. An unrecognised environment gets the production content host and the literal
		// edge-cache host, not the possibly overridden EDGECACHE_IMAGES_URL_PROD.
		if (CoreUtils.isProductionEnv()) {
			IMAGE_PATH = WCM_IMAGES_URL_PROD;
			EDGECACHE_IMAGE_PATH = EDGECACHE_IMAGES_URL_PROD;
		} else if (CoreUtils.isStgEnv()) {
			IMAGE_PATH = WCM_IMAGES_URL_STG;
			EDGECACHE_IMAGE_PATH = EDGECACHE_IMAGES_URL_SI;
			// Staging also repoints the internal CDN field, and WCM_URLS is filled after this
			// block, so the array then holds the staging CDN host in both of its first two slots.
			WCM_IMAGES_URL_INTERNAL_CDN = WCM_IMAGES_URL_INTERNAL_CDN_STG;
		} else if (CoreUtils.isIntEnv()) {
			IMAGE_PATH = WCM_IMAGES_URL_INT;
			EDGECACHE_IMAGE_PATH = EDGECACHE_IMAGES_URL_DRAFT;
		} else if (CoreUtils.isQATEnv()) {
			IMAGE_PATH = WCM_IMAGES_URL_QAT;
			EDGECACHE_IMAGE_PATH = EDGECACHE_IMAGES_URL_DRAFT;
		} else if (CoreUtils.isDvlEnv() || CoreUtils.isRadEnv()) {
			// for rad/dvl env use the dev url
			IMAGE_PATH = WCM_IMAGES_URL_DEV;
			EDGECACHE_IMAGE_PATH = EDGECACHE_IMAGES_URL_DRAFT;
		} else {
			IMAGE_PATH = WCM_IMAGES_URL_PROD;
			EDGECACHE_IMAGE_PATH = "//images.corp.example";
		}

		if (EDGECACHE_IMAGE_PATH == null) {
			EDGECACHE_IMAGE_PATH = HTTPS_EDGECACHE_IMAGE_PATH;
		}

		if (IMAGE_PATH == null) {
			IMAGE_PATH = "//cdn.corp.example";
		}

		logger.info("IMAGE_PATH=" + IMAGE_PATH);
		logger.info("EDGECACHE_IMAGE_PATH=" + EDGECACHE_IMAGE_PATH);
		logger.info("HTTP_EDGECACHE_IMAGE_PATH=" + HTTP_EDGECACHE_IMAGE_PATH);
		logger.info("HTTPS_EDGECACHE_IMAGE_PATH=" + HTTPS_EDGECACHE_IMAGE_PATH);
	}

	/**
	 * Java runs static initialisers in textual order, so this array is built after the block above
	 * and captures the overridden, environment-specific values. Reassigning the public fields
	 * later does not change its contents. Entries can repeat, as the QAT and QAT3 defaults do.
	 */
	public static final String WCM_URLS[] = { WCM_IMAGES_URL_INTERNAL_CDN, WCM_IMAGES_URL_INTERNAL_CDN_STG, WCM_IMAGES_URL_PROD,
			WCM_IMAGES_URL_STG, WCM_IMAGES_URL_QAT, WCM_IMAGES_URL_DEV, WCM_IMAGES_URL_INT, WCM_IMAGES_URL_DVL1,
			WCM_IMAGES_URL_DVL2, WCM_IMAGES_URL_DVL3, WCM_IMAGES_URL_DVL4, WCM_IMAGES_URL_DVL5, WCM_IMAGES_URL_DVL6,
			WCM_IMAGES_URL_DVL7, WCM_IMAGES_URL_DVL8, WCM_IMAGES_URL_DVL9, WCM_IMAGES_URL_DVL10, WCM_IMAGES_URL_QAT1,
			WCM_IMAGES_URL_QAT2, WCM_IMAGES_URL_QAT3, WCM_IMAGES_URL_QAT4, WCM_IMAGES_URL_QAT5, WCM_IMAGES_URL_QAT6 };

	/**
	 * The literal first entry keeps the built-in production edge-cache host matchable even when
	 * edgecacheimageUrlProd overrides the field.
	 */
	public static final String EDGECACHE_URLS[] = { "//images.corp.example", EDGECACHE_IMAGES_URL_PROD, EDGECACHE_IMAGES_URL_SI,
			EDGECACHE_IMAGES_URL_ST, EDGECACHE_IMAGES_URL_DRAFT };

	/**
	 * Replaces all known content and edgecache domains with the ones of the
	 * current environment
	 */
	public static final String replaceContentDomain(final String inData) {

		// A null input throws NullPointerException here.
		String outData = new String(inData);

		// Content hosts are rewritten before edge-cache hosts. For example, in production a
		// staging content host in the text becomes IMAGE_PATH, while entries already equal to the
		// target are skipped by replacePath.
		for (String pathToreplace : WCM_URLS) {
			outData = replacePath(outData, pathToreplace, IMAGE_PATH);
		}
		for (String pathToreplace : ImagePathUtil.EDGECACHE_URLS) {
			outData = replacePath(outData, pathToreplace, EDGECACHE_IMAGE_PATH);
		}
		return outData;
	}

	/**
	 * Replaces every literal occurrence of one host using String.replace, with no regex. A null
	 * target, or one equal to the new prefix, returns the input unchanged.
	 */
	private static final String replacePath(final String inData, final String pathToreplace, final String newpath) {

		String outData = inData;

		if (pathToreplace != null && !pathToreplace.equals(newpath)) {

			outData = inData.replace(pathToreplace, newpath);

		}
		return outData;
	}

}
