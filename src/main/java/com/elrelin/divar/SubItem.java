package com.elrelin.divar;

/**
 * Plain holder for a named item with index and kindex.
 */
public final class SubItem {
	// name of item
	public String name = "";
	public int index = 0;
	public int kindex = 0;
}
