/*
 * List adapter that turns the card manager's names into sorted Card objects and exposes each one
 * as its display name and value. refreshData rebuilds both lists from the manager and notifies the
 * view, and removeCard deletes a card's saved data and then refreshes.
 */
package com.garvira.mastercard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardAdapter extends BaseAdapter {

	protected List<String> mCardNames = null;
	protected List<Card> mCards = null;
	protected CardManager mManger = null;
	private Context mContext = null;

	public CardAdapter(CardManager mCardManager, Context mContext) {
		this.mContext = mContext;
		this.mManger = mCardManager;
		// getAll returns the manager's own list, so this adapter and the manager share it.
		this.mCardNames = mCardManager.getAll();
		if (mCards == null) {
			mCards = new ArrayList<Card>();
		}

		for (String name : this.mCardNames) {
			// A Card for a name that has info keeps it.
			mCards.add(new Card(mContext, name));
		}
		Collections.sort(mCards);
	}

	public void refreshData(CardManager mManager) {
		this.mManger = mManager;
		// Clearing this list also clears the manager's list until getAll refills it.
		mCardNames.clear();
		mCards.clear();
		mCardNames = new ArrayList<String>();
		mCards = new ArrayList<Card>();

		mCardNames = mManger.getAll();

		// Sorted as in the constructor, so positions keep the same order.
		for (String name : mCardNames) {
			mCards.add(new Card(mContext, name));
		}
		Collections.sort(mCards);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mCardNames == null || mCardNames.size() == 0) {
			return 0;
		}
		synchronized (this.mCards) {
			return mCardNames.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mCardNames == null
				|| mCardNames.size() == 0
				|| mCards == null 
				|| mCards.size()==0) {
			return null;
		}
		synchronized (this.mCards) {
			// Each row is the display name, a tab, and then the resolved value.
			return mCards.get(position).getCardName2()+'\t'
							+ mCards.get(position).getValue();
		}

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public List<Card> getCards() {
		return this.mCards;
	}

	public List<String> getCardsName() {
		return this.mCardNames;
	}

	public void removeCard(int location) {
		if (mCardNames != null && mCards != null && mCards.size() > location)
			mCards.get(location).clearCardData();
		refreshData(mManger);
	}

}
