package com.elrelin.divar;

/**
 * Holds an index and an offset, both 0 until set.
 */
public final class Bookmark {
	
	public int index = 0;
	public int offset = 0;
	
	public Bookmark(){}
}
