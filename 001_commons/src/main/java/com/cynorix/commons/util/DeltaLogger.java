package com.cynorix.commons.util;

import com.cynorix.commons.DeltaException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Custom Logger class
 * A wrapper class using Log4j, it contains all the basic methods required for
 * logging any msg into the log file <br>
 * <b>Features supported</b>
 * <ul>
 * <li>Logging plain msg string on different levels
 * (debug/info/warning/error/fatal)</li>
 * <li>Logging exception encountered during the flow with the request attributes
 * and session attributes</li>
 * <li>Logging XML request & response pair.</li>
 * </ul>
 */
public class DeltaLogger {

	protected Logger logger; // Delta logger object
	/**
	 * Created at class load. The static and instance loggers both use the class name as the Log4j
	 * category.
	 */
	protected static final DeltaLogger staticLogger = new DeltaLogger(
			DeltaLogger.class.getName());

	/**
	 * @return the staticLogger
	 */
	public final static DeltaLogger getStaticLogger() {
		return staticLogger;
	}

	/**
	 * Logging level is same as Level only. These are included to reduce the big
	 * import in all the classes wherever DeltaLogger is being used
	 * 
	 * 
	 */
	public static final Level DEBUG = Level.DEBUG;
	public static final Level INFO = Level.INFO;
	public static final Level WARN = Level.WARN;
	public static final Level ERROR = Level.ERROR;
	public static final Level FATAL = Level.FATAL;
	public static final Level ALL = Level.ALL;
	private static final String PROXY_CLIENT_IP = "proxy-client-ip";

	/**
	 * Creates a logger with the given name
	 */
	public DeltaLogger(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Check if the Message is enabled for a passed level.
	 * 
	 * @param level
	 *            - Message log level
	 * @return boolean - status of the condition
	 */
	public boolean isEnabledFor(Level level) {
		return logger.isEnabledFor(level);
	}

	/**
	 * Check to ensure if the passed mssg is of valid String type
	 */
	public boolean mssgTypeCheck(Object mssg) {
		boolean isStringMessage = false;
		if (mssg != null && (mssg instanceof String
				|| mssg instanceof StringBuffer
				|| mssg instanceof StringBuilder)) {
			isStringMessage = true;
		}
		return isStringMessage;
	}

	/**
	 * Base method to log a message on the specified level.
	 * 
	 * @param level
	 *            The level of the logger that needs to be used.
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void log(Level level, Object msg) {

		// Checked first so that masking and string building are skipped when the level is off.
		if (!isEnabledFor(level)) {
			return;
		}

		if (mssgTypeCheck(msg)) {
			String logMsg = String.valueOf(msg);
			logMsg = DebugUtil.maskDebugData(logMsg);
			logger.log(level, logMsg);
		} else {
			logger.log(level, msg);
		}

	}

	/**
	 * Log a msg and an object on the specified level.
	 * 
	 * @param level
	 *            The level of the logger that needs to be used.
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param obj
	 *            Object which needs to be logged.
	 */
	public void log(Level level, String msg, Object obj) {
		// Any AbstractMap is logged entry by entry. Other maps, and all other objects, are logged
		// as two separate records.
		if (obj instanceof AbstractMap) {
			AbstractMap map = (AbstractMap) obj;
			this.logMap(level, msg, map);
		} else {
			log(level, msg);
			log(level, obj);
		}
	}

	/**
	 * Log a string msg and a HashMap at the specified level.
	 * 
	 * @param level
	 *            The level of the logger that needs to be used.
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param map
	 *            HashMap whose contents need to be logged
	 */
	public void log(Level level, String msg, HashMap map) {
		logMap(level, msg, map);
	}

	/**
	 * The message is masked here. Map values are masked one by one in getBuffer, but keys are
	 * written unmasked.
	 */
	private void logMap(Level level, String msg, AbstractMap hMap) {
		if (!isEnabledFor(level)) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		if (msg != null) {
			msg = DebugUtil.maskDebugData(msg);
			buf.append(msg);
		}

		buf = getBuffer(level, hMap, buf);
		logger.log(level, buf);
	}

	/**
	 * Log a message on the DEBUG level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void debug(String msg) {
		log(DEBUG, msg);
	}

	/**
	 * Log a message on the INFO level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void info(String msg) {
		log(INFO, msg);
	}

	/**
	 * Log a message on the WARN level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void warning(String msg) {
		this.warn(msg);
	}

	public void warn(String msg) {
		log(WARN, msg);
	}

	/**
	 * Log a message on the ERROR level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void error(String msg) {
		log(ERROR, msg);
	}

	/**
	 * Log a message on the FATAL level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void fatal(String msg) {
		log(FATAL, msg);
	}

	/**
	 * Log a message on the DEBUG level along with one exception.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void debug(String msg, Exception ex) {
		log(DEBUG, msg, ex);
	}

	/**
	 * Log a message on the INFO level along with one exception.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void info(String msg, Exception ex) {
		log(INFO, msg, ex);
	}

	/**
	 * Log a message on the WARN level along with one exception.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void warn(String msg, Exception ex) {
		log(WARN, msg, ex);
	}

	/**
	 * Log a message on the ERROR level along with one exception.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void error(String msg, Exception ex) {
		log(ERROR, msg, ex);
	}

	/**
	 * Log a message on the FATAL level along with one exception.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void fatal(String msg, Exception ex) {
		log(FATAL, msg, ex);
	}

	/**
	 * Log a message on the DEBUG level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file. Object
	 *            msg. is passed in input parameter.
	 */
	public void debug(Object msg) {
		// The string is masked here and then masked again in log(Level, Object). Masking must give
		// the same result when applied twice.
		if (mssgTypeCheck(msg)) {
			String logMsg = String.valueOf(msg);
			logMsg = DebugUtil.maskDebugData(logMsg);
			log(DEBUG, logMsg);
		} else {
			log(DEBUG, msg);
		}
	}

	/**
	 * Log a message on the INFO level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file. Object
	 *            msg. passed in as input parameter.
	 */
	public void info(Object msg) {
		if (mssgTypeCheck(msg)) {
			String logMsg = String.valueOf(msg);
			logMsg = DebugUtil.maskDebugData(logMsg);
			log(INFO, logMsg);
		} else {
			log(INFO, msg);
		}
	}

	/**
	 * Log a message on the WARN level Object msg. is passed in input parameter.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void warning(Object msg) {
		this.warn(msg);
	}

	/**
	 * Log a message on the WARN level Object msg. is passed in input parameter.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void warn(Object msg) {
		if (mssgTypeCheck(msg)) {
			String logMsg = String.valueOf(msg);
			logMsg = DebugUtil.maskDebugData(logMsg);
			log(WARN, logMsg);
		} else {
			log(WARN, msg);
		}
	}

	/**
	 * Log a message on the ERROR level Object msg. is passed in as input
	 * parameter.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 */
	public void error(Object msg) {
		if (mssgTypeCheck(msg)) {
			String logMsg = String.valueOf(msg);
			logMsg = DebugUtil.maskDebugData(logMsg);
			log(ERROR, logMsg);
		} else {
			log(ERROR, msg);
		}
	}

	/**
	 * Log a message on the FATAL level
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file. Object
	 *            msg. is passed in as input parameter.
	 */
	public void fatal(Object msg) {
		if (mssgTypeCheck(msg)) {
			String logMsg = String.valueOf(msg);
			logMsg = DebugUtil.maskDebugData(logMsg);
			log(FATAL, logMsg);
		} else {
			log(FATAL, msg);
		}
	}

	/**
	 * Log a message on the ERROR level along with one exception.
	 * 
	 * @param msg
	 *            Message which needs to be logged into the log file.
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void log(String msg, Exception ex) {
		// A null msg goes straight to maskDebugData, so its behaviour on null decides what happens
		// here.
		msg = DebugUtil.maskDebugData(msg);
		log(ERROR, msg, ex);
	}

	/**
	 * Log an Exception on the ERROR level.
	 * 
	 * @param ex
	 *            Exception which needs to be logged into the log file.
	 */
	public void log(Exception ex) {
		// An empty message rather than null means an exception-only record still goes through the
		// string path.
		log("", ex);
	}

	/**
	 * Log a rq and rs xml block and exception Object, when available on the
	 * specified level.
	 * <p>
	 * The input parameter of level, rqXML and rsXML are always needed to log,
	 * Exception is not mandatory to log. So if no exp is passed, Null is
	 * passed.
	 * 
	 * @param level
	 *            The level of the logger that should be used for logging
	 *            aforesaid items.
	 * @param rqXML
	 *            Request XML String which needs to be logged.
	 * @param rsXML
	 *            Response XML String which needs to be logged.
	 * @param ex
	 *            Exception which needs to be logged.
	 */
	public void log(Level level, String rqXML, String rsXML, Exception ex) {
		if (!isEnabledFor(level)) {
			return;
		}

		// The request and response are each masked, then the whole block is masked again, which
		// also covers the stack trace text.
		StringBuffer buf = new StringBuffer();
		buf.append("\n==============================BEGIN");
		if (rqXML != null) {
			rqXML = DebugUtil.maskDebugData(rqXML);
			buf.append("\nRequest : " + rqXML);
		}
		if (rsXML != null) {
			rsXML = DebugUtil.maskDebugData(rsXML);
			buf.append("\nResponse : " + rsXML);
		}

		buf = getBuffer(level, ex, buf);

		buf.append("\n==============================END");
		String logMsg = buf.toString();
		logMsg = DebugUtil.maskDebugData(logMsg);
		logger.log(level, logMsg);

	}

	/**
	 * Log rq and rs xml blocks on the specified Level
	 * 
	 * @param level
	 *            The level of the logger that should be used for logging the
	 *            rq & rs.
	 * @param rqXML
	 *            String Request XML block.
	 * @param rsXML
	 *            String Response XML block.
	 */
	public void log(Level level, String rqXML, String rsXML) {
		log(level, rqXML, rsXML, null);
	}

	/**
	 * Log a message on the specified level with the parameters stored in the
	 * passed in HttpServletRequest request.
	 * 
	 * @param level
	 *            The level of the logger that should be used for logging the
	 *            message string & the request/session parameters.
	 * @param msg
	 *            Message string which needs to be logged.
	 * @param request
	 *            HttpServletRequest from the JSP which has the parameters to be
	 *            logged.
	 */
	public void log(Level level, String msg, HttpServletRequest request) {
		log(level, msg, null, request);
	}

	/**
	 * Log a message on the specified level along with the exception and session
	 * parameters stored in the passed in HttpServletRequest request.
	 * <p>
	 * The input parameter of level and msg are always needed to log, Exception
	 * and Request is not mandatory to log. So if no exc is passed, Null is
	 * passed.
	 * 
	 * @param level
	 *            The level of the logger that should be used for logging the
	 *            message string, exception & the request/session parameters.
	 * @param msg
	 *            Message string which needs to be logged.
	 * @param exp
	 *            Exception which needs to be logged.
	 * @param request
	 *            HttpServletRequest from the JSP which has the parameters to be
	 *            logged.
	 */
	public void log(Level level, String msg, Exception exp,
			HttpServletRequest request) {

		if (!isEnabledFor(level)) {
			return;
		}

		StringBuffer buf = new StringBuffer();
		if (msg != null) {
			msg = DebugUtil.maskDebugData(msg);
			buf.append(msg);
		}

		// Request data is appended before the exception, so the stack trace always ends the
		// record.
		if (request != null) {
			buf = getBuffer(level, request, buf);
		}

		if (exp != null) {
			buf = getBuffer(level, exp, buf);
		}
		logger.log(level, buf);
	}

	/**
	 * Log a message on the passed in level along with the exception object.
	 * <p>
	 * The input parameter of level and msg are always needed to log, Exception
	 * is not mandatory to log. So if no exc is passed, Null is passed.
	 * 
	 * @param level
	 *            The level of the logger that should be used for logging the
	 *            message string & the Exception.
	 * @param msg
	 *            Message string which needs to be logged.
	 * @param exp
	 *            Exception which needs to be logged.
	 */
	public void log(Level level, String msg, Exception exp) {
		log(level, msg, exp, null);
	}

	/**
	 * Log an exception on the specified level.
	 * 
	 * @param level
	 *            The level of the logger that should be used for logging the
	 *            message string & the Exception.
	 * @param exp
	 *            Exception which needs to be logged.
	 */
	public void logException(Level level, String msg, Exception exp) {
		log(level, msg, exp, null);
	}

	/**
	 * Log an exception on the specified level.
	 * 
	 * @param level
	 *            The level of the logger that should be used.
	 * @param exc
	 *            Exception which needs to be logged.
	 */
	public void logException(Level level, Exception exc) {
		logException(level, exc, null);
	}

	/**
	 * Log a message and Request into Log File on the passed in Level.
	 * <p>
	 * The input parameter of level is always needed to log, request is not
	 * mandatory to log. So if no request is passed, Null is passed.
	 * 
	 * @param level
	 *            The level of the logger that should be used.
	 * @param request
	 *            HttpServletRequest which need to be logged.
	 */
	public void log(Level level, HttpServletRequest request) {
		// Goes through logException with a null exception, so only the request is dumped.
		logException(level, null, request);
	}

	/**
	 * Log an exception on the specified level along with the session parameters
	 * stored in the passed in HttpServletRequest request.
	 * 
	 * @param level
	 *            The level of the logger that should be used.
	 * @param exc
	 *            Exception which needs to be logged.
	 * @param request
	 *            HttpServletRequest which need to be logged.
	 */
	public void logException(Level level, Exception exc,
			HttpServletRequest request) {
		logException(level, (String) null, exc, request);
	}

	/**
	 * The error is not an Exception, so it is logged as text only, with no stack trace.
	 */
	public void log(Level level, Error error, HttpServletRequest request) {
		this.log(level,
				error.getMessage() + " : " + error.toString(),
				request);
	}

	

	/**
	 * Log a message & exception on the specified level along with the session
	 * parameters stored in the passed in HttpServletRequest request.
	 * 
	 * @param level
	 *            The level of the logger that should be used.
	 * @param msg
	 *            String Message to be logged.
	 * @param exc
	 *            Exception which needs to be logged.
	 * @param request
	 *            HttpServletRequest which need to be logged.
	 */
	public void logException(Level level, String msg, Exception exc,
			HttpServletRequest request) {
		msg = DebugUtil.maskDebugData(msg);
		log(level, msg, exc, request);
	}

	/**
	 * Creates the message string(StringBuffer) that is passed as input
	 * parameter, according to the <param>level</param> and exception
	 * encountered.
	 * <p>
	 * The input parameter of level is always needed to log, exception is not
	 * mandatory to log. So if no exception is passed, Null is passed.
	 * <p>
	 * The messages is appended to the message buffer, according to the level of
	 * the logging which is being accepted for logging.
	 * 
	 * @param level
	 *            The level of the logger that needs to be used.
	 * @param exc
	 *            Exception which needs to be logged.
	 * @param inputBuffer
	 *            Actual input msg.
	 * @return msg
	 */
	public StringBuffer getBuffer(Level level, Exception exc,
			StringBuffer inputBuffer) {
		// Returns the buffer unchanged when the level is off or exc is null. In that case a null
		// inputBuffer is returned as null.
		if (!isEnabledFor(level)) {
			return inputBuffer;
		}

		if (exc != null) {
			StringBuffer msg = inputBuffer;
			if (msg == null) {
				msg = new StringBuffer();
			}
			// A failure while formatting is logged at ERROR and returns whatever was appended so
			// far, rather than losing the caller's message.
			try {

				msg.append("\nException Type-:-" + exc.getClass().getName());
				// A DeltaException shows its error number, message and optional property in place
				// of getMessage().
				if (exc instanceof DeltaException) {
					DeltaException dExc = (DeltaException) exc;
					msg.append(
							"\n\tError Number = " + dExc.getErrorNumber()
									+ ": Message = " + dExc.getErrorMessage());
					if (dExc.getProperty() != null) {
						msg.append(": Property = " + dExc.getProperty());
					}
				} else {
					msg.append("\n" + exc.getMessage());
				}

				StringWriter sw = new StringWriter();
				exc.printStackTrace(new PrintWriter(sw));
				msg.append("\n" + sw.toString());
			} catch (Exception ex) {
				logger.error("DeltaLogger: Exception Parsing msg", ex);

			}
			return msg;
		} else {
			return inputBuffer;
		}
	}

	/**
	 * Creates the message string(StringBuffer) that is passed as input
	 * parameter, for a particular log level mentioned and HTTP request
	 * attributes and parameters.
	 * <p>
	 * The input parameter of level is always needed to log, request is not
	 * mandatory to log. So if no request is passed, Null is passed.
	 * <p>
	 * The request atributes and values are appended to the passed in message,
	 * according to the level of the logging.
	 * 
	 * @param level
	 *            The level of the logger that needs to be used.
	 * @param request
	 *            HttpServletRequest which need to be logged.
	 * @param inputBuffer
	 *            Initial input msg string buffer into which appending should be
	 *            done.
	 * @return StringBuffer the output string buffer, after appending the
	 *         parameters from the request
	 */
	public StringBuffer getBuffer(Level level, HttpServletRequest request,
			StringBuffer inputBuffer) {
		if (!isEnabledFor(level)) {
			return inputBuffer;
		}

		// A null request or inputBuffer is not handled here. inputBuffer.toString() throws on
		// null, so callers must pass a buffer.
		String msg = DebugUtil.getBuffer(request, inputBuffer.toString());
		if (msg != null) {
			msg = DebugUtil.maskDebugData(msg);
			// Returns a new buffer rather than appending, so callers must use the return value, as
			// log(Level, String, Exception, HttpServletRequest) does.
			return new StringBuffer(msg);
		} else {
			return inputBuffer;
		}
	}

	/**
	 * Creates the message string(StringBuffer) that is passed as input
	 * parameter, for a particular log level mentioned and Hashmap.
	 * <p>
	 * The input parameter of level is always needed to log, the hMap is not
	 * mandatory to log. So if no map is passed, Null is passed.
	 * <p>
	 * 
	 * The messages is appended to the message buffer, according to the level of
	 * the logging.
	 * 
	 * @param level
	 *            The level on which logging should be done.
	 * @param hMap
	 *            HashMap whose values need to be stored.
	 * @param inputBuffer
	 *            Initial message string to which appending should be done.
	 * @return StringBuffer Message Buffer into which appending has been done.
	 */
	public StringBuffer getBuffer(Level level, AbstractMap hMap,
			StringBuffer inputBuffer) {
		if (!isEnabledFor(level)) {
			return inputBuffer;
		}

		StringBuffer msg = inputBuffer;
		try {
			// A null map leaves the buffer unchanged. Otherwise each entry is written as key,
			// masked value and value class.
			if (hMap != null) {
				if (msg == null) {
					msg = new StringBuffer(50);
				}

				Map.Entry m = null;
				msg.append("\n\tHashMap value are:");
				for (Iterator i = hMap.entrySet().iterator(); i.hasNext();) {
					m = (Map.Entry) i.next();
					msg.append("\n\t\t");
					if (m.getKey() != null) {
						msg.append(m.getKey());
					}
					if (m.getValue() != null) {
						msg.append("-:-"
								+ DebugUtil.maskDebugData(m.getValue().toString()));
						msg.append("-:-" + m.getValue().getClass());
					}
				}

			}
		} catch (Exception ex) {
			logger.error("DeltaLogger: Exception Parsing msg", ex);
		}

		return msg;
	}

}
