package com.torsato.shared.util;

public final class R
{
	public static final class string
	{
		public static final int up_arrow = 2131034112;
	}
}
