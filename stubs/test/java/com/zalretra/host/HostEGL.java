package com.zalretra.host;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for EGL (test scope), whose native side the host lacks: the EGL10 that
 * EGLContext.getEGL() hands out. It answers what the code reads: on the GL thread of
 * {@link HostGLSurfaceView} there is a current display, and the config is the one GLSurfaceView's
 * default chooser asks for (RGB 888, no alpha, 16 bit depth). Everything else does nothing.
 * (A class, not a Proxy: a Proxy would initialize EGL10, whose constants create the native GL.)
 */
public final class HostEGL implements EGL10 {

    private final EGLDisplay display = new EGLDisplay() {
    };

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return display;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE:
            case EGL_GREEN_SIZE:
            case EGL_BLUE_SIZE:
                value[0] = 8;
                return true;
            case EGL_ALPHA_SIZE:
                value[0] = 0;
                return true;
            case EGL_DEPTH_SIZE:
                value[0] = 16;
                return true;
            case EGL_BUFFER_SIZE:
                value[0] = 24;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        return false;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) {
        return false;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) {
        return null;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) {
        return null;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) {
        return null;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) {
        return null;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) {
        return false;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) {
        return false;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
        return false;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return null;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return null;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        // This returns null, where EGL returns a display object for the default display.
        return null;
    }

    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglInitialize(EGLDisplay d, int[] version) {
        return false;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
        return false;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay d, int name) {
        return null;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglReleaseThread() {
        return false;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) {
        return false;
    }

    @Override
    public boolean eglTerminate(EGLDisplay d) {
        return false;
    }

    @Override
    public boolean eglWaitGL() {
        return false;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return false;
    }
}
