/*
 * Groups the threads of one reported deadlock, splitting them into causing threads and affected
 * threads and indexing all of them by thread id. Causing threads must be added first, because
 * adding an affected thread looks up its blocker by id; setThreadsBlockedOnMeFields then links the
 * causing threads to each other once all are present. Each ThreadDescription collects stack frames
 * and the threads blocked on it, and both the deadlock and each thread render their contents as
 * lists of text lines for display.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPTreeNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Deadlock
{
    /**
     * Read once when the class loads and shared by the deadlock summary and every thread's stack
     * trace header.
     */
    private static String idPrefix       = JPResourceManager.getInstance().getString("ThreadIdPrefix");
    private static String stackTraceFor = JPResourceManager.getInstance().getString("ThreadStackTraceFor");

    private Integer deadlockID;
    private List causingThreads;
    private List affectedThreads;
    /**
     * Maps each Long thread id to its ThreadDescription across both lists; a later thread with the
     * same id replaces the earlier entry here but stays in its list.
     */
    private Hashtable allThreads;

    public Deadlock (DeadlockMsg deadlockMsg ) {
        deadlockID = deadlockMsg.getID();
        int numCausingDeadlocks =  deadlockMsg.getNumThreadsCausing().intValue();
        // The reported causing count only sets the initial capacity; the list stays empty until
        // addCausingThread is called, and the affected count is not known in advance.
        causingThreads = new Vector(numCausingDeadlocks);
        affectedThreads = new Vector();
        allThreads = new Hashtable ();
    }

    public Integer getDeadlockID()  {  return  deadlockID;  }

    public int getNumCausingThreads() {   return causingThreads.size();  }

    public int getNumAffectedThreads() {   return affectedThreads.size();  }
    public List getCausingThreads()  {  return causingThreads; }

    /**
     * The id must have been added through addCausingThread or addAffectedThread; the result is
     * null until setTreeNode has been called on that thread.
     */
    public JPTreeNode getTreeNodeForThread(Long threadId) {
        ThreadDescription thd = (ThreadDescription) allThreads.get(threadId);
        return thd.getTreeNode();
    }

    /**
     * Records the blocker's name and id but does not link this thread to it yet, because the
     * blocker may be a causing thread that has not arrived; setThreadsBlockedOnMeFields does that
     * later.
     */
    public ThreadDescription addCausingThread ( ThreadCauseMsg threadCauseMsg )  {
        ThreadDescription thd = new ThreadDescription ( threadCauseMsg.getThreadName(), threadCauseMsg.getThreadID(),
                                                        this, true,
                                                        threadCauseMsg.getThreadNameBlockingMe(),
                                                        threadCauseMsg.getThreadIDBlockingMe());

        causingThreads.add( thd );
        allThreads.put (thd.getThreadID(), thd);
        return thd;
    }

    public ThreadDescription addAffectedThread (  ThreadAffectedMsg threadAffectedMsg )  {
        ThreadDescription thd = new ThreadDescription ( threadAffectedMsg.getThreadName(),
                                                        threadAffectedMsg.getThreadID(), this, false,
                                                        threadAffectedMsg.getThreadNameBlockingMe(),
                                                        threadAffectedMsg.getThreadIDBlockingMe());

        affectedThreads.add( thd );
        allThreads.put (thd.getThreadID(), thd);
        // The blocker id must already be in allThreads, so every causing thread that an affected
        // thread names has to be added before that affected thread.
        ThreadDescription causingThread = (ThreadDescription)allThreads.get( thd.getThreadIdBlockingMe() );
        causingThread.addBlockedThread ( thd );
        return  thd;
    }

    /**
     * Links every causing thread into the blocked list of the thread it names as its blocker;
     * affected threads are linked when added. Every blocking id must resolve within this deadlock.
     */
    public void setThreadsBlockedOnMeFields () {
        Enumeration i = allThreads.elements();
        while (i.hasMoreElements()){
            ThreadDescription thd = (ThreadDescription)i.nextElement();
            // Skipping non-causing threads keeps each affected thread from being entered twice in
            // its blocker's list.
            if (!thd.isCausingThread()) continue;
            ThreadDescription causingThread = (ThreadDescription)allThreads.get( thd.getThreadIdBlockingMe() );
            causingThread.addBlockedThread ( thd );
        }
    }


    /**
     * Builds display lines: the deadlock id, the causing and affected counts, a blank line, a
     * header with one line per causing thread, and, only if any exist, a blank line, a header and
     * one line per affected thread. For example, id 7 with two causing and no affected threads
     * gives seven lines.
     */
    public Vector getExtendedInfo() {
        JPResourceManager resMan = JPResourceManager.getInstance();
        Vector infoLines = new Vector();

        StringBuffer strBuf = new StringBuffer (100);
        strBuf.append( resMan.getString("DeadlockId") );
        strBuf.append(' ');
        strBuf.append(deadlockID);
        infoLines.add(strBuf.toString());

        // One buffer is reused for every line, so it is cleared before each line is built.
        strBuf.setLength(0);
        strBuf.append( causingThreads.size() );
        strBuf.append(' ');
        strBuf.append( resMan.getString("deadlockInfoCausingThreads"));
        infoLines.add(strBuf.toString());

        strBuf.setLength(0);
        strBuf.append( affectedThreads.size() );
        strBuf.append(' ');
        strBuf.append( resMan.getString("deadlockInfoAffectedThreads"));
        infoLines.add(strBuf.toString());

        infoLines.add(" ");
        infoLines.add( resMan.getString("CausingThreads") );

        for (int i = 0; i < causingThreads.size(); i++) {
               strBuf.setLength(0);
               // Each thread line is the name, a space, the idPrefix resource, the id and a
               // closing parenthesis.
               strBuf.append(((ThreadDescription)(causingThreads.get(i))).getName() );
               strBuf.append(' ');
               strBuf.append( idPrefix );
               strBuf.append( ((ThreadDescription)(causingThreads.get(i))).getThreadID() );
               strBuf.append(')');
               infoLines.add(strBuf.toString());
           }

            if (affectedThreads.size() > 0) {     // then print affected threads with id
                infoLines.add(" ");
                infoLines.add( resMan.getString("AffectedThreads") );

                for (int i = 0; i < affectedThreads.size(); i++) {
                    strBuf.setLength(0);
                    strBuf.append(((ThreadDescription)(affectedThreads.get(i))).getName() );
                    strBuf.append(' ');
                    strBuf.append( idPrefix );
                    strBuf.append( ((ThreadDescription)(affectedThreads.get(i))).getThreadID() );
                    strBuf.append(')');
                    infoLines.add(strBuf.toString());
                }
            }

        return infoLines;
    }


    /**
     * A stack frame that carries a line number; frames without one are stored as plain method name
     * strings in the same list.
     */
    static class TraceFrame
    {
        private final Integer lineNum;
        private final String methodName;

        public TraceFrame(String methodName, Integer lineNum)
        {
            this.methodName = methodName;
            this.lineNum = lineNum;
        }

        /**
         * Renders as method name, colon, line number, for example "run:42".
         */
        public String toString()    {
            return methodName + ":" + lineNum;
        }
    }

    /**
     * One thread of a deadlock: its identity, its blocker's name and id, the threads blocked on
     * it, an optional stack trace and a tree node assigned for display.
     */
    static class ThreadDescription    {
        private final String name;
        private final Long id;
        /**
         * Null when the manager could not match an affected thread to any known deadlock.
         */
        private final Deadlock deadlockOwner;
        private final String threadNameBlockingMe;
        private final Long threadIdBlockingMe;
        /**
         * Stays null until initStackTrace runs; getExtendedInfo treats null as having no trace.
         */
        private List stackTrace;
        private final List threadsBlockedOnMe;
        private final boolean isCausingThread;
        private JPTreeNode treeNode;

        public ThreadDescription(String name,
                                 Long id,
                                 Deadlock own,
                                 boolean isCausingThread,
                                 String threadNameBlockingMe,
                                 Long threadIdBlockingMe)
        {
            this.name = name;
            this.id = id;
            this.deadlockOwner = own;
            this.isCausingThread =  isCausingThread;
            this.threadNameBlockingMe = threadNameBlockingMe;
            this.threadIdBlockingMe = threadIdBlockingMe;
            threadsBlockedOnMe = new Vector();
        }

        public String getName()  {
            return name;
        }

        public String getThreadNameBlockingMe()   { return threadNameBlockingMe; }

        public Long getThreadID()  {
            return id;
        }

        public Deadlock getDeadlockOwner() {
            return deadlockOwner;
        }

        /**
         * Needs a non-null owner, which descriptions built for unmatched affected threads do not
         * have.
         */
        public Integer getDeadlockOwnerID() {
            return deadlockOwner.getDeadlockID();
        }

        public boolean isCausingThread() {
            return isCausingThread;
        }

        public Long getThreadIdBlockingMe() {
            return threadIdBlockingMe;
        }

        public JPTreeNode getTreeNode() {
            return treeNode;
        }

        public void setTreeNode (JPTreeNode n) {
            treeNode = n;
        }

        public void addBlockedThread(ThreadDescription blockedThread) {
            threadsBlockedOnMe.add(blockedThread);
        }

        /**
         * Replaces any earlier frames with an empty list; both addStackTraceFrame overloads add to
         * this list, so this call must come first.
         */
        public void initStackTrace() {
            stackTrace = new Vector();
        }

        public void addStackTraceFrame (TraceFrameMsg traceFrameMsg) {
            stackTrace.add (traceFrameMsg.getMethodName());
        }

        public void addStackTraceFrame (TraceFrameWithLineMsg traceFrameMsg) {
            stackTrace.add ( new TraceFrame ( traceFrameMsg.getMethodName(), traceFrameMsg.getLineNum()) );
        }

        /**
         * Produces a header line with the thread's name and id, a blank line, then one line per
         * stored frame via toString, which serves both plain strings and TraceFrame entries. An
         * initialized but empty trace yields only the header and the blank line.
         */
        public Vector getExtendedInfo() {
            Vector infoLines = new Vector();
            StringBuffer strBuf = new StringBuffer (100);
            strBuf.append( stackTraceFor);
            strBuf.append( "  " );
            strBuf.append( name );
            strBuf.append(' ');
            strBuf.append(idPrefix);
            strBuf.append(id);
            strBuf.append(')');
            infoLines.add(strBuf.toString());
            infoLines.add(" ");
            if (stackTrace == null) {
                infoLines.add(JPResourceManager.getInstance().getString("NoStackTraceAvailable"));
            } else {
                for (int i = 0; i < stackTrace.size(); i++) {
                    infoLines.add(  ((stackTrace.get(i)).toString()) );
                }
            }
            return infoLines;
        }
    }
}
