/*
 * Builds a Level from a map of named model groups, treating the group name as a small
 * underscore-separated language and the group's vertices as the entity's shape. Names starting
 * with "e_" become spawns, area bounds, doors, portals, waves or boss path points, and names
 * starting with "v_" become visibility portals between areas. For each such group, getEntity first
 * reduces the vertices to a box-shaped PrimitiveEntity. The remaining name tokens then choose the
 * area, the slot and any numbers stored on it. Areas are created before any name is read, because
 * names refer to them by their 1-based number.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.xyzutils.ModelData3D;

import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Vector3f;

/**
 * Parses level entities from named model groups.
 */
public class EntityParser {

	private static final String TAG = "EntityParser";
	
	/**
	 * Only groups whose name starts with this prefix are parsed as entities; the prefix is removed
	 * before the rest of the name is matched.
	 */
	private static final String ENTITY_PREFIX = "e_";
	
	private static final String VISIBILITY_PREFIX = "v_";
	
	private static final String ENTITY_PLAYER_SPAWN = "pspawn";
	private static final String ENTITY_PLAYER_BOSS_SPAWN = "pbspawn";
	private static final String ENTITY_AREA = "a_";
	
	/**
	 * Appears twice in a visibility name: "v_a_1_a_2_hall" means area 1 sees area 2, with id
	 * "hall".
	 */
	private static final String VISIBILITY_AREA = "a_";
	
	private static final String AREA_ENTITY_WEAPON_SPAWN = "wep_";
	private static final String AREA_ENTITY_WAVE = "w_";
	private static final String AREA_ENTITY_BOSS_SPAWN = "bspawn";
	private static final String AREA_ENTITY_PORTAL = "portal_";
	private static final String AREA_ENTITY_FIRE = "fire_";
	private static final String AREA_ENTITY_BOSS_KEY = "bkey_";
	private static final String AREA_ENTITY_BOUNDS_MIN = "bmin";
	private static final String AREA_ENTITY_BOUNDS_MAX = "bmax";
	private static final String AREA_ENTITY_ENEMY_BOUNDS_MIN = "ebmin";
	private static final String AREA_ENTITY_ENEMY_BOUNDS_MAX = "ebmax";
	/**
	 * Only checked after "door_", so "door_v_5_north" gives visPortalId "5" and id "north".
	 */
	private static final String AREA_ENTITY_VISPORTAL = "v_";
	private static final String AREA_ENTITY_DOOR = "door_";
	private static final String AREA_ENTITY_BOSS_PATH_EDGE = "pedge_";
	
	/**
	 * Matched only after a "w_N_" wave prefix has been removed.
	 */
	private static final String WAVE_ENTITY_WEAPON_SPAWN = "wep_";
	private static final String WAVE_ENTITY_ENEMY_SPAWN = "es_";
	
	/**
	 * Every numeric token must be followed by '_', or indexOf returns -1 and substring throws.
	 * Area numbers must lie between 1 and areaCount. HashMap iteration order is unspecified, so
	 * when two names set the same single field, such as two "pspawn" groups, it is not defined
	 * which one remains.
	 */
	public static Level parse(HashMap<String,ModelData3D> entityGroups, int areaCount, GameResources gameResources) {
		Object[] keySet;
		Level level;
		String key, subKey;
		ModelData3D entityModel;
		PrimitiveEntity entity;
		LevelArea area;
		SpawnPoint spawn;
		Door door;
		ArrayList<PrimitiveEntity> primitives = new ArrayList<>();
		
		level = new Level(gameResources);
		
		// Initialize area number in each area.
		for (int i = 0; i < areaCount; i ++) {
			// Array slot i holds the area numbered i + 1, which matches the "- 1" used when a name
			// selects an area.
			area = new LevelArea(i + 1);
			level.areas[i] = area;
		}
		
		keySet = entityGroups.keySet().toArray();
		for (int i = 0, l = keySet.length; i < l; i ++) {
			key = (String) keySet[i];
			if (key.startsWith(ENTITY_PREFIX)) {
				entityModel = entityGroups.get(key);
				
				// Get the entity data from the bounding box.
				entity = getEntity(entityModel);
				
				// Remove all prefixes.
				key = key.substring(ENTITY_PREFIX.length());
				
				// Player spawn
				if (key.startsWith(ENTITY_PLAYER_SPAWN)) {
					level.playerSpawn = new SpawnPoint(entity);
				} else if (key.startsWith(ENTITY_PLAYER_BOSS_SPAWN)) {
					level.playerBossSpawn = new SpawnPoint(entity);
				} else if (key.startsWith(ENTITY_AREA)) {
					// Remove area prefix
					subKey = key.substring(ENTITY_AREA.length());
					
					// Trace for "e_a_2_door_v_1_west": subKey is "2_door_v_1_west", so areaNumber
					// is 2, the area comes from index 1, and subKey becomes "door_v_1_west".
					int nextUnderscore = subKey.indexOf('_');
					int areaNumber = Integer.parseInt(subKey.substring(0, nextUnderscore));
					area = level.areas[areaNumber - 1]; // Areas numbered from 1
					subKey = subKey.substring(nextUnderscore + 1);
					
					// subKey is the remaining entity sub-key.
					if (subKey.startsWith(AREA_ENTITY_FIRE)) {
						// Fire entities
						entity.type = 1;
						// Type 1 marks fire and type 2 marks portals; both share the area's
						// otherEntities.
						GameUtil.addToArray(area.otherEntities, entity);
					} else if (subKey.equals(AREA_ENTITY_BOUNDS_MIN)) {
						// These use equals, not startsWith, so the name must be exactly "bmin".
						// Only the box centre is kept as the corner point.
						area.areaMin = entity.origin;
					} else if (subKey.equals(AREA_ENTITY_BOUNDS_MAX)) {
						area.areaMax = entity.origin;
					} else if (subKey.equals(AREA_ENTITY_ENEMY_BOUNDS_MIN)) {
						area.areaEnemyMin = entity.origin;
					} else if (subKey.equals(AREA_ENTITY_ENEMY_BOUNDS_MAX)) {
						area.areaEnemyMax = entity.origin;
					} else if (subKey.startsWith(AREA_ENTITY_DOOR)) {
						// Doors
						door = new Door(entity);
						// The door is registered before its ids are set; the fields below are
						// filled on the same object.
						GameUtil.addToArray(area.doors, door);
						subKey = subKey.substring(AREA_ENTITY_DOOR.length());
						if (subKey.startsWith(AREA_ENTITY_VISPORTAL)) {
							subKey = subKey.substring(AREA_ENTITY_VISPORTAL.length());
							nextUnderscore = subKey.indexOf('_');
							door.visPortalId = subKey.substring(0, nextUnderscore);
							subKey = subKey.substring(nextUnderscore + 1);
						}
						door.id = subKey;
					} else if (subKey.startsWith(AREA_ENTITY_WEAPON_SPAWN)) {
						// Weapon spawn
						subKey = subKey.substring(AREA_ENTITY_WEAPON_SPAWN.length());
						nextUnderscore = subKey.indexOf('_');
						// For "wep_2_rifle", number becomes 2 and id becomes "rifle".
						int wepNumber = Integer.parseInt(subKey.substring(0, nextUnderscore));
						subKey = subKey.substring(nextUnderscore + 1);
						
						entity.number = wepNumber;
						entity.id = subKey;
						spawn = new SpawnPoint(entity);
						GameUtil.addToArray(area.weaponSpawns, spawn);
					} else if (subKey.startsWith(AREA_ENTITY_PORTAL)) {
						// Area portal entity
						subKey = subKey.substring(AREA_ENTITY_PORTAL.length());

						nextUnderscore = subKey.indexOf('_');
						// For "portal_3_exit", number becomes 3 and id becomes "exit".
						entity.number = Integer.parseInt(subKey.substring(0, nextUnderscore));
						subKey = subKey.substring(nextUnderscore + 1);
						entity.id = subKey;
						entity.type = 2;
						GameUtil.addToArray(area.otherEntities, entity);
					} else if (subKey.startsWith(AREA_ENTITY_BOSS_KEY)) {
						// Boss key spawn
						area.bossKeySpawn = new SpawnPoint(entity);
					} else if (subKey.startsWith(AREA_ENTITY_WAVE)) {
						// Wave entity
						subKey = subKey.substring(AREA_ENTITY_WAVE.length());
						nextUnderscore = subKey.indexOf('_');
						int waveNumber = Integer.parseInt(subKey.substring(0, nextUnderscore));
						
						// Wave numbers are 1-based. A wave is created the first time any name
						// refers to it, so its entities can arrive in any order.
						LevelAreaWave wave = area.waves[waveNumber - 1];
						
						if (wave == null) {
							// Initialize wave
							wave = new LevelAreaWave(waveNumber);
							
							area.waves[waveNumber - 1] = wave;
						}
						
						subKey = subKey.substring(nextUnderscore + 1);
						
						if (subKey.startsWith(WAVE_ENTITY_ENEMY_SPAWN)) {
							// Wave enemy entity
							subKey = subKey.substring(WAVE_ENTITY_ENEMY_SPAWN.length());
							
							nextUnderscore = subKey.indexOf('_');
							
							// Converted to 0-based, so "es_3_grunt" stores config 2 and id
							// "grunt".
							int enemyConfigNumber = Integer.parseInt(subKey.substring(0, nextUnderscore)) - 1;
							
							nextUnderscore = subKey.indexOf('_');
							subKey = subKey.substring(nextUnderscore + 1);
							
							entity.id = subKey;
							// The spawn goes at the index returned by GameUtil.getUsedLength for
							// this wave's array.
							wave.enemyWaveSpawns[GameUtil.getUsedLength(wave.enemyWaveSpawns)] = new SpawnPoint(entity, enemyConfigNumber);
						} else if (subKey.startsWith(WAVE_ENTITY_WEAPON_SPAWN)) {
							// Wave weapon entities are ignored.
						}
					} else if (subKey.startsWith(AREA_ENTITY_BOSS_SPAWN)) {
						area.bossSpawn = new SpawnPoint(entity);
					} else if (subKey.startsWith(AREA_ENTITY_BOSS_PATH_EDGE)) {
						// Boss path edge.
						subKey = subKey.substring(AREA_ENTITY_BOSS_PATH_EDGE.length());
						entity.id = subKey;
						
						// The whole remainder must be a number. For example, "pedge_4" fills
						// bossPath[3], and the id keeps the text "4".
						int pathEdgeNumber = Integer.parseInt(subKey);
						
						area.bossPath[pathEdgeNumber - 1] = entity;
					}
				}
			} else if (key.startsWith(VISIBILITY_PREFIX)) {
				entityModel = entityGroups.get(key);
				entity = getEntity(entityModel);
				// The portal is built before its area is known, but it is only stored when a
				// second "a_" segment follows.
				VisibilityPortal vis = new VisibilityPortal(entity);
				
				key = key.substring(VISIBILITY_PREFIX.length());
				
				if (key.startsWith(VISIBILITY_AREA)) {
					key = key.substring(VISIBILITY_AREA.length());
					
					int nextUnderscore = key.indexOf('_');
					int areaNumber = Integer.parseInt(key.substring(0, nextUnderscore));
					area = level.areas[areaNumber - 1]; // Areas numbered from 1
					key = key.substring(nextUnderscore + 1);
					
					if (key.startsWith(VISIBILITY_AREA)) {
						key = key.substring(VISIBILITY_AREA.length());
						
						nextUnderscore = key.indexOf('_');
						areaNumber = Integer.parseInt(key.substring(0, nextUnderscore));
						vis.areaVisible = areaNumber;

						GameUtil.addToArray(area.visibilityPortals, vis);
						
						// For "2_hall" the id is "hall". For "2_" nothing follows the underscore,
						// so id is left unset.
						if (key.length() > nextUnderscore + 1) {
							vis.id = key.substring(nextUnderscore + 1);
						}
					}
				}
			}
		}
		
		// Convert the primitive list to an array.
		Object[] convArray = primitives.toArray();
		// Copies the list into a typed PrimitiveEntity array, because toArray() returns Object[].
		level.otherEntities = new PrimitiveEntity[convArray.length];
		System.arraycopy(convArray, 0, level.otherEntities, 0, convArray.length);
		
		level.trim();
		
		for (int i = 0, l = level.areas.length; i < l; i ++) {
			area = level.areas[i];
		}
		
		return level;
	}
	
	/**
	 * Vertices are 16.16 fixed-point ints, so 65536 becomes 1.0. The origin and radius come from
	 * the axis-aligned bounds of every vertex. The surface normal and plane come from the first
	 * three vertices only, so the model needs at least three. scale is the length of the
	 * half-extent vector.
	 */
	public static PrimitiveEntity getEntity(ModelData3D model) {
		int minX, maxX, minY, maxY, minZ, maxZ;
		int offset, x, y, z;
		int rx, ry, rz;
		int ox, oy, oz;
		
		// Sentinels of Integer.MAX_VALUE and Integer.MIN_VALUE let the first vertex set both the
		// minimum and the maximum.
		minX = 0x7FFFFFFF; minY = 0x7FFFFFFF; minZ = 0x7FFFFFFF;
		maxX = 0x80000000; maxY = 0x80000000; maxZ = 0x80000000;
		
		int[] verts = model.vertices;
		
		for (int i = 0, l = verts.length / 3; i < l; i ++) {
			offset = i * 3;
			x = verts[offset++];
			y = verts[offset++];
			z = verts[offset++];
			
			if (x < minX) minX = x;
			if (x > maxX) maxX = x;
			
			if (y < minY) minY = y;
			if (y > maxY) maxY = y;
			
			if (z < minZ) minZ = z;
			if (z > maxZ) maxZ = z;
		}
		
		// Integer halving truncates. For x from 0 to 3, rx is 1 and ox is 3 - 1 = 2, not 1.5.
		rx = (maxX - minX)/2;
		ry = (maxY - minY)/2;
		rz = (maxZ - minZ)/2;
		
		ox = maxX - rx;
		oy = maxY - ry;
		oz = maxZ - rz;
		
		PrimitiveEntity entity = new PrimitiveEntity();
		entity.origin = new Vector3f();
		entity.origin.set(ox/65536.0f, oy/65536.0f, oz/65536.0f);
		entity.radius = new Vector3f();
		entity.radius.set(rx/65536.0f, ry/65536.0f, rz/65536.0f);
		
		Vector3f v1 = new Vector3f();
		v1.set(verts[0]/65536.0f, verts[1]/65536.0f, verts[2]/65536.0f);
		Vector3f v2 = new Vector3f();
		v2.set(verts[3]/65536.0f, verts[4]/65536.0f, verts[5]/65536.0f);
		Vector3f v3 = new Vector3f();
		v3.set(verts[6]/65536.0f, verts[7]/65536.0f, verts[8]/65536.0f);

		// Because the normal comes from the first triangle, that triangle's winding decides which
		// way the entity faces.
		entity.normal = Vector3f.calcNormal(v1, v2, v3);
		entity.planeConstant = entity.normal.dot(v1);
		
		entity.verts = getQuadVerts(entity.origin, entity.radius, entity.normal);
		
		// Calculate zbb normal angle
		entity.zbbNormalAngle = // The angle in degrees
			GameUtil.toDegrees(
				// of the two-argument arctan relative to the x-axis
				GameUtil.fastatan2(
					entity.normal.y, 
					entity.normal.x)
			);
		
		entity.scale = entity.radius.length();
		
		return entity;
	}
	
	/**
	 * Returns the four corners of a quad centred on origin. origin + radius and origin - radius
	 * are one pair of opposite corners, and origin ± radius with z negated is the other pair. The
	 * winding is then checked against the normal.
	 */
	private static Vector3f[] getQuadVerts(Vector3f origin, Vector3f radius, Vector3f normal) {
		Vector3f[] v = new Vector3f[4];
		
		float ox = origin.x;
		float oy = origin.y;
		float oz = origin.z;
		
		float rx = radius.x;
		float ry = radius.y;
		float rz = radius.z;
		
		// Verts listed in counterclockwise order viewed from front of polygon.
		Vector3f upVec = new Vector3f(0, 0, 1);
		Vector3f rightVec = new Vector3f();
		// Horizontal direction in the quad's plane. For normal (0,-1,0) it is (-1,0,0).
		rightVec.cross(normal, upVec);
		
		Vector3f radVert = new Vector3f();
		// Reflects radius across the xy-plane, since radius - 2(radius·up)up only negates z. A
		// radius of (1,0,2) gives radVert (1,0,-2).
		float upDotRad = radius.dot(upVec) * 2.0f;
		radVert.set(upVec);
		radVert.multiply(upDotRad);
		radVert.sub(radius, radVert);
		
		float rvx = radVert.x;
		float rvy = radVert.y;
		float rvz = radVert.z;
		
		// With radius (1,0,2) the corners are origin plus (-1,0,2), (1,0,2), (1,0,-2) and
		// (-1,0,-2).
		v[0] = new Vector3f(ox-rvx, oy-rvy, oz-rvz);
		v[1] = new Vector3f(ox+rx, oy+ry, oz+rz);
		v[2] = new Vector3f(ox+rvx, oy+rvy, oz+rvz);
		v[3] = new Vector3f(ox-rx, oy-ry, oz-rz);
		
		Vector3f matchRightVec = new Vector3f();
		matchRightVec.sub(v[0], v[1]);
		float rightMatch = rightVec.dot(matchRightVec);
		
		// Under 1.0, the v0 to v1 edge does not run along rightVec, so both pairs are swapped to
		// reverse the winding. In the example above, v0 - v1 = (-2,0,0) and rightVec = (-1,0,0)
		// give 2, so no swap happens.
		if (rightMatch < 1.0f) {
			Vector3f temp = v[0];
			v[0] = v[1];
			v[1] = temp;
			
			temp = v[2];
			v[2] = v[3];
			v[3] = temp;
		}
		
		return v;
	}
}
