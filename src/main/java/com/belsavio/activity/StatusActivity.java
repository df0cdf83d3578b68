/*
 * Shows lock status read from an NFC tag. onCreate takes the shared NfcLocker from the
 * NfcLockManager singleton and registers a status listener that copies the locker's time stamp,
 * weekday, id, lock and unlock times, delay, battery level and repeat days into text views.
 * onResume hands the launching intent to getMessageFromDevice only when it carries an NDEF or tech
 * discovery action. The views are looked up at the end of onCreate, after the listener is
 * registered; the listener reads them only when it is invoked. An "opentype" extra of 0, the
 * default, shows the hint panel, and any other value hides it. onDestroy clears
 * CommonConstant.isOpen.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLockManager;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.util.CommonConstant;

public class StatusActivity extends Activity implements View.OnClickListener {

	private int mRecordsNum = 0;
	private TextView weekTxt, weektimerTxt;
	private TextView timeStampTxt, lockIdTxt, locktimeTxt, unlocktimeTxt, delayTxt,batteryLevelTextView;
	/**
	 * Index 0 is Sunday; these names are replaced in onCreate by the weekday_str_array resource,
	 * so the listener uses the localized array.
	 */
	private String[] weekStr = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday","Saturday" };
	private TextView InformationTextView;
	private NdefRecord[] records;
	private NfcLockManager mManager;
	private NfcLocker mLocker;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver);
		findViewById(R.id.iv_back).setOnClickListener(this);
		int openType = getIntent().getIntExtra("opentype", 0);
		View linear_hint = findViewById(R.id.linear_hint);
		if(openType == 0){
			linear_hint.setVisibility(View.VISIBLE);
		}else {
			linear_hint.setVisibility(View.GONE);
		}
		this.mManager = NfcLockManager.getInstance(getApplicationContext());
		this.mLocker = this.mManager.getNfcLocker();

		this.mLocker.setOnStatusListener(new NfcLocker.onStatusListener() {
			
			@Override
			public void onStatusChange() {
				if (StatusActivity.this.mLocker.getCurrentLockSystemTime() != null)
				{
					timeStampTxt
							.setText(" " + mLocker.getCurrentLockSystemTime());
				}

				// Values of 7 and above leave the weekday text unchanged instead of indexing past
				// the week names.
				if (mLocker.getWeekday() < 7) {
					weekTxt.setText(weekStr[mLocker.getWeekday()]);
				}

				lockIdTxt.setText(" " + mLocker.getlockId());
				locktimeTxt.setText(" " + mLocker.getlocktime());

				unlocktimeTxt.setText(" " + mLocker.getunlocktime());
				delayTxt.setText(" " + mLocker.getdelayRemain());
				batteryLevelTextView.setText(" " + mLocker.getBatteryLevel());

				byte[] weekindex = mLocker.getweekIndex();
				// Arrays of up to seven flags are listed by day name, arrays of eight or more are
				// shown as not repeating, and a null array also clears the lock and unlock times
				// to the info_null text.
				if ((weekindex != null) && (weekindex.length <= 7)) {
					// Reverse the order of the week flags before mapping them to day names
					byte[] week = new byte[weekindex.length];
					// The last flag maps to Sunday. For example, {1,0,0,0,0,0,0} reverses so that
					// week[6] is 1, which shows "Saturday".
					for (int j = 0; j < weekindex.length; j++) {
						week[j] = weekindex[(weekindex.length - j - 1)];
					}

					if (week != null) {
						// Filled afresh on each status, so a resume shows no day twice.
						weektimerTxt.setText("");
						// The loop covers only as many days as there are flags, so a three-flag
						// array can name only Sunday through Tuesday.
						for (int k = 0; k < weekindex.length; k++) {
							if (week[k] == 0x01) {
								weektimerTxt.append(" " + weekStr[k]);
								// Breaks the line after a selected day at index 2, 4 or 6
								// (Tuesday, Thursday or Saturday), so long selections wrap across
								// lines.
								if ((k % 2 == 0) && (k > 0)) {
									weektimerTxt.append("\n");
								}
							}
						}
					}

				} else if ((weekindex != null)&& (weekindex.length >= 8)) {
					weektimerTxt.setText(getResources().getString(R.string.status_repeatly_week_unrepeatly));
				} else {
					weektimerTxt.setText(getResources().getString(R.string.status_repeatly_week_unrepeatly));
					unlocktimeTxt.setText(" "+ getResources().getString(R.string.info_null));
					locktimeTxt.setText(" "+ getResources().getString(R.string.info_null));
				}
			}
		});
		// Must run before any status arrives, because the listener indexes weekStr.
		weekStr = getResources().getStringArray(R.array.weekday_str_array);
		
		 lockIdTxt = (TextView) findViewById(R.id.lockId);
		 delayTxt = (TextView) findViewById(R.id.lockdelay);
		 locktimeTxt = (TextView) findViewById(R.id.startlocktime);
		 unlocktimeTxt = (TextView) findViewById(R.id.releaseLocktime);
		 weektimerTxt = (TextView) findViewById(R.id.weektimer);
		 timeStampTxt = (TextView) findViewById(R.id.locktimestamp);
		 weekTxt = (TextView) findViewById(R.id.week);
		 batteryLevelTextView = (TextView) findViewById(R.id.batterylevel);
		 
		 
	}

	@Override
	protected void onDestroy() {
		CommonConstant.isOpen = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getIntent returns the launching intent, so every resume parses the same tag data again;
		// a plain launch leaves the views as laid out.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
			
			// The string resource ids are passed so the locker can produce delay and battery texts
			// from this app's resources.
			this.mLocker.getMessageFromDevice(getIntent(), R.string.disableDelay, R.string.normalDelay, R.string.ManuallyDelay, 
					R.string.minPexi, R.string.nobatteryLevel);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
