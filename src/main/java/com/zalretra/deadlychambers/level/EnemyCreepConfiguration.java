/*
 * Stores one creep type's stats as level scripts define them: model and skin indices, speed, hit
 * points, damage and material resistance. The constructor takes the projectile number before
 * damage and sets usesProjectiles from it.
 */
package com.zalretra.deadlychambers.level;

public class EnemyCreepConfiguration {
	public int modelNumber;
	public int textureNumber;
	public int speed;
	public int hp;
	public int damage;
	public int materialResistance;
	public boolean usesProjectiles;
	public int projectileConfigNumber;
				
	public EnemyCreepConfiguration(int modelNumber,
			int textureNumber, int speed, int hp, int projectileConfigNumber, int damage, int materialResistance) {

		this.modelNumber = modelNumber;
		this.textureNumber = textureNumber;
		this.speed = speed;
		this.hp = hp;
		
		// -1 means the creep has no projectile attack
		if (projectileConfigNumber == -1) {
			usesProjectiles = false;
		} else {
			usesProjectiles = true;
			// When -1 is passed, projectileConfigNumber keeps its default 0, so check
			// usesProjectiles before reading it.
			this.projectileConfigNumber = projectileConfigNumber;		
		}
		
		this.damage = damage;
		this.materialResistance = materialResistance;
	}
}
