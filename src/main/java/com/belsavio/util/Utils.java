/*
 * Collects static helpers for the NFC lock protocol: one-byte command constants, frame assembly,
 * hex and byte conversions, and clock payloads. Time values mostly come from getCalendaValue,
 * which adds a DST offset reported by DSTHelper. The user-table methods only build SQL with bound
 * values and delegate to DBUtil. getDeviceId derives a fourteen-character identity from the phone
 * or its serial property.
 */
package com.belsavio.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.dst.DSTHelper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class Utils {

	// create frame component

	public static byte[] getClockData() {
		return null;
	}

	public static byte[] getLockInitData() {
		return null;
	}

	public static byte[] getLockData() {
		return null;
	}

	public static byte[] getManagerData() {
		return null;
	}

	/**
	 * These one-byte command arrays start as zeros and get their values in the static block below
	 * when the class loads. All constants are public mutable arrays, so a caller writing into one
	 * changes it for every user.
	 */
	public static byte[] CMD_CLKSYN = new byte[1];
	public static byte[] CMD_CLKRD = new byte[1];
	public static byte[] CMD_INI = new byte[1];
	public static byte[] NFCID = new byte[7];
	public static byte[] CMD_ID = new byte[1];
	public static byte[] CMD_NONE = new byte[1];
	public static byte[] CMD_USER_ACCESS = new byte[1];
	// 用户开锁模式
	public static byte[] CMD_GUEST_ACCESS = new byte[] { (byte) 0x02 };
	// 用户分段允许命令,取消分段允许
	public static byte[] CMD_GUEST_CANCELCODE = new byte[] { (byte) '0' };
	// 用户分段允许命令,当前用户分段允许表
	public static byte[] CMD_AUTHORIZED_CODE = new byte[] { (byte) '/' };
	// 用户开锁后延长开锁时间
	public static byte[] CMD_GUEST_UNLOCK_LONGTIME = new byte[] { (byte) 0x04 };
	// 用户延时开锁模式
	public static byte[] CMD_USERER_LOCKDELAY = new byte[] { (byte) 0x06 };
	// 用户延时开锁模式的30min
	public static byte[] CMD_LOCK_30MIN = new byte[] { (byte) '@' };
	// 用户延时开锁模式的1hour
	public static byte[] CMD_LOCK_1HOUR = new byte[] { (byte) 'A' };
	// 用户延时开锁模式的12hour
	public static byte[] CMD_LOCK_12HOURS = new byte[] { (byte) 'L' };
	// 用户延时开锁模式的24hour
	public static byte[] CMD_LOCK_24HOURS = new byte[] { (byte) 'X' };

	// 用户分段允许命令,取消分段允许
	public static byte[] CMD_USER_CANCELCODE = new byte[] { (byte) '2' };

	// 自定义功能1和功能2
	public static byte[] CMD_USER_FUNCTION1 = new byte[] { (byte) 0x60 };
	public static byte[] CMD_USER_FUNCTION2 = new byte[] { (byte) 0x62 };

	// 访客开锁记录请求
	public static byte[] CMD_GUEST_ACCESS_LOG_REQ = new byte[] { (byte) 0x52 };
	// 用户用户开锁记录表
	public static byte[] CMD_USER_ACCESS_RECORD = new byte[] { (byte) 0x85 };
	public static byte[] NOB = new byte[1];
	public static byte[] CMD_CLK_SYN = new byte[] { (byte) 0x30 };
	public static byte[] CMD_CLK_REQ = new byte[] { (byte) 0x81 };
	public static byte[] CMD_TIMER = new byte[] { (byte) 0x11 };
	public static byte[] CMD_STATUS_REQ = new byte[] { (byte) 0x87 };
	public static byte[] CMD_CLK_RES = new byte[] { (byte) 0xC1 };
	public static byte[] DEFAULT_CUSTOME_ID = new byte[] { (byte) 0x3A,
			(byte) 0x4B, (byte) 0x5C, (byte) 0x6D };

	public static Context mContext = null;

	static {
		// Runs once at class load, filling the arrays declared above as new byte[1].
		CMD_NONE[0] = (byte) 0xFF;
		CMD_ID[0] = (byte) 0x00;
		CMD_USER_ACCESS[0] = (byte) 0x01;
		CMD_INI[0] = (byte) 0x51;
		CMD_CLKSYN[0] = (byte) 0x23;
		CMD_CLKRD[0] = (byte) 0xA3;
	}

	/**
	 * Lays out nob, then nfcid, then cmd, and copies data at the fixed offset 9. The header arrays
	 * must total nine bytes (1 + 7 + 1 with NOB, NFCID and a command) for data to follow without a
	 * gap or overlap. Six data bytes give a 15-byte frame, and empty data gives the nine-byte
	 * header alone.
	 */
	public static byte[] createFrame(byte[] nob, byte[] nfcid, byte[] cmd,
			byte[] data) {
		byte[] frame = null;
		// Yields null when data is null or nob is empty.
		if ((data != null && nob.length != 0)
				&& ((data.length != 0) || (data != null))) {
			frame = new byte[9 + data.length];
			System.arraycopy(nob, 0, frame, 0, nob.length);
			System.arraycopy(nfcid, 0, frame, nob.length, nfcid.length);
			System.arraycopy(cmd, 0, frame, nob.length + nfcid.length,
					cmd.length);
			System.arraycopy(data, 0, frame, 9, data.length);
		}
		return frame;
	}

	/**
	 * Two uppercase hex digits per byte, zero padded, so {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/* For ID */
	public static String bytes2HexStringForId(byte[] b) {
		// Works like bytes2HexString but puts a space after each pair, including the last, giving
		// "0A FF ".
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase() + " ";
		}
		return ret;
	}

	public static String bytes2HexStringForId2(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Copies j bytes starting at offset, so j 4 with offset 2 gives b[2..5]. Returns null when b
	 * is empty or j is 0, and throws if offset + j passes the end of b.
	 */
	public static byte[] cutOutByte(byte[] b, int j, int offset) {
		byte[] result = null;
		if (b.length != 0 && j != 0) {
			result = new byte[j];
			for (int i = 0; i < j; i++) {
				result[i] = b[i + offset];
			}
		}
		return result;
	}

	/**
	 * Here j is the exclusive end index, not a length: j 6 with offset 2 copies b[2..5] into four
	 * bytes. Returns null when b is empty or j is 0.
	 */
	public static byte[] cutOutByte2(byte[] b, int j, int offset) {
		byte[] result = null;
		if (b.length != 0 && j != 0) {
			result = new byte[j - offset];
			for (int i = offset; i < j; i++) {
				result[i - offset] = b[i];
			}
		}
		return result;
	}

	// little-endian: lowest byte first
	public static byte[] intToByte(int i) {
		// For example 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] abyte = new byte[4];
		abyte[0] = (byte) i;
		abyte[1] = (byte) (i >> 8);
		abyte[2] = (byte) (i >> 16);
		abyte[3] = (byte) (i >> 24);
		return abyte;
	}

	/**
	 * Reads the raw Calendar, without the DST shift that getCalendaValue adds. Day goes into
	 * clockData's hour slot and hour into its day slot. clockData writes the hour slot at index 2
	 * and the day slot at index 3, so the payload runs year, month, day, hour, minute, second,
	 * with month still 0-based.
	 */
	public static byte[] getClockDataCurrent() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		return clockData(year, month, day, hour, minute, seconds);
	}

	// payload bytes follow the argument order
	public static byte[] clockData(int year, int month, int hour, int day,
			int minute, int seconds) {
		// Every field keeps only its low eight bits, so the year arrives modulo 256.
		byte[] yearb = new byte[1];
		yearb[0] = (byte) year;
		byte[] monthb = new byte[1];
		monthb[0] = (byte) (month);
		byte[] dayb = new byte[1];
		dayb[0] = (byte) day;
		byte[] hourb = new byte[1];
		hourb[0] = (byte) hour;
		byte[] minuteb = new byte[1];
		minuteb[0] = (byte) minute;
		byte[] secondsb = new byte[1];
		secondsb[0] = (byte) seconds;
		byte[] payload = new byte[6];
		payload[0] = yearb[0];
		payload[1] = monthb[0];
		payload[2] = hourb[0];
		payload[3] = dayb[0];
		payload[4] = minuteb[0];
		payload[5] = secondsb[0];
		return payload;
	}

	/* For Sqlite DB */
	public static boolean createOrOpenDB() {
		// Leaves the database open on success, unlike the DBUtil methods that close after each
		// statement.
		boolean result = false;
		try {
			DBUtil.createOrOpenDatabase();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void insertUserValue(String username, String password) {
		// String.valueOf turns a null name or password into the text "null" before binding.
		String sql = "insert into user values (?,?)";
		DBUtil.updatetable(sql, new Object[] { String.valueOf(username),
				String.valueOf(password) });
	}

	public static List<String> searchUser(String username) {
		return DBUtil.searchuser(username);
	}

	public static void updateUserRecord(String username, String password) {
		// Matches on the username and writes the same name back, so only the password changes, on
		// every row with that name.
		String sql = "update user set username=?,password=? where username = ?";
		DBUtil.updatetable(sql, new Object[] { String.valueOf(username),
				String.valueOf(password), String.valueOf(username) });
	}

	public static List<String> searchAllUser() {
		return DBUtil.searchalluser();
	}

	/* Calender Methods */
	public static int getCalendaValue(String valueName) {
		Calendar c = Calendar.getInstance();
		DSTHelper helper = new DSTHelper();
		// When isInDSTTimerZone is true the clock moves by getOffset hours; otherwise adding zero
		// leaves it unchanged.
		if (helper.isInDSTTimerZone()) {
			c.add(Calendar.HOUR_OF_DAY, helper.getOffset());
		} else {
			c.add(Calendar.HOUR_OF_DAY, 0);
		}
		// Names match case-insensitively. Month is 0-based, weekday runs from 1 (Sunday) to 7
		// (Saturday), and any other name returns -1.
		return valueName.equalsIgnoreCase("year") ? c.get(Calendar.YEAR)
				: valueName.equalsIgnoreCase("month") ? c.get(Calendar.MONTH)
						: valueName.equalsIgnoreCase("weekday") ? c
								.get(Calendar.DAY_OF_WEEK)
								: valueName.equalsIgnoreCase("day") ? c
										.get(Calendar.DAY_OF_MONTH)
										: valueName.equalsIgnoreCase("hour") ? c
												.get(Calendar.HOUR_OF_DAY)
												: valueName
														.equalsIgnoreCase("minute") ? c
														.get(Calendar.MINUTE)
														: valueName
																.equalsIgnoreCase("second") ? c
																.get(Calendar.SECOND)
																: -1;
	}

	/**
	 * 获取系统IMEI
	 */
	public static String getDeviceId(Context context) {
		// Uses the telephony device id, falling back to the ro.serialno property when that id is
		// null.
		TelephonyManager myTelephone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String myDeviceId = myTelephone.getDeviceId();

		StringBuilder text = new StringBuilder();

		if (myDeviceId == null) {
			myDeviceId = getSerialNumber();
		}

		// An id of 15 or more characters is cut to its first 14, one of exactly 14 is kept whole,
		// and any shorter id gives an empty string.
		if (myDeviceId.length() >= 15) {
			myDeviceId.substring(0, 14);
			text.append(myDeviceId.substring(0, 14));
		}
		if (myDeviceId.length() == 14) {
			text.append(myDeviceId);
		}
		return text.toString();
	}

	public static int[] getLockID() {
		return null;
	}

	protected static String getSerialNumber() {
		String s = "unknown";
		try {

			// Reaches the hidden SystemProperties.get(key, default) by reflection; any failure
			// leaves the value "unknown".
			Class<?> c = Class.forName("android.os.SystemProperties");

			Method get = c.getMethod("get", String.class, String.class);

			s = (String) (get.invoke(c, "ro.serialno", "unknown"));

		} catch (Exception e) {
		}

		return s;

	}

	final byte[] hex = new byte[] { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36,
			0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };

	// 十六进制转int, 非十六进制字符返回0x10
	public static int hexStringToInt(byte bytesource) {
		// 0x10 is the result for a non-hex byte, one above the largest digit value.
		int bytedest = 0x10;
		byte[] hex = new byte[] { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36,
				0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };
		for (int index = 0; index < hex.length; index++) {
			// Adding 32 maps an uppercase table letter to its lowercase form, so 'c' (0x63)
			// matches 'C' and returns 12.
			if (bytesource == hex[index] || bytesource == (hex[index] + 32)) {
				if (index < 0 || index > 0x0F) {
					throw new ArrayIndexOutOfBoundsException();
				}
				return index;
			}
		}
		return bytedest;
	}

	// byte to Hexstring
	public static String bytes2HexString(byte b) {
		String ret = "";
		// Masks with 0xFF so negative bytes print as 80 to FF, padded to two uppercase digits:
		// (byte) 0xC1 gives "C1".
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		ret += hex.toUpperCase();
		return ret;
	}

	public static int hexStringToInt(String hexString) throws Exception {
		char[] hex = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Trims the text, then requires at least one hex digit; null, blank or non-hex text
		// throws. " 1aF " yields 0x1AF, which is 431. Eight digits can already come out negative,
		// and longer text wraps around.
		if (hexString != null && hexString.trim().matches("[0-9a-fA-F]+")) {
			String s = hexString.trim();
			int result = 0;
			for (char charObj : s.toUpperCase().toCharArray()) {
				result = result * 16 + new String(hex).indexOf(charObj);
			}
			return result;
		}
		throw new Exception("\ufffd\ufffd\ufffd\ufffd16\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd");
	}

	/**
	 * Reads the byte back as unsigned: (byte) 0xC1 gives 193, and 0x05 gives 5.
	 */
	public static int hexbyte2int(byte nob) {
		return Integer.parseInt(bytes2HexString(nob), 16);
	}

	public static String getCurrentTime() {
		// Builds a yyyyMMddHHmmss stamp. Month is 0-based, so index 8 becomes "09" and index 9
		// becomes "10". The remaining fields are zero padded to two digits.
		int month = Utils.getCalendaValue("month");
		String monthStr;
		if (month <= 8) {
			monthStr = "0" + String.valueOf(month + 1);
		} else {
			monthStr = String.valueOf(month + 1);
		}
		String fileName = String.valueOf(Utils.getCalendaValue("year"))
				+ monthStr + String.format("%02d", Utils.getCalendaValue("day"))
				+ String.format("%02d", Utils.getCalendaValue("hour"))
				+ String.format("%02d", Utils.getCalendaValue("minute"))
				+ String.format("%02d", Utils.getCalendaValue("second"));
		return fileName;
	}
}
