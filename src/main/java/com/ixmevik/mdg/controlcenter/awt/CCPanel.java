package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;

import java.awt.Panel;

/**
 * All Control Center components implement this interface.
 */
public abstract class CCPanel extends Panel implements CCComponent {

    /*
     * (non-Javadoc)
     * @see com.ixmevik.mdg.controlcenter.CCComponent#close()
     */
    public abstract void close();

    /*
     * (non-Javadoc)
     * @see com.ixmevik.mdg.controlcenter.CCComponent#refreshSession(com.ixmevik.mdg.MDGSession)
     */
    public abstract void refreshSession(MDGSession serverSession);
}
