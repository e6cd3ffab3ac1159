/*
 * Round-trip and parsing tests for the semicolon CSV code. CSVListEncoder and CSVListDecoder turn
 * nested Vectors into text and back, while CsvDocument and CSVObject parse the same bytes into
 * lines and tokens that can be read, replaced and printed again. The tests fix the quoting rules,
 * how null differs from an empty string, how line ends are handled and which inputs must fail.
 */
package com.ixmevik.csv;

import static org.junit.Assert.*;

import com.ixmevik.net.NetException;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class CsvTest {

    /**
     * Builds a raw Vector of the arguments; nesting calls gives a list of rows, each row a Vector
     * of fields.
     */
    private static Vector row(Object... values) {
        return new Vector(Arrays.asList(values));
    }

    @Test
    public void encodedListDecodesAndParsesBack() throws Exception {
        Vector rows = row(row("0", "OK", null, "a\"b"), row(" x", "p;q", "", "1.5"));
        String text = new CSVListEncoder().encodeList(rows);
        // Each field is followed by ';' and each row by '\n'. A null field writes nothing and ""
        // is written as a quoted empty field. A leading space or a ';' forces quotes, while a
        // quote inside the field does not.
        assertEquals("0;OK;;a\"b;\n\" x\";\"p;q\";\"\";1.5;\n", text);
        // Decoding gives back null and "" as distinct values, so the result equals the input list.
        assertEquals(rows, new CSVListDecoder().decodeList(text));

        // ISO-8859-1 gives one byte per char, so byte and char counts match.
        byte[] data = text.getBytes("ISO-8859-1");
        CsvDocument doc = new CsvDocument(data, CsvFormat.ONV_CSV);
        CSVObject obj = new CSVObject(data);
        assertEquals(2, doc.nrLines());
        assertEquals(2, obj.nrLines());
        for (int l = 0; l < 2; l++) {
            for (int t = 0; t < 4; t++) {
                Object v = ((Vector) rows.elementAt(l)).elementAt(t);
                // The token API has no null: a null field reads back as "".
                assertEquals(v == null ? "" : v, doc.tokenAt(l, t).toString());
                assertEquals(v == null ? "" : v, obj.tokenAt(l, t).toString());
            }
        }
        assertEquals(text, doc.toString());
        assertEquals(text, obj.toString());
        // The text has two lines, each ending in one '\n', and length() leaves those line ends
        // out, hence minus 2.
        assertEquals(data.length - 2, doc.length());

        doc.replaceTokenAt(new CsvToken("x;y", false), 0, 1);
        obj.replaceTokenAt(new Token("x;y", false), 0, 1);
        // The new token holds the separator, so printing the line quotes it.
        assertEquals("0;\"x;y\";;a\"b;\n", doc.lineAt(0).toString());
        assertEquals(doc.toString(), obj.toString());
        // lineAt(0).length() likewise leaves out the trailing '\n'.
        assertEquals(doc.lineAt(0).toString().length() - 1, doc.lineAt(0).length());
    }

    @Test
    public void doubledQuotesCollapseOnce() {
        // Four quotes inside a quoted field become two, not one, and a field of four quotes
        // becomes a single quote. The space before the closing quote stays, and an empty field
        // decodes to null.
        assertEquals(row("x\"\"y ", "\"", null, "b"),
                new CSVDecoder(';', '"', " \t", null).decodeString("\"x\"\"\"\"y \";\"\"\"\";;b;"));
    }

    @Test
    public void quotedLastFieldNeedsNoSeparator() {
        // The closing quote at the end of input also ends the last field.
        assertEquals(row("a", "b"), new CSVDecoder().decodeString("a;\"b\""));
    }

    @Test
    public void lineEndAndOpeningQuoteInFieldsSurvive() throws Exception {
        Vector rows = row(row("a\nb", "\"c"));
        String text = new CSVListEncoder().encodeList(rows);
        assertEquals(rows, new CSVListDecoder().decodeList(text));
        CsvDocument doc = new CsvDocument(text.getBytes("ISO-8859-1"), CsvFormat.ONV_CSV);
        // The '\n' inside the quoted field does not start a new line.
        assertEquals(1, doc.nrLines());
        assertEquals("a\nb", doc.tokenAt(0, 0).toString());
    }

    @Test
    public void lineRules() throws Exception {
        // Comma separator, apostrophe quote and '\n' line end, with space and tab trimmed around
        // tokens.
        CsvFormat comma = new CsvFormat(',', '\'', '\n', ' ', '\t', false);
        CsvDocument doc = new CsvDocument(" a b , 'x,\ny' ,\n   \nc\n\nlost\n".getBytes("ISO-8859-1"), comma);
        assertEquals("blank line skipped, empty line ends", 2, doc.nrLines());
        assertEquals("a b", doc.tokenAt(0, 0).toString());
        assertEquals("x,\ny", doc.tokenAt(0, 1).toString());
        assertEquals("separator before eol opens an empty token", "", doc.tokenAt(0, 2).toString());
        assertNull(doc.tokenAt(0, 3));
        assertEquals("a b,'x,\ny',\n", doc.lineAt(0).toString());
        assertEquals("c\n", doc.lineAt(1).toString());

        // An unclosed quote and text after a closing quote both must raise CSVParseException.
        String[] bad = { "\"open;", "\"a\"b;" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new CsvDocument(bad[i].getBytes("ISO-8859-1"), CsvFormat.ONV_CSV);
                fail(bad[i]);
            } catch (CSVParseException expected) {
            }
        }
        // encodeLine must reject a null line and a line holding a non-String value.
        Vector[] notEncodable = { null, row("a", new Integer(1)) };
        for (int i = 0; i < notEncodable.length; i++) {
            try {
                new CSVEncoder().encodeLine(notEncodable[i]);
                fail();
            } catch (NetException expected) {
            }
        }
    }
}
