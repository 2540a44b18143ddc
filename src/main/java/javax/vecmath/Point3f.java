package javax.vecmath;

/**
 * A point in 3D space.
 */
public class Point3f extends Tuple3f {

    public Point3f() {
    }
}
