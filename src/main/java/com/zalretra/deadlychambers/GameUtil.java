package com.zalretra.deadlychambers;

/**
 * Static helpers for the game's fixed-size arrays, angles and allocation-free number printing.
 */
public class GameUtil {

	/**
	 * The number of used slots: the index of the first null, or the length when the array is full.
	 */
	public static int getUsedLength(Object[] a) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == null) {
				return i;
			}
		}
		return a.length;
	}

	/**
	 * Stores e in the first null slot of a; a full array is left as it is.
	 */
	public static <T> void addToArray(T[] a, T e) {
		int i = getUsedLength(a);
		if (i < a.length) {
			a[i] = e;
		}
	}

	/**
	 * Removes the element at index, shifts the later elements down and nulls the freed slot.
	 */
	public static void removeElement(Object[] a, int index) {
		int used = getUsedLength(a);
		if (index < 0 || index >= used) {
			return;
		}
		System.arraycopy(a, index + 1, a, index, used - index - 1);
		a[used - 1] = null;
	}

	public static <T> T[] arrayCopy(T[] src, T[] dst, int n) {
		System.arraycopy(src, 0, dst, 0, n);
		return dst;
	}

	public static float fastatan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float toDegrees(float radians) {
		return (float) Math.toDegrees(radians);
	}

	public static float toRadians(float degrees) {
		return (float) Math.toRadians(degrees);
	}

	public static float distance(float x1, float y1, float z1, float x2, float y2, float z2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float dz = z2 - z1;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * The number of characters of v in decimal, a minus sign included.
	 */
	public static int getSize(int v) {
		int size = v < 0 ? 2 : 1;
		long n = Math.abs((long) v);
		while (n >= 10) {
			n /= 10;
			size++;
		}
		return size;
	}

	/**
	 * Writes the size characters of v into buf[0..size), most significant digit first.
	 */
	public static void getChars(int v, int size, char[] buf) {
		long n = Math.abs((long) v);
		for (int i = size - 1; i >= 0; i--) {
			buf[i] = (char) ('0' + n % 10);
			n /= 10;
		}
		if (v < 0) {
			buf[0] = '-';
		}
	}
}
