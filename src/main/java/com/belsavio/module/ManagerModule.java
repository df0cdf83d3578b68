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

    public ManagerModule() {
        super();
    }

    @Override
    public void init() {
        super.init();
        // contextActivity is never assigned in this class, so this line throws
        // NullPointerException whenever init runs.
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
