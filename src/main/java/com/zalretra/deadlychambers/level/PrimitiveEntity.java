/*
 * Mutable holder for a level entity: position, normal, extent, id, type, scale, number and
 * optional vertices, with a debug toString.
 */
package com.zalretra.deadlychambers.level;

import javax.vecmath.Vector3f;

public class PrimitiveEntity {
	public static final int TYPE_FIRE = 1;
	public static final int TYPE_PORTAL = 2;
	
	public Vector3f origin;
	public Vector3f normal;
	public Vector3f radius;
	public String id;
	public int type;
	public float scale;
	public int number;
	public float zbbNormalAngle;
	public float planeConstant;
	
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("PrimitiveEntity [id=").append(id).append(", normal=").append(normal).append(", origin=").append(origin).append(", radius=").append(radius).append(", type=").append(type).append("]");
		return out.toString();
	}
	
	public Vector3f[] verts;
	
	/**
	 * Only the vector fields are cleared; id, type and numeric fields keep their values.
	 */
	public void release() {
		origin = null;
		normal = null;
		radius = null;
		verts = null;
	}
}
