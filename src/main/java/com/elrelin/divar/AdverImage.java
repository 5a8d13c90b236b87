/*
 * Pairs an image number with the number of the advert that owns it.
 */
package com.elrelin.divar;

public final class AdverImage {
	public int imageIndex = 0;
	public int adverIndex = 0;
}
