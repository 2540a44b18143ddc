/*
 * Checks the level collisions of LevelCollisions on small triangle sets whose answers are known:
 * sliding and resting, clamping, doors and moving-sphere hits. build turns float coordinates into
 * 16.16 fixed point and wraps them in a one-area Level carrying the given doors. It records each
 * instance so the @After hook releases them all. Velocities handed to collideSlide and
 * collideClamp are 16.16 values per call, while positions and radii stay floats.
 */
package com.zalretra.deadlychambers.collisions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalretra.deadlychambers.level.Door;
import com.zalretra.deadlychambers.level.Level;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.PrimitiveEntity;

import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Vector3f;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level collisions of libdeadlychambers through LevelCollisions. The room: a floor at z 0
 * facing up and a wall at x 2 facing -x. Positions are ellipsoid centers, as Player passes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelCollisionsTest {

    /**
     * Radii along x, y and z: half a unit across and 0.9 up, so a resting center sits 0.9 above
     * the floor.
     */
    private static final float[] ELLIPSOID = {0.5f, 0.5f, 0.9f};
    /**
     * The length of the radius vector: the square root of 0.25 + 0.25 + 0.81 = 1.31 is 1.1446.
     */
    private static final float ELLIPSOID_LENGTH = 1.1446f;
    /**
     * Milliseconds per simulated tick.
     */
    private static final int TICK = 16;

    /**
     * Four triangles of nine floats each: two make the floor from -10 to 10 at z 0, and two make
     * the wall at x 2 from z 0 to 5.
     */
    private static final float[] ROOM = {
            -10, -10, 0, 10, -10, 0, 10, 10, 0,
            -10, -10, 0, 10, 10, 0, -10, 10, 0,
            2, -10, 0, 2, -10, 5, 2, 10, 5,
            2, -10, 0, 2, 10, 5, 2, 10, 0,
    };

    private final ArrayList<LevelCollisions> built = new ArrayList<LevelCollisions>();

    @After
    public void release() {
        for (LevelCollisions c : built) {
            // The first instance of aLevelBuiltTwiceAnswersTheSame was already released twice in
            // that test and is released again here.
            c.release();
        }
    }

    private LevelCollisions build(float[] tris, Door... doors) {
        int[] verts = new int[tris.length];
        for (int i = 0; i < tris.length; i++) {
            // Each coordinate is scaled to 16.16 fixed point, with the fraction cut off by the
            // cast.
            verts[i] = (int) (tris[i] * 65536);
        }
        // All doors go to area 1, the only area.
        LevelArea area = new LevelArea(1);
        area.doors = doors;
        LevelData levelData = new LevelData();
        levelData.levelEntities = new Level(null);
        levelData.levelEntities.areas = new LevelArea[] {area};
        LevelCollisions collisions = new LevelCollisions(verts, levelData);
        built.add(collisions);
        return collisions;
    }

    /** Moves by (vx, vy, vz) units per tick, n ticks, and returns the ellipsoid center. */
    private static float[] walk(LevelCollisions c, float[] pos, float vx, float vy, float vz, int n) {
        int[] v = {(int) (vx * 65536), (int) (vy * 65536), (int) (vz * 65536)};
        for (int i = 0; i < n; i++) {
            // Each result is cloned and fed back as the next start, so pos never shares the
            // returned array.
            pos = c.collideSlide(pos, v, ELLIPSOID, ELLIPSOID_LENGTH, 1).clone();
        }
        return pos;
    }

    @Test
    public void ellipsoidFallsOntoTheFloorAndRests() {
        LevelCollisions c = build(ROOM);
        float[] pos = {0, 0, 3};
        // Player's gravity: -642 per ms in 16.16 units per second, cleared when z did not drop.
        int[] velocity = new int[3];
        for (int i = 0; i < 300; i++) {
            // Gravity adds 16 × -642 = -10272 per tick to the per-second velocity.
            velocity[2] += TICK * -642;
            // The per-second velocity, divided by 1000 and multiplied by the tick, gives this
            // tick's move; on the first tick -10272 / 1000 = -10 in integer math, times 16 is
            // -160.
            int[] tick = {0, 0, (velocity[2] / 1000) * TICK};
            float[] next = c.collideSlide(pos, tick, ELLIPSOID, ELLIPSOID_LENGTH, 1).clone();
            // A move that did not lower z means the ellipsoid rests, so the velocity starts again
            // from zero.
            if (pos[2] <= next[2]) {
                velocity[2] = 0;
            }
            pos = next;
            // From tick 200 on, the center must stay 0.9 above the floor.
            if (i >= 200) {
                assertEquals(0.9f, pos[2], 0.01f);
            }
        }
        assertEquals(0f, pos[0], 0f);
        assertEquals(0f, pos[1], 0f);
    }

    @Test
    public void movingIntoAWallAtAnAngleSlidesAlongItAndNeverPasses() {
        LevelCollisions c = build(ROOM);
        // Starts just above resting height, with a slight downward speed that keeps the ellipsoid
        // on the floor.
        float[] pos = {0, 0, 0.91f};
        for (int i = 0; i < 60; i++) {
            pos = walk(c, pos, 0.1f, 0.1f, -0.01f, 1);
            // The center never gets nearer than the x radius to the wall at 2, and never sinks
            // below the z radius.
            assertTrue("x " + pos[0], pos[0] <= 2 - ELLIPSOID[0]);
            assertTrue("z " + pos[2], pos[2] >= ELLIPSOID[2]);
        }
        // After 60 ticks x is stopped at 2 - 0.5, while y has run on freely to 60 × 0.1 = 6.
        assertEquals(1.5f, pos[0], 0.01f);
        assertEquals(6f, pos[1], 0.01f);
    }

    @Test
    public void theCameraClampStopsShortOfAWallButNotAtTheFloorItRisesFrom() {
        LevelCollisions c = build(ROOM);
        // CameraMan sweeps from the player's feet: the sphere starts sunk in the floor, whose
        // back does not hold it.
        float[] free = c.collideClamp(new float[] {0, 0, 0}, new int[] {-2 << 16, 0, 3 << 16},
                new float[] {1, 1, 1}, 1f, 1);
        assertArrayEquals(new float[] {-2, 0, 3}, free, 1e-6f);

        // Towards the wall it stops just short of it along its path, without sliding.
        float[] clamped = c.collideClamp(new float[] {0, 0, 1}, new int[] {4 << 16, 2 << 16, 0},
                new float[] {1, 1, 1}, 1f, 1);
        assertEquals(1f, clamped[0], 0.01f);
        assertEquals(0.5f, clamped[1], 0.01f);
        assertEquals(1f, clamped[2], 0f);
    }

    /** A closed door at x -2 across the room's middle, facing +x, towards a player at x 0. */
    private static Door door(int state) {
        // The door is a quad in the plane x = -2, spanning y from -2 to 2 and z from 0 to 2; its
        // scale is the length of radius, √5.
        PrimitiveEntity quad = new PrimitiveEntity();
        quad.origin = new Vector3f(-2, 0, 1);
        quad.radius = new Vector3f(0, 2, 1);
        quad.scale = quad.radius.length();
        quad.verts = new Vector3f[] {
                new Vector3f(-2, -2, 2), new Vector3f(-2, 2, 2), new Vector3f(-2, 2, 0), new Vector3f(-2, -2, 0)};
        Door door = new Door(quad);
        door.state = state;
        return door;
    }

    @Test
    public void aClosedDoorBlocksAndAnOpenOneDoesNot() {
        LevelCollisions closed = build(ROOM, door(Door.STATE_CLOSED));
        // Forty ticks of -0.1 try to go 4 units; the closed door stops the center at -2 + 0.5.
        float[] pos = walk(closed, new float[] {0, 0, 0.91f}, -0.1f, 0, -0.01f, 40);
        assertEquals(-1.5f, pos[0], 0.01f);
        assertTrue(closed.collideMovingSphere(0, 0, 1, -4, 0, 1, 0.2f, 1));

        LevelCollisions open = build(ROOM, door(Door.STATE_OPEN));
        pos = walk(open, new float[] {0, 0, 0.91f}, -0.1f, 0, -0.01f, 40);
        // Open, the door lets the full 4 units through.
        assertEquals(-4f, pos[0], 0.01f);
        assertFalse(open.collideMovingSphere(0, 0, 1, -4, 0, 1, 0.2f, 1));
    }

    @Test
    public void aProjectileThroughAWallHitsAndOneThroughOpenSpaceDoesNot() {
        LevelCollisions c = build(ROOM);
        // The path from x 0 to 4 crosses the wall at 2.
        assertTrue(c.collideMovingSphere(0, 0, 1, 4, 0, 1, 0.2f, 1));
        // It touches the wall with its radius before its center gets there.
        assertTrue(c.collideMovingSphere(0, 0, 1, 1.9f, 0, 1, 0.2f, 1));
        // Ending at 1.7, the sphere reaches only 1.9 and misses.
        assertFalse(c.collideMovingSphere(0, 0, 1, 1.7f, 0, 1, 0.2f, 1));
        // Along y the path stays clear of both floor and wall.
        assertFalse(c.collideMovingSphere(0, 0, 1, 0, 4, 1, 0.2f, 1));
    }

    @Test
    public void aLevelBuiltTwiceAnswersTheSame() {
        // The room and a scatter of triangles, with moves through them.
        Random random = new Random(4);
        // Six hundred random triangles follow the room's four.
        float[] tris = new float[ROOM.length + 600 * 9];
        System.arraycopy(ROOM, 0, tris, 0, ROOM.length);
        for (int i = ROOM.length; i < tris.length; i += 3) {
            tris[i] = random.nextInt(20) - 10 + random.nextFloat() * 2;
            tris[i + 1] = random.nextInt(20) - 10 + random.nextFloat() * 2;
            tris[i + 2] = random.nextFloat() * 4;
            // Only the first vertex of each triangle is placed freely; since ROOM holds 36 floats,
            // i % 9 finds those. The other two lie within one unit of the vertex before, so the
            // triangles stay small.
            if (i % 9 != 0) {
                tris[i] = tris[i - 3] + random.nextFloat() * 2 - 1;
                tris[i + 1] = tris[i - 2] + random.nextFloat() * 2 - 1;
            }
        }
        float[][] moves = new float[200][];
        for (int i = 0; i < moves.length; i++) {
            // Starts lie within 8 of the middle and 0 to 4 high; the move is up to 2 along x and y
            // and up to 1 along z.
            moves[i] = new float[] {random.nextFloat() * 16 - 8, random.nextFloat() * 16 - 8, random.nextFloat() * 4,
                    random.nextFloat() * 4 - 2, random.nextFloat() * 4 - 2, random.nextFloat() * 2 - 1};
        }

        LevelCollisions first = build(tris);
        float[] answers = answers(first, moves);
        first.release();
        // The first instance is released twice before the second is built.
        first.release();
        LevelCollisions second = build(tris);
        // A tolerance of 0 requires the rebuilt level to give exactly the same floats.
        assertArrayEquals(answers, answers(second, moves), 0f);
        // Once a third is built, the second's buffer is no longer the one indexed, so its calls
        // test every triangle.
        LevelCollisions third = build(tris);
        assertArrayEquals(answers, answers(second, moves), 0f);
        assertArrayEquals(answers, answers(third, moves), 0f);

        int hits = 0;
        for (int i = 0; i < moves.length; i++) {
            // Slot 6 of each answer holds the hit flag.
            hits += answers[i * 7 + 6] == 1 ? 1 : 0;
        }
        // Between 20 and 180 of the 200 moves must hit, so both hits and misses are checked.
        assertTrue("hits " + hits, hits > 20 && hits < 180);
    }

    private static float[] answers(LevelCollisions c, float[][] moves) {
        // Seven floats per move: the slide result, the clamp result, then 1 for a hit or 0.
        float[] out = new float[moves.length * 7];
        for (int i = 0; i < moves.length; i++) {
            float[] m = moves[i];
            int[] v = {(int) (m[3] * 65536), (int) (m[4] * 65536), (int) (m[5] * 65536)};
            float[] pos = {m[0], m[1], m[2]};
            System.arraycopy(c.collideSlide(pos, v, ELLIPSOID, ELLIPSOID_LENGTH, 1), 0, out, i * 7, 3);
            System.arraycopy(c.collideClamp(pos, v, ELLIPSOID, ELLIPSOID_LENGTH, 1), 0, out, i * 7 + 3, 3);
            // A sphere of radius 0.3 moved from the start by the same velocity, taken in units.
            out[i * 7 + 6] = c.collideMovingSphere(m[0], m[1], m[2], m[0] + m[3], m[1] + m[4], m[2] + m[5], 0.3f, 1)
                    ? 1 : 0;
        }
        return out;
    }
}
