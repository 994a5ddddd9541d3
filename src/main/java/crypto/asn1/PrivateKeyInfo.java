/*
 * Private key container holding an a_2 algorithm, an l0_2 key and optional k_2 attributes. It is
 * built either by reading a j_2 sequence or directly from its parts. g() writes the parts back in
 * the order the sequence constructor reads them: 0, the algorithm, the wrapped key, then the
 * attributes if present.
 */
package crypto.asn1;

import java.io.IOException;
import java.util.Enumeration;

import o8.b_2;
import o8.c0_2;
import o8.c_2;
import o8.d_2;
import o8.g_2;
import o8.i0_2;
import o8.j_2;
import o8.k_2;
import o8.l0_2;
import o8.m_2;
import o8.n0_2;
import o8.r0_2;
import o8.x0_2;

import z8.a_2;

public class PrivateKeyInfo extends b_2 {

    private l0_2 privateKey;
    private a_2 algorithm;
    private k_2 attributes;

    /**
     * Reads the elements strictly in order: an i0_2 whose value must be 0, the algorithm, key
     * bytes parsed through d_2, and an optional fourth element for the attributes. A wrong
     * version, or an IOException while parsing the key, becomes IllegalArgumentException. Elements
     * of an unexpected type fail the cast with ClassCastException.
     */
    public PrivateKeyInfo(j_2 sequence) {
        Enumeration elements = sequence.n();
        if (((i0_2) elements.nextElement()).m().intValue() != 0) {
            throw new IllegalArgumentException("wrong version for private key info");
        }
        this.algorithm = new a_2((j_2) elements.nextElement());
        try {
            this.privateKey = new d_2(((g_2) elements.nextElement()).k()).n();
        } catch (IOException e) {
            throw new IllegalArgumentException("Error recoverying private key from sequence");
        }
        if (elements.hasMoreElements()) {
            this.attributes = k_2.n((m_2) elements.nextElement(), false);
        }
    }

    /**
     * Passes null attributes, so g() leaves the attributes element out.
     */
    public PrivateKeyInfo(a_2 algorithm, l0_2 privateKey) {
        this(algorithm, privateKey, null);
    }

    public PrivateKeyInfo(a_2 algorithm, l0_2 privateKey, k_2 attributes) {
        this.privateKey = privateKey;
        this.algorithm = algorithm;
        this.attributes = attributes;
    }

    public a_2 getAlgorithm() {
        return this.algorithm;
    }

    public l0_2 getPrivateKey() {
        return this.privateKey;
    }

    @Override
    public l0_2 g() {
        c0_2 v = new c_2();
        v.a(new i0_2(0));
        v.a(this.algorithm);
        v.a(new n0_2(this.privateKey));
        // The attributes go in an x0_2 built with false and 0 only when they are present, so key
        // info without attributes has three elements.
        if (this.attributes != null)
            v.a(new x0_2(false, 0, this.attributes));
        return new r0_2(v);
    }
}
