/*
 * Runs a full-screen document camera: it builds its whole view tree in code, opens and configures
 * the legacy Camera, runs an edge detector on preview frames, and saves photos either one at a
 * time or in batches. onPreviewFrame hands a frame to a DetectThread only while no detection is
 * running; processFrame draws the found corners on the viewfinder and, on the detector result
 * checked there, calls takePicture. takePicture focuses and shoots, and pictureCallback stores the
 * rotated JPEG, builds a Doc and either moves to another screen (single shot) or resumes the
 * preview (multi shot). The oneTakeOnclick preference holds the shot mode, and static fields of
 * other activities (entryMode, sourceType, takeAgain, maxDocSequence) choose the Doc fields and
 * the next screen. The detector lives from onStart to onStop and the camera from onResume to
 * onPause.
 */
package com.kernal.smartvision.thocr.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.MobileScanner.MobileScannerDetectAPI;
import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.hz.model.CornerPoints;
import com.kernal.smartvision.app.utils.FileUtils;
import com.kernal.smartvision.hz.view.ViewfinderView;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.PreViewActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.ScanCameraActvity;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.holder.DocumentHolder;
import com.kernal.smartvision.thocr.util.CameraConfiguration;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.view.AspectSurfaceView;
import com.kernal.smartvision.thocr.view.CircleImageView;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click listener, preview callback and surface callback, so onClick,
 * onPreviewFrame and the surface methods are all registered on this one instance. A Fragment gets
 * no key events itself, so back-key handling comes in through the public handleKeyDown.
 */
public class ScanCameraFragment extends Fragment implements View.OnClickListener, Camera.PreviewCallback,
        SurfaceHolder.Callback {

    private RelativeLayout.LayoutParams lp;
    private ImageView back, takePicture, ok, flashButton;
    private TextView flashOn, flashOff, flashAuto, imageViewNum;
    private LinearLayout flashMenu;
    private LinearLayout.LayoutParams linearLayoutparams;

    private RadioGroup oneTwoTakePhotoRadioGroup;
    private RadioButton oneTakePhotoRadioButton;
    private RadioButton manyTakePhotoRadioButton;

    private RadioGroup.LayoutParams radioParams;
    private List<Doc> sysPhotoModels;
    /**
     * True until the first onPause and again after surfaceDestroyed; onResume passes it to
     * openCamera to choose between configuring now or waiting for surfaceCreated.
     */
    private boolean awaitingSurface = true;
    /**
     * Stays at 0 or 1: onPreviewFrame raises it only from 0, and processFrame lowers it when its
     * detection ends.
     */
    private int framesProcessing = 0;
    /**
     * Cached copy of the oneTakeOnclick preference; onClick re-reads the preference before acting
     * on it, and pictureCallback reads the preference directly.
     */
    private boolean multiShot = false;

    /**
     * Toggled by the flash button and reset by each of the three flash choices, so the next tap on
     * the button opens the menu again.
     */
    private boolean flashMenuShown = false;//显示下拉列表
    //是否有闪光灯
    private boolean hasFlash = true;
    //相机参数
    private Camera.Parameters parameters;
    private SurfaceView surfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    //获取图片质量
    private int picQuality = 0;
    private ViewfinderView viewfinderView;
    /**
     * Message code of the focus loop: requestAutoFocus posts it for 2500 ms later, handler calls
     * requestAutoFocus when it arrives, and takePicture and onStop remove pending ones.
     */
    private final static int AUTO_FOCUS_KEY_CODE = 100;
    //切边点的坐标
    public int[] x = new int[4];
    public int[] y = new int[4];
    /**
     * Full display size from getScreenResolution; its width and height also become cameraWidth and
     * cameraHeight, which decide portrait mode and the 4:3 layout branch.
     */
    private Point screenResolution;
    private ScanCameraActvity scanCameraActivity = new ScanCameraActvity();

    /**
     * Replaced on each processed frame by computeRotated and passed to the viewfinder to draw; its
     * four corners also feed the per-corner tracks.
     */
    private CornerPoints currentCorners = new CornerPoints();           //当前识别到的四个点
    //跟踪线的数组
    public ArrayList corner1Track = new ArrayList();
    public ArrayList corner4Track = new ArrayList();
    public ArrayList corner3Track = new ArrayList();
    public ArrayList corner2Track = new ArrayList();
    /**
     * Last detector result, written and read only in processFrame.
     */
    private int retValue = -1;
    /**
     * Shows the newest multi-shot photo by path and opens PreViewActivity when tapped.
     */
    private CircleImageView thumbnail;

    private FileUtils fileUtils = new FileUtils();
    /**
     * Candidate picture sizes from CameraConfiguration; configureCamera picks index 0, 1 or 2 from
     * it by picQuality.
     */
    private List<Point> pictureSizes;
    /**
     * Set per capture from a millisecond timestamp; picPath and cutPicturePath are both built from
     * it.
     */
    private String picName;
    /**
     * Day of the last capture as yyyy-MM-dd; it is stored in each new Doc and in a new DocGroup.
     */
    private String currentTime;

    //获取四点的坐标数组
    public int[] points_X = new int[8];
    /**
     * Replaced by fresh 8-element arrays before each multi-shot corner computation, because the
     * arrays of earlier photos stay referenced in listCorner_X and listCorner_Y and must not be
     * overwritten.
     */
    public int[] points_Y = new int[8];
    //保存切边后的图片路径
    private String cutPicturePath;
    /**
     * True from takePicture until pictureCallback ends; it blocks another shutter press and both
     * mode switches during a capture. onPause, surfaceDestroyed and failures clear it so the
     * shutter cannot stay locked.
     */
    private boolean takePhotoingFlag = false;

    private String picPath;
    /**
     * Sequence number given to the next Doc; pictureCallback raises it before saving and lowers it
     * again on failure. In entry modes 2 and 3 the first capture adds maxDocSequence so numbering
     * continues after an existing group's pages.
     */
    private int photoCount = 0;
    /**
     * Doc built by the last capture; for sourceType 4 it starts from the Doc in the launching
     * intent and keeps that Doc's id, group and page.
     */
    private Doc doc;
    private DocGroup lastGroup = null;
    /**
     * Group id for new Docs: in entry mode 0 one above the first group that loadGroupsDescending
     * returns (1 when there are none), in modes 2 and 3 the id of ScanCameraActvity.docGroup.
     */
    private Long groupId = 0L;
    /**
     * Corner arrays kept in step with sysPhotoModels in multi-shot mode, one pair per photo; they
     * go to PreViewActivity with the photos.
     */
    private List<int[]> listCorner_X = new ArrayList<>();
    private List<int[]> listCorner_Y = new ArrayList<>();
    /**
     * Native detector, usable only between InitDetectKernalDll in onStart and FreeDetectKernalDll
     * in onStop.
     */
    MobileScannerDetectAPI detectApi = new MobileScannerDetectAPI();

    /**
     * Screen size in pixels, not the preview size; the layout math and the corner mapping in
     * processFrame use it.
     */
    private int cameraWidth, cameraHeight;
    /**
     * Ratio of surface width to preview height; the preview is turned 90 degrees, so its height
     * runs across the screen. Example: a 1080-pixel-wide surface over a 1280x720 preview gives
     * 1080 / 720 = 1.5, which computeRotated uses to scale detector coordinates to view pixels.
     */
    private float widthScale;

    /**
     * The arguments are not used; the whole layout is built in code by initView.
     */
    @SuppressLint("NewApi")
    private View createCameraLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    /**
     * Builds the view tree by hand: a FrameLayout holding the preview surface plus an overlay with
     * the viewfinder, flash menu, back and flash buttons, and a bottom panel with shutter, done
     * button, thumbnail, counter and single/multi switch. Every size comes from dimension
     * resources, one set for an exact 4:3 screen and another for all other shapes.
     */
    private View initView() {
        //获取屏幕的分辨率
        screenResolution = getScreenResolution(getContext());
        // Portrait when the width is the shorter side; the surface view and configureCamera's
        // preview-size choice both receive this flag.
        isPortrait = screenResolution.x < screenResolution.y;
        cameraWidth = screenResolution.x;
        cameraHeight = screenResolution.y;
        // Restores the last single/multi choice before the radio buttons are checked below.
        multiShot = Prefs.getBooleanPref(getActivity(), "oneTakeOnclick", false);
        System.out.println("srcWidth:" + cameraWidth + ";srcHeight:" + cameraHeight);
        surfaceView = new AspectSurfaceView(getActivity(), isPortrait);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //desc:居于屏幕中央
        frameParams.gravity = Gravity.CENTER;
        frameParams.gravity = Gravity.TOP;

        frameLayout.setLayoutParams(frameParams);
        frameLayout.addView(surfaceView, frameParams);

        //初始化控件
        back = new ImageView(getActivity());
        flashButton = new ImageView(getActivity());
        takePicture = new ImageView(getActivity());
        ok = new ImageView(getActivity());
        thumbnail = new CircleImageView(getActivity());
        flashAuto = new TextView(getActivity());
        flashOn = new TextView(getActivity());
        flashOff = new TextView(getActivity());
        imageViewNum = new TextView(getActivity());
        oneTwoTakePhotoRadioGroup = new RadioGroup(getActivity());
        oneTakePhotoRadioButton = new RadioButton(getActivity());
        manyTakePhotoRadioButton = new RadioButton(getActivity());
        viewfinderView = new ViewfinderView(getActivity().getApplicationContext(), null);

        //二级容器
        RelativeLayout overlay = new RelativeLayout(getActivity());
        RelativeLayout bottomPanel = new RelativeLayout(getActivity());
        flashMenu = new LinearLayout(getActivity());

        //设置取景框layoutParams
        lp = new RelativeLayout.LayoutParams(cameraWidth, cameraHeight);
        int direction = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        viewfinderView.setDirection(direction);
        viewfinderView.setLayoutParams(lp);
        overlay.addView(viewfinderView);

        // Exact 4:3 test by cross-multiplying, so no floating point is involved: 1536x2048 gives
        // 6144 = 6144 and takes this branch, while 1080x1920 gives 4320 against 5760 and takes the
        // other.
        if (cameraWidth * 4 == cameraHeight * 3) {

            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x32), (int) getResources().getDimension(R.dimen.y64));
            lp.topMargin = (int) getResources().getDimension(R.dimen.y37);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x19);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x34), (int) getResources().getDimension(R.dimen.y76));
            lp.topMargin = (int) getResources().getDimension(R.dimen.y43);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x26);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flashMenu.setBackgroundResource(R.mipmap.camera_flight_choose);
        flashMenu.setOrientation(LinearLayout.VERTICAL);
        flashMenu.setGravity(Gravity.CENTER_HORIZONTAL);
        flashMenu.setLayoutParams(lp);
        overlay.addView(flashMenu, lp);

        // Each flash option gets its own params object, so a later margin change cannot alter an
        // earlier option.
        linearLayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutparams.topMargin = (int) getResources().getDimension(R.dimen.y10);
        flashAuto.setText(R.string.flight_auto);
        flashAuto.setTextColor(getResources().getColor(R.color.camera_text));
        flashAuto.setLayoutParams(linearLayoutparams);
        flashMenu.addView(flashAuto, linearLayoutparams);

        linearLayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutparams.topMargin = (int) getResources().getDimension(R.dimen.y10);
        flashOn.setText(R.string.flight_on);
        flashOn.setTextColor(getResources().getColor(R.color.camera_text));
        flashOn.setLayoutParams(linearLayoutparams);
        flashMenu.addView(flashOn, linearLayoutparams);

        linearLayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutparams.topMargin = (int) getResources().getDimension(R.dimen.y10);
        flashOff.setText(R.string.flight_off);
        flashOff.setTextColor(getResources().getColor(R.color.camera_text));
        flashOff.setLayoutParams(linearLayoutparams);
        flashMenu.addView(flashOff, linearLayoutparams);


        if (cameraWidth * 4 == cameraHeight * 3) {

            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x32), (int) getResources().getDimension(R.dimen.x32));
            lp.topMargin = (int) getResources().getDimension(R.dimen.x19);
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x19);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x34), (int) getResources().getDimension(R.dimen.x34));
            lp.topMargin = (int) getResources().getDimension(R.dimen.x23);
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x26);
        }
        back.setBackgroundResource(R.mipmap.camera_back);
        back.setLayoutParams(lp);
        overlay.addView(back, lp);

        if (cameraWidth * 4 == cameraHeight * 3) {

            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x32), (int) getResources().getDimension(R.dimen.x32));
            lp.topMargin = (int) getResources().getDimension(R.dimen.x19);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x19);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x34), (int) getResources().getDimension(R.dimen.x34));
            lp.topMargin = (int) getResources().getDimension(R.dimen.x23);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x26);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flashButton.setBackgroundResource(R.mipmap.camera_flight_off);
        flashButton.setLayoutParams(lp);
        overlay.addView(flashButton, lp);

        // The bottom panel fills the strip below a 4:3 preview. Example 1080x1920: 1920 - 1080*4/3
        // = 1920 - 1440 = 480 px. On a 4:3 screen it uses height minus width instead, so 1536x2048
        // gives 512 px.
        if (cameraWidth * 4 == cameraHeight * 3) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cameraHeight - cameraWidth);
        } else {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cameraHeight - cameraWidth * 4 / 3);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomPanel.setBackgroundResource(R.mipmap.camera_background);
        bottomPanel.setLayoutParams(lp);
        overlay.addView(bottomPanel, lp);

        if (cameraWidth * 4 == cameraHeight * 3) {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x48), (int) getResources().getDimension(R.dimen.x48));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.y7);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x58), (int) getResources().getDimension(R.dimen.x58));
            // The shutter sits 15% of the strip above the bottom edge: a 480 px strip gives 72 px.
            lp.bottomMargin = (int) ((cameraHeight - cameraWidth * 4 / 3) * 0.15);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        takePicture.setBackgroundResource(R.mipmap.camera_takepic);
        takePicture.setLayoutParams(lp);
        bottomPanel.addView(takePicture, lp);

        if (cameraWidth * 4 == cameraHeight * 3) {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x32), (int) getResources().getDimension(R.dimen.x32));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.y12);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x32);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x36), (int) getResources().getDimension(R.dimen.x36));
            // Done button margin is the shutter's margin plus one more dimension step, so it sits
            // slightly higher than the shutter.
            lp.bottomMargin = (int) ((cameraHeight - cameraWidth * 4 / 3) * 0.15 + getResources().getDimension(R.dimen.x10));
            lp.rightMargin = (int) getResources().getDimension(R.dimen.x32);

        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ok.setBackgroundResource(R.mipmap.camera_ok);
        ok.setLayoutParams(lp);
        bottomPanel.addView(ok, lp);


        oneTwoTakePhotoRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        oneTakePhotoRadioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        manyTakePhotoRadioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Checks the button that matches the restored mode.
        if (multiShot == false) {
            manyTakePhotoRadioButton.setChecked(false);
            oneTakePhotoRadioButton.setChecked(true);
        } else {
            oneTakePhotoRadioButton.setChecked(false);
            manyTakePhotoRadioButton.setChecked(true);
        }

        // Source types 1 and 4 store single shot as the preference; the button states set just
        // above are left as they are.
        if (RecogResultShowActivity.sourceType == 4 || RecogResultShowActivity.sourceType == 1) {
            Prefs.putBooleanPref(getActivity(), "oneTakeOnclick", false);
        }
        //单双拍radiogroup
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.y27));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (cameraWidth * 4 == cameraHeight * 3) {
            // On a 4:3 screen the switch sits 65% up a strip taken as a quarter of the screen
            // height (2048 * 0.25 * 0.65 = 332 px); otherwise 65% up the real strip, e.g. 480 *
            // 0.65 = 312 px.
            lp.bottomMargin = (int) (cameraHeight * 0.25 * 0.65);
        } else {
            lp.bottomMargin = (int) ((cameraHeight - cameraWidth * 4 / 3) * 0.65);
        }
        lp.leftMargin = (int) getResources().getDimension(R.dimen.x32);
        radioParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.x96), ViewGroup.LayoutParams.WRAP_CONTENT);
        oneTakePhotoRadioButton.setBackgroundResource(R.drawable.one_take_select);
        oneTakePhotoRadioButton.setLayoutParams(radioParams);
        oneTwoTakePhotoRadioGroup.addView(oneTakePhotoRadioButton);

        radioParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.x96), ViewGroup.LayoutParams.WRAP_CONTENT);
        manyTakePhotoRadioButton.setBackgroundResource(R.drawable.many_take_select);
        radioParams.leftMargin = (int) getResources().getDimension(R.dimen.x64);
        manyTakePhotoRadioButton.setLayoutParams(radioParams);
        oneTwoTakePhotoRadioGroup.addView(manyTakePhotoRadioButton);
        bottomPanel.addView(oneTwoTakePhotoRadioGroup, lp);


        //照片数量
        if (cameraWidth * 4 == cameraHeight * 3) {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x32), (int) getResources().getDimension(R.dimen.x32));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.y12);
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x32);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x36), (int) getResources().getDimension(R.dimen.x36));
            lp.bottomMargin = (int) ((cameraHeight - cameraWidth * 4 / 3) * 0.15 + getResources().getDimension(R.dimen.x10));
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x32);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
        thumbnail.setLayoutParams(lp);
        bottomPanel.addView(thumbnail, lp);

        if (cameraWidth * 4 == cameraHeight * 3) {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x10), (int) getResources().getDimension(R.dimen.x10));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.y32);
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x53);
        } else {
            lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.x13), (int) getResources().getDimension(R.dimen.x13));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.y38);
            lp.leftMargin = (int) getResources().getDimension(R.dimen.x58);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageViewNum.setBackgroundResource(R.mipmap.camera_num);
        imageViewNum.setGravity(Gravity.CENTER);
        imageViewNum.setTextSize(10);
        imageViewNum.setTextColor(Color.WHITE);
        imageViewNum.setAlpha(0.4f);
        imageViewNum.setLayoutParams(lp);
        bottomPanel.addView(imageViewNum, lp);

        frameLayout.addView(overlay);

        //设置监听
        back.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        flashAuto.setOnClickListener(this);
        flashOn.setOnClickListener(this);
        flashOff.setOnClickListener(this);
        oneTakePhotoRadioButton.setOnClickListener(this);
        manyTakePhotoRadioButton.setOnClickListener(this);
        takePicture.setOnClickListener(this);
        ok.setOnClickListener(this);
        thumbnail.setOnClickListener(this);

        //初始化旋转角度
        setRotationAnimation(ok, 0, 90, 0);
        setRotationAnimation(thumbnail, 0, 90, 0);
        setRotationAnimation(imageViewNum, 0, 90, 0);
        // Hidden at start to match flashMenuShown being false.
        flashMenu.setVisibility(View.INVISIBLE);
        return frameLayout;
    }


    //事件响应
    @Override
    public void onClick(View view) {
        if (view == back) {
            handleBack();
        } else if (view == flashButton) {//相机闪光灯
            // hasFlash is only lowered by configureCamera, so before the camera is configured the
            // menu opens on any device.
            if (hasFlash) {
                if (!flashMenuShown) {
                    flashMenuShown = true;
                    flashMenu.setVisibility(View.VISIBLE);
                } else {
                    flashMenuShown = false;
                    flashMenu.setVisibility(View.INVISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "该设备没有闪光灯", Toast.LENGTH_SHORT).show();
            }
        } else if (view == flashAuto) {
            // lightPosition holds 1 for auto, 2 for on and 3 for off, and 3 is the default when
            // unset. Auto is not applied here; takePicture sets FLASH_MODE_AUTO just before
            // shooting.
            Prefs.putIntPref(getActivity(), "lightPosition", 1);
            flashButton.setBackgroundResource(R.mipmap.camera_flight_auto);
            flashMenu.setVisibility(View.INVISIBLE);
            flashMenuShown = false;
        } else if (view == flashOn) {//相机闪光灯
            Prefs.putIntPref(getActivity(), "lightPosition", 2);
            // On and off are passed to CameraConfiguration with the open camera right away, unlike
            // auto.
            CameraConfiguration.turnOnFlash(mCamera);
            flashButton.setBackgroundResource(R.mipmap.camera_flight_on);
            flashMenu.setVisibility(View.INVISIBLE);
            flashMenuShown = false;
        } else if (view == flashOff) {//相机闪光灯
            Prefs.putIntPref(getActivity(), "lightPosition", 3);
            CameraConfiguration.turnOffFlash(mCamera);
            flashButton.setBackgroundResource(R.mipmap.camera_flight_off);
            flashMenu.setVisibility(View.INVISIBLE);
            flashMenuShown = false;
        } else if (view == oneTakePhotoRadioButton) {
            //单拍化后的图片数组清空
            multiShot = Prefs.getBooleanPref(getActivity(), "oneTakeOnclick", false);
            if (multiShot == true && takePhotoingFlag == false) {
                takePhotoingFlag = false;
                oneTwoTakePhotoRadioGroup.clearCheck();
                manyTakePhotoRadioButton.setChecked(false);
                oneTakePhotoRadioButton.setChecked(true);
                Prefs.putBooleanPref(getActivity(), "oneTakeOnclick", false);

                if (sysPhotoModels.size() != 0) {
                    setRotationAnimation(ok, 0, 90, 500);
                    setRotationAnimation(thumbnail, 0, 90, 500);
                    setRotationAnimation(imageViewNum, 0, 90, 500);

                }
                photoCount = 0;
                deleteFile(sysPhotoModels);
                sysPhotoModels.clear();
                listCorner_X.clear();
                listCorner_Y.clear();
            }
        } else if (view == manyTakePhotoRadioButton) {
            //多拍
            multiShot = Prefs.getBooleanPref(getActivity(), "oneTakeOnclick", false);
            // Acts only when single shot was on and no capture is running; any photo still kept
            // from single shot is deleted from disk and dropped from the list before batching
            // starts.
            if (multiShot == false && takePhotoingFlag == false) {
                photoCount = 0;
                takePhotoingFlag = false;
                oneTakePhotoRadioButton.setChecked(false);
                manyTakePhotoRadioButton.setChecked(true);
                Prefs.putBooleanPref(getActivity(), "oneTakeOnclick", true);

                deleteFile(sysPhotoModels);
                sysPhotoModels.clear();
            }
        } else if (view == takePicture) {
            // A manual press in single shot sets autoTakeMode to 2, so pictureCallback opens
            // ImageProcessingActivity; auto captures from processFrame set mode 1 instead.
            if (takePhotoingFlag == false) {
                if (Prefs.getBooleanPref(getActivity(), "oneTakeOnclick", false) == false) {
                    autoTakeMode = 2;
                }
                takePicture();
            }
        } else if (view == ok) {
            // Entry modes 2 and 3 hand the photos back to the caller as the result; modes 0 and 1
            // store a new DocGroup and open DatePhotosActivity with it. The group cover is the
            // first photo's cropped path, so the list must hold at least one photo.
            if (ImageProcessingActivity.entryMode == 2 || ImageProcessingActivity.entryMode == 3) {
                Intent intent = new Intent(getActivity(), DatePhotosActivity.class);
                intent.putExtra("sysPhotoModels", (Serializable) sysPhotoModels);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (ImageProcessingActivity.entryMode == 0 || ImageProcessingActivity.entryMode == 1)//拍照新建文件夹
            {
                DocGroup docGroup = new DocGroup(null, "新建文件夹", currentTime, sysPhotoModels.get(0).getCroppedPath());
                DocGroupHelper.insertGroup(docGroup);
                Intent intent = new Intent(getActivity(), DatePhotosActivity.class);
                intent.putExtra("docGroup", docGroup);
                intent.putExtra("docs", (Serializable) sysPhotoModels);
                intent.putExtra("autoTakePic", autoTakeMode);
                intent.putExtra("isFromDirectMainActivity", false);
                startActivity(intent);
                getActivity().finish();
            }

        } else if (view == thumbnail) {
            Log.i("string", "进入图片划线的界面----------------------");
            Intent intent = new Intent(getActivity(), PreViewActivity.class);
            intent.putExtra("docs", (Serializable) sysPhotoModels);
            intent.putExtra("listCornerX", (Serializable) listCorner_X);
            intent.putExtra("listCornerY", (Serializable) listCorner_Y);
            startActivityForResult(intent, 6);
        }
    }

    /**
     * Set false just before camera.takePicture and back to true when pictureCallback finishes
     * either way, so a repeated focus callback cannot start a second shot.
     */
    private boolean canCapture = true;

    //自动对焦
    public void requestAutoFocus() {
        if (mCamera != null) {
            try {
                Camera.Parameters cameraParameter = mCamera.getParameters();
                if (cameraParameter.getSupportedFocusModes() != null && cameraParameter.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mCamera.autoFocus(null);
                    handler.sendEmptyMessageDelayed(AUTO_FOCUS_KEY_CODE, 2500);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCamera.stopPreview();
                mCamera.startPreview();
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so requestAutoFocus runs on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_FOCUS_KEY_CODE:
                    requestAutoFocus();
                    break;
                default:
                    break;
            }
        }
    };

    //配置相机
    public void configureCamera() {
        if (mCamera != null) {
            //获取图片质量
            picQuality = Prefs.getIntPref(getActivity(), "picQuality", 0);
            // Preview size is chosen from the screen resolution and orientation; previewWidth and
            // previewHeight are what the detector is told the frame size is.
            previewSize = CameraConfiguration.findBestPreviewSize(mCamera, isPortrait, screenResolution);
            previewWidth = previewSize.x;
            previewHeight = previewSize.y;
            parameters = mCamera.getParameters();
            flashModes = parameters.getSupportedFlashModes();
            //设置图片的格式
            parameters.setPictureFormat(ImageFormat.JPEG);
            //设置图片的曝光强度
            parameters.setExposureCompensation(0);
            parameters.setJpegQuality(80);
            parameters.setPreviewSize(previewWidth, previewHeight);
            pictureSizes = CameraConfiguration.getPictureSizes(parameters, screenResolution);
            // picQuality 0, 1, 2 picks index 0, 1, 2 when three or more sizes exist. With two
            // sizes, 2 reuses index 1 at JPEG quality 100. With one size, the level becomes JPEG
            // quality 70, 90 or 100. Any other picQuality, or an empty list, keeps the camera's
            // default picture size at quality 80.
            if (pictureSizes.size() >= 3) {
                if (picQuality == 0) {
                    parameters.setPictureSize(pictureSizes.get(0).x, pictureSizes.get(0).y);
                } else if (picQuality == 1) {
                    parameters.setPictureSize(pictureSizes.get(1).x, pictureSizes.get(1).y);
                } else if (picQuality == 2) {
                    parameters.setPictureSize(pictureSizes.get(2).x, pictureSizes.get(2).y);
                }

            } else if (pictureSizes.size() == 2) {
                if (picQuality == 0) {
                    parameters.setPictureSize(pictureSizes.get(0).x, pictureSizes.get(0).y);
                } else if (picQuality == 1) {
                    parameters.setPictureSize(pictureSizes.get(1).x, pictureSizes.get(1).y);
                } else if (picQuality == 2) {
                    parameters.setPictureSize(pictureSizes.get(1).x, pictureSizes.get(1).y);
                    parameters.setJpegQuality(100);
                }
            } else if (pictureSizes.size() == 1) {
                if (picQuality == 0) {
                    parameters.setPictureSize(pictureSizes.get(0).x, pictureSizes.get(0).y);
                    parameters.setJpegQuality(70);
                } else if (picQuality == 1) {
                    parameters.setPictureSize(pictureSizes.get(0).x, pictureSizes.get(0).y);
                    parameters.setJpegQuality(90);
                } else if (picQuality == 2) {
                    parameters.setPictureSize(pictureSizes.get(0).x, pictureSizes.get(0).y);
                    parameters.setJpegQuality(100);
                }
            }
            System.out.println("picPoints:" + parameters.getPictureSize().width + "+" + parameters.getPictureSize().height);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                //设置自动对焦
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // A failure to attach the surface is printed and configuration continues.
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //设置竖直拍照
            if (Build.MODEL.equals("Nexus 5X")) {
                mCamera.setDisplayOrientation(270);
            } else {
                mCamera.setDisplayOrientation(90);
            }
            // Registering this fragment as preview callback starts detection through
            // onPreviewFrame as soon as the preview runs.
            mCamera.setPreviewCallback(this);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
            //打开闪光灯
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                //该设备上没有闪光灯
                hasFlash = false;
            } else {
                //该设备有闪光灯
                if (Prefs.getIntPref(getActivity(), "lightPosition", 3) == 2) {
                    CameraConfiguration.turnOnFlash(mCamera);
                }
            }
            // Read back from the camera after setParameters, so it uses the preview size actually
            // in effect; if the surface is not laid out yet its width is 0 and so is the scale.
            widthScale = (float) surfaceView.getWidth() / mCamera.getParameters().getPreviewSize().height;
        }
    }

    /**
     * 1 sends a single-shot result to the group screen or back to the caller, 2 opens
     * ImageProcessingActivity. Manual shutter presses in single shot set 2, auto captures set 1,
     * and a retake forces 2.
     */
    private int autoTakeMode = 1;
    /**
     * Plays a beep at each shutter; the ToneGenerator is created on first use and released in
     * onStop.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    /**
     * Runs once per takePicture: saves the rotated JPEG, settles group id and sequence, builds a
     * Doc and appends it to sysPhotoModels, then branches on single or multi shot. Any exception
     * here undoes the count, restarts the preview and unlocks the shutter.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Counted before saving so the new Doc takes the next sequence number; the outer
                // catch subtracts it again on failure.
                photoCount++;
                BufferedOutputStream stream = null;
                Bitmap bitmap = null;
                try {
                    Matrix matrix = new Matrix();
                    if (Build.MODEL.equals("Nexus 5X")) {
                        matrix.setRotate(270);
                    } else {
                        matrix.setRotate(90);
                    }
                    File dir = new File(MainActivity.thocrCameraPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The data is decoded and then copied through the rotation matrix; the rotated
                    // copy replaces the decoded one and is what gets saved.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    currentTime = dateFormat.format(new Date());
                    // Names resolve to the millisecond, so two captures within one second (a shutter
                    // press and an auto capture) each get a file of their own.
                    SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    picName = "Thocr" + timestampFormat.format(new Date());
                    picPath = MainActivity.thocrCameraPath + picName + ".jpg";
                    cutPicturePath = MainActivity.thocrCameraPath + picName + "Cut.jpg";
                    File pictureFile = new File(picPath);
                    stream = new BufferedOutputStream(new FileOutputStream(pictureFile));
                    // Re-encoded at quality 100 whatever JPEG quality the camera used, because the
                    // bitmap is compressed again here.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The photo was not saved, so the capture goes no further.
                    throw e;
                } finally {
                    // Runs on success and failure alike: the stream is flushed and closed and the
                    // bitmap memory freed.
                    if (stream != null) {
                        stream.flush();
                        stream.close();
                    }
                    if (bitmap != null) {
                        if (bitmap.isRecycled() == false) {
                            bitmap.recycle();
                        }
                    }
                }
                // Entry mode 0 starting a fresh document: on its first photo the group id is one
                // above the first group returned, e.g. a first group with id 7 gives 8, and with
                // no groups it is 1.
                if (ImageProcessingActivity.entryMode == 0) {
                    if (photoCount == 1 && ScanCameraActvity.isEdit == false && DocumentHolder.docEntity == null) {
                        List<DocGroup> groups = DocGroupHelper.loadGroupsDescending();
                        if (groups.size() <= 0) {
                            groupId = 1L;
                        } else {
                            groupId = groups.get(0).getGroupId() + 1L;
                        }
                    }
                } else if (ImageProcessingActivity.entryMode == 2 || ImageProcessingActivity.entryMode == 3) {
                    // Adding to an existing group: the first capture takes that group's id and
                    // continues numbering after maxDocSequence, e.g. 5 existing pages make this
                    // photo 6 and the next ones 7, 8 and so on.
                    if (photoCount == 1 && RecogResultShowActivity.sourceType != 4) {
                        lastGroup = ScanCameraActvity.docGroup;
                        groupId = lastGroup.getGroupId();
                        photoCount = photoCount + ScanCameraActvity.maxDocSequence;
                    } else if (RecogResultShowActivity.sourceType == 4) {
                        sysPhotoModels.clear();
                        Intent intent = getActivity().getIntent();
                        doc = (Doc) intent.getSerializableExtra("doc");
                        long docId = doc.getDocId();
                        long docGroupId = doc.getGroupId();
                        int sequenceId = doc.getPages();
                        doc = new Doc(docId, picName, picPath, currentTime, sequenceId, null, cutPicturePath, docGroupId, 0);
                    }
                }

                // An edited document with an id empties the list and gets one Doc keeping its id
                // and group; otherwise, outside source type 4, a new Doc without id takes the
                // current sequence and groupId. For source type 4 the Doc built above is kept.
                if (DocumentHolder.docEntity != null) {
                    if (DocumentHolder.docEntity.getDocId() != null) {
                        sysPhotoModels.clear();
                        doc = new Doc(DocumentHolder.docEntity.getDocId(), picName, picPath, currentTime, photoCount, null, cutPicturePath, DocumentHolder.docEntity.getGroupId(), 0);
                    }
                } else if (RecogResultShowActivity.sourceType != 4) {
                    doc = new Doc(null, picName, picPath, currentTime, photoCount, null, cutPicturePath, groupId, 0);
                }
                sysPhotoModels.add(doc);

                //判断是多拍还是单拍
                if (!Prefs.getBooleanPref(getActivity(), "oneTakeOnclick", false)) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    // A retake always goes to image processing, and the flag is cleared so it
                    // applies to this capture only.
                    if (ScanCameraActvity.takeAgain) {
                        ScanCameraActvity.takeAgain = false;
                        //单拍的换片直接进入详细图片界面
                        autoTakeMode = 2;
                    }
                    if (autoTakeMode == 1) {
                        if (ImageProcessingActivity.entryMode == 2 || ImageProcessingActivity.entryMode == 3) {
                            Intent intent = new Intent(getActivity(), DatePhotosActivity.class);
                            intent.putExtra("sysPhotoModels", (Serializable) sysPhotoModels);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else if (ImageProcessingActivity.entryMode == 0 || ImageProcessingActivity.entryMode == 1) {
                            DocGroup docGroup = new DocGroup(null, "新建文件夹", currentTime, sysPhotoModels.get(0).getCroppedPath());
                            DocGroupHelper.insertGroup(docGroup);
                            Intent intent = new Intent(getActivity(), DatePhotosActivity.class);
                            intent.putExtra("docGroup", docGroup);
                            intent.putExtra("docs", (Serializable) sysPhotoModels);
                            intent.putExtra("autoTakePic", autoTakeMode);
                            intent.putExtra("isFromDirectMainActivity", false);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else if (autoTakeMode == 2) {
                        // Opens ImageProcessingActivity with the first Doc. In entry mode 2 the
                        // sequence is saved to maxDocSequence so a later capture continues from
                        // it; request code 5 returns to onActivityResult.
                        Intent intent = new Intent(getActivity(), ImageProcessingActivity.class);
                        if (ImageProcessingActivity.entryMode == 2 && RecogResultShowActivity.sourceType != 4) {
                            ScanCameraActvity.maxDocSequence = photoCount;
                            intent.putExtra("doc", sysPhotoModels.get(0));
                            intent.putExtra("is_Camera", true);
                            DatePhotosActivity.needRefresh = false;
                            RecogResultShowActivity.sourceType = 0;
                            startActivityForResult(intent, 5);
                        } else if (RecogResultShowActivity.sourceType == 4) {
                            intent.putExtra("doc", sysPhotoModels.get(0));
                            intent.putExtra("is_Camera", true);
                            intent.putExtra("takeAgain", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            Log.i("string", "数据获取的结果是:" + doc.getGroupId());
                            intent.putExtra("doc", sysPhotoModels.get(0));
                            intent.putExtra("is_Camera", true);
                            RecogResultShowActivity.sourceType = 0;
                            startActivityForResult(intent, 5);
                        }
                    }
                    canCapture = true;
                } else {
                    // Multi shot: corners for the saved photo are computed and kept beside it,
                    // counter and thumbnail update, and the preview and focus loop restart.
                    points_X = new int[8];
                    points_Y = new int[8];
                    detectApi.GetCameraImgPointsFromNV21Corners(picPath, previewWidth, previewHeight, x, y, points_X, points_Y);
                    listCorner_X.add(points_X);
                    listCorner_Y.add(points_Y);
                    //如果是第一张图片，三个控件的旋转角度从90变为0
                    if (photoCount == 1 || ImageProcessingActivity.entryMode == 2) {
                        setRotationAnimation(ok, 90, 0, 500);
                        setRotationAnimation(thumbnail, 90, 0, 500);
                        setRotationAnimation(imageViewNum, 90, 0, 500);
                    }
                    imageViewNum.setText(String.valueOf(sysPhotoModels.size()));
                    thumbnail.imagePath = picPath;
                    thumbnail.invalidate();
                    // The preview callback was never removed in this branch, so restarting the
                    // preview also resumes detection.
                    camera.startPreview();
                    handler.sendEmptyMessageDelayed(AUTO_FOCUS_KEY_CODE, 2500);
                    canCapture = true;
                }
                takePhotoingFlag = false;

            } catch (Exception e) {
                e.printStackTrace();
                // A failed capture is not counted; the preview restarts and the shutter works again.
                photoCount--;
                camera.startPreview();
                takePhotoingFlag = false;
                canCapture = true;
            }
        }
    };

    //检测拍照动画
    private void setRotationAnimation(View view, float fromDegrees, float toDegrees, int duration) {
        ObjectAnimator.ofFloat(view, "rotationX", fromDegrees, toDegrees).setDuration(duration).start();
    }

    //拍照
    public void takePicture() {
        //进行拍照
        //拍完照之后，判断是否是单拍模式
        //是，直接跳到图像处理界面。
        //否，继续拍照。
        try {
            takePhotoingFlag = true;
            handler.removeMessages(AUTO_FOCUS_KEY_CODE);
            if (Prefs.getIntPref(getActivity(), "lightPosition", 3) == 1 && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mCamera.setParameters(parameters);
            }
            // The shot is taken whether focus succeeded or not; canCapture limits it to one per
            // capture.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (canCapture) {
                        canCapture = false;
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    }
                }
            });

        } catch (Exception e) {
            takePhotoingFlag = false;
        }
    }

    //单双拍时删除图片
    private void deleteFile(List<Doc> sysPhotos) {
        if (sysPhotos.size() != 0) {
            for (int j = 0; j < sysPhotos.size(); j++) {
                //删除图片
                String originalPath = sysPhotos.get(j).getOriginalPath();
                File file = new File(originalPath);
                if (file.exists()) {
                    file.delete();
                }
                //删除媒体库中相册信息
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + originalPath)));
            }
        }
    }

    //获取屏幕分辨率
    public Point getScreenResolution(Context context) {
        Point screenResolution = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screenResolution);
                screenResolution.x = screenResolution.x;
                screenResolution.y = screenResolution.y;
            } else {
                display.getSize(screenResolution);
                screenResolution.x = screenResolution.x;
                screenResolution.y = screenResolution.y;
            }
        } else {
            screenResolution.x = display.getWidth();
            screenResolution.y = display.getHeight();
        }
        return screenResolution;
    }


    /**
     * Builds the layout, makes the window full screen and keeps the screen on, shows the saved
     * flash icon, and creates the photo list that onClick and pictureCallback share.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = createCameraLayout(inflater, container, savedInstanceState);
        /**
         * 全屏
         */
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //在相机中根据保存的闪光灯状态设置相机图标
        if (Prefs.getIntPref(getActivity(), "lightPosition", 3) == 1) {//自动
            flashButton.setBackgroundResource(R.mipmap.camera_flight_auto);
        } else if (Prefs.getIntPref(getActivity(), "lightPosition", 3) == 2) {//打开
            flashButton.setBackgroundResource(R.mipmap.camera_flight_on);
        }

        sysPhotoModels = new ArrayList<>();
        sysPhotoModels.clear();
        return view;
    }

    /**
     * Code 6 from PreViewActivity: a non-empty list replaces the photos and corner lists and the
     * thumbnail shows the last photo; an empty list resets the count and lists and hides the
     * controls. Code 5 from ImageProcessingActivity empties the list and leaves photoCount at 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            sysPhotoModels = (ArrayList) data.getSerializableExtra("docs");
            if (sysPhotoModels.size() != 0) {
                listCorner_X = (ArrayList) data.getSerializableExtra("listCorner_X");
                listCorner_Y = (ArrayList) data.getSerializableExtra("listCorner_Y");
                imageViewNum.setText(String.valueOf(sysPhotoModels.size()));
                Doc sysPhoto = sysPhotoModels.get(sysPhotoModels.size() - 1);
                thumbnail.imagePath = sysPhoto.getOriginalPath();
                thumbnail.invalidate();
            } else {
                photoCount = 0;
                sysPhotoModels.clear();
                listCorner_X.clear();
                listCorner_Y.clear();
                imageViewNum.setText(String.valueOf(sysPhotoModels.size()));
                setRotationAnimation(ok, 0, 90, 500);
                setRotationAnimation(thumbnail, 0, 90, 500);
                setRotationAnimation(imageViewNum, 0, 90, 500);
            }
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            sysPhotoModels.clear();
            if (DatePhotosActivity.needRefresh) {
                photoCount = ScanCameraActvity.maxDocSequence;
            } else if (ImageProcessingActivity.entryMode == 2 && !DatePhotosActivity.needRefresh) {
                photoCount = ScanCameraActvity.maxDocSequence - 1;
            }
            photoCount = 0;
        }
    }

    /**
     * Opens the default camera only when none is held. Configuration runs now only when the
     * surface already exists; otherwise surfaceCreated does it. A failure shows a toast and leaves
     * mCamera null.
     */
    public void openCamera(boolean waitForSurface) {
        //获得相机对象
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                if (!waitForSurface) {
                    //设置相机参数
                    configureCamera();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.open_camera_faild, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The back key runs the same exit as the back button and is reported as handled; other keys
     * return false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            result = true;
        }
        return result;
    }

    /**
     * With a non-zero entryMode and a sourceType other than 1, only entry mode 2 exits: a retake
     * just finishes, any other source returns an empty list as result. Entry mode 0 or source type
     * 1 clears the list and finishes with RESULT_OK. Entry modes 1 and 3 with other source types
     * do nothing here.
     */
    private void handleBack(){
        if (ImageProcessingActivity.entryMode != 0 && RecogResultShowActivity.sourceType != 1) {
            if (ImageProcessingActivity.entryMode == 2) {
                if (RecogResultShowActivity.sourceType == 4) {
                    ScanCameraActvity.takeAgain = false;
                    getActivity().finish();
                } else {
                    sysPhotoModels.clear();
                    Intent intent = new Intent(getActivity(), DatePhotosActivity.class);
                    // maxDocSequence goes back to 0 so a later session starts its numbering fresh.
                    if (ScanCameraActvity.maxDocSequence > 0) {
                        intent.setClass(getActivity(), DatePhotosActivity.class);
                        intent.putExtra("sysPhotoModels", (Serializable) sysPhotoModels);
                        ScanCameraActvity.maxDocSequence = 0;
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else {
            sysPhotoModels.clear();
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Runs on a DetectThread. It is synchronized so two detections never share x, y and currentCorners.
     * onPreviewFrame raises framesProcessing before it starts the thread and the call lowers it
     * at its end, which is what makes onPreviewFrame skip frames in between.
     */
    public synchronized void processFrame() {

        //桢预览执行
        timer = System.currentTimeMillis();
        //调用dll判断当前桢是否正确
        retValue = detectApi.MobileScannerDetectEdgeCornesNV21(previewData, previewWidth, previewHeight, 24, x, y);

        // Maps the detector's corners from preview space into screen space for a 90-degree
        // rotation, scaled by widthScale.
        currentCorners = currentCorners.computeRotated(x, y, widthScale, 90, cameraWidth, 0, surfaceView.getWidth(), 0);

        viewfinderView.setFourLines(currentCorners);

        double variance1 = fileUtils.updateVariance(currentCorners.x1, currentCorners.y1, corner1Track);
        double variance4 = fileUtils.updateVariance(currentCorners.x4, currentCorners.y4, corner4Track);
        double variance2 = fileUtils.updateVariance(currentCorners.x2, currentCorners.y2, corner2Track);
        double variance3 = fileUtils.updateVariance(currentCorners.x3, currentCorners.y3, corner3Track);

        // Auto capture fires on detector result 1013 once more than 2000 ms have passed since the
        // last auto capture. Example: a capture at t = 10000 blocks a qualifying frame at 11500,
        // while one at 12001 captures. timerTake is 0 after onResume, so the first qualifying
        // frame captures at once.
        if (retValue == 1013 && Math.abs(timer - timerTake) > 2000) {
            //判断是否是1拍还是双拍
            if (autoTakeMode == 2) {
                //单拍的换片直接进入详细图片界面
                autoTakeMode = 1;
                sysPhotoModels.clear();
            }
            // Called on the detection thread, not on the main thread.
            takePicture();
            timerTake = System.currentTimeMillis();
        }
        framesProcessing -= 1;

    }

    private int previewWidth;//camera width
    private int previewHeight;//camera height
    private Boolean isPortrait;
    private Point previewSize;
    private List<String> flashModes;// 闪光灯类型集合
    /**
     * Latest frame handed to the detection thread; onPreviewFrame replaces it only while no
     * detection runs.
     */
    private byte[] previewData = null;
    private ToneGenerator toneGenerator;
    /**
     * Start time of the frame being processed, compared with timerTake.
     */
    long timer = 0;
    /**
     * Time of the last auto capture; onResume resets it to 0.
     */
    long timerTake = 0;


    /**
     * Frames that arrive while a detection runs are dropped, so detection runs at the detector's
     * own pace.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (framesProcessing == 0) {
            framesProcessing += 1;
            previewData = data;
            (new DetectThread()).start();
        }
    }

    /**
     * One thread per accepted frame; the urgent-audio priority raises detection above normal
     * background work.
     */
    class DetectThread extends Thread {
        public DetectThread() {
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            processFrame();
        }
    }

    /**
     * Configures the camera opened in onResume now that the surface exists; with no open camera
     * configureCamera does nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        configureCamera();//配置相机
    }


    /**
     * The next resume must wait for surfaceCreated again, and the shutter is unlocked.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        awaitingSurface = true;
        takePhotoingFlag = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The detector must be initialized before frames reach processFrame. onStop frees it, so
        // it is initialized again at every start, also when coming back from another screen.
        if (detectApi != null) {
            //初始化切边函数
            detectApi.InitDetectKernalDll(MainActivity.thocrFolderPath, getActivity(), MainActivity.authModePath);
        }
        // The holder is fetched and this fragment registered again on each start; surfaceCreated
        // then runs configureCamera.
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);// 回调SurfaceView的生命周期。
        // Ignored from API 11 on, where the platform sets up the buffers itself.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraConfiguration.hideSystemUi(getActivity().getWindow().getDecorView());
        // Resetting timerTake lets the first qualifying frame after a resume capture without
        // waiting.
        timer = 0;
        timerTake = 0;
        // On the first resume awaitingSurface is still true, so the camera is opened but not
        // configured; surfaceCreated configures it once the surface exists. After onPause sets
        // awaitingSurface to false, the surface already exists and no surfaceCreated follows, so
        // openCamera configures it directly.
        openCamera(awaitingSurface);
        // During a retake the single/multi switch is hidden so the mode cannot change.
        if (ScanCameraActvity.takeAgain == true) {
            oneTakePhotoRadioButton.setVisibility(View.INVISIBLE);
            manyTakePhotoRadioButton.setVisibility(View.INVISIBLE);
        }
        // Starts the focus loop; requestAutoFocus posts again only on cameras with
        // continuous-picture focus.
        handler.sendEmptyMessageDelayed(AUTO_FOCUS_KEY_CODE, 2500);
    }

    @Override
    public void onPause() {
        super.onPause();
        takePhotoingFlag = false;
        awaitingSurface = false;
        // mCamera takes whatever releaseCamera returns, and openCamera checks that value against
        // null before opening again.
        mCamera = CameraConfiguration.releaseCamera(mCamera);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the edited document means the next session builds new Docs unless the holder is
        // set again.
        DocumentHolder.docEntity = null;
        photoCount = 0;
        // Sizes are cleared here and filled again by the next configureCamera.
        if (pictureSizes != null) {
            pictureSizes.clear();
        }
        handler.removeMessages(AUTO_FOCUS_KEY_CODE);
        corner1Track.clear();
        corner4Track.clear();
        corner3Track.clear();
        corner2Track.clear();
        //释放切边函数
        if (detectApi != null) {
            detectApi.FreeDetectKernalDll();
        }
        // onShutter creates it again when needed.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }


}
