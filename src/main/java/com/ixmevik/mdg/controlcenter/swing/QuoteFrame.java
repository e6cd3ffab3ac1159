/*
 * Pop-up window used by ObjectDisplay's mouse listener for quote links: a 500×120 frame at (10,
 * 10), disposed when closed, whose scroll pane shows the ObjectDisplay most recently passed to
 * showDisplay.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * <p>A pop-up frame to display quote MDGObjects.</p>
 *
 */

class QuoteFrame extends JFrame {

    private MDGSession session;
    private JScrollPane scrollPane;
    private MDGObject quoteObject;

    public QuoteFrame(MDGSession session, String title) {
        super(title);
        this.session = session;

        scrollPane = new JScrollPane();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBounds(10, 10, 500, 120);

        getContentPane().add(scrollPane);
    }

    /**
     * Replaces whatever table the scroll pane showed before with the given one.
     */
    public void showDisplay(ObjectDisplay display) {
        quoteObject = display.getObject();
        scrollPane.setViewportView(display);
    }
}
