package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.mdg.server.MDGObject2Xml;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;

/**
 * Provides means for querying an MDGObjects' content.
 * A Button gives you the possibility to perform a query with the help of the 
 * text-fields's content. If the requested object can't be created, an
 * error message is shown instead.
 * The object found gets written as XML with the help of
 * <code>MDGObject2Xml</code>.
 *
 * @see com.ixmevik.mdg.MDGObject
 */
public class RequestComponent extends Panel 
                               implements CCComponent, ActionListener {

    private TextField requestField;
    private Button getButton;
    private TextArea responseArea;

    private MDGSession session;

    /* some services */
    private MDGObject2Xml xmlWriter;
    private StringWriter xmlBuffer;
    
    public RequestComponent() {
	// This placeholder text is sent as the request if the user does not replace it.
	requestField = new TextField("insert request here");
	ControlCenterFrame.setEnvironment(requestField);
	getButton = new Button("get");
	ControlCenterFrame.setEnvironment(getButton);
	responseArea = new TextArea();
	ControlCenterFrame.setEnvironment(responseArea);

	setLayout(new GridBagLayout());
    
	// The field in row 0 takes the extra width and the button beside it keeps its size. The
	// response area spans both columns of row 1 and takes extra space in both directions.
	ControlCenterFrame.constrain(this, requestField, 
				     0, 0, 1, 1, 
				     GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 
				     1.0, 0.0,
				     1, 1, 
				     1, 1);
	ControlCenterFrame.constrain(this, getButton, 
				     1, 0, 1, 1,
				     GridBagConstraints.NONE, GridBagConstraints.CENTER, 
				     0.0, 0.0,
				     1, 1, 
				     1, 1);
	ControlCenterFrame.constrain(this, responseArea, 
				     0, 1, 2, 1, 
				     GridBagConstraints.BOTH, GridBagConstraints.CENTER, 
				     1.0, 1.0,
				     1, 1, 
				     1, 1);
    
	getButton.addActionListener(this);
    }// ctor
    
    /**
     * Nulls the session.
     */
    public void close() {
	// After close, queries run with a null session until refreshSession is called again.
	session = null;
    }// +++

    public void refreshSession(MDGSession session) {
	this.session = session;
    }// +++
    
    public void actionPerformed(ActionEvent ae) {
	// Only the get button triggers a query.
	if(ae.getSource() != getButton) {
	    return;
	}
	
	String req = requestField.getText();
	
	try {
	    // session is whatever refreshSession last set; it is null before any selection.
	    MDGObject mdgo = MDGObject.getInstance(session, req);
	    // A fresh buffer and writer for each query, so a previous response is never appended to.
	    xmlBuffer = new StringWriter();
	    xmlWriter = new MDGObject2Xml(xmlBuffer);
	    xmlWriter.MDGObjectToXml(mdgo);
	    responseArea.setText(xmlBuffer.getBuffer().toString());

	    //it's just memory anyway
	    xmlWriter.close();
	} catch(Exception e) {
	    // Any failure, in the lookup or the XML writing, replaces the response with this fixed
	    // message naming the request.
	    responseArea.setText("An error occured while getting request "+req+"\n"+
				 "Watch the logging-output for more details.");
	}
    }// +++

}// RequestComponent
