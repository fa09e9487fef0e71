package kr.nortavo.thebodyshop.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DpiUtil {

    /**
     * dp to pixels for the display density of the given context.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
