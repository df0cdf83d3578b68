/*
 * Assembles a six-byte timestamp from six one-byte parts that the factory creates at construction.
 * Every getUtilBytes call copies the first byte of each part into consecutive positions of the
 * base buffer.
 */
package com.belsavio.frame;

import java.util.ArrayList;

public class TimeStampFrameUtil extends FrameUtil {

	private SecondFrameUtil secondUtil;
	private MinuteFrameUtil minuteUtil;
	private HourFrameUtil hourUtil;
	private DateFrameUtil dayUtil;
	private MonthFrameUtil monthUtil;
	private YearFrameUtil yearUtil;
	private byte[] payload = null;
	private FrameUtilFactory mfaFactory = new FrameUtilFactory();
	private ArrayList<FrameUtil> mList = new ArrayList<FrameUtil>();

	public TimeStampFrameUtil(String name, byte[] value) {
		super(6, name);
		payload = super.getUtilBytes();
		// These casts require the factory to return these exact subclasses for each name; any
		// other type throws ClassCastException here.
		secondUtil = (SecondFrameUtil) mfaFactory.createFrameUtil("SECOND");
		minuteUtil = (MinuteFrameUtil) mfaFactory.createFrameUtil("MINUTE");
		hourUtil = (HourFrameUtil) mfaFactory.createFrameUtil("HOUR");
		dayUtil = (DateFrameUtil) mfaFactory.createFrameUtil("DATE");
		monthUtil = (MonthFrameUtil) mfaFactory.createFrameUtil("MONTH");
		yearUtil = (YearFrameUtil) mfaFactory.createFrameUtil("YEAR");
		// The insertion order fixes the byte layout: byte 0 is the second, then minute, hour, date
		// and month, and byte 5 is the year.
		mList.add(secondUtil);
		mList.add(minuteUtil);
		mList.add(hourUtil);
		mList.add(dayUtil);
		mList.add(monthUtil);
		mList.add(yearUtil);
	}

	@Override
	public byte[] getUtilBytes() {
		int i = 0;
		int k = 0;
		int length = 1;
		// Only one byte per part is copied, so each part must return at least one byte. The
		// payload must also hold six bytes.
		for (k = 0; k < 6; k++) {
			System.arraycopy(mList.get(k).getUtilBytes(), 0, payload, i,
					length);
			i++;
		}
		return payload.length != 0 ? payload : null;
	}

}
