/*
 * Composites one ARGB color over another with integer source-over arithmetic, and replaces the
 * alpha byte of a color; every method is static and keeps no state.
 */
package unnamed;

import android.graphics.Color;

public final class ColorUtils {
    static {
        new ThreadLocal<>();
    }

    public static int blendColors(int background, int foreground) {
        int ratio = Color.alpha(foreground);
        int inverseRatio = 255 - ratio;
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // foreground is laid over background. Example: backgroundAlpha of 255 gives alpha of 255
        // whatever foregroundAlpha is.
        int alpha = 255 - (inverseRatio * (255 - backgroundAlpha)) / 255;
        int red = blendChannel(Color.red(background), backgroundAlpha,
                Color.red(foreground), foregroundAlpha, alpha);
        int green = blendChannel(Color.green(background), backgroundAlpha,
                Color.green(foreground), foregroundAlpha, alpha);
        int blue = blendChannel(Color.blue(background), backgroundAlpha,
                Color.blue(foreground), foregroundAlpha, alpha);
        return Color.argb(alpha, red, green, blue);
    }

    public static int blendChannel(int background, int backgroundAlpha, int foreground,
                                   int foregroundAlpha, int alpha) {
        // A fully transparent result returns 0 for the channel, which also keeps the division
        // below from dividing by zero.
        if (alpha == 0) {
            return 0;
        }
        // Example: foreground 200 at alpha 255 over background 100 at alpha 255, with result alpha
        // 255, gives (255*255*200 + 0) / (255*255) = 200; integer division truncates.
        return (255 * foregroundAlpha * foreground
                + backgroundAlpha * (255 - foregroundAlpha) * background) / (255 * alpha);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Example: 0xFF112233 with alpha 128 gives 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
