/*
 * Main screen of the document scanner: it lists stored document groups in a three-column grid and
 * lets the user capture or import images. Each captured or imported image is run through the
 * scanner engine (copy, optional JPEG conversion, perspective transform, optional enhancement) and
 * saved as a new group. In selection mode the user can delete, share, email or export the docs of
 * the selected groups. Slow work runs on the shared executor and reports back through mainHandler
 * message codes, which rebuild the adapter, drive the progress bar or leave selection mode.
 * imageFolders, imagesData, selectedImagesData, checkCount and the adapter's selectMode flag are
 * shared by the UI and worker paths. onCreate must initialise the engine before initView and
 * loadData run, and initView must come first because setupAdapter uses the recycler view it finds.
 */
package com.kernal.smartvision.thocr;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.MobileScanner.MobileScannerDetectAPI;
import com.kernal.smartvision.hz.activity.AboutActivity;
import com.kernal.smartvision.hz.activity.SetActivity;
import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.app.utils.FileUtils;
import com.kernal.smartvision.app.utils.PermissionChecker;
import com.kernal.smartvision.app.utils.PermissionsActivity;
import com.kernal.smartvision.thocr.adapter.GroupAdapter;
import com.kernal.smartvision.thocr.aplication.RecycleApplication;
import com.kernal.smartvision.thocr.util.ExecutorHolder;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.view.MyRecyclerView;
import com.kernal.smartvision.zxh.activity.DatePhotosActivity;
import com.kernal.smartvision.zxh.activity.SystemPhotosActivity;
import com.kernal.smartvision.zxh.nicedialog.DialogHolder;
import com.kernal.smartvision.zxh.nicedialog.DialogViewHolder;
import com.kernal.smartvision.zxh.nicedialog.NiceDialog;
import com.kernal.smartvision.zxh.nicedialog.ViewConvertListener;
import com.kernal.smartvision.photopick.storage.PhotoExporter;
import com.kernal.smartvision.photopick.storage.StorageChecker;
import com.kernal.smartvision.zxh.view.ProgressDialog2;
import com.kernal.smartvision.zxh.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every button wired up in initView; the checked-change callback it
 * also implements has an empty body.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used by the welcome runnable first as a start timestamp and then as the measured copy
     * duration; the initial 1000 is overwritten before it is ever read.
     */
    private long elapsedMillis = 1000;
    /**
     * Schedules the task that clears the pending back-press exit; it is cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * Stays true for the two seconds after a first back press, during which a second press ends
     * the process.
     */
    private boolean isExit = false;
    public static String dcimCameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
    /**
     * Assigned in onCreate to an app-private "ThocrCamera" folder; exportImages writes cropped
     * images there, so it is empty until onCreate has run.
     */
    public static String thocrCameraPath = "";//用于保存处理后的图
    /**
     * Passed as the folder argument of InitDetectKernalDll when the engine starts.
     */
    public static String thocrFolderPath = Environment.getExternalStorageDirectory().toString() + "/AndroidWT/Thocr/";//授权文件夹
    /**
     * Filled in onCreate from the asset "thocr/authmode.lsc" and passed to the engine init.
     */
    public static String authModePath = "";
    /**
     * Points at the bar of whichever progress dialog was opened last; handler cases 3, 4 and 5 all
     * update this one bar, so overlapping operations share it.
     */
    private RoundProgressBar progressBarView = null;
    /**
     * Rebuilt by getCheckedImages from the docs of every selected group, cleared first on each
     * call.
     */
    private List<Doc> selectedImagesData = new ArrayList<>();
    /**
     * Holds either the docs produced by the latest export or, after getCheckedImages, the doc list
     * of the last selected group; shareDocs(true, ...) shares whatever it holds.
     */
    private List<Doc> imagesData = new ArrayList<Doc>();
    private List<Doc> pendingDocs = new ArrayList<>();
    // 拍照或导入返回的图片
    private List<Doc> importedDocs = new ArrayList<>();
    /**
     * The doc being built in the export loop; only the worker thread writes it.
     */
    Doc currentPhoto;
    /**
     * Refreshed from preferences on every activity result; 0 skips the enhancement step in
     * exportImages.
     */
    public int enhanceMode = 0;
    /**
     * These eight-int arrays are passed as the source and destination points to
     * MobileScannerPerspectiveTransformGeneral; no code in this class assigns their entries.
     */
    private int[] srcPoints = new int[8];
    private int[] desPoints = new int[8];
    /**
     * Backs the grid adapter and carries each group's selected flag; loadData and deleteImages
     * replace the whole list rather than edit it.
     */
    private List<DocGroup> imageFolders = new ArrayList<>();
    private final int pageCount = 50;
    /**
     * Request code for opening a group; onActivityResult uses it to replace that single grid item.
     */
    private final int groupRequestCode = 110;
    /**
     * Both lists are built in initView and swapped in visibility or rotation when selection mode
     * is entered or left.
     */
    private List<View> normalViews;
    private List<View> selectionViews;

    // 权限
    private PermissionChecker mChecker; // 权限检测器

    /**
     * Kept as a field because handler case 3 dismisses it once the delete progress reaches its
     * maximum.
     */
    private ProgressDialog2 progressDialog2;
    /**
     * Reset to the current date on every export iteration; the group inserted after the loop takes
     * the value from the last iteration.
     */
    private String today;
    private Long imageGroupId = null;
    private TextView cancelTextBtn;
    private ImageView deleteBtn;
    private ImageView shareBtn;
    private ImageView emailBtn;
    private ImageView downLoadBtn;
    private Button customerService;
    /**
     * Number of selected groups. Delete, share, email and download do nothing but show a toast
     * while it is 0.
     */
    private int checkCount = 0;
    private MyRecyclerView recycle;

    private FileUtils fileUtils = new FileUtils();

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created at the end of initView; exportImages, downLoadImages and the email button use it.
     */
    private PhotoExporter exportHelper;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    private GroupAdapter docGroupAdapter;

    /**
     * Read from the "closeWelcom" intent extra in onCreate; when true, initView hides the welcome
     * view at once and skips the asset copy.
     */
    private boolean isWelcomeViewClose;
    // 分享后返回时退出多选状态
    private boolean isSharing = false;
    private ImageView selectAllBtn;
    private ImageView takePicBtn;
    private ImageView importPicBtn;
    private ImageView settingBtn;
    private TextView selectAllTextBtn;
    private RelativeLayout welcomeView;

    /**
     * Handed to PermissionsActivity. When it receives a message it runs the same initView and
     * loadData pair that onCreate runs when permissions are already granted.
     */
    private Handler permissionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initView();
            loadData();
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setupAdapter();
                    break;
                case 2:
                    exitSelectionMode();
                    setupAdapter();
                    break;
                case 3:
                    // arg1 counts deleted docs from 1. With three selected docs the messages carry
                    // 1, 2 and 3, and the dialog closes on 3 because the max was set to 3.
                    progressBarView.setProgress(msg.arg1);
                    if (msg.arg1 == progressBarView.getMax()) {
                        progressDialog2.dismiss();
                    }
                    break;
                case 4:
                    progressBarView.setProgress(msg.arg1);
                    if (msg.arg1 == progressBarView.getMax()) {
                        // On completion the adapter is only notified; the new group shows up after
                        // message 10086, which exportImages sends once the group row is inserted.
                        if (importedDocs != null) {
                            importedDocs.clear();
                        }
                        docGroupAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    // Export progress; selection mode is left only when arg1 has reached the max
                    // and arg2 is 0.
                    progressBarView.setProgress(msg.arg1);
                    if (msg.arg1 == progressBarView.getMax() && msg.arg2 == 0) {
                        //下载完所有图片并恢复到平铺状态
                        exitSelectionMode();
                    }
                    break;
                case 10086:
                    loadData();
                    break;
                case 10090:
                    // Copies the engine assets off the main thread and then asks
                    // hideWelcomeHandler to hide the welcome view.
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                elapsedMillis = System.currentTimeMillis();
                                fileUtils.copyThocrAssets(getApplicationContext());
                                elapsedMillis = System.currentTimeMillis() - elapsedMillis;
                                // 欢迎页至少显示1秒
                                Thread.sleep(Math.max(0, 1000 - elapsedMillis));
                                Message msg = new Message();
                                msg.what = 10080;
                                hideWelcomeHandler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ExecutorHolder.getExecutor().execute(r);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler hideWelcomeHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10080:
                    welcomeView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Setting views to GONE also removes them from layout; this is the technique used on the
     * listed device models instead of rotation.
     */
    private void hideViews(List<View> layouts) {
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Animates rotationX; at 90 degrees a view is edge-on and cannot be seen. A duration of 0, as
     * used in initView, makes the rotation jump at once.
     */
    private void rotateViews(List<View> layouts, float startDegree, float endDegree, int duration) {
        for (int k = 0; k < layouts.size(); k++) {
            ObjectAnimator.ofFloat(layouts.get(k), "rotationX", startDegree, endDegree).setDuration(duration).start();
        }
    }

    /**
     * The int alpha bounds are widened to floats, so 0 to 1 fades a view in and 1 to 0 fades it
     * out.
     */
    private void fadeViews(List<View> layouts, int from, int to, int duration) {
        for (int k = 0; k < layouts.size(); k++) {
            ObjectAnimator.ofFloat(layouts.get(k), "alpha", from, to).setDuration(duration).start();
        }
    }

    /**
     * isSharing is set before anything else, so the next onResume leaves selection mode even when
     * nothing was shared. With useImagesData false the checked docs are gathered and an empty
     * result shows a toast; with true, imagesData is shared as it stands.
     */
    private void shareDocs(boolean useImagesData, boolean isShowQQ) {
        isSharing = true;
        PhotoExporter photoExporter = new PhotoExporter(MainActivity.this);
        if (!useImagesData) {
            getCheckedImages();
            if (selectedImagesData.size() <= 0) {
                Toast.makeText(MainActivity.this, "请选择数据", Toast.LENGTH_LONG).show();
            } else {
                photoExporter.shareImages(selectedImagesData, isShowQQ);
            }
        } else {
            photoExporter.shareImages(imagesData, isShowQQ);
        }
    }

    private void showViews(List<View> layouts) {
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it shows a progress dialog sized to the
     * list and runs a worker that turns each input doc into a processed, stored Doc. It then
     * inserts one new group for the whole batch and posts 10086 to reload the grid.
     */
    private void exportImages(List<Doc> docs) {
        if (docs != null && docs.size() > 0) {
            ProgressDialog2 progressDialog = new ProgressDialog2(MainActivity.this);
            progressBarView = progressDialog.getProgressBar();
            progressBarView.setMax(docs.size());
            progressDialog.show();
            // A new list: getCheckedImages may have pointed imagesData at a group's own doc list.
            imagesData = new ArrayList<Doc>();
            Runnable r = new Runnable() {
                public void run() {
                    for (int i = 0; i < docs.size(); i++) {

                        //手机现在时间
                        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                        //保存后图片名称
                        String newFilename = "Thocr" + i + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                        String originalPath = docs.get(i).getOriginalPath();
                        //cut后图片路径
                        String croppedPath = thocrCameraPath + newFilename + "Cut.jpg";

                        // Each doc is tagged with one more than the id of the first group returned
                        // by loadGroupsDescending, or 1 when none exist. Because the new group is
                        // inserted only after the loop, every doc in the batch reads the same
                        // list; for example, a first group with id 7 gives 8 to every doc.
                        List<DocGroup> groups = DocGroupHelper.loadGroupsDescending();
                        if (groups.size() <= 0) {
                            imageGroupId = 1L;
                        } else {
                            imageGroupId = groups.get(0).getGroupId() + 1L;
                        }
                        currentPhoto = new Doc(null, newFilename, originalPath, today, i + 1, null, croppedPath, imageGroupId, 0);

                        //新建文件夹获取路径存到数据库对象
                        String path = exportHelper.copyDoc(currentPhoto, thocrCameraPath); //参数1为数据库对象,参数2为保存彩色图的地址

                        //获取拍照后原图路径
                        currentPhoto.setOriginalPath(path);

                        // 判断图片格式
                        int type = imageProcessor.MobileScannerJudgeImage(currentPhoto.getOriginalPath());
                        if (type == 1) {
                            fileUtils.saveBitmapAsJpeg(getApplicationContext(), currentPhoto.getOriginalPath(), currentPhoto.getOriginalPath().substring(0, currentPhoto.getOriginalPath().lastIndexOf('.')) + ".jpg");
                            currentPhoto.setOriginalPath(currentPhoto.getOriginalPath().substring(0, currentPhoto.getOriginalPath().lastIndexOf('.')) + ".jpg");
                        }
                        // 透视变换得到彩色图
                        imageProcessor.MobileScannerPerspectiveTransformGeneral(currentPhoto.getOriginalPath(), currentPhoto.getCroppedPath(), srcPoints, desPoints);


                        // 透视变换后图像增强
                        if (enhanceMode != 0) {
                            // Enhances in place, because input and output are both the cropped
                            // path; the mode comes from the preference read in onActivityResult.
                            imageProcessor.MobileScannerImageEnhance(currentPhoto.getCroppedPath(), currentPhoto.getCroppedPath(), enhanceMode);
                        }
                        // Each doc is stored in the database before its progress message is sent.
                        imagesData.add(currentPhoto);
                        DocHelper.insertDoc(currentPhoto);
                        Message msg = new Message();
                        // arg1 counts from 1, so the last message equals the max set from
                        // docs.size() and triggers the completion branch of case 4.
                        msg.arg1 = i + 1;
                        msg.what = 4;
                        mainHandler.sendMessage(msg);
                    }

                    // imagesData is non-empty here because the list was non-empty and every
                    // iteration adds exactly one doc. Its first doc's cropped image becomes the
                    // group cover.
                    DocGroupHelper.insertGroup(new DocGroup(null, "新建文件夹", today, imagesData.get(0).getCroppedPath()));


                    //异步线程中刷新UI
                    Message msg1 = new Message();
                    // Code 10086 makes the handler call loadData, which re-reads every group,
                    // including the one just inserted, and rebuilds the adapter.
                    msg1.what = 10086;
                    mainHandler.sendMessage(msg1);
                }
            };
            ExecutorHolder.getExecutor().execute(r);
        }
    }


    //调相机相权限
    private void requestPermission() {
        // Starts the permission screen with request code 0. Initialisation then happens through
        // permissionHandler, not through onActivityResult.
        PermissionsActivity.startActivityForResult(MainActivity.this, 0, permissionHandler, PERMISSIONS_ALL);
    }

    /**
     * Binds the views, builds the two control sets, hides the selection controls, registers this
     * activity as click listener, starts the welcome asset copy unless it is skipped, and creates
     * exportHelper.
     */
    private void initView() {
        recycle = (MyRecyclerView) findViewById(R.id.recycle);
        selectAllBtn = (ImageView) findViewById(R.id.selectAll);
        takePicBtn = (ImageView) findViewById(R.id.tackPic);
        importPicBtn = (ImageView) findViewById(R.id.importPic);
        customerService = (Button) findViewById(R.id.customerService);
        settingBtn = (ImageView) findViewById(R.id.settingBtn);
        deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
        shareBtn = (ImageView) findViewById(R.id.shareBtn);
        emailBtn = (ImageView) findViewById(R.id.emailBtn);
        downLoadBtn = (ImageView) findViewById(R.id.downLoadBtn);
        topLayout = (LinearLayout) this.findViewById(R.id.linearLayout1);
        bottomLayout = (LinearLayout) this.findViewById(R.id.linearLayout2);
        selectAllTextBtn = (TextView) findViewById(R.id.selectAllText);
        cancelTextBtn = (TextView) findViewById(R.id.cancelText);
        welcomeView = (RelativeLayout) findViewById(R.id.welcomView);


        if (isWelcomeViewClose) {
            welcomeView.setVisibility(View.INVISIBLE);
        }

        // normalViews holds the normal-mode controls and selectionViews the selection-mode
        // controls. Entering and leaving selection swaps the two sets.
        normalViews = new ArrayList<View>();
        selectionViews = new ArrayList<View>();
        normalViews.add(topLayout);
        normalViews.add(takePicBtn);
        normalViews.add(settingBtn);
        normalViews.add(customerService);

        selectionViews.add(bottomLayout);
        selectionViews.add(selectAllTextBtn);
        selectionViews.add(cancelTextBtn);
        // The same list of model strings appears in the long-press, select-all and exit paths.
        // Those copies must stay identical so that each device hides and shows its controls with
        // one technique throughout; the others start the selection controls rotated edge-on.
        if ("HUAWEI NXT-TL00".equals(android.os.Build.MODEL)
                || "HUAWEI MHA-AL00".equals(android.os.Build.MODEL)
                || "HUAWEI MHA-AL0".equals(android.os.Build.MODEL)
                || "HUAWEI BLA-AL00".equals(android.os.Build.MODEL)
                || "HUAWEI VTR-TL00".equals(android.os.Build.MODEL)
                || "HUAWEI VTR-AL00".equals(android.os.Build.MODEL)
                || "HUAWEI ALP-AL00".equals(android.os.Build.MODEL)) {
            hideViews(selectionViews);
        } else {
            rotateViews(selectionViews, 0, 90, 0);
        }

        selectAllBtn.setOnClickListener(this);
        takePicBtn.setOnClickListener(this);
        importPicBtn.setOnClickListener(this);
        customerService.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);
        downLoadBtn.setOnClickListener(this);
        selectAllTextBtn.setOnClickListener(this);
        cancelTextBtn.setOnClickListener(this);
        if (!isWelcomeViewClose) {
            Message msg1 = new Message();
            // Posted as a message so the asset copy is started from the handler, which hands it to
            // the executor.
            msg1.what = 10090;
            mainHandler.sendMessage(msg1);
        }

        //创建导出数据对象类。
        exportHelper = new PhotoExporter(MainActivity.this);
    }

    /**
     * The worker replaces imageFolders with a fresh database read and then posts code 1, so the
     * adapter is rebuilt on the main thread over the new list.
     */
    private void loadData() {
        Runnable r = new Runnable() {
            public void run() {
                imageFolders = DocGroupHelper.loadAllGroups();
                for (int i = 0; i < imageFolders.size(); i++) {
                    // In greenDAO, resetting a to-many relation makes the next getDocs call query
                    // the database again instead of returning a cached list.
                    imageFolders.get(i).resetDocs();
                }
                mainHandler.sendEmptyMessage(1);
            }
        };
        ExecutorHolder.getExecutor().execute(r);
    }

    /**
     * Builds a new adapter and a three-column vertical grid every time it is called, then installs
     * the click and long-click handlers that drive selection.
     */
    private void setupAdapter() {
        docGroupAdapter = new GroupAdapter(imageFolders, MainActivity.this);
        layoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        recycle.setAdapter(docGroupAdapter);
        recycle.setLayoutManager(layoutManager);
        docGroupAdapter.setItemClickListener(new GroupAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode a tap toggles the group's flag and moves checkCount up or
                // down, never below 0.
                if (docGroupAdapter.selectMode) {// 如果点击前状态为已经进入了长按状态
                    if (!imageFolders.get(position).selected) {
                        checkCount = checkCount + 1;
                        imageFolders.get(position).setSelected(true);
                    } else {
                        if (checkCount != 0) {
                            checkCount = checkCount - 1;
                        }
                        imageFolders.get(position).setSelected(false);
                    }

                    docGroupAdapter.notifyDataSetChanged();
                } else {
                    //不是长按，则简单查看图片
                    Intent intent = new Intent(MainActivity.this, DatePhotosActivity.class);
                    intent.putExtra("docGroup", imageFolders.get(position));
                    intent.putExtra("position", position);
                    intent.putExtra("isFromDirectMainActivity", true);
                    startActivityForResult(intent, groupRequestCode);
                    overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
                }
            }
        });
        docGroupAdapter.setItemLongClickListener(new GroupAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {  //长按状态时
                // A long press enters selection mode only when the grid is not empty and not
                // already selecting, and it counts the pressed group as the first selection.
                if (!docGroupAdapter.selectMode && imageFolders.size() > 0) {
                    docGroupAdapter.selectMode = true;   //当前为选择状态
                    imageFolders.get(position).setSelected(true);
                    checkCount = checkCount + 1;
                    docGroupAdapter.notifyDataSetChanged();

                    if ("HUAWEI NXT-TL00".equals(android.os.Build.MODEL)
                            || "HUAWEI MHA-AL00".equals(android.os.Build.MODEL)
                            || "HUAWEI MHA-AL0".equals(android.os.Build.MODEL)
                            || "HUAWEI BLA-AL00".equals(android.os.Build.MODEL)
                            || "HUAWEI VTR-TL00".equals(android.os.Build.MODEL)
                            || "HUAWEI VTR-AL00".equals(android.os.Build.MODEL)
                            || "HUAWEI ALP-AL00".equals(android.os.Build.MODEL)) {
                        hideViews(normalViews);
                        showViews(selectionViews);
                        fadeViews(selectionViews, 0, 1, 800);
                        fadeViews(normalViews, 1, 0, 800);
                    } else {
                        rotateViews(selectionViews, -90, 0, 500);
                        rotateViews(normalViews, 0, 90, 500);
                    }
                }
            }
        });
    }

    /**
     * Gathers the docs of the selected groups in list order. With A (2 docs) and C (1 doc)
     * selected and B not, the result is A1, A2, C1, and imagesData is left referring to C's list.
     */
    private void getCheckedImages() {
        selectedImagesData.clear();
        for (int i = 0; i < imageFolders.size(); i++) {

            if (imageFolders.get(i).isSelected() == true) {
                imagesData = imageFolders.get(i).getDocs();
                for (int j = 0; j < imagesData.size(); j++) {
                    selectedImagesData.add(imagesData.get(j));
                }
            }
        }
    }

    /**
     * Marks every group and sets checkCount to the group count; it does nothing before the adapter
     * exists.
     */
    private void selectAllImages() {
        if (docGroupAdapter != null) {
            int count = imageFolders.size();
            for (int i = 0; i < count; i++) {
                DocGroup selectItem = imageFolders.get(i);
                selectItem.setSelected(true);
            }
            checkCount = imageFolders.size();
            docGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This clears every group's selection and resets checkCount to 0.
     */
    private void deselectAllImages() {
        // Before the first adapter is built this does nothing, so checkCount keeps its value.
        if (docGroupAdapter != null) {
            int count = imageFolders.size();
            for (int i = 0; i < count; i++) {
                DocGroup selectItem = imageFolders.get(i);
                selectItem.setSelected(false);
            }
            checkCount = 0;
            docGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is shown before the selection is read. With nothing selected it is dismissed and
     * a toast appears; otherwise its max is set to the selected doc count, and exportToCameraDir
     * reports progress to mainHandler, handled by case 5.
     */
    private void downLoadImages() {
        ProgressDialog2 progressDialog = new ProgressDialog2(MainActivity.this);
        progressBarView = progressDialog.getProgressBar();
        progressBarView.setMax(imagesData.size());
        progressDialog.show();
        getCheckedImages();
        if (selectedImagesData.size() <= 0) {
            progressDialog.dismiss();
            Toast.makeText(MainActivity.this, "请选择数据", Toast.LENGTH_LONG).show();
        } else {
            progressBarView.setMax(selectedImagesData.size());
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        exportHelper.exportToCameraDir(selectedImagesData, mainHandler, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            ExecutorHolder.getExecutor().execute(r);

        }
    }

    /**
     * Collects the selected groups in the branch of deleteImages where the selection holds no
     * docs.
     */
    private List<DocGroup> deleteFolders = new ArrayList<>();

    /**
     * When the selected groups hold no docs, those groups are deleted on the main thread and code
     * 2 is sent. Otherwise a worker deletes each doc's files with progress reporting, removes the
     * docs and selected groups from the database, reloads the list and sends code 2.
     */
    private void deleteImages() {
        getCheckedImages();
        if (selectedImagesData.size() <= 0) {
            for (int i = 0; i < imageFolders.size(); i++) {
                if (imageFolders.get(i).isSelected()) {
                    deleteFolders.add(imageFolders.get(i));
                }
            }
            if (deleteFolders.size() > 0) {
                DocGroupHelper.deleteGroups(deleteFolders);
                imageFolders = DocGroupHelper.loadAllGroups();
                mainHandler.sendEmptyMessage(2);
            }
        } else {
            Log.i("string", "选中的数据长度为:" + selectedImagesData.size());
            progressDialog2 = new ProgressDialog2(MainActivity.this);
            progressBarView = progressDialog2.getProgressBar();
            progressBarView.setMax(selectedImagesData.size());
            progressDialog2.show();
            Runnable r = new Runnable() {
                public void run() {
                    for (int i = 0; i < selectedImagesData.size(); i++) {
                        String croppedPath = selectedImagesData.get(i).getCroppedPath();
                        String originalPath = selectedImagesData.get(i).getOriginalPath();

                        File croppedFile = new File(croppedPath);
                        // isFile already requires the path to exist; together the checks skip
                        // missing paths and directories.
                        if (croppedFile.isFile() && croppedFile.exists()) {
                            croppedFile.delete();
                        }

                        File originalFile = new File(originalPath);
                        if (originalFile.isFile() && originalFile.exists()) {
                            originalFile.delete();
                        }
                        // The media-scan broadcasts let the media store drop entries for the files
                        // just removed.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + croppedPath));
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + originalPath));
                        sendBroadcast(intent2);
                        Message msg = new Message();
                        // The count starts at 1 so that the last message equals the bar's max and
                        // case 3 closes the dialog.
                        msg.arg1 = i + 1;
                        msg.what = 3;
                        mainHandler.sendMessage(msg);
                    }

                    // The delete runs once for each selected group and passes the whole selected
                    // doc list each time.
                    for (int i1 = 0; i1 < imageFolders.size(); i1++) {
                        if (imageFolders.get(i1).isSelected()) {
                            DocHelper.deleteDocs(selectedImagesData);
                            DocGroupHelper.deleteGroupById(imageFolders.get(i1).getGroupId());
                        }
                    }

                    // Reloaded on the worker thread; code 2 then leaves selection mode and
                    // rebuilds the adapter over this list.
                    imageFolders = DocGroupHelper.loadAllGroups();
                    mainHandler.sendEmptyMessage(2);
                }
            };
            ExecutorHolder.getExecutor().execute(r);
        }
    }

    /**
     * Needs docGroupAdapter to exist, since it reads selectMode directly. It plays the entry
     * animation in reverse on the same technique as entry and then clears every selection.
     */
    public void exitSelectionMode() {
        if (docGroupAdapter.selectMode) {
            docGroupAdapter.selectMode = false;  //退出图片组的多选状态
            if ("HUAWEI NXT-TL00".equals(android.os.Build.MODEL)
                    || "HUAWEI MHA-AL00".equals(android.os.Build.MODEL)
                    || "HUAWEI MHA-AL0".equals(android.os.Build.MODEL)
                    || "HUAWEI BLA-AL00".equals(android.os.Build.MODEL)
                    || "HUAWEI VTR-TL00".equals(android.os.Build.MODEL)
                    || "HUAWEI VTR-AL00".equals(android.os.Build.MODEL)
                    || "HUAWEI ALP-AL00".equals(android.os.Build.MODEL)) {
                hideViews(selectionViews);
                showViews(normalViews);
                fadeViews(selectionViews, 1, 0, 800);
                fadeViews(normalViews, 0, 1, 800);
            } else {
                rotateViews(selectionViews, 0, 90, 500);
                rotateViews(normalViews, -90, 0, 500);
            }
            deselectAllImages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取的位置值默认为0即不增强
        enhanceMode = Prefs.getIntPref(getApplicationContext(), "selectedImageEnhancePosition", 0);
        // Camera result: docs are exported only when the "onMany" extra is true, read from the
        // "docs" extra.
        if (requestCode == 1) {
            if (data != null) {
                boolean onMany = data.getBooleanExtra("onMany", false);
                if (onMany) {
                    if (importedDocs != null) {
                        importedDocs.clear();
                    }
                    importedDocs = (List<Doc>) data.getSerializableExtra("docs");
                    exportImages(importedDocs);
                }
            }
        } else if (requestCode == 4) {
            // With null data the current importedDocs list is exported again.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (importedDocs != null) {
                        importedDocs.clear();
                    }
                    importedDocs = (List<Doc>) data.getSerializableExtra("sysPhotoModels");
                }
                exportImages(importedDocs);

            }
        } else if (requestCode == groupRequestCode) {
            // The returned group is a deserialized copy, so its relation is reset and the greenDAO
            // session is attached again before it replaces the grid item. Both image caches are
            // cleared so that changed thumbnails reload, and a RESULT_OK with null data would
            // throw here.
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", 0);
                DocGroup docGroup = (DocGroup) data.getSerializableExtra("DocGroup");
                docGroup.resetDocs();
                docGroup.setDaoSession(RecycleApplication.daoSession);
                imageFolders.set(position, docGroup);
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                docGroupAdapter.notifyItemChanged(position);

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // This button enters selection mode without selecting any group, so checkCount stays
            // as it was.
            case R.id.selectAll:    //进入选择状态
                if (!docGroupAdapter.selectMode && imageFolders.size() > 0) {  //非长按状态
                    docGroupAdapter.selectMode = true;   //当前为选择状态
                    docGroupAdapter.notifyDataSetChanged();

                    if ("HUAWEI NXT-TL00".equals(android.os.Build.MODEL)
                            || "HUAWEI MHA-AL00".equals(android.os.Build.MODEL)
                            || "HUAWEI MHA-AL0".equals(android.os.Build.MODEL)
                            || "HUAWEI BLA-AL00".equals(android.os.Build.MODEL)
                            || "HUAWEI VTR-TL00".equals(android.os.Build.MODEL)
                            || "HUAWEI VTR-AL00".equals(android.os.Build.MODEL)
                            || "HUAWEI ALP-AL00".equals(android.os.Build.MODEL)) {
                        hideViews(normalViews);
                        showViews(selectionViews);
                        fadeViews(selectionViews, 0, 1, 800);
                        fadeViews(normalViews, 1, 0, 800);
                    } else {
                        rotateViews(selectionViews, -90, 0, 500);
                        rotateViews(normalViews, 0, 90, 500);
                    }
                }
                break;
            case R.id.tackPic:

                // Request code 1; the camera result is handled in onActivityResult.
                Intent intent = new Intent(MainActivity.this, ScanCameraActvity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.importPic:
                // The "switchInto" extra is 1; the picked images come back under request code 4.
                Intent intent1 = new Intent(MainActivity.this, SystemPhotosActivity.class);
                intent1.putExtra("switchInto", 1);
                startActivityForResult(intent1, 4);
                overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
                break;
            case R.id.settingBtn:  //设置页
                // Request codes 3 and 2 have no branch in onActivityResult, which only refreshes
                // enhanceMode for them; the animations are looked up by name at runtime.
                startActivityForResult(new Intent(this, SetActivity.class), 3);
                overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
                break;
            case R.id.customerService: //关于页
                startActivityForResult(new Intent(this, AboutActivity.class), 2);
                overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
                break;
            case R.id.deleteBtn:  //删除所选图片
                if (checkCount != 0) {
                    // The confirm dialog cannot be closed by touching outside it; only its ok
                    // button runs deleteImages.
                    NiceDialog.newInstance()
                            .setLayoutId(R.layout.confirm_layout)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                protected void convertView(DialogViewHolder holder, final DialogHolder dialog) {
                                    holder.setOnClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismissDialog();
                                            deleteImages();
                                        }
                                    });
                                    holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismissDialog();
                                        }
                                    });
                                }
                            })
                            .setMargin((int) getResources().getDimension(R.dimen.x40))
                            .setOutCancel(false)
                            .show(getSupportFragmentManager());

                } else {
                    Toast.makeText(this, R.string.please_select, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.shareBtn:
                if (checkCount != 0) {
                    // Without available storage the button does nothing and shows no message. Both
                    // dialog targets share the selected docs and differ only in the second
                    // argument passed to shareDocs.
                    if (StorageChecker.isAvailable(MainActivity.this)) {
                        NiceDialog.newInstance()
                                .setLayoutId(R.layout.share_select_layout)
                                .setConvertListener(new ViewConvertListener() {
                                    @Override
                                    protected void convertView(DialogViewHolder holder, final DialogHolder dialog) {
                                        holder.setOnClickListener(R.id.layout_share_qq, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                shareDocs(false, true);
                                                dialog.dismissDialog();
                                            }
                                        });
                                        holder.setOnClickListener(R.id.layout_share_wechat, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                shareDocs(false, false);
                                                dialog.dismissDialog();
                                            }
                                        });
                                    }
                                })
                                .setMargin((int) getResources().getDimension(R.dimen.x40))
                                .setOutCancel(true)
                                .show(getSupportFragmentManager());
                    }
                } else {
                    Toast.makeText(this, R.string.please_select, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.emailBtn:  //邮箱发送
                if (checkCount != 0) {
                    // Collects the selected docs and hands them to sharePdf on the main thread.
                    getCheckedImages();
                    exportHelper.sharePdf(selectedImagesData);
                } else {
                    Toast.makeText(this, R.string.please_select, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.downLoadBtn:
                if (checkCount != 0) {
                    downLoadImages();
                } else {
                    Toast.makeText(this, R.string.please_select, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.selectAllText: //  全选按钮
                selectAllImages();
                break;
            case R.id.cancelText:  //取消按钮
                exitSelectionMode();
                break;
            default:
                break;
        }
    }

    /**
     * Required by the implemented interface; it has no effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Checked on API 23 and above and passed to PermissionsActivity when any of them is denied.
     */
    public static final String[] PERMISSIONS_ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET};

    /**
     * Constructed with the activity; the engine inside it is initialised in onCreate and freed in
     * onDestroy.
     */
    MobileScannerDetectAPI imageProcessor = new MobileScannerDetectAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);


        // getFilesDir is app-private storage, so processed images are not placed in the public
        // camera folder.
        thocrCameraPath = getFilesDir().getPath() + "/ThocrCamera/";
        // The auth data must be read before InitDetectKernalDll is called; the version query's
        // return value is not used.
        authModePath = FileUtils.readAsset(getAssets(), "thocr/authmode.lsc");
        imageProcessor.InitDetectKernalDll(thocrFolderPath, this, authModePath);
        imageProcessor.MobileScannerGetVersion();


        // Clearing the collector first leaves this activity as the only one it tracks.
        ActivityCollector.getInstance().clear();
        ActivityCollector.getInstance().addActivity(this);


        isWelcomeViewClose = getIntent().getBooleanExtra("closeWelcom", false);


        //android6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mChecker = new PermissionChecker(this);
            //判断权限
            if (mChecker.anyPermissionDenied(PERMISSIONS_ALL)) {
                requestPermission();
            } else {
                //执行逻辑操作
                initView();
                loadData();
            }
            //android6.0以下
        } else {
            initView();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the engine and cancels the timer, which also drops any pending back-press reset,
        // then empties the cached lists.
        super.onDestroy();
        if (imageProcessor != null) {
            imageProcessor.FreeDetectKernalDll();
        }
        mTimer.cancel();

        if (normalViews != null) {
            normalViews.clear();
        }
        if (imageFolders != null) {
            imageFolders.clear();
        }
        if (imagesData != null) {
            imagesData.clear();
        }
        if (selectedImagesData != null) {
            selectedImagesData.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode, back leaves selection mode and the event is consumed. Otherwise a
        // first press shows the exit toast and opens a two-second window: a press at 1.5 s ends
        // the process, while a press at 2.5 s just shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (docGroupAdapter != null && docGroupAdapter.selectMode) {
                exitSelectionMode();
                return true;
            } else {
                if (isExit == false && (docGroupAdapter == null || !docGroupAdapter.selectMode)) {
                    isExit = true; // 准备退出
                    String exit = getResources().getString(getResources().getIdentifier("exit", "string", getApplication().getPackageName()));

                    Toast.makeText(getBaseContext(), exit,
                            Toast.LENGTH_SHORT).show();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false; // 取消退出
                        }
                    };
                    mTimer.schedule(task, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
                } else {
                    System.exit(0);
                    return false;
                }
            }
        }
        // Other keys are reported as unhandled, and super.onKeyDown is not called.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a share leaves selection mode; a flag set by ImageProcessingActivity
        // requests one reload of the groups and is then cleared.
        if (isSharing) {
            exitSelectionMode();
            isSharing = false;
        }
        if (ImageProcessingActivity.docAlbumOpened == true) {
            loadData();
            ImageProcessingActivity.docAlbumOpened = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // entryMode is reset to 0 every time this screen becomes visible.
        ImageProcessingActivity.entryMode = 0;

    }


}
