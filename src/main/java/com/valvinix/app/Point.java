/*
 * A plain pair of floats passed to LineGraph.addNewPoints, which adds x to its running position.
 */
package com.valvinix.app;

/**
 * One sample for LineGraph: x is the step after the previous point, y the value.
 */
public class Point {
    float x, y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
