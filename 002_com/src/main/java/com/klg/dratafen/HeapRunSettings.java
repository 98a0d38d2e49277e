/*
 * Holds the settings for a heap analysis run and converts them to and from the properties of a
 * JplFile and a Hashtable. getJplValues reads the garbage-monitor flag, the hotspot count, up to
 * five class count thresholds and the trigger list; setJplValues writes the same keys back, in the
 * form the reader parses. The three run flags are filled only from an MDStateMsg, through
 * setRunAnalysisFlags. The getters return the live Vectors, so a caller that changes them changes
 * this object.
 */
package com.klg.dratafen;

import com.klg.dratafen.messages.MDStateMsg;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A wrapper for the heap analysis run settings
 */
public class HeapRunSettings {
  public final static int MEMORY_LEAK_ANALYSIS = 1;
  public final static int GARBAGE_ANALYSIS = 2;

  /**
   * Upper bound on how many well-formed entries getJplValues keeps from the count threshold
   * property; later entries are dropped.
   */
  private final static int MAX_NUM_THRESHOLDS = 5;

  private boolean gmActive_;

  private int hotspotCount_;

  private Vector triggers_;
  private Vector thresholds_;

  private int runAnalysisType_;

  private boolean runThresholdsSet_;

  private int runHotspotType_;

  HeapRunSettings() {
    gmActive_ = false;
    hotspotCount_ = 10;
    runAnalysisType_ = MEMORY_LEAK_ANALYSIS;
    runThresholdsSet_ = false;
    thresholds_ = new Vector(MAX_NUM_THRESHOLDS);
    triggers_ = new Vector();
  }

  /** clone from another settings object */
  HeapRunSettings(HeapRunSettings other) {
    gmActive_ = other.gmActive_ ;
    hotspotCount_ = other.hotspotCount_ ;
    runAnalysisType_ = other.runAnalysisType_ ;
    runThresholdsSet_ = other.runThresholdsSet_ ;
    runHotspotType_ = other.runHotspotType_ ;
    // Vector.clone is shallow, so the copy gets its own lists but shares the threshold and trigger
    // elements with the source.
    triggers_ = (Vector) other.triggers_.clone() ;
    thresholds_ = (Vector) other.thresholds_.clone() ;
  }

  public boolean isGMActive() { return gmActive_ ; }
  public void setGMActive( boolean active_ ) { this.gmActive_ = active_; }

  public Vector getTriggers() { return triggers_ ; }
  public int getHotspotCount() { return hotspotCount_ ; }

  public void setHotspotCount(int count_) { this.hotspotCount_ = count_ ; }

  public void setTriggers(Vector triggers_) { this.triggers_ = triggers_ ; }

  public Vector getThresholds() {

    return thresholds_;
  }
  public void setThresholds( Vector thresholds_) { this.thresholds_ = thresholds_ ; }

  /**
   * Takes all three run flags from one state message; an active garbage monitor selects
   * GARBAGE_ANALYSIS, otherwise MEMORY_LEAK_ANALYSIS.
   */
  public void setRunAnalysisFlags( MDStateMsg msg ) {
      setRunAnalysisType(msg);
      setRunThresholdsSet(msg);
      setRunHotspotType(msg);
  }
  public int getRunAnalysisType() { return runAnalysisType_ ; }
  public void setRunAnalysisType(MDStateMsg msg ) {
      runAnalysisType_ = msg.isGMActive() ? GARBAGE_ANALYSIS : MEMORY_LEAK_ANALYSIS ;
  }

  public boolean getRunThresholdsSet() { return runThresholdsSet_ ; }
  public void setRunThresholdsSet(MDStateMsg msg) { this.runThresholdsSet_ = msg.isThresholdsSet() ; }

  public int getRunHotspotType() { return runHotspotType_ ; }
  public void setRunHotspotType(MDStateMsg msg) { runHotspotType_ = msg.getGMState(); }

  public void getJplValues(JplFile file) {
    // Any value other than none turns monitoring on, and the same property then carries the
    // hotspot count; when the property is absent, monitoring is off with ten hotspots.
    String val = file.getProperty("-jp_garbage_monitor");
    if ( val != null ) {
      setGMActive( val.trim().equals("none") ? false : true );
      if (isGMActive()) {
        String s = file.getProperty("-jp_garbage_monitor");
        try {
          setHotspotCount(Integer.parseInt(s));
        } catch (NumberFormatException e) {
          setHotspotCount(10);
        }
      } else {
        // A missing property reaches parseInt as null, which throws NumberFormatException, so the
        // count falls back to ten just as for non-numeric text.
        String s = file.getProperty("console_num_hotspots");
        try {
            setHotspotCount(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            setHotspotCount(10);
        }
      }
    } else {
      setGMActive(false);
      setHotspotCount(10);
    }

    val = file.getProperty("-jp_count_threshold");
    if ( val != null ) {
      // Entries are comma separated as class:value with an optional third field disable; for
      // example java.lang.String:100,bad,Foo:5:disable skips bad (one field) and gives an enabled
      // String threshold of 100 and a disabled Foo threshold of 5.
      String entries[] = val.split(",");
      Vector th = new Vector(entries.length);
      // The loop stops at the end of the entries or after five accepted ones, whichever comes
      // first, so malformed entries do not use up the limit.
      int maxitems = Math.min(entries.length, MAX_NUM_THRESHOLDS);
      // j counts only well-formed entries
      for (int i=0,j=0; i <entries.length&&j < maxitems; ) {
        String fields[] = entries[i++].split(":");
        if (fields.length < 2) {
          continue;
        }
        j++;
        String className = null, value = null;
        boolean enabled = true;
        className = fields[0];
        value     = fields[1];
        if (fields.length > 2 && fields[2].equals("disable")) {
          enabled = false;
        }
        if ( className != null && value != null ) {
          try {
            HeapThreshold threshold = new HeapThreshold ( enabled, className, value );
            th.add( threshold );
          } catch (NumberFormatException ex) {
            continue; // ignore faulty thresholds
          }
        }
      }
      // A present property replaces the whole threshold list; an absent one leaves the current
      // list untouched.
      setThresholds(th);
    }

    Vector trigs = file.getListProperty("-jp_trigger");
    if ( trigs != null) {
      setTriggers(trigs);
    }
  }

  /**
   * The hotspot count always goes under console_num_hotspots, and under the garbage monitor key
   * only when monitoring is on; otherwise that key holds none, which marks it off.
   */
  public void setJplValues(Hashtable props) {
    props.put("-jp_function", "memory");
    if (isGMActive()) {
      props.put("-jp_garbage_monitor",Integer.toString(getHotspotCount()));
    } else {
      props.put("-jp_garbage_monitor","none");
    }
    props.put("console_num_hotspots", Integer.toString(getHotspotCount()));

    Vector thresholds = getThresholds();
    StringBuffer sb = new StringBuffer(100);
    for ( int i =0 ; i < thresholds.size() ; i++ ) {
        StringBuffer entry = new StringBuffer(20);
        HeapThreshold th = (HeapThreshold) thresholds.elementAt(i);
        if (i != 0) {
          entry.append(',');
        }
        entry.append(th.getClazz());
        entry.append(':');
        entry.append(th.getThresholdString());
        // pos 3 : enabled or disabled ?
        if (!th.isEnabled()) {
            entry.append(":disable");
        }
        sb.append(entry);
    }
    props.put("-jp_count_threshold",sb.toString());
    Vector triggers = getTriggers();
    Vector triggerStrings = new Vector(triggers.size());
    for (int ii = 0; ii < triggers.size(); ii++) {
        JPTrigger trigger = (JPTrigger) triggers.get(ii);
        triggerStrings.add(trigger.toString());
    }
    props.put("-jp_trigger", triggerStrings);
  }
}
