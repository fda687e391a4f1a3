package com.cynorix.commons;

import java.text.MessageFormat;
import java.util.ArrayList;

/** DeltaException class extends the Exception Class     
*/
public class DeltaException extends Exception
{
	/**
	 *  additionalInfo of the exception
	 */
	private String additionalInfo = new String();

	/**
	 *  errorNum is the message number
	 */
	private String errorNum = null;

	/**
	 *  errorMsg is the error message
	 */
	private String errorMsg = null;

	/**
	 *  errorDescription is the description of the exception
	 */
	private String errorDescription = null;

	/**
	 *  displayTypeCode is the code type of the exception
	 */
	private String displayTypeCode = null;

	/**
	 *  errorShortDescription is the short description of the exception
	 */
	private String errorShortDescription = null;

	/**
	 *  errorTypeCode is the type of the exception
	 */
	private String errorTypeCode = null;

	/**
	 *  logMsg is the Logged message
	 */
	private String logMsg = null;

	/**
	 *  outputText is the output text
	 */
	private String outputText = null;

	/**
	 *  errorList is the error list
	 */
	private ArrayList errorList = null;
    
	/**
	 * Filled only by the two tag-value constructors. Nothing in this class formats the message
	 * with them.
	 */
	private Object[] tagValues = null;
    private String property  =null;

    /**
	 *  This is the constructor for the DeltaException Object
	 */
	public DeltaException()
	{
		super();
	}

	/**
	 *  This is the constructor for the DeltaException Object with default
	 *  message
	 *
	 *@param  errNum - is a pointer to error number
	 */
	public DeltaException( String errNum )
	{
		super( errNum );
		errorNum = errNum;
	}

	/**
	 *  This is the constructor for the DeltaException Object with Error Message
	 *  Number
	 *
	 *@param  errNum is a pointer to error message number
	 *@param  logMsg is a pointer to Logged message
	 */
	public DeltaException(String errNum, String logMsg)
	{
		super(errNum);
		this.logMsg = logMsg;
		errorNum = errNum;
	}

	/**
	 *  This is the constructor for the DeltaException Object with array list of
	 *  error Messages
	 *
	 *@param  errList is a pointer to error message list
	 */
	public DeltaException(ArrayList errList)
	{
		super();
		errorList = errList;
	}
    /**
	 *  This is the constructor for the DeltaException Object with an error
	 *  message number and tag values
	 *
	 *@param  errMsgNbr is the error message Number
	 *@tagValues are the values to be replaced in the error message where the tags are placed
	 */
	public DeltaException(int errMsgNbr, Object[] tagValues)
	{
		// The number is converted to text, so 42 is stored as "42".
		super();
		this.errorNum = String.valueOf(errMsgNbr);
		this.tagValues = tagValues;
	}
	/**
	 *  This is the constructor for the DeltaException Object with an error
	 *  message number, a property file and tag values
	 *
     *@param propertyFileName the name of the property file
	 *@param errMsgNbr is the error message Number
	 */
	public DeltaException(
		String errMsgNbr,
		String propertyFileName,
		Object[] tagValues)
	{
		super();
		this.errorNum = errMsgNbr;
		this.tagValues = tagValues;
		this.property = propertyFileName;
	}
    /**
	 *  A method to get the static error number
	 *
	 *@return    the errorNumber contained in this exception
	 */
	public String getErrorNumber()
	{
		return errorNum;
	}

	/**
	 *  A method to get the error message
	 *
	 *@return                      the error message contained in this exception
	 *@exception  Exception  some exception
	 */
	public String getErrorMessage()	throws Exception
	{
		return errorMsg;
	}

	/**
	 *  A method to get the error description
	 *
	 *@return                      the error Description contained in this
	 *      exception
	 *@exception  Exception  some exception
	 */
	public String getErrorDescription()	throws Exception
	{
		// The empty null checks have no effect; these getters return null unless a subclass sets
		// the field.
		if (errorDescription == null)
		{
		}
		return errorDescription;
	}

	/**
	 *  A method to get the display type code
	 *
	 *@return                      the display type code contained in this
	 *      exception
	 *@exception  Exception  some exception
	 */
	public String getDisplayTypeCode() throws Exception
	{
		if (displayTypeCode == null)
		{
		}
		return displayTypeCode;
	}

	/**
	 *  This is a method to get the short description of error
	 *
	 *@return                      errorShortDescription
	 *@exception  Exception  some exception
	 */
	public String getErrorShortDescription()
		throws Exception
	{
		if (errorShortDescription == null)
		{
		}
		return errorShortDescription;
	}

	/**
	 *  This is a method to get the type code of the error
	 *
	 *@return                      errorTypeCode
	 *@exception  Exception  some exception
	 */
	public String getErrorTypeCode() throws Exception
	{
		if (errorTypeCode == null)
		{
		}
		return errorTypeCode;
	}

	/**
	 *  A method to get the logged message
	 *
	 *@return    the Logged Message of exception
	 */
	public String getLogMessage()
	{
		return logMsg;
	}

	/**
	 *  A method to get the output text
	 *
	 *@return    the Text to be output
	 */
	public String getOutputText()
	{
		return outputText;
	}

	/**
	 *  A method to set the error number
	 *
	 *@param  errNum - is a pointer to error message
	 */
	public void setErrorNumber(String errNum)
	{
		errorNum = errNum;
	}

	/**
	 *  A method to set the error message
	 *
	 *@param  errMsg - is a pointer to error message
	 */
	public void setErrorMessage(String errMsg)
	{
		errorMsg = errMsg;
	}

	/**
	 *  A method to set the logged message
	 *
	 *@param  logMsg is a pointer to Logged message
	 */
	public void setLogMessage(String logMsg)
	{
		this.logMsg = logMsg;
	}

	/**
	 *  A method to set the output text
	 *
	 *@param  outText is a pointer to the Text to be output
	 */
	public void setOutputText(String outText)
	{
		outputText = outText;
	}

	/**
	 *  This method is used to set additional exception information not from
	 *  system created exceptions.
	 *
     *@param info additional information to set on this exception
	 */
	public void setAdditionalInfo(String info)
	{
		// Null is ignored, so the info starts as an empty string and can never be null in
		// getMessage.
		if (info != null)
		{
			additionalInfo = info;
		}
	}

	/**
	 *  Gets the message attribute of the DeltaException object
	 *
	 *@return    The message value
	 */
	public String getMessage()
	{
		// For the single-string constructors the base message is the error number, so that number
		// comes before the additional info.
		String message = super.getMessage();

		//message assigned to error message if null
		if (message == null)
		{
			message = errorMsg;
		}
		// With no base message and no error message, only the additional info is returned, which
		// may be an empty string.
		if (message == null)
		{
			return additionalInfo;
		}
		else
		{
			// Appended with no separator. For example, "E100" with info " missing" gives "E100
			// missing".
			return message + additionalInfo;
		}
	}

	/**
	 *  A method to get the error List
	 *
	 *@return    the errorList contained in this exception
	 */
	public ArrayList getErrorList()
	{
		return errorList;
	}

	/**
	 *  A method to set the error List
	 *
	 *@param  errList - is a pointer to the error list
	 */
	public void setErrorList(ArrayList errList)
	{
		errorList = errList;
	}
    /**
     * This method is used to get the tag values for this message
     * @return the value of the variable tagValues
     */
    public Object[] getTagValues()
    {
        return tagValues;
    }
    /**
     * This method is used to get the property file
     * @return the value of the variable property
     */
    public String getProperty()
    {
        return property;
    }
    /**
     * This method is used to get the message after replacing 
     * it with the values
     * @param errorMessage the error message pattern
     * @param tagValues the tag values are the values to be replaced 
     * in the error message
     * @return the message after replacing with the tag values
     */
    private final String replaceTagsWithValues(String errorMessage, Object[] tagValues)
    {
        // Uses standard MessageFormat placeholders such as {0}. For example, "Flight {0} late"
        // with {"DL1"} gives "Flight DL1 late".
        MessageFormat mFormat = new MessageFormat(errorMessage);
        return mFormat.format(tagValues); 
    }
}
