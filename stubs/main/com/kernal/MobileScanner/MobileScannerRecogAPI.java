/*
 * Stand-in for the scanner vendor's native OCR library (com.kernal.MobileScanner): only the members
 * the app calls. Recognition hands on to the tesseract command (eng + chi_sim) through
 * MobileScannerDetectAPI. It makes no licence key or file and does no licence check.
 */
package com.kernal.MobileScanner;

import android.content.Context;

public class MobileScannerRecogAPI {

    public int InitRecogKernalDll(String folder, Context context, String authMode) {
        return 0;
    }

    public int FreeRecogKernalDll() {
        return 0;
    }

    /** The page's text from tesseract ("" on failure); status[0] gets its exit code. */
    public String MobileScannerImageRecognize(String path, int[] status) {
        return new MobileScannerDetectAPI().MobileScannerImageRecognize(path, status);
    }
}
