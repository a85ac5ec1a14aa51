/*
 * Wraps one EGLSurface made from a GlPipeline's display and config. The pipeline must stay alive
 * as long as the window, because every call uses pipeline.display and pipeline.context. Before
 * drawing the caller runs makeCurrent, after drawing swapBuffers, and at the end release.
 * setPresentationTime stamps the next frame swapped to an encoder surface.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL surface of a GlPipeline on a Surface or SurfaceTexture. Off-screen, or without a surface
 * to draw on, it is a 1x1 pbuffer surface, so the render thread keeps running.
 */
public class EglWindow {
    public GlPipeline pipeline;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public Object surface;
    public boolean releaseSurface;

    public EglWindow(GlPipeline pipeline, Object surface, boolean releaseSurface, boolean offscreen) {
        this.pipeline = pipeline;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        int[] attributes = {EGL14.EGL_NONE};
        if (offscreen || surface == null) {
            int[] size = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            // The pbuffer is 1x1, so getWidth and getHeight report 1 for an off-screen window.
            eglSurface = EGL14.eglCreatePbufferSurface(pipeline.display, pipeline.config, size, 0);
        } else {
            eglSurface = EGL14.eglCreateWindowSurface(pipeline.display, pipeline.config, surface, attributes, 0);
        }
    }

    public void makeCurrent() {
        // The same surface is bound for both drawing and reading.
        EGL14.eglMakeCurrent(pipeline.display, eglSurface, eglSurface, pipeline.context);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(pipeline.display, eglSurface);
    }

    public int getWidth() {
        return query(EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return query(EGL14.EGL_HEIGHT);
    }

    public int query(int what) {
        int[] value = new int[1];
        // The result flag is not checked; value starts at 0, so 0 comes back when the query fails.
        EGL14.eglQuerySurface(pipeline.display, eglSurface, what, value, 0);
        return value[0];
    }

    public void setPresentationTime(long nanoseconds) {
        EGLExt.eglPresentationTimeANDROID(pipeline.display, eglSurface, nanoseconds);
    }

    public void release() {
        EGL14.eglDestroySurface(pipeline.display, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        // A Surface is released only when releaseSurface was set; a SurfaceTexture passed in is
        // never released here.
        if (releaseSurface && surface instanceof Surface) {
            ((Surface) surface).release();
        }
        surface = null;
    }
}
