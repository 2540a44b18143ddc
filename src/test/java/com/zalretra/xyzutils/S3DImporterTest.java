/*
 * Builds a one-group model by hand and writes its name-to-model HashMap with Java object
 * serialization. It then checks that S3DImporter.importS3D, reading those bytes, returns the same
 * arrays and vertex count under the same key.
 */
package com.zalretra.xyzutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.Test;

public class S3DImporterTest {

	@Test
	public void serializedGroupsReadBack() throws Exception {
		ModelData3D door = new ModelData3D();
		door.name = "door";
		door.vertices = new int[] {0, 0, 0, 65536, 0, 0, 65536, 0, 65536};
		door.tex = new int[] {0, 0, 65536, 0, 65536, 65536};
		door.indices = new short[] {0, 1, 2};
		door.vertexCount = 3;
		HashMap<String, ModelData3D> map = new HashMap<String, ModelData3D>();
		map.put("door", door);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(map);
		// Closing flushes the object stream, so toByteArray below holds the whole map.
		out.close();

		HashMap<String, ModelData3D> read = S3DImporter.importS3D(new ByteArrayInputStream(bytes.toByteArray()));

		ModelData3D m = read.get("door");
		assertEquals(1, read.size());
		assertArrayEquals(door.vertices, m.vertices);
		assertArrayEquals(door.tex, m.tex);
		assertArrayEquals(door.indices, m.indices);
		assertEquals(3, m.vertexCount);
	}
}
