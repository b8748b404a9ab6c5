package com.kernal.smartvision.zxh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.kernal.smartvision.thocr.R;

/**
 * Progress dialog around a RoundProgressBar. Callers set the bar's max and feed it progress; the
 * dialog closes itself when the progress reaches the max.
 */
public class ProgressDialog2 extends Dialog {

    private RoundProgressBar progressBar;

    public ProgressDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog2);
        setCanceledOnTouchOutside(false);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        progressBar.dialog = this;
    }

    public RoundProgressBar getProgressBar() {
        return progressBar;
    }
}
