package com.ixmevik.mdg.controlcenter;

import com.ixmevik.mdg.MDGSession;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * In case neither the AWT-Frame nor the SWING-frame could launch, this frame
 * gets displayed and informs the user about the incident.
 *
 */
public class ControlCenterErrorFrame extends Frame 
                                      implements CCFrame {

    /**
     * Creates a new instance of ControlCenterErrorFrame. 
     */
    public ControlCenterErrorFrame() {
	//the frame-title
	super("MDG Control Center ");
	
	// Built only from AWT classes, since this is the last fallback when the Swing and AWT frames
	// fail. The message is split by ControlCenterFrame.LS.
	TextArea textArea = new TextArea("The Control Center appears to be unable to "+ControlCenterFrame.LS+
				    "launch both the Swing and the AWT implementation."+ControlCenterFrame.LS+ControlCenterFrame.LS+
				    "Please check the available MDG logs for error messages."
				    +ControlCenterFrame.LS);
	textArea.setEditable(false);
	add(textArea);
	
	// Closing the window only disposes this frame.
	addWindowListener(
	    new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    dispose();
		}
	    }
	);
    }// ctor
    
    /**
     * Packes the frame and tries to make it visible.
     */
    public void launch() {
	// pack sizes the frame to the text area before it is shown.
	pack();
	show();
	setVisible(true);
    }// +++
    
    //manual session refresh
    public void refreshSession(MDGSession session) {
    }// +++

    /**
     * Not implemented.
     */
    public void init() {
    }// +++

    /**
     * Disposes the frame.
     */
    public void close() {
	// Hidden first, then disposed, so the window disappears before its resources are released.
	hide();
	dispose();
    }
    
}// ControlCenterErrorFrame
