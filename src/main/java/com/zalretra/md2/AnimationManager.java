package com.zalretra.md2;

import android.util.Log;

import com.zalretra.nativeutils.NativeUtils;
import com.zalretra.xyzutils.FPMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Steps a model through an AnimationSequence's lead-in, loop and lead-out parts, and exposes the
 * current pose in drawableVerts, optionally blended toward the following frame.
 */
public class AnimationManager {

	public HashMap<String,AnimationSequence> sequences;
	
	public int nextFrame;
	public AnimationSequence nextSequence;
	public int frame;
	public AnimationSequence sequence;
	public IntBuffer drawableVerts;
	public boolean leftFootStepped;
	public boolean rightFootStepped;
	public int relativeFrame;
	
	private static int LEFT_FOOT_FRAME = 2;
	private static int RIGHT_FOOT_FRAME = 7;
	
	private static int PART_LEAD_IN = 0;
	private static int PART_LOOP = 1;
	private static int PART_LEAD_OUT = 2;
	
	private int part;		
	private int frameTimeLeft;
	private IntBuffer interpolatedVerts;
	
	public static final int FRAME_DELAY = 100;
	
	private Model model;
	
	public AnimationManager(Model model){
		this.model = model;

		// Three int coordinates of four bytes per vertex, in a direct, native-order buffer because
		// it is handed to NativeUtils.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(model.vertexCount * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		interpolatedVerts = byteBuffer.asIntBuffer();

		// Seeds the buffer with frame 0 so drawableVerts holds a valid pose before the first
		// update.
		interpolatedVerts.put(model.getFrame(0).verts.duplicate());
		interpolatedVerts.position(0);
		
		drawableVerts = interpolatedVerts;
		
		sequences = new HashMap<String, AnimationSequence>();
	}
	
	public void addSequence(AnimationSequence seq){
		sequences.put(seq.name, seq);
	}
	
	public static final int KEYFRAME_FPS = 10;
	public static final String TAG = "AnimationManager";	
	
	/*
	 * Specific sequences may be requested for playback by name, as defined in the 'sequences'
	 * hashtable.  Requesting a sequence other than the current one switches to it right away.
	 */
	public void update(String sequenceName, long tickDelta, float speed, boolean interpolate){
		
		// First call: nothing is playing yet, so the requested sequence starts and the frame timer
		// is reset.
		if (sequence == null){
						
			nextSequence = sequences.get(sequenceName);
			
			if (nextSequence == null){
				Log.e(TAG, "No sequence named [" + sequenceName + "]!  Crashing now...");
			}
			
			startNextSequence();
			
			nextFrame = getNextFrame();
			frameTimeLeft = FRAME_DELAY;			
			
		}else if (sequence.name.equals(sequenceName)
				||nextSequence != null && nextSequence.name.equals(sequenceName)){
			
			// Time is scaled by speed; tickDelta 50 at speed 2 uses the whole 100 ms delay in one
			// call. At most one frame advances per call, and any overshoot is discarded when the
			// timer resets.
			frameTimeLeft -= (tickDelta * speed);

			if (frameTimeLeft <= 0){
				advanceFrame();				
				nextFrame = getNextFrame();

				frameTimeLeft = FRAME_DELAY;
			}
		}else{
			// A different sequence was requested; switch to it.
			nextSequence = sequences.get(sequenceName);
			startNextSequence();
			// frameTimeLeft is kept here, so the blend fraction carries over into the new
			// sequence.
			nextFrame = getNextFrame();
		}

		// Blend weight is the elapsed share of the frame delay; 25 ms left gives 0.75, converted
		// to fixed point.
		int fraction = FPMath.toFP((float)(FRAME_DELAY - frameTimeLeft) / (float)FRAME_DELAY);

		Model m = model;
		
		if (interpolate){
			
			// Length counts ints, three per vertex, not vertices.
			NativeUtils.interpolateVerts(m.getFrame(frame).verts, m.getFrame(nextFrame).verts, interpolatedVerts, fraction, m.vertexCount * 3);
			
			drawableVerts = interpolatedVerts;
		}else{
			// Points straight at the frame's own buffer instead of filling interpolatedVerts.
			drawableVerts = m.getFrame(frame).verts;
		}
	}
	
	public int getMaxZ(){
		return NativeUtils.getMaxZ(drawableVerts, model.vertexCount * 3);
	}
	
	/**
	 * Moves one frame within the current part. Past a part's end it moves to the loop, the
	 * lead-out, a queued sequence, or loops or holds the last loop frame.
	 */
	private void advanceFrame(){
		
		int proposedFrame = frame + 1;
		
		if (part == PART_LEAD_IN){
			
			if (proposedFrame > sequence.leadIn.end){
				// Advance to loop immediately
				
				frame = sequence.loop.start;
				part = PART_LOOP;
			}else{
				frame = proposedFrame;
			}
			
		}else if (part == PART_LOOP){
			
			if (proposedFrame > sequence.loop.end){
								
				if (nextSequence != null){
					// Advance to lead-out immediately if it's defined					

					if (sequence.leadOut != null){
						frame = sequence.leadOut.start;
						part = PART_LEAD_OUT;
					}else{
						// No lead out, start next sequence.
						startNextSequence();
					}
				}else{
					// No request for a new sequence.
					if (sequence.loops){
						// Loop the current one
						frame = sequence.loop.start;
					}else{
						// Stay on the last frame if we're not going to loop
						frame = sequence.loop.end;
					}
				}

				
			}else{
				frame = proposedFrame;

				// Step detection process
				relativeFrame = frame - sequence.loop.start;				
				if (sequence.steps){					
					if (relativeFrame == LEFT_FOOT_FRAME)
						leftFootStepped = true;
					if (relativeFrame == RIGHT_FOOT_FRAME)
						rightFootStepped = true;
				}
			}
			
		}else if (part == PART_LEAD_OUT){

			if (proposedFrame > sequence.leadOut.end){

				startNextSequence();

			}else{
				frame = proposedFrame;
			}
		}
	}
	
	/**
	 * Follows advanceFrame's rules without changing any state, to pick the frame to blend toward.
	 */
	private int getNextFrame(){
		
		int proposedFrame = frame + 1;
		
		int nFrame = proposedFrame;
		
		if (part == PART_LEAD_IN){
			
			if (proposedFrame > sequence.leadIn.end){
				// Advance to loop immediately
				
				nFrame = sequence.loop.start;				
			}else{
				nFrame = proposedFrame;
			}
			
		}else if (part == PART_LOOP){
			
			if (proposedFrame > sequence.loop.end){
								
				if (nextSequence != null){

					// Try a lead-out sequence.
					if (sequence.leadOut != null){
						nFrame = sequence.leadOut.start;						
					// Try to look for a lead-in sequence of the next sequence.
					}else if (nextSequence.leadIn != null){
						nFrame = sequence.leadIn.start;
					// No lead-in or lead-out found, move directly to the next animation.	
					}else{
						nFrame = getNextSequenceFrame();
					}
				}else{
					if (sequence.loops){
						// Loop the current one
						nFrame = sequence.loop.start;						
					}else{
						// Stay on the last frame if we're not going to loop
						nFrame = sequence.loop.end;						
					}
				}
			}else{
				nFrame = proposedFrame;				
			}
			
		}else if (part == PART_LEAD_OUT){

			if (proposedFrame > sequence.leadOut.end){

				nFrame = getNextSequenceFrame();

			}else{
				
				nFrame = proposedFrame;
			}
		}		
		
		return nFrame;
	}
	
	/**
	 * With a shared link group the next sequence keeps the same offset into its loop; frame 14 of
	 * a loop starting at 10 maps to the next loop's start plus 4. Otherwise it starts at that
	 * loop's first frame.
	 */
	private int getNextSequenceFrame(){
		int loopOffset = 0;
		
		// If the next sequence is in the same group, keep the same relative
		// frame in the new sequence.
		if (nextSequence.isInGroup(sequence)){
			loopOffset = frame - sequence.loop.start;
		}
		
		// If the relative frame is negative, start on the first frame of the next sequence.
		if (loopOffset < 0){
			loopOffset = 0;
		}
		
		return nextSequence.loop.start + loopOffset;		
	}
	
	/**
	 * Makes nextSequence current and empties the queue. Linked sequences skip the lead-in and keep
	 * their loop offset, so linked loops switch without jumping back to the start.
	 */
	private void startNextSequence(){			
		int loopOffset = 0;
		boolean callLeadIn = true;

		if (sequence != null){
			if (nextSequence.isInGroup(sequence)){
				loopOffset = frame - sequence.loop.start;
				callLeadIn = false;
			}
		}
			
		sequence = nextSequence;
		nextSequence = null;
		
		if (sequence.leadIn != null && callLeadIn ){
			
			frame = sequence.leadIn.start;
			part = PART_LEAD_IN;
		}else{
			// If the relative frame is negative, start at the first frame.
			if (loopOffset < 0)
				loopOffset = 0;
			
			frame = sequence.loop.start + loopOffset;
			part = PART_LOOP;
		}
	}

	/**
	 * Drops references only; the model and the sequences' own fields are left untouched.
	 */
	public void release(){		
		model = null;
		drawableVerts = null;
		interpolatedVerts = null;
		sequence = null;
		nextSequence = null;
		if (sequences != null){
			sequences.clear();
		}
		sequences = null;
	}
	
}
