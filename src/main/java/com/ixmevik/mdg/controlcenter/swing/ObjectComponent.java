/*
 * Swing panel where the user enters or picks an MDGObject request, chooses a display mode and sees
 * the result as an ObjectDisplay table in a scroll pane, with a one-line status field below. The
 * constructor builds the toolbar (editable request combo, submit button, mode combo), the status
 * box and the scroll pane, then shows a "no session found" label because no session is set yet.
 * refreshSession stores the session that every later fetch uses and rebuilds the table around the
 * object already shown. Submit, or Enter in the request editor, goes through the inner listener,
 * which maps the chosen mode to an ObjectDisplay constant, fetches the object, swaps in a new
 * table on success and records the request in the recent list.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * <p>A SwingComponent that generates and display MDGObjects.</p>
 *
 */

public class ObjectComponent extends JPanel implements CCComponent {
    /**
     * Size limit checked against comboboxItems before a successful request is appended to the
     * recent list.
     */
    protected static final int BOX_MAX_SIZE = 10;

    protected MDGSession session;
    protected JToolBar toolBar;
    protected JComboBox inputField;
    protected JButton submit;
    protected Box statusBox;
    protected JScrollPane scrollPane;
    protected JTextField messageField;
    protected ObjectDisplay display;
    protected JComboBox displayBox;
    /**
     * One listener instance serves the request combo, its editor's key presses and the submit
     * button.
     */
    protected ObjectDisplayListener listener = new ObjectDisplayListener();

    // a Vector to store recent MDGObject requests
    protected Vector comboboxItems = new Vector();

    public ObjectComponent() {
        this.session = null;

        toolBar = new JToolBar();
        ControlCenterSwingFrame.setEnvironment(toolBar);
        toolBar.setFloatable(false);

        // The leading blank entry is the initial selection; performUpdate ignores an empty
        // request, so nothing is fetched until the user picks or types one.
        String[] items = new String[] {"",
            "general/quote?ID_NOTATION=20735",
            "general/quote?ID_NOTATION=142332",
            "general/quote?ID_NOTATION=142965",
            "general/quote?ID_NOTATION=142991",
            "general/quote?ID_NOTATION=143028",
            "general/quote?ID_NOTATION=143094",
            "general/quote?ID_NOTATION=144311",
            "general/quote?ID_NOTATION=144553",
            "general/quote?ID_NOTATION=150045",
            "general/quote?ID_NOTATION=150288",
            "general/quote?ID_NOTATION=151264",
            "general/quote?ID_NOTATION=152378",
            "general/quote?ID_NOTATION=154990",
            "general/quote?ID_NOTATION=158199",
            "general/quote?ID_NOTATION=158435",
            "general/quote?ID_NOTATION=159216",
            "general/quote?ID_NOTATION=160037",
            "general/quote?ID_NOTATION=161766",
            "general/quote?ID_NOTATION=163500",
            "general/quote?ID_NOTATION=163518",
            "general/quote?ID_NOTATION=164251",
            "general/quote?ID_NOTATION=167332",
            "general/quote?ID_NOTATION=176160",
            "general/quote?ID_NOTATION=179988",
            "general/quote?ID_NOTATION=180039",
            "general/quote?ID_NOTATION=186563",
            "general/quote?ID_NOTATION=1543196",
            "general/quote?ID_NOTATION=1929749",
            "general/quote?ID_NOTATION=1937897",
            "indices/top_flop_list?ID_NOTATION=20735&RANGE=INTRADAY&TYPE=TOP_FLOP" };
        // Mirrors the combo's entries in the same order, so contains() can spot duplicates and
        // index 1 means the same entry in both.
        for (int i = 0; i < items.length; ++i) {
            comboboxItems.add(items[i]);
        }
        inputField = new JComboBox(items);
        ControlCenterSwingFrame.setEnvironment(inputField);
        inputField.setEditable(true);
        // actionPerformed reacts only to the submit button, so Enter in this field is handled by
        // keyPressed instead, on the editor, which gets the key presses.
        inputField.addActionListener(listener);
        inputField.getEditor().getEditorComponent().addKeyListener(listener);
        inputField.setFont(ControlCenterFrame.SMALL_FONT);

        submit = new JButton("submit");
        ControlCenterSwingFrame.setEnvironment(submit);
        submit.addActionListener(listener);

        // performUpdate matches the selected text against "raw" and "type"; any other entry means
        // formatted.
        displayBox = new JComboBox(new String[]
                { "formatted","type","raw" });
        ControlCenterSwingFrame.setEnvironment(displayBox);

        toolBar.add(inputField);
        toolBar.add(submit);
        toolBar.add(displayBox);

        messageField = new JTextField(30);
        ControlCenterSwingFrame.setEnvironment(messageField);
        messageField.setEditable(false);
        messageField.setBackground(ControlCenterFrame.DARKGRAY);

        statusBox = Box.createHorizontalBox();
        statusBox.add(messageField);

        scrollPane = new JScrollPane();
        ControlCenterSwingFrame.setEnvironment(scrollPane);

        // The scroll pane must already exist here, because setDisplay puts its label or table into
        // the scroll pane's viewport.
        arrangeComponents();

        setDisplay(null, 0);
    }

    public void setStatus(String txt) {
        messageField.setText(txt);
    }

    /**
     * Rebuilds the table in mode 0 (DISPLAY_RAW), keeping the object that was shown, so the view
     * survives a session switch; the mode combo is applied again only on the next request.
     */
    public void refreshSession(MDGSession session) {
        this.session = session;

        setDisplay(null,0);
        display.refreshSession(session);

        if (Log.isInfoEnabled()) {
            Log.info(this + ": refreshSession - " + session);
        }
    }

    public void close() {

    }

    protected void arrangeComponents() {
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(statusBox, BorderLayout.SOUTH);
    }

    /**
     * Picks the object to show: the given one if not null, otherwise the one in the current table.
     * For example, refreshSession passes null, so a table showing a quote is rebuilt with that
     * same quote and the new session. Without a session it shows only a label and leaves
     * this.display as it was.
     */
    protected void setDisplay(MDGObject mdgo, int display) {
        if (session != null) {
            MDGObject tmpObj = null;
            if (mdgo != null) {
                tmpObj = mdgo;
            }
            if (this.display != null && mdgo == null) {
                tmpObj = this.display.mdgObject;
            }

            // A fresh table is built each time; the old one is dropped when the viewport is
            // replaced.
            this.display = new ObjectDisplay(session, tmpObj, display);

            scrollPane.setViewportView(this.display);
            this.display.revalidate();

        }
        else {
            JLabel label = new JLabel("no session found");
            label.setHorizontalAlignment(JLabel.CENTER);
            scrollPane.setViewportView(label);
        }
    }

    /////////////// inner classes ///////////////////

    protected class ObjectDisplayListener extends KeyAdapter implements ActionListener {

        protected ObjectDisplayListener() {

        }

        /**
         * The combo also reports its actions here, but only the submit button's actions trigger a
         * fetch.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == submit) {
                performUpdate();
            }
        }

        /**
         * Only Enter triggers a fetch; other keys just edit the request text.
         */
        public void keyPressed(KeyEvent e) {
            int keycode = e.getKeyCode();
            if (keycode == KeyEvent.VK_ENTER) {
                // the typed text is not yet the selected item
                inputField.setSelectedItem(inputField.getEditor().getItem());
                performUpdate();
            }
        }

        /**
         * Reads the request and the display mode from the two combos and hands them to the
         * two-argument overload; without a session or with a blank request nothing happens.
         */
        protected void performUpdate() {
            if (session == null) {
                return;
            }
            // read userinput and test it
            String input = (String) inputField.getSelectedItem();
            if (input.equals("")) {
                return;
            }

            String displaySelection = (String) displayBox.getSelectedItem();
            // Substring tests on the mode text: "raw" gives DISPLAY_RAW, "type" gives
            // DISPLAY_TYPE, and "formatted" falls through to the default DISPLAY_FORMATTED.
            int display = ObjectDisplay.DISPLAY_FORMATTED;
            if (displaySelection.indexOf("raw") > -1) {
                display = ObjectDisplay.DISPLAY_RAW;
            }
            else if (displaySelection.indexOf("type") > -1) {
                display = ObjectDisplay.DISPLAY_TYPE;
            }

            performUpdate(input,display);
        }

        /**
         * A request containing "/" is fetched as a new MDGObject; any other text re-shows the
         * object in the current table, which lets the user switch modes without fetching again.
         */
        protected void performUpdate(String input, int display) {
            // try to create an MDGObject from the current input
            MDGObject obj = null;

            if (input.indexOf("/") < 0) {
                obj = ObjectComponent.this.display.mdgObject;
            }
            else {
                obj = MDGObject.getInstance(session, input);
            }
            // With no object shown yet, input without a "/" has nothing to show again.
            if (session != null && obj != null) {
                // Missing data is reported before invalidity: an object that is both invalid and
                // empty gives the "contains no data" message.
                if (!obj.isValid() || !obj.hasData()) {
                    if (!obj.hasData()) {
                        setStatus("Requested MDGObject contains no data.");
                    }
                    else {
                        setStatus("Requested MDGObject is not valid.");
                    }
                }
                else {
                    //
                    // if the MDGObject is valid, display the data
                    // and add the input string to our recent requests
                    //
                    setDisplay(obj, display);
                    // After setDisplay, ObjectComponent.this.display is the new table, so the
                    // layout and viewport calls act on it.
                    ObjectComponent.this.display.doLayout();
                    scrollPane.setViewportView(ObjectComponent.this.display);
                    setStatus("GOT " + obj.getRequest());
                }
            }
            // Only successful requests are remembered, and each text only once, in the Vector and
            // in the combo together.
            if (!comboboxItems.contains(input)
                && obj != null
                && obj.isValid()
                && obj.hasData()) {
                // The preset list already holds 31 entries, more than BOX_MAX_SIZE, so with these
                // presets the else branch runs: the oldest entry after the blank one at index 0 is
                // dropped and the new request is appended, keeping the count fixed.
                if (comboboxItems.size() < BOX_MAX_SIZE) {
                    comboboxItems.add(input);
                    inputField.addItem(input);
                }
                else {
                    comboboxItems.removeElementAt(1);
                    inputField.removeItemAt(1);
                    comboboxItems.add(input);
                    inputField.addItem(input);
                }
            }
        }
    }
}
