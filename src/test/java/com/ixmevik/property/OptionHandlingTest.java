/*
 * Exercises the property layer: a ValueContainer asks a stack of property getters in order, and
 * the first one that has a key wins. A ValueDescriptorHash in the stack supplies defaults and the
 * factory that converts each key's text to a typed value. The sources used are
 * KeyValuePairPropertyGetter, ArgvPropertyGetter, PropertiesGetter over a file and
 * HashPropertyGetter. ImmutableValueContainer is checked to freeze its values at construction, and
 * PropertiesHelp.printOptions is checked to print help only for options that have help text.
 */
package com.ixmevik.property;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionHandlingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static ValueDescriptorHash descriptors() {
        ValueDescriptorHash h = new ValueDescriptorHash("test");
        h.put("threads", new ValueDescriptor("threads", "1", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
        h.put("cc", new ValueDescriptor("cc", "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 3));
        h.put("mode", new ValueDescriptor("mode", "array", SimpleFactory.STRING_FACTORY, "String", 3));
        h.put("props", new ValueDescriptor("props", "", SimpleFactory.STRING_FACTORY, "String", 1));
        h.put("XID", new ValueDescriptor("XID", "", SimpleFactory.STRING_FACTORY, "String", 1));
        // AUTH_ID_VALUE names XID as a second key, and XID is read only while AUTH_ID_VALUE itself
        // is unset.
        h.put("AUTH_ID_VALUE", new ValueDescriptor("AUTH_ID_VALUE", "", SimpleFactory.STRING_FACTORY, "String", 1, "XID"));
        h.put("limit", new ValueDescriptor("limit", "", SimpleFactory.LONG_FACTORY, "Long", 1));
        // Array descriptors split their text at commas and convert each part with the given
        // factory, so the pauses default becomes Integers 500 and 2000.
        h.put("intervals", new ArrayValueDescriptor("intervals", "1s,10s", SimpleFactory.STRING_FACTORY, "StringArray", 1));
        h.put("pauses", new ArrayValueDescriptor("pauses", "500,2000", SimpleFactory.INTEGER_FACTORY, "IntegerArray", 1));
        return h;
    }

    /** Sources in priority order as the programs build them: proplist, command line, props file, defaults. */
    @Test
    public void optionsFromAllSourcesInPriorityOrder() throws Exception {
        File file = tmp.newFile("p.properties");
        try (FileWriter w = new FileWriter(file)) {
            w.write("threads=4\nmode=single\nlimit=99\n");
        }
        // Parsing stops at req1, the first token that is not an option, at index 6, so the -x
        // after it is never read as an option.
        ArgvPropertyGetter argv = new ArgvPropertyGetter(
            new String[] { "-threads", "7", "-cc", "true", "-props", file.getPath(), "req1", "-x" }, "-");
        assertEquals(6, argv.getRemainingIndex());
        ValueDescriptorHash vdh = descriptors();
        ValueContainer vc = new ValueContainer("cmdline", argv);
        vc.addElement(vdh);
        // The props path is read through the container, so the argv getter must already be in it.
        // The file goes in at index 1, after argv and before the descriptors.
        vc.insertElementAt(new PropertiesGetter(vc.getProperty("props")), 1);
        // The list is split at spaces and each pair at its first =, so mode becomes a=b. junk (no
        // =) and =x (empty key) are dropped.
        vc.insertElementAt(new KeyValuePairPropertyGetter("proplist", "mode=a=b junk =x", " ", "="), 0);

        // The final order is proplist, argv, file, descriptors. So threads is 7 from argv, not 4
        // from the file; limit 99 comes only from the file; intervals and pauses fall back to the
        // descriptor defaults.
        assertEquals(7, vc.intValue("threads"));
        assertEquals("a=b", vc.getProperty("mode"));
        assertTrue(vc.booleanValue("cc"));
        assertEquals(99L, vc.longValue("limit"));
        assertArrayEquals(new String[] { "1s", "10s" }, vc.getStringArray("intervals"));
        assertArrayEquals(new Integer[] { 500, 2000 }, vc.getIntegerArray("pauses"));
        assertFalse(vc.hasProperty("junk") || vc.hasProperty("") || vc.hasProperty("x"));

        Hashtable help = new Hashtable();
        help.put("threads", "Threads to use");
        help.put("cc", "Start the GUI");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only threads and cc have help text, and exactly two lines are expected, so options
        // without help print nothing. Option names are padded to a common column.
        vdh.remove("mode");
        PropertiesHelp.printOptions(vdh, help, 2, new PrintStream(out, true));
        // Dropping \r makes the checks independent of the platform line separator.
        String text = out.toString().replace("\r", "");
        assertTrue(text, text.contains("-threads Integer  Threads to use\n"));
        assertTrue(text, text.contains("-cc      Boolean  Start the GUI\n"));
        assertEquals(text, 2, text.split("\n").length);
    }

    @Test
    public void emptyTextIsUnsetAndAlternativeKeyIsRead() {
        HashPropertyGetter top = new HashPropertyGetter("top");
        // Empty text counts as present for hasProperty, but getProperty falls back to the
        // descriptor default array.
        top.put("mode", "");
        ValueContainer vc = new ValueContainer("vc", top, descriptors());
        assertTrue(vc.hasProperty("mode"));
        assertEquals("array", vc.getProperty("mode"));
        // props has an empty default, so both its text and its converted value are null.
        assertNull(vc.getProperty("props"));
        assertNull(vc.getValue("props"));
        assertNull(vc.getProperty("AUTH_ID_VALUE"));
        top.put("XID", "x1");
        assertEquals("x1", vc.getProperty("AUTH_ID_VALUE"));
        top.put("AUTH_ID_VALUE", "v1");
        assertEquals("v1", vc.getProperty("AUTH_ID_VALUE"));
    }

    @Test
    public void badOrMissingValues() {
        HashPropertyGetter top = new HashPropertyGetter("top");
        // Text that cannot be converted stays readable as text. getValue then gives null, intValue
        // with a fallback returns 3, and plain intValue throws.
        top.put("threads", "many");
        top.put("pauses", "1,x");
        ValueContainer vc = new ValueContainer("vc", top, descriptors());
        assertEquals("many", vc.getProperty("threads"));
        assertNull(vc.getValue("threads"));
        assertEquals(3, vc.intValue("threads", 3));
        // One bad element, x, makes the whole array null.
        assertNull(vc.getIntegerArray("pauses"));
        assertNull(vc.getLong("limit"));
        assertNull(vc.getValue("unknown"));
        try {
            vc.intValue("threads");
            fail();
        } catch (RuntimeException expected) {
        }
        // For a key with no descriptor and no value, the given fallback is returned.
        assertTrue(vc.booleanValue("unknown", true));
    }

    /** ImmutableValueContainer fills its tables from the sources once, through ValueContainer. */
    @Test
    public void immutableContainerKeepsConvertedSnapshot() {
        HashPropertyGetter top = new HashPropertyGetter("top");
        top.put("threads", "5");
        ImmutableValueContainer ivc = new ImmutableValueContainer("ivc", top, descriptors());
        // The source changes after construction, but the container must still report the value 5
        // it read then.
        top.put("threads", "6");
        assertEquals(5, ivc.intValue("threads"));
        assertEquals("5", ivc.getProperty("threads"));
        assertFalse(ivc.booleanValue("cc"));
        // A described key whose value is null still counts as present.
        assertTrue(ivc.hasProperty("props"));
        assertNull(ivc.getProperty("props"));
        assertArrayEquals(new String[] { "1s", "10s" }, ivc.getStringArray("intervals"));
    }
}
