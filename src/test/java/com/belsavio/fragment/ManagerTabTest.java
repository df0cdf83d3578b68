/*
 * Tests the manager tab and the record screen it leads to. Access records read from the lock
 * appear in CheckRecordActivity, and they can be saved under a name and loaded into a new
 * instance. Advanced commands chosen on a spinner are pushed on the next tap without opening
 * records. The daylight-saving checkbox switches DSTHelper's state, and the state is kept across
 * tab switches.
 */
package com.belsavio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dst.DSTHelper;
import com.belsavio.AppCase;
import com.belsavio.activity.CheckRecordActivity;
import com.belsavio.activity.TimerActivity;
import com.belsavio.janitor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import xu1.demo.file.FileReader;
import xu1.demo.file.SaveFileService;

public class ManagerTabTest extends AppCase {

	/**
	 * Card id that appears as "01020304050607" in the record list.
	 */
	private static final byte[] GUEST = { 1, 2, 3, 4, 5, 6, 7 };

	private ListView list(CheckRecordActivity records) {
		return (ListView) records.findViewById(R.id.listView1);
	}

	@Test
	public void theLocksAccessRecordsOpenInAListThatIsSavedAndLoadsBack() throws Exception {
		// Two accesses with codes 1 and 3 are recorded, with the battery changed between them. The
		// list expects unlock with "80%" for row 0 and closedoor for row 1.
		lock.access(GUEST, 1);
		lock.battery = 75;
		lock.access(GUEST, 3);
		start();
		// a screen with its own push, opened and closed before, no longer answers a touch
		click(tab(TIME).getView().findViewById(R.id.timerTitle));
		open(TimerActivity.class).get().finish();
		tab(MANAGER);
		touchLock();
		CheckRecordActivity records = this.<CheckRecordActivity>open(CheckRecordActivity.class).get();
		assertEquals(2, list(records).getAdapter().getCount());
		assertArrayEquals(new String[] { "2020-01-01 12:00:00", "01020304050607", string(R.string.unlock), "80%" },
				(String[]) list(records).getAdapter().getItem(0));
		assertEquals(string(R.string.closedoor), ((String[]) list(records).getAdapter().getItem(1))[2]);
		// Reading the records also writes one file.
		assertEquals(1, new FileReader(app).getFilesFromPath().size());

		click(records.findViewById(R.id.saveButton));
		answerDialog("monday");
		assertTrue(new File(SaveFileService.recordpath, "monday.txt").exists());

		// A file named "taken.txt" is put in SaveFileService.path. Choosing "taken" as a record
		// name is then refused with nameused, and no file appears in recordpath.
		new SaveFileService(app).saveToSdCard("taken.txt", "x", SaveFileService.path);
		click(records.findViewById(R.id.saveButton));
		answerDialog("taken");
		assertEquals(string(R.string.nameused), toast());
		assertFalse(new File(SaveFileService.recordpath, "taken.txt").exists());

		// A fresh screen loads the first file from the chooser dialog, and its rows must equal the
		// rows read from the lock.
		CheckRecordActivity loaded = Robolectric.buildActivity(CheckRecordActivity.class).setup().get();
		click(loaded.findViewById(R.id.loadButton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(2, list(loaded).getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals((String[]) list(records).getAdapter().getItem(i),
					(String[]) list(loaded).getAdapter().getItem(i));
		}
	}

	@Test
	public void withoutRecordsThereIsNothingToSaveOrLoad() {
		// With no records, loading toasts nofileLoad and saving toasts error.
		CheckRecordActivity records = Robolectric.buildActivity(CheckRecordActivity.class).setup().get();
		click(records.findViewById(R.id.loadButton));
		assertEquals(string(R.string.nofileLoad), toast());
		click(records.findViewById(R.id.saveButton));
		assertEquals(string(R.string.error), toast());
	}

	@Test
	public void theChosenAdvancedCommandIsPushedAndOpensNoRecords() {
		start();
		Manager_Fragment manager = tab(MANAGER);
		// Spinner positions 1 to 3 push commands 0x04, 0x60 and 0x62. With any of them chosen,
		// access is not selected and no activity opens.
		int[] commands = { 0x04, 0x60, 0x62 };
		for (int i = 0; i < commands.length; i++) {
			((Spinner) manager.getView().findViewById(R.id.advancedSetting)).setSelection(i + 1);
			idle();
			assertFalse(manager.isAccessSelected());
			touchLock();
			assertEquals(commands[i], lock.lastCommand);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theDaylightSavingOptionTurnsTheTimeShiftOnInADaylightSavingZone() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone dst = TimeZone.getTimeZone("Australia/Sydney");
		// The default zone is set to whichever of the two is observing daylight time now, since
		// their seasons are opposite, except in the weeks around their changeovers.
		TimeZone.setDefault(dst.inDaylightTime(new Date()) ? dst : TimeZone.getTimeZone("Europe/Berlin"));
		try {
			start();
			Manager_Fragment manager = tab(MANAGER);
			// Off before the click and on after it. The check survives a switch to KEY and back,
			// and a second click turns it off.
			assertFalse(new DSTHelper().isInDSTTimerZone());
			click(manager.getView().findViewById(R.id.dstcheck));
			assertTrue(new DSTHelper().isInDSTTimerZone());
			tab(KEY);
			manager = tab(MANAGER);
			assertTrue(((CheckBox) manager.getView().findViewById(R.id.dstcheck)).isChecked());
			click(manager.getView().findViewById(R.id.dstcheck));
			assertFalse(new DSTHelper().isInDSTTimerZone());
		} finally {
			// The default zone is restored even on failure, so later tests run in the usual zone.
			TimeZone.setDefault(zone);
		}
	}
}
