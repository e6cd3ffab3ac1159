/*
 * Renders JTable cells as right-aligned labels whose background alternates by row index. When
 * alternating is on, each cell is framed with a matte border in the table's selection or normal
 * background color. One label instance is reconfigured and returned for every cell.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/** a JLabel cell implementation for JTables which colors every
 * second row with LIGHTGRAY or DARKGRAY */
public class AlternatingCellRenderer extends JLabel implements TableCellRenderer {

   /**
    * Both borders are built lazily from the first table's colors, then cached and reused.
    */
   private Border noSelectionBorder = null;
   private Border selectedBorder    = null;

   private boolean alternating = true;

   public AlternatingCellRenderer(boolean alternating) {
      super();
      this.alternating = alternating;
      // A JLabel paints its background color only when opaque.
      this.setOpaque(true);
   } // AlternatingCellRenderer()

   public Component getTableCellRendererComponent(JTable table,
				Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

	   ControlCenterSwingFrame.setEnvironment(this);

	   // For example, rows 0 and 2 get LIGHTGRAY and row 1 gets DARKGRAY, whether selected or not.
	   if (row % 2 == 0) {
		   setBackground(ControlCenterFrame.LIGHTGRAY);
	   } else {
           setBackground(ControlCenterFrame.DARKGRAY);
	   }

	   setText(value.toString());
       setHorizontalAlignment(JLabel.RIGHT);
       // When alternating is false, no border is set here.
       if (alternating) {
          if (isSelected) {
             if (selectedBorder == null)
                selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,  table.getSelectionBackground());
             setBorder(selectedBorder);
          } else {
             if (noSelectionBorder == null)
                noSelectionBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getBackground());
             setBorder(noSelectionBorder);
          };
       };
       return this;
   };
} // AlternatingCellRenderer
