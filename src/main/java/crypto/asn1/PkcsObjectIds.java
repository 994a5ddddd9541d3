/*
 * Holds m0_2 constants built from dotted identifier strings under the 1.2.840.113549 arc, mainly
 * its .1 branch, with a few entries under .2 and .3. A plain field builds one identifier. A field
 * fed by a create method gets the last identifier that method builds, after the others in it have
 * been built. Interface fields are initialized in textual order, so the create methods and
 * initialize run in declaration order, once, when the interface itself is first initialized, for
 * example on the first read of one of its fields.
 */
package crypto.asn1;

import o8.m0_2;

public interface PkcsObjectIds {
    /**
     * Field names join the trailing arcs with no separators: pkcsOid111 is ...1.1.1 and
     * pkcsOid1111 is ...1.1.11. Read the string, not the name.
     */
    public static final m0_2 pkcsOid111= new m0_2("1.2.840.113549.1.1.1");
    public static final m0_2 pkcsOid112= new m0_2("1.2.840.113549.1.1.2");
    public static final m0_2 pkcsOid113= new m0_2("1.2.840.113549.1.1.3");
    public static final m0_2 pkcsOid114= new m0_2("1.2.840.113549.1.1.4");
    public static final m0_2 pkcsOid115= new m0_2("1.2.840.113549.1.1.5");
    /**
     * pkcsOid117 holds 1.2.840.113549.1.1.7. The .1.1.6 identifier is built first inside the
     * method and is not stored in any field.
     */
    public static final m0_2 pkcsOid117= createPkcsOid117();

    // Each create method builds the identifiers listed in it and keeps only the last one.
    static m0_2 createPkcsOid117() {
        new m0_2("1.2.840.113549.1.1.6");
        return new m0_2("1.2.840.113549.1.1.7");
    }

    public static final m0_2 pkcsOid118= new m0_2("1.2.840.113549.1.1.8");
    /**
     * pkcsOid1110 holds ...1.1.10. The ...1.1.9 identifier is built just before it and is not
     * kept.
     */
    public static final m0_2 pkcsOid1110= createPkcsOid1110();

    static m0_2 createPkcsOid1110() {
        new m0_2("1.2.840.113549.1.1.9");
        return new m0_2("1.2.840.113549.1.1.10");
    }

    public static final m0_2 pkcsOid1111= new m0_2("1.2.840.113549.1.1.11");
    public static final m0_2 pkcsOid1112= new m0_2("1.2.840.113549.1.1.12");
    public static final m0_2 pkcsOid1113= new m0_2("1.2.840.113549.1.1.13");
    public static final m0_2 pkcsOid1114= new m0_2("1.2.840.113549.1.1.14");
    /**
     * Here the fields leave the 1.1 branch for 1.3 and then 1.5. pkcsOid153 is declared after
     * pkcsOid154, which is harmless because each field builds its own value.
     */
    public static final m0_2 pkcsOid131= new m0_2("1.2.840.113549.1.3.1");		
    public static final m0_2 pkcsOid151= new m0_2("1.2.840.113549.1.5.1");
    public static final m0_2 pkcsOid154= new m0_2("1.2.840.113549.1.5.4");
    public static final m0_2 pkcsOid153= new m0_2("1.2.840.113549.1.5.3");
    public static final m0_2 pkcsOid156= new m0_2("1.2.840.113549.1.5.6");
    public static final m0_2 pkcsOid1510= new m0_2("1.2.840.113549.1.5.10");
    public static final m0_2 pkcsOid1511= new m0_2("1.2.840.113549.1.5.11");
    /**
     * pkcsOid22 holds 1.2.840.113549.2.2. The ...1.5.13, ...1.5.12, ...3.7 and ...3.2 identifiers
     * are built before it and are not kept.
     */
    public static final m0_2 pkcsOid22= createPkcsOid22();

    static m0_2 createPkcsOid22() {
        new m0_2("1.2.840.113549.1.5.13");
        new m0_2("1.2.840.113549.1.5.12");
        new m0_2("1.2.840.113549.3.7");
        new m0_2("1.2.840.113549.3.2");
        return new m0_2("1.2.840.113549.2.2");
    }

    /**
     * pkcsOid24 through pkcsOid211 follow under the 1.2.840.113549.2 arc, one identifier per
     * field.
     */
    public static final m0_2 pkcsOid24= new m0_2("1.2.840.113549.2.4");
    public static final m0_2 pkcsOid25= new m0_2("1.2.840.113549.2.5");
    public static final m0_2 pkcsOid27= new m0_2("1.2.840.113549.2.7");
    public static final m0_2 pkcsOid28= new m0_2("1.2.840.113549.2.8");
    public static final m0_2 pkcsOid29= new m0_2("1.2.840.113549.2.9");
    public static final m0_2 pkcsOid210= new m0_2("1.2.840.113549.2.10");
    public static final m0_2 pkcsOid211= new m0_2("1.2.840.113549.2.11");
    public static final m0_2 pkcsOid171= new m0_2("1.2.840.113549.1.7.1");
    public static final m0_2 pkcsOid172= new m0_2("1.2.840.113549.1.7.2");
    /**
     * pkcsOid191 holds ...1.9.1. The ...1.7.3 to ...1.7.6 identifiers are built first inside the
     * method, so no field here refers to them.
     */
    public static final m0_2 pkcsOid191= createPkcsOid191();

    static m0_2 createPkcsOid191() {
        new m0_2("1.2.840.113549.1.7.3");
        new m0_2("1.2.840.113549.1.7.4");
        new m0_2("1.2.840.113549.1.7.5");
        new m0_2("1.2.840.113549.1.7.6");
        return new m0_2("1.2.840.113549.1.9.1");
    }

    public static final m0_2 pkcsOid192= new m0_2("1.2.840.113549.1.9.2");
    /**
     * pkcsOid198 holds ...1.9.8, built after ...1.9.3 through ...1.9.7.
     */
    public static final m0_2 pkcsOid198= createPkcsOid198();

    static m0_2 createPkcsOid198() {
        new m0_2("1.2.840.113549.1.9.3");
        new m0_2("1.2.840.113549.1.9.4");
        new m0_2("1.2.840.113549.1.9.5");
        new m0_2("1.2.840.113549.1.9.6");
        new m0_2("1.2.840.113549.1.9.7");
        return new m0_2("1.2.840.113549.1.9.8");
    }

    /**
     * pkcsOid1916215 holds ...1.9.16.2.15, the final identifier the method builds. None of the
     * earlier .1.9 identifiers built there can be reached through a field.
     */
    public static final m0_2 pkcsOid1916215= createPkcsOid1916215();

    static m0_2 createPkcsOid1916215() {
        new m0_2("1.2.840.113549.1.9.9");
        new m0_2("1.2.840.113549.1.9.13");
        new m0_2("1.2.840.113549.1.9.14");
        new m0_2("1.2.840.113549.1.9.15");
        new m0_2("1.2.840.113549.1.9.20");
        new m0_2("1.2.840.113549.1.9.21");
        new m0_2("1.2.840.113549.1.9.22.1");
        new m0_2("1.2.840.113549.1.9.22.1");
        new m0_2("1.2.840.113549.1.9.22.2");
        new m0_2("1.2.840.113549.1.9.23.1");
        new m0_2("1.2.840.113549.1.9.16.3.9");
        new m0_2("1.2.840.113549.1.9.15.1");
        new m0_2("1.2.840.113549.1.9.15.2");
        new m0_2("1.2.840.113549.1.9.15.3");
        new m0_2("1.2.840.113549.1.9.16.2.1");
        new m0_2("1.2.840.113549.1.9.16.1.4");
        new m0_2("1.2.840.113549.1.9.16.1.9");
        new m0_2("1.2.840.113549.1.9.16.6.1");
        new m0_2("1.2.840.113549.1.9.16.6.2");
        new m0_2("1.2.840.113549.1.9.16.6.3");
        new m0_2("1.2.840.113549.1.9.16.6.4");
        new m0_2("1.2.840.113549.1.9.16.6.5");
        new m0_2("1.2.840.113549.1.9.16.6.6");
        new m0_2("1.2.840.113549.1.9.16.2.4");
        new m0_2("1.2.840.113549.1.9.16.2.11");
        new m0_2("1.2.840.113549.1.9.16.2.12");
        new m0_2("1.2.840.113549.1.9.16.2.47");
        new m0_2("1.2.840.113549.1.9.16.2.7");
        new m0_2("1.2.840.113549.1.9.16.2.14");
        return new m0_2("1.2.840.113549.1.9.16.2.15");
    }

    /**
     * ...1.9.16.2.16 and .17 are each kept in their own field, between the two create methods.
     */
    public static final m0_2 pkcsOid1916216= new m0_2("1.2.840.113549.1.9.16.2.16");
    public static final m0_2 pkcsOid1916217= new m0_2("1.2.840.113549.1.9.16.2.17");
    
    /**
     * pkcsOid1916219 holds ...1.9.16.2.19, built after ...1.9.16.2.18.
     */
    public static final m0_2 pkcsOid1916219= createPkcsOid1916219();

    static m0_2 createPkcsOid1916219() {
        new m0_2("1.2.840.113549.1.9.16.2.18");
        return new m0_2("1.2.840.113549.1.9.16.2.19");
    }
    
    /**
     * An interface cannot contain a static block, so this field's initializer is what runs
     * initialize() during interface initialization, after every field above. Its value is always
     * true.
     */
    public static final boolean initialized= initialize();

    // Builds the remaining identifiers without keeping any of them.
    static boolean initialize() {
        new m0_2("1.2.840.113549.1.9.16.2.20");
        new m0_2("1.2.840.113549.1.9.16.2.21");
        new m0_2("1.2.840.113549.1.9.16.2.22");
        new m0_2("1.2.840.113549.1.9.16.2.23");
        new m0_2("1.2.840.113549.1.9.16.2.24");
        new m0_2("1.2.840.113549.1.9.16.2.25");
        new m0_2("1.2.840.113549.1.9.16.2.26");
        new m0_2("1.2.840.113549.1.9.16.2.27");
        new m0_2("1.2.840.113549.1.9.16.5.1");
        new m0_2("1.2.840.113549.1.9.16.5.2");
        new m0_2("1.2.840.113549.1.12.10.1.1");
        new m0_2("1.2.840.113549.1.12.10.1.2");
        new m0_2("1.2.840.113549.1.12.10.1.3");
        new m0_2("1.2.840.113549.1.12.10.1.4");
        new m0_2("1.2.840.113549.1.12.10.1.5");
        new m0_2("1.2.840.113549.1.12.10.1.6");
        new m0_2("1.2.840.113549.1.12.1.1");
        new m0_2("1.2.840.113549.1.12.1.2");
        new m0_2("1.2.840.113549.1.12.1.3");
        new m0_2("1.2.840.113549.1.12.1.4");
        new m0_2("1.2.840.113549.1.12.1.5");
        new m0_2("1.2.840.113549.1.12.1.6");
        new m0_2("1.2.840.113549.1.9.16.3.6");
        new m0_2("1.2.840.113549.1.9.16.3.7");
        return true;
    }
    
}
