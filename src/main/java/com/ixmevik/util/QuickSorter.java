package com.ixmevik.util;

/**
 * QuickSort provides a simple static-methods utility class
 * for sorting an array of generic Objects.
 *
 */
public class QuickSorter {
    /**
     * Sort the provided array of Objects using the comparator
     * supplied. Any order other than 1 is treated as 2.
     *
     *@param a an array of objects
     *@param lo low index of the sort start
     *@param hi high index of the sort end
     *@param order 2 for ascending (default), 1 for descending
     *@param c comparator for determining if any one object in the
     *         array is greater than / equal to / less than any
     *         other.
     */
    public static void sort(Object[] a, int lo, int hi, int order, final ArraySort.Comparator c) {
        if (order != 1 && order != 2) {
            order = 2;
        }
        int j;
        // A range with hi <= lo is left untouched, so a zero-length array (hi = -1) is a no-op.
        if (lo < hi) {
            j = partition(a,lo,hi,order,c);
            // Hoare partition does not leave the pivot at j, so the left half must include j.
            // Since lo <= j < hi, both halves shrink.
            sort(a, lo, j, order, c);
            sort(a, j+1, hi, order, c);
        }
    }

    public final static void sort(Object[] a, int order, final ArraySort.Comparator c) {
        sort(a, 0, a.length-1, order, c);
    }

    public final static void sort(Object[] a, final ArraySort.Comparator c) {
        sort(a, 2, c);
    }

    private static int partition(Object[] a, int lo, int hi, int order, final ArraySort.Comparator c) {
        int i;
        int j;
        Object pivot = a[lo];
        i = lo-1;
        j = hi+1;
        while (true) {
            do {
                --j;
            } while (order == 2 ? c.compare(a[j], pivot) > 0 : c.compare(a[j], pivot) < 0);
            do {
                ++i;
            } while (order == 2 ? c.compare(a[i], pivot) < 0 : c.compare(a[i], pivot) > 0);
            if (i < j) {
                swap(a, i, j);
            } else {
                return j;
            }
        }
    }

    private static void swap(Object[] a, int i, int j) {
        Object temp;
        temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }
}
