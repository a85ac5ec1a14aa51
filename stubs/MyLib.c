/*
 * Stand-in for libMyLib, the app's native renderer, which is not rebuilt here. It draws nothing
 * and keeps no picture: it only lets the Java side of com.nortara.moshup.Render.RenderThread run,
 * and hands each button press back to the Java method that the Java code assigns to that button.
 */
#include <jni.h>

#define FN(name) JNICALL Java_com_nortara_moshup_Render_RenderThread_##name

static jobject renderThread = NULL;
static int previewMode = 0, colorMode = 0, mirrorMode = 0;

static void callBack(JNIEnv *env, const char *name, const char *sig, int a, int b) {
    if (renderThread == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, renderThread);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    if (method != NULL) {
        (*env)->CallVoidMethod(env, renderThread, method, a, b);
    }
}

JNIEXPORT void FN(initNDK)(JNIEnv *env, jclass cls, jobject thread) {
    if (renderThread != NULL) {
        (*env)->DeleteGlobalRef(env, renderThread);
    }
    renderThread = (*env)->NewGlobalRef(env, thread);
}

JNIEXPORT jint FN(getSurfaceTexID)(JNIEnv *env, jclass cls, jint n) { return n + 1; }

JNIEXPORT jint FN(touchNDK)(JNIEnv *env, jclass cls, jint i, jfloat x, jfloat y, jfloat p, jfloat s) { return -1; }

JNIEXPORT jint FN(ButtonPressedNDK)(JNIEnv *env, jclass cls, jint channel) {
    switch (channel) {
    case 5: case 8: case 9:
        callBack(env, "buttonPressedMain", "(I)V", channel, 0);
        return 0;
    case 1:
        callBack(env, "toggleCamera", "()V", 0, 0);
        return 0;
    case 4:
        previewMode = (previewMode + 1) % 3;
        callBack(env, "setCMode", "(I)V", previewMode, 0);
        callBack(env, "setButtonImage", "(II)V", 4, previewMode);
        return previewMode;
    case 6:
        colorMode = (colorMode + 1) % 3;
        return colorMode;
    case 7:
        mirrorMode = (mirrorMode + 1) % 5;
        return mirrorMode;
    case 2:
        callBack(env, "setMode", "(IZ)V", 0, JNI_TRUE);
        return 0;
    default:
        return 0;
    }
}

JNIEXPORT jint FN(ButtonReleasedNDK)(JNIEnv *env, jclass cls, jint channel) {
    if (channel == 2) {
        callBack(env, "setMode", "(IZ)V", 2, JNI_TRUE);
    }
    return 0;
}

JNIEXPORT void FN(touchResetNDK)(JNIEnv *env, jclass cls, jfloat radius, jfloat resetLevel) {}
JNIEXPORT void FN(setMode)(JNIEnv *env, jclass cls, jint mode, jint set) {}
JNIEXPORT void FN(releaseNDK)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(setOrientationNDK)(JNIEnv *env, jclass cls, jint i) {}
JNIEXPORT void FN(linkManager)(JNIEnv *env, jclass cls, jobject mgr) {}
JNIEXPORT void FN(linkJAVA)(JNIEnv *env, jclass cls, jobject context, jint minWidth, jint minHeight) {}
JNIEXPORT void FN(updateFrameNDK)(JNIEnv *env, jclass cls, jint w, jint h) {}
JNIEXPORT void FN(drawNDK)(JNIEnv *env, jclass cls, jint channel) {}
JNIEXPORT void FN(setAppStateNDK)(JNIEnv *env, jclass cls, jint resuming) {}
JNIEXPORT void FN(setInputSizeNDK)(JNIEnv *env, jclass cls, jint mode, jint w, jint h, jint rotation, jint flipX, jint flipY) {}
JNIEXPORT void FN(sendScreenSizeNDK)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d) {}
JNIEXPORT void FN(sendTextureMatrixNDK)(JNIEnv *env, jclass cls, jfloatArray mtx) {}
JNIEXPORT void FN(sendBufferNDK)(JNIEnv *env, jclass cls, jbyteArray buffer, jlong frameRate) {}
JNIEXPORT void FN(videoIsSavedNDK)(JNIEnv *env, jclass cls) {}
