/*
 * Holds two fixed integer drawable resource ids as compile-time constants.
 */
package resourceids;

public final class DrawableIds {
  public static final int firstDrawableId = 0x7f10009c;
  public static final int secondDrawableId = 0x7f1000d5;
}
