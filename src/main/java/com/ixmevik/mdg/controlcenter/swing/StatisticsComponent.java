/*
 * Shows the statistics of the current session in a tab: a toolbar of group, reset, refresh,
 * resolution and history-depth controls above a table that is rebuilt from scratch on each change,
 * plus a status bar. Two CCThread updaters call back into threadCall, one to rebuild the table and
 * one to refresh the open single-item windows, which are kept in a map keyed by item name plus
 * group name. refreshSession must run before anything is shown, since the handler and session it
 * stores feed every combo and table. The inner controller and window listener reach the private
 * fields through the static accessors.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.CCThread;
import com.ixmevik.mdg.controlcenter.CCThreadable;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.stats.StatsGroup;
import com.ixmevik.stats.StatsHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * This control center tab shows all gathered statistic informations
 * see refreshSession() for getData/processing of data
 */
public class StatisticsComponent extends JPanel implements CCComponent, CCThreadable {

    /* Sleep values to select from */
    protected static final String[] REFRESH_LABELS = {"Off", "10s", "1min"};
    /**
     * Size of each single-item window placed by openItem, and the margin used when checking that a
     * cascaded window still fits on screen.
     */
    protected static final int STATS_ITEM_FRAME_WIDTH = 300;
    protected static final int STATS_ITEM_FRAME_HEIGHT = 300;

    private JScrollPane statsScrollPane;
    private StatsTable statsTable;

    private JToolBar toolBar;
    private JButton resetButton;
    private JLabel refreshLabel;
    private JComboBox refreshCombo;
    private JLabel historyDepthLabel;
    private JComboBox historyCombo, resolutionCombo, groupCombo;
    private StatsController controller;

    private MDGSession session;
    /**
     * Selected indices of the history and resolution combos. They are -1 until refreshSession
     * fills the combos, because at construction the combos are empty.
     */
    private int historyIndex, resolutionIndex;

    private StatsHandler handler;

    private CCThread updater;
    private CCThread itemUpdater;

    /**
     * Open single-item windows, keyed by itemName + groupName; the same string is the frame's
     * hashKey, which the close listener uses to remove the entry.
     */
    private Hashtable itemFrames = new Hashtable();

    protected TimeStatusBar statusBar;

    // values for "newly opened item frames" to last chosen
    protected int globalStatsItemFrameRefreshIndex = 0;
    /**
     * Top-left corner of the last opened item window, advanced by openItem to cascade new windows.
     */
    protected int globalStatsItemFrameLastX = 0;
    protected int globalStatsItemFrameLastY = 0;
    protected int screenWidth;
    protected int screenHeight;

    private StatsItemFrameListener frameListener = new StatsItemFrameListener();

    /**
     * Construction runs before any session exists, so the populate methods return early and the
     * combos stay empty until refreshSession.
     */
    public StatisticsComponent() {
        controller = new StatsController(this);
        ControlCenterSwingFrame.setEnvironment(this);

        setLayout(new BorderLayout());
        toolBar = new JToolBar();
        statsScrollPane = new JScrollPane();

        toolBar.setFloatable(false);
        ControlCenterSwingFrame.setEnvironment(toolBar);
        ControlCenterSwingFrame.setEnvironment(statsScrollPane);

        buildToolBar(toolBar);
        selectDefaultResolution();
        selectDefaultHistory();

        statusBar = new TimeStatusBar();

        add(toolBar, BorderLayout.NORTH);
        add(statsScrollPane, BorderLayout.CENTER);

        add(statusBar, BorderLayout.SOUTH);

        // Both updaters start with Long.MAX_VALUE, the value convertSleep gives for "Off"; the
        // controller and setItemRefresh later set the real intervals.
        updater = new CCThread(this, Long.MAX_VALUE);
        updater.start();
        itemUpdater = new CCThread(this, Long.MAX_VALUE);
        itemUpdater.start();

        // Screen size is read once and bounds the cascading in openItem.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        screenWidth = (int) dim.getWidth();
        screenHeight = (int) dim.getHeight();
    }

    /**
     * Every combo and the reset button report to the one controller, which tells them apart by
     * event source.
     */
    private void buildToolBar(JToolBar toolBar) {
        groupCombo = new JComboBox();
        ControlCenterSwingFrame.setEnvironment(groupCombo);
        groupCombo.addActionListener(controller);
        toolBar.add(groupCombo);
        toolBar.addSeparator();
        resetButton = new JButton("Reset");
        ControlCenterSwingFrame.setEnvironment(resetButton);
        resetButton.setForeground(ControlCenterFrame.RED);
        resetButton.addActionListener(controller);
        toolBar.add(resetButton);
        toolBar.addSeparator();
        refreshLabel = new JLabel("Refresh:");
        ControlCenterSwingFrame.setEnvironment(refreshLabel);
        toolBar.add(refreshLabel);
        refreshCombo = new JComboBox(REFRESH_LABELS);
        ControlCenterSwingFrame.setEnvironment(refreshCombo);
        refreshCombo.addActionListener(controller);
        toolBar.add(refreshCombo);
        toolBar.addSeparator();
        JLabel resolutionLabel = new JLabel("Resolution:");
        ControlCenterSwingFrame.setEnvironment(resolutionLabel);
        toolBar.add(resolutionLabel);
        resolutionCombo = new JComboBox();
        populateResolutionCombo();
        ControlCenterSwingFrame.setEnvironment(resolutionCombo);
        resolutionCombo.addActionListener(controller);
        toolBar.add(resolutionCombo);
        toolBar.addSeparator();
        historyDepthLabel = new JLabel("History Depth:");
        ControlCenterSwingFrame.setEnvironment(historyDepthLabel);
        toolBar.add(historyDepthLabel);
        historyCombo = new JComboBox();
        populateHistoryCombo();
        ControlCenterSwingFrame.setEnvironment(historyCombo);
        historyCombo.addActionListener(controller);
        toolBar.add(historyCombo);
    }

    private void populateHistoryCombo() {
        if (handler == null) return;
        // One entry per history slot plus five summary entries, each named as its row by
        // StatsHandler.what2Name. With historyLength 3 the list is 0, 1, 2, Max, Min, TMax, TMin,
        // Total. The table shows the rows up to and including the selected one.
        historyCombo.removeAllItems();
        // The loop bound is cast because historyLength is added to the five summary rows.
        for (int i = 0; i < (int) handler.historyLength + 5; i++)
            historyCombo.addItem(handler.what2Name(i));
    }

    /**
     * Index 2 is the default when it exists; with fewer items the current selection, or -1 for an
     * empty combo, is kept.
     */
    private void selectDefaultHistory() {
        if (historyCombo.getItemCount() > 2) {
            historyCombo.setSelectedIndex(2);
        }
        historyIndex = historyCombo.getSelectedIndex();
    }

    /**
     * populate StatsGroup - selection
     */
    private void populateGroupCombo() {
        groupCombo.removeAllItems();

        // Group names appear in the order of handler.statsGroups; updateTable passes the selected
        // name on as a string.
        for (int i = 0; i < handler.statsGroups.size(); i++) {
            StatsGroup sg = (StatsGroup) handler.statsGroups.elementAt(i);
            groupCombo.addItem(sg.name);
        }
    }

    private void populateResolutionCombo() {
        if (handler == null) return;
        // Offers the levels 0 through maxDetails; with maxDetails 6 the combo holds "0" to "6" and
        // the default index 4 selects "4".
        String[] items = new String[handler.maxDetails + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = i + "";
        }
        resolutionCombo.removeAllItems();
        for (int i = 0; i < items.length; i++)
            resolutionCombo.addItem(items[i]);
    }

    private void selectDefaultResolution() {
        // The default level 4 applies only when the combo has at least five entries; otherwise the
        // current selection is kept.
        if (resolutionCombo.getItemCount() > 4) {
            resolutionCombo.setSelectedIndex(4);
        }
        resolutionIndex = resolutionCombo.getSelectedIndex();
    }

    /**
     * Setzt das Refreshintervall der Einzelitems
     */
    public void setItemRefresh(long interval) {
        if (itemUpdater.getSleep() != interval)
            itemUpdater.setSleep(interval);

        Enumeration en = itemFrames.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            StatsItemFrame sif = (StatsItemFrame) itemFrames.get(key);
            sif.setSelectedRefresh(globalStatsItemFrameRefreshIndex);
        }
    }

    /**
     * Window gets closed
     */
    public void close() {
        // Stops both updaters and the status bar clock; the item windows are not disposed here.
        updater.destroy();
        itemUpdater.destroy();
        statusBar.destroy();
    }

    /**
     * ist der periodische Updater für das Informationsfüllen...
     */
    public void threadCall(CCThread source) {
        if (source == itemUpdater) {
            Enumeration en = itemFrames.keys();
            while (en.hasMoreElements()) {
                StatsItemFrame sif = (StatsItemFrame) itemFrames.get(en.nextElement());
                sif.setDisplay();
            }

        } else {
            updateTable();
        }

    }

    /**
     * Erzeugt das angeforderte StatsItem in eigenem Fenster
     */
    public void openItem(String itemName, String groupName) {

        // A second request for an already open item does nothing, so each item and group pair has
        // at most one window.
        if (!itemFrames.containsKey(itemName + groupName)) {     //Schauen ob schon geöffnet
            StatsItemFrame sif = new StatsItemFrame(this, handler, groupName, itemName);
            itemFrames.put(itemName + groupName, sif);

            //Positionierung
            if (screenHeight > (globalStatsItemFrameLastY + STATS_ITEM_FRAME_HEIGHT + 10) && screenWidth > (globalStatsItemFrameLastX + STATS_ITEM_FRAME_WIDTH + 10)) {
                globalStatsItemFrameLastX += 10;
                globalStatsItemFrameLastY += 10;
            } else {
                globalStatsItemFrameLastX = 20;
                globalStatsItemFrameLastY = 10;
            }

            sif.setBounds(globalStatsItemFrameLastX, globalStatsItemFrameLastY, STATS_ITEM_FRAME_WIDTH, STATS_ITEM_FRAME_HEIGHT);

            // The close listener is added after show, and the shared refresh index is applied last
            // so the window's combo matches the others.
            sif.show();
            sif.addWindowListener(frameListener);
            sif.setSelectedRefresh(globalStatsItemFrameRefreshIndex);
        }

    }

    /**
     * Turns a refresh label into milliseconds: "10s" is 10000, "1min" is 60000, and "Off" or any
     * other text is Long.MAX_VALUE.
     */
    protected static final long convertSleep(String str) {
        if (str.equals(REFRESH_LABELS[1])) {
            return 10000;
        } else if (str.equals(REFRESH_LABELS[2])) {
            return 60000;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Builds a new table for each call instead of updating the old one; without a session it does
     * nothing. The history index is passed plus one, so the default index 2 becomes 3.
     */
    public void updateTable() {
        if (session == null)
            return;
        String group = (String) groupCombo.getSelectedItem();
        statsTable = new StatsTable(this, session, historyIndex + 1, resolutionIndex, group);
        statsScrollPane.setViewportView(statsTable);
    }

    public String toString() {
        return ("StatisticsComponent");
    }

    /**
     * A null session is ignored and keeps the old one. Without a handler only the session and
     * handler fields change and the controls keep their old content.
     */
    public void refreshSession(MDGSession s) {
        if (s == null) return;
        session = s;
        handler = session.getStatsHandler();
        if (handler == null) {
            if (Log.isWarnEnabled())
                Log.warn("StatisticsComponent cannot setGroupBoxItems");
            return;
        }
        // Fill all constant content
        populateGroupCombo();
        populateResolutionCombo();
        populateHistoryCombo();
        selectDefaultResolution();
        selectDefaultHistory();
        // lastInit is formatted as a millisecond timestamp, and reset through handler.init is the
        // only call in view that changes it.
        statusBar.setText("Running Since: " + new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss").format(new Date(handler.lastInit)));

        updateTable();

        // close all frames that might still be open
        Enumeration en = itemFrames.keys();
        while (en.hasMoreElements()) {
            StatsItemFrame sif = (StatsItemFrame) itemFrames.remove(en.nextElement());
            sif.dispose();
        }
    }

    static JComboBox getRefreshCombo(StatisticsComponent component) {
        return component.refreshCombo;
    }

    static CCThread getUpdater(StatisticsComponent component) {
        return component.updater;
    }

    static JComboBox getHistoryCombo(StatisticsComponent component) {
        return component.historyCombo;
    }

    static int setHistoryIndex(StatisticsComponent component, int index) {
        return component.historyIndex = index;
    }

    static JComboBox getResolutionCombo(StatisticsComponent component) {
        return component.resolutionCombo;
    }

    static int setResolutionIndex(StatisticsComponent component, int index) {
        return component.resolutionIndex = index;
    }

    static JButton getResetButton(StatisticsComponent component) {
        return component.resetButton;
    }

    static MDGSession getSession(StatisticsComponent component) {
        return component.session;
    }

    static JComboBox getGroupCombo(StatisticsComponent component) {
        return component.groupCombo;
    }

    static Hashtable getItemFrames(StatisticsComponent component) {
        return component.itemFrames;
    }

    /**
     * Handles all toolbar actions: refresh changes the table updater's interval, history and
     * resolution store the new index before rebuilding, reset reinitialises the session's handler,
     * and a group change only rebuilds.
     */
    class StatsController implements ActionListener {

        private final StatisticsComponent component;

        public StatsController(StatisticsComponent statisticscomponent) {
            this.component = StatisticsComponent.this;
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == StatisticsComponent.getRefreshCombo(component)) {
                StatisticsComponent.getUpdater(component).setSleep(StatisticsComponent.convertSleep((String) StatisticsComponent.getRefreshCombo(component).getSelectedItem()));
            } else if (e.getSource() == StatisticsComponent.getHistoryCombo(component)) {
                StatisticsComponent.setHistoryIndex(component, StatisticsComponent.getHistoryCombo(component).getSelectedIndex());
                component.updateTable();
            } else if (e.getSource() == StatisticsComponent.getResolutionCombo(component)) {
                StatisticsComponent.setResolutionIndex(component, StatisticsComponent.getResolutionCombo(component).getSelectedIndex());
                component.updateTable();
            } else if (e.getSource() == StatisticsComponent.getResetButton(component)) {
                // The handler is fetched again from the session rather than taken from the field;
                // with no session or handler the reset does nothing.
                StatsHandler handler = null;
                if (StatisticsComponent.getSession(component) != null) {
                    handler = StatisticsComponent.getSession(component).getStatsHandler();
                }
                if (handler != null) {
                    handler.init();
                    component.updateTable();
                }
            } else if (e.getSource() == StatisticsComponent.getGroupCombo(component)) {
                component.updateTable();
            }
        }
    }


    /**
     * Removes an item window from the map once it has closed, so openItem can open it again later.
     */
    class StatsItemFrameListener extends WindowAdapter {

        private final StatisticsComponent component;

        StatsItemFrameListener() {
            this.component = StatisticsComponent.this;
        }

        /**
         * windowClosed fires after disposal, which the frames' DISPOSE_ON_CLOSE setting causes
         * when the user closes them.
         */
        public void windowClosed(WindowEvent e) {
            Object source = e.getSource();
            if (source instanceof StatsItemFrame) {
                StatsItemFrame sif = (StatsItemFrame) source;
                StatisticsComponent.getItemFrames(component).remove(sif.getHashKey());
            }
        }
    }

}
