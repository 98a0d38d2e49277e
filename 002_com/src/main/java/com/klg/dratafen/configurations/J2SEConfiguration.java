package com.klg.dratafen.configurations;

import java.util.Vector;

/**
 * Represents a configuration for a stand alone Java application.
 *
 */
public class J2SEConfiguration extends AbstractConfiguration {

    private String mainClass;
    private String workingDir;
    private Vector classArguments;
    private Vector classpath;
    private String jvm;
    private Vector jvmOptions;
    private Vector j2seElements;

    /**
     * Constructor that initializes the object to empty values.
     */
    public J2SEConfiguration() {
        // Every String starts as "" and every list starts empty, so the getters return no null for
        // an object built here.
        name = "";
        mainClass = "";
        workingDir = "";
        classArguments = new Vector();
        classpath = new Vector();
        jvm = "";
        jvmOptions = new Vector();
        j2seElements = new Vector();
    }

    /**
     * Constructor that sets the object values to the passed parameters.
     */
    public J2SEConfiguration(String name, String mainClass, String workingDir, String jvm, Vector classArguments,
                             Vector classpath, Vector jvmOptions, Vector j2seElements) {
        // The Vectors are stored as passed, not copied, so this object and the caller hold the
        // same list objects.
        this.name = name;
        this.mainClass = mainClass;
        this.workingDir = workingDir;
        this.jvm = jvm;
        this.classArguments = classArguments;
        this.classpath = classpath;
        this.jvmOptions = jvmOptions;
        this.j2seElements = j2seElements;
    }

    /**
     * Retrieves the name of the application's main class.
     */
    public String getMainClass() {
        return mainClass;
    }

    /**
     * Sets the name of the application's main class.
     */
    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * Sets the working directory for the configuration.
     */
    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    /**
     * Returns the configuration's working directory.
     */
    public String getWorkingDir() {
        return workingDir;
    }

    /**
     * Sets the arguments for the application's main method.
     *
     * @param values is a non-null Vector of String objects
     */
    public void setClassArguments(Vector values) {
        // The elements are copied into this object's own Vector, so later changes to values do not
        // show here. values must be non-null, or size() throws.
        if (classArguments == null) {
            classArguments = new Vector();
        }
        else {
            classArguments.removeAllElements();
        }


        for (int i = 0; i < values.size(); i++) {
            classArguments.add(values.elementAt(i));
        }
    }

    /**
     * Returns a non-null Vector of String objects.
     */
    public Vector getClassArguments() {
        return classArguments;
    }

    /**
     * Sets the classpath for the application.
     *
     * @param values is a non-null Vector of String objects
     */
    public void setClasspath(Vector values) {
        if (classpath == null) {
            classpath = new Vector();
        }
        else {
            classpath.removeAllElements();
        }

        for (int i = 0; i < values.size(); i++) {
            classpath.add(values.elementAt(i));
        }
    }

    /**
     * Returns a non-null Vector of String objects.
     */
    public Vector getClasspath() {
        return classpath;
    }

    /**
     * Sets the pathname of the Java runtime executable.
     */
    public void setJVM(String jvm) {
        this.jvm = jvm;
    }

    /**
     * Returns a non-null String representing the pathname of the Java runtime executable.
     */
    public String getJVM() {
        return jvm;
    }

    /**
     * Sets the JVM options for the application.
     *
     * @param values is a non-null Vector of String objects.
     */
    public void setJVMOptions(Vector values) {
        if (jvmOptions == null) {
            jvmOptions = new Vector();
        }
        else {
            jvmOptions.removeAllElements();
        }

        for (int i = 0; i < values.size(); i++) {
            jvmOptions.add(values.elementAt(i));
        }
    }

    /**
     * Returns a non-null Vector of String objects.
     */
    public Vector getJVMOptions() {
        return jvmOptions;
    }

    /**
     * Sets the j2se elements.  These are the flags that define what
     * tools are enabled.
     */
    public void setJ2SEElements(Vector values) {
        // This follows the same copy rule as setClassArguments, so later changes to values do not
        // show here.
        if (j2seElements == null) {
            j2seElements = new Vector();
        }
        else {
            j2seElements.clear();
        }


        for (int i = 0; i < values.size(); i++) {
            j2seElements.add(values.get(i));
        }
    }

    /**
     * Returns the j2se elements.
     */
    public Vector getJ2SEElements() {
        return j2seElements;
    }

    /**
     * Returns true if the configuration matches the passed J2SEConfiguration object.
     */
    protected boolean configurationMatches(AbstractConfiguration configuration) {
        // The cast means any other AbstractConfiguration subclass throws ClassCastException. The
        // name is never compared, so two configurations that differ only by name still match.
        J2SEConfiguration compareTo = (J2SEConfiguration) configuration;

        if (compareTo.getMainClass() == null && mainClass != null) {
            return false;
        }


        if (compareTo.getMainClass() != null && !compareTo.getMainClass().equals(mainClass)) {
            return false;
        }


        if (compareTo.getWorkingDir() == null && workingDir != null) {
            return false;
        }


        if (compareTo.getWorkingDir() != null && !compareTo.getWorkingDir().equals(workingDir)) {
            return false;
        }


        if (compareTo.getJVM() == null && jvm != null) {
            return false;
        }


        if (compareTo.getJVM() != null && !compareTo.getJVM().equals(jvm)) {
            return false;
        }


        if (compareTo.getClasspath() == null && classpath != null) {
            return false;
        }


        // Vector.equals compares elements pairwise in order, so the same classpath entries in a
        // different order do not match. The other list checks below follow the same rule.
        if (compareTo.getClasspath() != null && !compareTo.getClasspath().equals(classpath)) {
            return false;
        }


        if (compareTo.getJ2SEElements() == null && j2seElements != null) {
            return false;
        }


        if (compareTo.getJ2SEElements() != null && !compareTo.getJ2SEElements().equals(j2seElements)) {
            return false;
        }


        if (compareTo.getClassArguments() == null && classArguments != null) {
            return false;
        }


        if (compareTo.getClassArguments() != null && !compareTo.getClassArguments().equals(classArguments)) {
            return false;
        }


        if (compareTo.getJVMOptions() == null && jvmOptions != null) {
            return false;
        }


        if (compareTo.getJVMOptions() != null && !compareTo.getJVMOptions().equals(jvmOptions)) {
            return false;
        }


        return true;
    }

}
