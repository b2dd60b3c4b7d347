package com.huawei.transitionengine.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Helpers of the transition engine: id checks, screen rects and overlay snapshots of views.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Ids and child indexes are valid from 0; View.NO_ID marks one that is not set.
     */
    public static boolean isIdValid(int id) {
        return id >= 0;
    }

    /**
     * The view's bounds on screen, as a new rect; an empty rect for a null view.
     */
    public static Rect getScreenRect(View view) {
        if (view == null) {
            return new Rect();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    /**
     * An image view showing a snapshot of the view, laid out at the view's size. The snapshot
     * holds at most imageViewSize pixels; a larger view is drawn at a lower resolution and
     * stretched back. Null for a view that has no size yet.
     */
    public static View createOverlayImageView(ViewGroup container, View view, int imageViewSize) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = 1f;
        if (imageViewSize > 0 && (long) width * height > imageViewSize) {
            scale = (float) Math.sqrt((double) imageViewSize / ((long) width * height));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)),
                Math.max(1, (int) (height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);

        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        imageView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        imageView.layout(0, 0, width, height);
        return imageView;
    }
}
