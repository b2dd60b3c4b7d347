// Stand-in for the vendor UI's HwColorPicker: picks black or white widget colours by the picture's brightness.
package huawei.android.hwcolorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picks colours that read well over a picture.
 */
public class HwColorPicker {
    /** Pixels sampled along each side of the picture. */
    private static final int SAMPLES = 16;

    /** Luminance, 0 to 1, above which a picture counts as light. */
    private static final float LIGHT_LUMINANCE = 0.5f;

    private HwColorPicker() {
    }

    /**
     * Measures the picture's mean luminance over a grid of samples.
     */
    public static PickedColor processBitmap(Bitmap bitmap) {
        float sum = 0f;
        for (int i = 0; i < SAMPLES; i++) {
            for (int j = 0; j < SAMPLES; j++) {
                int x = (2 * i + 1) * bitmap.getWidth() / (2 * SAMPLES);
                int y = (2 * j + 1) * bitmap.getHeight() / (2 * SAMPLES);
                sum += Color.luminance(bitmap.getPixel(x, y));
            }
        }
        return new PickedColor(sum / (SAMPLES * SAMPLES) > LIGHT_LUMINANCE);
    }

    /**
     * The colours picked for one picture.
     */
    public static class PickedColor {
        private final boolean mIsLight;

        PickedColor(boolean isLight) {
            mIsLight = isLight;
        }

        /**
         * Returns the colour of widgets over the picture: black over a light one, white over a
         * dark one.
         */
        public int getWidgetColor() {
            return mIsLight ? Color.BLACK : Color.WHITE;
        }
    }
}
