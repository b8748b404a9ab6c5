package com.kernal.smartvision.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;

/**
 * A screen without a layout (translucent theme in the manifest) that asks for the permissions it
 * is given and then messages the caller's handler, granted or not.
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_MESSENGER = "messenger";
    private static final String EXTRA_REQUEST_CODE = "requestCode";

    /**
     * The handler gets one message: what is the requestCode, arg1 is RESULT_OK when every
     * permission was granted and RESULT_CANCELED otherwise. The same result goes to the activity.
     */
    public static void startActivityForResult(Activity activity, int requestCode, Handler handler, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is still waiting for the first request's answer.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request gives no results and counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        int resultCode = granted ? RESULT_OK : RESULT_CANCELED;
        setResult(resultCode);
        Message msg = Message.obtain();
        msg.what = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        msg.arg1 = resultCode;
        try {
            ((Messenger) getIntent().getParcelableExtra(EXTRA_MESSENGER)).send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }
}
