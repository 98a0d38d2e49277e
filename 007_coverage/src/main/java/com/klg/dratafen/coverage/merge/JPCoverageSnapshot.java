/*
 * Opens one coverage snapshot file and answers queries about it. A constructor first checks that
 * the file is readable, then opens a snapshot session and reads the summary info. The query
 * methods delegate to the session or the info, and close releases the session. Opening either
 * fully succeeds or leaves no session open, and every failure while opening surfaces as
 * SnapshotException.
 */
package com.klg.dratafen.coverage.merge;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.klg.dratafen.coverage.SnapshotException;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class JPCoverageSnapshot
{
  private CovSnapshotSession snapshotSession = null;

  private CovSnapshotSession.SnapshotInfo snapshotInfo = null;

  
  public JPCoverageSnapshot (String filename)
    throws SnapshotException, IOException
  {
    init (filename);
  }

  
  /**
   * Opens the file named by applicationState, exactly as the one-argument constructor does.
   */
  public JPCoverageSnapshot (long snapshotID, String applicationState)
    throws SnapshotException, IOException
  {
    init (applicationState);
  }

  
  private void init (String filename)
    throws SnapshotException
  {
    File applicationState = new File (filename);
    String canonical = applicationState.getPath ();
    // An unreadable path fails here with this message, before the session factory is ever called.
    if (applicationState.canRead() == false)
    {
      throw new SnapshotException ("Snapshot must be readable.");
    }
    
    // A SnapshotSessionException, including one rethrown from the inner block, is reported by its
    // deepest known message, and any other Throwable by its toString.
    try
    {
      snapshotSession = CovSnapshotSessionFactory.getSnapshotSession (canonical, 
                                                                      null);
      try
      {
        snapshotInfo    = CovSnapshotSessionFactory.getSnapshotInfo (filename);
      }
      catch (Throwable t)
      {
        // If reading the info fails, the session that is already open is closed first. A failing
        // close is swallowed so that the original error is the one rethrown.
        try { snapshotSession.close (); } catch (Throwable c) { }
        throw t;
      }
    }
    catch (SnapshotSessionException s) { throw new SnapshotException (s.getDeepestKnownMessage()); }
    catch (Throwable e)                { throw new SnapshotException (e.toString()); }
  }

  
  public boolean hasLineData ()
  {
    return snapshotInfo.hasLineData ();
  }

  
  public boolean hasConditionData ()
  {
    return snapshotInfo.hasConditionData ();
  }


  public Properties readExecutionLog ()
    throws SnapshotException
  {
    try 
    { 
      return snapshotSession.getExecutionLog (); 
    }
    catch (SnapshotSessionException s) { throw new SnapshotException (s.getDeepestKnownMessage()); }
  }


  /**
   * Unlike readExecutionLog, session errors pass through here without being wrapped.
   */
  public ClassData[] getClasses ()
    throws SnapshotSessionException
  {
    return snapshotSession.getClassData ();
  }
  
  
  public void close ()
  {
    try 
    { 
      snapshotSession.close (); 
    }
    catch (SnapshotSessionException s)
    {
      // a failed close is ignored
    }
    // Both fields are cleared even when close fails, so the object cannot be reused: any later
    // call, including a second close, dereferences null.
    snapshotSession = null;
    snapshotInfo = null;
  }
}
