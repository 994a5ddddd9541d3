/*
 * Holds the components of an RSA private key and writes them out through g() as one r0_2. The
 * version is always 0 because the field is never reassigned. The constructor stores its eight
 * BigInteger arguments as given, without checking them.
 */
package crypto.asn1;

import java.math.BigInteger;

import o8.b_2;
import o8.c0_2;
import o8.c_2;
import o8.i0_2;
import o8.j_2;
import o8.l0_2;
import o8.r0_2;

public class RsaPrivateKeyStructure extends b_2 {

    /**
     * Set only here and never changed, so g() always writes 0 as the first element.
     */
    private int version = 0;

    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger prime1, prime2, exponent1, exponent2, coefficient;
    private j_2 attributes = null;

    /**
     * The parameter order matches the order in which g() writes the values: modulus, public
     * exponent, private exponent, the two primes, the two exponents, then the coefficient.
     */
    public RsaPrivateKeyStructure(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
                                  BigInteger prime1, BigInteger prime2,
                                  BigInteger exponent1, BigInteger exponent2,
                                  BigInteger coefficient) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.prime1 = prime1;
        this.prime2 = prime2;
        this.exponent1 = exponent1;
        this.exponent2 = exponent2;
        this.coefficient = coefficient;
    }

    /**
     * Reads each value through its getter instead of the field, so a subclass that overrides a
     * getter changes what is written. Keep this order in step with any code that reads the
     * structure back by position.
     */
    @Override
    public l0_2 g() {
        c0_2 ret = new c_2();

        ret.a(new i0_2(this.version));
        ret.a(new i0_2(getModulus())); 
        ret.a(new i0_2(getPublicExponent()));
        ret.a(new i0_2(getPrivateExponent()));

        ret.a(new i0_2(getPrime1()));
        ret.a(new i0_2(getPrime2()));

        ret.a(new i0_2(getExponent1()));
        ret.a(new i0_2(getExponent2()));
        ret.a(new i0_2(getCoefficient()));

        if (this.attributes != null) {
            ret.a(this.attributes);
        }

        return new r0_2(ret);
    }

    public BigInteger getCoefficient() {
        return this.coefficient;
    }

    public BigInteger getExponent1() {
        return this.exponent1;
    }

    public BigInteger getExponent2() {
        return this.exponent2;
    }

    public BigInteger getModulus() {
        return this.modulus;
    }

    public BigInteger getPrime1() {
        return this.prime1;
    }

    public BigInteger getPrime2() {
        return this.prime2;
    }

    public BigInteger getPrivateExponent() {
        return this.privateExponent;
    }

    public BigInteger getPublicExponent() {
        return this.publicExponent;
    }

}
