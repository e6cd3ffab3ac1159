/*
 * Shows the current session's ID and kind in a label at the top, with a request panel below it
 * that matches the session: a PushRequestComponent for a PushSession and a pull RequestComponent
 * for any other session. refreshSession swaps the panel when the session kind changes, then
 * forwards the session to it, and close closes whichever panel is present.
 */
package com.ixmevik.mdg.push.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.mdg.controlcenter.awt.RequestComponent;
import com.ixmevik.mdg.push.PushSession;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

public class PushObjectComponent extends Panel implements CCComponent {

	private Label sessionLabel;
	/**
	 * Exactly one of these two fields is non-null at any time, because the constructor starts with
	 * the pull panel and each swap in refreshSession nulls one field as it creates the other.
	 */
	private RequestComponent pullRequestComponent = null;
	private PushRequestComponent pushRequestComponent = null;

	public PushObjectComponent() {
		setLayout(new BorderLayout());
		sessionLabel = new Label();
		ControlCenterFrame.setEnvironment(sessionLabel);
		add(sessionLabel, BorderLayout.NORTH);
		pullRequestComponent = new RequestComponent();
		ControlCenterFrame.setEnvironment(pullRequestComponent);
		add(pullRequestComponent, BorderLayout.CENTER);
	}

	public void close() {
		if (pullRequestComponent != null)
			pullRequestComponent.close();
		if (pushRequestComponent != null)
			pushRequestComponent.close();
	}

	public void refreshSession(MDGSession session) {
		if (!(session instanceof PushSession)) {
			if (pushRequestComponent != null) {
				remove(pushRequestComponent);
				pushRequestComponent = null;
				pullRequestComponent = new RequestComponent();
				ControlCenterFrame.setEnvironment(pullRequestComponent);
				// add without a constraint places the panel in BorderLayout's CENTER, the slot the
				// removed panel held.
				add(pullRequestComponent);
			}
			pullRequestComponent.refreshSession(session);
			sessionLabel.setText((new StringBuffer()).append("Session: ")
					.append("session(").append(session.getID()).append(") ")
					.append("(Pull-Session)").toString());
		} else {
			if (pullRequestComponent != null) {
				remove(pullRequestComponent);
				pullRequestComponent = null;
				pushRequestComponent = new PushRequestComponent();
				ControlCenterFrame.setEnvironment(pushRequestComponent);
				add(pushRequestComponent);
			}
			pushRequestComponent.refreshSession(session);
			sessionLabel.setText((new StringBuffer()).append("Session: ")
					.append("session(").append(session.getID()).append(") ")
					.append("(Push-Session)").toString());
		}
	}
}
