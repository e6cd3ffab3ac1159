/*
 * Lets a user subscribe to push requests on a PushSession, list the active subscriptions, cancel
 * them and read each update delivered. A request comes either from the free-text field or from a
 * preset Choice. actionPerformed wraps the request in a Subscription with this object as its
 * callback, registers it with the session and records it in both the subscriptions Vector and the
 * visible list. The session pushes data back through callback, which formats it into the output
 * area. refreshSession must supply the session before any subscribe or unsubscribe button is used,
 * and close cancels the recorded subscriptions.
 */
package com.ixmevik.mdg.push.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.mdg.push.OperationEvent;
import com.ixmevik.mdg.push.PushCallback;
import com.ixmevik.mdg.push.PushObject;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.Subscription;
import com.ixmevik.mdg.push.UpdateEvent;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

public class PushRequestComponent extends Panel implements CCComponent,
		PushCallback, ActionListener {

	private TextField requestField;
	private Button subscribeButton;
	private Choice choice;
	private Button subscribeChoiceButton;
	private Button unsubscribeButton;
	private Button clearButton;
	private List subscriptionList;
	private TextArea outputArea;
	private PushSession session;
	/**
	 * Kept index-for-index with subscriptionList: each subscribe appends to both, and unsubscribe
	 * removes the same index from both, so the list's selected index locates the Subscription
	 * object.
	 */
	private Vector subscriptions = new Vector();

	public PushRequestComponent() {
		requestField = new TextField("insert request here");
		subscribeButton = new Button("subscribe");
		choice = new Choice();
		subscribeChoiceButton = new Button("subscribe");
		unsubscribeButton = new Button("unsubscribe selected");
		clearButton = new Button("clear");
		// Shows five visible rows and allows a single selection, so getSelectedIndex yields one
		// index or -1.
		subscriptionList = new List(5, false);
		outputArea = new TextArea();
		ControlCenterFrame.setEnvironment(requestField);
		ControlCenterFrame.setEnvironment(subscribeButton);
		ControlCenterFrame.setEnvironment(unsubscribeButton);
		ControlCenterFrame.setEnvironment(subscriptionList);
		ControlCenterFrame.setEnvironment(outputArea);
		setLayout(new GridBagLayout());
		// Insets are 1 pixel on each side, except a 10-pixel top gap above the unsubscribe button.
		constrain(this, requestField, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.EAST, 1.0D, 0.0D, 1, 1, 1, 1);
		constrain(this, subscribeButton, 2, 0, 1, 1, GridBagConstraints.NONE,
				GridBagConstraints.EAST, 0.0D, 0.0D, 1, 1, 1, 1);
		constrain(this, choice, 0, 1, 2, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.EAST, 1.0D, 0.0D, 1, 1, 1, 1);
		constrain(this, subscribeChoiceButton, 2, 1, 1, 1, GridBagConstraints.NONE,
				GridBagConstraints.EAST, 0.0D, 0.0D, 1, 1, 1, 1);
		constrain(this, unsubscribeButton, 1, 2, 2, 1, GridBagConstraints.NONE,
				GridBagConstraints.EAST, 0.0D, 0.0D, 10, 1, 1, 1);
		// The list and the output area are the only rows with vertical weight (0.5 and 1.0), so
		// extra height is split one to two: 300 spare pixels give the list about 100 and the
		// output area about 200.
		constrain(this, subscriptionList, 0, 3, 3, 1, GridBagConstraints.BOTH,
				GridBagConstraints.CENTER, 1.0D, 0.5D, 1, 1, 1, 1);
		constrain(this, clearButton, 2, 4, 1, 1, GridBagConstraints.NONE,
				GridBagConstraints.EAST, 0.0D, 0.0D, 1, 1, 1, 1);
		constrain(this, outputArea, 0, 5, 3, 1, GridBagConstraints.BOTH,
				GridBagConstraints.CENTER, 1.0D, 1.0D, 1, 1, 1, 1);
		subscribeButton.addActionListener(this);
		subscribeChoiceButton.addActionListener(this);
		unsubscribeButton.addActionListener(this);
		clearButton.addActionListener(this);
		// Indices 0 and 1 are a prompt and a separator, and the subscribeChoiceButton handler
		// skips them by requiring an index above 1, so only the entries after them become
		// requests.
		choice.add("select an object to subscribe");
		choice.add("-----------------------------");
		choice.add("general/quote?ID_NOTATION=20735");
		choice.add("general/quote?ID_NOTATION=142332");
		choice.add("general/quote?ID_NOTATION=142965");
		choice.add("general/quote?ID_NOTATION=142991");
		choice.add("general/quote?ID_NOTATION=143028");
		choice.add("general/quote?ID_NOTATION=143094");
		choice.add("general/quote?ID_NOTATION=144311");
		choice.add("general/quote?ID_NOTATION=144553");
		choice.add("general/quote?ID_NOTATION=150045");
		choice.add("general/quote?ID_NOTATION=150288");
		choice.add("general/quote?ID_NOTATION=151264");
		choice.add("general/quote?ID_NOTATION=152378");
		choice.add("general/quote?ID_NOTATION=154990");
		choice.add("general/quote?ID_NOTATION=158199");
		choice.add("general/quote?ID_NOTATION=158435");
		choice.add("general/quote?ID_NOTATION=159216");
		choice.add("general/quote?ID_NOTATION=160037");
		choice.add("general/quote?ID_NOTATION=161766");
		choice.add("general/quote?ID_NOTATION=163500");
		choice.add("general/quote?ID_NOTATION=163518");
		choice.add("general/quote?ID_NOTATION=164251");
		choice.add("general/quote?ID_NOTATION=167332");
		choice.add("general/quote?ID_NOTATION=176160");
		choice.add("general/quote?ID_NOTATION=179988");
		choice.add("general/quote?ID_NOTATION=180039");
		choice.add("general/quote?ID_NOTATION=186563");
		choice.add("general/quote?ID_NOTATION=1543196");
		choice.add("general/quote?ID_NOTATION=1929749");
		choice.add("general/quote?ID_NOTATION=1937897");
		choice.add("indices/top_flop_list?ID_NOTATION=20735&RANGE=INTRADAY&TYPE=TOP_FLOP");
	}

	/**
	 * Builds fresh constraints for one component, registers them with the container's
	 * GridBagLayout and adds the component; the container must already use GridBagLayout or the
	 * cast fails.
	 */
	private void constrain(Container container, Component component, int gridx,
			int gridy, int gridwidth, int gridheight, int fill, int anchor,
			double weightx, double weighty, int top, int left, int bottom,
			int right) {
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		gridbagconstraints.gridx = gridx;
		gridbagconstraints.gridy = gridy;
		gridbagconstraints.gridwidth = gridwidth;
		gridbagconstraints.gridheight = gridheight;
		gridbagconstraints.fill = fill;
		gridbagconstraints.anchor = anchor;
		gridbagconstraints.weightx = weightx;
		gridbagconstraints.weighty = weighty;
		// All-zero insets keep the constraints' default of no insets instead of creating an Insets
		// object.
		if (top + left + bottom + right > 0)
			gridbagconstraints.insets = new Insets(top, left, bottom, right);
		((GridBagLayout) container.getLayout()).setConstraints(component,
				gridbagconstraints);
		container.add(component);
	}

	public void close() {
		// Cancels every recorded subscription in one call; because session is cleared afterward, a
		// second close does nothing.
		if (session != null)
			session.unsubscribe((Subscription[]) subscriptions.toArray(new Subscription[0]));
		session = null;
	}

	public void refreshSession(MDGSession session) {
		// Any session that is not a PushSession is rejected with a RuntimeException, so the cast
		// below cannot fail.
		if (!(session instanceof PushSession))
			throw new RuntimeException(
					"PushRequestComponent received no push-session");
		this.session = (PushSession) session;
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == subscribeButton) {
			String request = requestField.getText();
			Subscription subscription = new Subscription(request, this);
			session.subscribe(subscription);
			subscriptions.addElement(subscription);
			subscriptionList.add(subscription.toString());
		} else if (event.getSource() == subscribeChoiceButton) {
			if (choice.getSelectedIndex() > 1) {
				String selectedRequest = choice.getSelectedItem();
				Subscription subscription = new Subscription(selectedRequest, this);
				session.subscribe(subscription);
				subscriptions.addElement(subscription);
				subscriptionList.add(subscription.toString());
			}
		} else if (event.getSource() == unsubscribeButton) {
			// getSelectedIndex is -1 when nothing is selected, and the check below turns that case
			// into a no-op.
			int i = subscriptionList.getSelectedIndex();
			if (i >= 0) {
				Subscription subscription = (Subscription) subscriptions
						.elementAt(i);
				// Both collections drop index i before the session is told, which keeps them
				// aligned; for example, selecting the second row removes element 1 from each.
				subscriptionList.remove(i);
				subscriptions.removeElementAt(i);
				session.unsubscribe(subscription);
			}
		} else if (event.getSource() == clearButton)
			outputArea.setText("");
	}

	public void callback(PushObject pushObject, Subscription subscription) {
		// The subscription's filter selects which update events are returned for this
		// subscription.
		UpdateEvent updateEvents[] = pushObject.getUpdateEvents(subscription
				.getFilter());
		OperationEvent operationEvents[] = pushObject.getOperationEvents();
		StringBuffer buffer = new StringBuffer();
		// Each delivery becomes one block: a header with the local time and the push object, one
		// line per operation event, then an update-event count and, for each event, its type, row,
		// previous row and each attribute's raw value.
		buffer.append((new StringBuffer()).append(new Date()).append(", ")
				.append(pushObject).append(":\n").toString());
		if (operationEvents != null) {
			for (int k = 0; k < operationEvents.length; k++)
				buffer.append((new StringBuffer())
						.append(operationEvents[k]).append("\n").toString());

		}
		// Either event array may be null, in which case it adds no lines.
		if (updateEvents != null) {
			buffer.append((new StringBuffer()).append("UpdateEvents: #")
					.append(updateEvents.length).append("\n").toString());
			for (int i = 0; i < updateEvents.length; i++) {
				buffer.append((new StringBuffer()).append(
						"UpdateEvent ").append(updateEvents[i].type2String())
						.append(": \n").toString());
				buffer
						.append((new StringBuffer())
								.append("  Row: ")
								.append(updateEvents[i].getRow())
								.append("  PrevRow: ")
								.append(updateEvents[i].getPrevRow())
								.append("\n").toString());
				// Values are read from the push object by the event's row and attribute name.
				String attributeNames[] = updateEvents[i].getAttributeNames();
				if (attributeNames != null) {
					for (int j = 0; j < attributeNames.length; j++)
						buffer.append((new StringBuffer()).append("  ")
								.append(attributeNames[j]).append(": ")
								.append(pushObject.getRawValue(updateEvents[i].getRow(), attributeNames[j]))
								.append("\n").toString());

				}
			}

		}
		// The whole block is appended in one call, so the lines of one delivery stay together in
		// the output area.
		outputArea.append(buffer.toString());
	}
}
