package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.log.Level;
import com.ixmevik.log.Logger;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Implements the Logging-feature of the Control Center.
 * 
 * It provides a <code>TextAreaAppender</code> that takes all messages from the
 * root-level logger. A "Clear"-button allows you to clear the whole Appender.
 * 
 * Additionally, a choice of levels lets you set the level of the
 * root logger.
 */
// ActionListener - for the Buttons
// ItemListener - for the ToggeList
public class LoggingComponent extends Panel 
                               implements CCComponent, 
                                          ActionListener, 
                                          ItemListener {
/*
 * GUI-elements
 */

    /* the TextAreas */
    TextAreaAppender logArea;
    
    /* Buttons */
    Button clearButton;

    /* choice for log-levels */
    Choice levelChoice;
    
/*
 * life-cycle-stuff
 */
    
    /* possible choice-entries */
    String[] levelNames = new String[]{"Level 1",
				       "Level 2",
				       "Level 3",
				       "Level 4",
				       "Level 5",
				       "Level 6",
				       "Level 7",
				       "Level 8"};

    
/*
 * constructor
 */
    
    /** Default constructor. Creates the soul of the logger. */
    public LoggingComponent() {
	ControlCenterFrame.setEnvironment(this);
	// Registered with the root logger, so it receives every message the root logger handles.
	logArea = new TextAreaAppender();
	logArea.setEditable(false);
	ControlCenterFrame.setEnvironment(logArea);
	logArea.setFont(ControlCenterFrame.MONO_FONT);
	
	//root-logging
	Logger.getRoot().addAppender(this.logArea);

	setLayout(new BorderLayout());
	add(logArea, BorderLayout.CENTER);

	//place buttons in another Panel
	Panel hPanel = new Panel();
	ControlCenterFrame.setEnvironment(hPanel);
	
	hPanel.setLayout(new FlowLayout());
	clearButton = new Button("Clear");
	ControlCenterFrame.setEnvironment(clearButton);
	hPanel.add(clearButton);
	
	//initialize the levelChoice widget
	levelChoice = new Choice();
	ControlCenterFrame.setEnvironment(levelChoice);
	// The entry at index i stands for the level i+1 (ERROR to TRACE2).
	for(int i=0; i < levelNames.length; i++) {
	    levelChoice.add(levelNames[i]);
	}
	hPanel.add(levelChoice);

	add(hPanel, BorderLayout.SOUTH);
	
	// Listeners are attached last, after every widget exists.
	clearButton.addActionListener(this);
	levelChoice.addItemListener(this);
    }// ctor
    
    /** Necessary callback-method from <code>ActionListener</code>. Clears the TextArea. */
    public void actionPerformed(ActionEvent ae) {
	// Only the displayed text is cleared; the appender stays on the root logger and keeps
	// appending.
	logArea.setText("");
    }// +++
    
    /**
     * Callback method for java.awt.Choice: sets the root logger's level to the chosen one.
     */
    public void itemStateChanged(ItemEvent ie) {
	String s = (String)ie.getItem();
	for(int i=0; i < levelNames.length; i++) {
	    // Only a selection equal to one of levelNames changes anything.
	    if(!levelNames[i].equals(s)) {
		continue;
	    }
	    
	    //update level: the chosen level is looked up by its number as name
	    Logger.getRoot().setLevel(Level.getLevel(""+(i+1)));
	    
	    break;
	}// for
    }// +++

    public void refreshSession(MDGSession session) {
    }// +++
    
    public void close() {
    }// +++

    public String toString() {
	return "LoggingComponent[awt]";
    }

}// LoggingComponent
