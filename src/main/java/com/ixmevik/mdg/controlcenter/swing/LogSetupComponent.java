/*
 * Lets the user change logging at runtime: a table lists the root logger and each named logger
 * with its level, a slider sets a global level, and a check box redirects the root logger's output
 * to a file. Table edits arrive through tableChanged, which applies the edited level to the named
 * logger. The slider listener calls Setup.levelSetup and then revalidate, which copies each
 * logger's current level back into the table, firing tableChanged once per row. The file path
 * joins a directory chosen with a chooser and a name fixed at construction, and the appender
 * replaced on the first switch is kept for restoring.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.log.Appender;
import com.ixmevik.log.AppenderBase;
import com.ixmevik.log.FileAppender;
import com.ixmevik.log.FixedPatternFormatter;
import com.ixmevik.log.Level;
import com.ixmevik.log.Log;
import com.ixmevik.log.Logger;
import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class LogSetupComponent extends JPanel implements CCComponent, TableModelListener, ActionListener
{
	private JScrollPane scrollPane;
	private JToolBar toolBar;
	private JSlider logLevelSlider;
	private TimeStatusBar statusBar;
	private JTable table;

	private JCheckBox fileLogBox;

	private JLabel fileNameField;
	private JButton fileLogButton;
	private JFileChooser fileLogChooser;
	private File logfile;
	private String fileName;
	private String fileLocation;
	
	private Appender prevAppender;

	public LogSetupComponent()
	{
		setLayout(new BorderLayout());

		ControlCenterSwingFrame.setEnvironment(this);

		table = new JTable(new MyTableModel(this));
		
    // Column 1 holds the level names; editing it opens a LevelComboBox, so only the listed names
    // can be entered there.
    TableColumn col = table.getColumnModel().getColumn(1);		
	  LevelComboBox box = new LevelComboBox(this);

		col.setCellEditor(new DefaultCellEditor(box));
		//Set up tool tips for the level cells.
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setToolTipText("Click for combo box");
		col.setCellRenderer(dtcr);

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
	  ControlCenterSwingFrame.setEnvironment(toolBar);
		
    JLabel temp = new JLabel("Log Level: ");
    ControlCenterSwingFrame.setEnvironment(temp);
		
		toolBar.add(temp);

		// The range runs from 0 to the integer value of TRACE2 and starts at the root logger's
		// current level; tick spacing 1 with snap-to-ticks keeps the value on whole levels.
		logLevelSlider = new JSlider(JSlider.HORIZONTAL, 0, Level.TRACE2.intValue(), Logger.getRoot().getLevel().intValue());
	  logLevelSlider.addChangeListener(new SliderListener());

    logLevelSlider.setMajorTickSpacing(1);
    logLevelSlider.setPaintLabels(true);
    logLevelSlider.setBorder( BorderFactory.createEmptyBorder(0,0,10,0) );
    logLevelSlider.setMaximumSize(new Dimension(100,45));
    logLevelSlider.setSnapToTicks(true);
	

    ControlCenterSwingFrame.setEnvironment( logLevelSlider );
		toolBar.add(logLevelSlider);
		
		toolBar.addSeparator();
		toolBar.addSeparator();
		toolBar.addSeparator();

		fileLogBox = new JCheckBox();
		fileLogBox.setToolTipText("Log to a file instead of the console.");
		fileLogBox.addActionListener(this);
		ControlCenterSwingFrame.setEnvironment(fileLogBox);
		toolBar.add(fileLogBox);

		toolBar.addSeparator();

		fileNameField = new JLabel();
		
    // Time fields are separated by hyphens rather than colons and formatted in GMT, so the result
    // works as a file name; it is computed once, so every tick of the check box reuses this name.
    DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss'Z'");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		fileName = "MDG-" +fmt.format(new Date()) + ".log";

// SecurityManager comes in here..............
		fileLocation = null;
    String prop = "user.home";
    SecurityManager security = System.getSecurityManager();
    // With a SecurityManager present, user.home is read only if checkPropertyAccess passes; on
    // denial fileLocation stays null.
    if (security != null)
		{
		  // ahhh we got a SecurityManager, so check for permission...
			if (Log.isInfoEnabled())
			{ Log.info("LogSetupComponent: got security manager");}
			try
			{
				// ok, we got permission ?
    		security.checkPropertyAccess(prop);
			  fileLocation = System.getProperty(prop);
			} catch (SecurityException sex)
			{
				// no permission
				if (Log.isInfoEnabled())
				{ Log.info("LogSetupComponent: no access to "+ prop);}
			}
		}
		else
		{ 
			// we don't care..............
			fileLocation = System.getProperty(prop);
		}

    if (Log.isInfoEnabled())
		{ Log.info("LogSetupComponent: got file path:" + fileLocation);}
		
		// An unknown location becomes empty, so getLogFile then yields the separator followed
		// directly by the file name, for example /MDG-…log where the separator is a slash.
		if (fileLocation == null) { fileLocation = ""; };
		
		fileNameField.setText(fileName);
    ControlCenterSwingFrame.setEnvironment( fileNameField );	
		
		fileNameField.setToolTipText("logfile: " +getLogFile());

		fileNameField.setSize(100,20);

		toolBar.add(fileNameField);
		
		toolBar.addSeparator();

		fileLogButton = new JButton("Location ...");
		ControlCenterSwingFrame.setEnvironment( fileLogButton );	
		fileLogButton.addActionListener(this);
		fileLogButton.setToolTipText("Choose directory where to log to.");
		toolBar.add(fileLogButton);

		add(toolBar, BorderLayout.NORTH);
		
		scrollPane = new JScrollPane();
    ControlCenterSwingFrame.setEnvironment( scrollPane );	
		scrollPane.setViewportView(table);
		add(scrollPane, BorderLayout.CENTER);
		
		statusBar = new TimeStatusBar();
		add(statusBar, BorderLayout.SOUTH);
		
		fileLogChooser = new JFileChooser();
		fileLogChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == fileLogButton)
		{
			// fileLogChooser
			int returnVal = fileLogChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				logfile = fileLogChooser.getSelectedFile();
				if (Log.isInfoEnabled())
				{ Log.info("LogSetupCompunent: selected file "+ logfile);}
				// Only a directory replaces fileLocation; cancelling the dialog or selecting a
				// non-directory keeps the previous location. The new path is used the next time
				// the box is ticked, since the appender is built from getLogFile only at that
				// moment.
				if ( (logfile != null) && (logfile.isDirectory()))
				{
					// ok, here we have the location
					fileLocation = logfile.getAbsolutePath();
					
					fileNameField.setToolTipText(getLogFile());

				}
			}
		}
		else if ( e.getSource() == fileLogBox)
		{
			if (fileLogBox.isSelected())
			{
				if (Log.isInfoEnabled())
				{ Log.info("LogSetupComponent: set logging to " + getLogFile());}
				
				// A new FileAppender is created from the current location on every tick.
				AppenderBase fileAppender = new FileAppender(getLogFile());
				fileAppender.setFormatter(new FixedPatternFormatter(2));
				
				// switch the complete logging to file:...
				if (prevAppender == null)
				{ prevAppender = Logger.getRoot().getAppender(); }
				
				// prevAppender is captured only on the first switch, so later ticks do not
				// overwrite the original appender with an earlier FileAppender, and unticking
				// restores that original.
				Logger.getRoot().setAppender(fileAppender);
			}
			else
			{
				// Unticking before any switch to a file does nothing, as no appender has been
				// saved yet.
				if (prevAppender != null)
				{ 
					if (Log.isInfoEnabled())
					{ Log.info("LogSetupComponent: reset Appender to "+ prevAppender);}
					Logger.getRoot().setAppender(prevAppender); 
				}
			}
		} 
	}
	// returns the chosen log-file...
	private String getLogFile()
	{ return fileLocation + System.getProperty("file.separator") + fileName; }	
	
	public void refreshSession(MDGSession session)
	{
	  if (Log.isInfoEnabled())
			{Log.info(this + ": refreshSession - "+session);}
	}
	

	public void close()
	{}
	
	public String toString()
	{ return "LogSetupComponent";	};

	// applies a level edited in the table to the logger named in the column to its left
	public void tableChanged(TableModelEvent e)
	{
		// Both table edits and revalidate reach here through fireTableCellUpdated, which names a
		// single row and column.
		int row = e.getFirstRow();
		int col = e.getColumn();
		MyTableModel model = (MyTableModel) e.getSource();
		String levelName = (String) model.getValueAt(row, col);
		String loggerName = (String) model.getValueAt(row, col - 1);
		// The row labelled root maps to Logger.getRoot() rather than to a logger looked up by that
		// name.
		if (loggerName.equals("root"))
		{ Logger.getRoot().setLevel(Level.getLevel(levelName)); }
		else
		{ Logger.getLogger(loggerName).setLevel(Level.getLevel(levelName)); }
	}

	class SliderListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			JSlider source = (JSlider) e.getSource();

			// Changes while the knob is still being dragged are ignored; only the released value
			// is applied.
			if (!source.getValueIsAdjusting() )
			{
				int level = source.getValue();
				// The level's integer is handed over as a string, so a slider value of 3 becomes
				// "3"; revalidate then refreshes the Level column from the loggers.
				Setup.levelSetup(""+level);
				( (MyTableModel) table.getModel()).revalidate();
			}
		}
	}


  /**
   * Table data is a Vector of two-element row Vectors holding logger name and level string, with
   * root always in row 0, followed by the names from Logger.getAllNames in their enumeration
   * order.
   */
  static class MyTableModel extends AbstractTableModel {
    private String[] columnNames = {"Logger", "Level"};
    Vector data;
    private final LogSetupComponent component;

  public MyTableModel(LogSetupComponent owner)
  {
   	component = owner;
		data = new Vector();
    Vector temp;
    
    //   name    level  string
    temp = new Vector();
    
    Logger l = Logger.getRoot();
    temp.addElement("root");
    temp.addElement(l.getLevel().toString());
    data.addElement(temp);
    
    Enumeration e = Logger.getAllNames();
    while (e.hasMoreElements())
    {
      temp = new Vector();
      String aName = (String) e.nextElement();
      temp.addElement(aName);
      temp.addElement(Logger.getLogger(aName).getLevel().toString());
      data.addElement(temp);
    }
    
    // Registering the owner ties every setValueAt on this model to tableChanged in the panel.
    addTableModelListener(owner);
	}

  public void revalidate()
  {
  	String name;
  	int count = getRowCount();
  	for (int i = 0; i < count; i++ )
  	{
      name = (String) getValueAt(i,0);
      // Writing through setValueAt fires a cell update, so each row's level is also re-applied to
      // its logger by tableChanged.
      setValueAt(Logger.getLogger(name).getLevel().getName(), i, 1);
  	}
  }
      
  public int getColumnCount() {
      return columnNames.length;
  }

  public int getRowCount() {
      return data.size();
  }

  public String getColumnName(int col) {
      return columnNames[col];
  }

  public Object getValueAt(int row, int col) {
      return ((Vector)data.elementAt(row)).elementAt(col);
  }

  /**
   * Row 0, the root row, always exists, so both columns report the class String.
   */
  public Class getColumnClass(int c)
	{ return getValueAt(0, c).getClass();	}

  public boolean isCellEditable(int row, int col)
  {
    // check whether it's ok to edit this cell
  	if (col < 1 )
  	{ return false; }
  	else
  	{  return true; }
  }

  public void setValueAt(Object value, int row, int col) 
  {
      ((Vector)data.elementAt(row)).setElementAt(value, col);
      fireTableCellUpdated(row, col);
  }
  }

  // combo box offering the log levels for the table's level column
  static class LevelComboBox extends JComboBox
  {
		private final LogSetupComponent component;
  	public LevelComboBox(LogSetupComponent owner)
  	{
  	 	component = owner;
      // Initialize our selection data
      addItem("OFF");
      addItem("ERROR");
      addItem("WARN");
      addItem("ACCT");
      addItem("INFO");
      addItem("INFO2");
      addItem("DEBUG");
      addItem("TRACE");
      addItem("TRACE2");

      addActionListener(this);
    }
  }
}
