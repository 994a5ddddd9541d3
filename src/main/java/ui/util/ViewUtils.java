/*
 * Static helpers for drawing and measuring views: dp-to-pixel conversion, a printf pattern
 * builder, MeasureSpec resolution, font height, and in-place array reversal.
 */
package ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

public class ViewUtils {

    public static int dpToPixels(Context context, float dp) {

        float px = dp * context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero, because the int cast truncates toward zero. At density 1.5,
        // dp 3 gives 4.5+0.5 = 5 and dp -3 gives -4.5-0.5 = -5.
        float factor = dp >= 0 ? 1 : -1;
        return (int) (px + factor * 0.5f);
    }


    /**
     * For 2 this yields "%.2f", ready for String.format.
     */
    public static String decimalFormatPattern(int decimalPlaces) {
        return "%." + decimalPlaces + "f";
    }


    /**
     * EXACTLY takes the spec size and AT_MOST caps the default at it; any other mode (UNSPECIFIED)
     * keeps the default. Example: default 100 with AT_MOST 80 gives 80.
     */
    public static int resolveMeasureSize(int measureSpec, int defaultSize) {

        int mode = View.MeasureSpec.getMode(measureSpec);

        int size = View.MeasureSpec.getSize(measureSpec);

        int res = defaultSize;

        if (mode == View.MeasureSpec.EXACTLY) {
            res = size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            res = Math.min(defaultSize, size);
        }

        return res;
    }


    public static float fontHeight(Paint paint) {

        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Ascent is negative, so the height is the ascent's magnitude plus the descent.
        return Math.abs(metrics.ascent) + metrics.descent;
    }


    /**
     * Swaps in place and returns the same array. An odd length leaves the middle element where it
     * is; null and empty arrays are returned as they are.
     */
    public static <T> T[] reverseArray(T[] array) {

        if (null == array) {
            return null;
        }

        int length = array.length;

        for (int index = 0; index < length / 2; index++) {

            T temp = array[index];

            array[index] = array[length - index - 1];

            array[length - index - 1] = temp;
        }

        return array;
    }
}
