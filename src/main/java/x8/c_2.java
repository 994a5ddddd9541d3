package x8;

import a9.j_2;

import o8.m0_2;

public interface c_2
{
	/**
	 * The SECG arc 1.3.132.0; the identifiers below branch from it.
	 */
	public static final m0_2 a = new m0_2( "1.3.132.0" );

	/**
	 * Each identifier is a's string form plus one more arc, so b through i are .1 to .8 under a.
	 */
	public static final m0_2 b = new m0_2( a + ".1" );
	public static final m0_2 c = new m0_2( a + ".2" );
	public static final m0_2 d = new m0_2( a + ".3" );
	public static final m0_2 e = new m0_2( a + ".4" );
	public static final m0_2 f = new m0_2( a + ".5" );
	public static final m0_2 g = new m0_2( a + ".6" );
	public static final m0_2 h = new m0_2( a + ".7" );
	public static final m0_2 i = new m0_2( a + ".8" );

	/**
	 * j and v must stay declared after a. createJ and createV read a while this interface
	 * initializes, and an earlier field would see it as null.
	 */
	public static final m0_2 j = createJ();

	// The .9 and .10 identifiers are built but not kept.
	private static m0_2 createJ()
	{
		new m0_2( a + ".9" );
		new m0_2( a + ".10" );
		return new m0_2( a + ".15" );
	}

	public static final m0_2 k = new m0_2( a + ".16" );
	public static final m0_2 l = new m0_2( a + ".17" );
	public static final m0_2 m = new m0_2( a + ".22" );
	public static final m0_2 n = new m0_2( a + ".23" );
	public static final m0_2 o = new m0_2( a + ".24" );
	public static final m0_2 p = new m0_2( a + ".25" );
	public static final m0_2 q = new m0_2( a + ".26" );
	public static final m0_2 r = new m0_2( a + ".27" );
	public static final m0_2 s = new m0_2( a + ".28" );
	public static final m0_2 t = new m0_2( a + ".29" );

	public static final m0_2 u = new m0_2( a + ".30" );

	public static final m0_2 v = createV();

	// The .31 and .32 identifiers are built but not kept.
	private static m0_2 createV()
	{
		new m0_2( a + ".31" );
		new m0_2( a + ".32" );
		return new m0_2( a + ".33" );
	}

	public static final m0_2 w = new m0_2( a + ".34" );
	public static final m0_2 x = new m0_2( a + ".35" );
	public static final m0_2 y = new m0_2( a + ".36" );
	public static final m0_2 z = new m0_2( a + ".37" );
	public static final m0_2 A = new m0_2( a + ".38" );
	public static final m0_2 B = new m0_2( a + ".39" );

	//
	// Extra arcs.
	//
	public static final m0_2 C = j_2.Z0;
	public static final m0_2 D = j_2.f1;
}
