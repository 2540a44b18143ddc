/*
 * Checks how AnimationManager blends mesh frames in 16.16 fixed point. Helpers build Meshes from
 * raw int vertex data, a Model whose frames named walk_ form one animation, and a manager playing
 * that sequence. The tests then read the blended pose from drawableVerts. Time 0 gives the first
 * frame exactly, half a FRAME_DELAY gives the midpoint, and a whole FRAME_DELAY gives the next
 * frame. A further test shows that building managers does not move frame 0's buffer position.
 */
package com.zalretra.md2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalretra.xyzutils.BufferUtil;

import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Poses of libdeadlychambers through AnimationManager, in 16.16 fixed point.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationManagerTest {

    private static Mesh frame(String name, int... verts) {
        Mesh mesh = new Mesh();
        mesh.name = name;
        // Each three ints are one vertex's x, y and z.
        mesh.verts = BufferUtil.createDirectIntBuffer(verts);
        return mesh;
    }

    private static AnimationManager walking(Mesh... frames) {
        Model model = new Model(frames);
        // The vertex count is the number of ints divided by three.
        model.vertexCount = frames[0].verts.capacity() / 3;
        AnimationManager manager = new AnimationManager(model);
        manager.addSequence(new AnimationSequence(model.getAnimation("walk_")));
        return manager;
    }

    private static int[] pose(AnimationManager manager) {
        IntBuffer verts = manager.drawableVerts;
        // Absolute gets read the pose without moving the buffer's position.
        int[] out = new int[verts.capacity()];
        for (int i = 0; i < out.length; i++) {
            out[i] = verts.get(i);
        }
        return out;
    }

    @Test
    public void aPoseHalfwayBetweenTwoFrames() {
        AnimationManager manager = walking(
                frame("walk_01", 0, 0, 0, -100 << 16, 1 << 16, 3),
                frame("walk_02", 2 << 16, -1 << 16, 1 << 16, 100 << 16, 1 << 16, 6));
        // At time 0 the pose is frame one unchanged.
        manager.update("walk_", 0, 1f, true);
        assertArrayEquals(new int[] {0, 0, 0, -100 << 16, 1 << 16, 3}, pose(manager));
        // Half of the frame delay has passed.
        manager.update("walk_", AnimationManager.FRAME_DELAY / 2, 1f, true);
        // Midpoints: 0 to 2<<16 gives 1<<16, 0 to -1<<16 gives -1<<15, -100<<16 to 100<<16 gives
        // 0, and the raw 3 to 6 gives 4, not 4.5.
        assertArrayEquals(new int[] {1 << 16, -1 << 15, 1 << 15, 0, 1 << 16, 4}, pose(manager));
    }

    @Test
    public void theLargestZOfAPose() {
        AnimationManager manager = walking(
                frame("walk_01", 9 << 16, 8 << 16, -1 << 16, 7 << 16, 7 << 16, 2 << 16, 5 << 16, 6 << 16, 1 << 16),
                frame("walk_02", 0, 0, -4 << 16, 0, 0, -2 << 16, 0, 0, -3 << 16));
        manager.update("walk_", 0, 1f, true);
        // Frame one's z values are -1, 2 and 1 (×65536), so the largest is 2<<16.
        assertEquals(2 << 16, manager.getMaxZ());
        manager.update("walk_", AnimationManager.FRAME_DELAY, 1f, true);
        // After a full delay the pose is frame two, whose z values are -4, -2 and -3, so the
        // largest is -2<<16.
        assertEquals(-2 << 16, manager.getMaxZ());
    }

    @Test
    public void frameZeroStaysWholeForEveryManagerOfAModel() {
        Mesh first = frame("walk_01", 1, 2, 3);
        Model model = new Model(new Mesh[] {first, frame("walk_02", 4, 5, 6)});
        // One vertex, so the three ints of each frame.
        model.vertexCount = 1;
        // This first manager is thrown away; it exists only to show that building one leaves frame
        // 0's buffer as it was.
        new AnimationManager(model);
        // Drawn without smoothing straight from its buffer, frame 0 must still start at 0.
        assertEquals(0, first.verts.position());
        assertArrayEquals(new int[] {1, 2, 3}, pose(new AnimationManager(model)));
    }
}
