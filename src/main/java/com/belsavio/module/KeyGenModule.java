/*
 * An ActivityModule whose fields for the activity, NFC adapter, inflater, two spinners, a
 * door-number field and duration strings are never assigned in this class, so they keep their null
 * defaults; each lifecycle override delegates to the ActivityModule method of the same name.
 */
package com.belsavio.module;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Spinner;

public class KeyGenModule extends ActivityModule {

    private Activity contextActivity = null;
    private NfcAdapter mNfcAdapter = null;
    private LayoutInflater mInflater = null;
    private String[] DurationStrings;
    private Spinner mTimesSpinner = null;
    private Spinner TimeDurationSpinner = null;
    private EditText doorNumView = null;

    public KeyGenModule() {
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
