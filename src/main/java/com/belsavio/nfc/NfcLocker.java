package com.belsavio.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.os.Parcelable;
import android.widget.Toast;

import com.belsavio.frame.user.UserFrameUtil;
import com.belsavio.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's side of the exchange with a lock. When a phone touches a lock, Android asks this
 * locker for the message to push: the current PrepareMessageCallBack's frame, encrypted, in one
 * text record (a length byte, then the frame). The lock answers with a record of its own:
 * <pre>
 * status, CMD_CLK_RES 0xC1, 18 bytes:
 *   [0] length, [1] 0xC1, [2..3] lock id,
 *   [4..9] lock clock: second, minute, hour, day, month, year (BCD, as the request frames),
 *   [10] weekday, 0 (Sunday) to 6,
 *   [11..12] weekly timer lock time and [13..14] unlock time: minute, hour (BCD),
 *   [15] unlock delay: 0 off, 0xFE manual, 0xFF normal, else minutes,
 *   [16] battery in percent, 0xFF when the lock cannot tell,
 *   [17] weekly timer: 0 off, else bit k for weekday k, bit 7 set when it does not repeat
 * access records, CMD_USER_ACCESS_RECORD 0x85:
 *   [0] length, [1] 0x85, [2..3] lock id, then from byte 4 one 15-byte row per access:
 *   [0..5] time: second, minute, hour, day, month, year (BCD), [6..12] card id,
 *   [13] event: 0 locking, 1 unlock, 2 door opened, 3 door closed, [14] battery in percent
 * </pre>
 * The master-card id is kept in shared preferences, so every locker instance sees the same one.
 */
public class NfcLocker implements NfcAdapter.CreateNdefMessageCallback,
		NfcAdapter.OnNdefPushCompleteCallback {

	public interface LockListener {
		void sucess();

		void failed();
	}

	/**
	 * isSame tells whether the card just read equals the id that was saved before it.
	 */
	public interface onProcessTagListener {
		void show(boolean isSame);
	}

	/**
	 * Asked on every push. Returning null cancels the push and reports failure.
	 */
	public interface PrepareMessageCallBack {
		byte[] onPreparePayload();
	}

	public interface onStatusListener {
		void onStatusChange();
	}

	/**
	 * Kept in separate files, so deletePassword's clear leaves the DST option in place.
	 */
	private static final String PASSWORD_PREFS = "nfc_locker_password";
	private static final String SETTINGS_PREFS = "nfc_locker_settings";
	private static final String DST_KEY = "dst";
	/**
	 * Length of a master-card id and of the card-id field in an access row.
	 */
	private static final int ID_LENGTH = 7;
	/**
	 * Shortest status reply that is parsed; shorter replies are returned untouched.
	 */
	private static final int STATUS_LENGTH = 18;
	private static final int RECORD_LENGTH = 15;

	/**
	 * Must be set before setDstChecked runs or isDstChecked can return true.
	 */
	public static Context mContext;

	private Context context;
	private Activity mActivity;
	private NfcAdapter mAdapter;
	private LockListener mLockListener;
	private onProcessTagListener mProcessTagListener;
	private PrepareMessageCallBack mPrepareCallBack;
	private onStatusListener mStatusListener;
	private boolean mEncrypt = false;
	private boolean mInitial = false;
	private char mIdsChar = 'J';
	private byte[] mPassword;

	private String lockSystemTime;
	private int weekday;
	private String lockId;
	private String lockTime;
	private String unlockTime;
	private String delayRemain;
	private String batteryLevel;
	private byte[] weekIndex;

	public NfcLocker(Context context) {
		this.context = context;
	}

	/* Saved master-card id */

	public static boolean hasPassword(Context context) {
		return getSavedPassword(context) != null;
	}

	public static int[] getCustomId(Context context) {
		return getSavedPassword(context);
	}

	/**
	 * @return the saved master-card id, one byte value per entry, or null when none is saved
	 */
	public static int[] getSavedPassword(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PASSWORD_PREFS, Context.MODE_PRIVATE);
		// Only password0 is checked, so a partly saved id reads its missing entries as 0.
		if (!prefs.contains("password0")) {
			return null;
		}
		int[] password = new int[ID_LENGTH];
		for (int i = 0; i < ID_LENGTH; i++) {
			password[i] = prefs.getInt("password" + i, 0);
		}
		return password;
	}

	public void savePassword(byte value, int index) {
		context.getSharedPreferences(PASSWORD_PREFS, Context.MODE_PRIVATE).edit()
				.putInt("password" + index, value & 0xFF).commit();
	}

	public void deletePassword() {
		context.getSharedPreferences(PASSWORD_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Held in memory only. When not null it is used as the key id instead of the saved one.
	 */
	public void setPassword(byte[] password) {
		mPassword = password;
	}

	/* Options */

	public static boolean isDstChecked() {
		return mContext != null && mContext.getSharedPreferences(SETTINGS_PREFS,
				Context.MODE_PRIVATE).getBoolean(DST_KEY, false);
	}

	public static void setDstChecked(boolean checked) {
		mContext.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(DST_KEY, checked).commit();
	}

	public static String timeModeStringByValue(int value) {
		// Pads to two digits: 7 gives "07", and 12 stays "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public void setEncrypt(boolean encrypt) {
		mEncrypt = encrypt;
	}

	/**
	 * In initial mode the lock does not know the master card yet, so frames go out under the
	 * all-zero key.
	 */
	public void setInitial(boolean initial) {
		mInitial = initial;
	}

	public void setIdsChar(char idsChar) {
		mIdsChar = idsChar;
	}

	public void setLockListener(LockListener listener) {
		mLockListener = listener;
	}

	public void setOnProcessTagListener(onProcessTagListener listener) {
		mProcessTagListener = listener;
	}

	public void setPrepareMessageCallBack(PrepareMessageCallBack callBack) {
		mPrepareCallBack = callBack;
	}

	public void setOnStatusListener(onStatusListener listener) {
		mStatusListener = listener;
	}

	/* Sending */

	public void initNfc(Activity activity) {
		mActivity = activity;
		mAdapter = NfcAdapter.getDefaultAdapter(activity);
		// Without an adapter neither callback is registered, so nothing is ever pushed.
		if (mAdapter != null) {
			mAdapter.setNdefPushMessageCallback(this, activity);
			mAdapter.setOnNdefPushCompleteCallback(this, activity);
		}
	}

	public void enableForegroundDispatch(PendingIntent pendingIntent) {
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(mActivity, pendingIntent, null, null);
		}
	}

	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		// Android calls this off the UI thread, which is why notifyListener posts to it.
		byte[] payload = mPrepareCallBack == null ? null : mPrepareCallBack.onPreparePayload();
		if (payload == null) {
			notifyListener(false);
			return null;
		}
		// Encryption here follows mEncrypt, whereas WriteTagActivity always encrypts.
		return new NdefMessage(new NdefRecord[] { createRecord(encryptKegen(payload, mEncrypt)) });
	}

	@Override
	public void onNdefPushComplete(NfcEvent event) {
		notifyListener(true);
	}

	private void notifyListener(final boolean success) {
		// Nothing is reported before initNfc has set the activity.
		if (mLockListener == null || mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					mLockListener.sucess();
				} else {
					mLockListener.failed();
				}
			}
		});
	}

	/**
	 * A text record holding a length byte, counting itself, and then the frame.
	 */
	public NdefRecord createRecord(byte[] frame) {
		byte[] payload = new byte[frame.length + 1];
		// The count includes itself: a 20-byte frame gives 21. Only frames of up to 254 bytes keep
		// a correct count in one byte.
		payload[0] = (byte) payload.length;
		System.arraycopy(frame, 0, payload, 1, frame.length);
		// The last id byte is mIdsChar, as set by the screen that prepared the frame.
		byte[] id = new byte[] { 0, 0, 0x32, (byte) mIdsChar };
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, id, payload);
	}

	/**
	 * Encrypts the first 32 bytes of the frame as two AES blocks, keyed by the master card (or the
	 * all-zero key in initial mode); the rest is appended as it is.
	 */
	public byte[] encryptKegen(byte[] frame, boolean encrypt) {
		if (!encrypt) {
			return frame;
		}
		byte[] key = mInitial ? new byte[16] : UserFrameUtil.generatePassword(getKeyId());
		// For a 40-byte frame, bytes 0..31 are encrypted and bytes 32..39 follow unchanged. A
		// frame shorter than 32 bytes is handed over whole.
		int head = Math.min(32, frame.length);
		byte[] encrypted = UserFrameUtil.encryptKegen(Arrays.copyOf(frame, head), key);
		// copyOf leaves room for the plain tail, which the arraycopy below then fills.
		byte[] result = Arrays.copyOf(encrypted, encrypted.length + frame.length - head);
		System.arraycopy(frame, head, result, encrypted.length, frame.length - head);
		return result;
	}

	private byte[] getKeyId() {
		// An id set by setPassword takes precedence over the saved one.
		if (mPassword != null) {
			return mPassword;
		}
		byte[] id = new byte[ID_LENGTH];
		int[] saved = getSavedPassword(context);
		for (int i = 0; saved != null && i < ID_LENGTH; i++) {
			id[i] = (byte) saved[i];
		}
		return id;
	}

	/**
	 * A keygen frame without its 9-byte header and 7-byte customer id: time stamp, lock id,
	 * entries, start, end, from-to and week, 22 bytes.
	 */
	public byte[] cutDataFromKeygen(byte[] frame) {
		byte[] data = new byte[22];
		// Takes frame bytes 9..16 and 24..37, skipping the customer id at 17..23, so the frame
		// needs at least 38 bytes.
		System.arraycopy(frame, 9, data, 0, 8);
		System.arraycopy(frame, 24, data, 8, 14);
		return data;
	}

	/* Receiving */

	private static byte[] readPayload(Intent intent) {
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null || messages.length == 0) {
			return null;
		}
		// Only the first record of the first message is read; any others are ignored.
		NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
		return records.length == 0 ? null : records[0].getPayload();
	}

	/**
	 * A tag with a 7-byte id and no message is a master card: it becomes the password. Anything
	 * with a message is a lock's reply, which is returned.
	 *
	 * @return the master-card id, the lock's reply, or null when neither came
	 */
	public byte[] processTag(Intent intent, Activity activity, int failRes, int successRes) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		byte[] reply = readPayload(intent);
		// Fails when there is no tag, or when there is no message and the tag id is not 7 bytes.
		if (tag == null || (reply == null && tag.getId().length != ID_LENGTH)) {
			Toast.makeText(activity, failRes, Toast.LENGTH_SHORT).show();
			return null;
		}
		// A message takes precedence, so a lock's reply is never saved as a password.
		if (reply != null) {
			return reply;
		}
		byte[] id = tag.getId();
		int[] saved = getSavedPassword(context);
		// Nothing saved counts as a different card.
		boolean same = saved != null;
		for (int i = 0; i < ID_LENGTH; i++) {
			// saved was read before the loop, so overwriting each entry does not change the
			// comparison.
			same = same && saved[i] == (id[i] & 0xFF);
			savePassword(id[i], i);
		}
		if (mProcessTagListener != null) {
			mProcessTagListener.show(same);
		}
		Toast.makeText(activity, successRes, Toast.LENGTH_SHORT).show();
		return id;
	}

	/**
	 * Reads the lock's reply; a status reply fills the status getters and tells the listener.
	 *
	 * @return the reply payload, or null when the intent holds none
	 */
	public byte[] getMessageFromDevice(Intent intent, int disableDelay, int normalDelay,
			int manuallyDelay, int minPexi, int nobatteryLevel) {
		byte[] p = readPayload(intent);
		// Anything other than a full status reply, including access records, is returned as is and
		// leaves the status fields unchanged.
		if (p == null || p.length < STATUS_LENGTH || p[1] != Utils.CMD_CLK_RES[0]) {
			return p;
		}
		lockId = Utils.bytes2HexString(new byte[] { p[2], p[3] });
		lockSystemTime = formatTime(p, 4);
		// Read as a signed byte; the lock sends 0 to 6.
		weekday = p[10];
		// Printing BCD as hex shows its decimal digits: minute 0x30 and hour 0x07 give "07:30".
		lockTime = String.format("%02X:%02X", p[12], p[11]);
		unlockTime = String.format("%02X:%02X", p[14], p[13]);
		int delay = p[15] & 0xFF;
		// Any value other than the three markers is minutes, so 30 gives "30" followed by the
		// minPexi text.
		delayRemain = delay == 0 ? context.getString(disableDelay)
				: delay == 0xFE ? context.getString(manuallyDelay)
				: delay == 0xFF ? context.getString(normalDelay)
				: delay + context.getString(minPexi);
		int battery = p[16] & 0xFF;
		batteryLevel = battery == 0xFF ? context.getString(nobatteryLevel) : battery + "%";
		// Cleared first, so a timer that was on does not survive a reply where it is off.
		weekIndex = null;
		if (p[17] != 0) {
			// Leading zeros are dropped: 0x05 gives "101" and {1,0,1}. Index 0 is therefore the
			// highest set bit, not weekday 0.
			String digits = Integer.toBinaryString(p[17] & 0xFF);
			weekIndex = new byte[digits.length()];
			for (int i = 0; i < weekIndex.length; i++) {
				weekIndex[i] = (byte) (digits.charAt(i) - '0');
			}
		}
		// Only a parsed status reply notifies the listener.
		if (mStatusListener != null) {
			mStatusListener.onStatusChange();
		}
		return p;
	}

	/**
	 * BCD second, minute, hour, day, month, year from offset as "yyyy-MM-dd HH:mm:ss".
	 */
	private static String formatTime(byte[] p, int offset) {
		// Only two year digits are sent, and "20" is fixed in front of them. The year is the last
		// byte but comes first in the text.
		return String.format("20%02X-%02X-%02X %02X:%02X:%02X", p[offset + 5], p[offset + 4],
				p[offset + 3], p[offset + 2], p[offset + 1], p[offset]);
	}

	public String getCurrentLockSystemTime() {
		return lockSystemTime;
	}

	public int getWeekday() {
		return weekday;
	}

	public String getlockId() {
		return lockId;
	}

	public String getlocktime() {
		return lockTime;
	}

	public String getunlocktime() {
		return unlockTime;
	}

	public String getdelayRemain() {
		return delayRemain;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * @return the weekly-timer byte's binary digits as 0/1 values, most significant first, or
	 *         null when the timer is off
	 */
	public byte[] getweekIndex() {
		return weekIndex;
	}

	/* Access records */

	/**
	 * @return rows of {date, card id, event text, battery}; empty unless msg is an access-record
	 *         reply
	 */
	public List<String[]> processRecordsFromDevice(byte[] msg, int locking, int unlock,
			int opendoor, int closedoor) {
		List<String[]> rows = new ArrayList<String[]>();
		// Only the header is checked. The loop bound drops a trailing piece shorter than 15 bytes.
		if (msg == null || msg.length < 4 || msg[1] != Utils.CMD_USER_ACCESS_RECORD[0]) {
			return rows;
		}
		int[] events = { locking, unlock, opendoor, closedoor };
		for (int i = 4; i + RECORD_LENGTH <= msg.length; i += RECORD_LENGTH) {
			// Read as a signed byte, so values of 0x80 and above are negative. Any value outside
			// 0..3 gives empty text.
			int event = msg[i + 13];
			rows.add(new String[] { formatTime(msg, i),
					Utils.bytes2HexString(Arrays.copyOfRange(msg, i + 6, i + 13)),
					event >= 0 && event < events.length ? context.getString(events[event]) : "",
					(msg[i + 14] & 0xFF) + "%" });
		}
		return rows;
	}

	/**
	 * Columns are joined with '\t' and rows with '\n', the separators CheckRecordActivity uses.
	 */
	public String getRecordsString(List<String[]> rows) {
		StringBuilder text = new StringBuilder();
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				// A cell containing a tab or a newline would not come back intact from
				// getRecordsList.
				text.append(i == 0 ? "" : "\t").append(row[i]);
			}
			text.append('\n');
		}
		return text.toString();
	}

	public List<String[]> getRecordsList(String text) {
		List<String[]> rows = new ArrayList<String[]>();
		// Empty lines are skipped. Limit -1 keeps trailing empty cells, so each row keeps all its
		// columns.
		for (String line : text.split("\n")) {
			if (line.length() > 0) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}
}
