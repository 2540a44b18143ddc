package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;

import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelData;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text lines as textured quads cut from a glyph atlas built in reInit. Positions and UVs are
 * 16.16 fixed point, passed to GL as GL_FIXED.
 */
public class TextRenderer extends BaseRenderer {
	private static final String TAG = "TextRenderer";
	public static final int LONGEST_LINE=40;        // maximum line length in characters
	private IntBuffer vertBuf;		// holds the vertex data for the rendering
	private IntBuffer texBuf;		// holds the texture coordinates
	private ShortBuffer indexBuf;   // hold the indices - constant
	private Typeface typeface;      // typeface to use
	private float fontSize;         // font size for atlas
	private int horizSpacing;       // horizontal character spacing (0 = none)
	private int stroke;             // stroke size
	
	public int lineHeight;			// the line height in pixels
	private int lineHeightx;		// the line height as a fixed-point number
	private int[] tempVertArray=new int[3*4];		// storage to build the vertex array data
	private int[] tempTexArray=new int[2*4];		// storage to hold tex array data
	private char[] tickChars=new char[6];			// for drawing the tick time
	private int uvCharHeightx;		// the character height in UV coordinates
	private char[] fpsChars=new char[2];			// for drawing the fps time
	private TextAtlasElement[] atlas;		// holds the text atlas info
	private int textureId;							// id of the texture used
	
	private static final int ATLAS_TEX_WIDTH=512;		// the max width of the text atlas = POT!
	private static final int ATLAS_TEX_HEIGHT=256;		// the max height of the text atlas = POT!
	private static final int FIRST_CHAR=32;			// first character in atlas
	private static final int LAST_CHAR=127;			// end of the atlas range (exclusive)
	
	private static final boolean SHOW_TICK_DURATION=false;
	
	public TextRenderer(Context context, GL10 gl, GraphicsConfiguration gconfig, Typeface tf, float fontSize, int stroke, int horizSpacing) { 
		super(context);
		
		this.typeface=tf;
		this.fontSize=fontSize;
		// Room for 60 quads (4 vertices x 3 coords); drawTextLine writes at most LONGEST_LINE of
		// them.
		vertBuf=createDirectIntBuffer(12*60);	// 12 integers per character
		texBuf=createDirectIntBuffer(8*60);
		// Holds 6 indices for each of the LONGEST_LINE quads that generateIndices fills.
		indexBuf=createDirectShortBuffer(6*LONGEST_LINE);	// 240 shorts for 40 chars
		this.stroke=stroke;
		this.horizSpacing=horizSpacing;
		
		generateIndices();
	}
	
	// generate the default indices to be used for rendering quads
	// surface is built with tris not strips
	private void generateIndices() {
		short[] tempIndexArray=new short[6];
		((Buffer) indexBuf).clear();
		
		// Quad i owns vertices 4i..4i+3 and is split into triangles (0,1,2) and (0,2,3), matching
		// the vertex order in drawTextLine.
		for (int i=0; i<LONGEST_LINE; i++) {
			tempIndexArray[0]=(short) (i*4);
			tempIndexArray[1]=(short) (i*4+1);
			tempIndexArray[2]=(short) (i*4+2);
			
			tempIndexArray[3]=(short) (i*4);
			tempIndexArray[4]=(short) (i*4+2);
			tempIndexArray[5]=(short) (i*4+3);
			
			indexBuf.put(tempIndexArray);
		}
		((Buffer) indexBuf).position(0);
	}

	/**
	 * Must run with a current GL context before drawTextLine or measureWidth, since the atlas,
	 * lineHeight and texture are set here. Each call generates a new texture id.
	 */
	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		Paint textPaint=new Paint();
		textPaint.setTypeface(typeface);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(0xffffffff); 
        textPaint.setAntiAlias(true); 
        
        Paint strokePaint=new Paint();
        if (stroke>0) {
	        strokePaint.setTextSize(fontSize);
	        strokePaint.setTypeface(typeface);
	        strokePaint.setTextAlign(Paint.Align.LEFT);
	        strokePaint.setColor(0xff000000);
	        strokePaint.setStyle(Paint.Style.STROKE);
	        strokePaint.setStrokeWidth(stroke);
	        strokePaint.setAntiAlias(true);
        }
        
        Paint.FontMetrics fontMetrics=textPaint.getFontMetrics();
        // Ascent is negative (above the baseline), so posy-upPixels puts the baseline one ascent
        // below the cell top.
        int upPixels=(int) fontMetrics.ascent;
        // A stroke margin is added at top and bottom, e.g. ascent -20, descent 5, stroke 2 gives
        // 29.
        lineHeight=(int) (fontMetrics.descent-fontMetrics.ascent)+stroke*2;
        lineHeightx=lineHeight <<16;
        
        // Line height as a 16.16 fraction of the atlas height, e.g. 32/256*65536 = 8192.
        uvCharHeightx=(int) ((((float) (lineHeight)/ATLAS_TEX_HEIGHT))*65536);
        // ------------ first render out to an atlas ----------------
        
        char[] chars=new char[1];
        
        int posx=0;
        int posy=0;
        
        Bitmap atlasBitmap=Bitmap.createBitmap(ATLAS_TEX_WIDTH, ATLAS_TEX_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas atlasCanvas=new Canvas(atlasBitmap);
        
        // One entry per char from 32 to 126 inclusive (95 entries).
        atlas=new TextAtlasElement[LAST_CHAR-FIRST_CHAR];
       
        for (int i=FIRST_CHAR; i<LAST_CHAR; i++) { 
        	chars[0]=(char) i;
        	// The cell is the advance plus a stroke margin on each side.
        	int charWidth=(int) textPaint.measureText(chars, 0, 1)+stroke*2;
        	if (posx+charWidth > ATLAS_TEX_WIDTH) {
        		// we're at the end, new line!
        		posx=0;
        		posy+=lineHeight;
        		// Throws rather than placing rows past the bottom of the bitmap.
        		if (posy > ATLAS_TEX_HEIGHT) {
        			Log.e(TAG, "Ran out of room on the atlas!!");
        			throw new RuntimeException("Out of texture room building text atlas");
        		}
        	}
        	
        	// u and v are 16.16 fractions of the atlas size, e.g. posx 128 gives 128/512*65536 =
        	// 16384.
        	atlas[i-FIRST_CHAR]=new TextAtlasElement((int) ((((float) posx)/ATLAS_TEX_WIDTH)*65536),
        		(int) ((((float) posy)/ATLAS_TEX_HEIGHT)*65536), charWidth);
        	// now render into the texture using a clipper
        	atlasCanvas.save();
        	// use a clipper to stop the text from spewing over!
        	atlasCanvas.clipRect(posx, posy, posx+charWidth, posy+lineHeight);
        	// The outline is drawn first so the fill covers its inner half.
        	if (stroke>0) {
        		atlasCanvas.drawText(chars, 0, 1, posx+stroke, posy-upPixels+stroke , strokePaint);
        	}
        	atlasCanvas.drawText(chars, 0, 1, posx+stroke, posy-upPixels+stroke , textPaint);
        	atlasCanvas.restore();
        	posx+=charWidth;
        }
        
        Log.d(TAG, "used text atlas to "+posx+","+posy);
        
        // now create a texture ID, copy the bitmap data over and recycle
 		int[] textureIds=new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId=textureIds[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		// Only level 0 is uploaded, so the min filter must not be a mipmap mode or the texture is
		// incomplete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		
		// The texture environment is unit state, not stored with this texture, so REPLACE stays in
		// effect for later drawing.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, atlasBitmap, 0);

		// The pixels are already uploaded by texImage2D, so the bitmap is no longer needed.
		atlasBitmap.recycle();
	}

	// draw the fps counter if enabled
	public void drawDebugInfo(GL10 gl, GraphicsConfiguration gConfig, final World world) {
		final int scrWidth=gConfig.viewportWidth;
		final int scrHeight=gConfig.viewportHeight;
		
		if (gConfig.showFPS) {
			char[] chars=fpsChars;
			int fps=world.fps;
			// fpsChars holds only two digits.
			if (fps > 99) {
				fps=99;	// clamp to two digits
			}
			if (fps < 0) {
				fps=0;
			}
			int size=GameUtil.getSize(fps);
			GameUtil.getChars(fps, size, chars);
			
			drawTextLine(gl, scrWidth-(int)(30*gConfig.scale2d), scrHeight-(int) (25*gConfig.scale2d), chars, size);
		}
	}

	@Override
	public void loadLevel(GL10 gl, LevelData levelData)	throws Exception {
	}

	@Override
	public void unloadLevel(GL10 gl) {
		
	}
	
	/**
	 * Must be paired with endText. The front face stays CW after endText, because glPopMatrix
	 * restores only the matrix.
	 */
	public void startText(GL10 gl) {
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glFrontFace(GL10.GL_CW);
	}
	
	public void endText(GL10 gl) { 
		gl.glPopMatrix();
	}

	
	/**
	 * Call between startText and endText. xpos and ypos are whole pixels, shifted to 16.16 below.
	 */
	public void drawTextLine(GL10 gl, int xpos, int ypos, char[] chars, int numChars) { 
		IntBuffer vertexBuf=vertBuf;
		IntBuffer textureBuf=texBuf;
		ShortBuffer indexBuffer=indexBuf;
		((Buffer) vertexBuf).clear();
		((Buffer) textureBuf).clear();
		((Buffer) indexBuffer).clear();
		
		// The index buffer covers only LONGEST_LINE quads.
		if (numChars > LONGEST_LINE) {
			numChars=LONGEST_LINE;		// limit - 40 characters maximum in a text line
		}
		
		TextAtlasElement[] textAtlas=atlas;
		int curX=xpos<<16;
		int curY=ypos<<16;
		int heightx=lineHeightx;
		int uvHeightx=this.uvCharHeightx;
		int[] vertArray=tempVertArray;
		int[] texArray=tempTexArray;
		int c, len, uvLenx, u, v;
		int quads=0;							// glyphs written, skipped chars excluded
		TextAtlasElement elem;
		
		// the z coordinate is always zero
		vertArray[0*3+2]=0;
		vertArray[1*3+2]=0;
		vertArray[2*3+2]=0;
		vertArray[3*3+2]=0;
		
		for (int i=0; i<numChars; i++) {
			c=chars[i];
			if (c < FIRST_CHAR || c >=LAST_CHAR) {
				continue;	// skip unprintable characters
			}
			elem=textAtlas[chars[i]-FIRST_CHAR];
			
			len=elem.width<<16;						// width of this element in fixed point
			// Glyph width as a 16.16 fraction of the atlas width, e.g. 16/512*65536 = 2048.
			uvLenx=(int) ((((float) (elem.width)/ATLAS_TEX_WIDTH))*65536);
			u=elem.u;								// u coordinate in fixed point
			v=elem.v;								// v coordinate in fixed point
			//                         x,           y
			vertArray[0]=curX;     vertArray[1]=curY;
			//                         x+len,       y
			vertArray[3]=curX+len; vertArray[4]=curY;
			//                         x+len,       y+height
			vertArray[6]=curX+len; vertArray[7]=curY+heightx;
			//                         x,           y+height ( bottom left)
			vertArray[9]=curX;     vertArray[10]=curY+heightx;
			
			// fill the texture array
			texArray[0]=u;        texArray[1]=v;
			texArray[2]=u+uvLenx; texArray[3]=v;
			texArray[4]=u+uvLenx; texArray[5]=v+uvHeightx;
			texArray[6]=u;        texArray[7]=v+uvHeightx;
			
			vertexBuf.put(vertArray, 0, 12);
			textureBuf.put(texArray, 0, 8);
			quads++;
			
			// Advance by glyph width plus spacing, both converted to 16.16.
			curX+=len+(horizSpacing<<16);
			
		}
		
		((Buffer) vertexBuf).position(0);
		((Buffer) textureBuf).position(0);
		
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, textureBuf);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuf);
		gl.glDrawElements(GL10.GL_TRIANGLES, quads*6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	// measure the width of a series of chars, skipping those drawTextLine skips
	public int measureWidth(char[] chars, int numChars) { 
		int width=0;
		TextAtlasElement[] textAtlas=atlas;
		for (int i=0; i<numChars; i++) {
			if (chars[i] < FIRST_CHAR || chars[i] >= LAST_CHAR) {
				continue;	// unprintable, not drawn
			}
			TextAtlasElement elem=textAtlas[chars[i]-FIRST_CHAR];
			width+=elem.width+horizSpacing;
		}
		return width;
	}

	@Override
	public void release() {
		typeface=null;
		atlas=null;
		vertBuf=null;
		texBuf=null;
		
	}
	
	// to track the atlas
	private class TextAtlasElement { 
		public int u,v;		// left and top u and v within the atlas (fixed number)
		public int width;	// width of the character
		
		public TextAtlasElement(int u, int v, int width) { 
			this.u=u;
			this.v=v;
			this.width=width;
		}
	}
	
}
