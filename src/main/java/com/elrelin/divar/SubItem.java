package com.elrelin.divar;

/**
 * Plain holder for a named location: its index and the index of its parent location.
 */
public final class SubItem {
	// name of item
	public String name = "";
	public int index = 0;
	public int parentLocation = 0;
}
