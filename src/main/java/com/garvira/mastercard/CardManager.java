/*
 * Lists and looks up cards kept in the master_card preference file, where each key is a card name
 * mapped to its value and the key 0default holds the default card's name. It snapshots the file
 * into maps and derives cardNames from it. The snapshot is refreshed on construction, in getAll,
 * and from the callback that newCard registers.
 */
package com.garvira.mastercard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardManager {

	public interface CardInfoChangeListener {
		void change();
	}

	/**
	 * Static, and created on the first registration.
	 */
	public static List<CardInfoChangeListener> mCardInfoChangeListeners;
	public static final String NONE_PASSWORD = "00000000000000";
	private int mCardNum = 0;
	private SharedPreferences cardPrefs = null;
	/**
	 * Snapshot of the preference file; a failed read sets it to null, which getCount reports as
	 * zero.
	 */
	private Map<String, ?> maps = null;
	private ArrayList<String> cardNames = new ArrayList<String>();

	private Context mContext = null;

	public static void registerCardInfoChangeListener(
			CardInfoChangeListener mListener) {
		if (mCardInfoChangeListeners == null)
			mCardInfoChangeListeners = new ArrayList<CardInfoChangeListener>();
		mCardInfoChangeListeners.add(mListener);
	}

	public CardManager(Context mContext) {

		cardPrefs = mContext.getSharedPreferences("master_card", Context.MODE_PRIVATE);
		try {
			maps = cardPrefs.getAll();

		} catch (Exception e) {
			maps = null;
			mCardNum = 0;
		}

		if (maps != null) {
			getAllCardName();
		}
	}

	public Card newCard(Context mContext, String cardName) {
		this.mContext = mContext;
		// Saved before the Card is built, so the new card becomes the default.
		saveDefaultCardName(cardName);
		Card aCard = new Card(mContext, cardName);
		aCard.registerNewCardCallBack(new Card.CreateNewCardCallBack() {

			@Override
			public void cardCreated() {
				try {
					synchronized (maps) {
						maps = cardPrefs.getAll();
					}

				} catch (Exception e) {
					maps = null;
					mCardNum = 0;
				}
				if (maps != null) {
					getAllCardName();
				}

			}
		});
		return aCard;
	}

	public int getCount() {

		synchronized (this.cardNames) {
			return maps == null ? 0 : cardNames.size();
		}

	}

	public String getItem(String name) {
		// Same two-step lookup as Card.getValue: 0default resolves to the default card name and
		// then to that card's value.
		return name.equalsIgnoreCase("0default") ? cardPrefs
				.getString(
						cardPrefs.getString(name, CardManager.NONE_PASSWORD),
						CardManager.NONE_PASSWORD) : cardPrefs.getString(name,
				CardManager.NONE_PASSWORD);
	}

	public List<String> getAll() {
		try {
			maps = cardPrefs.getAll();
		} catch (Exception e) {
			maps = null;
			mCardNum = 0;
		}

		getAllCardName();

		// The same list object is returned on every call and is rebuilt in place.
		return cardNames;
	}

	public void saveDefaultCardName(String cardName) {
		SharedPreferences.Editor mEditor = cardPrefs.edit();
		mEditor.putString("0default", cardName);
		mEditor.commit();

	}

	public String getDefaultCardName() {
		return cardPrefs.getString("0default", "card");
	}

	private void getAllCardName() {
		// Refilled from the prefs, so deleted cards drop out of the list.
		cardNames.clear();
		for (Map.Entry<String, ?> entry : maps.entrySet()) {
			// 0default is skipped because it names the default card rather than being a card
			// itself.
			if (!entry.getKey().equalsIgnoreCase("0default")) {
				if (!cardNames.contains(entry.getKey())) {
					cardNames.add(entry.getKey());
				}
			}
		}

	}

	public String getCardName(String mid) {
		String cardName = null;
		maps = cardPrefs.getAll();

		if (maps != null) {
			for (Map.Entry<String, ?> entry : maps.entrySet()) {
				if (!entry.getKey().equalsIgnoreCase("0default")) {
					// Finds the card whose stored value equals mid; if several match, the last one
					// seen in map iteration wins, and no match gives null.
					if (mid.equals(entry.getValue()))
						cardName = entry.getKey();
				}

			}
		}

		return cardName;
	}

}
