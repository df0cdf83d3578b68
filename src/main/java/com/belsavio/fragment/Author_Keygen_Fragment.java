/*
 * Builds door-lock authorization codes from a form: a four-character lock ID typed on a pop-up hex
 * keypad, a start and end time, an entry count, a daily window picked from two spinners, seven
 * weekday boxes and a command type. The bt_kegen button goes through genAuthoCode, which fills a
 * KegenFrameUtils via PayloadManager, encrypts it with the host MainActivity's nfcLocker, then
 * shows the hex text, copies it and saves it to a .txt file whose name is kept in fileName for the
 * send-file button. The bt_writetag button instead checks the same inputs and passes them raw to
 * WriteTagActivity. The start and end texts are shared by both paths and must match the sdf
 * pattern, which onActivityResult keeps when it writes picked dates back. kegenFrame stays in the
 * fragment after generation and is read again whenever mPrepareCallback is asked for a payload.
 */
package com.belsavio.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.belsavio.activity.MainActivity;
import com.belsavio.activity.MyApplication;
import com.belsavio.activity.SelectDateTimeActivity;
import com.belsavio.activity.WriteTagActivity;
import com.belsavio.frame.KegenFrameUtils;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;
import com.belsavio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xu1.demo.file.SaveFileService;

/**
 * One instance is the click listener for every form button and the lock ID field, and the check
 * listener for the two command boxes.
 */
public class Author_Keygen_Fragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	//增加的锁ID
	private EditText editText_lockid;
	//开始时间
	private EditText et_start_datetime;
	//结束时间
	private EditText et_end_datetime;
	//控码
	private EditText et_kegenText;
	//开锁次数
	private Spinner spinner_numbers;
	//有效时间起始值
	private Spinner spinner_valid_starttime;
	//有效时间截止值
	private Spinner spinner_valid_endtime;
	//开始时间自定义按钮
	private Button bt_select_startdatetime;
	//结束时间自定义按钮
	private Button bt_select_enddatetime;
	//控码生成按钮
	private Button bt_kegen;
	//授权生成并写入按钮
	private Button bt_writetag;
	//分享控码按钮
	private Button bt_share_code;
	//发送文件按钮
	private Button bt_send_file;
	//星期选择
	private CheckBox checkbox_w0;
	private CheckBox checkbox_w1;
	private CheckBox checkbox_w2;
	private CheckBox checkbox_w3;
	private CheckBox checkbox_w4;
	private CheckBox checkbox_w5;
	private CheckBox checkbox_w6;
	//星期选择布局
	private LinearLayout ll_week_repeat;
	//取消授权码
	private CheckBox cb_cancelSentCode;
	//同步时钟
	private CheckBox cb_synchronizeClock;
	private LayoutInflater layoutInflater;
	private Context mContext;
	/**
	 * Holds the last keypad popup so a new tap on the lock ID field can dismiss it before building
	 * another.
	 */
	private PopupWindow popupWindow;
	private ClipboardManager clipboard;
	/**
	 * Null until genAuthoCode succeeds; replaced on each generation and read later by
	 * mPrepareCallback.
	 */
	private KegenFrameUtils kegenFrame;
	/**
	 * 22-byte fallback returned by mPrepareCallback when no generated code is available.
	 */
	private byte[] def = new byte[22];
	/**
	 * Name of the last code file built by genAuthoCode; null until then, and the send-file button
	 * does nothing while it is null.
	 */
	private String fileName;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied from
		// the container.
		View view = inflater.inflate(R.layout.author_keygen_fragment, null);
		initView(view);
		return view;
	}
	private void initView(View v) {
		// Context, inflater and clipboard are cached here because the click handlers, keypad and
		// save code use them later.
		mContext = getActivity();
		layoutInflater = getActivity().getLayoutInflater();
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		
		editText_lockid=(EditText) v.findViewById(R.id.editText_lockid);
		et_start_datetime=(EditText) v.findViewById(R.id.et_start_datetime);
		et_end_datetime=(EditText) v.findViewById(R.id.et_end_datetime);
		et_kegenText=(EditText) v.findViewById(R.id.et_kegenText);
		spinner_numbers=(Spinner) v.findViewById(R.id.spinner_numbers);
		spinner_valid_starttime=(Spinner) v.findViewById(R.id.spinner_valid_starttime);
		spinner_valid_endtime=(Spinner) v.findViewById(R.id.spinner_valid_endtime);
		bt_select_startdatetime=(Button) v.findViewById(R.id.bt_select_startdatetime);
		bt_select_enddatetime=(Button) v.findViewById(R.id.bt_select_enddatetime);
		bt_kegen=(Button) v.findViewById(R.id.bt_kegen);
		bt_writetag=(Button) v.findViewById(R.id.bt_writetag);
		bt_share_code=(Button) v.findViewById(R.id.bt_share_code);
		bt_send_file=(Button) v.findViewById(R.id.bt_send_file);
		checkbox_w0=(CheckBox) v.findViewById(R.id.checkbox_w0);
		checkbox_w1=(CheckBox) v.findViewById(R.id.checkbox_w1);
		checkbox_w2=(CheckBox) v.findViewById(R.id.checkbox_w2);
		checkbox_w3=(CheckBox) v.findViewById(R.id.checkbox_w3);
		checkbox_w4=(CheckBox) v.findViewById(R.id.checkbox_w4);
		checkbox_w5=(CheckBox) v.findViewById(R.id.checkbox_w5);
		checkbox_w6=(CheckBox) v.findViewById(R.id.checkbox_w6);
		ll_week_repeat=(LinearLayout) v.findViewById(R.id.ll_week_repeat);
		cb_cancelSentCode=(CheckBox) v.findViewById(R.id.cb_cancelSentCode);
		cb_synchronizeClock=(CheckBox) v.findViewById(R.id.cb_synchronizeClock);
		
		cb_cancelSentCode.setOnCheckedChangeListener(this);
		cb_synchronizeClock.setOnCheckedChangeListener(this);
		// A click on the lock ID field opens the hex keypad popup rather than taking typed text.
		editText_lockid.setOnClickListener(this);
		bt_select_startdatetime.setOnClickListener(this);
		bt_select_enddatetime.setOnClickListener(this);
		bt_share_code.setOnClickListener(this);
		bt_send_file.setOnClickListener(this);
		bt_kegen.setOnClickListener(this);
		bt_writetag.setOnClickListener(this);
		// Long-press copies the shown code when there is one; returning false lets the view's own
		// long-click handling still run.
		et_kegenText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				String data=et_kegenText.getText().toString();
				if(data.length()>0){
					clipboard.setText(data);
					Toast toast=Toast.makeText(getActivity(), getActivity().getString(R.string.havePasterToast), Toast.LENGTH_LONG);
					MyApplication.toasts.add(toast);
					toast.show();
				}
				return false;
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Defaults are set here, after the views exist; the same reset runs again when
		// WriteTagActivity returns.
		initData();
	}
	/**
	 * Resets the form: first item of each spinner, no command box, all seven weekdays, empty code
	 * and lock ID, start now and end at the same clock time one day later.
	 */
	private void initData() {
		spinner_numbers.setSelection(0);
		spinner_valid_starttime.setSelection(0);
		spinner_valid_endtime.setSelection(0);
		cb_cancelSentCode.setChecked(false);
		cb_synchronizeClock.setChecked(false);
		checkbox_w0.setChecked(true);
		checkbox_w1.setChecked(true);
		checkbox_w2.setChecked(true);
		checkbox_w3.setChecked(true);
		checkbox_w4.setChecked(true);
		checkbox_w5.setChecked(true);
		checkbox_w6.setChecked(true);
		ll_week_repeat.setVisibility(View.VISIBLE);
		et_kegenText.setText("");
		editText_lockid.setText("");
		Calendar calendar = Calendar.getInstance();
		// Seconds are always shown as 00 because the sdf pattern writes them as a literal.
		et_start_datetime.setText(sdf.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		et_end_datetime.setText(sdf.format(calendar.getTime()));
	}
	/**
	 * 显示PopupWindow の软键盘
	 */
	private void showPopWindow() {
		View popView = layoutInflater.inflate(R.layout.keyboard_layout, null);
		// Every key shares keyboardOnClickListener, which tells keys apart by view ID.
		popView.findViewById(R.id.button0).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button1).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button2).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button3).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button4).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button5).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button6).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button7).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button8).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button9).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.buttona).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.buttonb).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.buttonc).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.buttond).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.buttone).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.buttonf).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button_delete).setOnClickListener(keyboardOnClickListener);
		popView.findViewById(R.id.button_ok).setOnClickListener(keyboardOnClickListener);
		// Full screen width and two-thirds of that width as height, with integer division first: a
		// width of 1080 gives 1080 / 3 * 2 = 720.
		popupWindow = new PopupWindow(popView,
				getActivity().getWindow().getDecorView().getWidth(),
				getActivity().getWindow().getDecorView().getWidth() / 3 * 2);
		// A background drawable, here transparent, together with focusable and outside-touchable
		// lets a tap outside the popup or the back key close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));  
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 在屏幕底部显示
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText_lockid:
			// Closing an earlier keypad first keeps two popups from stacking.
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
			showPopWindow();
			break;
		case R.id.bt_select_startdatetime:
			goSelectStartTime();
			break;
		case R.id.bt_select_enddatetime:
			goSelectEndTime();
			break;
		case R.id.bt_kegen:
			// A date text that fails to parse is only printed; the user sees no message.
			try {
				genAuthoCode();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.bt_writetag:
			try {
				writeAuthCodeToCard();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_share_code:
			shareApps();
			break;
		case R.id.bt_send_file:
			// If no code has been generated yet, fileName is still null and nothing is sent.
			SendFileShared(fileName == null ? null : SaveFileService.savepath+fileName);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resolves the name under the external storage root and attaches it together with a message
	 * made of a header string, the current code text and a trailing string.
	 */
	public void SendFileShared(String filename) {

		if (filename != null) {
			File file = new File(Environment.getExternalStorageDirectory(),
					filename);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "About your authorized code");
			intent.putExtra(android.content.Intent.EXTRA_TEXT,getResources().getString(R.string.text_body_header)+et_kegenText.getText().toString()+getResources().getString(R.string.text_body_w));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// 设置邮件文件附件类型  
			if (file.getName().endsWith(".gz")) {
				intent.setType("application/x-gzip");// 文件压缩包zip tar
			} 
			else if (file.getName().endsWith(".txt")) {  
				intent.setType("text/plain");// 文件文档txt
			} 
			else {  
				intent.setType("application/octet-stream");// 未知的文件类型  
			}
			startActivity(Intent.createChooser(intent, getString(R.string.shareFile)));
		}
	}
	
	/**
	 * 生成控码
	 * @throws ParseException 
	 */
	private void genAuthoCode() throws ParseException {
		// The lock ID must be exactly 4 bytes in the platform charset; the keypad allows at most 4
		// hex characters, so "1A2B" passes and "1A2" is refused.
		String roomid=editText_lockid.getText().toString();
		byte[] bytes =  roomid.getBytes();
		if(bytes.length==0 || bytes.length!=4){
			Toast toast=Toast.makeText(getActivity(), mContext.getString(R.string.roomNumToast), Toast.LENGTH_LONG);
			MyApplication.toasts.add(toast);
			toast.show();
		}else{
			String startDatetimestr=et_start_datetime.getText().toString();
			String endDatetimestr=et_end_datetime.getText().toString();
			// ParseException from text that does not match sdf propagates to onClick.
			Date startDate=sdf.parse(startDatetimestr);
			Date endDate=sdf.parse(endDatetimestr);
			// Equal start and end times are refused as well as reversed ones.
			if (!startDate.before(endDate)) {
				Toast toast=Toast.makeText(getActivity(), mContext.getString(R.string.end_after_start), Toast.LENGTH_LONG);
				MyApplication.toasts.add(toast);
				toast.show();
			}else{
				// Spinner positions go in as raw byte indices, so the item order in the spinner
				// resources decides the encoded window values.
				byte[] fromtobytes=new byte[]{(byte) spinner_valid_starttime.getSelectedItemPosition(),(byte) spinner_valid_endtime.getSelectedItemPosition()};
				// Eight binary digits: a fixed leading 1, then w6 down to w0. All boxes checked
				// gives "11111111" = 255; only w0 gives "10000001" = 129.
				String weekselectstr="1"+(checkbox_w6.isChecked()?"1":"0")+(checkbox_w5.isChecked()?"1":"0")+(checkbox_w4.isChecked()?"1":"0")+(checkbox_w3.isChecked()?"1":"0")+(checkbox_w2.isChecked()?"1":"0")+(checkbox_w1.isChecked()?"1":"0")+(checkbox_w0.isChecked()?"1":"0");
				int weekint = Integer.parseInt(weekselectstr, 2);
				// The cast keeps the low 8 bits, so 255 becomes -1 as a signed byte with the same
				// bit pattern.
				byte[] weekbytes=new byte[]{(byte) weekint};
				kegenFrame=(KegenFrameUtils) PayloadManager.getKegenFramePayloadData(getActivity(),
						bytes,
						getEntries(),
						getCommand(),
						fromtobytes,
						weekbytes,
						R.string.roomNumToast);
				// Calendar.MONTH is zero-based, so the month reaches PayloadManager as 0 to 11;
				// minutes are passed and seconds are not.
				Calendar calendar=Calendar.getInstance(Locale.getDefault());
				calendar.setTime(startDate);
				PayloadManager.setStartTime(kegenFrame,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
				calendar.setTime(endDate);
				PayloadManager.setEndTime(kegenFrame,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));

				//属性加密并返回一个加密后的byte数组
				byte[] framePayload = ((MainActivity)getActivity()).nfcLocker.encryptKegen(kegenFrame.getUtilBytes(),true);				
				String cyText=Utils.bytes2HexString(framePayload);

				et_kegenText.setText(cyText);
				// The file below is written from the clipboard text, so it holds this same code,
				// trimmed.
				clipboard.setText(cyText);
				Toast toast=Toast.makeText(getActivity(), getActivity().getString(R.string.havePasterToast), Toast.LENGTH_LONG);
				MyApplication.toasts.add(toast);
				toast.show();
				SaveFileService saver = new SaveFileService(mContext);

				try {
					// The month value is treated as zero-based: 0 to 8 become "01" to "09", 9 to
					// 11 become "10" to "12".
					int month = Utils.getCalendaValue("month");
					String monthStr =null;
					if(month<=8){
						monthStr = "0"+String.valueOf(month+1);
					}else{
						monthStr=String.valueOf(month+1);
					}
					// Name is year, month, day, hour, minute, second and device ID joined with no
					// separators, then ".txt"; only the month is padded, so hour 9 and minute 5
					// give "95".
					fileName =String.valueOf(Utils.getCalendaValue("year"))+""+monthStr
							+""+String.valueOf(Utils.getCalendaValue("day"))+""+String.valueOf(Utils.getCalendaValue("hour"))+
							String.valueOf(Utils.getCalendaValue("minute"))+""+String.valueOf(Utils.getCalendaValue("second"))+
					String.valueOf(Utils.getDeviceId(mContext))+".txt";
					saver.saveToSdCard(fileName, clipboard.getText().toString().trim(),SaveFileService.path);
				} catch (IOException e) {
					// A failed save only shows a toast; the code stays on screen and on the
					// clipboard.
					Toast toaster=Toast.makeText(mContext, "save to sdcard error", Toast.LENGTH_LONG);
					MyApplication.toasts.add(toaster);
					toaster.show();
					e.printStackTrace();
				}

				
			}
		}
	}
	
	/**
	 * 生成控码并写入NFC Tag
	 * @throws ParseException 
	 */
	private void writeAuthCodeToCard() throws ParseException {
		// Clock synchronization codes can only be generated as text, not written to a tag from
		// here.
		if(cb_synchronizeClock.isChecked()){
			Toast.makeText(getActivity(), R.string.not_support_clock, Toast.LENGTH_LONG).show();
		}else{
			String roomid=editText_lockid.getText().toString();
			byte[] bytes =  roomid.getBytes();
			// Same lock ID and date checks as genAuthoCode, so both buttons refuse the same input.
			if(bytes.length==0 || bytes.length!=4){
				Toast toast=Toast.makeText(getActivity(), mContext.getString(R.string.roomNumToast), Toast.LENGTH_LONG);
				MyApplication.toasts.add(toast);
				toast.show();
			}else{
				String startDatetimestr=et_start_datetime.getText().toString();
				String endDatetimestr=et_end_datetime.getText().toString();
				Date startDate=sdf.parse(startDatetimestr);
				Date endDate=sdf.parse(endDatetimestr);
				if (!startDate.before(endDate)) {
					Toast toast=Toast.makeText(getActivity(), mContext.getString(R.string.end_after_start), Toast.LENGTH_LONG);
					MyApplication.toasts.add(toast);
					toast.show();
				}else{
					// The raw inputs are passed as extras instead of a built frame; the keys must
					// match what WriteTagActivity reads.
					Intent intent=new Intent(getActivity(), WriteTagActivity.class);
					// Put as byte extras, so they must be read back as bytes, not ints.
					intent.putExtra("effect_time_from", (byte) spinner_valid_starttime.getSelectedItemPosition());
					intent.putExtra("effect_time_to", (byte) spinner_valid_endtime.getSelectedItemPosition());
					intent.putExtra("roomid", roomid);
					intent.putExtra("entries", getEntries());
					intent.putExtra("cmd", getCommand());
					String weekselectstr="1"+(checkbox_w6.isChecked()?"1":"0")+(checkbox_w5.isChecked()?"1":"0")+(checkbox_w4.isChecked()?"1":"0")+(checkbox_w3.isChecked()?"1":"0")+(checkbox_w2.isChecked()?"1":"0")+(checkbox_w1.isChecked()?"1":"0")+(checkbox_w0.isChecked()?"1":"0");
					// Same weekday mask as in genAuthoCode, but sent as an int from 128 to 255
					// instead of a byte.
					intent.putExtra("week", Integer.parseInt(weekselectstr, 2));
					Calendar calendar=Calendar.getInstance(Locale.getDefault());
					calendar.setTime(startDate);
					intent.putExtra("startYear",calendar.get(Calendar.YEAR));
					// Months are sent zero-based as Calendar gives them.
					intent.putExtra("startMonth",calendar.get(Calendar.MONTH));
					intent.putExtra("startDay",calendar.get(Calendar.DAY_OF_MONTH));
					intent.putExtra("startHour",calendar.get(Calendar.HOUR_OF_DAY));
					intent.putExtra("startMinute",calendar.get(Calendar.MINUTE));
					calendar.setTime(endDate);
					intent.putExtra("endYear",calendar.get(Calendar.YEAR));
					intent.putExtra("endMonth",calendar.get(Calendar.MONTH));
					intent.putExtra("endDay",calendar.get(Calendar.DAY_OF_MONTH));
					intent.putExtra("endHour",calendar.get(Calendar.HOUR_OF_DAY));
					intent.putExtra("endMinute",calendar.get(Calendar.MINUTE));
					// Any result for request 104 resets the whole form through onActivityResult.
					startActivityForResult(intent,104);
				}
			}
		}
		
	}
	/**
	 * 获得控码生成选项[控制码 或 取消码 或 时钟同步码 ]
	 */
	private int getCommand() {
		int cmd=2;
		if(cb_cancelSentCode.isChecked()){
			cmd=0x30;
		}else if(cb_synchronizeClock.isChecked()){
			cmd=0x2F;
		}
		return cmd;
	}
	/**
	 * 获得控码开锁次数
	 */
	public int getEntries(){
		int i=1;
		if(spinner_numbers.getSelectedItemPosition()==0){
			i=255;
		}else if(spinner_numbers.getSelectedItemPosition()==1){
			i=2;
		}
		return i;
	}
	/**
	 * 跳转到选择开始日期
	 */
	private void goSelectStartTime(){
		Intent intent=new Intent(getActivity(),SelectDateTimeActivity.class);
		// SelectDateTimeActivity is told which result code to return; onActivityResult pairs 202
		// with request 102 and 203 with request 103.
		intent.putExtra("resultcode", 202);
		startActivityForResult(intent, 102);
	}
	/**
	 * 跳转到选择结束日期
	 */
	private void goSelectEndTime(){
		Intent intent=new Intent(getActivity(),SelectDateTimeActivity.class);
		intent.putExtra("resultcode", 203);
		startActivityForResult(intent, 103);
	}
	/**
	 * 分享控码
	 */
	private void shareApps() {
		// Does nothing while no code is shown.
		String datastr=et_kegenText.getText().toString();
		if(!TextUtils.isEmpty(datastr)){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Auth Code");
			intent.putExtra(Intent.EXTRA_TEXT, datastr);
			startActivity(Intent.createChooser(intent, getString(R.string.authcode_share_title)));
		}
	}
	/**
	 * Both request and result codes must match before a picked date is used, so a cancelled pick
	 * leaves the text unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择开始日期
		if(requestCode==102 && resultCode==202){
			if(data!=null){
				int year=data.getIntExtra("year", 0);
				// The month extra is zero-based and becomes 1 to 12; every field is padded to two
				// digits and seconds are fixed at 00 so the text parses with sdf. Month extra 2,
				// day 5, hour 9 and minute 7 give "-03-05 09:07:00".
				int month=data.getIntExtra("month", 0)+1;
				int day=data.getIntExtra("day", 0);
				int hour=data.getIntExtra("hour", 0);
				int minute=data.getIntExtra("minute", 0);
				et_start_datetime.setText(year+"-"+((month<10)?("0"+month):month)+"-"+((day<10)?("0"+day):day)+" "+((hour<10)?("0"+hour):hour)+":"+((minute<10)?("0"+minute):minute)+":00");
			}
		//选择结束日期
		}else if(requestCode==103 && resultCode==203){
			if(data!=null){
				int year=data.getIntExtra("year", 0);
				int month=data.getIntExtra("month", 0)+1;
				int day=data.getIntExtra("day", 0);
				int hour=data.getIntExtra("hour", 0);
				int minute=data.getIntExtra("minute", 0);
				et_end_datetime.setText(year+"-"+((month<10)?("0"+month):month)+"-"+((day<10)?("0"+day):day)+" "+((hour<10)?("0"+hour):hour)+":"+((minute<10)?("0"+minute):minute)+":00");
			}
		//重新初始化界面
		}else if(requestCode==104){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_cancelSentCode:
			if(isChecked){
				cb_synchronizeClock.setChecked(false);
			}
			break;
		case R.id.cb_synchronizeClock:
			if(isChecked){
				cb_cancelSentCode.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 软键盘响应事件
	 */
	private View.OnClickListener keyboardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.button_ok){
				if(popupWindow!=null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}else if(editText_lockid!=null){
				String lockidtext=editText_lockid.getText().toString();
				if(v.getId()==R.id.button_delete){
					if(!TextUtils.isEmpty(lockidtext)){
						lockidtext=lockidtext.substring(0,lockidtext.length()-1);
						editText_lockid.setText(lockidtext);
					}
				}else{
					// The cap of 4 characters matches the 4-byte lock ID check; extra key presses
					// are ignored.
					if(lockidtext.length()<4){
						switch (v.getId()) {
						case R.id.button1:
							editText_lockid.setText(lockidtext+"1");
							break;
						case R.id.button2:
							editText_lockid.setText(lockidtext+"2");
							break;
						case R.id.button3:
							editText_lockid.setText(lockidtext+"3");
							break;
						case R.id.button4:
							editText_lockid.setText(lockidtext+"4");
							break;
						case R.id.button5:
							editText_lockid.setText(lockidtext+"5");
							break;
						case R.id.button6:
							editText_lockid.setText(lockidtext+"6");
							break;
						case R.id.button7:
							editText_lockid.setText(lockidtext+"7");
							break;
						case R.id.button8:
							editText_lockid.setText(lockidtext+"8");
							break;
						case R.id.button9:
							editText_lockid.setText(lockidtext+"9");
							break;
						case R.id.button0:
							editText_lockid.setText(lockidtext+"0");
							break;
						case R.id.buttona:
							editText_lockid.setText(lockidtext+"A");
							break;
						case R.id.buttonb:
							editText_lockid.setText(lockidtext+"B");
							break;
						case R.id.buttonc:
							editText_lockid.setText(lockidtext+"C");
							break;
						case R.id.buttond:
							editText_lockid.setText(lockidtext+"D");
							break;
						case R.id.buttone:
							editText_lockid.setText(lockidtext+"E");
							break;
						case R.id.buttonf:
							editText_lockid.setText(lockidtext+"F");
							break;
						}
					}
				}
			}
		}
	};
	/**
	 * A field initializer, so it is set when the fragment is constructed, before onCreateView and
	 * initData use it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.getDefault());
	/**
	 * Reads kegenFrame and the code field only when it is called, so it always reflects the latest
	 * generated code.
	 */
	public NfcLocker.PrepareMessageCallBack mPrepareCallback = new NfcLocker.PrepareMessageCallBack() {

		@Override
		public byte[] onPreparePayload() {
			// A code is only served when one was generated here and the text field holds more
			// than 16 characters. Otherwise the 22-byte def array is returned. The field can
			// hold text without a code, restored after recreation or typed.
			if(kegenFrame!=null && et_kegenText.getText()!=null && et_kegenText.getText().toString().length()>16){
			    // The unencrypted frame bytes are passed, not the hex text; this needs an attached
			    // MainActivity host.
			    return ((MainActivity)getActivity()).nfcLocker.cutDataFromKeygen(kegenFrame.getUtilBytes());
			}else{
				return def;
			}
		}
	};
}
