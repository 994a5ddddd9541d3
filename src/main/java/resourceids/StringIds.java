/*
 * Holds one fixed integer string resource id as a compile-time constant.
 */
package resourceids;

public final class StringIds {
  public static final int stringId = 0x7f0c005a;
}
