/*
 * Makes every asset in two steps: an Obj builder accumulates OBJ text and writes it to data/obj,
 * then s3d reads that file back through ObjImporter with flipV true and serializes the group map
 * as a .bin. Because s3d reads from disk, each model's write must come before its s3d call. Levels
 * builds five Lvl layouts, each of whose write turns rooms, doorways and entity markers into named
 * groups. md2 skips OBJ entirely and packs a binary box model with a little-endian ByteBuffer.
 * Running it again overwrites the same files.
 */
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ObjImporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Writes the game's placeholder model and level data: the OBJ sources under data/obj, the S3D
 * files made from them by the project's own ObjImporter, and the MD2 models, both under
 * src/main/res/raw. Every shape is a plain box or quad. Run from the repository root after
 * compiling: java -cp target/classes tools/MakeData.java
 */
public class MakeData {

	static final Path OBJ = Paths.get("data/obj");
	static final Path RAW = Paths.get("src/main/res/raw");

	/**
	 * Each name becomes one wep_<name> file, and all of them copy the same weapon box.
	 */
	static final String[] WEAPONS = { "9mm", "ak47", "bazooka", "bubblegun", "deserteagle", "laser1", "laser2",
			"lasershotgun1", "m16", "m249", "minigun", "plasma1", "shotgun1", "shotgun2", "sniper1", "sniper2",
			"tommygun", "uzi" };

	public static void main(String[] args) throws IOException {
		// Files.write and newOutputStream fail when the parent folder is missing, so both folders
		// are created first.
		Files.createDirectories(OBJ);
		Files.createDirectories(RAW);

		// Shared models, loaded for every level.
		Obj o = new Obj();
		o.g("door");
		o.box(-0.5f, -0.05f, -0.5f, 0.5f, 0.05f, 0.5f, false);
		o.write("door");
		// The four outputs hold identical groups, since s3d reads door.obj once per name.
		s3d("door", "dungeon_door", "castle_door", "garden_door", "garden_drawdoor");

		o = new Obj();
		o.g("PortalRing");
		// The ring is four slabs 0.1 thick in y, framing the x-z square from -0.4 to 0.4. Two bars
		// span the full x width at z 0.4..0.5 and -0.5..-0.4, and two side bars cover z -0.4..0.4.
		// PortalInside then fills the opening with a thinner 0.04 slab.
		o.box(-0.5f, -0.05f, 0.4f, 0.5f, 0.05f, 0.5f, false);
		o.box(-0.5f, -0.05f, -0.5f, 0.5f, 0.05f, -0.4f, false);
		o.box(-0.5f, -0.05f, -0.4f, -0.4f, 0.05f, 0.4f, false);
		o.box(0.4f, -0.05f, -0.4f, 0.5f, 0.05f, 0.4f, false);
		o.g("PortalInside");
		o.box(-0.4f, -0.02f, -0.4f, 0.4f, 0.02f, 0.4f, false);
		o.write("portal");
		s3d("portal", "dungeon_portal");

		o = new Obj();
		o.g("skybox");
		// With inward true every face is reversed, so the 100-unit cube is seen from inside.
		o.box(-50, -50, -50, 50, 50, 50, true);
		o.write("skybox");
		s3d("skybox", "skybox");

		o = new Obj();
		o.g("health");
		// z0 = 0 stands the box on the floor: 0.4 wide and 0.4 high.
		o.box(-0.2f, -0.2f, 0, 0.2f, 0.2f, 0.4f, false);
		o.write("health_item");
		s3d("health_item", "health_item");

		o = new Obj();
		o.g("key");
		o.box(-0.1f, -0.3f, 0, 0.1f, 0.3f, 0.2f, false);
		o.write("key");
		s3d("key", "key");

		o = new Obj();
		o.g("weapon");
		// The weapon is 0.1 by 0.15 in cross-section and runs from y 0 to 0.6, with z from -0.15
		// to 0.
		o.box(-0.05f, 0, -0.15f, 0.05f, 0.6f, 0, false);
		o.write("weapon");
		String[] weps = new String[WEAPONS.length];
		for (int i = 0; i < weps.length; i++)
			weps[i] = "wep_" + WEAPONS[i];
		s3d("weapon", weps);

		// Each level is written as OBJ and then saved twice: whole, and as a lightmap file keeping
		// only its level_N groups.
		for (Lvl level : Levels.all()) {
			level.write();
			s3d(level.name, level.name);
			s3dAreas(level.name, level.name + "_lightmap");
		}

		// Animated models: one box, every frame the code asks for.
		String[] player = { "Stand_", "IdleA_", "IdleB_", "Hurt_", "DeathA_", "DeathB_", "Cheer_", "StandWalk_",
				"Walk_8", "WalkStand_", "RunNormal_8", "RunScared_8", "Strafe_8", "HoldGun_", "StdToWlkShoot_",
				"WalkShoot_8", "RunShoot_8", "StrafeShoot_8" };
		// r 0.4 gives a box 0.8 wide and 1.8 high. Of the 18 player names, 7 end in 8, giving 7 *
		// 8 + 11 * 2 = 78 frames.
		md2("pat", player, 0.4f, 1.8f);
		String[] creep = { "stand_", "walk_8", "attackA_8", "attackB_8", "hitA_", "hitB_", "deathA_", "deathB_" };
		for (String m : new String[] { "monster1", "monster2", "monster3", "monster5", "monster6" })
			md2(m, creep, 0.6f, 1.8f);
		String[] boss = { "stand_", "walk_8", "run_8", "battlecry_", "attackA_8", "attackB_8", "hitA_", "hitB_",
				"block_", "deathA_", "deathB_", "rise_", "leap_", "fly_8" };
		for (String m : new String[] { "dungeonboss", "corridorboss_knight", "corridorboss_spider", "gardenboss",
				"castleboss", "wizardboss" })
			md2(m, boss, 1.2f, 3f);
	}

	/** Makes each named S3D file from data/obj/src.obj, every group kept. */
	static void s3d(String src, String... outs) throws IOException {
		for (String out : outs)
			writeS3D(read(src), out);
	}

	/** Makes an S3D of the level_N groups only: a lightmap reads their u,v in the same vertex order. */
	static void s3dAreas(String src, String out) throws IOException {
		HashMap<String, ModelData3D> groups = read(src);
		// Lvl.write names each room's floor and walls level_N, so this drops collision, portals,
		// doors and entity groups.
		groups.keySet().removeIf(k -> !k.startsWith("level_"));
		writeS3D(groups, out);
	}

	static HashMap<String, ModelData3D> read(String src) throws IOException {
		try (InputStream in = Files.newInputStream(OBJ.resolve(src + ".obj"))) {
			// A missing OBJ throws NoSuchFileException here, which is why every model is written
			// before it is converted.
			return ObjImporter.importObj(in, true);
		}
	}

	static void writeS3D(HashMap<String, ModelData3D> groups, String out) throws IOException {
		try (OutputStream os = Files.newOutputStream(RAW.resolve(out + ".bin"));
				ObjectOutputStream oos = new ObjectOutputStream(os)) {
			oos.writeObject(groups);
		}
	}

	/**
	 * An MD2 (version 8) box of half width r and height h standing on z = 0. Each animation name
	 * gets frames name01.. (8 when the name ends in 8, else 2), all the same box.
	 */
	static void md2(String out, String[] anims, float r, float h) throws IOException {
		List<String> names = new ArrayList<>();
		for (String a : anims) {
			// Names ending in 8 lose that digit and get eight frames, so Walk_8 gives
			// Walk_01..Walk_08. Other names get two frames, so Stand_ gives Stand_01 and Stand_02.
			int n = a.endsWith("8") ? 8 : 2;
			String base = a.endsWith("8") ? a.substring(0, a.length() - 1) : a;
			for (int i = 1; i <= n; i++)
				names.add(base + (i < 10 ? "0" : "") + i);
		}
		int frames = names.size();
		// A frame is a 12-byte scale, a 12-byte translate and a 16-byte name, which make 40 bytes,
		// plus 8 vertices of 4 bytes each.
		int frameSize = 40 + 8 * 4;
		// The 68-byte header holds 17 ints. It is followed by 4 texture coordinates of 4 bytes,
		// then 12 triangles of 12 bytes, then the frames. For the player's 78 frames: st at 68,
		// triangles at 84, frames at 228, end at 228 + 78 * 72 = 5844.
		int ofsSt = 68, ofsTris = ofsSt + 4 * 4, ofsFrames = ofsTris + 12 * 12, ofsEnd = ofsFrames + frames * frameSize;
		ByteBuffer b = ByteBuffer.allocate(ofsEnd).order(ByteOrder.LITTLE_ENDIAN);
		// The header fields run: magic, version 8, a 64 by 64 skin, then frame size.
		b.put("IDP2".getBytes(StandardCharsets.US_ASCII)).putInt(8).putInt(64).putInt(64).putInt(frameSize);
		// The counts are: 0 skins, 8 vertices, 4 st pairs, 12 triangles, 0 GL commands, and the
		// frames.
		b.putInt(0).putInt(8).putInt(4).putInt(12).putInt(0).putInt(frames);
		// There are no skins and no GL commands, so those offsets equal the next section's start,
		// making both lists empty.
		b.putInt(ofsSt).putInt(ofsSt).putInt(ofsTris).putInt(ofsFrames).putInt(ofsEnd).putInt(ofsEnd);
		// These are pixel positions of the skin's four corners, with 63 being the last pixel of a
		// 64-wide image.
		short[][] st = { { 0, 0 }, { 63, 0 }, { 63, 63 }, { 0, 63 } };
		for (short[] s : st)
			b.putShort(s[0]).putShort(s[1]);
		// Corner i of the box is x = bit 0, y = bit 1, z = bit 2. MD2 front faces wind clockwise,
		// so each outward face is listed in reverse.
		for (int[] f : boxFaces()) {
			// Each quad fans from its first corner into two triangles. sts gives the matching st
			// corners in the same order.
			int[][] tris = { { f[0], f[1], f[2] }, { f[0], f[2], f[3] } };
			int[][] sts = { { 0, 1, 2 }, { 0, 2, 3 } };
			for (int t = 0; t < 2; t++) {
				// Corners and st indices are both written from 2 down to 0, so each corner keeps
				// its texture coordinate while the winding flips.
				for (int c = 2; c >= 0; c--)
					b.putShort((short) tris[t][c]);
				for (int c = 2; c >= 0; c--)
					b.putShort((short) sts[t][c]);
			}
		}
		for (String name : names) {
			// The scale maps bytes 0..255 onto 0..2r in x and y and onto 0..h in z. The translate
			// starts at -r, -r, 0, so byte 255 reaches +r and h. For r = 0.4, x runs from -0.4 to
			// 0.4.
			b.putFloat(2 * r / 255f).putFloat(2 * r / 255f).putFloat(h / 255f);
			b.putFloat(-r).putFloat(-r).putFloat(0);
			// Names are padded with zero bytes to 16. A name longer than 16 bytes makes arraycopy
			// throw.
			byte[] nb = new byte[16];
			byte[] raw = name.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(raw, 0, nb, 0, raw.length);
			b.put(nb);
			// Corner i is stored as its three bits times 255, one end of each axis, with normal
			// index 0. For example, i = 5 gives (255, 0, 255).
			for (int i = 0; i < 8; i++)
				b.put((byte) ((i & 1) * 255)).put((byte) ((i >> 1 & 1) * 255)).put((byte) ((i >> 2 & 1) * 255)).put((byte) 0);
		}
		Files.write(RAW.resolve(out + ".bin"), b.array());
	}

	/** The six faces of a box as corner numbers (x = bit 0, y = bit 1, z = bit 2), counter-clockwise from outside. */
	static int[][] boxFaces() {
		// Faces are stored at index axis * 2 + side: -x, +x, -y, +y, -z, +z.
		int[][] faces = new int[6][];
		for (int axis = 0; axis < 3; axis++) {
			// u and v are the next two axes in cyclic order, so u cross v points along +axis. For
			// example, axis 0 gives u = y and v = z.
			int u = (axis + 1) % 3, v = (axis + 2) % 3;
			for (int side = 0; side < 2; side++) {
				// side shifted to the axis bit picks the face. For example, side 1 on axis 2 gives
				// base 4, the high-z face.
				int base = side << axis;
				int[] f = { base, base | 1 << u, base | 1 << u | 1 << v, base | 1 << v };
				if (side == 0)
					f = new int[] { f[0], f[3], f[2], f[1] };
				faces[axis * 2 + side] = f;
			}
		}
		return faces;
	}

	/** OBJ text: four shared u,v corners, quads as four v lines and one f line. */
	static class Obj {
		/**
		 * The four vt lines come first, so the texture indices 1..4 that face() writes always
		 * exist, and corner k of every quad gets vt k.
		 */
		final StringBuilder sb = new StringBuilder("vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n");
		/**
		 * count is the number of v lines written so far. OBJ vertex numbers start at 1, hence
		 * first = count + 1.
		 */
		int count;

		void g(String name) {
			sb.append("g ").append(name).append('\n');
		}

		/** Adds the corners a,b,c,d (counter-clockwise from the front) as one face; returns the first index. */
		int quad(float[] a, float[] b, float[] c, float[] d) {
			for (float[] p : new float[][] { a, b, c, d })
				sb.append("v ").append(num(p[0])).append(' ').append(num(p[1])).append(' ').append(num(p[2])).append('\n');
			int first = count + 1;
			count += 4;
			face(first);
			return first;
		}

		/** Repeats a quad already added, in the current group. */
		void face(int first) {
			// Writing only an f line lets Lvl.write repeat a face in another group by its first
			// vertex number, without adding v lines.
			sb.append("f ").append(first).append("/1 ").append(first + 1).append("/2 ").append(first + 2)
					.append("/3 ").append(first + 3).append("/4\n");
		}

		void box(float x0, float y0, float z0, float x1, float y1, float z1, boolean inward) {
			float[] lo = { x0, y0, z0 }, hi = { x1, y1, z1 };
			for (int[] f : boxFaces()) {
				float[][] p = new float[4][];
				for (int i = 0; i < 4; i++) {
					// For inward boxes the corners are taken 3, 2, 1, 0, which reverses the
					// winding so faces point into the box.
					int c = f[inward ? 3 - i : i];
					// Bits 0, 1 and 2 of c choose hi or lo for x, y and z. For example, c = 6
					// gives (lo x, hi y, hi z).
					p[i] = new float[] { (c & 1) != 0 ? hi[0] : lo[0], (c & 2) != 0 ? hi[1] : lo[1], (c & 4) != 0 ? hi[2] : lo[2] };
				}
				quad(p[0], p[1], p[2], p[3]);
			}
		}

		/** A vertical quad of half width w from z0 to z1 around x,y whose front faces (fx, fy). */
		int wall(float x, float y, float fx, float fy, float w, float z0, float z1) {
			// (rx, ry) is the front turned clockwise by 90 degrees and scaled by w. Front (0, 1)
			// with w = 1 gives (1, 0). The corners then run bottom-left, bottom-right, top-right,
			// top-left seen from the front, which is counter-clockwise.
			float rx = fy * w, ry = -fx * w;
			return quad(new float[] { x + rx, y + ry, z0 }, new float[] { x - rx, y - ry, z0 },
					new float[] { x - rx, y - ry, z1 }, new float[] { x + rx, y + ry, z1 });
		}

		void write(String name) throws IOException {
			Files.write(OBJ.resolve(name + ".obj"), sb.toString().getBytes(StandardCharsets.US_ASCII));
		}

		static String num(float f) {
			// Whole numbers print with no decimal point, so 2 prints as "2". Others get three
			// decimals with trailing zeros cut, so 0.05 becomes "0.050" and then "0.05".
			// Locale.ROOT keeps the decimal separator a dot.
			if (f == Math.round(f))
				return Integer.toString(Math.round(f));
			String s = String.format(java.util.Locale.ROOT, "%.3f", f);
			return s.replaceAll("0+$", "");
		}
	}

	/**
	 * A level of box rooms on the floor z = 0, walls WALL high, no ceiling (the skybox shows
	 * above). Rooms that share a wall are joined by a doorway 2 wide and 3 high; each side of it
	 * may hold a door (a vertical quad facing into its area) and always holds a visibility portal
	 * into the other area. Entities are small vertical quads named as EntityParser reads them.
	 */
	static class Lvl {
		/**
		 * DOOR_W is the half width: each cut runs from c - 1 to c + 1.
		 */
		static final float WALL = 5, DOOR_W = 1, DOOR_H = 3;
		final String name;
		final List<float[]> rooms = new ArrayList<>();
		final List<List<float[]>> openings = new ArrayList<>(); // per room: {side, centre}
		final List<Object[]> quads = new ArrayList<>(); // entity name, x, y, fx, fy, w, z0, z1

		Lvl(String name) {
			this.name = name;
		}

		/** Adds a room from x0,y0 to x1,y1 and returns its area number. */
		int room(float x0, float y0, float x1, float y1) {
			rooms.add(new float[] { x0, y0, x1, y1 });
			openings.add(new ArrayList<>());
			// Area numbers start at 1, matching level_N and the a - 1 lookups in link.
			return rooms.size();
		}

		/**
		 * A doorway at c (x or y along the wall) between areas a and b; doorA and doorB are the
		 * door ids in each area, or null for none.
		 */
		void link(int a, int b, float c, String doorA, String doorB) {
			float[] ra = rooms.get(a - 1), rb = rooms.get(b - 1);
			// side: 0 south (y0), 1 north (y1), 2 west (x0), 3 east (x1) of room a
			int side;
			// The shared wall is found by matching edges. In the dungeon, room 1 (y 0..12) and
			// room 2 (y 12..24) have ra[3] = 12 = rb[1], which gives side 1.
			if (ra[3] == rb[1])
				side = 1;
			else if (ra[1] == rb[3])
				side = 0;
			else if (ra[2] == rb[0])
				side = 3;
			else if (ra[0] == rb[2])
				side = 2;
			else
				side = -1;
			int along = side < 2 ? 0 : 1;
			// The doorway's 2-unit span must fit the overlap of both rooms along that wall. The
			// dungeon's c = 26 spans 25..27, which lies within x 20..32. Rooms with no touching
			// edge give side -1 and also throw.
			if (side < 0 || c - DOOR_W < Math.max(ra[along], rb[along]) || c + DOOR_W > Math.min(ra[along + 2], rb[along + 2]))
				throw new IllegalArgumentException(name + ": no wall for a doorway at " + c + " between areas " + a + " and " + b);
			// XOR 1 swaps south with north and west with east, giving the same wall as seen from
			// room b.
			int sideB = side ^ 1;
			openings.get(a - 1).add(new float[] { side, c });
			openings.get(b - 1).add(new float[] { sideB, c });
			doorway(a, b, side, c, doorA);
			doorway(b, a, sideB, c, doorB);
		}

		private void doorway(int a, int b, int side, float c, String door) {
			float[] r = rooms.get(a - 1);
			float[] in = inward(side);
			// On a south or north wall the quad sits at x = c on the room's y edge. On a west or
			// east wall it sits at y = c on the room's x edge.
			float x = side < 2 ? c : r[side == 2 ? 0 : 2];
			float y = side < 2 ? r[side == 0 ? 1 : 3] : c;
			// vis names the direction, such as "2t3" from area 2 into 3. For the dungeon this
			// gives the groups v_a_2_a_3_2t3 and e_a_2_door_v_2t3_5.
			String vis = a + "t" + b;
			quads.add(new Object[] { "v_a_" + a + "_a_" + b + "_" + vis, x, y, in[0], in[1], DOOR_W, 0f, DOOR_H });
			if (door != null)
				quads.add(new Object[] { "e_a_" + a + "_door_v_" + vis + "_" + door, x, y, in[0], in[1], DOOR_W, 0f, DOOR_H });
		}

		static float[] inward(int side) {
			// Each entry is the inward-facing direction for a side: a south wall faces +y, north
			// -y, west +x, east -x.
			return new float[][] { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } }[side];
		}

		/** A spawn point on the floor at x,y facing (fx, fy): the player, a creep or a boss, a path point. */
		void spawn(String name, float x, float y, float fx, float fy) {
			// The quad is 1 wide and runs from z -0.5 to 0.5, so its centre lies on the floor.
			quads.add(new Object[] { name, x, y, fx, fy, 0.5f, -0.5f, 0.5f });
		}

		/** A point half a unit above the floor for an item: a key or an ammo drop. */
		void item(String name, float x, float y) {
			quads.add(new Object[] { name, x, y, 0f, 1f, 0.25f, 0.25f, 0.75f });
		}

		/** A teleporter quad 2 wide and 2.5 high facing (fx, fy). */
		void teleporter(String name, float x, float y, float fx, float fy) {
			quads.add(new Object[] { name, x, y, fx, fy, 1f, 0f, 2.5f });
		}

		void write() throws IOException {
			Obj o = new Obj();
			List<Integer> solid = new ArrayList<>();
			// Each room becomes group level_N, holding its floor followed by its four cut walls.
			// The first vertex number of every such quad goes into solid.
			for (int i = 0; i < rooms.size(); i++) {
				float[] r = rooms.get(i);
				o.g("level_" + (i + 1));
				// Floor corners run counter-clockwise seen from above, so the floor faces +z.
				solid.add(o.quad(new float[] { r[0], r[1], 0 }, new float[] { r[2], r[1], 0 },
						new float[] { r[2], r[3], 0 }, new float[] { r[0], r[3], 0 }));
				for (int side = 0; side < 4; side++)
					walls(o, r, side, solid);
			}
			// collision repeats every floor and wall face by vertex number and adds no v lines of
			// its own.
			o.g("collision");
			for (int q : solid)
				o.face(q);
			for (Object[] e : quads) {
				o.g((String) e[0]);
				o.wall((Float) e[1], (Float) e[2], ((Number) e[3]).floatValue(), ((Number) e[4]).floatValue(),
						(Float) e[5], (Float) e[6], (Float) e[7]);
			}
			o.write(name);
		}

		/** One side of a room, facing in, cut around its doorways. */
		private void walls(Obj o, float[] r, int side, List<Integer> solid) {
			boolean alongX = side < 2;
			float lo = alongX ? r[0] : r[1], hi = alongX ? r[2] : r[3];
			float fixed = side == 0 ? r[1] : side == 1 ? r[3] : side == 2 ? r[0] : r[2];
			List<Float> cuts = new ArrayList<>();
			// indexOf compares arrays by identity, so this finds the openings of exactly this
			// room.
			for (float[] op : openings.get(rooms.indexOf(r)))
				if (op[0] == side)
					cuts.add(op[1]);
			// Sorting lets the pieces run from lo to hi. On tower hall 6's south wall (0..36) the
			// cuts 6, 18 and 30 give pieces 0..5, 5..7 raised, 7..17, 17..19 raised, 19..29,
			// 29..31 raised, and 31..36.
			cuts.sort(null);
			float start = lo;
			List<float[]> parts = new ArrayList<>(); // from, to, z0
			for (float c : cuts) {
				parts.add(new float[] { start, c - DOOR_W, 0 });
				// The piece over a doorway starts at DOOR_H, leaving the opening beneath it.
				parts.add(new float[] { c - DOOR_W, c + DOOR_W, DOOR_H });
				start = c + DOOR_W;
			}
			parts.add(new float[] { start, hi, 0 });
			float[] in = inward(side);
			for (float[] p : parts) {
				// A piece with no length, such as where a doorway reaches a room corner, adds no
				// quad.
				if (p[1] <= p[0])
					continue;
				// m is the piece's centre along the wall and w its half length, which are the
				// values wall() takes.
				float m = (p[0] + p[1]) / 2, w = (p[1] - p[0]) / 2;
				solid.add(o.wall(alongX ? m : fixed, alongX ? fixed : m, in[0], in[1], w, p[2], WALL));
			}
		}
	}

	/** The five levels, each a handful of rooms laid out as its script needs. */
	static class Levels {
		static List<Lvl> all() {
			// Each call builds its level fresh, and main writes the levels in this order.
			return List.of(dungeon(), corridors(), garden(), castle(), tower());
		}

		/** Creep spawn of a wave: e_a_<area>_w_<wave>_es_<config>_<id>. */
		static void creep(Lvl l, int area, int wave, int cfg, String id, float x, float y, float fx, float fy) {
			// For example, area 1, wave 2, config 4, id "b" gives e_a_1_w_2_es_4_b.
			l.spawn("e_a_" + area + "_w_" + wave + "_es_" + cfg + "_" + id, x, y, fx, fy);
		}

		/** Count waves of two creeps each, at points a and b. */
		static void waves(Lvl l, int area, int count, int cfgA, int cfgB, float[] a, float[] b) {
			// Every wave reuses the same two points, and both spawns face +y.
			for (int w = 1; w <= count; w++) {
				creep(l, area, w, cfgA, "a", a[0], a[1], 0, 1);
				creep(l, area, w, cfgB, "b", b[0], b[1], 0, 1);
			}
		}

		/** Boss spawn and a path of four points around a room. */
		static void boss(Lvl l, int area, float x0, float y0, float x1, float y1, float bx, float by, float fx, float fy) {
			l.spawn("e_a_" + area + "_bspawn", bx, by, fx, fy);
			// Path points lie 3 in from each corner, in order around the room. The dungeon's boss
			// room (x 20..32, y 24..38) gives (23,27), (29,27), (29,35), (23,35).
			float[][] p = { { x0 + 3, y0 + 3 }, { x1 - 3, y0 + 3 }, { x1 - 3, y1 - 3 }, { x0 + 3, y1 - 3 } };
			for (int i = 0; i < 4; i++)
				l.spawn("e_a_" + area + "_pedge_" + (i + 1), p[i][0], p[i][1], 0, 1);
		}

		/**
		 * Dungeon: 1 start room (x 20..32, y 0..12), 2 the hall north of it (y 12..24), 3 the boss
		 * room north again (y 24..38); doorways on x = 26. Area 1's key drops on its completion;
		 * area 2 holds boss door "5", which the key opens when area 2 is completed.
		 */
		static Lvl dungeon() {
			Lvl l = new Lvl("dungeon");
			l.room(20, 0, 32, 12);
			l.room(20, 12, 32, 24);
			l.room(20, 24, 32, 38);
			// Both sides get door "1", so area 1 and area 2 each hold a door quad at x 26, y 12,
			// facing into their own room.
			l.link(1, 2, 26, "1", "1");
			l.link(2, 3, 26, "5", "2");
			l.spawn("e_pspawn", 26, 3, 0, 1);
			l.spawn("e_pbspawn", 26, 20, 0, 1);
			l.item("e_a_1_bkey_a", 26, 8);
			l.item("e_a_1_wep_1_a", 23, 5);
			waves(l, 1, 2, 1, 4, new float[] { 22, 10 }, new float[] { 30, 10 });
			l.item("e_a_2_wep_1_a", 29, 15);
			waves(l, 2, 2, 2, 5, new float[] { 22, 22 }, new float[] { 30, 22 });
			l.item("e_a_3_wep_1_a", 22, 27);
			boss(l, 3, 20, 24, 32, 38, 26, 35, 0, -1);
			return l;
		}
	
		/**
		 * Corridors: four rooms in a row north along x = 25 (x 20..30): 1 start (y 0..14), 2 a
		 * hall without waves holding a teleporter pair (y 14..30), 3 (y 30..44), 4 the boss room
		 * (y 44..60).
		 */
		static Lvl corridors() {
			Lvl l = new Lvl("corridors");
			l.room(20, 0, 30, 14);
			l.room(20, 14, 30, 30);
			l.room(20, 30, 30, 44);
			l.room(20, 44, 30, 60);
			l.link(1, 2, 25, "1", null);
			l.link(2, 3, 25, null, "2");
			// Area 3's side holds door "3" and area 4's side door "4", each with its own vis name,
			// 3t4 or 4t3.
			l.link(3, 4, 25, "3", "4");
			l.spawn("e_pspawn", 25, 3, 0, 1);
			l.spawn("e_pbspawn", 25, 40, 0, 1);
			l.item("e_a_1_wep_1_a", 21.5f, 4);
			waves(l, 1, 2, 1, 4, new float[] { 21, 13 }, new float[] { 29, 13 });
			// The two teleporters face each other across the hall: the first faces -y, the second
			// +y.
			l.teleporter("e_a_2_portal_1_a", 25, 18, 0, -1);
			l.teleporter("e_a_2_portal_1_b", 25, 26, 0, 1);
			l.item("e_a_3_wep_1_a", 21.5f, 33);
			waves(l, 3, 2, 2, 5, new float[] { 21, 43 }, new float[] { 29, 43 });
			l.item("e_a_4_wep_1_a", 21.5f, 47);
			boss(l, 4, 20, 44, 30, 60, 25, 56, 0, -1);
			return l;
		}

		/**
		 * Garden: 1 the hub and boss arena (x 20..40, y 0..20) with doorways west to 2, east to 3,
		 * north to 4 (door "9", shut until 2 and 3 are done) and south to 7, a gate behind boss
		 * door "1"; 4 (x 24..36, y 20..32) leads west to 5 and east to 6, and fights only once
		 * both are done. The boss comes when area 1 is entered after area 4 is done.
		 */
		static Lvl garden() {
			Lvl l = new Lvl("garden");
			l.room(20, 0, 40, 20);
			l.room(8, 4, 20, 16);
			l.room(40, 4, 52, 16);
			l.room(24, 20, 36, 32);
			l.room(12, 20, 24, 32);
			l.room(36, 20, 48, 32);
			// Area 7 (x 26..34, y -8..0) lies south of the hub. It shares the edge y = 0, so
			// link(1, 7, ...) finds side 0.
			l.room(26, -8, 34, 0);
			l.link(1, 2, 10, "2", "2");
			l.link(1, 3, 10, "3", "3");
			l.link(1, 4, 30, "9", "4");
			// Only the hub's side holds a door. The gate area gets its portal but no door.
			l.link(1, 7, 30, "1", null);
			l.link(4, 5, 26, "5", "5");
			l.link(4, 6, 26, "6", "6");
			l.spawn("e_pspawn", 30, 10, -1, 0);
			l.spawn("e_pbspawn", 30, 16, 0, -1);
			l.item("e_a_1_wep_1_a", 34, 2);
			boss(l, 1, 20, 0, 40, 20, 30, 5, 0, 1);
			l.item("e_a_2_wep_1_a", 17, 5);
			waves(l, 2, 2, 1, 4, new float[] { 9, 5 }, new float[] { 9, 15 });
			l.item("e_a_3_wep_1_a", 43, 5);
			waves(l, 3, 2, 1, 4, new float[] { 51, 5 }, new float[] { 51, 15 });
			l.item("e_a_4_wep_1_a", 33, 23);
			waves(l, 4, 2, 2, 5, new float[] { 25, 31 }, new float[] { 25, 21 });
			l.item("e_a_5_wep_1_a", 21, 23);
			waves(l, 5, 2, 2, 5, new float[] { 13, 21 }, new float[] { 13, 31 });
			l.item("e_a_6_wep_1_a", 39, 23);
			waves(l, 6, 2, 2, 5, new float[] { 47, 21 }, new float[] { 47, 31 });
			return l;
		}

		/**
		 * Castle: 1 the hall (x 20..36, y 0..16) with boss door "7" north to the boss room 2; west
		 * through passage 4 to key room 3, east through passage 6 to key room 5. Only the key
		 * rooms fight (only areas 3, 5, 7, 9 reopen their doors); each drops a key, and the two
		 * keys open door "7" when area 1 is entered again.
		 */
		static Lvl castle() {
			Lvl l = new Lvl("castle");
			l.room(20, 0, 36, 16);
			l.room(20, 16, 36, 32);
			l.room(0, 2, 12, 14);
			l.room(12, 4, 20, 12);
			l.room(44, 2, 56, 14);
			l.room(36, 4, 44, 12);
			l.link(1, 2, 28, "7", "2");
			// Room 1 (y 0..16) and passage 4 (y 4..12) overlap on 4..12, so c = 8 with span 7..9
			// fits. Neither side has a door.
			l.link(1, 4, 8, null, null);
			l.link(4, 3, 8, null, "3");
			l.link(1, 6, 8, null, null);
			l.link(6, 5, 8, null, "5");
			l.spawn("e_pspawn", 28, 8, -1, 0);
			l.spawn("e_pbspawn", 28, 12, 0, 1);
			l.item("e_a_1_wep_1_a", 22, 2);
			l.item("e_a_2_wep_1_a", 22, 19);
			boss(l, 2, 20, 16, 36, 32, 28, 28, 0, -1);
			l.item("e_a_3_bkey_a", 6, 8);
			l.item("e_a_3_wep_1_a", 10, 3);
			waves(l, 3, 2, 1, 4, new float[] { 1, 3 }, new float[] { 1, 13 });
			l.item("e_a_5_bkey_a", 50, 8);
			l.item("e_a_5_wep_1_a", 46, 3);
			waves(l, 5, 2, 2, 5, new float[] { 55, 3 }, new float[] { 55, 13 });
			return l;
		}

		/**
		 * Tower: areas 1 to 4 in a row east (x 0..48, y 0..12, doorways on y = 6), 5 north of 4
		 * (x 36..48, y 12..24), 6 the hall north of 1 to 3 (x 0..36, y 12..28) with doors "7",
		 * "8", "9" into areas 1, 2, 3 (each opens when its area is done) and boss door "10" north
		 * to the boss room 7 (x 8..28, y 28..44), opened when area 4 is done.
		 */
		static Lvl tower() {
			Lvl l = new Lvl("tower");
			for (int i = 0; i < 4; i++)
				l.room(12 * i, 0, 12 * i + 12, 12);
			l.room(36, 12, 48, 24);
			l.room(0, 12, 36, 28);
			l.room(8, 28, 28, 44);
			for (int i = 1; i < 4; i++)
				l.link(i, i + 1, 6, "" + i, "" + (i + 1));
			for (int i = 1; i < 4; i++)
				l.link(6, i, 12 * i - 6, "" + (i + 6), "" + i);
			l.link(4, 5, 42, "4", null);
			// Area 5 (y 12..24) meets hall 6 on x = 36. Their y overlap 12..24 holds c = 18.
			l.link(6, 5, 18, null, null);
			l.link(6, 7, 18, "10", "11");
			l.spawn("e_pspawn", 3, 6, 1, 0);
			l.spawn("e_pbspawn", 18, 22, 0, 1);
			for (int i = 1; i <= 4; i++) {
				float x = 12 * i - 1;
				l.item("e_a_" + i + "_wep_1_a", x - 9, 1);
				// Areas 1 and 2 use configs 1 and 4, and areas 3 and 4 use configs 2 and 5. Points
				// sit 1 unit inside each room's east edge, at y 1 and 11.
				waves(l, i, 2, i < 3 ? 1 : 2, i < 3 ? 4 : 5, new float[] { x, 1 }, new float[] { x, 11 });
			}
			l.item("e_a_7_wep_1_a", 10, 31);
			boss(l, 7, 8, 28, 28, 44, 18, 40, 0, -1);
			return l;
		}
}
}
