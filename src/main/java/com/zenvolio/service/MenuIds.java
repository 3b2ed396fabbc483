/*
 * Three distinct int constants, 2131296256 to 2131296258, in a final class that cannot be
 * instantiated.
 */
package com.zenvolio.service;

public final class MenuIds
{

	private MenuIds()
	{
	}

	public static final int clear_box = 2131296256;
	public static final int contact_select = 2131296257;
	public static final int new_message = 2131296258;
}
