/*
 * Shows one named statistics group from a session's StatsHandler as a headerless table whose rows
 * are built once, in the constructor. populateData fills the shared data vector with row vectors,
 * the anonymous model reads that vector directly, and getCellRenderer picks a renderer for each
 * cell by its type. A nested listener reads the same cells under the mouse to show a hand cursor
 * over item names and to ask the StatisticsComponent to open an item when one is clicked.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.stats.StatsGroup;
import com.ixmevik.stats.StatsHandler;
import com.ixmevik.stats.StatsItem;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class StatsTable extends JTable {
	/**
	 * Holds one Vector per table row; the model reports its size as the row count and the size of
	 * the first row as the column count.
	 */
	private Vector data = new Vector(); 
	private TableHeaderRenderer headerRenderer = new TableHeaderRenderer(false);
	private AlternatingCellRenderer cellRenderer = new AlternatingCellRenderer(false);
	private AbstractTableModel tableModel;
	private StatisticsComponent statisticsComponent;
	private StatsHandler handler;
	private String groupName;
	private JTableListener listener = new JTableListener(this);
	/**
	 * Constructor for StatsTable.
	 */
	public StatsTable(
		StatisticsComponent statisticsComponent, 
		MDGSession sess, int maxWhat,
		int userLevel,
		String groupName
	) {
		super();
		this.statisticsComponent = statisticsComponent;
		
		this.groupName = groupName;
		addMouseMotionListener(listener);
		// Without a session no handler is set, so populateData adds nothing and the table stays
		// empty.
		if (sess != null)
			this.handler = sess.getStatsHandler();

		setDoubleBuffered(true);
		tableModel = new AbstractTableModel() {
			public int getRowCount() {
				return data.size();
			}

			public int getColumnCount() {
				if (data.size() > 0)
					return ((Vector) data.elementAt(0)).size();
				else
					return 0;
			}

			public Object getValueAt(int row, int col) {
				return ((Vector) data.elementAt(row)).elementAt(col);
			}
		};
		// Rows must exist before setModel and the width loop below, since the column count is read
		// from the first row.
		populateData(maxWhat, userLevel);
		setTableHeader(null);
		setShowGrid(false);
		setModel(tableModel);		
		// Starts at 1 so the first column, which holds group and item names, keeps its default
		// width; with no rows the count is 0 and nothing is resized.
		for(int i = 1; i < tableModel.getColumnCount(); i++) {
			getColumnModel().getColumn(i).setPreferredWidth(40);
		}
		setCellSelectionEnabled(false);
		setColumnSelectionAllowed(false);
		addMouseListener(listener);
	}

	public void populateData(int maxWhat, int userLevel) {
		StatsGroup group = null;
		if (handler != null) {
			for(int i = 0; i < this.handler.statsGroups.size(); i++) {
				if (((StatsGroup) handler.statsGroups.elementAt(i)).name.equals(groupName)) {
					group = (StatsGroup) handler.statsGroups.elementAt(i);
					break;
				}
			}
		
			// Rows are added only when the group is found by name and its minDetailsLevel does not
			// exceed userLevel. Example: maxWhat 3, two items and four intervals give one header
			// row, six item rows and one trailing blank header row, eight rows of six columns.
			if ((group != null) && (group.minDetailsLevel <= userLevel)) {
				Vector row = new Vector();
				row.addElement(new StatsTableHeader(group.name));
				row.addElement(new StatsTableHeader("Depth"));
				for(int i = 0; i < handler.historyIntervallStrings.length; i++) {
					row.addElement(new StatsTableHeader(handler.historyIntervallStrings[i]));
				}
				this.data.addElement(row);
				for(int i = 0; i < group.size(); i++) {
					StatsItem item = (StatsItem) group.elementAt(i);
					for(int j = 0; j < maxWhat; j++) {		
						row = new Vector();
						// Only the first of an item's maxWhat rows carries the clickable name
						// cell; the others leave that column blank.
						if (j == 0)
							row.addElement(new ItemNameCell(item.name, item.group));
						else
							row.addElement("");
						row.addElement(handler.what2Name(j));
						for(int k = 0; k < handler.historyIntervalls.length; k++) {
							row.addElement(item.getFormattedValue(k, j));
						}
						this.data.addElement(row);
					}
				}
				row = new Vector();
				for(int i = 0; i < handler.historyIntervallStrings.length + 2; i++) {
					row.addElement(new StatsTableHeader(""));
				}
				this.data.addElement(row);
			}
		}
		
	}

	public TableCellRenderer getCellRenderer(int row, int col) {

		// Header cells, including the group title and the trailing blank row, get the header
		// renderer; all other cells use the alternating renderer.
		if (getValueAt(row, col) instanceof StatsTableHeader)
			return headerRenderer;
		else
			return cellRenderer;

	}

	class Cell {
		private String value;

		public Cell(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
		
		public String getValue() {
			return value;
		}

	}

	class StatsTableHeader extends Cell {

		public StatsTableHeader(String value) {
			super(value);
		}
	}

	class ItemNameCell extends Cell {
		private String group;
		
		public ItemNameCell(String value, String group) {
			super(value);
			this.group = group;
		}
		
		public String getGroup() {
			return group;
		}
		
	}
	
	class JTableListener extends MouseAdapter implements MouseMotionListener {

		private JTable table;

		public JTableListener(JTable table) {
			this.table = table;
		}

		public void mouseReleased(MouseEvent e) {
			Object cell = getCellAt(e);
			if (cell instanceof ItemNameCell) {
				ItemNameCell ic = (ItemNameCell) cell;
				statisticsComponent.openItem(ic.getValue(), ic.getGroup());
			}
			
			
		}

		private Object getCellAt(MouseEvent e) {
			int colIndex = getColumnModel().getColumnIndexAtX(e.getX());
			// The row comes from dividing the y offset by the fixed row height, and any index out
			// of range, such as -1 from getColumnIndexAtX, yields null.
			int rowIndex =  e.getY() / getRowHeight();
			if ((rowIndex < getRowCount() && rowIndex >= 0) && (colIndex < getColumnCount() && colIndex >= 0)) {
				return getValueAt(rowIndex, colIndex);
			}
			return null;
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
			updateCursor(e);
		}
		
		private void updateCursor(MouseEvent e) {
			if (getCellAt(e) instanceof ItemNameCell)
				table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else
				table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));		
		}

	}	

}
