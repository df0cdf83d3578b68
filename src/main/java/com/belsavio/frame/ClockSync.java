/*
 * Builds a 25-byte clock-sync frame laid out like the status request: a 9-byte header carrying the
 * CLKSYN command, then time stamp, lock ID, customer ID and weekday parts. The constructor creates
 * the parts and writes the header. getUtilBytes collects the parts again and copies header and
 * parts into the shared payload, so setCustomId must run before it for the new ID to appear.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

import java.util.ArrayList;

public class ClockSync extends FrameUtil {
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
	private byte[] payload = super.getUtilBytes();
	private FrameHeader frameHeader;

	public ClockSync(Context context) {
		super(25, "CLOCKSYN");
		frameHeader = new FrameHeader(25, "clockSyncHeader", context,Utils.CMD_CLKSYN);
		timeStampUtil = mfaFactory.createFrameUtil("TimeStamp");
		lockid = mfaFactory.createFrameUtil("LockID");
		customid = mfaFactory.createFrameUtil("CustID");
		weekpermitted = mfaFactory.createFrameUtil("WEEKDAY");
		// mPayloadFrame is still empty at this point, so only the header is written and the loop
		// below copies nothing.
		System.arraycopy(frameHeader.getUtilBytes(), 0, payload, 0, 9);
		int index = 0;
		for (FrameUtil frameUtil : mPayloadFrame) {
			System.arraycopy(frameUtil.getUtilBytes(), 0, payload, 9 + index,
					frameUtil.getLength());
			index += frameUtil.getLength();
		}
	}

	public void setCustomId(byte[] values){
		this.customid = FrameUtilFactory.createCustomId(values);
	}
	@Override
	public byte[] getUtilBytes() {
		// Clearing first stops repeated calls from adding the parts again, which would push bytes
		// past the 25-byte buffer.
		mPayloadFrame.clear();
		mPayloadFrame.add(timeStampUtil);
		mPayloadFrame.add(lockid);
		mPayloadFrame.add(customid);
		mPayloadFrame.add(weekpermitted);
		System.arraycopy(frameHeader.getUtilBytes(), 0, payload, 0, 9);
		int index = 0;
		// Parts start at byte 9 and are packed back to back in list order. For example, a 6-byte
		// time stamp would place the lock ID at byte 15.
		for (FrameUtil frameUtil : mPayloadFrame) {
			System.arraycopy(frameUtil.getUtilBytes(), 0, payload, 9 + index,
					frameUtil.getLength());
			index += frameUtil.getLength();
		}

		// Returns the same array each time, so callers that keep it see later rewrites.
		return payload;

	}

	@Override
	public String toString() {
		return new String(payload);
	}
}
