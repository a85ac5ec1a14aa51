/*
 * Static helper that empties GL's error queue, so later checks see only errors raised afterwards.
 */
package unnamed;

import android.opengl.GLES20;

public class GlLog {
    /**
     * Marks a step of the GL setup or release: every pending GL error flag is drained.
     */
    public static void log(String message) {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }
    }
}
