package crypto.asn1;

import o8.b_2;
import o8.c0_2;
import o8.c_2;
import o8.l0_2;
import o8.r0_2;
import o8.z_2;

import z8.a_2;

public class SubjectPublicKeyInfo extends b_2 {

    protected AlgorithmParams parameters;
    protected a_2 algorithm;
    protected z_2 subjectPublicKey;

    /**
     * Adds algorithm and subjectPublicKey in this fixed order, the structure's two fields.
     */
    @Override
    public l0_2 g() {
        c0_2 v = new c_2();    
        v.a(algorithm);		
        v.a(subjectPublicKey);
        return new r0_2(v);
    }

}
