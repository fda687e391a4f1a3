/*
 * Bootstraps shared configuration when the servlet starts and again on each accepted GET. It loads
 * global properties, applies the HostAirline setting and reloads them, and starts the daily
 * refresh thread. It then looks for the application's local properties file under up to three keys
 * in turn: the context path, the WAR name and the alternateAppName init parameter. With each key
 * it also loads host.properties. When a later key succeeds, the context-path key is mapped to it.
 * EAR_NAME is a shared static that every init run rewrites.
 */
package com.cynorix.commons.servlet;

import com.cynorix.commons.properties.LocalProperties;
import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.refdata.thread.DailyRefreshThread;
import com.cynorix.commons.util.CoreUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.PathUtil;
import com.cynorix.commons.util.RequestUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeltaInitServlet extends HttpServlet {

	private static final long serialVersionUID = -8890355372399125389L;

	
    private static DeltaLogger logger = new DeltaLogger(DeltaInitServlet.class.getName());
    
    public static final String ALTERNATE_APPNAME_PARAM = "alternateAppName";
    
    public static final String PROPERTIES_FILENAME_PARAM = "propertiesFileName";
    
    private static final String EAR_NAME_PARAM = "earName";
            
    private static final String WAR_NAME_PARAM = "warName";

    /**
     * Null until init runs with a servlet context, and it stays null if neither the container
     * attribute nor the earName init parameter is present.
     */
    public static String EAR_NAME = null;

    
	public void init() throws ServletException 
	{
	    logger.info("DeltaInitServlet initializing!!");
	
        GlobalProperties.init();

        // The second GlobalProperties.init runs only when HostAirline is set. It runs after
        // setHostAirline, so the reload sees the trimmed host airline value.
        if (GlobalProperties.get("HostAirline") != null)
	    { 
	        CoreUtils.setHostAirline(GlobalProperties.get("HostAirline").trim());
	        GlobalProperties.init(); //initialize cust properties
	    }

	    DailyRefreshThread.startThread();
	    
		// Starts empty so that formatAppNameKey gets "" rather than null when there is no context
		// or no context path.
		String contextPath = "";

		// Without a servlet context, no local properties load and EAR_NAME keeps its previous
		// value.
		if (this.getServletContext() != null)
		{
		    if (this.getServletContext().getContextPath() != null)
		        contextPath = this.getServletContext().getContextPath();
		    
	        String propFileName = this.getInitParameter(PROPERTIES_FILENAME_PARAM);
	        String alternateAppName = this.getInitParameter(ALTERNATE_APPNAME_PARAM);
	        PathUtil.init(this.getServletContext(), alternateAppName);

	        // Tracks only the main properties file; the result of each host.properties load is
	        // ignored.
	        boolean isSuccess = false;
	        
	        EAR_NAME = (String)this.getServletContext().getAttribute("com.ibm.websphere.servlet.enterprise.application.name");
	        
	        if(EAR_NAME == null)
	            EAR_NAME = this.getInitParameter(EAR_NAME_PARAM);

	        // When the container attribute is absent, warname becomes the formatted context path.
	        // The WAR-name attempt below then never runs, because its key would equal the
	        // context-path key.
	        String warname = (String)this.getServletContext().getAttribute("com.ibm.websphere.servlet.application.name");
	                       
	        if(warname == null)
	            warname = PathUtil.formatAppNameKey(contextPath);
	        
	       //First attempt to load Properties using current ServletContext --contextPath as key...
	        isSuccess = LocalProperties.load(PathUtil.formatAppNameKey(contextPath), PathUtil.formatAppNameKey(propFileName));
	       
	        //host.properties loaded
	        LocalProperties.load(PathUtil.formatAppNameKey(contextPath), "host.properties");
	        
	        //next try the war name, if it differs from the context path
	        if(!isSuccess && contextPath != null && !PathUtil.formatAppNameKey(contextPath).equals(warname))
	        {
	             isSuccess = LocalProperties.load(warname, propFileName);

	             //host.properties loaded
	             LocalProperties.load(warname, "host.properties");
	             
	             // Records in the loaded properties that the context-path key now maps to the
	             // WAR-name key.
	             LocalProperties.getInstance().getProperties().setProperty(PathUtil.formatAppNameKey(contextPath), PathUtil.formatAppNameKey(warname));
	        }
	        
	        //if the properties are still not loaded, try the alternate appName
            if (!isSuccess && alternateAppName != null && !PathUtil.formatAppNameKey(alternateAppName).equals(warname))
            {
                // Runs only if both earlier attempts failed, the parameter is set and its
                // formatted key differs from warname.
                isSuccess = LocalProperties.load(PathUtil.formatAppNameKey(alternateAppName), PathUtil.formatAppNameKey(propFileName));

                //host.properties loaded
                LocalProperties.load(PathUtil.formatAppNameKey(alternateAppName), "host.properties");

                // Maps the context-path key to the alternate key, overwriting any mapping set by
                // the WAR-name step.
                LocalProperties.getInstance().getProperties().setProperty(PathUtil.formatAppNameKey(contextPath), PathUtil.formatAppNameKey(alternateAppName));
            }
	    }
        logger.info("DeltaInitServlet initialize Done!!");
	}
	
	public void destroy() {
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) {
	    // Non-internal callers get a bare 404, and init is not run for them.
	    if (RequestUtils.isInternalRequest(req) == false)
	    {
	        res.setStatus(404);
	        return;
	    }

	    try {
            // Repeats the whole startup sequence, including startThread. A ServletException is
            // only printed, so the response text is still written.
            init();
        } catch (ServletException e1) {
            e1.printStackTrace();
        }
        
		PrintWriter out = null;
		try {
			out = res.getWriter();
		} catch (IOException e) {
		 logger.log(e);
		}
		// out is null only when getWriter threw; the response body is then left empty.
		if (out != null) 
		{
			out.println("Log4j initialized!!");
		}
	}		

}
