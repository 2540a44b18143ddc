/*
 * Tests two parts of the GL surface setup that need no real GPU. The first is GameView passing the
 * size reported by surfaceChanged to its GameThread, read back from private fields. The second is
 * WorldRenderer parsing glGetString answers from a GL10 proxy that returns only a version and a
 * renderer name.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The game's GL surface: its size and what the GPU says it can do. */
@RunWith(RobolectricTestRunner.class)
public class GameSurfaceTest {

	@Test
	public void aSizeReportedBeforeTheThreadGoesToTheThread() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameView view = new GameView(activity, new Handler(Looper.getMainLooper()));
		// 800×480 is reported to the view, and it must land in the thread's fields.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 800, 480);
		GameThread thread = view.getThread();
		assertEquals(800, (int) ReflectionHelpers.getField(thread, "surfaceWidth"));
		assertEquals(480, (int) ReflectionHelpers.getField(thread, "surfaceHeight"));
		view.release();
	}

	private static GL10 gl(String version) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					// Every other GL10 call returns null, which works only for methods returning
					// void or an object; a method returning a primitive would throw
					// NullPointerException.
					if (!method.getName().equals("glGetString")) {
						return null;
					}
					int name = (Integer) args[0];
					// GL_VERSION gets the given string, GL_RENDERER a fixed name, and any other
					// name an empty string.
					return name == GL10.GL_VERSION ? version : name == GL10.GL_RENDERER ? "GPU" : "";
				});
	}

	@Test
	public void versionStringsWithMoreTextAreRead() {
		GameResources res = new GameResources();
		res.world = new World();
		GraphicsConfiguration config = new GraphicsConfiguration();
		WorldRenderer renderer = new WorldRenderer(null, res, config, new Handler(Looper.getMainLooper()));
		// A version followed by a build suffix must still read as 1.1, which enables VBOs.
		renderer.determineGPUCapabilities(gl("OpenGL ES-CM 1.1 build 42"));
		assertTrue("1.1 has VBOs", config.supportsVBOs);
		renderer.determineGPUCapabilities(gl("OpenGL ES-CM1.1"));
	}
}
