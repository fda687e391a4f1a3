package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.HashSet;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * This class contains utility functions to be used by the filter classes
 * to ascertain if a request should be processed, etc.
 *
 *
 */

public class FilterUtils {
	private static final DeltaLogger logger = new DeltaLogger(FilterUtils.class.getName());

    //contains a list of extensions that are to be processed by the filter class.
    public static HashSet PROCESS_EXTENSION_LIST = null;

    //contains a list of content types that are to be excluded by the filter class.
    public static HashSet EXCLUDED_CONTENT_TYPE_LIST = null;

    private static final String SHARED_COMPONENTS_CONST =
    "/shared/components";

    private static final String SHARED_CONST =
    "/shared/";

    private static final String COMPONENTS_CONST =
    "/components";

    public static final String FILTERABLE_EXTENSION_PROP_KEY =
        "filter.enable.extensions";

    public static final String FILTER_EXCLUDED_PROP_KEY =
        "filter.exluded.contenttypes";

    private static final String DWR_FILE_EXTENSION = ".dwr";

    private static final String JS_FILE_EXTENSION = ".js";
    private static final String CSS_FILE_EXTENSION = ".css";
    private static final String DESIGN_JS_PREFIX =
    "/shared/components/js";

    private static final String DESIGN_CSS_PREFIX =
        "/shared/components/css";

    private static final String CONTENT_TYPE_DELIM = ";";

    static {
        try {

            //this contains approved extensions to be processed by the filter class.
            //start with the default extensions, then add any further
            //extensions listed in the property file
            String [] processExt = new String [] {".jsp", ".action", ".do", "/","", DWR_FILE_EXTENSION};
            // The empty string and "/" are included so that paths with no extension or ending in a
            // slash still match the list.
            PROCESS_EXTENSION_LIST = new HashSet(processExt.length);
            for (int i = 0; i < processExt.length; i++ ) {
               PROCESS_EXTENSION_LIST.add(processExt[i].trim());
            }

             //fetch the value associated to a key from a property file
             if(GlobalProperties.get(FILTERABLE_EXTENSION_PROP_KEY) != null) {
			    //this is just a comma separated list.
                //perhaps this can be better suited by allowing regex, but that takes performance hit
                String value = GlobalProperties.get (FILTERABLE_EXTENSION_PROP_KEY).trim();
  			    // Entries are only added to the defaults, never replacing them; "a, b" gives
  			    // ".a"-style entries only if the property holds them that way, since each piece is
  			    // just trimmed.
  			    processExt = value.split(",");
  			    for (int i = 0; i < processExt.length; i++ ) {
                    PROCESS_EXTENSION_LIST.add(processExt[i].trim());
                }
             }

             // When this property is absent the set stays null, and isFilterable then skips the
             // content type check entirely.
             if(GlobalProperties.get(FILTER_EXCLUDED_PROP_KEY) != null) {
                  String [] filterExcludeContentType = GlobalProperties.get (FILTER_EXCLUDED_PROP_KEY).trim().split(",");
                  EXCLUDED_CONTENT_TYPE_LIST =
                      new HashSet(filterExcludeContentType.length);
                  for ( String type: filterExcludeContentType) {
                      EXCLUDED_CONTENT_TYPE_LIST.add( type.trim());
                  }
             }
        } catch (Exception ex) {
    	   // Any failure here is logged and swallowed, so the class still loads with whatever sets
    	   // were built before the error.
    	   logger.log(ex);
        }
    }



    public static final boolean isJsCssFile ( HttpServletRequest request ) {
            return RequestUtils.isJsCssFile (request);
    }

    public static final boolean isDwrPost( HttpServletRequest request ) {
        return RequestUtils.isDwrPost(request);
    }


    //@TODO i need to finish this technical implementation to use it OK

    public static final boolean isEdgeCacheFile( HttpServletRequest request) {
        request.getRequestURI().toString();
        return false;
    }

    /**
     * Decides whether a filter should process the request; the ServletRequest is cast to
     * HttpServletRequest, so a non-HTTP request fails with a ClassCastException.
     */
    public static final boolean isFilterable ( ServletRequest req ) {
        HttpServletRequest request = (HttpServletRequest)req;
        String requestURI = RequestUtils.getRequestURI(request);
        boolean isFilterable = false;

        //if in the list of enabled extensions to
        //be processed by the filter class, return
        //true to process the request;
        //else return false to bypass a request
        String extension = RequestUtils.getExtension(request);

        // A null extension counts as filterable here, but may still be turned off by the content
        // type and path checks below.
        if(extension == null) {
            isFilterable=true;
    	} else if (PROCESS_EXTENSION_LIST.contains( extension)) {
			isFilterable = true;
		} else {
		    isFilterable = false;
		}

        //check for the usage of the application/ajax content type associated with
        //ajax request types.  if there is no extension in the URL but there is an allowable
        //content type that is to be excluded, the request is *not* to be processed.
        String contentType = null;
        // The content type check only applies when there is no extension, so a request ending in
        // ".jsp" is never excluded by its content type.
        if (extension == null && EXCLUDED_CONTENT_TYPE_LIST != null ) {
            if ( (contentType= request.getContentType()) != null ) {
                //in one case i've seen, ajax content type also contains charset=UTF-8 as well...
                String[] contentTypes = contentType.split(CONTENT_TYPE_DELIM);
                boolean isValidContentType = true;
                for (String type: contentTypes) {
                    if( type != null && EXCLUDED_CONTENT_TYPE_LIST.contains( type.trim())) {
                        isValidContentType = false;
                        break;
                    }
                }
                if (!isValidContentType) {
                    isFilterable = false;
                }
            }
        }

    	//whatever uri we are evaluating, if we are dealing with a /components and /shared/components
        //reference, *always* exclude the filter
        if( requestURI.indexOf( COMPONENTS_CONST) > -1 ) {
            isFilterable = false;
        }

        return isFilterable;
    }

}
