/*
 * Setters store the settings in fields on the fragment before show and return this for chaining.
 * onCreate restores the same fields from the bundle that onSaveInstanceState filled, using
 * matching string keys. onCreateView inflates layoutId and hands the view to the listener. onStart
 * then applies cancelability and the window's size, place and dim every time the dialog starts.
 */
package com.kernal.smartvision.zxh.nicedialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment built in one chain: the layout, the listener that binds it, and the window's
 * size and place. Sizes are pixels. Without a width the dialog is the screen width less the margin
 * on each side; without a height it wraps its content. All settings and the listener are kept in
 * the saved state, so a recreated dialog looks and acts the same.
 */
public class NiceDialog extends DialogHolder {

    /**
     * Inflated in onCreateView, so it must name a layout resource before show.
     */
    private int layoutId;
    /**
     * 0, the default, means no width is set: onStart then uses the screen width less twice the
     * margin.
     */
    private int width;
    private int height;
    private int margin;
    private int gravity = Gravity.CENTER;
    private int offsetX;
    private int offsetY;
    /**
     * Copied to the window's dimAmount in onStart; 0.5 unless set.
     */
    private float dimAmount = 0.5f;
    private boolean outCancel = true;
    private ViewConvertListener convertListener;

    public static NiceDialog newInstance() {
        return new NiceDialog();
    }

    /**
     * Same as newInstance.
     */
    public static NiceDialog create() {
        return newInstance();
    }

    public NiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public NiceDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public NiceDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public NiceDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public NiceDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public NiceDialog setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public NiceDialog setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public NiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * false keeps the dialog open on a touch outside it and on the back key.
     */
    public NiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public void show(FragmentManager manager) {
        // Every dialog shown this way uses the same fragment tag.
        show(manager, "NiceDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The bundle is null on a fresh instance, which keeps the values from the setters. On a
        // recreated one each key must match a key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layoutId");
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
            margin = savedInstanceState.getInt("margin");
            gravity = savedInstanceState.getInt("gravity");
            offsetX = savedInstanceState.getInt("offsetX");
            offsetY = savedInstanceState.getInt("offsetY");
            dimAmount = savedInstanceState.getFloat("dimAmount");
            outCancel = savedInstanceState.getBoolean("outCancel");
            // Within the same process the same listener object comes back. After the process is
            // killed the CREATOR yields null.
            convertListener = savedInstanceState.getParcelable("listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        // With no listener the layout shows with nothing bound.
        if (convertListener != null) {
            convertListener.convertView(new DialogViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start, so outCancel governs both the back key and a touch outside the
        // dialog.
        setCancelable(outCancel);
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.gravity = gravity;
        // Offsets are added to the position picked by gravity.
        params.x = offsetX;
        params.y = offsetY;
        if (width > 0) {
            params.width = width;
        } else {
            // Example: widthPixels 1080 and margin 40 give 1080 - 80 = 1000 px.
            params.width = getResources().getDisplayMetrics().widthPixels - 2 * margin;
        }
        // A height of 0 or less means WRAP_CONTENT.
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layoutId", layoutId);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putInt("margin", margin);
        outState.putInt("gravity", gravity);
        outState.putInt("offsetX", offsetX);
        outState.putInt("offsetY", offsetY);
        outState.putFloat("dimAmount", dimAmount);
        outState.putBoolean("outCancel", outCancel);
        // The listener goes in as a Parcelable.
        outState.putParcelable("listener", convertListener);
    }
}
