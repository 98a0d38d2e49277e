package com.klg.dratafen.launchpad;

import com.klg.dratafen.CovFilterData;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.ProfFilterData;
import com.klg.dratafen.wizard.FilterPanel;
import com.klg.dratafen.wizard.FilterTableModel;
import com.klg.dratafen.wizard.ProbeAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

/**
 * Proposes one package wildcard spec per package found in class directories and JAR/ZIP archives.
 * It then writes the surviving specs into the filter panel's table model.
 */
public class J2SEFilterGenerator
{

   private FilterPanel filterPanel;

   public J2SEFilterGenerator(FilterPanel filterPanel)
   {
      super();
      this.filterPanel = filterPanel;
   }

   /**
    * Each element of paths must be a String. Paths that are missing or fail with an IOException
    * are skipped. If no spec results, a dialog is shown and the table is left untouched.
    */
   public void generateFilterDefaults(Vector paths)
   {
      HashMap defaultFilters = new HashMap();
      // For each path in the list determine if it's a file or directory.
      // If it is a file, assume that it is a jar else assume directory of classes
      for (int i = 0; i < paths.size(); i++)
      {
         String path = (String) paths.get(i);
         try
         {
            File dir = new File(path);
            if (dir.isDirectory())
            {
               // The root is stripped from each class file path. For root "/cls" and file
               // "/cls/a/b/C.class" the entry is "a/b/C.class", which gives the spec "a.b.*".
               String root = dir.getPath();
               handleDirectory(dir, defaultFilters, root);
            }
            else
            {
               // Use the extension name to decide whether or not this is a JAR
               // Check the extension name
               int lastDot = path.lastIndexOf('.');
               // Files with no dot are never opened. Files with any extension are opened before
               // the jar/zip check, so a missing one of those lands in the FileNotFoundException
               // branch.
               if (lastDot != -1)
               {
                  String extension = path.substring(lastDot + 1).toLowerCase();
                  ZipInputStream zipStream = new ZipInputStream(new FileInputStream(path));
                  try
                  {
                     if (extension.equals("jar") || extension.equals("zip"))
                     {
                        addDefaultJarFilters(zipStream, defaultFilters);
                     }
                  }
                  finally
                  {
                     zipStream.close();
                  }
               }
               // ... else ignore it
            }
         }
         catch (FileNotFoundException fnfe)
         {
            continue; // If there was a FNFE then simply ignore it
         }
         catch (IOException ioe)
         {
            continue;
         }
      };

      // Ok, now remove specs that are "equivalent" to others :)
      Vector values = removeEquivalents(defaultFilters);
      // Tell the user when no filters could be proposed
      if (values.size() == 0)
      {
         JOptionPane.showMessageDialog(null, JPResourceManager.getInstance().getString("NoProposedFilters"),
            JPResourceManager.getInstance().getTitle("NoProposedFilters"), JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      Vector filterValues = new Vector();
      FilterTableModel filterModel = (FilterTableModel) filterPanel.getTable().getModel();
      // PERFORMANCE_MODE turns each spec into a method-level profiling row and COVERAGE_MODE into
      // an include coverage row. Any other mode passes an empty vector to setValues.
      switch (filterModel.getMode())
      {
         case ProbeAction.PERFORMANCE_MODE:
            for (int i = 0; i < values.size(); i++)
            {
               ProfFilterData pfd = new ProfFilterData((String) values.get(i), "method", false);
               filterValues.add(pfd);
            }
            break;
         case ProbeAction.COVERAGE_MODE:
            for (int i = 0; i < values.size(); i++)
            {
               CovFilterData cfd = new CovFilterData((String) values.get(i), "include", false);
               filterValues.add(cfd);
            }
            break;
      }
      filterModel.setValues(filterValues);
      filterPanel.getTable().ensureCapacity();
   }

   private void handleDirectory(File dir, Map defaultFilters, String rootDir) throws FileNotFoundException, IOException
   {
      File[] entries = dir.listFiles();
      if (entries == null)
      {
         return;
      }

      for (int i = 0; i < entries.length; i++)
      {
         String name = entries[i].getName();
         if (entries[i].isDirectory())
         {
            // recursively process the directory
            handleDirectory(entries[i], defaultFilters, rootDir);
         }
         else if (name.lastIndexOf('.') != -1 && name.substring(name.lastIndexOf('.') + 1).toLowerCase().equals("class"))
         {
            // create the default filters
            String entry = entries[i].getPath().substring(rootDir.length() + 1);
            createDefaultClassFilter(entry, defaultFilters);
         }
      }
   }

   /**
    * The map is keyed by package spec, so repeated packages collapse to one entry. An IOException
    * ends reading of this archive, and entries read up to that point are still merged.
    */
   private void addDefaultJarFilters(ZipInputStream jis, Map defaultFilters)
   {
      // Add these filters to temp set to guarantee all unique
      HashMap temporaryJarFilters = new HashMap();

      try
      {
         ZipEntry entry = jis.getNextEntry();
         while (entry != null)
         {
            addZipEntryFilters(entry, temporaryJarFilters, jis);
            entry = jis.getNextEntry();
         }
      }
      catch (IOException ioe)
      {
         // Ignore and continue
      }
      defaultFilters.putAll(temporaryJarFilters);
   }

   private void addZipEntryFilters(ZipEntry zipEntry, Map defaultFilters, ZipInputStream jis)
   {
      String zipEntryName = zipEntry.getName();
      // The inner ZipInputStream reads the current entry's bytes from the outer stream, which lets
      // a nested jar be walked without extracting it.
      if (zipEntryName.endsWith(".jar"))
      {
         // Need to read a nested jar through a ZipInputStream inside the outer one
         ZipInputStream jarInJarStream = new ZipInputStream(jis);
         addDefaultJarFilters(jarInJarStream, defaultFilters);
      }
      else if (zipEntryName.endsWith(".class"))
      {
         createDefaultClassFilter(zipEntryName, defaultFilters);
      }
   }

   /**
    * Create a filter for the package to which the given class file belongs.
    */
   private void createDefaultClassFilter(String fileName, Map defaultFilters)
   {
      // This will give me the directory to which this class belongs without the filename.
      // The entry may use either forward or backward slashes as separator.
      char delim = (fileName.indexOf('\\') == -1) ? '/' : '\\';
      // Examples: "com/x/Foo.class" gives "com.x.*", and "Foo.class" gives ".*". The stored value
      // is the first file seen for that package. Only the keys are used later.
      int lastDelim = fileName.lastIndexOf(delim);
      String lastDirAsPackage;
      if (lastDelim == -1)
      {
         // Class must be in default package
         lastDirAsPackage = ".*";
      }
      else
         lastDirAsPackage = fileName.substring(0, lastDelim).replace(delim, '.') + ".*";
      if (defaultFilters.containsKey(lastDirAsPackage) == false)
      {
         defaultFilters.put(lastDirAsPackage, fileName);
      }
   }

   /**
    * Collect the filter specs of the map, leaving out those covered by other specs.
    */
   private Vector removeEquivalents(Map defaultFilters)
   {
      // Specs are processed in HashMap key order, which is unspecified. Which duplicate survives,
      // and which spec gets widened, follows that order.
      Iterator keys = defaultFilters.keySet().iterator();
      // All values pre-initialized as not removed
      boolean[] removed = new boolean[defaultFilters.size()];
      // can't do toArray since some values may be superceeded by shorter names
      String[] values = new String[removed.length];
      int cnt = 0;
      while (keys.hasNext())
      {
         String spec = (String) keys.next();
         removed[cnt] = false;
         values[cnt++] = spec;
      }
      // Now process the values and remove equivalents. Still use the original
      // value set
      for (int i = 0; i < values.length; i++)
      {
         // This will mark the "correct" ones to be removed as "true"
         removeEquivalents(i, removed, values);
      }
      // Now add the final "keepers" to a new vector - The proper ones!!
      Vector results = new Vector();
      for (int i = 0; i < removed.length; i++)
      {
         if (removed[i] == false)
         {
            results.add(values[i]);
         }
      }
      return results;
   }

   /**
    * The spec is trimmed and split on dots. "a.b.*" gives [a, b, *], and trailing empty pieces are
    * dropped by split.
    */
   private ArrayList getSpecTokens(String spec)
   {
      StringBuffer specBuffer = new StringBuffer(spec.trim());
      ArrayList specTokens = new ArrayList();
      // A leading dot yields an empty first token
      if (specBuffer.length() > 0 && specBuffer.charAt(0) == '.')
      {
         specTokens.add("");
      }
      String[] tokens = specBuffer.toString().split("\\.");
      for (int i = 0; i < tokens.length; i++)
      {
         specTokens.add(tokens[i]);
      }
      return specTokens;
   }

   /**
    * Marks cmps[idx] removed as soon as another spec that is still kept covers it. Comparing two
    * identical specs removes only the first one processed, so one copy survives. The check may
    * rewrite cmps[i] into a wider wildcard, and later comparisons and the result both see that
    * rewrite.
    */
   private void removeEquivalents(int idx, boolean[] removed, String[] cmps)
   {
      // This is something of an N^2 algorithm
      // This gets all of the "name pieces" of the spec - each of
      // these pieces will be compared with other pieces and might result in
      // a replacement of the filter
      ArrayList srcTokens = getSpecTokens(cmps[idx]);
      // Loop through all of the other values we haven't eliminated and determine
      // if ours are more general
      for (int i = 0; i < cmps.length; i++)
      {
         if (removed[i] == false && i != idx)
         {
            // Here we go ... this will modify cmps by possibly placing
            // a * in it
            if (checkForOverrides(srcTokens, getSpecTokens(cmps[i]), cmps, i) == true)
            {
               // PROSPER! We DO override that value!
               removed[idx] = true;
               return;
            }
         }
      }
   }

   /**
    * Returns true when the spec in cmpTokens covers the spec in tokens.
    */
   private boolean checkForOverrides(ArrayList tokens, ArrayList cmpTokens, String[] cmps, int cmpIdx)
   {
      // This method needs to handle the patterns that might be used for
      // c.c.u.machine.*
      // c.c.u.machine.VMA
      // (c.c.u.impl.Classs
      // F.G.H.* vs
      // F.G.H.I
      // i.j.k.*.* vs
      // .i.j.k.l
      if (tokens.size() == 0 || cmpTokens.size() == 0)
      {
         // Just don't consider the case of something vs ("")
         return false;
      }
      // OK. So we'll make a conservative assumption that for the shorter
      // pattern to
      // override a less specific it must be the beginning of the longer one
      int pos = 0;
      int smallerSize = Math.min(tokens.size(), cmpTokens.size());
      if (smallerSize == 0)
      {
         return false;
      }
      while (pos < smallerSize && tokens.get(pos).equals(cmpTokens.get(pos)))
      {
         pos++; // ok, this part is still equal
      }

      // So now, if the pos == smallerSize then we know we have a match. But we
      // need
      // to know if the smaller name is also the same size
      if (pos == smallerSize)
      {
         // If both string match and are the same size then we know this is a match
         if (pos == tokens.size() && pos == cmpTokens.size())
         {
            return true;
         }
         // If the additional buffer is only a * then we should probably also
         // consider this
         // a match
         if (((String) cmpTokens.get(pos - 1)).equals("*"))
         {
            return true;
         }
         return false; // we have a match but it's not chopped up
      }

      // There is a non-match between these two sets of name pieces. Determine
      // if we can merge them
      String token = (String) tokens.get(pos);
      String cmpToken = (String) cmpTokens.get(pos);
      // Example: "a.b.c.*" against "a.*" stops at pos 1 on "*", so "a.b.c.*" is dropped in favour
      // of "a.*".
      if (cmpToken.equals("*"))
      {
         // A * covers any non-empty token
         return token.length() > 0;
      }
      else if (cmpToken.equals("*()"))
      {
         // In world of "less specific" we never match with this :)
         return false;
      }
      // If we have boiled this pattern down to one like abc.* and the second
      // has abcd (for example) then this would be considered a match
      int idx = cmpToken.indexOf("*");
      if (idx != -1)
      {
         // The prefix compared ends at the "*". For "abc*" the prefix is "abc".
         if (idx == 0 || token.startsWith(cmpToken.substring(0, idx)))
         {
            // If this is the character beyond the *, the we always have a match
            // since it's recursive
            return true;
         }
      }
      // Think about tokens like my*MethodName and my*Name...
      // Let's just limit the idea that the "start" should be substantial
      if (pos < 3)
      {
         return false;
      }
      // We have not matched past the prefix, but we can assume (we have to)
      // that we have a "less general" by replacing our source tokens[pos] with a *
      StringBuffer newCmpName = new StringBuffer((String) cmpTokens.get(0));
      newCmpName.append('.');
      for (int i = 1; i < pos; i++)
      {
         newCmpName.append(cmpTokens.get(i));
         newCmpName.append('.');
      }
      newCmpName.append('*');
      cmps[cmpIdx] = newCmpName.toString();
      return true;
   }
}
