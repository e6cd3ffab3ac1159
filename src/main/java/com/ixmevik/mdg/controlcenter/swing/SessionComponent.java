package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.CCThread;
import com.ixmevik.mdg.controlcenter.CCThreadable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

/**
 * <p>Lets the user choose one of the registered MDGSessions.
 * Note that this class is threadable: a CCThread polls it
 * to refresh the list of sessions.</p>
 *
 */

public class SessionComponent
    extends JPanel
    implements CCComponent,
    CCThreadable,
    ActionListener {

    /**
     * Line separator for the welcome text below.
     */
    protected static final String LS = "\r\n";
    private JComboBox sessionBox;
    private JButton refreshButton;
    private JToolBar toolBar;
    private ControlCenterSwingFrame frame;
    private CCThread refreshThread;
    private TimeStatusBar statusBar;

    public SessionComponent(ControlCenterSwingFrame frame) {
        this.frame = frame;

        Vector sessions = new Vector();
        // The box lists the keys of the session table. actionPerformed casts the selection to
        // String to look the session up again.
        for (Enumeration e = MDGSession.getSessions().keys(); e.hasMoreElements();) {
            sessions.addElement(e.nextElement());
        }

        JTextComponent mainText = new JTextArea();
        mainText.setText(
            LS
                + "Welcome to the MDG Control Center."
                + LS
                + LS
                + "It seems you have multiple instances of an MDGSession in use."
                + LS
                + "To start this application, choose one of the MDGSessions below."
                + LS
                + "This is required because all statistics and configuration depend"
                + LS
                + "on a concrete instance of an MDGSession."
                + LS);

        mainText.setEditable(false);

        // select
        sessionBox = new JComboBox(sessions);
        sessionBox.addActionListener(this);

        // refresh button
        refreshButton = new JButton("refresh");
        refreshButton.setPreferredSize(new Dimension(70, 20));
        refreshButton.addActionListener(this);

        // our component's toolbar
        toolBar = new JToolBar();
        toolBar.setFloatable(false);

        toolBar.add(sessionBox);

        toolBar.addSeparator();

        toolBar.add(refreshButton);

        // statusBar
        statusBar = new TimeStatusBar();

        ControlCenterSwingFrame.setEnvironment(mainText);
        ControlCenterSwingFrame.setEnvironment(toolBar);
        ControlCenterSwingFrame.setEnvironment(sessionBox);
        ControlCenterSwingFrame.setEnvironment(this);

        this.setLayout(new BorderLayout());

        add(toolBar, BorderLayout.NORTH);
        add(mainText, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        // register at thread for regular polling of MDGSession list
        refreshThread = new CCThread(this, 10000L);
        refreshThread.start();
    }

    /////// EVENT HANDLER ///////

    // handle events from sessionBox

    public void actionPerformed(ActionEvent e) {

        // first test for a session selection

        if (e.getSource() == sessionBox) {

            // An empty box has no selection to look a session up by.
            if (sessionBox.getItemCount() > 0) {

                String name = (String) sessionBox.getSelectedItem();
                MDGSession session = (MDGSession) MDGSession.getSessions().get(
                    name);
                // The chosen session reaches the other components only through the frame.
                frame.refreshSession(session);

            }
        }

        // test for refresh event
        else if (e.getSource() == refreshButton) {
            refresh();
            // Selecting the selected name again fires the box's action, which hands its session
            // to the frame.
            sessionBox.setSelectedItem(sessionBox.getSelectedItem());
        }
    }

    public void threadCall(CCThread ccthread) {
        refresh();
    }

    /////// AUXILIARY METHODS /////////////

    public void refresh() {
        // Nothing is refreshed while the panel is hidden.
        if (isVisible()) {

            // The refill keeps the selection and tells the frame nothing, so the poll does not
            // switch sessions. Only when the selected session is gone does the first name added
            // take its place, and the frame gets that one.
            Object selected = sessionBox.getSelectedItem();
            sessionBox.removeActionListener(this);
            sessionBox.removeAllItems();

            Enumeration enumeration = MDGSession.getSessions().keys();
            while (enumeration.hasMoreElements()) {
                sessionBox.addItem(enumeration.nextElement());
            }
            sessionBox.setSelectedItem(selected);
            sessionBox.addActionListener(this);
            if (sessionBox.getSelectedItem() != selected) {
                sessionBox.setSelectedItem(sessionBox.getSelectedItem()); // fires the action
            }

            toolBar.validate();
        }
    }

    public void refreshSession(MDGSession session) {
        // nothing happens here
    }

    /**
     * Stops the polling thread and the status bar. Until this is called, both keep running.
     */
    public void close() {
        refreshThread.destroy();
        statusBar.destroy();
    }

    /**
     * This fixed name is returned in place of the default object description.
     */
    public String toString() {
        return "MDGSessionComponent";
    }

}
