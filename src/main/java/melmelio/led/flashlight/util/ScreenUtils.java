/*
 * Converts pixel lengths to density-independent units for the current display.
 */
package melmelio.led.flashlight.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi over 160 is the scale, so at 320 dpi a length of 100 px gives 50 dp.
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
