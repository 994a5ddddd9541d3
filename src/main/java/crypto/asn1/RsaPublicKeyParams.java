/*
 * Holds an RSA modulus and public exponent, with an optional version, each wrapped in i0_2 at
 * construction. g() writes them out in that order.
 */
package crypto.asn1;

import java.math.BigInteger;

import o8.b_2;
import o8.c0_2;
import o8.c_2;
import o8.i0_2;
import o8.l0_2;
import o8.r0_2;

public class RsaPublicKeyParams extends b_2 {

    i0_2 modulus;
    i0_2 publicExponent;
    i0_2 version;

    /**
     * A version of 0 is stored as null, so g() writes only two elements. Any other value, for
     * example 1, adds a third element after the exponent.
     */
    public RsaPublicKeyParams(BigInteger modulus, BigInteger publicExponent, int version) {
        this.modulus = new i0_2(modulus);
        this.publicExponent = new i0_2(publicExponent);
        this.version = version != 0 ? new i0_2(version) : null;
    }



    @Override
    public l0_2 g() {
        c0_2 v = new c_2();    
        v.a(this.modulus);
        v.a(this.publicExponent);		
        if (getVersion() != null) {
            v.a(this.version);
        }
        return new r0_2(v);
        
    }

    /**
     * Returns null instead of 0 when no version is stored. g() relies on this null to decide
     * whether to write the version.
     */
    public BigInteger getVersion() {
        if (null == this.version) {
            return null;
        }
        return this.version.l();
    }



}
