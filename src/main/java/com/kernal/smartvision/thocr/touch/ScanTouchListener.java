/*
 * Turns touches on the corner overlay into corner edits made by the scanner detector, then pushes
 * the result to the overlay and a Handler. onTouch records the action. moveCorner converts the
 * screen point to image coordinates through CoordinateMapper and passes it, with the action, to
 * the detector. On a 0 result, applyCorners copies the detector's corners into CornerOverlayView's
 * static arrays in image and screen form and notifies the handler. A down event only calls the
 * detector; move and up events also apply the corners.
 */
package com.kernal.smartvision.thocr.touch;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.kernal.MobileScanner.MobileScannerDetectAPI;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.util.CoordinateMapper;
import com.kernal.smartvision.thocr.util.TouchPoint;
import com.kernal.smartvision.thocr.view.CornerOverlayView;

public class ScanTouchListener implements View.OnTouchListener {

    /**
     * Image coordinates of the last touch, written by CoordinateMapper.screenToImage.
     */
    public static int touchX, touchY;
    public int selectedCorner = 0;

    private int touchAction;
    private CornerOverlayView scanView;
    private TouchPoint touchPoint = new TouchPoint();
    private MobileScannerDetectAPI detector = new MobileScannerDetectAPI();

    /**
     * Eight slots each. The same arrays are handed to the detector and copied out after a 0
     * result.
     */
    private int[] cornersX = new int[8];
    private int[] cornersY = new int[8];

    public int[] screenX = new int[8];
    public int[] screenY = new int[8];

    /**
     * Last detector return value; -1 before any touch.
     */
    public int moveResult = -1;

    private Handler handler;

    private int[] flag = new int[1];

    public ScanTouchListener(CornerOverlayView view, Handler handler) {
        this.scanView = view;
        this.handler = handler;
    }

    /**
     * Stores the touch in touchX/touchY first, because the detector call reads those statics
     * together with touchAction.
     */
    private void moveCorner(int x, int y) {
        CoordinateMapper.screenToImage(x, y, scanView.canvasWidth, scanView.canvasHeight);

        moveResult = detector.MobileScannerMoveLineCorner(touchAction, touchX, touchY, cornersX, cornersY, scanView.focusState, scanView.heldPoint);
    }

    private void applyCorners(TouchPoint point) {
        moveCorner(point.x, point.y);
        // Any non-zero result leaves the overlay and the stored corner arrays untouched.
        if (moveResult == 0) {
            for (int i = 0; i < cornersX.length; i++) {
                CornerOverlayView.startX[i] = cornersX[i];
                CornerOverlayView.startY[i] = cornersY[i];
            }

            // Screen positions come from the image corners through the shared scale factor. They
            // are then drawn and kept in lastX/lastY.
            CoordinateMapper.mapCorners(cornersX, cornersY, ImageProcessingActivity.scaleFactor, scanView.canvasWidth, scanView.canvasHeight, screenX, screenY);
            scanView.setPoints(screenX, screenY);
            for (int j = 0; j < CornerOverlayView.lastX.length; j++) {
                CornerOverlayView.lastX[j] = screenX[j];
                CornerOverlayView.lastY[j] = screenY[j];
            }

            // what 2 tells the handler that the corners changed.
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchAction = MotionEvent.ACTION_DOWN;
            moveCorner((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchAction = MotionEvent.ACTION_MOVE;
            touchPoint.x = (int) event.getX();
            touchPoint.y = (int) event.getY();

            // The magnifier follows the finger only for these heldPoint values.
            if (scanView.heldPoint[0] == 0 || scanView.heldPoint[0] == 2 || scanView.heldPoint[0] == 4 || scanView.heldPoint[0] == 6) {
                scanView.magnifiedX = (int) event.getX();
                scanView.magnifiedY = (int) event.getY();

                scanView.showMagnifier = true;
            }
            applyCorners(touchPoint);
        } else if (event.getAction() == MotionEvent.ACTION_UP) { // 当手指抬起时，也要响应
            touchAction = MotionEvent.ACTION_UP;
            touchPoint.x = (int) event.getX();
            touchPoint.y = (int) event.getY();
            applyCorners(touchPoint);

            // 退出磁力模式并通知界面
            if (scanView.heldPoint[0] == -2) {
                ImageProcessingActivity.magneticMode = false;
                scanView.showMagnifier = false;

                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
            selectedCorner = 0;
        }

        // Returning true consumes the down event, which keeps the move and up events coming to
        // this listener.
        return true;
    }
}
