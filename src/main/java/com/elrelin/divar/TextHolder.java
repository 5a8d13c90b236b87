/*
 * Holds a text and a detail string; the constructor sets only text.
 */
package com.elrelin.divar;

public final class TextHolder
{
	public String text= "";
	public String detail= "";
	
	public TextHolder(String setText)
	{
		text= setText;
	}
}
