package com.ixmevik.mdg.controlcenter;

import com.ixmevik.mdg.MDGConstants;

/**
 * The MDGControlCenter is a supervisor instance which tries to launch a 
 * "fancy" Swing-GUI, then a "less fancy" AWT-GUI and finally an error
 * frame.
 * The MDGControlCenter itself is fairly dumb: it does not know how these
 * incarnations look like, or what they do. They are only launched as 
 * reflected Objects. If one crashes, the next will try to be launched and
 * so on. 
 *
 */
public class MDGControlCenter implements MDGConstants {
    
    static int launchCount = 0;
    
    /* the launched frame */
    static CCFrame frame;

    /**
     * Hide the constructor.
     */
    private MDGControlCenter() {
    }// MDGControlCenter()

    /**
     * Launches a new instance of the MDGControlCenter. In case one Frame cannot
     * be launched, the next will be tried. By the end, an ErrorFrame should be
     * launched. If this fails too, no Frame gets returned.
     */
    public static CCFrame launch() {
	// Reset on every call so a failed launch returns null instead of an earlier frame.
	frame = null;
	
	try {
	    // Loaded by name, so each frame class is needed only at runtime. Any exception while
	    // loading or constructing it falls through to the next candidate.
	    frame = (CCFrame)Class.forName("com.ixmevik.mdg.controlcenter.swing.ControlCenterSwingFrame").newInstance();
	} catch(Exception e) {
	    if(LOGGER.isWarnEnabled()) {
		LOGGER.warn("Could not launch ControlCenterSwingFrame.", e);
	    }
	}
	// Tried only if the Swing frame failed.
	if(frame == null) {
	    try {
		frame = (CCFrame)Class.forName("com.ixmevik.mdg.controlcenter.awt.ControlCenterAWTFrame").newInstance();
	    } catch(Exception e) {
		if(LOGGER.isErrorEnabled()) {
		    LOGGER.error("Could not launch ControlCenterAWTFrame.", e);
		}
	    }
	}
	// Last resort; if this also fails, null is returned.
	if(frame == null) {
	    try {
		frame = (CCFrame)Class.forName("com.ixmevik.mdg.controlcenter.ControlCenterErrorFrame").newInstance();
	    } catch(Exception e) {
                if(LOGGER.isErrorEnabled()) {
		    LOGGER.error("Could not launch ControlCenterErrorFrame.", e);
		}
	    }
	}

	// init must precede launch: the AWT frame builds its widgets in init.
	if(frame != null) {
	    frame.init();
	    frame.launch();
	}

	return frame;
    }// launch

}// MDGControlCenter
