package unnamed;

import android.graphics.Color;

public final class ColorUtils {
    static {
        new ThreadLocal<>();
    }

    public static int blendColors(int color1, int color2) {
        int ratio = Color.alpha(color2);
        int inverseRatio = 255 - ratio;
        int a1 = Color.alpha(color1);
        int a2 = Color.alpha(color2);
        // color2 is laid over color1. Example: a1 of 255 gives a3 of 255 whatever a2 is.
        int a3 = 255 - (inverseRatio * (255 - a1)) / 255;
        int r3 = blendChannel( Color.red(color1), a1,
                               Color.red(color2), a2,
                                    a3);
        int g3 = blendChannel( Color.green(color1), a1,
                               Color.green(color2), a2, a3);
        int b3 = blendChannel(Color.blue(color1), a1,
                                 Color.blue(color2), a2, a3);
        return Color.argb(a3, r3, g3, b3);
    }

    public static int blendChannel(int ch1, int a1, int ch2, int a2, int a3) {
        // Fully transparent result; returning early avoids dividing by zero.
        if (a3 == 0) {
            return 0;
        }
        return (255 * a2 * ch2 + a1 * (255 - a2) * ch1) / (255 * a3);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Replaces only the top byte: 0xFF112233 with alpha 0x80 gives 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
