/*
 * Scales an int by a double factor or divisor and rounds the result to the nearest int, with
 * halves rounded away from zero.
 */
package com.klg.dratafen.graph;

public class GraphUtils {

	private static int roundDouble(double r) {
		// The cast truncates toward zero after 0.5 is added or subtracted, so 2.5 gives 3 and -2.5
		// gives -3.
		if (r > 0.0) {
			return (int) (r + 0.5);
		} else {
			return (int) (r - 0.5);
		}
	}

	public static final int divide(int value, double divisor) {
		return roundDouble(value / divisor);
	}

	public static final int multiply(int value, double factor) {
		return roundDouble(factor * value);
	}
}
