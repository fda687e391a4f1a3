package com.cynorix.commons;

import java.util.ArrayList;

/**
 *  This Exception class extends DeltaException class.  
 *  It is used in the Data Object layer when it encounters an Exception 
 *  during its data retrieval/updates.  
 */
public class DataException extends DeltaException {
    

    /**
     * <code>serialVersionUID</code> The serialVersionUID is used to determine 
     * the version of the class file being used during the deserialization 
     * process. 
     */
    private static final long serialVersionUID = -3003498822083147805L;
    
    /**
     *    The constructor for the DataException Object.
     */
    public DataException() {
        // Inherits the base exception with no message, number or list set, so its getMessage falls
        // back to the additional info.
        super();
    }
    
    /**
     *    The constructor for the DataException Object with the default message
     *    <p>
     *    @param message The fully descriptive exception message which describes 
     *           the reason why the exception occured.  It should be in self 
     *           descriptive format and should contain requisite data necessary
     *           for debugging. 
     */
    public DataException( String message ) {
        
        // Passed to the base constructor as its single-string form, where it is stored as both the
        // exception message and the error number.
        super(message);
    }

    /**
     *   The constructor for the DataException Object with an Error Message
     *   Number.
     *   <p>
     *   @param errNum The error message number identifies the error message
     *          for which this execption is thrown.
     *   <p>
     *   @param message The description of the error  
     */
    public DataException(String errNum, String message) {
        // In the base class the error number becomes the exception message and the second text is
        // kept as the log message.
        super(errNum, message);
    }
    
    /**
     *    The constructor for the DataException Object with an array list of 
     *    error message numbers.
     *    <p>
     *    @param errList The error list which holds the list of error
     *           message number identifies the error messages
     *           for which this execption is thrown.
     */
    public DataException(ArrayList errList)
    {
        // The list is kept by reference, not copied.
        super(errList);
    }
}
