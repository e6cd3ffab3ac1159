/*
 * Extends the generic object view with push features: a push button in the inherited toolbar, a
 * second row listing the session's subscribed objects with submit and push buttons, and a button
 * that empties the session's object cache. The push-only widgets start hidden; refreshSession
 * shows or hides them each time a session is set, depending on whether it is a PushSession and has
 * subscriptions. Pressing either push button opens a new PushObjectFrame, which subscribes to the
 * chosen object and shows its live updates. The shared listener first lets the base class handle
 * the event, then checks which push-specific button fired it.
 */
package com.ixmevik.mdg.push.controlcenter.swing;

import com.ixmevik.cache.Cache;
import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.mdg.controlcenter.swing.ControlCenterSwingFrame;
import com.ixmevik.mdg.controlcenter.swing.ObjectComponent;
import com.ixmevik.mdg.controlcenter.swing.ObjectDisplay;
import com.ixmevik.mdg.push.PushSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class PushObjectComponent extends ObjectComponent {

	private JLabel exampleLabel = new JLabel("Example Requests:");
	private JLabel subscribedLabel;
	private JToolBar subscribedToolBar;
	private JComboBox subscribedComboBox;
	private JButton submitButton;
	
	private JButton pushButton;
	private JButton subscribedPushButton;
	private JButton flushCacheButton;

	public PushObjectComponent() {
		super();
        // add flushcache-function
        ControlCenterSwingFrame.setEnvironment(exampleLabel);
        flushCacheButton = new JButton("flush Cache");
        ControlCenterSwingFrame.setEnvironment(flushCacheButton);
        flushCacheButton.addActionListener(new FlushCacheListener());

		pushButton = new JButton("push");
		ControlCenterSwingFrame.setEnvironment(pushButton);
		pushButton.addActionListener(new ObjectDisplayListener());
		// Hidden until refreshSession receives a PushSession.
		pushButton.setVisible(false);
		toolBar.add(pushButton);
		
		subscribedLabel = new JLabel("Subscribed Requests:");
        ControlCenterSwingFrame.setEnvironment(subscribedLabel);
		subscribedToolBar = new JToolBar();
        ControlCenterSwingFrame.setEnvironment(subscribedToolBar);
		subscribedToolBar.setFloatable(false);
		subscribedComboBox = new JComboBox();
        ControlCenterSwingFrame.setEnvironment(subscribedComboBox);
		subscribedComboBox.setEditable(false);
		subscribedComboBox.addActionListener(listener);
		subscribedComboBox.setFont(ControlCenterFrame.SMALL_FONT);
		
		submitButton = new JButton("submit");
        ControlCenterSwingFrame.setEnvironment(submitButton);
		submitButton.addActionListener(new ObjectDisplayListener());
		
		subscribedPushButton = new JButton("push");
        ControlCenterSwingFrame.setEnvironment(subscribedPushButton);
		subscribedPushButton.addActionListener(new ObjectDisplayListener());
		
		subscribedToolBar.add(subscribedComboBox);
		subscribedToolBar.add(submitButton);
		subscribedToolBar.add(subscribedPushButton);
		// The subscribed row stays hidden until refreshSession finds at least one subscribed
		// object.
		subscribedLabel.setVisible(false);
		subscribedToolBar.setVisible(false);
		arrangePushComponents();
	}
	
	class ObjectDisplayListener extends ObjectComponent.ObjectDisplayListener {
		public void actionPerformed(ActionEvent event) {
			// The base class handles its own sources first; the branches below only react to the
			// buttons added here.
			super.actionPerformed(event);
			if (event.getSource() == pushButton) {
				if (session instanceof PushSession) {
					String object = (String) inputField.getSelectedItem();
					String displayMode = (String) displayBox.getSelectedItem();
					int mode = ObjectDisplay.DISPLAY_FORMATTED;
					// Mode comes from the display box text: "raw" is checked before "type", so a
					// text containing both picks DISPLAY_RAW, and anything else falls back to
					// DISPLAY_FORMATTED.
					if (displayMode.indexOf("raw") > -1) {
						mode = ObjectDisplay.DISPLAY_RAW;
					} else if (displayMode.indexOf("type") > -1) {
						mode = ObjectDisplay.DISPLAY_TYPE;
					}
					// Each press with a non-empty name opens a separate frame with its own
					// subscription; an empty input opens nothing.
					if (!object.equalsIgnoreCase("")) {
						PushObjectFrame frame = new PushObjectFrame(session, object, mode);
						frame.show();
					}
				} else {
					if (Log.isErrorEnabled())
						Log.error("Couldn't cast session to push-session.");
				}
			} else if (event.getSource() == subscribedPushButton) {
				// push an object
				if (session instanceof PushSession) {
					String object = (String) subscribedComboBox.getSelectedItem();
					if (!object.equalsIgnoreCase("")) {
						// Subscribed objects always open in formatted mode, whatever the display box
						// says.
						PushObjectFrame frame = new PushObjectFrame(session, object, ObjectDisplay.DISPLAY_FORMATTED);
						frame.show();
					}
				} else {
					if (Log.isErrorEnabled())
						Log.error("Couldn't cast session to push-session.");
				}
			} else if (event.getSource() == submitButton) {
				// Submit opens no frame; it hands the selected subscribed object to the inherited
				// performUpdate in formatted mode, skipping a null or empty selection.
				String object = (String) subscribedComboBox.getSelectedItem();
				if (object != null && !object.equals("")) {
					performUpdate(object, ObjectDisplay.DISPLAY_FORMATTED);
				}
			}
		}
	}

    /**
     * Clears the cache of whatever session the base class currently holds; with no session or no
     * cache it does nothing.
     */
    class FlushCacheListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // clear the session's object cache
            if (session == null) {
                return;
            }
            Cache cache = session.getMDGObjectCache();
            if (cache != null) {
                cache.clear();
            }
        }
    }

	/**
	 * Rebuilds the subscribed list from the session on every call, emptying the combo box first so
	 * entries do not pile up across refreshes.
	 */
	public void refreshSession(MDGSession session) {
		super.refreshSession(session);
		if (session instanceof PushSession) {
			pushButton.setVisible(true);
			String[] subscribedObjects = ((PushSession) session).getSubscribedObjects();
			subscribedComboBox.removeAllItems();
			if (subscribedObjects.length > 0) {
				for (int i = 0; i < subscribedObjects.length; i++) {
					subscribedComboBox.addItem(subscribedObjects[i]);
				}
				// Gives the combo box the same bounds as the inherited input field.
				subscribedComboBox.setBounds(inputField.getBounds());
				subscribedLabel.setVisible(true);
				subscribedToolBar.setVisible(true);
			} else {
				subscribedLabel.setVisible(false);
				subscribedToolBar.setVisible(false);
			}
		} else {
			pushButton.setVisible(false);
			subscribedLabel.setVisible(false);
			subscribedToolBar.setVisible(false);
		}
	}
	
	/**
	 * Left empty; this component's layout comes from arrangePushComponents, which the constructor
	 * calls after every push widget exists.
	 */
	protected void arrangeComponents() {
	}

	/**
	 * Two-column grid: row 0 holds the label and flush button, row 1 the inherited toolbar, rows
	 * 2-3 the subscribed label and toolbar, row 4 the scroll pane, and row 5 statusBox. Only the scroll
	 * pane takes vertical weight, so it absorbs any resizing.
	 */
	protected void arrangePushComponents() {
        setLayout(new GridBagLayout());
        ControlCenterFrame.constrain(this, exampleLabel, 0,	0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 1, 1, 1, 1);
        ControlCenterFrame.constrain(this, flushCacheButton, 1,	0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 0.0, 0.0, 1, 1, 1, 1);
        ControlCenterFrame.constrain(this, toolBar, 0, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 1, 1, 1, 1);
        ControlCenterFrame.constrain(this, subscribedLabel, 0, 2, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 1, 1, 1, 1);
        ControlCenterFrame.constrain(this, subscribedToolBar, 0, 3, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 1, 1, 1, 1);
        ControlCenterFrame.constrain(this, scrollPane, 0, 4, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 1, 1, 1, 1);
        ControlCenterFrame.constrain(this, statusBox, 0, 5, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 1, 1, 1, 1);
	}
}
