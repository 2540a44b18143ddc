package com.zalretra.deadlychambers.level;

import android.graphics.Bitmap;

import com.zalretra.deadlychambers.collisions.LevelCollisions;
import com.zalretra.xyzutils.ModelData3D;

import javax.vecmath.Vector3f;

/**
 * Everything a loaded level holds: its script, entities, drawn areas, collisions and shadow maps.
 */
public class LevelData {

	public LevelScript levelScript;
	public Level levelEntities;
	public ModelData3D[] levelAreas;
	public LevelCollisions levelCollisions;
	public Bitmap[] shadowMaps;
	public float[] shadowMapSplits;
	public Vector3f min;
	public Vector3f max;

	public LevelData() {
	}

	/**
	 * min and max become the bounds of all the level's areas.
	 */
	public void buildMinMax() {
		min = new Vector3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		max = new Vector3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for (ModelData3D area : levelAreas) {
			if (area == null) {
				continue;
			}
			Vector3f aMin = area.findMin();
			Vector3f aMax = area.findMax();
			min.set(Math.min(min.x, aMin.x), Math.min(min.y, aMin.y), Math.min(min.z, aMin.z));
			max.set(Math.max(max.x, aMax.x), Math.max(max.y, aMax.y), Math.max(max.z, aMax.z));
		}
	}

	/**
	 * Releases what the level holds; parts that a failed load never made are skipped.
	 */
	public void release() {
		if (levelScript != null) {
			levelScript.release();
		}
		if (levelEntities != null) {
			levelEntities.release();
		}
		if (levelCollisions != null) {
			levelCollisions.release();
		}
		if (shadowMaps != null) {
			for (Bitmap b : shadowMaps) {
				if (b != null) {
					b.recycle();
				}
			}
		}
	}
}
