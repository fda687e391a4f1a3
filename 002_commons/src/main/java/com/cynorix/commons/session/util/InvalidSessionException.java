package com.cynorix.commons.session.util;

import com.cynorix.commons.DeltaException;

/**
 * Thrown when the session is invalid.
 */
public class InvalidSessionException extends DeltaException {

	/**
	 * Constructor with message.
	 * @param errorMsg
	 */
	public InvalidSessionException(final String errorMsg) {
		//We want this one to be shown in the logs 
		super(errorMsg);
		setLogMessage(errorMsg);
	}

	
	/**
	 * Leaves both the message and the log message unset.
	 */
	public InvalidSessionException() {
	}

}
