package com.dratafen.datasource.session.cov;

/**
 * Coverage data of one class of a coverage snapshot.
 */
public interface ClassData
{
    /**
     * @return the JVM class name, with '/' between the package parts
     */
    String getName ();

    /**
     * @return the class id, unique in the snapshot and never 0
     */
    long getID ();

    /**
     * @return the simple source file name, e.g. "Foo.java"
     */
    String getSrcFile ();

    int getMethodCount ();

    MethodData[] getMethods ();
}
