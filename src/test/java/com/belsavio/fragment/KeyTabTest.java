/*
 * Exercises the key tab (Author_Keygen_Fragment). fillForm starts the app, types a room on the
 * keypad and fills the dates, the three spinners and one weekday. generate presses the generate
 * button, turns the hex text into bytes and decrypts them with the lock's master card, so asserts
 * can index the frame directly. The tests check the frame offsets, the clipboard and saved file,
 * refused input, the date picker round trip, tag writing, share intents and what a lock tap
 * pushes.
 */
package com.belsavio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.belsavio.AppCase;
import com.belsavio.activity.SelectDateTimeActivity;
import com.belsavio.activity.WriteTagActivity;
import com.belsavio.janitor.R;
import com.belsavio.stubs.StandInTag;
import com.belsavio.util.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import xu1.demo.file.FileReader;
import xu1.demo.file.SaveFileService;

public class KeyTabTest extends AppCase {

	/**
	 * Set by fillForm or by an explicit tab(KEY), and it must be set before field or generate are
	 * called.
	 */
	private Author_Keygen_Fragment key;

	private void fillForm(String room, String start, String end) {
		start();
		key = tab(KEY);
		click(key.getView().findViewById(R.id.editText_lockid));
		for (char c : room.toCharArray()) {
			// The key ids are listed in hex digit order, so Character.digit(c, 16) picks the
			// button. For example, 'A' gives 10, which is buttona. Only hex rooms are typed here,
			// because a non-hex character would give -1.
			int[] keys = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
					R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
					R.id.buttona, R.id.buttonb, R.id.buttonc, R.id.buttond, R.id.buttone, R.id.buttonf };
			clickKeys(keypad(), keys[Character.digit(c, 16)]);
		}
		clickKeys(keypad(), R.id.button_ok);
		// Dates are typed as "yyyy-MM-dd HH:mm:ss" text, bypassing the picker screen.
		field(R.id.et_start_datetime).setText(start);
		field(R.id.et_end_datetime).setText(end);
		((Spinner) key.getView().findViewById(R.id.spinner_valid_starttime)).setSelection(8);
		((Spinner) key.getView().findViewById(R.id.spinner_valid_endtime)).setSelection(20);
		((Spinner) key.getView().findViewById(R.id.spinner_numbers)).setSelection(1);
		click(key.getView().findViewById(R.id.checkbox_w0));
	}

	private EditText field(int id) {
		return (EditText) key.getView().findViewById(id);
	}

	/**
	 * The code is read as hex pairs, so "1A2B" becomes {0x1A, 0x2B}, and an odd trailing character
	 * is dropped. Decryption uses lock.masterCard, so the same card must back the tab and the
	 * lock.
	 */
	private byte[] generate() throws Exception {
		click(key.getView().findViewById(R.id.bt_kegen));
		String code = field(R.id.et_kegenText).getText().toString();
		byte[] bytes = new byte[code.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
		}
		return decrypt(lock.masterCard, bytes);
	}

	@Test
	public void theGeneratedCodeHoldsTheRoomTimesAndWeekdaysAndIsSaved() throws Exception {
		fillForm("1A2B", "2027-03-04 05:06:00", "2027-03-05 07:08:00");
		byte[] frame = generate();
		// Frame layout as asserted: byte 0 is 39, byte 8 is 2, bytes 15-16 hold the room and byte
		// 24 is 2. Bytes 25-29 hold the start as minute, hour, day, month and year, so 05:06 on
		// 2027-03-04 gives 06 05 04 03 27. Bytes 30-34 hold the end. Bytes 35-37 hold spinner
		// index 8 as 0x08, index 20 as 0x20, then 0xFE.
		assertEquals(39, frame[0]);
		assertEquals(2, frame[8]);
		assertArrayEquals(new byte[] { 0x1A, 0x2B }, Arrays.copyOfRange(frame, 15, 17));
		assertEquals(2, frame[24]);
		assertArrayEquals(new byte[] { 0x06, 0x05, 0x04, 0x03, 0x27 }, Arrays.copyOfRange(frame, 25, 30));
		assertArrayEquals(new byte[] { 0x08, 0x07, 0x05, 0x03, 0x27 }, Arrays.copyOfRange(frame, 30, 35));
		assertArrayEquals(new byte[] { 0x08, 0x20, (byte) 0xFE }, Arrays.copyOfRange(frame, 35, 38));

		String code = field(R.id.et_kegenText).getText().toString();
		// Generating also copies the code to the clipboard and saves exactly one file, whose text
		// is the code.
		assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		FileReader reader = new FileReader(app);
		assertEquals(1, reader.getFilesFromPath().size());
		assertEquals(code, reader.readTxt(reader.getFilesFromPath().get(0)));
	}

	@Test
	public void aRoomOfOtherThanFourCharactersOrAnEndNotAfterTheStartGivesNoCode() {
		// A three-character room is refused with roomNumToast.
		fillForm("1A2", "2027-03-04 05:06:00", "2027-03-05 07:08:00");
		click(key.getView().findViewById(R.id.bt_kegen));
		assertEquals(string(R.string.roomNumToast), toast());
		clickKeys(null);
		field(R.id.editText_lockid).setText("1A2B");
		// An end equal to the start counts as not after it, so no code is produced.
		field(R.id.et_end_datetime).setText("2027-03-04 05:06:00");
		click(key.getView().findViewById(R.id.bt_kegen));
		assertEquals(string(R.string.end_after_start), toast());
		assertEquals("", field(R.id.et_kegenText).getText().toString());
	}

	@Test
	public void theStartIsPickedOnItsOwnScreen() {
		start();
		key = tab(KEY);
		click(key.getView().findViewById(R.id.bt_select_startdatetime));
		// DatePicker months start at 0, so 2 is March, which is why the field reads "2027-03-04".
		ActivityController<SelectDateTimeActivity> select = open(SelectDateTimeActivity.class);
		((DatePicker) select.get().findViewById(R.id.datePicker_date)).updateDate(2027, 2, 4);
		((TimePicker) select.get().findViewById(R.id.timePicker_time)).setCurrentHour(5);
		((TimePicker) select.get().findViewById(R.id.timePicker_time)).setCurrentMinute(6);
		click(select.get().findViewById(R.id.bt_datatime_confirm));
		assertTrue(select.get().isFinishing());
		// The picker's result is passed to the main activity by hand through the shadow, because
		// it does not reach it otherwise in this test.
		shadowOf(main.get()).receiveResult(select.getIntent(), shadowOf(select.get()).getResultCode(),
				shadowOf(select.get()).getResultIntent());
		assertEquals("2027-03-04 05:06:00", field(R.id.et_start_datetime).getText().toString());
	}

	@Test
	public void theCodeIsWrittenToATagAndTheFormResetOnReturn() throws Exception {
		fillForm("1A2B", "2027-03-04 05:06:00", "2027-03-05 07:08:00");
		byte[] generated = generate();
		click(key.getView().findViewById(R.id.bt_writetag));
		ActivityController<WriteTagActivity> write = open(WriteTagActivity.class);

		// A tag that fails to write gives write_tag_fial, and the write screen stays open for
		// another try.
		StandInTag broken = new StandInTag(true);
		deliver(write, broken.present());
		assertEquals(string(R.string.write_tag_fial), toast());
		assertFalse(write.get().isFinishing());

		StandInTag tag = new StandInTag(false);
		deliver(write, tag.present());
		assertEquals(string(R.string.write_tag_ok), toast());
		assertTrue(write.get().isFinishing());
		// The first payload byte equals the payload length, and the rest decrypts to the frame.
		byte[] payload = tag.written.getRecords()[0].getPayload();
		assertEquals(payload.length, payload[0]);
		byte[] written = decrypt(lock.masterCard, Arrays.copyOfRange(payload, 1, payload.length));
		// Bytes 9 to 14 are zeroed in both arrays, so they are left out of the comparison and
		// everything else must match.
		Arrays.fill(written, 9, 15, (byte) 0);
		Arrays.fill(generated, 9, 15, (byte) 0);
		assertArrayEquals(generated, written);

		// Returning from the write screen clears the room and code fields.
		shadowOf(main.get()).receiveResult(write.getIntent(), shadowOf(write.get()).getResultCode(), null);
		assertEquals("", field(R.id.editText_lockid).getText().toString());
		assertEquals("", field(R.id.et_kegenText).getText().toString());
	}

	@Test
	public void aClockSyncCodeIsNotWrittenToATag() {
		fillForm("1A2B", "2027-03-04 05:06:00", "2027-03-05 07:08:00");
		// With clock sync ticked, writing to a tag is refused with not_support_clock and nothing
		// is started.
		click(key.getView().findViewById(R.id.cb_synchronizeClock));
		click(key.getView().findViewById(R.id.bt_writetag));
		assertEquals(string(R.string.not_support_clock), toast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theCodeIsSharedAndItsFileSent() throws Exception {
		fillForm("1A2B", "2027-03-04 05:06:00", "2027-03-05 07:08:00");
		generate();
		String code = field(R.id.et_kegenText).getText().toString();
		click(key.getView().findViewById(R.id.bt_share_code));
		// The share goes through a chooser, so the real share intent is the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(code, share.getStringExtra(Intent.EXTRA_TEXT));
		click(key.getView().findViewById(R.id.bt_send_file));
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The sent stream points at the same file that generate saved, typed as text/plain.
		assertEquals(new FileReader(app).getFilesFromPath().get(0), file.getPath());
		assertEquals("text/plain", send.getType());
	}

	@Test
	public void theGeneratedCodesDataIsPushedToTheLockOrZerosWhenThereIsNone() throws Exception {
		// The lock's id does not match the typed room at first. Neither an empty code nor
		// hand-typed text that generate did not produce changes the lock's 22-byte authorisation.
		lock.lockId = new byte[2];
		fillForm("1A2B", "2027-03-04 05:06:00", "2027-03-05 07:08:00");
		lock.touch(adapter);
		assertArrayEquals(new byte[22], lock.authorisation);
		((EditText) key.getView().findViewById(R.id.et_kegenText)).setText("0123456789ABCDEF0123");
		lock.touch(adapter);
		assertArrayEquals(new byte[22], lock.authorisation);

		lock.lockId = new byte[] { 0x1A, 0x2B };
		// The lock's id is set to the room before a real code is generated and pushed.
		byte[] frame = generate();
		lock.touch(adapter);
		// Authorisation layout: its first 8 bytes are frame bytes 9-16, which include the room,
		// and the next 14 are frame bytes 24-37.
		assertArrayEquals(Arrays.copyOfRange(frame, 9, 17), Arrays.copyOfRange(lock.authorisation, 0, 8));
		assertArrayEquals(Arrays.copyOfRange(frame, 24, 38), Arrays.copyOfRange(lock.authorisation, 8, 22));
	}
}
