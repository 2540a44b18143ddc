/*
 * Builds direct NIO buffers in the platform's native byte order for handing vertex, index and
 * texture data to OpenGL. The buffers are either filled from arrays or zeroed to a given length.
 * Each filled buffer comes back with position 0, so a reader starts at the first element. The
 * repeat helpers copy one array several times back to back.
 */
package com.zalretra.xyzutils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BufferUtil {
    public static FloatBuffer createDirectFloatBuffer(float[] values) {
        // Four bytes per float, so three floats need 12 bytes. The order is set before the view is
        // made because the float view takes the byte order the buffer has at that moment.
        ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = vbb.asFloatBuffer();
        // put leaves the position after the last value; rewinding to 0 lets the reader see every
        // value.
        floatBuffer.put(values);
        ((Buffer) floatBuffer).position(0);
        
        return floatBuffer;
    }
    
    public static IntBuffer createDirectIntBuffer(int[] values) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = vbb.asIntBuffer();
        intBuffer.put(values);
        ((Buffer) intBuffer).position(0);
        
        return intBuffer;
    }
    
    public static ShortBuffer createDirectShortBuffer(short[] values) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 2);
        vbb.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = vbb.asShortBuffer();
        shortBuffer.put(values);
        ((Buffer) shortBuffer).position(0);
        
        return shortBuffer;
    }
    
    public static ByteBuffer createDirectByteBuffer(byte[] values) {
        // Single bytes have no order, so no order call is needed.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length);
        byteBuffer.put(values);
        ((Buffer) byteBuffer).position(0);
        
        return byteBuffer;
    }
    
    public static FloatBuffer createDirectFloatBuffer(int length) {
        // allocateDirect zeroes the memory; the view comes back with position 0 and limit equal to
        // length.
        ByteBuffer bb = ByteBuffer.allocateDirect(length * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asFloatBuffer();
    }
    
    public static IntBuffer createDirectIntBuffer(int length) {
        ByteBuffer bb = ByteBuffer.allocateDirect(length * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asIntBuffer();
    }
    
    public static ShortBuffer createDirectShortBuffer(int length) {
        ByteBuffer bb = ByteBuffer.allocateDirect(length * 2);
        bb.order(ByteOrder.nativeOrder());
        return bb.asShortBuffer();
    }
    
    public static ByteBuffer createDirectByteBuffer(int length) {
        return ByteBuffer.allocateDirect(length);
    }
    
    public static ByteBuffer createDirectIntByteBuffer(int[] values) {
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        // The int view keeps its own position, so writing through it leaves bb's position and
        // limit where they were.
        bb.asIntBuffer().put(values);
        ((Buffer) bb).position(0);
        return bb;
    }
    
    public static ByteBuffer createDirectShortByteBuffer(short[] values) {
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 2);
        bb.order(ByteOrder.nativeOrder());
        bb.asShortBuffer().put(values);
        ((Buffer) bb).position(0);
        return bb;
    }

    public static IntBuffer multiplyDirectIntBuffer(int count, int[] src) {
        // Room for count copies: count 3 with a 2-int src gives 6 ints, 24 bytes; count 0 gives an
        // empty buffer.
        ByteBuffer vbb = ByteBuffer.allocateDirect(src.length * count * 4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = vbb.asIntBuffer();
        for (int i = 0; i < count; i++) {
            intBuffer.put(src);
        }
        ((Buffer) intBuffer).position(0);
        
        return intBuffer;
    }

    /**
     * buf must hold at least count * src.length ints, or put throws BufferOverflowException;
     * position is 0 again afterwards.
     */
    public static void repeatToBuf(int count, int[] src, IntBuffer buf) {
        ((Buffer) buf).position(0);
        for (int i = 0; i < count; i++) {
            buf.put(src);
        }
        ((Buffer) buf).position(0);
    }
}
