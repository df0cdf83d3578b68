/*
 * Shows the cards held by a CardManager in a list whose rows show a card name, its value and a
 * delete button. getView tags each delete button with its row position and sends its click to this
 * activity's onClick, which calls clockerDelete to turn the tag back into an index, remove that
 * card through the adapter and refresh the adapter from the same CardManager. The back key sets
 * result code 110 before finishing, while the iv_back view finishes without setting one.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.mastercard.CardAdapter;
import com.garvira.mastercard.CardManager;
import com.belsavio.janitor.R;

public class NfcLockerManagerActivity extends Activity implements View.OnClickListener {
	private ListView listView1;
	private MyAdapter myAdapter;
	private LayoutInflater layoutInflater;
	private CardManager mCardManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_locker_manager);
		
		layoutInflater = getLayoutInflater();
		findViewById(R.id.iv_back).setOnClickListener(this);
		listView1 = (ListView) findViewById(R.id.listView1);
		mCardManager = new CardManager(this);

		myAdapter = new MyAdapter(this,mCardManager);
		listView1.setAdapter(myAdapter);
	}
	
	@Override
	public void onBackPressed() {
		// Only the system back key reports 110; leaving through iv_back sets no result, so the
		// caller gets RESULT_CANCELED and can tell the two exits apart.
		setResult(110);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.button_del:
			clockerDelete(v);
			break;
		}
	}
	
	class MyAdapter extends CardAdapter {

		public MyAdapter(Context mContext, CardManager mCardManager) {
			super(mCardManager,mContext);
		}
		
		@Override
		public void refreshData(CardManager mManager) {
			super.refreshData(mManager);
		}
		
		/**
		 * Index-based removal, so num must be the position that getView stored in the button tag
		 * for the row that was clicked.
		 */
		public void removeItem(int num){
			this.removeCard(num);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old views, so the text, tag and listener are set again on
			// every call rather than only when inflating.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.clocker_item_layout, null);
			}

			TextView tv1 = (TextView) convertView.findViewById(R.id.textView_name);
			TextView tv2 = (TextView) convertView.findViewById(R.id.textView_password);
			
			if (getItem(position) != null) {
				tv2.setText(mCards.get(position).getValue());
				tv1.setText(mCards.get(position).getCardName());
			}
			// The row position is stored as the tag so clockerDelete knows which card to remove
			View view = convertView.findViewById(R.id.button_del);
			view.setTag(position);
			view.setOnClickListener(NfcLockerManagerActivity.this);
			return convertView;
		}
	}

	public void clockerDelete(View v) {
		Object obj = v.getTag();
		if (obj != null) {
			// The tag is the Integer set in getView, so toString gives digits, for example 3
			// becomes "3" and parses back to index 3.
			int num = Integer.parseInt(obj.toString());
			myAdapter.removeItem(num);
			// Reloads the adapter from the manager after the removal so the list reflects the new
			// card set.
			myAdapter.refreshData(mCardManager);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
