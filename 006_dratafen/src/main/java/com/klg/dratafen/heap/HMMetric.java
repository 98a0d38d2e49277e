/*
 * Base class for heap metrics: keeps the model's HeapDataSource and an optional colour-scale
 * component, builds a data tip from an instance name, and leaves ini writing, naming and colour
 * lookup to subclasses. releaseReferences nulls the data source, the colour scale and the model.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.profheap.BaseData;
import com.klg.dratafen.profheap.BaseMetric;

import java.awt.Color;

abstract public class HMMetric extends BaseMetric {

    protected HeapColorScaleComponent colorScaleComponent ;
    protected String name ;
    protected HeapDataSource data ;

    /**
     * The data source is taken from the model once, here, and kept in the field.
     */
    public HMMetric( HMHeapModel model, int metricIdx) {
        super(model, metricIdx) ;
        data = model.getData() ;
    }

    public void setColorScaleComponent( HeapColorScaleComponent comp ) {
        colorScaleComponent = comp ;
    }

    public void releaseReferences() {
        data = null ;
        colorScaleComponent = null ;
        model = null ;
    }

    /**
     * The parameter data shadows the field, so the name lookup goes through this.data. The
     * argument must be a BaseDataIDWrapper whose value at slot 0 is an instance ID; the
     * placeholder text is always replaced by the instance name.
     */
    public String getDataTip(BaseData data, boolean montage) {

        BaseDataIDWrapper wrapper = (BaseDataIDWrapper) data ;
        long instanceId = wrapper.getValue( 0 ) ;

        String tip = "HMMetric tip" ;

        // The tip shows the instance name.
        tip = this.data.getInstanceName( instanceId ) ;

        return tip ;
    }

    public String getName() {
        return name ;
    }

    abstract public void writeIni(java.lang.String name) ;
    abstract public void setName(String s) ;
    abstract public Color getColorByIndex( int index ) ;
    abstract public JPColorScheme getColorScheme() ;

    /**
     * Returns fixed text whatever the argument.
     */
    public String getShortDataTip( BaseData data ) {
        return "HMMetric Short Data Tip" ;
    } ;

    /**
     * Returns fixed text whatever the range.
     */
    public String getRangeTip( long start, long end ) {
        return "HMMetric Range Tip" ;
    } ;
}
