/*
 * Constant identifiers, each built by appending one arc to the string form of the base identifier
 * ellipticCurve, plus two taken from another class. Interface fields are implicitly public, static
 * and final. They initialize in declaration order when the interface is first used, so the base
 * has to come before everything built from it. The private static helper methods in this interface
 * need Java 9 or later.
 */
package x8;

import a9.j_2;

import o8.m0_2;

public interface SecObjectIds
{
	/**
	 * The SECG arc 1.3.132.0; the identifiers below branch from it.
	 */
	public static final m0_2 ellipticCurve = new m0_2( "1.3.132.0" );

	/**
	 * Each identifier is ellipticCurve's string form plus one more arc, so sect163k1 through secp160r1
	 * are .1 to .8 under it.
	 */
	public static final m0_2 sect163k1 = new m0_2( ellipticCurve + ".1" );
	/**
	 * These run without gaps from .2 to .8, one arc each.
	 */
	public static final m0_2 sect163r1 = new m0_2( ellipticCurve + ".2" );
	public static final m0_2 sect239k1 = new m0_2( ellipticCurve + ".3" );
	public static final m0_2 sect113r1 = new m0_2( ellipticCurve + ".4" );
	public static final m0_2 sect113r2 = new m0_2( ellipticCurve + ".5" );
	public static final m0_2 secp112r1 = new m0_2( ellipticCurve + ".6" );
	public static final m0_2 secp112r2 = new m0_2( ellipticCurve + ".7" );
	public static final m0_2 secp160r1 = new m0_2( ellipticCurve + ".8" );

	/**
	 * sect163r2 and secp224r1 must stay declared after ellipticCurve. Their create methods read
	 * it while this interface initializes, and an earlier field would see it as null.
	 */
	public static final m0_2 sect163r2 = createSect163r2();

	// The .9 and .10 identifiers are built but not kept.
	private static m0_2 createSect163r2()
	{
		new m0_2( ellipticCurve + ".9" );
		new m0_2( ellipticCurve + ".10" );
		return new m0_2( ellipticCurve + ".15" );
	}

	/**
	 * The numbering skips .11 to .14, so no field names those arcs.
	 */
	public static final m0_2 sect283k1 = new m0_2( ellipticCurve + ".16" );
	public static final m0_2 sect283r1 = new m0_2( ellipticCurve + ".17" );
	/**
	 * Arcs .18 to .21 are skipped as well.
	 */
	public static final m0_2 sect131r1 = new m0_2( ellipticCurve + ".22" );
	public static final m0_2 sect131r2 = new m0_2( ellipticCurve + ".23" );
	public static final m0_2 sect193r1 = new m0_2( ellipticCurve + ".24" );
	public static final m0_2 sect193r2 = new m0_2( ellipticCurve + ".25" );
	public static final m0_2 sect233k1 = new m0_2( ellipticCurve + ".26" );
	public static final m0_2 sect233r1 = new m0_2( ellipticCurve + ".27" );
	public static final m0_2 secp128r1 = new m0_2( ellipticCurve + ".28" );
	public static final m0_2 secp128r2 = new m0_2( ellipticCurve + ".29" );

	/**
	 * Declared before secp224r1, whose helper continues the numbering at .31.
	 */
	public static final m0_2 secp160r2 = new m0_2( ellipticCurve + ".30" );

	public static final m0_2 secp224r1 = createSecp224r1();

	// The .31 and .32 identifiers are built but not kept.
	private static m0_2 createSecp224r1()
	{
		new m0_2( ellipticCurve + ".31" );
		new m0_2( ellipticCurve + ".32" );
		return new m0_2( ellipticCurve + ".33" );
	}

	/**
	 * The last six fields take .34 to .39 in a straight run.
	 */
	public static final m0_2 secp384r1 = new m0_2( ellipticCurve + ".34" );
	public static final m0_2 secp521r1 = new m0_2( ellipticCurve + ".35" );
	public static final m0_2 sect409k1 = new m0_2( ellipticCurve + ".36" );
	public static final m0_2 sect409r1 = new m0_2( ellipticCurve + ".37" );
	public static final m0_2 sect571k1 = new m0_2( ellipticCurve + ".38" );
	public static final m0_2 sect571r1 = new m0_2( ellipticCurve + ".39" );

	//
	// Extra arcs.
	//
	public static final m0_2 secp192r1 = j_2.Z0;
	/**
	 * Like secp192r1 just above, this is read from the imported a9 class rather than built from
	 * ellipticCurve, so it does not follow the append pattern.
	 */
	public static final m0_2 secp256r1 = j_2.f1;
}
