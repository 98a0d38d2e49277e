package com.klg.jclass.chart;

//*****************************************************************************
//
//  This class is used by data view objects to do picking.  It holds the
//  pick point in pixels along with the closest set and point found so far.
//
//*****************************************************************************
public class Picker implements PieTag {

    /**
     * Pick state: the pick point in pixels plus the closest set and point found so far.
     */
    protected PieData	pieData = null;
    protected int	distance;		// distance from closest point
    protected int	set;			// set of closest point
    protected int	point;			// point of closest point
    protected int	tag_set;		// series index of the current data index
    protected int	tag_point;		// point of the current data index
    protected int       pix_x;                  // pick point x pixels
    protected int       pix_y;                  // pick point y pixels
    protected JCDataIndex currentDataIndex;


    /**
     * Distance starts at Integer.MAX_VALUE so the first real distance always counts as closer; -1
     * in set, point and the tag fields means nothing found yet.
     */
    public Picker(int pix_x, int pix_y, PieData data) {
	this.pix_x = pix_x;
	this.pix_y = pix_y;
	distance = Integer.MAX_VALUE;
	set = -1;
	tag_set = -1;
	point = -1;
	tag_point = -1;
	pieData = data;
    }

    public void setPieData(PieData data) {
        pieData = data;
    }

    public PieData getPieData() {
        return pieData;
    }

    /**
     * index must not be null; the tag fields copy its series index and point.
     */
    public void setDataIndex(JCDataIndex index) {
        currentDataIndex = index;
        tag_set = index.getSeriesIndex();
        tag_point = index.getPoint();
    }

    public JCDataIndex getDataIndex() {
        return currentDataIndex;
    }

}
