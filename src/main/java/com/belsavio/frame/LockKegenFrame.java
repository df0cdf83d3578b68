/*
 * Builds a lock command frame: the constructor maps an integer code to a command header, setters
 * create optional fields, and getUtilBytes packs the header and every field that is set into one
 * buffer taken from the base class. Fields are written in a fixed order, whatever order the
 * setters were called in. The timestamp and custom ID fields are created at construction, so a
 * frame carries them even if no setter runs. Calling a setter again replaces the earlier field
 * object.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

import java.util.ArrayList;

public class LockKegenFrame extends FrameUtil{

	protected static String TAG = "Kegen";
	protected ArrayList<FrameUtil> mPayloadFrame = new ArrayList<FrameUtil>();
	protected FrameUtil timeStampUtil,week,starttime,endtime,delayDuration,fromto;
	protected FrameUtil entriesUtil;
	protected FrameUtil lockid;
	protected FrameUtil customid;
	protected FrameUtilFactory mfaFactory = new FrameUtilFactory();
	protected FrameUtil header;
	protected FrameHeader mHeader;
	/**
	 * This initialiser runs after super(29, TAG) returns, so it holds the base class's buffer.
	 * getUtilBytes writes into this same array and returns it, rather than allocating a new one.
	 */
	protected byte[] payload = super.getUtilBytes();
	public LockKegenFrame(Context context, int value) {
		
		super(29, TAG);
		// Maps the caller's value to a header command; unknown values fall to CMD_USER_ACCESS, and
		// 3 and 5, which have no Utils constant, carry the value itself.
		switch (value) {
		case 2:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_GUEST_ACCESS);
			break;
		case 96:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_USER_FUNCTION1);
			break;
		case 17:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_TIMER);
			break;
		case 98:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_USER_FUNCTION2);
			break;
		case 3:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, new byte[] { (byte) value });
			break;
		case 4:
			mHeader = new FrameHeader(29,
					"KegenHeader", context,
					Utils.CMD_GUEST_UNLOCK_LONGTIME);
			break;
		case 5:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, new byte[] { (byte) value });
			break;
		case 6:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_USERER_LOCKDELAY);
			break;
		case 0:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_NONE);
			break;
		case 48:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_GUEST_CANCELCODE);
			break;
			
		case 50:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_USER_CANCELCODE);
			break;
			
		case 64:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_LOCK_30MIN);
			break;
			
		case 76:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_LOCK_12HOURS);
			break;
		case 88:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_LOCK_24HOURS);
			break;
		case 65:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_LOCK_1HOUR);

			break;
		default:
			mHeader = new FrameHeader(29,
					"KegenHeader", context, Utils.CMD_USER_ACCESS);
			break;
		}
		// These are created here rather than by a setter, so every frame carries a timestamp and a
		// default custom ID. setCustomId replaces the default ID.
		timeStampUtil =mfaFactory.createFrameUtil("TimeStamp");
		customid = mfaFactory.createFrameUtil("CustID");
	}
	public void setDelayDuration(int duration){
		delayDuration = new FrameUtil(1,"DELAYDURATION");
		byte[] value = new byte[1];
		// The duration is stored offset by 0x20: duration 5 is sent as 0x25. Durations above 223
		// wrap in the byte cast.
		value[0] =(byte) (duration +0x20);
		delayDuration.setValue(value);
	}
	public void setEntries(int entries){
		entriesUtil = mfaFactory.createFrameUtilByValue("ENTRIES", entries);
	}
	/**
	 * setLockID and setRandomLockID write the same field, so whichever runs last decides the lock
	 * ID.
	 */
	public void setLockID(byte[] lockid){
		this.lockid =FrameUtilFactory.createLockIDFrameUtil("LockID", lockid);
	}
	public void setRandomLockID(){
		lockid = mfaFactory.createRandomLockIdFrameUtil();
	}

	public void setCustomId(byte[] custid){
		customid = FrameUtilFactory.createCustomId(custid);
	}
	public void setStartTime(byte[] starttime){
		FrameUtil startime = new FrameUtil(2,"Start");
		startime.setValue(starttime);	
		this.starttime =startime;
	}
	public void setEndTime(byte[] endtime){
		FrameUtil endTimeUtil = new FrameUtil(2,"Start");
		endTimeUtil.setValue(endtime);	
		this.endtime =endTimeUtil;
	}
	public void setFromTo(byte[] values){
		fromto = FrameUtilFactory.createFromToFrameUtil(values);
	}
	public void setWeek(byte values){
		FrameUtil week = new FrameUtil(1,"week");
		// Only the first of the two value bytes is set, and the second stays zero. The field
		// itself is declared one byte long.
		byte[] temp = new byte[2];
		temp[0] =values;
		week.setValue(temp);
		this.week =week;
	}
	@Override
	public byte[] getUtilBytes() {
		int payloadLength = 0;
		int offset = 0;
		// The field list is rebuilt on every call, so calling getUtilBytes more than once does not
		// add the same field twice.
		mPayloadFrame.clear();
		if (timeStampUtil !=null) {
			mPayloadFrame.add(timeStampUtil);		
		}
		if (lockid != null) {
			mPayloadFrame.add(lockid);
		}
		if (customid!=null) {
			mPayloadFrame.add(customid);
		}
		if (entriesUtil != null) {
			mPayloadFrame.add(entriesUtil);
		}
		if (starttime != null) {
			mPayloadFrame.add(starttime);
		}
		if (endtime!=null) {
			mPayloadFrame.add(endtime);
		}
		if (week != null ) {
			mPayloadFrame.add(week);
		}
		if (delayDuration!=null) {
			mPayloadFrame.add(delayDuration);
		}
		if (fromto!=null) {
			mPayloadFrame.add(fromto);
		}
		// 9-byte header first, then the set fields in order
		System.arraycopy(mHeader.getUtilBytes(), 0, payload, offset, 9);
		// Each field is copied for its own getLength() bytes, directly after the previous one. If
		// the timestamp reports length 6, it fills offsets 9 to 14 and the next field starts at
		// 15.
		for (FrameUtil frameUtil : mPayloadFrame) {
			System.arraycopy(frameUtil.getUtilBytes(), 0, payload,
					9 + payloadLength,
					frameUtil.getLength());
			payloadLength +=frameUtil.getLength();

		}
		// This returns the shared buffer itself, so the next getUtilBytes call overwrites an array
		// a caller may still hold.
		return payload.length != 0 ? payload : null;
	}

	@Override
	public String toString() {
		// The raw frame bytes are decoded with the platform default charset, so the result is
		// readable only where the bytes happen to be text.
		return new String(payload);
	}
	
}
