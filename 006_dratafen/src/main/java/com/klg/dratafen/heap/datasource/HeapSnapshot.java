/*
 * Adapts an MDSnapshotSession to the HeapDataSource interface by turning class, record, method,
 * trace-frame and garbage-monitor ids into counts, byte totals and display strings. Almost every
 * method forwards to the session; the work done here is name formatting, package splitting and
 * sorting records into roots and ordinary instances by their record type. The only mutable state
 * is a cached ReferenceInfo, which getInstanceReferences refills and getInstanceFieldName reuses
 * while the same referrer is asked about. Referrer and reference queries first check the session's
 * supports flags and answer with zero, false or an empty array when the feature is absent.
 */
package com.klg.dratafen.heap.datasource;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.dratafen.datasource.util.Task;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.heap.HMIDVCalculateStatusDialog;

import java.util.Properties;
import java.util.Vector;

/**
 * A class to retrieve a snapshot.
 */
public class HeapSnapshot implements HeapDataSource {

    /**
     * Final and set only by the constructor, so every query in this class goes to the same
     * session.
     */
    private final MDSnapshotSession snapshotSession;
    /**
     * References of the last instance looked up, shared between getInstanceReferences and
     * getInstanceFieldName; null until the first lookup, and replaced whenever a different
     * instance is asked about.
     */
    private MDSession.ReferenceInfo recentReferences;

    public HeapSnapshot(MDSnapshotSession snapshotSession) {
	// Creates a new instance of HeapSnapshot
	this.snapshotSession = snapshotSession;
	this.recentReferences = null;
    }

    public boolean containsHeapDump() {
	return snapshotSession.supportsGroup(HeapConstants.ALL);
    }
    
    public boolean containsUseCase() {
	return snapshotSession.supportsGroup(HeapConstants.USE_CASE);
    }
    
    public boolean containsStackTraces() {
	return snapshotSession.supportsSet(HeapConstants.SET_BY_ALLOCATING_CLASS);
    }
    
    public boolean containsGarbageMonitorInfo() {
	return snapshotSession.supportsSet(HeapConstants.SET_GARBAGE_MONITOR);
    }
    
    public boolean containsFieldInfo() {
	return snapshotSession.hasFieldInfo();
    }
    
    public void cancelCumulativeMemory() {
	snapshotSession.cancelSizeCalculations();
    }
    
    public Task getPrepareSnapshotTask() {
	return snapshotSession.newGenerateSectionsTask();
    }
    
    /**
     * Runs the size calculation synchronously and then disposes the supplied status dialog, so the
     * caller must pass a non-null dialog and should not reuse it after this returns.
     */
    public MDSession.SizeInfo getCumulativeMemory(long recordID, HMIDVCalculateStatusDialog dialog) {
	MDSession.SizeInfo sizeInfo = snapshotSession.getSizeInfo(recordID);
	dialog.dispose();
	return sizeInfo;
    }
    
    /**
     * Reuses the cached reference list when the instance matches its referrer, so calling
     * getInstanceReferences and then asking for each field name costs one session lookup rather
     * than one per field.
     */
    public String getInstanceFieldName(long instanceID, int index) {
	// reuse the cached references when they belong to the same instance
	if (recentReferences == null || instanceID != recentReferences.referrer()) {
	    recentReferences = snapshotSession.getRecordReferences(instanceID);
	}
	// The index must fall within the reference count of this instance; the assert only catches a
	// bad index when assertions are enabled.
	assert index < recentReferences.count();
	return recentReferences.getName(index);
    }
    /**
     * Maps a root record type to a readable label such as "<root> JNI Global"; a type not listed
     * in the switch keeps the empty name and yields "<root> " alone.
     */
    private String getRootName(int type) {
	String rootName = "";
	switch (type) {
	case HeapConstants.JNI_GLOBAL_ROOT:
	    rootName = "JNI Global";
	    break;
	case HeapConstants.JNI_LOCAL_ROOT:
	    rootName = "JNI Local";
	    break;
	case HeapConstants.JAVA_FRAME_ROOT:
	    rootName = "Java Frame";
	    break;
	case HeapConstants.NATIVE_STACK_ROOT:
	    rootName = "Native Stack";
	    break;
	case HeapConstants.STICKY_CLASS_ROOT:
	    rootName = "Sticky Class";
	    break;
	case HeapConstants.THREAD_BLOCK_ROOT:
	    rootName = "Thread Block";
	    break;
	case HeapConstants.MONITOR_USED_ROOT:
	    rootName = "Monitor Used";
	    break;
	case HeapConstants.UNKNOWN_ROOT:
	    rootName = "Unknown";
	    break;
	}
	return "<root> " + rootName;
    }
    
    public MDSession.SubGraph getNodesObject2Roots(long object) {
	return snapshotSession.getPathsToRoot(object);
    }
    
    /**
     * Gathers name, method count, instance size and source file from four separate session calls
     * into one JPClass value.
     */
    public JPClass getJPClass(long classID) {
	String className = snapshotSession.getClassName(classID);
	int nbrMethods = snapshotSession.getMethodIDs(classID).length;
	long size = snapshotSession.getInstanceSize(classID);
	String sourceFileName = snapshotSession.getClassSourceFile(classID);
	return new JPClass(className, classID, nbrMethods, size, sourceFileName);
    }
    
    /**
     * A failure to read the log is swallowed and turned into an empty Properties, so callers
     * cannot tell a failed read from a snapshot that has no log entries.
     */
    public Properties getExecutionLog() throws SnapshotSessionException {
	try {
	    return snapshotSession.getExecutionLog();
	} catch (SnapshotSessionException ex) {
	    return new Properties();
	}
    }
    
    public int getStaticFieldCount(long classID) {
	return snapshotSession.getStaticFieldCount(classID);
    }
    
    public MDSession.Selection getUberFilter(int prevSelection, int set, MDSession.ClassMatcher classMatcher, MDSession.TraceMatcher traceMatcher) throws MDSnapshotSessionException {
	return snapshotSession.createFilter(prevSelection, set, classMatcher, traceMatcher);
    }
    
    public MDSession.Selection getByNameFilter(int prevSelection, int set, MDSession.ClassMatcher nameMatcher) throws MDSnapshotSessionException {
	return snapshotSession.createFilter(prevSelection, set, nameMatcher);
    }
    
    public long[] getClassIds(MDSession.Selection selection) {
	return snapshotSession.getRowIDs(selection);
    }
    
    /**
     * Everything before the last dot is the package, so "java.util.HashMap" gives "java.util" and
     * a name with no dot gives the empty string.
     */
    public String getClassPackage(long classID) {
	String className = snapshotSession.getClassName(classID);
	int index = className.lastIndexOf('.');
	if (index == -1) // no . found: default package
	    return "";
	return className.substring(0, index);
    }
    
    /**
     * The counterpart of getClassPackage: "java.util.HashMap" gives "HashMap", and a name with no
     * dot is returned whole.
     */
    public String getClassName(long classID) {
	String className = snapshotSession.getClassName(classID);
	int index = className.lastIndexOf('.');
	if (index == -1)
	    return className; // no . found: default package
	return className.substring(index + 1);
    }
    
    public long getClassLiveCount(long classID, MDSession.Selection selection) {
	return snapshotSession.getLiveCount(selection, classID);
    }
    
    public long getClassLiveMemory(long classID, MDSession.Selection selection) {
	return snapshotSession.getLiveBytes(selection, classID);
    }
    
    public long getTotalLiveCount(MDSession.Selection selection) {
	return snapshotSession.getTotalLiveCount(selection);    
    }
    
    public long getTotalLiveMemory(MDSession.Selection selection) {
	return snapshotSession.getTotalLiveBytes(selection);    
    }
    
    /**
     * Id 0 is treated as no class; otherwise a null or empty source file name both mean the class
     * has no source.
     */
    public boolean classHasSource(long classID) {
	if (classID == 0)
	    return false;
	String tmpSource = snapshotSession.getClassSourceFile(classID);
	return (tmpSource != null && tmpSource.length() != 0);
    }
    
    /**
     * Rebuilds the qualified name from package and simple name, adding the dot only when a package
     * exists: "java.util.HashMap" comes back unchanged and "Foo" stays "Foo". Id 0 yields an error
     * message instead of a name.
     */
    public String getFullClassName(long classID) {
	String result;
	if (classID == 0) {
	    result =  "Error: class id is null";
	}
	else {
	    String pkg = getClassPackage(classID);
	    if (pkg == null || pkg.length() == 0) {
		pkg = "";
	    }
	    else {
		pkg = pkg + ".";
	    }
	    result = pkg + getClassName(classID);
	}
	return result;
    }

    public boolean isRootClass(long classID){
      return isRoot(classID);
    }

    public long[] getClassMethods(long classID, MDSession.Selection selection){
      return snapshotSession.getMethodIDs(selection, classID);
    }

    public int getClassCount(int filterID) throws MDSnapshotSessionException {
	return snapshotSession.getClassCount(filterID);
    }
    public long[] getInstanceIds(long classID, MDSession.Selection selection) {
	return snapshotSession.getRecordIDs(selection, classID);
    }
    
    public long getInstanceClassId(long instanceID) {
	return snapshotSession.getRecordClassID(instanceID);
    }
    
    /**
     * Non-static roots have no class of their own and get the empty package; static roots and
     * ordinary records use the package of the record's class.
     */
    public String getInstancePackage(long instanceID) {
	if (isRoot(instanceID) && !isStaticRoot(instanceID)) {
	    return "";
	}
	else {
	    String className = snapshotSession.getClassName(getInstanceClassId(instanceID));
	    int index = className.lastIndexOf('.');
	    if (index == -1) // no . found: default package
		return "";
	    return className.substring(0, index);
	}
    }
    
    public String getInstanceClassName(long instanceID) {
	return snapshotSession.getClassName(getInstanceClassId(instanceID));
    }
    
    /**
     * Builds the label shown for a record. For example, an ordinary instance 42 of class
     * "java.lang.String" gives "String 42", an int array of length 3 gives "int[3] 42" when the
     * type name carries brackets, and a static root gives "<static> Name 42".
     */
    public String getInstanceName(long instanceID) {
	String instanceName;
	// A static root is named after its class, other roots get a "<root> ..." label, and
	// ordinary records use their class name. The package is then stripped in every case.
	if (isStaticRoot(instanceID)) {
	    // The static root test must come first: isRoot excludes STATIC_ROOT, so the later branches
	    // would otherwise still pick the class name, but the order makes the intent explicit and
	    // keeps the static branch separate.
	    instanceName = getInstanceClassName(instanceID);
	}
	else if (isRoot(instanceID)) {
	    int recordType = snapshotSession.getRecordType(instanceID);
	    instanceName = getRootName(recordType);
	}
	else {
	    instanceName = getInstanceClassName(instanceID);
	}
	int index = instanceName.lastIndexOf('.');
	if (index != -1) {
	    instanceName = instanceName.substring(index + 1);
	}
	// For array types with a known length, any existing bracket suffix is replaced by
	// the length. For example "String[]" with length 3 becomes "String[3]".
	if (snapshotSession.getRecordType(instanceID) == HeapConstants.OBJ_ARRAY_RECORD || snapshotSession.getRecordType(instanceID) == HeapConstants.PRIM_ARRAY_RECORD) {
	    // A length of -1 means the length is unknown, and the name is then left with whatever
	    // bracket suffix the class name already had.
	    if (snapshotSession.getArrayLength(instanceID) != -1) {
		index = instanceName.indexOf('[');
		if (index != -1) {
		    instanceName = instanceName.substring(0, index);
		}
		instanceName = new StringBuffer(instanceName).append('[').append(snapshotSession.getArrayLength(instanceID)).append(']').toString();
	    }
	}
	if(snapshotSession.getRecordType(instanceID)==HeapConstants.STATIC_ROOT)
	  return "<static> " + instanceName + ' ' + instanceID;
	// When the record id is itself a known class id, the full class name is appended in
	// parentheses, e.g. "Class 42 (java.util.HashMap)".
	if(snapshotSession.isKnownClass(instanceID)){
	  String classname = snapshotSession.getClassName(instanceID);
	  return new StringBuffer(instanceName).append(' ').append(instanceID).append(" ("+classname+')').toString();
	}
	return new StringBuffer(instanceName).append(' ').append(instanceID).toString();
    }
    
    /**
     * Roots are bookkeeping records rather than heap objects, so they report a size of 0.
     */
    public long getInstanceSize(long instanceID) {
      if(isRoot(instanceID)) return 0;
  	    return snapshotSession.getRecordSize(instanceID);
    }
    
    public long getInstanceCreationTime(long instanceID) {
	return snapshotSession.getRecordAllocationTime(instanceID);
    }
    
    /**
     * Returns 0 both when the snapshot lacks referrer data and when the record is a root.
     */
    public int getInstanceNbrReferrers(long instanceID) {
	if (!snapshotSession.supportsReferrers()) {
	    return 0;
	}
	if(isRoot(instanceID)) return 0;
	return snapshotSession.getRecordReferrerCount(instanceID);
    }

    public int getInstanceNbrReferences(long instanceID){
      if(!snapshotSession.supportsReferences())
        return 0;
      return snapshotSession.getRecordReferenceCount(instanceID);
    }

    public long[] getInstanceReferrers(long instanceID) {
	if (!snapshotSession.supportsReferrers()) {
	    return new long[0];
	}
	return snapshotSession.getRecordReferrers(instanceID);
    }
    
    /**
     * Fetching references also refreshes the shared cache, so a following getInstanceFieldName for
     * this instance reads from it; the returned array has one entry per reference and is empty
     * rather than null when references are unsupported.
     */
    public long[] getInstanceReferences(long instanceID) {
	if (!snapshotSession.supportsReferences()) {
	    return new long[0];
	}
	recentReferences = snapshotSession.getRecordReferences(instanceID);
	long[] result = new long[recentReferences.count()];
	for (int i = 0; i < result.length; i++) {
	    result[i] = recentReferences.getReference(i);
	}
	return result; // never return null
    }
    
    /**
     * Drops entries equal to 0, which stand for null fields, and keeps the remaining ids in their
     * original order; for example [5, 0, 9] gives [5, 9]. This also refreshes the reference cache
     * through getInstanceReferences.
     */
    public long[] getNonNullReferences(long instanceID){
      long[] oldRefs = getInstanceReferences(instanceID);
      Vector newRefs = new Vector(oldRefs.length);
      for(int i=0; i<oldRefs.length; i++){
        if(oldRefs[i] != 0)
          newRefs.add(Long.valueOf(oldRefs[i]));
      }
      long[] refs = new long[newRefs.size()];
      for(int i=0; i<refs.length; i++)
        refs[i] = ((Long)newRefs.get(i)).longValue();
      return refs;
    }

    public long getInstanceTraceId(long instanceID) {
	return snapshotSession.getRecordTraceID(instanceID);
    }
    
    /**
     * Unlike getInstanceNbrReferrers, roots are not excluded here; only the supports check and the
     * session's count decide the answer.
     */
    public boolean hasReferrers(long instanceID) {
	if (!snapshotSession.supportsReferrers()) {
	    return false;
	}
	return snapshotSession.getRecordReferrerCount(instanceID) != 0;
    }

    public boolean hasReferences(long instanceID){
      if(!snapshotSession.supportsReferences())
        return false;
      return snapshotSession.getRecordReferenceCount(instanceID) != 0;
    }

    /**
     * Roots have no class and therefore no source; otherwise the answer depends on the record's
     * class through classHasSource.
     */
    public boolean instanceHasSource(long instanceID) {
	if (isRoot(instanceID)) {
	    return false;
	}
	return classHasSource(getInstanceClassId(instanceID));
    }
    
    public boolean isObjectArray(long instanceID) {
	return snapshotSession.getRecordType(instanceID) == HeapConstants.OBJ_ARRAY_RECORD;
    }

    public boolean isArray(long instanceID){
      int recType = snapshotSession.getRecordType(instanceID);
      return recType==HeapConstants.OBJ_ARRAY_RECORD || recType==HeapConstants.PRIM_ARRAY_RECORD;
    }    

    /**
     * Every record type other than STATIC_ROOT and the instance and array records counts as a
     * root.
     */
    public boolean isRoot(long instanceID) {
	long recType = snapshotSession.getRecordType(instanceID);
	// Any type outside these four counts as a root, so a new record type added to HeapConstants
	// will be treated as a root unless it is listed here.
	return recType != HeapConstants.INSTANCE_RECORD && recType != HeapConstants.OBJ_ARRAY_RECORD && recType != HeapConstants.PRIM_ARRAY_RECORD && recType != HeapConstants.STATIC_ROOT;
    }
    
    public boolean isStaticRoot(long instanceID) {
      return snapshotSession.getRecordType(instanceID) ==HeapConstants.STATIC_ROOT;
    }

    /**
     * Produces a short name without package; with arguments, a method "put" of "java.util.HashMap"
     * becomes "HashMap.put(...)" with the signature rendered by JPMethod.signatureToString.
     */
    public String getMethodName(long methodID, boolean addArguments) {
	String methodName = snapshotSession.getMethodName(methodID);
	long classID = snapshotSession.getMethodClassID(methodID);
	
	String className = getClassName(classID);
	int pos = className.lastIndexOf('.');
	if (pos != -1)
	    className = className.substring(pos + 1);
	
	if (addArguments) {
	    methodName = new StringBuffer(className).append('.').append(methodName).append('(').append(JPMethod.signatureToString(snapshotSession.getMethodSignature(methodID))).append(')').toString();
	}
	return methodName;
    }
    
    /**
     * Produces a qualified name such as "java.util.HashMap.put"; parentheses and the rendered
     * signature are added only when addArguments is true.
     */
    public String getFullMethodName(long methodID, boolean addArguments) {
	String methodName = snapshotSession.getMethodName(methodID);

	if (addArguments) {
	    methodName = new StringBuffer(methodName).append('(').append(JPMethod.signatureToString(snapshotSession.getMethodSignature(methodID))).append(')').toString();
	}
	String className = getFullClassName(getMethodClassId(methodID));
	return new StringBuffer().append(className).append('.').append(methodName).toString();
    }
    
    public long getMethodClassId(long methodID) {
	return snapshotSession.getMethodClassID(methodID);
    }
    
    public long getMethodLiveCount(long methodID, MDSession.Selection selection) {
      return snapshotSession.getLiveCount(selection, methodID);
    }
    
    public long getMethodLiveMemory(long methodID, MDSession.Selection selection) {
      return snapshotSession.getLiveBytes(selection, methodID);
    }

    public JPMethod getJPMethod(JPClass containingClass, long methodID) {
	String methodName = snapshotSession.getMethodName(methodID);
	String sig = snapshotSession.getMethodSignature(methodID);
	JPMethod tempMethod = new JPMethod(containingClass, methodID, methodName, sig);
	tempMethod.setStartLine(snapshotSession.getMethodStartLine(methodID));
	tempMethod.setNumLines(snapshotSession.getMethodEndLine(methodID) - snapshotSession.getMethodStartLine(methodID) + 1);
	return tempMethod;
    }
    
    public long[] getMethodIds(MDSession.Selection selection) {
	return snapshotSession.getRowIDs(selection);
    }
    
    public String getPackageName(long packageID) {
	return snapshotSession.getPackageName(packageID);
    }
    
    /**
     * getCount and getMemory take any id kind the session accepts in a selection, while the
     * cumulative variants below ask for the session's cumulative totals for the same id.
     */
    public long getCount(long id, MDSession.Selection selection) {
	return snapshotSession.getLiveCount(selection, id);
    }
    
    public long getMemory(long id, MDSession.Selection selection) {
	return snapshotSession.getLiveBytes(selection, id);
    }
    
    public long getCumulativeCount(long id, MDSession.Selection selection) {
	return snapshotSession.getCumulLiveCount(selection, id);
    }
 
    
    public long getCumulativeMemory(long id, MDSession.Selection selection) {
	return snapshotSession.getCumulLiveBytes(selection, id);
    }
    
    public int getAllocatingMethodCount() throws MDSnapshotSessionException {
	return snapshotSession.getAllocatingMethodCount();
    }
    
    /**
     * Returns a parallel array: element i is the trace id of instances[i], and the result has the
     * same length as the input.
     */
    public long[] getTraceIds(long[] instances) {
	long[] result = new long[instances.length];
	for (int i = 0; i < result.length; i++) {
	    result[i] = snapshotSession.getRecordTraceID(instances[i]);
	}
	return result;
    }
    
    /**
     * Trace id 0 means the record has no allocation trace, so an empty frame array is returned
     * instead of querying the session.
     */
    public long[] getInstanceTrace(long instanceID) {
	long traceID = snapshotSession.getRecordTraceID(instanceID);
	if (traceID == 0)
	    return new long[0];
	return snapshotSession.getTraceFrames(traceID);
    }
    
    public long[] getTraceFrames(long traceID) {
	return snapshotSession.getTraceFrames(traceID);
    }
    
    /**
     * Goes from frame to method to class and then takes that class's package.
     */
    public String getFramePackage(long frameID) {
	return getClassPackage(getMethodClassId(snapshotSession.getTraceFrameMethodID(frameID)));
    }
    
    public String getFrameMethod(long frameID, boolean addArguments) {
	return getMethodName(snapshotSession.getTraceFrameMethodID(frameID), addArguments);
    }
    
    /**
     * Always writes the parentheses, so with addArguments false the result looks like
     * "java.util.HashMap.put()", which differs from getFullMethodName where they are omitted.
     */
    public String getFrameFullMethod(long frameID, boolean addArguments) {
	    long methodID = snapshotSession.getTraceFrameMethodID(frameID);
	    
        String methodName =  snapshotSession.getMethodName(methodID);
	    String className = getFullClassName(snapshotSession.getMethodClassID(methodID));
	    
	    StringBuffer temp = new StringBuffer(className).append('.').append(methodName).append('(');
	    
        if(addArguments){
	        String sig = snapshotSession.getMethodSignature(methodID);
	        temp.append(JPMethod.signatureToString(sig));
	    }
	    
        temp.append(')');
        
        return temp.toString();
    }
     
    /**
     * Builds a fresh JPClass and JPMethod for the frame's method on each call; nothing is cached.
     */
    public JPMethod getFrameJPMethod(long frameID) {
	long methodID = snapshotSession.getTraceFrameMethodID(frameID);
	return getJPMethod(getJPClass(getMethodClassId(methodID)), methodID);
    }
    
    public String getFrameSource(long frameID) {
	long classID = getMethodClassId(snapshotSession.getTraceFrameMethodID(frameID));
	String sourceFile = snapshotSession.getClassSourceFile(classID);
	long lineNbr = getFrameLine(frameID);
 	if (lineNbr > 0)
 	    sourceFile += ": " + lineNbr;
	return sourceFile;
    }
    
    public int getFrameLine(long frameID) {
	return snapshotSession.getTraceFrameLine(frameID);
    }
    
    /**
     * Two frames count as equal when they share both line and method, even if their frame ids
     * differ; the cheaper line test runs first.
     */
    public boolean framesAreEqual(long frameID1, long frameID2) {
	if (snapshotSession.getTraceFrameLine(frameID1) !=
	    snapshotSession.getTraceFrameLine(frameID2)) {
	    return false;
	}
	if (snapshotSession.getTraceFrameMethodID(frameID1) !=
	    snapshotSession.getTraceFrameMethodID(frameID2)) {
	    return false;
	}
	return true;
    }
    
    public long[] getGarbageMonitorIds(MDSession.Selection selection) {
	return snapshotSession.getGarbageMonitorIDs(selection);
    }
    
    public long getDeadCount(MDSession.Selection selection, long compositeID) {
	return snapshotSession.getDeadCount(selection, compositeID);
    }
    
    public long getFreedMemory(MDSession.Selection selection, long compositeID) {
	return snapshotSession.getFreedMemory(selection, compositeID);
    }
    
    /**
     * Returns the trace ids recorded for one garbage-monitor entry within the selection;
     * getTraceCount then gives the count for one of those traces.
     */
    public long[] getGMTraceIds(MDSession.Selection selection, long compositeID) {
	return snapshotSession.getTraceIDs(selection, compositeID);
    }
    
    public long getGMClassId(MDSession.Selection selection, long compositeID) {
	return snapshotSession.getClassID(selection, compositeID);
    }
    
    public long getTraceCount(MDSession.Selection selection, long compositeID, long traceID) {
	return snapshotSession.getTraceCount(selection, compositeID, traceID);
    }
    public long getTotalDeadCount(MDSession.Selection selection){
      return snapshotSession.getTotalDeadCount(selection);
    }
    public long getTotalFreedMemory(MDSession.Selection selection){
      return snapshotSession.getTotalFreedMemory(selection);
    }
}
