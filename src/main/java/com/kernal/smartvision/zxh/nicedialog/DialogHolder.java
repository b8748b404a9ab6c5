package com.kernal.smartvision.zxh.nicedialog;

import android.support.v4.app.DialogFragment;

/**
 * The shown dialog as ViewConvertListener sees it. Buttons close it with dismissDialog() or
 * dismiss().
 */
public abstract class DialogHolder extends DialogFragment {

    public void dismissDialog() {
        dismiss();
    }
}
