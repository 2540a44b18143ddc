package com.zalretra.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GPU (test scope): the GL10/GL11 object that GLSurfaceView's GL thread hands to
 * its renderer. It draws nothing; it answers only what the code reads back: glGetString plain
 * strings (the version in the form the code parses), glGenTextures/glGenBuffers new ids, and no
 * error.
 */
public final class HostGL implements InvocationHandler {

    private final AtomicInteger nextTexture = new AtomicInteger(1);
    private final AtomicInteger nextBuffer = new AtomicInteger(1);

    private HostGL() {
    }

    /** A new GL: ids start at 1, as on a fresh context. */
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(HostGL.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class}, new HostGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glGetString":
                return string((Integer) args[0]);
            case "glGenTextures":
                fill(args, nextTexture);
                return null;
            case "glGenBuffers":
                fill(args, nextBuffer);
                return null;
            case "toString":
                return "HostGL";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                return zero(method.getReturnType());
        }
    }

    private static String string(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return "Host";
            case GL10.GL_RENDERER:
                return "Host stand-in";
            case GL10.GL_VERSION:
                return "OpenGL ES-CM 1.1";
            case GL10.GL_EXTENSIONS:
                return "GL_OES_vertex_buffer_object GL_OES_generate_mipmap";
            default:
                return null;
        }
    }

    /** glGenXxx(int n, int[] ids, int offset) or glGenXxx(int n, IntBuffer ids). */
    private static void fill(Object[] args, AtomicInteger next) {
        int n = (Integer) args[0];
        for (int i = 0; i < n; i++) {
            if (args[1] instanceof int[]) {
                ((int[]) args[1])[(Integer) args[2] + i] = next.getAndIncrement();
            } else {
                IntBuffer b = (IntBuffer) args[1];
                b.put(b.position() + i, next.getAndIncrement());
            }
        }
    }

    private static Object zero(Class<?> type) {
        if (type == int.class) {
            return 0;
        } else if (type == boolean.class) {
            return false;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
