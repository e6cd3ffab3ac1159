package com.ixmevik.mdg.controlcenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
* This is a super class for all different implemetations of ControlCenter Frames.
* It contains constants, which are needed by all implementations.
*/

public abstract class ControlCenterFrame {

    /** Static constant for the color white. */
    public static final Color WHITE = Color.decode("#fbfbfb");
    
    /** Static constant for the color red. */
    public static final Color RED = Color.decode("#E91616");
    
    /** Static constant for the color black. */
    public static final Color BLACK = Color.decode("#303A39");
    
    /** Static constant for the color green. */
    public static final Color GREEN = Color.decode("#04842C");
    
    /** Static constant for the color light gray. */
    public static final Color LIGHTGRAY = Color.decode("#f0f0f0");
    
    /** Static constant for the color dark gray. */
    public static final Color DARKGRAY = Color.decode("#c0c0c0");
    
    /** Static constant for the color gray. */
    public static final Color GRAY = Color.decode("#d0d0d0");
    
    /** Static constant for the color blue. */
    public static final Color BLUE = Color.decode("#2f4254");
    
    /** Static constant for the color light blue. */
    public static final Color LIGHTBLUE = Color.decode("#a9e9f9");
    
    /** Static constant for the color orange. */
    public static final Color ORANGE = Color.decode("#e45634");
    
    /** Static constant for the font standard. */
    public static final Font STANDARD_FONT = new Font("Monospaced", Font.PLAIN, 12);
    
    /** Static constant for the font bold. */
    public static final Font BOLD_FONT = new Font("SansSerif", Font.BOLD, 11);
    
    /** Static constant for the font small. */
    public static final Font SMALL_FONT = new Font("SansSerif", Font.PLAIN, 9);
    
    /** Static constant for the font mono. */
    public static final Font MONO_FONT = new Font("Monospaced", Font.PLAIN, 12);
    
    /** Constant for the title in every Control Center session tab. */
    public static final String SESSIONS = "Sessions";

    /** Constant for the title in every Control Center system tab. */
    public static final String SYSTEM = "System";
    
    /** Constant for the title in every Control Center logging tab. */
    public static final String LOGGING = "Logging";    
    
    /** Constant for the title in every Control Center logging setup tab. */
    public static final String LOGGING_SETUP = "Logging Setup";

    /** Constant for the title in every Control Center config tab. */
    public static final String CONFIG = "Config";

    /** Constant for the title in every Control Center statistics tab. */
    public static final String STATISTICS = "Statistics";
 
    /** Constant for the title in every Control Center objects tab. */
    public static final String OBJECTS = "Objects";

    /** Constant for the title in every Control Center state tab. */
    public static final String STATE = "Session State";
    
    /** Static constant for the system line seperator. */
    final static public String LS = System.getProperty("line.separator");

   /* Static AWT-utility methods used by the Control Center. */ 
    /**
     * Appends whitespace to <b>value</b>, so that it's length equals <b>size</b>. If <b>value</b> 
     * already contains more chars, it is cut after <b>size</b> chars.
     * 
     * @param value The string to tabulate.
     * @param size The size the new string should contain.
     */
    public static final String getTabbedText(String value, int size) {
        // Pads with spaces or truncates to exactly size chars, e.g. ("ab", 5) gives "ab   " and
        // ("abcdef", 3) gives "abc". A null value throws NullPointerException, and a negative size
        // makes substring throw.
        String newValue;
        int length = value.length();
        
        if (length > size) {
            newValue = value.substring(0, size);
        } else {
            int fill = size - length;
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < fill; i++) {
                s.append(" ");
            }
            newValue = value + s.toString();
        }

        return newValue;
    }

    /**
     * Appends row to <b>row</b> once per missing char, so that a single-char row ends up with 
     * length <b>size</b>. If <b>row</b> already contains more chars, it is cut after <b>size</b> chars.
     * 
     * @param row The string to tabulate.
     * @param size The size the new string should contain.
     */
    public static final String getTabbedRow(String row, int size) {
        // The whole row is appended once per missing char, so only a one-char row reaches exactly
        // size. ("-", 100) gives 100 dashes, but ("ab", 4) gives "ababab".
        String newValue;
        int length = row.length();
        
        if (length > size) {
            newValue = row.substring(0, size);
        } else {
            int fill = size - length;
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < fill; i++) {
                s.append(row);
            }
            newValue = row + s.toString();
        }

        return newValue;
    }

    /**
     * Sets Color and Font on Component c.
     * 
     * @param c The component to adapt.
     */
    public static void setEnvironment(Component c) {
        // Shared look for every Control Center widget: blue text on near-white, monospaced 12pt.
        // Callers override the font afterwards where needed.
        c.setForeground(BLUE);
        c.setBackground(WHITE);
        c.setFont(STANDARD_FONT);
    }

    /**
     * Constrains component c in container cont at cell x,y with the given constraints. Insets
     * are only set if their sum is positive.
     * 
     * @param cont The Container to add <b>c</b> to; it must use a GridBagLayout.
     * @param c The Component to constrain.
     * @param x The gridx used for <b>c</b> in <b>cont</b>.
     * @param y The gridy used for <b>c</b> in <b>cont</b>.
     * @param width The gridwidth used for <b>c</b> in <b>cont</b>.
     * @param height The gridheight used for <b>c</b> in <b>cont</b>.
     * @param fill The fill used for <b>c</b> in <b>cont</b>.
     * @param anchor The anchor used for <b>c</b> in <b>cont</b>.
     * @param weightx The weightx used for <b>c</b> in <b>cont</b>.
     * @param weighty The weighty used for <b>c</b> in <b>cont</b>.
     * @param top The top inset used for <b>c</b> in <b>cont</b>.
     * @param left The left inset used for <b>c</b> in <b>cont</b>.
     * @param bottom The bottom inset used for <b>c</b> in <b>cont</b>.
     * @param right The right inset used for <b>c</b> in <b>cont</b>.
     */
    public static void constrain(Container cont, Component c, int x, int y, 
        int width, int height, int fill, int anchor, double weightx, double weighty, 
        int top, int left, int bottom, int right) {
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx; 
        gbc.weighty = weighty;
        
        // Insets stay at the GridBagConstraints default of none unless the four values sum above
        // zero. (1, 1, 1, 1) sums to 4 and is applied, but (-2, 1, 0, 0) sums to -1 and is
        // dropped.
        int insetSum = top + left + bottom + right;
        if (insetSum > 0) {
            gbc.insets = new Insets(top, left, bottom, right);
        }

        ((GridBagLayout)cont.getLayout()).setConstraints(c, gbc);
        // cont must use a GridBagLayout; otherwise the cast above throws ClassCastException and c
        // is never added.
        cont.add(c);
    }
}
