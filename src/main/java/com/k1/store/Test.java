/*
 * Provides a static run method that takes no arguments and returns nothing.
 */
package com.k1.store;

public class Test {
	public static void run(){
	}
}
