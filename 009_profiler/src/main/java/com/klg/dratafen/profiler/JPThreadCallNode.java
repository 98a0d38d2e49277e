/*
 * Call-tree node for a thread. It tags itself with the thread node type and builds an HTML tooltip
 * from the thread name and the color metric's data, showing percentages when the display options
 * ask for them.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;

/**
 * Nodes that represent data for a thread.
 *
 */
class JPThreadCallNode extends JPCallNode {
   public JPThreadCallNode(long id, JPCallModel cmodel, JPMethod thd) {
      super(id, cmodel, thd);
      node_type = ProfilerConstants.THREAD_NODE_TYPE;
   }

   public String getTooltipText() {
      String tiptext = "Thread: " + method.getName(JPMethod.CLASS | JPMethod.SHORT_SIGNATURE) + "\n";
      tiptext += colorMetric.getDataTip(data, 
        DrataFen.app.getOptions().getDisplayDataOptions().getShowPercentages());
      return JPUtil.getHtmlTooltip(tiptext);
   }
}
