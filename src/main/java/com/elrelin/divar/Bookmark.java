package com.elrelin.divar;

/**
 * One bookmarked advert: its row kindex and the advert's kindex, both 0 until set.
 */
public final class Bookmark {
	
	public int kindex = 0;
	public int adverIndex = 0;
	
	public Bookmark(){}
}
