/*
 * An ActivityModule with only a no-argument constructor, so its activity, NFC adapter and inflater
 * fields stay null; every lifecycle override just delegates to the ActivityModule method of the
 * same name.
 */
package com.belsavio.module;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.view.LayoutInflater;

public class IntialModule extends ActivityModule {

    private Activity contextActivity = null;
    private NfcAdapter mNfcAdapter = null;
    private LayoutInflater mInflater = null;

    public IntialModule() {
        super();
    }

    @Override
    public void init() {
        super.init();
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
