/*
 * Holds an ordered list of strings and converts it to and from one delimited string. A value may
 * be wrapped in start and end group markers so that it can contain the delimiter. parse rebuilds
 * the list from text, and toString joins it back using the same delimiter and markers. Null values
 * are stored as empty strings, so the list never holds null.
 */
package PrireDex.PeakPerformance.Supervisor;

import java.util.Vector;

public class ValueList{
    
	/** Delimiter (default : ",") */
	protected String mstrDelimiter;

	/** Group Char (Start ) */
	protected String mstrGroupCharStart;
	
	/** Group Char (End) */
	protected String mstrGroupCharEnd;
	
	/** List of values */
	protected Vector<String>	mValueList;

	/**
	 * Description 
	 * <br>constructor  : ValueList
	 * <br>설명    : Delimiter "," : default
	 */
	public ValueList() {
		this.mstrDelimiter = ",";
		this.mstrGroupCharStart = "";
		this.mstrGroupCharEnd = "";
		this.mValueList = new Vector<String>();
	}
	
	/**
	 * Description 
	 * <br>constructor  : ValueList
	 * <br>설명    : 
	 * @param strDelimiter : String
	 */
	public ValueList(String strDelimiter)	{
		// A null delimiter becomes empty, and parse then returns the whole trimmed input as a
		// single value.
		if(strDelimiter == null)
			this.mstrDelimiter = "";
		else
			this.mstrDelimiter = strDelimiter;
		
		this.mstrGroupCharStart = "";
		this.mstrGroupCharEnd = "";
		this.mValueList = new Vector<String>();
	}
	
	/**
	 * Description 
	 * <br>constructor  : ValueList
	 * <br>설명    : 
	 * @param strDelimiter : String
	 * @param strGroupCharStart : String
	 * @param strGroupCharEnd : String
	 */
	public ValueList(String strDelimiter, String strGroupCharStart, String strGroupCharEnd)	{
		if(strDelimiter == null)
			this.mstrDelimiter = "";
		else
			this.mstrDelimiter = strDelimiter;
		
		// Markers are kept only as a pair: if either is null or empty, both become empty, so
		// grouping is fully on or fully off.
		if((strGroupCharStart == null) || (strGroupCharEnd == null) || (strGroupCharStart.length()==0) || (strGroupCharEnd.length() == 0) ) {
			mstrGroupCharStart = "";
			mstrGroupCharEnd = "";
		} else {
			this.mstrGroupCharStart = strGroupCharStart;
			this.mstrGroupCharEnd = strGroupCharEnd;
		}
			
		this.mValueList = new Vector<String>();
	}
	
    /**
     * Description  setDelimiter
     * @param strDelimiter : String
     */
    public void setDelimiter(String strDelimiter)	{
        if(strDelimiter == null)
            this.mstrDelimiter = "";
        else
            this.mstrDelimiter = strDelimiter;
    }
    
    /**
     * Description 
     * <br>Method  : setGroupChart
     * <br>설명    : 
     * @param strGroupCharStart : String
     * @param strGroupCharEnd : String
     */
    public void setGroupChart(String strGroupCharStart, String strGroupCharEnd)
    {
        if((strGroupCharStart == null) || (strGroupCharEnd == null) || (strGroupCharStart.length()==0) || (strGroupCharEnd.length() == 0) )    {
        	this.mstrGroupCharStart = "";
        	this.mstrGroupCharEnd = "";
        } else {
        	this.mstrGroupCharStart = strGroupCharStart;
        	this.mstrGroupCharEnd = strGroupCharEnd;
        }
    }
    
    /**
     * Description     
     * <br>Method  : getValueCount
     * <br>설명    : getValueCount
     * @return mValueList.size() : int
     */
    public int getValueCount(){
    	return mValueList.size();
    }
    
    /**
     * Description 
     * <br>Method  : getValue
     * <br>설명    : getValue
     * @param nIndex : int
     * @return mValueList.get(nIndex) : String
     */
    public String getValue(int nIndex) {
    	try	{
    		// Vector.get throws ArrayIndexOutOfBoundsException for a negative or too-large index,
    		// so any out-of-range index gives an empty string.
    		return this.mValueList.get(nIndex);
    	} catch (ArrayIndexOutOfBoundsException e)	{
            return "";
        }
    }
        
    /**
     * Description 
     * <br>Method  : addValue
     * <br>설명    : addValue
     * @param strValue : String
     */
    public void addValue(String strValue)   {
        if(strValue != null)
            this.mValueList.add(strValue);
        else
        	this.mValueList.add("");
    }
    
    /**
     * Description 
     * <br>Method  : removeValue
     * <br>설명    : removeValue
     * @param strValue : String
     */
    public void removeValue(String strValue) {
        if(strValue == null) 
            return;
        
        // Removes only the first equal element; later duplicates stay.
        this.mValueList.remove(strValue);
    }
        
    /**
     * Description 
     * <br>Method  : setValue
     * <br>설명    : setValue
     * @param nIndex : int
     * @param strValue : String
     */
    public void setValue(int nIndex, String strValue) {
    	// An out-of-range index is ignored; this method never grows the list.
    	if(nIndex < 0 || nIndex >= this.mValueList.size()) {
            return;
        }
    	
        if(strValue != null) {
            this.mValueList.set(nIndex, strValue);
        } else {
        	this.mValueList.set(nIndex, "");
        }
    }
    
    /**
     * Description 
     * <br>Method  : hasValue
     * <br>설명    : hasValue
     * @param strValue : String
     * @return mValueList.contains(strValue) : boolean
     */
    public boolean hasValue(String strValue)
    {
        // No method stores null, so hasValue(null) is false.
        return mValueList.contains(strValue);
    }
    
    /**
     * Description 
     * <br>Method  : clearList
     * <br>설명    : clearList
     */
    public void clearList()
    {
    	mValueList = new Vector<String>();
    }
    
    /**
     * Description 
     * <br>Method  : parse
     * <br>설명    : parse
     * @param strMsg : String
     */
    public void parse(String strMsg) {
        this.clearList();
        
        if (strMsg == null || strMsg.length() == 0)
            return;
        
        // start is the length of the start marker; it is 0 when grouping is off, which skips every
        // group branch below.
        int start = mstrGroupCharStart.length();
        
        // A trailing delimiter gets a space so the last empty field is still produced: "a,b,"
        // yields a, b and an empty value. An empty delimiter always matches, so the space is
        // always added and later trimmed away.
        if (strMsg.endsWith(mstrDelimiter))
        	strMsg += " ";
        
        for (int curPos = 0; curPos < strMsg.length(); curPos++) {
            String tmpValue = null;
            int newPos = -1;
            
            // The group test runs only when more characters remain than the marker length, so a
            // lone start marker at the end is read as plain text.
            if ((start > 0) && ((strMsg.length() - curPos) > start)) {
                String l_tmpStart = strMsg.substring(curPos, curPos + start);

                if(mstrGroupCharStart.equals(l_tmpStart)) {
                    // Inside a group the token ends at the end marker followed by the delimiter,
                    // so delimiters inside the group are skipped. An unclosed group runs to the
                    // end of the string. For "[a,b],c" with ",", "[" and "]", the search finds 4,
                    // and newPos becomes 5, giving the token "[a,b]".
                    newPos = strMsg.indexOf(mstrGroupCharEnd + mstrDelimiter, curPos + start);
                    
                    if(newPos == -1)
                        newPos = strMsg.length();
                    else 
                        newPos += mstrGroupCharEnd.length();
                } else {
                    newPos = strMsg.indexOf(mstrDelimiter, curPos);
                }
            } else {
                newPos = strMsg.indexOf(mstrDelimiter, curPos);
            }
            
            // curPos is left one before the next token; the loop increment moves past it
            if (newPos < 0 || (newPos == curPos && mstrDelimiter.length() == 0)) {
                // If no delimiter follows, or the delimiter is empty, the rest of the string is
                // the last value and curPos jumps to the end to stop the loop.
                tmpValue = strMsg.substring(curPos);
                curPos = strMsg.length();
            } else if (newPos == curPos) {
                tmpValue = "";
                curPos = newPos + mstrDelimiter.length() - 1;
            } else {
                tmpValue = strMsg.substring(curPos, newPos);
                curPos = newPos + mstrDelimiter.length() - 1;
            }
            
            // Trimming drops spaces around delimiters, and a token of only spaces becomes empty.
            tmpValue = tmpValue.trim();
            
            if ((start > 0) && (tmpValue.startsWith(mstrGroupCharStart) && (tmpValue.endsWith(mstrGroupCharEnd)) ) ) {
            	start = mstrGroupCharStart.length();
            	
            	if(start > 0) {
	                // The value is cut at the first end marker after the start marker, so "[a,b]"
	                // gives "a,b".
	                int end = tmpValue.indexOf(mstrGroupCharEnd, start);
	                addValue(tmpValue.substring(start, end));
            	} else {
            		addValue(tmpValue);
            	}
            } else {
            	addValue(tmpValue);
            }
        }
    }
    
    @Override
    public String toString() {
        // Each value is wrapped in the markers and joined with the delimiter; an empty list gives
        // "". With "[" and "]", the values a,b and c give "[a,b],[c]", which parse reads back as
        // the same two values.
        StringBuilder	l_result	= new StringBuilder();
        
        if(getValueCount() > 0) {
            l_result.append(mstrGroupCharStart);
            l_result.append(getValue(0));
            l_result.append(mstrGroupCharEnd);
        }
        
        for(int i = 1; i < getValueCount(); i ++) {
            l_result.append(mstrDelimiter);
            l_result.append(mstrGroupCharStart);
            l_result.append(getValue(i));
            l_result.append(mstrGroupCharEnd);
        }
        
        return l_result.toString();
    }
    
    /**
     * Description 
     * <br>Method  : toString
     * <br>설명    : 
     * @param iLength : int
     * @return l_result : String
     */
    public String toString(int iLength) {
    	 String	l_result	= null;
    	 StringBuilder	l_tmpResult	= new StringBuilder();
    	 
         if(getValueCount() > 0) {
        	 l_tmpResult.append(mstrGroupCharStart);
        	 l_tmpResult.append(getValue(0));
        	 l_tmpResult.append(mstrGroupCharEnd);
         }
         
         for(int i = 1; i < getValueCount(); i ++) {
        	 l_tmpResult.append(mstrDelimiter);
        	 l_tmpResult.append(mstrGroupCharStart);
        	 l_tmpResult.append(getValue(i));
        	 l_tmpResult.append(mstrGroupCharEnd);
         }
         
         l_result = l_tmpResult.toString();
         
         // The joined text is cut to iLength characters, which may split a value or a marker:
         // "a,b,c" with 3 gives "a,b".
         if(l_result.length() > iLength)
        	 l_result = l_result.substring(0, iLength);
         
         return l_result;
    }
}
