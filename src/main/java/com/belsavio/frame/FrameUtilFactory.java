/*
 * Creates the named fields and whole frames used by the frame builders. createFrameUtil picks a
 * field type by matching a key string against the constants below. It fills time fields from Utils
 * calendar values and identity fields from random or preset bytes, and unmatched keys give null.
 * The static helpers wrap bytes or numbers the caller supplies. createFrameUtil and
 * createRandomLockIdFrameUtil are instance methods because they read this factory's defaultBytes
 * and ramdom buffers.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

public class FrameUtilFactory {

	public static final String YEAR = "YEAR";
	public static final String MONTH = "MONTH";
	public static final String DATE = "DAY";
	public static final String WEEKDAY = "WEEKDAY";
	public static final String HOUR = "HOUR";
	public static final String MINUTE = "MINUTE";
	public static final String SECOND = "SECOND";
	public static final String LockId = "LockID";
	public static final String CustID = "CustID";
	public static final String COMM = "COMM";
	public static final String TimeStamp = "TimeStamp";
	public static final String Entries = "Entries";
	public static final String BeginTime = "BeginTime";
	public static final String FROMTO = "FromTo";

	
	
	public static LockKegenFrame getTimerLockKegenFrame(Context mContext, int i) {
		
		return new LockKegenFrame(mContext, i);
	}

	public static ClockSync getClockSync(Context mContext, int i) {
		return new ClockSync(mContext);
	}

	public static ClockRequest getClockRequest(Context mContext,int i) {
		return new ClockRequest(mContext);
	}

	public static KegenFrameUtils getKegenFrameUtils(Context mContext,
			int cmd, int bytesNumber) {
		return new KegenFrameUtils(mContext, cmd, bytesNumber);
	}

	public static InitialFrameUtil getInitialFrameUtil(Context mContext,
			byte[] b) {
		return new InitialFrameUtil(mContext, b);
		
	}

	/**
	 * Matching is exact and case-sensitive; a key not listed here returns null.
	 */
	public FrameUtil createFrameUtil(String mItemValues) {
		FrameUtil fUtils = null;
		if (mItemValues.equals(SECOND)) {

			fUtils = new SecondFrameUtil(1, SECOND,
					Utils.getCalendaValue(SECOND));
		}
		else if (mItemValues.equals(WEEKDAY)) {
			// Stores the Utils weekday value minus one in a single byte.
			byte dayObtemp=(byte) (Utils.getCalendaValue("weekday")-1);
			byte[] timeValue={dayObtemp};
			fUtils = new FrameUtil(1, "weekday",
					timeValue );
		}else if (mItemValues.equals(MINUTE)) {
			fUtils = new MinuteFrameUtil(1, MINUTE,
					Utils.getCalendaValue(MINUTE));
		}else if (mItemValues.equals(HOUR)) {
			fUtils = new HourFrameUtil(1, HOUR, Utils.getCalendaValue(HOUR));
		}else if (mItemValues.equals("DATE")) {
			// This branch matches the literal "DATE" rather than the DATE constant, which holds
			// "DAY", but reads the calendar through DATE.
			fUtils = new DateFrameUtil(1, mItemValues, Utils.getCalendaValue(DATE));
		}else if (mItemValues.equals(MONTH)) {
			fUtils = new MonthFrameUtil(1, MONTH, Utils.getCalendaValue(MONTH));
		}else if (mItemValues.equals(YEAR)) {
			fUtils = new YearFrameUtil(1, YEAR, Utils.getCalendaValue(YEAR));
		}else if (mItemValues.equals(LockId)) {
			// Math.random()*255 truncated gives 0 to 254 for each of the two bytes; values above
			// 127 wrap to negative bytes, e.g. 200 becomes -56.
			Integer high =(int)(Math.random()*255);
			Integer low =(int)(Math.random()*255);
			byte[] temp={high.byteValue(),low.byteValue()};
			fUtils = new LockIdFrameUtil(2, LockId, temp);
		}else if (mItemValues.equals(CustID)) {

			// Uses the seven preset defaultBytes of this factory instance.
			fUtils = new CustIDFrameUtil(7, CustID, defaultBytes);
		}else if (mItemValues.equals(COMM)) {

			fUtils = new COMMFrameUtil(1, COMM,0);
		}
		else if (mItemValues.equals(TimeStamp)) {

			fUtils =new TimeStampFrameUtil(TimeStamp,null);
		}else if (mItemValues.equals(Entries)) {

			fUtils = new EntriesFrameUtil(0,Entries);
		}else if (mItemValues.equals(FROMTO)) {

			byte[] temp=new byte[2];
			fUtils = new FromToFrameUtil(2,temp);
		}
		return fUtils;
	}

	/**
	 * Preset custom id for the CustID branch; instance field initialisers run on construction, so
	 * it is set before any createFrameUtil call.
	 */
	private byte[] defaultBytes = { 0x3a, 0x4b, 0x5c, 0x6d, 0x7e, (byte) 0x8f,
			(byte) 0x90 };

	/**
	 * Four-byte buffer reused by every createRandomLockIdFrameUtil call on the same factory.
	 */
	private byte[] ramdom = new byte[4];

	public static FrameUtil createCustomId(byte[] values) {
		
		return new CustIDFrameUtil(7, "customID", values);
	}

	public static FrameUtil createSuperId(byte[] values) {
		FrameUtil superidbyte = null; 
		// Fewer than three bytes gives null; otherwise only the first three bytes are kept.
		if (values.length < 3 ) {
			return null;
		}else {
			 superidbyte = new FrameUtil(3, "SUPERID");
				superidbyte.setValue(values);
		}
	
		
		return superidbyte;
	}
	
	/**
	 * values must hold at least length bytes; extra bytes are dropped.
	 */
	public static FrameUtil createFrameUtils(int length,byte[] values) {
		FrameUtil frameUtil = new FrameUtil(length, "FRAME");
		
		frameUtil.setValue(values);
		return frameUtil;
	}

	public static FrameUtil createLockIDFrameUtil(String mItemValues,
			byte[] values) {
		FrameUtil fUtils = null;
		// Any key other than LockId returns null.
		if (mItemValues.equals(LockId)) {
		
		fUtils = new LockIdFrameUtil(2, LockId, values);
		}
		return fUtils;

	}

	public static FrameUtil createCOMMFrameUtil(int cmd) {
		return new COMMFrameUtil(1,COMM, cmd);
	}

	public static FrameUtil createEntriesFrameUtil(int times) {
		return new EntriesFrameUtil(times);
	}

	public static FrameUtil createBeginTimeFrameUtil(int year, int month,
			int day, int hour, int minues) {
		return new BeginTimeFrameUtil(year,month,day,hour,minues);
	}
	public static FrameUtil createEndTimeFrameUtil(int year, int month,
			int day, int hour, int minues) {
		return new EndTimeFrameUtil(year,month,day,hour,minues);
	}

	/**
	 * Keys compare ignoring case, so "ENTRIES" from KegenFrameUtils matches Entries; unmatched
	 * keys return null.
	 */
	public FrameUtil createFrameUtilByValue(String item, int value) {
		FrameUtil frameUtil=null;
		if (Entries.equalsIgnoreCase(item)) {
			frameUtil = createEntriesFrameUtil(value);
		}else if (MINUTE.equalsIgnoreCase(item)) {
			frameUtil = new MinuteFrameUtil(1, "M", value);
		}else if (HOUR.equalsIgnoreCase(item)) {
			frameUtil = new HourFrameUtil(1, "H", value);
		}else if ("DATE".equalsIgnoreCase(item)) {
			frameUtil = new DateFrameUtil(1, "D", value);
		}else if (MONTH.equalsIgnoreCase(item)) {
			frameUtil = new MonthFrameUtil(1, "MON", value);
		}else if (YEAR.equalsIgnoreCase(item)) {
			frameUtil = new YearFrameUtil(1, "Y", value);
		}
		return frameUtil;
	}

	public FrameUtil createRandomLockIdFrameUtil() {

		for (int i = 0; i < ramdom.length; i++) {

			// Each byte is 0 to 126; LockIdFrameUtil keeps only the first two in its payload.
			ramdom[i] = (byte) (Math.random() * 127);
		}
		
	     
		return new LockIdFrameUtil(2, "random", ramdom);
	}

	public static FrameUtil createFromToFrameUtil(byte[] bytes) {
		
		return new FromToFrameUtil(2,bytes);
	}
	
}
