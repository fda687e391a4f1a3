package com.cynorix.commons.fastfail;

import com.cynorix.commons.stats.WebStats;

import org.apache.log4j.Logger;

/**
 * Counters for one web service; the stats name doubles as the service name.
 */
public class WebSvcStats  extends WebStats {

    private static final Logger log = Logger.getLogger(WebSvcStats.class);
    private static final String TYPE = "Service";

    public WebSvcStats(String name) {
        super(name);
    }

    /**
     * Gets the name of the web service.
     *
     * @return String name of the web service
     */
    public String getWebSvcName() {
        return getName();
    }

    /**
     * Labels these stats as service-level when WebStats reports its type.
     */
    protected String getType() { return TYPE; }

}
