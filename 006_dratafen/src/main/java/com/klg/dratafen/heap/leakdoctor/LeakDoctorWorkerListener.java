/*
 * Callback that receives the route maps and the chosen analysis.
 */
package com.klg.dratafen.heap.leakdoctor;

public interface LeakDoctorWorkerListener {
    public void finished(HeapGraph root, HeapGraph boundary, HeapGraph cpa, int analysis);
}
