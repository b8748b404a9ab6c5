/*
 * Shows device images in a three-column grid where the user can check up to 50 of them and import
 * them. onCreate starts two background queries on a small thread pool, and each posts to the
 * main-thread handler. Message 1 rebuilds the grid adapter from photos, and message 2 builds the
 * album popup from albums. Choosing an album reruns a query followed by message 1, which also
 * clears the selection. Import collects the checked Docs with PhotoExporter.filterSelected and
 * hands them to DatePhotosActivity, either by starting it or as this activity's result, depending
 * on ImageProcessingActivity.entryMode.
 */
package com.kernal.smartvision.zxh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kernal.smartvision.app.utils.ActivityCollector;
import com.kernal.smartvision.thocr.ImageProcessingActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.kernal.smartvision.thocr.greendao.models.DocGroup;
import com.kernal.smartvision.photopick.adapter.SysPhotoAdapter;
import com.kernal.smartvision.photopick.listeners.OnItemClickListener;
import com.kernal.smartvision.photopick.models.PhotoAlbum;
import com.kernal.smartvision.photopick.storage.MediaRepository;
import com.kernal.smartvision.photopick.storage.PhotoExporter;
import com.kernal.smartvision.zxh.view.AlbumPopupWindow;
import com.kernal.smartvision.zxh.view.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SystemPhotosActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    private MediaRepository mediaRepository;
    /**
     * Replaced wholesale by background tasks and read by showPhotos on the main thread after
     * message 1.
     */
    private List<Doc> photos = new ArrayList<Doc>();

    /**
     * Replaced by the album query; showAlbumPopup reads it after message 2.
     */
    private List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();

    private AlbumPopupWindow albumPopup;

    private ThreadPoolExecutor executor;
    private RecyclerView.LayoutManager layoutManager;

    private Button importButton;
    private Button selectAllButton;
    private Button albumButton;
    private ImageButton backButton;

    private XRecyclerView recyclerView;

    private SysPhotoAdapter photoAdapter;

    /**
     * Number of checked items in the current adapter. onItemClick and toggleSelectAll keep it in
     * step, showPhotos resets it, and the import label shows it.
     */
    private int selectedCount = 0;

    /**
     * True after select all, or once clicks have checked every item; it decides whether the
     * select-all button checks or unchecks.
     */
    private boolean allSelected;

    public List<Doc> selectedDocs = new ArrayList<Doc>();
    private long docGroupId;
    /**
     * Static, so it is shared by every instance. onCreate sets it from the starting intent, and
     * the back button resets it to 0 after reporting.
     */
    private static int maxDocSequence;

    /**
     * Created with the activity on the main thread, so messages sent from executor threads run
     * their UI work here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showPhotos();
                    break;

                case 2:
                    showAlbumPopup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 异步加载本地图片
     */
    private void loadMediaAsync() {
        // The two queries are separate tasks and may finish in either order, so the grid and the
        // album popup become ready independently.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                photos = mediaRepository.queryAllImages();
                handler.sendEmptyMessage(1);
            }
        });

        executor.submit(new Runnable() {
            @Override
            public void run() {
                albums = mediaRepository.queryAlbums();
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Builds a fresh adapter from the current photos list every time, shown as a 3-column vertical
     * grid. The new list comes unchecked, so the selection count starts again at 0.
     */
    private void showPhotos() {
        photoAdapter = new SysPhotoAdapter(photos);
        photoAdapter.setSelectable(true);
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView = (XRecyclerView) findViewById(R.id.sysphoto_xrecycleview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(this);
        selectedCount = 0;
        allSelected = false;
        selectAllButton.setText("全选");
        importButton.setText("导入(" + selectedCount + ")");
    }

    /**
     * 全选或者取消全选
     */
    private void toggleSelectAll() {
        // Does nothing until message 1 has built the adapter.
        if (photoAdapter != null) {
            // Above 50 items select all checks exactly the first 50, matching the 50-image cap,
            // and unchecks the rest. At 50 items or fewer, every item is toggled.
            if (photoAdapter.getItems().size() > 50) {
                if (!allSelected) {
                    for (int i = 0, size = photoAdapter.getItems().size(); i < size; i++)
                        photoAdapter.getItems().get(i).setChecked(i < 50);

                    // Example: with 80 photos, the first 50 are checked, the other 30 are
                    // unchecked, and the label shows 50.
                    selectedCount = 50;
                    importButton.setEnabled(true);
                    selectAllButton.setText("取消全选");
                    allSelected = true;
                    Toast.makeText(SystemPhotosActivity.this, "每次最多导入50张", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0, size = photoAdapter.getItems().size(); i < size; i++)
                        photoAdapter.getItems().get(i).setChecked(false);

                    selectedCount = 0;
                    selectAllButton.setText("全选");
                    allSelected = false;
                }
            } else {
                if (!allSelected) {
                    for (int i = 0, size = photoAdapter.getItems().size(); i < size; i++)
                        photoAdapter.getItems().get(i).setChecked(true);

                    // Example: with 30 photos, all 30 are checked and the count becomes 30; an
                    // empty list gives a count of 0.
                    selectedCount = photoAdapter.getItems().size();
                    importButton.setEnabled(true);
                    selectAllButton.setText("取消全选");
                    allSelected = true;
                } else {
                    for (int i = 0, size = photoAdapter.getItems().size(); i < size; i++)
                        photoAdapter.getItems().get(i).setChecked(false);

                    selectedCount = 0;
                    selectAllButton.setText("全选");
                    allSelected = false;
                }
            }
            // refreshAll redraws every item after the bulk change, whereas onItemClick refreshes
            // only the clicked one.
            photoAdapter.refreshAll();
            importButton.setText("导入(" + selectedCount + ")");


        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Doc model = photoAdapter.getItems().get(position);
        boolean isSelected = model.isChecked();
        // At the cap of 50, clicking an unchecked item is refused with a toast, but a checked item
        // can still be unchecked. Example: with 50 checked, unchecking one lowers the count to 49
        // and reopens the cap.
        if (selectedCount < 50 || isSelected) {
            if (!isSelected) {
                selectedCount++;
                model.setChecked(true);
                // allSelected becomes true only when the count reaches the list size, for example
                // on the 12th check in a 12-photo list. With more than 50 photos, the cap keeps
                // the count from reaching the size.
                if (selectedCount == photoAdapter.getItems().size()) {
                    allSelected = true;
                    selectAllButton.setText("取消全选");
                }
            } else {
                model.setChecked(false);
                selectedCount--;
                allSelected = false;
                selectAllButton.setText("全选");
            }
        } else {
            Toast.makeText(SystemPhotosActivity.this, "每次最多导入50张", Toast.LENGTH_LONG).show();
        }

        importButton.setText("导入(" + selectedCount + ")");

        photoAdapter.refreshItem(position);
    }

    /**
     * 创建图集列表popup窗口。
     */
    protected void showAlbumPopup() {
        // Each message 2 replaces any earlier popup; it is only created here and is shown later
        // from onClick.
        albumPopup = new AlbumPopupWindow(SystemPhotosActivity.this, albums);
        albumPopup.setAnimationStyle(R.style.anim_popup_dir); // 动画效果。
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sys_btn_back: // 返回按钮。
                // RESULT_OK is reported only when maxDocSequence arrived above
                // 0, and the static is reset so it does not carry into a later instance unless set
                // again.
                if (maxDocSequence > 0) {                   //如果之前相册有添加图片就传-1请求码，
                    maxDocSequence = 0;
                    setResult(RESULT_OK, new Intent(SystemPhotosActivity.this, DatePhotosActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
                break;
            case R.id.sys_select_all: // 全选。
                toggleSelectAll();
                break;
            case R.id.btn_popupwindow: // 目录结构。
                // albumPopup is created by message 2; until then the button does nothing. The
                // select listener is attached again on every open.
                if (albumPopup == null) break;
                albumPopup.show(v);
                albumPopup.setOnAlbumSelectListener(new AlbumPopupWindow.OnAlbumSelectListener() {
                    @Override
                    public void onAlbumSelect(final PhotoAlbum model) {
                        // The query runs on the executor, while the label change and dismissal
                        // happen at once. Message 1 then rebuilds the grid with new, unchecked
                        // Docs.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // This is the name queryAlbums gives its leading all-images entry,
                                // so picking that entry maps back to queryAllImages.
                                if ("所有图片".equals(model.getName().toString())) {
                                    photos = mediaRepository.queryAllImages();
                                } else {
                                    System.out.println("photo:" + photos.size());
                                    photos = mediaRepository.queryImagesInFolder(model.getName());
                                    System.out.println("photo11:" + photos.size());
                                }
                                handler.sendEmptyMessage(1);
                            }
                        });
                        albumButton.setText(model.getName());
                        albumPopup.dismiss();
                    }
                });
                break;
            case R.id.sys_import_photo: // 导入图片。
                // Before message 1 there is no list to import from.
                if (photoAdapter == null) break;
                PhotoExporter exporter = new PhotoExporter(SystemPhotosActivity.this);
                // clear empties the previous list object; the field then points at the new list
                // from filterSelected.
                selectedDocs.clear();
                selectedDocs = PhotoExporter.filterSelected(photoAdapter.getItems());
                // With nothing checked, the click does nothing.
                if (selectedDocs.size() >= 1) {
                    if (ImageProcessingActivity.entryMode == 0) {                  //如果是在DirectMainActivity里启动的
                        Intent intent = new Intent(SystemPhotosActivity.this, DatePhotosActivity.class);
                        intent.putExtra("isMaininport", true);
                        intent.putExtra("docs", (Serializable) selectedDocs);
                        intent.putExtra("autoTakePic", 0);                  //取值为0：默认是不启动拍照界面
                        intent.putExtra("isFromDirectMainActivity", true);          //表示是从DirectMainActivity调转过来的
                        startActivity(intent);
                        finish();
                    } else {                                    //其它地方来导入
                        Intent intent = new Intent(SystemPhotosActivity.this, DatePhotosActivity.class);
                        intent.putExtra("sysPhotoModels", (Serializable) selectedDocs);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysphotoslayout);
        albumButton = (Button) findViewById(R.id.btn_popupwindow);
        selectAllButton = (Button) findViewById(R.id.sys_select_all);
        importButton = (Button) findViewById(R.id.sys_import_photo);
        backButton = (ImageButton) findViewById(R.id.sys_btn_back);

        importButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        mediaRepository = new MediaRepository(getApplicationContext());

        ActivityCollector.getInstance().addActivity(SystemPhotosActivity.this);

        // Allows up to 5 threads and 10 queued tasks, so with the default abort policy a sixteenth
        // pending task is rejected with an exception. Idle threads beyond the core 3 stop after 3
        // seconds.
        executor = new ThreadPoolExecutor(3, 5, 3, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10));

        loadMediaAsync();

        Intent startIntent = getIntent();
        int switchInto = startIntent.getIntExtra("switchInto", 0);
        // Unless switchInto is 1, the starting intent must carry a docGroup extra, because its
        // group id is read directly.
        if (switchInto != 1) {
            docGroupId = ((DocGroup) startIntent.getSerializableExtra("docGroup")).getGroupId();
        }
        // A missing extra gives 0, so the on-screen back button finishes without setting a result.
        maxDocSequence = startIntent.getIntExtra("maxDocSequence", 0);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the on-screen back button, the back key always reports RESULT_OK, with an empty
        // intent. The repeat-count check acts only on the first key event of a press.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, new Intent());                     //其它界面呈现的起动都传-1请求码，
            finish();
            overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new submissions, but queries already submitted still run to completion.
        executor.shutdown();
    }
}
