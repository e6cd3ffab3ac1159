package com.ixmevik.util;

import com.ixmevik.islog.Log;

import java.awt.Cursor;
import java.awt.Font;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Contains static values shared by many classes.
 */

public final class Global {

  // will tell if we are running java 1.1
  private static boolean java11 = true;

  static {
    // If the version property is missing, java11 keeps its default of true.
    String version = Global.javaVersion();
    if (version != null) {
      java11 = version.startsWith("1.1");
    }
  }

  /** Text for empty values */
  public static String NA = "n/a"; //$NON-NLS-1$
  // Locales
  public static final Locale spanishLocale = new Locale("es", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  public static final Locale portugueseLocale = new Locale("pt", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  public static final Locale chLocale = new Locale("ch", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  public static final Locale dutchLocale = new Locale("nl", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final Locale greekLocale = new Locale("el", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final Locale romanianLocale = new Locale("ro", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final Locale russianLocale = new Locale("ru", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static final Locale arabicLocale = new Locale("ar", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  /**
   * Java uses "in" as the language code for Indonesian.
   */
  public static final Locale indonesianLocale = new Locale("in", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  public static Runtime runtime = Runtime.getRuntime();
  public static Font defaultFont = new Font("Arial", Font.BOLD, 11); //$NON-NLS-1$

  public static String colonSeparator = ":"; //$NON-NLS-1$
  public static String dotSeparator = "."; //$NON-NLS-1$

  public static int unitMode = 1;

  // Shared cursors
  public static final Cursor handCursor = createCursor(Cursor.HAND_CURSOR);
  public static final Cursor defaultCursor = createCursor(Cursor.DEFAULT_CURSOR);
  public static final Cursor moveCursor = createCursor(Cursor.MOVE_CURSOR);
  public static final Cursor waitCursor = createCursor(Cursor.WAIT_CURSOR);
  /**
   * Static initializers run in textual order, and the block below logs through this field. It must
   * stay above that block, or log is still null there.
   */
  static Log log= Log.getLog("is");
  
  public static final Cursor createCursor(int type) {
	return new Cursor(type);
  }
  
  public static String javaVersion() {
    return System.getProperty("java.version");
  }
  
  // Number separators
  private static char decimalSeparator, millSeparator;

  private static int decimalDigits = 2;

  /** Number formatter */
  public static NumberFormat numberFormat;
  private static DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();

  private static int unsetIndex = -1;
  static {
    // Both fraction limits are 0, so this format shows whole numbers only, using default locale
    // symbols.
    numberFormat = NumberFormat.getInstance();
    numberFormat.setMinimumFractionDigits(0);
    numberFormat.setMaximumFractionDigits(0);
  }
  public static boolean separatorsEnabled = true;

    static {
      // Default number format
      decimalSymbols = new DecimalFormatSymbols();
	  // Passing true also derives the mill separator from the locale's decimal separator.
	  setDecimalSeparator(decimalSymbols.getDecimalSeparator(), true);
	}

  /**
   * Set decimal separator character
   * @param decimalSeparatorChar the character
   * @param setMillSep whether the mill separator should be set too
   */
  public static void setDecimalSeparator(char decimalSeparatorChar, boolean setMillSep) {
    log.info("setting decimal separator to "+decimalSeparatorChar);
    decimalSeparator = decimalSeparatorChar;
    if (setMillSep) {
      // Example: ',' gives '.', and '.' gives ','. Any other character, such as ' ', gives '.'.
      setMillSeparator(decimalSeparator == '.' ? ',' : '.');
    }
  }

  /**
   * Return mill separator character
   * @return the mill separator character
   */
  public static char getMillSeparator() {
    return millSeparator;
  }

  /**
   * Set mill separator character
   * @param millSeparatorChar the character
   */
  public static void setMillSeparator(char millSeparatorChar) {
	log.info("setting mill separator to "+millSeparatorChar);
	millSeparator = millSeparatorChar;
  }
}
