/*
 * Lets a build file nest native, encapsulated, line and method filter elements in a profiler
 * filter list. Each nested class differs only in the type string returned by getFilterType, and
 * each adder hands the element to the inherited addElement.
 */
package com.dratafen.ant.types.profiler;

import com.dratafen.ant.types.Filters;

public class ProfilerFilters extends Filters {
    public void addNative(Native aNative) {
        addElement(aNative);
    }

    public void addEncapsulated(Encapsulated encapsulated) {
        addElement(encapsulated);
    }

    public void addLine(Line line) {
        addElement(line);
    }

    public void addMethod(Method method) {
        addElement(method);
    }

    /**
     * Ant maps each addX method to a nested element named x, so the parameter type chosen here
     * fixes the filter type string used for that element.
     */
    public static class Native extends Filter {
        public String getFilterType() {
            return "native";
        }
    }
    public static class Encapsulated extends Filter {
        public String getFilterType() {
            return "encapsulated";
        }
    }
    public static class Line extends Filter {
        public String getFilterType() {
            return "line";
        }
    }
    public static class Method extends Filter {
        public String getFilterType() {
            return "method";
        }
    }
}
