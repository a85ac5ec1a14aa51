/*
 * The first form uses the system resources' density, the second the given context's.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels, rounded to the nearest whole pixel.
 */
public class ChainResolver {
    public static int dpToPx(int dp) {
        // Example: 8 dp at density 2.625 gives 21 px after rounding.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
