/*
 * Groups a looping Animation with optional lead-in and lead-out clips, takes its name from the
 * loop clip, and carries the flags AnimationManager reads for looping and step detection; every
 * constructor reads loop.name, so loop must not be null.
 */
package com.zalretra.md2;

public class AnimationSequence {
	
	public Animation leadIn;
	public Animation loop;
	public Animation leadOut;
	public boolean loops;
	public String linkGroup;
	public String name;
	public boolean steps;
	
	/**
	 * Defaults to looping, with no link group and no lead-in or lead-out.
	 */
	public AnimationSequence(Animation loop){
		this(loop, true);
	}
	
	public AnimationSequence(Animation loop, boolean loops){
		// The cast picks the (String, Animation, boolean) constructor rather than the one taking
		// two Animations.
		this((String)null, loop, loops);
	}
	
	public AnimationSequence(String linkGroup, Animation loop){
		this.linkGroup = linkGroup;
		this.loop = loop;
		this.name = loop.name;
		this.loops = true;
	}
	
	public AnimationSequence(String linkGroup, Animation loop, boolean loops){
		this.linkGroup = linkGroup;
		this.loop = loop;
		this.name = loop.name;
		this.loops = loops;
	}

	public AnimationSequence(Animation leadIn, Animation loop, Animation leadOut){
		this(null, leadIn, loop, leadOut);
	}
	
	public AnimationSequence(String linkGroup, Animation leadIn, Animation loop, Animation leadOut){
		this.linkGroup = linkGroup;
		this.leadIn = leadIn;
		this.loop = loop;
		this.name = loop.name;
		this.leadOut = leadOut;
		this.loops = true;
	}
	
	/**
	 * Sequences sharing a non-null link group match; a null group on either side never matches,
	 * even against itself.
	 */
	public boolean isInGroup(AnimationSequence other){
		if (this.linkGroup == null || other.linkGroup == null){
			return false;
		}else{		
			return this.linkGroup.equals(other.linkGroup);
		}
	}
	
	public void release(){
		linkGroup = null;
		name = null;
		leadIn = null;
		loop = null;
		leadOut = null;
	}
}
