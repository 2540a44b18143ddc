/*
 * Models a door as a quad primitive whose position animates in fixed point between closed and
 * open. open and close only set a transitional state; update must run each tick to move position
 * and settle into OPEN or CLOSED. The quad is also packed into a two-triangle float buffer.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.World;
import com.zalretra.xyzutils.BufferUtil;

import java.nio.FloatBuffer;

import javax.vecmath.Vector3f;

public class Door extends PrimitiveEntity {
    public static final int STATE_OPEN = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_CLOSING = 2;
    public static final int STATE_OPENING = 3;

    public static final int POSITION_FULLY_CLOSED = 0;
    /**
     * 0x10000 = 65536.
     */
    public static final int POSITION_FULLY_OPEN = 0x10000;
    
    public FloatBuffer faceVerts;

    public int state = STATE_OPEN;
    public boolean isUnlocked;
    public boolean isBossDoor;
    public int position = POSITION_FULLY_OPEN;
    public String visPortalId;
    public int[] envRGB;
    
    public Door(PrimitiveEntity primitive) {
        // Object fields are assigned by reference, so the door shares the primitive's verts array
        // rather than copying it.
        origin = primitive.origin;
        normal = primitive.normal;
        radius = primitive.radius;
        verts = primitive.verts;
        id = primitive.id;
        type = primitive.type;
        zbbNormalAngle = primitive.zbbNormalAngle;
        scale = primitive.scale;
        
        envRGB = new int[3];
        
        // Requires verts to be set first, with at least four vertices.
        buildFaceVerts();
    }
    
    public void update(World world) {
        if (state == STATE_CLOSING) {
            // Long arithmetic: a tickDelta of 16 gives 524, so full travel of 65536 takes about
            // 2000 ms; overshoot is clamped below.
            position -= (world.tickDelta * 32768l) / 1000l;
            if (position <= POSITION_FULLY_CLOSED) {
                position = POSITION_FULLY_CLOSED;
                state = STATE_CLOSED;
            }
        } else if (state == STATE_OPENING) {
            position += (world.tickDelta * 32768l) / 1000l;
            if (position >= POSITION_FULLY_OPEN) {
                position = POSITION_FULLY_OPEN;
                state = STATE_OPEN;
            }
        }
    }
    
    public void open() {
        // From CLOSING this reverses the door from its current position.
        if (state != STATE_OPEN) {
            state = STATE_OPENING;
        }
    }
    
    /**
     * Skips the animation, leaving update nothing to do.
     */
    public void forceOpen() {
        state = STATE_OPEN;
        position = POSITION_FULLY_OPEN;
    }
    
    public void close() {
        if (state != STATE_CLOSED) {
            state = STATE_CLOSING;
        }
    }

    private void buildFaceVerts() {
        FloatBuffer fb = BufferUtil.createDirectFloatBuffer(3*6);
        Vector3f[] verts = this.verts;
        // Triangles 0-2-1 and 0-3-2 split the quad along the 0-2 diagonal.
        addToVerts(verts[0], fb);
        addToVerts(verts[2], fb);
        addToVerts(verts[1], fb);
        addToVerts(verts[0], fb);
        addToVerts(verts[3], fb);
        addToVerts(verts[2], fb);
        // Rewinds so readers start at the first vertex, not after the last write.
        fb.position(0);

        faceVerts = fb;
    }
    
    private void addToVerts(Vector3f vec, FloatBuffer fb) {
        fb.put(vec.x);
        fb.put(vec.y);
        fb.put(vec.z);
    }
    
    @Override
    public void release() {
        super.release();
        faceVerts = null;
    }
}
