/*
 * Exercises the Swing frame of the control center and each of its tab components against sessions
 * from StandIn, mostly by building a component alone and reading its table model or text. One
 * session is logged in once per class in login and shared by all tests; tests that need more
 * sessions open and close their own. row and columnOf find a row by the string in a column and a
 * column by its header name, and button finds an AbstractButton by its text. Tests that open
 * windows call needDisplay first, and GUI actions run on the event thread through Gui.edt.
 */
package com.ixmevik.mdg.controlcenter.swing;

import static com.ixmevik.mdg.controlcenter.Gui.edt;
import static com.ixmevik.mdg.controlcenter.Gui.find;
import static com.ixmevik.mdg.controlcenter.Gui.frame;
import static com.ixmevik.mdg.controlcenter.Gui.needDisplay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmevik.log.FileAppender;
import com.ixmevik.log.Level;
import com.ixmevik.log.Log;
import com.ixmevik.log.Logger;
import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;
import com.ixmevik.mdg.controlcenter.CCFrame;
import com.ixmevik.mdg.controlcenter.MDGControlCenter;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Swing frame of the control center and its tabs, on a session of the stand-in.
 */
public class SwingControlCenterTest {
  /**
   * Set once in login and shared by every test; no test closes it.
   */
  static MDGSession session;

  /**
   * Gives each test a fresh directory, used below as user.home so the log file lands there.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void login() throws Exception {
    session = StandIn.session();
  }

  /**
   * Cells are compared through String.valueOf, so non-string values match by their text and a null
   * cell reads as "null".
   */
  static int row(TableModel m, int col, String value) {
    for (int r = 0; r < m.getRowCount(); r++)
      if (value.equals(String.valueOf(m.getValueAt(r, col))))
        return r;
    // No matching row gives -1.
    return -1;
  }

  /**
   * Returns null when no button has that text.
   */
  static AbstractButton button(java.awt.Component root, String text) {
    return find(AbstractButton.class, root, b -> text.equals(b.getText()));
  }

  @Test(timeout = 30000)
  public void launchShowsTheTabsAndChoosingASessionRefreshesThemAndTheTitle() throws Exception {
    needDisplay();
    // A second session makes sure the combo box has an index 1 for the poll check below.
    MDGSession other = StandIn.session();
    CCFrame f = MDGControlCenter.launch();
    // The cast fails if launch picked any frame other than the Swing one.
    ControlCenterSwingFrame frame = (ControlCenterSwingFrame) f;
    try {
      JTabbedPane tabs = find(JTabbedPane.class, frame);
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < tabs.getTabCount(); i++)
        titles.add(tabs.getTitleAt(i));
      // The indexes 0, 4, 5 and 6 used below depend on this tab order.
      assertEquals(Arrays.asList("Sessions", "System", "Logging", "Logging Setup", "Config", "Statistics", "Objects",
          "Session States"), titles);
      assertEquals("Control-Center | selected: NONE", frame.getTitle());

      JComboBox box = find(JComboBox.class, tabs.getComponentAt(0));
      // The method reference is evaluated before edt runs, so a missing button throws
      // NullPointerException right here in the test thread.
      edt(button(tabs.getComponentAt(0), "refresh")::doClick);
      assertEquals("Control-Center | selected: session("
          + ((MDGSession) MDGSession.getSessions().get(box.getSelectedItem())).getID() + ")", frame.getTitle());
      // the ten-second poll refills the list and keeps the chosen session, also when it is not the first
      edt(() -> box.setSelectedIndex(1));
      String title = frame.getTitle();
      // Calls what the poll runs directly, without waiting for its timer.
      edt(() -> find(SessionComponent.class, frame).threadCall(null));
      assertEquals(1, box.getSelectedIndex());
      assertEquals(title, frame.getTitle());
      edt(() -> box.setSelectedItem(session.getIDString()));
      assertEquals("Control-Center | selected: session(" + session.getID() + ")", frame.getTitle());
      TableModel config = find(JTable.class, tabs.getComponentAt(4)).getModel();
      assertEquals("localhost", config.getValueAt(row(config, 0, "CHOST_LIST"), 1));
      assertEquals("MDG", find(JComboBox.class, tabs.getComponentAt(5)).getItemAt(0));
      // == checks that the objects tab holds the very session chosen in the combo box.
      assertTrue(find(ObjectComponent.class, tabs.getComponentAt(6)).session == session);
    } finally {
      edt(f::close);
      other.close();
    }
    assertFalse(frame.isDisplayable());
  }

  @Test
  public void systemTabListsTheSystemPropertiesByName() {
    TableModel m = find(JTable.class, new SystemComponent()).getModel();
    assertEquals(System.getProperty("java.version"), m.getValueAt(row(m, 0, "java.version"), 1));
    // Strictly increasing names mean sorted with no duplicates.
    for (int r = 1; r < m.getRowCount(); r++)
      assertTrue(m.getValueAt(r - 1, 0).toString().compareTo(m.getValueAt(r, 0).toString()) < 0);
  }

  @Test
  public void loggingTabShowsTheLogLinesAsTheyComeAndClears() throws Exception {
    LoggingComponent c = new LoggingComponent();
    // The appender is the text component inside the tab that receives log lines.
    TextAreaAppender area = find(TextAreaAppender.class, c);
    Log.error("first line for the logging tab");
    Log.error("second line for the logging tab");
    // (?s) lets .* cross line breaks, so only the order of the two lines matters.
    assertTrue(area.getText(), area.getText().matches("(?s).*ERROR root: first line.*\n.*ERROR root: second line.*"));
    edt(button(c, "clear")::doClick);
    assertEquals("", area.getText());

    // A standalone appender with scroll step 1 and a history of 100 must still show a line given
    // straight to append.
    TextAreaAppender plain = new TextAreaAppender();
    plain.setScrollStep(1);
    plain.setHistory(100);
    plain.append(Logger.getRoot(), Level.ERROR, "scrolled", null);
    assertTrue(plain.getText(), plain.getText().contains("ERROR root: scrolled"));
  }

  @Test
  public void logSetupSetsLevelsBySliderAndTableAndLogsToAFileAndBack() throws Exception {
    Level level = Logger.getRoot().getLevel();
    Logger named = Logger.getLogger("gui.setup");
    String home = System.getProperty("user.home");
    // user.home points at the temporary folder only while the component is built, and is put back
    // in finally; the log file is then looked for in that folder.
    System.setProperty("user.home", tmp.getRoot().getPath());
    LogSetupComponent c;
    try {
      c = new LogSetupComponent();
    } finally {
      System.setProperty("user.home", home);
    }
    TableModel m = find(JTable.class, c).getModel();
    try {
      // The slider works in the levels' int values; moving it sets the root level, and the table
      // then shows DEBUG for gui.setup.
      edt(() -> find(JSlider.class, c).setValue(Level.DEBUG.intValue()));
      assertEquals(Level.DEBUG, Logger.getRoot().getLevel());
      assertEquals("DEBUG", m.getValueAt(row(m, 0, "gui.setup"), 1));
      // Editing one cell sets only that logger, so the root stays at DEBUG.
      edt(() -> m.setValueAt("WARN", row(m, 0, "gui.setup"), 1));
      assertEquals(Level.WARN, named.getLevel());
      assertEquals(Level.DEBUG, Logger.getRoot().getLevel());

      // Kept to check that the second click restores this very appender object.
      Object console = Logger.getRoot().getAppender();
      JCheckBox toFile = find(JCheckBox.class, c);
      edt(toFile::doClick);
      assertTrue(Logger.getRoot().getAppender() instanceof FileAppender);
      Log.error("into the file");
      // Matches names like MDG-, then date and time with dashes in place of colons, then Z.log;
      // logs[0] throws if no file was written.
      File[] logs = tmp.getRoot().listFiles((d, n) -> n.matches("MDG-\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\dZ\\.log"));
      assertTrue(Files.readString(logs[0].toPath()).contains("ERROR [main] root: into the file"));
      edt(toFile::doClick);
      assertTrue(Logger.getRoot().getAppender() == console);
    } finally {
      // Restores the root level by name even when an assertion fails.
      Setup.levelSetup(level.getName());
    }
  }

  @Test(timeout = 20000)
  public void configTabListsTheSessionConfigSorted() throws Exception {
    ConfigComponent c = new ConfigComponent();
    c.refreshSession(session);
    TableModel m = find(JTable.class, c).getModel();
    assertEquals("localhost", m.getValueAt(row(m, 0, "CHOST_LIST"), 1));
    assertEquals("" + StandIn.port(), m.getValueAt(row(m, 0, "CPORT_LIST"), 1));
    // Unlike the system tab, equal neighbouring keys are allowed here.
    for (int r = 1; r < m.getRowCount(); r++)
      assertTrue(m.getValueAt(r - 1, 0).toString().compareTo(m.getValueAt(r, 0).toString()) <= 0);
    // Without a session the table holds only a message at row 0, column 0.
    c.refreshSession(null);
    assertEquals("no Session found", m.getValueAt(0, 0));
  }

  @Test(timeout = 30000)
  public void statisticsTabShowsGroupsByResolutionAndItemWindowsWithTheirRefresh() throws Exception {
    needDisplay();
    StatisticsComponent c = new StatisticsComponent();
    try {
      edt(() -> c.refreshSession(session));
      JComboBox groups = StatisticsComponent.getGroupCombo(c);
      assertEquals(Arrays.asList("MDG", "Cache", "Objects"),
          Arrays.asList(groups.getItemAt(0), groups.getItemAt(1), groups.getItemAt(2)));
      StatsTable t = find(StatsTable.class, c);
      // header row, then the rows up to the default depth entry "2" per item, then the closing row
      assertEquals(11, t.getRowCount());
      assertEquals("MDG|Depth|1s|requests|0|2|network", t.getValueAt(0, 0) + "|" + t.getValueAt(0, 1) + "|"
          + t.getValueAt(0, 2) + "|" + t.getValueAt(1, 0) + "|" + t.getValueAt(1, 1) + "|" + t.getValueAt(3, 1) + "|"
          + t.getValueAt(4, 0));
      // an entry shows the rows up to and including its own, labelled as it is
      int perItem = (int) session.getStatsHandler().historyLength + 4;
      for (String entry : new String[] {"TMin", "Total"}) {
        edt(() -> StatisticsComponent.getHistoryCombo(c).setSelectedItem(entry));
        // perItem++ runs inside the assertion, so the next entry is looked for one row further
        // down.
        assertEquals(entry, find(StatsTable.class, c).getValueAt(perItem++, 1));
      }

      // Cache needs resolution 1
      edt(() -> groups.setSelectedItem("Cache"));
      // At the current resolution Cache shows no rows at all.
      assertEquals(0, find(StatsTable.class, c).getRowCount());
      edt(() -> StatisticsComponent.getResolutionCombo(c).setSelectedItem("1"));
      // with "Total" chosen, hits follows the header and the historyLength + 5 rows of requests
      assertEquals("hits", find(StatsTable.class, c).getValueAt(perItem, 0).toString());

      // a click on an item name opens its window; a new window takes the refresh chosen in another
      edt(() -> {
        StatsTable s = find(StatsTable.class, c);
        // x 5 and y rowHeight + 2 fall inside row 1 of the first column, the "requests" name, as a
        // single-click release.
        s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_RELEASED, 0, 0, 5, s.getRowHeight() + 2, 1, false));
      });
      // frame waits up to 10 s for a showing window with this title.
      StatsItemFrame requests = (StatsItemFrame) frame("Watch: requests in Cache");
      JTable rows = find(JTable.class, requests);
      // One header row plus historyLength + 5 rows, the last being Total.
      assertEquals(1 + session.getStatsHandler().historyLength + 5, rows.getRowCount());
      assertEquals("Total", rows.getValueAt(rows.getRowCount() - 1, 0));
      edt(() -> find(JComboBox.class, requests).setSelectedItem("10s"));
      // Opened after 10s was chosen in the requests window, so the new window must start with 10s
      // too.
      edt(() -> c.openItem("hits", "Cache"));
      Frame hits = frame("Watch: hits in Cache");
      assertEquals("10s", find(JComboBox.class, hits).getSelectedItem());

      // moved to another session, a window shows that session's item
      MDGObject.getInstance(session, "general/quote?ID_NOTATION=20735");
      // Makes a request on the first session and updates its statistics, so the 0 below must come
      // from the other session.
      session.getStatsHandler().update();
      MDGSession other = StandIn.session();
      try {
        other.getStatsHandler().init();
        edt(() -> requests.refreshSession(other));
        assertEquals("0", rows.getValueAt(rows.getRowCount() - 1, 1));
      } finally {
        other.close();
      }

      // Refreshing the tab with a session closes both item windows.
      edt(() -> c.refreshSession(session));
      assertFalse(requests.isDisplayable() || hits.isDisplayable());
    } finally {
      c.close();
    }
  }

  @Test(timeout = 30000)
  public void objectsTabFetchesTypedRequestsInEachModeAndOpensQuotes() throws Exception {
    needDisplay();
    ObjectComponent c = new ObjectComponent();
    c.refreshSession(session);
    // before any object: the prompt, and a request without "/" has nothing to show again
    assertEquals("Please specify an MDGObject request", c.display.getValueAt(0, 0));
    edt(() -> {
      // "again" has no "/", and with no object shown yet nothing is displayed and the message
      // stays empty.
      c.inputField.setSelectedItem("again");
      c.submit.doClick();
    });
    assertEquals("", c.messageField.getText());
    String quote = "general/quote?ID_NOTATION=161766";
    edt(() -> {
      c.inputField.setSelectedItem(quote);
      c.submit.doClick();
    });
    // The message names the .csv request that was actually sent.
    assertTrue(c.messageField.getText(), c.messageField.getText().startsWith("GOT /general/quote.csv?ID_NOTATION=161766"));
    ObjectDisplay d = c.display;
    int price = columnOf(d, "PRICE");
    // The default mode shows the price with a decimal comma; raw mode below shows a point.
    assertTrue(d.getValueAt(0, price).toString().matches("\\d+,\\d\\d"));
    // raw mode, by a request without "/" that shows the current object again
    edt(() -> {
      c.displayBox.setSelectedItem("raw");
      c.inputField.setSelectedItem("again");
      c.submit.doClick();
    });
    assertTrue(c.display.getValueAt(0, price).toString().matches("\\d+\\.\\d\\d"));
    // The same object is shown again, not fetched anew.
    assertTrue(c.display.getObject() == d.getObject());
    // typed, then Enter in the editor
    edt(() -> {
      java.awt.Component editor = c.inputField.getEditor().getEditorComponent();
      c.inputField.getEditor().setItem("general/quote?ID_NOTATION=4711");
      // The Enter key press goes straight to each key listener of the editor, as a real key press
      // would.
      for (KeyListener l : editor.getKeyListeners())
        l.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    });
    assertEquals("Requested MDGObject contains no data.", c.messageField.getText());

    // the quote link of a descriptor opens the quote frame
    edt(() -> {
      c.inputField.setSelectedItem("general/descriptor?ID_NOTATION=161766");
      c.submit.doClick();
    });
    ObjectDisplay desc = c.display;
    // Cells of the QUOTE_REQUEST column are QuoteCell links.
    int link = columnOf(desc, "QUOTE_REQUEST");
    assertTrue(desc.getValueAt(0, link) instanceof ObjectDisplay.QuoteCell);
    // The release lands 2 px inside the link cell of row 0.
    edt(() -> desc.dispatchEvent(new MouseEvent(desc, MouseEvent.MOUSE_RELEASED, 0, 0,
        desc.getCellRect(0, link, true).x + 2, 2, 1, false)));
    Frame q = frame(quote);
    try {
      // The quote frame's request carries LANG and VERSION beyond the typed one.
      assertEquals("/general/quote.csv?ID_NOTATION=161766&LANG=de&VERSION=1",
          find(ObjectDisplay.class, q).getObject().getRequest().toString());
    } finally {
      // Disposed in finally so the quote window does not outlive the test.
      q.dispose();
    }
  }

  /**
   * Unlike row, a missing column fails at once with the column name as the message.
   */
  static int columnOf(JTable t, String name) {
    for (int i = 0; i < t.getColumnCount(); i++)
      if (name.equals(t.getColumnName(i)))
        return i;
    throw new AssertionError(name);
  }
}
