/*
 * Renders table cells as right-aligned bold labels, optionally framed by a matte border whose
 * colour follows the selection state.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class TableHeaderRenderer extends JLabel implements TableCellRenderer {

	Border plainBorder = null;

	Border selectedBorder = null;

	/**
	 * Set only by the constructor; when false no border is applied.
	 */
	boolean borderEnabled = true;

	public TableHeaderRenderer(boolean borderEnabled) {
		super();
		this.borderEnabled = borderEnabled;
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		ControlCenterSwingFrame.setEnvironment(this);
		setFont(ControlCenterFrame.BOLD_FONT);
		// Expects a non-null value; the label shows its toString text.
		setText(value.toString());
		setHorizontalAlignment(RIGHT);

		if (borderEnabled) {
			if (isSelected) {
				// Each border is built once and then reused, so its colour comes from the table
				// passed on the first call that needed it.
				if (selectedBorder == null)
					selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5,
							table.getSelectionBackground());
				setBorder(selectedBorder);
			}
			else {
				if (plainBorder == null)
					plainBorder = BorderFactory.createMatteBorder(2, 5, 2, 5,
							table.getBackground());
				setBorder(plainBorder);
			}
		}

		return this;
	}
}
