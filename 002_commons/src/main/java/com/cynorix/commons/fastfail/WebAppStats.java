/*
 * Tracks web application statistics under a given name, with all behaviour coming from WebStats.
 */
package com.cynorix.commons.fastfail;

import com.cynorix.commons.stats.WebStats;

import org.apache.log4j.Logger;

public class WebAppStats  extends WebStats {

    private static final Logger log = Logger.getLogger(WebAppStats.class);

    public WebAppStats(String name) {
        super(name);
    }

}
