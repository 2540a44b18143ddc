/*
 * Holds the model and texture resource ids for one boss variant of a level.
 */
package com.zalretra.deadlychambers.level;

public class EnemyBossConfiguration {
	public int modelResourceId;
	public int textureResourceId;
	
	public EnemyBossConfiguration(int modelResId, int textureResId) {
		modelResourceId = modelResId;
		textureResourceId = textureResId;
	}
}
