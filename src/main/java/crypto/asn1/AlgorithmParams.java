/*
 * Subclass of b_2 that adds no fields or behavior.
 */
package crypto.asn1;

import o8.b_2;

public class AlgorithmParams extends b_2 {
}
