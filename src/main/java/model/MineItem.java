/*
 * Mutable row data with public fields, filled by whoever builds the menu and read by MineAdapter
 * when it binds a row.
 */
package model;

/**
 * One row of the "mine" menu.
 */
public class MineItem {
    public String title;
    public int iconRes;
    public boolean showArrow;
    // Shown at the right of the row when set.
    public String remark;
}
