package com.klg.jclass.util;

import java.util.Arrays;
import java.util.Comparator;

/**
*A wrapper for Arrays.sort to sort arrays of mapped indices,
*without modifying the original source or target data. 
*
*
* JCMappingSort.java
*/
public class JCMappingSort { 

  private JCIntComparator comparator = null;
  private int[] indices = null;

 /**
  * The constructor. To sort, do:
  * 
  * JCMappingSort.sort(myIntComparator, myArrayOfInts);
  */
 private JCMappingSort(JCIntComparator c, int[] indices) {
   comparator = c;
   this.indices = indices;
 }

 /**
  * Sort this array, using the given JCIntComparator.
  */
 public static void sort(JCIntComparator c, int[] indices) {
   // An empty array gives end -1, which becomes an empty range and a no-op.
   sort(c, indices, 0, indices.length-1);
 }

 /**
  * Sort this array, using the given JCIntComparator, 
  * from start to end.
  */
 public static void sort(JCIntComparator c, int[] indices, int start, int end) {
   JCMappingSort me = new JCMappingSort(c, indices);
   // end is inclusive here but exclusive in sortArray, so sort(c, a, 2, 5) reorders the four
   // entries a[2] to a[5].
   me.sortArray(start, end+1);
 }

 private synchronized void sortArray(int start, int end) {
   Comparator javaIntegerComp = new Comparator() {
     public int compare(Object obj1, Object obj2) {
       return comparator.compare(((Integer)obj1).intValue(), 
                                 ((Integer)obj2).intValue());
     }
   };
   Integer[] tmpArray = new Integer[end-start];
   for (int i=0; i<end-start; i++) {
     tmpArray[i] = new Integer(indices[start+i]);
   }
   // Sorting boxed objects with a Comparator is stable, so indices the comparator calls equal keep
   // their relative order.
   Arrays.sort(tmpArray, javaIntegerComp);

   for (int i=0; i<tmpArray.length; i++) {
     indices[start+i] = tmpArray[i].intValue();
   }
 }
}
