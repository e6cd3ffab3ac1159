package com.ixmevik.mdg.controlcenter;

/**
 * Class implementing this interface can be called in a {@link CCThread}. 
 */
public interface CCThreadable {

    /**
     * This method is called from the passed CCThread once it returns
     * from its <code>wait</code> in <code>run</code>.
     *  
     * The supplied CCThread object is NOT yours, so please care about not 
     * performing any of its methods.
     *  
     * @param caller
     *          The CCThread which called <code>threadCall</code>.
     */
    void threadCall(CCThread caller);
}
