/*
 * Configures a jplauncher run of a Java application, selecting the analysis kind by a string
 * attribute and taking detailed settings from lazily created nested performance, memory or
 * coverage elements. getProductArgs reads the analysis type and forwards the arguments of only the
 * matching nested element. The kinds that do not match are ignored even when configured.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.DrataFenFunction;

import java.util.Vector;

/**
 * Run Java application in an DrataFen Suite session
 * by using <b>jplauncher</b> that is included as part of the
 * DrataFen suite.
 */
public class DrataFenJava extends AbstractJavaDrataFenProduct {
    
    /**
     * Compared ignoring case against the DrataFenFunction names; null means getProductArgs returns
     * an empty array.
     */
    private String _analysisType = null;
    private DrataFenPerformance _performance = null;
    private DrataFenMemory _memory = null;
    private DrataFenCoverage _coverage = null;

    public void setAnalysisType(String analysistype) {
        _analysisType = analysistype;
    }

    /**
     * Creates the element on the first request and hands back that same object afterwards, which
     * also holds for createMemory and createCoverage.
     */
    public DrataFenPerformance createPerformance() {
        if (_performance == null) {
            _performance = new DrataFenPerformance();
        }
        return _performance;
    }

    public DrataFenMemory createMemory() {
        if (_memory == null) {
            _memory = new DrataFenMemory();
        }
        return _memory;
    }

    public DrataFenCoverage createCoverage() {
        if (_coverage == null) {
            _coverage = new DrataFenCoverage();
        }
        return _coverage;
    }

    protected String getDrataFenTaskName() {
        return "DrataFen jplauncher";
    }

    /**
     * Selects one branch by analysis type. Coverage, memory and performance copy the matching
     * element's getArguments output in order, or nothing if the element is absent or returns null.
     * noneEmpty and none both give -jp_function=none, and an unrecognised value such as trace is
     * forwarded as -jp_function=trace.
     */
    protected String[] getProductArgs() {
        Vector v = new Vector();
        if (_analysisType != null) {
            if (_analysisType.compareToIgnoreCase(DrataFenFunction.coverage) == 0) {
                if (_coverage != null) {
                    String[] covArgs = _coverage.getArguments();
                    if (covArgs != null) {
                        for (int i = 0; i < covArgs.length; i++) {
                            v.addElement(covArgs[i]);
                        }
                    }
                }
            } else if (_analysisType.compareToIgnoreCase(DrataFenFunction.memory) == 0) {
                if (_memory != null) {
                    String[] memArgs = _memory.getArguments();
                    if (memArgs != null) {
                        for (int i = 0; i < memArgs.length; i++) {
                            v.addElement(memArgs[i]);
                        }
                    }
                }
            } else if (_analysisType.compareToIgnoreCase(DrataFenFunction.performance) == 0) {
                if (_performance != null) {
                    String[] perfArgs = _performance.getArguments();
                    if (perfArgs != null) {
                        for (int i = 0; i < perfArgs.length; i++) {
                            v.addElement(perfArgs[i]);
                        }
                    }
                }
            } else if (_analysisType.compareToIgnoreCase(DrataFenFunction.noneEmpty) == 0
                    || _analysisType.compareToIgnoreCase(DrataFenFunction.none) == 0) {
                // noneEmpty and none both produce this single value.
                v.addElement("-jp_function=none");
            } else {
                v.addElement("-jp_function=" + _analysisType);
            }
        }

        // Copies into an exactly sized array, which is empty rather than null when no argument was
        // collected.
        String[] args = new String[v.size()];
        v.copyInto(args);
        return args;
    }
}
