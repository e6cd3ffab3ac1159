/*
 * Builds the AWT control center: a Choice at the top selects which CCComponent panel a CardLayout
 * shows, each registered under one alias used both as card name and Choice entry. init must run
 * before launch or refreshSession, since it creates the Choice, the card panel and the children.
 * refreshSession fans a selected session out to every child and updates the title, and close
 * closes every child before disposing the frame.
 */
package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.CCFrame;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AWT-version of the Control Center.
 *
 */
public class ControlCenterAWTFrame extends Frame 
                                    implements CCFrame, ItemListener {

    /* the choice used in this frame */
    protected Choice choice;

    /* the cards to be shown */
    protected Panel cards;

    /* children: name -> child-object */
    protected Hashtable children = new Hashtable();

    /* Vector<String> of children-names: lets me remember the order */
    protected Vector childNames = new Vector();
    
    public ControlCenterAWTFrame() {
	// CCExiter reacts to windowClosed, which AWT fires once the frame is disposed, so the dispose
	// done by the windowClosing listener added in init leads into close().
	addWindowListener(new CCExiter());
    }// +++

    /**
     * Callback method implementation to perform content-change. The 
     * choice displays the index that gets used as a CardLayout-alias.
     */
    public void itemStateChanged(ItemEvent ie) {
	((CardLayout)cards.getLayout()).show(cards, (String)ie.getItem());
    }// +++

    /**
     * Rejects components that are not CCComponent with a RuntimeException, because refreshSession
     * and close cast every child to it; a repeated alias is ignored silently, so the first
     * component registered under it stays.
     */
    private void addChild(Component c, String alias) {
	if(!(c instanceof CCComponent)) {
	    throw new RuntimeException("No CCComponent");
	}
	//no duplicates allowed
	if(!children.containsKey(alias)) {
	    children.put(alias, c);
	    childNames.addElement(alias);
	    cards.add(c, alias);
	    choice.add(alias);
	}
    }// +++

    private void updateTitle(MDGSession session) {
	if(session == null) {
	    setTitle("Control-Center | selected: NONE");
	} else {
	    setTitle("Control-Center | selected: session("+session.getID()+")");
	}
    }// +++

    /**
     * Inits the AWT-GUI.
     */
    public void init() {
	updateTitle(null);

	//choice: as a selection of possible components
	choice = new Choice();
	//~changing selection changes displayed component
	ControlCenterFrame.setEnvironment(choice);
	choice.addItemListener(this);

	//cards
	cards = new Panel();
	cards.setLayout(new CardLayout());
	ControlCenterFrame.setEnvironment(cards);

	// Passing this as target makes a session picked in the Sessions panel go through
	// refreshSession here to all children and the title.
	addChild(new SessionComponent(this), "Sessions");
	addChild(new SystemComponent(null), "System");
	addChild(new LoggingComponent(), "Logging");
	addChild(new ConfigComponent(), "Config");
	addChild(new StatisticsComponent(), "Statistics");
	Component obj = null;
	try {
	    // Any failure loading the optional class, including a ClassCastException if it is not a
	    // Component, is logged and leaves obj null, so the plain ObjectComponent takes its place
	    // under the same alias.
	    obj = (Component)Class.forName("com.ixmevik.mdg.push.controlcenter.awt.PushObjectComponent").newInstance();
	} catch(Exception e) {
	    if(Log.isErrorEnabled()) {
		Log.error("Could not launch PushObjectComponent");
	    }
	}
	if(obj == null) {
	    obj = new ObjectComponent();
	}
	addChild(obj, "Objects");
	
	//launch push-feature
	obj = null;
	try {
	    obj = (Component)Class.forName("com.ixmevik.mdg.push.controlcenter.awt.PushStateComponent").newInstance();
	} catch(Exception e) {
	    if(Log.isErrorEnabled()) {
		Log.error("Could not launch PushStateComponent");
	    }
	}
	// Unlike Objects, Session State has no fallback and is simply left out when its class cannot
	// be loaded.
	if(obj != null) {
	    addChild(obj, "Session State");
	}

	setLayout(new BorderLayout());
	add(choice, BorderLayout.NORTH);
	add(cards, BorderLayout.CENTER);

	addWindowListener(
	    new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    dispose();
		}
	    }
	);
	
	pack();
	show();
    }
    
    /**
     * Just a call to <code>setVisible(true)</code> here.
     */
    public void launch() {
	setVisible(true);
    }
    
    //manual session refresh
    public void refreshSession(MDGSession session) {
	Object key;
	// Hashtable enumeration order is not insertion order, so children are refreshed in no fixed
	// sequence.
	for(Enumeration keys = children.keys(); keys.hasMoreElements();) {
	    key = keys.nextElement();
	    CCComponent c = (CCComponent)children.get(key);
	    c.refreshSession(session);
	}// for
	
	updateTitle(session);
    }// +++

    public CCFrame getFrame() {
	return null;
    }// getFrame
    
    public Dimension getPreferredSize() {
	return new Dimension(600, 500);
    }// +++

    public void close() {
	for(Enumeration keys = children.keys(); keys.hasMoreElements();) {
	    CCComponent c = (CCComponent)children.get(keys.nextElement());
	    c.close();
	}// for
    
	hide();
	dispose();
    }

    class CCExiter extends WindowAdapter {
	public void windowClosed(WindowEvent e) {
	    close();
	}// +++
    }// CCExiter

}// ControlCenterAWTFrame
