/*
 * Represents a named card backed by two shared preference files. One maps card names to stored
 * values, and its key 0default holds the default card name; the other keeps a per-card info string
 * with a time stamp. Construction loads or initialises the info and writes it back, and the value
 * accessors resolve the 0default entry with a second lookup.
 */
package com.garvira.mastercard;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsavio.util.Utils;

public class Card implements Comparable<Card> {

	public interface CreateNewCardCallBack {
		void cardCreated();
	}

	public static final String TAG = "MasterCard";
	/**
	 * These are static, so every Card shares both files; the first constructor opens them with its
	 * own context.
	 */
	private static SharedPreferences cardPrefs = null;
	private static SharedPreferences useInfoPrefs = null;
	private String mCardName = null;
	private String mCardInfo = "null";
	private String infoKey = "info";

	public CreateNewCardCallBack mNewCardCallBack = null;

	public void registerNewCardCallBack(CreateNewCardCallBack mCallBack) {
		this.mNewCardCallBack = mCallBack;
	}

	public Card(Context mContext, String mCardName) {

		if (cardPrefs == null)
			cardPrefs = mContext.getSharedPreferences("master_card", Context.MODE_PRIVATE);

		if (useInfoPrefs == null)
			useInfoPrefs = mContext.getSharedPreferences(infoKey, Context.MODE_PRIVATE);

		this.mCardName = mCardName;
		// A card that already has info keeps it; a new one gets its name and time stamp.
		if (useInfoPrefs.contains(mCardName + infoKey)) {
			mCardInfo = getCardInfo();
		} else {
			appendCardInfo(mCardName);
			setTimeStamp();
		}
		if (mNewCardCallBack != null)
			mNewCardCallBack.cardCreated();
		commitInfo();
	}

	public void putValue(byte[] data) {
		setValue(Utils.bytes2HexString(data));
	}

	public void setCardInfo(String str) {
		StringBuilder mBuilder = new StringBuilder(mCardInfo).append(str);
		this.mCardInfo = mBuilder.toString();
		commitInfo();
	}

	public void appendCardInfo(String str) {
		// Replaces the info with a tab followed by the string rather than adding to it.
		mCardInfo = "\t" + str;
		commitInfo();
	}

	private void commitInfo() {
		SharedPreferences.Editor mEditor = useInfoPrefs.edit();
		mEditor.putString(mCardName + infoKey, mCardInfo);
		mEditor.commit();
	}

	public String getCardInfo() {
		return useInfoPrefs.getString(mCardName + infoKey, "null");
	}

	public void setCardName(String mCardNmae) {
		// Only the new name's info is written; entries saved under the old name stay in both
		// files.
		this.mCardName = mCardNmae;
		mCardInfo = null;
		appendCardInfo(mCardNmae);
		setTimeStamp();
		commitInfo();
	}

	public String getCardName() {
		return mCardName;
	}

	public String getCardName2() {
		// For the 0default card, returns 0default followed by the default card name that it
		// stores.
		return mCardName.equalsIgnoreCase("0default") ? "0default"
				+ getValueForName()
				: mCardName;
	}

	public void setValue(String str) {
		SharedPreferences.Editor mEditor = cardPrefs.edit();
		mEditor.putString(mCardName, str);
		mEditor.commit();
	}

	public String getValueForName() {
		return cardPrefs.getString(mCardName, CardManager.NONE_PASSWORD);
	}

	public String getValue() {
		// For 0default, the first lookup yields the default card's name and the second gives that
		// card's value; for example, 0default maps to home and home maps to its value. A missing
		// key falls back to NONE_PASSWORD at either step.
		return mCardName.equalsIgnoreCase("0default") ? cardPrefs
				.getString(
						cardPrefs.getString(mCardName,
								CardManager.NONE_PASSWORD),
						CardManager.NONE_PASSWORD) : cardPrefs
				.getString(mCardName, CardManager.NONE_PASSWORD);

	}

	public void clearCardData() {

		SharedPreferences.Editor mEditor = cardPrefs.edit();
		mEditor.remove(mCardName);
		mEditor.commit();

		mEditor = useInfoPrefs.edit();
		mEditor.remove(mCardName + infoKey);
		mEditor.commit();
	}

	private void setTimeStamp() {
		// A new card's info therefore reads: tab, name, time, tab.
		mCardInfo = mCardInfo + Utils.getCurrentTime() + "\t";
		commitInfo();

	}

	@Override
	public int compareTo(Card another) {
		return mCardName.compareToIgnoreCase(another.mCardName);
	}
}
