/*
 * Read-only JTable that lays out the attributes of one MDGObject and lets quote-request cells open
 * a pop-up view. The constructor stores the session and display mode, fills the table model
 * through setDisplay and populate, attaches the model, sets header renderers and registers the
 * mouse listener. populate builds the header from the object's non-display attribute names and one
 * row per object row, wrapping names and quote links in Cell subclasses. getCellRenderer and the
 * mouse listener tell cells apart by these classes. A single QuoteFrame is shared by every quote
 * click until refreshSession disposes of it.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>Shows how to display and introspect MDGObjects.</p>
 *
 */

public class ObjectDisplay extends JTable implements CCComponent {

    /**
     * Values for the display mode that getValue switches on; any value other than FORMATTED or
     * TYPE reads raw values.
     */
    public static final int DISPLAY_RAW = 0;
    public static final int DISPLAY_FORMATTED = 1;
    public static final int DISPLAY_TYPE = 2;

    protected MDGSession session;
    protected MDGObject mdgObject;

    /**
     * Renders value cells; built unbordered, so its border branches do not run for this table.
     */
    protected AttributeRenderer renderer = new AttributeRenderer(false);
    /**
     * Renders the attribute-name row, bordered, on dark gray.
     */
    protected AttributeNameRenderer nameRenderer = new AttributeNameRenderer(true, null);
    protected JTableMouseListener mouseListener;

    /**
     * Kept so quote pop-ups are shown in the same mode as this table.
     */
    protected int display;
    protected QuoteFrame quoteFrame;
    /**
     * Every cell refuses editing, so the table is view-only.
     */
    protected DefaultTableModel tm = new DefaultTableModel() {
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };
    /**
     * When false, quote cells get neither a hand cursor nor a pop-up.
     */
    protected boolean quoteClick;

    /**
     * Leaves the session, the object and the model empty and registers no mouse listener.
     */
    public ObjectDisplay() {

    }

    /**
     * Quote clicks are enabled, including for the tables built inside quote pop-ups.
     */
    public ObjectDisplay(MDGSession session, MDGObject mdgo, int display) {
        this(session, mdgo, display, true);
    }

    public ObjectDisplay(MDGSession session, MDGObject mdgo, int display,
        boolean quoteAllowed) {
        this.session = session;
        this.display = display;
        this.quoteClick = quoteAllowed;

        // The model is filled before setModel, so the columns JTable creates from it exist when
        // setHeader runs; run in the other order, setHeader would loop over the columns of the
        // default model.
        setDisplay(mdgo, display);
        setModel(tm);
        setHeader();
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setShowGrid(false);
        setCellSelectionEnabled(false);
        setColumnSelectionAllowed(false);

        mouseListener = new JTableMouseListener(this);
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);

        ControlCenterSwingFrame.setEnvironment(this);
        setGridColor(ControlCenterFrame.BLUE);
    }

    /**
     * Value-cell renderer: right-aligned text with a tooltip on light gray, or on a given
     * background.
     */
    class AttributeRenderer extends JLabel
        implements TableCellRenderer {
        Border plainBorder = null;
        Border selectedBorder = null;
        boolean bordered = true;
        Color background = null;

        public AttributeRenderer(boolean bordered) {
            this(bordered, null);
        }

        public AttributeRenderer(boolean bordered, Color bg) {
            this.bordered = bordered;
            setOpaque(true);
            background = bg;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            ControlCenterSwingFrame.setEnvironment(this);

            if (background != null) {
                setBackground(background);
            }
            else {
                setBackground(ControlCenterFrame.LIGHTGRAY);
            }

            // A null value shows as empty text; getValue already turns null values into "null".
            setText((value != null) ? value.toString() : "");
            setToolTipText(getText());

            setHorizontalAlignment(JLabel.RIGHT);

            // The border is built on first use and cached, so the colors read from the table at
            // that moment are kept for later cells.
            if (bordered) {
                if (isSelected) {
                    if (selectedBorder == null) {
                        selectedBorder = BorderFactory.createMatteBorder(2, 5, 2,
                            5, table.getSelectionBackground());
                    }
                    setBorder(selectedBorder);
                }
                else {
                    if (plainBorder == null) {
                        plainBorder = BorderFactory.createMatteBorder(2, 5, 2, 5,
                            table.getBackground());
                    }
                    setBorder(plainBorder);
                }
            }
            return this;
        }
    }

    /**
     * Renderer for attribute-name cells; a null value shows as "null", and the cached 1-pixel
     * border takes its color from this label's foreground.
     */
    class AttributeNameRenderer extends JLabel
        implements TableCellRenderer {
        Border plainBorder = null;
        Border selectedBorder = null;
        boolean bordered = true;
        Color background = null;

        public AttributeNameRenderer(boolean bordered, Color background) {
            this.bordered = bordered;
            this.background = background;
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            ControlCenterSwingFrame.setEnvironment(this);

            if (background == null) {
                setBackground(ControlCenterFrame.DARKGRAY);
            }
            else {
                setBackground(background);
            }

            setText((value != null) ? value.toString() : "null");

            setHorizontalAlignment(JLabel.RIGHT);

            if (bordered) {
                if (isSelected) {
                    if (selectedBorder == null) {
                        selectedBorder = BorderFactory.createMatteBorder(1, 1, 1,
                            1, getSelectionForeground());
                    }
                    setBorder(selectedBorder);
                }
                else {
                    if (plainBorder == null) {
                        plainBorder = BorderFactory.createMatteBorder(1, 1, 1, 1,
                            getForeground());
                    }
                    setBorder(plainBorder);
                }
            }
            return this;
        }
    }

    /**
     * Header renderer with the same scheme as the name renderer, plus a tooltip repeating the
     * text.
     */
    class HeaderRenderer extends JLabel
        implements TableCellRenderer {
        Border plainBorder = null;
        Border selectedBorder = null;
        boolean bordered = true;
        Color background = null;

        public HeaderRenderer(boolean bordered, Color background) {
            this.bordered = bordered;
            setOpaque(true);
            this.background = background;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            ControlCenterSwingFrame.setEnvironment(this);

            if (background != null) {
                setBackground(background);
            }
            else {
                setBackground(ControlCenterFrame.DARKGRAY);
            }

            setText((value != null) ? value.toString() : "");
            setToolTipText(getText());

            setHorizontalAlignment(JLabel.RIGHT);

            if (bordered) {
                if (isSelected) {
                    if (selectedBorder == null) {
                        selectedBorder = BorderFactory.createMatteBorder(1, 1, 1,
                            1, getSelectionForeground());
                    }
                    setBorder(selectedBorder);
                }
                else {
                    if (plainBorder == null) {
                        plainBorder = BorderFactory.createMatteBorder(1, 1, 1, 1,
                            getForeground());
                    }
                    setBorder(plainBorder);
                }
            }
            return this;
        }
    }

    /**
     * Replaces the object and rebuilds the model in the given mode; the mode field keeps its
     * constructor value.
     */
    public void setDisplay(MDGObject mdgo, int display) {
        mdgObject = mdgo;
        populate(display);
    }

    /**
     * A single renderer instance serves every header, and each column starts 80 pixels wide; with
     * AUTO_RESIZE_OFF those widths are not stretched to the viewport.
     */
    public void setHeader() {
        TableCellRenderer tcr = new HeaderRenderer(true, null);

        for (int col = 0; col < tm.getColumnCount(); col++) {
            TableColumn tc = getColumnModel().getColumn(col);
            tc.setPreferredWidth(80);
            tc.setHeaderRenderer(tcr);
        }
    }

    public MDGObject getObject() {
        return mdgObject;
    }

    /**
     * Attribute-name cells get the name renderer; every other value, including quote cells, gets
     * the value renderer.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (getValueAt(row, column) instanceof ObjectDisplay.AttributeNameCell) {
            return nameRenderer;
        }
        return renderer;
    }

    /**
     * Builds the whole table from the object. For example, with 2 non-display attributes, 5
     * attributes in all and 3 object rows, it yields a header of 2 names and 3 blanks, then a row
     * of 2 values, a row of 5 attribute names, and rows 1 and 2 with 5 values each: 4 table rows,
     * 5 columns.
     */
    public void populate(int display) {
        Vector data = new Vector();
        Vector messageRow = new Vector();
        Vector headers = new Vector();

        if (mdgObject != null) {
            String[] nonDisplayNames = mdgObject.getAttributeNames(false);
            for (int i = 0; i < nonDisplayNames.length; i++) {
                headers.addElement(new HeaderAttributeNameCell(nonDisplayNames[i]));
            }

            //
            // pad the header with blanks when there are more attributes
            // than non-display attributes
            //
            String[] allAttributes = mdgObject.getAttributeNames(true);
            // Blanks make the header as wide as the full attribute list, which the rows from row 1
            // onward use.
            if (allAttributes != null && allAttributes.length > nonDisplayNames.length) {
                int blanks = allAttributes.length - nonDisplayNames.length;
                for (int i = 0; i < blanks; ++i) {
                    headers.addElement("");
                }
            }

            // first data row comes from non-display attribs

            Vector tmpRow = new Vector();

            // Table row 0 shows only object row 0, and only its non-display attributes.
            for (int i = 0; i < nonDisplayNames.length; i++) {
                tmpRow.addElement(getValue(0, nonDisplayNames[i], display));
            }

            data.addElement(tmpRow);

            // add all remaining cells including display attributes

            if (mdgObject.getNumberOfRows() > 1) {
                String[] attributeNames = mdgObject.getAttributeNames(true);

                // Object row 0 is skipped here; it was already shown above through the non-display
                // attributes.
                for (int row = 1; row < mdgObject.getNumberOfRows(); row++) {
                    // The attribute-name row is inserted once, just before the values of object
                    // row 1.
                    if (row == 1) {
                        Vector t = new Vector();
                        for (int i = 0; i < attributeNames.length; i++) {
                            t.addElement(new ObjectDisplay.AttributeNameCell(attributeNames[i]));
                        }
                        data.addElement(t);
                    }

                    // add values

                    tmpRow = new Vector();

                    for (int i = 0; i < attributeNames.length; i++) {
                        tmpRow.addElement(getValue(row, attributeNames[i],
                            display));
                    }

                    data.addElement(tmpRow);
                }
            }
        }
        else {
            // With no object, the table has a single message cell under one blank header.
            messageRow.addElement("Please specify an MDGObject request");
            // Header and message row both have one cell, so setColumnCount gives one column.
            data.addElement(messageRow);
            headers.addElement("");
        }

        // set data & calculate columns
        tm.setDataVector(data, headers);
        // The column count is taken from the data, not the header, so header entries past that
        // count are not shown.
        setColumnCount();
    }

    /**
     * Quote-request attributes are always wrapped as links holding the raw value, whatever the
     * mode; other attributes are read formatted, as their typed value, or raw.
     */
    protected Object getValue(int row, String attribute, int display) {
        Object tmp = null;

        // check for quote hyperlink attribs

        if (attribute.equals("QUOTE_REQUEST")) {
            tmp = new QuoteCell(mdgObject.getRawValue(row, attribute));

            return tmp;
        }

        //
        // now retreive data in the requested display format
        //

        switch (display) {
        case DISPLAY_FORMATTED:
            tmp = mdgObject.getFormattedValue(row, attribute);
            break;
        case DISPLAY_TYPE:
            tmp = mdgObject.getValue(row, attribute);
            break;
        default:
            tmp = mdgObject.getRawValue(row, attribute);
        }
        // Missing values show as the text "null" rather than an empty cell.
        if (tmp == null) {
            tmp = "null";
        }

        return tmp;
    }

    /**
     * Drops the old pop-up so the next quote click builds one on the new session.
     */
    public void refreshSession(MDGSession session) {
        this.session = session;

        if (quoteFrame != null) {
            quoteFrame.dispose();
            quoteFrame = null;
        }
    }

    public void close() {

    }

    /**
     * Uses data row 1, the full attribute-name row when present, and otherwise the single row 0,
     * whose size is the non-display count or 1 for the message row.
     */
    public void setColumnCount() {
        int maxColumns = 0;
        Vector data = tm.getDataVector();
        if (data != null) {
            Vector tmp = null;
            if (data.size() > 1) {
                tmp = (Vector)data.elementAt(1);
            }
            else {
                tmp = (Vector)data.elementAt(0);
            }
            maxColumns = tmp.size();
            tm.setColumnCount(maxColumns);
        }
    }

    // QUOTE HYPERLINKS //////////

    static abstract class Cell {
        /**
         * Marks what a cell holds by its subclass; toString returns the name, which is what the
         * renderers print and what showQuote sends as a request.
         */
        private String name;

        public Cell(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    class HeaderAttributeNameCell extends Cell {
        public HeaderAttributeNameCell(String name) {
            super(name);
        }
    }

    class AttributeNameCell extends Cell {
        public AttributeNameCell(String name) {
            super(name);
        }
    }

    class QuoteCell extends Cell {
        public QuoteCell(String link) {
            super(link);
        }
    }

    /**
     * Maps mouse positions to model values and acts on quote cells: the cursor becomes a hand over
     * them and a release opens the pop-up.
     */
    class JTableMouseListener
        implements MouseListener, MouseMotionListener {
        private JTable table;

        public JTableMouseListener(JTable table) {
            this.table = table;
        }

        /**
         * The pop-up is created on the first quote click, titled with that request, and reused
         * afterwards; each click then builds a fresh table for the clicked request and places it
         * in the frame.
         */
        private void showQuote(MouseEvent e) {
            Object value = cellAt(e);

            if ((value instanceof ObjectDisplay.QuoteCell) && quoteClick) {

                String quote = value.toString();

                if (quoteFrame == null) {
                    quoteFrame = new QuoteFrame(session, quote);
                }
                ObjectDisplay od = new ObjectDisplay(session, MDGObject
                    .getInstance(session, quote), display);
                quoteFrame.showDisplay(od);
                quoteFrame.show();
            }
        }

        /**
         * Returns null when the pointer is outside all cells, so callers treat that case like any
         * non-quote cell.
         */
        private Object cellAt(MouseEvent e) {
            int tableColumn = table.getColumnModel().getColumnIndexAtX(e
                .getX());
            // The row is found by dividing by a fixed row height, e.g. y = 37 with rows 16 pixels
            // high gives row 2.
            int row = e.getY() / table.getRowHeight();
            Object value = null;
            // getColumnIndexAtX gives -1 to the right of the last column, and y can pass the last
            // row, so both indices are bounds-checked before reading.
            if (row < table.getRowCount() && row >= 0
                && tableColumn < table.getColumnCount() && tableColumn >= 0) {
                value = table.getValueAt(row, tableColumn);
            }
            return value;
        }

        private void updateCursor(MouseEvent e) {
            Object value = cellAt(e);
            if ((value instanceof ObjectDisplay.QuoteCell) && quoteClick) {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else {
                table
                    .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        /**
         * The pop-up opens on release, not on click or press.
         */
        public void mouseReleased(MouseEvent e) {
            showQuote(e);
        }

        public void mouseMoved(MouseEvent e) {
            updateCursor(e);
        }

        public void mouseDragged(MouseEvent e) {
        }
    }
}
