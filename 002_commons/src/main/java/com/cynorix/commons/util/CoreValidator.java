package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.DeltaProperties;
import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class contains utility methods that validate input strings against
 * named regular expressions. The regular expressions are loaded from the
 * validator properties and stored in a map keyed by the property name.
 */
public class CoreValidator {

  private static final Logger log =
    Logger.getLogger(com.cynorix.commons.util.CoreValidator.class.getName());
  public static final int INVLD_FORMAT_ERR_NUM = 400001;
  static final String SECT_TEXT = "validator";
  static HashMap<String, Pattern> patternMap = null;
  static boolean initialized = false;
  
  public static boolean active = false;
  
  static {

      try {
          
          String temp = GlobalProperties.get("corevalidator.active");
          
          if (temp != null && temp.equalsIgnoreCase("true")) {
              active = true;
          }
      } catch (Exception ex) {
          active = false;
      }

      // init runs at class load only when the property reads "true"; any exception while reading
      // it leaves the validator inactive, so every check passes.
      if (active && !initialized) {
          init();
      }
  }

  /**
   * Loads and compiles the patterns from the validator properties.
   */
    private static synchronized void init() {

        if (!active) {
            return;
        }
        
        try {
            // The map is replaced before loading, so a failed or empty load leaves initialized
            // false and the next isValidFormat call retries the whole load.
            patternMap = new HashMap<String, Pattern>();
            String regExp = null;
            Pattern patternObj = null;


            GlobalProperties.getGlobalProperties();
            DeltaProperties validatorProps = DeltaProperties.getInstance();

            // The validator section is loaded here, after getInstance, and the enumeration below
            // reads validatorProps, so these steps stay in this order.
            DeltaProperties.init(CoreUtils.getGlobalPropertiesDirectory() + CoreUtils.FILE_SEPARATOR + SECT_TEXT + ".properties");
            DeltaProperties.refresh();

            String propName = null;
            Enumeration names = validatorProps.propertyNames();

            while (names.hasMoreElements()) {
                propName = (String)names.nextElement();
                
                regExp = validatorProps.getProperty(propName);

                // DOTALL lets "." match line breaks, so a pattern such as ".*" accepts multi-line
                // input; patterns added through addPattern are compiled without it.
                patternObj = Pattern.compile(regExp, Pattern.DOTALL);
                patternMap.put(propName, patternObj);
            }

            // An empty section counts as not initialized, so each later validation call runs init
            // again.
            if (patternMap.isEmpty()) {
              initialized = false;
            } else {
              initialized = true;
            }

        } catch (Exception exc) {
          initialized = false;
          System.out.println(exc.getMessage());
          exc.printStackTrace(System.out);

        }
    }

    /**
     *  Returns true if the string matches the pattern that
     *  is associated with the pattern name, or if the string is null.
     *
     * @param value input string
     * @param patternName name of the pattern
     * @return boolean
     */
    public static boolean isValidFormat(String value, String patternName) throws Exception {

    if (!active) {
        return true;
    }
        
        Object obj  = null;
        Pattern p = null;

        boolean result = false;

        if (!initialized) {
            init();
        }

        // An unknown or null pattern name is always an exception, never a false result, even when
        // the value is null.
        if ( (patternName != null) && (obj = patternMap.get(patternName)) != null )
        {

            if ( value != null )
            {
                p = (Pattern)obj;
                result = p.matcher(value).matches();
            } else {
                // A null value is accepted for any known pattern; callers needing a required value
                // check it themselves.
                result = true;
            }
        } else {
            // The message is printed with its stack trace and then thrown, so a caller that logs
            // it again records it twice.
            Exception exc = new Exception("Error: Pattern name="+patternName+" not found.");
            System.out.println(exc.getMessage());
            exc.printStackTrace(System.out);

            throw exc;
        }
        return(result);
    }

  /**
   *  Throws an exception if the parameter value does not match the pattern
   *  that is associated with the pattern name.
   *
   * @param paramName name of the parameter
   * @param paramValue value of the parameter
   * @param patternName name of the pattern
   * @param guiValue text added to the exception message
   */
  public static void isValidFormat(String paramName, String paramValue,
                                     String patternName,
                                     String guiValue) throws Exception {

        if (!active) {
            return;
        }
        
    Object obj  = null;
    Pattern p = null;

    if (!initialized) {
        init();
    }

    if ( (patternName != null) && (obj = patternMap.get(patternName)) != null )
    {

      if ( paramValue != null )
      {

        p = (Pattern)obj;
        if ( !p.matcher(paramValue).matches() )
        {
            //  create exec for invalid format
            Exception idfExc = new Exception(INVLD_FORMAT_ERR_NUM+paramName + ":" + paramValue + ": " +
                                                        guiValue + ".");
            System.out.println("InvalidDataFormatException:" + paramName + ":" + paramValue + ":" +
                                                    patternName );
            throw idfExc;
        }
      }

    } else {
      Exception exc = new Exception("Error: Pattern name="+patternName+" not found.");
      System.out.println(exc.getMessage());
      exc.printStackTrace(System.out);

      throw exc;
    }

  }

  public static void addPattern(String patternName, String regExp) {

      if (!active) {
          return;
      }
      
      // Callers make sure patternMap exists first: if init failed before creating it, this put
      // throws NullPointerException.
      patternMap.put(patternName, Pattern.compile(regExp));

      if ( !initialized )
      {
          // Adding a single pattern marks the validator initialized, so init is no longer retried
          // and properties not yet loaded stay unloaded.
          initialized = true;
      }
  }

  public static void printPatternNames() {

    if (!active) {
        return;
    }
    
      String name = null;

      Iterator<String> iter = patternMap.keySet().iterator();

      while (iter.hasNext()) {
          name = iter.next();

          System.out.println(name + " " + patternMap.get(name));
      }
  }

}
