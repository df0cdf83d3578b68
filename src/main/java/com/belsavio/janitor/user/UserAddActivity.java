/*
 * Collects lock users in a pending list, pushes them to a lock in one NDEF message, and applies
 * the lock's per-user reply. A user key comes from a tapped tag's ID or from the encrypted first
 * block of a received NDEF payload. A popup hex keypad fills the lock ID and key fields. onClick
 * checks each entry against LockUserDAO and the pending list before queuing it. createNdefMessage
 * records clockid and cmcardid when it builds the frame, and onNewIntent later stores accepted
 * users under those two values, so a result is only meaningful after a push.
 */
package com.belsavio.janitor.user;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.aes.AesHelper;
import com.garvira.mastercard.CardManager;
import com.belsavio.frame.user.UserFrameUtil;
import com.belsavio.janitor.R;
import com.belsavio.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAddActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, NfcAdapter.CreateNdefMessageCallback, AdapterView.OnItemSelectedListener {
	private EditText editText_lockid;// 锁编号
	private EditText editText_username;// 用户名称
	private EditText editText_userkey;// 用户key
	private EditText editText_userphone;// 手机号
	private EditText editText_userremark;// 备注
	/**
	 * These four NFC fields are built once in initNFC and reused by onResume for foreground
	 * dispatch; myAdapter stays null on devices without NFC.
	 */
	private NfcAdapter myAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techlistsarray;
	/**
	 * The field the popup keypad writes into. onTouch sets it; while it is null, digit and delete
	 * keys do nothing.
	 */
	private EditText editText_current;
	private Tag tag;

	private InputMethodManager imm;
	private ListView listView;
	private UserAdapter userAdapter;
	/**
	 * Pending users, in the order they will be sent. The adapter reads this list directly,
	 * createNdefMessage encodes it, and onNewIntent matches result bytes to it by index, so
	 * reordering it between a push and the reply would misassign results.
	 */
	private List<UserInfo> users;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private CardManager mCardManager = null;
	/**
	 * Captured in createNdefMessage and used when storing accepted users; both stay null if a
	 * result arrives before any push.
	 */
	private String clockid;
	private String cmcardid;
	// AES key used to decrypt the first payload block
	byte[] staticpassword = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * The lock ID field is given TYPE_NULL so only the popup keypad, opened from onTouch, can fill
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_add);
		mCardManager = new CardManager(this);
		initNFC();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);

		editText_lockid = (EditText) findViewById(R.id.editText_lockid);
		editText_lockid.setOnTouchListener(this);
		editText_lockid.setText("");
		editText_lockid.setInputType(InputType.TYPE_NULL);
		editText_username = (EditText) findViewById(R.id.editText_username);
		editText_username.setText("");
		editText_userkey = (EditText) findViewById(R.id.editText_userkey);
		editText_userkey.setText("");
		editText_userphone = (EditText) findViewById(R.id.editText_userphone);
		editText_userphone.setText("");
		editText_userremark = (EditText) findViewById(R.id.editText_userremark);
		editText_userremark.setText("");
		findViewById(R.id.add_row_open).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		users = new ArrayList<UserInfo>();
		userAdapter = new UserAdapter();
		listView.setAdapter(userAdapter);
	}

	/**
	 * Tags reach here through foreground dispatch, because the pending intent reopens this
	 * activity SINGLE_TOP. A usable tag ID becomes the user key directly; otherwise the first
	 * record of the first NDEF message is read, and its second byte chooses between a batch-add
	 * result and an encrypted device ID.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent");
		// 获得识别的芯片
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			Toast.makeText(this, "卡不支持", Toast.LENGTH_LONG).show();
		} else {
			// 第一种方法，手机感应卡上直接获取卡号

			byte[] tagid = tag.getId();

			System.out.println(Arrays.toString(tagid));
			String wcardid = Utils.bytes2HexString(tagid);
			// An empty ID or the ID "00" falls through to reading NDEF content instead.
			if (!TextUtils.isEmpty(wcardid) && !wcardid.equals("00")) {
				editText_userkey.setText(wcardid);
				editText_userkey.setTag(0);
			} else {
				// 第二种方法，通过手机读卡器读取卡上的内容
				// 读取数据
				System.out.println("读取数据");
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				System.out.println("android.nfc.extra.NDEF_MESSAGES:"+rawMsgs);
				if (rawMsgs == null || rawMsgs.length <= 0) {
					return;
				}

				NdefMessage gettedMnessage = (NdefMessage) rawMsgs[0];
				NdefRecord[] records = gettedMnessage.getRecords();
				if (records == null || records.length <= 0) {
					return;
				}
				byte[] payloadbytes = records[0].getPayload();
				// At least two bytes are needed because byte index 1 selects the branch below;
				// each early return leaves the form and list unchanged.
				if (payloadbytes == null || payloadbytes.length < 2) {
					return;
				}
				System.out.println("===="+Arrays.toString(payloadbytes));
				System.out.println("===="+Utils.bytes2HexString(payloadbytes));
				if(payloadbytes[1]==(byte)0xca){//返回批量添加用户结果
					if (payloadbytes.length < 12) {
						return;
					}
					// Byte i of resultdata is the lock's outcome for the i-th pending user.
					byte[] resultdata = Utils.cutOutByte(payloadbytes, payloadbytes.length-12, 12);
					if (resultdata == null) {
						return;
					}
					System.out.println("resultdata:"+Arrays.toString(resultdata));
					// Once a store-full code appears, every later user gets the full hint without
					// its own byte being read.
					boolean mflag = false;
					// In the order sent, so a full store marks only the users after it.
					List<UserInfo> sent = new ArrayList<UserInfo>(users);
					// Iterates a copy because accepted users are removed from users in the loop.
					// Example: users [A,B,C] with bytes [0x00,0x06,0x00]: A is stored and removed,
					// B gets the full hint and sets mflag, and C also gets the full hint although
					// its byte is 0x00. Iterating users itself would shift B to index 0 after A's
					// removal and skip it.
					for(int i = 0; i < sent.size(); i++){
						UserInfo userInfo = sent.get(i);
						if(mflag){
							userInfo.setHint(getString(R.string.add_user_momeyfull));
						}else if (i >= resultdata.length) {
							userInfo.setHint(getString(R.string.add_failed));
						}else{
							// A code not listed here (for example 0x02) leaves the hint as it was,
							// and the user stays in the list.
							switch (resultdata[i]) {
							case (byte)0x00://添加成功
								// Stores under the card and lock ID captured at the last push, not
								// the current form contents.
								LockUserDAO.inserUser(this, cmcardid, clockid,
										userInfo.getUname(),userInfo.getUkey(),userInfo.getUphone(),userInfo.getUremark(),userInfo.getNfctype());		
								users.remove(userInfo);
								break;
							case (byte)0x01://未知错误,添加失败
								userInfo.setHint(getString(R.string.add_failed));
								break;
							case (byte)0x03://卡已存在
								userInfo.setHint(getString(R.string.add_user_exist));
								break;
							case (byte)0x04://非管理卡
								userInfo.setHint(getString(R.string.add_user_managerphone));
								break;
							case (byte)0x05://卡不存在
								userInfo.setHint(getString(R.string.add_user_mastercard));
								break;
							case (byte)0x06://存储空间满
								userInfo.setHint(getString(R.string.add_user_momeyfull));
								mflag = true;
								break;
							}
						}
					}
					userAdapter.notifyDataSetChanged();
					// The success toast shows only when every pending user was accepted and
					// removed.
					if(users.size()==0){
						showToast(R.string.add_ok);
					}
					return;
				}
				// Any payload whose second byte is not 0xca is treated as carrying an encrypted
				// device ID.
				byte[] block_1 = Utils.cutOutByte(payloadbytes, 16, 1);//第一块为加密数据，第一步解密第一块数据
				if (block_1 == null || block_1.length < 16) {
					return;
				}
				// The cipher input is 32 bytes: the received 16-byte block in the front half and
				// the fixed 16 bytes set below in the back half.
				byte[] blockdata = new byte[32];
				blockdata[16]=116;
				blockdata[17]=-86;
				blockdata[18]=-2;
				blockdata[19]=92;
				blockdata[20]=-27;
				blockdata[21]=49;
				blockdata[22]=-16;
				blockdata[23]=-26;
				blockdata[24]=90;
				blockdata[25]=50;
				blockdata[26]=59;
				blockdata[27]=53;
				blockdata[28]=48;
				blockdata[29]=-49;
				blockdata[30]=32;
				blockdata[31]=-105;
				System.arraycopy(block_1, 0, blockdata, 0, 16);
				try {
					// A decryption failure is only printed; the key field keeps its previous text
					// and tag.
					byte[] deviceid = Utils.cutOutByte(AesHelper.decrypt(
							staticpassword, blockdata), 7, 1);// 截取出设备id
					editText_userkey.setText(Utils.bytes2HexString(deviceid));// 将设备ID显示出来
					// Tag 1 marks the key as a device ID; onClick copies it into nfctype, and
					// createNdefMessage sends type byte 0x57 for it.
					editText_userkey.setTag(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatch is enabled only while the activity is in front and disabled again in onPause; both
	 * steps are skipped when the device has no NFC adapter.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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

	/**
	 * Registers filters for tech, NDEF and tag discovery, with IsoDep as the tech list. The
	 * pending intent targets this class with SINGLE_TOP, so a tap is delivered to onNewIntent on
	 * the running instance. Registering this activity as the NDEF push callback is what makes
	 * createNdefMessage run.
	 */
	private void initNFC() {
		myAdapter = NfcAdapter.getDefaultAdapter(this);
		intentFilters = new IntentFilter[] {
				new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) }; // foreground
																		// dispatch
																		// mode
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		techlistsarray = new String[][] { new String[] { IsoDep.class.getName() } };
		if (myAdapter != null)
			myAdapter.setNdefPushMessageCallback(this, this);
	}

	/**
	 * Caches the row's child views on the recycled row so getView avoids repeated findViewById
	 * calls.
	 */
	private class ViewHolder {
		public TextView tv_name, tv_key, tv_phone, tv_remark,tv_hint;
		public Button bt_edit, bt_del;
		public LinearLayout layout_hint;
	}

	/**
	 * Reads users directly, so every change to the list must be followed by notifyDataSetChanged,
	 * as each caller does.
	 */
	private class UserAdapter extends BaseAdapter {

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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_user_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_username);
				viewHolder.tv_key = (TextView) convertView
						.findViewById(R.id.tv_userkey);
				viewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_userphone);
				viewHolder.tv_remark = (TextView) convertView
						.findViewById(R.id.tv_userremark);
				viewHolder.bt_del = (Button) convertView
						.findViewById(R.id.button_del);
				viewHolder.bt_edit = (Button) convertView
						.findViewById(R.id.button_edit);
				viewHolder.tv_hint = (TextView) convertView
						.findViewById(R.id.tv_userhint);
				viewHolder.layout_hint = (LinearLayout) convertView.findViewById(R.id.layout_hint);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Alternates row backgrounds: even positions light grey, odd positions transparent.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0xfff1f1f1);
			} else {
				convertView.setBackgroundColor(0x00000000);
			}

			// Row buttons carry their current position, which onClick reads for edit and delete;
			// tags are reset on every bind because rows are recycled across positions.
			viewHolder.bt_del.setTag(position);
			viewHolder.bt_edit.setTag(position);
			viewHolder.bt_del.setOnClickListener(UserAddActivity.this);
			viewHolder.bt_edit.setOnClickListener(UserAddActivity.this);

			UserInfo userInfo = users.get(position);
			viewHolder.tv_name.setText(userInfo.getUname());
			viewHolder.tv_key.setText(userInfo.getUkey());
			viewHolder.tv_phone.setText(userInfo.getUphone());
			viewHolder.tv_remark.setText(userInfo.getUremark());
			// The hint row shows only after a batch result has set a message for that user.
			if(TextUtils.isEmpty(userInfo.getHint())){
				viewHolder.layout_hint.setVisibility(View.GONE);
			}else{
				viewHolder.layout_hint.setVisibility(View.VISIBLE);
				viewHolder.tv_hint.setText(userInfo.getHint());
			}
			return convertView;
		}
	}

	/**
	 * Each call inflates a fresh keypad, so callers dismiss any existing popup first.
	 */
	private void showPopWindow() {
		View popView = inflater.inflate(R.layout.keyboard_layout, null);
		popView.findViewById(R.id.button0).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button1).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button2).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button3).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button4).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button5).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button6).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button7).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button8).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button9).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.buttona).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.buttonb).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.buttonc).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.buttond).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.buttone).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.buttonf).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button_delete).setOnClickListener(
				keyboardOnClickListener);
		popView.findViewById(R.id.button_ok).setOnClickListener(
				keyboardOnClickListener);

		// Height is two thirds of the window width, after integer division: a width of 1080 gives
		// 360 * 2 = 720 pixels.
		popupWindow = new PopupWindow(popView, getWindow().getDecorView()
				.getWidth(), (getWindow().getDecorView().getWidth() / 3) * 2);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * OK closes the keypad, delete drops the last character, and every other key appends one hex
	 * digit to the trimmed text of the current field.
	 */
	private View.OnClickListener keyboardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_ok) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return;
			}
			if (editText_current == null) {
				return;
			}
			String lockidtext = editText_current.getText().toString().trim();
			if (v.getId() == R.id.button_delete) {
				if (!TextUtils.isEmpty(lockidtext)) {
					lockidtext = lockidtext.substring(0,
							lockidtext.length() - 1);
					editText_current.setText(lockidtext);
				}
				return;
			}
			// The lock ID is capped at four characters: with "12AB" entered, digit keys are
			// ignored, but delete still works because it is handled above. The key field has no
			// cap here.
			if (editText_current == editText_lockid && lockidtext.length() >= 4) {
				return;
			}
			switch (v.getId()) {
			case R.id.button1:
				editText_current.setText(lockidtext + "1");
				break;
			case R.id.button2:
				editText_current.setText(lockidtext + "2");
				break;
			case R.id.button3:
				editText_current.setText(lockidtext + "3");
				break;
			case R.id.button4:
				editText_current.setText(lockidtext + "4");
				break;
			case R.id.button5:
				editText_current.setText(lockidtext + "5");
				break;
			case R.id.button6:
				editText_current.setText(lockidtext + "6");
				break;
			case R.id.button7:
				editText_current.setText(lockidtext + "7");
				break;
			case R.id.button8:
				editText_current.setText(lockidtext + "8");
				break;
			case R.id.button9:
				editText_current.setText(lockidtext + "9");
				break;
			case R.id.button0:
				editText_current.setText(lockidtext + "0");
				break;
			case R.id.buttona:
				editText_current.setText(lockidtext + "A");
				break;
			case R.id.buttonb:
				editText_current.setText(lockidtext + "B");
				break;
			case R.id.buttonc:
				editText_current.setText(lockidtext + "C");
				break;
			case R.id.buttond:
				editText_current.setText(lockidtext + "D");
				break;
			case R.id.buttone:
				editText_current.setText(lockidtext + "E");
				break;
			case R.id.buttonf:
				editText_current.setText(lockidtext + "F");
				break;
			}
		}
	};

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void showToast(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles back, add, and the per-row edit and delete buttons, whose tags hold the row
	 * position.
	 */
	@Override
	public void onClick(View v) {
		Object pobj = v.getTag();
		int pos = 0;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.add_row_open:
			System.out.println("添加操作");
			// Adding is refused once ten users are pending.
			if (users.size() >= 10) {
				showToast(R.string.add_too_large);
				break;
			}
			// The default card's value is used for duplicate checks against stored users.
			String mcardid = mCardManager.getItem(mCardManager
					.getDefaultCardName());
			System.out.println(mcardid);
			String lockid = editText_lockid.getText().toString().trim();
			String uname = editText_username.getText().toString().trim();
			String ukey = editText_userkey.getText().toString().trim();
			String uphone = editText_userphone.getText().toString().trim();
			String uremark = editText_userremark.getText().toString().trim();
			int nfctype = 0;
			// The tag is null for a key typed on the keypad, giving nfctype 0; a tag read or an
			// edited entry supplies 0 or 1.
			if(editText_userkey.getTag()!=null){
				nfctype = Integer.parseInt(editText_userkey.getTag().toString());
			}
			if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(ukey)) {
				showToast(R.string.name_key_is_empty);
				break;
			}

			boolean flag = true;
			// A key is a duplicate if the database already has it for this card and lock, or if a
			// pending user has it; the name check below follows the same rule.
			if (LockUserDAO.userExistByKey(this, mcardid, lockid, ukey)) {
				System.out.println("数据库中存在相同的母卡、锁编号、用户key");
				flag = false;
			} else {
				for (UserInfo u : users) {
					if (u.getUkey().equals(ukey)) {
						flag = false;
						break;
					}
				}
			}
			if (!flag) {
				showToast(R.string.key_is_exist);
				break;
			}
			flag = true;
			if (LockUserDAO.userExistByName(this, mcardid, lockid, uname)) {
				System.out.println("数据库中存在相同的母卡、锁编号、用户名称");
				flag = false;
			} else {
				for (UserInfo u : users) {
					if (u.getUname().equals(uname)) {
						flag = false;
						break;
					}
				}
			}
			if (!flag) {
				showToast(R.string.name_is_exist);
				break;
			}
			// Clearing the key's tag keeps the next typed key from inheriting the previous key's
			// source type.
			users.add(new UserInfo(uname, ukey,nfctype, uphone, uremark));
			userAdapter.notifyDataSetChanged();
			editText_username.setText("");
			editText_userkey.setText("");
			editText_userkey.setTag(null);
			editText_userphone.setText("");
			editText_userremark.setText("");
			break;
		// Row edit: refills the form from the entry, including its key source in the tag.
		case R.id.button_edit:
			if (pobj == null) {
				break;
			}
			pos = Integer.parseInt(pobj.toString());
			UserInfo userInfo = users.get(pos);
			editText_username.setText(userInfo.getUname());
			editText_userkey.setText(userInfo.getUkey());
			editText_userkey.setTag(userInfo.getNfctype());
			editText_userphone.setText(userInfo.getUphone());
			editText_userremark.setText(userInfo.getUremark());
			// The entry moves back into the form; adding it again saves the change.
			users.remove(pos);
			userAdapter.notifyDataSetChanged();
			break;
		// Row delete: drops the entry without touching the database.
		case R.id.button_del:
			if (pobj == null) {
				break;
			}
			pos = Integer.parseInt(pobj.toString());
			users.remove(pos);
			userAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Both hex fields suppress the soft keyboard and open the popup keypad, replacing any open
	 * one. Returning false leaves the touch unconsumed, so the field still handles it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.editText_lockid:
			editText_current = (EditText) v;
			editText_current.setInputType(InputType.TYPE_NULL);
			imm.hideSoftInputFromWindow(editText_current.getWindowToken(), 0);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			showPopWindow();
			break;
		case R.id.editText_userkey:
			editText_current = (EditText) v;
			editText_current.setInputType(InputType.TYPE_NULL);
			imm.hideSoftInputFromWindow(editText_current.getWindowToken(), 0);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			showPopWindow();
			break;
		}
		return false;
	}

	/**
	 * Builds the batch-add frame from the pending list and records the lock ID and card used, for
	 * storing results later. With no pending users it returns null, so nothing is pushed, and
	 * posts a toast to the main thread.
	 */
	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		if (users.size() > 0) {
			clockid = editText_lockid.getText().toString().trim();
			cmcardid = mCardManager.getItem(mCardManager
					.getDefaultCardName());
			int count = users.size();
			String[] ukeys = new String[count];
			byte[] ncftypes = new byte[count];
			for(int i =0; i<count;i++){
				UserInfo userInfo = users.get(i);
				String cukey = userInfo.getUkey();
				int clen = cukey.length();
				// pad the key with "F" up to 14 characters
				for(int j =0; j<14-clen;j++){
					cukey+="F";
				}
				ukeys[i]=cukey;
				// The type byte uses the unpadded key: nfctype 1 gives 0x57, else an 8-character
				// key gives 0x14, and any other length gives 0x17.
				if(userInfo.getNfctype()==1){
					//设备ID
					ncftypes[i]=0x57;
				}else if(userInfo.getUkey().length()==8){
					ncftypes[i]=0x14;
				}else{
					ncftypes[i]=0x17;
				}
			}
			
			byte[] pdata = UserFrameUtil.addMoreUser(
					Utils.getDeviceId(this), (byte) 0x46, clockid, cmcardid, ukeys , ncftypes);
			System.out.println("more pdata:" + Arrays.toString(pdata));
			return new NdefMessage(new NdefRecord[] { createMimeRecord(pdata) });
		}else{
			// Called on a binder thread; a toast needs the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("请先填加用户信息");
				}
			});
		}
		return null;
	}

	/**
	 * Prefixes the payload with one byte holding its length plus one, so a 20-byte payload yields
	 * a 21-byte record starting with 21. The record uses the well-known TNF with the text type and
	 * a 4-byte id whose last two bytes are set.
	 */
	public NdefRecord createMimeRecord(byte[] payload) {
		byte[] ids = new byte[4];
		byte[] sendpayload = new byte[payload.length + 1];
		sendpayload[0] = (byte) (payload.length + 1);
		System.arraycopy(payload, 0, sendpayload, 1, payload.length);
		for (int i = 0; i < ids.length; i++) {
			ids[2] = 0x32;
			ids[3] = 0x4a;
		}
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, ids, sendpayload);
		return mimeRecord;
	}

	/**
	 * Any selection change discards all pending users and refreshes the list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("onItemSelected");
		users.clear();
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
