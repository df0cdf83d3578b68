/*
 * Brings the locally stored user list of one lock in line with what the lock reports over NFC.
 * While in front, the activity offers an NDEF push message built by UserFrameUtil.syncUsers for
 * the default card, and it handles the reply in onNewIntent. A reply's first byte must equal its
 * length. Bytes 2 and 3 give the lock id, and from offset 6 come either 0xFF, which clears every
 * user, or 8-byte user entries. Entries not known locally are inserted under NoName-n names whose
 * counter persists in SharedPreferences. Local users the lock did not report are deleted, so the
 * card's data takes priority.
 */
package com.belsavio.janitor.user;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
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

import com.garvira.mastercard.CardManager;
import com.belsavio.frame.user.UserFrameUtil;
import com.belsavio.janitor.R;
import com.belsavio.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncUsersActivity extends Activity implements View.OnClickListener,NfcAdapter.CreateNdefMessageCallback{
	
	/**
	 * Item of the default card, taken once in onCreate; it goes into the push message and keys
	 * every DAO call here.
	 */
	private String mcardid;
	private String lockid;
	private LayoutInflater inflater;
	private EditText editText_mcardid;
	private EditText editText_lockid;
	private MyListAdapter listAdapter;
	private ListView listView1;
	/**
	 * Rebuilt from each reply and read by MyListAdapter on every call.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();
	private CardManager mCardManager = null;
	/** 用户姓名编号记录器 */
	private SharedPreferences preferences;
	
	/*-------------------NFC--------------------*/
	private NfcAdapter myAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techlistsarray;
	/*-------------------NFC--------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_users);
		inflater = getLayoutInflater();
		mCardManager = new CardManager(this);
		// Depends on mCardManager created just above.
		mcardid = mCardManager.getItem(mCardManager.getDefaultCardName());
		// Holds the "nums" counter used to number generated NoName users across sessions.
		preferences = getSharedPreferences("user_noname_index", MODE_PRIVATE);
		initNFC();
		findViewById(R.id.iv_back).setOnClickListener(this);
		editText_mcardid = (EditText) findViewById(R.id.editText_mcardid);
		editText_lockid = (EditText) findViewById(R.id.editText_lockid);
		listView1 = (ListView) findViewById(R.id.listView1);
		listAdapter = new MyListAdapter();
		listView1.setAdapter(listAdapter);
	}
	
	/*-------------------NFC--------------------*/
	private void initNFC() {
		myAdapter = NfcAdapter.getDefaultAdapter(this);
		intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		techlistsarray = new String[][] { new String[] { IsoDep.class.getName() } };
		// Registers this activity as the source of NDEF push messages, so the system calls
		// createNdefMessage when a peer is in range.
		if (myAdapter != null)
			myAdapter.setNdefPushMessageCallback(this, this);
	}
	/*-------------------NFC--------------------*/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.imageView_del:
			Object userobj = v.getTag();
			if(userobj != null){
				UserInfo userInfo = (UserInfo) userobj;
				// Unlike the search screen, the card name here is the default card's name.
				userInfo.setMcardname(mCardManager.getDefaultCardName());
				Intent intent = new Intent(this, DelUserActivity.class);
				intent.putExtra("userinfo", userInfo);
				startActivityForResult(intent, 110);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		// Command 0x4A, block 0, the device id, "1234" and the card item are passed to syncUsers
		// as they stand.
		byte cmd = 0x4A;
		byte blockNo = 0x00;
		byte[] pdata = UserFrameUtil.syncUsers(Utils.getDeviceId(this), cmd, "1234", mcardid, blockNo);
		System.out.println("发生数据");
		NdefMessage msg = new NdefMessage(new NdefRecord[] { createMimeRecord(pdata) });
		return msg;
	}
	
	public NdefRecord createMimeRecord(byte[] payload) {
		byte[] id = new byte[4];
		// The outgoing payload is one byte longer than the frame.
		byte[] sendpayload = new byte[payload.length+1];
		// Length prefix counts itself: a 10-byte frame gives an 11-byte payload starting with 11.
		// The cast keeps only the low 8 bits.
		sendpayload[0] = (byte) (payload.length+1);
		System.arraycopy(payload, 0, sendpayload, 1, payload.length);
		// Bytes 2 and 3 get fixed values on each pass; bytes 0 and 1 stay zero.
		for(int i=0;i<id.length;i++){
			id[2]=0x32;
			id[3]=0x4A;
		}
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,NdefRecord.RTD_TEXT,id, sendpayload); 
		return mimeRecord;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent run");
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			Toast.makeText(this, "卡不支持", Toast.LENGTH_LONG).show();
		}else{
			byte[] tagid = tag.getId();
			System.out.println(Arrays.toString(tagid));
			System.out.println("读取数据");
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			System.out.println(NfcAdapter.EXTRA_NDEF_MESSAGES+":"+rawMsgs);
			if (rawMsgs != null && rawMsgs.length > 0) {
				NdefMessage ndefMessage = (NdefMessage) rawMsgs[0];
				NdefRecord[] records = ndefMessage.getRecords();
				byte[] payloadbytes = records[0].getPayload();
				System.out.println("===="+Arrays.toString(payloadbytes));
				System.out.println("===="+Utils.bytes2HexString(payloadbytes));
				// An empty payload has no length byte to check, so the reply is ignored.
				if (payloadbytes == null || payloadbytes.length == 0) {
					return;
				}
				int datalen = 0;
				try {
					// If parsing throws, datalen stays 0 and the check below rejects the reply.
					datalen = Utils.hexbyte2int(payloadbytes[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("datalen:"+datalen);
				// The length must match byte 0 and exceed 6, so that offset 6, the first entry or
				// the clear marker, exists.
				if(datalen == payloadbytes.length && payloadbytes.length>6){
					// Cleared before either branch, so a full clear leaves the list empty.
					users.clear();
					byte[] blockid = Utils.cutOutByte(payloadbytes, 2, 2);
					lockid = Utils.bytes2HexString(blockid);
					editText_lockid.setText(lockid);
					System.out.println("blockid:"+Arrays.toString(blockid)+",lockid："+lockid);
					if(payloadbytes[6]==(byte)0xFF){//全清
						// Removes every stored user for this card and lock.
						LockUserDAO.clearUser(this, mcardid, lockid);
						listAdapter.notifyDataSetChanged();
					}else{
						//人员信息比较，以NFC卡为基准
						List<UserInfo> cusers = LockUserDAO.getUsersbyMcardIdAndLockId(this, mcardid, lockid);
						// For example, datalen 30 gives 3 entries at offsets 6, 14 and 22;
						// leftover bytes short of 8 are ignored.
						int count = (datalen-6)/8;
						byte[] data;
						byte[] code;
						int noNameIndex = preferences.getInt("nums", 0);
						for(int i=0;i<count;i++){
							data = Utils.cutOutByte(payloadbytes, 8, 6+8*i);
							System.out.println(Arrays.toString(data));
							// An entry starting with 0xFF ends the list before count is reached.
							if(data[0] == (byte)0xFF)
								break;
							code = null;
							// Type 0x17 yields a 7-byte key and type 0x14 a 4-byte key, both taken
							// after the type byte; other types give null and are skipped.
							if(data[0] == 0x17){//密码型
								code = Utils.cutOutByte(data, 7, 1);
							}else if(data[0] == 0x14){//按钮型
								code = Utils.cutOutByte(data, 4, 1);
							}
							if(code != null){
								String ukey = Utils.bytes2HexString(code);
								UserInfo userInfo = null;
								int len = cusers.size();
								// Linear match by key against the local snapshot.
								for(int index=0;index<len;index++){
									UserInfo temp = cusers.get(index);
									if(temp.getUkey().equals(ukey)){
										userInfo = temp;
										break;
									}
								}
								if(userInfo == null){//本地中没有该用户信息
									// Incremented before use, so the first generated name is
									// NoName-1 when the counter starts at 0.
									noNameIndex++;
									LockUserDAO.inserUser(this, mcardid, lockid, "NoName-"+noNameIndex, ukey, "", "", 0);
									// The in-memory entry always carries type 0x17, whichever type
									// the card entry had.
									users.add(new UserInfo("NoName-"+noNameIndex, ukey, 0x17, "", ""));
									// Committed after each insert so a later session does not
									// reuse a name.
									preferences.edit().putInt("nums", noNameIndex).commit();
								}else{
									users.add(userInfo);
								}
							}
						}
						//本地差异化
						String msg = "";
						int len = cusers.size();
						// Each local user whose key is missing from the rebuilt list is deleted,
						// and its key is added to the message.
						for(int j=0;j<len;j++){
							UserInfo temp = cusers.get(j);
							boolean flag = false;
							int usersSize = users.size();
							for(int k=0;k<usersSize;k++){
								UserInfo user = users.get(k);
								if(temp.getUkey().equals(user.getUkey())){
									flag = true;
									break;
								}
							}
							if(!flag){
								msg += temp.getUkey()+",";
								LockUserDAO.delUser(this, temp.getMcardid(), temp.getLockid(), temp.getUkey());
							}
						}
						if(!TextUtils.isEmpty(msg)){
							// Drops the trailing comma before the keys are shown.
							msg = "key为"+msg.substring(0, msg.length()-1)+"不存在锁中,进行清除处理";
							showToast(msg);
						}
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	private void showToast(int resid){
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myAdapter != null)
			myAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techlistsarray);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (myAdapter != null)
			myAdapter.disableForegroundDispatch(this);
	}
	
	/**
	 * Results from DelUserActivity are not handled here; the list changes only on the next card
	 * reply.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
		
	/********************************Adapter***********************************/
	
	private class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts the current users list, which onNewIntent clears and refills in place.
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
				convertView = inflater.inflate(R.layout.sync_lock_item, null);
			}
			UserInfo userInfo = users.get(position);
			TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			TextView textView_key = (TextView) convertView.findViewById(R.id.textView_key);
			TextView textView_phone = (TextView) convertView.findViewById(R.id.textView_phone);
			TextView textView_remark = (TextView) convertView.findViewById(R.id.textView_remark);
			ImageView imageView_del = (ImageView) convertView.findViewById(R.id.imageView_del);
			// Reset on every bind because rows are recycled; onClick reads it to open the delete
			// screen for this user.
			imageView_del.setTag(userInfo);
			imageView_del.setOnClickListener(SyncUsersActivity.this);
			
			textView_key.setText(userInfo.getUkey());
			textView_name.setText(userInfo.getUname());
			textView_phone.setText(userInfo.getUphone());
			textView_remark.setText(userInfo.getUremark());
			return convertView;
		}
		
	}
	
	
}
