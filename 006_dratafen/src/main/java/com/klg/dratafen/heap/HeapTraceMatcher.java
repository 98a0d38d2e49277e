/*
 * Adapts the heap class-name matcher to the session's TraceMatcher interface and adds a flag that
 * useEntireTrace reports and setUseEntireTrace changes. Patterns sit in the inherited patterns
 * vector as HeapFilterData entries and are read by index.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.HeapFilterData;

import java.util.Vector;

public class HeapTraceMatcher extends HeapClassNameMatcher implements
      MDSession.TraceMatcher {
   private boolean useDeepTraces;

   public HeapTraceMatcher(String classPattern, String methodPattern,
         boolean useDeepTraces) {
      super( classPattern, methodPattern );
      this.useDeepTraces = useDeepTraces;
   }

   public HeapTraceMatcher(MDSession.TraceMatcher traceMatcher) {
      super( toHeapFilterDataVector( traceMatcher ) );
      this.useDeepTraces = traceMatcher.useEntireTrace();
   }

   /**
    * Copies each indexed class and method pattern pair of the given matcher, in index order, into
    * a HeapFilterData. It is static because it runs inside the super(...) argument, before any
    * instance method may be called.
    */
   private static Vector toHeapFilterDataVector(MDSession.TraceMatcher traceMatcher) {
      int size = traceMatcher.size();
      Vector patterns = new Vector( size );
      for( int i = 0; i < size; ++i ) {
         patterns.add( new HeapFilterData( traceMatcher.getClassPattern( i ),
               traceMatcher.getMethodPattern( i ) ) );
      }
      return patterns;
   }

   public HeapTraceMatcher(Vector patterns, boolean useDeepTraces) {
      super( patterns );
      this.useDeepTraces = useDeepTraces;
   }

   public String getMethodPattern(int i) {
      // Every element of patterns must be a HeapFilterData, or the cast fails. An index outside
      // 0..size-1 throws from Vector.get.
      return ((HeapFilterData) patterns.get( i )).getPatternMethod();
   }

   public String getFilterString(int i) {
      return ((HeapFilterData) patterns.get( i )).getName();
   }

   public boolean useEntireTrace() {
      return useDeepTraces;
   }

   public void setUseEntireTrace(boolean userFull) {
      this.useDeepTraces = userFull;
   }
}
