/*
 * Converts a level's triangle mesh from 16.16 fixed-point ints to a direct float buffer, has
 * native code build an octree from it, and then answers sphere and ellipsoid collision queries
 * against that mesh. Each query first picks at most one closed door near the mover and passes that
 * door's two face triangles to the native call along with the level mesh. The native octree lives
 * from construction until release. collideSlide and collideClamp both return the same shared
 * array, so each call overwrites the previous answer.
 */
package com.zalretra.deadlychambers.collisions;

import android.util.FloatMath;

import com.zalretra.deadlychambers.level.Door;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.nativeutils.NativeUtils;
import com.zalretra.xyzutils.BufferUtil;

import java.nio.FloatBuffer;

import javax.vecmath.Vector3f;

public class LevelCollisions {

    private static final String TAG = "LevelCollisions";

    private LevelData levelData;

    /**
     * Level triangles as floats, nine per triangle (three xyz vertices); capacity / 9 is the
     * triangle count passed to every native query.
     */
    private FloatBuffer mapColVerts;

    /**
     * Scratch arrays reused across calls. newPositionf is also the array that collideSlide and
     * collideClamp return, so a caller that needs a result past the next query must copy it first.
     */
    private float[] positionf;
    private float[] velocityf;
    private float[] newPositionf;

    /**
     * verts holds nine ints per triangle in fixed point, and each int is divided by 65536, so
     * 98304 becomes 1.5.
     */
    public LevelCollisions(int[] verts, LevelData levelData) {

        this.levelData = levelData;

        FloatBuffer vertsf;

        vertsf = BufferUtil.createDirectFloatBuffer(verts.length);
        FloatBuffer normalsf = BufferUtil.createDirectFloatBuffer(verts.length /3);

        Vector3f edge1 = new Vector3f();
        Vector3f edge2 = new Vector3f();

        // Only whole triangles are converted, because verts.length / 9 drops any trailing partial
        // group.
        for(int i = 0; i < verts.length / 9; i++) {

            int index = i * 9;

            float v1x = (verts[index + 0] / 65536f);
            float v1y = (verts[index + 1] / 65536f);
            float v1z = (verts[index + 2] / 65536f);

            float v2x = (verts[index + 3] / 65536f);
            float v2y = (verts[index + 4] / 65536f);
            float v2z = (verts[index + 5] / 65536f);

            float v3x = (verts[index + 6] / 65536f);
            float v3y = (verts[index + 7] / 65536f);
            float v3z = (verts[index + 8] / 65536f);

            vertsf.put(v1x)
                  .put(v1y)
                  .put(v1z)
                  .put(v2x)
                  .put(v2y)
                  .put(v2z)
                  .put(v3x)
                  .put(v3y)
                  .put(v3z);
        }

        vertsf.position(0);

        mapColVerts = vertsf;

        positionf = new float[3];
        velocityf = new float[3];
        newPositionf = new float[3];

        // The second argument counts vertices (three ints each), while the collide calls count
        // triangles.
        NativeUtils.buildOctree(vertsf, verts.length / 3, 5f);
    }

    /**
     * Sweeps a sphere of the given radius from (x1i,y1i,z1i) to (x2i,y2i,z2i) and returns the
     * native hit result. area is one-based, and 0 means no area, so no door is tested.
     */
    public boolean collideMovingSphere(float x1i, float y1i, float z1i, float x2i, float y2i, float z2i, float radius, int area) {

        positionf[0] = x1i;
        positionf[1] = y1i;
        positionf[2] = z1i;

        newPositionf[0] = x2i;
        newPositionf[1] = y2i;
        newPositionf[2] = z2i;

        // If no door is in reach these stay null and 0, and the native call sees only the level
        // mesh.
        FloatBuffer doorVerts = null;
        int doorTriCount = 0;
        if(area != 0) {

            // Areas are stored zero-based, so area 3 reads areas[2].
            LevelArea levelArea = levelData.levelEntities.areas[area - 1];

            Door[] doors = levelArea.doors;
            int len = doors.length;
            for(int i = 0; i < len; i++) {

                Door door = doors[i];
                // Only doors that are not open are tested. The first one in reach wins, so at
                // most one door's faces reach the native test.
                if(door.state != Door.STATE_OPEN) {

                    Vector3f doorOrigin = door.origin;

                    float dx = doorOrigin.x - positionf[0];
                    float dy = doorOrigin.y - positionf[1];
                    float dz = doorOrigin.z - positionf[2];

                    float dist = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);
                    // Reach is measured from the start position. With radius 1.5 and scale 2, a
                    // closed door whose origin is 3 units away is tested, and one 4 units away is
                    // not.
                    if(dist < radius + door.scale) {

                        doorVerts = door.faceVerts;
                        doorTriCount = 2;
                        break;
                    }
                }
            }
        }

        return NativeUtils.collideMovingSphereMesh(positionf, newPositionf, radius, mapColVerts, mapColVerts.capacity() / 9, doorVerts, doorTriCount);
    }


    /**
     * Moves position by velocity (16.16 fixed point, converted here) using the ellipsoid extents
     * in ellipSize, and returns the resolved position in the shared newPositionf. radius is used
     * only to pick a door. Unlike collideMovingSphere, area 0 searches the doors of every area.
     */
    public float[] collideSlide(float[] position, int[] velocity, float[] ellipSize, float radius, int area) {

        velocityf[0] = velocity[0] / 65536f;
        velocityf[1] = velocity[1] / 65536f;
        velocityf[2] = velocity[2] / 65536f;

        FloatBuffer doorVerts = null;
        int doorTriCount = 0;

        if(area != 0) {

            LevelArea levelArea = levelData.levelEntities.areas[area - 1];

            Door[] doors = levelArea.doors;
            int len = doors.length;
            for(int i = 0; i < len; i++) {

                Door door = doors[i];
                if(door.state != Door.STATE_OPEN) {

                    Vector3f doorOrigin = door.origin;

                    float dx = doorOrigin.x - position[0];
                    float dy = doorOrigin.y - position[1];
                    float dz = doorOrigin.z - position[2];

                    float distToDoor = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);

                    if (distToDoor < radius + door.scale) {

                        doorVerts = door.faceVerts;
                        doorTriCount = 2;
                        break;
                    }
                }
            }
        }
        else {

            // Every area is scanned here. The break leaves only the inner loop, so when doors in
            // two areas are in reach, the one found in the later area is the one tested.
            LevelArea[] areas = levelData.levelEntities.areas;
            int areaCount = areas.length;
            for(int area_i = 0; area_i < areaCount; area_i++) {

                LevelArea levelArea = areas[area_i];

                Door[] doors = levelArea.doors;
                int len = doors.length;
                for (int i = 0; i < len; i++) {

                    Door door = doors[i];
                    if (door.state != Door.STATE_OPEN) {

                        Vector3f doorOrigin = door.origin;

                        float dx = doorOrigin.x - position[0];
                        float dy = doorOrigin.y - position[1];
                        float dz = doorOrigin.z - position[2];

                        float distToDoor = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);

                        if (distToDoor < radius + door.scale) {

                            doorVerts = door.faceVerts;
                            doorTriCount = 2;
                            break;
                        }
                    }
                }
            }
        }

        NativeUtils.collideSlide(position, velocityf, ellipSize, mapColVerts, mapColVerts.capacity() / 9, doorVerts, doorTriCount, newPositionf);

        return newPositionf;
    }

    /**
     * Uses the same door choice and velocity conversion as collideSlide, but the native
     * collideClamp call resolves the motion and writes into the same shared newPositionf.
     */
    public float[] collideClamp(float[] position, int[] velocity, float[] ellipSize, float radius, int area) {

        velocityf[0] = velocity[0] / 65536f;
        velocityf[1] = velocity[1] / 65536f;
        velocityf[2] = velocity[2] / 65536f;

        FloatBuffer doorVerts = null;
        int doorTriCount = 0;

        if(area != 0) {

            LevelArea levelArea = levelData.levelEntities.areas[area - 1];

            Door[] doors = levelArea.doors;
            int len = doors.length;
            for(int i = 0; i < len; i++) {

                Door door = doors[i];
                if(door.state != Door.STATE_OPEN) {

                    Vector3f doorOrigin = door.origin;

                    float dx = doorOrigin.x - position[0];
                    float dy = doorOrigin.y - position[1];
                    float dz = doorOrigin.z - position[2];

                    float distToDoor = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);

                    if (distToDoor < radius + door.scale) {

                        doorVerts = door.faceVerts;
                        doorTriCount = 2;
                        break;
                    }
                }
            }
        }
        else{

            LevelArea[] areas = levelData.levelEntities.areas;
            int areaCount = areas.length;
            for(int area_i = 0; area_i < areaCount; area_i++ ){

                LevelArea levelArea = areas[area_i];

                Door[] doors = levelArea.doors;
                int len = doors.length;
                for(int i = 0; i < len; i++) {

                    Door door = doors[i];
                    if (door.state != Door.STATE_OPEN) {

                        Vector3f doorOrigin = door.origin;

                        float dx = doorOrigin.x - position[0];
                        float dy = doorOrigin.y - position[1];
                        float dz = doorOrigin.z - position[2];

                        float distToDoor = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);

                        if (distToDoor < radius + door.scale) {

                            doorVerts = door.faceVerts;
                            doorTriCount = 2;
                            break;
                        }
                    }
                }
            }
        }

        NativeUtils.collideClamp(position, velocityf, ellipSize, mapColVerts, mapColVerts.capacity() / 9, doorVerts, doorTriCount, newPositionf);

        return newPositionf;
    }

    /**
     * Afterwards the native octree is freed and mapColVerts is null, so any later collide call
     * throws a NullPointerException at mapColVerts.capacity(). The object cannot be reused after
     * this.
     */
    public void release() {

        mapColVerts = null;
        NativeUtils.freeOctree();
    }
}
