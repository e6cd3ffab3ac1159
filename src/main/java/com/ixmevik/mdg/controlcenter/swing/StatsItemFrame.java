/*
 * Shows a single statistic item in its own window as a grid: a header row of interval labels, then
 * one row per history slot plus five summary rows, with one value for each interval. populate
 * rebuilds the shared data vector, the anonymous model reads it row by row, and SingleItemTable
 * chooses a renderer for each cell by its value type. The parent's item updater calls setDisplay
 * periodically, and the refresh combo passes the chosen interval to the parent, where one setting
 * applies to all open item windows. hashKey must match the key under which the parent stored this
 * window.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.stats.StatsHandler;
import com.ixmevik.stats.StatsItem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Einzelitem, das sich selbst updatet (in eigenem Fenster)
 */
public class StatsItemFrame extends JFrame implements CCComponent {

    private JScrollPane scrollPane;
    private StatsItem item;
    private JTable table;
    private AbstractTableModel tableModel;
    /**
     * Rows of the grid, each a Vector of cells; rebuilt by populate and read by the table model.
     */
    private Vector data = new Vector();
    private JToolBar toolBar;
    private JComboBox refreshCombo;

    private StatsHandler handler;

    private JPanel panel;

    private AlternatingCellRenderer cellRenderer = new AlternatingCellRenderer(false);
    private TableHeaderRenderer headerRenderer = new TableHeaderRenderer(false);

    private StatisticsComponent parent;

    private String hashKey;

    /**
     * Refresh index last applied from this window's combo, used to skip selections that change
     * nothing.
     */
    private int refreshIndex = 0;

    public StatsItemFrame(StatisticsComponent parent, StatsHandler inputHandler, String groupName, String itemName) {
        // The window title is formed from the item and group names as given, even when getItem
        // finds nothing for them.
        super("Watch: " + itemName + " in " + groupName);

        this.parent = parent;

        panel = new JPanel(new BorderLayout());

        this.handler = inputHandler;
        // refreshSession looks the item up again, by its group and name, in the new handler.
        item = handler.getItem(groupName, itemName);

        // The model reads data on every call, so it never caches; the column count comes from the
        // first row, which is the header row, or the single message cell when no item was found.
        tableModel = new AbstractTableModel() {

            private final StatsItemFrame frame;

            {
                this.frame = StatsItemFrame.this;
            }

            public int getRowCount() {
                return StatsItemFrame.getData(frame).size();
            }

            public int getColumnCount() {
                if (StatsItemFrame.getData(frame).size() > 0) {
                    return ((Vector) StatsItemFrame.getData(frame).elementAt(0)).size();
                }
                return 0;
            }

            public Object getValueAt(int row, int col) {
                return ((Vector) StatsItemFrame.getData(frame).elementAt(row)).elementAt(col);
            }
        };

        // populate runs before the table is built so the model already has rows.
        populate();


        table = new SingleItemTable();
        table.setShowGrid(false);

        table.setModel(tableModel);

        // The header row is drawn as the first data row, so the Swing header is removed.
        table.setTableHeader(null);
        table.setDefaultRenderer(String.class, cellRenderer);

        scrollPane = new JScrollPane();

        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        ControlCenterSwingFrame.setEnvironment(toolBar);

        refreshCombo = new JComboBox(StatisticsComponent.REFRESH_LABELS);

        ControlCenterSwingFrame.setEnvironment(refreshCombo);
        refreshCombo.addActionListener(new RefreshListener());

        // item.name is read here, so a null item from getItem fails at this point even though
        // populate handles it.
        toolBar.add(new JLabel(item.name + "  "));
        toolBar.addSeparator();
        JLabel l = new JLabel("Refresh:");
        ControlCenterSwingFrame.setEnvironment(l);
        toolBar.add(l);
        toolBar.add(refreshCombo);
        toolBar.addSeparator();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setBounds(10, 10, 400, 300);

        panel.add(toolBar, BorderLayout.NORTH);

        // Datenzeilen aufbereiten
        setDisplay();
        scrollPane.setViewportView(table);
        panel.add(scrollPane, BorderLayout.CENTER);

        getContentPane().add(panel);
        // Same concatenation as the parent's map key; a different order would leave the closed
        // window in the parent's map.
        hashKey = itemName + groupName;
    }

    /**
     * Updated aus dem Parent heraus
     */
    public void setDisplay() {
        // populate refills data in place and fires no model event, so the table is set into the
        // viewport again after each refill.
        populate();
        scrollPane.setViewportView(table);
    }

    public void refreshSession(MDGSession s) {
        // Looks the item up again by its stored group and name, since the previous object belongs
        // to the old handler.
        handler = s.getStatsHandler();
        item = handler.getItem(item.group, item.name);
        setDisplay();
    }

    public void close() {
        handler = null;
    }

    /**
     * With historyLength 3 and two intervals the grid has a header row of three cells and eight
     * rows of three cells each: the row name from what2Name followed by one formatted value per
     * interval.
     */
    public void populate() {
        data.clear();
        if (item != null) {
            Vector dataRow = new Vector();
            // An empty HeaderCell sits above the row-name column so the header row lines up with
            // the data rows.
            dataRow.addElement(new HeaderCell(""));
            for (int i = 0; i < handler.historyIntervallStrings.length; i++) {
                dataRow.addElement(new HeaderCell(handler.historyIntervallStrings[i]));
            }
            data.addElement(dataRow);

            for (int j = 0; j < handler.historyLength + 5; j++) {
                Vector dRow = new Vector();
                dRow.addElement(handler.what2Name(j));
                for (int i = 0; i < handler.historyIntervalls.length; i++) {
                    dRow.addElement(item.getFormattedValue(i, j)); // die Daten
                }
                data.addElement(dRow);
            }
        } else {

            // A single one-cell row keeps the model from reporting zero columns when the item does
            // not exist.
            Vector dataRow = new Vector();
            dataRow.addElement("No StatsItem found");
            data.addElement(dataRow);

        }
    }

    /**
     * Selecting an index fires the RefreshListener of this window's combo.
     */
    public void setSelectedRefresh(int index) {
        refreshCombo.setSelectedIndex(index);
    }

    public String getHashKey() {
        return hashKey;
    }

    public String toString() {
        return ("StatsItemFrame:" + getHashKey());
    }

    static Vector getData(StatsItemFrame frame) {
        return frame.data;
    }

    static JComboBox getRefreshCombo(StatsItemFrame frame) {
        return frame.refreshCombo;
    }

    static int getRefreshIndex(StatsItemFrame frame) {
        return frame.refreshIndex;
    }

    static StatisticsComponent getParent(StatsItemFrame frame) {
        return frame.parent;
    }

    static int setRefreshIndex(StatsItemFrame frame, int index) {
        return frame.refreshIndex = index;
    }

    static TableHeaderRenderer getHeaderRenderer(StatsItemFrame frame) {
        return frame.headerRenderer;
    }

    static AlternatingCellRenderer getCellRenderer(StatsItemFrame frame) {
        return frame.cellRenderer;
    }

    class RefreshListener implements ActionListener {

        private final StatsItemFrame frame;

        RefreshListener() {
            this.frame = StatsItemFrame.this;
        }

        /**
         * Maps the index to the same milliseconds as convertSleep: 0 is Long.MAX_VALUE, 1 is
         * 10000, 2 is 60000. The global index is stored first, because setItemRefresh copies it
         * into every open window.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == StatsItemFrame.getRefreshCombo(frame)) {
                int nextIndex = StatsItemFrame.getRefreshCombo(frame).getSelectedIndex();

                if (nextIndex != StatsItemFrame.getRefreshIndex(frame)) {
                    StatsItemFrame.getParent(frame).globalStatsItemFrameRefreshIndex = (nextIndex);

                    switch (nextIndex) {
                        case 0:
                            StatsItemFrame.getParent(frame).setItemRefresh(Long.MAX_VALUE);
                            break;
                        case 1:
                            StatsItemFrame.getParent(frame).setItemRefresh(10000);
                            break;
                        case 2:
                            StatsItemFrame.getParent(frame).setItemRefresh(60000);
                            break;
                    }
                    // The own index is updated only after the parent has been changed.
                    StatsItemFrame.setRefreshIndex(frame, nextIndex);
                }
            }
        }
    }

    /**
     * Marks header cells by type so the table can give them the header renderer; toString supplies
     * the text shown.
     */
    class HeaderCell {
        private String value;
        private final StatsItemFrame frame;

        public HeaderCell(String value) {
            this.frame = StatsItemFrame.this;
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    class SingleItemTable extends JTable {
        private final StatsItemFrame frame;

        SingleItemTable() {
            this.frame = StatsItemFrame.this;
        }

        /**
         * Chooses the renderer per cell by value type, so it works for every column class;
         * HeaderCell values get the header renderer and all others the alternating one.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (getValueAt(row, column) instanceof HeaderCell) {
                return StatsItemFrame.getHeaderRenderer(frame);
            } else {
                return StatsItemFrame.getCellRenderer(frame);
            }
        }
    }

}
