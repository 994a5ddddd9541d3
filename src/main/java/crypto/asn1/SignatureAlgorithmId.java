/*
 * Pairs an m0_2 algorithm identifier with optional b0_2 parameters. It implements PkcsObjectIds,
 * so those constants can be used by their simple names.
 */
package crypto.asn1;

import o8.b0_2;
import o8.b_2;
import o8.c0_2;
import o8.c_2;
import o8.l0_2;
import o8.m0_2;
import o8.q_2;
import o8.u_2;

/**
 * A signature algorithm identifier.
 */
public class SignatureAlgorithmId extends b_2 implements PkcsObjectIds {

    private m0_2 algorithm;
    private b0_2 parameters;

    public SignatureAlgorithmId(m0_2 algorithm, b0_2 parameters) {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    /**
     * Writes the algorithm first; non-null parameters follow wrapped in u_2 with 0. Unlike the
     * other structures here, it returns a q_2 rather than an r0_2.
     */
    @Override
    public l0_2 g() {
        c0_2 v = new c_2();
        v.a(this.algorithm);
        if (this.parameters != null) {
            v.a(new u_2(0, this.parameters));
        } 
        return new q_2(v);
    }

}
