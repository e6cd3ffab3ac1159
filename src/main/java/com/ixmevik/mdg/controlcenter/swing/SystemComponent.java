/*
 * Lists Java system properties in a two-column table inside a scroll pane, with a TimeStatusBar
 * below it. The rows are gathered once in the constructor into the data vector, which the
 * anonymous model reads, while the header vector supplies the column names.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Implementation of CCComponent to display the Java system properties.
 * 
 */
public class SystemComponent extends JPanel implements CCComponent {
	protected Vector data = new Vector();
	protected Vector header = new Vector();
	private JTable table;
	private JScrollPane scrollPane;
	private TimeStatusBar statusBar;
	
	/**
	 * Constructor for SystemComponent.
	 * 
	 */
	public SystemComponent() {
		super();
		ControlCenterSwingFrame.setEnvironment(this);
		
		scrollPane = new JScrollPane();
		TreeMap lProperties = new TreeMap();
		Object tmp = null;
		String propertyValue = "";
		
		// Only these keys are read, and only when a security manager is installed.
		String[] lPropertyKeys =
		{
			"java.version", 
			"java.vendor", 
			"java.vendor.url", 
			"java.home", 
			"java.vm.specification.version", 
			"java.vm.specification.vendor", 
			"java.vm.specification.name", 
			"java.vm.version", 
			"java.vm.vendor", 
			"java.vm.name", 
			"java.specification.version", 
			"java.specification.vendor", 
			"java.specification.name",
			"java.class.version", 
			"java.class.path", 
			"os.name", 
			"os.arch", 
			"os.version", 
			"file.separator", 
			"path.separator",
			"user.name", 
			"user.home", 
			"user.dir" };
			
		this.header.addElement("System Property");
		this.header.addElement("Value");
		
		SecurityManager lSecurityManager = System.getSecurityManager();

		// Each key is checked on its own, so a denied key raises SecurityException and is skipped
		// without ending the loop; keys with a null value are skipped too, and rows follow the
		// array order.
		if (lSecurityManager != null) {
			for (int i = 0; i < lPropertyKeys.length; i++) {
				try {
					lSecurityManager.checkPropertyAccess(lPropertyKeys[i]);
					propertyValue = System.getProperty(lPropertyKeys[i]);
					if (propertyValue != null) {
						lProperties.put(lPropertyKeys[i], propertyValue);
						Vector row = new Vector();
						row.addElement(lPropertyKeys[i]);
						row.addElement(propertyValue);
						data.addElement(row);
					}
				}
				catch (SecurityException e) {
				}
			}

		}
		else {

			Properties sysProperties = System.getProperties();
			Enumeration lPropertyKeysEnum = sysProperties.propertyNames();
			while (lPropertyKeysEnum.hasMoreElements()) {
				String lPropertyKey = (String) lPropertyKeysEnum.nextElement();
				tmp = sysProperties.get(lPropertyKey);
				// The TreeMap keeps keys sorted, so the drain loop below emits rows in ascending
				// key order, for example "file.separator" before "java.home".
				lProperties.put(lPropertyKey, tmp);
			}
			// Takes and removes the smallest key on each pass until the map is empty.
			while (lProperties.size() > 0) {
				Vector row = new Vector();
				row.addElement(lProperties.firstKey());
				row.addElement(lProperties.get(lProperties.firstKey()));
				data.addElement(row);
				lProperties.remove(lProperties.firstKey());		
			}
		}

		AbstractTableModel tableModel = new AbstractTableModel() {
			public int getRowCount() {
				return data.size();
			}

			public int getColumnCount() {
				// Fixed at two columns to match the two header entries and the two-element rows.
				return 2;
			}

			public Object getValueAt(int row, int col) {
				return ((Vector) data.elementAt(row)).elementAt(col);
			}
			
			public String getColumnName(int column) {
				// Column 0 is titled "System Property" and column 1 "Value".
				return (String) header.elementAt(column);
			}

		};
		table = new JTable(tableModel);
		ControlCenterSwingFrame.setEnvironment(table);

		scrollPane.setViewportView(table);
		statusBar = new TimeStatusBar();
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixmevik.mdg.controlcenter.CCComponent#refreshSession(com.ixmevik.
	 * mdg.MDGSession)
	 */
	public void refreshSession(MDGSession sess) {
	}
	
	public void close() {		
	}

}
