/*
 * An ActivityModule that keeps the activity and NFC adapter it is built with. Each lifecycle
 * override only forwards to the ActivityModule method of the same name, and the private string
 * helpers return an empty string without touching any field.
 */
package com.belsavio.module;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

public class ClockModule extends ActivityModule {

    private Activity contextActivity = null;
    private NfcAdapter mNfcAdapter = null;
    private String TimeInfo = null;
    private LayoutInflater mInflater = null;
    private TextView timeShowTextView = null;
    private Toast infoToast = null;

    /**
     * @param mActivity:activity
     *
     */
    public ClockModule(Activity mActivity, NfcAdapter mNfcAdapter) {
        super();
        // Both references are stored as given, and nothing here checks them for null.
        contextActivity = mActivity;
        this.mNfcAdapter = mNfcAdapter;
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

    private void initNfc() {

    }

    private void closeNfc() {

    }

    /**
     * @return TimeInfo
     */
    private String getTimeInfo() {
        return "";
    }

    /**
     * Like getTimeInfo, this returns an empty string and leaves TimeInfo unchanged.
     */
    private String updateTimeInfo() {

        return "";
    }
}
