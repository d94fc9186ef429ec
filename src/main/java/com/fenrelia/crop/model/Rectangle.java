/*
 * Holds whole-pixel bounds built from fractional ones.
 */
package com.fenrelia.crop.model;

/**
 * An area of an image in whole pixels.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public static Rectangle buildRectangle(double x, double y, double width, double height) {
        Rectangle rect = new Rectangle();
        rect.x = (int) x;
        rect.y = (int) y;
        // Width comes from truncating the far edge rather than the width itself, so neighbouring
        // rectangles share an edge with no gap. For example, x 30.5 with width 69.5 gives x 30 and
        // width 70.
        rect.width = (int) (x + width) - rect.x;
        rect.height = (int) (y + height) - rect.y;
        return rect;
    }
}
