package javax.vecmath;

/**
 * A triple of floats, the common base of points and vectors.
 */
public abstract class Tuple3f {

    public float x;
    public float y;
    public float z;

    public Tuple3f() {
    }

    public Tuple3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Takes the first three values; a fourth (homogeneous) one is ignored.
     */
    public final void set(float[] t) {
        x = t[0];
        y = t[1];
        z = t[2];
    }

    public final void set(Tuple3f t) {
        x = t.x;
        y = t.y;
        z = t.z;
    }

    public final void add(Tuple3f t) {
        x += t.x;
        y += t.y;
        z += t.z;
    }

    public final void add(Tuple3f a, Tuple3f b) {
        set(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public final void sub(Tuple3f t) {
        x -= t.x;
        y -= t.y;
        z -= t.z;
    }

    /**
     * this = a - b; the receiver may be a or b.
     */
    public final void sub(Tuple3f a, Tuple3f b) {
        set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
