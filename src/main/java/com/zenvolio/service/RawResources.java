/*
 * Four consecutive int constants, 2131361792 through 2131361795, held in a final class whose
 * private constructor prevents instances.
 */
package com.zenvolio.service;

public final class RawResources
{

	private RawResources()
	{
	}

	public static final int activities = 2131361792;
	public static final int alertoverspeed = 2131361793;
	public static final int ding = 2131361794;
	public static final int notify = 2131361795;
}
