package com.belsavio.stubs;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.NfcAdapter.CreateNdefMessageCallback;
import android.nfc.NfcAdapter.OnNdefPushCompleteCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host set-up, not app code: Robolectric's own ShadowNfcAdapter keeps one push callback, the last
 * one set by any activity. On a phone each activity registers its own, Android asks the one of the
 * activity in front, and a registration goes with its activity. This shadow, named in
 * robolectric.properties, keeps the push and push-complete callbacks of each activity and gives
 * those of the most recently registered activity that is neither finishing nor destroyed.
 */
@Implements(NfcAdapter.class)
public class PerActivityPushShadow extends ShadowNfcAdapter {

	/** in order of registration, the latest last */
	private final Map<Activity, CreateNdefMessageCallback> pushes = new LinkedHashMap<Activity, CreateNdefMessageCallback>();
	private final Map<Activity, OnNdefPushCompleteCallback> completes = new HashMap<Activity, OnNdefPushCompleteCallback>();

	@Implementation
	@Override
	protected void setNdefPushMessageCallback(CreateNdefMessageCallback callback, Activity activity,
			Activity... activities) {
		super.setNdefPushMessageCallback(callback, activity, activities);
		for (Activity each : all(activity, activities)) {
			pushes.remove(each);
			if (callback != null) {
				pushes.put(each, callback);
			}
		}
	}

	@Implementation
	@Override
	protected void setOnNdefPushCompleteCallback(OnNdefPushCompleteCallback callback,
			Activity activity, Activity... activities) {
		super.setOnNdefPushCompleteCallback(callback, activity, activities);
		for (Activity each : all(activity, activities)) {
			completes.put(each, callback);
		}
	}

	@Override
	public synchronized CreateNdefMessageCallback getNdefPushMessageCallback() {
		Activity front = front();
		return front == null ? null : pushes.get(front);
	}

	@Override
	public synchronized OnNdefPushCompleteCallback getOnNdefPushCompleteCallback() {
		Activity front = front();
		return front == null ? null : completes.get(front);
	}

	/**
	 * This picks the latest registration still alive, not the resumed activity. Android asks the
	 * resumed one, so here a paused activity that registered later wins.
	 */
	private Activity front() {
		Activity front = null;
		for (Activity activity : pushes.keySet()) {
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				front = activity;
			}
		}
		return front;
	}

	private static List<Activity> all(Activity activity, Activity... activities) {
		List<Activity> all = new ArrayList<Activity>(Arrays.asList(activities));
		all.add(0, activity);
		return all;
	}
}
