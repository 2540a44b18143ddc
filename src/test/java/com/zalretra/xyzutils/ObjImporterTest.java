/*
 * Feeds small OBJ texts to ObjImporter.importObj from memory and checks the group map it returns.
 * Coordinates come back as ints with 1.0 read as 65536. Each face corner gets its own vertex and a
 * sequential index, and quads become two triangles. Groups are keyed by name, and an empty group
 * gets no entry.
 */
package com.zalretra.xyzutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

public class ObjImporterTest {

	private static HashMap<String, ModelData3D> read(String obj, boolean flipV) throws Exception {
		return ObjImporter.importObj(new ByteArrayInputStream(obj.getBytes("UTF-8")), flipV);
	}

	@Test
	public void everyIndexFormGivesTheSameTriangles() throws Exception {
		// The third u,v pair has v = 0.25, which shows up as one / 4 in quadTex.
		String verts = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 0.25\nvt 0 1\nvn 0 0 1\n";
		// Groups a, b and c state the same quad three ways: as v/vt, as v/vt/vn, and with negative
		// indices. In the negative form, -4 counts back from the last vertex read, which here is
		// vertex 1.
		String faces = "g a\nf 1/1 2/2 3/3 4/4\n"
			+ "g b\nf 1/1/1 2/2/1 3/3/1 4/4/1\n"
			+ "g c\nf -4/-4 -3/-3 -2/-2 -1/-1\n"
			+ "g d\nf 1 2 3\ng e\nf 1//1 2//1 3//1\n";
		HashMap<String, ModelData3D> map = read(verts + faces, false);

		// The quad fans from its first corner into (1,2,3) and (1,3,4), keeping its winding.
		int one = 65536;
		int[] quad = {0, 0, 0, one, 0, 0, one, one, 0, 0, 0, 0, one, one, 0, 0, one, 0};
		int[] quadTex = {0, 0, one, 0, one, one / 4, 0, 0, one, one / 4, 0, one};
		for (String g : new String[] {"a", "b", "c"}) {
			ModelData3D m = map.get(g);
			assertArrayEquals(g, quad, m.vertices);
			assertArrayEquals(g, quadTex, m.tex);
			assertEquals(6, m.vertexCount);
			assertEquals(2, m.faceCount);
			assertArrayEquals(new short[] {0, 1, 2, 3, 4, 5}, m.indices);
		}
		// Without texture indices every corner still has a u,v pair.
		assertArrayEquals(new int[6], map.get("d").tex);
		// The normal-only form v//vn in group e must give the same positions as the plain indices
		// in group d.
		assertArrayEquals(map.get("d").vertices, map.get("e").vertices);
	}

	@Test
	public void groupsCollectTheirFacesAndFlipTurnsV() throws Exception {
		String obj = "v 0 0 0\nv 1 0 0\nv 1 1 0\nvt 0 0.25\n"
			+ "f 1/1 2/1 3/1\no x\nf 1/1 2/1 3/1\ng y\ng x\nf 3 2 1\n";
		HashMap<String, ModelData3D> map = read(obj, true);

		// The "o x" and the later "g x" fill one entry, so x holds two triangles (6 vertices).
		// Group y, which has no faces, adds nothing.
		assertEquals(2, map.size());
		assertEquals(3, map.get("default").vertexCount);
		assertEquals(6, map.get("x").vertexCount);
		assertEquals("x", map.get("x").name);
		// With flipV set, v = 0.25 becomes 1 - 0.25 = 0.75, which is 49152 in the 65536 scale.
		assertEquals(49152, map.get("default").tex[1]);
	}
}
