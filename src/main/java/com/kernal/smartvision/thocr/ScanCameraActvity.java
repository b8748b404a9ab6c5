/*
 * Hosts the camera fragment declared in its layout and copies the launching intent's extras into
 * static fields other code can read. These are the document group, maxDocSequence (defaulting to
 * 1), the edit and retake flags, and the activity itself. It registers with ActivityCollector and
 * hands every key press to the fragment before normal handling.
 */
package com.kernal.smartvision.thocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.thocr.fragment.ScanCameraFragment;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;

/**
 * ScanCamera的Activity.
 */

public class ScanCameraActvity extends FragmentActivity {
    private ScanCameraFragment cameraFragment;
    public static int maxDocSequence = 0;
    public static Activity instance;
    public static DocGroup docGroup;
    public static boolean isEdit = false;
    public static boolean takeAgain = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        maxDocSequence = 0;
        instance = this;
        Intent intent = getIntent();
        docGroup = (DocGroup) intent.getSerializableExtra("docGroup");
        maxDocSequence = intent.getIntExtra("maxDocSequence", 1);
        isEdit = intent.getBooleanExtra("isEdit", false);
        takeAgain = intent.getBooleanExtra("takeAgain", false);
        ActivityCollector.getInstance().addActivity(this);
        // The fragment comes from the inflated layout, so this lookup must follow setContentView.
        cameraFragment = (ScanCameraFragment) getSupportFragmentManager().findFragmentById(R.id.scanCameraFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The fragment sees every key first; its return value is ignored and the base class
        // decides what to report.
        cameraFragment.handleKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }


}
