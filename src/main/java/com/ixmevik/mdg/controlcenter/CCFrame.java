package com.ixmevik.mdg.controlcenter;

import java.awt.event.WindowListener;

/**
 * Interface for all different types of frames contained in the Control Center.
 */
public interface CCFrame extends CCComponent {

    /**
     * Initialise the Frame.
     */
     void init();

    /**
     * Launch the Frame.
     */
     void launch();

    /**
     * Close the Frame.
     */
     void close();

    /**
     * Add a WindowListener to the Frame.
     * 
     * @param l
     *            The WindowListener to add.
     */
     void addWindowListener(WindowListener l);
}
