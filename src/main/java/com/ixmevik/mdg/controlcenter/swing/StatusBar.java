/*
 * Shows a single read-only line of text on a gray background, replaced through setText.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Status bar showing a single read-only message line.
 * 
 */
public class StatusBar extends JComponent {
	public static final Color BACKGROUND = ControlCenterFrame.GRAY;
	protected JTextField messageField;

	/**
	 * Constructor for StatusBar.
	 * 
	 */
	public StatusBar() {
		super();
		ControlCenterSwingFrame.setEnvironment(this);
		setBackground(BACKGROUND);
		messageField = new JTextField();
		ControlCenterSwingFrame.setEnvironment(messageField);
		// Not editable, so only setText changes the shown message.
		this.messageField.setEditable(false);
		this.messageField.setBackground(BACKGROUND);
		setLayout(new GridBagLayout());
		// The field stretches horizontally with weightx 1.0 and sits at the west side of its
		// single grid cell.
		ControlCenterFrame.constrain(this, messageField,	0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 1, 1, 1, 1);
	}
	
	public void setText(String txt) {
		messageField.setText(txt);
	}

}
