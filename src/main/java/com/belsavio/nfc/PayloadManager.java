/*
 * Builds a frame object for each lock command and returns it as FrameUtil, using the caller's
 * arguments plus values read through NfcLocker. Every builder follows the same pattern. It
 * constructs the frame and, when NfcLocker.hasPassword is true, copies the stored custom ID into
 * it as seven bytes. It then sets lock ID, times or mode values. The two getKegenFramePayloadData
 * overloads also turn four hex characters of text into a two-byte lock ID and report bad input
 * only through a toast. The time helpers at the end let callers overwrite the zeroed times those
 * overloads set.
 */
package com.belsavio.nfc;

import android.content.Context;
import android.widget.Toast;

import com.belsavio.frame.ClockRequest;
import com.belsavio.frame.ClockSync;
import com.belsavio.frame.FrameUtil;
import com.belsavio.frame.InitialFrameUtil;
import com.belsavio.frame.KegenFrameUtils;
import com.belsavio.frame.LockKegenFrame;
import com.belsavio.util.Utils;

public class PayloadManager {

	/**
	 * Scratch buffer shared by both getKegenFramePayloadData overloads; each call refills its two
	 * bytes and passes this same array to setLockID.
	 */
	private static byte[] ints = new byte[2];

	/**
	 * Builds a LockKegenFrame for a timed command. Here the random lock ID is set before the
	 * custom ID, and weektimer is narrowed to its low byte, so only bits 0 to 7 survive.
	 */
	public static FrameUtil getTimerData(Context mContext, int cmd,
			byte[] starttime, byte[] endtime, int weektimer) {
		LockKegenFrame kegenFrame = new LockKegenFrame(mContext, cmd);
		kegenFrame.setStartTime(starttime);
		kegenFrame.setEndTime(endtime);
		kegenFrame.setRandomLockID();

		kegenFrame.setWeek((byte) weektimer);

		// The custom ID defaults to seven zeros when getCustomId returns null. Otherwise each
		// stored int is narrowed to its low byte, so 0x1A3 becomes 0xA3, and the stored array must
		// hold at least seven ints or the copy loop throws.
		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			kegenFrame.setCustomId(ids);
			return kegenFrame;
		}
		return kegenFrame;
	}

	/**
	 * Builds the delay-mode frame with command 6 fixed in the constructor. The caller's duration
	 * is set after the custom and random lock IDs.
	 */
	public static FrameUtil getDelayModePayloadData(Context mContext,
			int delayDuration) {
		KegenFrameUtils kegenFrame = new KegenFrameUtils(mContext,
				6, 26);

		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			kegenFrame.setCustomId(ids);
		}
		kegenFrame.setRandomLockID();
		kegenFrame.setDelayDuration(delayDuration);
		return kegenFrame;
	}

	/**
	 * Same custom-ID and random lock ID steps as the delay builder, but with the caller's command
	 * and no further fields.
	 */
	public static FrameUtil getAdavancePayloadData(Context mContext, int cmd) {
		KegenFrameUtils kegenFrame = new KegenFrameUtils(mContext, cmd,
				24);

		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			kegenFrame.setCustomId(ids);
		}
		kegenFrame.setRandomLockID();
		return kegenFrame;
	}

	/**
	 * Clock request and clock sync frames take only the optional custom ID, and both return the
	 * same object whether or not a password exists.
	 */
	public static FrameUtil getClockRequestPayloadData(Context mContext) {
		ClockRequest req = new ClockRequest(mContext);
		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			req.setCustomId(ids);
			return req;
		}
		return req;
	}

	public static FrameUtil getClockSyncPayloadData(Context mContext) {
		ClockSync req = new ClockSync(mContext);
		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			req.setCustomId(ids);
			return req;
		}
		return req;
	}

	/**
	 * The ints parameter shadows the static buffer of the same name and is handed straight to
	 * InitialFrameUtil.
	 */
	public static FrameUtil getInitialPayloadData(Context mContext,
			byte[] ints) {
		InitialFrameUtil initframe = new InitialFrameUtil(mContext, ints);
		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			initframe.setCustomId(ids);
		}
		// The weekday follows Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, after
		// getCalendaValue applies any DST offset.
		initframe.setWeekday(Utils.getCalendaValue("weekday"));
		return initframe;
	}

	/**
	 * Builds a KegenFrameUtils frame with entry count, optional custom ID, the lock ID parsed from
	 * hex text, zeroed start and end times, weekday permission bytes and from/to bytes. The
	 * overload below is the same except that it passes null for weekday permissions.
	 */
	public static FrameUtil getKegenFramePayloadData(Context mContext,
			byte[] lockId, int entries, int cmd, byte[] fromto, byte[] week,
			int txtId) {
		KegenFrameUtils kegenframe = new KegenFrameUtils(mContext, cmd,
				39);
		kegenframe.setEntries(entries);
		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			kegenframe.setCustomId(ids);
		}

		// A length other than four only shows the txtId toast; the method still goes on to build
		// and return the frame.
		if (lockId.length == 0 || lockId.length != 4) {
			Toast.makeText(mContext, mContext.getString(txtId),
					Toast.LENGTH_LONG).show();
		}
		for (int index = 0; index < lockId.length; index++) {
			// Accepts ASCII 0-9, a-f and A-F; each other character shows one more toast, so three
			// bad characters show three toasts.
			if ((lockId[index] < 0x30 || lockId[index] > 0x39)
					&& (lockId[index] < 0x61 || lockId[index] > 0x66)
					&& (lockId[index] < 0x41 || lockId[index] > 0x46)) {
				Toast.makeText(mContext, mContext.getString(txtId),
						Toast.LENGTH_LONG).show();
			}
		}
		int j = 0;
		// get nfc tag id from text input.
		for (int i = 0; i < 4; i += 2) {
			try {
				// Packs two hex characters into one byte, high nibble first, so "1A2F" gives 0x1A
				// then 0x2F. A non-hex character maps to 0x10, and the 0x0F mask turns that into
				// 0, so "1G" gives 0x10. An index past the end of the text throws, and the catch
				// turns that into a toast.
				ints[j] = (byte) ((Utils.hexStringToInt(lockId[i]) & 0x0f) << 4 | Utils
						.hexStringToInt(lockId[i + 1]) & 0x0F);
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(txtId),
						Toast.LENGTH_LONG).show();
			}
			j++;
		}
		kegenframe.setLockID(ints);
		// Times start zeroed; callers can set real ones afterwards through setStartTime and
		// setEndTime below.
		kegenframe.setStartTime(0, 0, 0, 0, 0);
		kegenframe.setEndTime(0, 0, 0, 0, 0);
		kegenframe.setWeekPermitted(week);
		kegenframe.setFromTo(fromto);
		return kegenframe;
	}

	public static FrameUtil getKegenFramePayloadData(Context mContext,
			byte[] lockId, int entries, int cmd, byte[] fromto, int txtId) {
		KegenFrameUtils kegenframe = new KegenFrameUtils(mContext, cmd,
				38);
		kegenframe.setEntries(entries);
		if (NfcLocker.hasPassword(mContext)) {
			int[] res = new int[7];
			if (NfcLocker.getCustomId(mContext) != null)
				res = NfcLocker.getCustomId(mContext);
			byte[] ids = new byte[7];
			for (int index = 0; index < 7; index++) {
				ids[index] = (byte) res[index];
			}
			kegenframe.setCustomId(ids);
		}

		if (lockId.length == 0 || lockId.length != 4) {
			Toast.makeText(mContext, mContext.getString(txtId),
					Toast.LENGTH_LONG).show();
		}
		for (int index = 0; index < lockId.length; index++) {
			if ((lockId[index] < 0x30 || lockId[index] > 0x39)
					&& (lockId[index] < 0x61 || lockId[index] > 0x66)
					&& (lockId[index] < 0x41 || lockId[index] > 0x46)) {
				Toast.makeText(mContext, mContext.getString(txtId),
						Toast.LENGTH_LONG).show();
			}
		}
		int j = 0;
		// get nfc tag id from text input.
		for (int i = 0; i < 4; i += 2) {
			try {
				ints[j] = (byte) ((Utils.hexStringToInt(lockId[i]) & 0x0f) << 4 | Utils
						.hexStringToInt(lockId[i + 1]) & 0x0F);
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(txtId),
						Toast.LENGTH_LONG).show();
			}
			j++;
		}
		kegenframe.setLockID(ints);
		kegenframe.setStartTime(0, 0, 0, 0, 0);
		kegenframe.setEndTime(0, 0, 0, 0, 0);
		kegenframe.setWeekPermitted(null);
		kegenframe.setFromTo(fromto);
		return kegenframe;
	}

	/**
	 * Null-safe forward to the frame's own setter; a null frame is skipped without any message.
	 */
	public static void setStartTime(KegenFrameUtils kegenframe, int startYear,
			int startMonth, int startDay, int startHour, int startMinute) {
		if (kegenframe != null)
			kegenframe.setStartTime(startYear, startMonth, startDay, startHour,
					startMinute);
	}

	public static void setEndTime(KegenFrameUtils kegenframe, int endYear,
			int endMonth, int endDay, int endHour, int endMinute) {
		if (kegenframe != null)
			kegenframe.setEndTime(endYear, endMonth, endDay, endHour, endMinute);
	}
}
