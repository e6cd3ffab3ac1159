/*
 * Checks the option factories that turn text into typed values through getInstance(text,
 * container): integers, booleans, dates, times, fonts, rectangles, requests and images. Only the
 * image factory here gets a container, which it uses to read IMAGES_DIR; the others get null.
 * Malformed text must throw InstantiationException.
 */
package com.ixmevik.property;

import static org.junit.Assert.*;

import com.ixmevik.util.Request;

import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValueFactoriesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Puts a factory result into a Calendar in the JVM default time zone so that single fields can
     * be compared.
     */
    static Calendar calendar(Object date) {
        Calendar c = Calendar.getInstance();
        c.setTime((Date) date);
        return c;
    }

    @Test
    public void factoriesTurnOptionTextIntoValues() throws Exception {
        assertEquals(42, SimpleFactory.INTEGER_FACTORY.getInstance("42", null));
        assertEquals(Boolean.TRUE, SimpleFactory.BOOLEAN_FACTORY.getInstance("true", null));

        Calendar d = calendar(DateFactory.DATE_FACTORY.getInstance("2021-03-04", null));
        assertEquals(2021, d.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, d.get(Calendar.MONTH));
        assertEquals(4, d.get(Calendar.DAY_OF_MONTH));
        // The time is compared as seconds since midnight: 8*3600 + 30*60 + 15 = 30615.
        Calendar t = calendar(TimeFactory.TIME_FACTORY.getInstance("08:30:15", null));
        assertEquals(8 * 3600 + 30 * 60 + 15,
            t.get(Calendar.HOUR_OF_DAY) * 3600 + t.get(Calendar.MINUTE) * 60 + t.get(Calendar.SECOND));

        // Font text is name,style,size, and style 1 equals Font.BOLD.
        assertEquals(new Font("Courier", 1, 14), FontFactory.FONT_FACTORY.getInstance("Courier,1,14", null));
        // A name alone gives the plain style at size 12.
        assertEquals(new Font("Courier", Font.PLAIN, 12), FontFactory.FONT_FACTORY.getInstance("Courier", null));
        assertEquals(new Rectangle(1, 2, 3, 4), RectangleFactory.RECTANGLE_FACTORY.getInstance("1,2,3,4", null));
        // Fewer than four numbers give the rectangle 0,0,100,100, not a partial one.
        assertEquals(new Rectangle(0, 0, 100, 100), RectangleFactory.RECTANGLE_FACTORY.getInstance("1,2", null));

        Request r = (Request) RequestFactory.INSTANCE.getInstance("/prices/quote?VERSION=2&ID=7", null);
        assertEquals("/prices/quote", r.getPath());
        assertEquals("7", r.getParam("ID"));

        // an image loads only from the file that IMAGES_DIR and the name join to
        File dir = tmp.newFolder("images");
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "logo.png"));
        HashPropertyGetter settings = new HashPropertyGetter("settings");
        // The name is appended to IMAGES_DIR, and a name with a leading slash is accepted as well.
        settings.put("IMAGES_DIR", dir.getPath() + "/");
        ValueContainer vc = new ValueContainer("vc", settings);
        assertEquals(2, new ImageIcon((Image) ImageFactory.IMAGE_FACTORY.getInstance("/logo.png", vc)).getIconWidth());
        assertEquals(3, new ImageIcon(ImageFactory.getImage("logo.png", vc)).getIconHeight());
        // A missing file gives an image whose ImageIcon height is -1, not an exception.
        assertEquals(-1, new ImageIcon(ImageFactory.getImage("other.png", vc)).getIconHeight());
    }

    @Test
    public void badTextIsRefused() {
        // Each pair is a factory and text it must refuse: a non-number, a date with dots, a word
        // for a time, a font style written as a word and a rectangle with a non-numeric part.
        Object[][] cases = {
            { SimpleFactory.INTEGER_FACTORY, "x" }, { DateFactory.DATE_FACTORY, "4.3.2021" },
            { TimeFactory.TIME_FACTORY, "later" }, { FontFactory.FONT_FACTORY, "Arial,bold" },
            { RectangleFactory.RECTANGLE_FACTORY, "1,2,x,4" } };
        for (Object[] c : cases) {
            try {
                ((FactoryBase) c[0]).getInstance((String) c[1], null);
                fail(c[1].toString());
            } catch (InstantiationException expected) {
            }
        }
    }
}
