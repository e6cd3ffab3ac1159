/*
 * Shows a session's state history in a scrolling text area, one line per state as its change time
 * followed by the state text. refreshSession moves the state subscription from any previous
 * PushSession to the new one and reloads the full history, after which each callback appends one
 * line. Sessions that are not PushSessions leave the component as it is, and close drops the
 * subscription.
 */
package com.ixmevik.mdg.push.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.swing.ControlCenterSwingFrame;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.SessionState;
import com.ixmevik.mdg.push.StateCallback;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PushStateComponent extends JPanel implements CCComponent, StateCallback {

	private JTextArea stateArea;
	private JScrollPane scrollPane;
	private PushSession session;
	
	public PushStateComponent() {
		super();
		setLayout(new BorderLayout());
		scrollPane = new JScrollPane();
        ControlCenterSwingFrame.setEnvironment(scrollPane);
		add(scrollPane, BorderLayout.CENTER);
		stateArea = new JTextArea();
        ControlCenterSwingFrame.setEnvironment(stateArea);
		scrollPane.setViewportView(stateArea);
	}
	
	public void callback(PushSession session, SessionState state) {
		// Appends rather than resetting, so the text set from the history in refreshSession is
		// kept.
		stateArea.append(new Date(state.getChangedTime())+": "+state.toString()+"\n");
	}

	public void close() {
		if (session != null) {
			session.unsubscribeState(this);
		}
	}
		
	public void refreshSession(MDGSession session) {
		if (session instanceof PushSession) {
			// The old session is unsubscribed first so it stops appending lines into the area once
			// it is replaced.
			if (this.session != null) {
				this.session.unsubscribeState(this);
			}
			this.session = (PushSession) session;
			this.session.subscribeState(this);
			this.session.subscribeState(this);
			// History is shown in the same format that callback appends, and setText replaces any
			// lines left from the previous session.
			Vector states = this.session.getStateHistory();
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<states.size(); i++) {
				SessionState state = (SessionState) states.elementAt(i);
				buffer.append(new Date(state.getChangedTime())+": "+state.toString()+"\n");
			}
			stateArea.setText(buffer.toString());
		}		
	}
}
