/*
 * Imports a small OBJ level from memory with ObjImporter and turns the named groups into a Level
 * with EntityParser. It then checks what that Level holds: areas, the player spawn, a door, a
 * visibility portal, a boss-key spawn and enemy waves. Each entity group is a quad or triangle.
 * Its place is the centre of its vertex bounds, and its facing is the normal of its first
 * triangle. Group names carry the area each entity lands in, so the test also shows which area
 * gets each door, portal, key and wave.
 */
package com.zalretra.deadlychambers.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ObjImporter;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

/**
 * Face indices in LEVEL are relative (-4 to -1) for entity groups, so each group reads only the
 * vertices declared just before it.
 */
public class LevelObjTest {

	// Two rooms side by side along x (z up). Entities are quads: their bounds give the place and
	// their first (counter-clockwise) triangle the facing.
	private static final String LEVEL =
		"# rooms\n" +
		"v 0 0 0\nv 10 0 0\nv 10 10 0\nv 0 10 0\nv 20 0 0\nv 20 10 0\n" +
		"vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n" +
		"g level_1\nf 1/1 2/2 3/3 4/4\n" +
		"g level_2\nf 2/1 5/2 6/3 3/4\n" +
		"o collision\nf 1 2 3 4\nf 2 5 6 3\n" +
		"g e_pspawn\nv 1.5 2.5 0.5\nv 2.5 2.5 0.5\nv 2.5 3.5 0.5\nv 1.5 3.5 0.5\nf -4 -3 -2 -1\n" +
		"g e_a_2_door_5\nv 10 4 0\nv 10 6 0\nv 10 6 3\nv 10 4 3\nf -4 -3 -2 -1\n" +
		"g v_a_1_a_2_p\nv 10 4 3\nv 10 6 3\nv 10 6 0\nv 10 4 0\nf -4 -3 -2 -1\n" +
		"g e_a_2_bkey_1\nv 14.5 4.5 0.5\nv 15.5 4.5 0.5\nv 15.5 5.5 0.5\nv 14.5 5.5 0.5\nf -4 -3 -2 -1\n" +
		"g e_a_1_w_1_es_2_a\nv 4.5 7.5 0\nv 5.5 7.5 0\nv 5.5 8.5 1\nf -3 -2 -1\n" +
		"g e_a_1_w_1_es_3_b\nv 6.5 7.5 0\nv 7.5 7.5 0\nv 7.5 8.5 1\nf -3 -2 -1\n" +
		"g e_a_1_w_2_es_1_c\nv 2.5 7.5 0\nv 3.5 7.5 0\nv 3.5 8.5 1\nf -3 -2 -1\n";

	@Test
	public void objLevelGivesTheEntitiesTheScriptsRead() throws Exception {
		HashMap<String, ModelData3D> map = ObjImporter.importObj(new ByteArrayInputStream(LEVEL.getBytes("UTF-8")), true);

		// One quad face is split into two triangles of three unshared vertices each, giving 6. The
		// two collision quads give 12.
		assertEquals(6, map.get("level_1").vertexCount);
		assertEquals(12, map.get("collision").vertexCount);

		Level level = EntityParser.parse(map, 2, null);

		assertEquals(2, level.areas.length);
		// The spawn quad spans x 1.5 to 2.5 and y 2.5 to 3.5, so its centre is (2, 3).
		assertEquals(2f, level.playerSpawn.origin.x, 1e-4f);
		assertEquals(3f, level.playerSpawn.origin.y, 1e-4f);
		// The level has no boss spawn group, so this stays null.
		assertNull(level.playerBossSpawn);

		LevelArea area2 = level.areas[1];
		assertEquals(1, area2.doors.length);
		Door door = area2.doors[0];
		assertEquals("5", door.id);
		assertEquals(10f, door.origin.x, 1e-4f);
		assertEquals(5f, door.origin.y, 1e-4f);
		// The door quad spans y 4 to 6 and z 0 to 3 at x 10, giving a centre of (10, 5, 1.5).
		assertEquals(1.5f, door.origin.z, 1e-4f);
		// The first triangle (10,4,0), (10,6,0), (10,6,3) has edges (0,2,0) and (0,2,3), whose
		// cross product is (6,0,0), so the door faces +x.
		assertEquals(1f, door.normal.x, 1e-4f);
		// The key quad spans x 14.5 to 15.5, so its centre x is 15.
		assertEquals(15f, area2.bossKeySpawn.origin.x, 1e-4f);
		assertEquals(0, area2.waves.length);

		LevelArea area1 = level.areas[0];
		assertEquals(1, area1.visibilityPortals.length);
		// The portal's group is in area 1 and names area 2 as the one it shows.
		assertEquals(2, area1.visibilityPortals[0].areaVisible);
		// The portal lists the door's corners in reverse order, so its normal flips to -x.
		assertEquals(-1f, area1.visibilityPortals[0].normal.x, 1e-4f);
		// The three spawn groups of area 1 name wave 1 twice and wave 2 once, so area 1 has two
		// waves holding 2 and 1 spawns.
		assertEquals(2, area1.waves.length);
		assertEquals(2, area1.waves[0].enemyWaveSpawns.length);
		assertEquals(1, area1.waves[1].enemyWaveSpawns.length);
		assertEquals(0, area1.waves[1].enemyWaveSpawns[0].enemyConfiguration);
		// The wave-2 triangle spans x 2.5 to 3.5, so a triangle's place is the centre of its
		// bounds as well.
		assertEquals(3f, area1.waves[1].enemyWaveSpawns[0].origin.x, 1e-4f);
	}
}
