/*
 * Extends the key-generation frame with a second, nested set of fields: command, time stamp, lock
 * ID, customer ID, entry count, start time, end time and a from-to part. The constructor sets the
 * frame length and a two-byte outer lock ID. Callers then run the setEx methods, and getUtilBytes
 * packs the header, the base parts and the extension parts, in list order, into the inherited
 * payload.
 */
package com.belsavio.frame;

import android.content.Context;

public class CychKeygenFrameUtils extends KegenFrameUtils{
	protected FrameUtil ex_customid;
	protected FrameUtil ex_data_timestamp;
	protected FrameUtil ex_lockid;
    protected FrameUtil ex_data_entriesUtil;
    protected FrameUtil ex_data_fromto;
    protected FrameUtil ex_data_starttime;
    protected FrameUtil ex_data_endtime;
    private COMMFrameUtil ex_command;

    public CychKeygenFrameUtils(Context context){
    	// 9-byte header plus 44 bytes of parts, the extension's end time included.
    	super(context, 0x00, 0x35);
    	// Gives the outer frame a two-byte lock ID array created here.
    	super.setLockID(new byte[2]);
    	// The cast requires the factory's COMM entry to return a COMMFrameUtil.
    	ex_command = (COMMFrameUtil) mfaFactory.createFrameUtil(FrameUtilFactory.COMM);
    }

	public void setExternalData() {				
	}

	public void setCurrentTime(byte[] cur_time){
		// The extension time stamp is produced by the factory's TimeStamp entry.
		ex_data_timestamp = mfaFactory.createFrameUtil("TimeStamp");
	}
	
	public void setExEntries(int entries){
		// The count goes through createFrameUtilByValue under the ENTRIES name.
		this.ex_data_entriesUtil = mfaFactory.createFrameUtilByValue("ENTRIES", entries);
	}
	
	/*LockID*/
	public void setExLockID(byte[] lockID){
		this.ex_lockid = FrameUtilFactory.createLockIDFrameUtil("LockID", lockID);
	}
	/*自定义设备ID*/
	public void setExCustomID(byte[] CustID){
		// One newly made part is assigned to both the extension and the outer customer ID, so the
		// outer customid is replaced too.
		this.ex_customid = this.customid = this.mfaFactory.createFrameUtil("CustID");
	}
	
	/*开始时间，endtime*/
	public void setExStartTime(int year,int mouth,int day,int hour,int min){
		// Start and end times both come from createBeginTimeFrameUtil, so each is a five-byte
		// minute, hour, day, month, year field.
		this.ex_data_starttime = FrameUtilFactory.createBeginTimeFrameUtil(year, mouth, day, hour, min);
	}
	public void setExEndTime(int year,int mouth,int day,int hour,int min){
		this.ex_data_endtime = FrameUtilFactory.createBeginTimeFrameUtil(year, mouth, day, hour, min);
	}

	/**
	 * Any extension field whose setter has not run is null here and the copy loop throws on it.
	 */
	@Override
	public byte[] getUtilBytes() {   

	    // The list is rebuilt on every call, and its order fixes each part's byte position in the
	    // frame.
	    mPayloadFrame.clear();
	    mPayloadFrame.add(timeStampUtil);
		mPayloadFrame.add(lockid);
		mPayloadFrame.add(customid);
	    /*下级扩展*/
		mPayloadFrame.add(ex_command);
		mPayloadFrame.add(ex_data_timestamp);
		mPayloadFrame.add(ex_lockid);
		mPayloadFrame.add(ex_customid);		
	    mPayloadFrame.add(ex_data_entriesUtil);
	    mPayloadFrame.add(ex_data_starttime);
	    mPayloadFrame.add(ex_data_endtime);
	    // A new FromTo part is created on each call rather than stored.
	    mPayloadFrame.add(mfaFactory.createFrameUtil("FromTo"));	    
	    /*end*/
	    System.arraycopy(mHeader.getUtilBytes(), 0, payload, 0, 9);
		int index = 0;
		for (FrameUtil frameUtil : mPayloadFrame) {
			System.arraycopy(frameUtil.getUtilBytes(), 0, payload, 9 + index,
					frameUtil.getLength());
			index += frameUtil.getLength();
		}
		return payload.length != 0 ? payload : null;
	}
	
}
