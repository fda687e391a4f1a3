package com.cynorix.commons.util.email;

/**
 * A collection of constant values for the EmailUtils and its users.
 */
public class EmailConstants
   {
   /* -----[ Identifiers ]------------------------------------------------------------------- */
   /**
    * <p>
    * The CTC indicator.
    * </p>
    */
   public static final String CTC_INDICATOR = "CTC";

   /**
    * <p>
    * The e-mail indicator.
    * </p>
    */
   public static final String EMAIL_INDICATOR = "EMAIL";

   /* -----[ ERROR MESSAGE NUMBERS ]--------------------------------------------------------------- */
   /**
    * <p>
    * The E-mail Address Has Not Been Entered error message number.
    * </p>
    */
   public static final int NO_EMAIL_ENTERED_ERR_MSG_NBR    = 20419;

   /**
    * <p>
    * The E-mail Addresses Must Match error message number.
    * </p>
    */
   public static final int EMAIL_NO_MATCH_ERR_MSG_NBR      = 20418;

   /**
    * <p>
    * The More Than One '@' error message number.
    * </p>
    */
   public static final int MORE_THAN_ONE_AT_ERR_MSG_NBR    = 20475;

   /**
    * <p>
    * The Spaces are not allowed in e-mail address error message number.
    * </p>
    */
   public static final int SPACE_PRESENT_ERR_MSG_NBR       = 20473;

   /**
    * <p>
    * The Bad E-mail Address - No '@' error message number.
    * </p>
    */
   public static final int NO_AT_ERR_MSG_NBR               = 20466;

   /**
    * <p>
    * The Bad E-mail Address - Starts With '@' error message number.
    * </p>
    */
   public static final int STARTS_WITH_AT_ERR_MSG_NBR      = 20467;

   /**
    * <p>
    * The Bad E-mail Address - Ends With '@' error message number.
    * </p>
    */
   public static final int ENDS_WITH_AT_ERR_MSG_NBR        = 20468;

   /**
    * <p>
    * The Bad E-mail Address - Starts With '.' error message number.
    * </p>
    */
   public static final int STARTS_WITH_PERIOD_ERR_MSG_NBR  = 20470;

   /**
    * <p>
    * The Bad E-mail Address - Ends With '.' error message number.
    * </p>
    */
   public static final int ENDS_WITH_PERIOD_ERR_MSG_NBR    = 20471;

   /**
    * <p>
    * The Bad E-mail Address - '@' and '.' Next To Each Other error message number.
    * </p>
    */
   public static final int BAD_PERIOD_POSITION_ERR_MSG_NBR = 20472;

   /**
    * <p>
    * The Bad E-mail Address - Last Character Is Not A Letter error message number.
    * </p>
    */
   public static final int NOT_LETTER_ERR_MSG_NBR          = 20474;

   /**
    * <p>
    * The Invalid Special Character error message number.
    * </p>
    */
   public static final int INVALID_CHARACTER_USED_ERR_MSG_NBR = 20583;

   /**
    * <p>
    * The User Name Too Short error message number.
    * </p>
    */
   public static final int USERID_TOO_SHORT_ERR_MSG_NBR       = 20581;

   /**
    * <p>
    * The Underscore In Domain error message number.
    * </p>
    */
   public static final int UNDERSCORE_IN_DOMAIN_ERR_MSG_NBR   = 20584;

   /**
    * <p>
    * The Domain Name Too Short error message number.
    * </p>
    */
   public static final int DOMAIN_NAME_TOO_SHORT_ERR_MSG_NBR  = 20582;

   /**
    * <p>
    * The Bad E-mail Address - No Period error message number.
    * </p>
    */
   public static final int NO_PERIOD_ERR_MSG_NBR              = 20469;
   }
