/*
 * Runs the HUD renderer and the software mipmap builder under Robolectric against HostGL. The GL
 * handed to the HUD is a dynamic proxy that notes the index count of every glDrawElements and then
 * forwards the call. Each character is a quad of six indices, so the summed count divided by six
 * gives the number of characters drawn. The mipmap test instead shadows GLUtils.texImage2D to note
 * each uploaded level and its size.
 */
package com.zalretra.deadlychambers.renderers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.host.HostGL;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The HUD's text box drawn through its TextRenderer, and the software mipmap chain, on the host's
 * GPU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAndTextureTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/** The index counts of the glDrawElements calls, in order. */
	private final List<Integer> drawn = new ArrayList<>();
	private final GL10 gl = recording(HostGL.create());

	@Test
	public void hudTextWrappedAfter40CharsKeepsEveryChar() {
		// 45 characters: forty digits that fill the wrap width, then five letters that must carry
		// onto the next line and not be lost.
		String text = "0123456789".repeat(4) + "abcde";

		assertEquals(45, drawnChars(text));
	}

	@Test
	public void hudTextWithATabDrawsOnlyItsPrintableChars() {
		// Three characters in, but the tab draws no quad, leaving 2.
		assertEquals(2, drawnChars("a\tb"));
	}

	@Test
	@Config(shadows = TexImageLevels.class)
	public void softwareMipmapsOfANonSquareTextureGoDownTo1x1() {
		// The shadow's list is static and shared by every run, so it is emptied before the upload.
		TexImageLevels.levels.clear();

		// Each level halves both sides but never below 1: 8x2, 4x1, 2x1, 1x1. The narrow side
		// reaches 1 first and then stays there while the wide side keeps shrinking.
		BaseRenderer.buildMipmaps(gl, Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888), 1);

		assertEquals(Arrays.asList("0:8x2", "1:4x1", "2:2x1", "3:1x1"), TexImageLevels.levels);
	}

	/** The chars the HUD draws for its text box: 6 indices a quad. */
	private int drawnChars(String text) {
		GraphicsConfiguration gConfig = new GraphicsConfiguration();
		gConfig.viewportWidth = 800;
		gConfig.viewportHeight = 480;
		gConfig.scale2d = 1.5f;
		gConfig.textureRes = GameConstants.PREF_TEXTURE_RES_HIGH;
		World world = new World();
		HUDRenderer hud = new HUDRenderer(app, new GameResources(), gl, gConfig, world, null);
		// The HUD is set up twice, once by the constructor and once by reInit, before it draws.
		hud.reInit(gl, gConfig);

		hud.setText(text);
		// Cleared after setup and setText, so only the draws of this one frame are counted.
		drawn.clear();
		hud.draw(gl, gConfig, world, 0f);

		int indices = 0;
		for (int count : drawn) {
			indices += count;
		}
		// Two triangles per character quad give 6 indices; 270 indices, for example, mean 45
		// characters.
		return indices / 6;
	}

	/** The stand-in GL, noting the index count of each glDrawElements. */
	private GL10 recording(GL10 host) {
		// The proxy exposes both GL10 and GL11, so code that needs the GL11 calls can still use
		// it.
		return (GL10) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
					if (method.getName().equals("glDrawElements")) {
						// In glDrawElements(mode, count, type, indices) the second argument is the
						// index count.
						drawn.add((Integer) args[1]);
					}
					// Every call, recorded or not, still goes on to the host GL so rendering
					// behaves as usual.
					return method.invoke(host, args);
				});
	}

	/** GLUtils.texImage2D noting each level's size. */
	@Implements(GLUtils.class)
	public static class TexImageLevels {
		static final List<String> levels = new ArrayList<>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			levels.add(level + ":" + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}
}
