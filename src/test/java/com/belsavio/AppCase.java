/*
 * Base for Robolectric tests that drive the real MainActivity. Before each test, a phone adapter
 * and a fresh lock with id 0x12 0x34 are created. start must run before any helper that uses main.
 * Each interaction helper idles the main looper, so posted work has finished before a test
 * asserts.
 */
package com.belsavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsavio.activity.MainActivity;
import com.belsavio.stubs.Host;
import com.belsavio.stubs.StandInLock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts the app as the launcher does on a phone with NFC on, beside a lock that knows the app's
 * master card (seven zero bytes while the app has none saved).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Tab indices, in the same order as the tags in tab().
	 */
	protected static final int TIME = 0, INIT = 1, KEY = 2, MANAGER = 3;

	protected NfcAdapter adapter;
	protected Application app;
	protected StandInLock lock;
	protected ActivityController<MainActivity> main;

	@Before
	public void setUpHost() {
		adapter = Host.phone();
		app = RuntimeEnvironment.getApplication();
		lock = new StandInLock();
		lock.lockId = new byte[] { 0x12, 0x34 };
		lock.masterCard = new byte[7];
	}

	protected MainActivity start() {
		// setup() takes the activity through create, start and resume before it is returned.
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return main.get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T tab(int index) {
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Idling lets the tab switch's fragment transaction commit, so the fragment can be found
		// by its tag. The cast is unchecked, so callers must ask for the fragment's real type.
		idle();
		String[] tags = { "time", "init", "key", "mana" };
		return (T) main.get().getSupportFragmentManager().findFragmentByTag(tags[index]);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone touches the lock and the lock's reply reaches MainActivity. */
	protected void touchLock() {
		deliver(main, lock.touch(adapter));
	}

	protected void deliver(Intent intent) {
		deliver(main, intent);
	}

	/** As Android delivers a tag to the activity in front: paused, the new intent, resumed. */
	protected static void deliver(ActivityController<?> controller, Intent intent) {
		// Pausing and resuming around the new intent is the order Android uses for an activity
		// already in front.
		controller.pause().newIntent(intent).resume();
		idle();
	}

	/** The activity the app started last. */
	protected <T extends Activity> ActivityController<T> open(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each start is consumed once.
		// The assert fails if the started screen is a different class.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static void clickKeys(View keypad, int... keys) {
		for (int key : keys) {
			click(keypad.findViewById(key));
		}
	}

	protected View keypad() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void answerDialog(String text) {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((TextView) dialog.findViewById(com.belsavio.janitor.R.id.filename)).setText(text);
		}
		click(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	/** Decrypts the first 32 bytes as two AES blocks keyed by the 7-byte card id. */
	protected static byte[] decrypt(byte[] cardId, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		// The key is the card id padded with zeros to 16 bytes. Only bytes 0 to 31 are decrypted
		// and the rest is copied unchanged, so data needs at least 32 bytes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(cardId, 16), "AES"));
		byte[] plain = data.clone();
		System.arraycopy(cipher.doFinal(data, 0, 32), 0, plain, 0, 32);
		return plain;
	}

	protected static byte bcd(int value) {
		// For example, 25 gives 2*16+5 = 37, which is 0x25.
		return (byte) (value / 10 * 16 + value % 10);
	}
}
