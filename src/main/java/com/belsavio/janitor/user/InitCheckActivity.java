/*
 * Screen whose NFC setup matches the user screens: onCreate sets up foreground dispatch for IsoDep
 * tags, looks up the lock detail text views and fills a spinner with a MasterCardAdapter built
 * over a CardManager. createNdefMessage returns null, so no NDEF message is offered for push.
 * onNewIntent only logs the tag ID and the first record's payload. Foreground dispatch is on in
 * onResume and off in onPause, while the activity is in front.
 */
package com.belsavio.janitor.user;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.mastercard.CardManager;
import com.belsavio.activity.MasterCardAdapter;
import com.belsavio.janitor.R;
import com.belsavio.util.Utils;

import java.util.Arrays;

/**
 * 初始化与校表
 */
public class InitCheckActivity extends Activity implements View.OnClickListener, NfcAdapter.CreateNdefMessageCallback {
	/**
	 * Discovery actions handed to foreground dispatch: tech, NDEF and tag discovered.
	 */
	private IntentFilter[] intentFilters;
	private NfcAdapter myAdapter;
	/**
	 * Restarts this activity with SINGLE_TOP so scanned tags come in through onNewIntent.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Tech filter for foreground dispatch, limited to IsoDep.
	 */
	private String[][] techlistsarray;
	private Spinner spinner1;
	private TextView locktimestamp;//锁时间戳
	private TextView week;//星期几
	private TextView lockId;//锁Id
	private TextView lockdelay;//锁延时freeze time
	private TextView startlocktime;//自动锁开始时间
	private TextView releaseLocktime;//离开关为关时锁储存时间
	private TextView weektimer;//周定时
	private TextView batterylevel;//电池电量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_check);
		initNFC();
		findViewById(R.id.iv_back).setOnClickListener(this);
		locktimestamp = (TextView) findViewById(R.id.locktimestamp);
		week = (TextView) findViewById(R.id.week);
		lockId = (TextView) findViewById(R.id.lockId);
		lockdelay = (TextView) findViewById(R.id.lockdelay);
		startlocktime = (TextView) findViewById(R.id.startlocktime);
		releaseLocktime = (TextView) findViewById(R.id.releaseLocktime);
		weektimer = (TextView) findViewById(R.id.weektimer);
		batterylevel = (TextView) findViewById(R.id.batterylevel);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		// The spinner's entries come from MasterCardAdapter, fed by a CardManager created for this
		// screen.
		spinner1.setAdapter(new MasterCardAdapter(this, new CardManager(this)));
	}
	/**
	 * 初始化NFC
	 */
	private void initNFC() {
		myAdapter = NfcAdapter.getDefaultAdapter(this);
		intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		techlistsarray = new String[][] { new String[] { IsoDep.class.getName() } };
		// The push callback is registered, but createNdefMessage returns null.
		if (myAdapter != null)
			myAdapter.setNdefPushMessageCallback(this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		}
	}
	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		// Returning null offers no message for push, so touching a lock from this screen sends
		// nothing.
		return null;
	}

	/**
	 * 手机到锁的信息交换
	 * @param payload 待发送的信息
	 */
	public NdefRecord createMimeRecord(byte[] payload) {
		byte[] ids = new byte[4];
		byte[] sendpayload = new byte[payload.length + 1];
		// Byte 0 holds the total length, the frame length plus one, and the frame follows.
		sendpayload[0] = (byte) (payload.length + 1);
		System.arraycopy(payload, 0, sendpayload, 1, payload.length);
		// Decimal 50 and 74 are the same bytes as 0x32 and 0x4a in the delete and clear screens.
		// Record ID bytes 0 and 1 stay zero.
		for (int i = 0; i < ids.length; i++) {
			ids[2] = 50;
			ids[3] = 74;
		}
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, ids, sendpayload);
		return mimeRecord;
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra("android.nfc.extra.TAG");
		if (tag == null) {
			Toast.makeText(this, "卡不支持", Toast.LENGTH_LONG).show();
		} else {
			byte[] tagid = tag.getId();
			System.out.println(Arrays.toString(tagid));
			System.out.println("读取数据");
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
			System.out.println("android.nfc.extra.NDEF_MESSAGES:" + rawMsgs);
			// Only the first record of the first message is read, and its bytes are printed as a
			// decimal list and as hex. Nothing is shown on screen or stored.
			if (rawMsgs != null && rawMsgs.length > 0) {
				NdefMessage ndefMessage = (NdefMessage) rawMsgs[0];
				NdefRecord[] records = ndefMessage.getRecords();
				NdefRecord first = records[0];
				byte[] payloadbytes = first.getPayload();
				System.out.println("====" + Arrays.toString(payloadbytes));
				System.out.println("====" + Utils.bytes2HexString(payloadbytes));
			}
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void showToast(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dispatch runs only while the screen is in the foreground, and onPause switches it off.
		if (myAdapter != null)
			myAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techlistsarray);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myAdapter != null)
			myAdapter.disableForegroundDispatch(this);
	}

}
