/*
 * Lets an object carry pie data and a current data index.
 */
package com.klg.jclass.chart;

public interface PieTag {

    public void setPieData(PieData data);
    public PieData getPieData();
    public void setDataIndex(JCDataIndex index);
    public JCDataIndex getDataIndex();
}
