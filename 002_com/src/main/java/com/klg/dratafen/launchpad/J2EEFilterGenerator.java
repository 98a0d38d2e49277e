/*
 * Proposes default filter specs for J2EE elements by scanning directories and .jar, .war and .ear
 * archives for class files and turning each class's package into a spec such as com.acme.util.*.
 * Archives are read as ZipInputStreams, and a nested archive is read by wrapping the outer stream
 * at its current entry. Jars found inside a directory, war or ear count only when they hold a
 * meta-inf/ejb-jar.xml entry; the two fields hold that decision for the jar being read and are
 * saved and restored around each nested jar. removeEquivalents then drops specs covered by others,
 * possibly widening one to a shared package, and the survivors replace the values of the
 * FilterPanel's table model.
 */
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

public class J2EEFilterGenerator {

  /**
   * Compared with lower-cased entry names, so the entry's name matches in any letter case.
   */
  private static String EJB_JAR_XML_FILENAME = "meta-inf/ejb-jar.xml";
  
  private FilterPanel filterPanel;
  
  /** Set to true if the current jar will be in included package */
  private boolean includeJarFilters;

  /** Used for temporary storing package which is proposed for the current jar */
  private HashMap temporaryJarFilters;
    
  public J2EEFilterGenerator(FilterPanel filterPanel) {
      this.filterPanel = filterPanel;
  }

  /**
   * Each path is handled on its own: a directory is scanned recursively, and a file is read as a
   * zip chosen by its lower-cased extension. A path that cannot be opened or read is skipped
   * without notice. The collected map from spec to class path is thinned by removeEquivalents
   * before use.
   */
  public void generateFilterDefaults(Vector elementPaths){
      HashMap pack = new HashMap();
      String path;
      int index;
      for(int i=0 ; i<elementPaths.size() ; i++){
          path = (String)elementPaths.get(i);
          try{
              File file = new File(path);
              if(file.isDirectory()){
                  handleExplodedDirectory(file, pack, file.getPath());
              }
              else{
                  // A file name without a dot is ignored; a file with another extension is opened
                  // and closed without being scanned.
                  index = path.lastIndexOf('.');
                  if(index != -1){
                      String ext = path.substring(index + 1).toLowerCase();
                      ZipInputStream stream = new ZipInputStream(new FileInputStream(path));
                      if(ext.equals("jar")){
                          addDefaultJarFilters(stream, pack, false);
                      }
                      else if(ext.equals("war")){
                          addDefaultWarFilters(stream, pack);
                      }
                      else if(ext.equals("ear")){
                          addDefaultEarFilters(stream, pack);
                      }
                      stream.close();
                  }
              }
          }
          catch(FileNotFoundException ex){}
          catch(IOException ex){}
      }
      Vector finalPackages = removeEquivalents(pack);
      // With no proposed specs, the user is told so and the table is left unchanged.
      if(finalPackages.size() == 0){
          JOptionPane.showMessageDialog(null, JPResourceManager.getInstance().getString("NoProposedFilters"), JPResourceManager.getInstance().getTitle("NoProposedFilters"), JOptionPane.INFORMATION_MESSAGE);
          return;
      }
      Vector values = new Vector();
      FilterTableModel filterModel = (FilterTableModel)filterPanel.getTable().getModel();
      // Performance mode turns each spec into a ProfFilterData with "method", and coverage mode
      // turns each into a CovFilterData with "include".
      switch(filterModel.getMode()){
          case ProbeAction.MEMORY_MODE:
              for(int i=0 ; i<finalPackages.size() ; i++){
              }
              break;
          case ProbeAction.PERFORMANCE_MODE:
              for(int i=0 ; i<finalPackages.size() ; i++){
                  values.add(new ProfFilterData((String)finalPackages.get(i), "method", false));
              }
              break;
          case ProbeAction.COVERAGE_MODE:
              for(int i=0 ; i<finalPackages.size() ; i++){
                  values.add(new CovFilterData((String)finalPackages.get(i), "include", false));
              }
              break;
      }
      // The new values replace those in the table model.
      filterModel.setValues(values);
      filterPanel.getTable().ensureCapacity();
  } 
  
  /**
   * Walks the tree depth first. The root path plus one separator is stripped from each class
   * file's path, so createDefaultClassFilter sees a path relative to the top directory. Example:
   * root /app and /app/WEB-INF/classes/com/x/A.class give WEB-INF/classes/com/x/A.class, which
   * becomes com.x.*.
   */
  private void handleExplodedDirectory(File dir, Map map, String rootPath) throws FileNotFoundException, IOException {
      File files[] = dir.listFiles();
      // listFiles gives null when the directory cannot be listed; such a directory adds nothing.
      if(files == null){ return; }
      int index;
      String name, ext;
      for(int j=0 ; j<files.length ; j++){
          name = files[j].getName();
          if(files[j].isDirectory()){
              handleExplodedDirectory(files[j], map, rootPath);
          }
          else{
              index = name.lastIndexOf('.');
              if(index != -1){
                  ext = name.substring(index+1).toLowerCase();
                  if(ext.equals("jar")){
                      ZipInputStream stream = new ZipInputStream(new FileInputStream(files[j].getPath()));
                      // A jar found in a directory counts only if it contains an ejb-jar.xml
                      // entry.
                      addDefaultJarFilters(stream, map, true);
                      stream.close();
                  }
                  else if(ext.equals("war")){
                      ZipInputStream jarStream = new ZipInputStream(new FileInputStream(files[j].getPath()));
                      addDefaultWarFilters(jarStream, map);
                      jarStream.close();
                  }
                  else if(ext.equals("class")){
                      String path = files[j].getPath().substring(rootPath.length()+1);
                      createDefaultClassFilter(path, map);
                  }
              }
          }
      }
  }
    
  /**
   * Collects a jar's specs into a fresh temporary map and merges them into map only if the jar
   * qualifies: at once when checkForEjbJar is false, otherwise once an entry named
   * meta-inf/ejb-jar.xml, in any case, is met. Both fields are saved first and restored at the
   * end, because a nested jar re-enters this method and overwrites them. An IOException ends the
   * scan, but what was read is still merged if the jar qualified.
   */
  private void addDefaultJarFilters(ZipInputStream stream, Map map, boolean checkForEjbJar){
      boolean outerIncludeJarFilters = includeJarFilters;
      HashMap outerJarFilters = temporaryJarFilters;
      includeJarFilters = !checkForEjbJar;
      temporaryJarFilters = new HashMap();
      try{
          ZipEntry entry = stream.getNextEntry();
          while(entry != null){
              if(checkForEjbJar && entry.getName().toLowerCase().equals(EJB_JAR_XML_FILENAME)){
                  includeJarFilters = true;
                  checkForEjbJar = false;
              }
              // Entries are collected both before and after the ejb-jar.xml entry is seen. Nested
              // jars are scanned without that check, and their specs land in this jar's temporary
              // map.
              addZipEntryFilters(entry, temporaryJarFilters, stream, false); 
              entry = stream.getNextEntry();
          }
      }
      catch(IOException ex){}
      if(includeJarFilters){
          map.putAll(temporaryJarFilters);
      }
      includeJarFilters = outerIncludeJarFilters;
      temporaryJarFilters = outerJarFilters;
  }  
  
  /**
   * Only file entries whose names start with WEB-INF/classes are passed on, so jars elsewhere in
   * the war add nothing. Jars under that prefix still need an ejb-jar.xml entry.
   */
  private void addDefaultWarFilters(ZipInputStream stream, Map map){
      try{
          ZipEntry entry = stream.getNextEntry();
          while(entry != null){
              if(!entry.isDirectory() && entry.getName().startsWith("WEB-INF/classes")){
                  addZipEntryFilters(entry, map, stream, true);
              }
              entry = stream.getNextEntry();
          }
      }
      catch(IOException ex){}
  } 
 
  /**
   * Every entry is passed on: loose classes add specs, wars are scanned under WEB-INF/classes, and
   * jars count only when they contain an ejb-jar.xml entry.
   */
  private void addDefaultEarFilters(ZipInputStream stream, Map map){
      try{
          ZipEntry entry = stream.getNextEntry();
          while(entry != null){
              addZipEntryFilters(entry, map, stream, true);
              entry = stream.getNextEntry();
          }
      }
      catch(IOException ex){}
  } 
 
  
  /**
   * Dispatches on a case-sensitive suffix. A nested archive is read by wrapping the outer stream,
   * which yields the bytes of the current entry. The wrapper is left open because closing it would
   * also close the outer stream.
   */
  private void addZipEntryFilters(ZipEntry entry, Map map, ZipInputStream stream, boolean lookForEjbJar){
      String name = entry.getName();
      if(name.endsWith(".jar")){
          addDefaultJarFilters(new ZipInputStream(stream), map, lookForEjbJar);
      }
      else if(name.endsWith(".war")){
          addDefaultWarFilters(new ZipInputStream(stream), map);
      }
      else if(name.endsWith(".class")){
          createDefaultClassFilter(name, map);
      }
 }
  /**
   * Turns a class path into a package spec and keeps the first class path seen for each spec. A
   * leading WEB-INF/classes prefix (16 characters) in either separator style is removed; otherwise
   * the separator is a backslash if one is present, else '/'. Examples: com/acme/util/Foo.class
   * gives com.acme.util.*, and a class at the root, Foo.class, gives .*.
   */
  private void createDefaultClassFilter(String path, Map map){
      char pathSep;
      String classFilter=null, classPath;
      if(path.startsWith("WEB-INF/classes/")){
          pathSep = '/';
          classPath = path.substring(16);
      }
      else if(path.startsWith("WEB-INF\\classes\\")){
          pathSep = '\\';
          classPath = path.substring(16);
      }
      else{
          pathSep = path.indexOf('\\') == -1 ? '/' : '\\';
          classPath = path;
      }
      int index = classPath.lastIndexOf(pathSep);
      if(index == -1){
          classFilter = ".*";
      }
      else{
          classFilter =  classPath.substring(0, index).replace(pathSep, '.') + ".*";
      }
      if(!map.containsKey(classFilter)){
          map.put(classFilter, classPath);
      }
  }
  

  
  /**
   * Flags the specs covered by another spec, then returns the unflagged ones in array order, which
   * follows the HashMap's iteration order. checkForOverrides can rewrite array entries, so a
   * returned spec may be a wider package that is not in the map.
   */
  private Vector removeEquivalents(Map pack){
      Iterator iterator = pack.keySet().iterator();
      String[] array = new String[pack.size()];
      boolean[] equivalents = new boolean[array.length];
      String str;
      int index = 0;
      while(iterator.hasNext()){
          str = (String)iterator.next();
          equivalents[index] = false;
          array[index++] = str;
      }
      for(int i=0 ; i<array.length ; i++){
          removeEquivalents(i, equivalents, array);
      }
      Vector v = new Vector();
      for(int i=0 ; i<equivalents.length ; i++){
          if(!equivalents[i]) { v.add(array[i]); }
      }
      return v;
  }
  
  /**
   * Splits a trimmed spec on dots; a spec starting with '.' gets an extra empty token ahead of the
   * split results. Example: com.acme.* gives [com, acme, *].
   */
  private ArrayList getSpecTokens(String spec){
      StringBuffer buffer = new StringBuffer(spec.trim());
      ArrayList tokens = new ArrayList();
      if(buffer.length() > 0 && buffer.charAt(0) == '.'){
          tokens.add("");
      }
      String[] split = buffer.toString().split("\\.");
      for(int i=0 ; i<split.length ; i++){
          tokens.add(split[i]);
      }
      return tokens;
  }
  
  /**
   * Marks the spec at specIndex as dropped at the first other spec, not yet dropped, that covers
   * it. Because dropped specs are skipped, of two equal entries equality drops only the first.
   */
  private void removeEquivalents(int specIndex, boolean[] equivalents, String[] array){
      ArrayList spec = getSpecTokens(array[specIndex]), other;
      for(int i=0 ; i<array.length ; i++){
          if(!equivalents[i] && i != specIndex){
              other = getSpecTokens(array[i]);
              if(checkForOverrides(spec, other, array, i)){
                  equivalents[specIndex] = true;
                  return;
              }
          }
      }
  }
  
  /**
   * Returns true when other covers spec, comparing tokens from the start up to the shorter length.
   * Equal token lists count as covered, as does a common run whose last token in other is *.
   */
  private boolean checkForOverrides(ArrayList spec, ArrayList other, String[] array, int index){
      if(spec.size() == 0 || other.size() == 0){ return false; }
      int i;
      int max = Math.min(spec.size(), other.size());
      if(max == 0) { return false; }
      for(i=0 ; i<max ; i++){
          if(!spec.get(i).equals(other.get(i))){
              break;
          }
      }
      if(i == max){
          if(i == spec.size() && i == other.size()){ return true; }
          if(((String)other.get(i-1)).equals("*")){
              return true;
          }
          return false;
       }
       String specToken = (String)spec.get(i);
       String otherToken = (String)other.get(i);
       
      // A * token in other covers any non-empty token in spec. Example: spec com.acme.util.*
      // against other com.acme.* first differs at util versus *, so the spec is dropped.
      if(otherToken.equals("*")){
          return specToken.length() > 0;
      }
      // A *() token never covers.
      if(otherToken.equals("*()")){
          return false;
      }
      // A token containing * covers when the * comes first, or when spec's token starts with the
      // text before the *; for example, Foo* covers FooBar.
      int beg = otherToken.indexOf("*");
      if(beg != -1){
          if(beg == 0){
              return true;
          }
          else if(specToken.startsWith(otherToken.substring(0, beg))){
              return true;
          }
      }
      // With at least three common leading tokens, widen the other spec to the common package
      if(i >= 3){
          // Example: spec com.acme.app.web.* and other com.acme.app.ejb.* first differ at index 3,
          // so other becomes com.acme.app.* and spec is dropped; the rewrite exists only in the
          // array.
          StringBuffer sb = new StringBuffer((String)other.get(0));
          sb.append('.');
          for(int j=1 ; j<i ; j++){
              sb.append(other.get(j));
              sb.append('.');
          }
          sb.append('*');
          array[index] = sb.toString();
          return true;
      }
      // Fewer than three common tokens and no wildcard match means no override.
      return false;
  }

}
