/*
 * Builds a screen that collects a room number, a usage count, an hourly window and start and end
 * date-times, and then either generates an encrypted key string or passes the same settings to
 * WriteTagActivity. The generate button hands the room bytes, entry count, command value and hour
 * indices to PayloadManager and stamps the start and end times on the resulting frame. It then
 * encrypts the frame through the MainActivity's nfcLocker, shows it as hex, copies it to the
 * clipboard and saves it to a file. The date and time dialogs share one Calendar and the
 * isStartTime flag, so the button that opened a dialog decides which fields its result updates.
 * Returning from WriteTagActivity resets every input.
 */
package com.belsavio.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.QuickContactBadge;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.dst.DSTHelper;
import com.belsavio.activity.MainActivity;
import com.belsavio.activity.MyApplication;
import com.belsavio.activity.WriteTagActivity;
import com.belsavio.frame.KegenFrameUtils;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;
import com.belsavio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import xu1.demo.file.SaveFileService;

public class Keygen_Fragment extends Fragment implements OnClickListener {
	private byte[] payload;
	private byte[] framePayload;
	private final String SHAREKEY = "CUSTOMNEW";
	private NfcAdapter mNfcAdapter;
	private Context mContext;
	private boolean isase = true;
    /**
     * Command value passed to PayloadManager and to WriteTagActivity. It starts at 2, the two
     * check boxes switch it, and onActivityResult sets it back to 0x02.
     */
    private int cmd = 2;
	/**
	 * Holds the hex text of the last generated key.
	 */
	private String sendMsg = "null";
	private DisplayMetrics dm;
	// ui element
	private CheckBox cancelSentCode, synchronizeClock;
	private Button mKeygenButton, mKeyWriteButton;
	Spinner timesSpinner, effectTime_spinner_from, effectTime_spinner_to;
	private EditText mKegenTxt;
	private EditText roomNum_EditText;
	/**
	 * Name of the key file saved by the last generate press. The share-file context menu item
	 * appends it to SaveFileService.savepath.
	 */
	private String fileName;
	QuickContactBadge smallBadge;
	/**
	 * Fallback payload of 22 bytes that mPrepareCallback returns when no long enough key text is
	 * present.
	 */
	byte[] def = new byte[22];

	/**
	 * Supplies the payload when NfcLocker prepares a message. If the key box holds more than 16
	 * characters, the payload is cut from the bytes of the frame built by the last generate press.
	 * If the box holds 16 or fewer characters, or its text is null, the payload is def.
	 */
	public NfcLocker.PrepareMessageCallBack mPrepareCallback = new NfcLocker.PrepareMessageCallBack() {

		@Override
		public byte[] onPreparePayload() {
			byte[] payload = null;
			if (mKegenTxt.getText() != null) {
				if (mKegenTxt.getText().toString().length() > 16) {
					roomNum_EditText.getText().toString();
					payload = ((MainActivity) getActivity()).nfcLocker
							.cutDataFromKeygen(kegenFrame.getUtilBytes());

				} else {
					payload = def;
				}
			} else {
				payload = def;
			}
			return payload;
		}
	};
	/**
	 * Frame built by the last generate press, with start and end times applied. mPrepareCallback
	 * reads it again later.
	 */
	KegenFrameUtils kegenFrame;

	// -----------时间--------------------------//
	private TextView startTextView_y, startTextView_m, startTextView_d,
			startTextView_h, startTextView_min;
	private TextView endTextView_y, endTextView_m, endTextView_d,
			endTextView_h, endTextView_min;
	private Button startButton, endButton, startButton2, endButton2;
	/**
	 * Calendar shared by all four dialog buttons and both dialog listeners. initUpdateDate creates
	 * it, and each button loads the stored start or end values into it before opening a dialog.
	 */
	private Calendar cal;
	private int effect_time_index = 0;
	private byte effect_time_from = 0;
	private byte effect_time_to = 0;
	private int times_index = 0;
	/**
	 * Chooses which set of start or end fields and text views updateDate and updateTime write
	 * into. Each of the four dialog buttons sets it just before showing its dialog.
	 */
	private boolean isStartTime = true;
	private boolean isStartTime_time = true;
	// 对话框选项
	private int[] times_spinner_selection = new int[] {
			R.string.keygen_times_selection_0,
			R.string.keygen_times_selection_2,
			R.string.keygen_times_selection_1 };
	private int[] Effecttimes_spinner_selection = new int[] {
			R.string.keygen_effecttime_selection_0,
			R.string.keygen_effecttime_selection_1,
			R.string.keygen_effecttime_selection_2,
			R.string.keygen_effecttime_selection_3,
			R.string.keygen_effecttime_selection_4,
			R.string.keygen_effecttime_selection_5,
			R.string.keygen_effecttime_selection_6,
			R.string.keygen_effecttime_selection_7,
			R.string.keygen_effecttime_selection_8,
			R.string.keygen_effecttime_selection_9, };
	/**
	 * Twenty-four hour labels for the window spinners. The selected position itself is stored as
	 * the hour, so picking "05:00" stores 5.
	 */
	private String[] Effecttimes_spinner_from = new String[] { "00:00",
			"01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
			"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00",
			"15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00",
			"22:00", "23:00" };
	private String[] Effecttimes_spinner_to = new String[] { "00:00", "01:00",
			"02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00",
			"09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
			"16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00",
			"23:00" };
	private byte[] times_byte = new byte[] { (byte) 0x01, (byte) 0xFF };
	private byte[] effect_time_bytes = { (byte) 0x01, (byte) 0x02, (byte) 0x03,
			(byte) 0x11, (byte) 0x29, (byte) 0x41, (byte) 0x5F };

	byte[] bytes = new byte[2];
	private byte[] ints = new byte[2];
	byte[] bytesIds = new byte[7];
	private byte[] roomNum = new byte[2];
	private byte[] lockpwd = new byte[3];
	private byte[] times = new byte[1];
	private byte[] effect_times = new byte[1];
	private byte[] time_info = new byte[1];
	private byte[] reserved = new byte[1];
	private byte[] nob = new byte[1];
	private byte[] nfcid = new byte[7];
	private byte[] fromtobytes = new byte[2];
	private byte[] frame;
	/**
	 * Start and end fields keep Calendar's zero-based month, while the text views show month + 1.
	 * For example, the third month of the year is stored as 2 and displayed as 3.
	 */
	private int startYear = 0;
	private int startMonth = 0;
	private int startDay = 0;
	private int startHour = 0;
	private int startMinute = 0;
	private int endYear = 0;
	private int endMonth =0;
	private int endDay = 0;
	private int endHour = 0;
	private int endMinute = 0;
	/**
	 * Provides the daylight-saving check and offset that both picker listeners add to the chosen
	 * time.
	 */
	DSTHelper helper=new DSTHelper();

	/**
	 * NfcAdapter.getDefaultAdapter returns null on a device without NFC hardware.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		mNfcAdapter = NfcAdapter
				.getDefaultAdapter(getActivity().getApplicationContext());
	}

	/**
	 * Creates the three spinner adapters, finds the views, attaches every listener and fills in
	 * the default times. Listeners that read fields found later in this method are safe because
	 * they only run on user input, after the method has returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each getView call builds a fresh TextView rather than reusing convertView. The row
		// height is 40 scaled pixels, so a scaledDensity of 2.0 gives 80-pixel rows. getItem
		// returns null, so callers work from the selected position instead of the item.
		BaseAdapter mTimesAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return times_spinner_selection.length;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = new TextView(getActivity()
						.getApplicationContext());
				textView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				textView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * dm.scaledDensity)));
				textView.setText(getResources().getText(
						times_spinner_selection[position]));
				textView.setTextSize(18);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(getResources().getColor(
						android.R.color.black));
				return textView;
			}

		};

		// Same row style as the times adapter, with text taken from the hour label array for the
		// start of the window.
		BaseAdapter mEffectTimeFromAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return Effecttimes_spinner_from.length;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = new TextView(getActivity()
						.getApplicationContext());
				textView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				textView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int)(40 * dm.scaledDensity)));
				textView.setText(Effecttimes_spinner_from[position]);
				textView.setTextSize(18);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(getResources().getColor(
						android.R.color.black));
				return textView;
			}
		};
		BaseAdapter mEffectTimeToAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return Effecttimes_spinner_to.length;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = new TextView(getActivity()
						.getApplicationContext());
				textView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				textView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int)(40 * dm.scaledDensity)));
				textView.setText(Effecttimes_spinner_to[position]);
				textView.setTextSize(18);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(getResources().getColor(
						android.R.color.black));
				return textView;
			}
		};
		View v = inflater.inflate(R.layout.keygen_fragment, container, false);

		cancelSentCode = (CheckBox) v.findViewById(R.id.cancelSentCode);
		synchronizeClock = (CheckBox) v.findViewById(R.id.synchronizeClock);
		timesSpinner = (Spinner) v.findViewById(R.id.times_spinner);
		effectTime_spinner_from = (Spinner) v
				.findViewById(R.id.effectivetime_spinner_from);
		effectTime_spinner_from.setAdapter(mEffectTimeFromAdapter);
		effectTime_spinner_to = (Spinner) v
				.findViewById(R.id.effectivetime_spinner_to);
		effectTime_spinner_to.setAdapter(mEffectTimeToAdapter);
		startButton = (Button) v.findViewById(R.id.startTimeButton);
		endButton = (Button) v.findViewById(R.id.endTimeButton);
		startButton2 = (Button) v.findViewById(R.id.startTimeButton2);
		endButton2 = (Button) v.findViewById(R.id.endTimeButton2);
		// Marks the next date result as the start date and loads the stored start date into cal,
		// so the dialog opens on it. The result arrives in listener and then goes through
		// updateDate.
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isStartTime = true;
				cal.set(Calendar.YEAR, startYear);
				cal.set(Calendar.MONTH, startMonth);
				cal.set(Calendar.DAY_OF_MONTH, startDay);
				new DatePickerDialog(getActivity(), listener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// Same flow as the start-date button, but with isStartTime false, so updateDate writes
		// into the end fields.
		endButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isStartTime = false;
				cal.set(Calendar.YEAR, endYear);
				cal.set(Calendar.MONTH, endMonth);
				cal.set(Calendar.DAY_OF_MONTH, endDay);
				new DatePickerDialog(getActivity(), listener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// Opens a 24-hour time picker on the stored start hour and minute. It sets isStartTime,
		// which is the flag updateTime reads.
		startButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isStartTime = true;
				cal.set(Calendar.HOUR_OF_DAY, startHour);
				cal.set(Calendar.MINUTE, startMinute);
				new TimePickerDialog(getActivity(), timerlistener,
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
						true).show();
			}
		});
		endButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isStartTime = false;
				cal.set(Calendar.HOUR_OF_DAY, endHour);
				cal.set(Calendar.MINUTE, endMinute);
				new TimePickerDialog(getActivity(), timerlistener,
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
						true).show();
			}
		});
		startTextView_y = (TextView) v.findViewById(R.id.start_year);
		startTextView_m = (TextView) v.findViewById(R.id.start_month);
		startTextView_d = (TextView) v.findViewById(R.id.start_day);
		startTextView_h = (TextView) v.findViewById(R.id.start_hour);
		startTextView_min = (TextView) v.findViewById(R.id.start_minute);
		endTextView_y = (TextView) v.findViewById(R.id.end_year);
		endTextView_m = (TextView) v.findViewById(R.id.end_month);
		endTextView_d = (TextView) v.findViewById(R.id.end_day);
		endTextView_h = (TextView) v.findViewById(R.id.end_hour);
		endTextView_min = (TextView) v.findViewById(R.id.end_minute);
		// Must run after the date and time text views are found, because it writes into them. It
		// must also run before any dialog button can be pressed, because it creates cal.
		initUpdateDate();

		mKegenTxt = (EditText) v.findViewById(R.id.kegenText);
		mKeygenButton = (Button) v.findViewById(R.id.kegen);
		mKeyWriteButton = (Button) v.findViewById(R.id.writetag);

		// Menu item ids 0 and 1 are the ones onContextItemSelected switches on: 0 shares the key
		// text and 1 shares the saved file.
		mKegenTxt
				.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0,
								getActivity().getString(R.string.shareTxt));
						menu.add(0, 1, 1,
								getActivity().getString(R.string.shareFile));

					}
				});

		mKegenTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mKeyWriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the clock-sync box is checked, only a toast is shown and no activity
				// starts.
				if (synchronizeClock.isChecked()) {
					// 同步锁的时间操作
					Toast.makeText(getActivity(), R.string.not_support_clock,
							Toast.LENGTH_LONG).show();
				} else {
					String roomid = roomNum_EditText.getText().toString();
					Intent intent = new Intent(getActivity(),
							WriteTagActivity.class);
					// Sends the window hour indices as bytes, the entry count from getEntries, the
					// current cmd, and all ten date-time fields with zero-based months. Request
					// code 0 leads to onActivityResult, which clears the form.
					intent.putExtra("effect_time_from", effect_time_from);
					intent.putExtra("effect_time_to", effect_time_to);
					intent.putExtra("roomid", roomid);
					intent.putExtra("entries", getEntries());
					intent.putExtra("cmd", cmd);
					intent.putExtra("endYear", endYear);
					intent.putExtra("endMonth", endMonth);
					intent.putExtra("endDay", endDay);
					intent.putExtra("endHour", endHour);
					intent.putExtra("endMinute", endMinute);
					intent.putExtra("startYear", startYear);
					intent.putExtra("startMonth", startMonth);
					intent.putExtra("startDay", startDay);
					intent.putExtra("startHour", startHour);
					intent.putExtra("startMinute", startMinute);
					startActivityForResult(intent, 0);
				}
			}
		});

		mKeygenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The room number is accepted only if it encodes to exactly 4 bytes in the
				// platform default charset. For example, "0312" passes, while "312" or an empty
				// box shows roomNumToast.
				String roomid = roomNum_EditText.getText().toString();
				byte[] roomidbyte = roomid.getBytes();
				if (roomidbyte.length != 0 && roomidbyte.length == 4) {
					// Copies the two hour indices chosen in the window spinners into the pair
					// handed to PayloadManager.
					fromtobytes[0] = effect_time_from;
					fromtobytes[1] = effect_time_to;
					// 生成密钥帧
					kegenFrame = (KegenFrameUtils) PayloadManager.getKegenFramePayloadData(getActivity(), roomidbyte,
									getEntries(),cmd,fromtobytes,R.string.roomNumToast);
					// The end and start times are set on the frame after it is created and before
					// encryptKegen runs, so the encrypted bytes include them.
					PayloadManager.setEndTime(kegenFrame, endYear, endMonth, endDay, endHour, endMinute); 
					PayloadManager.setStartTime(kegenFrame, startYear, startMonth, startDay, startHour, startMinute); 
					// Encrypts the frame's bytes through the nfcLocker held by the MainActivity.
					// The cast requires this fragment to be attached to a MainActivity.
					framePayload = ((MainActivity) getActivity()).nfcLocker
							.encryptKegen(kegenFrame.getUtilBytes(), true);

					// 填充生成的密钥

					ClipboardManager cmb = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The same hex string fills the key box, goes to the clipboard and is stored
					// in sendMsg. The file saved below is read back from the clipboard text.
					String cyText = Utils.bytes2HexString(framePayload);
					mKegenTxt.setText(cyText);
					cmb.setText(cyText);
					sendMsg = cyText;
					Toast toast2 = Toast.makeText(
							getActivity(),
							getActivity().getString(R.string.havePasterToast),
							Toast.LENGTH_LONG);
					MyApplication.toasts.add(toast2);
					toast2.show();
					int month;
					SaveFileService saver = new SaveFileService(mContext);
					try {
						month = Utils.getCalendaValue("month");
						String mon = "";
						// Months 0 to 8 become "01" to "09", and 9 to 11 become "10" to "12". Day,
						// hour, minute and second are not padded, so day 5 and hour 7 appear as
						// "5" and "7".
						if (month <= 8) {
							mon = "0" + String.valueOf(month + 1);
						} else {
							mon = String.valueOf(month + 1);
						}
						// The file name joins the year, padded month, day, hour, minute, second
						// and the device id, and ends in ".txt".
						fileName = String.valueOf(Utils.getCalendaValue("year"))
								+ mon
								+ String.valueOf(Utils.getCalendaValue("day"))
								+ String.valueOf(Utils.getCalendaValue("hour"))
								+ String.valueOf(Utils
										.getCalendaValue("minute"))
								+ String.valueOf(Utils
										.getCalendaValue("second"))
								+ String.valueOf(Utils.getDeviceId(mContext))
								+ ".txt";
						saver.saveToSdCard(fileName, cmb.getText().toString()
								.trim(), SaveFileService.path);

					} catch (IOException e) {
						// A failed save only shows a toast and prints the stack trace. The key
						// text and clipboard keep the generated value.
						Toast toast3 = Toast.makeText(mContext,
								"save to sdcard error", Toast.LENGTH_LONG);
						MyApplication.toasts.add(toast3);
						toast3.show();
						e.printStackTrace();
					}

					startSharedSelectedMode();


				} else {
					// 提示房间号不为空
					Toast toast = Toast.makeText(mContext,
							mContext.getString(R.string.roomNumToast),
							Toast.LENGTH_LONG);
					MyApplication.toasts.add(toast);
					toast.show();
				}
			}
		});
		timesSpinner.setAdapter(mTimesAdapter);
		effectTime_spinner_from
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The spinner position is the stored hour, so position 23 ("23:00") gives
						// 23. Every position fits in a byte.
						effect_time_from = (byte) position;

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		effectTime_spinner_to
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						effect_time_to = (byte) position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		timesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Records the times spinner position. getEntries reads the spinner directly rather
				// than this field.
				times_index = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Found after the button listeners that read it were attached. They only read it when
		// clicked, by which point this assignment has run.
		roomNum_EditText = (EditText) v
				.findViewById(R.id.roomNumber_keygen_edittext);
		// Set before the listener is attached, so this call does not change cmd.
		cancelSentCode.setChecked(false);
		cancelSentCode
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Checking this box clears the clock-sync box, which fires that box's
							// listener and sets cmd to 0x02. cmd is assigned after that call, so
							// 0x30 is the final value.
							synchronizeClock.setChecked(false);
							cmd = 0x30;
						} else {
							cmd = 0x02;
						}
					}
				});
		synchronizeClock.setChecked(false);
		synchronizeClock
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Mirrors the other box: clearing the cancel box first resets cmd, and
							// 0x2F is then assigned last.
							cancelSentCode.setChecked(false);
							cmd = 0x2F;
						} else {
							cmd = 0x02;
						}
					}
				});

		return v;

	}

	private void startSharedSelectedMode() {
	}

	/**
	 * Builds two uppercase hex digits per byte, so {0x0A, 0xFF} gives "0AFF". Masking with 0xFF
	 * stops sign extension, so byte -1 gives "ff" rather than "ffffffff". Single-digit results get
	 * a leading '0'.
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase(Locale.getDefault());
		}
		return ret;
	}

	/**
	 * Single-byte form of the same conversion, so 0x05 gives "05".
	 */
	public static String bytes2HexString(byte b) {
		String ret = "";
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		ret += hex.toUpperCase(Locale.getDefault());
		return ret;
	}

	/**
	 * Required by the OnClickListener interface. The buttons use their own anonymous listeners
	 * instead.
	 */
	@Override
	// 点击按钮
	public void onClick(View v) {
	}

	/**
	 * Sets the start fields to the current moment and the end fields to the same time one day
	 * later. cal.add rolls over the month and year, so the last day of a month moves to the first
	 * day of the next. cal is left holding the end time. Hour and minute text is formatted by
	 * NfcLocker.timeModeStringByValue.
	 */
	private void initUpdateDate() {
		cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		startTextView_y.setText("" + year);
		startTextView_m.setText("" + (month + 1));
		startTextView_d.setText("" + day);
		startTextView_h.setText("" + NfcLocker.timeModeStringByValue(cal.get(Calendar.HOUR_OF_DAY)));
		startTextView_min.setText("" + NfcLocker.timeModeStringByValue(cal.get(Calendar.MINUTE)));
		startYear = year;
		startMonth = month;
		startDay = day;
		startHour = hour;
		startMinute = minute;

		cal.add(Calendar.DAY_OF_MONTH, 1);
		int year1 = cal.get(Calendar.YEAR);
		int month1 = cal.get(Calendar.MONTH);
		int day1 = cal.get(Calendar.DAY_OF_MONTH);
		int hour1 = cal.get(Calendar.HOUR_OF_DAY);
		int minute1 = cal.get(Calendar.MINUTE);
		endTextView_y.setText("" + year1);
		endTextView_m.setText("" + (month1 + 1));
		endTextView_d.setText("" + day1);
		endTextView_h.setText("" + NfcLocker.timeModeStringByValue(cal.get(Calendar.HOUR_OF_DAY)));
		endTextView_min.setText("" + NfcLocker.timeModeStringByValue(cal.get(Calendar.MINUTE)));
		endYear = year1;
		endMonth = month1;
		endDay = day1;
		endHour = hour1;
		endMinute = minute1;
	}

	/**
	 * Applies the chosen date to cal. In a daylight-saving zone it then adds the helper offset
	 * divided by 3600000 as whole hours, so an offset of 3600000 adds one hour. That addition can
	 * carry cal across midnight into the next day before updateDate copies the date.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			//daylight saving time 夏令时
			if(helper.isInDSTTimerZone()){
				cal.add(Calendar.HOUR_OF_DAY,helper.getOffset() / 3600000);
			}else{
				cal.add(Calendar.HOUR_OF_DAY,0);
			}

			updateDate();
		}

	};

	/**
	 * Applies the chosen hour and minute to cal and adds the same daylight-saving hours as the
	 * date listener. updateTime then copies only the hour and minute from cal.
	 */
	private TimePickerDialog.OnTimeSetListener timerlistener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.get(Calendar.HOUR_OF_DAY);
			cal.set(Calendar.MINUTE, minute);
			//daylight saving time 夏令时
			if(helper.isInDSTTimerZone()){
				cal.add(Calendar.HOUR_OF_DAY,helper.getOffset() / 3600000);
			}else{
				cal.add(Calendar.HOUR_OF_DAY,0);
			}

			updateTime();
		}
	};

	/**
	 * Copies the year, month and day from cal into the start or end fields, as isStartTime
	 * selects. The displayed month is month + 1.
	 */
	private void updateDate() {

		if (isStartTime) {
			startTextView_y.setText("" + cal.get(Calendar.YEAR));
			startTextView_m.setText("" + (cal.get(Calendar.MONTH) + 1));
			startTextView_d.setText("" + cal.get(Calendar.DAY_OF_MONTH));
			startYear = cal.get(Calendar.YEAR);
			startMonth = cal.get(Calendar.MONTH);
			startDay = cal.get(Calendar.DAY_OF_MONTH);
		} else {
			endTextView_y.setText("" + cal.get(Calendar.YEAR));
			endTextView_m.setText("" + (cal.get(Calendar.MONTH) + 1));
			endTextView_d.setText("" + cal.get(Calendar.DAY_OF_MONTH));
			endYear = cal.get(Calendar.YEAR);
			endMonth = cal.get(Calendar.MONTH);
			endDay = cal.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Copies the hour and minute from cal into the start or end fields, as isStartTime selects,
	 * and refreshes the matching text views.
	 */
	private void updateTime() {

		if (isStartTime) {
			startHour = cal.get(Calendar.HOUR_OF_DAY);
			startMinute = cal.get(Calendar.MINUTE);
			startTextView_h.setText("" + NfcLocker.timeModeStringByValue(startHour));
			startTextView_min.setText("" + NfcLocker.timeModeStringByValue(startMinute));
		} else {
			endHour = cal.get(Calendar.HOUR_OF_DAY);
			endMinute = cal.get(Calendar.MINUTE);
			endTextView_h.setText("" + NfcLocker.timeModeStringByValue(endHour));
			endTextView_min.setText("" + NfcLocker.timeModeStringByValue(endMinute));
		}

	}

	/**
	 * Maps the times spinner position to an entry count: position 0 gives 255, position 1 gives 2,
	 * and any other position gives 1.
	 */
	public int getEntries() {
		return (timesSpinner.getSelectedItemPosition() == 0 ? 255
				: (timesSpinner.getSelectedItemPosition() == 1 ? 2 : 1));
	}

	/**
	 * 截取byte数组 不改变原数组
	 * 
	 * @param b
	 * @param j
	 *            截取个数
	 * @param offset
	 *            起始数
	 * @return
	 */
	public static byte[] cutOutByte(byte[] b, int j, int offset) {
		// Returns null when b is empty or j is 0. Otherwise it copies j bytes starting at offset,
		// so with b of length 7, j = 3 and offset = 2, the result is b[2], b[3], b[4]. If offset +
		// j exceeds b.length, it throws ArrayIndexOutOfBoundsException.
		byte[] cuttedBytes;
		if (b.length == 0 || j == 0) {
			return cuttedBytes = null;
		}
		cuttedBytes = new byte[j];
		for (int i = 0; i < j; i++) {
			cuttedBytes[i] = b[i + offset];
		}
		return cuttedBytes;
	}

	/**
	 * @category 发送gmail
	 * @param Stringvalue
	 */
	public void SendToGmail(String Stringvalue) {
		// Sends the given text as a plain-text ACTION_SEND, with the subject taken from
		// email_subject.
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.email_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, Stringvalue);
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
	}

	/**
	 * @category send sms
	 * @param stringvalues
	 */
	public void sendFileToSMS(String stringvalues) {
		/*
		 * 利用Intent自带的短信功能
		 */
		Uri smsToUri = Uri.parse("smsto:*/");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", stringvalues);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	/**
	 * Sharing the selected files when should be calling.
	 * 
	 * @param path
	 */
	public void SendFileToGmail(String path) {
		// Attaches the file at the given path as EXTRA_STREAM and picks the MIME type from its
		// extension: ".gz" gives gzip, ".txt" gives plain text and anything else gives
		// octet-stream. The intent is shown through a chooser.
		File file = new File(path);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra("subject", file.getName());
		i.putExtra("body", "android123 - email sender");
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		if (file.getName().endsWith(".gz")) {
			i.setType("application/x-gzip");
		} else if (file.getName().endsWith(".txt")) {
			i.setType("text/plain");
		} else {
			i.setType("application/octet-stream");
		}
		startActivity(Intent.createChooser(i, getString(R.string.shareFile)));

	}

	/**
	 * Sharing the selected files when should be calling.
	 * 
	 * @param path
	 */
	public void SendFileShared(String path) {
		// The path is taken as relative to the external storage directory, and a null path does
		// nothing. The body wraps the current key text between two string resources, and the MIME
		// type follows the same extension rule as SendFileToGmail.
		if (path != null) {
			File std = Environment.getExternalStorageDirectory();
			File file = new File(std, path);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, "About your authorized code");
			i.putExtra(
					Intent.EXTRA_TEXT,
					getResources().getString(R.string.text_body_header)
							+ mKegenTxt.getText().toString()
							+ getResources().getString(R.string.text_body_w));
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			if (file.getName().endsWith(".gz")) {
				i.setType("application/x-gzip");
			} else if (file.getName().endsWith(".txt")) {
				i.setType("text/plain");
			} else {
				i.setType("application/octet-stream");
			}
			startActivity(Intent.createChooser(i, getString(R.string.shareFile)));
		}

	}

	/**
	 * Calling the system-shared plug-ins to share the file.
	 */
	private void shareApps() {
		// Shares only the current text of the key box, through a chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Authorized Code");
		intent.putExtra(Intent.EXTRA_TEXT, mKegenTxt.getText().toString());
		startActivity(Intent.createChooser(intent, getString(R.string.shareTxt)));
	}

	/**
	 * Item 0 shares the key text, and item 1 shares the file named by the last generate press.
	 * Returning false lets normal context-menu processing continue.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			shareApps();

			break;
		case 1:
			SendFileShared(SaveFileService.savepath + fileName);
		}
		return false;

	}
	

	/**
	 * Runs for any request and result code. It clears the room and key boxes, resets the spinners
	 * and check boxes, and also zeroes the hour indices and cmd directly. initUpdateDate then
	 * recreates cal and restores the default start and end times.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		roomNum_EditText.setText("");
		mKegenTxt.setText("");
		timesSpinner.setSelection(0);
		effectTime_spinner_to.setSelection(0);
		effectTime_spinner_from.setSelection(0);
		cancelSentCode.setChecked(false);
		synchronizeClock.setChecked(false);
		effect_time_from = 0;
		effect_time_to = 0;
		cmd = 0x02;
		initUpdateDate();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
