/*
 * Lets the user pick an unlock delay from a radio group and supplies it to the NFC layer when a
 * message is prepared. Choosing a button stores the matching time byte in
 * cmd_unlock_mode_timevalue and writes the choice's index to shared preferences. Later,
 * mPrepareCallBack reads that field to build the delay-mode payload and stamps today's weekday
 * into it. The field is reset to the first choice each time the view is created, and the stored
 * index is not read back into it here.
 */
package com.belsavio.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belsavio.activity.MainActivity;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;

import java.util.Calendar;

	public class UpdateTime_Fragment extends Fragment implements
			View.OnClickListener {
		/**
		 * Used both as the prefix of the preferences file name, with a numeric suffix added in
		 * save and get, and as the key inside that file.
		 */
		private final String SHAREKEY = "CUSTOMNEW";
		private RadioGroup mRadioGroup;
		private LinearLayout timerButton;
		private byte[] payload;
		private byte[] resource;
		private boolean isaes = true;
		private int cmd_unlock_mode = 0x06;
		private int cmd_unlock_mode_timevalue = 0x00;
		byte[] bytesIds = new byte[7];
		byte[] defIds = { 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };
		// user-define time value
		// 30 60 120
		private int[] selection = { 0x00, 0x1e, 0x3c, 0x78, 0xf0, 0xff, 0xfe,
				0xfe, 0xfe };

		/**
		 * NfcLocker calls this when it needs bytes to send. It reads cmd_unlock_mode_timevalue at
		 * call time, so the payload reflects the latest radio selection.
		 */
		public NfcLocker.PrepareMessageCallBack mPrepareCallBack = new NfcLocker.PrepareMessageCallBack() {
			@Override
			public byte[] onPreparePayload() {
				((MainActivity) getActivity()).nfcLocker.setIdsChar('J');
				// setIdsChar is called on the activity's nfcLocker before the payload is built.
				// The cast requires the host activity to be MainActivity.
				final byte[] payload = PayloadManager.getDelayModePayloadData(getActivity(),cmd_unlock_mode_timevalue).getUtilBytes();
				// Byte 25 is overwritten with the current weekday. The payload must be at least 26
				// bytes long or this throws ArrayIndexOutOfBoundsException.
				payload[25] = getCalendaWeekValue();
				return payload;
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Starts at selection[0] (0x00) to match the first button, which is checked below.
			cmd_unlock_mode_timevalue = selection[0];
			final View v = inflater.inflate(
					R.layout.updatetime_fragment, container, false);
			RadioGroup mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
			timerButton = (LinearLayout)v.findViewById(R.id.timerTitle);
			final RadioButton r0 = (RadioButton) mRadioGroup.getChildAt(0);
			// The button is checked before the listener is attached, so this initial selection
			// does not trigger a save.
			r0.setChecked(true);

			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup mRadioGroup,
						int checkedId) {
					// 获取当前的选中项
					RadioButton button = (RadioButton) v
							.findViewById(mRadioGroup.getCheckedRadioButtonId());
					Intent broadCast = new Intent();
					// Each branch sets the delay byte and saves an index. The saved index is the
					// position in selection that holds the same value: radio6 sets 0xfe and saves
					// 8, and selection[8] is 0xfe. cmd_unlock_mode is 0x06 in every branch.
					if (checkedId == R.id.radio0) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0x00;
						save(0, 100);
					}
					if (checkedId == R.id.radio1) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0x1e;
						save(1, 100);
					}
					if (checkedId == R.id.radio2) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0x3c;
						save(2, 100);
					}
					if (checkedId == R.id.radio3) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0x78;
						save(3, 100);
					}
					if (checkedId == R.id.radio4) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0xf0;
						save(4, 100);
					}
					if (checkedId == R.id.radio5) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0xff;
						save(5, 100);
					}
					if (checkedId == R.id.radio6) {
						cmd_unlock_mode = 0x06;
						cmd_unlock_mode_timevalue = 0xfe;
						save(8, 100);
					}
				}

			});

			return v;

		}

		/**
		 * 获取当前周
		 */
		private byte getCalendaWeekValue() {
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 for
			// Sunday through 6 for Saturday, in the default time zone.
			Calendar cal = Calendar.getInstance();
			return (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
		}

		@Override
		public void onClick(View v) {

		}

		/**
		 * Replaces the whole preferences file named SHAREKEY plus flag (for flag 100,
		 * "CUSTOMNEW100") with a single int. clear() drops any other keys and commit() writes
		 * synchronously. The fragment must be attached, because the file is reached through
		 * getActivity().
		 */
		public void save(int id, int flag) {
			SharedPreferences mSharedPref = this.getActivity()
					.getSharedPreferences(
							SHAREKEY + flag, android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = mSharedPref.edit();
			ed.clear();
			ed.putInt(SHAREKEY, id);
			ed.commit();
		}

		/**
		 * Works like save, but uses the file named SHAREKEY with no suffix and stores a boolean
		 * under SHAREKEY. Clearing first removes any earlier entries.
		 */
		public void saveBoolean(boolean id) {
			SharedPreferences mSharedPref = this.getActivity()
					.getSharedPreferences(
							SHAREKEY, android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = mSharedPref.edit();
			ed.clear();
			ed.putBoolean(SHAREKEY, id);
			ed.commit();
		}

    /**
     * Reads back the index that save wrote for the same flag and returns 0 when nothing is stored.
     * The id argument plays no part in the lookup.
     */
    private int get(int id, int flag) {
        SharedPreferences mSharedPref = this.getActivity().getSharedPreferences(SHAREKEY + flag, android.content.Context.MODE_PRIVATE);
        return mSharedPref.getInt(SHAREKEY, 0);
    }
}
