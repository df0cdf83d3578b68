/*
 * Shows each card from a CardManager as a one-line TextView in a list, tagged with the card's
 * name; refreshing and removing cards are passed to the CardAdapter base class.
 */
package com.belsavio.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garvira.mastercard.CardAdapter;
import com.garvira.mastercard.CardManager;

public class MasterCardAdapter extends CardAdapter {
	private Context mContext = null;

	public MasterCardAdapter(Context c, CardManager cardDB) {
		super(cardDB, c);
		mContext = c;
	}

	@Override
	public void refreshData(CardManager cardDB) {
		super.refreshData(cardDB);
	}

	public void removeItem(int position) {
		super.removeCard(position);
	}

	/**
	 * A new TextView is built on every call and convertView is ignored. Its id is the position and
	 * its height is 90 pixels. An item that is null returns a null view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView mView = null;
		mView = new TextView(mContext);
		mView.setId(position);
		
		mView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 90));
		mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mView.setEllipsize(TextUtils.TruncateAt.END);
		mView.setLines(1);
		mView.setGravity(Gravity.CENTER_VERTICAL);
		if (getItem(position) != null) {
			mView.setText((CharSequence) getItem(position));
			mView.setTag(mCards.get(position).getCardName());
		} else {
			mView = null;
		}
		return mView;
	}
}
