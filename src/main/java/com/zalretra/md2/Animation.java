package com.zalretra.md2;

import java.util.ArrayList;

public class Animation {

	public int start;
	public int end;
	public int fps;
	public String name;
	
	public Model model;
	
	private static final String TAG = "Animation";
	
	/**
	 * Creates an animation covering the frames from start to end of the given model.
	 */
	public Animation(Model model, int start, int end, int fps, String name){
		this.model = model;
		this.start = start;
		this.end = end;
		this.fps = fps;		
		this.name = name;
	}
	
	/**
	 * Splits frames into consecutive runs that share a name prefix. For example, stand01, stand02,
	 * stand03, run01 gives "stand" 0-2 and "run" 3-3. A prefix that comes back later starts a
	 * second animation with the same name. An empty list yields one animation from 0 to -1 named
	 * null.
	 */
	public static ArrayList<Animation> buildAnimationsHeuristic(Model model, ArrayList<Mesh> frames, int fps){
			
		ArrayList<Animation> animations = new ArrayList<Animation>();
		
		String lastPrefix = null;
		
		int start = 0;
		
		int numFrames = frames.size();
		
		for (int i=0; i < numFrames; i++){
			
			String name = frames.get(i).name;
			
			String prefix = getPrefix(name);			
			
			/*
			 * If this is the first frame of the first animation, record
			 * the root prefix.
			 */
			if (lastPrefix == null){
				lastPrefix = prefix;
			}
		
			
			/*
			 * If the current frame's prefix doesn't match the previous prefix,
			 * then this is the first frame of the next animation.  Create
			 * an animation from 'start' to the last frame of the last
			 * animation.
			 */
			if (!prefix.equals(lastPrefix)){				
				Animation a = new Animation(model, start, i - 1, fps, lastPrefix);
				animations.add(a);
				start = i;
				lastPrefix = prefix;
			}
			
		}
		
		/*
		 * Create the final animation, from the saved starting point to
		 * the last frame of the model.
		 */
		animations.add(new Animation(model, start, numFrames - 1, fps, lastPrefix));
		
		return animations;		
	}
	
	/**
	 * Returns the characters before the first digit: "run03" gives "run", a name with no digit
	 * comes back whole, and one that starts with a digit gives "".
	 */
	public static String getPrefix(String name){
		
		int len = name.length();
		int i = 0;
		
		while (i < len){
			char c = name.charAt(i);

			if (Character.isDigit(c))
				break;
			
			i++;
		}
		
		return name.substring(0, i);
	}
	
	public String toString(){
		return name + " (" + start + "-" + end + ")";
	}
	
}
