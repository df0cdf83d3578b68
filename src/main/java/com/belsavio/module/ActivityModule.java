package com.belsavio.module;

import android.app.Activity;

/**
 * Base for screen modules; every method is a no-op, so subclasses that only call super change
 * nothing.
 */
public class ActivityModule {

    public ActivityModule() {
        super();
    }

    /**
     * Implement functional model's initialize method
     */
    public void init() {

    }

    /**
     * Implement functional model's reset method
     */
    public void reset() {

    }

    /**
     * @param mActivity : activity to initialize
     */
    public void initView(Activity mActivity) {

    }

    /**
     * @param mActivity contents
     */
    public void removeView(Activity mActivity) {

    }

    /**
     * update activity's contents
     */
    public void updateView() {

    }

}
