/*
 * Checks that MainActivity opens on the key tab and that each tab shows its own fragment, found
 * under its tag in the support fragment manager.
 */
package com.belsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.belsavio.AppCase;
import com.belsavio.fragment.Author_Keygen_Fragment;
import com.belsavio.fragment.Intial_Fragment;
import com.belsavio.fragment.Manager_Fragment;
import com.belsavio.fragment.UpdateTime_Fragment;
import com.belsavio.janitor.R;

import org.junit.Test;

public class MainActivityTest extends AppCase {

	@Test
	public void startsOnTheKeyTabAndEachTabPutsItsFragmentInPlace() {
		MainActivity activity = start();
		Fragment first = activity.getSupportFragmentManager().findFragmentByTag("key");
		assertTrue(first.isVisible());

		assertTrue(tab(TIME) instanceof UpdateTime_Fragment);
		assertTrue(tab(INIT) instanceof Intial_Fragment);
		assertTrue(tab(MANAGER) instanceof Manager_Fragment);
		Author_Keygen_Fragment key = tab(KEY);
		// Going back to the key tab reuses the first fragment and puts its view in realtabcontent.
		// The time fragment left behind is detached.
		assertSame(first, key);
		assertEquals(key.getView(), ((android.view.ViewGroup) activity.findViewById(R.id.realtabcontent)).getChildAt(0));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("time").isDetached());
	}
}
