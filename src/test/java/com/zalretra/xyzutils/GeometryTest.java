/*
 * Checks FPMath.dist on two pairs of points and checks that GeometryFactory.createUncappedCylinder
 * ends its vertex list where it began, for odd and even side counts. FPMath.toFP and toFloat
 * convert values in and out of the int form the geometry code uses.
 */
package com.zalretra.xyzutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest {

    @Test
    public void distIsInFixedPoint() {
        // Points 3.0 and 4.0 apart are 5.0 apart.
        int d = FPMath.dist(FPMath.toFP(1), FPMath.toFP(2), FPMath.toFP(4), FPMath.toFP(6));
        assertEquals(5f, FPMath.toFloat(d), 0.001f);
        // From the origin to (20, -21): 400 + 441 = 841, whose root is 29.
        d = FPMath.dist(0, 0, FPMath.toFP(20), FPMath.toFP(-21));
        assertEquals(29f, FPMath.toFloat(d), 0.001f);
    }

    @Test
    public void cylinderClosesForAnySideCount() {
        for (int sides : new int[] {7, 12, 16}) {
            ModelData3D m = GeometryFactory.createUncappedCylinder(131072, 32768, sides);
            // This compares index sides * 6 with index 0, e.g. 42 for 7 sides. A delta of 1 allows
            // one unit of rounding.
            int last = sides * 6;
            // The closing pair stands where the first one does.
            assertEquals("x, " + sides + " sides", m.vertices[0], m.vertices[last], 1);
            assertEquals("y, " + sides + " sides", m.vertices[1], m.vertices[last + 1], 1);
        }
    }
}
