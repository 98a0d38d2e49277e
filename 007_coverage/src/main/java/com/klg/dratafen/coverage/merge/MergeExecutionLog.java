package com.klg.dratafen.coverage.merge;

import com.klg.dratafen.ExecutionLogTableModel;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.coverage.ExecutionLog;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Properties for a merge are kept in the following form:
 * dratafen.merge.\d+\.[.]*  [\d]+ is used as a 0-based index of merged snapshots
 *                         remainder of key may be format used in standard 
 *                         Coverage Execution Log (possibly an extended set of values),
 *                         or may be another dratafen.merge.\d+ prefix
 */
public class MergeExecutionLog 
  extends ExecutionLog
{
  private static final String        digits                = "\\d+";

  private static final Pattern       digitsPattern         = Pattern.compile (digits);

  private static final Pattern       mergePattern          = Pattern.compile ("dratafen.merge\\." + digits);

  private static final Pattern       actualPattern         = Pattern.compile ("dratafen.merge\\." + digits + "\\.dratafen.actual");

  private static final Pattern       requestedPattern      = Pattern.compile ("dratafen.merge\\." + digits + "\\.dratafen.jplauncher.requested");

  private static final Pattern       generalPattern        = Pattern.compile ("dratafen.merge\\." + digits + "\\.dratafen.general");

  private static final Pattern       dratafenPattern         = Pattern.compile ("dratafen.merge\\." + digits + "\\.dratafen");

  /**
   * Compressed properties always carry index 0, so stripping this fixed length (15 characters)
   * gives back the compressed name. For example, "dratafen.merge.0.os.name" gives "os.name".
   */
  private static final String        DRATAFEN_MERGE_PREFIX_0 = "dratafen.merge.0.";

  private static final int           mergePrefixLength     = DRATAFEN_MERGE_PREFIX_0.length ();

  /**
   * These names are never compressed, even when every snapshot holds the same value.
   */
  private static final Set           UNCOMPRESSABLE_PROPERTIES = new HashSet ( 
                                                                  Arrays.asList ( new String[] { "dratafen.general.use_case_time", "dratafen.general.snapshot_time"} ) ); 


  protected String[]                 generalProperties;

  private Map                        nameMap               = new HashMap ();

  /**
   * This stays null until classifyProperties runs, so it also marks that step as done.
   */
  private Set                        compressedKeys        = null;
  
  private int                        numSnapshots;

  private DecimalFormat              mergeIndexFormat;

  
  public MergeExecutionLog (String fileName)
  {
    super (fileName);
    
    // dratafen.merge.num_snapshots must be present and be a decimal integer, or parseInt throws
    // NumberFormatException.
    String numSnap = logProperties.getProperty ("dratafen.merge.num_snapshots");
    
    // mergeIndexFormat has same number of digits as numSnapshots
    numSnapshots = Integer.parseInt (numSnap);
    // Every digit becomes a zero, giving the minimum width of a displayed index. For "12" the
    // format is "00", so index 3 shows as "03".
    String format = numSnap.replaceAll ("\\d", "0");
    mergeIndexFormat = new DecimalFormat (format);
  }


  /**
   * Strips "dratafen.merge.<n>." and caches the result in nameMap. For example,
   * "dratafen.merge.3.os.name" gives "os.name". A name without that prefix comes back whole, because
   * startOffset + 1 is 0.
   */
  private String getCompressedName (String name)
  {
    Object temp = nameMap.get (name);
    if (temp != null)
    {
      return (String) temp;
    }

    int startOffset = -1;
    Matcher matcher = mergePattern.matcher (name);
    if (matcher.lookingAt ())
    {
      startOffset = matcher.end ();
    }
    
    nameMap.put (name, name.substring (startOffset + 1));
    
    return name.substring (startOffset + 1);
  }

  
  /**
   * Put compressed representation of key in first snapshot
   * and return set of compressible names (unique following
   * dratafen.merge.[\d]).
   *
   * Distinguish between those properties that have same value
   * in all snapshots and those that differ between at least
   * one pair of snapshots. Compressed versions are only in 
   * snapshot 0.
   *
   * @param propertyList  list of properties to be examined
   * @param prefixPattern  prefix used in compressed version
   */
  private Set compressProperties (ArrayList propertyList, Pattern prefixPattern) 
  {
    // Maps each compressed name to the value shared by all snapshots, or to null once two values
    // differ. A name found in only one snapshot counts as shared only when that snapshot is index 0.
    Map propertyMap = new HashMap (propertyList.size ());

    for (Iterator iter = propertyList.iterator (); iter.hasNext ();)
    {
      String curProperty = (String) iter.next ();
      assert (logProperties.getProperty (curProperty) != null);
      String compressedKey = getCompressedName (curProperty);

      // If compressed key not in map, add it.
      // If compressed key in map and value is different, null it out.
      if (propertyMap.containsKey (compressedKey) == false)
      {
        propertyMap.put (compressedKey, logProperties.getProperty (curProperty));
      }
      else
      {
        String curValue = (String) propertyMap.get (compressedKey);
        // A null means a conflict was already found. Since containsKey stays true, later snapshots
        // can neither clear nor reset it.
        if (curValue != null)
        {
          String newValue = logProperties.getProperty (curProperty);
          if (UNCOMPRESSABLE_PROPERTIES.contains (compressedKey) || newValue.equals (curValue) == false)
          {
            propertyMap.put (compressedKey, null);
          }
        }
      }
    }
    
    // trim null-valued maps
    for (Iterator iter = propertyMap.entrySet ().iterator (); iter.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) iter.next ();
      if (entry.getValue () == null || logProperties.getProperty (DRATAFEN_MERGE_PREFIX_0 + entry.getKey ()) == null)
      {
        iter.remove ();
      }
    }
    
    // now remove any non-compressed but compressible properties
    Set compressedKeys = propertyMap.keySet ();
    // Every per-snapshot key of a shared name is removed, including index 0. A single
    // "dratafen.merge.0." key then replaces them, and stripping later detects it through
    // compressedKeys.
    for (Iterator iter = propertyList.iterator (); iter.hasNext ();)
    {
      String curName = (String) iter.next ();
      if (compressedKeys.contains (getCompressedName (curName)))
      {
        iter.remove ();
      }
    }

    // now add compressed properties
    for (Iterator iter = compressedKeys.iterator (); iter.hasNext ();)
    {
      String curName = (String) iter.next ();
      propertyList.add (DRATAFEN_MERGE_PREFIX_0 + curName);
    } 

    // This is a view of propertyMap's keys, which is not changed after this point.
    return compressedKeys;
  }
  

    /**
     * Collect subsets of properties by category and identify common values
     * where possible. Check Actual and Requested sets, in particular, to
     * find those that can be shown just once.
     */
    public void classifyProperties () 
    {
      // already done once
      if (compressedKeys != null)
      {
        return;
      }
      
      ArrayList actualProps = new ArrayList ();
      ArrayList requestedProps = new ArrayList ();
      ArrayList generalProps = new ArrayList ();
      ArrayList jvmProps = new ArrayList ();

      // Get subset of each category and sort
      Enumeration enumeration = logProperties.propertyNames ();
      while (enumeration.hasMoreElements ())
      {
        String curProperty = (String) enumeration.nextElement ();
        // The order of these checks matters. The actual, requested and general patterns must be
        // tested before dratafenPattern, which drops every other dratafen key. Anything else under
        // dratafen.merge.<n> counts as a JVM property. Keys such as dratafen.merge.num_snapshots match
        // none of them, because they have no index, and are ignored.
        if (actualPattern.matcher (curProperty).lookingAt ())
        {
          actualProps.add (curProperty);
        }
        else if (requestedPattern.matcher (curProperty).lookingAt ())
        {
          requestedProps.add (curProperty);
        }
        else if (generalPattern.matcher (curProperty).lookingAt ())
        {
          generalProps.add (curProperty);
        }
        else if (dratafenPattern.matcher (curProperty).lookingAt ())
        {
          // other dratafen properties are skipped
        }
        else if (mergePattern.matcher (curProperty).lookingAt ())
        {
          jvmProps.add (curProperty);
        }
      }

      // A single flat set of names covers all four categories; both the strip methods and
      // ContentBuilder check against it.
      compressedKeys = new HashSet ();

      // Actual properties
      compressedKeys.addAll (compressProperties (actualProps, actualPattern));
      actualProperties = new String[actualProps.size ()];
      actualProperties = (String[]) actualProps.toArray (actualProperties);
      // Entries are ordered by compressed name, then by snapshot index.
      Arrays.sort (actualProperties, new MergeComparator ());

      // Requested Filter properties
      compressedKeys.addAll (compressProperties (requestedProps, requestedPattern));
      requestedProperties = new String[requestedProps.size ()];
      requestedProperties = (String[]) requestedProps.toArray (requestedProperties);
      Arrays.sort (requestedProperties, new MergeComparator ());

      // General properties
      compressedKeys.addAll (compressProperties (generalProps, generalPattern));
      generalProperties = new String[generalProps.size ()];
      generalProperties = (String[]) generalProps.toArray (generalProperties);
      Arrays.sort (generalProperties, new MergeComparator ());

      // JVM properties
      compressedKeys.addAll (compressProperties (jvmProps, mergePattern));
      jvmProperties = new String[jvmProps.size ()];
      jvmProperties = (String[]) jvmProps.toArray (jvmProperties);
      Arrays.sort (jvmProperties, new MergeComparator ());
    }
    


  
  protected void setJVMModel ()
  {
    jvmModel = new ExecutionLogTableModel ();
    jvmModel.setDataList (getModelContent (jvmProperties, true));
  }


  /** 
   * Shows subset of general properties and relevant dates.
   */
  protected void setGeneralModel ()
  {
    // ContentBuilder needs compressedKeys, so classifyProperties must run first.
    classifyProperties ();
    JPResourceManager resMgr = JPResourceManager.getInstance();
    
    JPConsole jpconsole = JPConsole.instance;
    File f = jpconsole.getCurrentSnapshot (jpconsole.getSelectedAnalysisType ()).getFile ();
    
    Vector content = new Vector ();
    content.add (getRow (resMgr.getLabel ("snapshotFile"), (f != null ? f.toString () : "")));
    content.add (getRow (resMgr.getLabel ("snapshotFileSize"), (f != null ? DrataFen.formatNumericValue(f.length()) : "")));
    // A count of 0 or 1 is shown as unknown.
    if (numSnapshots > 1)
    {
      content.add (getRow (resMgr.getLabel ("ELprogram"), "*Merged Data* (" + numSnapshots + " snapshots)"));
    }
    else
    {
      content.add (getRow (resMgr.getLabel ("ELprogram"), "*Merged Data* (unknown number of snapshots; first execution log shown)"));
    }
    content.add (getRow (resMgr.getLabel ("mergeConsolidated"), logProperties.get ("dratafen.merge.consolidate")));
    content.add (getRow (resMgr.getLabel ("mergeKeepConflicts"), logProperties.get ("dratafen.merge.retain_conflicts")));
    // append code coverage properties
    ContentBuilder c = new ContentBuilder (content, resMgr);

    c.addToContent ("dratafen.general.version", "dratafenVMVersion");
    c.addToContent ("dratafen.general.program", "underlyingProgram");
    // start time is treated specially because its value is the offset by which all other times should be adjusted
    c.addTimeToContent ("dratafen.general.start_time", null, "programDate");
    c.addTimeToContent ("dratafen.general.use_case_time", "dratafen.general.start_time", "useCaseDate");
    c.addTimeToContent ("dratafen.general.snapshot_time", "dratafen.general.start_time", "snapshotDate");
    
    c.addToContent ("dratafen.general.hostname", "machineName");
    c.addToContent ("os.name", "osName");
    c.addToContent ("os.version", "osVersion");

    // content vector is ready
    generalModel = new ExecutionLogTableModel();
    generalModel.setDataList (content);
  }


  /**
   * Remove package from key name before display
   * @return shortened key
   */
  protected String stripPropertyName(String key) 
  {
    if (dratafenPattern.matcher (key).lookingAt ())
    {
      // dratafen.merge.xx.whatever => xx.whatever
      return adjustLogIndexString (stripDrataFenPropertyName (key));
    }

    // dratafen.merge.xx.whatever => xx.whatever
    return adjustLogIndexString (stripJVMPropertyName (key));
  }

  
  private String stripDrataFenPropertyName (String key)
  {
    // strip through final [.], if any
    int lastIndex = key.lastIndexOf ('.');
    StringBuffer stripped = new StringBuffer ();
    if (compressedKeys.contains (key.substring (mergePrefixLength)) == false)
    {
      // in other words, it is not compressed, so keep the merge index
      Matcher matcher = digitsPattern.matcher (key);
      if (matcher.find ())
      {
        stripped.append (matcher.group ());
        stripped.append (".");
      }
    }
    
    stripped.append (key.substring (lastIndex + 1));
    return stripped.toString ();
  }


  private String stripJVMPropertyName (String key)
  {
    // dratafen.merge.\d+ set aside
    int commonEnd = 0;
    
    // find \d that identifies snapshot
    // if compressed, strip identifier
    Matcher matcher = digitsPattern.matcher (key);

    if (matcher.find ())
    {
      if (compressedKeys.contains (key.substring (mergePrefixLength)))
      {
        // replace with blank string
        commonEnd = matcher.end () + 1;
      }
      else 
      {
        // keep "index." instead
        commonEnd = matcher.start ();
      }
    }

    return key.substring (commonEnd);
  }
  
  
  /**
   * Convert 0-based index in log to 1-based index for display
   * assumes there are enough digits in the log index to hold the incremented value
   */
  private String adjustLogIndexString (String str)
  {
    // Only leading digits are treated as an index. With the format "00", "9.x" gives "10.x" and
    // "0.x" gives "01.x". DecimalFormat pads only up to the minimum width, so a wider value is
    // printed in full.
    Matcher matcher = digitsPattern.matcher (str);
    if (matcher.lookingAt () == false)
    {
      return str;
    }
    
    // convert to int, add 1, and re-pad with the merge index format
    int logIndex = Integer.parseInt (matcher.group ()) + 1;
    
    StringBuffer fixedString = new StringBuffer (mergeIndexFormat.format (logIndex));
    fixedString.append (str.substring (matcher.end ()));
    
    return fixedString.toString ();
  }
  

  
  // Assume that lists do not have to be divided into sublists which
  // have identical entries.
  protected Pattern[] getListKeyPatterns ()
  {
    // No list keys are split into sublists.
    return new Pattern[0];
  }
  
  
  // filter keys end in -jp_collect_data
  protected boolean isFiltersProperty (String key) 
  {
    return key.endsWith ("-jp_collect_data");
  }


  /**
   * Compare merge properties. Order by compressed key, then by log index if keys are identical.
   */
  class MergeComparator implements Comparator 
  {
    /**
     * A key with no digits sorts after the indexed keys that share its compressed name.
     */
    private final String MAX_INT = Integer.toString (Integer.MAX_VALUE);

    public MergeComparator ()
    {
    }

    public int compare (Object o1, Object o2)
    {
      String key1 = (String) o1;
      String key2 = (String) o2;
      
      int result = getCompressedName (key1).compareTo (getCompressedName (key2));
      if (result == 0)
      {
        // same key, sort by index
        Matcher matcher1 = digitsPattern.matcher (key1);
        int index1 = Integer.parseInt (matcher1.find () ? matcher1.group () : MAX_INT);
        Matcher matcher2 = digitsPattern.matcher (key2);
        int index2 = Integer.parseInt (matcher2.find () ? matcher2.group () : MAX_INT);
        
        if (index1 == index2)
        {
          result = 0;
        }
        else if (index1 < index2)
        {
          result = -1;
        }
        else
        {
          result = 1;
        }
      }
      
      return result;
    }
  }

  
  class PropertiesInfo
  {
    public String   commonValue;
    
    public String[] originalValues;
  }

  class ContentBuilder
  {
    private Vector content;

    private JPResourceManager resourceManager;

    private StringBuffer keyBuffer;

    private StringBuffer indexString; 

    private int prefixLength;

    public ContentBuilder (Vector content, JPResourceManager resourceManager)
    {
      this.resourceManager = resourceManager;
      this.content = content;
      this.keyBuffer = new StringBuffer ();
      // indexString always ends in "."; the replace calls overwrite only the digits before it. For
      // example, "0." becomes "12." when k is 12.
      this.indexString = new StringBuffer ("0");
      this.indexString.append (".");
      this.keyBuffer.append ("dratafen.merge").append(".");
      // The prefix is "dratafen.merge.", 13 characters. Each key is rebuilt from this length.
      this.prefixLength = keyBuffer.length ();
    }

    public void addToContent (String key, String labelKey)
    {
      keyBuffer.setLength (prefixLength);
      this.indexString.replace (0, indexString.length () - 1, "0");
      keyBuffer.append (indexString).append (key);

      if (compressedKeys.contains (key))
      {
        content.add (getRow (resourceManager.getLabel (labelKey), logProperties.get (keyBuffer.toString ())));
      }
      else
      {
        for (int k = 0; k < numSnapshots; k++)
        {
          keyBuffer.setLength (prefixLength);
          indexString.replace (0, indexString.length () - 1, Integer.toString (k));
          keyBuffer.append (indexString).append (key);
          content.add (getRow (adjustLogIndexString (indexString.toString ()) + resourceManager.getLabel (labelKey), logProperties.get (keyBuffer.toString ())));
        }
      }
    }

    /**
     * This overwrites the shared keyBuffer, so callers must take completeKey as a String before
     * calling. The offset value must be present and numeric, or Long.valueOf throws
     * NumberFormatException.
     */
    private long getTimeOffset (StringBuffer keyBuffer, StringBuffer indexBuffer, String offsetKey)
    {      
      if (offsetKey == null)
      {
        return 0;
      }
      
      keyBuffer.setLength (prefixLength);
      String completeKey = keyBuffer.append (indexBuffer).append (offsetKey).toString ();
      
      return Long.valueOf ((String) logProperties.get (completeKey)).longValue ();
    }

    
    public void addTimeToContent (String key, String keyForOffset, String labelKey)
    {
      keyBuffer.setLength (prefixLength);
      indexString.replace (0, indexString.length () - 1, "0");
      String completeKey = keyBuffer.append (indexString).append (key).toString ();

      if (compressedKeys.contains (key))
      {
        long offset = getTimeOffset (keyBuffer, indexString, keyForOffset);
        content.add (getRow (resourceManager.getLabel (labelKey), getFormattedDate ((String) logProperties.get (completeKey), offset)));
      }
      else
      {
        for (int k = 0; k < numSnapshots; k++)
        {
          keyBuffer.setLength (prefixLength);
          indexString.replace (0, indexString.length () - 1, Integer.toString (k));
          completeKey = keyBuffer.append (indexString).append (key).toString ();
          long offset = getTimeOffset (keyBuffer, indexString, keyForOffset);
          content.add (getRow (adjustLogIndexString (indexString.toString ()) + resourceManager.getLabel (labelKey), getFormattedDate ((String) logProperties.get (completeKey), offset)));
        }
      }
    }

    private String getFormattedDate (String value, long offset)
    {
      // A missing value shows the no-data label instead of a date.
      if (value == null)
      {
        return resourceManager.getLabel ("executionLogNoData");
      }

      long val = Long.valueOf (value).longValue ();

      // Stored times divided by 1,000,000 give milliseconds. For example, 5,000,000,000 plus an
      // offset of 0 gives 5,000 ms after the epoch.
      return DateFormat.getDateTimeInstance ().format (new Date ((val + offset) / 1000000));
    }
  }

}
