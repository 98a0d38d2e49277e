/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the pie data a Picker carries; this stand-in draws no pie charts, so it holds nothing.
 */
package com.klg.jclass.chart;

public class PieData {
}
