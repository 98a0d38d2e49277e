/*
 * Lets an Ant build file nest include, exclude and native elements inside a coverage filter list.
 * Each nested class only supplies its type string through getFilterType, and each adder passes the
 * element to the inherited addElement.
 */
package com.dratafen.ant.types.coverage;

import com.dratafen.ant.types.Filters;

public class CoverageFilters extends Filters {
    public void addInclude(Include incl) {
        addElement(incl);
    }

    public void addExclude(Exclude excl) {
        addElement(excl);
    }

    public void addNative(Native aNative) {
        addElement(aNative);
    }

    /**
     * Ant maps each addX method above to a nested element of that name, so these classes decide
     * which element names the build file accepts.
     */
    public static class Include extends Filter {
        public String getFilterType() {
            return "include";
        }
    }
    public static class Exclude extends Filter {
        public String getFilterType() {
            return "exclude";
        }
    }
    public static class Native extends Filter {
        public String getFilterType() {
            return "native";
        }
    }
}
