package com.ixmevik.log;

import com.ixmevik.exceptions.NestedParseException;
import com.ixmevik.property.PropertyGetter;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sets up logging from a setup string.
 * <p>
 * Level setup (levelSetup, and the part of LOG before the first ';'): entries separated by ',',
 * each either a level, which sets the root and makes every named logger follow it, or
 * name=level, which sets the level of one logger. A level is a name (OFF, ERROR, WARN, ACCT, INFO,
 * INFO2, DEBUG, TRACE, TRACE2) or its number 0-8. Example: "WARN,mdg=DEBUG,push=ERROR".
 * <p>
 * LOG setup (propertySetup): levels;appender;appender... Each appender is
 * Class[:argument], where a Class without a package is taken from com.ixmevik.log and the
 * argument goes to its String constructor; most appenders read it as
 * appenderPart[|Formatter[:argument]]. Appenders without a String constructor
 * (StringBufferAppender, WriterAppender) take an int or nothing before the '|'. If appenders are
 * given, they replace all appenders of the root logger. Example:
 * "INFO;FileAppender:app.log|PatternDrivenFormatter:#D(HH:mm:ss )#L([I: L])#M( *)".
 */
public class Setup {

    private Setup() {
    }

    /**
     * Sets logger levels from spec, e.g. "INFO", "4" or "ERROR,mdg=DEBUG".
     * @throws NestedParseException for an unknown level.
     */
    public static void levelSetup(String spec) {
        for (StringTokenizer st = new StringTokenizer(spec, ","); st.hasMoreTokens();) {
            String entry = st.nextToken().trim();
            int eq = entry.indexOf('=');
            if (eq >= 0) {
                Logger.getLogger(entry.substring(0, eq).trim()).setLevel(Level.getLevel(entry.substring(eq + 1).trim()));
            } else if (entry.length() > 0) {
                Logger.getRoot().setLevel(Level.getLevel(entry));
                for (Enumeration e = Logger.getAllNames(); e.hasMoreElements();)
                    Logger.getLogger((String) e.nextElement()).setLevel(null);
            }
        }
    }

    /**
     * Sets up logging from the property LOG of props; does nothing when it is missing or empty.
     * @throws NestedParseException if a level is unknown or an appender or formatter cannot be
     *         created. The logging set up before stays unchanged then.
     */
    public static void propertySetup(PropertyGetter props) {
        String setup = props.getProperty(LogProperties.LOG, props);
        if (setup == null || setup.trim().length() == 0)
            return;
        if (Logger.log.isDebugEnabled())
            Logger.log.debug("LOG setup from " + props.getLogName() + ": " + setup);
        int i = setup.indexOf(';');
        Vector appenders = new Vector();
        for (StringTokenizer st = new StringTokenizer(i < 0 ? "" : setup.substring(i + 1), ";"); st.hasMoreTokens();) {
            String item = st.nextToken();
            if (item.trim().length() > 0)
                appenders.addElement(create(item, Appender.class));
        }
        levelSetup(i < 0 ? setup : setup.substring(0, i));
        for (int n = 0; n < appenders.size(); n++) {
            if (n == 0)
                Logger.getRoot().setAppender((Appender) appenders.elementAt(n));
            else
                Logger.getRoot().addAppender((Appender) appenders.elementAt(n));
            if (Logger.log.isDebugEnabled())
                Logger.log.debug("root appender: " + appenders.elementAt(n));
        }
    }

    /**
     * Sets the level of the logging system's own logger (Logger.log).
     */
    public static void enableLogLog(Level level) {
        Logger.log.setLevel(level);
    }

    /**
     * Creates an appender or formatter from "Class[:argument]" (or "Class|formatter" for an
     * appender without a String constructor).
     * @throws NestedParseException if it cannot be created or is not of the given type.
     */
    static Object create(String spec, Class type) {
        int i = 0;
        while (i < spec.length() && spec.charAt(i) != ':' && spec.charAt(i) != AppenderBase.FORMATTER_SEPARATOR)
            i++;
        String className = spec.substring(0, i).trim();
        String arg = i == spec.length() ? null : spec.substring(spec.charAt(i) == ':' ? i + 1 : i);
        if (className.indexOf('.') < 0)
            className = "com.ixmevik.log." + className;
        try {
            Class c = Class.forName(className);
            if (arg == null)
                return type.cast(c.getConstructor().newInstance());
            try {
                return type.cast(c.getConstructor(String.class).newInstance(arg));
            }
            catch (NoSuchMethodException e) {
                // no String constructor: an int argument or none, then the formatter part
                int f = arg.indexOf(AppenderBase.FORMATTER_SEPARATOR);
                String a = (f < 0 ? arg : arg.substring(0, f)).trim();
                Object o = a.length() == 0 ? c.getConstructor().newInstance()
                                           : c.getConstructor(int.class).newInstance(Integer.valueOf(a));
                if (f >= 0)
                    ((Appender) o).setFormatter((Formatter) create(arg.substring(f + 1), Formatter.class));
                return type.cast(o);
            }
        }
        catch (InvocationTargetException e) {
            throw new NestedParseException("Cannot create " + spec, e.getTargetException());
        }
        catch (NestedParseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new NestedParseException("Cannot create " + spec, e);
        }
    }
}
