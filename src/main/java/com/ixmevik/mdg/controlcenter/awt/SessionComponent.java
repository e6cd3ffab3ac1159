package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.CCThread;
import com.ixmevik.mdg.controlcenter.CCThreadable;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

/**
 * Displays the different active (= used...) sessions and provides special session-information.
 */
public class SessionComponent extends Panel 
                               implements CCComponent, 
				          CCThreadable, 
				          ItemListener 
{

    /* the target component */
    private CCComponent target;

    /* GUI-elements & container*/
    private Choice sessionChoice;
    private TextArea infoArea;
    
    /* refresh-thread */
    private CCThread refreshThread;

    /**
     * Creates a new SessionComponent for a MDGSession. 
     *
     * @param target
     * the target-component
     */
    public SessionComponent(CCComponent target) {
	// The target receives the session chosen in sessionChoice.
	this.target = target;
	sessionChoice = new Choice();
	refreshButton = new Button("refresh");
	refreshButton.addActionListener(
	    new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    refresh();
		    // A Choice fires no ItemEvent when its one preselected entry is picked again on X11, so
		    // the button also hands the selected session to the target.
		    if(sessionChoice.getItemCount() > 0)
			target.refreshSession((MDGSession)MDGSession.getSessions().get(sessionChoice.getSelectedItem()));
		}
	    }
	);
	// Filled once here; afterwards the entries are rebuilt by the refresh button and the refresh
	// thread.
	Enumeration keys = MDGSession.getSessions().keys();
	while(keys.hasMoreElements()) {
	    sessionChoice.add((String)keys.nextElement());
	}
	sessionChoice.addItemListener(this);

	setLayout(new BorderLayout());
	topPanel = new Panel();
	topPanel.setLayout(new FlowLayout());
	topPanel.add(sessionChoice);
	topPanel.add(refreshButton);
	add(topPanel, BorderLayout.NORTH);

	infoArea = new TextArea(ControlCenterFrame.LS+
				"Welcome to the MDG Control Center."+ControlCenterFrame.LS+ControlCenterFrame.LS+
				"In case you have multiple instances of an MDGSession in use, "+ControlCenterFrame.LS+
				"select one of the here provided MDGSessions."+ControlCenterFrame.LS+
				"This is required because all statistics and configuration depend"+ControlCenterFrame.LS+
				"on a concrete instance of an MDGSession."+ControlCenterFrame.LS);
	infoArea.setBackground(ControlCenterFrame.LIGHTGRAY);
	add(infoArea, BorderLayout.CENTER);
	
	// Calls threadCall every 10000 ms (10 s) from its own thread, not the AWT event thread. It
	// runs until close() destroys it.
	refreshThread = new CCThread(this, 10000L);
	refreshThread.start();
    }// SessionComponent()

    /**
     * Declared here but assigned in the constructor; having no initializers, they keep the
     * constructor's values.
     */
    private Button refreshButton;
    private Panel topPanel;
    
    public String toString() {
	return "MDGSessionComponent[awt]";
    }// +++
    
    public void itemStateChanged(ItemEvent ie) {
	//select MDGSession via the sessionChoice
	String sID = (String)ie.getItem();
	// The target receives whatever the lookup yields for the selected key.
	MDGSession session = (MDGSession)MDGSession.getSessions().get(sID);

	//fire event to target
	target.refreshSession(session);
    }// +++
    
    /**
     * Does a refresh of the SessionChoice-choice.
     */
    public void threadCall(CCThread t) {
	refresh();
    }// +++

    /**
     * Not implemented for SessionComponent.
     */
    public void refreshSession(MDGSession session) {
    }// +++

    public void refresh() {
	//refresh iff this is visible
	if(isVisible()) {
	    // The entries are rebuilt and the chosen session is selected again, so the shown selection
	    // stays the target's session. AWT fires no ItemEvent for these programmatic changes.
	    String selected = sessionChoice.getSelectedItem();
	    sessionChoice.removeAll();
	    Enumeration keys = MDGSession.getSessions().keys();
	    while(keys.hasMoreElements()) {
		sessionChoice.add((String)keys.nextElement());
	    }//while
	    if(selected != null) sessionChoice.select(selected);
	    // Re-lays out the top panel after the entries change.
	    topPanel.validate();
	}
    }

    public void close() {
	// Without this the refresh thread keeps running.
	refreshThread.destroy();
    }// +++

}// SessionComponent
