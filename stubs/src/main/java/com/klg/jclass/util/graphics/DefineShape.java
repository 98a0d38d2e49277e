/*
 * Stand-in for the maker's com.klg.jclass.util.graphics.DefineShape (a separately sold library):
 * a Graphics that can group what is drawn between beginShape and endShape into one pickable shape.
 */
package com.klg.jclass.util.graphics;

import com.klg.jclass.chart.JCDataIndex;

public interface DefineShape {

    /** Starts a shape for the given data point. */
    public void beginShape(JCDataIndex index);

    /** Ends the current shape; whether it was filled. */
    public void endShape(boolean filled);
}
