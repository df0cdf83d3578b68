/*
 * Captures the default calendar's daylight saving offset when built and reports whether it is
 * nonzero, either alone or together with NfcLocker.isDstChecked().
 */
package com.android.dst;

import com.belsavio.nfc.NfcLocker;

import java.util.Calendar;

public class DSTHelper{
	
	Calendar cal = null;
	private int offset =0;
    public DSTHelper(){
    	cal =  Calendar.getInstance();
    	// The offset is in milliseconds, for example 3600000 for one hour, and it is read only
    	// here.
    	offset=cal.get(Calendar.DST_OFFSET);  	
    }
    public boolean hasInDSTTimerZone(){
    	return offset!=0;
    }

    @SuppressWarnings("static-access")
	public boolean isInDSTTimerZone(){
    	
    		if(offset!=0 && NfcLocker.isDstChecked()){
        		return true;
        	}
    	
    	return false;
    
    }
    
    
    public int getOffset(){
    	return offset;
    }
    
}
