/*
 * Holds a model's frames in order, plus named animations that are frame ranges within them,
 * derived from frame names when built from meshes.
 */
package com.zalretra.md2;

import android.util.Log;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Model {
	
	public static final String TAG = "Model";
	public ArrayList<Mesh> frames;
	public int vertexCount;
	public int indexCount;
	public ArrayList<Animation> animations;
	public ShortBuffer indexBuffer;
	public IntBuffer texBuffer;
	

	public Model(){
		frames = new ArrayList<Mesh>();
		animations = new ArrayList<Animation>();
	}
	
	public Model(Mesh m){
		this(new Mesh [] { m });
	}
	
	public Model(Mesh [] m){
		
		// Runs first so the frame and animation lists exist before frames are added.
		this();		

		for (int i=0; i < m.length; i++){		
			frames.add(m[i]);
		}
		
		// Splits frames by name prefix at 15 fps: "run1","run2","jump1" give run (0-1) and jump
		// (2-2).
		animations = Animation.buildAnimationsHeuristic(this, frames, 15);
		
	}
	
	public Mesh getFrame(int ix){
		return frames.get(ix);
	}
	
	public int getFrameCount(){
		return frames.size();
	}
	
	public Animation getAnimation(int ix){
		return animations.get(ix);
	}
	
	public int getAnimationCount(){
		return animations.size();
	}
	
	/**
	 * Linear scan returning the first animation whose name matches exactly.
	 */
	public Animation getAnimation(String name){		
		
		final ArrayList<Animation> gotAnimations = animations;
		
		int size = gotAnimations.size();
		
		for (int i=0; i < size; i++){
			if (gotAnimations.get(i).name.equals(name))
				return gotAnimations.get(i);
		}
		
		Log.w(TAG, "Animation not found [" + name + "]");
		// An unknown name falls back to the first animation; an empty list throws.
		return gotAnimations.get(0); //DefaultAnimation
	}
	
	/**
	 * Drops only the index and texture-coordinate buffers; frames and animations stay.
	 */
	public void release(){
		indexBuffer = null;
		
		texBuffer = null;
	}
	
}
