/*
 * Turns textual coverage-report filter rules into ReportFilter objects and decides whether a
 * report node at package, class or method level is filtered out. Either makeFilters overload
 * resets the two static fields and fills our_filters, so it must run before isFiltered, which
 * reads that shared state. Each rule is first normalised to the form package.class.method:action.
 * The constructor then splits that form into Regexp patterns and flags. For any node, isFiltered
 * uses the first non-null filter in array order whose pattern matches.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.CovFilterData;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Print;
import com.klg.dratafen.Regexp;

import java.util.Vector;

public class ReportFilter
{
    /**
     * Stands for classes that have no package, so filter patterns starting with "." and unpackaged
     * class names at check time both get the same prefix and can match each other.
     */
    static String DEFAULT_PKG = JPResourceManager.getInstance().getLabel("nopackage");
    static String DEFAULT_PKG_DOT = DEFAULT_PKG + ".";

    private Regexp packageName;
    /**
     * Same pattern as packageName with ".*" appended, so a package rule also matches names that
     * begin with that package followed by a dot.
     */
    private Regexp extendedPackageName;
    private Regexp className;
    /**
     * True when the class pattern is "*" or ends with ".*"; a package-level match only counts as a
     * decision when this and allMethods are both set.
     */
    private boolean allClasses;
    private Regexp methodName;
    private boolean allMethods;
    private boolean exclude;
    /**
     * Shared by all checks; may hold null slots for disabled string rules, which isFiltered skips.
     */
    static ReportFilter[] our_filters;
    /**
     * Set by the constructor whenever a rule is not an include; while false, isFiltered returns
     * false without reading our_filters, which may be null.
     */
    private static boolean atLeastOneExclusion;

    /**
     * Prints "None" for any pattern left null, as happens after a malformed filter string.
     */
    public String toString()
    {
        String r = "Package ";
        if (packageName == null)
            r += "None";
        else
            r += packageName.toString();
        r += " Class ";
        if (className == null)
            r += "None";
        else
            r += className.toString();
        r += " Method ";
        if (methodName == null)
            r += "None";
        else
            r += methodName.toString();
        return(r);
    }

    private boolean matchPackage(String pkg)
    {
        if ((packageName != null) && packageName.matches(pkg)) {
            return(true);
        }

        if ((extendedPackageName != null) && extendedPackageName.matches(pkg)) {
            return(true);
        }

        return(false);
    }

    /**
     * Expects the normalised form pkg.cls.method:action; only the first character after the colon
     * is checked, and 'i' means include.
     */
    private ReportFilter(String filter)
    {
        try {
            // Without a colon, the whole string is the pattern and the rule defaults to exclude.
            int lastColon = filter.length() - 1;
            exclude = true;
            int i = filter.indexOf(':');
            if (i != -1) {
                lastColon = i - 1;
                if ("include".toLowerCase().charAt(0) == filter.toLowerCase().charAt(i + 1)) {
                    exclude = false;
                }
                else {
                    atLeastOneExclusion = true;
                }
            }
            else {
                atLeastOneExclusion = true;
            }

            String methodMatcher = filter.substring(0, lastColon + 1);
            if (methodMatcher.endsWith(".*")) {
                allMethods = true;
            }
            else {
                allMethods = false;
            }
            // A leading dot means the default package, so its label is prefixed.
            if (methodMatcher.substring(0, 1).equals(".")) {
                methodMatcher = DEFAULT_PKG + methodMatcher;
            }
            methodName = new Regexp(methodMatcher, false);

            // Worked example "com.foo.Bar.*:exclude": the colon is at 13, so lastColon is 12;
            // lastDot is 11, giving class "com.foo.Bar"; the dot before it is at 7, giving package
            // "com.foo"; allMethods is true and allClasses is false.
            int lastDot = filter.lastIndexOf('.', lastColon);
            String classMatcher = filter.substring(0, lastDot);

            int nlastDot = filter.lastIndexOf('.', lastDot - 1);
            if (nlastDot != -1) {
                String packageMatcher = filter.substring(0, nlastDot);
                if (packageMatcher.length() == 0) {
                    packageMatcher = DEFAULT_PKG;
                }
                packageName = new Regexp(packageMatcher, false);
                extendedPackageName = new Regexp(packageMatcher + ".*", false);
            }
            else {
                // With only one dot, "*.method" keeps wildcard package patterns; any other class
                // name is placed in the default package, and the method pattern gets the same
                // prefix.
                if (classMatcher.equals("*")) {
                    packageName = new Regexp("*", false);
                    extendedPackageName = new Regexp("*.*", false);
                }
                else {
                    packageName = new Regexp(DEFAULT_PKG, false);
                    extendedPackageName = new Regexp(DEFAULT_PKG + ".*", false);
                    methodName = new Regexp(DEFAULT_PKG_DOT + methodMatcher, false);
                    classMatcher = "." + classMatcher;
                }
            }

            if (classMatcher.substring(0, 1).equals(".")) {
                classMatcher = DEFAULT_PKG + classMatcher;
            }

            className = new Regexp(classMatcher, false);
            if (classMatcher.endsWith(".*") || classMatcher.equals("*")) {
                allClasses = true;
            }
            else {
                allClasses = false;
            }
        }
        catch (IndexOutOfBoundsException e) {
            // A string too short for the substring calls yields an include filter with null
            // patterns, which never matches in isFiltered.
            Print.err("Malformed filter string [" + filter + "]");
            exclude = false;
            packageName = extendedPackageName = className = methodName = null;
        }
    }

    /**
     * Level 1 is a package, 2 a class and 3 a method; any other level, or userData of the wrong
     * type, prints an error and returns false.
     */
    public static boolean isFiltered(int level, ReportModel.ReportNode node)
    {
        if (!atLeastOneExclusion) {
            return(false);
        }

        try {
            switch (level) {
              case 1: // package level
                String pkg = node.toString();
                for (int fn = 0 ; fn < our_filters.length ; fn++) {
                    if (our_filters[fn] == null) {
                        continue;
                    }
                    // The first matching package rule decides: it can only filter the whole
                    // package if it covers all classes and methods, otherwise the package stays
                    // and its children are checked at lower levels.
                    if (our_filters[fn].matchPackage(pkg)) {
                        if (our_filters[fn].allClasses && our_filters[fn].allMethods) {
                            return(our_filters[fn].exclude);
                        }
                        else {
                            return(false);
                        }
                    }
                }
                break;
              case 2: // class level
                JPClass cls = (JPClass)(node.userData);
                String clsName = cls.getName();
                // Classes with an empty package get the default-package prefix, matching the
                // prefix the constructor puts on patterns.
                if (cls.getPackage().length() == 0) {
                    clsName = DEFAULT_PKG_DOT + clsName;
                }
                for (int fn = 0 ; fn < our_filters.length ; fn++) {
                    if (our_filters[fn] == null) {
                        continue;
                    }
                    if (our_filters[fn].className != null && our_filters[fn].className.matches(clsName)) {
                        if (our_filters[fn].allMethods) {
                            return(our_filters[fn].exclude);
                        }
                        else {
                            return(false);
                        }
                    }
                }
                break;
              case 3: // method level
                // The string built here from the method's class name and package is what each
                // filter's methodName pattern is matched against.
                JPMethod js = ((JPMethodNode)(node.userData)).getMethod();
                String methodName = js.getClassName();
                if (js.getClazz().getPackage().length() == 0) {
                    methodName = DEFAULT_PKG_DOT + methodName;
                }
                for (int fn = 0 ; fn < our_filters.length ; fn++) {
                    if (our_filters[fn] == null) {
                        continue;
                    }
                    if (our_filters[fn].methodName != null && our_filters[fn].methodName.matches(methodName)) {
                        return(our_filters[fn].exclude);
                    }
                }
                break;
              default:
                Print.err("Illegal level value in check : " + level);
            }
        }
        catch (ClassCastException e) {
            Print.err("Unexpected browsernode type " + node + " for level " + level);
        }

        return(false);
    }

    /**
     * Rules are comma separated; for example "com.foo.Bar.run():ex" becomes
     * "com.foo.Bar.run:exclude" and "com.foo.Bar" becomes "com.foo.Bar.*:include".
     */
    public static void makeFilters(String filterString, Report report)
    {
        String[] filters;
        our_filters = null;
        atLeastOneExclusion = false;
        if (filterString == null) {
            return;
        }

        filters = filterString.split(",");

        our_filters = new ReportFilter[filters.length];

        // Walking backwards while storing at the mirrored index keeps the array in the same order
        // as the input text, so the first rule written wins.
        for (int fn = filters.length - 1 ; fn >= 0 ; fn--) {
            String item = filters[fn];
            // skip filters that are marked as disabled
            if (item.endsWith(":disable")) {
                // The slot for a disabled rule stays null.
                continue;
            }
            
            String action = "include";
            int colon = item.indexOf(':');
            // An action is any prefix of include or exclude, so "ex" gives exclude; a colon at the
            // very end is stripped and the default include kept.
            if (colon >= 0 && colon != item.length() - 1) {
                action = item.substring(colon+1).toLowerCase();
                if (colon > 0) {
                    item = item.substring(0, colon);
                } else {
                    item = "";
                }

                if ("include".startsWith(action)) {
                    action = "include";
                }
                else if ("exclude".startsWith(action)) {
                    action = "exclude";
                }
                else {
                    Print.err("jpcovreport: invalid -jp_display_data action: " + action);
                    report.exit(2);
                }
            }
            else if (colon >= 0) {
                item = item.substring(0, colon);
            }

            String method = "*";
            // A trailing "()" names the method; with no dot before the name, or only a leading
            // one, the class part becomes "*.*".
            if (item.endsWith("()")) {
                int lastDot = item.lastIndexOf('.');
                method = item.substring(lastDot + 1, item.length() - 2);
                if (method.length() == 0) {
                    Print.err("jpcovreport: invalid method in -jp_display_data item: " + filters[fn]);
                    report.exit(2);
                }
                if (lastDot > 0) {
                    item = item.substring(0, lastDot);
                } else {
                    item = "*.*";
                }
            }

            int lastDot = item.lastIndexOf('.');
            String cls = item.substring(lastDot + 1);
            if (cls.length() == 0) {
                Print.err("jpcovreport: invalid class in -jp_display_data item: " + filters[fn]);
                report.exit(2);
            }

            String pkg;
            // A bare class name with no dot matches in any package.
            if (lastDot == -1) {
                pkg = "*";
            } else {
                pkg = item.substring(0, lastDot);
            }
            if (pkg.length() != 0 && pkg.charAt(0) == '.') {
                Print.err("jpcovreport: invalid package in -jp_display_data item: " + filters[fn]);
                report.exit(2);
            }
            String filter = pkg + "." + cls + "." + method + ":" + action;
            our_filters[filters.length - 1 - fn] = new ReportFilter(filter);
        }
    }

    /**
     * Only enabled entries are counted so the array has no null slots.
     */
    public static void makeFilters(Vector filterData)
    {
        our_filters = null;
        atLeastOneExclusion = false;
        if (filterData == null) {
            return;
        }

        int nFilters = 0;

        for (int fn = filterData.size() - 1 ; fn >= 0 ; fn--) {
            if (((CovFilterData)(filterData.elementAt(fn))).isEnabled()) {
                nFilters++;
            }
        }

        our_filters = new ReportFilter[nFilters];
        int nfilter = 0;

        // Filling from index 0 while walking backwards stores the entries in reverse of vector
        // order, so the last vector entry is checked first.
        for (int fn = filterData.size() - 1 ; fn >= 0 ; fn--) {
            CovFilterData fd = (CovFilterData)(filterData.elementAt(fn));
            if (!fd.isEnabled()) {
                continue;
            }
            String param = fd.toParam();
            int i = param.lastIndexOf(':');
            // drop the two characters just before the last colon
            param = param.substring(0, i-2) + param.substring(i);
            // The trimmed parameter text goes straight to the constructor, skipping the
            // normalisation done for string rules.
            our_filters[nfilter++] = new ReportFilter(param);
        }
    }
}
