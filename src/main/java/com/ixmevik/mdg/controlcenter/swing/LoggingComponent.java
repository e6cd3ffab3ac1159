/*
 * Shows log output live in a read-only text area that is added as an appender to the root logger.
 * A toolbar lets the user clear the text, toggle selection of all of it, copy the selection to the
 * system clipboard and set the area's history from a numeric field. All toolbar buttons share
 * actionPerformed, which dispatches on the event source. refreshSession only logs the call, and
 * close does nothing.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.log.Log;
import com.ixmevik.log.Logger;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class  LoggingComponent extends JPanel implements ActionListener, CCComponent, KeyListener
{
	/**
	 * The area doubles as a log appender; registering it with the root logger in the constructor
	 * is what makes log messages appear here.
	 */
	private TextAreaAppender area = new TextAreaAppender(1,5000);
	private JScrollPane       scrollPane = new JScrollPane();
	private JToolBar          toolBar;

  private JButton clearButton;
  private JButton selectAll;
  private JButton copyToClipboard;
	  private Clipboard clipboard;

	private TimeStatusBar     statusBar;

	private JTextField historyField;
	private JButton historyButton;
		
	public LoggingComponent()
	{
		ControlCenterSwingFrame.setEnvironment(scrollPane);	
		area.setEditable(false);
		ControlCenterSwingFrame.setEnvironment(area);
		area.setSelectionColor(ControlCenterFrame.DARKGRAY);
		area.setSelectedTextColor(ControlCenterFrame.LIGHTGRAY);
		Logger.getRoot().addAppender(area);
		scrollPane.setViewportView(area);
		
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		ControlCenterSwingFrame.setEnvironment(toolBar);

		clearButton = new JButton("clear");
		clearButton.addActionListener(this);
		ControlCenterSwingFrame.setEnvironment(clearButton);
		toolBar.add(clearButton);


		// selectAll button
		selectAll = new JButton("select all");
		// width of the longer label "clear selection" in STANDARD_FONT
    int width = getFontMetrics(ControlCenterFrame.STANDARD_FONT).
		                                                  stringWidth("clear selection");
		// set
		selectAll.setPreferredSize(new Dimension(width, selectAll.getHeight()));
		// Fixing the width to the longer label keeps the button the same size when its text
		// toggles between select all and clear selection.
		selectAll.setMinimumSize(new Dimension(width, selectAll.getHeight()));
		
		selectAll.addActionListener(this);
		ControlCenterSwingFrame.setEnvironment(selectAll);

		toolBar.addSeparator();
		toolBar.add(selectAll);

		copyToClipboard = new JButton("clipboard");
		copyToClipboard.addActionListener(this);
		ControlCenterSwingFrame.setEnvironment(copyToClipboard);
		toolBar.addSeparator();
		toolBar.add(copyToClipboard);

		// Four columns wide, matching the four-character limit enforced in keyPressed.
		historyField = new JTextField(4);
		historyField.setMaximumSize(new Dimension(40, 25));
		historyField.addKeyListener(this);
		ControlCenterSwingFrame.setEnvironment(historyField);
		
		toolBar.addSeparator();
		toolBar.add(historyField);
		
		historyButton = new JButton("Set History");
		historyButton.addActionListener(this);
		ControlCenterSwingFrame.setEnvironment(historyButton);

		toolBar.add(historyButton);

	
	  statusBar = new TimeStatusBar();

		setLayout(new BorderLayout());	
		add(toolBar,BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	  if (e.getSource() == clearButton)
		{
			area.setText("");
		}
		else if (e.getSource() == historyButton)
		{
			String temp = historyField.getText();
			try
			{
				// Empty or non-numeric text makes parseInt throw; the exception is logged at info
				// level and setHistory is not called.
				area.setHistory(Integer.parseInt(temp));
			}
			catch(Exception ex)
			{
				if (Log.isInfoEnabled())
				{Log.info("cannot set history: ", ex);}
			}
		}
		else if (e.getSource() ==  selectAll)
		{
			String label = selectAll.getText();
			// The button label itself holds the toggle state: select all selects the whole text
			// and relabels the button, and clear selection collapses the selection to position 0
			// and relabels it back.
			if (label.equals("select all"))
			{
				area.requestDefaultFocus();
				area.requestFocus();
				area.setSelectionStart(0);
				area.setSelectionEnd(area.getText().length());

				selectAll.setText("clear selection");
			}
			else if (label.equals("clear selection"))
			{
				area.requestDefaultFocus();
				area.requestFocus();
				// Focus ends on the scroll pane, moving it away from the text area while the
				// selection is cleared.
				scrollPane.requestDefaultFocus();
				scrollPane.requestFocus();

				area.setSelectionStart(0);
				area.setSelectionEnd(0);

				selectAll.setText("select all");
			}
		}
		else if (e.getSource() ==  copyToClipboard)
		{
			// get clipboard and copy the selected text into it
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Copies whatever range is currently selected, for example the whole log after select
			// all; the same selection object is passed as the contents' owner.
			StringSelection ss = new StringSelection(area.getSelectedText());
      clipboard.setContents(ss,ss);
		}
	}

	public void keyPressed(KeyEvent e)
	{
	  // Once the field holds 4 characters, further keys are consumed except Backspace and Delete.
	  // keyTyped events, which insert the characters, carry VK_UNDEFINED and are consumed too.
	  if ((e.getSource() == historyField) && (historyField.getText() != null) &&
		    (historyField.getText().length() >= 4) &&
				(e.getKeyCode() != KeyEvent.VK_BACK_SPACE) &&
				(e.getKeyCode() != KeyEvent.VK_DELETE) )
	  {
      if (Log.isInfoEnabled())
			{Log.info("consuming key event because max number of chars is reached. ");}
		  e.consume();
		}
	}
	/**
	 * Forwarding released and typed events to keyPressed applies the same four-character check to
	 * all three kinds of key event.
	 */
	public void keyReleased (KeyEvent e)
	{ keyPressed(e); }

	public void keyTyped(KeyEvent e)
	{ keyPressed(e); }
	
	
	public void refreshSession(MDGSession session)
	{
	  if (Log.isInfoEnabled())
			{Log.info(this + ": refreshSession - "+session);}
	}
	
	public void close()
	{
	}
	
	public String toString()
	{ return "LoggingComponent";	};
}
