/*
 * Holds one user table row: mobile, email, and kindex kept as rowIndex.
 */
package com.elrelin.divar;

public final class UserRecord
{
	public String mobile= "";
	public String email= "";
	public int rowIndex= 0;
}
