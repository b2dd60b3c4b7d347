// Stand-in for the vendor UI's HwBlurEngine: a box blur of a down-scaled copy of the bitmap.
package huawei.android.widget.effect.engine;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps.
 */
public class HwBlurEngine {
    private HwBlurEngine() {
    }

    /**
     * Returns a blurred copy of the bitmap, of the same size. The bitmap is scaled down by the
     * factor, blurred with a box of the radius (in pixels of the scaled-down copy) and scaled back.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, int downScale) {
        int scale = Math.max(downScale, 1);
        int width = Math.max(bitmap.getWidth() / scale, 1);
        int height = Math.max(bitmap.getHeight() / scale, 1);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] passed = new int[pixels.length];
        boxBlur(pixels, passed, width, height, radius, 1, width);
        boxBlur(passed, pixels, height, width, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction. Lines of
     * the given length run side by side; step moves along a line, lineStep to the next line.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(i - radius, 0);
                int to = Math.min(i + radius, length - 1);
                int alpha = 0;
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int j = from; j <= to; j++) {
                    int color = in[start + j * step];
                    alpha += color >>> 24;
                    red += (color >> 16) & 0xFF;
                    green += (color >> 8) & 0xFF;
                    blue += color & 0xFF;
                }
                int count = to - from + 1;
                out[start + i * step] = (alpha / count) << 24 | (red / count) << 16 | (green / count) << 8
                        | (blue / count);
            }
        }
    }
}
