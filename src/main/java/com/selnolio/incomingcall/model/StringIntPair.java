package com.selnolio.incomingcall.model;

/**
 * Immutable pair: both fields are final and set only once, in the constructor.
 */
public class StringIntPair {
	/**
	 * String label of the pair
	 */
	public final String label;
	
	/**
	 * Integer count of the pair
	 */
	public final int count;
	
	/**
	 * Create a new string int pair object
	 * 
	 * @param str  String label
	 * @param cnt  Integer count
	 */
	public StringIntPair(String str, int cnt) {
		label = str;
		count = cnt;
	}
}
