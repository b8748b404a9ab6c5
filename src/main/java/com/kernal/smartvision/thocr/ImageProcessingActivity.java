/*
 * Lets the user set the four corners of a document photo, then crops and straightens it with the
 * MobileScanner kernel, saves the result as a Doc and hands it on for text recognition. onCreate
 * reads a Doc from the intent, and prepareCropImage runs the kernel's corner detection on an
 * executor thread. Workers report back through handler, whose message codes processHandler handles
 * on the UI thread. The start button runs a step-by-step crop loop that passes one intermediate
 * frame at a time to message 8 through readyForNextStep. A finished crop is stored through
 * DocHelper and DocGroupHelper and goes on to RecogResultShowActivity, and request 7 from there
 * brings the user back to re-crop the original.
 */
package com.kernal.smartvision.thocr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.MobileScanner.MobileScannerDetectAPI;
import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.app.utils.FileUtils;
import com.kernal.smartvision.thocr.util.CameraConfiguration;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.holder.DocumentHolder;
import com.kernal.smartvision.thocr.touch.ScanTouchListener;
import com.kernal.smartvision.thocr.util.BitmapLoader;
import com.kernal.smartvision.thocr.util.CoordinateMapper;
import com.kernal.smartvision.thocr.util.ExecutorHolder;
import com.kernal.smartvision.thocr.util.ScreenSize;
import com.kernal.smartvision.thocr.view.CornerOverlayView;
import com.kernal.smartvision.thocr.view.GuideLineView;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageProcessingActivity extends Activity implements View.OnClickListener
{
	// Touch region handed to the scanner kernel, in image coordinates
	public static int touchRegionX;
	public static int touchRegionY;
	public static int touchRegionWidth;
	public static int touchRegionHeight;
	/**
	 * Screen pixels per image pixel, set by the prepareCropImage worker so the image fits a 0.8 *
	 * screenWidth by 0.6 * screenHeight area, the same size as the scan ray; messages 5 and 6 pass
	 * it to CoordinateMapper.
	 */
	public static float scaleFactor;
	/**
	 * Source image size read from the file header by prepareCropImage; after an odd number of
	 * quarter turns the rotate buttons pass these two to the kernel in swapped order.
	 */
	public static int imageWidth, imageHeight;
	/**
	 * One tenth of the screen width, set in initView and used to place the magnifier.
	 */
	public static int magnifierWidth;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static Activity activeInstance;
	/**
	 * Toggled by the restore button, which also swaps that button's icon between the magnetic and
	 * max-edge drawables.
	 */
	public static boolean magneticMode = true;
	/**
	 * Eight-slot corner arrays filled by the kernel: MobileScannerPerspectiveTransformGeneral
	 * writes the detected corners and MobileScannerRecoverRotateImagePoints writes them again when
	 * restore is pressed.
	 */
	public static int[] cropPointsX = new int[8];
	public static int[] cropPointsY = new int[8];
	/**
	 * Output arrays of MobileScannerGetRotateImagePoints, refilled on each rotate button press.
	 */
	public static int[] rotatePointsX = new int[8];
	public static int[] rotatePointsY = new int[8];
	public static int cropMode = 0;
	public static int defaultMode = 2;
	/**
	 * Chooses where back, retake and a finished crop lead; the shown branches handle the values 0
	 * to 3, and onBack does nothing for any other value.
	 */
	public static int entryMode = 0;
	/**
	 * Set by onBack when entry mode 1 opens MainActivity with the doc list.
	 */
	public static boolean docAlbumOpened = false;

	private RelativeLayout.LayoutParams layoutParams;

	private ImageView backImage, leftImage, rightImage, restoreImage; 
	private ImageView startRecoImage,scanRay,imageocr;
	private ImageView picture;
	private TextView again,ocrView;
	private Bitmap pictureBitmap, bitmap;
	private RelativeLayout re_button, re_image;

	private ProgressBar progressBar;

	/**
	 * Filled from ScreenSize in onCreate before any view is built; every size and margin in
	 * initView is a fraction of these.
	 */
	private int screenWidth, screenHeight;
	private boolean backselected = false;

	public int layoutDeltaX = 0, layoutDeltaY = 0;

	/**
	 * Replaced in onCreate by the doc's original path before any use, and reset from
	 * doc.getOriginalPath() whenever editing of the original resumes.
	 */
	private String path = Environment.getExternalStorageDirectory().toString()
			+ "/DCIM/Camera/";
	private String excPath = Environment.getExternalStorageDirectory()
			.toString() + "/";
	/**
	 * Output file of the running crop, copied from doc.getCroppedPath() by the crop worker and
	 * read by message 8 and by recognition.
	 */
	private String cropImagePath;

	/**
	 * True while the cropped result is on screen: set when a crop finishes, cleared when back or
	 * request 7 return to editing the original.
	 */
	public boolean back_Select = false;

	/**
	 * Kernel wrapper, created and initialized by the first prepareCropImage worker and released in
	 * onDestroy.
	 */
	private MobileScannerDetectAPI Interface;
	private BitmapLoader bitmapLoader;

	/**
	 * True after an even number of quarter turns, none included; the rotate buttons read it to
	 * pass the image size as width then height, or height then width.
	 */
	private boolean evenQuarterTurns = true;
	/**
	 * From the is_Camera extra; when set, the first new doc saved also gets a new folder, and it
	 * is then cleared so that happens once.
	 */
	private boolean fromCamera = false;

	/**
	 * True while a crop or recognition runs; onKeyDown consumes back during that time.
	 */
	public boolean processingBusy = false;

	private Intent intent;

	private CornerOverlayView overlayView;
	private GuideLineView magnifierView;
	/**
	 * Replaced in onCreate by the intent's doc, and by a retake's doc on request 124; carries the
	 * original and cropped paths and the database ids.
	 */
	private Doc doc = new Doc();

	private boolean isEdit = false;
	private FileUtils fileUtils = new FileUtils();

	/**
	 * List position from the intent, forwarded to RecogResultShowActivity when an existing doc is
	 * edited.
	 */
	private int datePosition = -1;
	private boolean again_select = false;

	/**
	 * One-element out parameter written by MobileScannerGetCropImages; 1 means the crop has
	 * finished.
	 */
	private int[] status = { 0 };
	private ProgressDialog dialog;

	/**
	 * One-element out parameter handed to MobileScannerImageRecognize.
	 */
	private int[] imageRecoStatus = new int[1];
	private int[] autoCropRotateImagePoints = new int[1];
	private int[] autoCropStatus = new int[1];

	/**
	 * Count of crop steps, incremented by the worker before each kernel call, shown on the
	 * progress bar whose maximum is 15, and reset to 0 when the crop finishes.
	 */
	private int progress = 0;
	private int retryTime = 0;
	/**
	 * Starts true so the first crop step runs at once.
	 */
	private boolean readyForNextStep = true;
	private long time;

	/**
	 * Written by the recognition worker and read by message 10, which stores it in the doc and
	 * forwards it as recogResult.
	 */
	private String recoString;

	/**
	 * Created while the activity is constructed on the UI thread, so it is bound to that thread's
	 * looper and processHandler always runs there.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			processHandler(msg.what);
		}
	};

	/**
	 * Sizes and places the controls as fractions of the screen and adds a fresh magnifier and scan
	 * ray view to re_image; runs after corner detection (message 9) and whenever editing the
	 * original resumes.
	 */
	@SuppressLint("NewApi")
	private void initView()
	{
		layoutParams = new RelativeLayout.LayoutParams(screenWidth,
				(int) (screenHeight * 0.08));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		re_button.setLayoutParams(layoutParams);
		re_button.setVisibility(View.VISIBLE);

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.12),
				(int) (screenWidth * 0.12));
		layoutParams.leftMargin = (int) (screenWidth * 0.04);
		layoutParams.topMargin = (int) (screenWidth * 0.04);
		backImage.setLayoutParams(layoutParams);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (screenWidth * 0.84);
		layoutParams.topMargin = (int) (screenWidth * 0.07);
		again.setLayoutParams(layoutParams);
		again.setVisibility(View.VISIBLE);
		again.setOnClickListener(this);
		again.setText("重拍");
		again.setTextColor(Color.WHITE);
		again.setTextSize((int) getResources().getDimension(R.dimen.x5));

		// Retake is shown for source types 1 and 4, hidden for source type 0 or entry modes 0, 1
		// and 3, and otherwise stays visible as set above, as for entry mode 2 with source type 2.
		if((RecogResultShowActivity.sourceType == 1) || (RecogResultShowActivity.sourceType == 4)){
			again.setVisibility(View.VISIBLE);
		}else if((RecogResultShowActivity.sourceType == 0) || (entryMode == 0)
				|| (entryMode == 1) || (entryMode == 3)){
			again.setVisibility(View.INVISIBLE);
		}

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.1),
				(int) (screenWidth * 0.1));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The four 0.1 * screenWidth bar buttons start at 12%, 34%, 56% and 78% of the width, 22%
		// apart; on a 1080 pixel wide screen that is x = 129, 367, 604 and 842, each 108 wide.
		layoutParams.leftMargin = (int) (screenWidth * 0.12);
		restoreImage.setLayoutParams(layoutParams);
		restoreImage.setVisibility(View.VISIBLE);
		restoreImage.setOnClickListener(this);

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.1),
				(int) (screenWidth * 0.1));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = (int) (screenWidth * 0.34);
		leftImage.setLayoutParams(layoutParams);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(this);

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.1),
				(int) (screenWidth * 0.1));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = (int) (screenWidth * 0.56);
		rightImage.setLayoutParams(layoutParams);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.1),
				(int) (screenWidth * 0.1));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = (int) (screenWidth * 0.78);
		startRecoImage.setLayoutParams(layoutParams);
		startRecoImage.setVisibility(View.VISIBLE);
		startRecoImage.setOnClickListener(this);

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 0.08),
				(int) (screenHeight * 0.08));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Placed above the ocr_view text, looked up by name like every view here.
		layoutParams.addRule(RelativeLayout.ABOVE, getResources().getIdentifier(
				"ocr_view", "id", getApplication().getPackageName()));
		imageocr.setLayoutParams(layoutParams);
		imageocr.setOnClickListener(this);
		imageocr.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = (int) (screenHeight * 0.03);
		ocrView.setLayoutParams(layoutParams);
		ocrView.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (screenHeight * 0.92);
		progressBar.setLayoutParams(layoutParams);
		progressBar.setVisibility(View.GONE);

		magnifierWidth = (int) (screenWidth * 0.1);

		magnifierView = new GuideLineView(this, (float) (screenWidth * 0.03));
		re_image.addView(magnifierView);
		RelativeLayout.LayoutParams frameparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Offsets the magnifier by its own width plus 5 less 0.015 * screenWidth; with screenWidth
		// 1080 that is 108 + 5 - 16.2 = 96.8, so a margin of 96 on both axes.
		frameparams.leftMargin = (int) ((magnifierWidth + 5)
				- (float) (screenWidth * 0.015));
		frameparams.topMargin = (int) ((magnifierWidth + 5)
				- (float) (screenWidth * 0.015));
		magnifierView.setLayoutParams(frameparams);
		magnifierView.setVisibility(View.GONE);

		scanRay = new ImageView(this);
		re_image.addView(scanRay);
		// Covers the same 0.8 by 0.6 share of the screen that scaleFactor fits the image into,
		// from 10% in and 20% down; on 1080x1920 that is 864x1152 at (108, 384).
		RelativeLayout.LayoutParams image_scan_layoutparams = new RelativeLayout.LayoutParams(
				(int) (0.8 * screenWidth),
				(int) (0.6 * screenHeight));
		image_scan_layoutparams.leftMargin = (int) (screenWidth * 0.1);
		image_scan_layoutparams.topMargin = (int) (screenHeight * 0.2);
		scanRay.setBackgroundResource(R.mipmap.kakalib_scan_ray);
		scanRay.setLayoutParams(image_scan_layoutparams);
		scanRay.setVisibility(View.GONE);

		// Corner dragging is handled by ScanTouchListener, which gets the overlay and this
		// activity's handler.
		re_image.setOnTouchListener(new ScanTouchListener(overlayView, handler));
	}

	/**
	 * Watches re_image for size changes after its first layout and asks the handler to remap the
	 * corners: message 5 when it shrinks, message 6 when it grows.
	 */
	private void addOnLayoutChangeListener()
	{
		re_image.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom)
			{
				// oldRight and oldBottom are 0 on the first layout, so nothing is remapped before
				// the view has a previous size.
				if (overlayView != null && oldRight != 0 && oldBottom != 0)
				{
					// Either side shrinking takes this branch, so a delta can be negative when the
					// other side grew at the same time.
					if (right < oldRight || bottom < oldBottom)
					{
						layoutDeltaX = oldRight - right;
						layoutDeltaY = oldBottom - bottom;
						Message message = new Message();
						message.what = 5;
						handler.sendMessage(message);
					} else
					{
						if (right > oldRight || bottom > oldBottom)
						{
							layoutDeltaX = right - oldRight;
							layoutDeltaY = bottom - oldBottom;
							Message message = new Message();
							message.what = 6;
							handler.sendMessage(message);
						}
					}
				}
			}
		});
	}

	/**
	 * Binds the views by resource name and puts a CornerOverlayView on top of the image area; the
	 * overlay's minimum size uses screenWidth and screenHeight, so these must be set first.
	 */
	private void findViewById()
	{
		re_button = (RelativeLayout) findViewById(getResources()
				.getIdentifier("re_image_process_bottom", "id",
						getPackageName()));
		re_image = (RelativeLayout) findViewById(getResources().getIdentifier(
				"re_image_processing", "id", getPackageName()));
		backImage = (ImageView) findViewById(getResources().getIdentifier(
				"ivbtn_ImageProcessing_back", "id", getPackageName()));
		leftImage = (ImageView) findViewById(getResources().getIdentifier(
				"ivbtn_ImageProcessing_left", "id", getPackageName()));
		rightImage = (ImageView) findViewById(getResources().getIdentifier(
				"ivbtn_ImageProcessing_right", "id", getPackageName()));
		restoreImage = (ImageView) findViewById(getResources().getIdentifier(
				"ivbtn_ImageProcessing_restore", "id", getPackageName()));
		startRecoImage = (ImageView) findViewById(getResources().getIdentifier(
				"ivbtn_ImageProcessing_startrecog", "id", getPackageName()));

		progressBar = (ProgressBar) findViewById(getResources().getIdentifier(
				"iv_ImageProcessing_progressBar", "id", getPackageName()));
		imageocr = (ImageView) findViewById(getResources().getIdentifier(
		"ocr_btn", "id", getPackageName()));
		ocrView = (TextView) findViewById(getResources().getIdentifier(
				"ocr_view", "id", getPackageName()));
		again = (TextView) findViewById(getResources().getIdentifier(
				"ivBtnImageProcessingAgain", "id", getPackageName()));
		re_image = (RelativeLayout) findViewById(getResources().getIdentifier(
				"re_image_processing", "id", getPackageName()));
		picture = (ImageView) findViewById(getResources().getIdentifier(
				"iv_ImageProcessing_picture", "id", getPackageName()));

		progressBar.setVisibility(View.GONE);

		// The overlay stays without outline and not pending until message 9 turns both on after
		// corner detection.
		overlayView = new CornerOverlayView(getApplicationContext());
		overlayView.setMinimumHeight(screenHeight);
		overlayView.setMinimumWidth(screenWidth);
		re_image.addView(overlayView);
		overlayView.showOutline = false;
		overlayView.pending = false;
	}

	private void loadImageIntoViews()
	{
		bitmapLoader.loadImage(path, picture, overlayView);
	}

	/**
	 * Shows a progress dialog, reads the image size, shows the image, then on an executor thread
	 * detects the document corners with the kernel; message 9 dismisses the dialog and shows the
	 * outline.
	 */
	private void prepareCropImage()
	{
		dialog = ProgressDialog.show(ImageProcessingActivity.this, "", "正在处理");

		// With inJustDecodeBounds BitmapFactory only reads the header, so pictureBitmap is null
		// here and only outWidth and outHeight are filled.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		pictureBitmap = BitmapFactory.decodeFile(path, options);
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
		// Source type 0 keeps the outline hidden until message 9.
		if (RecogResultShowActivity.sourceType == 0)
		{
			overlayView.showOutline = false;
			overlayView.invalidate();
		}

		loadImageIntoViews();

		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// A portrait image is fitted by height and a landscape or square one by width;
					// a 3000x4000 image on a 1920 pixel high screen gives 0.6 * 1920 / 4000 =
					// 0.288.
					if (ImageProcessingActivity.imageHeight > ImageProcessingActivity.imageWidth)
					{
						scaleFactor = 0.6F * screenHeight / ImageProcessingActivity.imageHeight;
					} else
					{
						scaleFactor = 0.8F * screenWidth / ImageProcessingActivity.imageWidth;
					}

					// The kernel is initialized once and reused by later calls and the crop,
					// rotate and recognize steps.
					if (Interface == null)
					{
						Interface = new MobileScannerDetectAPI();
						Interface.InitDetectKernalDll(MainActivity.thocrFolderPath,ImageProcessingActivity.this,MainActivity.authModePath);
					}

					// The touch region starts a 0.05 * screenWidth screen margin before the image,
					// converted to image pixels. The vertical margin keeps the image aspect ratio.
					// With screenWidth 1080, scaleFactor 0.3 and a 3000x4000 image: touchRegionX = -180,
					// touchRegionY = -240, touchRegionWidth = 3180 and touchRegionHeight = 4240.
					touchRegionX = (int) -(screenWidth * 0.05 / scaleFactor);
					touchRegionY = (int) -(screenWidth * 0.05 * imageHeight / imageWidth / scaleFactor);
					touchRegionWidth = (int) ((imageWidth * scaleFactor + screenWidth * 0.05) / scaleFactor);
					touchRegionHeight = (int) ((imageHeight * scaleFactor + screenWidth * 0.05 * imageHeight / imageWidth) / scaleFactor);

					// When the kernel's image check returns 1 the file is rewritten as JPEG under
					// the same base name, so /a/b.png becomes /a/b.jpg, and the doc's original
					// path is moved to it for later reloads.
					if (Interface.MobileScannerJudgeImage(path) == 1)
					{
						String imagename = path.substring(0, path.lastIndexOf('.'))
								+ ".jpg";

						fileUtils.saveBitmapAsJpeg(getApplicationContext(), path, imagename);

						path = imagename;
						doc.setOriginalPath(path);
					}

					// The touch region has to be set before the perspective transform, which
					// writes the detected corners into cropPointsX and cropPointsY.
					Interface.MobileScannerSetTouchRegion(touchRegionX, touchRegionY, touchRegionWidth, touchRegionHeight);
					Interface.MobileScannerPerspectiveTransformGeneral(path,
							"", cropPointsX, cropPointsY);
					// Any exception above is only printed, and message 9 is then not sent.
					handler.sendEmptyMessage(9);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		};
		ExecutorHolder.getExecutor().execute(runnable);

	}

	/**
	 * Copies the overlay's current corner points into CornerOverlayView's static cornerX and
	 * cornerY, bounded by cornerX.length, so onBack and request 7 can put the same corners back.
	 */
	private void syncCropPositions()
	{
		for (int i = 0; i < CornerOverlayView.cornerX.length; i++)
		{
			CornerOverlayView.cornerX[i] = overlayView.points.get(i).x;
			CornerOverlayView.cornerY[i] = overlayView.points.get(i).y;
		}
	}

	/**
	 * With a crop result on screen, returns to editing the original with the saved corners;
	 * otherwise leaves the screen in the way entryMode selects.
	 */
	private void onBack()
	{
		if (back_Select)
		{
			CameraConfiguration.hideSystemUi(getWindow().getDecorView());
			back_Select = false;
			// The overlay bitmap is the crop preview and is released before the original is shown
			// again.
			if (overlayView.bitmap != null)
			{
				overlayView.bitmap.recycle();
				overlayView.bitmap = null;

			}

			// doc.getOriginalPath() is used as the source image path throughout this class. The
			// cropped result is kept in doc's croppedPath field.
			path = doc.getOriginalPath();
			loadImageIntoViews();
			overlayView.bitmapRotated = false;
			// The source image is shown unrotated again (BitmapLoader.rotation is 0 after a crop).
			evenQuarterTurns = true;
			overlayView.showOutline = true;
			overlayView.pending = false;
			overlayView.firstLoad = false;
			// Restores the corners saved by syncCropPositions; initView then rebuilds the controls
			// the crop hid.
			overlayView.setPoints(CornerOverlayView.cornerX, CornerOverlayView.cornerY);
			initView();
			overlayView.invalidate();

			processingBusy = false;

			if ( (RecogResultShowActivity.sourceType == 1) 
					|| (RecogResultShowActivity.sourceType == 4) )
			{
				again.setVisibility(View.VISIBLE);
			}else if((RecogResultShowActivity.sourceType == 0) 
					|| (entryMode == 0)
					|| (entryMode == 1) 
					|| (entryMode == 3))
			{
				again.setVisibility(View.INVISIBLE);
			}

		} else
		{
			Log.i("string","输出的数值为:"+ entryMode);
			// Mode 0 returns to the caller with isEdit, and publishes the doc through
			// DocumentHolder only when it already has a database id.
			if(entryMode == 0){
				BitmapLoader.rotation = 0;
				Intent intent = new Intent();
				if (doc.getDocId() != null){
					DocumentHolder.docEntity = doc;
				}
				intent.putExtra("isEdit", isEdit);

				setResult(RESULT_OK, intent);

				finish();
			}else if(entryMode == 1){
				Intent intent = new Intent(ImageProcessingActivity.this, MainActivity.class);
				if (RecogResultShowActivity.sourceType == 1){
					intent.putExtra("datephoto",doc);
					setResult(RESULT_OK,intent);
				}else {
					List<Doc> docList = new ArrayList<>();
					docList.add(doc);

					intent.putExtra("docsimage",(Serializable) docList);
					intent.putExtra("closeWelcom", true);
					docAlbumOpened = true;
					startActivity(intent);
				}
				finish();
			}else if((entryMode == 2) || (entryMode == 3)){
				if(RecogResultShowActivity.sourceType == 4){
					Intent intent = new Intent(ImageProcessingActivity.this, RecogResultShowActivity.class);
					intent.putExtra("back_Select", back_Select);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}

		}
	}

	/**
	 * Request 7 is the return from RecogResultShowActivity started after a crop or recognition;
	 * request 124 is the return from a retake.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Going back from the result screen re-runs corner detection on the original image and
		// resets rotation tracking, as the crop left BitmapLoader.rotation at 0.
		if(requestCode == 7 && resultCode == RESULT_OK){

			/**
			 * 在RecogResultShowActivity中返回时进行得裁剪操作
			 */
			CameraConfiguration.hideSystemUi(getWindow().getDecorView());
			back_Select = false;
			if (overlayView.bitmap != null)
			{
				overlayView.bitmap.recycle();
				overlayView.bitmap = null;
			}

			scanRay.setVisibility(View.INVISIBLE);

			path = doc.getOriginalPath();
			loadImageIntoViews();
			prepareCropImage();
			overlayView.showOutline = true;
			overlayView.pending = false;
			overlayView.firstLoad = false;
			overlayView.bitmapRotated = false;
			evenQuarterTurns = true;

			overlayView.setPoints(CornerOverlayView.cornerX, CornerOverlayView.cornerY);
			initView();
			overlayView.invalidate();

			if((RecogResultShowActivity.sourceType == 1)
					|| (RecogResultShowActivity.sourceType == 4)){
				again.setVisibility(View.VISIBLE);
			}else if((RecogResultShowActivity.sourceType == 0)
					|| (entryMode == 0)
					|| (entryMode == 1)
					|| (entryMode == 3)){
				again.setVisibility(View.INVISIBLE);
			}

		}else if((requestCode == 124) && (resultCode == RESULT_OK)
				&& ((entryMode == 2)
				|| ((entryMode == 3) && (RecogResultShowActivity.sourceType == 4)))){
			// A retake replaces the doc and its original path and sets source type 0 before
			// detection runs again on the new photo.
			doc = (Doc) data.getSerializableExtra("doc");
			again_select = data.getBooleanExtra("takeAgain", false);

			path = doc.getOriginalPath();
			RecogResultShowActivity.sourceType = 0;
			prepareCropImage();
		}
	}
	
	/**
	 * Dispatches on the clicked view's id, each resolved by resource name at click time.
	 */
	@Override
	public void onClick(View v)
	{
		
		if (getResources().getIdentifier("ivbtn_ImageProcessing_left", "id",
				getPackageName()) == v.getId())
		{
			// Marks the overlay pending and swaps BitmapLoader's stored size before turning, so
			// the overlay is redrawn for the turned image.
			overlayView.pending = true;
			BitmapLoader.swapSize();
			BitmapLoader.rotation += -90;
			// Keeps the angle within -270 to 270: four left turns go -90, -180, -270, -360 and the
			// last is reset to 0.
			if (BitmapLoader.rotation == -360 || BitmapLoader.rotation == 360)
			{
				BitmapLoader.rotation = 0;
			}

			time = System.currentTimeMillis();
			// For a 4000x3000 image the first turn passes 4000, 3000 to the kernel and the next
			// passes 3000, 4000, matching the size shown after each turn.
			if (evenQuarterTurns)
			{
				evenQuarterTurns = false;
				autoCropRotateImagePoints[0] = Interface
						.MobileScannerGetRotateImagePoints(imageWidth,
								imageHeight, rotatePointsX, rotatePointsY, -90);
			} else
			{
				evenQuarterTurns = true;
				autoCropRotateImagePoints[0] = Interface
						.MobileScannerGetRotateImagePoints(imageHeight,
								imageWidth, rotatePointsX, rotatePointsY, -90);
			}

			time = System.currentTimeMillis() - time;

			overlayView.invalidate();
		} else if (getResources().getIdentifier("ivbtn_ImageProcessing_right",
				"id", getPackageName()) == v.getId())
		{

			overlayView.pending = true;

			BitmapLoader.swapSize();
			BitmapLoader.rotation += 90;
			if (BitmapLoader.rotation == -360 || BitmapLoader.rotation == 360)
			{
				BitmapLoader.rotation = 0;
			}
			// Same as the left turn with +90 for both the stored angle and the kernel.
			if (evenQuarterTurns)
			{
				evenQuarterTurns = false;
				autoCropRotateImagePoints[0] = Interface
						.MobileScannerGetRotateImagePoints(imageWidth,
								imageHeight, rotatePointsX, rotatePointsY, 90);
			} else
			{
				evenQuarterTurns = true;
				autoCropRotateImagePoints[0] = Interface
						.MobileScannerGetRotateImagePoints(imageHeight,
								imageWidth, rotatePointsX, rotatePointsY, 90);
			}
			overlayView.invalidate();

		} else if (getResources().getIdentifier("ivbtn_ImageProcessing_back", "id",
				getPackageName()) == v.getId())

		{
			 // A fresh touch listener is set because starting the crop removed it.
			 re_image.setOnTouchListener(new ScanTouchListener(overlayView,
                     handler));
			onBack();
		}else if (getResources().getIdentifier(
				"ivbtn_ImageProcessing_startrecog", "id", getPackageName()) == v
				.getId())
		{
			// The crop starts only when overlayView.focusState[0] is 1, which the restore button
			// also sets; otherwise the no_scan message is shown.
			if (overlayView.focusState[0] == 1)
			{
				backImage.setVisibility(View.GONE);
				leftImage.setVisibility(View.GONE);
				rightImage.setVisibility(View.GONE);
				restoreImage.setVisibility(View.GONE);
				startRecoImage.setVisibility(View.GONE);
				re_button.setVisibility(View.GONE);
				// Editing controls and touch are disabled for the whole crop; message 8 shows back
				// again when the crop finishes.
				re_image.setOnTouchListener(null);

				processingBusy = true;
				overlayView.showOutline = false;
				// Released here on the UI thread, which draws it, and not by the worker.
				if (overlayView.bitmap != null)
				{
					overlayView.bitmap.recycle();
					overlayView.bitmap = null;
				}

				progressBar.setVisibility(View.VISIBLE);
				// Maximum 15 crop steps on the bar; message 8 sets the bar to the step count each
				// time.
				progressBar.setMax(15);
				progressBar.setProgress(0);

				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						// status is reset so a finished earlier crop does not end this loop before
						// the first kernel call.
						status[0] = 0;

						// Crop step by step until the kernel reports completion
						while (status[0] != 1)
						{
							// The worker waits here until the UI thread has handled the previous
							// step. readyForNextStep is cleared before every kernel call and set back
							// to true only at the end of message 8, so each intermediate frame reaches
							// the overlay before the next step starts.
							if (!readyForNextStep)
							{
								continue;
							}
							readyForNextStep = false;
							progress++;
							// doc.getCroppedPath() is both the kernel's output file and the file
							// decoded for preview. cropImagePath keeps that path for message 8 and
							// for recognition.
							cropImagePath = doc.getCroppedPath();
							long start = System.currentTimeMillis();
							Interface.MobileScannerGetCropImages(
									doc.getCroppedPath(), status);

							if (status[0] != 1)
							{
								long end = System.currentTimeMillis();
								// Each intermediate step lasts at least 40 ms: a 15 ms step sleeps
								// 25 ms, so at most 25 frames per second reach the overlay.
								if (end - start <= 40)
								{
									SystemClock.sleep(40 - (end - start));
								}

								// The previous frame is still on the overlay; message 8 recycles it
								// when it puts this one there.
								bitmap = BitmapFactory.decodeFile(cropImagePath);

								handler.sendEmptyMessage(8);
								retryTime++;
							} else
							{
								// When the first kernel call already finishes the crop, message 11
								// opens the processing dialog and the bar jumps to 14.
								if (progress == 1)
								{
									handler.sendEmptyMessage(11);
									progressBar.setProgress(14);
								}
								// A non-zero enhancement index from preferences is applied to the
								// cropped file in place, before message 8 loads it.
								int enhanceIndex = Prefs.getIntPref(
										getApplicationContext(),
										"selectedImageEnhancePosition", 0);
								if (enhanceIndex != 0)
								{
									Interface.MobileScannerImageEnhance(doc.getCroppedPath(),doc.getCroppedPath(),enhanceIndex);
								}
								handler.sendEmptyMessage(8);
								break;
							}
						}
					}
				};
				ExecutorHolder.getExecutor().execute(runnable);
			} else
			{
				Toast.makeText(
						this,
						getResources().getIdentifier("no_scan", "string",
								getApplication().getPackageName()),
						Toast.LENGTH_SHORT).show();
			}

		}else if (getResources().getIdentifier("ivbtn_ImageProcessing_restore",
				"id", getPackageName()) == v.getId()){
			// Switches between the magnetic and max-edge modes, then puts the kernel's unrotated
			// corner points back into cropPointsX and cropPointsY and asks the overlay, through
			// message 7, to reset to them.
			if (magneticMode)
			{
				restoreImage.setImageResource(getResources().getIdentifier("image_processing_magnetic", "drawable", getPackageName()));
				magneticMode = false;
			}
			else
			{
				magneticMode = true;
				restoreImage.setImageResource(getResources().getIdentifier("image_processing_maxedge", "drawable", getPackageName()));
			}
			overlayView.focusState[0] = 1;
			Interface.MobileScannerRecoverRotateImagePoints(cropPointsX, cropPointsY);
			Message message = new Message();
			message.what = 7;
			handler.sendMessage(message);

		} else if (getResources().getIdentifier("ocr_btn", "id",
				getPackageName()) == v.getId())
		{
			scanRay.setVisibility(View.VISIBLE);
			imageocr.setVisibility(View.INVISIBLE);
			backImage.setVisibility(View.INVISIBLE);
			processingBusy = true;
			// The scan ray grows from zero to full height every 1200 ms, repeating until message
			// 10 clears it.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
			scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
			scaleAnimation.setRepeatMode(ScaleAnimation.RESTART);
			scaleAnimation.setInterpolator(new LinearInterpolator());
			scaleAnimation.setDuration(1200);
			scanRay.startAnimation(scaleAnimation);
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					time = System.currentTimeMillis();
					// Recognizes the file of the last crop; recoString and the elapsed time are
					// written here and read on the UI thread by message 10.
					recoString = Interface.MobileScannerImageRecognize(cropImagePath,
							imageRecoStatus);
					time = System.currentTimeMillis() - time;
					handler.sendEmptyMessage(10);
				}
			};
			ExecutorHolder.getExecutor().execute(runnable);
		} else if (getResources().getIdentifier("ivBtnImageProcessingAgain",
				"id", getPackageName()) == v.getId()) {

			// These modes retake into the same doc with request 124, whose result restarts
			// detection here; DocumentHolder is cleared first.
			if ((entryMode == 2)
					|| ((entryMode == 3) && (RecogResultShowActivity.sourceType == 4))) {
				BitmapLoader.rotation = 0;
				Intent intent = new Intent(this,ScanCameraActvity.class);
				Log.i("string","doc.getgroupid"+doc.getGroupId());
				intent.putExtra("doc", doc);
				DocumentHolder.docEntity = null;
				intent.putExtra("isEdit", isEdit);
				intent.putExtra("takeAgain", true);
				startActivityForResult(intent,124);

			}else if(entryMode == 3){
				// Other mode 3 cases just return RESULT_OK and close.
				setResult(RESULT_OK, new Intent(this, ScanCameraActvity.class));
				finish();
			}else{
				// Remaining modes publish the doc through DocumentHolder and retake with request
				// 13.
				BitmapLoader.rotation = 0;

				Intent intent = new Intent(this, ScanCameraActvity.class);

				DocumentHolder.docEntity = doc;
				intent.putExtra("takeAgain", true);
				intent.putExtra("isEdit", isEdit);


				startActivityForResult(intent, 13);

			}
		}
	}

	/**
	 * Reads the doc and flags from the intent, builds the views, and starts corner detection at
	 * once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_image_processing", "layout", getPackageName()));
		intent = getIntent();
		isEdit = intent.getBooleanExtra("isEdit", false);
		// The doc extra must be present, as its original path is read below without a null check.
		doc = (Doc) intent.getSerializableExtra("doc");

		fromCamera = intent.getBooleanExtra("is_Camera", false);
		backselected = intent.getBooleanExtra("processingBack", false);
		datePosition = intent.getIntExtra("position",-1);


		// The intent must carry a doc, because its originalPath is read here unconditionally.
		path = doc.getOriginalPath();

		// 1. Make the status and navigation bars translucent
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// 2. Get current screen height and width
		screenWidth = ScreenSize.getInstance(this).getWidth();
		screenHeight = ScreenSize.getInstance(this).getHeight();

		// Views must exist before BitmapLoader is created with re_image, and the loader before
		// prepareCropImage shows the image through it.
		findViewById();
		bitmapLoader = BitmapLoader.getInstance(this, screenWidth, handler,
				re_image);

		prepareCropImage();
		activeInstance = this;
		ActivityCollector.getInstance().addActivity(this);
	}

	/**
	 * Releases the bitmaps and the kernel, then drops pending handler messages so none runs
	 * against this finished activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("Image_Destroy");
		if (pictureBitmap != null)
		{
			pictureBitmap.recycle();
			pictureBitmap = null;
		}

		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		if (Interface != null)
		{
			Interface.FreeDetectKernalDll();
			Interface = null;
		}

		if (overlayView.bitmap != null)
		{
			overlayView.bitmap.recycle();
			overlayView.bitmap = null;

		}
		handler.removeCallbacksAndMessages(null);
		finish();

	}

	/**
	 * Back leaves the screen or returns from the crop preview through onBack, as the back button
	 * does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Volume keys return false without calling super, so this activity does not consume them.
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
		{
			// While a crop or recognition is running, back is consumed and does nothing, as the
			// back button is hidden then: the worker still needs the kernel and the handler.
			if (keyCode == KeyEvent.KEYCODE_BACK && !processingBusy)
			{
				// 相当于点击back按钮
				 re_image.setOnTouchListener(new ScanTouchListener(overlayView,
                         handler));
				onBack();
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				handled = true;
			} else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	/**
	 * System bars are hidden again each time the screen comes back to the front.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		CameraConfiguration.hideSystemUi(this.getWindow().getDecorView());
	}

	/**
	 * Handles every handler message on the UI thread, then always redraws the overlay.
	 */
	public void processHandler(int msg)
	{
		// Messages 2 and 3 show and hide the magnifier, swapping it with the back button; 2 acts
		// only when the overlay asks for the magnifier.
		if (msg == 2)
		{
			if (overlayView.showMagnifier)
			{
				magnifierView.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.GONE);
			}
		} else if (msg == 3)
		{
			magnifierView.setVisibility(View.GONE);
			backImage.setVisibility(View.VISIBLE);
		} else if (msg == 5)
		{
			// Maps the corners for the smaller area and shifts them by half the lost size; a
			// re_image 200 pixels shorter moves every corner up 100 pixels.
			CoordinateMapper.mapCorners(CornerOverlayView.startX, CornerOverlayView.startY,
					scaleFactor, screenWidth, screenHeight,
					CornerOverlayView.lastX, CornerOverlayView.lastY);
			for (int i = 0; i < overlayView.points.size(); i++)
			{
				overlayView.points.get(i).x = CornerOverlayView.lastX[i]
						- ImageProcessingActivity.this.layoutDeltaX / 2;
				overlayView.points.get(i).y = CornerOverlayView.lastY[i]
						- ImageProcessingActivity.this.layoutDeltaY / 2;
			}
			syncCropPositions();

		} else if (msg == 6)
		{
			// After growth the mapped corners are used as they are, with no shift.
			CoordinateMapper.mapCorners(CornerOverlayView.startX, CornerOverlayView.startY,
					scaleFactor, screenWidth, screenHeight,
					CornerOverlayView.lastX, CornerOverlayView.lastY);
			overlayView.setPoints(CornerOverlayView.lastX, CornerOverlayView.lastY);
			syncCropPositions();

		} else if (msg == 7)
		{
			// Makes the overlay pick up the corners the restore button just recovered.
			overlayView.pending = true;
			overlayView.reset = true;
			
		} else if (msg == 8)
		{
			// Sent after each crop step; the bar follows the step count and from step 12 the
			// processing dialog is shown.
			DatePhotosActivity.needRefresh = true;
			progressBar.setProgress(progress);
			overlayView.bitmapRotated = true;
			if (progress == 12)
			{
				dialog = ProgressDialog.show(ImageProcessingActivity.this, "",
						"正在处理");
			}
			if (status[0] == 1)
			{
				CameraConfiguration.hideSystemUi(getWindow().getDecorView());
				// Clears Universal Image Loader's memory cache before the cropped file is loaded
				// into the views.
				ImageLoader.getInstance().clearMemoryCache();

				bitmapLoader.loadImage(cropImagePath, picture, overlayView);
				File outputFile = new File(cropImagePath);
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// A media scanner broadcast for the new file so other apps can list it.
				Uri contentUri = Uri.fromFile(outputFile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				progressBar.setVisibility(View.GONE);

				backImage.setVisibility(View.VISIBLE);
				imageocr.setVisibility(View.GONE);
				ocrView.setVisibility(View.VISIBLE);
				again.setVisibility(View.INVISIBLE);

				back_Select = true;
				processingBusy = false;
				progress = 0;

				// 根据不同入口拍照功能做不同处理
				doc.setCroppedPath(cropImagePath);
				doc.setRecognized(0);

				// A doc with no id outside edit mode is inserted as new; any other doc is updated,
				// and for entry modes 0 and 1 its folder's thumbnail becomes the new crop.
				if ((doc.getDocId() == null && !isEdit ))
				{
					if (fromCamera){
						fromCamera = false;
						if((entryMode != 2) && (entryMode != 3)){
							DocGroupHelper.insertGroup(new DocGroup(null, "新建文件夹", doc.getCreateDate(), doc.getCroppedPath()));
							// The new folder is named 新建文件夹 with the crop as thumbnail, and the
							// doc gets the group id of the first entry in descending group order.
							doc.setGroupId(DocGroupHelper.loadGroupsDescending().get(0).getGroupId());
						}

					}
					DocHelper.insertDoc(doc);
				} else
				{
					DocHelper.updateDoc(doc);
					if((entryMode == 1) || (entryMode == 0)){
						DocGroup docGroup = DocGroupHelper.loadGroup(doc.getGroupId());
						docGroup.setThumbnailPath(doc.getCroppedPath());
						DocGroupHelper.updateGroup(docGroup);
					}
				}

				// Closes the dialog opened by step 12 or message 11.
				dialog.dismiss();

				BitmapLoader.rotation = 0;
				overlayView.invalidate();
				DatePhotosActivity.needRefresh = false;

				List<Doc> docList = new ArrayList<>();
				docList.add(doc);

				/**
				 * 判断结果来自相册还是多张拍照
				 */
				if(RecogResultShowActivity.sourceType == 4){
					Intent intent = new Intent(ImageProcessingActivity.this, RecogResultShowActivity.class);
					intent.putExtra("datephoto",(Serializable) docList);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					// In modes 2 and 3 the source type becomes 4 and an existing result screen is
					// closed before a new one opens.
					if((entryMode == 2)
							|| (entryMode == 3)){
						RecogResultShowActivity.sourceType = 4;
						ActivityCollector.getInstance().finishActivity(RecogResultShowActivity.class);
					}

					// When editing, the result screen gets every doc in the doc's group and the
					// list position, and this screen closes.
					if(isEdit){
						Intent docRecognizeIntent = new Intent(ImageProcessingActivity.this,
								RecogResultShowActivity.class);

						docRecognizeIntent.putExtra("photoModels", (Serializable)DocHelper.queryByGroupId(docList.get(0).getGroupId()));
						docRecognizeIntent.putExtra("position",datePosition);
						docRecognizeIntent.putExtra("isfromdatephotosactivity", true);
						startActivityForResult(docRecognizeIntent, 110);
						finish();
					}else {
						// Otherwise the result screen opens with request 7 over this one, so
						// returning from it leads to re-cropping in onActivityResult.
						if(RecogResultShowActivity.sourceType == 0){
							Intent intent1 = new Intent(ImageProcessingActivity.this, RecogResultShowActivity.class);
							intent1.putExtra("photoModels",(Serializable) docList);
							intent1.putExtra("recogResult",recoString);
							intent1.putExtra("position", 0);
							intent1.putExtra("isfromdatephotosactivity", false);
							startActivityForResult(intent1, 7);

						}else {
							Intent intent1 = new Intent(ImageProcessingActivity.this, RecogResultShowActivity.class);
							intent1.putExtra("photoModels",(Serializable) docList);
							intent1.putExtra("recogResult",recoString);
							intent1.putExtra("position", 0);
							intent1.putExtra("isfromdatephotosactivity", false);
							startActivityForResult(intent1, 7);
						}
						overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
					}

				}

			} else
			{
				// Until the kernel reports completion, the overlay shows the latest intermediate
				// frame. The frame it showed before is recycled here, on the UI thread.
				if (overlayView.bitmap != null && overlayView.bitmap != bitmap)
				{
					overlayView.bitmap.recycle();
				}
				overlayView.bitmap = bitmap;
			}
			// This must stay the last step of message 8. It releases the crop worker waiting at
			// the readyForNextStep check, after overlayView has taken the new bitmap.
			readyForNextStep = true;

		} else if (msg == 9)
		{

			// Corner detection has finished: the outline appears, the controls are laid out and
			// layout changes are watched from now on.
			dialog.dismiss();
			overlayView.showOutline = true;
			overlayView.firstLoad = true;
			overlayView.pending = true;
			initView();
			addOnLayoutChangeListener();

			CameraConfiguration.hideSystemUi(getWindow().getDecorView());
		} else if (msg == 10)
		{

			// Recognition has finished: the doc is marked recognized and saved, then passed back
			// for source type 4 or opened in a new result screen with request 7.
			scanRay.clearAnimation();
			BitmapLoader.rotation = 0;
			overlayView.invalidate();
			// recognized is 1 after recognition and 0 after a plain crop.
			doc.setOcrResult(recoString);
			doc.setRecognized(1);

			DatePhotosActivity.needRefresh = false;

			Log.i("string", "doc的组名id为:"+doc.getGroupId());
			DocHelper.updateDoc(doc);

			List<Doc> docList = new ArrayList<>();
			docList.add(doc);

			if(RecogResultShowActivity.sourceType == 4){
				Intent intent = new Intent(ImageProcessingActivity.this, RecogResultShowActivity.class);
				intent.putExtra("datephoto",(Serializable) docList);
				setResult(RESULT_OK, intent);
				finish();

			}else {

				if(( entryMode == 2)
						|| (entryMode == 3)){
					RecogResultShowActivity.sourceType = 4;
					ActivityCollector.getInstance().finishActivity(RecogResultShowActivity.class);

				}

				Intent intent = new Intent(ImageProcessingActivity.this, RecogResultShowActivity.class);
				intent.putExtra("datephoto",(Serializable) docList);
				intent.putExtra("recogResult",recoString);
				intent.putExtra("isfromdatephotosactivity", false);
				startActivityForResult(intent, 7);
			}

			overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);

		} else if (msg == 11)
		{
			// Opened when the first crop step already finished; message 8 dismisses it.
			dialog = ProgressDialog.show(ImageProcessingActivity.this, "",
					"正在处理");
		}
		overlayView.invalidate();
	}
}
