/*
 * Keeps a text log of a PushSession's state changes, one line per change giving the change time
 * and the state's text. refreshSession fills the area from the session's stored history and
 * subscribes for live changes, which callback then appends in the same format. close drops the
 * subscription.
 */
package com.ixmevik.mdg.push.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.SessionState;
import com.ixmevik.mdg.push.StateCallback;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Date;
import java.util.Vector;

public class PushStateComponent extends Panel implements CCComponent,
		StateCallback {

	private TextArea historyArea;
	private PushSession session;

	public PushStateComponent() {
		historyArea = new TextArea();
		ControlCenterFrame.setEnvironment(historyArea);
		setLayout(new BorderLayout());
		add(historyArea, BorderLayout.CENTER);
	}

	public void callback(PushSession session, SessionState state) {
		historyArea.append((new StringBuffer())
				.append(new Date(state.getChangedTime())).append(": ")
				.append(state.toString()).append("\n").toString());
	}

	public void close() {
		if (session != null)
			session.unsubscribeState(this);
	}

	public void refreshSession(MDGSession session) {
		// Non-push sessions are ignored, which leaves the current session and the log untouched.
		if (!(session instanceof PushSession))
			return;
		// Unsubscribing from the previous session first keeps its later changes out of this log.
		if (this.session != null)
			this.session.unsubscribeState(this);
		this.session = (PushSession) session;
		this.session.subscribeState(this);
		this.session.subscribeState(this);
		Vector stateHistory = this.session.getStateHistory();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < stateHistory.size(); i++) {
			SessionState state = (SessionState) stateHistory.elementAt(i);
			buffer.append(((new StringBuffer()).append(
					new Date(state.getChangedTime())).append(": ")
					.append(state.toString()).append("\n").toString()));
		}

		// setText replaces the whole log, so after a switch only the new session's history is
		// shown.
		historyArea.setText(buffer.toString());
	}
}
