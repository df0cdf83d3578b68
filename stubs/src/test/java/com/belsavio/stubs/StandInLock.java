package com.belsavio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the NFC door lock, a device that is not rebuilt here. When the phone touches it,
 * it asks the phone's registered push callback for its message as Android does, decrypts the
 * frame with the master card it knows (the all-zero key for a record marked 'I', initial mode),
 * acts on the command against its own state and answers with an ACTION_NDEF_DISCOVERED intent,
 * in the reply layouts that com.belsavio.nfc.NfcLocker describes and that the user screens read:
 * add-users result 0xCA (results from byte 12), delete and clear results (13 bytes, result in
 * byte 12), and the user list for a sync (lock id in bytes 2-3, 8-byte entries from byte 6).
 * It can also present a plain card with a given id.
 */
public class StandInLock {

	public static final int CAPACITY = 10;

	/** The master card it obeys; null until an initial frame sets it. */
	public byte[] masterCard;
	public byte[] lockId = { 0x00, 0x00 };
	/** second, minute, hour, day, month, year in BCD */
	public byte[] clock = { 0x00, 0x00, 0x12, 0x01, 0x01, 0x20 };
	public int weekday;
	public int delay;
	public byte[] lockTime = new byte[2];
	public byte[] unlockTime = new byte[2];
	public int weekTimer;
	public int battery = 80;
	/** 8 bytes a user: type, then the 7-byte key */
	public final List<byte[]> users = new ArrayList<byte[]>();
	/** 15 bytes an access, as the access-record reply carries them */
	public final List<byte[]> records = new ArrayList<byte[]>();
	/** the 22 data bytes of the last authorisation code pushed to it */
	public byte[] authorisation;
	/** the last command it obeyed */
	public int lastCommand = -1;

	/**
	 * The phone touches the lock.
	 *
	 * @return the lock's reply, or null when the phone pushed nothing it obeys
	 */
	public Intent touch(NfcAdapter adapter) {
		// Android passes an NfcEvent to both the push and push-complete callbacks. Here they get
		// null, so a callback that reads the event gets null.
		NdefMessage message = shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
		if (message == null) {
			return null;
		}
		if (shadowOf(adapter).getOnNdefPushCompleteCallback() != null) {
			shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		}
		byte[] reply = receive(message.getRecords()[0]);
		return reply == null ? null : answer(reply);
	}

	/**
	 * The intent that brings a lock's reply to the phone.
	 */
	public static Intent answer(byte[] reply) {
		NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
				new byte[0], reply);
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[] { 0 }))
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
						new NdefMessage[] { new NdefMessage(new NdefRecord[] { record }) });
	}

	/**
	 * A plain card with the given id, such as a master card or a user's key card.
	 */
	public static Intent card(byte[] id) {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(id))
				.putExtra(NfcAdapter.EXTRA_ID, id);
	}

	/**
	 * Someone used the lock: it logs the access with its clock and battery.
	 */
	public void access(byte[] cardId, int event) {
		byte[] row = new byte[15];
		System.arraycopy(clock, 0, row, 0, 6);
		System.arraycopy(cardId, 0, row, 6, 7);
		row[13] = (byte) event;
		row[14] = (byte) battery;
		records.add(row);
	}

	private static Tag tag(byte[] id) {
		return Tag.createMockTag(id, new int[] { TagTechnology.NFC_A },
				new Bundle[] { new Bundle() }, 0L);
	}

	private byte[] receive(NdefRecord record) {
		byte[] payload = record.getPayload();
		byte[] key = new byte[16];
		if (record.getId()[3] != 'I') {
			if (masterCard == null) {
				return null;
			}
			System.arraycopy(masterCard, 0, key, 0, 7);
		}
		byte[] frame = decrypt(key, Arrays.copyOfRange(payload, 1, payload.length));
		int length = frame[0] & 0xFF;
		boolean whole = length > 32 ? length == frame.length : length >= 24 && frame.length == 32;
		if (whole) {
			byte[] reply = obey(frame[8] & 0xFF, Arrays.copyOf(frame, length));
			if (reply != null) {
				return reply;
			}
		}
		// an authorisation code: no header, only 22 data bytes, for this lock's room
		if (frame.length == 32 && frame[6] == lockId[0] && frame[7] == lockId[1]) {
			authorisation = Arrays.copyOf(frame, 22);
			return status();
		}
		return null;
	}

	private byte[] obey(int command, byte[] frame) {
		switch (command) {
		case 0x87: // status request
			break;
		case 0x23: // clock sync
			clock = Arrays.copyOfRange(frame, 9, 15);
			weekday = frame[24];
			break;
		case 0x51: // initial: room number and master card
			clock = Arrays.copyOfRange(frame, 9, 15);
			lockId = Arrays.copyOfRange(frame, 15, 17);
			masterCard = Arrays.copyOfRange(frame, 17, 24);
			weekday = frame[24];
			break;
		case 0x06: // unlock delay
			delay = frame[24] & 0xFF;
			weekday = frame[25];
			break;
		case 0x11: // weekly timer
			lockTime = Arrays.copyOfRange(frame, 24, 26);
			unlockTime = Arrays.copyOfRange(frame, 26, 28);
			weekTimer = frame[28] & 0xFF;
			break;
		case 0x04:
		case 0x60:
		case 0x62:
			break;
		case 0x52: // access records
			lastCommand = command;
			return recordsReply();
		case 0x46:
			lastCommand = command;
			return addUsers(frame);
		case 0x40:
			lastCommand = command;
			return result(0xCB, removeUser(Arrays.copyOfRange(frame, 25, 32)) ? 0 : 2);
		case 0x42:
			lastCommand = command;
			users.clear();
			return result(0xCC, 0);
		case 0x4A:
			lastCommand = command;
			return userList();
		default:
			return null;
		}
		lastCommand = command;
		return status();
	}

	private byte[] status() {
		byte[] reply = new byte[18];
		reply[0] = (byte) reply.length;
		reply[1] = (byte) 0xC1;
		System.arraycopy(lockId, 0, reply, 2, 2);
		System.arraycopy(clock, 0, reply, 4, 6);
		reply[10] = (byte) weekday;
		System.arraycopy(lockTime, 0, reply, 11, 2);
		System.arraycopy(unlockTime, 0, reply, 13, 2);
		reply[15] = (byte) delay;
		reply[16] = (byte) battery;
		reply[17] = (byte) weekTimer;
		return reply;
	}

	private byte[] recordsReply() {
		byte[] reply = new byte[4 + 15 * records.size()];
		reply[0] = (byte) reply.length;
		reply[1] = (byte) 0x85;
		System.arraycopy(lockId, 0, reply, 2, 2);
		for (int i = 0; i < records.size(); i++) {
			System.arraycopy(records.get(i), 0, reply, 4 + 15 * i, 15);
		}
		return reply;
	}

	/** 0 added, 3 the key is there already, 6 no room left */
	private byte[] addUsers(byte[] frame) {
		int count = (frame.length - 24) / 8;
		byte[] reply = new byte[12 + count];
		reply[0] = (byte) reply.length;
		reply[1] = (byte) 0xCA;
		System.arraycopy(lockId, 0, reply, 2, 2);
		for (int i = 0; i < count; i++) {
			byte[] user = Arrays.copyOfRange(frame, 24 + 8 * i, 32 + 8 * i);
			if (find(Arrays.copyOfRange(user, 1, 8)) != null) {
				reply[12 + i] = 3;
			} else if (users.size() >= CAPACITY) {
				reply[12 + i] = 6;
			} else {
				users.add(user);
			}
		}
		return reply;
	}

	private byte[] find(byte[] key) {
		for (byte[] user : users) {
			if (Arrays.equals(Arrays.copyOfRange(user, 1, 8), key)) {
				return user;
			}
		}
		return null;
	}

	private boolean removeUser(byte[] key) {
		return users.remove(find(key));
	}

	private byte[] result(int command, int code) {
		byte[] reply = new byte[13];
		reply[0] = 13;
		reply[1] = (byte) command;
		System.arraycopy(lockId, 0, reply, 2, 2);
		reply[12] = (byte) code;
		return reply;
	}

	/** one 8-byte entry a user from byte 6; a single 0xFF entry when it has none */
	private byte[] userList() {
		byte[] reply = new byte[6 + 8 * Math.max(1, users.size())];
		reply[0] = (byte) reply.length;
		reply[1] = (byte) 0xCD;
		System.arraycopy(lockId, 0, reply, 2, 2);
		if (users.isEmpty()) {
			Arrays.fill(reply, 6, 14, (byte) 0xFF);
		}
		for (int i = 0; i < users.size(); i++) {
			System.arraycopy(users.get(i), 0, reply, 6 + 8 * i, 8);
		}
		return reply;
	}

	/** The first 32 bytes are two AES-128 blocks; the rest came as it is. */
	private static byte[] decrypt(byte[] key, byte[] body) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] frame = body.clone();
			System.arraycopy(cipher.doFinal(body, 0, 32), 0, frame, 0, 32);
			return frame;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
