package com.ixmevik.mdg.controlcenter;

import com.ixmevik.mdg.MDGSession;

/**
 * Interface for components contained in the Control Center.
 */
public interface CCComponent {

    /**
     * This method is called if a parent of the component has been closed.
     */
     void close();

    /**
     * This method is called if the selected MDGSession of the Control Center 
     * changes.
     * 
     * @param session
     *            The new MDGSession.
     */
     void refreshSession(MDGSession session);

}
