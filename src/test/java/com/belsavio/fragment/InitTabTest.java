/*
 * Drives the init tab (Intial_Fragment) of the running app and checks what its actions leave
 * behind: the lock's fields, the saved password, the stored master cards and the screens opened
 * afterwards. Each test first calls init with a spinner position, and the tests treat 0 as a
 * status request, 1 as a clock sync and 2 as master-card setup. It then either taps the lock with
 * touchLock or delivers a card intent, and reads any resulting activity back with open. The lock,
 * app, main and adapter fields it uses all come from AppCase.
 */
package com.belsavio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsavio.AppCase;
import com.belsavio.activity.MainActivity;
import com.belsavio.activity.NfcLockerManagerActivity;
import com.belsavio.activity.StatusActivity;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.stubs.StandInLock;
import com.garvira.mastercard.CardManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

public class InitTabTest extends AppCase {

	/**
	 * Seven-byte tag id used as the master card. The card store keeps it as the hex string
	 * "041A2B3C4D5E6F", and the hint shows it as spaced pairs.
	 */
	private static final byte[] CARD = { 0x04, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F };

	/**
	 * The mode must be chosen on the spinner before any tag arrives. idle is called after
	 * setSelection so that the fragment has handled the selection before the test goes on.
	 */
	private Intial_Fragment init(int mode) {
		start();
		Intial_Fragment init = tab(INIT);
		((Spinner) init.getView().findViewById(R.id.updateTimeSelected)).setSelection(mode);
		idle();
		return init;
	}

	@Test
	public void aStatusRequestOpensTheLocksStatus() {
		// These values are traced by the asserts below: battery 0xFF shows the nobatteryLevel
		// text, and delay 0x1e is 30, shown as " 30" plus the minutes suffix. weekTimer 0x05 has
		// bits 0 and 2 set, so days[0] and days[2] are listed. lockTime {0x30, 0x08} is read as
		// minute then hour, giving "08:30".
		lock.battery = 0xFF;
		lock.delay = 0x1e;
		lock.weekTimer = 0x05;
		lock.lockTime = new byte[] { 0x30, 0x08 };
		init(0);
		touchLock();
		ActivityController<StatusActivity> controller = open(StatusActivity.class);
		StatusActivity status = controller.get();
		// The id " 1234" and the timestamp come from the lock as it was set up, because this test
		// changes neither.
		assertEquals(" 1234", text(status, R.id.lockId));
		assertEquals(" 2020-01-01 12:00:00", text(status, R.id.locktimestamp));
		assertEquals(" " + string(R.string.nobatteryLevel), text(status, R.id.batterylevel));
		assertEquals(" 30" + string(R.string.minPexi), text(status, R.id.lockdelay));
		assertEquals(" 08:30", text(status, R.id.startlocktime));
		String[] days = app.getResources().getStringArray(R.array.weekday_str_array);
		assertEquals(" " + days[0] + " " + days[2] + "\n", text(status, R.id.weektimer));
		// The hint row stays hidden here, while after an init push it is shown (see the room
		// test).
		assertEquals(View.GONE, status.findViewById(R.id.linear_hint).getVisibility());
		// Pausing and resuming must leave the weekday text exactly as it was, not rebuilt or
		// appended a second time.
		controller.pause().resume();
		assertEquals(" " + days[0] + " " + days[2] + "\n", text(status, R.id.weektimer));
	}

	@Test
	public void theStatusShowsTheTimerOffOrNotRepeatingAndTheSpecialDelays() {
		init(0);
		int[] delays = { 0, 0xFE, 0xFF };
		int[] texts = { R.string.disableDelay, R.string.ManuallyDelay, R.string.normalDelay };
		// A timer of 0 makes the start time show the info_null text, while 0x81 shows " 00:00".
		// Every round expects the not-repeating week text.
		int[] timers = { 0, 0x81, 0 };
		for (int i = 0; i < delays.length; i++) {
			lock.delay = delays[i];
			lock.weekTimer = timers[i];
			// The static isOpen flag is cleared before every tap, so each of the three rounds
			// starts from the same state and opens its own status screen.
			com.belsavio.util.CommonConstant.isOpen = false;
			touchLock();
			StatusActivity status = this.<StatusActivity>open(StatusActivity.class).get();
			assertEquals(" " + string(texts[i]), text(status, R.id.lockdelay));
			assertEquals(string(R.string.status_repeatly_week_unrepeatly), text(status, R.id.weektimer));
			assertEquals(timers[i] == 0 ? " " + string(R.string.info_null) : " 00:00",
					text(status, R.id.startlocktime));
		}
	}

	@Test
	public void aClockSyncSetsTheLocksClockToThePhones() {
		init(1);
		touchLock();
		Calendar now = Calendar.getInstance();
		// The clock bytes are BCD, with the year at index 5, the month at 4 and the day at 3. For
		// example, 2027 becomes 27, which is 0x27. Calendar months start at 0, hence the +1.
		assertEquals(bcd(now.get(Calendar.YEAR) - 2000), lock.clock[5]);
		assertEquals(bcd(now.get(Calendar.MONTH) + 1), lock.clock[4]);
		assertEquals(bcd(now.get(Calendar.DAY_OF_MONTH)), lock.clock[3]);
		// A clock sync only writes to the lock and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aMasterCardBecomesThePasswordAndTheHintTellsSameOrChanged() {
		Intial_Fragment init = init(2);
		// The first card changes the hint to the changed text plus the spaced id and toasts
		// success. Byte 6 of the saved password is the last id byte, 0x6F.
		deliver(StandInLock.card(CARD));
		TextView hint = (TextView) init.getView().findViewById(R.id.time_shower);
		assertEquals(string(R.string.supervisor_tag_changed) + "04 1A 2B 3C 4D 5E 6F ", hint.getText().toString());
		assertEquals(string(R.string.successfulReceiverTag), toast());
		assertEquals(0x6F, NfcLocker.getSavedPassword(app)[6]);
		// Delivering the identical card again switches the hint to the "same" text and still opens
		// nothing.
		deliver(StandInLock.card(CARD));
		assertTrue(hint.getText().toString().startsWith(string(R.string.supervisor_tag_same)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTagWithoutAnIdOfSevenBytesIsNoMasterCard() {
		Intial_Fragment init = init(2);
		// An intent without a tag and a four-byte id both make processTag return null. The saved
		// password keeps its initial seven-int value.
		assertNull(init.processTag(new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED)));
		assertEquals(string(R.string.failReceiverTag), toast());
		assertNull(init.processTag(StandInLock.card(new byte[] { 1, 2, 3, 4 })));
		assertArrayEquals(new int[7], NfcLocker.getSavedPassword(app));
	}

	@Test
	public void theRoomFromTheKeypadAndTheMasterCardInitialiseTheLock() {
		// The master card is cleared so that the assert further down proves the init push wrote
		// it.
		lock.masterCard = null;
		Intial_Fragment init = init(2);
		deliver(StandInLock.card(CARD));
		EditText room = (EditText) init.getView().findViewById(R.id.roomNumber_edittext);
		click(room);
		// Keypad trace: "1A29", then delete gives "1A2", and B gives "1A2B". C adds nothing,
		// because the field stops at four characters.
		clickKeys(keypad(), R.id.button1, R.id.buttona, R.id.button2, R.id.button9, R.id.button_delete,
				R.id.buttonb, R.id.buttonc, R.id.button_ok);
		assertEquals("1A2B", room.getText().toString());

		touchLock();
		// The four hex characters are pushed as two bytes.
		assertArrayEquals(new byte[] { 0x1A, 0x2B }, lock.lockId);
		assertArrayEquals(CARD, lock.masterCard);
		StatusActivity status = this.<StatusActivity>open(StatusActivity.class).get();
		assertEquals(" 1A2B", text(status, R.id.lockId));
		// After an init the status screen shows the hint row, unlike after a plain status request.
		assertEquals(View.VISIBLE, status.findViewById(R.id.linear_hint).getVisibility());
	}

	@Test
	public void aRoomWithOtherCharactersOrNotFourIsNotPushed() {
		Intial_Fragment init = init(2);
		// The rejected rooms have a non-hex character, three characters, two characters or none.
		// For each, touch returns null and lockId keeps its {0x12, 0x34}.
		for (String room : new String[] { "1G2B", "1A2", "1A", "" }) {
			((EditText) init.getView().findViewById(R.id.roomNumber_edittext)).setText(room);
			assertNull(lock.touch(adapter));
		}
		assertArrayEquals(new byte[] { 0x12, 0x34 }, lock.lockId);
	}

	@Test
	public void theMasterCardIsSavedUnderANameOnceAndCanBeChosenAndDeleted() {
		Intial_Fragment init = init(2);
		MainActivity activity = main.get();
		deliver(StandInLock.card(CARD));
		// The save button asks for a name through a dialog that answerDialog fills. The card is
		// stored as uppercase hex without spaces.
		activity.onSaveMasterClicked(null);
		answerDialog("back door");
		CardManager cards = new CardManager(app);
		assertEquals("041A2B3C4D5E6F", cards.getItem("back door"));
		// Saving the same id under another name is refused with sameMasterCard, and only one entry
		// is kept.
		activity.onSaveMasterClicked(null);
		answerDialog("again");
		assertEquals(string(R.string.sameMasterCard), toast());
		assertEquals(1, cards.getAll().size());

		// A second card saved as "front door" adds a second spinner entry, and the spinner selects
		// it at position 1.
		deliver(StandInLock.card(new byte[] { 7, 7, 7, 7, 7, 7, 7 }));
		activity.onSaveMasterClicked(null);
		answerDialog("front door");
		Spinner spinner = (Spinner) init.getView().findViewById(R.id.mastercards);
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals(1, spinner.getSelectedItemPosition());
		// Choosing position 0 makes "back door" the default card and loads its id as the saved
		// password, so byte 1 becomes 0x1A.
		spinner.setSelection(0);
		idle();
		assertEquals("back door", cards.getDefaultCardName());
		assertEquals(CARD[1], NfcLocker.getSavedPassword(app)[1]);

		// A long click on entry 1 followed by confirming the dialog leaves one stored card.
		View item = spinner.getAdapter().getView(1, null, spinner);
		spinner.getOnItemLongClickListener().onItemLongClick(spinner, item, 1, 0);
		answerDialog(null);
		assertEquals(1, new CardManager(app).getAll().size());
	}

	@Test
	public void theLockerManagerListsTheMasterCardsAndDeletesOne() {
		// Two cards and an "info" preference entry are seeded before the tab starts, so the
		// manager lists them.
		new CardManager(app).newCard(app, "a").setValue("01010101010101");
		new CardManager(app).newCard(app, "b").setValue("02020202020202");
		app.getSharedPreferences("info", 0).edit().putString("ainfo", "\ta20200101120000\t").commit();
		Intial_Fragment init = init(2);
		click(init.getView().findViewById(R.id.button_clocker_manager));
		ActivityController<NfcLockerManagerActivity> manager = open(NfcLockerManagerActivity.class);
		ListView list = (ListView) manager.get().findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// Listing the cards leaves the "ainfo" preference unchanged.
		assertEquals("\ta20200101120000\t", app.getSharedPreferences("info", 0).getString("ainfo", null));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("01010101010101", ((TextView) row.findViewById(R.id.textView_password)).getText().toString());
		// Deleting row 0 drops the list to one row. Card "a" then reads as fourteen zeros, while
		// "b" keeps its value.
		click(row.findViewById(R.id.button_del));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("02020202020202", new CardManager(app).getItem("b"));
		assertEquals("00000000000000", new CardManager(app).getItem("a"));
	}
}
