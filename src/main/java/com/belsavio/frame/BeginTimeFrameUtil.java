/*
 * Builds a five-byte time field from one-byte minute, hour, day, month and year parts made by
 * FrameUtilFactory. Each constructor creates the parts once and keeps them in mList in that order.
 * getUtilBytes then copies the first byte of each part into payload, so the output reads minute,
 * hour, day, month, year.
 */
package com.belsavio.frame;

import java.util.ArrayList;

public class BeginTimeFrameUtil extends FrameUtil {

	private byte[] payload = null;
	private FrameUtilFactory mfaFactory = new FrameUtilFactory();
	private ArrayList<FrameUtil> mList = new ArrayList<FrameUtil>();
	private MinuteFrameUtil minuteUtil;
	private HourFrameUtil hourUtil;
	private DateFrameUtil dayUtil;
	private MonthFrameUtil monthUtil;
	private YearFrameUtil yearUtil;
    private SecondFrameUtil secondUtil;

	/**
	 * Each value is passed to the factory under its field name. The casts require the factory to
	 * return the matching subclass, or a ClassCastException is thrown here.
	 */
	public BeginTimeFrameUtil(int year, int mouth, int day, int hour, int min) {
		super(5, "BEGINTIME");
		payload = super.getUtilBytes();
		minuteUtil = (MinuteFrameUtil)mfaFactory.createFrameUtilByValue("MINUTE",min);
		hourUtil = ((HourFrameUtil)mfaFactory.createFrameUtilByValue("HOUR",hour));
		dayUtil = ((DateFrameUtil)mfaFactory.createFrameUtilByValue("DATE",day));
		monthUtil = ((MonthFrameUtil)mfaFactory.createFrameUtilByValue("MONTH",mouth));
		yearUtil = ((YearFrameUtil)mfaFactory.createFrameUtilByValue("YEAR",year));

		mList.add(minuteUtil);
		mList.add(hourUtil);
		mList.add(dayUtil);
		mList.add(monthUtil);
		mList.add(yearUtil);
	}
	
	/**
	 * The name is passed to the base frame. The parts come from createFrameUtil without values, so
	 * their bytes are whatever the factory sets by default.
	 */
	public BeginTimeFrameUtil(String name, byte[] data) {
		super(5, name);
		payload = super.getUtilBytes();
		minuteUtil = (MinuteFrameUtil)mfaFactory.createFrameUtil("MINUTE");
		hourUtil = ((HourFrameUtil)mfaFactory.createFrameUtil("HOUR"));
		dayUtil = ((DateFrameUtil)mfaFactory.createFrameUtil("DATE"));
		monthUtil = ((MonthFrameUtil)mfaFactory.createFrameUtil("MONTH"));
		yearUtil = ((YearFrameUtil)mfaFactory.createFrameUtil("YEAR"));
		mList.add(minuteUtil);
		mList.add(hourUtil);
		mList.add(dayUtil);
		mList.add(monthUtil);
		mList.add(yearUtil);		
	}

	@Override
	public byte[] getUtilBytes() {
		// The bytes are rebuilt on every call, and only byte 0 of each part is copied, to position
		// i.
		for (int i = 0; i < 5; i++) {
			System.arraycopy(mList.get(i).getUtilBytes(), 0, payload, i, 1);
		}
		return payload.length != 0 ? payload : null;
	}

}
