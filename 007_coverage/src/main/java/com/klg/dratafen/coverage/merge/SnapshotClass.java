/*
 * Wraps one class from a snapshot as a mutable ClassData that can take in other versions of the
 * same class. It holds SnapshotMethod wrappers, a list of duplicate SnapshotClass objects for
 * versions that conflict, and a discarded flag. MergedData uses getMatch to pick the version an
 * incoming class belongs with, and merge to fold that class's methods in. Methods are matched by
 * name, signature and owning class name, then compared by line checksum to decide whether to merge
 * coverage, keep a duplicate method or discard the method.
 */
package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.MethodData;

import java.util.ArrayList;
import java.util.List;

public class SnapshotClass implements ClassData {
    private long classId;
    private String className,  source;
    private int numMethods;
    private List methods, duplicateClasses;
    private boolean discarded;

    /**
     * Shared by all instances; ids from the protected constructor start at 1 and rise by one per
     * wrapper.
     */
    private static long newId = 0L;

    protected SnapshotClass(ClassData data)
    {
        // numMethods is taken from data, and matches compares it against the other
        // class's count.
        this.classId = newClassId();
        // The count comes from the source data, because methods stays empty until addMethods is
        // called.
        this.numMethods = data.getMethodCount();
        this.className = data.getName();
        this.source = data.getSrcFile();
        methods = new ArrayList();
        this.duplicateClasses = new ArrayList();
        this.discarded = false;
    }

    /**
     * Uses the caller's id and leaves the static counter untouched.
     */
    public SnapshotClass(long classId, String name, String srcFile, int numMethods)
    {
        
        this.classId = classId;
        this.className = name;
        this.source = srcFile;
        this.numMethods = numMethods;
        this.methods = new ArrayList();
        this.duplicateClasses = new ArrayList();
        this.discarded = false;
    }

    public String getName() {
        return className;
    }
    
    public int getMethodCount() {
        return numMethods;

    }
    
    public long getID() {
        return classId;
    }
    
    public String getSrcFile() {
        return source;
    }

    /**
     * Concatenates each SnapshotMethod's getCompleteMethodList in list order, so the array length
     * is the sum of those lists' sizes rather than methods.size().
     */
    public MethodData[] getMethods() {
        List methodList = new ArrayList();
        for (int i=0; i<methods.size(); i++) {
            methodList.addAll(((SnapshotMethod)methods.get(i)).getCompleteMethodList());
        }
        MethodData[] md = new MethodData[methodList.size()];
        for (int i=0; i<md.length; i++) {
            md[i] = (MethodData) methodList.get(i);
        }
        return md;
    }

    /**
     * Returns the live list, so changes by the caller alter this class.
     */
    public List getMethodsList() {
        return methods;
    }

    /**
     * The argument must be a SnapshotMethod, since getMethods, findMethod and merge cast every
     * entry to that type.
     */
    public void addMethod(MethodData method) {
        methods.add(method);
    }

    public void addMethods(MethodData[] method) {
        for (int i=0; i<method.length; i++) {
            // Each wrapper records this class as its owner, which findMethod compares by name.
            SnapshotMethod sm = new SnapshotMethod(this, method[i]);
            methods.add(sm);
        }
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public void setDiscarded(boolean b) {
        this.discarded = b;
    }

    public void addDuplicateClass(SnapshotClass cl) {
        duplicateClasses.add(cl);
    }

    public List getDuplicateClasses() {
        return duplicateClasses;
    }

    /**
     * Finds a SnapshotMethod that has a method signature matching the match
     * argument.
     */
    public SnapshotMethod findMethod(MethodData match) {
        for (int i=0; i<methods.size(); i++) {
            SnapshotMethod smd = (SnapshotMethod) methods.get(i);
            String name = smd.getName();
            String sig = smd.getSig();
            String cl = smd.getOwningClass().getName();
            // A method matches only when name, signature and owning class name are all equal.
            if (name.equals(match.getName()) &&
                sig.equals(match.getSig()) && cl.equals(match.getOwningClass().getName()))
            {
                return smd;
            }
        }
        return null;
    }

    /**
     * Return the SnapshoptClass either this or one of its duplicates, that
     * matches the given class.
     */
    public SnapshotClass getMatch(SnapshotClass sc) {
        // This class is tried first, then duplicates in insertion order; the first match wins.
        if (matches(sc)) {
            return this;
        } else {
            for (int j=0; j<this.duplicateClasses.size(); j++) {
                SnapshotClass dupe = (SnapshotClass) duplicateClasses.get(j);
                if (dupe.matches(sc)) {
                    return dupe;
                }
            }
            /* No match found */
            return null;
        }
    }

    /**
     * Returns true if the given SnapshotClass's methods match this class's
     * set.
     */
    private boolean matches(SnapshotClass sc) {
        // Counts must be equal, then each of sc's methods must be found here; with foo() and bar()
        // here and foo() and baz() in sc, baz is not found and the result is false.
        if (this.numMethods != sc.numMethods) return false;
        for (int i=0; i<sc.methods.size(); i++) {
            if (findMethod((MethodData)sc.methods.get(i)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merge the master class coverage with this class coverage.
     */ 
    public void merge(SnapshotClass add, boolean keepConflictingClasses) {
        List addMethodsList = add.getMethodsList();

        for (int j=0; j<addMethodsList.size(); j++) {
            SnapshotMethod sm = (SnapshotMethod) addMethodsList.get(j);
            SnapshotMethod m = findMethod(sm);
            // An unknown method is appended and numMethods grows, so later matches compare against
            // the larger count.
            if (m==null) {
                addMethod(sm);
                numMethods++;
            } else if (!m.isDiscarded()) {
                // On a checksum clash, a duplicate with the same checksum takes the coverage;
                // otherwise the version is kept as a duplicate or the method is discarded.
                if (m.getLineChecksum() != sm.getLineChecksum()) {
                    SnapshotMethod dupe =
                        m.findDuplicateMethod(sm.getLineChecksum());
                    if (dupe != null) {
                        dupe.merge(sm);
                    } else if (keepConflictingClasses) {
                        m.addDuplicateMethod(sm);
                    } else {
                        m.setDiscarded(true);
                    }
                } else {
                    m.merge(sm);
                }
            }
        }
    }

    private static long newClassId() {
        newId++;
        return (newId);
    }
}
