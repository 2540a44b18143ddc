package com.zalretra.host;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;

import java.time.Duration;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stand-in for the GL thread and the window's surface (test scope), a Robolectric shadow of
 * GLSurfaceView, which here has no EGL, no surface and no thread that draws.
 *
 * Like a window, it reports the surface to the view's SurfaceHolder callbacks once the attached
 * view has been laid out with a size (created, then changed with the size), and destroyed when the
 * view leaves the window. Like GLSurfaceView's GL thread, its own thread calls the renderer:
 * onSurfaceCreated for each new context (the first frame, and after a pause, which loses the
 * context), onSurfaceChanged for each new size, then onDrawFrame continuously (or on
 * requestRender), with queued events run in between; onPause waits until the thread has stopped
 * drawing. The GL is {@link HostGL}. Frames are paced at about 60 per second, as vsync would, and
 * each frame advances Robolectric's SystemClock by the time that really passed. An error thrown
 * by the renderer is rethrown on the main looper, where it ends the app as it would on a device;
 * the thread ends with its process (a test that leaves its activity running).
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowSurfaceView {

    private static final long FRAME_NANOS = 16_666_667L;

    /** The config the EGL stand-in describes ({@link HostEGL}). */
    private static final EGLConfig CONFIG = new EGLConfig() {
    };

    @RealObject
    private GLSurfaceView view;

    private final Object lock = new Object();
    private final ArrayList<Runnable> events = new ArrayList<>();

    private GLSurfaceView.Renderer renderer;
    private Thread glThread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;

    // asked by the view (under lock)
    private boolean paused;
    private boolean hasSurface;
    private boolean sizeChanged;
    private int width;
    private int height;
    private boolean exit;

    // acknowledged by the GL thread (under lock)
    private boolean glPaused;
    private boolean glHasSurface;
    private boolean exited;

    // what the window has reported to the holder callbacks (main thread)
    private boolean windowSurface;
    private int windowWidth;
    private int windowHeight;

    private final ViewTreeObserver.OnPreDrawListener windowDraw = () -> {
        reportSurface();
        return true;
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnPreDrawListener(windowDraw);
                if (exited) {
                    startGLThread();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(windowDraw);
                if (windowSurface) {
                    windowSurface = false;
                    for (SurfaceHolder.Callback c : callbacks()) {
                        c.surfaceDestroyed(getFakeSurfaceHolder());
                    }
                }
                requestExitAndWait();
            }
        });
        startGLThread();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    @Implementation
    protected int getRenderMode() {
        synchronized (lock) {
            return renderMode;
        }
    }

    @Implementation
    protected void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (lock) {
            events.add(r);
            lock.notifyAll();
        }
    }

    @Implementation
    protected void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
            while (!exited && !glPaused) {
                waitOn();
            }
        }
    }

    @Implementation
    protected void onResume() {
        synchronized (lock) {
            paused = false;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = false;
            lock.notifyAll();
            while (!exited && glHasSurface) {
                waitOn();
            }
        }
    }

    /**
     * What the window does before it draws: a laid-out, shown view gets its surface. (Robolectric
     * reports every window's visibility as GONE, so the view's own is what counts here.)
     */
    private void reportSurface() {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0 || !view.isShown()) {
            return;
        }
        boolean created = false;
        if (!windowSurface) {
            windowSurface = true;
            created = true;
            for (SurfaceHolder.Callback c : callbacks()) {
                c.surfaceCreated(getFakeSurfaceHolder());
            }
        }
        if (created || w != windowWidth || h != windowHeight) {
            windowWidth = w;
            windowHeight = h;
            for (SurfaceHolder.Callback c : callbacks()) {
                c.surfaceChanged(getFakeSurfaceHolder(), PixelFormat.RGB_565, w, h);
            }
        }
    }

    private SurfaceHolder.Callback[] callbacks() {
        return getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0]);
    }

    private void startGLThread() {
        synchronized (lock) {
            exit = false;
            exited = false;
            glPaused = false;
            glHasSurface = false;
        }
        glThread = new Thread(this::guardedRun, "GLThread");
        glThread.setDaemon(true);
        glThread.start();
    }

    private void requestExitAndWait() {
        synchronized (lock) {
            exit = true;
            lock.notifyAll();
            // Called on the GL thread itself, this returns at once instead of waiting for its own
            // exit. GLSurfaceView's own wait has no such guard.
            while (!exited && Thread.currentThread() != glThread) {
                waitOn();
            }
        }
    }

    private void waitOn() {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void guardedRun() {
        GL10 gl = null;
        long lastFrame = System.nanoTime();
        // Robolectric starts a new application for each test: the process this thread ran in
        // has ended when it is no longer the current one.
        Object process = RuntimeEnvironment.getApplication();
        try {
            // Unlike a device's GL thread, this loop also ends without any exit request once
            // Robolectric replaces the application. The renderer then gets no further calls.
            while (RuntimeEnvironment.getApplication() == process) {
                Runnable event = null;
                boolean createContext = false;
                boolean changeSize = false;
                int w = 0;
                int h = 0;
                synchronized (lock) {
                    while (true) {
                        if (exit) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                            break;
                        }
                        if (paused != glPaused) {
                            glPaused = paused;
                            if (glPaused) {
                                gl = null;
                            }
                            lock.notifyAll();
                        }
                        if (hasSurface != glHasSurface) {
                            glHasSurface = hasSurface;
                            sizeChanged |= glHasSurface;
                            lock.notifyAll();
                        }
                        if (!glPaused && glHasSurface && width > 0 && height > 0
                                && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            if (gl == null) {
                                gl = HostGL.create();
                                createContext = true;
                                sizeChanged = true;
                            }
                            changeSize = sizeChanged;
                            sizeChanged = false;
                            renderRequested = false;
                            w = width;
                            h = height;
                            break;
                        }
                        waitOn();
                        // time spent waiting for a surface or a resume is not a frame
                        lastFrame = System.nanoTime();
                    }
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (createContext) {
                    renderer.onSurfaceCreated(gl, CONFIG);
                }
                if (changeSize) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);

                // Pacing is a sleep measured from the last frame, not a buffer swap. A frame whose
                // work took 5 ms sleeps about 11.7 ms.
                long left = lastFrame + FRAME_NANOS - System.nanoTime();
                if (left > 0) {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                }
                long now = System.nanoTime();
                // On a device SystemClock runs by itself. Here it moves only by these steps, so
                // code that times itself with it sees frames pass.
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - lastFrame));
                lastFrame = now;
            }
        } catch (Throwable t) {
            // A throwable on a device's GL thread ends the process from that thread. Here it
            // surfaces only when a test lets the main looper run its posted tasks.
            new Handler(Looper.getMainLooper()).post(() -> {
                throw new RuntimeException("GL thread ended", t);
            });
        } finally {
            synchronized (lock) {
                exited = true;
                lock.notifyAll();
            }
        }
    }
}
