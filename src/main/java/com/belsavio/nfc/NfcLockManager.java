/*
 * Lazily creates one shared manager that keeps the first Context it is given. Later getInstance
 * arguments are ignored, and getNfcLocker builds a new NfcLocker from that stored Context on every
 * call.
 */
package com.belsavio.nfc;

import android.content.Context;

public class NfcLockManager {

	private static NfcLockManager mManager = null;

	private Context mContext = null;

	private NfcLockManager(Context context) {
		mContext = context;
	}

	public static NfcLockManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new NfcLockManager(context);
		}
		return mManager;
	}

	public NfcLocker getNfcLocker() {
		return new NfcLocker(mContext);
	}
}
