package com.dratafen.datasource.session.cov;

/**
 * A class of a coverage snapshot as read from a file; a coverage recorder builds its classes
 * with it for CovSnapshotSessionFactory.createSnapshot.
 */
public class CovClass implements ClassData
{
    private final long id;
    private final String name;
    private final String srcFile;
    private final int methodCount;
    private final CovMethod[] methods;

    /**
     * Makes this class the owner of the given methods.
     */
    public CovClass (long id, String name, String srcFile, int methodCount, CovMethod[] methods)
    {
        this.id = id;
        this.name = name;
        this.srcFile = srcFile;
        this.methodCount = methodCount;
        this.methods = methods;
        for (int i = 0; i < methods.length; i++) {
            methods[i].owner = this;
        }
    }

    public String getName ()
    {
        return name;
    }

    public long getID ()
    {
        return id;
    }

    public String getSrcFile ()
    {
        return srcFile;
    }

    public int getMethodCount ()
    {
        return methodCount;
    }

    public MethodData[] getMethods ()
    {
        return methods;
    }
}
