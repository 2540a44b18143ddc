package javax.vecmath;

/**
 * Contains information for a plane.
 */
public class Plane {

    /**
     * The normal vector of the plane.
     */
    public Vector3f normal;
    
    /**
     * The origin point for the plane.
     */
    public Vector3f origin;
    
    /**
     * For a point X on the plane, it must be true that X.N = C, where C is a
     * constant.
     */
    public float constant;

    /**
     * Constant for which side of the plane a point is on.
     */
    public final static int SIDE_NEGATIVE = 0;
	
	/**
     * Constant for which side of the plane a point is on.
     */
    public final static int SIDE_NONE = 1;
	
	/**
     * Constant for which side of the plane a point is on.
     */
    public final static int SIDE_POSITIVE = 2;
    
    /**
     * Simple constructor that sets up a normal vector and a constant of 0.
     */
    public Plane() {
    	// With a zero normal and a zero constant, every point is SIDE_NONE until a normal is set.
    	normal = new Vector3f();
    	origin = new Vector3f();
    	constant = 0.0f;
    }

    public Plane(Vector3f v1, Vector3f v2, Vector3f v3){
    	this();
    	setPlanePoints(v1, v2, v3);
    	
    }
    
    /**
     * Copies the values into this plane's own vectors instead of sharing p's. origin must not be
     * null.
     */
    public void set(Plane p){
    	origin.set(p.origin);
    	normal.set(p.normal);
    	constant = p.constant;
    }
    
    /**
     * Constructor sets up a plane object using the supplied normal and
     * constant.
     * 
     * @param normal
     *            the provided normal.
     * @param constant
     *            the provided constant.
     */
    public Plane(Vector3f normal, float constant) {
    	// This constructor leaves origin null, so updateConstant, set(Plane) and setPlanePoints
    	// need an origin assigned first. The normal is stored by reference.
    	this.normal = (normal == null) ? new Vector3f() : normal;
    	this.constant = constant;
    }

    /**
     * <code>setNormal</code> sets the normal for this plane.
     * 
     * @param normal
     *            the new normal.
     */
    public void setNormal(Vector3f normal) {
    	// Stores the reference. A null normal becomes the zero vector, which makes pseudoDistance
    	// return -constant for every point.
    	this.normal =  (normal == null) ? new Vector3f() : normal;
    }

    /**
     * <code>getNormal</code> retrieves the normal of the plane.
     * 
     * @return the normal of the plane.
     */
    public Vector3f getNormal() {
    	return normal;
    }

    /**
     * <code>setConstant</code> sets the constant value for this plane.
     * 
     * @param constant
     *            the new constant value.
     */
    public void setConstant(float constant) {
    	this.constant = constant;
    }

    /**
     * <code>getConstant</code> retrieves the constant of this plane.
     * 
     * @return the constant of this plane.
     */
    public float getConstant() {
    	return constant;
    }

    /**
     * Calculates the distance from this plane to a supplied point.
     * 
     * @param point
     *            the point to check.
     * @return result negative value means the point is on the opposite side of
     *         the plane as the normal, positive value means same side of plane
     *         as normal. This is not accurate method to calculate the distance
     *         between plane and point, unless the plane is normalized.
     */
    public float pseudoDistance(Vector3f point) {
    	// This is n·p - c. For example, normal (0,0,2), constant 2 and point (0,0,3) give 4, while
    	// the true distance is 2. The two agree only when the normal has unit length.
    	return normal.dot(point)-constant;
    }

    /**
     * Calculates the distance from this plane to a point specified by x, y, and z.
     * 
     * @param x x-position of point
     * @param y y-position of point
     * @param z z-position of point
     * @return result negative value means the point is on the opposite side of
     *         the plane as the normal, positive value means same side of plane
     *         as normal. This is not accurate method to calculate the distance
     *         between plane and point, unless the plane is normalized.
     */
    public float pseudoDistance(float x, float y, float z) {
    	return normal.dot(x,y,z)-constant;
    }
    
    /**
     * Returns the side of the plane that the parameter point p resides on.
     * 
     * @param p the point to check.
     * @return SIDE_NEGATIVE, SIDE_NONE, SIDE_POSITIVE constant depending on
     *         which side of the plane p is on.
     */
    public int whichSide(Vector3f p) {
        float dis = pseudoDistance(p);

        // Only an exact zero counts as SIDE_NONE. There is no tolerance, so rounding can place
        // points on or near the plane on either side.
        if (dis < 0) {
            return SIDE_NEGATIVE;
        } else if (dis > 0) {
            return SIDE_POSITIVE;
        } else {
            return SIDE_NONE;
        }
    }

    /**
     * Returns the side of the plane that the parameter point p resides on.
     * 
     * @param x x-position of point
     * @param y y-position of point
     * @param z z-position of point
     * @return SIDE_NEGATIVE, SIDE_NONE, SIDE_POSITIVE constant depending on
     *         which side of the plane p is on.
     */
    public int whichSide(float x, float y, float z) {
        float dis = pseudoDistance(x,y,z);

        if (dis < 0) {
            return SIDE_NEGATIVE;
        } else if (dis > 0) {
            return SIDE_POSITIVE;
        } else {
            return SIDE_NONE;
        }
    }
    
    /**
     * This function calculates the plane's normal and constant from three
     * points of that plane that can not be collinear.
     * 
     * @param v1
     *            the first point in the plane, also used as the origin.
     * @param v2
     *            the second point in the plane.
     * @param v3
     *            a third point in the plane.
     */
    public void setPlanePoints(Vector3f v1, Vector3f v2, Vector3f v3) {
    	// origin takes a copy of v1, so set(Plane) and updateConstant never touch the caller's v1.
    	this.origin.set(v1);
		// The normal is the cross product of the edges v2-v1 and v3-v1. Swapping v2 and v3 flips
		// its direction, and collinear points give a zero cross product.
		normal.sub(v2, v1);
    	normal.cross(v3.x - v1.x, v3.y - v1.y, v3.z - v1.z);
		normal.normalize();
    	// Computed after normalizing, so pseudoDistance gives the true signed distance for this
    	// plane.
    	constant = normal.dot(v1);
    }

    /**
     * Updates the "constant" param of this class = normal.dot(origin)
     */
    public void updateConstant(){
    	constant = normal.dot(origin);
    }
    
    /**
     * <code>toString</code> returns the string representation of this object.
     * The form is: com.jme.math.Plane [Normal: (x, y, z) - Constant:
     * constant]
     * 
     * @return the string representation of this object.
     */
    public String toString() {
        return "com.jme.math.Plane [Normal: " + normal + " - Constant: "
                + constant + "]";
    }
}
