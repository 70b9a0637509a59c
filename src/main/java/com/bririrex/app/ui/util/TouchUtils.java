/*
 * Classifies the move between two touch events as horizontal or vertical by the angle of the line
 * joining them, against a tolerance in degrees given by the caller.
 */
package com.bririrex.app.ui.util;

import android.view.MotionEvent;

/**
 * 手势方向判断
 */
public class TouchUtils {

    /**
     * 两点连线与水平方向的夹角不超过 degree 度时视为水平滑动
     */
    public static boolean isHorizental(MotionEvent e1, MotionEvent e2, int degree) {
        if (e1 == null || e2 == null) {
            return false;
        }
        double dx = Math.abs(e2.getX() - e1.getX());
        double dy = Math.abs(e2.getY() - e1.getY());
        if (dx == 0 && dy == 0) {
            return false;
        }
        // Both deltas are absolute, so the angle lies between 0 and 90; dx 100 and dy 50 give
        // about 26.6 degrees, which is horizontal for a tolerance of 30.
        return Math.toDegrees(Math.atan2(dy, dx)) <= degree;
    }

    /**
     * 两点连线与竖直方向的夹角不超过 degree 度时视为竖直滑动
     */
    public static boolean isVertical(MotionEvent e1, MotionEvent e2, int degree) {
        if (e1 == null || e2 == null) {
            return false;
        }
        double dx = Math.abs(e2.getX() - e1.getX());
        double dy = Math.abs(e2.getY() - e1.getY());
        if (dx == 0 && dy == 0) {
            return false;
        }
        return Math.toDegrees(Math.atan2(dx, dy)) <= degree;
    }
}
