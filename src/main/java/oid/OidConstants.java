package oid;

import o8.m0_2;

/**
 * Object identifier constants built from dotted-decimal strings. The strings must stay exactly as
 * written.
 */
public interface OidConstants {
    m0_2 vendorOidA = new m0_2("1.2.392.200011.61.1.1.1.2");
    m0_2 vendorOidB = new m0_2("1.2.392.200011.61.1.1.1.3");
    m0_2 vendorOidC = new m0_2("1.2.392.200011.61.1.1.1.4");
    m0_2 vendorOidD = new m0_2("1.2.392.200011.61.1.1.3.2");
    m0_2 vendorOidE = new m0_2("1.2.392.200011.61.1.1.3.3");
    m0_2 vendorOidF = new m0_2("1.2.392.200011.61.1.1.3.4");
}
