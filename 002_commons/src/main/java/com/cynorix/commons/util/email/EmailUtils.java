package com.cynorix.commons.util.email;

import com.cynorix.commons.util.StringUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * E-mail address utilities.
 */
public class EmailUtils
   {
   /**
    * <p>
    * The Private HashSet containing the list of invalid characters.
    * </p>
    */
   private static HashSet<String> invalidCharactersHSet = new HashSet<String>(
      Arrays.asList( "(", ")", "<", ">", ",", ";", ":", "\\", "\"", "[", "]" ) );

   /**
    * <p>
    * Returns true if the provided e-mail String contains an invalid character.
    * </p>
    *
    * @param email The e-mail String to be checked.
    * @return boolean A boolean flag: <code>true</code> - Invalid characters detected.
    *                                 <code>false</code> - No invalid characters detected.
    */
   public static final boolean invalidCharacters( String email )
      {
      // Only strings of two or more characters are scanned; null, empty and one-character input
      // return false.
      boolean invalidCharacter = false;
      if ( (StringUtils.isNotEmpty( email ) == true ) &&
           (email.length() > 1))
         {
         for ( int i = 0; ((i < email.length()) && (invalidCharacter == false)); i++ )
            {
            // Each character is looked up as a one-character String, so the set must hold
            // single-character strings to match anything.
            if (invalidCharactersHSet.contains( String.valueOf( email.charAt( i ) ) ) == true )
               {
               invalidCharacter = true;
               }
            }
         }
      return( invalidCharacter );
      }

   /**
    * <p>
    * Method to verify if two e-mail strings are identical and the provided string is not a
    * bad format.
    * </p>
    * @param eMail The e-mail string to be edited.
    * @param eMailVerify The e-mail verification string.
    * @return int The error message number when there are format problems else zero.
    */
   public static final int validateEMail( String eMail, String eMailVerify )
      {
      String fullDomainString = null;
      String domainNameString = null;
      String userId = null;

      int minimumLength       = 2;
      int domainMinimumLength = 1;

      // An empty value in either field returns NO_EMAIL_ENTERED before any other check runs.
      if ( (StringUtils.isEmpty( eMail ) == false ) && (StringUtils.isEmpty( eMailVerify ) == false ) )
         {
         /*----------------------------------------------------------------*/
         /* Validate the e-mail address                                    */
         /*----------------------------------------------------------------*/
         // - e-mail address must match emailVerify field
         if ( eMail.equals( eMailVerify ) == false )
            {
            return(EmailConstants.EMAIL_NO_MATCH_ERR_MSG_NBR);
            } // no error condition

         // Check for the existence of multiple ats in the address.
         int atCount = 0;
         int length  = eMail.length();
         for ( int i = 0; i < length; i++ )
            {
            if ( eMail.charAt( i ) == '@' )
               {
               atCount++;
               }
            }
         // Once more than one '@' is rejected, indexOf('@') below is the position of the only '@'.
         if ( atCount > 1 )
            {
            return(EmailConstants.MORE_THAN_ONE_AT_ERR_MSG_NBR);
            }
         // Positive finds mean the special character is present in the e-mail.
         int spacePos  = eMail.indexOf( ' '  ); // space
         int atPos     = eMail.indexOf( '@'  ); // at sign
         // Only the first period is located, so the period checks apply to that one. A trailing
         // period later in the string is still rejected by the last-character check.
         int periodPos = eMail.indexOf( '.'  ); // period
         boolean invalidCharacters = invalidCharacters( eMail );

         // - blank spaces are not allowed
         if ( spacePos != -1 )
            {
            return(EmailConstants.SPACE_PRESENT_ERR_MSG_NBR);
            } // no error condition

         // - the at sign is required as part of the e-mail address
         if ( atPos == -1 )
            {
            return(EmailConstants.NO_AT_ERR_MSG_NBR);
            } // no error condition

         // - the at sign cannot be the first character.
         if ( atPos == 0 )
            {
            return(EmailConstants.STARTS_WITH_AT_ERR_MSG_NBR);
            } // no error condition

         // - the at sign cannot be the last character.
         if ( atPos == (length - 1) )
            {
            return(EmailConstants.ENDS_WITH_AT_ERR_MSG_NBR);
            } // no error condition

         // - the period cannot be any of the following situations
         if ( periodPos == 0 )
            {
            return(EmailConstants.STARTS_WITH_PERIOD_ERR_MSG_NBR);
            } // no error condition

         if ( periodPos == (length - 1) )
            {
            return(EmailConstants.ENDS_WITH_PERIOD_ERR_MSG_NBR);
            } // no error condition

         if ( (atPos == (periodPos + 1)) || (atPos == (periodPos - 1)) )
            {
            return(EmailConstants.BAD_PERIOD_POSITION_ERR_MSG_NBR);
            } // no error condition

         if ( Character.isLetter( eMail.charAt( (length - 1) ) ) == false )
            {
            return(EmailConstants.NOT_LETTER_ERR_MSG_NBR);
            } // no error condition

         // The first failing check decides the returned number, so reordering these checks changes
         // which error a caller sees.
         if ( invalidCharacters == true )
            {
            return(EmailConstants.INVALID_CHARACTER_USED_ERR_MSG_NBR);
            } // INVALID SPECIAL CHARACTERS

         if ( atPos != -1 )
            {
            userId           = eMail.substring( 0, atPos );
            fullDomainString = eMail.substring( (atPos + 1) );
            int underscorePos = fullDomainString.indexOf( '_' );
            int domainPeriodPos = fullDomainString.indexOf( '.' );

            if ( userId.length() < minimumLength )
               {
               return(EmailConstants.USERID_TOO_SHORT_ERR_MSG_NBR);
               } // USER NAME TOO SHORT

            // Domain Name has improper format
            if ( underscorePos != -1 )
               {
               return(EmailConstants.UNDERSCORE_IN_DOMAIN_ERR_MSG_NBR);
               }

            // For example, "ab@xcom" has no period at all, passes the period checks above and is
            // rejected here.
            if ( domainPeriodPos == -1 )
               {
               return(EmailConstants.NO_PERIOD_ERR_MSG_NBR);
               }
            // This is the text before the first period of the domain. In "ab.c@.com" the first
            // period lies before the '@', so the adjacency check passes, but the domain ".com"
            // yields an empty name and is rejected.
            domainNameString = fullDomainString.substring( 0, domainPeriodPos );
            if ( domainNameString.length() < domainMinimumLength )
               {
               return(EmailConstants.DOMAIN_NAME_TOO_SHORT_ERR_MSG_NBR);
               } // DOMAIN NAME TOO SHORT
            }
         }
      else
         {
         return(EmailConstants.NO_EMAIL_ENTERED_ERR_MSG_NBR);
         } // NO e-mail ADDRESS/EMAIL VERIFY
      // Zero means every check passed.
      return( 0 );
      }
   }
