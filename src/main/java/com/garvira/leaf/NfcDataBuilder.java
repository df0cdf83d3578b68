/*
 * Assembles an NFC frame header from three leaves whose byte order follows the add calls: the NOB
 * byte, the seven-byte device ID, then the command byte.
 */
package com.garvira.leaf;

import android.content.Context;

import com.belsavio.util.Utils;

public class NfcDataBuilder {
	public static DataUtil getNfcHeader(Context mContext, int mNobValue, int cmd) {
		NfcHeader header = new NfcHeader();
		// NfcIDFrameUtil parses this as hex pairs, so it needs an even length of at most fourteen
		// characters.
		String deviceID = Utils.getDeviceId(mContext);
		NobFrameUtils headNob = new NobFrameUtils(mNobValue);
		NfcIDFrameUtil headnfcid = new NfcIDFrameUtil(deviceID);
		COMMFrameUtil headcmd = new COMMFrameUtil(cmd);
		header.add(headNob);
		header.add(headnfcid);
		header.add(headcmd);

		return header;
	}

	public static DataUtil getTimeStamp() {
		return null;
	}

	public static DataUtil getLockIdFrame() {
		return null;
	}

	public static DataUtil getCustomIdFrame() {
		return null;
	}

	public static DataUtil getEntriesFrame() {
		return null;
	}

}
