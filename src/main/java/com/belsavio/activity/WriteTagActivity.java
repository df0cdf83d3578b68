/*
 * Builds one authorisation-code frame from the starting extras, encrypts it once through the
 * app-wide NfcLocker, and waits in front with foreground dispatch until a tag arrives. Every tag
 * delivered to onNewIntent gets those same bytes in one record. Success closes the screen; failure
 * leaves it open for another try.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavio.frame.KegenFrameUtils;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLockManager;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;

/**
 * Builds the authorisation code that the key tab generates for the same inputs and writes it to
 * the next tag presented.
 */
public class WriteTagActivity extends Activity {

	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private NfcLocker mLocker;
	private byte[] mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_tag);
		Intent intent = getIntent();
		String roomid = intent.getStringExtra("roomid");
		int entries = intent.getIntExtra("entries", 1);
		byte[] fromto = new byte[] { intent.getByteExtra("effect_time_from", (byte) 0),
				intent.getByteExtra("effect_time_to", (byte) 0) };
		// Absent extras default to one entry, cmd 2, from-to 0 and 0, and week 0xFF. The start and
		// end times are set before the frame's bytes are read.
		KegenFrameUtils frame = (KegenFrameUtils) PayloadManager.getKegenFramePayloadData(this,
				roomid.getBytes(), entries, intent.getIntExtra("cmd", 2), fromto,
				new byte[] { (byte) intent.getIntExtra("week", 0xFF) }, R.string.roomNumToast);
		PayloadManager.setStartTime(frame, intent.getIntExtra("startYear", 0),
				intent.getIntExtra("startMonth", 0), intent.getIntExtra("startDay", 0),
				intent.getIntExtra("startHour", 0), intent.getIntExtra("startMinute", 0));
		PayloadManager.setEndTime(frame, intent.getIntExtra("endYear", 0),
				intent.getIntExtra("endMonth", 0), intent.getIntExtra("endDay", 0),
				intent.getIntExtra("endHour", 0), intent.getIntExtra("endMinute", 0));
		// The locker is shared app-wide. Its initial mode and master card at this moment pick the
		// key, while its ids char when a tag arrives goes into the record id.
		mLocker = NfcLockManager.getInstance(getApplicationContext()).getNfcLocker();
		// true forces encryption whatever the locker's own encrypt flag is.
		mCode = mLocker.encryptKegen(frame.getUtilBytes(), true);

		((TextView) findViewById(R.id.write_info)).setText(getString(R.string.write_tag_hint)
				+ "\n" + roomid + "\n" + entries + "\n" + time(intent, "start") + "\n"
				+ time(intent, "end"));

		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP returns a dispatched tag to this instance through onNewIntent, where mCode is
		// already held, instead of starting a new screen.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	/**
	 * The start or end time from the extras as "yyyy-MM-dd HH:mm"; the month extra is zero-based.
	 */
	private static String time(Intent intent, String prefix) {
		// For example, month 11, hour 7 and minute 5 print as month 12 and 07:05.
		return String.format("%d-%02d-%02d %02d:%02d", intent.getIntExtra(prefix + "Year", 0),
				intent.getIntExtra(prefix + "Month", 0) + 1, intent.getIntExtra(prefix + "Day", 0),
				intent.getIntExtra(prefix + "Hour", 0), intent.getIntExtra(prefix + "Minute", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null filters send every tag here while the screen is resumed. The adapter is null on a
		// device without NFC, and then nothing is dispatched.
		if (mAdapter != null)
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null)
			mAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null && writeTag(tag)) {
			Toast.makeText(this, R.string.write_tag_ok, Toast.LENGTH_SHORT).show();
			// not RESULT_OK: MainActivity reads that as a picked date
			setResult(RESULT_FIRST_USER);
			finish();
		} else {
			Toast.makeText(this, R.string.write_tag_fial, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the code as one record to an NDEF tag, or formats a blank tag with it.
	 */
	private boolean writeTag(Tag tag) {
		// createRecord prefixes a length byte that counts itself, so a 40-byte code gives a
		// 41-byte payload starting with 41.
		NdefMessage message = new NdefMessage(new NdefRecord[] { mLocker.createRecord(mCode) });
		try {
			// An NDEF tag is overwritten. A tag that is neither NDEF nor formatable ends in false,
			// as does any exception from connect, write or format.
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				ndef.writeNdefMessage(message);
				ndef.close();
				return true;
			}
			NdefFormatable formatable = NdefFormatable.get(tag);
			if (formatable != null) {
				formatable.connect();
				formatable.format(message);
				formatable.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
