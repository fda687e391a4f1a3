package com.cynorix.commons.session.util;

import com.cynorix.commons.DeltaException;

/**
 * Thrown when a request is rejected because of excessive hits.
 */
public class ExcessiveHitsException extends DeltaException {

	/**
	 * Severity of the rejection.
	 */
	private int sev = 3;
	
	/**
	 * url associated...
	 */
	private String path = null;
	
	
	/**
	 * Serial version
	 */
	private static final long serialVersionUID = -19207651645418032L;

	
	/**
	 * Represents severity in str format
	 */
	private final static String SEV_STR = " :sev=";
    
	/**
	 * path to the hit that threw this.
	 */
	private final static String PATH_STR = " :path=";
	
	
	/**
	 * Stores the message as the log message as well, so it shows in the logs.
	 */
	public ExcessiveHitsException(final String errorMsg, final int severity, final String path)	{
		//We want this one to be shown in the logs 
		super(errorMsg);
		setLogMessage(errorMsg);
		
		//severity
		setSev(severity);
		
		//the path that threw this exception.
		setPath(path);
	}
	
	
	/**
	 * Private constructor to force use of another constructor.
	 */
	@SuppressWarnings("unused")
	private ExcessiveHitsException() {
	}
	


	/**
	 * Severity attached to exception
	 * @return
	 */
	public int getSev() {
		// Defaults to 3 until a value is set.
		return sev;
	}


	/**
	 * Severity Setter method.
	 */
	public void setSev(int sev) {
		this.sev = sev;
	}


	/**
	 * Path that triggered this exception.
	 * @return
	 */
	public String getPath() {
		return path;
	}


	/**
	 * path setter
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	
	/**
	 * Overridden message method: provides sev information.
	 */
	@Override
	public String getMessage() {
        // A null message becomes empty, so severity and path are still appended.
        String msg = super.getMessage();
        if (msg == null){
            msg = "";
        }
        // For example, "x" with severity 1 and path "A" gives "x :sev=1 :path=A"; a null path
        // shows as "null".
        msg = msg + SEV_STR + getSev() + PATH_STR + getPath();        
        return msg;
    }		
	
	
}
