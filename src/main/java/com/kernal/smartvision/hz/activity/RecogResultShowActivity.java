/*
 * Shows a swipeable set of document pages, one per Doc, and lets the user run text recognition,
 * view and edit the recognized text, erase areas by touch, enhance an image, and share or send the
 * current page. onCreate builds one prebuilt page view per Doc for the pager. showImage loads a
 * page's file asynchronously, scales it into displayBitmap and sizes that page's ImageView to
 * match. Recognition, enhancement and saving an erase run on the ExecutorHolder executor and
 * report back to messageHandler with a message code; the handler dismisses the progress dialog and
 * either refreshes the page or opens the result dialog. Edit mode in the result dialog depends on
 * the editing flag, which the decor-view layout listener from onResume sets when the soft keyboard
 * shrinks the visible frame and clears when the keyboard goes away.
 */
package com.kernal.smartvision.hz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.MobileScanner.MobileScannerDetectAPI;
import com.kernal.MobileScanner.MobileScannerRecogAPI;
import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.hz.view.CustomViewPager;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.ScanCameraActvity;
import com.kernal.smartvision.thocr.util.ExecutorHolder;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;
import com.kernal.smartvision.zxh.nicedialog.DialogHolder;
import com.kernal.smartvision.zxh.nicedialog.DialogViewHolder;
import com.kernal.smartvision.zxh.nicedialog.NiceDialog;
import com.kernal.smartvision.zxh.nicedialog.ViewConvertListener;
import com.kernal.smartvision.app.utils.NetworkUtils;
import com.kernal.smartvision.photopick.storage.PhotoExporter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*************************************************************************
 *********
 * 类功能描述：显示目录中图片的识别结果，具有识别结果显示和关联图片功能
 *************************************************************************
 *******/
public class RecogResultShowActivity extends AppCompatActivity {
    // 返回标志
    public static int sourceType = 0;

    // 标题栏
    private View selectTitleBar;
    /**
     * normalTitleBar and selectTitleBar are shown one at a time: the select bar during eraser or
     * enhance mode, the normal bar while browsing. onKeyDown tests normalTitleBar's visibility to
     * decide whether back ends a mode or leaves the screen.
     */
    private View normalTitleBar;

    /**
     * Scratch layout params that are replaced on each use. showImage sizes the page image with
     * them and showRecogResultDialog places the dialog's buttons with them; no code reads an
     * earlier value back.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;

    // 传过来的照片集合
    private List<Doc> photoModels;
    // 标准的viewPager的页面管理
    private List<View> pageViews;
    /**
     * pageImage and recogDoneIcon are scratch references used while onCreate builds the pages and
     * indicators. The views themselves are kept in pageImageViews, recogFlagViews and
     * pageIndicators.
     */
    private ImageView pageImage;
    // 放置图片页面的布局
    private RelativeLayout rootLayout;
    // 每个页面上的布局
    private RelativeLayout[] pageLayouts;
    // 每个页面中的image对象
    private ImageView[] pageImageViews;
    // 每个布局中已识别标识对象
    private ImageView[] recogFlagViews;
    // 当前页面序号指示的灰点
    private ImageView[] pageIndicators;
    // 放置灰点的布局
    private ViewGroup indicatorGroup;
    private ImageView recogDoneIcon;
    /**
     * The decor-view layout listener installed by onResume, kept so that the next onResume can
     * remove it before it adds a new one.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    // 弹出识别结果显示编辑对话框
    private Dialog dialog;
    // 对话框显示识别内容的控件
    private TextView shareTextView;
    // 对话框显示识别内容的编辑控件
    private EditText shareEditText;
    // 对话框“确定”“取消”控件
    private TextView shareOkView;
    private TextView shareCancelView;
    // 对话框
    private Window dialogWindow;
    /**
     * dialogWindow and dialogLayoutParams belong to the most recently built result dialog. The
     * edit and hide paths change its height and gravity through them: y300 at the top while
     * editing, y200 at the bottom otherwise.
     */
    private WindowManager.LayoutParams dialogLayoutParams;

    // 退出按钮
    private ImageButton cancelDialogButton;
    // 复制按钮
    private ImageButton copyAllButton;
    // 分享按钮
    private ImageButton shareTextButton;
    // 返回主界面按钮
    private ImageButton backMainButton;

    // 分享按钮
    private ImageButton shareButton;
    // email按钮
    private ImageButton emailButton;
    // 识别按钮
    private ImageButton ocrButton;
    // 擦除按钮
    private ImageButton eraserButton;
    // 增强按钮
    private ImageButton enhanceButton;

    // 照片导出类
    private PhotoExporter photoExporter;

    // 输入控制
    private InputMethodManager inputMethodManager;
    // 剪切板
    private ClipboardManager clipboardManager;

    // 从什么地方启动此activity的标志
    private boolean fromDatePhotos = false;
    // 开始时的位置参数
    private int startPosition;
    // 用来在出识别对话框的时候进行自动处理识别的时候进行编辑状态恢复
    private boolean editing = false;
    // 识别引擎传过来的文本内容
    private String recogResult = "";
    // 用范于显示在相关的ImageView中的图片
    private Bitmap displayBitmap = null;
    // 触摸页面保记录的点
    private List<Point> touchPoints = new ArrayList<Point>();

    /**
     * Detection engine, used here only for image enhancement; onDestroy frees its library.
     */
    MobileScannerDetectAPI detectApi = new MobileScannerDetectAPI();
    /**
     * Recognition engine. Each recognition task initializes it again before recognizing, and
     * onDestroy frees it.
     */
    MobileScannerRecogAPI recogApi = new MobileScannerRecogAPI();

    private int[] recogCode = new int[1];
    /**
     * One entry per page, mirroring each Doc's recognized. The value 1 means the page has a
     * recognition result. It is sized once in onCreate.
     */
    private int[] recogStates;// 图片对应的识别完成状态数组

    /**
     * noScroll on this pager is set to true on entering eraser or enhance mode and back to false
     * on the ways out of them.
     */
    private CustomViewPager viewPager;
    /**
     * Set in onCreate and onActivityResult to the file being shown. The erase and enhance paths
     * read the Doc's cropped path directly instead.
     */
    private String currentImagePath;// 当前页面显示的图片路径
    private boolean eraserMode = false;// 是否处在橡皮擦状态
    /**
     * Built as thocrCameraPath + Doc name + "enhace.jpg" when enhance starts. The enhancer writes
     * to this path, OK copies it over the cropped file, and cancel or back deletes it.
     */
    private String enhancedImagePath = "";// 用于保存增强后的图片的路径
    /**
     * Holds the larger decode of the page only between reloadAndApplyErase and applyEraseAndSave,
     * which recycles it once its pixels have been copied.
     */
    private Bitmap decodedBitmap;
    private FrameLayout frameLayout;
    /**
     * The most recent progress dialog. Each long task replaces it before starting, and
     * messageHandler or the image-load callback in showImage dismisses it.
     */
    private NiceDialog progressDialog;// 识别过程中显示的进度条

    /**
     * These values must match the cases in messageHandler.
     */
    private static final int SAVE_ENHANCED_PICTURE = 3;
    /**
     * Sent after an erase has been saved, or after the save gave up; the handler leaves eraser
     * mode and reloads the page from its file.
     */
    private static final int BACK_ERASER_RECOG_NOCHANGE = 2;
    /**
     * Sent when a recognition task finishes; the handler shows the recognized flag and opens the
     * result dialog.
     */
    private static final int RECOG_ALREADY_HAVERESULT = 4;

    /**
     * A null list shares the current recognized text; a list shares those Docs' images. With no
     * network connection only a toast appears. The two options in share_select_layout differ only
     * in the boolean they pass to shareText or shareImages: true for the first, false for the
     * second. Null or empty text gives a toast instead of a share, and each option closes the
     * dialog afterwards.
     */
    private void showShareDialog(final List<Doc> docs) {

        if (NetworkUtils.isConnected(this)) {
            //弹出分享框
            NiceDialog.newInstance().setLayoutId(R.layout.share_select_layout)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        protected void convertView(DialogViewHolder holder, final DialogHolder niceDialog) {
                            holder.setOnClickListener(R.id.layout_share_qq, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (docs == null) {
                                        if (recogResult == null || "".equals(recogResult)) {
                                            Toast toast = Toast.makeText(getApplicationContext(), "分享的数据不能为空", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        } else {
                                            PhotoExporter.shareText(recogResult, true, RecogResultShowActivity.this);
                                        }
                                    } else {
                                        photoExporter.shareImages(docs, true);
                                    }
                                    niceDialog.dismissDialog();
                                }
                            });
                            holder.setOnClickListener(R.id.layout_share_wechat, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (docs == null) {
                                        if (recogResult == null || "".equals(recogResult)) {
                                            Toast toast = Toast.makeText(getApplicationContext(), "分享的数据不能为空", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        } else {
                                            PhotoExporter.shareText(recogResult, false, RecogResultShowActivity.this);
                                        }
                                    } else {
                                        photoExporter.shareImages(docs, false);
                                    }
                                    niceDialog.dismissDialog();
                                }
                            });
                        }
                    })
                    .setMargin((int) getResources().getDimension(R.dimen.x40))
                    .setOutCancel(true)
                    .show(getSupportFragmentManager());
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Enters or leaves eraser mode for the current page. Entering swaps the title bars, shows the
     * selected button images, disables all five tool buttons, reloads the page so displayBitmap is
     * a fresh scaled copy of the file, and attaches TouchEraseListener to the page's ImageView.
     * Leaving restores the buttons and removes the listener. The callers set eraserMode and the
     * pager's noScroll; this method does not.
     */
    private void switchEraserMode(boolean eraser) {
        if (eraser) {
            selectTitleBar.setVisibility(View.VISIBLE);
            normalTitleBar.setVisibility(View.GONE);
            shareButton.setBackgroundResource(R.mipmap.btn_hz_share_select);
            eraserButton.setBackgroundResource(R.mipmap.btn_hz_eraser_select);
            ocrButton.setBackgroundResource(R.mipmap.btn_hz_ocr_select);
            emailButton.setBackgroundResource(R.mipmap.btn_hz_email_select);
            enhanceButton.setBackgroundResource(R.mipmap.btn_hz_enhance_select);
            // With the tool buttons disabled, another mode cannot start while strokes are pending;
            // only the title bar's OK or cancel, or the back key, ends the mode.
            ocrButton.setEnabled(false);
            emailButton.setEnabled(false);
            enhanceButton.setEnabled(false);
            eraserButton.setEnabled(false);
            shareButton.setEnabled(false);
            // The reload means strokes are drawn onto the image from the current file rather than
            // onto a bitmap left by another page or by earlier strokes. The load completes
            // asynchronously, after the listener below is attached.
            showImage(photoModels.get(viewPager.getCurrentItem()).getCroppedPath(), pageImageViews[viewPager.getCurrentItem()],
                    recogFlagViews[viewPager.getCurrentItem()], photoModels.get(viewPager.getCurrentItem()).getRecognized());
            pageImageViews[viewPager.getCurrentItem()].setOnTouchListener(new TouchEraseListener());
        } else {
            selectTitleBar.setVisibility(View.GONE);
            normalTitleBar.setVisibility(View.VISIBLE);
            shareButton.setBackgroundResource(R.mipmap.btn_hz_share);
            eraserButton.setBackgroundResource(R.mipmap.btn_hz_eraser);
            ocrButton.setBackgroundResource(R.mipmap.btn_hz_ocr);
            emailButton.setBackgroundResource(R.mipmap.btn_hz_email);
            enhanceButton.setBackgroundResource(R.mipmap.btn_hz_enhance);
            ocrButton.setEnabled(true);
            emailButton.setEnabled(true);
            enhanceButton.setEnabled(true);
            eraserButton.setEnabled(true);
            shareButton.setEnabled(true);
            pageImageViews[viewPager.getCurrentItem()].setOnTouchListener(null);
        }
    }

    /**
     * 根据请求的宽和高计算合适的SampleSize
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                     int reqHeight) {
        // Returns a power of two for BitmapFactory. With the 2048x1536 request from
        // reloadAndApplyErase, a 4000x3000 file halves to 2000x1500, which already fits, so the
        // result is 1. An 8000x6000 file halves to 4000x3000; 3000 > 1536, so the value doubles to
        // 2, then 2000x1500 fits and 2 is returned, decoding at 4000x3000. A file no larger than
        // the request on either side returns 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both halved dimensions fit the
            // requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // 应用擦除并保存擦除后的图片
    public void applyEraseAndSave(float scale) {
        // 对原始的图片进行修改
        int[] pixels = new int[decodedBitmap.getWidth()
                * decodedBitmap.getHeight()];
        // decodeFile without inMutable returns an immutable bitmap, and setPixel needs a mutable
        // one. The pixels are therefore copied into a new bitmap from createBitmap(width, height,
        // config), which is mutable. The source is recycled before that allocation to free its
        // memory. If the allocation runs out of memory the method returns without saving, and the
        // file is left unchanged.
        decodedBitmap.getPixels(pixels, 0, decodedBitmap.getWidth(), 0, 0,
                decodedBitmap.getWidth(), decodedBitmap.getHeight());
        int width = decodedBitmap.getWidth();
        int height = decodedBitmap.getHeight();
        Bitmap.Config config = decodedBitmap.getConfig();

        // 像素已取出，回收原图
        if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
        Bitmap mutableBitmap;
        try {
            mutableBitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError error) {
            Log.i("string", "创建图片第二次内存溢出-------------------------------");
            mutableBitmap = null;
            return;
        }
        mutableBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // touchPoints hold page-view pixels and are scaled in place to the decoded image. Example:
        // with displayBitmap 600 wide and decodedBitmap 1200 wide, scale is 2. A point (100, 50)
        // becomes (200, 100), and the whitened square spans x 160..239 and y 60..139: the same
        // 40-pixel square the touch listener drew, at twice the size. The points are overwritten,
        // so the list has to be cleared before another save, as the BACK_ERASER_RECOG_NOCHANGE
        // handler does.
        for (int i = 0; i < touchPoints.size(); i++) {
            // 恢复一倍大小时的坐标
            touchPoints.get(i).x = (int) (touchPoints.get(i).x * scale);
            touchPoints.get(i).y = (int) (touchPoints.get(i).y * scale);

            for (int m = touchPoints.get(i).x
                    - (int) (20.0F * scale); m < touchPoints.get(i).x
                    + (int) (20.0F * scale); m++) {
                for (int n = touchPoints.get(i).y
                        - (int) (20.0F * scale); n < touchPoints
                        .get(i).y
                        + (int) (20.0F * scale); n++) {
                    // Pixels outside the bitmap are skipped, so a stroke near an edge whitens only
                    // the part that lies inside.
                    if (n >= 0 && n < mutableBitmap.getHeight() && m >= 0
                            && m < mutableBitmap.getWidth()) {
                        mutableBitmap.setPixel(m, n, Color.WHITE);
                    }
                }
            }
        }
        // 覆盖保存到当前图片的路径
        File file = new File(photoModels.get(viewPager.getCurrentItem())
                .getCroppedPath());
        if (file.exists()) {
            file.delete();
        }
        // Written as JPEG at quality 100. An exception during the write is only printed, and the
        // media-scanner broadcast below is still sent for the path.
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
        // recycle掉每次画图片后的bitmap
        if (mutableBitmap != null && !mutableBitmap.isRecycled()) {
            mutableBitmap.recycle();
        }
        // The scan broadcast asks the media store to read the overwritten file again, so other
        // apps see the erased version.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getPath())));
    }

    // 从指定路径上显示图片
    public void showImage(String imagePath, final ImageView pageImageView,
                          final ImageView recogFlagView, int recogState) {
        // Sets the recognized flag at once (1 shows it, any other value hides it), then loads the
        // file through ImageLoader asynchronously, so callers return before the image appears. The
        // image loaded last owns displayBitmap, which the eraser draws on. The view is sized to
        // the scaled bitmap, so view coordinates line up with bitmap pixels.
        if (recogState == 1) {
            recogFlagView.setVisibility(View.VISIBLE);
        } else {
            recogFlagView.setVisibility(View.GONE);
        }
        final NiceDialog shownProgress = progressDialog;
        ImageLoader.getInstance().loadImage("file://" + imagePath,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        // 如果图片加载完成，根据图片的实际高度跟宽度来进行布局调整显示
                        Matrix matrix = new Matrix();
                        // Images taller than wide are scaled to height y280; all others, squares
                        // included, are scaled to width x300. Example: a 1500x3000 image with y280
                        // at 560 px gives a scale of 560/3000 ≈ 0.187 and a 280x560 view.
                        if (loadedImage.getWidth() < loadedImage
                                .getHeight()
                                && (float) loadedImage.getHeight()
                                / loadedImage.getWidth() >= 1.0F) {
                            // 以高度为准缩放图片，高度为y280
                            float scale = getResources().getDimension(
                                    R.dimen.y280)
                                    / loadedImage.getHeight();
                            matrix.postScale(scale, scale);
                            displayBitmap = Bitmap.createBitmap(
                                    loadedImage, 0, 0,
                                    loadedImage.getWidth(),
                                    loadedImage.getHeight(), matrix, false);
                            // This value is the scaled width, and it becomes the
                            // view's layout width. The height is fixed at y280.
                            int scaledWidth = (int) (loadedImage.getWidth() * scale);
                            imageLayoutParams = new RelativeLayout.LayoutParams(
                                    scaledWidth,
                                    (int) getResources().getDimension(
                                            R.dimen.y280));
                            imageLayoutParams
                                    .addRule(RelativeLayout.CENTER_IN_PARENT);
                            pageImageView
                                    .setLayoutParams(imageLayoutParams);
                        } else {
                            // 以宽度为准缩放图片，宽度为x300
                            float scale = getResources().getDimension(
                                    R.dimen.x300)
                                    / loadedImage.getWidth();
                            matrix.postScale(scale, scale);
                            displayBitmap = Bitmap.createBitmap(
                                    loadedImage, 0, 0,
                                    loadedImage.getWidth(),
                                    loadedImage.getHeight(), matrix, false);
                            // This value is the scaled height. For example,
                            // 2000x1500 with x300 at 600 px gives scale 0.3, so the view is
                            // 600x450.
                            int scaledHeight = (int) (loadedImage.getHeight() * scale);
                            imageLayoutParams = new RelativeLayout.LayoutParams(
                                    (int) getResources().getDimension(
                                            R.dimen.x300), scaledHeight);
                            imageLayoutParams
                                    .addRule(RelativeLayout.CENTER_IN_PARENT);
                            pageImageView
                                    .setLayoutParams(imageLayoutParams);
                        }
                        pageImageView.setImageBitmap(displayBitmap);

                        // The erase, enhance and reopened-result flows close their progress dialog
                        // here. A load closes only the dialog that was showing when it started, so
                        // a progress shown later (enhance pressed again) stays until its own end.
                        if (shownProgress != null) {
                            shownProgress.dismiss();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {
                        // When loading fails, the page view keeps whatever it showed before; only
                        // the captured progress dialog is closed.
                        super.onLoadingFailed(imageUri, view, failReason);
                        if (shownProgress != null) {
                            shownProgress.dismiss();
                        }
                    }

                });
    }

    /**
     * Shows recogStatus as a list dialog. Callers pass two items (show result, recognize again)
     * for a recognized page and one item (start recognition) otherwise. So item 0 means show or
     * recognize depending on recogStates, and item 1 exists only for a recognized page.
     */
    public void showRecogDialog(String[] recogStatus) {
        AlertDialog.Builder recogDialogBuilder = new AlertDialog.Builder(
                RecogResultShowActivity.this);
        DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    // 如果图片已经有识别返回结果，则直接显示，如果没有就进行识别
                    if (recogStates[viewPager.getCurrentItem()] == 1) {
                        showRecogResultDialog();
                    } else {
                        // A progress dialog that an outside tap does not cancel stays over the
                        // page until RECOG_ALREADY_HAVERESULT arrives. Recognition runs on the
                        // executor thread, and messageHandler, created on the main thread along
                        // with the activity, does the UI work afterwards.
                        progressDialog = NiceDialog.newInstance();
                        progressDialog.setLayoutId(R.layout.recoging_pic_progress)
                                .setWidth((int) getResources().getDimension(R.dimen.x30))
                                .setOutCancel(false)
                                .setHeight((int) getResources().getDimension(R.dimen.y60))
                                .show(getSupportFragmentManager());
                        Runnable recogTask = new Runnable() {

                            @Override
                            public void run() {// 耗时的操作放在新线程
                                // The engine is initialized again on every run, using the folder
                                // and auth paths held in MainActivity's static fields. The page
                                // used is whichever is current when the task runs. The Doc is
                                // marked recognized and saved through DocHelper before recogStates
                                // is copied from it, so the array, the Doc and the stored record
                                // agree.
                                recogApi.InitRecogKernalDll(MainActivity.thocrFolderPath,RecogResultShowActivity.this, MainActivity.authModePath);
                                recogResult = recogApi.MobileScannerImageRecognize(photoModels.get(viewPager.getCurrentItem()).getCroppedPath(), recogCode);
                                // The Doc's ocrResult field holds the recognized text.
                                // showRecogResultDialog reads it back from there.
                                photoModels.get(viewPager.getCurrentItem()).setOcrResult(recogResult);
                                photoModels.get(viewPager.getCurrentItem()).setRecognized(1);
                                DocHelper.updateDocs(photoModels.get(viewPager.getCurrentItem()));
                                recogStates[viewPager.getCurrentItem()] = photoModels.get(viewPager.getCurrentItem()).getRecognized();
                                Message msg = new Message();
                                msg.what = RECOG_ALREADY_HAVERESULT;
                                // Only the code matters: the Message object just carries the value
                                // passed to sendEmptyMessage.
                                messageHandler.sendEmptyMessage(msg.what);
                            }
                        };
                        ExecutorHolder.getExecutor().execute(recogTask);
                    }
                } else if (which == 1) {
                    progressDialog = NiceDialog.newInstance();
                    progressDialog
                            .setLayoutId(R.layout.recoging_pic_progress)
                            .setWidth((int) getResources().getDimension(R.dimen.x30))
                            .setOutCancel(false)
                            .setHeight((int) getResources().getDimension(R.dimen.y60))
                            .show(getSupportFragmentManager());
                    Runnable recogTask = new Runnable() {

                        @Override
                        public void run() {
                            // This branch is only offered when the page is already recognized, so
                            // recognized is left as it is.
                            recogApi.InitRecogKernalDll(MainActivity.thocrFolderPath, RecogResultShowActivity.this, MainActivity.authModePath);
                            // Recognizing again overwrites both recogResult and the Doc's saved
                            // ocrResult, so any text edits made earlier for this page are
                            // replaced.
                            recogResult = recogApi.MobileScannerImageRecognize(photoModels.get(viewPager.getCurrentItem()).getCroppedPath(), recogCode);
                            photoModels.get(viewPager.getCurrentItem()).setOcrResult(recogResult);
                            DocHelper.updateDocs(photoModels.get(viewPager.getCurrentItem()));
                            Message msg = new Message();
                            msg.what = RECOG_ALREADY_HAVERESULT;
                            messageHandler.sendEmptyMessage(msg.what);
                        }
                    };
                    ExecutorHolder.getExecutor().execute(recogTask);
                }
            }
        };
        // Tapping an item runs itemClickListener with the item's index; AlertDialog closes the
        // list by itself.
        recogDialogBuilder.setItems(recogStatus, itemClickListener);
        recogDialogBuilder.create().show();
    }

    // 隐藏编辑框
    public void hideShareEditor(boolean ok) {
        // Leaves text-edit mode in the result dialog. ok = true commits the trimmed editor text to
        // recogResult and to the label; ok = false puts recogResult back into both and discards
        // the typing. The method also restores the height to y200 at the bottom and shows the
        // buttons that edit mode hid. Each view is null-checked because the layout listener from
        // onResume can call this before any result dialog exists.
        editing = false;
        if (shareOkView != null) {
            shareOkView.setVisibility(View.GONE);
        }
        if (shareCancelView != null) {
            shareCancelView.setVisibility(View.GONE);
        }
        if (shareEditText != null) {
            shareEditText.setVisibility(View.GONE);
            shareEditText.clearFocus();
        }
        if (shareTextView != null) {
            shareTextView.setVisibility(View.VISIBLE);
            // The OK handler depends on this commit running before the keyboard closes. The layout
            // change that follows calls this method again with false, which then restores the text
            // that was just committed.
            if (ok) {
                shareTextView.setText(shareEditText.getText().toString().trim());
                recogResult = shareEditText.getText().toString().trim();
            } else {
                shareEditText.setText(recogResult);
                shareTextView.setText(recogResult);
            }
        }
        if (dialogWindow != null) {
            dialogLayoutParams.height = (int) getResources().getDimension(R.dimen.y200);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        // 显示其它按钮
        if (cancelDialogButton != null) {
            cancelDialogButton.setVisibility(View.VISIBLE);
        }
        // 不是从DatePhotosActivity进入时显示“主界面”按钮
        if (backMainButton != null && !fromDatePhotos) {
            backMainButton.setVisibility(View.VISIBLE);
        }

        // 显示分享和复制按钮
        if (shareTextButton != null) {
            shareTextButton.setVisibility(View.VISIBLE);
        }
        if (copyAllButton != null) {
            copyAllButton.setVisibility(View.VISIBLE);
        }
    }

    // 重新加载一倍大小的图片进行应用擦除并保存擦除后的图片，解决擦除时超过大小范围的区域
    public void reloadAndApplyErase() {

        // Runs on the executor thread after the user confirms an erase. width is displayBitmap's
        // width, the size the strokes were drawn at. The file is read twice: first for its bounds
        // only, so calculateInSampleSize can pick a power-of-two reduction within 2048x1536, then
        // for its pixels. A failed decode, whether null or out of memory, returns without saving.
        int width = displayBitmap.getWidth();
        int height = displayBitmap.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoModels
                .get(viewPager.getCurrentItem()).getCroppedPath(), options);
        // Sample-size rules are described at calculateInSampleSize, from the bounds read above.
        options.inSampleSize = calculateInSampleSize(options, 2048, 1536);// 读取的规格
        options.inJustDecodeBounds = false;
        try {
            decodedBitmap = BitmapFactory.decodeFile(photoModels
                    .get(viewPager.getCurrentItem()).getCroppedPath(), options);
        } catch (OutOfMemoryError e) {
            Log.i("string", "第一次加载内存溢出------------------");
        }
        if (decodedBitmap == null) {
            return;
        }
        // 对最终的图片差值宽和高进行比较，确定差值大小，由于显示的图片不是原图，所以要计算一个差值比例用于应用擦除的时候恢复坐标位置
        float scale = (float) decodedBitmap.getWidth() / width;
        // scale maps view pixels to decoded pixels using widths only, for example 1200 / 600 = 2.
        // The height ratio comes out the same because both bitmaps keep the file's aspect ratio.
        applyEraseAndSave(scale);
    }

    /**
     * 显示对话框布局
     */
    public void showRecogResultDialog() {

        // Builds a new bottom dialog for the current page on each call, after reloading the page
        // image. The text comes from the Doc's ocrResult, so it shows what is stored for this
        // page. recogResult is reset to that text, because the copy, share and edit buttons use
        // recogResult. All of the dialog's buttons share buttonClickListener, which tells them
        // apart by id.
        showImage(photoModels.get(viewPager.getCurrentItem()).getCroppedPath(),
                pageImageViews[viewPager.getCurrentItem()],
                recogFlagViews[viewPager.getCurrentItem()],
                photoModels.get(viewPager.getCurrentItem()).getRecognized());
        dialog = new Dialog(RecogResultShowActivity.this, R.style.my_dialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(RecogResultShowActivity.this).inflate(R.layout.recog_result_hz_dialog, null);
        cancelDialogButton = (ImageButton) root.findViewById(R.id.ibCancelDialogBtn);
        cancelDialogButton.setOnClickListener(buttonClickListener);
        copyAllButton = (ImageButton) root.findViewById(R.id.ibCopyAllDialogBtn);
        copyAllButton.setOnClickListener(buttonClickListener);
        shareTextButton = (ImageButton) root.findViewById(R.id.ibShareTextDialogBtn);
        shareTextButton.setOnClickListener(buttonClickListener);
        backMainButton = (ImageButton) root.findViewById(R.id.ibBackMainBtn);
        backMainButton.setOnClickListener(buttonClickListener);
        shareEditText = (EditText) root.findViewById(R.id.etShareTextContent);

        shareTextView = (TextView) root.findViewById(R.id.tvShareTextContent);
        shareOkView = (TextView) root.findViewById(R.id.tvShareTextContentOK);
        shareCancelView = (TextView) root.findViewById(R.id.tvShareTextContentCancel);
        shareTextView.setOnClickListener(buttonClickListener);
        shareOkView.setOnClickListener(buttonClickListener);
        shareCancelView.setOnClickListener(buttonClickListener);

        // 如果不是从datephotoactivity跳转而来，则布局中要显示返回主界面按钮，且其布局也要随之变化
        if (!fromDatePhotos) {
            // Outside the DatePhotos path, the back-to-main button is shown and the three top
            // buttons get fixed x75 by x28 slots, each y10 from the top, at left margins x65
            // (copy), x150 (share) and x235 (main).
            backMainButton.setVisibility(View.VISIBLE);

            // 重新装配三个按钮
            imageLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.x75),
                    (int) getResources().getDimension(R.dimen.x28));
            imageLayoutParams.topMargin = (int) getResources().getDimension(
                    R.dimen.y10);
            imageLayoutParams.leftMargin = (int) getResources().getDimension(
                    R.dimen.x235);
            backMainButton.setLayoutParams(imageLayoutParams);

            imageLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.x75),
                    (int) getResources().getDimension(R.dimen.x28));
            imageLayoutParams.topMargin = (int) getResources().getDimension(
                    R.dimen.y10);
            imageLayoutParams.leftMargin = (int) getResources().getDimension(
                    R.dimen.x65);
            copyAllButton.setLayoutParams(imageLayoutParams);

            imageLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.x75),
                    (int) getResources().getDimension(R.dimen.x28));
            imageLayoutParams.topMargin = (int) getResources().getDimension(
                    R.dimen.y10);
            imageLayoutParams.leftMargin = (int) getResources().getDimension(
                    R.dimen.x150);
            shareTextButton.setLayoutParams(imageLayoutParams);

        }

        recogResult = photoModels.get(viewPager.getCurrentItem()).getOcrResult();
        shareTextView.setText(recogResult);

        shareEditText.setText(recogResult);
        dialog.setContentView(root);
        // The window is as wide as the screen and y200 tall. Tapping the text label grows it to
        // y300 at the top for editing, and hideShareEditor brings it back.
        dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);// dialog显示在底部
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        dialogLayoutParams = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogLayoutParams.x = 0; // 新位置X坐标
        dialogLayoutParams.y = -20; // 新位置Y坐标
        dialogLayoutParams.width = getResources().getDisplayMetrics().widthPixels - 0; // 宽度
        dialogLayoutParams.height = (int) getResources().getDimension(R.dimen.y200);// 设置高度
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        dialogLayoutParams.alpha = 9f; // 设置本身透明度
        dialogWindow.setAttributes(dialogLayoutParams);
        dialog.show();
    }


    /**
     * Handles requests 11 and 123; other request codes are ignored. For 11, a non-null "doc" extra
     * is inserted into photoModels at "position", and that page is shown again. For 123, only
     * RESULT_OK is handled. back_Select false means a single Doc in "datephoto", which is inserted
     * at startPosition and opens the result dialog if it is recognized. back_Select true means a
     * list, and the first Doc's file is shown on the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (data.getSerializableExtra("doc") != null) {
                photoModels
                        .add(data.getIntExtra("position", 0),
                                (Doc) data.getSerializableExtra("doc"));
            }
            viewPager.setCurrentItem(data.getIntExtra("position", 0));
            // The page at the returned position is shown again from its Doc's file even when no
            // new Doc came back.
            currentImagePath = photoModels.get(viewPager.getCurrentItem())
                    .getCroppedPath();
            showImage(currentImagePath,
                    pageImageViews[viewPager.getCurrentItem()],
                    recogFlagViews[viewPager.getCurrentItem()],
                    photoModels.get(viewPager.getCurrentItem()).getRecognized());
        } else if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                // back_Select defaults to true when the extra is missing, so the list branch runs
                // in that case.
                boolean backSelect = data.getBooleanExtra("back_Select", true);

                if (!backSelect) {
                    // 单张裁切识别
                    if (data.getSerializableExtra("datephoto")!=null) {
                        System.out.println("单张裁切识别");
                        photoModels.add(startPosition, (Doc) data.getSerializableExtra("datephoto"));
                        viewPager.setCurrentItem(data.getIntExtra("position", 0));
                        currentImagePath = photoModels.get(viewPager.getCurrentItem()).getCroppedPath();
                        // The file path can be the same as before, so the memory cache is cleared;
                        // otherwise ImageLoader could reuse the image it cached for that URI
                        // instead of decoding the file again.
                        ImageLoader.getInstance().clearMemoryCache();
                        showImage(currentImagePath, pageImageViews[viewPager.getCurrentItem()],
                                recogFlagViews[viewPager.getCurrentItem()],
                                photoModels.get(viewPager.getCurrentItem()).getRecognized());
                        // A Doc that comes back already recognized opens its text at once.
                        if (photoModels.get(viewPager.getCurrentItem()).getRecognized() == 1) {
                            showRecogResultDialog();
                        }
                    }
                } else {
                    List<Doc> docs = new ArrayList<Doc>();
                    docs = (List<Doc>) data.getSerializableExtra("datephoto");
                    if (docs != null) {
                        if (docs.size() != 0) {
                            System.out.println("单张裁切识别");
                            currentImagePath = docs.get(0).getCroppedPath();
                            ImageLoader.getInstance().clearMemoryCache();
                            showImage(currentImagePath,
                                    pageImageViews[viewPager.getCurrentItem()],
                                    recogFlagViews[viewPager.getCurrentItem()],
                                    photoModels.get(viewPager.getCurrentItem()).getRecognized());
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs on the main thread, where the activity was created, and finishes the work the executor
     * tasks begin. Each task sends exactly one of the three codes handled below.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_ERASER_RECOG_NOCHANGE:
                    // Leaving eraser mode here removes the touch listener. The points are cleared
                    // because applyEraseAndSave scaled them in place, and the cache is cleared so
                    // that the page shows the saved file.
                    progressDialog.dismiss();
                    switchEraserMode(false);// 切换到浏览状态
                    touchPoints.clear();// 清空点集合
                    ImageLoader.getInstance().clearMemoryCache();
                    showImage(photoModels.get(viewPager.getCurrentItem())
                                    .getCroppedPath(),
                            pageImageViews[viewPager.getCurrentItem()],
                            recogFlagViews[viewPager.getCurrentItem()],
                            photoModels.get(viewPager.getCurrentItem())
                                    .getRecognized());
                    break;
                case RECOG_ALREADY_HAVERESULT:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The flag is shown only when recogStates says so. Re-recognition does not
                    // change recogStates, which is already 1 for such a page.
                    if (recogStates[viewPager.getCurrentItem()] == 1) {
                        recogFlagViews[viewPager.getCurrentItem()].setVisibility(View.VISIBLE);
                    }
                    showRecogResultDialog();
                    break;
                case SAVE_ENHANCED_PICTURE:
                    ImageLoader.getInstance().clearMemoryCache();// 清除内存的imageLoader缓存，有利于重新加载图片
                    progressDialog.dismiss();
                    Log.i("string", "增强之后图片的路劲为:" + enhancedImagePath);
                    // The enhanced copy is shown from enhancedImagePath. The Doc's own file is
                    // replaced only when the user confirms with tv_eraser_ok.
                    showImage(enhancedImagePath,
                            pageImageViews[viewPager.getCurrentItem()],
                            recogFlagViews[viewPager.getCurrentItem()],
                            photoModels.get(viewPager.getCurrentItem())
                                    .getRecognized());
                    break;
            }
        }
    };


    /**
     * Serves the result dialog's buttons. The editing flag decides what cancel, OK and cancel-edit
     * do. The layout listener from onResume sets it once the keyboard has shrunk the window; the
     * click that opens the editor does not.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibCancelDialogBtn:
                    // editing为true就是要退出recog输入编辑状态，不退出recog对话框
                    if (editing) {
                        // While editing, cancel hides the keyboard and reverts the editor without
                        // closing the dialog; otherwise it closes the dialog.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(shareEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘

                            hideShareEditor(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case R.id.ibCopyAllDialogBtn:
                    // Copies recogResult to the clipboard. It holds the text showRecogResultDialog
                    // loaded from the Doc, or the text an OK edit replaced it with.
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(recogResult);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.cpoySuccess), Toast.LENGTH_SHORT)
                            .show();

                    break;
                case R.id.ibShareTextDialogBtn:
                    // 弹出分享框
                    showShareDialog(null);
                    break;
                case R.id.ibBackMainBtn:
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The destination depends on the static ImageProcessingActivity.entryMode.
                    // Modes 0 and 1 open MainActivity with closeWelcom under requests 12 and 13.
                    // Modes 2 and 3 finish the processing and camera screens and open
                    // DatePhotosActivity for the current Doc's group. Any other mode returns
                    // RESULT_OK only when the screen was opened from DatePhotos; otherwise only
                    // the dialog is closed and this screen stays open.
                    if (ImageProcessingActivity.entryMode == 0) {
                        Intent intent = new Intent(RecogResultShowActivity.this,
                                MainActivity.class);
                        intent.putExtra("closeWelcom", true);
                        RecogResultShowActivity.this.startActivityForResult(
                                intent, 12);
                        // 结束自身
                        finish();
                    } else if (ImageProcessingActivity.entryMode == 1) {
                        Intent intent = new Intent(RecogResultShowActivity.this,
                                MainActivity.class);
                        intent.putExtra("closeWelcom", true);
                        RecogResultShowActivity.this.startActivityForResult(
                                intent, 13);
                        // 结束自身
                        finish();
                    } else if (ImageProcessingActivity.entryMode == 2
                            || ImageProcessingActivity.entryMode == 3) {
                        if (ImageProcessingActivity.activeInstance != null) {
                            ImageProcessingActivity.activeInstance.finish();
                        }
                        if (ScanCameraActvity.instance != null) {
                            ScanCameraActvity.instance.finish();
                        }
                        sourceType = 4;
                        Intent intent = new Intent(RecogResultShowActivity.this,
                                DatePhotosActivity.class);
                        // DatePhotosActivity is opened for the group of the page currently shown.
                        intent.putExtra("groupId", photoModels
                                .get(viewPager.getCurrentItem()).getGroupId());
                        RecogResultShowActivity.this.startActivity(intent);
                        // 结束自身
                        finish();
                    } else {
                        if (fromDatePhotos) {
                            if (ImageProcessingActivity.activeInstance != null) {
                                ImageProcessingActivity.activeInstance.finish();
                            }
                            if (ScanCameraActvity.instance != null) {
                                ScanCameraActvity.instance.finish();
                            }
                            Intent intent = new Intent(
                                    RecogResultShowActivity.this,
                                    DatePhotosActivity.class);
                            setResult(Activity.RESULT_OK, intent);
                            // 结束自身
                            finish();
                        }
                    }
                    break;
                case R.id.tvShareTextContent:
                    // Opens edit mode. The label is swapped for the editor, and every button
                    // except OK and cancel-edit is hidden. The keyboard is requested, and the
                    // dialog grows to y300 at the top so the editor stays visible above it.
                    backMainButton.setVisibility(View.GONE);
                    shareTextView.setVisibility(View.GONE);
                    shareEditText.setVisibility(View.VISIBLE);
                    cancelDialogButton.setVisibility(View.GONE);
                    shareTextButton.setVisibility(View.GONE);
                    copyAllButton.setVisibility(View.GONE);

                    shareEditText.requestFocus();
                    shareOkView.setVisibility(View.VISIBLE);
                    shareCancelView.setVisibility(View.VISIBLE);

                    // 输入框得到焦点后自动弹出软键盘
                    try {
                        inputMethodManager = (InputMethodManager) shareEditText
                                .getContext().getSystemService(
                                        INPUT_METHOD_SERVICE);
                        // 显示输入法
                        inputMethodManager
                                .showSoftInput(shareEditText, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (dialogWindow != null) {
                        dialogLayoutParams.height = (int) getResources().getDimension(R.dimen.y300);
                        dialogWindow.setGravity(Gravity.TOP);
                    }
                    break;
                case R.id.tvShareTextContentOK:
                    if (editing) {
                        try {
                            // Saving hides the keyboard, commits the editor text through
                            // hideShareEditor(true), writes it to the current Doc's ocrResult and
                            // persists it with DocHelper. None of this happens unless editing is
                            // true.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(shareEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘

                            // 先保存编辑后的内容
                            hideShareEditor(true);
                            // 重新命名编码内容
                            photoModels.get(viewPager.getCurrentItem()).setOcrResult(recogResult);
                            // 保存修改到数据库
                            DocHelper.updateDocs(photoModels.get(viewPager.getCurrentItem()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.tvShareTextContentCancel:
                    if (editing) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(shareEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘

                            hideShareEditor(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /*************************************************************************
     * *******
     * 类功能描述：页面切换时更新指示灰点并显示当前页面的图片
     *************************************************************************
     * ******/
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        // 当前页面更改时，被选中的为白色图片，未选中的为灰色图片
        @Override
        public void onPageSelected(int index) {
            // Marks the selected indicator focused and every other one unfocused, then loads the
            // newly selected page. Pages are loaded only when selected, so a page keeps its
            // earlier bitmap, or stays blank, until then. After this call displayBitmap belongs to
            // the selected page.
            for (int i = 0; i < pageIndicators.length; i++) {
                pageIndicators[index]
                        .setBackgroundResource(R.mipmap.page_indicator_focused);
                if (index != i) {
                    pageIndicators[i]
                            .setBackgroundResource(R.mipmap.page_indicator_unfocused);
                }
            }
            showImage(photoModels.get(viewPager.getCurrentItem()).getCroppedPath(),
                    pageImageViews[viewPager.getCurrentItem()],
                    recogFlagViews[viewPager.getCurrentItem()],
                    photoModels.get(viewPager.getCurrentItem()).getRecognized());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

    }

    /*************************************************************************
     * *******
     * 类功能描述：设置擦除状态时，触摸屏幕记录擦除的轨迹，保存在提前定义的集合中，并进行实时擦除渲染
     *************************************************************************
     * ******/
    class TouchEraseListener implements View.OnTouchListener {
        /**
         * Only ACTION_MOVE draws, but every event returns true, which also claims ACTION_DOWN so
         * the view keeps receiving the move events. Each move records the view-space point,
         * whitens a 40 by 40 square around it in displayBitmap (x-20 up to x+19), and redraws the
         * page. The stroke exists only in memory until tv_eraser_ok saves it through
         * reloadAndApplyErase.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Point pointEraser = new Point();
                pointEraser.x = x;
                pointEraser.y = y;
                touchPoints.add(pointEraser);

                for (int i = x - 20; i < x
                        + 20; i++) {
                    for (int j = y - 20; j < y
                            + 20; j++) {
                        if (j >= 0 && j < displayBitmap.getHeight() && i >= 0
                                && i < displayBitmap.getWidth()) {
                            displayBitmap.setPixel(i, j, Color.WHITE);
                        }
                    }
                }
                // 渲染到对应image上，需要缩放处理
                Matrix matrix = new Matrix();
                // showImage already fitted displayBitmap to y280 or x300, so this rescale comes to
                // a factor of about 1. The bitmap stays at the view's size, and later touches
                // still line up with its pixels.
                if (displayBitmap.getWidth() < displayBitmap.getHeight()) {
                    float scale = getResources().getDimension(R.dimen.y280)
                            / displayBitmap.getHeight();
                    matrix.postScale(scale, scale);
                    displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0,
                            displayBitmap.getWidth(),
                            displayBitmap.getHeight(), matrix, false);
                } else {
                    float scale = getResources().getDimension(R.dimen.x300)
                            / displayBitmap.getWidth();
                    matrix.postScale(scale, scale);
                    displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0,
                            displayBitmap.getWidth(),
                            displayBitmap.getHeight(), matrix, false);
                }
                pageImageViews[viewPager.getCurrentItem()]
                        .setImageBitmap(displayBitmap);
            }
            return true;
        }

    }

    /**
     * Reads from the intent the Doc list, the initial text, the start position and whether
     * DatePhotos opened this screen. The list must be non-empty and the position valid, because
     * the start page is read at once. Then builds one page per Doc, one indicator per page, and an
     * adapter over the prebuilt pages. The per-page arrays are sized here from photoModels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hz_recog_result_show);

        // 初始化所有本activity上的控件
        ocrButton = (ImageButton) findViewById(R.id.ibOcrBtn);
        emailButton = (ImageButton) findViewById(R.id.ibEmailBtn);
        shareButton = (ImageButton) findViewById(R.id.ibShareBtn);
        eraserButton = (ImageButton) findViewById(R.id.ibEraserBtn);
        enhanceButton = (ImageButton) findViewById(R.id.ibEnhanceBtn);

        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        indicatorGroup = (LinearLayout) findViewById(R.id.viewGroup);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);

        selectTitleBar = findViewById(R.id.content_rrs_select_title);
        normalTitleBar = findViewById(R.id.content_rrs_normal_title);

        // The root layout from the XML gets a fixed x300 by y280 box, the same limits showImage
        // scales page images into.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.x300), (int) getResources().getDimension(R.dimen.y280));
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootLayout.setLayoutParams(rootLayoutParams);

        // The frame layout is x240 wide, centred and aligned to the bottom of its parent.
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.x240),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameLayout.setLayoutParams(frameLayoutParams);

        photoExporter = new PhotoExporter(this);
        touchPoints.clear();// 清楚上一次的操作记录点

        // 获取传进来的Doc集合（多个图片的路径）
        Intent intent = getIntent();
        photoModels = (List<Doc>) intent.getSerializableExtra("photoModels");
        recogResult = intent.getStringExtra("recogResult");
        startPosition = intent.getIntExtra("position", 0);
        currentImagePath = photoModels.get(startPosition).getCroppedPath();
        fromDatePhotos = intent.getBooleanExtra("isfromdatephotosactivity",
                false);

        // 初始化加载显示全部图片的viewpager，动态布局思路
        pageViews = new ArrayList<View>();
        pageLayouts = new RelativeLayout[photoModels.size()];// 存放布局的数组定长
        pageImageViews = new ImageView[photoModels.size()];// 存放页面图片的数组定长
        recogFlagViews = new ImageView[photoModels.size()];
        recogStates = new int[photoModels.size()];
        for (int i = 0; i < photoModels.size(); i++) {
            pageImage = new ImageView(this);
            recogDoneIcon = new ImageView(this);
            // rootLayout is reused for each new page layout, so after this loop it refers to the
            // last page's layout rather than the one from the XML.
            rootLayout = new RelativeLayout(this);

            recogDoneIcon.setBackgroundResource(R.mipmap.isrecogedpic);
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.x38), (int) getResources().getDimension(R.dimen.x31));
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            recogDoneIcon.setLayoutParams(iconLayoutParams);

            rootLayout.addView(pageImage);
            rootLayout.addView(recogDoneIcon);
            // Tapping the recognized icon opens the result dialog for the current page, which is
            // the page that shows the icon.
            recogDoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecogResultDialog();
                }

            });
            // recogStates starts as each Doc's recognized value; the recognition tasks keep it in
            // step afterwards.
            recogStates[i] = photoModels.get(i).getRecognized();
            pageImageViews[i] = pageImage;
            pageLayouts[i] = rootLayout;
            recogFlagViews[i] = recogDoneIcon;

            pageViews.add(pageLayouts[i]);
        }

        // The start page is loaded explicitly here. setCurrentItem below runs before the
        // page-change listener is attached, so onPageSelected is not called for this page.
        showImage(photoModels.get(startPosition).getCroppedPath(),
                pageImageViews[startPosition],
                recogFlagViews[startPosition],
                photoModels.get(startPosition).getRecognized());

        // 页面的indicator布局，动态加载，页面的总个数由pageViews决定
        pageIndicators = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            pageImage = new ImageView(this);
            // Indicators are 25x25 px with 40 px padding on both sides, in raw pixels rather than
            // the dimension resources used elsewhere.
            pageImage.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
            pageImage.setPadding(40, 0, 40, 0);// 通过这个可以拉开灰点之间的距离
            pageIndicators[i] = pageImage;// 构建了灰点数组
            if (i == startPosition) {
                // 首先置为被选中的状态
                pageIndicators[i]
                        .setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                pageIndicators[i]
                        .setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
            indicatorGroup.addView(pageIndicators[i]);// 向布局中添加控件
        }

        // 设置图片的适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {
            // The pager uses the prebuilt page views directly. instantiateItem adds the view for
            // the position and returns that view as the key, so isViewFromObject is an identity
            // check, and destroyItem removes the same view.
            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public int getCount() {
                return photoModels.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));

            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }

        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        System.out.println("尺寸:" + photoModels.size() + "--位置:" + startPosition);

        ActivityCollector.getInstance().addActivity(this);
    }

    /**
     * Frees both engine libraries, recycles the bitmaps this activity created and drops the touch
     * points.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        touchPoints.clear();
        if (recogApi != null) {
            recogApi.FreeRecogKernalDll();
        }
        if (detectApi != null) {
            detectApi.FreeDetectKernalDll();
        }
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
            displayBitmap = null;
        }
        if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
    }

    // 监听系统返回键，用于判断是退出擦除/增强状态还是退出识别页面本身
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in every state. A hidden normal title bar means eraser or enhance mode:
        // eraser drops the strokes, enhance also deletes the enhanced file, and both reload the
        // page from the Doc's cropped file. Otherwise back leaves the screen the same way the
        // setRrsBack button does. Other keys return false without being passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断界面状态
            if (normalTitleBar.getVisibility() == View.GONE) {
                if (eraserMode) {// 处于橡皮擦状态
                    viewPager.noScroll = false;
                    touchPoints.clear();// 清空点集合
                    switchEraserMode(false);// 切换到浏览状态
                    showImage(
                            photoModels.get(viewPager.getCurrentItem()).getCroppedPath(),
                            pageImageViews[viewPager.getCurrentItem()],
                            recogFlagViews[viewPager.getCurrentItem()],
                            photoModels.get(viewPager.getCurrentItem())
                                    .getRecognized());
                } else {// 处于增强状态
                    viewPager.noScroll = false;
                    switchEraserMode(false);// 切换到浏览状态
                    showImage(photoModels.get(viewPager.getCurrentItem())
                                    .getCroppedPath(),
                            pageImageViews[viewPager.getCurrentItem()],
                            recogFlagViews[viewPager.getCurrentItem()],
                            photoModels.get(viewPager.getCurrentItem())
                                    .getRecognized());

                    // The enhanced output is a separate file, so deleting it leaves the Doc's
                    // cropped file as it was.
                    File file = new File(enhancedImagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } else {// 浏览状态
                // 恢复到原先照片集合界面
                if (ImageProcessingActivity.entryMode != 2
                        && ImageProcessingActivity.entryMode != 3) {

                    // Opened from DatePhotos, this screen just finishes with RESULT_OK. Otherwise
                    // a new DatePhotosActivity receives the first Doc's group, the whole Doc list
                    // and isFromDirectMainActivity false.
                    if (fromDatePhotos) {
                        if (ImageProcessingActivity.activeInstance != null) {
                            ImageProcessingActivity.activeInstance.finish();
                        }
                        if (ScanCameraActvity.instance != null) {
                            ScanCameraActvity.instance.finish();
                        }
                        Intent intent = new Intent(RecogResultShowActivity.this,
                                DatePhotosActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                        // 结束自身
                        finish();
                    } else {
                        DocGroup docGroup = DocGroupHelper
                                .loadGroup(photoModels.get(0).getGroupId());
                        Intent multiActivityIntent = new Intent(
                                RecogResultShowActivity.this,
                                DatePhotosActivity.class);
                        multiActivityIntent.putExtra("docGroup", docGroup);
                        // 要传进去图片集合
                        multiActivityIntent.putExtra("docs",
                                (Serializable) photoModels);
                        multiActivityIntent.putExtra("isFromDirectMainActivity",
                                false);
                        RecogResultShowActivity.this
                                .startActivity(multiActivityIntent);
                        // 结束自身
                        this.finish();
                    }
                } else {
                    if (ImageProcessingActivity.activeInstance != null) {
                        ImageProcessingActivity.activeInstance.finish();
                    }
                    if (ScanCameraActvity.instance != null) {
                        ScanCameraActvity.instance.finish();
                    }
                    Intent intent = new Intent(RecogResultShowActivity.this,
                            DatePhotosActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    // 结束自身
                    finish();
                }
                // getIdentifier returns 0 for a missing anim resource, and 0 means no animation
                // for that side of the transition.
                overridePendingTransition(getResources().getIdentifier(
                        "activity_open_start", "anim", getPackageName()),
                        getResources().getIdentifier("activity_open_enter",
                                "anim", getPackageName()));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watches every layout of the decor view to track whether the soft keyboard is open.
        final View decorView = getWindow().getDecorView();
        // One listener at a time: the one added at an earlier resume is taken off first.
        decorView.removeOnLayoutChangeListener(layoutChangeListener);
        decorView
                .addOnLayoutChangeListener(layoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        // 判断窗口可见区域大小
                        Rect visibleFrame = new Rect();
                        // Example: on a 1920 px window with no keyboard, the visible bottom is
                        // 1920 and the difference 0 is within 1920 / 5 = 384, so editing ends and
                        // the editor is reverted. With the keyboard up and the visible bottom at
                        // 1100, the difference 820 exceeds 220, so editing becomes true. A layout
                        // where bottom or oldBottom is 0, such as the first one, also sets
                        // editing.
                        getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(visibleFrame);
                        // 布局底部与Window可见区域底部的差值不超过可见区域的1/5时视为软键盘已隐藏，否则为编辑状态
                        if (bottom != 0 && oldBottom != 0
                                && bottom - visibleFrame.bottom <= visibleFrame.bottom / 5) {
                            hideShareEditor(false);
                        } else {
                            editing = true;
                        }
                    }
                });
    }

    /**
     * Click handler for this activity's own views, chosen by view id: back, edit, share, email,
     * eraser, enhance, recognize, and the OK and cancel of the eraser/enhance title bar. Any other
     * id does nothing.
     */
    public void setOnClickListener(View view) {
        if (view.getId() == R.id.setRrsBack) {

            // 恢复到原先照片集合界面
            if (ImageProcessingActivity.entryMode != 2
                    && ImageProcessingActivity.entryMode != 3) {

                if (fromDatePhotos) {
                    if (ImageProcessingActivity.activeInstance != null) {
                        ImageProcessingActivity.activeInstance.finish();
                    }
                    if (ScanCameraActvity.instance != null) {
                        ScanCameraActvity.instance.finish();
                    }
                    Intent intent = new Intent(RecogResultShowActivity.this,
                            DatePhotosActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    // 结束自身
                    finish();
                } else {
                    DocGroup docGroup = DocGroupHelper
                            .loadGroup(photoModels.get(0).getGroupId());
                    Intent multiActivityIntent = new Intent(
                            RecogResultShowActivity.this, DatePhotosActivity.class);
                    multiActivityIntent.putExtra("docGroup", docGroup);
                    // 要传进去图片集合
                    multiActivityIntent.putExtra("docs",
                            (Serializable) photoModels);
                    multiActivityIntent.putExtra("isFromDirectMainActivity",
                            false);
                    RecogResultShowActivity.this
                            .startActivity(multiActivityIntent);
                    // 结束自身
                    this.finish();
                }
            } else {
                if (ImageProcessingActivity.activeInstance != null) {
                    ImageProcessingActivity.activeInstance.finish();
                }
                if (ScanCameraActvity.instance != null) {
                    ScanCameraActvity.instance.finish();
                }
                Intent intent = new Intent(RecogResultShowActivity.this,
                        DatePhotosActivity.class);
                setResult(Activity.RESULT_OK, intent);
                // 结束自身
                finish();
            }
            overridePendingTransition(getResources().getIdentifier(
                    "activity_open_start", "anim", getPackageName()),
                    getResources().getIdentifier("activity_open_enter",
                            "anim", getPackageName()));
        } else if (view.getId() == R.id.tvRrsEdit) {// 编辑
            // Both paths pass the page position. This one expects the result under request 123,
            // the other uses request 10 with sourceType 1.
            if (fromDatePhotos
                    || ImageProcessingActivity.entryMode == 2
                    || ImageProcessingActivity.entryMode == 3) {
                // On the request-123 path, the processing and camera screens are finished before
                // the new processing screen starts, and sourceType becomes 4.
                if (ImageProcessingActivity.activeInstance != null) {
                    ImageProcessingActivity.activeInstance.finish();
                }
                if (ScanCameraActvity.instance != null) {
                    ScanCameraActvity.instance.finish();
                }
                Intent intent = new Intent(this, ImageProcessingActivity.class);
                sourceType = 4;
                intent.putExtra("isEdit", true);// true为编辑按钮进入
                intent.putExtra("doc",
                        photoModels.get(viewPager.getCurrentItem()));
                intent.putExtra("position", viewPager.getCurrentItem());
                startActivityForResult(intent, 123);
            } else {
                Intent intent = new Intent(this, ImageProcessingActivity.class);
                sourceType = 1;
                intent.putExtra("isEdit", true);// true为编辑按钮进入
                intent.putExtra("doc",
                        photoModels.get(viewPager.getCurrentItem()));
                intent.putExtra("position", viewPager.getCurrentItem());
                startActivityForResult(intent, 10);
            }
        } else if (view.getId() == R.id.ibShareBtn) {
            // Share and email both act on a one-Doc list holding the current page. Share goes
            // through showShareDialog's network check; email hands the list to
            // photoExporter.sharePdf.
            List<Doc> list = new ArrayList<>();
            list.add(photoModels.get(viewPager.getCurrentItem()));
            // 弹出分享框
            showShareDialog(list);
        } else if (view.getId() == R.id.ibEmailBtn) {
            List<Doc> list = new ArrayList<>();
            list.add(photoModels.get(viewPager.getCurrentItem()));
            photoExporter.sharePdf(list);
        } else if (view.getId() == R.id.ibEraserBtn) {
            // noScroll is raised, and eraserMode tells the shared OK, cancel and back handlers
            // which mode to end.
            viewPager.noScroll = true;
            switchEraserMode(true);// 切换到橡皮擦状态
            eraserMode = true;
        } else if (view.getId() == R.id.ibEnhanceBtn) {
            viewPager.noScroll = true;
            eraserMode = false;
            // Enhance mode swaps the title bars itself and leaves the tool buttons enabled, unlike
            // eraser mode.
            enhancedImagePath = MainActivity.thocrCameraPath
                    + photoModels.get(viewPager.getCurrentItem()).getName()
                    + "enhace.jpg";
            progressDialog = NiceDialog.newInstance();
            progressDialog
                    .setLayoutId(R.layout.recog_enhance_progress)
                    .setWidth((int) getResources().getDimension(R.dimen.x30))
                    .setOutCancel(false)
                    .setHeight((int) getResources().getDimension(R.dimen.y60))
                    .show(getSupportFragmentManager());
            selectTitleBar.setVisibility(View.VISIBLE);
            normalTitleBar.setVisibility(View.GONE);
            // 从本地取出保存的图像增强方式，如果没有，使用方式1作为默认
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {// 耗时的操作放在新线程
                    // A stored enhancement type of 0, or no stored value, becomes type 1; any
                    // other stored value goes to the enhancer unchanged. The enhancer reads the
                    // cropped file and writes to enhancedImagePath.
                    int type = Prefs.getIntPref(getApplicationContext(), "selectedImageEnhancePosition", 0);
                    if (type == 0) {
                        type = 1;
                    }
                    detectApi.MobileScannerImageEnhance(photoModels.get(viewPager.getCurrentItem()).getCroppedPath(), enhancedImagePath, type);
                    Message msg = new Message();
                    msg.what = SAVE_ENHANCED_PICTURE;
                    messageHandler.sendEmptyMessage(msg.what);
                }
            });
        } else if (view.getId() == R.id.ibOcrBtn) {
            // The menu depends on recogStates: two items for a recognized page, one otherwise; see
            // showRecogDialog.
            if (recogStates[viewPager.getCurrentItem()] == 1) {
                showRecogDialog(new String[]{getString(R.string.recogRecult),
                        getString(R.string.reStartRecog)});
            } else {
                showRecogDialog(new String[]{getString(R.string.startRecog)});
            }
        } else if (view.getId() == R.id.tv_eraser_ok) {
            viewPager.noScroll = false;
            // eraserMode tells the two confirm paths apart. Confirming an erase saves in the
            // background behind a saving dialog and returns through BACK_ERASER_RECOG_NOCHANGE.
            // Confirming an enhancement copies enhancedImagePath over the Doc's cropped file on
            // this thread and only restores the normal title bar, so the enhanced image stays on
            // screen.
            if (eraserMode) {// 表示在橡皮擦状态成功

                progressDialog = NiceDialog.newInstance();
                progressDialog
                        .setLayoutId(R.layout.recog_saving_progress)
                        .setWidth(
                                (int) getResources().getDimension(R.dimen.x30))
                        .setOutCancel(false)
                        .setHeight(
                                (int) getResources().getDimension(R.dimen.y60))
                        .show(getSupportFragmentManager());
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        reloadAndApplyErase();
                        Message msg = new Message();
                        msg.what = BACK_ERASER_RECOG_NOCHANGE;
                        messageHandler.sendEmptyMessage(msg.what);
                    }
                });
            } else {// 表示在图像增强状态成功时
                viewPager.noScroll = false;
                // 将增强后的图片替换预览图片
                photoExporter.copyFile(enhancedImagePath, photoModels
                        .get(viewPager.getCurrentItem()).getCroppedPath());
                selectTitleBar.setVisibility(View.GONE);
                normalTitleBar.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.tv_eraser_cancel) {
            viewPager.noScroll = false;
            // Cancel discards the mode's work. Erase strokes are cleared without touching the
            // file; an enhancement's output file is deleted. Both reload the page from the Doc's
            // cropped file.
            if (eraserMode) {// 从橡皮擦状态失败退出
                touchPoints.clear();// 清空点集合
                switchEraserMode(false);// 切换到浏览状态
                showImage(photoModels.get(viewPager.getCurrentItem())
                                .getCroppedPath(),
                        pageImageViews[viewPager.getCurrentItem()],
                        recogFlagViews[viewPager.getCurrentItem()],
                        photoModels.get(viewPager.getCurrentItem())
                                .getRecognized());
            } else {// 从图像增强状态失败退出
                viewPager.noScroll = false;
                switchEraserMode(false);// 切换到浏览状态
                showImage(photoModels.get(viewPager.getCurrentItem())
                                .getCroppedPath(),
                        pageImageViews[viewPager.getCurrentItem()],
                        recogFlagViews[viewPager.getCurrentItem()],
                        photoModels.get(viewPager.getCurrentItem())
                                .getRecognized());
                File file = new File(enhancedImagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
