/*
 * Wraps a BigInteger in a two-element structure built once in the constructor. The first element
 * is the integer 1, the second is the value's bytes with a leading zero byte removed. g returns
 * that stored structure.
 */
package x8;

import java.math.BigInteger;

import o8.c0_2;
import o8.i0_2;
import o8.j_2;
import o8.l0_2;
import o8.n0_2;
import o8.r0_2;

public class EcPrivateKeyStructure extends o8.b_2
{
	private j_2 sequence ;

	public EcPrivateKeyStructure( final BigInteger integer )
	{
		// Drop the leading sign byte so only the magnitude bytes are stored.
		byte[] encodedInteger = integer.toByteArray();
		// 255 gives bytes 00 FF, stored as FF. Zero gives 00 and leaves an empty array. Negative
		// values are kept whole.
		if ( encodedInteger[0] == 0 )
		{
			// One byte shorter than the encoding, so 128 encodes as 00 80 and is kept as the
			// single byte 80.
			final byte[] tmpInteger = new byte[encodedInteger.length - 1];
			System.arraycopy( encodedInteger, 1, tmpInteger, 0,
					tmpInteger.length );
			encodedInteger = tmpInteger;
		}

		final c0_2 content = new o8.c_2();
		// Elements are added in this fixed order: the 1 first, then the magnitude bytes.
		content.a( new i0_2( 1 ) );
		content.a( new n0_2( encodedInteger ) );

		sequence = new r0_2( content );
	}


	/**
	 * Returns the same object on every call.
	 */
	@Override
    public l0_2 g() {
		return sequence;
	}
}
