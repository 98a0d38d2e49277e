/*
 * Builds and draws stacked area polygons. recalc sizes the per-point work arrays from the data
 * view's first and last range and has ChartDrawUtil.calcStackingInfo fill them. It then calls
 * recalcStackingArea, which walks each series point by point, clips segments to the x-axis range
 * and breaks polygons at holes. A finished polygon takes its top edge from the series' stacked
 * values and its bottom edge from top_line, the pixel tops left by the series below, so series are
 * built in order from the first. defineAreaShapes splits these polygons into per-point pieces, and
 * endEdit maps a dragged stacked position back to a raw value.
 */
package com.klg.jclass.chart;

import com.klg.jclass.util.graphics.DefineShape;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

public class SAreaChartDraw extends AreaChartDraw {
    /**
     * These per-point work arrays are filled by calcStackingInfo; ywork holds one row of plotted y
     * values per series and is read through getYVals.
     */
    double ytotal[];
    double ysum[];
    double ysum_neg[];
    double ywork[][];
    JCAreaChartFormat areaFormat;
    /**
     * Axis inversion is captured at startEdit so that endEdit reads the same orientation for the
     * whole drag.
     */
    boolean editInverted=false;

    /**
     * A series of -1 refreshes seriesList from the data view; any other value reuses the cached
     * list.
     */
    public void recalc(int first, int last, int series) {
	areaFormat = dataObject.getChartFormat();

        holeValue  = dataObject.getHoleValue();  
	firstLast  = dataObject.getFirstLast(); 
        yaxis      = dataObject.getYAxis();

	if (series == -1) { 
	    seriesList = dataObject.getSeries();
	}

	if (seriesList == null)
	    return;

	int num_series= seriesList.size();

	if (num_series == 0 || firstLast == null)
	    return;
	
	// The range is inclusive: first 3 and last 7 give 5 slots.
	int numPoints = firstLast.y-firstLast.x+1;

        ytotal= new double[numPoints];
        ysum= new double[numPoints];
        ysum_neg= new double[numPoints];

        ywork= new double[num_series][numPoints];

	ChartDrawUtil.calcStackingInfo(ysum,  ysum_neg, ytotal, ywork, 
			firstLast.x, firstLast.y, seriesList,
			areaFormat.is100Percent(),
			holeValue, yaxis.dataLimits, yaxis);

	recalcStackingArea(first, last, series);
    }

    /**
     * Rebuilds polyList, which holds one Vector of AreaPolygon per series. A valid first/last with
     * an existing polyList is a partial update: it extends or reopens the last stored polygon
     * instead of rebuilding. A series of -1 walks all series; any other value walks only that
     * index.
     */
    public void recalcStackingArea(int first, int last, int series) {
	double prev_x = 0., prev_y = 0.;
	ChartDataViewSeries theSeries;
	int tmpSeries;
	int[] top_line =null;
	int[] new_top=null;
	int polyLocIndex=0;
	int polyIndex;
	boolean poly_active = false;
	int pt;

	chartDrawRecalc();

	this.fastUpdate = dataObject.getFastUpdate();
	if (fastUpdate)
            cachePlotData = true;
	else
	    cachePlotData = dataObject.getBufferPlotData();

        boolean partial = true;

        if (first < 0 || last < 0 ||
			last < first || polyList == null)
	    partial=false;

	if (series == -1) { 
	    seriesList = dataObject.getSeries();
	}

	if (seriesList == null)
	    return;

	inverted   = dataObject.getXAxis().i_vertical;
	holeValue  = dataObject.getHoleValue();
	firstLast  = dataObject.getFirstLast();
	xaxis      = dataObject.getXAxis();
        yaxis      = dataObject.getYAxis();

	if (dataObject.getXLimits() == null)
	    return;

	if (dataObject.getYLimits() == null)
	    return;

	xlim = new MinMax(dataObject.getXLimits().min,
				dataObject.getXLimits().max);

	ylim = new MinMax(dataObject.getYLimits().min,
				dataObject.getYLimits().max);
	
	dataObject.getDataBounds(xlim, ylim);

        boolean xlog_ax, ylog_ax;

        xlog_ax = xaxis.isLogarithmic();
        ylog_ax = yaxis.isLogarithmic();

	double[] yvals =null;

	dataObject.getChartType();

	// Without cached plot data, only make sure polyList exists
	if (!cachePlotData && series == -1) {
	    if (polyList == null) {
                polyList = new Vector[seriesList.size()];
	    }
	    return;
	}
	
	if (!partial) {
            polyList = new Vector[seriesList.size()];
	}

	int num_series= seriesList.size();
	// For a single series, the loop bounds give exactly one pass, at that index.
	tmpSeries = (series == -1)? 0:series;
	num_series = (series == -1)? num_series:series+1;

	while (tmpSeries < num_series) {
	    theSeries = (ChartDataViewSeries)seriesList.get(tmpSeries);
	    if (!partial) {
                polyList[tmpSeries] = null;
	    }
	    // A series with no x or y data gets no polygons, and top_line is left unchanged for the
	    // next series.
	    if (theSeries.maxXIndex() == 0 ||
				theSeries.maxYIndex() == 0) {
		tmpSeries++;
		continue;
	    }

            if (!partial) {
                first = theSeries.getFirstPoint();
                last = theSeries.getLastPoint();
                polyList[tmpSeries] = new Vector();
	    }
	    else {
		// Points already covered by stored polygons are not recomputed, so first is raised to the
		// vector's size.
		polyIndex = polyList[tmpSeries] == null ? 0 :
				polyList[tmpSeries].size();
		if (first < polyIndex)
		    first = polyIndex;
	    }
	    yvals = getYVals(theSeries);

	    prev_x = 0.; prev_y = java.lang.Double.MAX_VALUE;

	    polyLocIndex = 0;
	    poly_active=false; 

	    // When resuming mid-series, the point before first seeds the previous position so that the
	    // first new segment connects to it.
	    if (partial && first > 0) {
		prev_x = theSeries.getX(first-1);
		prev_y = yvals[first-1];

		polyLocIndex = findLastPoly(polyList[tmpSeries]);
		// Drops any polygons after the last one found so that they are rebuilt.
		polyList[tmpSeries].setSize(polyLocIndex+1);
		if (polyLocIndex >= 0) {
		    AreaPolygon tmpPoly = (AreaPolygon)
			polyList[tmpSeries].elementAt(polyLocIndex);

		    // If the previous point lies inside that polygon, the polygon is reopened by removing
		    // the bottom edge that finishAreaPolygon appended, one vertex per covered point. For
		    // example, startPoint 2 and endPoint 4 remove 3 vertices.
		    if (first-1 >= tmpPoly.startPoint &&
				first-1 <= tmpPoly.endPoint) {
			poly_active = true;	
			tmpPoly.poly.npoints -= tmpPoly.endPoint - tmpPoly.startPoint + 1;
		    }
		    else {
			polyLocIndex++;
			tmpPoly = new AreaPolygon();
			tmpPoly.series= tmpSeries;
			polyList[tmpSeries].addElement(tmpPoly);
		    }
		}
		else {
		    // With no earlier polygon, polyLocIndex is stepped past findLastPoly's result and a
		    // fresh polygon is appended; a hole before first is reset to the no-previous marker.
		    poly_active = false;
		    polyLocIndex++;
		    if (prev_x == holeValue || prev_y == holeValue ||
				prev_y == java.lang.Double.MAX_VALUE) {
			// previous point was a hole
			prev_x = 0.;
			prev_y = java.lang.Double.MAX_VALUE;
		    }

	            AreaPolygon tmpPoly = new AreaPolygon();
	            tmpPoly.series= tmpSeries;
                    polyList[tmpSeries].addElement(tmpPoly);
		}
	    }
	    else {
		AreaPolygon tmpPoly = new AreaPolygon();
		tmpPoly.series= tmpSeries;
		polyList[tmpSeries].addElement(tmpPoly);
	    }

	    // Top_line holds the top y value for each point a pixel value
            // Based on top_line, and what's in the current Polygon, we
            // determine the next bottom points.
	    new_top = initPolyTopLine(top_line, first, last);

	    // Each point extends, ends or starts a polygon. When clipAreaPolygon rejects a segment,
	    // the current polygon is finished and an empty one takes the next slot.
	    for (pt = first; pt <= last; pt++) {
		if (pt >= yvals.length)
		    continue;
		double data_x, data_y, check_y;
		data_x=theSeries.getX(pt);

	        // On logarithmic axes, non-positive values cannot be placed, so they become holes.
	        data_x = (xlog_ax && data_x <= 0.)? holeValue:data_x;
	        data_y = yvals[pt];
	        data_y = (ylog_ax && data_y <= 0.)? holeValue:data_y;

		// A hole y is replaced by the lower series' top, so at that point this series lies on the
		// one below.
		check_y = checkYValue(pt, data_x, data_y, top_line);


		poly_active=clipAreaPolygon(
                                prev_x, prev_y, data_x, check_y,
                                pt, (AreaPolygon)polyList[tmpSeries].elementAt(polyLocIndex),
                                poly_active, inverted);

		if (!poly_active &&
			((AreaPolygon)polyList[tmpSeries].elementAt(
					polyLocIndex)).poly.npoints > 0) {
		    finishAreaPolygon(
			(AreaPolygon)polyList[tmpSeries].elementAt(polyLocIndex),
				top_line, new_top, inverted);
		    polyLocIndex++;

		    AreaPolygon newpoly= new AreaPolygon();
	            newpoly.series= tmpSeries;
		    polyList[tmpSeries].addElement(newpoly);
		}

		prev_x = data_x;
		prev_y = check_y;
	    }

	    AreaPolygon curPoly = (AreaPolygon)polyList[tmpSeries].elementAt(
				polyLocIndex);
	    // An empty trailing polygon leaves a null slot at its index instead of being removed.
	    if (curPoly.poly.npoints > 0) {
		finishAreaPolygon(curPoly, top_line, new_top, inverted);
	    }
	    else
		polyList[tmpSeries].setElementAt(null, polyLocIndex);

	    // This series' tops become the base for the next series.
	    top_line = new_top;

	    tmpSeries++;

	}  // while series
    }

    /**
     * Opens a polygon with a baseline vertex at the axis origin under x1, followed by the first
     * two top vertices. finishAreaPolygon later overwrites vertex 0 to close the shape.
     */
    private void addFirstPolygonPoints(Polygon p, double x1, double y1,
			double x2, double y2) {
	int pix_x1, pix_x2;

	pix_x1 = xaxis.toPixel(x1, drawFront);
	pix_x2 = xaxis.toPixel(x2, drawFront);

	if (inverted) {
	    p.addPoint(yaxis.toPixel(yaxis.origin.value, drawFront), pix_x1);
	    p.addPoint(yaxis.toPixel(y1, drawFront), pix_x1);
	    p.addPoint(yaxis.toPixel(y2, drawFront), pix_x2);		
	}
	else {
	    p.addPoint(pix_x1, yaxis.toPixel(yaxis.origin.value, drawFront));
	    p.addPoint(pix_x1, yaxis.toPixel(y1, drawFront));
	    p.addPoint(pix_x2, yaxis.toPixel(y2, drawFront));		
	}
    }

    /**
     * Returns whether the segment from the previous point to the current point was added. A hole
     * at either end sets both locations to 1, and equal nonzero locations reject the segment. An
     * active polygon gets only the new top vertex; otherwise a new run begins at num_point-1.
     */
    private boolean clipAreaPolygon(double prev_x, double prev_y, double data_x, double data_y,
	int num_point, AreaPolygon a_poly,
	boolean poly_active, boolean invert) {

	int prev_loc, cur_loc;
	
	prev_loc = 0;
	cur_loc = 0;
	/* determine previous x point location.
	 */
	if (!poly_active) {
	    if (prev_x == holeValue || prev_y == holeValue ||
		prev_y == java.lang.Double.MAX_VALUE) {
		// treat the hole as lying outside the plot
		prev_loc = cur_loc = 1;
	    }
	    else
	        prev_loc = JCChartUtil.locateX(
				prev_x, xaxis.min.value, xaxis.max.value);
	}	

	if (cur_loc == 0) {
	    if (data_x == holeValue || data_y == holeValue ||
		data_y == java.lang.Double.MAX_VALUE) {
		// treat the hole as lying outside the plot
		prev_loc = cur_loc = 1;
	    }
	    else {
	        cur_loc = JCChartUtil.locateX(data_x, xaxis.min.value,
			xaxis.max.value);
		if (poly_active && cur_loc != 0) {
	            prev_loc = JCChartUtil.locateX(prev_x,
			xaxis.min.value, xaxis.max.value);
		}
	    }
	}

	if ((prev_loc & cur_loc) != 0 && prev_loc == cur_loc) {
	    return false;
	}

	if (poly_active) {
	    if (invert)
		a_poly.poly.addPoint(yaxis.toPixel(data_y, drawFront),
					xaxis.toPixel(data_x, drawFront));
	    else
                a_poly.poly.addPoint(xaxis.toPixel(data_x, drawFront),
					yaxis.toPixel(data_y, drawFront));
            a_poly.endPoint= num_point;
	}
	else {
	    addFirstPolygonPoints(a_poly.poly, prev_x, prev_y, data_x, data_y);
	    a_poly.startPoint= num_point-1;
	    a_poly.endPoint= num_point;
	}
	return true;
    }

    /**
     * Real values, and points whose x is a hole, pass through unchanged. A hole y becomes the
     * lower series' top at pt, converted back to data units, or the axis origin when there is no
     * lower series or pt is past its end.
     */
    protected double checkYValue(int pt, double data_x, double data_y,
		int[] top_line) {
        double new_y = data_y;

	if (data_x != holeValue && (data_y == holeValue ||
			data_y == java.lang.Double.MAX_VALUE)) {
				
	    if (top_line != null && pt < top_line.length) {
                new_y= yaxis.toData(top_line[pt]);
	    }
	    else
		// use the axis origin as the baseline
		new_y = yaxis.origin.value;
	}
	return new_y;
    }

    /**
     * Starts this series' top line as a copy of the lower series' tops, or as the origin pixel
     * everywhere when there is no lower series. finishAreaPolygon then overwrites the entries its
     * polygons cover.
     */
    protected int [] initPolyTopLine(int[] top_line, int first, int last) {
	int i;
	int[] new_top= new int[last-first+1];

        for (i=0; i < new_top.length; i++) {
	    if (top_line != null && i < top_line.length) {
		new_top[i]=top_line[i];
	    }
	    else
		new_top[i] = yaxis.toPixel(
				yaxis.origin.value, drawFront);
	}

	return new_top;
    }

    /**
     * Finds the series' row in ywork by the series' position in its parent view.
     */
    protected double[] getYVals(ChartDataViewSeries series) {
	int index= series.getParent().getSeriesIndex(series);
	return ywork[index];
    }

    /**
     * Passes false for legend whatever the caller asked.
     */
    public void draw(Graphics gc, int x, int y, boolean legend) {
	// use superclass draw
	super.draw(gc, x, y, false);
    }

    /**
     * Appends the bottom edge in reverse, from endPoint back to startPoint. Each bottom vertex
     * reuses the x of its top vertex (y when inverted) with the lower series' pixel value, and
     * then the shape is closed. With startPoint 2 and endPoint 4, the tops sit at indices 1 to 3,
     * the bottoms land at 4 to 6, and vertex 0 takes vertex 6's value.
     */
    protected void finishAreaPolygon(AreaPolygon pol, int[]top_line,
			int[]new_top, boolean invert) {

	Polygon p = pol.poly;
	int low_points = p.npoints; 
	int i = 0;
	int lp = pol.endPoint;

	while (lp >= pol.startPoint) {
	    i = low_points-1-(pol.endPoint-lp);

	    int value;

	    if (top_line == null)
		value = yaxis.toPixel(yaxis.origin.value, drawFront);
	    else 
		value= top_line[lp];
	    if (invert)
		p.addPoint(value, p.ypoints[i]);
	    else
	        p.addPoint(p.xpoints[i], value);

	    lp--;
	}

	/* Close the polygon and record the top of this series in new_top.
	 */
	if (invert)
	    p.xpoints[0]=p.xpoints[p.npoints-1];
	else
	    p.ypoints[0]=p.ypoints[p.npoints-1];
	
	int new_bs;
	
	// The top vertex for point lp is at index lp-startPoint+1, and it becomes the next series'
	// base.
	lp=pol.startPoint;
	while (lp <= pol.endPoint) {
	    new_bs= lp-pol.startPoint+1;
	    if (invert)
		new_top[lp]= pol.poly.xpoints[new_bs];
	    else
		new_top[lp]= pol.poly.ypoints[new_bs];
	    lp++;
	}

    }

    /**
     * Passes true as the third argument of the three-argument pick.
     */
    public JCDataIndex pick(Point p, int mode) {
	return pick(p, mode, true);
    }
    
    void startEdit(JCDataIndex index) {
        if (index != null && index.dataView == dataObject) {
	    editInverted = index.dataView.getXAxis().i_vertical;
	    super.startEdit(index);
	}
    }

    /**
     * Returns the pixel for the raw value being edited by applying the pointer's offset from the
     * stacked top to the series' own value. For example, a raw pixel of 200, a stacked pixel of
     * 150 and the pointer at 140 relative to r give diff 10 and a result of 190. Returns -1 for an
     * index from another view.
     */
    int endEdit(JCDataIndex index, int x, int y) {
        if (index != null && index.dataView == dataObject) {
            chartArea.drawRubberLine(prev, last);
            chartArea.drawRubberLine(last, next);
    
	    int index_y = yaxis.toPixel(index.series.getY(index.point),
					drawFront);
	    int last_y  = yaxis.toPixel(
				 getYVals(index.series)[
                    index.point - firstLast.x ] , drawFront );
	    
	    int diff = 0;
	    if (editInverted) {
		diff = (x - r.x) - last_y;
	        return index_y + diff;
	    }
    
	    diff = last_y - (y - r.y);
	    return index_y  - diff;
        }
        return -1;
    }
    
    /**
     * Splits each segment of a finished polygon at its x midpoint (y when inverted) into two
     * quadrilaterals. The left piece is tagged with point lp and the right piece with lp+1, so
     * each data point owns the area nearest to it.
     */
    protected void defineAreaShapes(DefineShape group, Graphics gc, JCFillStyle pstyle,
                            boolean inverted,
                            AreaPolygon apoly, ChartDataViewSeries series) {
	Polygon poly;
        int lp, total;
	
	poly = apoly.poly;

	// This is the vertex count excluding vertex 0: k tops plus k bottoms. Bottoms are stored in
	// reverse, so the bottom of point lp sits at index total-(lp-startPoint).
	total = (apoly.endPoint - apoly.startPoint + 1)*2;
    
        for (lp = apoly.startPoint ; lp < apoly.endPoint ; lp++) {
	
	    if (inverted == false) {
		Polygon new_poly;
		int x1, y1, x2, y2, y3, y4;
		    
		x1 = poly.xpoints[lp-apoly.startPoint+1];
		y1 = poly.ypoints[lp-apoly.startPoint+1];
		x2 = poly.xpoints[lp-apoly.startPoint+2];
		y2 = poly.ypoints[lp-apoly.startPoint+2];
    
                /*
		 *  get the next point and split the poly at its midpoint
		 */
		y3 = poly.ypoints[total-(lp-apoly.startPoint)];
		y4 = poly.ypoints[total-(lp-apoly.startPoint)-1];
		// Interpolates the top and bottom at the midpoint. For example, x1 10, x2 20, y1 100 and
		// y2 80 give slope -2, a midpoint of 15 and y_left 90.
		double slope0 = (double)(y2-y1)/(double)(x2-x1);
		double slope1 = (double)(y4-y3)/(double)(x2-x1);
		double y_data = (double)(x2-x1)/2.;
		int y_axis_mid = x1 + (int)y_data;
		int y_left = y1 - (int)(slope0*(x1-y_axis_mid));
		int y_right = y3 - (int)(slope1*(x1-y_axis_mid));
	        new_poly = new Polygon();
	        new_poly.addPoint(x1, y3);
	        new_poly.addPoint(x1, y1);
                new_poly.addPoint(y_axis_mid, y_left);
                new_poly.addPoint(y_axis_mid, y_right);
                
                group.beginShape(new JCDataIndex(lp, series));
		pstyle.fillPolygon(gc, new_poly);
		group.endShape(false);
		
	        new_poly = new Polygon();
		new_poly.addPoint(y_axis_mid, y_right);
		new_poly.addPoint(y_axis_mid, y_left);
		new_poly.addPoint(x2, y2);
		new_poly.addPoint(x2, y4);

                group.beginShape(new JCDataIndex(lp+1, series));
		pstyle.fillPolygon(gc, new_poly);
		group.endShape(false);

	    }
	    else {
		Polygon new_poly;
		int x1, y1, x2, y2, x3, x4;
		    
		x1 = poly.xpoints[lp-apoly.startPoint+1];
		y1 = poly.ypoints[lp-apoly.startPoint+1];
		x2 = poly.xpoints[lp-apoly.startPoint+2];
		y2 = poly.ypoints[lp-apoly.startPoint+2];
    
                /*
		 *  get the next point and split the poly at its midpoint
		 */
		x3 = poly.xpoints[total-(lp-apoly.startPoint)];
		x4 = poly.xpoints[total-(lp-apoly.startPoint)-1];
		// This is the same split with the roles of x and y swapped.
		double slope0 = (double)(x2-x1)/(double)(y2-y1);
		double slope1 = (double)(x4-x3)/(double)(y2-y1);
		double y_data = (double)(y2-y1)/2.;
		int y_axis_mid = y1 + (int)y_data;
		int y_left = x1 - (int)(slope0*(y1-y_axis_mid));
		int y_right = x3 - (int)(slope1*(y1-y_axis_mid));
	        new_poly = new Polygon();
	        new_poly.addPoint(x3, y1);
	        new_poly.addPoint(x1, y1);
                new_poly.addPoint(y_left, y_axis_mid);
                new_poly.addPoint(y_right, y_axis_mid);
                group.beginShape(new JCDataIndex(lp, series));
		pstyle.fillPolygon(gc, new_poly);
		group.endShape(false);
		
	        new_poly = new Polygon();
		new_poly.addPoint(y_right, y_axis_mid);
		new_poly.addPoint(y_left, y_axis_mid);
		new_poly.addPoint(x2, y2);
		new_poly.addPoint(x4, y2);
                group.beginShape(new JCDataIndex(lp+1, series));
		pstyle.fillPolygon(gc, new_poly);
		group.endShape(false);
	    }
        }
    }
}
