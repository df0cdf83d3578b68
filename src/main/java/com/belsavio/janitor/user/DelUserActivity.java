/*
 * Deletes one user from a lock over NFC. onCreate takes a UserInfo from the "userinfo" extra and
 * shows its card name, lock ID, name, key, phone and remark. createNdefMessage pads the user key
 * to 14 characters, picks a type byte and builds a delete frame for NFC push, which
 * createMimeRecord prefixes with its length. Foreground dispatch, on between onResume and onPause,
 * delivers tag intents to onNewIntent. That method reads the lock's 13-byte reply and, depending
 * on the status byte, removes the local record through LockUserDAO and returns result 200, or
 * shows a message.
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
 * 删除单个用户
 */
public class DelUserActivity extends Activity implements View.OnClickListener,
		NfcAdapter.CreateNdefMessageCallback {
	/**
	 * Discovery actions handed to foreground dispatch: tech, NDEF and tag discovered.
	 */
	private IntentFilter[] intentFilters;
	private NfcAdapter myAdapter;
	/**
	 * Restarts this same activity with SINGLE_TOP, so tag intents arrive in onNewIntent of the
	 * running instance.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Tech filter for foreground dispatch, limited to IsoDep.
	 */
	private String[][] techlistsarray;
	// 控件
	private EditText editText_mcardid;
	private EditText editText_lockid;
	private EditText editText_username;
	private EditText editText_userkey;
	private EditText editText_userphone;
	private EditText editText_userremark;
	
	/**
	 * The user to delete. It is set once in onCreate and read by both createNdefMessage and
	 * onNewIntent.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_del_user);
		initNFC();
		findViewById(R.id.iv_back).setOnClickListener(this);
		editText_mcardid = (EditText) findViewById(R.id.editText_mcardid);
		editText_lockid = (EditText) findViewById(R.id.editText_lockid);
		editText_username = (EditText) findViewById(R.id.editText_username);
		editText_userkey = (EditText) findViewById(R.id.editText_userkey);
		editText_userphone = (EditText) findViewById(R.id.editText_userphone);
		editText_userremark = (EditText) findViewById(R.id.editText_userremark);
		Serializable obj = getIntent().getSerializableExtra("userinfo");
		// Without a user passed in the screen closes and returns before any field is filled from
		// userInfo.
		if(obj==null){
			finish();
			return;
		}
		userInfo = (UserInfo) obj;
		editText_mcardid.setText(userInfo.getMcardname());
		editText_lockid.setText(userInfo.getLockid());
		editText_username.setText(userInfo.getUname());
		editText_userkey.setText(userInfo.getUkey());
		editText_userphone.setText(userInfo.getUphone());
		editText_userremark.setText(userInfo.getUremark());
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
		// With no NFC adapter, push and dispatch are both skipped.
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
		byte pdata[];
		// Keys shorter than 14 characters are filled with 'F' up to 14, so "12345678" becomes
		// "12345678FFFFFF". A key of 14 or more characters is left as it is.
		String cukey = userInfo.getUkey();
		int clen = cukey.length();
		for (int j = 0; j < (14 - clen); j++) {
			cukey += "F";
		}
		byte nfctype;
		// An nfctype of 1 gives 'W'. Otherwise the length of the unpadded key decides: 8
		// characters give 0x14, and any other length gives 0x17.
		if (userInfo.getNfctype() == 1) {
			nfctype = 'W';
		} else {
			if (userInfo.getUkey().length() == 8) {
				nfctype = 0x14;
			} else {
				nfctype = 0x17;
			}
		}
		// The frame carries the padded key, while the local delete in onNewIntent uses the
		// unpadded key from userInfo.
		pdata = UserFrameUtil.delSingleUser(Utils.getDeviceId(this),(byte)0x40,userInfo.getLockid(), userInfo.getMcardid(), cukey, nfctype); 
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
		byte[] sendpayload = new byte[payload.length + 1];
		// Byte 0 holds the total length, one more than the frame, and the frame follows. For
		// example, a 30-byte frame is sent as 31 bytes starting with 31. Only the low 8 bits of
		// the length fit.
		sendpayload[0] = (byte) (payload.length + 1);
		System.arraycopy(payload, 0, sendpayload, 1, payload.length);
		// The record ID keeps bytes 0 and 1 at zero and sets bytes 2 and 3 to fixed values.
		for (int i = 0; i < ids.length; i++) {
			ids[2] = 0x32;
			ids[3] = 0x4a;
		}
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, ids, sendpayload);
		return mimeRecord;
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("DelUserActivity onNewIntent");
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
			// The reply is taken from the first record of the first NDEF message. Only a 13-byte
			// payload is handled, with the lock's status in byte 12.
			if (rawMsgs != null && rawMsgs.length > 0) {
				NdefMessage ndefMessage = (NdefMessage) rawMsgs[0];
				NdefRecord[] records = ndefMessage.getRecords();
				NdefRecord first = records[0];
				byte[] payloadbytes = first.getPayload();
				System.out.println("====" + Arrays.toString(payloadbytes));
				System.out.println("===="
						+ Utils.bytes2HexString(payloadbytes));
				if(payloadbytes.length==13) {
					// Statuses 0 and 2 both remove the local record and close with result 200,
					// each with its own message. Statuses 1, 4 and 5 show a message and keep the
					// screen open for another touch. Any other value does nothing.
					switch(payloadbytes[12]){
					case 0://删除成功
						LockUserDAO.delUser(this, userInfo.getMcardid(), userInfo.getLockid(), userInfo.getUkey());
						showToast(R.string.del_ok);
						setResult(200);
						finish();
						break;
					case 1://删除失败
						showToast(R.string.del_fail);
						break;
					case 2://用户不存在，本地删除记录
						LockUserDAO.delUser(this, userInfo.getMcardid(), userInfo.getLockid(), userInfo.getUkey());
						showToast(R.string.del_nouser);
						setResult(200);
						finish();
						break;
					case 4:
						showToast(R.string.del_managephone);
						break;
					case 5:
						showToast(R.string.del_mastercard);
						break;
					default:
						break;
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
		// Dispatch runs only while the screen is in the foreground and is switched off again in
		// onPause.
		if (myAdapter != null)
			myAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters,	techlistsarray);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myAdapter != null)
			myAdapter.disableForegroundDispatch(this);
	}

}
