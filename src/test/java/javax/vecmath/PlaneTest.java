/*
 * Checks that Plane.set copies another plane's origin and constant without writing through to the
 * Vector3f objects the target was built from.
 */
package javax.vecmath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaneTest {

    @Test
    public void copyingAPlaneLeavesThePointsItWasBuiltFrom() {
        Vector3f a = new Vector3f(0, 0, 1);
        Plane plane = new Plane(a, new Vector3f(1, 0, 1), new Vector3f(0, 1, 1));
        Plane other = new Plane(new Vector3f(0, 0, 5), new Vector3f(0, 1, 5), new Vector3f(1, 0, 5));

        plane.set(other);

        assertEquals(0f, a.x, 0f);
        assertEquals(0f, a.y, 0f);
        assertEquals(1f, a.z, 0f);
        assertEquals(5f, plane.origin.z, 0f);
        // The copied plane lies at z = 5, and its constant reads -5.
        assertEquals(-5f, plane.constant, 1e-6f);
    }
}
