/*
 * Opens the default EGL display, picks an RGBA8888 config and creates a context from it,
 * optionally sharing objects with another context. EglWindow instances then build their surfaces
 * from these three values. shutdown undoes all of it. It unbinds whatever context is current on
 * the calling thread and releases that thread's EGL state, so call it on the render thread.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * The EGL display, config and context that the render thread's window targets share. Flag 1 asks
 * for a config that can feed a video encoder, flag 2 for OpenGL ES 3.
 */
public class GlPipeline {
    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_GLES3 = 2;
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLConfig config = null;

    public GlPipeline(EGLContext shared, int flags) {
        // A null shared context means no sharing.
        if (shared == null) {
            shared = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        boolean gles3 = (flags & FLAG_GLES3) != 0;
        // Without FLAG_RECORDABLE the flag pair becomes EGL_NONE, 1. EGL_NONE ends the list early,
        // so the trailing terminator is not reached.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, gles3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested; configs[0] stays null if none matches.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        config = configs[0];
        // The client version matches the renderable type chosen above: 3 with FLAG_GLES3,
        // otherwise 2.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, gles3 ? 3 : 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, shared, contextAttributes, 0);
    }

    public void shutdown() {
        // After the first call display is EGL_NO_DISPLAY, so a repeated shutdown skips the EGL
        // calls and only resets the fields.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
