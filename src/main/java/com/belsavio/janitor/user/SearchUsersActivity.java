/*
 * Lets the user look up locally stored lock users, either by typing a key and name and pressing
 * search, or by presenting an NFC card while this screen is in front. If the card's hex ID is
 * neither empty nor "00", that ID is used as the key directly. Otherwise the first NDEF record's
 * payload is AES-decrypted, and part of the plaintext becomes the key. Each lookup replaces the
 * users field, which the adapter reads on every call, so the field must be reassigned before
 * notifyDataSetChanged. The delete icon on a row opens DelUserActivity, and a result code of 200
 * reloads the list by key.
 */
package com.belsavio.janitor.user;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.aes.AesHelper;
import com.belsavio.janitor.R;
import com.belsavio.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchUsersActivity extends Activity implements View.OnClickListener{
	
	private LayoutInflater inflater;
	private EditText editText_username;
	private EditText editText_userkey;
	private MyListAdapter listAdapter;
	private ListView listView1;
	/**
	 * Shared with MyListAdapter, which reads this field on every call, so a lookup takes effect by
	 * reassigning it and then notifying the adapter.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();
	
	/*-------------------NFC--------------------*/
	private NfcAdapter myAdapter;
	/**
	 * Built once in initNFC and handed to enableForegroundDispatch in each onResume.
	 */
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techlistsarray;
	/** NFC */
	private Tag tag;
	/** AES 解密密钥 */
	private byte[] staticpassword = new byte[16];
	/*-------------------NFC--------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_users);
		inflater = getLayoutInflater();
		// Must run before onResume, which reads the adapter, intent, filters and tech list set up
		// here.
		initNFC();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.bt_search).setOnClickListener(this);
		editText_userkey = (EditText) findViewById(R.id.editText_userkey);
		editText_username = (EditText) findViewById(R.id.editText_username);
		listView1 = (ListView) findViewById(R.id.listView1);
		listAdapter = new MyListAdapter();
		listView1.setAdapter(listAdapter);
	}
	
	/*-------------------NFC--------------------*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		/** NFC */
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Null when the intent carries no tag; the user gets a toast and no lookup happens.
		if (tag == null) {
			Toast.makeText(this, "卡不支持", Toast.LENGTH_LONG).show();
		}else{
			byte[] tagid = tag.getId();
			System.out.println(Arrays.toString(tagid));
			String wcardid = Utils.bytes2HexString(tagid);
			// A usable ID is taken as the key as is; an empty ID or "00" falls through to reading
			// the NDEF payload instead.
			if(!TextUtils.isEmpty(wcardid) && !wcardid.equals("00")){//非加密钱包卡读取到的ID
				editText_userkey.setText(wcardid);
				// The view tag records where the key came from: 0 for a raw card ID, 1 for a
				// decrypted payload.
				editText_userkey.setTag(0);
				users = LockUserDAO.getUsersByKey(this, wcardid);
				listAdapter.notifyDataSetChanged();
			}else{//加密卡读取
				System.out.println("读取数据");
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				System.out.println(NfcAdapter.EXTRA_NDEF_MESSAGES+":"+rawMsgs);
				if (rawMsgs != null && rawMsgs.length > 0) {
					NdefMessage msg = (NdefMessage) rawMsgs[0];
					NdefRecord[] records = msg.getRecords();
					byte[] payloadbytes = records[0].getPayload();
					System.out.println("===="+Arrays.toString(payloadbytes));
					System.out.println("===="+Utils.bytes2HexString(payloadbytes));
					// Needs at least 17 bytes because the block below is 16 bytes taken from
					// offset 1, that is bytes 1 to 16, skipping byte 0.
					if (payloadbytes == null || payloadbytes.length < 17) {
						return;
					}
					//解密获取16个字节号码内容
					byte[] block_1 = Utils.cutOutByte(payloadbytes, 16, 1);
					// 32-byte cipher input: the card's 16 bytes go in the lower half, and the
					// upper half holds the fixed bytes set below.
					byte[] blockdata = new byte[32];
					blockdata[16] = (byte) 0x74;
					blockdata[17] = (byte) 0xAA;
					blockdata[18] = (byte) 0xFE;
					blockdata[19] = (byte) 0x5C;
					blockdata[20] = (byte) 0xE5;
					blockdata[21] = (byte) 0x31;
					blockdata[22] = (byte) 0xF0;
					blockdata[23] = (byte) 0xE6;
					blockdata[24] = (byte) 0x5A;
					blockdata[25] = (byte) 0x32;
					blockdata[26] = (byte) 0x3B;
					blockdata[27] = (byte) 0x35;
					blockdata[28] = (byte) 0x30;
					blockdata[29] = (byte) 0xCF;
					blockdata[30] = (byte) 0x20;
					blockdata[31] = (byte) 0x97;
					// Fills indices 0 to 15 only, so it does not overlap the constants written at
					// 16 to 31.
					System.arraycopy(block_1, 0, blockdata, 0, 16);
					try {
						// Any decryption failure lands in the catch, which shows failReceiverTag
						// and leaves the list unchanged.
						byte[] decryptdata = AesHelper.decrypt(staticpassword, blockdata);
						// Takes 7 plaintext bytes starting at offset 1, so the key is a
						// 14-character hex string.
						byte[] deviceid = Utils.cutOutByte(decryptdata, 7, 1);
						String ukey = Utils.bytes2HexString(deviceid);
						String uname = editText_username.getText().toString().trim();
						// Unlike the raw-ID path, this lookup also filters by whatever is in the
						// name field.
						users = LockUserDAO.getUsersByKeyAndName(this, ukey, uname);
						listAdapter.notifyDataSetChanged();
						editText_userkey.setText(ukey);
						editText_userkey.setTag(1);
					} catch (Exception e) {
						Toast.makeText(this, R.string.failReceiverTag, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A device without NFC gets a null adapter, so dispatch is skipped instead of throwing.
		if (myAdapter != null)
			myAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techlistsarray);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (myAdapter != null)
			myAdapter.disableForegroundDispatch(this);
	}
	private void initNFC() {
		myAdapter = NfcAdapter.getDefaultAdapter(this);
		intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		// SINGLE_TOP makes card reads arrive in onNewIntent of this instance rather than start a
		// new copy.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Tech discovery only matches tags that offer IsoDep.
		techlistsarray = new String[][] { new String[] { IsoDep.class.getName() } };
	}
	/*-------------------NFC--------------------*/
	
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	private void showToast(int resid){
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Read before the switch; only the row delete icons carry a tag, set in getView.
		Object pobj = v.getTag();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_search:
			String ukey = editText_userkey.getText().toString().trim();
			String uname = editText_username.getText().toString().trim();
			users = LockUserDAO.getUsersByKeyAndName(this, ukey, uname);
			listAdapter.notifyDataSetChanged();
			break;
		case R.id.imageView_del:
			if(pobj != null){
				UserInfo userInfo = (UserInfo) pobj;
				// The card name passed to the delete screen is simply the card id.
				userInfo.setMcardname(userInfo.getMcardid());
				Intent intent = new Intent(this, DelUserActivity.class);
				intent.putExtra("userinfo", userInfo);
				// Request code 110 is what onActivityResult checks for.
				startActivityForResult(intent, 110);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a confirmed delete, the list is reloaded by the key field alone, so any name
		// filter is dropped.
		if(requestCode==110 && resultCode==200){
			users = LockUserDAO.getUsersByKey(this, editText_userkey.getText().toString());
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/********************************Adapter***********************************/
	
	private class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflated with a null parent; recycled views skip this and are rebound below.
				convertView = inflater.inflate(R.layout.search_lock_child_item, null);
			}
			UserInfo userInfo = users.get(position);
			TextView textView_mcardname = (TextView) convertView.findViewById(R.id.textView_mcardname);
			TextView textView_lockid = (TextView) convertView.findViewById(R.id.textView_lockid);
			TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			TextView textView_phone = (TextView) convertView.findViewById(R.id.textView_phone);
			TextView textView_remark = (TextView) convertView.findViewById(R.id.textView_remark);
			ImageView imageView_del = (ImageView) convertView.findViewById(R.id.imageView_del);
			// Reset on every bind because views are reused; onClick reads this tag to know which
			// user to delete.
			imageView_del.setTag(userInfo);
			imageView_del.setOnClickListener(SearchUsersActivity.this);
			
			textView_mcardname.setText(userInfo.getMcardid());
			textView_lockid.setText(userInfo.getLockid());
			textView_name.setText(userInfo.getUname());
			textView_phone.setText(userInfo.getUphone());
			textView_remark.setText(userInfo.getUremark());
			return convertView;
		}
		
	}
	
}
