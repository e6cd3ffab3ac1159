/*
 * Opens a window bound to one subscribed object and shows its values in a read-only table eight
 * cells wide, wrapping longer attribute lists onto further table rows. The session calls callback:
 * an operation event rebuilds the whole table and records where each attribute sits, while an
 * update event uses those recorded positions to replace only the changed cells. Each new or
 * changed cell is shown highlighted, and a Resetter job is queued on the shared scheduler to swap
 * in an unhighlighted copy about one second later. A status line shows update statistics, and
 * closing the window unsubscribes.
 */
package com.ixmevik.mdg.push.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.mdg.controlcenter.swing.ControlCenterSwingFrame;
import com.ixmevik.mdg.controlcenter.swing.ObjectDisplay;
import com.ixmevik.mdg.push.OperationEvent;
import com.ixmevik.mdg.push.PushCallback;
import com.ixmevik.mdg.push.PushObject;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.Subscription;
import com.ixmevik.mdg.push.UpdateEvent;
import com.ixmevik.util.Producer;
import com.ixmevik.util.Scheduler;
import com.ixmevik.util.SynchronizedSimpleDateFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("unchecked")
public class PushObjectFrame extends JFrame implements PushCallback {

	/**
	 * Static, so the reset jobs of every open frame run through this one scheduler.
	 */
	private static Scheduler scheduler = new Scheduler(200L, 1, 2);
	private static SynchronizedSimpleDateFormat dateFormat = new SynchronizedSimpleDateFormat("HH:mm:ss, yyyy-MM-dd");
	
	private PushSession session;
	private Subscription subscription;
	
	/**
	 * Maps each row-0 attribute name to its flat position i; the cell lives at table row i / 8,
	 * column i % 8. Filled only on a rebuild, and update lookups rely on it.
	 */
	private Hashtable columnIndexes = new Hashtable();
	/**
	 * Same as columnIndexes, but for the attributes of object rows 1 and up, which share one
	 * attribute list.
	 */
	private Hashtable rowColumnIndexes = new Hashtable();

	private JScrollPane scrollPane;
	private DefaultTableModel tableModel;
	private JTable table;
	private Box statusBox;
	private JTextField messageField;

	// display mode, one of ObjectDisplay.DISPLAY_RAW, DISPLAY_FORMATTED and DISPLAY_TYPE
	private int mode = ObjectDisplay.DISPLAY_FORMATTED;
	
	private CellRenderer cellRenderer = new CellRenderer(ControlCenterFrame.LIGHTGRAY, ControlCenterFrame.GRAY, ControlCenterFrame.ORANGE);
	
	public PushObjectFrame(MDGSession session, String object, int mode) {
		super(object);
		this.session = (PushSession) session;
		this.mode = mode;

        getContentPane().setLayout(new BorderLayout());
		// Random offset, x 100–199 and y 200–399, so several frames opened in turn do not sit
		// exactly on top of each other.
		setBounds(100+(int)(Math.random()*100), 200+(int)(Math.random()*200), 600, 200);
		addWindowListener(new Exiter());
		messageField = new JTextField(30);
        ControlCenterSwingFrame.setEnvironment(messageField);
		messageField.setFont(ControlCenterFrame.SMALL_FONT);
		messageField.setEditable(false);
		messageField.setBackground(ControlCenterFrame.DARKGRAY);
		statusBox = Box.createHorizontalBox();
		statusBox.add(messageField);
		
		scrollPane = new JScrollPane();
        ControlCenterSwingFrame.setEnvironment(scrollPane);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(statusBox, BorderLayout.SOUTH);
		tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // Every cell uses the single shared renderer, whatever its column.
        table = new JTable(tableModel) {
        	public TableCellRenderer getCellRenderer(int row, int column) {
        		return cellRenderer;
        	}
        };
		scrollPane.setViewportView(table);
		table.revalidate();
		
		// Subscribing last means the table and status field already exist when the first callback
		// arrives.
		subscription = new Subscription(object, this);
		this.session.subscribe(subscription);
	}

	public void callback(PushObject pushObject, Subscription sub) {
		// For an inner object the operation events are ignored, so only the update path below can
		// apply.
		OperationEvent[] opEvents = pushObject.invokedForInnerObject() ? null : pushObject.getOperationEvents();
		UpdateEvent[] updEvents = pushObject.getUpdateEvents();

		if (opEvents != null && opEvents.length > 0) {
			Vector allData = new Vector();
			Vector data = new Vector();
			Vector columnNames = new Vector();
			// Eight blank headers fix the table at eight columns; attributes wrap onto a new table
			// row every eight.
			for (int i=0; i<8; i++) {
				columnNames.addElement("");
			}

			String[] fieldNames = pushObject.getAttributeNames(false);
			Vector rowData = new Vector();
			for (int i=0; i<fieldNames.length; i++) {
				// With 10 names, i = 0..7 fill the first row, i = 8 pushes it and starts a second
				// row with 8 and 9, and the check after the loop adds that partial row.
				if (i % 8 == 0 && i > 0) {
					allData.addElement(rowData);
					rowData = new Vector();
				}
				Object o = getValue(pushObject, 0, fieldNames[i]);
				PushCell cell = new PushCell(fieldNames[i], o.toString(), true, 0);
				// An explicit light blue overrides the renderer's changed colour, so a full
				// rebuild looks different from a single-cell update.
				cell.setColor(ControlCenterFrame.LIGHTBLUE);
				rowData.addElement(cell);
				// allData.size() is the index this row will get once added, so the reset targets
				// the right table row.
				scheduler.addJob(new Resetter(allData.size(), i%8, new PushCell(fieldNames[i], o.toString(), false, 0), cell), System.currentTimeMillis()+1000);
				columnIndexes.put(fieldNames[i], new Integer(i));
			}
			if (rowData.size() > 0) {
				allData.addElement(rowData);
			}

			// Rows 1 and up use getAttributeNames(true), and each object row starts on a fresh
			// table row even if the previous one was not full.
			if (pushObject.getNumberOfRows() > 1) {
				String[] attributeNames = pushObject.getAttributeNames(true);
				for (int i=0; i<attributeNames.length; i++) {
					rowColumnIndexes.put(attributeNames[i], new Integer(i));
				}
				for (int row=1; row<pushObject.getNumberOfRows(); row++) {
					Vector objectRowData = new Vector();
					for (int i=0; i<attributeNames.length; i++) {
						if (i % 8 == 0 && i > 0) {
							allData.addElement(objectRowData);
							objectRowData = new Vector();
						}
						Object o = getValue(pushObject, row, attributeNames[i]);
						PushCell cell = new PushCell(attributeNames[i], o.toString(), true, row);
						cell.setColor(ControlCenterFrame.LIGHTBLUE);
						objectRowData.addElement(cell);
						scheduler.addJob(new Resetter(allData.size(), i%8, new PushCell(attributeNames[i], o.toString(), false, row), cell), System.currentTimeMillis()+1000);
					}
					if (objectRowData.size() > 0) {
						allData.addElement(objectRowData);
					}
				}
			}
			// Replaces all table contents at once; resetters queued for an earlier table no longer
			// find their cell by identity and do nothing.
			tableModel.setDataVector(allData, columnNames);
		} else if (updEvents != null) {
			// Attribute counts needed to work out how many table rows each object row occupies.
			int nameNr = pushObject.getAttributeNames(false).length;
			int rowNameNr = 0;
			if (pushObject.getNumberOfRows() > 1) {
				String[] attributeNames = pushObject.getAttributeNames(true);
				rowNameNr = attributeNames.length;
			}

			for (int i=0; i<updEvents.length; i++) {
				// type 4: attributes of the object changed
				if (updEvents[i].getType() == 4) {
					int row = updEvents[i].getRow();
					String[] changed = updEvents[i].getAttributeNames();
					
					// Example: with nameNr 10 and rowNameNr 5, row 0 uses 2 table rows and each
					// later row uses 1, so object row 3 starts at 2 + 1 + 1 = 4.
					int rowIndex = 0;
					if (row > 0) {
						rowIndex = nameNr / 8;
						if (nameNr % 8 != 0) {
							rowIndex++;
						}
						for (int j=1; j<row; j++) {
							rowIndex += rowNameNr / 8;
							if (rowNameNr % 8 != 0) {
								rowIndex++;
							}
						}
					}
					for (int k=0; k<changed.length; k++) {
						int colIndex = 0;
						if (row == 0) {
							colIndex = ((Integer)columnIndexes.get(changed[k])).intValue();
						} else {
							colIndex = ((Integer)rowColumnIndexes.get(changed[k])).intValue();
						}
						// The flat index splits into a row offset and a column; colIndex 9 in
						// object row 0 lands in table row 1, column 1.
						setNewValue(pushObject, row, rowIndex+(colIndex / 8), colIndex % 8, changed[k]);
					}
				}
			}
		}
		// The duration part appears only when the object has a crypted received time; otherwise it
		// is left out.
		String tmp = pushObject.hasCryptedReceivedTime() ? "dur: "+pushObject.getTickDuration()+" / " : "";
		messageField.setText("Last Update: "+dateFormat.format(new Date(pushObject.getLastUpdateTime()))+" / "+
							 "#Updates: "+pushObject.getNumberOfUpdates()+" / "+
							 "minUpdateIntervall: "+pushObject.getMinUpdateInterval()+"ms / "+
							 tmp+
							 "Last Init: "+dateFormat.format(new Date(pushObject.getCreationTime())));
	}

	/**
	 * Returns a PushCell, but callers only use its toString; any mode other than the three cases,
	 * or a null value, shows as the text "null".
	 */
	protected Object getValue(PushObject mdgObject, int row, String column) {
		String tmp = null;
		switch (mode) {
		case ObjectDisplay.DISPLAY_FORMATTED:
			tmp = mdgObject.getFormattedValue(row, column);
			break;
		case ObjectDisplay.DISPLAY_RAW:
			tmp = mdgObject.getRawValue(row, column);
			break;
		case ObjectDisplay.DISPLAY_TYPE:
			tmp = String.valueOf(mdgObject.getValue(row, column));
			break;
		}
		if (tmp == null) tmp = "null";
		return new PushCell(column, tmp, false, row);
	}

	/**
	 * The new cell has no colour, so the renderer shows it in changedColor until its resetter
	 * swaps in the unhighlighted copy about a second later.
	 */
	protected void setNewValue(PushObject mdgObject, int row, int rowIndex, int colIndex, String column) {
		Object o = getValue(mdgObject, row, column);
		PushCell cell = new PushCell(column, o.toString(), true, row);
		tableModel.setValueAt(cell, rowIndex, colIndex);
		scheduler.addJob(new Resetter(rowIndex, colIndex, new PushCell(column, o.toString(), false, row), cell), System.currentTimeMillis()+1000);
	}

	/**
	 * Scheduled job that turns a highlighted cell back into its unhighlighted copy; produce runs
	 * when the scheduler reaches the job's time.
	 */
	class Resetter implements Producer {
		int column;
		int row;
		Object originalCell;
		Object currentCell;
		public Resetter(int row, int column, Object originalCell, Object currentCell) {
			this.column = column;
			this.currentCell = currentCell;
			this.row = row;
			this.originalCell = originalCell;
		}
		
		public void produce() {
			// Identity check: if a newer update replaced the cell in the meantime, this reset does
			// nothing and the newer cell's own resetter restores it. It also does nothing for a
			// row that a later, shorter rebuild dropped.
			if (row < tableModel.getRowCount() && tableModel.getValueAt(row, column) == currentCell) {
				tableModel.setValueAt(originalCell, row, column);
			}
		}
	}
	
	/**
	 * The row field is the object row, not the table row, so all table rows of one object row
	 * share the striping colour and tooltip index.
	 */
	class PushCell {
		String value;
		String name;
		boolean changed;
		Color color = null;
		int row;
		
		public PushCell(String name, String value, boolean changed, int row) {
			this.value = value;
			this.name = name;
			this.changed = changed;
			this.row = row;
		}
		public String toString() {
			return value;
		}
		public boolean isChanged() {
			return changed;
		}
		public String getName() {
			return name;
		}
		public void setColor(Color c) {
			this.color = c;
		}
		public Color getColor() {
			return this.color;
		}
		public int getRow() {
			return row;
		}
	}
	/**
	 * One instance draws every cell, so each call sets background, tooltip and text afresh rather
	 * than keeping values from the previous cell.
	 */
	class CellRenderer extends JLabel implements TableCellRenderer {
		Color changedColor;
		Color evenColor;
		Color oddColor;

		public CellRenderer(Color evenColor, Color oddColor, Color changedColor) {
			setOpaque(true); //MUST do this for background to show up.
			this.changedColor = changedColor;
			this.evenColor = evenColor;
			this.oddColor = oddColor;
		}

		public Component getTableCellRendererComponent(JTable table, Object object,
				boolean isSelected, boolean hasFocus, int row, int column) {
			ControlCenterSwingFrame.setEnvironment(this);
			if (object instanceof PushCell) {
				if (((PushCell)object).isChanged()) {
					if (((PushCell)object).getColor() != null) {
						this.setBackground(((PushCell)object).getColor());
					} else {
						this.setBackground(changedColor);
					}
				} else {
					// Unchanged cells alternate by object row: even rows use evenColor, odd rows
					// oddColor.
					if (((PushCell)object).getRow() % 2 == 0) {
						this.setBackground(evenColor);
					} else {
						this.setBackground(oddColor);
					}
				}
				// Tooltip shows the attribute and object row, for example "bid(2)".
				this.setToolTipText(((PushCell)object).getName()+"("+((PushCell)object).getRow()+")");
			} else {
				this.setBackground(evenColor);
				this.setToolTipText((object == null) ? "" : object.toString());
			}
            setText((object == null) ? "" : object.toString());
            setHorizontalAlignment(SwingConstants.RIGHT);
            return this;
		}
	}
	
	class Exiter extends WindowAdapter {
		/**
		 * unsubscribe from the session when the window closes
		 */
		public void windowClosing(WindowEvent e) {
			if (subscription != null) {
				if (session != null) {
					session.unsubscribe(subscription);
				}
			}
		}
	}	
		
}
