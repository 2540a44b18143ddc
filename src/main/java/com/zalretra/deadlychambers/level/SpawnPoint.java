/*
 * Wraps a PrimitiveEntity as a spawn point, sharing its vectors and adding an enemy configuration
 * index.
 */
package com.zalretra.deadlychambers.level;

public class SpawnPoint extends PrimitiveEntity {
	public int enemyConfiguration;
	
	/**
	 * Leaves zbbNormalAngle, planeConstant and enemyConfiguration at 0.
	 */
	public SpawnPoint(PrimitiveEntity primitive) {
		this.origin = primitive.origin;
		this.normal = primitive.normal;
		this.radius = primitive.radius;
		this.verts = primitive.verts;
		this.id = primitive.id;
		this.type = primitive.type;
		this.scale = primitive.scale;
		this.number = primitive.number;
	}
	
	public SpawnPoint(PrimitiveEntity primitive, int enemyConfiguration) {
		this(primitive);
		this.enemyConfiguration = enemyConfiguration;
	}
}
