/*
 * Millisecond durations; each product is computed in int arithmetic and fits before widening to
 * long.
 */
package k1.frame.utils;

public class Constant {

	public final static long TIME_DAY = 24 * 60 * 60 * 1000;

	public final static long TIME_HOUR = 60 * 60 * 1000;

	public final static long TIME_MINUTE = 60 * 1000;

}
