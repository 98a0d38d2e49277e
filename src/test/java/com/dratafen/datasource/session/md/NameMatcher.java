package com.dratafen.datasource.session.md;

/**
 * Test helper: a class matcher over one pattern.
 */
class NameMatcher implements MDSession.ClassMatcher {
    private final String pattern;

    NameMatcher(String pattern) {
        this.pattern = pattern;
    }

    public int size() {
        return 1;
    }

    public String getClassPattern(int i) {
        return pattern;
    }
}
