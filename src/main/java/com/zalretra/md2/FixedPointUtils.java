package com.zalretra.md2;

/**
 * 16.16 fixed point, the form the model buffers hand to GL as GL_FIXED.
 */
public class FixedPointUtils {

	/**
	 * Multiplies by 65536 and truncates toward zero: 0.5 gives 32768.
	 */
	public static int toFixed(float f){
		return (int) (f * 65536.0f);
	}
}
