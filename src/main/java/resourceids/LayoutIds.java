/*
 * Holds two fixed integer layout resource ids as compile-time constants.
 */
package resourceids;

public final class LayoutIds {
  public static final int firstLayoutId = 0x7f0600a2;
  public static final int secondLayoutId = 0x7f0600a3;
}
