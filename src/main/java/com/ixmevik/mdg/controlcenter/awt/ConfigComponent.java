/*
 * Renders a session's configuration as a read-only monospaced table in a text area: a KEY/VALUE
 * header built once in the constructor, followed by one row per configuration property, sorted as
 * whole strings. Each refresh replaces the previous contents, and a null session leaves only the
 * header.
 */
package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.property.ImmutableValueContainer;
import com.ixmevik.util.ArraySort;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple AWT-TextArea display of a session's configuration.
 */
public class ConfigComponent extends Panel 
                             implements CCComponent {

    private TextArea textArea;

    /* pre-calculated header */
    private StringBuffer header;

    public ConfigComponent() {
	ControlCenterFrame.setEnvironment(this);

	header = new StringBuffer();
	setLayout(new BorderLayout());
	
	textArea = new TextArea();
	ControlCenterFrame.setEnvironment(textArea);
	textArea.setFont(ControlCenterFrame.MONO_FONT);
	textArea.setEditable(false);
	add(textArea, BorderLayout.CENTER);

	// The widths 40 and 60 here are the same ones used for each row in refreshSession, so the
	// header columns line up with the rows, and the dash row spans their sum of 100.
	header.append(ControlCenterFrame.getTabbedText("KEY", 40));
	header.append(ControlCenterFrame.getTabbedText("| VALUE", 60));
	header.append(ControlCenterFrame.LS);
	header.append(ControlCenterFrame.getTabbedRow("-", 100));
	header.append(ControlCenterFrame.LS);
    }// ctor
    
    /**
     * Displays the given session's configuration, sorted, in the text area.
     */
    public void refreshSession(MDGSession session) {
	// Clearing first keeps repeated refreshes from stacking one table under another.
	textArea.setText("");
	textArea.append(header.toString());

	if(session != null) {
	    ImmutableValueContainer config = session.getConfig();
	    Enumeration keys = config.propertyNames();
	    Vector buffer = new Vector();
	
	    while(keys.hasMoreElements()) {
		String key = (String)keys.nextElement();
		String sKey = ControlCenterFrame.getTabbedText(key, 40);
		buffer.addElement(sKey+ControlCenterFrame.getTabbedText("| "+config.getProperty(key), 60));
	    }
		
	    // Rows are copied into an array because ArraySort sorts arrays; each row begins with its
	    // key text, so the key is the first thing the comparator sees.
	    String[] tmp = new String[buffer.size()];
	
	    for(int i=0; i < buffer.size(); i++) {
		tmp[i] = (String)buffer.elementAt(i);
	    }
		
	    ArraySort.sort(tmp, new ArraySort.StringComparator());
		
	    for(int i=0; i < tmp.length; i++) {
		textArea.append(tmp[i]+ControlCenterFrame.LS);
	    }
	}//if != null
    }// +++
    
    public String toString() {
	return "ConfigComponent[awt]";
    }
    
    /**
     * Not implemented.
     */
    public void close() {
    }

}// ConfigComponent
