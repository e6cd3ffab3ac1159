/*
 * Shows the session configuration as a sorted two-column Name/Value table in a scroll pane, with a
 * TimeStatusBar below. The constructor only lays out the empty scroll pane. Each refreshSession
 * call clears the shared data and header vectors, refills them, and builds a new JTable whose
 * anonymous model reads those vectors directly. A null session yields one placeholder row instead
 * of properties.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.property.ImmutableValueContainer;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ConfigComponent extends JPanel implements CCComponent
{
	/**
	 * Rows of the table, each a two-element Vector holding property name and value; the table
	 * model reads this vector live rather than a copy.
	 */
	protected Vector data   = new Vector();
	protected Vector header = new Vector();
	
	private JTable table;
	private JScrollPane scrollPane;
	private TimeStatusBar statusBar;
	
	public ConfigComponent()
	{
		setLayout(new BorderLayout());
		
		scrollPane = new JScrollPane();
		statusBar = new TimeStatusBar();

		ControlCenterSwingFrame.setEnvironment(scrollPane);
		
		add(scrollPane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	public void refreshSession(MDGSession session)
	{
		Vector aVector;	
		String aName;
		
		ControlCenterSwingFrame.setEnvironment(this);
		
		// drop the rows of a previous refresh
		header.removeAllElements();
		data.removeAllElements();
		
		// create header
		header.addElement("Name");
		header.addElement("Value");
		
		ImmutableValueContainer config ;
		
		if (session != null)
		{
			// yes, we have a session, so look for the config
			config = session.getConfig();
			
  			// As a first step we collect the property names
			Enumeration enumeration =  config.propertyNames();
			// Names are gathered into a list first so they can be sorted; properties named port
			// and host come out as rows host, then port.
			Vector columnsVector = new Vector();
			while (enumeration.hasMoreElements())
			{
				columnsVector.addElement((String) enumeration.nextElement());
			}

			// sort
			Collections.sort(columnsVector);

			// Time  to fill our table
			for (int i = 0; i < columnsVector.size();  i++)
			{
				aVector = new Vector();
				aName = (String) columnsVector.elementAt(i);
				aVector.addElement(aName);
				aVector.addElement(config.getProperty(aName));
				
				data.addElement(aVector);
			}
		}
		else
		{
			aVector = new Vector();
			aVector.addElement("no Session found");
			aVector.addElement("-");
			data.addElement(aVector);
		}		

		table = new JTable(new AbstractTableModel()
			                {
			                    public int getRowCount() { return data.size();                     }
														// Fixed at two to match the two header entries and
														// the two elements stored in every row.
														public int getColumnCount() { return 2;                         }
														public Object getValueAt (int row, int col)
														{
															return ( (Vector) data.elementAt(row)).elementAt(col);
														}
														public String getColumnName(int column) { return (String) header.elementAt(column); }
													} ); 

		ControlCenterSwingFrame.setEnvironment(table);
		
		// Replacing the viewport view discards the table built by any earlier refresh.
		scrollPane.setViewportView(table);
	}
	
	public void close()
	{}
}
