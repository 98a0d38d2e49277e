/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the polygon of one area of a series and the points it covers.
 */
package com.klg.jclass.chart;

import java.awt.Polygon;

public class AreaPolygon {
    public Polygon poly = new Polygon();
    public int series;
    public int startPoint;
    public int endPoint;
}
