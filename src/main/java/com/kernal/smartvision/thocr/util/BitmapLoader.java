/*
 * Loads an image file asynchronously with Universal Image Loader into a CornerOverlayView, and
 * records the image size in static fields for other classes. getInstance creates one shared loader
 * and initialises the library once. loadImage then fetches the file; on completion it hands the
 * bitmap to the overlay, fills imageWidth and imageHeight according to rotation, and redraws.
 */
package com.kernal.smartvision.thocr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kernal.smartvision.thocr.view.CornerOverlayView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapLoader {
    /**
     * Rotation in degrees, read by loadImage and CoordinateMapper to decide which axis is which.
     */
    public static int rotation = 0;
    public static int imageWidth;
    public static int imageHeight;
    public static boolean autoLoad = true;

    private static BitmapLoader instance = null;

    private int mode;
    private RelativeLayout layout;
    private Context context;
    private Handler handler;

    private BitmapLoader(Context context, int mode, RelativeLayout layout) {
        this.mode = mode;
        this.context = context;
        this.layout = layout;

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments,
     * including the handler.
     */
    public static synchronized BitmapLoader getInstance(Context context, int mode, Handler handler, RelativeLayout layout) {
        if (instance == null) {
            instance = new BitmapLoader(context, mode, layout);
            instance.handler = handler;
        }

        return instance;
    }

    public static void swapSize() {
        int temp = imageHeight;
        imageHeight = imageWidth;
        imageWidth = temp;
    }

    public void loadImage(String imagePath, final ImageView imageView, final CornerOverlayView overlayView) {
        ImageLoader.getInstance().loadImage("file://" + imagePath, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                overlayView.bitmap = loadedImage;
                // For 0 or ±180, the bitmap's width goes into imageHeight and its height into
                // imageWidth; any other rotation stores them unswapped. swapSize exchanges the two
                // afterwards.
                if (BitmapLoader.rotation == 0 || BitmapLoader.rotation == 180 || BitmapLoader.rotation == -180) {
                    BitmapLoader.imageHeight = loadedImage.getWidth();
                    BitmapLoader.imageWidth = loadedImage.getHeight();
                } else {
                    BitmapLoader.imageWidth = loadedImage.getWidth();
                    BitmapLoader.imageHeight = loadedImage.getHeight();
                }

                // Runs only after the bitmap is set, so the redraw uses the new image.
                overlayView.invalidate();
            }
        });
    }
}
