package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import com.zalretra.host.HostEGL;

/**
 * Stand-in for the platform's EGLContext (test scope). Robolectric loads javax.* from the class
 * path, not from its Android sandbox, so the platform's EGLContext would create the native EGL
 * the host lacks and fail; this one, ahead of android-all on the test class path, hands out the
 * EGL stand-in {@link HostEGL} instead.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new HostEGL();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
