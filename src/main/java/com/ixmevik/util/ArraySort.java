package com.ixmevik.util;

import java.text.Collator;

/** 
* Sorting arrays of Objects with custom Comparators (<i>quicksort</i> algorithm). The 
* <b><code>sort</code></b> methods receive: 
* 
* <ul> 
*   <li>The array of Objects to sort</li> 
*   <li>A flag indicating whether ascending or descending order</li> 
*   <li>A custom Comparator</li> 
* </ul> 
*/ 
public class ArraySort { 
  
  /** Sort order indicator */ 
  public static final int SORT_ASCENDING  = 1; 
  public static final int SORT_DESCENDING = 2; 
  
  private ArraySort() {  
  } 
  
  /** 
  * Sort in ascending/descending mode with the given comparator. An unknown sort mode 
  * falls back to SORT_DESCENDING. 
  */ 
  public static void sort (Object[] a, int lo, int hi, int sortMode, Comparator ascComp) { 
    // Any mode other than the two constants is treated as SORT_DESCENDING, so a wrong value still
    // sorts in descending mode rather than failing.
    if (sortMode != SORT_ASCENDING && sortMode != SORT_DESCENDING) sortMode = SORT_DESCENDING; 
      if (lo < hi) { 
        int p = partition(a, lo, hi, sortMode, ascComp); 
        // The left half must include p: with this partition p is only a split point, not the
        // pivot's final slot, so recursing on lo..p-1 would leave elements unsorted.
        sort(a, lo, p, sortMode, ascComp); 
        sort(a, p + 1, hi, sortMode, ascComp); 
      } 
  } 
  
  public static final void sort(Object[] array, int sortMode, Comparator ascComp) { 
    // An empty array gives hi = -1, so nothing happens; a null array throws NullPointerException.
    sort(array, 0, array.length - 1, sortMode, ascComp); 
  } 
  
  public static final void sort(Object[] array, Comparator ascComp) { 
    sort(array, SORT_ASCENDING, ascComp); 
  } 
  
  public static final void sort(Object[] array, int lo, int hi, Comparator ascComp) { 
    sort(array, lo, hi, SORT_ASCENDING, ascComp); 
  } 
  
  private static int partition(Object[] a, int lo, int hi, int sortMode, Comparator ascComp) { 
    // The pivot is the first element, so already ordered input gives quadratic time and recursion
    // depth close to the array length.
    Object x = a[lo]; 
    int i = lo - 1; 
    int j = hi + 1; 
  
    while (true) { 
      do { 
        j--; 
      } while ((sortMode == SORT_ASCENDING?ascComp.compare(a[j], x) > 0 : ascComp.compare(a[j] ,x)<0 ) ); 
      do {i++; 
      } while (sortMode == SORT_ASCENDING?ascComp.compare(a[i], x) < 0 : ascComp.compare(a[i], x) > 0); 
      // Each scan stops at the pivot or at an element already swapped past it, so i and j stay
      // within lo..hi. Once they meet or cross, a[lo..j] and a[j+1..hi] lie on opposite sides of
      // the pivot.
      if (i < j) 
        swap(a, i, j); 
      else 
        return j; 
    } 
  } 
  
  private static void swap(Object[] a, int i, int j) { 
    Object temp = a[i]; 
    a[i] = a[j]; 
    a[j] = temp; 
  } 
  
  /** 
  * A comparator for Strings based on the default locale's <code>Collator</code>. 
  */ 
  public static class StringComparator implements Comparator {
    
    private Collator collator = Collator.getInstance();

    public StringComparator() {
      collator = Collator.getInstance();
    }

    public int compare(Object o1, Object o2) {
      // Elements that are not Strings throw ClassCastException.
      return collator.compare((String) o1, (String) o2);
    }
  }

  /** 
  * Comparison callback used by the sort methods. 
  */ 
  public interface Comparator { 
    int compare(Object o1, Object o2); 
  } 
}
