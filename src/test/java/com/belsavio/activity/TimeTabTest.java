/*
 * Exercises the time tab's delay-mode radio buttons, which are saved to preferences and pushed to
 * the lock. Also exercises the weekly timer screen, whose settings are checked in what the lock
 * receives.
 */
package com.belsavio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.RadioButton;

import com.belsavio.AppCase;
import com.belsavio.fragment.UpdateTime_Fragment;
import com.belsavio.janitor.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class TimeTabTest extends AppCase {

	@Test
	public void theChosenDelayModeIsSavedAndPushedWithTodaysWeekday() {
		start();
		UpdateTime_Fragment time = tab(TIME);
		click(time.getView().findViewById(R.id.radio2));
		// radio2 stores 2 and radio6 stores 8 under CUSTOMNEW.
		assertEquals(2, app.getSharedPreferences("CUSTOMNEW100", Context.MODE_PRIVATE).getInt("CUSTOMNEW", -1));
		click(time.getView().findViewById(R.id.radio6));
		assertEquals(8, app.getSharedPreferences("CUSTOMNEW100", Context.MODE_PRIVATE).getInt("CUSTOMNEW", -1));

		click(time.getView().findViewById(R.id.radio3));
		touchLock();
		assertEquals(0x78, lock.delay);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the lock's 0 (Sunday) to
		// 6.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, lock.weekday);
	}

	@Test
	public void theWeeklyTimerIsPushedWithItsTimesAndDays() {
		start();
		UpdateTime_Fragment time = tab(TIME);
		click(time.getView().findViewById(R.id.timerTitle));
		ActivityController<TimerActivity> controller = open(TimerActivity.class);
		TimerActivity timer = controller.get();
		setTime(timer.findViewById(R.id.starttimebtn), 7, 5);
		setTime(timer.findViewById(R.id.endtimebtn), 22, 30);
		assertEquals("07:05", text(timer, R.id.starttimebtn));
		click(timer.findViewById(R.id.repeatBtn));
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Three days on, wrapping past 6: today 5 gives other 1, and it never equals today.
		int other = (today + 3) % 7;
		int[] days = { R.id.checked0, R.id.checked1, R.id.checked2, R.id.checked3, R.id.checked4,
				R.id.checked5, R.id.checked6 };
		click(timer.findViewById(days[other]));

		// Touches without delivering the reply; only what the lock received is checked.
		lock.touch(adapter);
		// Minute then hour in BCD, so 07:05 gives 0x05, 0x07.
		assertArrayEquals(new byte[] { 0x05, 0x07 }, lock.lockTime);
		assertArrayEquals(new byte[] { 0x30, 0x22 }, lock.unlockTime);
		// One bit per weekday, so today 2 and other 5 give 0x24.
		assertEquals(1 << today | 1 << other, lock.weekTimer);

		click(timer.findViewById(R.id.repeatBtn));
		lock.touch(adapter);
		// With repeat off, only bit 7, the no-repeat flag, is sent.
		assertEquals(0x80, lock.weekTimer);

		click(timer.findViewById(R.id.timerSwitcher));
		lock.touch(adapter);
		assertEquals(0, lock.weekTimer);
		// Switched off, the timer sends no days and zero times.
		assertArrayEquals(new byte[2], lock.lockTime);

		click(timer.findViewById(R.id.timerSwitcher));
		lock.touch(adapter);
		// Switching back on sends 07:05 again, so the chosen times were kept while off.
		assertArrayEquals(new byte[] { 0x05, 0x07 }, lock.lockTime);
	}

	private static void setTime(android.view.View button, int hour, int minute) {
		click(button);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		click(dialog.getButton(TimePickerDialog.BUTTON_POSITIVE));
	}
}
