/*
 * Fixed-point arithmetic in 16.16 format, where an int holds the value times 65536, so ONE is 1.0
 * and HALF is 32768.
 */
package com.zalretra.xyzutils;

import android.util.FloatMath;

public class FPMath {        
    public static final int ONE = 65536;
    public static final int HALF = toFP(0.5f);

    public static int toFP(float f) {
        return (int) (f * 65536.0);
    }
    
    public static int toFP(int f) {
        return f << 16;
    }
    
    public static float toFloat(int fp) {
        return (float) (fp / 65536.0);
    }
    
    public static int mul(int x, int y) {
        // The long product carries 32 fraction bits and shifting right 16 restores 16.16: 2.0
        // times 3.0 gives 393216, which is 6.0.
        return (int) (((long)x * y) >> 16);
    }
    
    public static int div(int x, int y) {
        // The net effect is x*65536/y; a y of zero throws ArithmeticException.
        return (int) ((((long)x << 32) / y) >> 16);
    }
    
    public static int sqrt(int n) {
        // Newton iteration from the guess (1+n)/2: for n = 4.0 the first pass gives about 2.05,
        // and later passes settle near 2.0.
        int s = ((ONE + n) >> 1);
        for (int i = 0; i < 8; i++) {
            s = ((int) ((((long)n << 32) / s) >> 16) + s) >> 1;
        }
        return s;
    }
    
    public static int dist(int x1, int y1, int x2, int y2) {
        final int xDelta = x2 - x1;
        final int yDelta = y2 - y1;
        // The squares and their sum are 16.16 ints, so the squared distance must stay below 32768.
        return sqrt(mul(xDelta, xDelta) + mul(yDelta, yDelta));
    }
    
    
    /**
     * Like dist(), but computed in floating point, which also holds for long distances.
     */
    public static int floatDist(int x1, int y1, int x2, int y2) {
        final float xDelta = (x2 - x1) / (float)ONE;
        final float yDelta = (y2 - y1) / (float)ONE;
        return (int) (FloatMath.sqrt((xDelta * xDelta) + (yDelta * yDelta)) * ONE);
    }
    
    /**
     * Returns the length of a 2D vector given in FP values, computed in floating point.
     */
    public static int float2DVecLength(int x, int y) {
        final float xf = (x / (float)ONE);
        final float yf = (y / (float)ONE);
        return (int) (FloatMath.sqrt((xf * xf) + (yf * yf)) * ONE);
    }
}
