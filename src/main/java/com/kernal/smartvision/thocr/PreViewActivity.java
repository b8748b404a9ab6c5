/*
 * Shows captured documents one per page, with their detected corners outlined on top. onCreate
 * reads the documents and parallel corner lists from the intent, and reads only the pixel size of
 * the first document's file. initViews sizes the pager and overlay to that aspect ratio and posts
 * message 1, which attaches the adapter and sets the title. Each page loads its image
 * asynchronously. The first load to finish fixes scale, and every page selection rescales that
 * page's corners through CornerPoints.computeScaled into the overlay. Deleting removes matching
 * entries from all three lists. Leaving returns the remaining lists as the activity result, under
 * keys spelled differently from the ones read in onCreate.
 */
package com.kernal.smartvision.thocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kernal.smartvision.hz.model.CornerPoints;
import com.kernal.smartvision.hz.view.PreViewfinderView;
import com.kernal.smartvision.thocr.greendao.models.Doc;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览已拍摄的文档图片，并在图片上绘制四角边框.
 */

public class PreViewActivity extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private final int initialValue = 1;

    private RelativeLayout deleteLayout;

    private ImageView backButton;

    private TextView titleView;

    private ViewPager viewPager;

    private PreViewfinderView viewfinderView;

    /**
     * Ratio of decoded bitmap height to file height, e.g. a 3000-pixel-tall file loaded at 1500
     * gives 0.5. It stays 0 until the first image load completes.
     */
    float scale;

    private int currentIndex;

    private int screenWidth;

    private int screenHeight;

    /**
     * Parallel to documents: entry i holds the corner x values for document i, and cornersY the y
     * values.
     */
    private List<int[]> cornersX;

    private List<int[]> cornersY;

    /**
     * Holds only the first document's dimensions; layout and corner scaling apply them to every
     * page.
     */
    private BitmapFactory.Options boundsOptions;

    private DisplayMetrics metrics = new DisplayMetrics();

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    protected boolean uiVisible = true;

    protected ArrayList<Doc> documents = new ArrayList<Doc>();

    private boolean loading = false;

    /**
     * Lets only the first finished image load set scale and the initial overlay; later loads only
     * fill their ImageView.
     */
    private boolean firstLoad = true;

    /**
     * Blocks a second delete until the adapter has been re-counted; getCount sets it back to true.
     */
    private boolean canDelete = true;

    /**
     * Created in onCreate, so it runs on the main thread; message 1 attaches the adapter and title
     * after initViews has finished.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    setupPager();
                    updateTitle();
                    break;

                default:
                    break;
            }

        }

        ;
    };

    private CornerPoints fourLines = new CornerPoints();

    @SuppressWarnings("deprecation")
    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    @SuppressWarnings("deprecation")
    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_preview_title);

        backButton = (ImageView) this.findViewById(R.id.btnPreviewBack);

        viewPager = (ViewPager) this.findViewById(R.id.preview_viewpager);
        viewfinderView = (PreViewfinderView) findViewById(R.id.previewViewfinderView);
        deleteLayout = (RelativeLayout) findViewById(R.id.imDeleteBtn);
        deleteLayout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);

        // Tall images, height at least 1.6 times width, get the fixed y320 height with
        // proportional width; e.g. 2400x4000 gets 0.6*y320 wide. Others get the fixed x280 width
        // with proportional height.
        if ((float) boundsOptions.outHeight / boundsOptions.outWidth >= 1.6) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (getResources().getDimension(R.dimen.y320) * boundsOptions.outWidth / boundsOptions.outHeight),
                    (int) getResources().getDimension(R.dimen.y320));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewPager.setLayoutParams(layoutParams);
            // Pager and overlay share the same parameters, so the outline coordinates line up with
            // the image.
            viewfinderView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.x280),
                    (int) (getResources().getDimension(R.dimen.x280)
                            * boundsOptions.outHeight / boundsOptions.outWidth));

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewPager.setLayoutParams(layoutParams);
            viewfinderView.setLayoutParams(layoutParams);
        }

        // Back button is a square 10% of the screen width with a 1% left margin, e.g. 108 px and
        // 10 px on a 1080-wide screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.1),
                (int) (screenWidth * 0.1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = (int) (screenWidth * 0.01);
        backButton.setLayoutParams(layoutParams);

        backButton.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(layoutParams1);
        titleView.setTextColor(Color.WHITE);
        // Text size in sp at 1.5% of the screen width in pixels, e.g. 16.2 on a 1080-wide screen.
        titleView.setTextSize((float) (screenWidth * 0.015));
        titleView.setGravity(Gravity.CENTER);

        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);

    }

    private void updateTitle() {
        // One-based position over the current count, e.g. "2/5".
        titleView.setText((currentIndex + 1) + "/" + documents.size());
    }

    @Override
    public void onPageSelected(int position) {
        System.out.println("arg0:" + position + "-" + cornersX.size());
        currentIndex = position;
        updateTitle();
        // Uses the corners at the same index as the page and the scale from the first load. The
        // result replaces fourLines, since computeScaled is called on the current instance.
        fourLines = fourLines.computeScaled(getApplicationContext(), cornersX.get(currentIndex), cornersY.get(currentIndex), boundsOptions.outWidth, boundsOptions.outHeight, scale);
        viewfinderView.setFourLines(fourLines);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPreviewBack) {
            // Reset so that, if this activity instance is shown again, the next completed load
            // recomputes scale.
            firstLoad = true;
            Intent intent = new Intent();
            intent.putExtra("listCorner_X", (Serializable) cornersX);
            intent.putExtra("listCorner_Y", (Serializable) cornersY);
            intent.putExtra("docs", documents);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.activity_open_start, R.anim.activity_open_enter);
        } else if (v == deleteLayout) {
            if (canDelete) {
                canDelete=false;
                // Removing the same index from all three lists keeps documents and corner lists
                // aligned.
                documents.remove(currentIndex);
                cornersX.remove(currentIndex);
                cornersY.remove(currentIndex);

                if (documents.size() != 0) {
                    updateTitle();
                    pagerAdapter.notifyDataSetChanged();
                    // The pager reports no page change when the index stays, so the overlay is
                    // set here to the document now at the current page.
                    onPageSelected(viewPager.getCurrentItem());
                } else {
                    // Last document deleted: only docs, now empty, is returned, without corner
                    // lists.
                    canDelete=true;
                    Intent intent = new Intent();
                    intent.putExtra("docs", documents);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_open_start,
                            R.anim.activity_open_enter);
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        setContentView(R.layout.activity_preview);
        Intent intent = getIntent();
        // Unchecked casts; documents must be non-empty, because its first entry is read below.
        documents = (ArrayList<Doc>) intent.getSerializableExtra("docs");
        cornersX = (ArrayList<int[]>) intent.getSerializableExtra("listCornerX");
        cornersY = (ArrayList<int[]>) intent.getSerializableExtra("listCornerY");

        boundsOptions = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating the bitmap.
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(documents.get(0).getOriginalPath(), boundsOptions);
        initViews();

    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {


        @Override
        public int getCount() {
            int count;
            if (documents == null) {
                count = 0;
            } else {
                // getCount runs again after notifyDataSetChanged, which is what re-enables
                // deletion.
                canDelete=true;
                count = documents.size();
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after a change, so pages after a
            // deleted one show their shifted documents.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ImageView itself is the page key, matching isViewFromObject's identity check and
            // destroyItem's removal.
            final ImageView imageView = new ImageView(getApplicationContext());
            container.addView(imageView);
            System.out.println("position:" + position);
            ImageLoader.getInstance().loadImage(
                    "file://" + documents.get(position).getOriginalPath(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                            if (firstLoad) {
                                firstLoad = false;
                                // scale is measured from whichever page loads first, while the
                                // corners used are always those of document 0.
                                scale = (float) loadedImage
                                        .getHeight() / boundsOptions.outHeight;
                                fourLines = fourLines.computeScaled(
                                        getApplicationContext(), cornersX
                                                .get(0), cornersY.get(0),
                                        boundsOptions.outWidth,
                                        boundsOptions.outHeight, scale);
                                viewfinderView.setFourLines(fourLines);
                            }
                        }
                    });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the same extras as the back button, but without the transition and without
        // resetting firstLoad.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("docs", documents);
            intent.putExtra("listCorner_X", (Serializable) cornersX);
            intent.putExtra("listCorner_Y", (Serializable) cornersY);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        // Other keys are reported unhandled without calling the base class.
        return false;
    }

    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!uiVisible) {
                uiVisible = true;
            } else {
                uiVisible = false;
            }
        }
    };


}
