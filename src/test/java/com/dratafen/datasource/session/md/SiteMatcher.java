package com.dratafen.datasource.session.md;

/**
 * Test helper: a trace matcher over one class and method pattern.
 */
class SiteMatcher implements MDSession.TraceMatcher {
    private final String classPattern;
    private final String methodPattern;
    private final boolean entireTrace;

    SiteMatcher(String classPattern, String methodPattern, boolean entireTrace) {
        this.classPattern = classPattern;
        this.methodPattern = methodPattern;
        this.entireTrace = entireTrace;
    }

    public int size() {
        return 1;
    }

    public String getClassPattern(int i) {
        return classPattern;
    }

    public String getMethodPattern(int i) {
        return methodPattern;
    }

    public boolean useEntireTrace() {
        return entireTrace;
    }
}
