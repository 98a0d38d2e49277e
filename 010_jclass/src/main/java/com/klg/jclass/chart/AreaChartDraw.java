/*
 * Builds and paints filled area shapes for every series of a chart data view, turning data values
 * into pixels through the view's x and y axes. recalc walks each series point by point and stores
 * the result in polyList as AreaPolygon entries: holes and out-of-range segments split an area
 * into separate polygons, and each polygon is closed down to the y-axis origin. draw fills those
 * polygons with the series fill style, rebuilding one series at a time when plot data is not
 * cached. pick and unpick map between screen points and data points, and startEdit, showEdit and
 * endEdit share prev, next, last and r, so startEdit must run first. Subclasses can reshape the
 * values through getYVals, checkYValue and initPolyTopLine.
 */
package com.klg.jclass.chart;

import com.klg.jclass.util.graphics.DefineShape;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public
class AreaChartDraw extends ChartDraw {

    protected Point         firstLast   = null;
    /**
     * Refreshed from the data view at the start of each draw and passed to every polygon fill, so
     * outline changes take effect on the next paint.
     */
    JCLineStyle             outlineStyle = null;
    /**
     * New MinMax copies of the view's limits are made in each recalc before they go to
     * getDataBounds, so that call never receives the view's own limit objects.
     */
    protected MinMax        xlim        = null;
    protected MinMax        ylim        = null;
    /**
     * One Vector per series index. Each entry is an AreaPolygon, or null when a series' last
     * polygon ended up empty. A slot is null when its series had no data, and it is also nulled
     * after an uncached draw.
     */
    protected Vector        polyList[];

    static final int XINSIDE  = 1;
    static final int XBYX1    = 2;
    static final int XBYX2    = 3;
    static final int YINSIDE  = 10;
    static final int YBYTOP   = 11;
    static final int YBYORIGIN= 12;

    /**
     * Edit-band state: prev and next are screen points set by startEdit, and last is the dragged
     * point, which stays null until the first showEdit.
     */
    Point prev = null;
    Point next = null;
    Point last = null;
    /**
     * Drawing area captured by startEdit; showEdit and endEdit use its origin to convert between
     * screen and axis pixels.
     */
    Rectangle r = null;

    /**
     * Running best candidate for one pick. minDist starts at Double.MAX_VALUE so that the first
     * valid point is accepted; if no valid point is seen, pointIndex stays -1 and series stays
     * null.
     */
    protected class PickInfo {
        double              minDist = Double.MAX_VALUE;
        int                 pointIndex = -1;
        int                 seriesIndex = -1;
        ChartDataViewSeries series = null;
    }

    /**
     * Full rebuild of every series; -1 for both bounds means there is no point range.
     */
    public void recalc() {
	recalc( -1,-1, -1 );
    }

    /**
     * Rebuilds every series, but only from firstPoint on when polygons already exist (see the
     * three-argument form).
     */
    public void recalc( int firstPoint, int lastPoint ) {
	recalc( firstPoint, lastPoint, -1 );
    }

    /**
     * Does a partial rebuild only when both bounds are non-negative, lastPoint is not below
     * firstPoint and polyList already exists; otherwise it discards and rebuilds. seriesNum -1
     * refreshes seriesList and processes every series, while any other value rebuilds only that
     * one series, which is how draw rebuilds a series when caching is off.
     */
    public void recalc( int firstPoint, int lastPoint, int seriesNum ) {
	super.recalc();

	fastUpdate = dataObject.getFastUpdate();
	// Fast update always turns caching on, because a partial recalc can only extend polygons that
	// were kept from the last pass.
	if ( fastUpdate ) {
	    cachePlotData = true;
        } else {
            cachePlotData = dataObject.getBufferPlotData();
        }

        boolean partialRecalc = false;
        if ( firstPoint >= 0 && lastPoint >= 0 &&
             lastPoint >= firstPoint && polyList != null ) {
            partialRecalc = true;
        }

        // With a single series requested, the seriesList from the previous full call is reused as
        // is.
        if ( seriesNum == -1 ) {
	    seriesList = dataObject.getSeries();
        }
	if ( seriesList == null )
	    return;

	inverted = dataObject.getXAxis().i_vertical;
	holeValue = dataObject.getHoleValue();
	firstLast = dataObject.getFirstLast();
	xaxis = dataObject.getXAxis();
	yaxis = dataObject.getYAxis();
	// With either limit missing, the method returns before touching polyList, so the old polygons
	// stay in place.
	if (dataObject.getXLimits()==null) {
	    return;
	}
	if (dataObject.getYLimits()==null) {
	    return;	
	}
	xlim = new MinMax( dataObject.getXLimits().min,
                           dataObject.getXLimits().max );
        ylim = new MinMax( dataObject.getYLimits().min,
                           dataObject.getYLimits().max );
	dataObject.getDataBounds( xlim, ylim );

	boolean xlog = xaxis.isLogarithmic();
	boolean ylog = yaxis.isLogarithmic();
	dataObject.getChartType();

// Dynamic recalc, caching wasn't enabled, polyList is null by default
	if ( ! cachePlotData && seriesNum == -1 ) {
            if ( polyList == null ) {
	        polyList = new Vector[seriesList.size()];
            }
	    return;
	}

        // A full rebuild drops every earlier polygon list.
        if ( ! partialRecalc ) {
	    polyList = new Vector[seriesList.size()];
        }

        // topLine is built per series, and each series passes it on as prevTopLine of the next.
        // For the first series in the range prevTopLine is null, and the base initPolyTopLine
        // returns an empty array.
        int[] topLine = null;
        int[] prevTopLine = null;

        // Series range to rebuild: all series, or the single series seriesNum.
        int si, ei;
        if ( seriesNum == -1 ) {
            si = 0;
            ei = seriesList.size();
        } else {
            si = seriesNum;
            ei = seriesNum + 1;
        }

// for each series we generate a list of polygons to represent the series. This
// list is built by looping through each data point in the series.
//
// Note the polygons are stored in a Vector; an empty last polygon is replaced
// by "null". When drawing, elementAt(idx) is called for each of the polygons
// of a series and null entries are skipped.
      for ( int s = si; s < ei; s++ ) {

	ChartDataViewSeries ds = (ChartDataViewSeries)seriesList.get(s);

        if ( ! partialRecalc ) {
	    polyList[s] = null;
        }
	// A series with no x or no y values gets no polygons; in a full rebuild its slot stays null.
	if ( ds.maxXIndex() == 0 || ds.maxYIndex() == 0 ) {
	    continue;
	}

	if ( ! partialRecalc ) {
	    firstPoint = ds.getFirstPoint();
	    lastPoint = ds.getLastPoint();
	    polyList[s] = new Vector();
        } else {
	    // The start index is compared with the number of stored polygon entries. Example: with 3
	    // entries and firstPoint 1, the rebuild starts at point 3.
	    int npolys = ( polyList[s] == null ) ? 0 : polyList[s].size();
            int start = firstPoint;
	    if ( start < npolys ) {
		start = npolys;
		firstPoint = start;
	    }
        }

	// Hole y values, and non-positive ones on a log axis, come back as Double.MAX_VALUE, so the
	// tests below check both holeValue and MAX_VALUE.
	double [] yValues = getYVals( ds );
	// Treating the point before the first as a hole makes the first valid point start a new
	// polygon.
	double prevx = holeValue;
	double prevy = Double.MAX_VALUE;
	boolean crossed = false;

	// need to check if previous value crossed
	int pi = 0;
	// To continue after earlier points, the previous point's values are restored and trailing null
	// entries are cut with setSize. If that point lies inside the last polygon, the polygon is
	// reopened; otherwise a new empty polygon is appended.
	if ( partialRecalc && firstPoint > 0 ) {
	    prevx = ds.getX( firstPoint-1 );
	    prevy = yValues[firstPoint-1];       

	    pi = findLastPoly( polyList[s] );
	    polyList[s].setSize( pi+1 );
	    // findLastPoly returns -1 for an empty list, so poly is null and crossed is false. pi then
	    // becomes 0, and the new polygon lands at index 0 after setSize(0).
	    AreaPolygon poly = ( pi >= 0 ) ? (AreaPolygon)polyList[s].elementAt( pi ) : null;
	    crossed = poly != null && firstPoint-1 >= poly.startPoint &&
		      firstPoint-1 <= poly.endPoint;
	    if ( crossed ) {
                // remove the closing vertices so the polygon can be continued
		poly.poly.npoints -= 2;
	    } else {
		pi++;
		AreaPolygon nPoly = new AreaPolygon();
		nPoly.series = s;
		polyList[s].addElement( nPoly );
	    }
	} else {

	    AreaPolygon nPoly = new AreaPolygon();
	    nPoly.series = s;
	    polyList[s].addElement( nPoly );
        }

	topLine = initPolyTopLine( prevTopLine, firstPoint, lastPoint );

	for ( int i = firstPoint; i <= lastPoint; i++ ) {
	    // The x data may be longer than the y data; points without a y value are skipped.
	    if ( i >= yValues.length ) {
		continue;
	    }
	    double dx = ds.getX(i);
	    // A non-positive x on a log axis cannot be placed, so it is treated as a hole.
	    if ( xlog && dx <= 0 ) {
		dx = holeValue;
	    }
	    double dy = yValues[i];
	    if ( ylog && dy <= 0 ) {
		dy = holeValue;
	    }
	    dy = checkYValue( i, dx, dy, prevTopLine );

	    // Values of the following point. Double.MIN_VALUE in holex means there is no following
	    // point, because i is the last in the range or past the y data.
	    double holex= Double.MIN_VALUE;
	    double holey= Double.MIN_VALUE;
	    if ( i < lastPoint && i+1 < yValues.length ) {
		holex = ds.getX(i+1);
		holey = yValues[i+1];
	    }

	    AreaPolygon currPoly = (AreaPolygon)polyList[s].elementAt(pi);

// previous x value was a hole, the current point is valid
	    if ( prevx == holeValue && dx != holeValue &&
		 dy != holeValue && dy != Double.MAX_VALUE ) {
		// The next x is valid but the next y is a hole, so this point stands alone. It is drawn as
		// a flat step from dx to halfway toward the next x, then closed. Example: dx 2 and holex 4
		// give dd 1, a block from x 2 to 3.
		if ( holex != holeValue &&
		     ( holey == holeValue || holey == Double.MAX_VALUE ) ) {
		    double dd = getDelta2( dx, holex );
		    int p1 = xaxis.toPixel( dx, drawFront );
		    int p2 = xaxis.toPixel( dx+dd, drawFront );
		    if ( inverted ) { // first add first point
			currPoly.poly.addPoint( yaxis.toPixel(yaxis.origin.value,
							      drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p2 );
		    } else {
			currPoly.poly.addPoint( p1,              yaxis.toPixel( yaxis.origin.value, drawFront ) );
			currPoly.poly.addPoint( p1,              yaxis.toPixel( dy, drawFront ) );
			currPoly.poly.addPoint( p2,              yaxis.toPixel( dy, drawFront ) );
		    }
		    currPoly.startPoint = i;
		    currPoly.endPoint = i;

// finish the current polygon and start a new polygon
		    finishAreaPolygon( currPoly, prevTopLine, topLine,
				       inverted, (dx+dd) );
		    pi++;
		    currPoly = new AreaPolygon();
		    currPoly.series = s;
		    polyList[s].addElement(currPoly);
		} else if ( holex != holeValue && holex != Double.MIN_VALUE ) {

		    int p1 = xaxis.toPixel( dx, drawFront );
	       
		    if ( inverted ) { // first add first point
			currPoly.poly.addPoint( yaxis.toPixel(yaxis.origin.value,
							      drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(holey, drawFront), xaxis.toPixel(holex, drawFront) );
		    } else {
			currPoly.poly.addPoint( p1,              yaxis.toPixel( yaxis.origin.value, drawFront ) );
			currPoly.poly.addPoint( p1,              yaxis.toPixel( dy, drawFront ) );
			currPoly.poly.addPoint( xaxis.toPixel(holex, drawFront),        yaxis.toPixel( holey, drawFront ) );
		    }
		    currPoly.startPoint = i;
		    currPoly.endPoint = i+1;
		    i++;
		    prevx = holex;
		    prevy = holey;
		    crossed = true;
		    continue;
	       
		}
	    } else if ( prevx != holeValue &&
			( prevy == holeValue || prevy == Double.MAX_VALUE ) &&
			dx != holeValue && dy != holeValue &&
			dy != Double.MAX_VALUE ) {
		if ( holex != holeValue &&
		     ( holey == holeValue || holey == Double.MAX_VALUE ) ) {
		 // previous y value was a hole, now the current point is no
                 // longer a hole
	       
	       // this is a special case, we get the delta using the
               // previous x value and the next x value
		    double dd2 = getDelta2( dx, holex );
		    double dd = getDelta1( prevx, dx );
		    int p1 = xaxis.toPixel( dx-dd, drawFront );
		    int p2 = xaxis.toPixel( dx+dd2, drawFront );
		    if ( inverted ) { // first add first point
			currPoly.poly.addPoint( yaxis.toPixel(yaxis.origin.value,
							      drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p2 );
		    } else {
			currPoly.poly.addPoint( p1,              yaxis.toPixel( yaxis.origin.value, drawFront ) );
			currPoly.poly.addPoint( p1,              yaxis.toPixel( dy, drawFront ) );
			currPoly.poly.addPoint( p2,              yaxis.toPixel( dy, drawFront ) );
		    }

		    currPoly.startPoint = i;
		    currPoly.endPoint = i;

// finish off the undrawn polygon and start a new one
		    finishAreaPolygon( currPoly, prevTopLine, topLine,
				       inverted, (dx+dd2) );
		    pi++;
		    currPoly = new AreaPolygon();
		    currPoly.series = s;
		    polyList[s].addElement(currPoly);
		} else if ( holex == holeValue ) {
		    double dd = getDelta1( prevx, dx );
		    int p1 = xaxis.toPixel( dx-dd, drawFront );
		    int p2 = xaxis.toPixel( dx, drawFront );
		    if ( inverted ) { // first add first point
			currPoly.poly.addPoint( yaxis.toPixel(yaxis.origin.value,
							      drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p1 );
			currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p2 );
		    } else {
			currPoly.poly.addPoint( p1,              yaxis.toPixel( yaxis.origin.value, drawFront ) );
			currPoly.poly.addPoint( p1,              yaxis.toPixel( dy, drawFront ) );
			currPoly.poly.addPoint( p2,              yaxis.toPixel( dy, drawFront ) );
		    }
		    currPoly.startPoint = i;
		    currPoly.endPoint = i;

// finish off the undrawn polygon and start a new one
		    finishAreaPolygon( currPoly, prevTopLine, topLine,
				       inverted, dx );
		    pi++;
		    currPoly = new AreaPolygon();
		    currPoly.series = s;
		    polyList[s].addElement(currPoly);
		} else if ( i > firstPoint ) {
	       double dd = 0;
	       if ( prevy == holeValue || prevy == Double.MAX_VALUE ) {
		   dd = (dx - prevx) / 2;
	       }
	       int p1 = xaxis.toPixel( dx-dd, drawFront );

	       if ( inverted ) { // first add first point
		   currPoly.poly.addPoint( yaxis.toPixel(yaxis.origin.value,
							 drawFront), p1 );
		   currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), p1 );
		   currPoly.poly.addPoint( yaxis.toPixel(dy, drawFront), xaxis.toPixel(dx, drawFront) );
		   if ( holex != Double.MIN_VALUE ) {
		     currPoly.poly.addPoint( yaxis.toPixel(holey, drawFront), xaxis.toPixel(holex, drawFront) );
		   }
	       } else {
		   currPoly.poly.addPoint( p1,             yaxis.toPixel( yaxis.origin.value, drawFront ) );
		   currPoly.poly.addPoint( p1,             yaxis.toPixel( dy, drawFront ) );
		   currPoly.poly.addPoint( xaxis.toPixel(dx, drawFront),yaxis.toPixel( dy, drawFront ) );
		   if ( holex != Double.MIN_VALUE ) {
		     currPoly.poly.addPoint( xaxis.toPixel(holex, drawFront), yaxis.toPixel( holey, drawFront ) );
		   }
	       }
	       currPoly.startPoint = i;
	       currPoly.endPoint = ( holex != Double.MIN_VALUE ) ? i+1 : i;

	       if ( holex != Double.MIN_VALUE ) {
		 i++;
		 prevx = holex;
		 prevy = holey;
		 crossed = true;
		 continue;
	       }
	    }

	   } else { // We have to clip a line segment
	       crossed = clipAreaPolygon( ds, prevx, prevy, dx, dy, i,
                             (AreaPolygon)polyList[s].elementAt(pi),
					  crossed, inverted );

	       // A rejected segment closes a non-empty polygon. The close is at prevx, moved half the
	       // gap toward dx when the current y is a hole. Example: prevx 4 and dx 6 close at 5. A
	       // fresh polygon is then started.
	       if ( ! crossed && currPoly.poly.npoints > 0 ) {
// finish off the undrawn polygon and start a new one
		   double dd = 0;
		   if ( dy == holeValue || dy == Double.MAX_VALUE ) {
		       dd = ( dx - prevx ) / 2;
		   }
		   finishAreaPolygon( currPoly, prevTopLine, topLine,
				      inverted, (prevx+dd) );
		   pi++;
		   currPoly = new AreaPolygon();
		   currPoly.series = s;
		   polyList[s].addElement(currPoly);
	       }
	   }
	    prevx = dx;
	    prevy = dy;
	}

	// finish of the last polygon
	AreaPolygon lastPoly = (AreaPolygon)polyList[s].elementAt(pi);
	if ( lastPoly.poly.npoints > 0 ) {
	    double dx = ds.getX(lastPoint);
	    double dy = ( lastPoint < yValues.length ) ? yValues[lastPoint] : Double.MAX_VALUE;
	    double dd = dx;
	    if ( dx == holeValue || dy == holeValue || dy == Double.MAX_VALUE ) {
		dd = ds.getX(lastPoly.endPoint);
	    }
	    finishAreaPolygon( lastPoly, prevTopLine, topLine,
			       inverted, dd );
	} else {
	    polyList[s].setElementAt(null,pi);
	}
	prevTopLine = topLine;
      }
    }

    /**
     * Half the distance back from the previous value to the current one, or 0 when the previous
     * value is a hole. Example: 1 and 3 give 1.
     */
    protected double getDelta1( double previousValue, double currentValue ) {
        double dd = 0;
	if ( previousValue == holeValue )
	    dd = 0;
	else
	    dd = (currentValue - previousValue)/2;
	return dd;
    }

    /**
     * Half the distance forward from the current value to the next one, or 0 when the next value
     * is a hole. Example: 3 and 7 give 2.
     */
    protected double getDelta2( double currentValue, double nextValue ) {
        double dd = 0;
	if ( nextValue == holeValue )
	    dd = 0;
	else
	    dd = (nextValue - currentValue)/2;
	return dd;
    }

    /**
     * Scans backward from point-1 and returns the first non-hole x, or holeValue when there is
     * none.
     */
    private double getPreviousValidX( ChartDataViewSeries ds, int point ) {
	double dx = holeValue;
	for ( int i = point-1; i >= 0; i-- ) {
	    double px = ds.getX(i);
	    if ( px != holeValue ) {
		dx = px;
		break;
	    }
	}
	return dx;
    }

    /**
     * Scans forward up to and including maxXIndex and returns the first non-hole x, or holeValue
     * when there is none.
     */
    private double getNextValidX( ChartDataViewSeries ds, int point ) {
	double dx = holeValue;
	int nextPoint = ds.maxXIndex();
	for ( int i = point+1; i <= nextPoint; i++ ) {
	    double nx = ds.getX(i);
	    if ( nx != holeValue ) {
		dx = nx;
		break;
	    }
	}
	return dx;
    }

// Virtual functions so we can subclass
    protected double checkYValue( int idx, double dx, double dy, int [] topLine ) {
       return dy;
    }

    /**
     * Base version keeps no top line and returns an empty array.
     */
    protected int [] initPolyTopLine( int [] topLine, int first, int lastP ) {
       return new int[0];
    }

    /**
     * Returns a new array, so the series data itself is never changed. Holes, and values not above
     * zero on a log y axis, become Double.MAX_VALUE.
     */
    protected double [] getYVals( ChartDataViewSeries ds ) {
	double [] ydata = ds.getY();
	double [] yValues = new double[ydata.length];
	for ( int i =0; i < yValues.length; i++ ) {
	    if ( ydata[i] != holeValue &&
		 ( yaxis.isLogarithmic() == false || !( ydata[i] <= 0 ) ) ) {
		yValues[i] = ydata[i];
	    } else {
		yValues[i] = Double.MAX_VALUE;
	    }
	}
        return yValues;
    }


    /**
     * Paints every point of every series, first series to last.
     */
    public void draw(Graphics graphics_p) {
	draw( graphics_p, -1, -1 );
    }

    /**
     * Draw the Area chart on the given Graphics context.
     */
    public void draw(Graphics g, int firstPoint, int lastPoint ) {
	draw( g, firstPoint, lastPoint, true );
    }

    /**
     * Draw the Area chart on the given Graphics context.
     */
    public void draw(Graphics g, int firstPoint, int lastPoint, boolean inorder ) {

	if ( seriesList == null ) {
	    return;
	}
	Rectangle aClip = g.getClipBounds();
	if ( aClip.width == 0 || aClip.height == 0 ) {
	    return;
	}
	boolean partialDraw = false;
	if ( firstPoint >= 0 && lastPoint >= 0 && lastPoint >= firstPoint ) {
	    partialDraw = true;
	}

	if ( polyList == null ) {
	    return;
	}
	Rectangle bounds = null;

	DefineShape ds = null;
	if (  g instanceof DefineShape ) {
	    ds = (DefineShape)g;
	}

      outlineStyle = dataObject.getOutlineStyle();

      int si, ei;
      if ( inorder ) {
           si = 0;
           ei = polyList.length;
      } else {
           si = polyList.length - 1;
           ei = -1;
      }

      for ( int s = si; inorder ? s < ei : s > ei; s += ( inorder ? 1 : -1 ) ) {
         // Without caching, only this series is built here, and its slot is cleared again after
         // painting, so polygons never persist between draws.
         if ( ! cachePlotData ) {
             recalc( -1, -1, s );
         }
         if ( polyList[s] == null ) {
             continue;
         }
         ChartDataViewSeries ds2 = (ChartDataViewSeries)seriesList.get(s);
	 if ( ! ds2.isVisible() )
	   continue;

	 JCChartStyle style = ds2.getStyle();
	 if ( style == null )
	   continue;

	 JCFillStyle fs = style.getFillStyle();
	 // Full paint: the fill orientation is derived from each polygon's bounds relative to the
	 // origin, set before filling and reset afterwards.
	 if ( ! partialDraw ) {
	     AreaPolygon polyGon = null;
	     for ( int p = 0; p < polyList[s].size(); p++ ) {
		 if ( (polyGon = (AreaPolygon)polyList[s].elementAt(p)) == null )
		     continue;
		 bounds = polyGon.poly.getBounds();
		 fs.updateFillOrientation( bounds,
		   calcFillOrientation( bounds, yaxis.origin.value,
                                        inverted, xaxis.reversed,
                                        yaxis.reversed ) );
		 fs.fillOutlinePolygon( g, polyGon.poly, outlineStyle );
		 fs.resetFillOrientation();

		 if ( ds != null ) {
		     // A polygon spanning several points is split into per-segment shapes; a single-point
		     // polygon gives one shape pair at startPoint.
		     if ( polyGon.startPoint != polyGon.endPoint )
		     defineAreaShapes( ds, g, fs, inverted, polyGon, ds2 );
		     else
		     defineSingleAreaShape( ds, g, fs, inverted, polyGon,
                                             ds2, polyGon.startPoint );
		 }
	     }
	 } else {
             Polygon npoly = null;
	     AreaPolygon polyGon = null;
	     // Partial paint: polygons ending before firstPoint are skipped. A polygon lying within
	     // firstPoint-1 and lastPoint is filled whole; any other polygon is sliced.
	     for ( int p = 0; p < polyList[s].size(); p++ ) {
		 if ( (polyGon = (AreaPolygon)polyList[s].elementAt(p)) == null ||
		      firstPoint > polyGon.endPoint )
		     continue;
		 if ( polyGon.startPoint >= firstPoint - 1 &&
		    polyGon.endPoint <= lastPoint ) {
		     polyGon.poly.getBounds();

		     fs.fillOutlinePolygon( g, polyGon.poly, outlineStyle );
                 } else {
                     // The slice is taken only when the polygon starts more than one point before
                     // firstPoint. Its leading vertices are dropped, and the last vertex's axis
                     // coordinate is copied from the new first vertex to close the shape. Example:
                     // startPoint 0 and firstPoint 5 give an offset of 5, so 7 of 12 vertices are
                     // copied.
                     int len2 = firstPoint - 1 - polyGon.startPoint;
                     if ( len2 > 0 ) {
                         len2 = Math.max(firstPoint - polyGon.startPoint,0);
                         int         len = polyGon.poly.npoints - len2;
                         int         [] npx = new int[len];
                         int         [] npy = new int[len];
                         for ( int i = 0; i < len; i++ ) {
                             npx[i] = polyGon.poly.xpoints[len2+i];
                             npy[i] = polyGon.poly.ypoints[len2+i];
                         }
                         if ( inverted )
                             npy[len-1] = npy[0];
                         else
                             npx[len-1] = npx[0];
                         npoly = new Polygon( npx, npy, len );

                         fs.fillOutlinePartialPolygon( g, npoly, outlineStyle );
                     }
		 }
	     }
	 }
	 if ( ! cachePlotData )
	     polyList[s] = null;
        }
    }

    /**
     * Opens a polygon: base at the origin under x2-dd, up to y2, across to x2, then to the
     * following point (nx, ny). With dd 0, as clipAreaPolygon passes it, the first three vertices
     * share the same x pixel.
     */
    private void addFirstPolygonPoints( Polygon poly, double x2, double y2,
                                        double nx, double ny, double dd ) {
        int         p1 = xaxis.toPixel( x2-dd, drawFront );
        int         p2 = xaxis.toPixel( nx, drawFront );
        if ( inverted ) { // first add first point
            poly.addPoint( yaxis.toPixel(yaxis.origin.value, drawFront), p1 );
            poly.addPoint( yaxis.toPixel(y2, drawFront), p1 );

            poly.addPoint( yaxis.toPixel(y2, drawFront), xaxis.toPixel(x2, drawFront) );
            poly.addPoint( yaxis.toPixel(ny, drawFront), p2 );
        } else {
            poly.addPoint( p1,      yaxis.toPixel(yaxis.origin.value, drawFront) );
            poly.addPoint( p1,      yaxis.toPixel(y2, drawFront) );

            poly.addPoint( xaxis.toPixel(x2, drawFront), yaxis.toPixel(y2, drawFront) );
            poly.addPoint( p2,      yaxis.toPixel(ny, drawFront) );
        }
    }

    /**
     * Returns whether the segment from (x1,y1) to (x2,y2) was added. A segment is rejected only
     * when both ends get the same nonzero locateX code. A hole at either end sets both codes to 1,
     * so a hole always ends the run. An accepted segment either extends an open polygon or starts
     * one at segVertex-1.
     */
    private boolean clipAreaPolygon( ChartDataViewSeries ds, double x1,
				       double y1, double x2, double y2,
				       int segVertex, AreaPolygon polyGon,
				       boolean startedClip, boolean inv ) {
       boolean inrange = true;
       int startCase = 0;
       int endCase = 0;

       if ( startedClip == false ) {
	    if ( x1 != holeValue && y1 != holeValue && y1 != Double.MAX_VALUE ) {
		 startCase  = JCChartUtil.locateX( x1, xaxis.min.value,
                                                 xaxis.max.value );
	    } else {
               endCase = 1;
               startCase = 1;
	   }
       }
       if ( endCase == 0 ) {
       	    if ( x2 != holeValue && y2 != holeValue && y2 != Double.MAX_VALUE ) {
	         endCase = JCChartUtil.locateX( x2, xaxis.min.value,
                                                xaxis.max.value );
	         // For an open polygon the start is located only when the end lies outside; if the end
	         // code is 0, the start code stays 0 and the segment is kept.
	         if ( startedClip && endCase != 0 ) {
		      startCase= JCChartUtil.locateX( x1, xaxis.min.value,
                                                      xaxis.max.value );
	         }
            } else {
                 endCase = 1;
                 startCase = 1;
            }
       }

       if ( startCase != 0 && endCase != 0 && startCase == endCase )
              inrange = false;

       if ( inrange ) {
           if ( startedClip ) {
	       if ( inv ) {
		   polyGon.poly.addPoint( yaxis.toPixel(y2, drawFront),
					  xaxis.toPixel(x2, drawFront) );
	       } else {
		   polyGon.poly.addPoint( xaxis.toPixel(x2, drawFront), yaxis.toPixel(y2, drawFront) );
	       }
	       polyGon.endPoint = segVertex;
	   } else {
	       addFirstPolygonPoints( polyGon.poly, x1, y1, x2, y2, 0 );
	       polyGon.startPoint = segVertex-1;
	       polyGon.endPoint = segVertex;
	   }
       }
       return inrange;
    }
    
    /**
     * Closes a polygon: from the last vertex it goes straight across to dx2, down to the origin
     * line and back to the first vertex. In inverted mode the x pixel array holds y-axis pixels,
     * so the roles of the coordinates swap. A null polygon is ignored.
     */
    protected void finishAreaPolygon( AreaPolygon polyGon, int[] prevTopLine,
                int [] topLine, boolean inv, double dx2 ) {
        if ( polyGon == null ) {
            return;
        }
        Polygon poly = polyGon.poly;
       
        int p2 = xaxis.toPixel( dx2, drawFront );
        // now we get the fill
        if ( inv ) {
            poly.addPoint( poly.xpoints[poly.npoints-1], p2 );

	    // We now have to hook up to the last point
	    poly.addPoint( yaxis.toPixel(yaxis.origin.value, drawFront), p2 );
        } else {
	    poly.addPoint( p2, poly.ypoints[poly.npoints-1] );

	    // We now have to hook up to the last point above the origin
	    poly.addPoint( p2, yaxis.toPixel(yaxis.origin.value, drawFront) );
        }

	// We now have to hook up to the first point
        poly.addPoint( poly.xpoints[0], poly.ypoints[0] );
    }

    /**
     * Returns the index just before the first null entry, or the last index when there is none;
     * the result is -1 when the list is empty or starts with null.
     */
    protected int findLastPoly( Vector polyList ) {
        for ( int i = 0; i < polyList.size(); i++ ) {
	    if ( polyList.elementAt(i) == null )
	        return i-1;
        }
	return polyList.size()-1;
    }

    /**
     * Compares the bounds' top edge (left edge when inverted) with the origin pixel. When the area
     * reaches past the origin, the bounds passed in are shrunk to the distance from the origin.
     * The returned codes 6 to 9 are handed to JCFillStyle.
     */
    protected int calcFillOrientation( Rectangle bounds, double y0,
                                 boolean inverted, boolean x2, boolean y2 ) {
	int         y1 = yaxis.toPixel(y0, drawFront);
         int         returnVal;
        // fill orientation codes passed on to JCFillStyle
       	if ( ! inverted ) {
            if ( bounds.y < y1 ) {
	        bounds.height = Math.abs(y1-bounds.y);
	        returnVal = (x2) ? 8 : 6;
            } else {
		returnVal = (x2) ? 9 : 7;
            }
	} else {
	    if ( bounds.x < y1 ) {
	        bounds.width = Math.abs(y1-bounds.x);
	        returnVal = (x2) ? 9 : 8;
            } else {
		returnVal = (x2) ? 7 : 6;
            }
	}
        return returnVal;
    }

    /**
     * Searches series from last to first, matching the default draw order in which later series
     * are painted on top.
     */
    public JCDataIndex pick( Point point,int pickBy) {
        return pick( point, pickBy, false );
    }

    /**
     * First looks for a polygon that contains the point and picks its nearest data point between
     * startPoint and endPoint. If none contains it, every point of every series is scanned.
     * pointIndex is -1 in the result when no valid point was found.
     */
    public JCDataIndex pick( Point point,int pickBy, boolean inOrder ) {
        JCDataIndex returnValue = null;
	if ( polyList == null ) {
	  return returnValue;
	}
	int series, tmp;
       if ( inOrder ) {
           series = 0;
           tmp = polyList.length;
       } else {
           series = polyList.length - 1;
           tmp = -1;
       }

	for ( ; inOrder ? series < tmp : series > tmp;
              series += (inOrder ? 1 : -1) ) {
	    AreaPolygon poly = null;
	    if ( polyList[series] == null ) {
		continue;
	    }
	    Iterator iter = polyList[series].iterator();
	    boolean found = false;
	    while ( iter.hasNext() ) {
		poly = (AreaPolygon)iter.next();
		if ( poly != null && poly.poly.contains(point) ) {
		    found = true;
		    break;
		}
	    }
	    if ( found ) {
		int seriesNum = poly.series;
		// seriesList is reread from the data view here, so a pick can also refresh it for later
		// calls.
		seriesList = dataObject.getSeries();
		ChartDataViewSeries ds =
		    (ChartDataViewSeries)seriesList.get(seriesNum);
		double[] yValues = getYVals(ds);
                PickInfo info = new PickInfo();
		for ( int i = poly.startPoint; i <= poly.endPoint; i++ ) {
                    findNearestPoint(point, pickBy, ds.getX(i), yValues[i],
                                     ds, series, i, info);
		}
		return new JCDataIndex( info.pointIndex, info.series,
                                        info.seriesIndex );
	    }
        }

     // The point isn't inside any area, so do a complete search to find the
     // point that is closest to the mouse.
        final PickInfo info = new PickInfo();
        for (int s = 0; s < seriesList.size(); s++ ) {
         final ChartDataViewSeries ds =
             (ChartDataViewSeries)seriesList.get(s);
         final double[] yVals = getYVals( ds );

         for ( int i = 0; i < yVals.length; i++ ) {
             findNearestPoint(point, pickBy, ds.getX(i), yVals[i], ds, s, i,
                              info);
         }
        }
	return new JCDataIndex( info.pointIndex, info.series, info.seriesIndex );
    }

    /**
     * pickBy 1 measures only horizontal pixel distance and 2 only vertical; any other value uses
     * the squared distance, which is enough for comparing. Example: mouse (10,10) and point
     * (13,14) give 25. Holes are ignored, and the strict comparison keeps the earlier point on a
     * tie.
     */
    protected void findNearestPoint( Point point, int pickBy, double x, double y,
                                  ChartDataViewSeries series, int seriesIndex,
                                  int pointIndex, PickInfo info ) {
                double dist = Double.MAX_VALUE;
                boolean isLess = false;
                int         pixx = 0;
                int         pixy = 0;
                if ( inverted ) {
                    pixx = yaxis.toPixel( y );
                    pixy = xaxis.toPixel( x );
                } else {
                    pixx = xaxis.toPixel( x );
                    pixy = yaxis.toPixel( y );
                }

              if ( x != holeValue && y != holeValue &&
		   y != Double.MAX_VALUE ) {
		      // pickBy 1: by x only, 2: by y only, otherwise by distance
		      if ( pickBy == 1 ) {
			      dist = Math.abs(point.x - pixx);
			      isLess = dist < info.minDist;
		      } else if ( pickBy == 2 ) {
			      dist = Math.abs(point.y - pixy);
			      isLess = dist < info.minDist;
		      } else {
			      double dx = point.x - pixx;
			      double dy = point.y - pixy;
			      dist = (dx * dx) + (dy * dy);
			      isLess = dist < info.minDist;
		      }
                      if ( isLess ) {
                          info.minDist = dist;
                          info.pointIndex = pointIndex;
                          info.series = series;
                          info.seriesIndex = seriesIndex;
                      }

              }

    }

    /**
     * Returns the pixel position of a data point, with axes swapped when inverted, or null when
     * the point is a hole.
     */
    public Point unpick( int point, int series ) {
       ChartDataViewSeries ds = (ChartDataViewSeries)seriesList.get(series);
       double y = getYVals(ds)[point];
       double x = ds.getX(point);
       int pixx=-1, pixy=-1;
       if ( x != holeValue && y != holeValue &&
	    y != Double.MAX_VALUE ) {

	   if ( inverted ) {
	       pixx = yaxis.toPixel(y, drawFront);
	       pixy = xaxis.toPixel(x, drawFront);
	   } else {
	       pixx = xaxis.toPixel(x, drawFront);
	       pixy = yaxis.toPixel(y, drawFront);
	   }
       } else {
	   return null;
       }
       return new Point( pixx, pixy );
    }

    /**
     * Captures the screen ends of the rubber band around the picked point, offset by the
     * drawing-area origin. A neighbour that is out of range or a hole is replaced by the picked
     * point's x at the origin y, so the band drops to the baseline there. Pickings from another
     * data view are ignored.
     */
    void startEdit( JCDataIndex pickedObj ) {

	if ( pickedObj == null || pickedObj.dataView != dataObject ) {
	    return;	
	}
	ChartDataView dataView = pickedObj.dataView;
	ChartDataViewSeries ds = pickedObj.series;
	boolean invert = dataView.getXAxis().i_vertical;
	r = chartArea.getDrawingArea();

	last = null;
	next = null;
	prev = null;
	double [] yData = getYVals(ds);
	JCAxis xax = dataView.getXAxis();
	JCAxis yax = dataView.getYAxis();
	
	double x1=0;
	double y1=0;
	double x2=0 ;
	double y2=0;

	if ( (pickedObj.point-1 >= 0 && pickedObj.point-1 >= ds.getFirstPoint() &&
	      pickedObj.point-1 <= ds.getLastPoint() ) ) {
	    x1 = ds.getX( pickedObj.point - 1 );
	    y1 = yData[pickedObj.point - 1 ];
	    
	    if ( x1 == dataView.getHoleValue() ||
		 y1 == dataView.getHoleValue() || y1 == Double.MAX_VALUE ) {
		x1 = ds.getX( pickedObj.point );
		y1 = yax.origin.value;
	    }
	
	} else {
	    x1 = ds.getX( pickedObj.point );
	    y1 = yax.origin.value;
	}

	if ( invert ) {
	    prev = new Point( yax.toPixel(y1, drawFront)+r.x,
                              xax.toPixel(x1, drawFront)+r.y );
	} else {
	    prev = new Point( xax.toPixel(x1, drawFront)+r.x,
                              yax.toPixel(y1, drawFront)+r.y );
	}

	if ( (pickedObj.point+1 < ds.maxXIndex() &&
	      pickedObj.point+1 >= ds.getFirstPoint() &&
	    pickedObj.point+1 <= ds.getLastPoint() ) ) {
	    x2 = ds.getX( pickedObj.point + 1 );
	    y2 = yData[pickedObj.point + 1 ];
	    
	    if ( x2 == dataView.getHoleValue() ||
		 y2 == dataView.getHoleValue() || y2 == Double.MAX_VALUE ) {
		x2 = ds.getX( pickedObj.point );
		y2 = yax.origin.value;
	    }
	
	} else {
	    x2 = ds.getX( pickedObj.point );
	    y2 = yax.origin.value;
	}

	if ( invert ) {
	    next = new Point( yax.toPixel(y2, drawFront)+r.x,
                              xax.toPixel(x2, drawFront)+r.y );
	} else {
	    next = new Point( xax.toPixel(x2, drawFront)+r.x,
                              yax.toPixel(y2, drawFront)+r.y );
	}
    }
    
    void showEdit( JCDataIndex pickedObj, int x, int y ) {
	if ( pickedObj == null || pickedObj.dataView != dataObject ) {
	    return;	
	}
	ChartDataView dataView = pickedObj.dataView;
	// Draws both lines at the old position of last, then again after moving it. endEdit makes only
	// the first of these two calls.
	chartArea.drawRubberLine( prev, last );
	chartArea.drawRubberLine( last, next );
	boolean invert = dataView.getXAxis().i_vertical;

	double xval;
	JCAxis xax = dataView.getXAxis();
	// On the first move, last is placed at the picked point's x pixel with the mouse coordinate on
	// the value axis; later moves change only that value coordinate.
	if ( last == null ) {
	    xval = pickedObj.series.getX( pickedObj.point );
	    if ( xax.i_vertical ) {
		last = new Point( x, r.y + xax.toPixel(xval, drawFront) );
	    } else {
		last = new Point( r.x + xax.toPixel(xval, drawFront), y );
	    }
	} else {
	    if ( invert ) {
		last.x = x;
	    } else {
		last.y = y;
	    }
	}
	chartArea.drawRubberLine( prev, last );
	chartArea.drawRubberLine( last, next );

    }

    /**
     * Returns the mouse position along the value axis in drawing-area pixels, not a data value, or
     * -1 when the pick belongs to another view. It relies on r from startEdit.
     */
    int endEdit( JCDataIndex pickedObj, int x, int y ) {
	if ( pickedObj == null || pickedObj.dataView != dataObject ) {
	    return -1;	
	}
	ChartDataView dataView = pickedObj.dataView;
	chartArea.drawRubberLine( prev, last );
	chartArea.drawRubberLine( last, next );
	boolean invert = dataView.getXAxis().i_vertical;

	int val;
	if ( invert ) {
	    val = x - r.x;
	} else {
	    val = y - r.y;
	}

	return val;
    }

    /**
     * Emits one shape pair for each segment from startPoint up to endPoint-1.
     */
    protected void defineAreaShapes( DefineShape ps, Graphics g,
                                JCFillStyle fs, boolean inv, AreaPolygon poly,
                                 ChartDataViewSeries ds ) {
     for ( int i = poly.startPoint; i < poly.endPoint; i++ ) {
	 defineSingleAreaShape( ps, g, fs, inv, poly, ds, i );
     }
    }

    /**
     * Splits the segment between polygon vertices ptIndex-startPoint+1 and +2 (vertex 0 is the
     * base) at its midpoint. The left half is tagged with point ptIndex and the right half with
     * ptIndex+1. Example: (0,100) to (20,60) gives slope -2 and a midpoint of (10,80).
     */
    private void defineSingleAreaShape( DefineShape ps, Graphics g,
                                JCFillStyle fs, boolean inv, AreaPolygon poly,
                                ChartDataViewSeries ds, int ptIndex ) {
	 int          base;
	 int          x1, x2, y1, y2;
	 int          mx, my;
	 double       n;

	 if ( ! inv ) {
	     base = poly.poly.ypoints[0];
	     x1 = poly.poly.xpoints[ptIndex-poly.startPoint+1];
	     y1 = poly.poly.ypoints[ptIndex-poly.startPoint+1];
	     x2 = poly.poly.xpoints[ptIndex-poly.startPoint+2];
	     y2 = poly.poly.ypoints[ptIndex-poly.startPoint+2];
	     
	     n = ((double)(y2-y1))/(x2-x1);
	     mx = x1 + (int)((x2-x1)/2.);
	     my = y1 - (int)(n*(x1-mx));
	     
	     Polygon poly1 = new Polygon();
	         
	     poly1.addPoint(x1,base);
	     poly1.addPoint(x1,y1);
	     poly1.addPoint(mx,my);
	     poly1.addPoint(mx,base);

	     ps.beginShape(new JCDataIndex(ptIndex,ds));
	     fs.fillPolygon( g, poly1 );
	     ps.endShape( false );
	         
	     poly1 = new Polygon();

	     poly1.addPoint(mx,base);
	     poly1.addPoint(mx,my);
	     poly1.addPoint(x2,y2);
	     poly1.addPoint(x2,base);
	     ps.beginShape(new JCDataIndex(ptIndex+1,ds));
	     fs.fillPolygon( g, poly1 );
	     ps.endShape( false );
	     
	 } else {
	     base = poly.poly.xpoints[0];
	     x1 = poly.poly.xpoints[ptIndex-poly.startPoint+1];
	     y1 = poly.poly.ypoints[ptIndex-poly.startPoint+1];
	     x2 = poly.poly.xpoints[ptIndex-poly.startPoint+2];
	     y2 = poly.poly.ypoints[ptIndex-poly.startPoint+2];
	     
	     // Inverted mode interpolates x along the y direction, so the split runs at the midpoint y
	     // and the base lies on the x side.
	     n = ((double)(x2-x1))/(y2-y1);
	     my = y1 + (int)((y2-y1)/2.);
             mx = x1 - (int)(n*(y1-my));
	     
	     Polygon poly1 = new Polygon();
	         
	         poly1.addPoint(base,y1);
	         poly1.addPoint(x1,y1);
	         poly1.addPoint(mx,my);
	         poly1.addPoint(base,my);

		 ps.beginShape(new JCDataIndex(ptIndex,ds));
		 fs.fillPolygon( g, poly1 );
		 ps.endShape( false );
	         poly1 = new Polygon();
	         poly1.addPoint(base,my);
	         poly1.addPoint(mx,my);
	         poly1.addPoint(x2,y2);
	         poly1.addPoint(base,y2);
		 ps.beginShape(new JCDataIndex(ptIndex+1,ds));
		 fs.fillPolygon( g, poly1 );
		 ps.endShape( false );
	}
    }

}
