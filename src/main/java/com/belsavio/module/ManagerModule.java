/*
 * An ActivityModule that keeps the activity and NFC adapter given to its two-argument constructor
 * and, in init, takes the layout inflater from that activity; the other lifecycle overrides only
 * delegate to ActivityModule.
 */
package com.belsavio.module;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ManagerModule extends ActivityModule {

    private Activity contextActivity = null;
    private NfcAdapter mNfcAdapter = null;
    private LayoutInflater mInflater = null;
    private boolean isAdvance = false;
    private TextView textView = null;
    private View moduleRootView;

    /**
     * Leaves contextActivity and mNfcAdapter null.
     */
    public ManagerModule() {
        super();
    }

    /**
     * Stores both references as given, without null checks; init later reads contextActivity.
     */
    public ManagerModule(Activity mActivity, NfcAdapter mNfcAdapter) {
        super();
        contextActivity = mActivity;
        this.mNfcAdapter = mNfcAdapter;
    }

    @Override
    public void init() {
        super.init();
        // Needs the activity given to the two-argument constructor.
        mInflater = contextActivity.getLayoutInflater();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void initView(Activity mActivity) {
        super.initView(mActivity);
    }

    @Override
    public void removeView(Activity mActivity) {
        super.removeView(mActivity);
    }

    @Override
    public void updateView() {
        super.updateView();
    }

}
