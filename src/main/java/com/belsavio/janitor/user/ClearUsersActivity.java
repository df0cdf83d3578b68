/*
 * Clears every user from a lock over NFC. onCreate takes a LockInfo from the "lockinfo" extra and
 * shows its card name and lock ID. createNdefMessage builds a clear-users frame from the device
 * ID, lock ID and card ID for NFC push, and createMimeRecord prefixes that frame with its length.
 * While the screen is resumed, foreground dispatch sends tag intents to onNewIntent, which reads
 * the lock's 13-byte reply; on status 0 it clears the matching local records through LockUserDAO
 * and returns result 200.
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
import android.widget.EditText;
import android.widget.Toast;

import com.belsavio.frame.user.UserFrameUtil;
import com.belsavio.janitor.R;
import com.belsavio.util.Utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 清空锁中的用户
 */
public class ClearUsersActivity extends Activity implements View.OnClickListener,
		NfcAdapter.CreateNdefMessageCallback {
	/**
	 * Discovery actions handed to foreground dispatch: tech, NDEF and tag discovered.
	 */
	private IntentFilter[] intentFilters;
	private NfcAdapter myAdapter;
	/**
	 * Built in initNFC to restart this same activity with SINGLE_TOP, so a scanned tag reaches the
	 * running instance through onNewIntent instead of a new one.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Tech filter for foreground dispatch, limited to IsoDep.
	 */
	private String[][] techlistsarray;
	private LockInfo lockInfo;
	private EditText editText_mcardid;
	private EditText editText_lockid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_users);
		initNFC();
		findViewById(R.id.iv_back).setOnClickListener(this);
		editText_mcardid = (EditText) findViewById(R.id.editText_mcardid);
		editText_lockid = (EditText) findViewById(R.id.editText_lockid);
		Serializable serializable = getIntent().getSerializableExtra("lockinfo");
		// Without a lock passed in there is nothing to clear, so the screen closes and returns
		// before lockInfo is read.
		if(serializable == null){
			finish();
			return;
		}
		lockInfo = (LockInfo) serializable;
		editText_mcardid.setText(lockInfo.getMcardname());
		editText_lockid.setText(lockInfo.getLockid());
	}

	/**
	 * 初始化NFC
	 */
	private void initNFC() {
		myAdapter = NfcAdapter.getDefaultAdapter(this);
		intentFilters = new IntentFilter[] {
				new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		techlistsarray = new String[][] { new String[] { IsoDep.class.getName() } };
		// Devices without NFC give a null adapter; every NFC call here is then skipped and the
		// screen only shows the lock fields.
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
        // Reads lockInfo, which onCreate filled from the intent extra.
        byte pdata[]=UserFrameUtil.clearUsers(Utils.getDeviceId(this), (byte)0x42,lockInfo.getLockid(),lockInfo.getMcardid());
		return new NdefMessage(new NdefRecord[] { createMimeRecord(pdata) });
	}

	/**
	 * 手机到锁的信息交换
	 * 
	 * @param payload
	 *            待发送的信息
	 */
	public NdefRecord createMimeRecord(byte[] payload) {
		byte[] ids = new byte[4];
		// The sent payload is one byte longer than the frame: byte 0 holds the total length and
		// the frame follows. For example, a 20-byte frame becomes 21 bytes starting with 21. The
		// cast keeps only the low 8 bits of that length.
		byte[] sendpayload = new byte[payload.length + 1];
		sendpayload[0] = (byte) (payload.length + 1);
		System.arraycopy(payload, 0, sendpayload, 1, payload.length);
		// The record ID keeps bytes 0 and 1 at zero and sets bytes 2 and 3 to fixed values.
		for (int i = 0; i < ids.length; i++) {
			ids[2] = 0x32;
			ids[3] = 0x4a;
		}
		// Sent as a well-known Text record type, with the raw length-prefixed frame as its
		// payload.
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, ids, sendpayload);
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
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
			System.out.println("android.nfc.extra.NDEF_MESSAGES:" + rawMsgs);
			if (rawMsgs != null && rawMsgs.length > 0) {
				NdefMessage ndefMessage = (NdefMessage) rawMsgs[0];
				NdefRecord[] records = ndefMessage.getRecords();
				NdefRecord first = records[0];
				byte[] payloadbytes = first.getPayload();
				System.out.println("====" + Arrays.toString(payloadbytes));
				System.out.println("===="
						+ Utils.bytes2HexString(payloadbytes));
				// Only a 13-byte reply is acted on, and its status is in the last byte. A reply of
				// any other length, or a tag without NDEF messages, is ignored without a message.
				if(payloadbytes.length==13) {
					if(payloadbytes[12]==0) {//删除成功
						// Local records are cleared only after the lock reports status 0. Result
						// code 200 tells the caller that the clear went through.
						LockUserDAO.clearUser(this, lockInfo.getMcardid(), lockInfo.getLockid());
						showToast(R.string.clear_ok);
						setResult(200);
						finish();
					}else{//删除失败
						showToast(R.string.clear_no);
					}
				}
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
		// Dispatch is on only while the activity is in the foreground, and onPause turns it off,
		// as the NFC API requires for foreground dispatch.
		if (myAdapter != null)
			myAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters,
				techlistsarray);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myAdapter != null)
			myAdapter.disableForegroundDispatch(this);
	}
}
