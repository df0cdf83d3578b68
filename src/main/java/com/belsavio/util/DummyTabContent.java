package com.belsavio.util;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty content for each tab; the real content is a fragment in R.id.realtabcontent.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// A fresh empty view per tab. TabHost needs some content, even though the fragment
		// supplies the real one.
		return new View(mContext);
	}
}
