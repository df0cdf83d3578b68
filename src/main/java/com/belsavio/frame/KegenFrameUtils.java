/*
 * Assembles a command frame of mByteNumber bytes: a nine-byte FrameHeader chosen from cmd,
 * followed by whichever optional fields have been set. Each setter replaces a single field, so
 * call order does not matter. getUtilBytes always lays fields out as timestamp, lock id, custom
 * id, delay duration, entries, start time, end time, from-to and week permitted, skipping nulls. A
 * timestamp and a preset custom id exist from construction, and the fields together must fit in
 * mByteNumber minus nine bytes.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

import java.util.ArrayList;

public class KegenFrameUtils extends FrameUtil {

	/**
	 * Taken from the parent's array during field initialisation, when the override cannot run
	 * because mHeader is not yet set; writes here are what getUtilBytes returns.
	 */
	protected byte[] payload = super.getUtilBytes();

	protected static String TAG="Kegen";
	protected FrameUtil header;
	protected FrameHeader mHeader;
	/**
	 * Single byte used by setWeekPermitted when it is given null.
	 */
	private static final byte [] defaultWeekValue={(byte)0xff};
	/**
	 * Rebuilt from the individual fields on each getUtilBytes call.
	 */
	protected ArrayList<FrameUtil> mPayloadFrame = new ArrayList<FrameUtil>();
	/**
	 * Own factory instance, needed for its instance methods and their per-factory buffers.
	 */
	protected FrameUtilFactory mfaFactory = new FrameUtilFactory();

	protected FrameUtil timeStampUtil;
	protected FrameUtil lockid;
	protected FrameUtil customid;
	protected FrameUtil delayDuration;
	protected FrameUtil entriesUtil;
	protected FrameUtil starttime;
	protected FrameUtil endtime;
	protected FrameUtil fromto;
	protected FrameUtil weekpermitted;

	public KegenFrameUtils(Context mContext, int cmd, int mByteNumber) {
		super(mByteNumber, TAG);
		
		//判断帧头的命令行
		switch (cmd) {

		case 0x01: // Utils.CMD_USER_ACCESS
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USER_ACCESS);

			break;
			
		case 0x02: // Utils.CMD_GUEST_ACCESS
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_GUEST_ACCESS);

			break;
		// no Utils constant for these commands; the header carries the value itself
		case 3:
		case 5:
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					new byte[] { (byte) cmd });
			break;
		case 0x04: // Utils.CMD_GUEST_UNLOCK_LONGTIME
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_GUEST_UNLOCK_LONGTIME);

			break;
		case 0x06: // Utils.CMD_USERER_LOCKDELAY
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USERER_LOCKDELAY);

			break;
		case 0x2F: // Utils.CMD_AUTHORIZED_CODE
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_AUTHORIZED_CODE);

			break;
		case 0x30: // Utils.CMD_GUEST_CANCELCODE
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_GUEST_CANCELCODE);

			break;
		// remove user, pwd id
		case 0x32: // Utils.CMD_USER_CANCELCODE
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USER_CANCELCODE);

			break;
		case 0x40: // Utils.CMD_LOCK_30MIN
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_LOCK_30MIN);

			break;
		case 0x41: // Utils.CMD_LOCK_1HOUR
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_LOCK_1HOUR);

			break;
		case 0x4C: // Utils.CMD_LOCK_12HOURS
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_LOCK_12HOURS);

			break;

		case 0x58: // Utils.CMD_LOCK_24HOURS
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_LOCK_24HOURS);

			break;
		case 0x60: // Utils.CMD_USER_FUNCTION1
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USER_FUNCTION1);

			break;
		case 0x62: // Utils.CMD_USER_FUNCTION2
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USER_FUNCTION2);

			break;
		case 0x85: // Utils.CMD_USER_ACCESS_RECORD
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USER_ACCESS_RECORD);

			break;
		case 0x52: // Utils.CMD_GUEST_ACCESS_LOG_REQ
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_GUEST_ACCESS_LOG_REQ);

			break;
		case 0xFF: // Utils.CMD_NONE
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_NONE);

			break;

		// Any other cmd falls back to the user-access header.
		default:
			mHeader = new FrameHeader(mByteNumber, "KegenHeader", mContext,
					Utils.CMD_USER_ACCESS);
			break;

		}
		
		timeStampUtil = mfaFactory.createFrameUtil(FrameUtilFactory.TimeStamp);
		// Starts with the factory's preset seven-byte custom id; setCustomId replaces it.
		customid = mfaFactory.createFrameUtil(FrameUtilFactory.CustID);
	

	}

	public void setCustomId(byte[] values) {
		customid = FrameUtilFactory.createCustomId(values);

	}

	/**
	 * 定时锁的延时有关
	 */
	public void setDelayDuration(int duration) {
		delayDuration = new FrameUtil(1, "DELAYDURATION");
		// Only the low eight bits are kept, e.g. 300 becomes 44.
		byte[] temp = { (byte) duration };
		delayDuration.setValue(temp);
	}

	public void setEntries(int times) {


			// "ENTRIES" matches the Entries key because the factory compares ignoring case.
			entriesUtil = mfaFactory.createFrameUtilByValue("ENTRIES", times);

	}

	public void setLockID(byte[] newLock) {

		// Replaces any earlier lock id, including a random one.
		lockid = FrameUtilFactory.createLockIDFrameUtil(FrameUtilFactory.LockId,
				newLock);
	}

	public void setRandomLockID() {
		// Two bytes, each 0 to 126, taken from the factory's reused buffer.
		lockid = mfaFactory.createRandomLockIdFrameUtil();

	}
	

	public void setStartTime(int year,int month,int day,int hour,int minues) {

		starttime = FrameUtilFactory.createBeginTimeFrameUtil(year,month,day,hour,minues);
	}

	public void setEndTime(int year,int month,int day,int hour,int minues) {

		endtime = FrameUtilFactory.createBeginTimeFrameUtil(year,month,day,hour,minues);
	}

	public void setFromTo(byte[] bytes) {
		
		// Always two bytes, each converted to BCD.
		fromto = FrameUtilFactory.createFromToFrameUtil(bytes);
	}

	public void setWeekPermitted(byte[] values) {
		

		// null selects a single 0xFF byte; otherwise only values[0] is used.
		if (values==null) {
			
			weekpermitted=new FrameUtil(1, "weekpermitted", defaultWeekValue);
		
		}else {
			
			weekpermitted = FrameUtilFactory.createFrameUtils(1,values);
		}
		
	}

	@Override
	public byte[] getUtilBytes() {

		// Cleared first so that repeated calls do not duplicate fields.
		mPayloadFrame.clear();

		if (timeStampUtil != null) {
			mPayloadFrame.add(timeStampUtil);

		}
		if (lockid != null) {
			mPayloadFrame.add(lockid);
		}
		if (customid != null) {
			mPayloadFrame.add(customid);
		}
		if (delayDuration != null) {
			mPayloadFrame.add(delayDuration);
		}
		if (entriesUtil != null) {
			mPayloadFrame.add(entriesUtil);
		}
		if (starttime != null) {
			mPayloadFrame.add(starttime);
		}
		if (endtime != null) {
			mPayloadFrame.add(endtime);
		}
		if (fromto != null) {
			mPayloadFrame.add(fromto);
		}
		if (weekpermitted != null) {
			mPayloadFrame.add(weekpermitted);
		
		}

		// 拷贝到完整的文件容器中
		System.arraycopy(mHeader.getUtilBytes(), 0, payload, 0, 9);

		// i is the offset within the body after the header, e.g. with a timestamp of length t the
		// lock id starts at 9 + t.
		int i = 0;
		for (FrameUtil mFrame : mPayloadFrame) {
			System.arraycopy(mFrame.getUtilBytes(), 0, payload, i + 9,
					mFrame.getLength());
			i += mFrame.getLength();
		}

		// Bytes beyond the last field keep what an earlier build wrote there, or zero.
		return payload.length != 0 ? payload : null;
	}

	

	@Override
	public String toString() {
		// Decodes the bytes from the last build with the platform charset.
		return new String(payload);
	}

}
