/*
 * Settings screen where the user picks a picture quality level (0 small, 1 middle, 2 big) and one
 * of six image-enhancement modes shown in a two-column grid. onCreate loads both saved values from
 * Prefs, builds the enhancement list through loadEnhanceState and hands that list to
 * ImageEnhanceAdapter. Taps on the quality images and on grid cells change only the in-memory
 * fields. Only the confirm handler writes picQuality and selectedImageEnhancePosition back to
 * Prefs. The back key and the back handler close the screen with RESULT_OK without saving.
 */
package com.kernal.smartvision.hz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kernal.smartvision.hz.adapter.ImageEnhanceAdapter;
import com.kernal.smartvision.hz.model.EnhanceItem;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.kernal.smartvision.photopick.storage.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends AppCompatActivity {

    /**
     * Static, so the value outlives this activity instance; onCreate overwrites it from Prefs each
     * time the screen opens. It is an index into the items list.
     */
    public static int selectedPosition = 0;
    /**
     * Pending quality level (0 small, 1 middle, 2 big), written to Prefs only on confirm.
     */
    public int imageQuality = 0;

    /**
     * Marks the saved quality level by reading the picQuality preference rather than the
     * imageQuality field, then builds the six-entry items list. A stored value outside 0 to 2
     * leaves the three indicators as the layout defines them. Must run after the views are looked
     * up and before the adapter is created, since it dereferences the views and the adapter takes
     * items.
     */
    public void loadEnhanceState() {
        if (Prefs.getIntPref(getApplicationContext(), "picQuality", 0) == 2) {
            bigQualityImage.setImageResource(R.mipmap.seekbar_thumb);
            middleQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            smallQualityImage.setImageResource(R.mipmap.unselected_imagequality);

            bigQualityText.setTextColor(Color.BLACK);
            // The two unselected labels get an opaque grey, while the selected one is black.
            middleQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
            smallQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
        } else if (Prefs.getIntPref(getApplicationContext(), "picQuality", 0) == 1) {

            bigQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            middleQualityImage.setImageResource(R.mipmap.seekbar_thumb);
            smallQualityImage.setImageResource(R.mipmap.unselected_imagequality);

            middleQualityText.setTextColor(Color.BLACK);
            bigQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
            smallQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
        } else if (Prefs.getIntPref(getApplicationContext(), "picQuality", 0) == 0) {
            bigQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            middleQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            smallQualityImage.setImageResource(R.mipmap.seekbar_thumb);

            smallQualityText.setTextColor(Color.BLACK);
            middleQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
            bigQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
        }
        // Entry order defines the positions stored as selectedImageEnhancePosition, so reordering
        // or inserting entries changes what a saved index refers to.
        items = new ArrayList<>();

        EnhanceItem item0 = new EnhanceItem();
        item0.setName(getString(R.string.originalImage));
        item0.setImageRes(R.mipmap.originalimage);
        items.add(item0);

        EnhanceItem item1 = new EnhanceItem();
        item1.setName(getString(R.string.enhance));
        item1.setImageRes(R.mipmap.enhance);
        items.add(item1);

        EnhanceItem item2 = new EnhanceItem();
        item2.setName(getString(R.string.sharpen));
        item2.setImageRes(R.mipmap.sharpen);
        items.add(item2);

        EnhanceItem item3 = new EnhanceItem();
        item3.setName(getString(R.string.wblack));
        item3.setImageRes(R.mipmap.wblack);
        items.add(item3);

        EnhanceItem item4 = new EnhanceItem();
        item4.setName(getString(R.string.auto));
        item4.setImageRes(R.mipmap.auto);
        items.add(item4);

        EnhanceItem item5 = new EnhanceItem();
        item5.setName(getString(R.string.grayLevel));
        item5.setImageRes(R.mipmap.graylevel);
        items.add(item5);

    }

    private RecyclerView recyclerView;
    private ImageEnhanceAdapter adapter;
    private List<EnhanceItem> items;
    private GridLayoutManager layoutManager;
    private ImageView bigQualityImage;
    private ImageView middleQualityImage;
    private ImageView smallQualityImage;
    private TextView bigQualityText;
    private TextView middleQualityText;
    private TextView smallQualityText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hz_set);

        recyclerView = (RecyclerView) findViewById(R.id.rvImageEnhance);

        bigQualityImage = (ImageView) findViewById(R.id.ivImageQualitySetBig);
        middleQualityImage = (ImageView) findViewById(R.id.ivImageQualitySetMiddle);
        smallQualityImage = (ImageView) findViewById(R.id.ivImageQualitySetSmall);

        bigQualityText = (TextView) findViewById(R.id.tvImageQualitySetBig);
        middleQualityText = (TextView) findViewById(R.id.tvImageQualitySetMiddle);
        smallQualityText = (TextView) findViewById(R.id.tvImageQualitySetSmall);
        // Both fields start from the saved settings, so a change that was never confirmed is
        // dropped when the screen is reopened.
        selectedPosition = Prefs.getIntPref(getApplicationContext(), "selectedImageEnhancePosition", 0);
        imageQuality = Prefs.getIntPref(getApplicationContext(), "picQuality", 0);

        loadEnhanceState();
        adapter = new ImageEnhanceAdapter(items, this);
        // Stable ids are set before setAdapter because RecyclerView rejects this change once the
        // adapter has registered observers.
        adapter.setHasStableIds(true);
        // Two columns scrolling vertically, so the six entries fill three rows.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new ImageEnhanceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the in-memory choice changes here; notifyDataSetChanged rebinds every cell
                // so the grid is redrawn after the selection moves.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back event and ignores auto-repeats from a held key, consuming
        // it; every other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(SetActivity.this, MainActivity.class);
            // The result is RESULT_OK even though neither pending value is written to Prefs on
            // this path.
            setResult(RESULT_OK, intent);
            this.finish();
            // Animation resources are looked up by name at runtime; getIdentifier returns 0 for a
            // missing name, which overridePendingTransition treats as no animation.
            overridePendingTransition(this.getResources().getIdentifier("activity_open_start", "anim", this.getPackageName()),
                    this.getResources().getIdentifier("activity_open_enter", "anim", this.getPackageName()));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Has the single View parameter that an android:onClick layout attribute needs; it behaves
     * like the back key and leaves Prefs untouched.
     */
    public void setBackOnClickListener(View source) {
        Intent intent = new Intent(SetActivity.this, MainActivity.class);
        setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition(this.getResources().getIdentifier("activity_open_start", "anim", this.getPackageName()),
                this.getResources().getIdentifier("activity_open_enter", "anim", this.getPackageName()));
    }

    public void setConfirmOnClickListener(View source) {

        // Commits both pending choices; this is the only place in the class where either
        // preference is written.
        Prefs.putIntPref(getApplicationContext(), "picQuality", imageQuality);
        Prefs.putIntPref(getApplicationContext(), "selectedImageEnhancePosition", selectedPosition);
        Intent intent = new Intent(SetActivity.this, MainActivity.class);
        setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition(this.getResources().getIdentifier("activity_open_start", "anim", this.getPackageName()),
                this.getResources().getIdentifier("activity_open_enter", "anim", this.getPackageName()));
    }

    /**
     * Sets the pending level from the indicator that was tapped and repaints the views the same
     * way loadEnhanceState does for saved values. A view with any other id changes nothing.
     */
    public void setImageQualityOnClickListener(View source) {
        if (source.getId() == R.id.ivImageQualitySetBig) {
            // Big maps to 2, matching the values that loadEnhanceState tests for.
            imageQuality = 2;
            bigQualityImage.setImageResource(R.mipmap.seekbar_thumb);
            middleQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            smallQualityImage.setImageResource(R.mipmap.unselected_imagequality);

            bigQualityText.setTextColor(Color.BLACK);
            middleQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
            smallQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
        } else if (source.getId() == R.id.ivImageQualitySetMiddle) {
            imageQuality = 1;
            bigQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            middleQualityImage.setImageResource(R.mipmap.seekbar_thumb);
            smallQualityImage.setImageResource(R.mipmap.unselected_imagequality);

            middleQualityText.setTextColor(Color.BLACK);
            bigQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
            smallQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
        } else if (source.getId() == R.id.ivImageQualitySetSmall) {
            imageQuality = 0;
            bigQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            middleQualityImage.setImageResource(R.mipmap.unselected_imagequality);
            smallQualityImage.setImageResource(R.mipmap.seekbar_thumb);

            smallQualityText.setTextColor(Color.BLACK);
            middleQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
            bigQualityText.setTextColor(Color.argb(0xFF, 0x99, 0x9D, 0x9E));
        }
    }

}
