/*
 * Shows the pages (Doc rows) of one document group in a two-column grid and lets the user reorder,
 * rename, select, delete, share, email, save, import album pictures or take new photos into the
 * group. Database reads, image processing, deletes and exports run on a small thread pool, and
 * each worker posts Messages to the handler, which updates the shared docs list, the progress bar
 * and the adapter on the main thread. The docs list is shared by the adapter, the drag callback
 * and the workers. The "sortByIncrease" preference decides its order wherever it is sorted or
 * extended. docGroup and groupId have to be set before loadPhotos runs, because loading,
 * thumbnails and new pages all refer to them.
 */
package com.kernal.smartvision.zxh.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.MobileScanner.MobileScannerDetectAPI;
import com.kernal.smartvision.hz.activity.RecogResultShowActivity;
import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.app.utils.FileUtils;
import com.kernal.smartvision.app.utils.NetworkUtils;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.ScanCameraActvity;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.thocr.greendao.helper.DocGroupHelper;
import com.kernal.smartvision.thocr.greendao.helper.DocHelper;
import com.kernal.smartvision.photopick.adapter.DragCallback;
import com.kernal.smartvision.photopick.adapter.ProjectAdapter;
import com.kernal.smartvision.photopick.listeners.OnItemClickListener;
import com.kernal.smartvision.photopick.listeners.OnItemSelectListener;
import com.kernal.smartvision.zxh.nicedialog.DialogHolder;
import com.kernal.smartvision.zxh.nicedialog.DialogViewHolder;
import com.kernal.smartvision.zxh.nicedialog.NiceDialog;
import com.kernal.smartvision.zxh.nicedialog.ViewConvertListener;
import com.kernal.smartvision.photopick.storage.PhotoExporter;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.photopick.storage.StorageChecker;
import com.kernal.smartvision.zxh.view.ProgressDialog2;
import com.kernal.smartvision.zxh.view.RoundProgressBar;
import com.kernal.smartvision.zxh.view.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A single onClick serves as the listener for every button wired in onCreate and dispatches on the
 * view id.
 */
public class DatePhotosActivity extends AppCompatActivity implements View.OnClickListener {
    //存放图片的具体路径
    public static final String saveDir = Environment
            .getExternalStorageDirectory().toString() + "/AndroidWT/Thocr/";
    /**
     * 0 is normal browsing and 1 is select mode. toggleSelectMode flips it, and the value is
     * passed to the adapter so it can draw check boxes.
     */
    private int selectMode = 0;
    /**
     * Request codes used when starting the album, preview and camera screens. onActivityResult
     * branches on them together with RESULT_OK.
     */
    private final int requestImport = 101;
    private final int requestTakePhoto = 103;
    private final int requestPreview = 102;
    private String groupName;
    private long groupId;
    private XRecyclerView photoList;
    private RecyclerView.LayoutManager layoutManager;
    private ProjectAdapter photoAdapter;
    private DragCallback touchCallback;

    private DocGroup docGroup;
    private ImageButton sortButton;

    private ImageButton previewBackButton;
    private ImageButton renameButton;
    /**
     * Static flag read in onActivityResult: when true, the page list is requeried from the
     * database before imported pages are processed, and the flag is then cleared.
     */
    public static boolean needRefresh = false;
    private ItemTouchHelper touchHelper;
    private ImageButton importButton;
    private ImageButton emailButton;
    private ImageButton saveButton;
    private ImageButton shareButton;
    private ImageButton takePhotoButton;

    private View selectTitleBar;
    private View selectBottomBar;
    private View unselectBottomBar;
    private View unselectTitleBar;
    private TextView titleView;
    private Button selectAllButton;
    private Button cancelSelectButton;
    private TextView albumNameView;
    private ImageButton selectDeleteButton;
    private ImageButton selectShareButton;
    private ImageButton selectEmailButton;
    private ImageButton selectSaveButton;
    private MobileScannerDetectAPI scanner;

    /**
     * Set by shareDocs so that onResume leaves select mode once the user returns from the share
     * target.
     */
    private boolean pendingReset = false;
    private boolean allSelected = false;
    /**
     * Docs handed over by the album, camera or launching intent that are waiting to be processed;
     * handler case 4 clears the list when the last one is done.
     */
    private List<Doc> importedModels = new ArrayList<>();
    private ThreadPoolExecutor executor;
    /**
     * Checked docs taken from docs by PhotoExporter.filterSelected before a delete, share, email
     * or save; handler case 3 removes exactly these from docs.
     */
    List<Doc> selectedModels = new ArrayList<>();
    private PhotoExporter exporter;
    /**
     * Position passed in by the launching screen and returned unchanged to it in goBack's result
     * intent.
     */
    private int position = -1;
    /**
     * Written by processImages on a worker thread for each new page: the creation date text and
     * the path of the cropped "_Cut.jpg" output.
     */
    String dateText = null;
    String cutPath = null;

    private boolean selectModeOn = false;
    /**
     * The displayed pages in display order. The adapter and DragCallback receive this same list,
     * so after any reassignment both must be given the new reference again, as reloadDocs and
     * onActivityResult do.
     */
    private List<Doc> docs = new ArrayList<>();
    /**
     * Each progress dialog creates its own bar, and the field points at the newest one. Handler
     * cases 3, 4 and 5 compare arg1 with its max to detect the last report.
     */
    private RoundProgressBar progressBar = null;
    // 已经被选择
    private int selectedCount = 0;
    /**
     * True when the launching intent set isFromDirectMainActivity; goBack then finishes this
     * screen instead of starting MainActivity in the non-import case.
     */
    private boolean fromMain = false;
    /**
     * From the intent's autoTakePic extra. A value of 1 makes processImages use the passed docs as
     * they are; onActivityResult sets 2 after an album import so that files are copied and new
     * docs are built.
     */
    private int autoTakePic = 0;
    /**
     * True when MainActivity imported pictures into a brand new group; new pages are then numbered
     * from 1 and goBack restarts MainActivity.
     */
    private boolean isMainImport = false;

    /**
     * Created on the main thread together with the activity, so every message runs on the UI
     * thread and may touch views and docs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by loadPhotos after the database query. Sorting by page number here gives
                // the order that the adapter built by showDocs then displays.
                case 1:
                    //设置按照从小到大一样的排序
                    if (Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
                        Collections.sort(docs, new Comparator<Doc>() {
                            @Override
                            public int compare(Doc o1, Doc o2) {
                                // Ascending page order; the descending branch below only flips the
                                // comparison.
                                return o1.getPages() > o2.getPages() ? 1 : -1;
                            }
                        });
                    } else {
                        Collections.sort(docs, new Comparator<Doc>() {
                            @Override
                            public int compare(Doc o1, Doc o2) {
                                return o1.getPages() < o2.getPages() ? 1 : -1;
                            }
                        });
                    }
                    //进行展示
                    showDocs();
                    break;
                case 3:
                    progressBar.setProgress(msg.arg1);
                    // Only the last delete report takes the deleted docs out of the shown list and
                    // does the renumbering, persisting and exit from select mode. The max is the
                    // number of selected docs, set in deleteSelected.
                    if (msg.arg1 == progressBar.getMax()) {
                        docs.removeAll(selectedModels);
                        boolean thumbnailKept = false;
                        if (Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
                            // Renumbers the remaining pages in list order. For example, after
                            // deleting page 2 of pages 1, 2, 3, the two remaining docs become
                            // pages 1 and 2.
                            for (int i = 0; i < docs.size(); i++) {
                                if (docGroup.getThumbnailPath() != null && docGroup.getThumbnailPath().equals(docs.get(i).getCroppedPath())) {
                                    thumbnailKept = true;
                                }
                                docs.get(i).setPages(i + 1);
                            }
                        } else {
                            // In descending order the list runs from the highest page down, so
                            // index i gets size minus i; with 3 docs, index 0 becomes page 3 and
                            // index 2 becomes page 1.
                            for (int i = docs.size() - 1; i >= 0; i--) {
                                if (docGroup.getThumbnailPath() != null && docGroup.getThumbnailPath().equals(docs.get(i).getCroppedPath())) {
                                    thumbnailKept = true;
                                }
                                docs.get(i).setPages(docs.size() - i);
                            }
                        }
                        // Runs only when no remaining doc's croppedPath matches the group thumbnail.
                        // The thumbnail becomes the page-1 doc, which is the first item when
                        // ascending and the last when descending, or null once the group is empty.
                        if (!thumbnailKept) {
                            if (docs.size() <= 0) {
                                docGroup.setThumbnailPath(null);
                            } else {
                                if (Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
                                    docGroup.setThumbnailPath(docs.get(0).getCroppedPath());
                                } else {
                                    docGroup.setThumbnailPath(docs.get(docs.size() - 1).getCroppedPath());
                                }
                            }

                            DocGroupHelper.updateGroup(docGroup);
                        }

                        // Writes the new page numbers of all remaining docs back to the database
                        // in one call.
                        DocHelper.updateDocs(docs);
                        selectMode = 0;
                        photoAdapter.setSelectMode(selectMode);
                        photoAdapter.setDocGroup(docGroup);
                        selectModeOn = false;
                        photoAdapter.notifyDataSetChanged();
                        // Returns to the normal title and bottom bars. The last two arguments are
                        // both hidden, so their order has no effect.
                        switchBars(unselectTitleBar, unselectBottomBar, selectBottomBar, selectTitleBar);

                    }
                    break;
                // Progress from processImages. arg1 is the number of pages finished, so importing
                // 3 pictures sends 1, 2 and 3, and only the report equal to the max of 3 finishes
                // the import.
                case 4:
                    progressBar.setProgress(msg.arg1);
                    if (msg.arg1 == progressBar.getMax()) {
                        importedModels.clear();
                        // A group that had no pages gets its first thumbnail here: the first list
                        // item when ascending, the last item when descending, which in both cases
                        // is the lowest page.
                        if (docGroup.getThumbnailPath() == null) {
                            if (Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
                                docGroup.setThumbnailPath(docs.get(0).getCroppedPath());
                            } else {
                                docGroup.setThumbnailPath(docs.get(docs.size() - 1).getCroppedPath());
                            }
                            DocGroupHelper.updateGroup(docGroup);
                        }
                        photoAdapter.setDocGroup(docGroup);
                        photoAdapter.notifyItemRangeChanged(0, docs.size());
                        // Releases the scanner kernel that processImages initialized at the start
                        // of its worker run.
                        scanner.FreeDetectKernalDll();
                    }
                    break;
                // At the max, only a report with arg2 equal to 0 leaves select mode; other reports
                // only advance the bar.
                case 5:
                    progressBar.setProgress(msg.arg1);
                    if ((msg.arg1 == progressBar.getMax()) && (msg.arg2 == 0)) {
                        cancelSelect();

                    }
                    break;
            }
        }
    };

    //从数据库获取对应数据
    private void loadPhotos(final long groupId) {
        // The query runs on the pool thread and replaces docs there. Sorting and adapter creation
        // happen afterwards in handler case 1 on the main thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                docs = DocHelper.queryByGroupId(groupId);
                handler.sendEmptyMessage(1);
            }
        });
    }

    //控制相关底部栏的显示以及隐藏
    private void switchBars(View tb1, View bb1, View tb2, View bb2) {
        // tb1 and bb1 are the views to show and tb2 and bb2 the views to hide. Shown views rotate
        // in around the X axis from -90 to 0 degrees over 100 ms, and visibility is switched right
        // after the animations start.
        List<View> shownViews = new ArrayList<>();
        List<View> hiddenViews = new ArrayList<>();
        hiddenViews.add(tb2);
        hiddenViews.add(bb2);
        shownViews.add(tb1);
        shownViews.add(bb1);
        rotateViews(shownViews, -90, 0, 100);
        rotateViews(hiddenViews, 0, 90, 100);
        tb1.setVisibility(View.VISIBLE);
        bb1.setVisibility(View.VISIBLE);
        tb2.setVisibility(View.GONE);
        bb2.setVisibility(View.GONE);
    }

    //进行排序
    private void sortAscending(List<Doc> docs) {
        // Sorts in place and then makes the lowest page the group thumbnail. The database is
        // written only when the thumbnail path actually changes.
        Collections.sort(docs, new Comparator<Doc>() {
            @Override
            public int compare(Doc o1, Doc o2) {
                return o1.getPages() > o2.getPages() ? 1 : -1;
            }
        });

        if (!docs.isEmpty() && !docs.get(0).getCroppedPath().equals(docGroup.getThumbnailPath())) {
            docGroup.setThumbnailPath(docs.get(0).getCroppedPath());
            DocGroupHelper.updateGroup(docGroup);
        }
        // The list object is the same one the adapter holds, so a range change over all items is
        // enough to redraw the new order.
        photoAdapter.notifyItemRangeChanged(0, docs.size());

    }

    private void rotateViews(List<View> views, float from, float to, int duration) {
        for (int i = 0; i < views.size(); i++) {
            // One independent animator per view; nothing waits for them to finish.
            ObjectAnimator anim = ObjectAnimator.ofFloat(views.get(i), "rotationX", from, to);
            anim.setDuration(duration);
            anim.start();
        }
        //隐藏，显示效果
    }

    //将相册中的图片增加到列表当中
    private void processImages(final List<Doc> docsToProcess, final boolean createDocs) {
        // Taken before any page is added so that new pages continue after the existing ones: with
        // 4 pages already present, two imported pictures become pages 5 and 6.
        final int originSize = docs.size();
        // Null or empty input returns before any dialog appears or the scanner is initialized.
        if (docsToProcess == null || docsToProcess.size() <= 0) {
            return;
        }

        ProgressDialog2 dialog = new ProgressDialog2(this);
        progressBar = dialog.getProgressBar();
        // The max is the number of pictures to process, matching the last arg1 that the loop below
        // posts.
        progressBar.setMax(docsToProcess.size());
        dialog.show();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                FileUtils fileHelper = new FileUtils();
                // Copies the recognition assets to storage and then initializes the scanner kernel
                // from them, so the processing calls below can run; handler case 4 frees the
                // kernel.
                fileHelper.copyThocrAssets(getApplicationContext());
                scanner.InitDetectKernalDll(MainActivity.thocrFolderPath, DatePhotosActivity.this, MainActivity.authModePath);
                for (int i = 0; i < docsToProcess.size(); i++) {
                    Doc doc = new Doc();
                    // Scratch corner outputs of the perspective transform; fresh arrays are used
                    // for each picture.
                    int[] orgCorner = new int[8];
                    int[] transCorner = new int[8];
                    // createDocs is true for imports and builds a new Doc per picture unless
                    // autoTakePic is 1; camera results arrive already built and are only
                    // processed.
                    if (createDocs) {
                        if (autoTakePic == 1) {
                            doc = docsToProcess.get(i);
                        } else {
                            // The name is "Thocr" plus the loop index plus a yyyyMMddHHmmss
                            // timestamp. The copied file adds the index again and takes its
                            // extension from the source path, which is held in originalPath.
                            String fileName = "Thocr" + i + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            // The copy is named thocrCameraPath plus fileName, the index again,
                            // and the source extension including its dot, so "x.png" gives a
                            // ".png" copy. The source path must contain a '.', otherwise
                            // lastIndexOf returns -1 and substring throws.
                            String filePath = MainActivity.thocrCameraPath + fileName + i + docsToProcess.get(i).getOriginalPath().substring(docsToProcess.get(i).getOriginalPath().lastIndexOf('.'), docsToProcess.get(i).getOriginalPath().length());
                            //将图片复制到特定路径
                            exporter.copyFile(docsToProcess.get(i).getOriginalPath(), filePath);
                            // Creation date in yyyy-MM-dd form, stored with the new doc.
                            dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            cutPath = MainActivity.thocrCameraPath + fileName + "_Cut.jpg";
                            // A new group from MainActivity starts numbering at 1; otherwise
                            // numbering continues from originSize.
                            if (isMainImport) {
                                doc = new Doc(null, fileName, filePath, dateText, i + 1, null, cutPath, groupId, 0);
                            } else {

                                doc = new Doc(null, fileName, filePath, dateText, originSize + i + 1, null, cutPath, groupId, 0);

                            }

                        }

                    } else {
                        // The doc built by the camera screen is used as it is, including its own
                        // paths and page number.
                        doc = docsToProcess.get(i);
                    }
                    //判断图片是否需要转存为jpg格式
                    if (scanner.MobileScannerJudgeImage(doc.getOriginalPath()) == 1) {
                        // Writes a JPEG next to the source with the same base name and points
                        // originalPath at it, so "/d/p.png" becomes "/d/p.jpg" before cropping.
                        fileHelper.saveBitmapAsJpeg(getApplicationContext(), doc.getOriginalPath(), doc.getOriginalPath().substring(0, doc.getOriginalPath().lastIndexOf('.')) + ".jpg");
                        doc.setOriginalPath(doc.getOriginalPath().substring(0, doc.getOriginalPath().lastIndexOf('.')) + ".jpg");

                    }
                    // Reads the image at originalPath and writes the cropped image to croppedPath, the
                    // "_Cut.jpg" path for newly created docs. The corner arrays are scratch output
                    // of 8 ints each.
                    int cropResult = scanner.MobileScannerPerspectiveTransformGeneral(doc.getOriginalPath(), doc.getCroppedPath(), orgCorner, transCorner);
                    // Logs the crop return code only; the code is not checked, and processing
                    // continues with enhancement either way.
                    Log.i("string", "这里的图片的裁切的返回数值为:" + cropResult);
                    // Enhancement index comes from preferences. 0 means no enhancement, and any
                    // other value enhances croppedPath in place.
                    int enhanceIndex = Prefs.getIntPref(getApplicationContext(), "selectedImageEnhancePosition", 0);
                    if (enhanceIndex != 0) {
                        //进行相关的处理操作
                        scanner.MobileScannerImageEnhance(doc.getCroppedPath(), doc.getCroppedPath(), enhanceIndex);
                    }

                    // In descending order the newest page goes to the front, so the list stays
                    // highest page first without being sorted again.
                    if (!Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
                        docs.add(0, doc);
                    } else {
                        docs.add(doc);
                    }

                    // Each page is stored as soon as it is processed, so pages finished before a
                    // failure stay in the database.
                    DocHelper.insertDoc(doc);
                    // what 4 selects the import branch of the handler; arg1 counts finished
                    // pictures starting at 1.
                    Message message = new Message();
                    message.arg1 = i + 1;
                    message.what = 4;
                    handler.sendMessage(message);
                }
            }
        });
    }

    //分享
    private void shareDocs(boolean fromAllButton, boolean isToQQ) {
        // Set whether or not anything is actually shared, including when the "no selection" toast
        // is shown.
        pendingReset = true;
        if (fromAllButton) {
            exporter.shareImages(docs, isToQQ);

        } else {
            // Only docs whose checked flag is set are shared; an empty result shows a toast and
            // shares nothing.
            selectedModels = PhotoExporter.filterSelected(docs);
            if (selectedModels.size() <= 0) {
                Toast.makeText(this, "请选择数据", Toast.LENGTH_LONG).show();
            } else {
                exporter.shareImages(selectedModels, isToQQ);
            }
        }
    }


    //降序
    private void sortDescending(List<Doc> docs) {
        // Sorts in place so the highest page comes first, and makes that first item the group
        // thumbnail, writing the group only when the path changes.
        Collections.sort(docs, new Comparator<Doc>() {
            @Override
            public int compare(Doc o1, Doc o2) {
                return o1.getPages() < o2.getPages() ? 1 : -1;
            }
        });

        if (!docs.isEmpty() && !docs.get(0).getCroppedPath().equals(docGroup.getThumbnailPath())) {
            docGroup.setThumbnailPath(docs.get(0).getCroppedPath());
            DocGroupHelper.updateGroup(docGroup);
        }
        photoAdapter.notifyItemRangeChanged(0, docs.size());
    }

    /**
     * Sends either every page or the checked pages through PhotoExporter.sharePdf; with no checked
     * pages only a toast is shown.
     */
    private void emailDocs(boolean fromAllButton) {

        if (fromAllButton) {
            exporter.sharePdf(docs);
        } else {
            selectedModels = PhotoExporter.filterSelected(docs);
            if (selectedModels.size() <= 0) {
                Toast.makeText(this, "请选择数据", Toast.LENGTH_LONG).show();
            } else {
                exporter.sharePdf(selectedModels);
            }
        }
    }

    /**
     * The dialog is shown before the selection is known, with max set to all pages. For a
     * selection the max is reset to the selected count, and an empty selection dismisses the
     * dialog again.
     */
    private void saveDocs(boolean fromAllButton) {
        ProgressDialog2 dialog = new ProgressDialog2(this);
        progressBar = dialog.getProgressBar();
        progressBar.setMax(docs.size());
        dialog.show();

        if (fromAllButton) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The export runs on the pool thread and receives the handler so it can
                        // post progress; the last argument is 1 for all pages and 0 for a
                        // selection.
                        exporter.exportToCameraDir(docs, handler, 1);
                    } catch (IOException e) {
                    }
                }
            });
        } else {
            selectedModels = PhotoExporter.filterSelected(docs);
            if (selectedModels.size() <= 0) {
                dialog.dismiss();
                Toast.makeText(this, "请选择数据", Toast.LENGTH_LONG).show();
            } else {
                progressBar.setMax(selectedModels.size());
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exporter.exportToCameraDir(selectedModels, handler, 0);
                        } catch (IOException e) {
                        }
                    }
                });

            }
        }
    }

    /**
     * Flips between the two modes and keeps selectModeOn in step. count is the number of pages
     * handed to the adapter's changeSelectMode.
     */
    private void toggleSelectMode(int count) {
        selectMode = (selectMode == 0 ? 1 : 0);
        if (selectMode == 1) {
            selectModeOn = true;
        } else {
            selectModeOn = false;
        }
        photoAdapter.changeSelectMode(selectMode, count);
    }

    //使用recyclerview进行展示
    private void showDocs() {
        Log.i("string", "数据的长度为:" + docs.size());
        // A new adapter and drag callback are built on every load, both over the current docs
        // list, and replace the previous ones on the RecyclerView.
        photoAdapter = new ProjectAdapter(docs, this);
        photoAdapter.setSelectMode(selectMode);
        photoAdapter.setDocGroup(docGroup);


        touchCallback = new DragCallback(photoAdapter, docs);
        touchHelper = new ItemTouchHelper(touchCallback);
        // Two columns scrolling vertically.
        layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);

        photoList.setAdapter(photoAdapter);
        photoList.setLayoutManager(layoutManager);
        touchHelper.attachToRecyclerView(photoList);
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In select mode a tap toggles the page's check and keeps selectedCount in step.
                // For example, with 3 pages of which 2 are checked, checking the third makes the
                // count 3 equal to the size, and the button changes to "cancel all".
                if (selectModeOn) {
                    Doc doc = docs.get(position);
                    if (!doc.isChecked()) {
                        selectedCount++;
                        doc.setChecked(true);
                        if (selectedCount == docs.size()) {
                            allSelected = true;
                            selectAllButton.setText("取消全选");
                        }
                    } else {
                        // Unchecking any page means not everything is selected, so the button goes
                        // back to "select all".
                        doc.setChecked(false);
                        selectedCount--;
                        allSelected = false;
                        selectAllButton.setText("全选");
                    }

                    for (int i = 0; i < docs.size(); i++) {

                    }

                    // Only the tapped cell is redrawn.
                    photoAdapter.notifyItemChanged(position);

                } else {
                    // Preview gets the displayed list, so position names the tapped page.
                    // entryMode 2 is set before RecogResultShowActivity opens, and a RESULT_OK
                    // reload is handled under requestPreview.
                    Intent intent = new Intent(DatePhotosActivity.this, RecogResultShowActivity.class);
                    intent.putExtra("photoModels", (Serializable) docs);
                    intent.putExtra("position", position);
                    intent.putExtra("isfromdatephotosactivity", true);
                    ImageProcessingActivity.entryMode = 2;
                    startActivityForResult(intent, requestPreview);
                    overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
                }
            }
        });
        photoAdapter.setOnItemLongClickListener(new OnItemSelectListener() {
            @Override
            public void onItemSelect(View view, int position) {
                // A long press enters select mode only from normal mode; in select mode a long
                // press does nothing.
                if (!selectModeOn) {
                    Doc doc = docs.get(position);
                    if (!doc.isChecked()) {
                        doc.setChecked(true);
                    } else {
                        doc.setChecked(false);
                    }
                    // Select mode starts with nothing else checked, so the count starts from the
                    // pressed doc.
                    selectedCount = doc.isChecked() ? 1 : 0;
                    allSelected = selectedCount == docs.size();
                    selectAllButton.setText(allSelected ? "取消全选" : "全选");
                    switchBars(selectTitleBar, selectBottomBar, unselectTitleBar, unselectBottomBar);
                    // Turns off change animations so that cells redrawn by notifyItemChanged on
                    // each check toggle don't cross-fade.
                    SimpleItemAnimator animator = (SimpleItemAnimator) photoList.getItemAnimator();
                    animator.setSupportsChangeAnimations(false);
                    // Called after the bars switch so the adapter redraws all pages with check
                    // boxes.
                    toggleSelectMode(docs.size());
                }
            }
        });
    }

    private void showSortDialog() {
        NiceDialog.newInstance()
                .setLayoutId(R.layout.sort_item)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(final DialogViewHolder holder, final DialogHolder dialogF) {
                        holder.setOnClickListener(R.id.linear_sort_up, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each option sorts the current list in place and then stores the
                                // choice that later loads, imports and deletes follow.
                                sortAscending(docs);
                                Prefs.putBooleanPref(DatePhotosActivity.this, "sortByIncrease", true);
                                dialogF.dismissDialog();
                            }
                        });
                        holder.setOnClickListener(R.id.linear_sort_down, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sortDescending(docs);
                                Prefs.putBooleanPref(DatePhotosActivity.this, "sortByIncrease", false);
                                dialogF.dismissDialog();
                            }
                        });
                    }
                }).setWidth((int) getResources().getDimension(R.dimen.x89))
                .setHeight((int) getResources().getDimension(R.dimen.y58))
                .setGravity(Gravity.TOP | Gravity.RIGHT)
                .setOffsetX((int) getResources().getDimension(R.dimen.x5))
                .setOffsetY((int) getResources().getDimension(R.dimen.x40))
                .setDimAmount(0.0f)
                .show(getSupportFragmentManager());
    }

    private void showRenameDialog() {
        NiceDialog.newInstance()
                .setLayoutId(R.layout.rename_layout)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final DialogHolder dialogF) {
                        final EditText edit = (EditText) holder.getView(R.id.rename_edit);
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Showing the keyboard is posted to the edit field so that it runs after
                        // the dialog view is attached.
                        edit.post(new Runnable() {
                            @Override
                            public void run() {
                                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                            }
                        });
                        holder.setOnClickListener(R.id.button_rename_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty name leaves the title, album label and stored group
                                // unchanged, but the dialog still closes.
                                if (edit.getText().toString() != null &&
                                        !"".equals(edit.getText().toString())) {
                                    titleView.setText(edit.getText().toString());
                                    albumNameView.setText(edit.getText().toString());
                                    docGroup.setGroupName(edit.getText().toString());
                                    // The new name is stored in the group row at once; both title
                                    // views have already been updated.
                                    DocGroupHelper.updateGroup(docGroup);
                                }
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                dialogF.dismissDialog();

                            }
                        });
                        holder.setOnClickListener(R.id.button_rename_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                dialogF.dismissDialog();
                            }
                        });
                    }
                }).setHeight((int) getResources().getDimension(R.dimen.y90))
                .setMargin((int) getResources().getDimension(R.dimen.x36))
                .show(getSupportFragmentManager());
    }

    /**
     * Does nothing before the first load has built the adapter. Otherwise it checks or unchecks
     * every page, sets selectedCount to the page count or 0, and redraws all cells.
     */
    private void toggleSelectAll() {
        if (photoAdapter != null) {
            if (!allSelected) {
                for (int i = 0, selectedCount = docs.size(); i < selectedCount; i++) {
                    docs.get(i).setChecked(true);
                }
                selectedCount = docs.size();
                selectAllButton.setText("取消全选");
                allSelected = true;
            } else {
                for (int i = 0, n = docs.size(); i < n; i++) {
                    docs.get(i).setChecked(false);
                }
                selectedCount = 0;
                selectAllButton.setText("全选");
                allSelected = false;
            }
            photoAdapter.notifyItemRangeChanged(0, docs.size());
        }
    }

    /**
     * Unchecks every page and then flips the mode, so it leaves select mode only when select mode
     * is currently on; the normal bars are shown again.
     */
    private void cancelSelect() {
        if (photoAdapter != null) {
            for (int i = 0, selectedCount = docs.size(); i < selectedCount; i++) {
                docs.get(i).setChecked(false);
            }
            toggleSelectMode(docs.size());
            switchBars(unselectTitleBar, unselectBottomBar, selectBottomBar, selectTitleBar);
        }
    }

    /**
     * An empty selection shows a toast only. Otherwise the progress max is the number of selected
     * docs, which matches the last count the worker posts.
     */
    private void deleteSelected() {
        selectedModels = PhotoExporter.filterSelected(docs);
        if (selectedModels.size() <= 0) {
            Toast.makeText(this, "请选择数据", Toast.LENGTH_LONG).show();
        } else {
            ProgressDialog2 dialog = new ProgressDialog2(this);
            progressBar = dialog.getProgressBar();
            progressBar.setMax(selectedModels.size());
            dialog.show();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    // Walks the selected docs only; the shown list is left to handler case 3. Each
                    // removal deletes the croppedPath file if it exists, deletes the database row and
                    // asks the media scanner to rescan the path.
                    for (Iterator<Doc> it = selectedModels.iterator(); it.hasNext(); ) {
                        Doc model = it.next();
                        // filterSelected already returned checked docs; the check is made again
                        // while walking the list.
                        if (model.isChecked()) {
                            count++;
                            String path = model.getCroppedPath();
                            File file = new File(path);
                            // A missing cropped file is skipped, but the database row is still
                            // deleted.
                            if (file.isFile() && file.exists()) {
                                file.delete();
                            }
                            DocHelper.deleteDocById(model.getDocId());
                            //通知媒体库重新扫描该文件
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                            // what 3 selects the delete branch of the handler, and arg1 counts
                            // deletions so far, starting at 1.
                            Message message = new Message();
                            message.arg1 = count;
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        }
    }

    private void goBack() {
        // Before leaving, the first displayed page becomes the thumbnail, and the group is written
        // only when the path changes.
        if (docs.size() != 0) {
            if (!docs.get(0).getCroppedPath().equals(docGroup.getThumbnailPath())) {
                docGroup.setThumbnailPath(docs.get(0).getCroppedPath());
                DocGroupHelper.updateGroup(docGroup);
            }
        }

        // fromMain with a fresh import starts MainActivity. fromMain otherwise returns the group
        // and position as the activity result. Without fromMain, MainActivity is started again.
        if (fromMain) {
            Intent intent = new Intent(DatePhotosActivity.this, MainActivity.class);

            if (isMainImport) {
                intent.putExtra("closeWelcom", true);
                startActivity(intent);
            } else {
                intent.putExtra("DocGroup", docGroup);
                intent.putExtra("position", position);
                // The result has to be set before finish for the calling activity to receive it.
                setResult(RESULT_OK, intent);
            }
            DatePhotosActivity.this.finish();

        } else {
            Intent intent = new Intent(DatePhotosActivity.this, MainActivity.class);
            intent.putExtra("closeWelcom", true);
            startActivity(intent);
            DatePhotosActivity.this.finish();

        }
        // Resets the static mode so that later screens do not treat their next start as coming
        // from this page list.
        ImageProcessingActivity.entryMode = 0;
        overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
    }

    private void reloadDocs() {
        // Measured before the requery: a group that had no pages gets its thumbnail from the first
        // requeried page, so the query is then expected to return at least one row.
        boolean needSetThumbnail = docs.size() <= 0 ? true : false;
        docs = DocHelper.queryByGroupId(groupId);
        if (Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
            Collections.sort(docs, new Comparator<Doc>() {
                @Override
                public int compare(Doc o1, Doc o2) {
                    return o1.getPages() > o2.getPages() ? 1 : -1;
                }
            });
        } else {
            Collections.sort(docs, new Comparator<Doc>() {
                @Override
                public int compare(Doc o1, Doc o2) {
                    return o1.getPages() < o2.getPages() ? 1 : -1;
                }
            });
        }
        if (needSetThumbnail) {
            docGroup.setThumbnailPath(docs.get(0).getCroppedPath());
            DocGroupHelper.updateGroup(docGroup);
        }
        photoAdapter.setDocGroup(docGroup);
        // docs now refers to a new list, so the adapter and drag callback are handed it before the
        // full redraw.
        photoAdapter.setItems(docs);
        touchCallback.setItems(docs);
        photoAdapter.notifyDataSetChanged();
    }


    //进行回调的接收
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An album import result. autoTakePic set to 2 makes processImages copy each picked file
        // and build new docs instead of using the passed docs.
        if (requestCode == requestImport && resultCode == RESULT_OK) {
            autoTakePic = 2;
            RecogResultShowActivity.sourceType = 0;
            if (needRefresh) {
                reloadDocs();
                needRefresh = false;
            }

            if (data != null) {
                importedModels = new ArrayList<>();
                if (importedModels != null) {
                    importedModels.clear();
                    // The album screen returns its picks as a serializable list under
                    // sysPhotoModels.
                    importedModels = (List<Doc>) data.getSerializableExtra("sysPhotoModels");
                    processImages(importedModels, true);
                }
            }
        } else if (requestCode == requestPreview && resultCode == RESULT_OK) {
            // Clears the static flags that marked the preview's changes, so onResume does not
            // reload a second time.
            if (RecogResultShowActivity.sourceType == 4 || ImageProcessingActivity.entryMode == 3) {
                RecogResultShowActivity.sourceType = 0;
                ImageProcessingActivity.entryMode = 0;
            }
            // Clears the list the adapter still holds, then replaces docs with a fresh query
            // sorted by the stored order.
            docs.clear();
            docs = DocHelper.queryByGroupId(groupId);

            if (Prefs.getBooleanPref(DatePhotosActivity.this, "sortByIncrease", true)) {
                Collections.sort(docs, new Comparator<Doc>() {
                    @Override
                    public int compare(Doc o1, Doc o2) {
                        return o1.getPages() > o2.getPages() ? 1 : -1;
                    }
                });
            } else {
                Collections.sort(docs, new Comparator<Doc>() {
                    @Override
                    public int compare(Doc o1, Doc o2) {
                        return o1.getPages() < o2.getPages() ? 1 : -1;
                    }
                });
            }
            photoAdapter.setItems(docs);
            touchCallback.setItems(docs);
            photoAdapter.notifyDataSetChanged();
        } else if (requestCode == requestTakePhoto && resultCode == RESULT_OK) {
            RecogResultShowActivity.sourceType = 0;
            if (needRefresh) {
                reloadDocs();
                needRefresh = false;
            }

            if (data != null) {
                importedModels = new ArrayList<>();
                if (importedModels != null) {
                    importedModels.clear();
                    importedModels = (List<Doc>) data.getSerializableExtra("sysPhotoModels");
                    processImages(importedModels, false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photos_allselect:
                toggleSelectAll();
                break;
            case R.id.btn_photos_cancelselect:
                cancelSelect();
                break;
            // Deleting waits for confirmation in a dialog that can't be dismissed by tapping
            // outside it; only the ok button calls deleteSelected.
            case R.id.select_button_delete_id:
                NiceDialog.newInstance()
                        .setLayoutId(R.layout.confirm_layout)
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            protected void convertView(DialogViewHolder holder, final DialogHolder dialogF) {
                                holder.setOnClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogF.dismissDialog();
                                        deleteSelected();
                                    }
                                });
                                holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogF.dismissDialog();
                                    }
                                });
                            }
                        })
                        .setMargin((int) getResources().getDimension(R.dimen.x40))
                        .setOutCancel(false)
                        .show(getSupportFragmentManager());
                break;
            case R.id.select_button_email_id:
                emailDocs(false);
                break;
            //这里是对图片的分享
            case R.id.select_button_share_id:
                // The share target dialog is offered only while NetworkUtils reports a connection;
                // otherwise a centered toast appears.
                if (NetworkUtils.isConnected(this)) {
                    NiceDialog.newInstance()
                            .setLayoutId(R.layout.share_select_layout)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                protected void convertView(DialogViewHolder holder, final DialogHolder dialogF) {
                                    holder.setOnClickListener(R.id.layout_share_qq, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareDocs(false, true);
                                            dialogF.dismissDialog();
                                        }
                                    });
                                    holder.setOnClickListener(R.id.layout_share_wechat, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareDocs(false, false);
                                            dialogF.dismissDialog();
                                        }
                                    });
                                }
                            })
                            .setMargin((int) getResources().getDimension(R.dimen.x40))
                            .setOutCancel(true)
                            .show(getSupportFragmentManager());
                } else {
                    Toast toast = Toast.makeText(this.getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.select_button_save_id:
                saveDocs(false);
                break;
            // The camera screen gets the group and the current page count as maxDocSequence, and
            // entryMode 2 is set before it starts.
            case R.id.button_takephoto_id:
                Intent takePhotoIntent = new Intent(DatePhotosActivity.this, ScanCameraActvity.class);
                ImageProcessingActivity.entryMode = 2;
                takePhotoIntent.putExtra("mainInto", 2);
                takePhotoIntent.putExtra("docGroup", docGroup);
                takePhotoIntent.putExtra("maxDocSequence", docs.size());
                startActivityForResult(takePhotoIntent, requestTakePhoto);
                break;
            case R.id.button_import_id:
                // The album screen gets the same group and page count, and its result comes back
                // under requestImport.
                Intent importIntent = new Intent(DatePhotosActivity.this, SystemPhotosActivity.class);
                ImageProcessingActivity.entryMode = 2;
                importIntent.putExtra("docGroup", docGroup);
                importIntent.putExtra("maxDocSequence", docs.size());
                startActivityForResult(importIntent, requestImport);
                overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
                break;
            case R.id.button_share_id:
                //可以进行分享
                if (NetworkUtils.isConnected(DatePhotosActivity.this)) {
                    NiceDialog.newInstance()
                            .setLayoutId(R.layout.share_select_layout)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                protected void convertView(DialogViewHolder holder, final DialogHolder dialogF) {
                                    holder.setOnClickListener(R.id.layout_share_qq, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareDocs(true, true);
                                            dialogF.dismissDialog();
                                        }
                                    });
                                    holder.setOnClickListener(R.id.layout_share_wechat, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareDocs(true, false);
                                            dialogF.dismissDialog();
                                        }
                                    });
                                }
                            })
                            .setMargin((int) getResources().getDimension(R.dimen.x40))
                            .setOutCancel(true)
                            .show(getSupportFragmentManager());
                } else {
                    Toast toast = Toast.makeText(this.getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.button_email_id:
                emailDocs(true);
                break;
            case R.id.button_save_id:
                saveDocs(true);
                break;
            case R.id.linera_preview_back:
                goBack();
                break;
            case R.id.show_name_title:
                showRenameDialog();
                break;
            case R.id.linera_preview_select:
                showSortDialog();
                break;
            case R.id.button_rename:
                showRenameDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super
                .onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_zxh);

        photoList = (XRecyclerView) findViewById(R.id.recycle);
        sortButton = (ImageButton) findViewById(R.id.linera_preview_select);
        previewBackButton = (ImageButton) findViewById(R.id.linera_preview_back);
        renameButton = (ImageButton) findViewById(R.id.button_rename);
        titleView = (TextView) findViewById(R.id.show_name_title);
        emailButton = (ImageButton) findViewById(R.id.button_email_id);
        importButton = (ImageButton) findViewById(R.id.button_import_id);
        saveButton = (ImageButton) findViewById(R.id.button_save_id);
        shareButton = (ImageButton) findViewById(R.id.button_share_id);
        takePhotoButton = (ImageButton) findViewById(R.id.button_takephoto_id);
        unselectBottomBar = findViewById(R.id.unselect_include_bottom);
        unselectTitleBar = findViewById(R.id.unselect_include_title);
        selectTitleBar = findViewById(R.id.select_include_title);
        selectBottomBar = findViewById(R.id.select_include_bottom);
        selectAllButton = (Button) selectTitleBar.findViewById(R.id.btn_photos_allselect);
        cancelSelectButton = (Button) selectTitleBar.findViewById(R.id.btn_photos_cancelselect);
        albumNameView = (TextView) selectTitleBar.findViewById(R.id.btn_photos_alumname);
        selectDeleteButton = (ImageButton) selectBottomBar.findViewById(R.id.select_button_delete_id);
        selectEmailButton = (ImageButton) selectBottomBar.findViewById(R.id.select_button_email_id);
        selectShareButton = (ImageButton) selectBottomBar.findViewById(R.id.select_button_share_id);
        selectSaveButton = (ImageButton) selectBottomBar.findViewById(R.id.select_button_save_id);
        previewBackButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        selectSaveButton.setOnClickListener(this);
        selectShareButton.setOnClickListener(this);
        selectEmailButton.setOnClickListener(this);
        selectDeleteButton.setOnClickListener(this);
        // 3 core threads, at most 5, idle extra threads stop after 3 seconds, and up to 10 queued
        // tasks. With the default policy, a task that finds 5 threads busy and the queue full is
        // rejected with RejectedExecutionException.
        executor = new ThreadPoolExecutor(3, 5, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
        exporter = new PhotoExporter(this);
        scanner = new MobileScannerDetectAPI();
        Intent passIntent = getIntent();
        // These launch extras decide which group is shown, whether new pictures are processed on
        // arrival, and how goBack leaves.
        fromMain = passIntent.getBooleanExtra("isFromDirectMainActivity", false);
        autoTakePic = passIntent.getIntExtra("autoTakePic", 0);
        //代表从那么地方跳转过来
        position = passIntent.getIntExtra("position", -1);
        isMainImport = passIntent.getBooleanExtra("isMaininport", false);

        //关闭
        if (!fromMain) {
            ActivityCollector.getInstance().finishActivity(DatePhotosActivity.class);
        }
        ActivityCollector.getInstance().addActivity(this);
        // A groupId extra loads an existing group from the database; its stored id then replaces
        // the one read from the intent.
        if (passIntent.getLongExtra("groupId", -1) != -1) {

            groupId = passIntent.getLongExtra("groupId", -1);
            docGroup = DocGroupHelper.loadGroup(groupId);
            groupName = docGroup.getGroupName();
            groupId = docGroup.getGroupId();
            titleView.setText(groupName);
            albumNameView.setText(groupName);

        } else {
            // Pictures passed by the launcher are processed right away; for a main import a new
            // group is created and inserted first.
            if (autoTakePic == 1 || isMainImport) {

                //获取docs
                importedModels = (List<Doc>) passIntent.getSerializableExtra("docs");
                if (isMainImport) {
                    dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    docGroup = new DocGroup(null, "新建文件夹", dateText, null);
                    DocGroupHelper.insertGroup(docGroup);
                }
                processImages(importedModels, true);
            }

            // Without a groupId extra and outside a main import, the group object comes serialized
            // in the intent.
            if (!isMainImport) {
                docGroup = (DocGroup) passIntent.getSerializableExtra("docGroup");
            }

            groupName = docGroup.getGroupName();
            groupId = docGroup.getGroupId();
            titleView.setText(groupName);
            albumNameView.setText(groupName);
            // The display is built once the query posted by loadPhotos reaches handler case 1.
            loadPhotos(groupId);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // Tasks already submitted still run to the end; the pool accepts no new ones.
            executor.shutdown();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean back = false;
        // Back in select mode leaves select mode and consumes the key. Otherwise goBack runs, and
        // the default handling decides the return value.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectTitleBar.getVisibility() == View.VISIBLE) {
                cancelSelect();
                back = true;
            } else {
                goBack();
                back = super.onKeyDown(keyCode, event);
            }
        }
        return back;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from sharing while still in select mode, select mode is cancelled. Otherwise a
        // preview or processing flow flagged through the static fields triggers a reload.
        if (pendingReset && selectTitleBar.getVisibility() == View.VISIBLE) {
            cancelSelect();
            pendingReset = false;
        } else if ((RecogResultShowActivity.sourceType == 4) || (ImageProcessingActivity.entryMode == 3)) {
            // The static flags are cleared around the reload so a later resume does not reload
            // again.
            ImageProcessingActivity.entryMode = 0;
            loadPhotos(groupId);
            RecogResultShowActivity.sourceType = 0;
        }
    }

    @Override
    protected void onStop() {
        // No work of its own beyond the superclass call.
        super.onStop();
    }
}
