/*
 * Lets the user set a daily time window and a weekday repeat pattern for a timer, and hands them
 * to the NFC layer as a payload. onCreate wires the views, the switch and repeat listeners, and
 * registers a callback with the shared NfcLocker that builds the payload when asked. The time
 * picker dialogs write BCD start and end times into startBcd and endBcd. The weekday boxes hold
 * their own checked state, and isClosed mirrors the timer switch. When the callback runs, it reads
 * all of that state, packs the weekdays into one bitmask, and sends zeros instead if the timer is
 * switched off.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLockManager;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;
import com.belsavio.util.ByteConvert;
import com.belsavio.util.Utils;

import java.util.Calendar;

public class TimerActivity extends Activity{
	
	private Switch timeSwitcher;
	/**
	 * Keeps isClosed equal to the inverse of the timer switch and enables the start, end and
	 * repeat controls only while the switch is on. Turning the switch off does not clear the
	 * picked times or the weekday boxes; onPreparePayload zeroes them in the sent data instead.
	 */
	private  class MyOnCheckeChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				isClosed = false;
				startBtn.setEnabled(true);
				endBtn.setEnabled(true);
				repeatBtn.setEnabled(true);
			}
			else{
				isClosed = true;
				startBtn.setEnabled(false);
				endBtn.setEnabled(false);
				repeatBtn.setEnabled(false);
			}
		}
		
	}
	/**
	 * Turning repeat on taps today's weekday box and shows the weekday grid. Turning it off taps
	 * that box again, then clears all seven boxes and hides the grid.
	 */
	private  class RepeatCheckedListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				// The result minus one indexes checkeditems, so Utils.getCalendaValue("weekday")
				// must return 1 to 7, where 1 selects sun. Any other value throws
				// ArrayIndexOutOfBoundsException.
				int week = Utils.getCalendaValue("weekday") -1 ;
				checkeditems[week].performClick();
				tableLayout1.setVisibility(View.VISIBLE);
			}else{
				int week = Utils.getCalendaValue("weekday") -1 ;
				checkeditems[week].performClick();
				// Runs after the tap, so every day ends up unchecked whatever the tap toggled.
				clearChecked();
				tableLayout1.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * Unchecks all seven boxes and puts the unchecked image under each one, matching what the
		 * onClickWeekday handlers show for an unchecked day. setBounds is required because
		 * setCompoundDrawables draws with the drawable's own bounds.
		 */
		private void clearChecked(){
			Drawable imgOff = getResources().getDrawable(android.R.drawable.checkbox_off_background);
			imgOff.setBounds(0, 0, imgOff.getMinimumWidth(), imgOff.getMinimumHeight());
			sun.setChecked(false);
			sun.setCompoundDrawables(null, null, null, imgOff);
			mon.setChecked(false);
			tue.setChecked(false);
			wed.setChecked(false);
			thu.setChecked(false);
			fri.setChecked(false);
			sat.setChecked(false);
			mon.setCompoundDrawables(null, null, null, imgOff);
			tue.setCompoundDrawables(null, null, null, imgOff);
			wed.setCompoundDrawables(null, null, null, imgOff);
			thu.setCompoundDrawables(null, null, null, imgOff);
			fri.setCompoundDrawables(null, null, null, imgOff);
			sat.setCompoundDrawables(null, null, null, imgOff);
		}
		
	}
	private Spinner starttime;
	private Spinner endtime;
	/**
	 * Rebuilt on every payload build. Slots 0 to 6 are Sunday to Saturday and slot 7 is the repeat
	 * flag; see initRepeatValue.
	 */
	private int[] repeatIndex = new  int[8];
	private CheckedTextView sun;
	private CheckedTextView mon;
	private CheckedTextView tue;
	private CheckedTextView wed;
	private CheckedTextView thu;
	private CheckedTextView fri;
	private CheckedTextView sat;
	private byte weektimerbyte;
	
	private  CheckBox repeatBtn;
	private NfcAdapter mNfcAdapter;
	private byte[] payload;
	private byte[] resource;
	private final String SHAREKEY="CUSTOMNEW";
	private boolean isase = true;
	NfcLockManager mNfcManager;
	NfcLocker nfcLocker;
	private Calendar cal;
	private TableLayout tableLayout1;
	private int weektimer;
	private  Button startBtn;
	private  Button endBtn;
	/**
	 * Start and end times as {minute, hour} in BCD. Both stay {0, 0} until a time is picked, and
	 * that is what gets sent before any pick.
	 */
	byte[] startBcd = new byte[2];
	byte[] endBcd = new byte[2];
	private int endtimeindex = 0;
	/**
	 * True while the timer switch is off. It starts false to match the switch, which onCreate
	 * turns on before attaching its listener.
	 */
	private boolean isClosed = false;
	private int starttimeindex =0 ;
	
	/**
	 * 25 entries from 00:00 to 24:00; the spinner position is stored as starttimeindex, while the
	 * payload uses startBcd from the time picker instead.
	 */
	private  String[] start_selector = new String[]{
			"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00",
			"09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00",
			"18:00","19:00","20:00","21:00","22:00","23:00","24:00"
	};
	private String[] end_selector = new String[] {
			"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00",
			"09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00",
			"18:00","19:00","20:00","21:00","22:00","23:00","24:00"
	};
	
	byte[] bytesIds = new byte[7];
	
	/**
	 * Sunday-first, so it can be indexed by weekday number minus one. onCreate rebuilds it once
	 * the views exist, because the fields are still null when this initializer runs.
	 */
	private CheckedTextView[] checkeditems = new CheckedTextView[7];
	private int cmd_unlock_mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		
		// Both time pickers reuse this calendar and each pick writes into it, so the next dialog
		// opens at the last picked time rather than the current time.
		cal = Calendar.getInstance();
		
		tableLayout1 = (TableLayout)findViewById(R.id.tableLayout1);
		startBtn = (Button)findViewById(R.id.starttimebtn);
		endBtn = (Button)findViewById(R.id.endtimebtn);
		sun = (CheckedTextView)findViewById(R.id.checked0);
		mon  = (CheckedTextView)findViewById(R.id.checked1);
		tue = (CheckedTextView)findViewById(R.id.checked2);
		wed = (CheckedTextView)findViewById(R.id.checked3);
		thu = (CheckedTextView)findViewById(R.id.checked4);
		fri = (CheckedTextView)findViewById(R.id.checked5);
		sat = (CheckedTextView)findViewById(R.id.checked6);
		repeatBtn=(CheckBox)findViewById(R.id.repeatBtn);

		checkeditems = new CheckedTextView[]{sun,mon,tue,wed,thu,fri,sat};
		starttime = (Spinner)findViewById(R.id.starttime);
		endtime =(Spinner)findViewById(R.id.endtime);
		starttime.setAdapter(mStartTimeFromAdapter);
		endtime.setAdapter(mEndTimeFromAdapter);
		
		timeSwitcher = (Switch)findViewById(R.id.timerSwitcher);
		// The switch is turned on before its listener is attached, so the listener does not fire
		// here. isClosed keeps its default false and the time controls start enabled.
		timeSwitcher.setChecked(true);
		timeSwitcher.setOnCheckedChangeListener(new MyOnCheckeChangeListener());
		
		
		repeatBtn.setOnCheckedChangeListener(new RepeatCheckedListener());
		
		// Hides the weekday grid unless the repeat box is already checked; after this,
		// RepeatCheckedListener controls its visibility.
		if(!repeatBtn.isChecked())
			tableLayout1.setVisibility(View.INVISIBLE);
		
		if(!timeSwitcher.isChecked()){
			startBtn.setEnabled(false);
			endBtn.setEnabled(false);
			repeatBtn.setEnabled(false);
		}
		starttime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				starttimeindex = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		endtime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				endtimeindex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// The locker comes from the app-wide NfcLockManager and is bound to this activity with
		// initNfc before its listeners and options are set.
		mNfcManager = NfcLockManager.getInstance(getApplicationContext());
		nfcLocker = mNfcManager.getNfcLocker();
		nfcLocker.initNfc(this);
		// Reports the result of an NFC exchange to the user; sucess and failed each show their own
		// fixed toast message.
		nfcLocker.setLockListener(new NfcLocker.LockListener() {
			
			@Override
			public void sucess() {
				Toast.makeText(getApplicationContext(), "\ufffd\u0279\ufffd", 1200).show();
			}
			
			@Override
			public void failed() {
				Toast.makeText(getApplicationContext(), "\u02a7\ufffd\ufffd", 1200).show();
			}
		});
		nfcLocker.setEncrypt(true);
		nfcLocker.setInitial(false);
		// nfcLocker calls this to get the bytes to send. It reads the current switch, picker and
		// weekday state on each call, so any change made after onCreate is included.
		nfcLocker.setPrepareMessageCallBack(new NfcLocker.PrepareMessageCallBack() {
			
			@Override
			public byte[] onPreparePayload() {
				int cmd = Utils.CMD_TIMER[0];
				repeatIndex = new int[8];
				initRepeatValue();
				// one bit per weekday (Sunday = bit 0), bit 7 set when not repeating
				weektimer = weektimer & 0;
				// Example: Monday and Wednesday checked with repeat on gives repeatIndex
				// {0,1,0,1,0,0,0,0}, so weektimer = 0x02 | 0x08 = 0x0A. With repeat off and no day
				// checked, only bit 7 is set, giving 0x80. The shift binds tighter than the OR, so
				// each entry lands on its own bit.
				for(int i=0;i<repeatIndex.length;i++){
					weektimer = weektimer | repeatIndex[i] << i;
				}
				
				// When the timer switch is off, all fields are sent as zero regardless of what
				// was picked, so a disabled timer is sent as an all-zero schedule. The picked
				// times stay for when the switch is turned on again.
				byte[] sendStart = startBcd.clone();
				byte[] sendEnd = endBcd.clone();
				if(isClosed){
					weektimer = 0;
					sendStart[0] = 0;
					sendStart[1] = 0;
					sendEnd[0] = 0;
					sendEnd[1] = 0;
				}
				nfcLocker.setIdsChar('J');
				// cmd is the first entry of Utils.CMD_TIMER. The returned bytes are what
				// PayloadManager builds from the command, the two BCD times and the weekday mask.
				return PayloadManager.getTimerData(getApplicationContext(),cmd,sendStart,sendEnd, weektimer).getUtilBytes();
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Copies the seven weekday boxes into repeatIndex as 1 or 0. Slot 7 is inverted: it is 1 when
	 * the repeat box is unchecked.
	 */
	private void initRepeatValue(){
		
			repeatIndex[0] = sun.isChecked() ? 1 : 0;
			repeatIndex[1] = mon.isChecked() ? 1 : 0;
			repeatIndex[2] = tue.isChecked() ? 1 : 0;
			repeatIndex[3] = wed.isChecked() ? 1 : 0;
			repeatIndex[4] = thu.isChecked() ? 1 : 0;
			repeatIndex[5] = fri.isChecked() ? 1 : 0;
			repeatIndex[6] = sat.isChecked() ? 1 : 0;
			repeatIndex[7] = repeatBtn.isChecked() ? 0 : 1;
	}
	
	
	/**
	 * Toggles the tapped day box and puts the matching checked or unchecked image below its text.
	 * The image bounds must be set for setCompoundDrawables to draw it. The handlers for the other
	 * six days below do the same for their own day.
	 */
	public void onClickWeekdaySun(View v){
		
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Same toggle as onClickWeekdaySun, for Monday.
	 */
	public void onClickWeekdayMon(View v){
		
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Same toggle, for Tuesday.
	 */
	public void onClickWeekdayTue(View v){
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Same toggle, for Wednesday.
	 */
	public void onClickWeekdayWed(View v){
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Same toggle, for Thursday.
	 */
	public void onClickWeekdayThu(View v){
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Same toggle, for Friday.
	 */
	public void onClickWeekdayFri(View v){
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Same toggle, for Saturday.
	 */
	public void onClickWeekdaySat(View v){
		boolean checkedstate = ((CheckedTextView)v).isChecked()?false:true;
		((CheckedTextView)v).setChecked(checkedstate);
		
		Drawable img;
		if(checkedstate)
			img = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		else
			img = getResources().getDrawable(android.R.drawable.checkbox_off_background);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		
		((CheckedTextView)v).setCompoundDrawables(null, null, null, img);
	}
	/**
	 * Supplies start_selector to the start spinner. Each row is a new 22sp black TextView on a
	 * transparent background, and convertView is not reused. getItem returns null and getItemId
	 * returns 0, so the selected position is the only value the spinner reports.
	 */
	BaseAdapter mStartTimeFromAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView  textView = new TextView(TimerActivity.this);
			textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			textView.setText(start_selector[position]);
			textView.setTextSize(22);
			textView.setTextColor(getResources().getColor(android.R.color.black));
			return textView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return start_selector.length;
		}
	};

	
	/**
	 * Works like mStartTimeFromAdapter, but over end_selector for the end spinner.
	 */
	BaseAdapter mEndTimeFromAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView  textView = new TextView(TimerActivity.this);
			textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			textView.setText(end_selector[position]);
			textView.setTextSize(22);
			textView.setTextColor(getResources().getColor(android.R.color.black));
			return textView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return end_selector.length;
		}
	};
	/**
	 * Marks the next pick as a start time, then shows a 24-hour dialog preset from cal. The shared
	 * TimeListener reads isStartTime to decide which fields to fill.
	 */
	public void onClickStart(View v){
		isStartTime = true;
		new TimePickerDialog(TimerActivity.this, mtimeListener, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), true).show();
	}
	/**
	 * Marks the next pick as an end time before showing the same dialog.
	 */
	public void onClickEnd(View v){
		isStartTime = false;
		new TimePickerDialog(TimerActivity.this, mtimeListener, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), true).show();
	}
	/**
	 * Last picked hours and minutes. They start at 0, so an end of 00:00 picked before any start
	 * time counts as equal to the start.
	 */
	int startHour,startMin;
	int endHour,endMin;
	private TimePickerDialog.OnTimeSetListener mtimeListener =new TimeListener();
	private boolean isStartTime = false;
	/**
	 * A single listener serves both dialogs; isStartTime, set just before each dialog is shown,
	 * decides whether the start or the end fields are written.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// Reading the hour and minute back from cal gives the values the dialog reported, and
			// leaves cal holding them for the next dialog.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);

			if(isStartTime){
				startHour = cal.get(Calendar.HOUR_OF_DAY);
				startMin = cal.get(Calendar.MINUTE);
				// Minute goes in byte 0 and hour in byte 1, both BCD-encoded; for 13:05,
				// startBcd = {0x05, 0x13}.
				startBcd[0] = ByteConvert.HexToBcd(startMin);
				startBcd[1] = ByteConvert.HexToBcd(startHour);
				startBtn.setText(NfcLocker.timeModeStringByValue(startHour)+":"+NfcLocker.timeModeStringByValue(startMin));
			}else{
				endHour = cal.get(Calendar.HOUR_OF_DAY);
				endMin = cal.get(Calendar.MINUTE);
				// Equal start and end only raise a toast; the end bytes and button text below are
				// still updated.
				if(endHour == startHour && endMin == startMin){
					Toast.makeText(getApplicationContext(), "invalid input,please try it again", 500).show();
				}
				// Uses the same {minute, hour} BCD order as startBcd; for 07:30, endBcd = {0x30,
				// 0x07}.
				endBcd[0] = ByteConvert.HexToBcd(endMin);
				endBcd[1] = ByteConvert.HexToBcd(endHour);
				endBtn.setText(NfcLocker.timeModeStringByValue(endHour)+":"+NfcLocker.timeModeStringByValue(endMin));
			}
			
		}
	}
	
}
