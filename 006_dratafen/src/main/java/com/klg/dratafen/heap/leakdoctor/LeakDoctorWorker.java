/*
 * Builds the three route maps for a leak doctor's leaking instance and then picks which analysis
 * to report. construct computes the maps and decides the analysis, falling back to NO_ANALYSIS
 * when the desired map is null or the type is unknown. finished then hands the maps and the
 * analysis to the listener, if one is present. The results also stay readable through the public
 * fields, and isFinished reports when construct is done.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.util.SwingWorker;

class LeakDoctorWorker extends SwingWorker {
    public HeapGraph root;
    public HeapGraph boundaryMap;
    public HeapGraph cpaMap;
    public int analysis;
    public boolean finished = false;
    private LeakDoctorWorkerListener listener;
    private LeakDoctor leakDoctor;
    private int desiredAnalysisType;
    public LeakDoctorWorker(LeakDoctorWorkerListener listener, LeakDoctor leakDoctor, int desiredAnalysisType) {
        this.desiredAnalysisType = desiredAnalysisType;
        this.listener = listener;
        this.leakDoctor = leakDoctor;
    }
    public synchronized boolean isFinished() {
        return finished;
    }

    public Object construct() {
        root = leakDoctor.getHeapGraph().getPathToRootMap(leakDoctor.getLeakingInstanceId());
        boundaryMap = leakDoctor.getHeapGraph().getBoundaryMap(leakDoctor.getLeakingInstanceId());
        cpaMap    = leakDoctor.getHeapGraph().getCommonParentMap(leakDoctor.getLeakingInstanceId());
        switch(desiredAnalysisType) {
            default:
            case LeakDoctor.NO_ANALYSIS:
                analysis = LeakDoctor.NO_ANALYSIS;
                break;
            case LeakDoctor.COMMON_PARENT_ANALYSIS:
                analysis = cpaMap==null ? LeakDoctor.NO_ANALYSIS : LeakDoctor.COMMON_PARENT_ANALYSIS;
                break;
            case LeakDoctor.BOUNDARY_ANALYSIS:
                analysis = boundaryMap==null ? LeakDoctor.NO_ANALYSIS : LeakDoctor.BOUNDARY_ANALYSIS;
                break;
        }
        // Set only after every map has been computed and the analysis chosen.
        finished = true;
        return this;
    }
    public void finished() {
        if (listener != null)
            listener.finished(root, boundaryMap, cpaMap, analysis);
    }
}
