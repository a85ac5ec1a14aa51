/*
 * Immutable arrays of gradient colors and their matching positions, with index i of one array
 * paired with index i of the other.
 */
package unnamed;

import java.util.List;

public final class GradientStops {
    public final int[] colors;
    public final float[] positions;

    public GradientStops(int startColor, int endColor) {
        this.colors = new int[]{startColor, endColor};
        this.positions = new float[]{0.0f, 1.0f};
    }

    /**
     * The center color sits exactly halfway, at position 0.5.
     */
    public GradientStops(int startColor, int centerColor, int endColor) {
        this.colors = new int[]{startColor, centerColor, endColor};
        this.positions = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * The length comes from the colors list, so positions must have at least that many entries;
     * extra entries are ignored, and a null position throws on unboxing.
     */
    public GradientStops(List<Integer> colors, List<Float> positions) {
        int n = colors.size();
        this.colors = new int[n];
        this.positions = new float[n];
        for (int i = 0; i < n; ++i) {
            this.colors[i] = colors.get(i);
            this.positions[i] = positions.get(i).floatValue();
        }
    }
}
