/*
 * Copies a PrimitiveEntity's vectors, id and type by reference and adds an areaVisible value;
 * scale and number stay 0.
 */
package com.zalretra.deadlychambers.level;

public class VisibilityPortal extends PrimitiveEntity {

	public VisibilityPortal(PrimitiveEntity primitive) {
		this.origin = primitive.origin;
		this.normal = primitive.normal;
		this.radius = primitive.radius;
		this.verts = primitive.verts;
		this.id = primitive.id;
		this.type = primitive.type;
	}
	
	public int areaVisible;
}
