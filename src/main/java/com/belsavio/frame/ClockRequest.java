/*
 * Assembles a 25-byte status-request frame. It starts with a 9-byte header from FrameHeader,
 * followed by time stamp, lock ID, customer ID and weekday parts from FrameUtilFactory. The
 * constructor creates the parts, and setCustomId can swap in a customer ID built from given bytes.
 * Each getUtilBytes call copies the header and parts, in that order, into the same payload array.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

import java.util.ArrayList;

public class ClockRequest extends FrameUtil {
	private static String TAG = "CLOCKREQUEST";
	private ArrayList<FrameUtil> mPayloadFrame = new ArrayList<FrameUtil>();
	protected FrameUtil timeStampUtil;
	protected FrameUtil entriesUtil;
	protected FrameUtil lockid;
	protected FrameUtil customid;
	protected FrameUtil fromto;
	protected FrameUtil starttime;
	protected FrameUtil weekpermitted;
	protected FrameUtil delayDuration;
	protected FrameUtil endtime;
	protected FrameUtil header;

	private FrameUtilFactory mfaFactory = new FrameUtilFactory();
	/**
	 * Field initializers run after super(25, TAG), so this receives the buffer the base class
	 * built for length 25.
	 */
	private byte[] payload = super.getUtilBytes();
	private FrameHeader mHeader;

	public ClockRequest(Context context) {
		super(25, TAG);
		mHeader = new FrameHeader(25, "clockRequestHeader", context,Utils.CMD_STATUS_REQ);
		lockid = mfaFactory.createFrameUtil("LockID");
		customid = mfaFactory.createFrameUtil("CustID");
		weekpermitted = mfaFactory.createFrameUtil("WEEKDAY");
		timeStampUtil = mfaFactory.createFrameUtil("TimeStamp");
	}

	@Override
	public byte[] getUtilBytes() {

		mPayloadFrame.clear();
		mPayloadFrame.add(timeStampUtil);
		mPayloadFrame.add(lockid);
		mPayloadFrame.add(customid);
		mPayloadFrame.add(weekpermitted);

		// The header fills bytes 0 to 8 and the parts follow from byte 9, each advancing index by
		// its own getLength. The part lengths must total at most 16, or arraycopy throws.
		System.arraycopy(mHeader.getUtilBytes(), 0, payload, 0, 9);
		int index = 0;
		for (FrameUtil frameUtil : mPayloadFrame) {
			System.arraycopy(frameUtil.getUtilBytes(), 0, payload, 9 + index,
					frameUtil.getLength());
			index += frameUtil.getLength();
		}
		return payload.length != 0 ? payload : null;
	}

	/**
	 * The new ID takes effect on the next getUtilBytes call, because the part list is rebuilt
	 * there.
	 */
	public void setCustomId(byte[] values){
		this.customid = FrameUtilFactory.createCustomId(values);
	}
	
	
	@Override
	public String toString() {
		// Decodes the raw bytes with the platform default charset and shows the result of the last
		// getUtilBytes call.
		return new String(payload);
	}
}
