/*
 * Edge between two heap instances whose tooltip names the source instance, up to three field names
 * in the source that point to the target, and the target instance. The matching reference slots
 * are found once, in the constructor, from the source's reference array in the heap snapshot;
 * getTooltipText only reads those stored positions.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.profheap.BaseGraphEdge;

import java.awt.Color;

public class HMReferenceGraphEdge extends BaseGraphEdge {

    private final long fromInstance;
    private final long toInstance;
    private final JPHeapDumpSnapshot snapshot;
    /**
     * Positions of the first three matching reference slots, in ascending order; -1 marks an
     * unused entry.
     */
    private int[] indices;
    /**
     * True when a fourth matching slot exists.
     */
    private boolean more;

    public HMReferenceGraphEdge(HMHeapNode from, HMHeapNode to, JPHeapDumpSnapshot snapshot) {
        super(from, to) ;
        this.fromInstance = from.getInstance();
        this.toInstance = to.getInstance();
        this.snapshot = snapshot;
        findToIndex();
    }

    /**
     * Scans the source's references for the target. Example: refs {7, 9, 7, 7, 7} with target 7
     * gives indices {0, 2, 3}; the match at position 4 finds the array full, sets more and stops.
     * A single match at position 5 gives {5, -1, -1}.
     */
    private void findToIndex() {
        indices = new int[3];
        more = false;
        for (int i = 0; i < indices.length; ++i)
            indices[i] = -1;

        int loc = 0;
        long[] refs = snapshot.getHeapSnapshot().getInstanceReferences(fromInstance);
        for (int i = 0; i < refs.length; ++i) {
            if (refs[i] == toInstance) {
                if (loc < indices.length) {
                    indices[loc++] = i;
                }
                else {
                    more = true;
                    return;
                }
            }
        }
    }

    /**
     * Builds "source (f1,f2,f3,...) --> target". Without field info the middle is "(<unknown>)";
     * with field info but no matching slot it is "()".
     */
    public String getTooltipText() {
        String tip = ((Object) "")
            + snapshot.getHeapSnapshot().getInstanceName(fromInstance) ;

        if (snapshot.getHeapSnapshot().containsFieldInfo()) {
            StringBuffer buf = new StringBuffer(tip);
            buf.append(" (");
            // Slots are filled in order, so if entry 0 is -1 the others are too, and commas never
            // come before the first name.
            if (indices[0] != -1) {
                buf.append(snapshot.getHeapSnapshot().getInstanceFieldName(fromInstance, indices[0]));
            }
            if (indices[1] != -1) {
                buf.append(',').append(snapshot.getHeapSnapshot().getInstanceFieldName(fromInstance, indices[1]));
            }
            if (indices[2] != -1) {
                buf.append(',').append(snapshot.getHeapSnapshot().getInstanceFieldName(fromInstance, indices[2]));
            }
            if (more)
                buf.append(',').append("...");
            buf.append(')');
            tip = buf.toString();
        }
        else {
            tip = tip + " (<unknown>)";
        }
        tip = tip + " --> "
            + snapshot.getHeapSnapshot().getInstanceName(toInstance);
        return tip;
    }

    /**
     * Fixed black, whatever the endpoints are.
     */
    protected Color getBackgroundColor() {
        return Color.black;
    }
}
