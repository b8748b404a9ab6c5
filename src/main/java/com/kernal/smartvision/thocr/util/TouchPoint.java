/*
 * Mutable pair of integer pixel coordinates, x and y.
 */
package com.kernal.smartvision.thocr.util;

public class TouchPoint {
    public int x;
    public int y;
}
