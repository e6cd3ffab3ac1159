package com.ixmevik.mdg.controlcenter.awt;

/**
 * Objects of this type can be used to compare Object-instances in another Object, e.g.
 * having two Strings, it can be decided, if <i>arg1</i> is "smaller" than <i>arg2</i>.
 */
public interface ObjectComparator {

    /**
     * Compares its two arguments for order. Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.<p>
     *
     * @param		arg1 The first object to be compared.
     * @param		arg2 The second object to be compared.
     * @return		a negative integer, zero, or a positive integer as the
     *			    	first argument is less than, equal to, or greater than the
     *			    	second.<p>
     */
     int compare(Object arg1, Object arg2);

}
