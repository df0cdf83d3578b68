/*
 * Drives a screen that prepares NFC messages for locks in one of three modes chosen by a spinner:
 * a request (SENDREQUEST), a time sync (SENDTIME), or an initial setup (INITIAL) that also needs a
 * four-character room code. The spinner listener writes mState and toggles which views show.
 * Later, mPrepareCallback reads mState to pick the PayloadManager payload, and processTag acts
 * only in INITIAL mode. Master cards from CardManager hold hex strings; whenever a card becomes
 * the default, its string is decoded into bytes and pushed into the activity's nfcLocker as its
 * password. saveFile and showHint start from the password nfcLocker has saved, and the room code
 * is typed through a popup hex keyboard.
 */
package com.belsavio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.mastercard.Card;
import com.garvira.mastercard.CardManager;
import com.belsavio.activity.MainActivity;
import com.belsavio.activity.MasterCardAdapter;
import com.belsavio.activity.NfcLockerManagerActivity;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;
import com.belsavio.util.Utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the current mode, the decoded card bytes and the views. The host must be a MainActivity,
 * since many steps cast getActivity() to MainActivity and use its nfcLocker.
 */
public class Intial_Fragment extends Fragment implements OnClickListener {
	public static String TAG = "Intial_fragment";
	EditText time_input, roomNum;;
	/**
	 * Modes of the screen: the time spinner's positions 0, 1 and 2 select SENDREQUEST, SENDTIME
	 * and INITIAL.
	 */
	public enum ClcState {
		SENDREQUEST, SENDTIME, INITIAL
	}
	byte[] LockNumBytes;
	byte[] lockPwdBytes;
	byte[] lockPwd = new byte[3];
	byte[] lockId = new byte[2];
	private CardManager mCardManager = null;
	/**
	 * Seven-byte buffer that showHint fills from the saved password and passes to
	 * nfcLocker.setPassword. Entries past the saved password's length keep whatever earlier calls
	 * left there.
	 */
	private byte[] bytesIds = new byte[7];
	/**
	 * Read by processTag and mPrepareCallback, and written in onCreate and by the time spinner.
	 */
	public ClcState mState = ClcState.SENDREQUEST;
	Button receiverBtn, sendBtn;
	TextView time_indicator, time_shower;
	Spinner masterSpinner, SelectedSpinner;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private PopupWindow popupWindow;
	private boolean isSendingState = false;
	/**
	 * Two-byte buffer for the packed room code, reused by each INITIAL payload build.
	 */
	private byte[] ints = new byte[2];

	/**
	 * Handles the popup keyboard. OK closes the popup, delete drops the last character, and a
	 * digit or A-F key appends only while the room code is under four characters. So "1A2" plus B
	 * gives "1A2B", and later keys are ignored.
	 */
	private OnClickListener keyboardOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.button_ok) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			} else if(roomNum != null) {
				// Delete works at any length; the four-character cap below applies only to
				// appending keys.
				String lockidtext = roomNum.getText().toString();
				if (v.getId() == R.id.button_delete) {
					if (!TextUtils.isEmpty(lockidtext)) {
						lockidtext = lockidtext.substring(0,
								lockidtext.length() - 1);
						roomNum.setText(lockidtext);
					}
				}else if(lockidtext.length()<4) {
				
					switch (v.getId()) {
					case R.id.button1:
						roomNum.setText(lockidtext + "1");
						break;
	
					case R.id.button2:
						roomNum.setText(lockidtext + "2");
						break;
	
					case R.id.button3:
						roomNum.setText(lockidtext + "3");
						break;
	
					case R.id.button4:
						roomNum.setText(lockidtext + "4");
						break;
	
					case R.id.button5:
						roomNum.setText(lockidtext + "5");
						break;
	
					case R.id.button6:
						roomNum.setText(lockidtext + "6");
						break;
	
					case R.id.button7:
						roomNum.setText(lockidtext + "7");
						break;
	
					case R.id.button8:
						roomNum.setText(lockidtext + "8");
						break;
	
					case R.id.button9:
						roomNum.setText(lockidtext + "9");
						break;
	
					case R.id.button0:
						roomNum.setText(lockidtext + "0");
						break;
	
					case R.id.buttona:
						roomNum.setText(lockidtext + "A");
						break;
	
					case R.id.buttonb:
						roomNum.setText(lockidtext + "B");
						break;
	
					case R.id.buttonc:
						roomNum.setText(lockidtext + "C");
						break;
					case R.id.buttond:
						roomNum.setText(lockidtext + "D");
						break;
					case R.id.buttone:
						roomNum.setText(lockidtext + "E");
						break;
					case R.id.buttonf:
						roomNum.setText(lockidtext + "F");
						break;
	
					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * String ids for the three spinner rows; a row's index is the position the time spinner
	 * listener checks.
	 */
	private int[] times_spinner_selection = { R.string.updatetime_selection_0,
			R.string.updatetime_selection_1, R.string.updatetime_selection_2 };
	private MasterCardAdapter mAdapter = null;
	private Button saveMasterCardBtn = null;
	/**
	 * Bytes decoded from the card last chosen in the master spinner.
	 */
	private byte[] resource;
	/**
	 * Last payload built by mPrepareCallback.
	 */
	private byte[] payload;
	private View cardkey_layout;
	private TextView textView_cardkey;
	private Runnable visibleRunnable = new Runnable() {

		public void run() {
			time_shower.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CardManager is created here, before onCreateView, which reads the default card from it.
		mCardManager = new CardManager(getActivity());
		mState = ClcState.SENDREQUEST;
		mContext = getActivity();
		layoutInflater = getActivity().getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.initial_fragment, container, false);
		// 房间号
		 roomNum = (EditText) v.findViewById(R.id.roomNumber_edittext);
		 saveMasterCardBtn = (Button) v.findViewById(R.id.saveMasterCard);
		roomNum.setOnClickListener(this);
		// Adapter for the three mode rows. getView builds a new black, size-20 TextView on every
		// call and ignores convertView, while getItem and getItemId carry no data.
		BaseAdapter mTimeSelectedAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return times_spinner_selection.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(getActivity()
						.getApplicationContext());
				view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setTextSize(20);
				view.setTextColor(getResources().getColor(
						android.R.color.black));
				view.setText(getResources().getText(
						times_spinner_selection[position]));
				return view;
			}

		};
		cardkey_layout = v.findViewById(R.id.cardkey_layout);
		textView_cardkey = (TextView) v.findViewById(R.id.textView_cardkey);
		// 切换tips
		time_indicator = (TextView) v.findViewById(R.id.time_indicator);
		// 切换锁开始提示
		time_shower = (TextView) v.findViewById(R.id.time_shower);
		// 开锁
		receiverBtn = (Button) v.findViewById(R.id.receivertime);
		
		// The lock manager button stays hidden until the INITIAL row is chosen.
		button_clocker_manager = (Button) v.findViewById(R.id.button_clocker_manager);
		button_clocker_manager.setVisibility(View.GONE);
		v.findViewById(R.id.button_clocker_manager).setOnClickListener(this);
		// 同步锁信息
		sendBtn = (Button) v.findViewById(R.id.update_time_button);
		// 输入时间框
		time_input = (EditText) v.findViewById(R.id.time_input);
		// 选择更新时间
		SelectedSpinner = (Spinner) v.findViewById(R.id.updateTimeSelected);
		SelectedSpinner.setAdapter(mTimeSelectedAdapter);
		// masterSpinner is read in this listener but assigned further down in this method, so the
		// listener must fire only after that assignment.
		SelectedSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Position 0 is request mode. It hides the room code, card spinner and
						// save button, clears the room code, and shows the default card's name, or
						// a no-card text when its stored value equals NONE_PASSWORD.
						if (position == 0) {
							time_indicator.setVisibility(View.VISIBLE);
							time_indicator.setText(getResources().getString(
									R.string.updatetime_selection_0));
							// 解锁
							((MainActivity) getActivity()).setInitial(false);
							mState = ClcState.SENDREQUEST;
							String action = getActivity().getIntent()
									.getAction();
							if (NfcAdapter.ACTION_NDEF_DISCOVERED
									.equals(action)) {

							}
							// roomNum置为空
							roomNum.setText(null);
							// 隐藏房间号
							roomNum.setVisibility(View.INVISIBLE);
							// 隐藏主板锁选择框
							masterSpinner.setVisibility(View.INVISIBLE);
							// 隐藏保存按钮
							saveMasterCardBtn.setVisibility(View.INVISIBLE);
							// 提示文字置为默认
							time_indicator
									.setText(R.string.updatetime_indicator_0);
							time_shower.setVisibility(View.GONE);
							
							
							
							//显示当前卡口令
							cardkey_layout.setVisibility(View.VISIBLE);
							if (mCardManager.getItem(
									mCardManager.getDefaultCardName()).equals(
									CardManager.NONE_PASSWORD)) {
								textView_cardkey.setText(R.string.no_card);
							} else {
								textView_cardkey.setText(mCardManager
										.getDefaultCardName());
							}
							button_clocker_manager.setVisibility(View.GONE);
							
							
							
						} else if (position == 1) {
							// 更新时间
							isSendingState = true;
							((MainActivity) getActivity()).setInitial(false);
							// Position 1 (time sync) sets the same view states as position 0, with
							// a different hint text.
							mState = ClcState.SENDTIME;
							time_indicator.setVisibility(View.VISIBLE);
							// 置空房间号
							roomNum.setText(null);
							roomNum.setVisibility(View.INVISIBLE);
							saveMasterCardBtn.setVisibility(View.INVISIBLE);
							masterSpinner.setVisibility(View.INVISIBLE);
							// 置为默认文字
							time_indicator
									.setText(getResources()
											.getString(
													R.string.updatetime_indicator_1));
							time_shower.setVisibility(View.GONE);
							//显示当前卡口令
							
							cardkey_layout.setVisibility(View.VISIBLE);
							if (mCardManager.getItem(
									mCardManager.getDefaultCardName()).equals(
									CardManager.NONE_PASSWORD)) {
								textView_cardkey.setText(R.string.no_card);
							} else {
								textView_cardkey.setText(mCardManager
										.getDefaultCardName());
							}
							button_clocker_manager.setVisibility(View.GONE);
							
						} else if (position == 2) {
							// 切换主动锁
							((MainActivity) getActivity()).setInitial(true);
							// Position 2 (initial setup) shows the room code, card spinner, save
							// button and manager button, and hides the card-key row.
							mState = ClcState.INITIAL;
							roomNum.setVisibility(View.VISIBLE);
							masterSpinner.setVisibility(View.VISIBLE);
							saveMasterCardBtn.setVisibility(View.VISIBLE);
							time_indicator
									.setText(getResources()
											.getString(
													R.string.updatetime_indicator_2));
							// Both branches show the same read-master-card text. Only the color
							// differs: red when the default card's value equals NONE_PASSWORD
							// ignoring case, black otherwise.
							if (mCardManager.getItem(
									mCardManager.getDefaultCardName())
									.equalsIgnoreCase(CardManager.NONE_PASSWORD)) {
								time_shower.setVisibility(View.VISIBLE);
								time_shower.setTextColor(Color.RED);
								time_shower.setText(""
										+ getActivity().getString(R.string.readMasterCard));
							} else {
								time_shower.setVisibility(View.VISIBLE);
								time_shower.setTextColor(Color.BLACK);
								time_shower.setText(""
										+ getActivity()
												.getString(R.string.readMasterCard));
							}
							//隐藏当前卡口令
							cardkey_layout.setVisibility(View.GONE);
							// The card-key label is refreshed even though its row is hidden, so it
							// is current when position 0 or 1 shows the row again.
							if (mCardManager.getItem(
									mCardManager.getDefaultCardName()).equals(
									CardManager.NONE_PASSWORD)) {
								textView_cardkey.setText(R.string.no_card);
							} else {
								textView_cardkey.setText(mCardManager
										.getDefaultCardName());
							}
							button_clocker_manager.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		receiverBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		masterSpinner = (Spinner) v.findViewById(R.id.mastercards);
		mAdapter = new MasterCardAdapter(getActivity(), mCardManager);
		masterSpinner.setAdapter(mAdapter);

		// 获取default card 中的数据封装成ids
		String defaultStr = mCardManager.getItem(mCardManager
				.getDefaultCardName());
		// Decodes the default card's hex string two characters per byte, high nibble first, so
		// "1A2B" gives 0x1A 0x2B. The string must have an even length. Characters other than 0-9
		// and uppercase A-F decode as 15 through hexStringToInt.
		byte[] payloads = defaultStr.getBytes();
		byte[] defaultResource = new byte[payloads.length / 2];
		int j = 0;
		for (int i = 0; i < payloads.length; i += 2) {
			defaultResource[j] = (byte) ((hexStringToInt(payloads[i]) & 0xf) << 4 | hexStringToInt(payloads[i + 1]) & 0xf);
			j++;
		}
		// Each byte is saved by its position through savePassword, then the whole array is set as
		// the current password.
		for(int i=0;i<defaultResource.length;i++) {
			((MainActivity) getActivity()).nfcLocker.savePassword(defaultResource[i], i);
		}
		((MainActivity) getActivity()).nfcLocker.setPassword(defaultResource);
		// 确定spinner默认选择框
		if (mCardManager != null) {
			// Finds the default card's index among the sorted names, compared ignoring case, and
			// selects it. With no match, the selection is left unchanged.
			List<String> list = mCardManager.getAll();
			Collections.sort(list);
			Iterator<String> it = list.iterator();
			String mTag = null;
			int i = 0;
			while (it.hasNext()) {
				mTag = it.next();
				if (!mTag.equalsIgnoreCase(mCardManager.getDefaultCardName())) {
					i++;
				} else {
					masterSpinner.setSelection(i);
					break;
				}
			}
		}
		// A long press opens a confirm dialog naming the item from the view's tag; OK removes the
		// item by the view's id through the adapter.
		masterSpinner
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							final View arg1, int arg2, long arg3) {
						Toast.makeText(getActivity(), "ssss", 1000).show();
						LinearLayout dialogLayout = (LinearLayout) getActivity()
								.getLayoutInflater().inflate(
										R.layout.contextmenu, null);
						TextView item = (TextView) dialogLayout
								.findViewById(R.id.items);
						item.setText((String) arg1.getTag());
						new AlertDialog.Builder(getActivity())
								.setTitle(
										getActivity()
												.getString(R.string.deleteitems))
								.setView(dialogLayout)
								.setPositiveButton(
										getActivity().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												mAdapter.removeItem(arg1.getId());
											}
										})
								.setNegativeButton(
										getActivity()
												.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
						return true;
					}

				});

		// Choosing any card other than the one tagged "0default" makes it the default. Its hex
		// value is decoded into resource the same way as above, saved byte by byte, and set as
		// nfcLocker's password. A null view is ignored.
		masterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg1 != null) {
					String mTag = (String) arg1.getTag();
					if (!mTag.equalsIgnoreCase("0default")) {
						mCardManager.saveDefaultCardName(mTag);
						String str = mCardManager.getItem(mTag);
						byte[] payloads = str.getBytes();
						resource = new byte[payloads.length / 2];
						int j = 0;
						for (int i = 0; i < payloads.length; i += 2) {
							resource[j] = (byte) ((hexStringToInt(payloads[i]) & 0xf) << 4| hexStringToInt(payloads[i + 1]) & 0xf);
							j++;
						}
						for(int i=0;i<resource.length;i++) {
							((MainActivity) getActivity()).nfcLocker.savePassword(resource[i], i);
						}
						((MainActivity) getActivity()).nfcLocker.setPassword(resource);
						
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// The card spinner and save button start hidden; only the INITIAL row of the time spinner
		// shows them.
		saveMasterCardBtn.setVisibility(View.INVISIBLE);
		masterSpinner.setVisibility(View.INVISIBLE);
		return v;
	}

	private Button button_clocker_manager;
	
	/**
	 * Builds the hex keyboard popup, wires every key to keyboardOnClickListener and shows it at
	 * the bottom. It is as wide as the window and two thirds of that width high, with integer
	 * division first: 1000 wide gives 333 * 2 = 666 high.
	 */
	private void showPopWindow() {
		View popView = layoutInflater.inflate(R.layout.keyboard_layout,
				null);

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

		popupWindow = new PopupWindow(popView,
				getActivity().getWindow().getDecorView().getWidth(),
				getActivity().getWindow().getDecorView().getWidth() / 3 * 2);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAtLocation(
				getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.roomNumber_edittext:
			// Dismissing any earlier popup before building a new one keeps a single keyboard on
			// screen.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			showPopWindow();
			break;
		case R.id.button_clocker_manager:
			
			Intent intent = new Intent(getActivity(), NfcLockerManagerActivity.class);
			// Uses request code 1; onActivityResult refreshes the cards without checking the code
			// or the result.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null unless the mode is INITIAL and nfcLocker exists. Otherwise the locker reads the
	 * tag and reports failure or success using the two string ids.
	 */
	public byte[] processTag(Intent intent) {
		if(mState != ClcState.INITIAL) return null;
		if(((MainActivity)getActivity()).nfcLocker == null) return null;
		return ((MainActivity)getActivity()).nfcLocker.processTag(intent, getActivity(), R.string.failReceiverTag, R.string.successfulReceiverTag);
	}

	/**
	 * Shows the saved password's bytes as hex: red with a changed message when isSame is false,
	 * black with a same message otherwise. It then sets those bytes as nfcLocker's current
	 * password. The saved password must have at most seven entries to fit bytesIds.
	 */
	public void showHint(boolean isSame) {
		time_shower.setVisibility(View.VISIBLE);
		int[] password = NfcLocker.getSavedPassword(getActivity());
		for(int i=0; i<password.length; i++){
			bytesIds[i] = (byte) password[i];
		}
		if (!isSame) {
			time_shower.setTextColor(Color.RED);
			time_shower.setText(getResources()
					.getString(R.string.supervisor_tag_changed)
					+ Utils.bytes2HexStringForId(bytesIds));
		} else {
			time_shower.setTextColor(Color.BLACK);
			time_shower.setText(getResources().getString(
					R.string.supervisor_tag_same)
					+ Utils.bytes2HexStringForId(bytesIds));
		}
		((MainActivity) getActivity()).nfcLocker.setPassword(bytesIds);
	}

	/**
	 * Asks for a name and stores the password nfcLocker has saved as a new card, unless a card
	 * with the same hex value already exists.
	 */
	public void saveFile() {
		LinearLayout dialogLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.savedialog, null);
		final EditText myedittext = (EditText) dialogLayout
				.findViewById(R.id.filename);
		// The default name serves as both text and hint. The first tap on the field clears both,
		// and because the hint is then null, later taps do nothing.
		myedittext.setText(getDefaultName());
		// 默认文件名同时作为hint，点击时清空
		myedittext.setHint(getDefaultName());
		myedittext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence hint = myedittext.getHint();
				if (hint != null) {
					((EditText) v).setText(null);
					((EditText) v).setHint(null);
				}
			}
		});

		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.inputfileName))
				.setView(dialogLayout)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String name = myedittext.getText().toString();
								// Seven bytes, left zero past the saved password's length; the
								// click does nothing when no password is saved.
								byte[] data = new byte[7];
								int[] password = NfcLocker.getSavedPassword(getActivity());
								if(password == null) return;
								for(int i=0; i<password.length; i++){
									data[i] = (byte) password[i];
								}
								try {
									// Compares this hex form with each stored card value, ignoring
									// case. A match shows a toast and adds nothing.
									if (!checkDulp(Utils
											.bytes2HexStringForId2(data))) {
										Card card = mCardManager.newCard(
												getActivity(), name);
										card.setValue(Utils
												.bytes2HexString(data));
										for(int i=0; i<data.length; i++)
										{
											((MainActivity) getActivity()).nfcLocker.savePassword(data[i], i);
										}
										// After the refresh, the new card is found in the
										// adapter's list by binary search and selected.
										mAdapter.refreshData(mCardManager);
										masterSpinner.setSelection(Collections.binarySearch(mAdapter.getCards(), card));
									} else {
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.sameMasterCard),
												1000).show();
									}
								} catch (Exception e) {
									// Any failure while creating or saving the card is only
									// printed.
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Builds a name from "card" and the year, month and day separated by backslashes, followed by
	 * hour:minute:second.
	 */
	private String getDefaultName() {
		int month = Utils.getCalendaValue("month");
		String sMonth;
		// The value month + 1 is padded to two digits when month is 8 or less, so 2 becomes "03"
		// and 9 becomes "10".
		if (month <= 8) {
			sMonth = "0" + String.valueOf((month + 1));
		} else {
			sMonth = String.valueOf((month + 1));
		}
		String time = "";
		int second = Utils.getCalendaValue("second");
		int hour = Utils.getCalendaValue("hour");
		int minute = Utils.getCalendaValue("minute");
		int day = Utils.getCalendaValue("day");
		// Day and minute below ten are zero-padded only when the second is between 1 and 9, and
		// the hour is never padded, so names differ in format depending on the second.
		if (second > 0 && second < 10) {
			time = "0" + second;
			String minut = (minute < 10 ? "0" : "") + minute;
			String hou = "0" + hour;
			String da = (day < 10 ? "0" : "") + day;
			time = "card" + String.valueOf(Utils.getCalendaValue("year"))
					+ "\\" + sMonth + "\\" + da + "\\" + hour + ":" + minut
					+ ":" + time;

		} else {
			time = String.valueOf(second);
			String min = String.valueOf(minute);
			String hou = String.valueOf(hour);
			String da = String.valueOf(day);
			time = "card" + String.valueOf(Utils.getCalendaValue("year"))
					+ "\\" + sMonth + "\\" + da + "\\" + hou + ":" + min
					+ ":" + time;
		}
		return time;
	}

	/**
	 * True when any stored card's value equals data ignoring case; false for an empty card list.
	 */
	private boolean checkDulp(String data) {
		boolean isDulp = false;
		List<String> mItems = mCardManager.getAll();
		for (String itemName : mItems) {
			String mData = mCardManager.getItem(itemName); // 有id值
			if (mData.equalsIgnoreCase(data)) {
				isDulp = true;
				break;
			}
		}
		return isDulp;
	}

	/**
	 * Uppercase hex digits, where a character's index is its nibble value.
	 */
	final byte[] hex = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Searches hex linearly. A byte that is not found, including any lowercase letter, leaves
	 * index at 16, which the check turns into 15, so 'a' decodes like 'F'.
	 */
	public int hexStringToInt(byte bytesource) {
		int index = 0;
		for (; index < hex.length && bytesource != hex[index]; index++) {
		}
		if (index < 0 || index > 15)
			index = 15;
		return index;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any returning activity: it reloads the cards and refreshes the default card's
		// label.
		mAdapter.refreshData(mCardManager);
		// 刷新当前卡口令
		if (mCardManager.getItem(
				mCardManager
						.getDefaultCardName()).equals(
				CardManager.NONE_PASSWORD)) {
			textView_cardkey.setText(R.string.no_card);
		} else {
			textView_cardkey.setText(mCardManager
					.getDefaultCardName());
		}
	}
	
	/**
	 * Builds the outgoing NFC payload for the current mode. SENDREQUEST and SENDTIME set the ids
	 * char to 'J' and INITIAL sets it to 'I', and each case also sets MainActivity's initial flag.
	 */
	public NfcLocker.PrepareMessageCallBack mPrepareCallback = new  NfcLocker.PrepareMessageCallBack() {
		
		@Override
		public byte[] onPreparePayload() {
			// 根据当前状态获取不同的payload
			switch (mState) {
			case SENDREQUEST:
				((MainActivity) getActivity()).setInitial(false);
				((MainActivity) getActivity()).nfcLocker.setIdsChar('J');
				payload = PayloadManager.getClockRequestPayloadData(getActivity()).getUtilBytes();
				break;
			case SENDTIME:
				((MainActivity) getActivity()).setInitial(false);
				((MainActivity) getActivity()).nfcLocker.setIdsChar('J');
				payload = PayloadManager.getClockSyncPayloadData(getActivity()).getUtilBytes();
				break;
			default:
				((MainActivity) getActivity()).setInitial(true);
				((MainActivity) getActivity()).nfcLocker.setIdsChar('I');
				byte[] cardData = new byte[4];
				// If getText() is null, the four zero bytes stay and fail the character check
				// below, so null is returned.
				if (roomNum.getText() != null) {
					cardData = roomNum.getText().toString().getBytes();
				}
				// 先判断字段
				// The room is four characters, two bytes; any other length builds no payload.
				if (cardData.length != 4) {
					return null;
				}
				for (int i = 0; i < cardData.length; i++) {
					// Every character must be 0-9, A-F, or a through h in ASCII. Any other
					// character returns null, so no payload is built.
					if ((cardData[i] < 48 || cardData[i] > 57)
							&& (cardData[i] < 97 || cardData[i] > 104)
							&& (cardData[i] < 65 || cardData[i] > 70)) {
						return null;
					}
				}
				int j = 0;
				// Two hex characters pack into one byte, high nibble first: "1A2B" becomes 0x1A
				// 0x2B.
				for (int i = 0; i < cardData.length; i = i + 2) {
					ints[j] = (byte) ((Utils.hexStringToInt(cardData[i]) & 0xf) << 4 | (Utils
							.hexStringToInt(cardData[i + 1]) & 0x0f));
					j++;
				}
				// The payload is kept in the field and returned; a null return above leaves the
				// field's earlier payload unchanged.
				payload = PayloadManager.getInitialPayloadData(getActivity(), ints).getUtilBytes();
				break;
			}
			return payload;
		}
	};
	
}
