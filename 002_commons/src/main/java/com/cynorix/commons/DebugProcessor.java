/*
 * Collects debug messages as a list of DebugData entries and renders them as HTML. Items enter
 * through addDebugItem, which masks and escapes the text, or through addDebugList, which appends
 * prebuilt entries. Both paths keep a running byte count checked against a size cap that all
 * instances share. Once the cap is hit, further items are replaced by a fixed notice entry, and an
 * OutOfMemoryError while adding wipes the list down to a single notice. getDebugData wraps each
 * entry in PRE tags, adding bold for BOLD entries.
 */
package com.cynorix.commons;

import com.cynorix.commons.data.DebugData;
import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.util.DebugUtil;
import com.cynorix.commons.util.MiscUtils;
import com.cynorix.commons.util.XMLUtilities;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 *  This class stores the debug data at every level throughout the
 *  application layer. 
 */
public class DebugProcessor implements Serializable 
{
    private static final long serialVersionUID = -2159447949235741702L;

    public ArrayList<DebugData> debugList = new ArrayList<DebugData>(); 
    
    /**
     * Static and shared by all instances. The value -1 means the cap is not loaded yet, and the
     * first construction that sees -1 replaces it with the configured value or the default.
     */
    private static int MAX_DEBUG_SIZE_BYTES = -1; //default to 500k
    
    /**
     * Set once the running size reaches the cap and never reset, so later add calls skip the size
     * check.
     */
    private boolean maxLimitReached = false;

    /**
     * Running total of MiscUtils.getByteSize for every item checked against the cap, including the
     * item that crossed it.
     */
    private int totalSize = 0;
    
    public DebugProcessor() 
    {
        super();
        // Example: a property value of " 250000 " is trimmed and gives 250000; "abc" fails to
        // parse and falls back to 500000; a missing property also gives 500000.
        if(MAX_DEBUG_SIZE_BYTES == -1){
            MAX_DEBUG_SIZE_BYTES = 500000;
            if(GlobalProperties.get("debugprocessor.maxsize.in.bytes") != null){
                try{
                    MAX_DEBUG_SIZE_BYTES = Integer.parseInt(GlobalProperties.get("debugprocessor.maxsize.in.bytes").trim());
                }catch(Exception ex){
                    MAX_DEBUG_SIZE_BYTES = 500000; //500k is the default
                }
            }
        }
    }

    public static final int BOLD    = 0;
    public static final int PLAIN     = 1;

    private void add(DebugData item){
        //we only want to add data which is within our upper bound limit
        if(maxLimitReached || ((totalSize += MiscUtils.getByteSize(item)) >= MAX_DEBUG_SIZE_BYTES)){
            maxLimitReached = true; //no reason to ever reset this
            debugList.add(new DebugData("Heap size exceeded while writing debug, try turning default.debug.enabled property to false", PLAIN));
        }
        else{
            debugList.add(item);
        }
    }

    public void addDebugItem(String item, int type)
    {
        
        try
        {
            if (!DebugUtil.isDebugActive())
            {
                return;
            }

            item = DebugUtil.maskDebugData(item);
            // Any type other than BOLD or PLAIN, such as 7, is stored as PLAIN.
            switch (type)
            {
                case BOLD:
                case PLAIN:
                add(new DebugData(
                            XMLUtilities.useValidEntityReferencesAndHTML(item),
                                type));
                    break;
                    
                default:
                add(new DebugData(
                            XMLUtilities.useValidEntityReferencesAndHTML(item),
                                PLAIN));
                    break;
            }
        }
        catch (OutOfMemoryError ex)
        {
            //clear all old debug and throw a fatal message
        	debugList.clear();
            // The list is replaced, so the single notice carrying the stack trace is the only
            // entry left.
            debugList = new ArrayList<DebugData>();
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionString = sw.toString();
            debugList.add(new DebugData("Heap size exceeded while writing debug, try turning default.debug.enabled property to false"+exceptionString,PLAIN));
        }

    }

    public ArrayList<DebugData> getDebugList()
    {
        return debugList;
    }

    public void addDebugList(ArrayList<DebugData> list){
        try{
        	// The whole list is measured as one unit: if it would bring the total to the cap, none
        	// of its entries are added, only the notice.
        	if(!maxLimitReached && ((totalSize += MiscUtils.getByteSize(list)) < MAX_DEBUG_SIZE_BYTES)){
        		debugList.addAll(list);
        	}else{
        	    debugList.add(new DebugData("Heap size exceeded while writing debug, try turning default.debug.enabled property to false", PLAIN));
        	}
            
        }catch(OutOfMemoryError ex){
            //clear all old debug and throw a fatal message
        	debugList.clear();
            debugList = new ArrayList<DebugData>();
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionString = sw.toString();
            debugList.add(new DebugData("Heap size exceeded while writing debug, try turning default.debug.enabled property to false"+exceptionString,PLAIN));
        }
    }

    public String getDebugData()
    {
        if (!DebugUtil.isDebugActive())
        {
            return DebugUtil.EMPTY_STRING;
        }

        StringBuffer sb = new StringBuffer();
        DebugData debugData = null;

        ListIterator<DebugData> iterator = debugList.listIterator();

        while (iterator.hasNext())
        {
            debugData = iterator.next();
            if (debugData.getType() == BOLD)
            {
                sb.append(
                    "<B><PRE>" + debugData.getData() + "</PRE></B><BR>");
            }
            else
            {
                sb.append("<PRE>" + debugData.getData() + "</PRE><BR>");
            }
        }

        return sb.toString();
    }
}
