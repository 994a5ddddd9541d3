/*
 * Holds six shared m0_2 constants, each built from a dotted numeric identifier string; their names
 * pair three key sizes with CBC and wrap modes.
 */
package oid;

import o8.m0_2;

public interface OidConstants {
    m0_2 camellia128Cbc = new m0_2("1.2.392.200011.61.1.1.1.2");
    m0_2 camellia192Cbc = new m0_2("1.2.392.200011.61.1.1.1.3");
    m0_2 camellia256Cbc = new m0_2("1.2.392.200011.61.1.1.1.4");
    m0_2 camellia128Wrap = new m0_2("1.2.392.200011.61.1.1.3.2");
    m0_2 camellia192Wrap = new m0_2("1.2.392.200011.61.1.1.3.3");
    m0_2 camellia256Wrap = new m0_2("1.2.392.200011.61.1.1.3.4");
}
