/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * a linear axis. Its minimum and maximum follow the data of the views on it unless they are set;
 * toPixel maps values into the chart area's drawing area (y grows downwards).
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Rectangle;

public class JCAxis {
    /** A value of the axis and whether it is taken from the data. */
    public static class Bound {
        public double value;
        public boolean isDefault = true;
    }

    protected JCChartArea chartArea;
    protected int id;
    public boolean i_vertical;
    public boolean reversed = false;
    public Bound min = new Bound();
    public Bound max = new Bound();
    public Bound origin = new Bound();
    /** The range of the data on this axis, once computed. */
    public MinMax dataLimits = new MinMax(0, 0);

    protected JCLabelGenerator labelGenerator;
    protected int annotationMethod;
    protected boolean gridVisible = false;
    protected JCChartStyle gridStyle = new JCChartStyle(Color.lightGray);
    protected boolean editable = true;
    protected boolean visible = true;
    protected Color foreground = Color.black;
    protected JCAxisTitle title = new JCAxisTitle();
    protected int placement;
    protected JCAxis placementAxis;
    protected double placementLocation;

    public JCAxis(JCChartArea chartArea, boolean vertical, int id) {
        this.chartArea = chartArea;
        this.i_vertical = vertical;
        this.id = id;
    }

    /** Takes the defaults of the minimum, maximum and origin from the data. */
    public void recalc() {
        MinMax data = chartArea.getDataLimits(this);
        if (data != null) {
            dataLimits = data;
        }
        if (min.isDefault)
            min.value = (data == null) ? 0 : data.min;
        if (max.isDefault)
            max.value = (data == null) ? min.value + 1 : data.max;
        if (max.isDefault && max.value <= min.value)
            max.value = min.value + 1;
        origin.value = Math.max(min.value, Math.min(0, max.value));
    }

    public double getMin() {
        recalc();
        return min.value;
    }

    public void setMin(double value) {
        min.value = value;
        min.isDefault = false;
        chartArea.axisChanged();
    }

    public double getMax() {
        recalc();
        return max.value;
    }

    public void setMax(double value) {
        max.value = value;
        max.isDefault = false;
        chartArea.axisChanged();
    }

    public void setMinIsDefault(boolean isDefault) {
        min.isDefault = isDefault;
        chartArea.axisChanged();
    }

    public void setMaxIsDefault(boolean isDefault) {
        max.isDefault = isDefault;
        chartArea.axisChanged();
    }

    public boolean isLogarithmic() {
        return false;
    }

    public int toPixel(double value) {
        return toPixel(value, true);
    }

    /** The pixel of a value in the drawing area. */
    public int toPixel(double value, boolean front) {
        Rectangle r = chartArea.getDrawingArea();
        double f = (value - min.value) / (max.value - min.value);
        if (reversed)
            f = 1 - f;
        return (int) Math.round(i_vertical ? r.height - f * r.height : f * r.width);
    }

    /** The value of a pixel of the drawing area. */
    public double toData(int pixel) {
        Rectangle r = chartArea.getDrawingArea();
        double f = i_vertical ? (r.height - pixel) / (double) r.height : pixel / (double) r.width;
        if (reversed)
            f = 1 - f;
        return min.value + f * (max.value - min.value);
    }

    /** The label of a tick value. */
    public String getLabel(double value, int index) {
        if (labelGenerator != null)
            return String.valueOf(labelGenerator.makeLabel(value, index));
        return (value == Math.rint(value)) ? Long.toString((long) value) : Double.toString(value);
    }

    public void setLabelGenerator(JCLabelGenerator generator) {
        labelGenerator = generator;
        chartArea.axisChanged();
    }

    public void setAnnotationMethod(int method) {
        annotationMethod = method;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
        chartArea.axisChanged();
    }

    public JCChartStyle getGridStyle() {
        return gridStyle;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        chartArea.axisChanged();
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    public JCAxisTitle getTitle() {
        return title;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public JCAxis getPlacementAxis() {
        return placementAxis;
    }

    public void setPlacementAxis(JCAxis axis) {
        placementAxis = axis;
    }

    public double getPlacementLocation() {
        return placementLocation;
    }

    public void setPlacementLocation(double location) {
        placementLocation = location;
        chartArea.axisChanged();
    }
}
