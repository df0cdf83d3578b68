/*
 * Subclasses DigitalClock with only the context constructor, adding no behaviour.
 */
package com.belsavio.ui;

import android.content.Context;

public class ExpendableDigitalClock extends android.widget.DigitalClock {
	public ExpendableDigitalClock(Context context) {
		super(context);
	}
}
