/*
 * Drives the user screens opened from the manager tab: adding, listing, deleting, clearing,
 * searching and syncing users, plus the init check. Each screen is fed card intents, crafted
 * replies or lock taps through deliver. The results are checked on both sides: lock.users on the
 * lock, and LockUserDAO rows for the master-card id NO_CARD and lock "1234". addTwoUsers builds
 * the shared starting point for the list, clear and search tests.
 */
package com.belsavio.janitor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsavio.AppCase;
import com.belsavio.fragment.Manager_Fragment;
import com.belsavio.janitor.R;
import com.belsavio.stubs.StandInLock;
import com.garvira.mastercard.CardManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UserManagementTest extends AppCase {

	/**
	 * Master-card id under which these tests find the stored users.
	 */
	private static final String NO_CARD = "00000000000000";
	/**
	 * Card id delivered by tag taps, and it shows up as the user key "04112233445566".
	 */
	private static final byte[] CARD_KEY = { 0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };

	/**
	 * The app is started only on the first call, so later calls in one test reuse main and
	 * whatever the earlier screens left.
	 */
	private <T extends Activity> ActivityController<T> fromManager(int button, Class<T> type) {
		if (main == null) {
			start();
		}
		Manager_Fragment manager = tab(MANAGER);
		click(manager.getView().findViewById(button));
		return open(type);
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private ListView pending(Activity add) {
		return (ListView) add.findViewById(R.id.listView1);
	}

	/**
	 * The add click is what runs the pending list's checks, so refusal toasts appear right after
	 * it.
	 */
	private void addRow(UserAddActivity add, String name, String key) {
		set(add, R.id.editText_username, name);
		set(add, R.id.editText_userkey, key);
		click(add.findViewById(R.id.add_row_open));
	}

	/** Adds two users to lock 1234 through UserAddActivity and the lock. */
	private void addTwoUsers() {
		// Bob gets no key of his own, because the card tap has left its id in the key field.
		ActivityController<UserAddActivity> controller = fromManager(R.id.useradd, UserAddActivity.class);
		UserAddActivity add = controller.get();
		set(add, R.id.editText_lockid, "1234");
		addRow(add, "Ann", "12345678");
		deliver(controller, StandInLock.card(CARD_KEY));
		set(add, R.id.editText_username, "Bob");
		click(add.findViewById(R.id.add_row_open));
		deliver(controller, lock.touch(adapter));
	}

	@Test
	public void addedUsersAreStoredAfterTheLocksReplyAndAKeyItHoldsIsMarked() {
		ActivityController<UserAddActivity> controller = fromManager(R.id.useradd, UserAddActivity.class);
		UserAddActivity add = controller.get();
		EditText lockId = (EditText) add.findViewById(R.id.editText_lockid);
		// A touch-down on the lock id field opens the keypad. The trace gives "1235", then delete
		// gives "123" and 4 gives "1234". The 9 is ignored because the field holds four
		// characters.
		lockId.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		clickKeys(keypad(), R.id.button1, R.id.button2, R.id.button3, R.id.button5, R.id.button_delete,
				R.id.button4, R.id.button9, R.id.button_ok);
		assertEquals("1234", field(add, R.id.editText_lockid));

		addRow(add, "Ann", "12345678");
		deliver(controller, StandInLock.card(CARD_KEY));
		assertEquals("04112233445566", field(add, R.id.editText_userkey));
		addRow(add, "Bob", field(add, R.id.editText_userkey));
		assertEquals(2, pending(add).getAdapter().getCount());
		// The lock already holds an entry whose bytes 1-4 equal Ann's key 12345678. Its reply
		// marks Ann with add_user_exist and keeps her pending, so only Bob is stored and the lock
		// ends with two entries.
		lock.users.add(new byte[] { 0x14, 0x12, 0x34, 0x56, 0x78, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });

		deliver(controller, lock.touch(adapter));
		assertEquals(2, lock.users.size());
		assertEquals(1, pending(add).getAdapter().getCount());
		UserInfo marked = (UserInfo) pending(add).getAdapter().getItem(0);
		assertEquals("Ann", marked.getUname());
		assertEquals(string(R.string.add_user_exist), marked.getHint());
		List<UserInfo> stored = LockUserDAO.getUsersbyMcardIdAndLockId(app, NO_CARD, "1234");
		assertEquals(1, stored.size());
		assertEquals("Bob", stored.get(0).getUname());
		assertEquals("04112233445566", stored.get(0).getUkey());
	}

	@Test
	public void aFullLockMarksOnlyTheUsersAfterTheOnesItTook() {
		// The lock is filled to one below capacity, so of the two pushed users only Ann fits and
		// Bob is marked memory full.
		for (int i = 0; i < StandInLock.CAPACITY - 1; i++) {
			lock.users.add(new byte[] { 0x14, (byte) i, 0, 0, 0, 0, 0, 0 });
		}
		ActivityController<UserAddActivity> controller = fromManager(R.id.useradd, UserAddActivity.class);
		UserAddActivity add = controller.get();
		set(add, R.id.editText_lockid, "1234");
		addRow(add, "Ann", "12345678");
		addRow(add, "Bob", "87654321");
		deliver(controller, lock.touch(adapter));
		assertEquals(1, pending(add).getAdapter().getCount());
		UserInfo marked = (UserInfo) pending(add).getAdapter().getItem(0);
		assertEquals("Bob", marked.getUname());
		assertEquals(string(R.string.add_user_momeyfull), marked.getHint());
		assertEquals("Ann", LockUserDAO.getUsersbyMcardIdAndLockId(app, NO_CARD, "1234").get(0).getUname());
	}

	@Test
	public void aKeyTypedAfterAPhonesDeviceIdIsSentAsACardKey() throws Exception {
		ActivityController<UserAddActivity> controller = fromManager(R.id.useradd, UserAddActivity.class);
		UserAddActivity add = controller.get();
		set(add, R.id.editText_lockid, "1234");
		// The reply is built by placing the card id at offset 1 of a block, encrypting it with
		// AES/ECB under the key the test builds, and putting the 16 result bytes after a leading
		// byte.
		byte[] plain = new byte[16];
		System.arraycopy(CARD_KEY, 0, plain, 1, 7);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		byte[] payload = new byte[17];
		System.arraycopy(cipher.doFinal(plain), 0, payload, 1, 16);
		deliver(controller, StandInLock.answer(payload));
		addRow(add, "Ann", field(add, R.id.editText_userkey));
		addRow(add, "Bob", "12345678");
		deliver(controller, lock.touch(adapter));
		// Ann's key came from that reply and is pushed with leading byte 0x57, while Bob's typed
		// key is pushed with 0x14.
		assertEquals(0x57, lock.users.get(0)[0]);
		assertEquals(0x14, lock.users.get(1)[0]);
	}

	@Test
	public void aPhoneWithoutNfcStillOpensTheUserScreens() {
		// Both user screens must survive create, pause and resume without NFC hardware. The flag
		// is restored in finally for the other tests.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		try {
			fromManager(R.id.initcheck, InitCheckActivity.class).pause().resume();
			fromManager(R.id.useradd, UserAddActivity.class).pause().resume();
		} finally {
			ShadowNfcAdapter.setNfcHardwareExists(true);
		}
	}

	@Test
	public void thePendingListRefusesEmptyDuplicateAndTooManyUsersAndCanBeEdited() {
		// A stored user named "Old" with key "AAAA" makes both the name and the key count as taken
		// for new rows.
		LockUserDAO.inserUser(app, NO_CARD, "1234", "Old", "AAAA", "", "", 0);
		UserAddActivity add = fromManager(R.id.useradd, UserAddActivity.class).get();
		set(add, R.id.editText_lockid, "1234");
		addRow(add, "", "1111");
		assertEquals(string(R.string.name_key_is_empty), toast());
		addRow(add, "New", "AAAA");
		assertEquals(string(R.string.key_is_exist), toast());
		addRow(add, "Old", "BBBB");
		assertEquals(string(R.string.name_is_exist), toast());
		for (int i = 0; i < 10; i++) {
			addRow(add, "U" + i, "C" + i);
		}
		addRow(add, "U10", "C10");
		// Ten rows is the limit. "U0" is a duplicate name yet gets add_too_large, so the size
		// check comes before the name check.
		assertEquals(string(R.string.add_too_large), toast());
		addRow(add, "U0", "D1");
		assertEquals(string(R.string.add_too_large), toast());
		assertEquals(10, pending(add).getAdapter().getCount());

		// Edit moves row 3 back into the form and removes it from the list. Re-adding it restores
		// ten rows, and delete on the same row view removes one.
		View row = pending(add).getAdapter().getView(3, null, pending(add));
		click(row.findViewById(R.id.button_edit));
		assertEquals("U3", field(add, R.id.editText_username));
		assertEquals(9, pending(add).getAdapter().getCount());
		addRow(add, "U3b", "C3");
		assertEquals(10, pending(add).getAdapter().getCount());
		click(row.findViewById(R.id.button_del));
		assertEquals(9, pending(add).getAdapter().getCount());
	}

	@Test
	public void theUserListGroupsUsersByLockAndDeletesOneAfterTheLocksReply() {
		// Users are grouped per lock, giving one group for "1234" with Ann and Bob as children,
		// and Bob at index 1.
		addTwoUsers();
		ActivityController<UserListActivity> controller = fromManager(R.id.usermanager, UserListActivity.class);
		ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.expandableListView1);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		View child = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
		assertEquals("Bob", ((TextView) child.findViewById(R.id.textView_name)).getText().toString());

		click(child.findViewById(R.id.imageView_del));
		ActivityController<DelUserActivity> del = open(DelUserActivity.class);
		assertEquals("Bob", field(del.get(), R.id.editText_username));
		// The lock deletes Bob and the screen finishes with result 200. Passing that result to the
		// list reloads it to one child.
		deliver(del, lock.touch(adapter));
		assertEquals(string(R.string.del_ok), toast());
		assertEquals(1, lock.users.size());
		assertEquals(200, shadowOf(del.get()).getResultCode());
		shadowOf(controller.get()).receiveResult(del.getIntent(), 200, null);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		click(controller.get().findViewById(R.id.iv_search));
		open(SearchUsersActivity.class);
	}

	@Test
	public void aDeleteReplyOfAUserTheLockLacksAlsoDeletesItHereAndOtherCodesKeepIt() {
		LockUserDAO.inserUser(app, NO_CARD, "1234", "Ann", "12345678", "", "", 0);
		UserListActivity users = fromManager(R.id.usermanager, UserListActivity.class).get();
		ExpandableListView list = (ExpandableListView) users.findViewById(R.id.expandableListView1);
		click(list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.imageView_del));
		ActivityController<DelUserActivity> del = open(DelUserActivity.class);
		// A reply whose byte 12 is 1, 4, 5 or 9 shows its own failure toast and keeps the screen
		// open.
		int[] codes = { 1, 4, 5, 9 };
		int[] toasts = { R.string.del_fail, R.string.del_managephone, R.string.del_mastercard, R.string.del_mastercard };
		for (int i = 0; i < codes.length; i++) {
			byte[] reply = new byte[13];
			reply[12] = (byte) codes[i];
			deliver(del, StandInLock.answer(reply));
			assertEquals(string(toasts[i]), toast());
			assertFalse(del.get().isFinishing());
		}
		// The lock lacks Ann and answers with del_nouser, and her local row is deleted as well.
		deliver(del, lock.touch(adapter));
		assertEquals(string(R.string.del_nouser), toast());
		assertTrue(LockUserDAO.getAllUser(app).isEmpty());
	}

	@Test
	public void clearingALockEmptiesItAndItsUsersHere() {
		addTwoUsers();
		UserListActivity users = fromManager(R.id.usermanager, UserListActivity.class).get();
		ExpandableListView list = (ExpandableListView) users.findViewById(R.id.expandableListView1);
		// The clear icon on a group opens ClearUsersActivity with that lock's id. The tap empties
		// both the lock and the stored users.
		click(list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.imageView_clear));
		ActivityController<ClearUsersActivity> clear = open(ClearUsersActivity.class);
		assertEquals("1234", field(clear.get(), R.id.editText_lockid));
		deliver(clear, lock.touch(adapter));
		assertEquals(string(R.string.clear_ok), toast());
		assertTrue(lock.users.isEmpty());
		assertTrue(LockUserDAO.getAllUser(app).isEmpty());
		assertEquals(200, shadowOf(clear.get()).getResultCode());
	}

	@Test
	public void usersAreFoundByNameOrByATappedCardAndDeletedFromTheResults() {
		addTwoUsers();
		ActivityController<SearchUsersActivity> controller = fromManager(R.id.usersearch, SearchUsersActivity.class);
		SearchUsersActivity search = controller.get();
		ListView results = (ListView) search.findViewById(R.id.listView1);
		set(search, R.id.editText_userkey, "none");
		set(search, R.id.editText_username, "An");
		click(search.findViewById(R.id.bt_search));
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Ann", ((UserInfo) results.getAdapter().getItem(0)).getUname());

		// A card tap searches by key instead, finding Bob, whose key is the card id.
		deliver(controller, StandInLock.card(CARD_KEY));
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Bob", ((UserInfo) results.getAdapter().getItem(0)).getUname());
		click(results.getAdapter().getView(0, null, results).findViewById(R.id.imageView_del));
		assertEquals("Bob", field(open(DelUserActivity.class).get(), R.id.editText_username));
	}

	@Test
	public void aSyncTakesTheLocksUsersAsTheTruth() {
		// The local user "Gone" is absent from the lock, while the lock holds the card id. After
		// the sync only the lock's entry is stored, named "NoName-1".
		LockUserDAO.inserUser(app, NO_CARD, "1234", "Gone", "0A0B0C0D0E0F01", "", "", 0);
		lock.users.add(new byte[] { 0x17, 0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 });
		ActivityController<SyncUsersActivity> sync = fromManager(R.id.usersync, SyncUsersActivity.class);
		deliver(sync, lock.touch(adapter));
		assertEquals("1234", field(sync.get(), R.id.editText_lockid));
		List<UserInfo> stored = LockUserDAO.getAllUser(app);
		assertEquals(1, stored.size());
		assertEquals("NoName-1", stored.get(0).getUname());
		assertEquals("04112233445566", stored.get(0).getUkey());
		assertEquals(1, ((ListView) sync.get().findViewById(R.id.listView1)).getAdapter().getCount());

		// Syncing an empty lock deletes every local user.
		lock.users.clear();
		deliver(sync, lock.touch(adapter));
		assertTrue(LockUserDAO.getAllUser(app).isEmpty());
	}

	@Test
	public void initCheckListsTheMasterCardsAndPushesNothing() {
		// Two stored cards fill the spinner, and a lock tap on this screen returns null, so
		// nothing is pushed.
		new CardManager(app).newCard(app, "a").setValue("01010101010101");
		new CardManager(app).newCard(app, "b").setValue("02020202020202");
		InitCheckActivity check = fromManager(R.id.initcheck, InitCheckActivity.class).get();
		assertEquals(2, ((Spinner) check.findViewById(R.id.spinner1)).getAdapter().getCount());
		assertNull(lock.touch(adapter));
	}
}
