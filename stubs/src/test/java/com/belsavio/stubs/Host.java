package com.belsavio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Environment;

import com.belsavio.activity.MainActivity;
import com.belsavio.activity.MyApplication;
import com.belsavio.nfc.NfcLockManager;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.util.CommonConstant;
import com.belsavio.util.Utils;
import com.garvira.mastercard.Card;
import com.garvira.mastercard.CardManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import xu1.demo.file.SaveFileService;

/**
 * Stand-in for the host's part, not app code: under Robolectric it gives the app what a phone
 * with NFC switched on and mounted storage gives it, and a fresh process each time.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Call before the app starts.
	 *
	 * @return the phone's NFC adapter, switched on
	 */
	public static NfcAdapter phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the fields listed below are reset. Any other static state keeps its value from an
		// earlier run, unlike a new process.
		freshProcess();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	/**
	 * Robolectric keeps the app's classes loaded between runs, so the static fields a new process
	 * would start without are cleared here, and those read from the system are read again.
	 */
	private static void freshProcess() {
		set(NfcLockManager.class, "mManager", null);
		set(Card.class, "cardPrefs", null);
		set(Card.class, "useInfoPrefs", null);
		set(SaveFileService.class, "sdState", Environment.getExternalStorageState());
		String storage = Environment.getExternalStorageDirectory().toString();
		SaveFileService.path = storage + "/Janitor/ClientData/";
		SaveFileService.recordpath = storage + "/Janitor/RecordData/";
		CardManager.mCardInfoChangeListeners = null;
		CommonConstant.isOpen = false;
		MyApplication.toasts.clear();
		MainActivity.nfcLockerstatic = null;
		MainActivity.mContext = null;
		NfcLocker.mContext = null;
		Utils.mContext = null;
	}

	private static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
