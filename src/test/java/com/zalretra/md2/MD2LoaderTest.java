/*
 * Builds a little-endian MD2 file in memory: a box with three frames. The test checks that
 * MD2Loader names each frame from the file and groups frames into animations by name without the
 * trailing number. It also checks the shared index and texture buffers, and that every frame's
 * direct vertex buffer holds one vertex per (corner, texture coordinate) pair, in 16.16 fixed
 * point. The expected numbers are traced by hand through the header offsets, the per-side texture
 * coordinates and each frame's scale and translate.
 */
package com.zalretra.md2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class MD2LoaderTest {

	// A box: 8 corners, 12 triangles, each side with its own 4 texture coordinates, so a corner
	// is drawn once per side it touches (24 drawn vertices, 4 a side).
	private static final int[][] SIDES = {
		{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
	private static final String[] FRAMES = {"walk_01", "walk_02", "StdToWlkShoot_01"};

	private static byte[] box() {
		// A frame is 40 header bytes (scale, translate, a 16-byte name) plus 4 bytes per vertex:
		// x, y, z and a fourth byte written as 0.
		int numXyz = 8, numSt = 24, numTris = 12, frameSize = 40 + numXyz * 4;
		// The header is 17 ints (68 bytes); a texture coordinate is two shorts (4 bytes) and a
		// triangle is six shorts (12 bytes).
		int ofsSt = 68, ofsTris = ofsSt + numSt * 4, ofsFrames = ofsTris + numTris * 12;
		int ofsEnd = ofsFrames + FRAMES.length * frameSize;
		ByteBuffer b = ByteBuffer.allocate(ofsEnd).order(ByteOrder.LITTLE_ENDIAN);
		// Magic, version 8, a 64×32 skin, frame size, no skins, the counts, no GL commands, the
		// frame count, then the offsets; skins start at 68 and both the GL-command and end offsets
		// are the file end.
		b.putInt(0x32504449).putInt(8).putInt(64).putInt(32).putInt(frameSize).putInt(0)
			.putInt(numXyz).putInt(numSt).putInt(numTris).putInt(0).putInt(FRAMES.length)
			.putInt(68).putInt(ofsSt).putInt(ofsTris).putInt(ofsFrames).putInt(ofsEnd).putInt(ofsEnd);
		for (int k = 0; k < SIDES.length; k++) {
			// Each side gets its own four skin corners: (0,0), (64,0), (64,32) and (0,32).
			b.putShort((short) 0).putShort((short) 0).putShort((short) 64).putShort((short) 0)
				.putShort((short) 64).putShort((short) 32).putShort((short) 0).putShort((short) 32);
		}
		for (int k = 0; k < SIDES.length; k++) {
			int[] s = SIDES[k];
			// A side's quad is split into triangles s0,s1,s2 and s0,s2,s3, each paired with that
			// side's texture coordinates 4k to 4k+3.
			b.putShort((short) s[0]).putShort((short) s[1]).putShort((short) s[2])
				.putShort((short) (4 * k)).putShort((short) (4 * k + 1)).putShort((short) (4 * k + 2));
			b.putShort((short) s[0]).putShort((short) s[2]).putShort((short) s[3])
				.putShort((short) (4 * k)).putShort((short) (4 * k + 2)).putShort((short) (4 * k + 3));
		}
		for (int f = 0; f < FRAMES.length; f++) {
			// position = byte * scale + translate; frame f is moved f units along x.
			b.putFloat(0.5f).putFloat(0.5f).putFloat(0.5f).putFloat(f).putFloat(0f).putFloat(-1f);
			byte[] name = new byte[16];
			System.arraycopy(FRAMES[f].getBytes(), 0, name, 0, FRAMES[f].length());
			b.put(name);
			for (int i = 0; i < numXyz; i++) {
				// Bits 0, 1 and 2 of the corner number choose 0 or 4 for x, y and z. Corner 3 in
				// frame 0, for example, is (4,4,0) × 0.5 + (0,0,-1) = (2,2,-1).
				b.put((byte) ((i & 1) * 4)).put((byte) ((i >> 1 & 1) * 4)).put((byte) ((i >> 2 & 1) * 4)).put((byte) 0);
			}
		}
		return b.array();
	}

	@Test
	public void boxLoadsWithNamedAnimationsAndSharedBuffers() throws Exception {
		Model model = new MD2Loader().load(new ByteArrayInputStream(box()), 1, false);

		assertEquals(3, model.getFrameCount());
		assertEquals("StdToWlkShoot_01", model.getFrame(2).name);
		// walk_01 and walk_02 form one animation and StdToWlkShoot_01 another.
		assertEquals(2, model.animations.size());
		assertEquals(1, model.getAnimation("walk_").end);
		assertEquals(2, model.getAnimation("StdToWlkShoot_").start);

		// Six sides × 4 texture coordinates give 24 drawn vertices, 36 indices for 12 triangles,
		// 48 texture values (two each) and 72 coordinates per frame.
		assertEquals(24, model.vertexCount);
		assertEquals(36, model.indexCount);
		assertEquals(36, model.indexBuffer.limit());
		assertEquals(48, model.texBuffer.limit());
		for (Mesh frame : model.frames) {
			assertEquals(72, frame.verts.limit());
			assertEquals(0, frame.verts.position());
			assertTrue(frame.verts.isDirect());
		}

		// The first corner drawn is box corner 0 at u,v 0,0; frame 1 is one unit further along x.
		assertEquals(0, model.texBuffer.get(0));
		// Index 2 is the second drawn vertex's u: 64 across a 64-wide skin is 1.0, i.e. 65536.
		assertEquals(65536, model.texBuffer.get(2));
		// Corner 0 in frame 1: x is 0 × 0.5 + 1 = 1 and z is 0 × 0.5 - 1 = -1.
		assertEquals(65536, model.getFrame(1).verts.get(0));
		assertEquals(-65536, model.getFrame(1).verts.get(2));
		// The third index of the first triangle is box corner 3, drawn vertex 2 at (2, 2, -1); the
		// second triangle reuses drawn vertices 0 and 2.
		assertEquals(2, model.indexBuffer.get(2));
		// Drawn vertex 2's x sits at 2 × 3 = 6 and its z at 8: 2 and -1 in fixed point.
		assertEquals(131072, model.getFrame(0).verts.get(6));
		assertEquals(-65536, model.getFrame(0).verts.get(8));
		assertEquals(0, model.indexBuffer.get(3));
		assertEquals(2, model.indexBuffer.get(4));
		assertEquals(3, model.indexBuffer.get(5));
	}
}
