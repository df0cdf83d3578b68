/*
 * Provides the payload that MainActivity's NfcLocker pushes when the phone touches a lock: the
 * advanced command chosen in the spinner. A checkbox reads and writes the locker's daylight-saving
 * setting, kept in shared preferences, and five buttons open the user-management screens. Tag
 * intents are handed to the same locker through processTag.
 */
package com.belsavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.belsavio.activity.MainActivity;
import com.belsavio.janitor.R;
import com.belsavio.janitor.user.InitCheckActivity;
import com.belsavio.janitor.user.SearchUsersActivity;
import com.belsavio.janitor.user.SyncUsersActivity;
import com.belsavio.janitor.user.UserAddActivity;
import com.belsavio.janitor.user.UserListActivity;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.nfc.PayloadManager;
import com.belsavio.util.Utils;

/**
 * Advanced commands pushed on touch (the first one asks for the access records), the
 * daylight-saving option, and the ways into user management.
 */
public class Manager_Fragment extends Fragment implements View.OnClickListener {

	/** The command of each advancedSetting item, in the order of R.array.advanced_items. */
	private static final int[] ADVANCED_COMMANDS = { Utils.CMD_GUEST_ACCESS_LOG_REQ[0],
			Utils.CMD_GUEST_UNLOCK_LONGTIME[0], Utils.CMD_USER_FUNCTION1[0],
			Utils.CMD_USER_FUNCTION2[0] };

	private Spinner advancedSetting;

	public NfcLocker.PrepareMessageCallBack mPrepareCallback = new NfcLocker.PrepareMessageCallBack() {

		@Override
		public byte[] onPreparePayload() {
			((MainActivity) getActivity()).nfcLocker.setIdsChar('J');
			int command = ADVANCED_COMMANDS[advancedSetting.getSelectedItemPosition()];
			// Only the first byte of each Utils command array reaches getAdavancePayloadData.
			return PayloadManager.getAdavancePayloadData(getActivity(), command).getUtilBytes();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.manager_fragment, container, false);
		advancedSetting = (Spinner) v.findViewById(R.id.advancedSetting);
		CheckBox dstcheck = (CheckBox) v.findViewById(R.id.dstcheck);
		// isDstChecked reports false while NfcLocker.mContext is unset. Each change is committed
		// to preferences at once, so it outlasts the screen.
		dstcheck.setChecked(NfcLocker.isDstChecked());
		dstcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NfcLocker.setDstChecked(isChecked);
			}
		});
		v.findViewById(R.id.usermanager).setOnClickListener(this);
		v.findViewById(R.id.useradd).setOnClickListener(this);
		v.findViewById(R.id.usersearch).setOnClickListener(this);
		v.findViewById(R.id.usersync).setOnClickListener(this);
		v.findViewById(R.id.initcheck).setOnClickListener(this);
		return v;
	}

	/**
	 * False before onCreateView has run. Otherwise true only when the first item, the access-log
	 * request, is chosen.
	 */
	public boolean isAccessSelected() {
		return advancedSetting != null && advancedSetting.getSelectedItemPosition() == 0;
	}

	/**
	 * Returns the master-card id saved from a bare 7-byte tag, a lock's reply, or null after a
	 * failure toast.
	 */
	public byte[] processTag(Intent intent) {
		return ((MainActivity) getActivity()).nfcLocker.processTag(intent, getActivity(),
				R.string.failReceiverTag, R.string.successfulReceiverTag);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.usermanager:
			screen = UserListActivity.class;
			break;
		case R.id.useradd:
			screen = UserAddActivity.class;
			break;
		case R.id.usersearch:
			screen = SearchUsersActivity.class;
			break;
		case R.id.usersync:
			screen = SyncUsersActivity.class;
			break;
		// initcheck, and any other view given this listener, opens InitCheckActivity.
		default:
			screen = InitCheckActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), screen));
	}
}
