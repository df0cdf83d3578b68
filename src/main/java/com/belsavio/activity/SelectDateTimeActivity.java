/*
 * Lets the user pick a date and a 24-hour time and returns them to the caller as int extras
 * "year", "month", "day", "hour" and "minute". The caller can pass a "resultcode" extra, which
 * defaults to RESULT_OK, and confirming echoes that code back so one picker can answer different
 * requests. The back view finishes with no result, so the caller sees RESULT_CANCELED and no data.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belsavio.janitor.R;

public class SelectDateTimeActivity extends Activity implements View.OnClickListener {
	private DatePicker datePicker_date;
	private TimePicker timePicker_time;
	/**
	 * Result code reported on confirm, replaced in onCreate by the caller's "resultcode" extra
	 * when present.
	 */
	private int resultCode = RESULT_OK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date_time);
		Intent intent = getIntent();
		if (intent != null) {
			resultCode = intent.getIntExtra("resultcode", RESULT_OK);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.bt_datatime_confirm).setOnClickListener(this);
		datePicker_date = (DatePicker) findViewById(R.id.datePicker_date);
		// Hides the calendar so only the date spinners are shown.
		datePicker_date.setCalendarViewShown(false);
		timePicker_time = (TimePicker) findViewById(R.id.timePicker_time);
		timePicker_time.setIs24HourView(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			goBack();
			break;
		case R.id.bt_datatime_confirm:
			selectConfirm();
			break;
		}
	}
	
	private void selectConfirm() {
		Intent resultIntent = new Intent();
			resultIntent.putExtra("year", datePicker_date.getYear());
			// DatePicker months are zero-based, so January is sent as 0 and December as 11.
			resultIntent.putExtra("month", datePicker_date.getMonth());
			resultIntent.putExtra("day", datePicker_date.getDayOfMonth());
			// getCurrentHour gives 0 to 23, so 3 pm is sent as 15.
			resultIntent.putExtra("hour", timePicker_time.getCurrentHour());
			resultIntent.putExtra("minute", timePicker_time.getCurrentMinute());
	      setResult(resultCode,resultIntent);
				finish();
	}

	private void goBack() {
		finish();
	}
}
