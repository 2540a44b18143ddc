/*
 * A mutable float 3-vector built on Tuple3f, offering length, dot and cross products, in-place
 * scaling and translation, and a triangle-normal helper that chains sub, cross and normalize on
 * fresh vectors.
 */
package javax.vecmath;

/**
 * A direction or offset in 3D space.
 */
public class Vector3f extends Tuple3f {

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        super(x, y, z);
    }

    public static float length(float x, float y, float z) {
        // Squares are summed in float before the double square root, so a component above about
        // 1.8e19 overflows the sum to infinity.
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public final float length() {
        return length(x, y, z);
    }

    public final float dot(Vector3f v) {
        return dot(v.x, v.y, v.z);
    }

    public final float dot(float vx, float vy, float vz) {
        return x * vx + y * vy + z * vz;
    }

    /**
     * this = a x b; the receiver may be a or b.
     */
    public final void cross(Vector3f a, Vector3f b) {
        set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /**
     * this = this x (vx, vy, vz).
     */
    public final void cross(float vx, float vy, float vz) {
        set(y * vz - z * vy, z * vx - x * vz, x * vy - y * vx);
    }

    /**
     * Scales to unit length in place; a zero vector becomes NaN.
     */
    public final void normalize() {
        // Example: (3, 4, 0) has length 5, so every component is multiplied by 0.2, giving (0.6,
        // 0.8, 0).
        multiply(1.0f / length());
    }

    public final void multiply(float s) {
        x *= s;
        y *= s;
        z *= s;
    }

    public final void add(float dx, float dy, float dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    /**
     * The unit normal of the triangle v1, v2, v3: (v2 - v1) x (v3 - v1).
     */
    public static Vector3f calcNormal(Vector3f v1, Vector3f v2, Vector3f v3) {
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        // Both edges start at v1, so swapping v2 and v3 flips the sign of the normal; the winding
        // order decides which side it faces.
        a.sub(v2, v1);
        b.sub(v3, v1);
        Vector3f n = new Vector3f();
        n.cross(a, b);
        n.normalize();
        return n;
    }
}
