/*
 * Panel pairing a label naming the current session with a RequestComponent below it;
 * refreshSession updates the label and passes the session on so later requests query that session,
 * and close forwards to the RequestComponent, which drops its stored session.
 */
package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * Action-Component for MDGObjects.
 * Shows the selected session and a <code>RequestComponent</code> for
 * querying MDGObjects of that session.
 */
public class ObjectComponent extends Panel 
                              implements CCComponent {

    private Label sessionLabel;
    private RequestComponent requestComponent;

    public ObjectComponent() {
	setLayout(new BorderLayout());

	sessionLabel = new Label();
	ControlCenterFrame.setEnvironment(sessionLabel);
	add(sessionLabel, BorderLayout.NORTH);

	requestComponent = new RequestComponent();
	ControlCenterFrame.setEnvironment(requestComponent);
	add(requestComponent, BorderLayout.CENTER);
    }// ctor
    
    public void close() {
	requestComponent.close();
    }// +++

    public void refreshSession(MDGSession session) {
	// For a session with ID 3 the label reads "Session: session(3)".
	sessionLabel.setText("Session: session(" + session.getID()+")");
	
	requestComponent.refreshSession(session);
    }// +++

}// ObjectComponent
