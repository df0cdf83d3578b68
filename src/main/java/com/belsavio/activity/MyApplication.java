package com.belsavio.activity;

import android.app.Application;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the toasts the screens show, so MainActivity can cancel them all on Back.
 */
public class MyApplication extends Application {

	/**
	 * Static, so the list is shared by every screen and outlives each of them.
	 */
	public static List<Toast> toasts = new ArrayList<Toast>();
}
