package com.klg.dratafen;

/**
 * A class used for filtering.  Keeps pattern matching logic,
 * encapsulates all the methods that create pattern matcher.
 */
public class DrataFenFilter {

    JPFilterData filterData;


    public DrataFenFilter(JPFilterData filterData) {
        this.filterData = filterData;
    }

    /**
     * Does the class, method pattern match the class, method?
     */
    public boolean matchMethod(String className, String methodName) {
        String patternClass = filterData.getPatternClass();
        String patternMethod = filterData.getPatternMethod();

        // A name without a dot gets one in front, e.g. "Foo" becomes ".Foo". matchAllMethods and
        // matchAnyMethod repeat the same rewrite, so all three methods pass the class pattern the
        // same form of the name.
        if (className.indexOf('.') < 0) {
            // This is to make '*' to match
            // default package

            className = new StringBuffer()
                .append('.')
                .append(className)
                .toString();
        }

        return matchPattern(patternClass, className)
                && matchPattern(patternMethod, methodName);
    }

    /**
     * Does the class pattern match the className and the method pattern
     * match all (*) the methods?
     */
    public boolean matchAllMethods(String className) {
        String patternClass = filterData.getPatternClass();
        String patternMethod = filterData.getPatternMethod();

        if (className.indexOf('.') < 0) {
            // This is to make '*' to match
            // default package

            className = new StringBuffer()
                .append('.')
                .append(className)
                .toString();
        }

        // Only the literal method pattern "*" counts as covering every method. A pattern such as
        // "get*" gives false here, whatever methods the class has.
        if (patternMethod.equals("*"))
            return matchPattern(patternClass, className);
        else
            return false;
    }

    /**
     * Does the class pattern match any methods of this class?
     */
    public boolean matchAnyMethod(String className) {
        if (className.indexOf('.') < 0) {
            // This is to make '*' to match
            // default package

            className = new StringBuffer()
                .append('.')
                .append(className)
                .toString();
        }

        return matchPattern(filterData.getPatternClass(), className);
    }

    public boolean isExcluding() {
        return filterData.isExcluding();
    }

    public boolean isEnabled() {
        return filterData.isEnabled();
    }

    /**
     * Does the pattern match the string?
     */
    private boolean matchPattern(String pattern, String inputString) {
        // A new Regexp is built from the pattern on every call, once per filter and per name
        // tested.
        return new Regexp(pattern,false).matches(inputString);
    }
}
